/*
 * First sign-up screen: it checks the cell number, card number, password, confirmation and terms
 * checkbox, then registers the account on a background thread. The click handler validates on the
 * UI thread. If every check passes, it shows a progress dialog and starts CreateAccountRunnable,
 * which calls the register helper and posts back to the UI thread. That callback dismisses the
 * dialog and either shows the error or opens Signup2 with the username and password. Signup2's
 * outcome returns through onActivityResult, and this screen then finishes with that same outcome.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.LoginHelper;

public class Signup1 extends CustomActivity {
	/**
	 * Log tag used when the register step throws.
	 */
	private static final String DEBUG_NAME = "[Signup1]";
	/**
	 * Shown by the click handler before the worker thread starts, and dismissed only from the
	 * runnable's UI-thread callbacks.
	 */
	private ProgressDialog progress_dialog;
	private CustomActivity current_activity;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup1);
		setCustomTitle("Sign-up");
		setLogoIconClickable(false);
		showMessageIcon(false);

		current_activity = this;
		
		// Fills the form only when the debug flag is set, so Next can be pressed without typing.
		if (VariableManager.debug_mode)
			populateWithTestData();
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}
	
	private void populateWithTestData() {
		// username
		((EditText) findViewById(R.id.signup1_username)).setText("0830000001");
		// card number
		((EditText) findViewById(R.id.signup1_card_number)).setText("1");
		// password
		((EditText) findViewById(R.id.signup1_password)).setText("12345");
		// confirm password
		((EditText) findViewById(R.id.signup1_password_confirm)).setText("12345");
	}

	public void signup1ClickHandler(View v) {
		switch (v.getId()) {
		// Tapping the terms text opens TandC; the checkbox itself is read only when Next is
		// pressed.
		case R.id.signup3_checkbox_terms_text: // [T&C]
			MiscHelper.hideIMEKeyboard(this);

			// show terms and conditions
			Intent i1 = new Intent(this, TandC.class);
			i1.putExtra("fi.melvono.tfg.tandc.tc", "NULL");
			startActivity(i1);
			break;
		case R.id.signup1_button_next: // [ NEXT ]
			MiscHelper.hideIMEKeyboard(this);

			// ensure all details present and correct
			String error_list = "";
			// Prefixing with "" turns each field's Editable into a String.
			String username = "" + ((EditText) findViewById(R.id.signup1_username)).getText();
			String card_number = "" + ((EditText) findViewById(R.id.signup1_card_number)).getText();
			String password = "" + ((EditText) findViewById(R.id.signup1_password)).getText();
			String password_confirm = "" + ((EditText) findViewById(R.id.signup1_password_confirm)).getText();

			// validate cell number
			if (username.length() == 0)
				error_list += "Invalid cell number\n";

			// validate card number
			if (card_number.length() == 0)
				error_list += "Invalid card number\n";

			// validate password
			if (password.length() == 0)
				error_list += "Invalid password\n";

			// validate confirm password
			if (password_confirm.compareTo(password) != 0)
				error_list += "Password and confirm password do not match\n";

			// validate T&C's checkbox
			if (!((CheckBox) findViewById(R.id.signup3_checkbox_terms)).isChecked())
				error_list += "Please accept terms and conditions before proceeding\n";

			// check if errors occurred
			if (error_list.compareTo("") != 0) {
				// Errors accumulate instead of stopping at the first one. For example, an empty
				// cell number with confirmation 1234 against password 12345 gives two lines plus
				// "Please try again". Cell and card numbers are only checked for emptiness. Two
				// empty passwords match each other but still add "Invalid password".
				showError(error_list + "Please try again");
				return;
			}

			// call server to create account
			progress_dialog = ProgressDialog.show(Signup1.this, getResources().getString(R.string.default_connection_busy), "Creating account", true);
			// The register call runs off the UI thread; results come back through runOnUiThread.
			Thread thread = new Thread(null, new CreateAccountRunnable(Signup1.this), "CreateAccountThread");
			thread.start();
			break;
		};
	}

	/**
	 * Scrolls the main ScrollView to the top before filling and showing the error banner.
	 */
	private void showError(String message) {
		((ScrollView) findViewById(R.id.signup1_layout_main)).fullScroll(ScrollView.FOCUS_UP);
		((TextView) findViewById(R.id.signup1_notice_error_text)).setText(message);
		((RelativeLayout) findViewById(R.id.signup1_layout_notice_error)).setVisibility(View.VISIBLE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only Signup2's result is handled; other request codes are ignored.
		if (requestCode == VariableManager.CALLBACK_SIGNUP2_GENERAL) {
			if (resultCode == RESULT_OK) {
				// account created and login successful, continue to home
				// page
				setResult(RESULT_OK);
				finish();
			} else {
				// account created but login failed but cancel signup
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	private class CreateAccountRunnable implements Runnable {
		Context context;

		public CreateAccountRunnable(Context context) {
			this.context = context;
		}

		/**
		 * Reads the fields again from the views instead of receiving them from the click handler.
		 */
		public void run() {
			// An empty error_message means success; any non-empty value takes the error branch
			// below.
			String error_message = "";
			String username = "";
			String password = "";

			// The register call passes the username twice, along with the fixed values "GENERAL"
			// and "ZA".
			try {
				// retrieve username
				username = "" + ((EditText) findViewById(R.id.signup1_username)).getText();

				// retrieve card number
				String card_number = "" + ((EditText) findViewById(R.id.signup1_card_number)).getText();

				// retrieve password
				password = "" + ((EditText) findViewById(R.id.signup1_password)).getText();

				// make register connection manager call
				ConnectionReturnType result = LoginHelper.getInstance().doRegister(username, password, "GENERAL", "ZA", username,
						card_number);

				// check if result was successfull
				if (!result.success) {
					// unsuccessfull!

					// check if there was a display_message
					if (result.display_message.compareTo("") == 0) {
						// no message - check error code
						if (result.error_code.compareTo("connection_timeout") == 0)
							throw new Exception();
						// A failed result without a display message becomes an exception, so the
						// catch swaps in the generic error text. A failed result with a message
						// shows that message instead.
						throw new Exception();
					}

					// set to display message
					error_message = result.display_message;
				}
			} catch (Exception e) {
				Log.e(DEBUG_NAME, "" + e);
				e.printStackTrace();
				// Any exception, whether from reading views or from the register call, ends with
				// the generic error string.
				error_message = getResources().getString(R.string.generic_error);
			}

			// check if error occurred
			if (error_message.compareTo("") != 0) {
				// Copied into a final local so the anonymous UI runnable can capture it.
				final String temp_error = error_message;
				// Dismissing the dialog and changing views go through runOnUiThread because run
				// executes on the worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// remove progress dialog
						progress_dialog.dismiss();

						// display errors
						showError(temp_error);
					}
				});
			} else {
				final String temp_password = password;
				final String temp_username = username;
				// successfully created account, continue to next step
				runOnUiThread(new Runnable() {
					public void run() {
						// remove progress dialog
						progress_dialog.dismiss();

						Intent i1 = new Intent(Signup1.this, Signup2.class);
						i1.putExtra("fi.melvono.tfg.screen.signup2.username", temp_username);
						i1.putExtra("fi.melvono.tfg.screen.signup2.password", temp_password);
						// This request code matches the check in onActivityResult, which finishes
						// this screen once Signup2 returns.
						startActivityForResult(i1, VariableManager.CALLBACK_SIGNUP2_GENERAL);
					}
				});
			}
		}
	}
}
