/*
 * Edit screen for a customer's contact numbers, email and addresses: onCreate fills the form from
 * a Customer passed in the launching Intent, and one click handler either requests a one-time
 * password for the cell or email field, asks before closing, opens the dialer, or saves. Saving
 * reads the form through compileValues, sets unchanged values to null by comparing them with the
 * original Customer, and runs UpdateDetailsRunnable on a background thread behind a progress
 * dialog. OTP requests run sendOTPRunnable the same way and, on success, open ConfirmOTP, whose
 * result comes back through onActivityResult into the matching field. Both runnables post their
 * outcome to the UI thread, share progress_dialog, and send the user to Login when the server
 * returns error code "226".
 */
package fi.melvono.tfg.screen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;
import fi.melvono.tfg.datatypes.Customer;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.CustomerHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdatePersonalDetails extends CustomActivity
{
	/**
	 * Log tag used by the save log line and by both runnables when they log a caught exception.
	 */
	protected static final String DEBUG_NAME = "[UpdatePersonalDetails]";

	/**
	 * Each click that starts a worker thread replaces this with a new dialog, and the finishing
	 * runnable dismisses whatever the field holds at that moment.
	 */
	private Dialog progress_dialog;
	/**
	 * This activity, kept so the runnables' UI-thread callbacks can use it as a Context and for
	 * view lookups.
	 */
	private CustomActivity current_activity;
	HashMap<String, Object> server_results;
	/**
	 * Customer as received in the launching Intent; it seeds the form and is the baseline the save
	 * path compares against to find changed values.
	 */
	private Customer current_customer;
	/**
	 * Customer rebuilt from the server reply by UpdateDetailsRunnable on its worker thread, then
	 * read on the UI thread by setUpdateValuesResponse after a failed update.
	 */
	private Customer updated_customer;

	/**
	 * Order matters: the layout must be set before any findViewById, and current_customer must be
	 * read from the Intent before setUpdateValues dereferences it; a missing extra makes
	 * getSerializableExtra return null and setUpdateValues would then throw.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// LAYOUT INFLATING
		setContentView(R.layout.update_personal_details);
		setCustomTitle("Edit Personal Details");
		setTitleBarTheme("grey");

		// INTENT RECEIVE PERSONAL DETAILS
		current_customer = (Customer) getIntent().getSerializableExtra("fi.melvono.tfg.screen.update_personal_details.personal_details");

		// OTHER
		current_activity = this;

		// The listener only fires on later changes, so the postal section starts in whatever
		// visibility the layout gives it until the checkbox is toggled.
		showHidePostalLayout();
		setUpdateValues();
	}
	
	/**
	 * Back goes through the same confirmation as the cancel button instead of closing the screen
	 * directly.
	 */
	@Override
	public void onBackPressed()
	{
		confirmScreenClose();
	}

	/**
	 * Ties the postal section to the same-address checkbox: checked hides it with GONE so it takes
	 * no space, unchecked shows it. compileValues reads the same checkbox, so while it is checked
	 * the postal fields are ignored on save.
	 */
	private void showHidePostalLayout()
	{
		((CheckBox)findViewById(R.id.update_checkbox_postal_same)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked == false)
				{
					((LinearLayout)findViewById(R.id.update_postal_address_layout)).setVisibility(View.VISIBLE);
				}
				else
				{
					((LinearLayout)findViewById(R.id.update_postal_address_layout)).setVisibility(View.GONE);
				}

			}
		});
	}
	
	/**
	 * Copies each display and editable field from current_customer into the form; title and names
	 * go into plain TextViews, so they are shown but compileValues never reads them back.
	 */
	private void setUpdateValues()
	{
		//SET THE RETURNED VALUES FROM CUSTOMER DATATYPE TO THE VISUAL ELEMENTS
		getResources().getColor(R.color.dark_black);

		((TextView) findViewById(R.id.update_details_title)).setText(current_customer.title);
		((TextView) findViewById(R.id.update_details_first_name)).setText(current_customer.first_name);
		((TextView) findViewById(R.id.update_details_surname)).setText(current_customer.last_name);

		((EditText) findViewById(R.id.update_details_email)).setText(current_customer.email);
		
		((EditText) findViewById(R.id.update_details_cell_numbers)).setText(current_customer.cell_number);
		((EditText) findViewById(R.id.update_details_home_numbers)).setText(current_customer.home_number);
		((EditText) findViewById(R.id.update_details_work_numbers)).setText(current_customer.work_number);
		
		((EditText) findViewById(R.id.update_details_physical_country)).setText(current_customer.physical_address_country);
		((EditText) findViewById(R.id.update_details_physical_town)).setText(current_customer.physical_city);
		((EditText) findViewById(R.id.update_details_physical_postal_code)).setText(current_customer.physical_address_code);
		((EditText) findViewById(R.id.update_details_physical_street)).setText(current_customer.physical_address1);
		((EditText) findViewById(R.id.update_details_physical_suburb)).setText(current_customer.physical_address2);
		
		((EditText) findViewById(R.id.update_details_postal_country)).setText(current_customer.postal_address_country);
		((EditText) findViewById(R.id.update_details_postal_town)).setText(current_customer.postal_city);
		((EditText) findViewById(R.id.update_details_postal_postal_code)).setText(current_customer.postal_code);
		((EditText) findViewById(R.id.update_details_postal_street)).setText(current_customer.postal_address1);
		((EditText) findViewById(R.id.update_details_postal_suburb)).setText(current_customer.postal_address2);
	}

	/**
	 * Single onClick target for the screen's buttons, dispatching on the view id; ids without a
	 * case fall to default and do nothing.
	 */
	public void updateDetailsClickHandler(View view)
	{
		switch (view.getId())
		{
		// Cell button: is_mobile stays true so the confirmed value returns to the cell field, and
		// the code goes by SMS to the typed number unless that field is empty. Example: cell field
		// empty, email field filled → sendvia_mobile false and otp_data is the email text.
		case (R.id.update_details_button_cell):
			// MOBILE NUMBER SELECTED - SEND OTP
			MiscHelper.hideIMEKeyboard(this);
			boolean is_mobile = true;
			String otp_data = "";
			boolean sendvia_mobile = false;
			if (((EditText) findViewById(R.id.update_details_cell_numbers)).getText().toString().compareTo("") == 0)
			{
				sendvia_mobile = false;
				otp_data = ((EditText) findViewById(R.id.update_details_email)).getText().toString();
			}
			else
			{
				sendvia_mobile = true;
				otp_data = ((EditText) findViewById(R.id.update_details_cell_numbers)).getText().toString();
			}

			// The dialog is shown before the thread starts, so sendOTPRunnable has a dialog to
			// dismiss when it finishes.
			progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Sending OTP",
					true);
			new Thread(null, new sendOTPRunnable(this, is_mobile, otp_data, sendvia_mobile), "SendOTPThread").start();

			break;
		// Email button mirrors the cell case with is_mobile false: email is the default
		// destination, and only an empty email field switches to SMS using the cell number.
		case (R.id.update_details_button_email):
			// EMAIL SELECTED - SEND OTP
			MiscHelper.hideIMEKeyboard(this);
			is_mobile = false;
			otp_data = "";
			sendvia_mobile = false;
			if (((EditText) findViewById(R.id.update_details_email)).getText().toString().compareTo("") == 0)
			{
				sendvia_mobile = true;
				otp_data = ((EditText) findViewById(R.id.update_details_cell_numbers)).getText().toString();
			}
			else
			{
				sendvia_mobile = false;
				otp_data = ((EditText) findViewById(R.id.update_details_email)).getText().toString();
			}

			progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Sending OTP",
					true);
			new Thread(null, new sendOTPRunnable(this, is_mobile, otp_data, sendvia_mobile), "SendOTPThread").start();
			break;

		// Cancel asks for confirmation instead of finishing, the same path onBackPressed takes.
		case (R.id.update_button_cancel):
			MiscHelper.hideIMEKeyboard(this);
			confirmScreenClose();
			break;
		case (R.id.update_button_save):
			MiscHelper.hideIMEKeyboard(this);
			String error_list = "";

			// COMPILE VALUES
			HashMap<String, String> user_data = compileValues();
			// Logs the compiled map, which holds every editable field as typed.
			Log.i(DEBUG_NAME, "" + user_data);
			// CHECK IF THERE WERE ERRORS
			if (error_list.compareTo("") != 0)
			{
				// SHOW ERROR
				showError(error_list + "Please try again");
			}
			else
			{
				// FIND CHANGED VALUES
				boolean something_changed = false;

				// EMAIL
				if (user_data.get("email").compareTo(current_customer.email) == 0)
					user_data.put("email", null);
				else
					something_changed = true;

				// CELL NUMBER
				if (user_data.get("cell_number").compareTo(current_customer.cell_number) == 0)
					user_data.put("cell_number", null);
				else
					something_changed = true;

				// HOME NUMBER
				if (user_data.get("home_number").compareTo(current_customer.home_number) == 0)
					user_data.put("home_number", null);
				else
					something_changed = true;

				// WORK NUMBER
				if (user_data.get("work_number").compareTo(current_customer.work_number) == 0)
					user_data.put("work_number", null);
				else
					something_changed = true;

				// PHYSICAL ADDRESS
				if ((user_data.get("physical_country_id").compareTo(current_customer.physical_address_country) == 0)
						&& (user_data.get("physical_town_id").compareTo(current_customer.physical_city) == 0)
						&& (user_data.get("physical_postal_code_id").compareTo(current_customer.physical_address_code) == 0)
						&& (user_data.get("physical_address_1").compareTo(current_customer.physical_address1) == 0)
						&& (user_data.get("physical_address_2").compareTo(current_customer.physical_address2) == 0))
				{
					// All five physical fields matched the original, so the whole group is set to
					// null, including a physical_province_id key that compileValues never fills;
					// if any one differs, say only the postal code, none are nulled and all five
					// are sent together. As with the single fields above, these comparisons need
					// non-null Customer fields, since String.compareTo throws on a null argument.
					user_data.put("physical_country_id", null);
					user_data.put("physical_province_id", null);
					user_data.put("physical_town_id", null);
					user_data.put("physical_postal_code_id", null);
					user_data.put("physical_address_1", null);
					user_data.put("physical_address_2", null);
				}
				else
					something_changed = true;

				// POSTAL ADDRESS
				if ((user_data.get("postal_country_id").compareTo(current_customer.postal_address_country) == 0)
						&& (user_data.get("postal_town_id").compareTo(current_customer.postal_city) == 0)
						&& (user_data.get("postal_postal_code_id").compareTo(current_customer.postal_code) == 0)
						&& (user_data.get("postal_address_1").compareTo(current_customer.postal_address1) == 0)
						&& (user_data.get("postal_address_2").compareTo(current_customer.postal_address2) == 0))
				{
					// Same grouping for postal. With the checkbox checked these entries hold
					// copies of the physical values, so when the original postal address differs
					// from the physical one the postal group counts as changed even if nothing was
					// typed.
					user_data.put("postal_country_id", null);
					user_data.put("postal_province_id", null);
					user_data.put("postal_town_id", null);
					user_data.put("postal_postal_code_id", null);
					user_data.put("postal_address_1", null);
					user_data.put("postal_address_2", null);
				}
				else
					something_changed = true;

				// The update starts only when at least one single field or address group differs;
				// otherwise the inline notice reports that nothing changed.
				if (something_changed)
				{
					progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy),
							"Updating account", true);
					// The map, with unchanged entries set to null, is handed to the worker thread
					// and not touched again on this thread.
					new Thread(null, new UpdateDetailsRunnable(this, user_data), "UpdateDetailsThread").start();
				}
				else
					showError("No details have changed");
			}
			break;

		// Opens the dialer with a fixed number rather than placing the call; a device with no
		// dialer makes startActivity throw, and the catch turns that into a centred toast.
		case (R.id.upd_button_call):
			MiscHelper.hideIMEKeyboard(this);
			try
			{
				Intent intent = new Intent(Intent.ACTION_DIAL, null);
				intent.setData(Uri.parse("tel:" + "0100000000"));
				startActivity(intent);
			}
			catch (Exception e)
			{
				Toast msg = Toast.makeText(this, "Calls not supported by device", Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
				msg.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the save map from the editable fields; concatenating with "" turns each Editable into
	 * a String. Keys ending in _id hold the typed text. Postal entries are copied from the
	 * physical ones when the checkbox is checked, otherwise read from the postal fields, so every
	 * postal key is present either way.
	 */
	private HashMap<String, String> compileValues()
	{
		// COMPILE VALUES
		HashMap<String, String> user_data = new HashMap<String, String>();

		user_data.put("email", "" + ((EditText) findViewById(R.id.update_details_email)).getText());
		
		user_data.put("cell_number", "" + ((EditText) findViewById(R.id.update_details_cell_numbers)).getText());
		user_data.put("home_number", "" + ((EditText) findViewById(R.id.update_details_home_numbers)).getText());
		user_data.put("work_number", "" + ((EditText) findViewById(R.id.update_details_work_numbers)).getText());
		
		user_data.put("physical_country_id", "" + ((EditText) findViewById(R.id.update_details_physical_country)).getText());
		user_data.put("physical_town_id", "" + ((EditText) findViewById(R.id.update_details_physical_town)).getText());
		user_data.put("physical_postal_code_id", "" + ((EditText) findViewById(R.id.update_details_physical_postal_code)).getText());
		user_data.put("physical_address_1", "" + ((EditText) findViewById(R.id.update_details_physical_street)).getText());
		user_data.put("physical_address_2", "" + ((EditText) findViewById(R.id.update_details_physical_suburb)).getText());

		if (((CheckBox) findViewById(R.id.update_checkbox_postal_same)).isChecked() == true)
		{
			// PUT PHYSICAL VALUES IN POSTAL
			user_data.put("postal_country_id", user_data.get("physical_country_id"));
			user_data.put("postal_town_id", user_data.get("physical_town_id"));
			user_data.put("postal_postal_code_id", user_data.get("physical_postal_code_id"));
			user_data.put("postal_address_1", user_data.get("physical_address_1"));
			user_data.put("postal_address_2", user_data.get("physical_address_2"));
		}
		else
		{
			user_data.put("postal_country_id", "" + ((EditText) findViewById(R.id.update_details_postal_country)).getText());
			user_data.put("postal_town_id", "" + ((EditText) findViewById(R.id.update_details_postal_town)).getText());
			user_data.put("postal_postal_code_id", "" + ((EditText) findViewById(R.id.update_details_postal_postal_code)).getText());
			user_data.put("postal_address_1", "" + ((EditText) findViewById(R.id.update_details_postal_street)).getText());
			user_data.put("postal_address_2", "" + ((EditText) findViewById(R.id.update_details_postal_suburb)).getText());
		}
		return user_data;
	}

	/**
	 * Two-button confirmation: OK dismisses the dialog and finishes the activity without saving,
	 * Cancel only dismisses the dialog and leaves the form as it is.
	 */
	private void confirmScreenClose()
	{
		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle("Alert");
		alert.setMessage("All unsaved changes will be lost");
		alert.setCancelable(true);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				UpdatePersonalDetails.this.finish();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		alert.create().show();
	}
	
	/**
	 * Acts only on the ConfirmOTP request code with RESULT_OK; the is_mobile extra, true when
	 * absent, picks whether the confirmed value goes into the cell or the email field. Any other
	 * result leaves the form unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == VariableManager.CALLBACK_CONFIRM_OTP_GENERAL)
		{
			if (resultCode == RESULT_OK)
			{
				if(data.getBooleanExtra("fi.melvono.tfg.screen.confirmotp.is_mobile", true) == true)
					((EditText) findViewById(R.id.update_details_cell_numbers)).setText(data
						.getStringExtra("fi.melvono.tfg.screen.confirmotp.field"));
				else
					((EditText) findViewById(R.id.update_details_email)).setText(data
							.getStringExtra("fi.melvono.tfg.screen.confirmotp.field"));
			}
		}
	}

	/**
	 * Long toast centred on screen, with the default offsets halved.
	 */
	private void showNotificationSingle(String text)
	{
		Toast msg = Toast.makeText(this, text, Toast.LENGTH_LONG);

		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}

	/**
	 * Reports a message inline: scrolls the form to the top so the notice is in view, sets its
	 * text and reveals the notice layout. Nothing in this class hides the notice again.
	 */
	private void showError(String text)
	{
		((ScrollView)findViewById(R.id.signup3_layout_main)).fullScroll(ScrollView.FOCUS_UP);
		((TextView)findViewById(R.id.signup3_notice_error_text)).setText(text);
		((RelativeLayout)findViewById(R.id.signup3_layout_notice_error)).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Refreshes the form from updated_customer after a failed save, skipping any value that is
	 * null or empty so the user's typed text stays; since the parser stores "" for missing keys,
	 * those fields are left alone. test is empty, so appending it leaves each value as returned.
	 */
	private void setUpdateValuesResponse()
	{
		String test = "";
		//SET THE RETURNED VALUES FROM CUSTOMER DATATYPE TO THE VISUAL ELEMENTS
		if(updated_customer.title != null && !updated_customer.title.equals(""))
		((TextView) findViewById(R.id.update_details_title)).setText(updated_customer.title + test);
		if(updated_customer.first_name != null && !updated_customer.first_name.equals(""))
		((TextView) findViewById(R.id.update_details_first_name)).setText(updated_customer.first_name  + test);
		if(updated_customer.last_name != null && !updated_customer.last_name.equals(""))
		((TextView) findViewById(R.id.update_details_surname)).setText(updated_customer.last_name + test);

		if(updated_customer.email != null && !updated_customer.email.equals(""))
		((EditText) findViewById(R.id.update_details_email)).setText(updated_customer.email + test);
		
		if(updated_customer.cell_number != null && !updated_customer.cell_number.equals(""))
		((EditText) findViewById(R.id.update_details_cell_numbers)).setText(updated_customer.cell_number + test);
		if(updated_customer.home_number != null && !updated_customer.home_number.equals(""))
		((EditText) findViewById(R.id.update_details_home_numbers)).setText(updated_customer.home_number + test);
		if(updated_customer.work_number != null && !updated_customer.work_number.equals(""))
		((EditText) findViewById(R.id.update_details_work_numbers)).setText(updated_customer.work_number + test);
		
		if(updated_customer.physical_address_country != null && !updated_customer.physical_address_country.equals(""))
		((EditText) findViewById(R.id.update_details_physical_country)).setText(updated_customer.physical_address_country + test);
		if(updated_customer.physical_city != null && !updated_customer.physical_city.equals(""))
		((EditText) findViewById(R.id.update_details_physical_town)).setText(updated_customer.physical_city + test);
		if(updated_customer.physical_address_code != null && !updated_customer.physical_address_code.equals(""))
		((EditText) findViewById(R.id.update_details_physical_postal_code)).setText(updated_customer.physical_address_code + test);
		if(updated_customer.physical_address1 != null && !updated_customer.physical_address1.equals(""))
		((EditText) findViewById(R.id.update_details_physical_street)).setText(updated_customer.physical_address1 + test);
		if(updated_customer.physical_address2 != null && !updated_customer.physical_address2.equals(""))
		((EditText) findViewById(R.id.update_details_physical_suburb)).setText(updated_customer.physical_address2 + test);
		
		if(updated_customer.postal_address_country != null && !updated_customer.postal_address_country.equals(""))
		((EditText) findViewById(R.id.update_details_postal_country)).setText(updated_customer.postal_address_country + test);
		if(updated_customer.postal_city != null && !updated_customer.postal_city.equals(""))
		((EditText) findViewById(R.id.update_details_postal_town)).setText(updated_customer.postal_city + test);
		if(updated_customer.postal_code != null && !updated_customer.postal_code.equals(""))
		((EditText) findViewById(R.id.update_details_postal_postal_code)).setText(updated_customer.postal_code + test);
		if(updated_customer.postal_address1 != null && !updated_customer.postal_address1.equals(""))
		((EditText) findViewById(R.id.update_details_postal_street)).setText(updated_customer.postal_address1 + test);
		if(updated_customer.postal_address2 != null && !updated_customer.postal_address2.equals(""))
		((EditText) findViewById(R.id.update_details_postal_suburb)).setText(updated_customer.postal_address2 + test);
	}

	//THREAD CLASSES
	private class UpdateDetailsRunnable implements Runnable
	{
		Context context;
		HashMap<String, String> user_data;

		public UpdateDetailsRunnable(Context context, HashMap<String, String> user_data)
		{
			this.context = context;
			this.user_data = user_data;
		}

		/**
		 * Worker-thread body of a save: calls updateUserData, turns the reply into either a
		 * success message or an error message, then posts the outcome to the UI thread. An empty
		 * error_message after the try is what selects the success path.
		 */
		public void run()
		{
			String error_message = "";
			String success_message = "";
			String error_code = "";

			// A fresh Customer for each save, assigned on this thread and read later by
			// setUpdateValuesResponse through runOnUiThread.
			updated_customer = new Customer();
			// compileValues never puts name, surname or gender, so those arguments are null, as
			// are values nulled as unchanged; physical_town_id and postal_town_id are each passed
			// twice, and the province slots get null.
			try
			{
				// CUSTOMER UPDATE USER CALL
				ConnectionReturnType result = CustomerHelper.getInstance().updateUserData(
						"GENERAL",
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
						-1);
				
				// Success keeps the server's display message, which may be empty; the default text
				// is supplied after the try.
				if (result.success == true)
				{
					// SUCCESS
					success_message = result.display_message;
				}
				else
				{
					// FAILURE
					try
					{
						error_code = result.error_code;
					}
					catch (Exception e)
					{
					}
					// An empty display message throws on both branches of the timeout check, and
					// the outer catch replaces it with the generic_error string, which the UI
					// callback shows as a toast.
					if ((result.display_message.compareTo("") == 0))
					{
						if (result.error_code.compareTo("connection_timeout") == 0)
							throw new Exception();
						else
							throw new Exception();
					}
					else if (result.display_message.compareTo("") != 0)
						error_message = result.display_message;
						// This assignment and the block after it are not governed by the else if
						// above: once a failure has a non-empty display message, both run.
						error_code = result.error_code;
					{
						try
						{
							// PARSE RESPONSE
							Log.d("RESULT", " " + result.toString());
							// The reply's customer object is parsed so the form can be refreshed;
							// if it or its attribute array is missing, the catch below leaves the
							// server's display message as the error.
							JSONObject temp_object = result.json_reply.getJSONObject("customer");
							Log.d("RESULT", " " + temp_object.toString());
							// GET ATTRIBUTE
							JSONArray temp_object2 = temp_object.getJSONArray("attribute");
							Log.d("RESULT", " " + temp_object2.toString());
							// Check if there is an error message to display
							error_message = "Please review details and click save";

							// Each field is read in its own try so one missing key only blanks
							// that field; each failure stores "" rather than null.
							try
							{
								updated_customer.title = temp_object.getString("title");
							}
							catch (Exception e)
							{
								updated_customer.title = "";
							}
							try
							{
								updated_customer.first_name = temp_object.getString("name");
							}
							catch (Exception e)
							{
								updated_customer.first_name = "";
							}
							try
							{
								updated_customer.last_name = temp_object.getString("surname");
							}
							catch (Exception e)
							{
								updated_customer.last_name = "";
							}
							try
							{
								// Gender and both provinces are set to "" without consulting the
								// reply.
								updated_customer.gender = "";
							}
							catch (Exception e)
							{
								updated_customer.gender = "";
							}
							try
							{
								updated_customer.email = temp_object.getString("email");
							}
							catch (Exception e)
							{
								updated_customer.email = "";
							}
							try
							{
								updated_customer.cell_number = temp_object.getString("mobile");
							}
							catch (Exception e)
							{
								updated_customer.cell_number = "";
							}
							try
							{
								updated_customer.home_number = temp_object.getString("home_number");
							}
							catch (Exception e)
							{
								updated_customer.home_number = "";
							}
							try
							{
								updated_customer.work_number = temp_object.getString("work_number");
							}
							catch (Exception e)
							{
								updated_customer.work_number = "";
							}

							try
							{
								// Physical address fields come from the nested home object and
								// postal ones from postal; when an object is missing, each of its
								// lookups falls back to "".
								updated_customer.physical_address1 = temp_object.getJSONObject("home").getString("line1");
							}
							catch (Exception e)
							{
								updated_customer.physical_address1 = "";
							}
							try
							{
								updated_customer.physical_address2 = temp_object.getJSONObject("home").getString("line2");
							}
							catch (Exception e)
							{
								updated_customer.physical_address2 = "";
							}
							try
							{
								updated_customer.physical_city = temp_object.getJSONObject("home").getString("city");
							}
							catch (Exception e)
							{
								updated_customer.physical_city = "";
							}
							try
							{
								updated_customer.physical_province = "";
							}
							catch (Exception e)
							{
								updated_customer.physical_province = "";
							}
							try
							{
								updated_customer.physical_address_code = temp_object.getJSONObject("home").getString("postalcode");
							}
							catch (Exception e)
							{
								updated_customer.physical_address_code = "";
							}
							try
							{
								updated_customer.physical_address_country = temp_object.getJSONObject("home").getString("country");
							}
							catch (Exception e)
							{
								updated_customer.physical_address_country = "";
							}

							try
							{
								updated_customer.postal_address1 = temp_object.getJSONObject("postal").getString("line1");
							}
							catch (Exception e)
							{
								updated_customer.postal_address1 = "";
							}
							try
							{
								updated_customer.postal_address2 = temp_object.getJSONObject("postal").getString("line2");
							}
							catch (Exception e)
							{
								updated_customer.postal_address2 = "";
							}
							try
							{
								updated_customer.postal_city = temp_object.getJSONObject("postal").getString("city");
							}
							catch (Exception e)
							{
								updated_customer.postal_city = "";
							}
							try
							{
								updated_customer.postal_province = "";
							}
							catch (Exception e)
							{
								updated_customer.postal_province = "";
							}
							try
							{
								updated_customer.postal_code = temp_object.getJSONObject("postal").getString("postalcode");
							}
							catch (Exception e)
							{
								updated_customer.postal_code = "";
							}
							try
							{
								updated_customer.postal_address_country = temp_object.getJSONObject("postal").getString("country");
							}
							catch (Exception e)
							{
								updated_customer.postal_address_country = "";
							}
							try
							{
								updated_customer.user_type = temp_object.getString("user_type");
							}
							catch (Exception e)
							{
								updated_customer.user_type = "";
							}
							try
							{
								// Unlike the nested postal fields, the country id is read from the
								// customer object itself.
								updated_customer.postal_address_country_id = temp_object.getString("country_id");
							}
							catch (Exception e)
							{
								updated_customer.postal_address_country_id = "";
							}
						}
						catch (Exception er)
						{
							// Parsing failures are only logged; error_message keeps whatever it
							// held before the failing step, and fields not yet assigned keep what
							// new Customer() gave them, which setUpdateValuesResponse's null
							// checks cover.
							er.printStackTrace();
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any exception, including the deliberate ones for an empty display message, ends
				// with generic_error as the message.
				Log.e(DEBUG_NAME, "" + e);
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}

			// error_message is empty only when the call succeeded without an exception; every
			// failure sets it through the display message, the review prompt or generic_error.
			if (error_message.compareTo("") != 0)
			{
				// Copied into final locals so the anonymous Runnable can capture them.
				final String temp_error = error_message;
				final String temp_response_code = error_code;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						progress_dialog.dismiss();
						
						// Error code "226" clears back to the Login screen with
						// FLAG_ACTIVITY_CLEAR_TOP and closes this one, whatever the message.
						if(temp_response_code.equals("226"))
						{
							Intent intent = new Intent(UpdatePersonalDetails.this, Login.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							UpdatePersonalDetails.this.finish();
						}
						else if (temp_error.equals(getResources().getString(R.string.generic_error)))
						{// TOAST ERROR
							// The generic error is recognised by comparing text, so a server
							// message equal to generic_error would also take this toast branch.
							showNotificationSingle(temp_error);
						}
						else
						{
							// RESET FIELDS WITH RETURNED VALUES
							setUpdateValuesResponse();
							
							// SHOW RESPONSE MESSAGE
							showError(temp_error);
						}
						
					}
				});

			}
			else
			{
				progress_dialog.dismiss();
				// GO BACK, DATA ALREADY UPDATED
				if (success_message.equals(""))
					success_message = "Details has been updated successfully";
					// Runs whether or not the default text was applied above; setResult(RESULT_OK)
					// reports the update to the caller before finish closes the screen.
					final String mymsg = success_message;
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast msg = Toast.makeText(current_activity, mymsg, Toast.LENGTH_LONG);
							msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
							msg.show();
							setResult(RESULT_OK);
							UpdatePersonalDetails.this.finish();
						}
					});
					
			}

		}
	}

	/**
	 * Worker for OTP requests: asks the server for a code by SMS or email to the chosen value and,
	 * on success, opens ConfirmOTP for it.
	 */
	private class sendOTPRunnable implements Runnable
	{
		Context context;
		/**
		 * Which field ConfirmOTP's result is written back to: the cell field when true, the email
		 * field when false.
		 */
		boolean is_mobile;
		String field;
		/**
		 * Delivery channel, which differs from is_mobile when the preferred field was empty at
		 * click time.
		 */
		boolean sendvia_mobile;

		public sendOTPRunnable(Context context, boolean is_mobile, String field, boolean sendvia_mobile)
		{
			this.context = context;
			this.is_mobile = is_mobile;
			this.sendvia_mobile = sendvia_mobile;
			this.field = field;
		}

		public void run()
		{
			String error_message = "";
			String error_code = "";

			try
			{
				// DECIDE ON SEND VIA TYPE
				String type;
				// sendvia_mobile picks the destination constant; field holds the number or address
				// chosen in updateDetailsClickHandler.
				if (sendvia_mobile == true)
					type = CustomerHelper.OTP_DESTINATION_TYPE_SMS;
				else
					type = CustomerHelper.OTP_DESTINATION_TYPE_EMAIL;

				// CALL SERVER METHOD
				ConnectionReturnType result = CustomerHelper.getInstance().createOTP(type, field, "Android_OTP", "ZA");

				// Success leaves error_message empty, which selects the ConfirmOTP path below.
				if (result.success == true)
				{
					// SUCCESS
				}
				else
				{
					// FAILURE
					try
					{
						error_code = result.error_code;
					}
					catch (Exception e)
					{
					}
					// Same handling as the save worker: an empty display message throws and
					// becomes generic_error.
					if ((result.display_message.compareTo("") == 0))
					{
						if (result.error_code.compareTo("connection_timeout") == 0)
							throw new Exception();
						else
							throw new Exception();
					}
					else if (result.display_message.compareTo("") != 0)
						error_message = result.display_message;
						// Runs for every failure that reaches this point, not only under the else
						// if above.
						error_code = result.error_code;
				}

			}
			catch (Exception e)
			{
				Log.e(DEBUG_NAME, "" + e);
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}

			if (error_message.compareTo("") != 0)
			{
				final String temp_error = error_message;
				final String temp_response_code = error_code;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						progress_dialog.dismiss();
						
						// Code "226" returns to Login; every other error, generic_error included,
						// is shown inline rather than as a toast.
						if(temp_response_code.equals("226"))
						{
							Intent intent = new Intent(UpdatePersonalDetails.this, Login.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							UpdatePersonalDetails.this.finish();
						}
						else
						{
							showError(temp_error);
						}
					}
				});
			}
			else
			{
				progress_dialog.dismiss();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Passes the current text of both fields so ConfirmOTP has the number and
						// address as typed now; its result arrives in onActivityResult under
						// CALLBACK_CONFIRM_OTP_GENERAL.
						Intent intent = new Intent(current_activity, ConfirmOTP.class);
						intent.putExtra("fi.melvono.tfg.screen.confirmotp.is_mobile", is_mobile);
						intent.putExtra("fi.melvono.tfg.screen.confirmotp.send", sendvia_mobile);
						intent.putExtra("fi.melvono.tfg.screen.confirmotp.mobile_number",
								"" + ((EditText) current_activity.findViewById(R.id.update_details_cell_numbers)).getText());
						intent.putExtra("fi.melvono.tfg.screen.confirmotp.email",
								"" + ((EditText) current_activity.findViewById(R.id.update_details_email)).getText());
						startActivityForResult(intent, VariableManager.CALLBACK_CONFIRM_OTP_GENERAL);
					}
				});

			}

		}
	}
	
}
