/*
 * Shows the airtime, data and SMS products one supplier offers for one account, and buys the
 * chosen one for the logged-in number or hands it to a friend-purchase screen. onCreate reads the
 * account and supplier from intent extras. refreshList then sorts the supplier's products by type
 * into three lists of string tables and fills the spinner for the first tab that has products. In
 * every spinner, position 0 is a prompt row, so the click handler subtracts one from the selected
 * position to index the list of the current tab in selected_tab. The purchase runs on a background
 * thread, which passes its result to the UI thread through the error and success fields.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;
import fi.melvono.tfg.datatypes.Account;
import fi.melvono.tfg.datatypes.VasSupplier;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.helper.StateHelper;
import fi.melvono.tfg.server_interface.AirtimeHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * This screen displays all available airtime denominations for a specific network provider
 * It allows a user to either send airtime over to a friend or to the same number
 * 
 */
public class BuyAirtime2 extends CustomActivity {

	public static final String DEBUG_NAME = "[BuyAirtime2]";

	private String 					 	  type_result;
	private String 					 	  amount_result;
	private String 					 	  code_result;
	private String 					 	  provider_result;
	private String 					 	  number_result;
	private String 					 	  account_result;

	private TextView 		 	   		  account_textview;
	private TextView			   		  network_provider_textview;

	private VasSupplier  		 		  network_provider;
	private Account		 				  account;

	/**
	 * Each entry is a table with the keys product_vas_detail_amount,
	 * product_vas_detail_amount_text, product_stock_sku and product_vas_detail_name. refreshList
	 * builds these lists, and a list stays null unless the supplier has the matching vas_type.
	 */
	private ArrayList<Hashtable<String, String>> airtime_denominations;
	private ArrayList<Hashtable<String, String>> data_denominations;
	private ArrayList<Hashtable<String, String>> bundles_denominations;

	private RelativeLayout			   airtime_tab;
	private RelativeLayout			   data_tab;
	private RelativeLayout			   bundles_tab;

	/**
	 * Set true in refreshList when the supplier has the vas_type, even if no product passes the
	 * filter, so a tab can stay visible with an empty list.
	 */
	private boolean				       provider_has_airtime;
	private boolean					   provider_has_bundles;
	private boolean						provider_has_data;

	private LinearLayout 			   buy_linear_layout;

	private String 					   denomination_id;
	private Spinner					   tab_spinner;

	/**
	 * Names of the current tab's products, in list order and without the prompt row.
	 */
	private String[] 				   spinner_data;
	/**
	 * 0 is airtime, 1 is data and 2 is SMS bundles; these are the same numbers stored as tags on
	 * the tab views.
	 */
	private int 					   selected_tab;

	/**
	 * Created for each purchase from self and dismissed when the result arrives or in onDestroy.
	 */
	private ProgressDialog progress_dialog;
	/**
	 * Written on the purchase thread and read on the UI thread; an empty error_message means the
	 * purchase succeeded.
	 */
	private String error_message;
	private String error_code;

	/**
	 * Holds the entry taken from a denomination list, so changes to it also change the stored list
	 * entry.
	 */
	private Hashtable<String,  String> item_to_purchase;

	/**
	 * Filled from the "message" field of the server's JSON reply and forwarded to the success
	 * screen.
	 */
	private String success_message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_airtime2);
		setCustomTitle("Buy Airtime");

		// load tabs
		airtime_tab 				  = (RelativeLayout) findViewById(R.id.airtime_tab);
		data_tab 					  = (RelativeLayout) findViewById(R.id.data_tab);
		bundles_tab 				  = (RelativeLayout) findViewById(R.id.bundles_tab);

		// The click handler parses these tags back into selected_tab, so they must match the
		// branch numbers in refreshTabs and setTabs.
		airtime_tab.setTag(0);
		data_tab.setTag(1);
		bundles_tab.setTag(2);

		selected_tab = 0;

		account_textview 			  = (TextView) findViewById(R.id.ba2_indicator_account_text);
		network_provider_textview 	  = (TextView) findViewById(R.id.ba2_indicator_provider_text);
		buy_linear_layout			  = (LinearLayout) findViewById(R.id.ba2_buy_linear_layout);

		tab_spinner 				  = (Spinner) findViewById(R.id.type_select_spinner);

		// Both extras must be present: getSerializableExtra returns null for a missing key, and
		// the setText calls below would then throw a NullPointerException.
		account 					  = (Account) (getIntent().getSerializableExtra("fi.melvono.tfg.buyairtime2.account"));
		network_provider 			  = (VasSupplier) (getIntent().getSerializableExtra("fi.melvono.tfg.buyairtime2.network_provider"));

		// set the two main details on the screen
		account_textview.setText(account .name);
		network_provider_textview.setText(network_provider .vas_supplier);

		//set text for my number texview
		TextView my_number_textview = (TextView) findViewById(R.id.send_to_myself_number);
		// Shows the number a purchase from self goes to; refreshList runs after this and fills the
		// tabs.
		my_number_textview.setText(StateHelper.logged_in_mobile_number);

		// now for the hard part...
		// set all tab data with specific types of denominations for this provider
		refreshList();
	}

	/**
	 * This is the main onclick handler for this screen
	 * @param view
	 */
	public void buyAirtime2ClickHandler(View view){

		// Branches on the id of the clicked view: one of the three tabs, buy for self, or buy for
		// a friend.
		if( view.getId() == R.id.airtime_tab  ||
			view.getId() == R.id.data_tab     ||
			view.getId() == R.id.bundles_tab ) {

			// For example, the data tab has tag 1, so selected_tab becomes 1 and refreshTabs
			// rebuilds the spinner from data_denominations.
			selected_tab = Integer.parseInt(view.getTag().toString());

			refreshTabs();

		} else if( view.getId() == R.id.send_to_self){

			// The prompt row takes position 0, so position 3 maps to list index 2, and the prompt
			// maps to -1, which shows a toast instead.
			int array_location = tab_spinner.getSelectedItemPosition() - 1;

			if (array_location >= 0 ) {

				// Replaced right away by the list entry chosen below.
				item_to_purchase = new Hashtable<String,  String>();

				if( selected_tab == 1 ){

					item_to_purchase = data_denominations.get(array_location);
					// put writes into the entry stored in the list, and the "type" value is sent
					// with the request.
					item_to_purchase.put("type", "Data");

				} else if ( selected_tab == 2 ){
					item_to_purchase = bundles_denominations.get(array_location);
					item_to_purchase.put("type", "SMS");

				} else {
					item_to_purchase = airtime_denominations.get(array_location);
					item_to_purchase.put("type", "Airtime");
				}

				// Cleared before each attempt because the code after the request treats any
				// non-empty error_message as a failure, which would otherwise carry over from an
				// earlier attempt.
				this.error_code = "";
				this.error_message = "";

				// Uses the indeterminate overload; the same dialog is dismissed on either result
				// path.
				progress_dialog = ProgressDialog.show( BuyAirtime2.this,
						getResources().getString(R.string.default_connection_busy),
						"Buying airtime",
						true);

				// The network call runs on a separate thread, and every view change it makes goes
				// through runOnUiThread.
				Runnable buyAirtime = new Runnable() {
					public void run() {
						try {

							PersistentHelper.accountList = null;

							// Passes the amount, card number, an empty string, a fixed service
							// name, the supplier, the product type and the SKU, in that order.
							ConnectionReturnType result = AirtimeHelper.getInstance() .doBuyAirtime(
									item_to_purchase.get("product_vas_detail_amount"),
									account .card_number,
									"",
									"PREPAID_AIRTIME",
									network_provider .vas_supplier,
									item_to_purchase .get("type"),
									item_to_purchase .get("product_stock_sku"));

							// if result not successful

							if( !result .success){

								// error_code may be null, and equals would then throw; the empty
								// catch ignores that. Code 702 also clears the cached account
								// list.
								try{
									BuyAirtime2.this.error_code = result .error_code;
									if( error_code.equals("702")){
										PersistentHelper.accountList = null;
									}
								}catch(Exception e){}

								// With no display message both branches throw, which only routes
								// control to the catch below so the generic error string is shown.
								if( result .display_message .compareTo("") == 0){

									if( result .error_code .compareTo("connection_timeout") == 0 ){
										throw new Exception();
									} else {
										throw new Exception();
									}

								} else {
									// A non-empty display message becomes error_message, so the
									// error branch below shows the server's own text.
									BuyAirtime2.this.error_code = result .error_code;
									BuyAirtime2.this.error_message = result .display_message;
								}
							} else {

								// all successful so format the success_message
								JSONObject json_object = result.json_reply;
								// getString throws if "message" is missing, so a successful
								// purchase without it ends in the generic error dialog.
								success_message = json_object .getString("message");

							}

						} catch (Exception e) {
							// Any exception, including the ones thrown on purpose above, ends
							// here; error_code keeps whatever value was already set.
							Log.e(DEBUG_NAME, "" + e);
							e.printStackTrace();

							BuyAirtime2 .this .error_message = getResources() .getString(R.string.generic_error);
						}

						//launch success or failure popup
						if ( error_message .compareTo("") != 0 ){

							// Copied into a final local so the UI runnable can read it.
							final String temp_response_code = BuyAirtime2.this.error_code;

							runOnUiThread( new Runnable() {
								public void run() {
									// The dialog is dismissed before the isDestroyed check, so it
									// is closed even when the screen is already gone and nothing
									// else is shown.
									progress_dialog .dismiss();
									if( isDestroyed()) return;
									// Code 226 sends the user to Login and finishes this screen;
									// every other code shows an error dialog and keeps the user
									// here to try again.
									if("226".equals(temp_response_code)){
										Intent intent = new Intent(BuyAirtime2.this, Login.class);
										intent .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // CLEAR_TOP clears the activities above Login from the stack
										BuyAirtime2.this .startActivity(intent);
										finish();
									} else {
										// The dialog cannot be cancelled by the user; OK only
										// closes it.
										CustomDialog .Builder alert = new CustomDialog .Builder(BuyAirtime2.this);
										alert .setTitle("Error");
										alert .setMessage(BuyAirtime2 .this .error_message);
										alert .setCancelable(false);
										alert .setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog .cancel();
													}
												});
										alert .create() .show();

									}
								}
							});

						} else {

							// Reached only when error_message is still empty, so success_message
							// was set from the reply.
							runOnUiThread( new Runnable() {
								public void run() {
									progress_dialog.dismiss();
									// This screen is not finished, so it stays on the back stack
									// under the success screen.
									Intent success_page = new Intent(BuyAirtime2.this, BuyAirtimeSuccess.class);

									success_page.putExtra("fi.melvono.tfg.buyairtimesuccess.success_message",
											success_message);

									BuyAirtime2.this.startActivity(success_page);
								}
							});
						}
					}
				};

				// A named plain thread; it keeps running if the activity is destroyed, which is
				// why the UI callback checks isDestroyed.
				Thread thread = new Thread(null, buyAirtime, "buyAirtimeThread");
				thread.start();
			} else {
				// The prompt row was selected.
				showNotificationSingle("Please select item for purchase");

			}

		} else if( view.getId() == R.id.send_to_friend){

			Intent enter_friend_number = new Intent(this, AirtimeForFriend.class);

			// Uses the same minus-one offset as the purchase from self.
			int array_location = tab_spinner .getSelectedItemPosition() - 1;

			if (array_location >= 0 ) {

				// This local shadows the field, so a purchase for a friend leaves item_to_purchase
				// and the list entry unchanged; the type goes as its own extra.
				Hashtable<String, String> item_to_purchase;

				if( selected_tab == 1 ){
					item_to_purchase = data_denominations .get(array_location);
					enter_friend_number .putExtra("fi.melvono.tfg.airtimeforfriend.product_type", "Data");
				} else if ( selected_tab == 2 ){
					item_to_purchase = bundles_denominations .get(array_location);
					enter_friend_number .putExtra("fi.melvono.tfg.airtimeforfriend.product_type", "SMS");
				} else {
					item_to_purchase = airtime_denominations .get(array_location);
					enter_friend_number .putExtra("fi.melvono.tfg.airtimeforfriend.product_type", "Airtime");
				}

				// AirtimeForFriend gets the card, service, supplier, SKU and amount as extras, and
				// the purchase happens there.
				enter_friend_number .putExtra("fi.melvono.tfg.airtimeforfriend.from_card_number", account .card_number);
				enter_friend_number .putExtra("fi.melvono.tfg.airtimeforfriend.product_service", "PREPAID_AIRTIME");
				enter_friend_number .putExtra("fi.melvono.tfg.airtimeforfriend.product_supplier", network_provider .vas_supplier);
				enter_friend_number .putExtra("fi.melvono.tfg.airtimeforfriend.product_sku", item_to_purchase .get("product_stock_sku"));
				enter_friend_number .putExtra("fi.melvono.tfg.airtimeforfriend.product_amount", item_to_purchase .get("product_vas_detail_amount"));
				startActivity(enter_friend_number);
			} else {
				showNotificationSingle("Please select item for purchase");

			}
		}
	}

	@Override
	public void onDestroy() {
		// progress_dialog is null until the first purchase from self, hence the check.
		if( progress_dialog != null){
			progress_dialog .dismiss();
		}
		super.onDestroy();
	}

	/**
	 * This method reloads all the data after the user clicks a tab
	 */
	private void refreshTabs(){

		// Each of the three branches highlights its tab. It then either rebuilds the spinner or
		// shows the not-available text, and hides the tab if the supplier lacks that type. setTabs
		// runs again after the branches.
		if( selected_tab == 1 ){
			// highlight correct tab

			airtime_tab .setBackgroundResource(R.drawable.tab_statement_unselected);
			data_tab	.setBackgroundResource(R.drawable.tab_statement_selected);
			bundles_tab .setBackgroundResource(R.drawable.tab_statement_unselected);

			if( provider_has_data ) {

				// data_denominations is not null here because refreshList sets it in the same step
				// that sets provider_has_data.
				int num_items = data_denominations .size();

				if( num_items != 0 ) {

					buy_linear_layout .setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.ba2_not_available)).setVisibility(View.GONE);
					spinner_data = new String[ num_items ];

					// move over values
					for( int i = 0; i < num_items; i++ ){
						spinner_data[i] = data_denominations.get(i) .get("product_vas_detail_name");
					}

					// A new adapter replaces the old one on every tab switch, so the selection
					// from another tab does not carry over.
					ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(BuyAirtime2.this,
							android.R.layout.simple_spinner_item);

					cAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					tab_spinner.setAdapter(cAdapter);

					int temp_size = spinner_data .length;

					// Adding the prompt first keeps each spinner position equal to list index plus
					// one.
					cAdapter .add("No data selected");

					for( int i = 0; i < temp_size; i++){
						cAdapter .add( spinner_data[i] );
					}

				} else {
					// Hides the buy controls and explains why, naming the supplier.
					buy_linear_layout .setVisibility(View.GONE);
					((TextView) findViewById(R.id.ba2_not_available)) .setVisibility( View.VISIBLE );
					((TextView) findViewById(R.id.ba2_not_available)) .setText( "Sorry there are no " + network_provider.vas_supplier +
						" data packages available at this time." );
				}
			} else {
				// The supplier does not offer data, so the tab is removed from view.
				data_tab .setVisibility(View.GONE);
			}

			setTabs();

		} else if( selected_tab == 2 ){

			// Same steps as the data branch, using the bundle list and the bundle prompt.
			airtime_tab .setBackgroundResource(R.drawable.tab_statement_unselected);
			data_tab	.setBackgroundResource(R.drawable.tab_statement_unselected);
			bundles_tab .setBackgroundResource(R.drawable.tab_statement_selected);

			if( provider_has_bundles ) {
				int num_items = bundles_denominations .size();

				if( num_items != 0 ) {

					buy_linear_layout .setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.ba2_not_available)) .setVisibility( View.GONE );
					spinner_data = new String[ num_items ];

					// move over values
					for( int i = 0;i < num_items;i++ ){
						spinner_data[i] = bundles_denominations.get(i) .get("product_vas_detail_name");
					}

					ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(BuyAirtime2.this,
							android.R.layout.simple_spinner_item);
					cAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					tab_spinner.setAdapter(cAdapter);

					int temp_size = spinner_data .length;

					cAdapter .add("No bundle selected");

					for( int i = 0; i < temp_size; i++){
						cAdapter .add( spinner_data[i] );
					}

				} else {
					buy_linear_layout .setVisibility(View.GONE);
					((TextView) findViewById(R.id.ba2_not_available)).setVisibility( View.VISIBLE );
					((TextView) findViewById(R.id.ba2_not_available)).setText( "Sorry there are no " + network_provider.vas_supplier +
						" bundle packages available at this time." );
				}

			} else {
				bundles_tab .setVisibility(View.GONE);
			}

			setTabs();

		} else { //go to airtime

			// The default branch, which also covers any selected_tab value other than 1 or 2.
			airtime_tab .setBackgroundResource(R.drawable.tab_statement_selected);
			data_tab	.setBackgroundResource(R.drawable.tab_statement_unselected);
			bundles_tab .setBackgroundResource(R.drawable.tab_statement_unselected);

			if( provider_has_airtime ) {

				int num_items = airtime_denominations.size();

				if( num_items != 0 ){

					buy_linear_layout .setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.ba2_not_available)).setVisibility(View.GONE);
					spinner_data = new String[ num_items ];

					// move over values
					for( int i = 0;i < num_items;i++ ){
						spinner_data[i] = airtime_denominations .get(i) .get("product_vas_detail_name");
					}

					ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(BuyAirtime2.this,
							android.R.layout.simple_spinner_item);
					cAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					tab_spinner.setAdapter(cAdapter);

					int temp_size = spinner_data.length;

					cAdapter.add("Select amount");

					for( int i = 0; i < temp_size; i++){
						cAdapter.add( spinner_data[i] );
					}
				} else {
					buy_linear_layout.setVisibility(View.GONE);
					((TextView) findViewById(R.id.ba2_not_available)) .setVisibility( View.VISIBLE );
					((TextView) findViewById(R.id.ba2_not_available)) .setText( "Sorry there are no " + network_provider.vas_supplier +
						" airtime packages available at this time." );
				}

			} else {
				airtime_tab .setVisibility(View.GONE);
			}
		}

		setTabs();
	}

	/**
	 * This method sets up tabs if providers disable tabs
	 */
	private void setTabs(){

		// select correct tab
		if( selected_tab == 1 ){
			// The background is applied again here because refreshList calls setTabs without
			// setting the backgrounds itself.
			data_tab	.setBackgroundResource( R.drawable.tab_statement_selected   );
			bundles_tab .setBackgroundResource( R.drawable.tab_statement_unselected );
			airtime_tab .setBackgroundResource( R.drawable.tab_statement_unselected );

		} else if( selected_tab == 2 ){
			data_tab	.setBackgroundResource( R.drawable.tab_statement_unselected );
			bundles_tab .setBackgroundResource( R.drawable.tab_statement_selected   );
			airtime_tab .setBackgroundResource( R.drawable.tab_statement_unselected );
		} else {
			data_tab	.setBackgroundResource( R.drawable.tab_statement_unselected );
			bundles_tab .setBackgroundResource( R.drawable.tab_statement_unselected );
			airtime_tab .setBackgroundResource( R.drawable.tab_statement_selected   );
		}

		// hide the tabs for types the provider does not supply
		if( !provider_has_airtime ) {
			airtime_tab .setVisibility(View.GONE);
		}
		if( !provider_has_data ) {
			data_tab .setVisibility(View.GONE);
		}
		if( !provider_has_bundles ) {
			bundles_tab .setVisibility(View.GONE);
		}

		// Reached only when the supplier lists none of the three types. The dialog cannot be
		// cancelled, and its OK button finishes the screen.
		if( !provider_has_airtime && !provider_has_bundles && !provider_has_data ) {

			final CustomDialog .Builder alert = new CustomDialog .Builder(BuyAirtime2.this);
			alert .setTitle("Error");
			alert .setMessage("No airtime packages supplied at this time");
			alert .setCancelable(false);

			alert .setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					finish();

					dialog .cancel();
				}
			});
			alert.create() .show();
		}
	}

	/**
	 * This method processes all vas_types and fills up the tabs accordingly
	 */
	private void refreshList(){

		// Matches vas_type exactly against "Airtime", "SMS" and "Data", case-sensitively, and
		// ignores other types. If a type appears twice, its list is recreated and the earlier
		// products are dropped.
		int num_types = network_provider .vas_types .size();

		for( int i = 0; i < num_types; i++){

			//--------------------------------AIRTIME---------------------------------

			if( network_provider .vas_types .get(i) .vas_type .compareTo("Airtime") == 0){

				provider_has_airtime = true;
				airtime_denominations = new ArrayList<Hashtable<String, String>>();

				int num_products = network_provider .vas_types .get(i) .vas_products .size();

				for( int j = 0; j < num_products; j++){

					//only show enabled products and products lower than available account balance
					if( ( network_provider .vas_types .get(i)  .vas_products .get(j) .enabled ) &&
						( account .mobile_available > Float .parseFloat(network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_amount) ) ) {

						Hashtable<String, String> temp_object = new Hashtable<String, String>();

						// Logs each airtime product that is kept, at error level.
						Log .e(DEBUG_NAME, "text: " + network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_amount_text 
								+ "\n amount:" + network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_amount);

						// The spinner later reads the name, and the purchase reads the amount and
						// SKU, under these keys.
						temp_object .put("product_vas_detail_amount",
								network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_amount);
						temp_object .put("product_vas_detail_amount_text",
								network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_amount_text);
						temp_object .put("product_stock_sku",
								network_provider .vas_types .get(i) .vas_products .get(j) .stock_sku);
						temp_object .put("product_vas_detail_name",
								network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_name);

						airtime_denominations .add(temp_object);
					}
				}
			}

			//--------------------------------SMS/BUNDLES---------------------------------

			if( network_provider .vas_types .get(i) .vas_type .compareTo( "SMS" ) == 0){

				// Same filter and table layout as airtime, stored in the bundle list.
				provider_has_bundles   = true;
				bundles_denominations  = new ArrayList<Hashtable<String, String>>();

				int num_products = network_provider .vas_types .get(i) .vas_products .size();

				for( int j = 0; j < num_products; j++){

					//only show enabled products and products lower than available account balance
					if( ( network_provider .vas_types .get(i) .vas_products .get(j) .enabled) &&
						( account .mobile_available > Float.parseFloat(network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_amount) ) ) {

						Hashtable<String, String> temp_object = new Hashtable<String, String>();

						temp_object.put("product_vas_detail_amount",
								network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_amount);
						temp_object.put("product_vas_detail_amount_text",
								network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_amount_text);
						temp_object.put("product_stock_sku",
								network_provider .vas_types .get(i) .vas_products .get(j) .stock_sku);
						temp_object.put("product_vas_detail_name",
								network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_name);

						bundles_denominations .add(temp_object);
					}
				}
			}

			//------------------------------------DATA------------------------------

			if( network_provider .vas_types .get(i) .vas_type .compareTo("Data") == 0){

				// Same filter and table layout as airtime, stored in the data list.
				provider_has_data  = true;
				data_denominations = new ArrayList<Hashtable<String, String>>();

				int num_products = network_provider .vas_types .get(i) .vas_products .size();

				for( int j = 0; j < num_products; j++){
					//only show enabled products and products lower than available account balance
					if( (network_provider .vas_types .get(i) .vas_products .get(j) .enabled ) &&
						( account .mobile_available > Float .parseFloat(network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_amount) ) ){

						Hashtable<String, String> temp_object = new Hashtable<String, String>();

						temp_object.put("product_vas_detail_amount",
								network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_amount);
						temp_object.put("product_vas_detail_amount_text",
								network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_amount_text);
						temp_object.put("product_stock_sku",
								network_provider .vas_types .get(i) .vas_products .get(j) .stock_sku);
						temp_object.put("product_vas_detail_name",
								network_provider .vas_types .get(i) .vas_products .get(j) .vas_detail_name);

						data_denominations .add(temp_object);
					}
				}
			}
		}

		// now we must select the tab to open
		if( provider_has_airtime ){
			selected_tab = 0;
		} else if( provider_has_data ){
			selected_tab = 1;
		} else if( provider_has_bundles ){
			selected_tab = 2;
		}

		// load correct tab spinner manually
		if( selected_tab == 1 ){

			// Fills the spinner the same way refreshTabs does, but does not set tab backgrounds or
			// make buy_linear_layout visible; setTabs supplies the highlight.
			if( provider_has_data ) {

				int num_items = data_denominations .size();

				if( num_items != 0 ) {

					((TextView) findViewById(R.id.ba2_not_available)).setVisibility(View.GONE);
					spinner_data = new String[ num_items ];

					// move over values
					for( int i = 0; i < num_items; i++ ){
						spinner_data[i] = data_denominations.get(i) .get("product_vas_detail_name");
					}

					ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(BuyAirtime2.this,
							android.R.layout.simple_spinner_item);

					cAdapter .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					tab_spinner.setAdapter(cAdapter);

					int temp_size = spinner_data .length;

					cAdapter .add("No data selected");

					for( int i = 0; i < temp_size; i++){
						cAdapter .add( spinner_data[i] );
					}

				} else {
					buy_linear_layout .setVisibility(View.GONE);
					((TextView) findViewById(R.id.ba2_not_available)) .setVisibility( View.VISIBLE );
					((TextView) findViewById(R.id.ba2_not_available)) .setText( "Sorry there are no " + network_provider.vas_supplier +
						" data packages available at this time." );
				}
			} else {
				data_tab .setVisibility(View.GONE);
			}

			setTabs();

		} else if( selected_tab == 2 ){

			// Bundle version of the same first-load filling.
			if( provider_has_bundles ) {
				int num_items = bundles_denominations .size();

				if( num_items != 0 ) {

					((TextView) findViewById(R.id.ba2_not_available)) .setVisibility( View.GONE );
					spinner_data = new String[ num_items ];

					// move over values
					for( int i = 0; i < num_items; i++ ){
						spinner_data[i] = bundles_denominations.get(i) .get("product_vas_detail_name");
					}

					ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(BuyAirtime2.this,
							android.R.layout.simple_spinner_item);
					cAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					tab_spinner.setAdapter(cAdapter);

					int temp_size = spinner_data .length;

					cAdapter .add("No bundle selected");

					for( int i = 0; i < temp_size; i++){
						cAdapter .add( spinner_data[i] );
					}

				} else {

					buy_linear_layout .setVisibility(View.GONE);
					((TextView) findViewById(R.id.ba2_not_available)) .setVisibility( View.VISIBLE );
					((TextView) findViewById(R.id.ba2_not_available)) .setText( "Sorry there are no " + network_provider.vas_supplier + 
						" bundle packages available at this time." );
				}

			} else {
				bundles_tab .setVisibility(View.GONE);
			}

			setTabs();

		} else {
			// With no types at all, this hides the airtime tab, and setTabs then shows the closing
			// dialog.
			if( provider_has_airtime ){

				int num_items = airtime_denominations.size();

				if( num_items != 0 ){

					((TextView) findViewById(R.id.ba2_not_available)) .setVisibility(View.GONE);
					spinner_data = new String[ num_items ];

					// move over values
					for( int i = 0;i < num_items;i++ ){
						spinner_data[i] = airtime_denominations.get(i) .get("product_vas_detail_name");
					}

					ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(BuyAirtime2.this,
							android.R.layout.simple_spinner_item);
					cAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					tab_spinner.setAdapter(cAdapter);

					int temp_size = spinner_data.length;

					cAdapter.add("Select amount");

					for( int i = 0; i < temp_size; i++){
						cAdapter.add( spinner_data[i] );
					}
				} else {
					buy_linear_layout.setVisibility(View.GONE);
					((TextView) findViewById(R.id.ba2_not_available)) .setVisibility( View.VISIBLE );
					((TextView) findViewById(R.id.ba2_not_available)) .setText( "Sorry there are no " + network_provider.vas_supplier +
						" airtime packages available at this time." );
				}

			} else {
				airtime_tab .setVisibility(View.GONE);
			}

			setTabs();
		}
	}

	/**
	 * This method displays a message to the user
	 * @param message
	 */
	private void showNotificationSingle(String message) {
		// Centers the toast and halves its default offsets.
		Toast msg = Toast .makeText(BuyAirtime2.this, message, Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER,
				msg.getXOffset() / 2,
				msg.getYOffset() / 2);
		msg.show();
	}
}
