/*
 * Runs a sign-up screen that loads the customer's personal details from the server, fills the form
 * with them, and on finish sends back only the parts the user changed. onCreate sets up the form
 * and calls refreshPersonalDetails, whose worker thread stores the reply in current_customer and
 * posts view updates through runOnUiThread. The finish case of signup3ClickHandler builds a map
 * with compileValues, nulls what matches current_customer, and hands the map to
 * UpdateDetailsRunnable on a second thread. Both workers share progress_dialog: the UI thread
 * opens it before starting a thread, and the worker dismisses it on the UI thread. A successful
 * update opens Home and closes this screen.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.Customer;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.CustomerHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen for the final sign-up step; its data lives in fields written by background threads and
 * read on the UI thread.
 */
public class Signup3 extends CustomActivity {

	/**
	 * Set in onCreate so the inner runnables can finish this activity and use it as the toast
	 * context.
	 */
	private CustomActivity current_activity;
	/**
	 * Written on the loader thread and read on the UI thread by the finish handler and
	 * compileValues; null until a load succeeds, and set back to null when a load fails.
	 */
	private Customer current_customer;

	public int login_type;

	private static final String DEBUG_NAME = "[Signup3]";
	/**
	 * Checkbox states are stored as these strings; receive_email is later passed through
	 * Integer.parseInt, so both must stay numeric, giving 1 or 0.
	 */
	private static final String OPTION_YES = "1";
	private static final String OPTION_NO = "0";

	/**
	 * Replaced each time a request starts; the worker that ends dismisses whatever dialog the
	 * field holds at that moment.
	 */
	private ProgressDialog progress_dialog;
	private HashMap<String, String> user_data;


	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.signup3);
		this.setCustomTitle("Sign-up");
		this.setLogoIconClickable(false);
		this.showMessageIcon(false);
		current_activity = this;

		String cell_number;
		
		// The cell number handed over by the previous step; on a successful load it is overwritten
		// with the server's mobile number.
		cell_number = getIntent().getStringExtra("fi.melvono.tfg.screen.signup3.cell_number");		
		
		// Disabled and not focusable, so the user cannot edit it, while setText from code still
		// changes it.
		this.findViewById(R.id.signup3_number_cell).setEnabled(false);
		this.findViewById(R.id.signup3_number_cell).setFocusable(false);
		
		((EditText)findViewById(R.id.signup3_number_cell)).setText(cell_number);
		
		((TextView)findViewById(R.id.signup3_notice_single_text)).setText("Please complete your personal information to complete your registration");
		user_data = new HashMap<String, String>();
		
		// The listener ignores is_checked and lets switchPostalActive read the box again; it only
		// runs on a change, so the postal fields start in the state the layout gives them.
		CheckBox temp_checkbox = (CheckBox)findViewById(R.id.signup3_checkbox_postal_same);
		temp_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			public void onCheckedChanged(CompoundButton button_view, boolean is_checked) {
				switchPostalActive();
			}
		});
		
		TextView temp_text_view = (TextView)findViewById(R.id.signup3_checkbox_terms_text);		
		// OR keeps the view's existing paint flags and only adds the underline; this view's id is
		// a case in signup3ClickHandler that opens the terms screen.
		temp_text_view.setPaintFlags(temp_text_view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		// compileValues and the finish handler dereference current_customer, which is set only
		// after this load succeeds; until then the finish handler only shows an error.
		refreshPersonalDetails();
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void setTesmpValues() {
		((TextView)findViewById(R.id.signup3_name)).setText("Alex");
		((TextView)findViewById(R.id.signup3_surname)).setText("Sample");
		((TextView)findViewById(R.id.signup3_number_cell)).setText("0800000001");
		((TextView)findViewById(R.id.signup3_number_home)).setText("0800000002");
		((TextView)findViewById(R.id.signup3_number_work)).setText("0800000002");
		((TextView)findViewById(R.id.signup3_email)).setText("test.user@mail.example");
		((TextView)findViewById(R.id.signup3_physical_address_1)).setText("Cape Town");
		((TextView)findViewById(R.id.signup3_physical_address_2)).setText("Fun street");
		((TextView)findViewById(R.id.signup3_postal_address_1)).setText("Cape Town");
		((TextView)findViewById(R.id.signup3_postal_address_2)).setText("Fun street");
		
		((CheckBox)findViewById(R.id.signup3_checkbox_receive_email)).setChecked(true);
		((CheckBox)findViewById(R.id.signup3_checkbox_receive_sms)).setChecked(true);
		((CheckBox)findViewById(R.id.signup3_checkbox_terms)).setChecked(true);
	}

	/**
	 * Enables or disables all five postal fields together, setting focusability to match; while
	 * the box is checked compileValues copies the physical values into the postal keys, so text
	 * left in these fields is not sent.
	 */
	private void switchPostalActive() {
		CheckBox temp_checkbox = (CheckBox)findViewById(R.id.signup3_checkbox_postal_same);

		if(temp_checkbox.isChecked() == true) {
			//disable postal fields
			findViewById(R.id.signup3_postal_country).setEnabled(false);
			findViewById(R.id.signup3_postal_country).setFocusable(false);
			findViewById(R.id.signup3_postal_town).setEnabled(false);
			findViewById(R.id.signup3_postal_town).setFocusable(false);
			findViewById(R.id.signup3_postal_postal).setEnabled(false);
			findViewById(R.id.signup3_postal_postal).setFocusable(false);
			findViewById(R.id.signup3_postal_address_1).setEnabled(false);
			findViewById(R.id.signup3_postal_address_1).setFocusable(false);
			findViewById(R.id.signup3_postal_address_2).setEnabled(false);
			findViewById(R.id.signup3_postal_address_2).setFocusable(false);
		}
		else {
			//enable postal fields
			findViewById(R.id.signup3_postal_country).setEnabled(true);
			findViewById(R.id.signup3_postal_country).setFocusable(true);
			findViewById(R.id.signup3_postal_town).setEnabled(true);
			findViewById(R.id.signup3_postal_town).setFocusable(true);
			findViewById(R.id.signup3_postal_postal).setEnabled(true);
			findViewById(R.id.signup3_postal_postal).setFocusable(true);
			findViewById(R.id.signup3_postal_address_1).setEnabled(true);
			findViewById(R.id.signup3_postal_address_1).setFocusable(true);
			findViewById(R.id.signup3_postal_address_2).setEnabled(true);
			findViewById(R.id.signup3_postal_address_2).setFocusable(true);

		}
	}

	/**
	 * Shows an indeterminate progress dialog, then fetches the details on a new thread because the
	 * server call blocks; every view change is posted back with runOnUiThread.
	 */
	private void refreshPersonalDetails() {

		progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving Personal Details", true);
		Runnable temp_runnable = new Runnable() {
			public void run() {
				// Stays empty on success; any non-empty value makes the thread show it as an error
				// instead of filling the form.
				String error_message = "";

				try {
					ConnectionReturnType result = CustomerHelper.getInstance().getPersonalDetails();

					// The required keys are read with getString, which throws if a key is missing,
					// sending control to the outer catch.
					if(result.success == true) {
						JSONObject temp_object = result.json_reply.getJSONObject("details");
						current_customer = new Customer();
						
						current_customer.title =  temp_object.getString("title");
						current_customer.first_name = temp_object.getString("name");
						current_customer.last_name = temp_object.getString("surname");
						// Gender, physical city and physical province are not read from the reply
						// and are set blank.
						current_customer.gender = "";
						current_customer.email = temp_object.getString("email");
						current_customer.cell_number = temp_object.getString("mobile");
						current_customer.home_number = temp_object.getString("home_number");
						current_customer.work_number = temp_object.getString("work_number");
						
						
						
						// The home address may be missing: if the "home" object or any of its keys
						// is absent, all six physical fields become empty strings. This keeps them
						// non-null for the compareTo calls in the finish handler. For example, a
						// reply with no "home" gives six "" values.
						try {
							current_customer.physical_address1 = temp_object.getJSONObject("home").getString("line1");		
							current_customer.physical_address2 = temp_object.getJSONObject("home").getString("line2");		
							current_customer.physical_city = "";
							current_customer.physical_province = "";
							current_customer.physical_address_code = temp_object.getJSONObject("home").getString("postalcode");
							current_customer.physical_address_country = temp_object.getJSONObject("home").getString("country");	
						} 
						catch(Exception e) {
							current_customer.physical_address1 ="";		
							current_customer.physical_address2 = "";		
							current_customer.physical_city = "";
							current_customer.physical_province = "";
							current_customer.physical_address_code = "";
							current_customer.physical_address_country = "";	
						}
						
						// A postal failure is only printed; postal fields read before the failing
						// key keep their values.
						try {
							current_customer.postal_address1 = temp_object.getJSONObject("postal").getString("line1");		
							current_customer.postal_address2 = temp_object.getJSONObject("postal").getString("line2");		
							current_customer.postal_city = "";
							current_customer.postal_province = "";
							current_customer.postal_code = temp_object.getJSONObject("postal").getString("postalcode");
							current_customer.postal_address_country = temp_object.getJSONObject("postal").getString("country");		
						} 
						catch(Exception er) {
							er.printStackTrace();
						}
										
					}

					else {
						// A failed call with no display message is turned into an exception so the
						// catch shows the generic error text; a non-empty display_message is shown
						// to the user as it is.
						if(result.display_message.compareTo("") == 0) {

							if(result.error_code.compareTo("connection_timeout") == 0) {
								throw new Exception();
							}
							else {
								throw new Exception();
							}

						}
						else {
							error_message = result.error_code;
							error_message = result.display_message;
						}
					}

				}
				catch(Exception e) {
					Log.e(DEBUG_NAME, "" + e);
					e.printStackTrace();
					error_message = getResources().getString(R.string.generic_error);
					// A reply missing a key leaves no half-filled customer behind.
					current_customer = null;
				}

				// For example, a successful reply leaves error_message as "", so the else branch
				// fills the form.
				if(error_message.compareTo("") != 0) {
					final String temp_error = error_message;
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							showError(temp_error);
						}
					});
				}
				else {
					runOnUiThread(new Runnable() {
					
						public void run() {
							if(current_customer != null) {
								// Title, name, surname and email are appended after the label text
								// already in those views, so they show as read-only text; the
								// numbers and addresses replace the contents of editable fields.
								int text_color = getResources().getColor(R.color.dark_black);
								
								((TextView)findViewById(R.id.signup3_title)).append(" " + MiscHelper.getSpannableValue(text_color, current_customer.title));
								((TextView)findViewById(R.id.signup3_name)).append(" " + MiscHelper.getSpannableValue(text_color, current_customer.first_name));
								((TextView)findViewById(R.id.signup3_surname)).append(" " + MiscHelper.getSpannableValue(text_color, current_customer.last_name));
								((TextView)findViewById(R.id.signup3_email)).append(" " + MiscHelper.getSpannableValue(text_color, current_customer.email));
								((EditText)findViewById(R.id.signup3_number_cell)).setText(current_customer.cell_number);
								((EditText)findViewById(R.id.signup3_number_home)).setText(current_customer.home_number);
								((EditText)findViewById(R.id.signup3_number_work)).setText(current_customer.work_number);
								((EditText)findViewById(R.id.signup3_physical_address_1)).setText(current_customer.physical_address1);
								((EditText)findViewById(R.id.signup3_physical_address_2)).setText(current_customer.physical_address2);
								((EditText)findViewById(R.id.signup3_physical_town)).setText(current_customer.physical_city);
								((EditText)findViewById(R.id.signup3_physical_postal)).setText(current_customer.physical_address_code);
								((EditText)findViewById(R.id.signup3_physical_country)).setText(current_customer.physical_address_country);								
								((EditText)findViewById(R.id.signup3_postal_address_1)).setText(current_customer.postal_address1);
								((EditText)findViewById(R.id.signup3_postal_address_2)).setText(current_customer.postal_address2);
								((EditText)findViewById(R.id.signup3_postal_town)).setText(current_customer.postal_city);
								((EditText)findViewById(R.id.signup3_postal_postal)).setText(current_customer.postal_code);
								((EditText)findViewById(R.id.signup3_postal_country)).setText(current_customer.postal_address_country);
							}

							// Dismissed whether or not the customer loaded, so the dialog never
							// stays open.
							progress_dialog.dismiss();
						}
					});
				}
			}
		};

		// The name only labels the thread; it does not affect behaviour.
		Thread thread = new Thread(null, temp_runnable, "LoginThread");
		thread.start();
	}
	
	/**
	 * Routes clicks by view id: the terms text opens TandC with the extra set to "NULL", and the
	 * finish button checks the form and starts the update.
	 */
	public void signup3ClickHandler(View view) {
		
		switch(view.getId()){
			case R.id.signup3_checkbox_terms_text: {
				Intent i = new Intent(this, TandC.class);
				i.putExtra("fi.melvono.tfg.tandc.tc", "NULL");
				startActivity(i);
				break;
			}
			case R.id.signup3_button_finish: {
				String error_list = ""; 
				
				// Without the loaded details there is nothing to compare the fields against.
				if(current_customer == null) {
					showError("Could not retrieve customer info");
					break;
				}
							
				// A fresh map is read from the form on each press, so earlier presses leave
				// nothing behind.
				HashMap<String, String>user_data = compileValues();
				
				Log.i(DEBUG_NAME, "" + user_data);
	
				
				// Agreement to the terms is the only check; each message ends in a newline, and
				// "Please try again" is added after the last one.
				if(user_data.get("agree_terms").compareTo(OPTION_NO) == 0) {
					error_list += "Please agree to the terms and conditions\n";
				}
							
				if(error_list.compareTo("") != 0) {
					showError(error_list + "Please try again");
				}
				else {
					// values that did not change are sent as null
	
					if(user_data.get("email").compareTo(current_customer.email) == 0) {
						user_data.put("email", null);
					}
					
					if(user_data.get("cell_number").compareTo(current_customer.cell_number) == 0) {
						user_data.put("cell_number", null);
					}
					
					if(user_data.get("home_number").compareTo(current_customer.home_number) == 0) {
						user_data.put("home_number", null);
					}
					
					if(user_data.get("work_number").compareTo(current_customer.work_number) == 0) {
						user_data.put("work_number", null);
					}
					
					if(		user_data.get("physical_country_id").compareTo(current_customer.physical_address_country) == 0 &&
							user_data.get("physical_town_id").compareTo(current_customer.physical_city) == 0 &&
							user_data.get("physical_postal_code_id").compareTo(current_customer.physical_address_code) == 0 && 
							user_data.get("physical_address_1").compareTo(current_customer.physical_address1) == 0 &&
							user_data.get("physical_address_2").compareTo(current_customer.physical_address2) == 0){
						
						user_data.put("physical_country_id", null);
						user_data.put("physical_province_id", null);
						user_data.put("physical_town_id", null);
						user_data.put("physical_postal_code_id", null);
						user_data.put("physical_address_1", null);
						user_data.put("physical_address_2", null);
					}
					// Same rule for the postal address; when the postal-same box is checked these
					// keys hold the physical values, which are then compared with the loaded
					// postal address.
					if(		user_data.get("postal_country_id").compareTo(current_customer.postal_address_country) == 0 &&
							user_data.get("postal_town_id").compareTo(current_customer.postal_city) == 0 &&
							user_data.get("postal_postal_code_id").compareTo(current_customer.postal_code) == 0 && 
							user_data.get("postal_address_1").compareTo(current_customer.postal_address1) == 0 &&
							user_data.get("postal_address_2").compareTo(current_customer.postal_address2) == 0){
						
						user_data.put("postal_country_id", null);
						user_data.put("postal_province_id", null);
						user_data.put("postal_town_id", null);
						user_data.put("postal_postal_code_id", null);
						user_data.put("postal_address_1", null);
						user_data.put("postal_address_2", null);
					}
					
					// This dialog replaces the loading one in the field, and UpdateDetailsRunnable
					// dismisses it.
					progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Updating account", true);
	
					// After the hand-off the UI thread no longer touches this map, so only the
					// worker reads it.
					Thread temp_thread = new Thread(null, new UpdateDetailsRunnable(this, user_data), "UpdateDetailsThread");
					temp_thread.start();
				}
				
				break;
			}
		}
	}
	
	/**
	 * Reads the form into a string map; getText() + "" turns each Editable into a String, giving
	 * "" for an empty field. It needs current_customer to be non-null, because email is taken from
	 * it rather than from a view.
	 */
	private HashMap<String, String> compileValues() {
		HashMap<String, String>user_data = new HashMap<String, String>();
		
		user_data.put("email", current_customer.email);
		user_data.put("cell_number", ((EditText)findViewById(R.id.signup3_number_cell)).getText() + "");
		user_data.put("home_number", ((EditText)findViewById(R.id.signup3_number_home)).getText() + "");
		user_data.put("work_number", ((EditText)findViewById(R.id.signup3_number_work)).getText() + "");
		user_data.put("physical_country_id", ((EditText)findViewById(R.id.signup3_physical_country)).getText() + "");
		user_data.put("physical_town_id", ((EditText)findViewById(R.id.signup3_physical_town)).getText() + "");
		user_data.put("physical_postal_code_id", ((EditText)findViewById(R.id.signup3_physical_postal)).getText() + "");
		user_data.put("physical_address_1", ((EditText)findViewById(R.id.signup3_physical_address_1)).getText() + "");
		user_data.put("physical_address_2", ((EditText)findViewById(R.id.signup3_physical_address_2)).getText() + "");

		if(((CheckBox)findViewById(R.id.signup3_checkbox_postal_same)).isChecked() == true) {
			user_data.put("postal_country_id", user_data.get("physical_country_id"));
			user_data.put("postal_town_id", user_data.get("physical_town_id"));
			user_data.put("postal_postal_code_id", user_data.get("physical_postal_code_id"));
			user_data.put("postal_address_1", user_data.get("physical_address_1"));
			user_data.put("postal_address_2", user_data.get("physical_address_2"));
		}
		else {
			user_data.put("postal_country_id", ((EditText)findViewById(R.id.signup3_postal_country)).getText() + "");
			user_data.put("postal_town_id", ((EditText)findViewById(R.id.signup3_postal_town)).getText() + "");
			user_data.put("postal_postal_code_id", ((EditText)findViewById(R.id.signup3_postal_postal)).getText() + "");
			user_data.put("postal_address_1", ((EditText)findViewById(R.id.signup3_postal_address_1)).getText() + "");
			user_data.put("postal_address_2", ((EditText)findViewById(R.id.signup3_postal_address_2)).getText() + "");
		}

		// Every checkbox is stored as OPTION_YES or OPTION_NO, so these keys are always present;
		// the finish handler's compareTo on agree_terms and the parseInt of receive_email depend
		// on that.
		if(((CheckBox)findViewById(R.id.signup3_checkbox_receive_email)).isChecked() == true) {
			user_data.put("receive_email", OPTION_YES);
		}
		else {
			user_data.put("receive_email", OPTION_NO);
		}
		if(((CheckBox)findViewById(R.id.signup3_checkbox_receive_sms)).isChecked() == true) {
			user_data.put("receive_sms", OPTION_YES);
		}
		else {
			user_data.put("receive_sms", OPTION_NO);
		}
		if(((CheckBox)findViewById(R.id.signup3_checkbox_terms)).isChecked() == true) {
			user_data.put("agree_terms", OPTION_YES);
		}
		else {
			user_data.put("agree_terms", OPTION_NO);
		}	
		
		return user_data;
	}

	/**
	 * Scrolls the main view to the top before filling and showing the error notice; nothing here
	 * hides it again, so a later call just replaces the text.
	 */
	private void showError(String text) {
		((ScrollView)findViewById(R.id.signup3_layout_main)).fullScroll(ScrollView.FOCUS_UP);

		((TextView)findViewById(R.id.signup3_notice_error_text)).setText(text);
		((RelativeLayout)findViewById(R.id.signup3_layout_notice_error)).setVisibility(View.VISIBLE);
	}

	/**
	 * Worker that sends the compiled map to the server, using the same error handling as the
	 * loader in refreshPersonalDetails.
	 */
	private class UpdateDetailsRunnable implements Runnable {
		/**
		 * Stored at construction; run itself uses the outer activity for resources, the dialog and
		 * navigation.
		 */
		Context context;
		HashMap<String, String> user_data;


		public UpdateDetailsRunnable(Context context, HashMap<String, String> user_data) {
			this.context = context;
			this.user_data = user_data;
		}


		public void run() {
			String error_message = "";

			try {
				// Arguments are positional and taken from the map; a null value is one the finish
				// handler found unchanged. The receive_email flag "1" or "0" is parsed to the int
				// 1 or 0.
				ConnectionReturnType result = CustomerHelper.getInstance().updateUserData(	"GENERAL", 
																							null, 
																							null, 
																							"ZA", 
																							user_data.get("cell_number"), 
																							user_data.get("email"), 
																							user_data.get("home_number"), 
																							user_data.get("work_number"), 
																							user_data.get("physical_country_id"), 
																							null, 
																							user_data.get("physical_town_id"), 
																							user_data.get("physical_town_id"), 
																							user_data.get("physical_postal_code_id"), 
																							user_data.get("physical_address_1"), 
																							user_data.get("physical_address_2"), 
																							user_data.get("postal_country_id"), 
																							null, 
																							user_data.get("postal_town_id"), 
																							user_data.get("postal_town_id"), 
																							user_data.get("postal_postal_code_id"), 
																							user_data.get("postal_address_1"), 
																							user_data.get("postal_address_2"), 
																							user_data.get("name"), 
																							user_data.get("surname"), 
																							user_data.get("gender"), 
																							null, 
																							Integer.parseInt(user_data.get("receive_email")));

				// Success leaves error_message empty, which leads to the navigation branch below.
				if(result.success == true) {
				}

				else {
					// As in the loader, a failure with no display message becomes the generic
					// error through the catch.
					if(result.display_message.compareTo("") == 0) {

						if(result.error_code.compareTo("connection_timeout") == 0) {
							throw new Exception();
						}
						else {
							throw new Exception();
						}

					}
					else {
						error_message = result.error_code;
						error_message = result.display_message;
					}
				}
			}
			catch(Exception e) {
				Log.e(DEBUG_NAME, "" + e);
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}

			// On error the user stays on this screen with the form unchanged and can press finish
			// again.
			if(error_message.compareTo("") != 0) {
				final String temp_error = error_message;
				runOnUiThread(new Runnable() {
					public void run() {
						progress_dialog.dismiss();
						showError(temp_error);
					}
				});
			}
			else {
				runOnUiThread(new Runnable() {

					public void run() {
						progress_dialog.dismiss();
						// The result is set before finish so the caller receives RESULT_OK, and
						// Home is opened with the FirstLogin flag set.
						Signup3.this.setResult(RESULT_OK);
						Intent temp_intent = new Intent(Signup3.this, Home.class);
						temp_intent.putExtra("FirstLogin", true);
						startActivity(temp_intent);
						current_activity.finish();
						
						// The toast uses the activity as its context, is centred both ways, and
						// its default offsets are halved.
						Toast msg = Toast.makeText(current_activity,
								   "Details has been updated successfully", Toast.LENGTH_LONG);
								msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
								   msg.getXOffset() / 2, msg.getYOffset() / 2);
								msg.show();
					}
				});
			}
		}
	}

}
