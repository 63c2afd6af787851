/*
 * Runs the two-step start of an airtime purchase: first choose an account, then choose a network
 * provider for it. onCreate reads the mode, and in account mode may first fetch the summary on a
 * worker thread to learn whether the user may buy airtime, caching the answer in PersistentHelper.
 * refreshList then shows a progress dialog and fills fields either from the cache or from a worker
 * thread. It posts updateUI to the UI thread, which rebuilds the list. Every worker failure takes
 * the same path: response code "226" opens Login, and any other failure shows a dialog whose OK
 * closes the screen.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import fi.melvono.tfg.datatypes.Account;
import fi.melvono.tfg.datatypes.Card;
import fi.melvono.tfg.datatypes.VasProduct;
import fi.melvono.tfg.datatypes.VasService;
import fi.melvono.tfg.datatypes.VasSupplier;
import fi.melvono.tfg.datatypes.VasType;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.helper.StateHelper;
import fi.melvono.tfg.server_interface.AccountHelper;
import fi.melvono.tfg.server_interface.AirtimeHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.MiscDataHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One screen with two modes picked by the "list_item_type" extra. DEFAULT_ITEM_TYPE lists the
 * user's accounts, and NETWORK_PROVIDER_ITEM_TYPE lists network providers for one account. Tapping
 * an account starts this same class again in NETWORK_PROVIDER_ITEM_TYPE mode, so both modes share
 * these fields.
 */
public class BuyAirtime1 extends CustomActivity {

	/**
	 * Tag used in this screen's log lines.
	 */
	public static final String DEBUG_NAME="[BuyAirtime1]";
	
	/**
	 * Values of the "list_item_type" intent extra; an intent without that extra gets
	 * DEFAULT_ITEM_TYPE.
	 */
	public static final int DEFAULT_ITEM_TYPE = 1;
	public static final int NETWORK_PROVIDER_ITEM_TYPE = 2;
	
	/**
	 * Row container; updateUI empties it and refills it on every run.
	 */
	private LinearLayout list_linear_layout;
	
	/**
	 * Accounts shown in account mode, either parsed by the accounts worker or taken from
	 * PersistentHelper.accountList.
	 */
	private ArrayList<Account> account_list;
	/**
	 * Suppliers of the first parsed service, which are the rows shown in provider mode.
	 */
	private ArrayList<VasSupplier> network_providers;
	/**
	 * Provider data parsed from the server as a tree of service, then supplier, then type, then
	 * product.
	 */
	private ArrayList<VasService> services;
	/**
	 * Kept parallel to account_list, so entry i holds the linked cards of account i.
	 */
	private ArrayList<ArrayList<Card>> card_list;
	
	private int list_item_type; 
	/**
	 * Reassigned by onCreate and by refreshList; the worker callbacks and onDestroy dismiss
	 * whichever dialog is current.
	 */
	private ProgressDialog progress_dialog;
	 
	/**
	 * Set only in provider mode, from the intent extra; its card_number drives the provider fetch
	 * and the whole object is passed on to BuyAirtime2.
	 */
	private Account account;
	/**
	 * Written by the summary worker or copied from the cache; it decides whether accounts are
	 * fetched and whether rows or a notice are shown.
	 */
	private boolean is_registered_for_airtime; 
	

	/**
	 * The layout must be set before any findViewById call, and the mode must be read before the
	 * branches below depend on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_airtime1);
		setCustomTitle("Buy Airtime");
		
		//get the item type from the previous activity
		list_item_type = getIntent().getIntExtra("list_item_type", DEFAULT_ITEM_TYPE);
		
		//set the images
		list_linear_layout = (LinearLayout) findViewById(R.id.buy_airtime1_list_linear_layout);
		// Only account mode shows the banner; provider mode hides it.
		if(list_item_type == DEFAULT_ITEM_TYPE)
		{
			//set the advert
			UrlImageViewHelper.setUrlDrawable((ImageView) findViewById(R.id.buy_aitrime1_advert),
					"http://m.acme.example/commons/images/airtime_banner_300x100.jpg", R.drawable.loading_image, null);
			((ImageView) findViewById(R.id.buy_aitrime1_advert)).setOnClickListener( new View.OnClickListener() {
				// Opens the link in whatever app handles ACTION_VIEW for it.
				public void onClick(View v) {  
				String url = "http://www.acmemobile.example/one2one";
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setData(Uri.parse(url));
		        startActivity(i);
				} 
			});
		}
		else
		{
			//hide the advert
			((ImageView) findViewById(R.id.buy_aitrime1_advert)).setVisibility(View.GONE);
		}
		
		// Provider mode needs the account extra, since account.name is read straight away and a
		// missing extra would throw a NullPointerException here.
		if(list_item_type == NETWORK_PROVIDER_ITEM_TYPE)
		{
			//Change the image's background
			((LinearLayout) findViewById(R.id.ba1_image_indicator)).setBackgroundDrawable(getResources().getDrawable(R.drawable.progress_bar_2));
			//change the list title
			((TextView) findViewById(R.id.buy_airtime1_list_header)).setText(getResources().getString(R.string.select_network_provider));
			account = (Account) getIntent().getSerializableExtra("fi.melvono.tfg.buyairtime1.account");
			Log.e(DEBUG_NAME, "Account" + account);
			((TextView) findViewById(R.id.ba1_indicator_account_text)).setText(account.name); 
					
			// In provider mode the registration check is skipped and the provider fetch starts at
			// once.
			refreshList();
		}
		else if(PersistentHelper.registered_airtime == null) 
		{
			// The summary is fetched only while the cached flag is still null. The dialog is shown
			// before the thread starts, so the runnable posted back always has a dialog to
			// dismiss.
			progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving accounts information"
					, true);
			//check if user is registered to buy airtime
			Runnable isRegisteredForAirtime = new Runnable() {
				
				@Override
				public void run() {
					// The worker reports success by leaving error_message empty; any non-empty
					// value sends it down the error path.
					ConnectionReturnType result;
					
					String error_message = "";
					is_registered_for_airtime = false;
					String response_code="";
					
					try {
						// Blocking network call, which is why this code runs on its own thread.
						result = MiscDataHelper.getInstance().getSummary();
						if(result.success)
						{
							if(result.json_reply.has("account_summary"))
							{
								JSONObject json_object = result.json_reply.getJSONObject("account_summary");
								// A summary without "registered_airtime" counts as not registered.
								if(json_object.has("registered_airtime"))
								{
									is_registered_for_airtime = json_object.getBoolean("registered_airtime");
								}
								else
								{
									is_registered_for_airtime = false;
								}
								
								//set the data into cache
								PersistentHelper.registered_airtime = is_registered_for_airtime;
								
								// "has_accounts" is read only when "up" is present, and it then
								// overrides it. For example {"up":true,"has_accounts":false} gives
								// false, while a reply with only "has_accounts" leaves the cached
								// value unchanged.
								if(json_object.has("up"))
								{
									PersistentHelper.registered_accounts = json_object.getBoolean("up");
									if(json_object.has("has_accounts"))
										PersistentHelper.registered_accounts = json_object.getBoolean("has_accounts");
								}
								// Caching an empty list makes refreshList skip the account fetch
								// and draw no rows.
								if(!PersistentHelper.registered_accounts)
									PersistentHelper.accountList = new ArrayList<Account>();
								
							}
							// Side effect: the unread message count is stored for other screens.
							if(result.json_reply.has("message_summary"))
							{
								JSONObject json_object = result.json_reply.getJSONObject("message_summary");
								if(json_object.has("total_unread"))
								{
									StateHelper.number_of_unread_messages=json_object.getInt("total_unread");
								}
							}
						}
						else
						{
							//if the error code exists
							try
							{
								// The error code is saved before any throw, so a "226" with an
								// empty display message still reaches the login redirect. Only the
								// message text is replaced by the fixed text in the outer catch. A
								// null display message makes compareTo throw, which ends the same
								// way.
								response_code = result.error_code;
								if(result.display_message.compareTo("") == 0)
								//error message has to be determined
								{
									if(result.error_code.compareTo("connection_timeout") == 0)
										throw new Exception();
									else
										throw new Exception();
								}
								else
								{
									response_code = result.error_code;
									error_message = result.display_message;
								}
							}
							//error message has to be made
							catch(Exception e)
							{
								throw new Exception();
							}
						}
					}
					catch(Exception e)
					{
						Log.e(DEBUG_NAME,"" + e);
						e.printStackTrace();
						error_message = "An error occurred while trying to get airtime information. Please try again later";
					}

					// Any non-empty error switches to the UI thread to report it, because the
					// dialog and activity calls below need that thread.
					if(error_message.compareTo("") != 0)
					{
						// Copied into final locals so the anonymous Runnable can capture them.
						final String temp_response_code = response_code;
						final String temp_error = error_message;
						BuyAirtime1.this.runOnUiThread( new Runnable() {
							public void run() {
								// Dismissed before the isDestroyed check, so the progress dialog
								// is closed even when the screen is already gone.
								progress_dialog.dismiss();
								if(isDestroyed()) return;
								
								//if unauthorized
								if("226".equals(temp_response_code))
								{
									//go to login screen
									Intent intent = new Intent(BuyAirtime1.this, Login.class);
									// CLEAR_TOP removes the activities above an existing Login in
									// the task instead of stacking a new one on top.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									
									//end current screen
									BuyAirtime1.this.finish();
								}
								else
								{
									// The dialog cannot be cancelled, so OK is the only way out,
									// and OK closes this screen.
									CustomDialog.Builder alert = new CustomDialog.Builder(BuyAirtime1.this);
									alert.setTitle("Error");
									alert.setMessage(temp_error);
									alert.setCancelable(false);
									alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											BuyAirtime1.this.finish();
											dialog.cancel();
										}
									});
									alert.create().show();
								}
							}			
						});
					}
					else
					{
						// On success the list is built on the UI thread, because refreshList shows
						// a dialog and inflates views.
						BuyAirtime1.this.runOnUiThread( new Runnable() {
							public void run() {
								progress_dialog.dismiss();
								if(isDestroyed()) return;
								refreshList();
							}
						});
					}
				}
			};
			Thread thr = new Thread(null,isRegisteredForAirtime,"checkIfRegisteredToBuyAirtimeThread");
			thr.start();
			
		}
		else
		{
			// Cache hit: the branch above guarantees the Boolean is non-null, so unboxing it
			// cannot fail.
			is_registered_for_airtime = PersistentHelper.registered_airtime;
			refreshList();
		}
		
		
	}
	
	/**
	 * Must run on the UI thread. It shows a progress dialog, builds updateUI as a closure over the
	 * fields, then either fetches on a worker thread or, for cached accounts, draws at once.
	 * Whichever route is taken, updateUI or an error dialog closes the progress dialog.
	 */
	private void refreshList()
	{
		
		// Only the dialog message differs between the two modes.
		if(list_item_type == DEFAULT_ITEM_TYPE)
	    	progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving accounts information"
	    		, true);
	    else
	    	progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving network provider information"
		    		, true);
		//there was no error, now call the UI Thread
	    final Runnable updateUI = new Runnable() {
			// Runs on the UI thread after the data fields are filled; it reads them without locks
			// because runOnUiThread orders this after the worker's writes.
			public void run() {
				if(progress_dialog != null)
					progress_dialog.cancel();
					
				// Clearing first keeps a repeated call from duplicating rows.
				list_linear_layout.removeAllViews();
					
				//display the accounts
				LayoutInflater inflater = getLayoutInflater();
				int num_items;
				RelativeLayout list_item_layout;
				TextView account_name;
				TextView available;
					
				if(list_item_type == DEFAULT_ITEM_TYPE)
				{
				
					//check if we are not registered to use airtime, if not, display a message
					if(!is_registered_for_airtime)
					{
						//set the message replacing the list
						((TextView) findViewById(R.id.buy_airtime1_list_header)).setText("Available soon for all Acme account customers!");
					}
					else
					{
						// account_list is non-null here, because it comes either from the worker,
						// which only posts this runnable after success, or from the cache.
						num_items = account_list.size();
				
						//We are busy loading a list of accounts
						for(int i=0;i<num_items;i++)
						{
							list_item_layout = (RelativeLayout) inflater.inflate(R.layout.list_item_buy_airtime1, null);
							// The first row hides its divider, so separators appear only between
							// rows.
							if(i==0)
							{
								((LinearLayout) list_item_layout.findViewById(R.id.item_airtime_divider)).setVisibility(View.INVISIBLE);
							}
							account_name = (TextView) list_item_layout.findViewById(R.id.item_account_title);
							available = (TextView) list_item_layout.findViewById(R.id.item_account_amount_available);
							
							account_name.setText(account_list.get(i).name);
							available.setText(account_list.get(i).mobile_available_text);
							// The row index is stored as the tag, and the listener reads it back
							// at click time to pick the account.
							list_item_layout.setTag(i);
							list_item_layout.setClickable(true);
							list_item_layout.setOnClickListener( new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Opens this same class again in provider mode, passing the
									// chosen account as a serialized extra.
									Intent intent = new Intent(BuyAirtime1.this, BuyAirtime1.class);
									intent.putExtra("list_item_type", NETWORK_PROVIDER_ITEM_TYPE);
									intent.putExtra("fi.melvono.tfg.buyairtime1.account", (Serializable) account_list.get(Integer.parseInt(v.getTag().toString())));
									startActivity(intent);
									
								}
							});
							//if available airtime is 0, grey out the item
							if(account_list.get(i).mobile_available_text.equals("0.00") ||
								account_list.get(i).mobile_available_text.equals("0"))
							{
								// Only the exact texts "0.00" and "0" grey a row; "0.000" would
								// stay clickable. Clickable is turned off after the listener is
								// attached, because setOnClickListener makes the view clickable
								// again.
								list_item_layout.setClickable(false);
								((RelativeLayout) list_item_layout.findViewById(R.id.rel))
										.setBackgroundResource(R.color.grey_out22);
							}
							// The row is added before its icon loads; the loader shows the
							// placeholder until the image arrives.
							list_linear_layout.addView(list_item_layout);
							UrlImageViewHelper.setUrlDrawable((ImageView) list_item_layout.findViewById(R.id.item_account_icon),
									account_list.get(i).logo_url, R.drawable.loading_image, null);
							
						}
					}
				}
				else
				{
					//We are busy loading a list of network providers
					network_providers = services.isEmpty() ? new ArrayList<VasSupplier>() : services.get(0).vas_suppliers;
					// Only the first service's suppliers are listed; an empty services list yields
					// no rows.
					num_items = network_providers.size();
					
					for(int i=0;i<num_items;i++)
					{
						list_item_layout = (RelativeLayout) inflater.inflate(R.layout.list_item_network_provider, null);
						if(i==0)
						{
							((LinearLayout) list_item_layout.findViewById(R.id.item_provider_divider)).setVisibility(View.INVISIBLE);
						}
						TextView provider_name = (TextView) list_item_layout.findViewById(R.id.network_provider_name);
						provider_name.setText(network_providers.get(i).vas_supplier);
						
						ImageView netIm = (ImageView) list_item_layout.findViewById(R.id.image_network_provider);
						
						// Supplier names are matched ignoring case against a fixed set of bundled
						// icons, and two names accept spellings with and without a space.
						// Unmatched names keep the layout's default image.
						if(network_providers.get(i).vas_supplier.equalsIgnoreCase("mtn"))
						{
							netIm.setImageResource(R.drawable.mtn);
						}
						else if(network_providers.get(i).vas_supplier.equalsIgnoreCase("8ta"))
						{
							netIm.setImageResource(R.drawable.ta);
						}
						else if(network_providers.get(i).vas_supplier.equalsIgnoreCase("cell c")||
								network_providers.get(i).vas_supplier.equalsIgnoreCase("cellc"))
						{
							netIm.setImageResource(R.drawable.cellc);
						}
						else if(network_providers.get(i).vas_supplier.equalsIgnoreCase("vodacom"))
						{
							netIm.setImageResource(R.drawable.vodacom);
						}
						else if(network_providers.get(i).vas_supplier.equalsIgnoreCase("telkom"))
						{
							netIm.setImageResource(R.drawable.telkom);
						}
						else if(network_providers.get(i).vas_supplier.equalsIgnoreCase("mtc namibia")||
								network_providers.get(i).vas_supplier.equalsIgnoreCase("mtcnamibia"))
						{
							netIm.setImageResource(R.drawable.mtc_namibia);
						}

						((RelativeLayout) list_item_layout.findViewById(R.id.inner_relative_layout)).setTag(network_providers.get(i));
						((RelativeLayout) list_item_layout.findViewById(R.id.inner_relative_layout)).setClickable(true);
						((RelativeLayout) list_item_layout.findViewById(R.id.inner_relative_layout)).setOnClickListener(new View.OnClickListener() {
							
							// Hands the screen's account and the tapped supplier, taken from the
							// view tag, to BuyAirtime2.
							@Override
							public void onClick(View v) {
								
								Intent intent = new Intent(BuyAirtime1.this,BuyAirtime2.class);
								intent.putExtra("fi.melvono.tfg.buyairtime2.account", account);
								intent.putExtra("fi.melvono.tfg.buyairtime2.network_provider",(VasSupplier) v.getTag());
								startActivity(intent);
								
							}
						});
						
						list_linear_layout.addView(list_item_layout);
					}
						
				}
					

			}			
		};
		
		// When the user is not registered, nothing is fetched and updateUI is posted straight
		// away, which shows the notice instead of rows.
		Runnable getAccountsRunnable = new Runnable() {
			public void run() {
				ConnectionReturnType result;
							
				String error_message = "";
				String response_code = "";
				if(is_registered_for_airtime)
				{
					try
					{
						
						result = AccountHelper.getInstance().getAccountList();
						if(result.success)
						{
							// Fresh lists are made on every successful reply, so accounts from a
							// previous fetch are never mixed in.
							account_list = new ArrayList<Account>();
							card_list = new ArrayList<ArrayList<Card>>();
							// A reply without "account_tfg" gives an empty list. A parse error in the
							// array fails the fetch with the generic error, and nothing is cached.
							try //if column does not exist
							{
								JSONArray temp_array = result.json_reply.getJSONArray("account_tfg");
								int num_items = temp_array.length();
								//Get calendar set to current date and time
								Calendar c = Calendar.getInstance();
					
								//Set the calendar to now
								c.setTime(new Date());
					
								//Add two months to the calendar
								c.add(Calendar.MONTH, 2);
								for(int i=0;i<num_items;i++)
								{
									Account temp_account = new Account();
									JSONArray linked_cards;
									// The card entry is added before parsing, so index i lines up
									// with account i even when the account has no linked cards.
									card_list.add(new ArrayList<Card>());
									try
									{
										// An account without "linkedcard_tfg" simply gets no
										// cards.
										linked_cards = temp_array.getJSONObject(i).getJSONArray("linkedcard_tfg");
									}
									catch(Exception ex)
									{
										linked_cards = new JSONArray();
									}
									temp_account.logo_url = temp_array.getJSONObject(i).getString("image");
									temp_account.server_id = "";
									// The name shown in the list is the same "type" string that is
									// stored as type.
									temp_account.name = temp_array.getJSONObject(i).getString("type");
									temp_account.type = temp_array.getJSONObject(i).getString("type");
									temp_account.mandatory = 1;
									temp_account.account_number = "";
									temp_account.card_number= temp_array.getJSONObject(i).getString("card_number");
									// Amounts are parsed with the shared decimal formatter; a
									// ParseException aborts the whole account list and leads to
									// the generic error.
									temp_account.available = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("available")).floatValue();
									temp_account.available_text = temp_array.getJSONObject(i).getString("available_text");
									temp_account.balance_text = temp_array.getJSONObject(i).getString("balance_text");
									temp_account.balance = temp_array.getJSONObject(i).getLong("balance");
									temp_account.due_date = MiscHelper.getWiWalletDateFormmater4().parse(temp_array.getJSONObject(i).getString("due_date"));
									temp_account.mobile_available =  MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("mobile_available")).floatValue();
									temp_account.mobile_available_text = temp_array.getJSONObject(i).getString("mobile_available_text");
									// -1 means no credit increase. It is used when "pqa_amount" is
									// missing or empty. Otherwise commas are stripped, so
									// "1,500.00" is parsed as "1500.00", and "pqa_end_date" must
									// then be present too.
									if(temp_array.getJSONObject(i).has("pqa_amount"))
									{
										if(temp_array.getJSONObject(i).getString("pqa_amount").compareTo("") ==0)
										{
											temp_account.credit_increase_from = -1;
										}
										else
										{	
											temp_account.credit_increase_from = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("pqa_amount").replaceAll(",", "")).floatValue();
											temp_account.credit_increase_date = MiscHelper.getWiWalletDateFormmater4().parse(temp_array.getJSONObject(i).getString("pqa_end_date"));
										}
									}
									else
									{
										temp_account.credit_increase_from = -1;
									}
									
									// The limit has its commas stripped the same way; a missing
									// "limit" key throws.
									temp_account.credit_increase_to = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("limit").replaceAll(",", "")).floatValue();
									temp_account.debt = temp_array.getJSONObject(i).getLong("due");
									temp_account.due_text = temp_array.getJSONObject(i).getString("due_text");
									
									
									//set the 3D secure value
									if(temp_array.getJSONObject(i).getString("use_3dsecure").toLowerCase().compareTo("forced_on") == 0)
									{
										// "use_3dsecure" is compared in lower case, so "FORCED_ON"
										// also matches. Any other value, including an empty one,
										// means optional, and a missing key throws.
										temp_account.secure3d_payment_option = Account.SECURE_FORCED_ON;
									}
									else if(temp_array.getJSONObject(i).getString("use_3dsecure").toLowerCase().compareTo("forced_off") == 0)
									{
										temp_account.secure3d_payment_option = Account.SECURE_FORCED_OFF;
									}
									else
									{
										temp_account.secure3d_payment_option = Account.SECURE_OPTIONAL;
									}
									
									// The account is added before its cards are parsed; the cards
									// go into card_list entry i.
									account_list.add(temp_account);
									for(int j=0;j<linked_cards.length();j++)
									{
										// Each card needs "type", "number", "seq_num" and
										// details.name_on_card, and the first Card argument is
										// always empty.
										JSONObject temp_card = linked_cards.getJSONObject(j);
										card_list.get(i).add(new Card("",temp_card.getString("type"), temp_card.getString("number"),
												temp_card.getJSONObject("details").getString("name_on_card"), temp_card.getString("seq_num")));
									}
									
								}
							}
							catch(Exception e) { if(result.json_reply.has("account_tfg")) throw e; }
							
							// Later visits reuse this list without fetching again.
							PersistentHelper.accountList = account_list;
							PersistentHelper.accountCardsList = card_list;
						}
						else
						{
							//if the error code exists
							try
							{
								// Same rule as the summary check: the server's message is shown
								// when it is non-empty, and otherwise the generic string is used
								// while the saved error code is kept.
								response_code = result.error_code;
								if(result.display_message.compareTo("") == 0)
								//error message has to be determined
								{
									if(result.error_code.compareTo("connection_timeout") == 0)
										throw new Exception();
									else
										throw new Exception();
								}
								else
								{
									response_code = result.error_code;
									error_message = result.display_message;
								}
							}
							//error message has to be made
							catch(Exception e)
							{
								throw new Exception();
							}
						}
					}
					catch(Exception e)
					{
						Log.e("[BuyAirtime1]",""+e);
						e.printStackTrace();
						// Any failure in parsing or fetching ends in the generic error from
						// resources.
						error_message = getResources().getString(R.string.generic_error);
					}
					
					if(error_message.compareTo("") != 0)
					{
						final String temp_response_code = response_code;
						final String temp_error = error_message;
						runOnUiThread( new Runnable() {
							public void run() {
								progress_dialog.dismiss();
								if(isDestroyed()) return;
								
								//if unauthorized
								if("226".equals(temp_response_code))
								{
									//go to login screen
									Intent intent = new Intent(BuyAirtime1.this, Login.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									
									//end current screen
									BuyAirtime1.this.finish();
								}
								else
								{
									CustomDialog.Builder alert = new CustomDialog.Builder(BuyAirtime1.this);
									alert.setTitle("Error");
									alert.setMessage(temp_error);
									alert.setCancelable(false);
									alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											BuyAirtime1.this.finish();
											dialog.cancel();
										}
									});
									alert.create().show();
								}
							}			
						});
					}
					else
					{
						// After a successful fetch the rows are drawn from the new account_list.
						runOnUiThread(updateUI);
					}
				}
				else
				{
					runOnUiThread(updateUI);
				}
			}
			
		};
		
		// Parses the provider tree for the screen's account. Every key read along the way is
		// required, so one missing key at any level fails the whole fetch with the generic error.
		Runnable getNetworkProvidersRunnable = new Runnable() {
			public void run() {
				ConnectionReturnType result;
							
				String error_message = "";
				String response_code = "";
				
				try
				{
					// The account's card number tells the server which account's providers to
					// return.
					result = AirtimeHelper.getInstance().getNetworkProvidersForBuyAirtime(account.card_number);
					if(result.success)
					{
						JSONArray json_array = result.json_reply.getJSONArray("vasservice");
						int num_items = json_array.length();
						
						// services is replaced only once "vasservice" is present, so updateUI
						// always finds a non-null list after a success.
						services = new ArrayList<VasService>();
						
						for(int i=0;i<num_items;i++)
						{
							JSONObject object = json_array.getJSONObject(i);
							String service_name = object.getString("service");
							JSONArray suppliers = object.getJSONArray("vassupplier");
							int num_suppliers = suppliers.length();
							ArrayList<VasSupplier> vas_suppliers = new ArrayList<VasSupplier>();
							for(int j=0;j<num_suppliers;j++)
							{
								JSONObject supplier = suppliers.getJSONObject(j);
								String supplier_string = supplier.getString("supplier");
								JSONArray vas_types = supplier.getJSONArray("vastype");
								int num_types = vas_types.length();
								ArrayList<VasType> types = new ArrayList<VasType>();
								for(int k=0;k<num_types;k++)
								{
									JSONObject vas_type = vas_types.getJSONObject(k);
									String type_string = vas_type.getString("type");
									JSONArray vas_products = vas_type.getJSONArray("vasproduct");
									int num_vas_products = vas_products.length();
									ArrayList<VasProduct> products = new ArrayList<VasProduct>();
									for(int l=0;l<num_vas_products;l++)
									{
										JSONObject product = vas_products.getJSONObject(l);
										JSONObject stock = product.getJSONObject("stock");
										String sku = stock.getString("sku");
										JSONObject vas_detail = product.getJSONObject("vas_detail");
										String amount = vas_detail.getString("amount");
										String amount_text = vas_detail.getString("amount_text");
										String detail_name = vas_detail.getString("name");
										boolean enabled = product.getBoolean("enabled");
										// The amount is kept as the server's string, next to its
										// display text.
										products.add(new VasProduct(sku, amount, amount_text, detail_name, enabled));
									}
									types.add(new VasType(type_string,products));
								}
								vas_suppliers.add(new VasSupplier(supplier_string,types));
							}
							services.add(new VasService(service_name, vas_suppliers));
						}
					}
					else
					{
						//if the error code exists
						try
						{
							response_code = result.error_code;
							if(result.display_message.compareTo("") == 0)
							//error message has to be determined
							{
								if(result.error_code.compareTo("connection_timeout") == 0)
									throw new Exception();
								else
									throw new Exception();
							}
							else
							{
								response_code = result.error_code;
								error_message = result.display_message;
							}
						}
						//error message has to be made
						catch(Exception e)
						{
							throw new Exception();
						}
					}
							
					
				}
				catch(Exception e)
				{
					Log.e("[BuyAirtime1]",""+e);
					e.printStackTrace();
					// Parse errors and failures without a message both end in the generic string
					// from resources.
					error_message = getResources().getString(R.string.generic_error);
				}
					
				if(error_message.compareTo("") != 0)
				{
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread( new Runnable() {
							public void run() {
								progress_dialog.dismiss();
								if(isDestroyed()) return;
									
								//if unauthorized
								if("226".equals(temp_response_code))
								{
									//go to login screen
									Intent intent = new Intent(BuyAirtime1.this, Login.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
										
									//end current screen
									BuyAirtime1.this.finish();
								}
								else
								{
									CustomDialog.Builder alert = new CustomDialog.Builder(BuyAirtime1.this);
									alert.setTitle("Error");
									alert.setMessage(temp_error);
									alert.setCancelable(false);
									alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											BuyAirtime1.this.finish();
											dialog.cancel();
										}
									});
									alert.create().show();
								}
							}			
						});
				}
				else
				{
					// Success draws the provider rows from the new services.
					runOnUiThread(updateUI);
				}	
			}			
		};

		// Account mode reuses the cached list when there is one, so the accounts are fetched at
		// most once until the cache is cleared. Provider mode always fetches again.
		if(list_item_type == DEFAULT_ITEM_TYPE)
		{
			
			if(PersistentHelper.accountList == null)
			{
				Thread thr = new Thread(null,getAccountsRunnable,"getAccountsForAirtime");
				thr.start();
				
			}
			else 
			{
				account_list = PersistentHelper.accountList;
				// refreshList runs on the UI thread, so runOnUiThread runs updateUI at once rather
				// than queueing it.
				runOnUiThread(updateUI);
			}

		}
		else
		{
			Thread thr = new Thread(null,getNetworkProvidersRunnable,"getNetworkProvidersForAirtime");
			thr.start();
			
		}
		
		
	}
	
	/**
	 * Dismissing here keeps a progress dialog from outliving this activity's window.
	 */
	@Override
	public void onDestroy() {
		if(progress_dialog != null)
			progress_dialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Shows a long toast centred on screen, moved by half of the toast's default offsets.
	 */
	private void showNotificationSingle(String text) {
		final Toast msg = Toast.makeText(this, text, Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
		msg.show();
	}
}
