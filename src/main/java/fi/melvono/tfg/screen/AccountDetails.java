package fi.melvono.tfg.screen;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;
import fi.melvono.tfg.custom.widget.SimplePieChart;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import fi.melvono.tfg.datatypes.Account;
import fi.melvono.tfg.datatypes.Card;
import fi.melvono.tfg.datatypes.Statement;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.AccountHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

/**
 * The purpose of this class is to show the details about each of
 * the accounts that a user may have.
 *
 */
public class AccountDetails extends CustomActivity {
	private final String DEBUG_NAME = "[AccountDetails]";
	private Account current_account;
	private ArrayList<Card> card_list;
    private DecimalFormat money_formatter;
    private CustomActivity current_activity;
    private ProgressDialog progress_dialog;
    
    // The data used for the start and date selection functionality
    private boolean date_filter_active; // if true then show selectable dates, if false then show statements within the 30 days.
    static final private int DIALOG_START_DATE = 0;
    static final private int DIALOG_END_DATE = 1;
    private Date start_date;
    private Date end_date;
    private ArrayList<Statement> statement_list;
    /**
     * shown_statement_list is the list that gets drawn, while statement_list holds the last network
     * result.
     */
    private ArrayList<Statement> shown_statement_list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Input the layout
		setContentView(R.layout.account_details);
		
		// Any failure while reading the extras or filling the screen, such as a missing account,
		// lands in the catch below.
		try {
			// Check to see if data is fine
			current_account = (Account) getIntent().getSerializableExtra("fi.melvono.tfg.screen.account_details.account");
			card_list = (ArrayList<Card>) getIntent().getSerializableExtra("fi.melvono.tfg.screen.account_details.card_list");
			
			// Update the title
			setCustomTitle(current_account.name);
			
			// Setup the local variables
			current_activity = this;
			// The screen always opens on the recent tab.
			date_filter_active = false;
			money_formatter = MiscHelper.getDecimalFormatter();
			
	        // Set the initial dates to 30 days ago -> now
			setDatesToRecent();
			
	        // Show the proper data about the account.
			setAccountValues();
			
	        // Get the list of statements for this user from the server
			refreshStatements();
			
			// Draw the graph
			setGraph();
		} catch (Exception e) {
			e.printStackTrace();
			
			// Show error window and logout
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setTitle("Error");
			alert.setMessage("Data got corrupted, please contact support");
			// The dialog cannot be dismissed without OK, so the user always returns to login.
			alert.setCancelable(false);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Go back to the login screen
					Intent i = new Intent(AccountDetails.this, Login.class);
					// CLEAR_TOP drops any screens above an existing login screen, so back does not
					// return here.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
	                dialog.cancel();
				}
			});
			
			alert.create().show();
		}
	}
	
	/**
	 * Sets the pie chart to show the ratio of how much of the credit line has been used.
	 */
	private void setGraph() {
		LinearLayout temp_graph_layout = (LinearLayout) findViewById(R.id.ad_layout_graph);
		
		// The ratio is available / (available + balance); an available of 0 skips the division and
		// leaves the sweep at 0. For example, available 750 and balance 250 give a total of 1000
		// and a sweep of 0.75.
		float total = current_account.available + current_account.balance;
		float sweep_perc = 0;
		if (current_account.available != 0){
			sweep_perc = current_account.available / total;
		}
		
		// 180 if available = 0%
		// 0 if 100%
		float start_degree = 360 * sweep_perc;
		// This centres the slice on the chart. A sweep of 0.75 gives a start degree of 270 and a
		// rotation of 180 - 135 = 45. A sweep of 0 rotates 180, and a sweep of 1 rotates 0.
		float rotate_degree = 180 - start_degree/2;
		
		SimplePieChart graph = new SimplePieChart(this);
		graph.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		graph.setGraphStartColor(Color.parseColor("#C42529"));
		graph.setGraphEndColor(Color.parseColor("#971D21"));
		graph.setGraphSweepPerc(sweep_perc);
		graph.setGraphRotateDegrees((int) rotate_degree);
		
		
		temp_graph_layout.addView(graph);
	}
	

    /**
     * Updates the start and end date picker.
     */
    private void updateDatePickers() {
    	// Check that the start date comes (or is the same) before the end date
    	if (start_date.getTime() > end_date.getTime()) {
    		// Clamps an inverted range so start never follows end. Afterwards both fields refer to
    		// the same Date object.
    		start_date = end_date;
    		Log.i(DEBUG_NAME, "resetting values");
    	}

    	// Update the text
    	SimpleDateFormat dateformatter = MiscHelper.getDisaplayDateFormmater();
		((TextView) findViewById(R.id.ad_select_from_date)).setText("" + dateformatter.format(start_date.getTime()));
		((TextView) findViewById(R.id.ad_select_to_date)).setText("" + dateformatter.format(end_date.getTime()));
    }
    
    /**
     * Set the init dates to 30 days ago -> now
     */
    private void setDatesToRecent() {
    	end_date = new Date();
    	// Setup the initial start_date value to  be 30 days less than end_date
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(end_date);
    	// Calendar.add rolls over month and year boundaries, so the range is always 30 calendar
    	// days.
    	calendar.add(Calendar.DAY_OF_YEAR, -30);
    	start_date = calendar.getTime();
    	updateDatePickers();
    }
    
    /**
     * Sets the values of the different objects of the account
     */
	private void setAccountValues() {
		// Name
		((TextView) findViewById(R.id.ad_name)).setText(current_account.name);
		
		// Card number
		((TextView) findViewById(R.id.ad_card_number)).setText("Card number: " + current_account.card_number);
		
		// Informatiton
		((TextView) findViewById(R.id.ad_can_spend)).setText("" + current_account.available_text);
		((TextView) findViewById(R.id.ad_owe)).setText("" + current_account.balance_text);
		((TextView) findViewById(R.id.ad_next_payment)).setText("" + current_account.due_text);
		
		// Due
		((TextView) findViewById(R.id.ad_next_payment_due)).setText("Due by " + MiscHelper.getDisaplayDateFormmater().format(current_account.due_date));
		
		// Check if this account has credit increase option
		if (current_account.credit_increase_from != -1){
			((LinearLayout) findViewById(R.id.ad_layout_credit_increase)).setVisibility(View.VISIBLE);
			
			((TextView) findViewById(R.id.ad_from_value)).setText(money_formatter.format(current_account.credit_increase_from));
			((TextView) findViewById(R.id.ad_to_value)).setText(money_formatter.format(current_account.credit_increase_to));
			((TextView) findViewById(R.id.ad_offer_end_date)).setText("Offer ends " + MiscHelper.getDisaplayDateFormmater().format(current_account.credit_increase_date));
		}
		
		// The image for the card
        ImageView im = (ImageView) findViewById(R.id.ad_logo);
        UrlImageViewHelper.setUrlDrawable(im, current_account.logo_url, R.drawable.loading_image, null);
	}
	
    /**
     * The click handler for this activity
     * @param view : the button that has been pressed
     */
    public void adClickHandler(View view) {
    	switch (view.getId()) {
			// Block card button
			case R.id.ad_button_block_card:
				// Check if this card has any cards attached, if not, then do not allow the user to do anything!
				if (card_list.size() > 0){
					// Start the block card screen
					Intent intent = new Intent(current_activity, BlockCard.class);
					
					// Add the arguments
					intent.putExtra("fi.melvono.tfg.screen.block_card.account", current_account);
					intent.putExtra("fi.melvono.tfg.screen.block_card.card_list", card_list);
					
					// Start the activity
					startActivity(intent);
				} else {
					// You cannot do anything, show error dialog
					CustomDialog.Builder alert = new CustomDialog.Builder(current_activity);
					alert.setTitle("Please note.");
					alert.setMessage("There are no active cards associated with this account.");
					alert.setCancelable(true);
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						}
					});
					
					alert.create().show();
				}
				break;
				
			// Set the date filter
			case R.id.ad_tab_select_date:
				((TextView) current_activity.findViewById(R.id.ad_statement_info)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.ad_statement_info)).setText("Please select the date range.");
				
				// Repeated taps on the active tab do nothing more.
				if (!date_filter_active) {
					date_filter_active = true;
					switchDateFilterVisible();
					
					// Check if we have available values for this account that was previous loaded.
					Log.d("STATEMENT", PersistentHelper.statementDateList.toString());
					// Reset to an empty list first, so with nothing cached the list shows its
					// empty message and no request is made until a date is picked.
					shown_statement_list = new ArrayList<Statement>();
					if (PersistentHelper.statementDateList.size() > 0) {
						for (int i = 0; i < PersistentHelper.statementDateList.size(); i++) {
							if ((PersistentHelper.statementDateList.get(i).size() > 0) && 
									(current_account.card_number.equals(PersistentHelper.statementDateList.get(i).get(0).cardNum))) {
								shown_statement_list = PersistentHelper.statementDateList.get(i);
								// Restores the range that the cached list was fetched for, so the
								// pickers match the list shown.
								end_date = PersistentHelper.statementDateList.get(i).get(0).dateEnd;
								start_date = PersistentHelper.statementDateList.get(i).get(0).dateStart;
							}
						}
					}
					
					updateDatePickers();
					refreshStatementList();
				}
				break;
				
			// Switch back to the recent statements
			case R.id.ad_tab_recent:
				// Going back to recent resets the range to the last 30 days before reloading.
				if (date_filter_active) {
					date_filter_active = false;
					switchDateFilterVisible();
					setDatesToRecent();
					refreshStatements();
				}
				break;
				
			// Pay now button
			case R.id.ad_button_pay_now:
				// Start the pay account screen
				Intent intent = new Intent(current_activity, PayAccount.class);
				intent.putExtra("fi.melvono.tfg.screen.pay_account.name", current_account.name);
				intent.putExtra("fi.melvono.tfg.screen.pay_account.card_number", current_account.card_number);
				intent.putExtra("fi.melvono.tfg.screen.pay_account.current_owe", current_account.balance_text);
				intent.putExtra("fi.melvono.tfg.screen.pay_account.current_due", String.valueOf(current_account.due_text));
				intent.putExtra("fi.melvono.tfg.screen.pay_account.secure_option", current_account.secure3d_payment_option);
				intent.putExtra("fi.melvono.tfg.screen.pay_account.url", current_account.logo_url);
				
				// This request code must match the check in onActivityResult.
				startActivityForResult(intent, VariableManager.CALLBACK_PAY_ACCOUNT_GENERAL);
				break;

			// Credit increase button
			case R.id.ad_button_credit_increase:
				// Start the intent to perform the credit increase
				Intent intent1 = new Intent(current_activity, CreditIncrease.class);
				intent1.putExtra("fi.melvono.tfg.screen.creditincrease.name", "" + current_account.name);
				intent1.putExtra("fi.melvono.tfg.screen.creditincrease.card_number", "" + current_account.card_number);
				// The credit values are sent as strings, so the receiving screen must read them
				// with getStringExtra.
				intent1.putExtra("fi.melvono.tfg.screen.creditincrease.credit_from", "" + current_account.credit_increase_from);
				intent1.putExtra("fi.melvono.tfg.screen.creditincrease.credit_to", "" + current_account.credit_increase_to);
				
				startActivity(intent1);
				break;
			
			// From date
			case R.id.ad_select_from_date:
				showDialog(DIALOG_START_DATE);
				break;
				
			// End date
			case R.id.ad_select_to_date:
				showDialog(DIALOG_END_DATE);
				break;
    	}
    }
    
    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker  view, int year, int monthOfYear, int dayOfMonth) {
        	// Get a copy of the current set date
        	int day_miliseconds = 86400000;
        	Calendar temp = Calendar.getInstance();
        	temp.set(year, monthOfYear, dayOfMonth);
        	Calendar now = Calendar.getInstance();
        	
        	// Make sure that the date is between a year ago -> now
        	if (((temp.getTime().getTime() - now.getTime().getTime()) / day_miliseconds) <= -365) {
        		// Show warning that we only have the values for the last 365 days.
        		CustomDialog.Builder alert = new CustomDialog.Builder(current_activity);
				alert.setTitle("Please note");
				alert.setMessage("Please select a date less than one year ago");
				alert.setCancelable(false);
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
			    		dialog.cancel();
			    		// Reopens the start picker after the warning so the user can pick again.
			    		showDialog(DIALOG_START_DATE);
					}
				});
				
				alert.create().show();
        	} else {
        		// Valid data
	        	start_date = temp.getTime();
	        	updateDatePickers();
	        	refreshStatements();
        	}
        }
    };
    
    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker  view, int year, int monthOfYear, int dayOfMonth) {
        	// Get a copy of the current set date
        	Calendar temp = Calendar.getInstance();
        	
        	// A year below 1 leaves end_date unchanged, but the list is still refreshed.
        	if (year >= 1) {
            	temp.set(year, monthOfYear, dayOfMonth);
            	end_date = temp.getTime();
        	}
        	
        	updateDatePickers();
        	refreshStatements();
        }
    };
    
    /**
     * Retrieves the statements for this account
     */
    private void refreshStatements() {
    	Runnable temp_runnable = new Runnable() {
			public void run() {
				// Error variables
				String response_code = "";
				String error_message = "";
				try {
					// Make a call to the sever
					ConnectionReturnType result = AccountHelper.getInstance().getStatementList(current_account.card_number, start_date, end_date);
					
					// Check if success
					if (result.success == false) {
						// This call did not succeed
						try {
							// response_code stays "" if reading the error code fails.
							response_code = result.error_code;
						} catch (Exception e) {
							// Do nothing, take the default value
						}
						
						// An empty display message always ends in the catch block, which supplies
						// the generic error text. Only a server message is shown as is.
						if (result.display_message.compareTo("") == 0) {
							// Got no error from server, use internal application one
							if (result.error_code.compareTo("connection_timeout") == 0) {
								// This error means that the connection timed out.
								throw new Exception();
							} else {
								// Connection returned something that is not in the library, can't understand this.
								throw new Exception();
							}
						} else {
							// Use the error from the server
							response_code = result.error_code;
							error_message = result.display_message;
						}
					} else {
						// This completed successfully, set the verification parameters and continue.
						statement_list = new ArrayList<Statement>();
						
						// Process the returned information
						if (result.json_reply.has("record")) {
							// Load the information onto the list of messages
							JSONArray temp_array = result.json_reply.getJSONArray("record");
							int num_items = temp_array.length();
							
							// Generate the forms for the account
							for (int i = 0; i < num_items; i++) {
								// Setup all the temp data
								Statement temp_statement = new Statement();
								
								// Put the data
								temp_array.getJSONObject(i).getString("type");
								temp_statement.type = temp_array.getJSONObject(i).getString("type");
								// A malformed amount or date throws, which abandons the whole list
								// and shows the generic error.
								temp_statement.amount = Float.parseFloat(temp_array.getJSONObject(i).getString("amount"));
								temp_statement.amount_text = temp_array.getJSONObject(i).getString("amount_text");
								temp_statement.date = MiscHelper.getWiWalletDateFormmater3().parse(temp_array.getJSONObject(i).getString("local_datetime"));
								
								// Use the merchant name if the entry has a merchant
								if (temp_array.getJSONObject(i).has("merchant")) {
									temp_statement.merchant_name = temp_array.getJSONObject(i).getJSONObject("merchant").getString("name");
								} else {
									temp_statement.merchant_name = "";
								}
								
								// The card and date this statement was queried for
								temp_statement.cardNum = current_account.card_number;
								// Each statement records the card and range it was fetched for.
								// Cache lookups read cardNum from the first element, and the date
								// filter tab restores its range from dateStart and dateEnd.
								temp_statement.dateStart = start_date;
								temp_statement.dateEnd = end_date;
								
								// Add it to the list
								statement_list.add(temp_statement);
							}
						}
						
						// Set the persistent list so that we can store the information for future access.
						if (date_filter_active) {
							int cnt = 0;
							if (PersistentHelper.statementDateList.size() > 0) {
								for (int j = 0; j < PersistentHelper.statementDateList.size(); j++) {
									if ((PersistentHelper.statementDateList.get(j).size() > 0) && (current_account.card_number.equals(PersistentHelper.statementDateList.get(j).get(0).cardNum))) {
										cnt++;
										Log.d("overwrite", "overwrite");
										PersistentHelper.statementDateList.set(j, statement_list);
									}
								}
							}
							if (cnt == 0) PersistentHelper.statementDateList.add(statement_list);
						} else {
							// Recent results are always appended. Lookups take the last match, and
							// a fetch only happens when no non-empty match exists.
							PersistentHelper.statementList.add(statement_list);
						}
					}
				} catch (Exception e) {
					// Got an unknown error, tell the user that something went wrong during
					// the contact with server.
					Log.e(DEBUG_NAME, ""+e);
					e.printStackTrace();
					error_message = getResources().getString(R.string.generic_error);
				}
				
				// Update the UI
				shown_statement_list = statement_list;
				if (error_message.compareTo("") != 0) {
					// There was an error
					final String temp_error = error_message;
					final String temp_response_code = response_code;
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							// Response code 226 means the session needs a new login. The login
							// screen is brought up with CLEAR_TOP, and this activity finishes so
							// back cannot return to it.
							if (temp_response_code.equals("226")) {
								// Log in needed
								// Set up the intent
								Intent intent = new Intent(AccountDetails.this, Login.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							    
								// Close this activity so that it cannot be opened once the user presses back
								finish();
							} else {
								showNotificationSingle(temp_error);
								
								// Set that we could not get any information on that account, and
								// drop the rows of the range shown before
								((LinearLayout) current_activity.findViewById(R.id.ad_layout_statement_list)).removeAllViews();
								((TextView) current_activity.findViewById(R.id.ad_statement_info)).setVisibility(View.VISIBLE);
								((TextView) current_activity.findViewById(R.id.ad_statement_info)).setText("Could not retrieve statements.");
							}
						}
					});
				} else {
					// Show the list of data
					runOnUiThread(new Runnable() {
						public void run() {
							// Show the list of statements
							refreshStatementList();
							
							// Make sure that we can use the UI again
							progress_dialog.dismiss();
						}
					});
				}
			}
		};
    
		// Check if we already have the list from this account. If so, just show the list instead of refreshing it.
		shown_statement_list = null;
    	if (!date_filter_active && PersistentHelper.statementList.size() > 0) {
    		for (int i = 0; i < PersistentHelper.statementList.size(); i++) {
    			// Entries are matched by the card number of their first statement, so empty lists
    			// never match. If several entries match, the last one wins.
    			if ((PersistentHelper.statementList.get(i).size() > 0) && (current_account.card_number.equals(PersistentHelper.statementList.get(i).get(0).cardNum))) {
    				shown_statement_list = PersistentHelper.statementList.get(i);
    			}
    		}
    	}
    	if (shown_statement_list == null) {
	    	// Show the progress dialog
	    	progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy) , "Retrieving statements" , true);
			// The request runs off the UI thread. Both result paths post back with runOnUiThread
			// and dismiss progress_dialog there, and this is the only place it is created.
			Thread thread = new Thread(null, temp_runnable, "LoginThread");
			thread.start(); 
    	} else {
    		refreshStatementList();
    	}
    }
    
    /**
     * Takes the list of statement and shows the it on the screen
     * Note, this function should be run from the UI thread, else it will crash the application
     */
    public void refreshStatementList() {
		LinearLayout main_layout = (LinearLayout) current_activity.findViewById(R.id.ad_layout_statement_list);
		LayoutInflater inflater = getLayoutInflater();
		main_layout.removeAllViews();
		
		// Generate the forms for the account
		int num_draw_items = shown_statement_list.size();
		RelativeLayout temp_layout;
		
		if (num_draw_items < 1) {
			int day_miliseconds = 86400000;
			// The span of the range rounded to whole days, so a daylight-saving change within it
			// does not drop a day. After setDatesToRecent it is 30, so the message reads "the last
			// 30 days".
			long delta = Math.round((double) (end_date.getTime() - start_date.getTime()) / day_miliseconds);
			// Show self created layout indicating that no messages came
			((TextView) current_activity.findViewById(R.id.ad_statement_info)).setVisibility(View.VISIBLE);
			
			if (date_filter_active) {
				((TextView) current_activity.findViewById(R.id.ad_statement_info)).setText("No transactions occurred within the last selected days.");
			} else {
				((TextView) current_activity.findViewById(R.id.ad_statement_info)).setText("No transactions occurred within the last " + delta + " days.");
			}
			
		} else {
			((TextView) current_activity.findViewById(R.id.ad_statement_info)).setVisibility(View.GONE);
			// The form field
			for (int j = 0; j < num_draw_items; j++) {
				// Setup all the temp data
				temp_layout = (RelativeLayout) inflater.inflate(R.layout.list_item_statement, null, false);
				
				// Set the data onto the list
				((TextView) temp_layout.findViewById(R.id.item_statement_type)).setText(shown_statement_list.get(j).type);
				((TextView) temp_layout.findViewById(R.id.item_statement_place)).setText(shown_statement_list.get(j).place);
				((TextView) temp_layout.findViewById(R.id.item_statement_date)).setText(shown_statement_list.get(j).merchant_name + " - " + MiscHelper.getDisaplayDateFormmater().format(shown_statement_list.get(j).date));
				((TextView) temp_layout.findViewById(R.id.item_statement_amount)).setText(shown_statement_list.get(j).amount_text);
				
				// Set the color depending on if positive or negative
				if (shown_statement_list.get(j).amount > 0) {
					((TextView) temp_layout.findViewById(R.id.item_statement_amount)).setTextColor(getResources().getColor(R.color.green));
				} else if (shown_statement_list.get(j).amount < 0) {
					((TextView) temp_layout.findViewById(R.id.item_statement_amount)).setTextColor(getResources().getColor(R.color.purple_default));
				}
				
				// If odd number then it's position odd
				if ((j % 2) == 1) {
					temp_layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
				}
				
				// Add it to the list
				main_layout.addView(temp_layout);
			}
		}
    }
    
    /**
     * Switches the views to set the tabs and dates
     */
    private void switchDateFilterVisible() {
    	if (date_filter_active) {
    		findViewById(R.id.ad_tab_recent).setBackgroundResource(R.drawable.tab_statement_unselected);
    		findViewById(R.id.ad_tab_select_date).setBackgroundResource(R.drawable.tab_statement_selected);
    		
    		findViewById(R.id.ad_layout_dates).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.ad_tab_recent).setBackgroundResource(R.drawable.tab_statement_selected);
    		findViewById(R.id.ad_tab_select_date).setBackgroundResource(R.drawable.tab_statement_unselected);
    		
    		findViewById(R.id.ad_layout_dates).setVisibility(View.GONE);
    	}
    }
    
    /**
     * Used to create the date selector option
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Managed dialogs are created once per id and then reused, so each picker opens on the
    	// dates current at its first showing.
    	Dialog to_return = null;
        switch (id) {
	        case DIALOG_START_DATE:
	            // getYear() counts from 1900, so 1900 is added back. Months are 0-based in both
	            // Date and DatePickerDialog, so getMonth() passes through unchanged.
	            to_return = new DatePickerDialog(this, startDateSetListener, start_date.getYear() + 1900, 
	            													start_date.getMonth(), start_date.getDate());
	            break;
	        case DIALOG_END_DATE:
	        	to_return = new DatePickerDialog(this, endDateSetListener, end_date.getYear() + 1900, 
							end_date.getMonth(), end_date.getDate());
	            break;
        }
        return to_return;
    }
    
    /**
     * Detects if any new activities has finished and we need to close this one aswell
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	try {
	    	// Check if the pay intent has asked for us to close the application
	    	if ((requestCode == VariableManager.CALLBACK_PAY_ACCOUNT_GENERAL) && (resultCode == RESULT_OK) && data.getBooleanExtra("fi.melvono.tfg.screen.pay_account.do_close_app", false)) {
	    		// Close this activity aswell
	    		Intent toreturn = new Intent();
	    		// Passes the close request up to whichever screen started this one.
	    		toreturn.putExtra("fi.melvono.tfg.screen.account_details.do_close_app", true);
	    		setResult(RESULT_OK, toreturn);
	    		finish();
	    	}
    	} catch (Exception e) {
    		// Do nothing
    	}
    	
    	// Called even after finish() has been requested.
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Used to make the text show in the center of the screen
     * @param text : the text that should be displayed
     */
    private void showNotificationSingle(String text) {
    	Toast msg = Toast.makeText(this, text, Toast.LENGTH_LONG);
    	// Halving the offsets moves the toast closer to the exact centre.
    	msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
    	
    	msg.show();
    }
}
