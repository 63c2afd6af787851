/*
 * Shows the user's accounts in a list, each row with the account name, its available credit text
 * and a logo loaded from a URL. On resume it reuses the account and card lists cached in
 * PersistentHelper. When no account list is cached, it fetches them on a background thread, parses
 * the JSON into Account and Card objects, stores them in that cache and then swaps them in on the
 * UI thread. The adapter reads the activity's account_list field directly, so replacing that field
 * and calling notifyDataSetChanged is enough to redraw. Tapping a row opens AccountDetails, and a
 * close request coming back from it is passed on to this activity's caller.
 */
package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.custom.base.CustomActivity;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import fi.melvono.tfg.datatypes.Account;
import fi.melvono.tfg.datatypes.Card;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.AccountHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountList extends CustomActivity {
    private final String DEBUG_NAME = "[AccountList]";

	private ListView list_view;
	/**
	 * Read by the adapter on every getCount and getView call; onResume and refreshList replace the
	 * reference instead of filling the list, always on the UI thread.
	 */
	private ArrayList<Account> account_list;
	/**
	 * Entry i holds the linked cards of account_list entry i.
	 */
	private ArrayList<ArrayList<Card>> card_list;
	private ArrayAdapter<Account> aa;
	/**
	 * Created by refreshList and dismissed on the UI thread once the fetch succeeds or fails.
	 */
	private ProgressDialog progress_dialog;
	private DecimalFormat money_formatter;
	private Activity current_activity;
	
	/**
	 * Relies on account_list and card_list being index-aligned, so one position picks an account
	 * and its own cards. Its request code is matched in onActivityResult.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	        Log.i(DEBUG_NAME, pos + " selected");
	        Intent i1 = new Intent(AccountList.this, AccountDetails.class);
	        i1.putExtra("fi.melvono.tfg.screen.account_details.account", (Serializable) account_list.get(pos));
	        i1.putExtra("fi.melvono.tfg.screen.account_details.card_list", (Serializable) card_list.get(pos));
			startActivityForResult(i1, VariableManager.CALLBACK_ACCOUNT_DETAILS_GENERAL);
		}
	}
	
	/**
	 * Renders accounts from the outer account_list field, not from the list given to the
	 * constructor, so it keeps working after onResume or refreshList points account_list at a new
	 * list.
	 */
	public class MyCustomAdapter extends ArrayAdapter<Account> {
		private final int TYPE_ITEM_NORMAL = 0;

		private LayoutInflater inflater;

		public MyCustomAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public MyCustomAdapter(Context context, int textViewResourceId, List<Account> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return TYPE_ITEM_NORMAL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);

			View row = convertView;
			final ViewHolder holder;
			Account account_entry;
			account_entry = account_list.get(position);	
			
			// A fresh row is inflated and its child views looked up once, then kept as a
			// ViewHolder tag; a recycled row reuses that holder and only rebinds the data below.
			if (convertView == null) {
				holder = new ViewHolder();
				inflater = getLayoutInflater();

				if (type == TYPE_ITEM_NORMAL) {
					row = inflater.inflate(R.layout.list_item_account, parent,
							false);				
				} else {
					row = inflater.inflate(R.layout.list_item_account, parent,
							false);
				}

				holder.title = (TextView) row
						.findViewById(R.id.item_account_title);
				holder.available = (TextView) row
						.findViewById(R.id.item_account_available);
				holder.icon = (ImageView) row
						.findViewById(R.id.item_account_icon);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			holder.title.setText(account_entry.name);
			holder.available.setText("Avail Credit: " + account_entry.available_text);
			Log.d("URL", account_entry.logo_url);
			// Loads the logo asynchronously, showing loading_image until it arrives.
			UrlImageViewHelper.setUrlDrawable(holder.icon, account_entry.logo_url, R.drawable.loading_image, null);
			return row;
		}

		@Override
		public int getCount() {
			return account_list.size();
		}

		public class ViewHolder {
			TextView title;
			TextView available;
			ImageView icon;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_list); 
		setCustomTitle("My Accounts");
		money_formatter = MiscHelper.getDecimalFormatter();
		
		((TextView)findViewById(R.id.account_list_button_add_text)).setText("LINK EXISTING CARD");
		((TextView)findViewById(R.id.account_list_button_minus_text)).setText("BLOCK CARD");
		
		// Starts empty so the adapter has a list before any data arrives; the empty view set below
		// shows while it stays empty.
		account_list = new ArrayList<Account>(); 
		
		list_view = (ListView) findViewById(R.id.account_list_list);
		list_view.setEmptyView(findViewById(R.id.account_list_list_empty));
		list_view.setOnItemClickListener(new ItemClickListener());
				
    	aa  = new MyCustomAdapter(this, R.layout.list_item_account, account_list); 
    	
	    list_view.setAdapter(aa);
	}

	@Override
	public void onResume() {
		super.onResume();
		// unless no list is stored yet, just populate from the stored data

		if (PersistentHelper.accountList == null){
			refreshList();
		}else{
			this.account_list = PersistentHelper.accountList;
			card_list = PersistentHelper.accountCardsList;
			
			// Called on the UI thread here, so the update runs at once; it matches the success
			// path of refreshList. With no accounts the block button is hidden and the empty view
			// and bottom bar are shown; otherwise the bottom bar is hidden.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (aa != null) {
						Log.d("DATE","SET");
						aa.notifyDataSetChanged();
					}
					if (account_list.size()==0){						
						findViewById(R.id.account_list_button_minus).setVisibility(View.GONE);
						findViewById(R.id.account_list_list_empty).setVisibility(View.VISIBLE);
						((LinearLayout)findViewById(R.id.account_list_layout_bottom)).setVisibility(View.VISIBLE);
					}else
						((LinearLayout)findViewById(R.id.account_list_layout_bottom)).setVisibility(View.GONE);

				}
			});
		}
	}
	
	/**
	 * Shows an indeterminate progress dialog, then does the network call and JSON parsing on a new
	 * thread, touching views only through runOnUiThread. On success the cache is filled and
	 * swapped in. On any failure the activity finishes, opening Login first for response code
	 * "226".
	 */
	private void refreshList() {
		progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving accounts", true);
		
		final Runnable temp_runnable = new Runnable() {
			public void run() {
				String error_message = "", response_code = ""; 
				
				try {
					error_message = "";

					ConnectionReturnType result = AccountHelper.getInstance().getAccountList();
					
					// A failure with an empty display_message is thrown, so it ends up as the
					// generic_error text; a failure with a message keeps the server's text and
					// code.
					if (!result.success) {
						try {
							response_code = result.error_code;
						} catch (Exception e){};
						Log.d("response_code",result.error_code);
						if (result.display_message.compareTo("") == 0) {							
							if (result.error_code.compareTo("connection_timeout") == 0) {
								throw new Exception();
							}
							throw new Exception();
						} else {
							response_code = result.error_code;
							error_message = result.display_message;
						}
					} else {						
						// Built apart from the adapter's account_list and card_list, which are
						// replaced only on the UI thread, before the adapter is notified.
						ArrayList<Account> temp_account_list = new ArrayList<Account>();
						
						// Without account_tfg the cached account list becomes empty and the cached
						// card list keeps its earlier value.
						if (result.json_reply.has("account_tfg")) {
							JSONArray temp_array = result.json_reply.getJSONArray("account_tfg");
							int num_items = temp_array.length();
							// One card list is added per account before the account is parsed, so
							// temp_card_list.get(i) always belongs to account i.
							ArrayList<ArrayList<Card>> temp_card_list = new ArrayList<ArrayList<Card>>();
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(new Date());
							calendar.add(Calendar.MONTH, 2);
							
							for (int i = 0; i < num_items; i++) {
								Account temp_account = new Account();
								temp_card_list.add(new ArrayList<Card>());
								JSONArray linked_cards;
								
								// A missing or non-array linkedcard_tfg gives the account an empty
								// card list instead of failing the whole fetch.
								try {
									linked_cards = temp_array.getJSONObject(i).getJSONArray("linkedcard_tfg");
								} catch(Exception e) {
									linked_cards = new JSONArray();
								}
								
								// Any other missing key or unparsable number or date throws, which
								// abandons the fetch with the generic error.
								temp_account.logo_url = temp_array.getJSONObject(i).getString("image");
								temp_account.server_id = "";
								temp_account.name = temp_array.getJSONObject(i).getString("type");
								temp_account.type = temp_array.getJSONObject(i).getString("type");
								temp_account.mandatory = 1;
								temp_account.account_number = "";
								temp_account.card_number = temp_array.getJSONObject(i).getString("card_number");
								temp_account.available = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("available")).floatValue();
								temp_account.available_text = temp_array.getJSONObject(i).getString("available_text");
								temp_account.balance_text = temp_array.getJSONObject(i).getString("balance_text");
								temp_account.balance = temp_array.getJSONObject(i).getLong("balance");
								temp_account.due_date = MiscHelper.getWiWalletDateFormmater4().parse(temp_array.getJSONObject(i).getString("due_date"));
								temp_account.mobile_available = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("mobile_available")).floatValue();
								temp_account.mobile_available_text = temp_array.getJSONObject(i).getString("mobile_available_text");
								// credit_increase_from is -1 both when pqa_amount is absent and
								// when it is empty. Only a non-empty amount also reads
								// pqa_end_date, with commas stripped first, so "1,500.00" is
								// parsed as "1500.00".
								if(temp_array.getJSONObject(i).has("pqa_amount")) {
									if(temp_array.getJSONObject(i).getString("pqa_amount").compareTo("") == 0) {
										temp_account.credit_increase_from = -1;
									}
									else {
										temp_account.credit_increase_from	= MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("pqa_amount").replaceAll(",", "")).floatValue();
										temp_account.credit_increase_date 	= MiscHelper.getWiWalletDateFormmater4().parse(temp_array.getJSONObject(i).getString("pqa_end_date"));
									}
								}
								else {
									temp_account.credit_increase_from = -1;
								}
								temp_account.credit_increase_to = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("limit").replaceAll(",", "")).floatValue();
								temp_account.debt = temp_array.getJSONObject(i).getLong("due");
								temp_account.due_text = temp_array.getJSONObject(i).getString("due_text");
								// Compared in lower case, so "FORCED_ON" and "forced_on" both
								// select SECURE_FORCED_ON; any value other than the two forced
								// ones gives SECURE_OPTIONAL.
								if(temp_array.getJSONObject(i).getString("use_3dsecure").toLowerCase().compareTo("forced_on") == 0)
									temp_account.secure3d_payment_option = Account.SECURE_FORCED_ON;
								else if(temp_array.getJSONObject(i).getString("use_3dsecure").toLowerCase().compareTo("forced_off") == 0)
									temp_account.secure3d_payment_option = Account.SECURE_FORCED_OFF;
								else
									temp_account.secure3d_payment_option = Account.SECURE_OPTIONAL;
								
								temp_account_list.add(temp_account);
								
								// Each linked card goes into the list created for account i;
								// name_on_card comes from the nested details object.
								for (int j = 0; j < linked_cards.length(); j++) {
									JSONObject temp_card = linked_cards.getJSONObject(j);
									temp_card_list.get(i).add(new Card(
											"",
											temp_card.getString("type"), 
											temp_card.getString("number"), 
											temp_card.getJSONObject("details").getString("name_on_card"), 
											temp_card.getString("seq_num")));
								}
							}
							PersistentHelper.accountCardsList = temp_card_list;
						}
						PersistentHelper.accountList = temp_account_list;
					}
				} catch (Exception e) {
					Log.e(DEBUG_NAME, "" + e);
					e.printStackTrace();
					error_message = getResources().getString(R.string.generic_error);
				}
			
				// A non-empty error_message is the only failure signal: every failure path sets
				// it, and success leaves it empty.
				if (error_message.compareTo("") != 0) {
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							progress_dialog.dismiss();
							// Response code "226" opens Login with the stack above it cleared;
							// every other error shows a toast. Both paths close this screen.
							if (temp_response_code.equals("226")) {
								Log.d("response_code", temp_response_code);
								Intent intent = new Intent(AccountList.this, Login.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							} else {
								Log.d("response_code", temp_error);
								showNotificationSingle(temp_error);
								finish();
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// account_list and card_list are replaced together on the UI thread
							// before the adapter is notified, which keeps the two index-aligned
							// for row taps.
							account_list = PersistentHelper.accountList;
							card_list = PersistentHelper.accountCardsList;
							if (aa != null) {
								aa.notifyDataSetChanged();
							}
							
							if (account_list.size()==0){						
								findViewById(R.id.account_list_button_minus).setVisibility(View.GONE);
								findViewById(R.id.account_list_list_empty).setVisibility(View.VISIBLE);
								((LinearLayout)findViewById(R.id.account_list_layout_bottom)).setVisibility(View.VISIBLE);
							}else
								((LinearLayout)findViewById(R.id.account_list_layout_bottom)).setVisibility(View.GONE);
							
							progress_dialog.dismiss();
						}
					});
				}
			}
		};
		
		Thread thread = new Thread(null, temp_runnable, "LoginThread");
		thread.start();
	}
	
	/**
	 * Bound as the bottom buttons' click handler: the add button opens LinkCard, the minus button
	 * only shows a centered toast, and other ids do nothing.
	 */
	public void accountListClickHandler(View view) {
		Intent intent;
				
		switch (view.getId()) {
			case R.id.account_list_button_add: {
				intent = new Intent(AccountList.this, LinkCard.class);
				// This request code is not handled in onActivityResult.
				this.startActivityForResult(intent, VariableManager.CALLBACK_LINK_CARD_GENERAL);
				break;
			}
			case R.id.account_list_button_minus: {
				Toast msg = Toast.makeText(AccountList.this,"functionality not in current sprint",Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
				msg.show();
				break;
			}
		}
	}
	
	/**
	 * When AccountDetails returns RESULT_OK with do_close_app true, this activity sets its own
	 * do_close_app result and finishes, passing the close request one level further up. Any
	 * exception, such as from a null data intent, is swallowed so super is still called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == VariableManager.CALLBACK_ACCOUNT_DETAILS_GENERAL && resultCode == RESULT_OK) {
				if (data.getBooleanExtra("fi.melvono.tfg.screen.account_details.do_close_app", false) == true) {
					Intent toreturn = new Intent();
					toreturn.putExtra("fi.melvono.tfg.screen.account_list.do_close_app", true);
					setResult(RESULT_OK, toreturn);
					finish();
				}
			}
		} 
		catch (Exception e) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows a long toast centered on screen, using half of the default x and y offsets.
	 */
	private void showNotificationSingle(String text) {
		Toast msg = Toast.makeText(AccountList.this, text, Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
}
