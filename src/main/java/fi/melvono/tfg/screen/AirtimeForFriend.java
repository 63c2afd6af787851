/*
 * Collects a recipient cell number and buys airtime for it, using the product and card details
 * passed in the starting intent. Send starts a background thread that calls AirtimeHelper and
 * clears PersistentHelper's cached account list, so the account screen refetches when it next
 * resumes. The worker leaves its outcome in the success_message, error_code and error_message
 * fields and then hands the UI work to runOnUiThread. Success opens BuyAirtimeSuccess, response
 * code "226" opens Login, and other failures show an error dialog.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.AirtimeHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;

import org.json.JSONObject;

public class AirtimeForFriend extends CustomActivity {
	private static final String DEBUG_NAME = "[AirtimeForFriend]";
	
	private EditText cell_number;
	/**
	 * Product and card values from the starting intent, passed unchanged to doBuyAirtime; a
	 * missing extra is null.
	 */
	private String card_number, service, supplier, sku, type, amount;
	private String number_result, provider_result, account_result, code_result, amount_result, type_result;
	/**
	 * Written by the purchase thread and read by the UI runnables it posts; an empty error_message
	 * means success.
	 */
	private String success_message, error_code, error_message;
	private ProgressDialog progress_dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCustomTitle("Buy Airtime");
		
		setContentView(R.layout.airtime_for_friend);
		
		cell_number = (EditText)findViewById(R.id.af_cell_number);

        card_number = getIntent().getStringExtra("fi.melvono.tfg.airtimeforfriend.from_card_number");
        service = getIntent().getStringExtra("fi.melvono.tfg.airtimeforfriend.product_service");
		supplier = getIntent().getStringExtra("fi.melvono.tfg.airtimeforfriend.product_supplier");
        sku = getIntent().getStringExtra("fi.melvono.tfg.airtimeforfriend.product_sku");
        type =	getIntent().getStringExtra("fi.melvono.tfg.airtimeforfriend.product_type");
        amount = getIntent().getStringExtra("fi.melvono.tfg.airtimeforfriend.product_amount");
		
		Log.e(DEBUG_NAME, "service: " + service
		          + "\nsupplier: " + supplier
		          + "\nsku: " + sku
		          + "\ntype: " + type
		          + "\namount: " + amount);
	}

	public void affClickHandler(View view) {
		if (view.getId() == R.id.af_button_cancel) {
			finish();
		} else if (view.getId() == R.id.af_button_send) {
			// Reset before every attempt so that an earlier failure's text cannot make this
			// attempt look failed.
			error_code = "";
			error_message = "";
			final String cell_number_string = cell_number.getText().toString();
			
			// Only the length is checked: nine characters show the prompt, and ten or more go on
			// to the purchase.
			if (cell_number_string.length() < 10) {
				showNotificationSingle("Please enter a 10 digit cell number");
			} else {				
				progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Buying airtime", true);
				Runnable buyAirtimeForFriend = new Runnable() {		
					public void run() {
						// Cleared before the request whatever its outcome, so AccountList fetches
						// fresh data on its next resume.
						PersistentHelper.accountList = null;
						try {
							ConnectionReturnType result = AirtimeHelper.getInstance().doBuyAirtime(amount, card_number, cell_number_string, service, supplier, type, sku);
							if (!result.success) {
								try {						
									error_code = result.error_code;
									if (error_code.equals("702")) {
										// force a refresh of the account list the next time it is shown
										PersistentHelper.accountList  = null;
									}
								} catch (Exception e){};
								
								// A failure with no display_message is thrown and turned into the
								// generic_error text; one with a message keeps the server's text.
								if (result.display_message.compareTo("") == 0) {
									if (result.error_code.compareTo("connection_timeout") == 0) {
										throw new Exception();
									}
									throw new Exception();
								} else {
									error_code = result.error_code;
									error_message = result.display_message;
								}
							} else {
								JSONObject json_object = result.json_reply;
								success_message = json_object.getString("message");
							}
						} catch (Exception e) {
							Log.e(DEBUG_NAME, "" + e);
							e.printStackTrace();
							error_message = getResources().getString(R.string.generic_error);
						}	

						if (error_message.compareTo("") != 0) {
							final String temp_response_code = error_code;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progress_dialog.dismiss();
									// Checked after dismissing the dialog, so nothing is started
									// or shown on an activity that is already destroyed.
									if (isDestroyed()) return;
									// Response code "226" opens Login with the stack above it
									// cleared; any other failure shows a non-cancelable dialog
									// with error_message.
									if ("226".equals(temp_response_code)) {
										Intent intent = new Intent(AirtimeForFriend.this, Login.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									} else {	
								        CustomDialog.Builder alert = new CustomDialog.Builder(AirtimeForFriend.this);
										alert.setTitle("Error");
										alert.setMessage(error_message);
										alert.setCancelable(false);
										alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									        public void onClick(DialogInterface dialog, int id) {
									            dialog.cancel();
									        }
									    });
										alert.create().show();
									}
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {								
									progress_dialog.dismiss();	
									
									// The success screen is started on top of this one, which is
									// not finished.
									Intent intent = new Intent(AirtimeForFriend.this, BuyAirtimeSuccess.class);
									intent.putExtra("fi.melvono.tfg.buyairtimesuccess.success_message", success_message);
									startActivity(intent);
								}
							});
						}
					}
				};
				Thread thread = new Thread(null, buyAirtimeForFriend, "buyAirtimeForFriendThread");
				thread.start();
			}
		}
	}
	
	/**
	 * Dismisses a dialog still showing when the activity goes away, such as while a purchase is in
	 * progress.
	 */
	@Override
	public void onDestroy() {
		if (progress_dialog != null) {
			progress_dialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void showNotificationSingle(String text)  {		
        Toast msg = Toast.makeText(AirtimeForFriend.this, text, Toast.LENGTH_LONG);
        msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
        msg.show();
    }
}
