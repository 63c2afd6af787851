/*
 * Runs the card-linking screen. onCreate sets the static texts and starts a background thread that
 * fetches personal details into the shared volatile current_customer, which also survives
 * recreation through the saved-instance bundle. The link button validates the card number and
 * then, on a worker thread, asks the server to link it. On success the OTP screen opens on the UI
 * thread with the customer's mobile and email. A server failure becomes an inline notice, or a
 * return to Login for error code 226. The details fetch must finish before a click, because a null
 * customer blocks the link request.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;
import fi.melvono.tfg.datatypes.Customer;
import fi.melvono.tfg.server_interface.AccountHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.CustomerHelper;

import org.json.JSONObject;

/**
 * Screen for linking a card to the profile. Personal details load in the background on creation.
 * The link button asks the server to link the card, then opens ConfirmOTPCard with request code
 * CALLBACK_CONFIRM_OTP_CARD_GENERAL. A RESULT_OK from that screen is passed back to this screen's caller.
 */
public class LinkCard extends CustomActivity {
	private final String DEBUG_NAME = "[LinkCard]";

	/**
	 * Keeps a reference to this activity so the inner runnables can use it as the Intent context
	 * for ConfirmOTPCard.
	 */
	private CustomActivity current_activity;
	/**
	 * Created on the UI thread when the link request starts, and dismissed by sendOTPRunnable on
	 * both the error path and the success path.
	 */
	private ProgressDialog progress_dialog;

	/**
	 * Written by the details thread and read by the click handler on the UI thread; volatile so
	 * the click sees the finished object. Null means the details are not loaded yet or the fetch
	 * failed.
	 */
	public volatile Customer current_customer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.link_card);
		setCustomTitle("Link Card");
		current_activity = this;

		try {
			//Restore state members from saved instance
			if(savedInstanceState != null) {
				// A restored customer is usable at once, but refreshPersonalDetails below still
				// refetches it and then overwrites it, or clears it to null if the fetch fails.
				current_customer = (Customer) savedInstanceState.getSerializable("current_customer");
			}

			((TextView)findViewById(R.id.lc_text1)).setText("Link your TFG card to your profile");

			((TextView)findViewById(R.id.lc_text2)).setText("and view your available credit, balance and other account related info as well as pay your account online");

			((TextView)findViewById(R.id.lc_text3)).setText("If you have more than one account, don't worry, you only need to link one of your cards once!");

			// This only starts the worker thread, so a failure inside the fetch is handled there
			// and never reaches the catch below.
			refreshPersonalDetails();
		}
		catch(Exception e) {
			// Any exception while restoring state or setting the texts lands here. The dialog
			// cannot be cancelled, so its OK button is the only way out, and it leads back to
			// Login with CLEAR_TOP, which removes activities stacked above an existing Login.
			e.printStackTrace();
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setTitle("Error");
			alert.setMessage("Data got corrupted, please contact support");
			alert.setCancelable(false);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent login_intent = new Intent(LinkCard.this, Login.class);
					login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(login_intent);
					dialog.cancel();
				}
			});
			alert.create().show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i(DEBUG_NAME, "saving instance state "+savedInstanceState);

		//Save the loaded customer
    	savedInstanceState.putSerializable("current_customer", current_customer);
    	
		super.onSaveInstanceState(savedInstanceState);
	}

	private void refreshPersonalDetails() {

		Runnable temp_runnable =  new Runnable(){
			public void run()
			{
				String error_message="";
				try{
					// Runs on the worker thread. The result decides between an error message and a
					// filled customer.
					ConnectionReturnType result = CustomerHelper.getInstance().getPersonalDetails();
					
					// A failure with an empty display_message throws, so the catch below swaps in
					// the generic error text; a failure that carries a message keeps that message.
					// A connection_timeout is handled like any other failure that has no message.
					if(result.success==false)
					{
						try{ String error_code = result.error_code; }
						catch(Exception e){}
						if(result.display_message.compareTo("")==0)
						{
							if(result.error_code.compareTo("connection_timeout")==0)
							{
								throw new Exception();
							}
							throw new Exception();
						}
						String error_code = result.error_code;
						error_message = result.display_message;
					}
					else
					{
						
						//Read customer details from the reply
						
						JSONObject temp_object = result.json_reply.getJSONObject("details");
						
						//Create customer; it is published to current_customer only once filled in
						Customer temp_customer = new Customer();
						
						//Populate customer
						try{temp_customer.title = temp_object.getString("title");}
						catch(Exception te){temp_customer.title="";}
						// Each field is read in its own try, so a missing or non-string key
						// empties only that field. For example, a reply without a "postal" object
						// leaves all four postal fields empty while the home address still fills
						// in.
						try{temp_customer.first_name = temp_object.getString("name");}
						catch(Exception te){temp_customer.first_name="";}
						try{temp_customer.last_name = temp_object.getString("surname");}
						catch(Exception te){temp_customer.last_name="";}
						// Gender, both cities and both provinces are never read from the reply and
						// always end up empty.
						try{temp_customer.gender = "";}
						catch(Exception te){temp_customer.gender="";}
						try{temp_customer.email = temp_object.getString("email");}
						catch(Exception te){temp_customer.email="";}
						try{temp_customer.cell_number = temp_object.getString("mobile");}
						catch(Exception te){temp_customer.cell_number="";}
						try{temp_customer.home_number = temp_object.getString("home_number");}
						catch(Exception te){temp_customer.home_number="";}
						try{temp_customer.work_number = temp_object.getString("work_number");}
						catch(Exception te){temp_customer.work_number="";}
						try{temp_customer.physical_address1 = temp_object.getJSONObject("home").getString("line1");}
						catch(Exception te){temp_customer.physical_address1="";}
						try{temp_customer.physical_address2 = temp_object.getJSONObject("home").getString("line2");}
						catch(Exception te){temp_customer.physical_address2="";}
						try{temp_customer.physical_city = "";}
						catch(Exception te){temp_customer.physical_city="";}
						try{temp_customer.physical_province = "";}
						catch(Exception te){temp_customer.physical_province="";}
						try{temp_customer.physical_address_code = temp_object.getJSONObject("home").getString("postalcode");}
						catch(Exception te){temp_customer.physical_address_code="";}
						try{temp_customer.physical_address_country = temp_object.getJSONObject("home").getString("country");}
						catch(Exception te){temp_customer.physical_address_country="";}
						try{temp_customer.postal_address1 = temp_object.getJSONObject("postal").getString("line1");}
						catch(Exception te){temp_customer.postal_address1="";}
						try{temp_customer.postal_address2 = temp_object.getJSONObject("postal").getString("line2");}
						catch(Exception te){temp_customer.postal_address2="";}
						try{temp_customer.postal_city = "";}
						catch(Exception te){temp_customer.postal_city="";}
						try{temp_customer.postal_province = "";}
						catch(Exception te){temp_customer.postal_province="";}
						try{temp_customer.postal_code = temp_object.getJSONObject("postal").getString("postalcode");}
						catch(Exception te){temp_customer.postal_code="";}
						try{temp_customer.postal_address_country = temp_object.getJSONObject("postal").getString("country");}
						catch(Exception te){temp_customer.postal_address_country="";}
						try{temp_customer.user_type = temp_object.getString("user_type");}
						catch(Exception te){temp_customer.user_type="";}
						try{temp_customer.postal_address_country_id = temp_object.getString("country_id");}
						catch(Exception te){temp_customer.postal_address_country_id="";}
						current_customer = temp_customer;
					}
				}
				catch(Exception e)
				{
					Log.e(DEBUG_NAME, ""+e);
					e.printStackTrace();
					// Any exception ends here with the generic error text, including the
					// NullPointerException raised when display_message, error_code or json_reply
					// is null.
					error_message = getResources().getString(R.string.generic_error);
				}

				// A non-empty error clears the customer, which also drops a restored one, so a
				// later link press reports that customer info could not be retrieved.
				if(error_message.compareTo("")!=0)
				{
					current_customer = null;
				}
			}
		};      
		Thread thread =  new Thread(null, temp_runnable, "LoginThread");
		thread.start();

	}
	
	/**
	 * Dispatches on the view id. Only the help icon and the link button are handled; any other id
	 * does nothing.
	 */
	public void linkCardClickHandler(View view) {
		switch(view.getId()) {
		case R.id.lc_help:
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setTitle("TFG Card Number");
			alert.setMessage("Refer to the card number on your TFG account card's or Rewards & more card.");
			alert.setCancelable(true);
			alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			alert.create().show();
			break;
		case R.id.lc_button_link:
			String error_list = "";
			// Concatenating with an empty string turns the Editable into a String. Only emptiness
			// is checked, so any non-empty text is sent as the card number.
			final String card_number = ""+((EditText)findViewById(R.id.lc_card_number)).getText();

			if(card_number.compareTo("")==0)
			{
				// error_list is always empty at this point, so the message is added without a
				// leading newline.
				if(error_list.compareTo("")==0)
					error_list += "Please enter a card number";
				else
					error_list += "\nPlease enter a card number";
			}

			if(error_list.compareTo("")!=0)
			{
				showNotificationSingle(error_list);
			}
			else if(current_customer!=null){
				//Request an OTP for linking the card
				progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Sending OTP", true);
				// The cell number and email are taken from the customer at click time and travel
				// with the request.
				Thread thread =  new Thread(null, new sendOTPRunnable(this, current_customer.cell_number, current_customer.email, card_number), "SendOTPThread");
				thread.start();					
			}
			else{
				
				// Reached when the details fetch has not finished yet or has failed. Nothing is
				// sent, and no new fetch is started.
				showNotificationSingle("Could not retrieve customer info");
			}
			
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// ConfirmOTPCard is started with this request code. A successful confirmation closes
		// this screen with RESULT_OK.
		if(requestCode==VariableManager.CALLBACK_CONFIRM_OTP_CARD_GENERAL && resultCode==RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
		
		
		// Other request codes, and a cancelled confirmation, fall through to the base class and
		// leave this screen open.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showError(String text) {
		Toast msg;
		msg = Toast.makeText(this, text, Toast.LENGTH_LONG);
		// Centres the toast and halves its default x and y offsets.
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
	
	/**
	 * Sets the inline error text and reveals its container; nothing in this class hides the notice
	 * again.
	 */
	private void showNotificationSingle(String text) {
		
		((TextView)findViewById(R.id.lc_notice_error_text)).setText(text);
		((RelativeLayout)findViewById(R.id.lc_layout_notice_error)).setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Worker for the link request. The mobile and email it carries are taken at click time, while
	 * progress_dialog and current_activity are read from the outer activity when the worker runs.
	 */
	private class sendOTPRunnable implements Runnable {
		Context context;
		String mobile;
		String email;
		String card_number;

		public sendOTPRunnable(Context context, String mobile, String email, String card_number) {
			super();
			this.context = context;
			this.mobile = mobile;
			this.email = email;
			this.card_number = card_number;
		}

		@Override
		public void run() {
			String error_message = "";
			String error_code = "";

			try {
				// Only the card number goes to the server; the mobile and email are kept solely to
				// forward them to ConfirmOTPCard.
				ConnectionReturnType result = AccountHelper.getInstance().linkCard(card_number);
				
				if (result.success == false) {
					try {
						// The code is kept even when the message is empty. The exception thrown
						// next replaces the message with the generic text, but the UI branch below
						// still sees this code.
						error_code = result.error_code;
					} catch (Exception e) {
					}
					if (result.display_message.compareTo("") == 0) {
						if (result.error_code.compareTo("connection_timeout") == 0) {
							throw new Exception();
						} else {
							throw new Exception();
						}
					}
					error_message = result.display_message;
					error_code = result.error_code;
				}
			} catch (Exception e) {
				Log.e(DEBUG_NAME, "" + e);
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}

			if (error_message.compareTo("") != 0) {
				final String temp_error = error_message;
				final String temp_response_code = error_code;
				LinkCard.this.runOnUiThread(new Runnable() {
					public void run() {
						progress_dialog.dismiss();
						// Error code 226 sends the user back to Login and closes this screen
						// instead of showing a notice. This holds even when the server gave no
						// display message, because the code survives the generic-error path.
						if(temp_response_code.equals("226")){
							Intent intent = new Intent(LinkCard.this, Login.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
						else
							showNotificationSingle(temp_error);
					}
				});
			}

			else {
				//Start ConfirmOTP screen
				progress_dialog.dismiss();

				// Copied into final locals so the UI-thread runnable can capture them; these are
				// the values taken when the link button was pressed.
				final String temp_card_number = card_number;
				final String mobile = this.mobile;
				final String email = this.email;
				LinkCard.this.runOnUiThread(new Runnable() {
					public void run() {
						// The email of the customer that the link button started this request
						// with is forwarded to the OTP screen.
						Intent intent = new Intent(current_activity, ConfirmOTPCard.class);
						intent.putExtra("fi.melvono.tfg.screen.confirmotpc.card_number", temp_card_number);
						intent.putExtra("fi.melvono.tfg.screen.confirmotpc.mobile_number", mobile);
						
						intent.putExtra("fi.melvono.tfg.screen.confirmotpc.email", email);
						
						// The request code must stay the one that onActivityResult checks.
						startActivityForResult(intent, VariableManager.CALLBACK_CONFIRM_OTP_CARD_GENERAL);
					}
				});
			}
		}
	}

}
