/*
 * Shows the signed-in customer's personal details read-only. onCreate calls
 * refreshPersonalDetails, which shows a blocking progress dialog and starts a background thread.
 * That thread calls CustomerHelper.getPersonalDetails, copies the "details" JSON object into a
 * fresh Customer, then posts back to the UI thread to fill the TextViews or report the failure.
 * current_customer is shared between that worker and the UI thread and holds a value only after a
 * load has succeeded. Either edit button passes it to UpdatePersonalDetails, and an OK result from
 * that screen triggers another refresh.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.Customer;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.CustomerHelper;

import org.json.JSONObject;

public class PersonalDetails extends CustomActivity {
	
	protected static final String DEBUG_NAME = "[PersonalDetails]"; 
	
	/**
	 * Replaced on every refresh and dismissed by whichever UI-thread runnable the worker posts, on
	 * both the success and the failure path.
	 */
	private ProgressDialog progress_dialog;
	
	private Customer current_customer;
	private CustomActivity current_activity;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_details);
        setCustomTitle("Personal Details");
        setTitleBarTheme("grey");
        current_activity = this;
        // Starts null so the edit buttons do nothing until the first load succeeds.
        current_customer = null;
        refreshPersonalDetails();
    }   
    
    private void refreshPersonalDetails(){
    	// Indeterminate dialog titled with the default busy string; it stays up until the posted
    	// UI runnable dismisses it.
    	progress_dialog = ProgressDialog.show(		PersonalDetails.this, 
												getResources().getString(R.string.default_connection_busy), 
												"Retrieving Personal Details", 
												true);
    	Runnable temp_runnable = new Runnable() {
			public void run() {
				String response_code = "";
				String error_message = "";
				try {
					// Runs on the worker thread, so the network call does not block the UI thread.
					ConnectionReturnType result = CustomerHelper.getInstance().getPersonalDetails();
					
					
					if(!result.success) {
						try {
							// response_code is captured before the empty-message check, so a
							// failure with no display message still carries its code to the UI
							// step: error_code "226" with an empty message throws, gets the
							// generic error text, and still routes to Login.
							response_code = result.error_code;
						} catch (Exception e) {
							
						}
						// An empty display_message means the server gave nothing to show; throwing
						// sends control to the catch below, which substitutes the generic error
						// string.
						if(result.display_message.compareTo("") == 0) {
							if (result.error_code.compareTo("connection_timeout") == 0) {
								throw new Exception();
							} else {
								throw new Exception();
							}
						}
						response_code = result.error_code;
						error_message = result.display_message;
					} else {
						//retrieve the reply
						JSONObject temp_object = result.json_reply.getJSONObject("details");
						
						// A missing "details" object throws before this point and lands in the
						// generic-error path. Each field below is read in its own try, so one
						// absent or non-string key blanks only that field with "" instead of
						// failing the whole load; gender and both provinces are always set to "".
						current_customer = new Customer();
						try {
							current_customer.title = temp_object.getString("title");
						} catch (Exception e) {
							current_customer.title = "";
						}
						try {
							current_customer.first_name = temp_object.getString("name");
						} catch (Exception e) {
							current_customer.first_name = "";
						}
						try {
							current_customer.last_name = temp_object.getString("surname");
						} catch (Exception e) {
							current_customer.last_name = "";
						}
						try {
							current_customer.gender = "";
						} catch (Exception e) {
							current_customer.gender = "";
						}
						try {
							current_customer.email = temp_object.getString("email");
						} catch (Exception e) {
							current_customer.email = "";
						}
						try {
							current_customer.cell_number = temp_object.getString("mobile");
						} catch (Exception e) {
							current_customer.cell_number = "";
						}
						try {
							current_customer.home_number = temp_object.getString("home_number");
						} catch (Exception e) {
							current_customer.home_number = "";
						}
						try {
							current_customer.work_number = temp_object.getString("work_number");
						} catch (Exception e) {
							current_customer.work_number = "";
						}
						try {
							// Physical address parts come from the nested "home" object, fetched
							// again for each field; a missing "home" leaves all five physical
							// address fields as "", and only the city logs a message.
							current_customer.physical_address1 = temp_object.getJSONObject("home").getString("line1");
						} catch (Exception e) {
							current_customer.physical_address1 = "";
						}
						try {
							current_customer.physical_address2 = temp_object.getJSONObject("home").getString("line2");
						} catch (Exception e) {
							current_customer.physical_address2 = "";
						}
						try {
							current_customer.physical_city = temp_object.getJSONObject("home").getString("city");
						} catch (Exception e) {
							Log.e(DEBUG_NAME, "No city INFO");
							current_customer.physical_city = "";
						}
						try {
							current_customer.physical_province = "";
						} catch (Exception e) {
							current_customer.physical_province = "";
						}
						try {
							current_customer.physical_address_code = temp_object.getJSONObject("home").getString("postalcode");
						} catch (Exception e) {
							current_customer.physical_address_code = "";
						}
						try {
							current_customer.physical_address_country = temp_object.getJSONObject("home").getString("country");
						} catch (Exception e) {
							current_customer.physical_address_country = "";
						}
						//postal
						try {
							// Postal parts follow the same pattern using the nested "postal"
							// object.
							current_customer.postal_address1 = temp_object.getJSONObject("postal").getString("line1");
						} catch (Exception e) {
							current_customer.postal_address1 = "";
						}
						try {
							current_customer.postal_address2 = temp_object.getJSONObject("postal").getString("line2");
						} catch (Exception e) {
							current_customer.postal_address2 = "";
						}
						try {
							current_customer.postal_city = temp_object.getJSONObject("postal").getString("city");
						} catch (Exception e) {
							current_customer.postal_city = "";
						}
						try {
							current_customer.postal_province = "";
						} catch (Exception e) {
							current_customer.postal_province = "";
						}
						
						try {
							current_customer.postal_code = temp_object.getJSONObject("postal").getString("postalcode");
						} catch (Exception e) {
							current_customer.postal_code = "";
						}
						try {
							current_customer.postal_address_country = temp_object.getJSONObject("postal").getString("country");
						} catch (Exception e) {
							current_customer.postal_address_country = "";
						}

						try {
							current_customer.user_type = temp_object.getString("user_type");	
						} catch (Exception e) {
							current_customer.user_type = "";
						}
						try {
							// The top-level "country_id" key is stored as
							// postal_address_country_id.
							current_customer.postal_address_country_id = temp_object.getString("country_id");	
						} catch (Exception e) {
							current_customer.postal_address_country_id = "";
						}
						
						
					}
					
				} catch (Exception e) {
					// Any exception from the call, the JSON parsing or the throws above ends here
					// and is reported with the generic error string.
					Log.e(DEBUG_NAME, e + "");
					e.printStackTrace();
					error_message = 	getResources().getString(R.string.generic_error);
				}
				
				// A non-empty error_message selects the failure path; success leaves it as ""
				// because only failures assign it.
				if(error_message.compareTo("")!=0) {
					final String temp_error = error_message;
					final String temp_response_code = response_code;
					// Clearing the customer on failure keeps the edit buttons from opening the
					// update screen with stale data.
					current_customer = null;
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							// Response code "226" sends the user back to Login with
							// FLAG_ACTIVITY_CLEAR_TOP and closes this screen; every other failure
							// shows its message as a toast.
							if(temp_response_code.equals("226")){
								Intent intent = new Intent(	PersonalDetails.this, 
															Login.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							} else {
								showNotificationSingle(temp_error);
							}
						}
					});
				} else {
					//finished successfully
					runOnUiThread(new Runnable() {
						public void run() {
							// Views are filled only when a customer was built; the dialog is
							// dismissed either way.
							if(current_customer != null){
								getResources().getColor(R.color.dark_black);
								((TextView)findViewById(R.id.personal_details_title)).setText(current_customer.title);
								((TextView)findViewById(R.id.personal_details_first_name)).setText(current_customer.first_name);
								((TextView)findViewById(R.id.personal_details_surname)).setText(current_customer.last_name);
								((TextView)findViewById(R.id.personal_details_email)).setText(current_customer.email);
								((TextView)findViewById(R.id.personal_details_cell)).setText(current_customer.cell_number);
								((TextView)findViewById(R.id.personal_details_home_number)).setText(current_customer.home_number);
								((TextView)findViewById(R.id.personal_details_work_number)).setText(current_customer.work_number);
								//add address
								((TextView)findViewById(R.id.personal_details_address_one)).setText(current_customer.physical_address1);
								((TextView)findViewById(R.id.personal_details_address_two)).setText(current_customer.physical_address2);
								((TextView)findViewById(R.id.personal_details_city)).setText(current_customer.physical_city);
								((TextView)findViewById(R.id.personal_details_code)).setText(current_customer.physical_address_code);
								((TextView)findViewById(R.id.personal_details_country)).setText(current_customer.physical_address_country);
								//add postal
								((TextView)findViewById(R.id.personal_details_postal_address_one)).setText(current_customer.postal_address1);
								((TextView)findViewById(R.id.personal_details_postal_address_two)).setText(current_customer.postal_address2);
								((TextView)findViewById(R.id.personal_details_postal_city)).setText(current_customer.postal_city);
								((TextView)findViewById(R.id.personal_details_postal_code)).setText(current_customer.postal_code);
								((TextView)findViewById(R.id.personal_details_postal_country)).setText(current_customer.postal_address_country);
							}
							progress_dialog.dismiss();
						}
					});
				}
			}
		};
		
		Thread thread =  new Thread(null, temp_runnable, "LoginThread");
        thread.start();
    }  
    
    /**
     * Long toast centred on screen, shifted by half of the toast's default x and y offsets.
     */
    private	void showNotificationSingle(String text) {
		Toast msg = Toast.makeText(	PersonalDetails.this, 
									text, 
									Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
    
    /**
     * Both buttons do the same thing: once a customer is loaded it is passed as an extra to
     * UpdatePersonalDetails, started for a result under CALLBACK_EDIT_PERSONAL_DETAILS; before a
     * successful load a tap does nothing.
     */
    public void personalDetailsClickHandler(View v) {
    	Intent intent;
    	switch (v.getId()) {
    		case R.id.personal_details_button_top:
    			if(current_customer != null){
    				intent = new Intent(current_activity, UpdatePersonalDetails.class);
    				intent.putExtra("fi.melvono.tfg.screen.update_personal_details.personal_details", current_customer);
    				startActivityForResult(intent, VariableManager.CALLBACK_EDIT_PERSONAL_DETAILS);
    			}
    			break;
    		case R.id.personal_details_button_bottom:
    			if(current_customer != null){
    				intent = new Intent(current_activity, UpdatePersonalDetails.class);
    				intent.putExtra("fi.melvono.tfg.screen.update_personal_details.personal_details", current_customer);
    				startActivityForResult(intent, VariableManager.CALLBACK_EDIT_PERSONAL_DETAILS);
    			}
    			break;
    	}
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from the server only when the edit screen reports RESULT_OK for this request
        // code; a cancelled edit leaves the shown details as they were.
        if (requestCode == VariableManager.CALLBACK_EDIT_PERSONAL_DETAILS && resultCode == RESULT_OK) {
        	refreshPersonalDetails();
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

}
