package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.LoginHelper;

/**
 * Second sign-up step. It shows the activation notice and lets the user resend the SMS, request a
 * forgotten password or log in. The cell number and password from Signup1 are kept only for the
 * resend. The final result is reported back to Signup1.
 */
public class Signup2 extends CustomActivity {
	private static final String DEBUG_NAME = "[Signup2]";
	private CustomActivity current_activity;

	// signup1 data
	private String signup1_username;
	private String signup1_password;

	// display phase data
	private int current_phase;

	private ProgressDialog progress_dialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup2);
		setCustomTitle("Acme - New User Sign-up");
		setLogoIconClickable(false);
		showMessageIcon(false);

		current_activity = this;

		// When the activity is recreated, the phase and the Signup1 credentials come from the
		// saved bundle. The intent extras are read only on the first creation.
		if (savedInstanceState != null) {
			current_phase = savedInstanceState.getInt("current_phase");
			signup1_username = savedInstanceState.getString("signup1_username");
			signup1_password = savedInstanceState.getString("signup1_password");
		} else {
			current_phase = 1;
			signup1_username = getIntent().getStringExtra("fi.melvono.tfg.screen.signup2.username");
			signup1_password = getIntent().getStringExtra("fi.melvono.tfg.screen.signup2.password");
		}

		// underline the links
		TextView temp_text_view = (TextView) findViewById(R.id.signup2_notice_bottom_text);
		// Underlining makes both texts look like links. setPhase2 removes the underline from the
		// bottom text again.
		temp_text_view.setPaintFlags(temp_text_view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		temp_text_view = (TextView) findViewById(R.id.signup2_forgot_password);
		temp_text_view.setPaintFlags(temp_text_view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// Only phases 1 and 2 are handled. Any other value leaves the layout as it was inflated.
		if (current_phase == 1)
			setPhase1();
		else if (current_phase == 2)
			setPhase2();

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
		((EditText) findViewById(R.id.signup2_username)).setText("0830000002");
		((EditText) findViewById(R.id.signup2_password)).setText("43666");
	}

	/**
	 * These keys must match the ones read back in onCreate. Saving current_phase keeps the resend
	 * link disabled after recreation once phase 2 is reached.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i(DEBUG_NAME, "saving instance state " + savedInstanceState);
		savedInstanceState.putInt("current_phase", current_phase);
		savedInstanceState.putString("signup1_username", signup1_username);
		savedInstanceState.putString("signup1_password", signup1_password);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Phase 1: the bottom text acts as the resend-SMS link.
	 */
	private void setPhase1() {
		current_phase = 1;

		((LinearLayout) findViewById(R.id.signup2_layout_notice_single)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.signup2_layout_notice_double)).setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.signup2_layout_notice_error)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.signup2_notice_top_text1)).setText("Activate your profile.");
		((TextView) findViewById(R.id.signup2_notice_top_text2)).setText("We have sent an activation SMS to your mobile number. "
				+ "Please click the link in the SMS to activate your new profile. Once activated, please login below.");
		((TextView) findViewById(R.id.signup2_notice_bottom_text)).setText("Haven't received it? Resend SMS");
		((EditText) findViewById(R.id.signup2_password)).setVisibility(View.VISIBLE);
	}

	/**
	 * Phase 2: the SMS has already been resent once. The bottom text becomes plain call-centre
	 * text, and the click handler no longer resends because current_phase is not 1.
	 */
	private void setPhase2() {
		current_phase = 2;

		((LinearLayout) findViewById(R.id.signup2_layout_notice_single)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.signup2_layout_notice_double)).setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.signup2_layout_notice_error)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.signup2_notice_top_text1)).setText("Activation SMS resent.");
		((TextView) findViewById(R.id.signup2_notice_top_text2)).setText("We have sent an activation sms to your mobile number. Please click the "
				+ "link in the sms to activate your new profile. Once activated, please login below.");
		((TextView) findViewById(R.id.signup2_notice_bottom_text)).setText("If you still haven't received your SMS, please phone our call-center on "
				+ "0800 000000");
		((EditText) findViewById(R.id.signup2_password)).setVisibility(View.VISIBLE);

		// remove link
		((TextView) findViewById(R.id.signup2_notice_bottom_text)).setPaintFlags(((TextView) findViewById(R.id.signup2_notice_bottom_text)).getPaintFlags()
				& ~Paint.UNDERLINE_TEXT_FLAG);
	}

	public void signup2ClickHandler(View v) {
		switch (v.getId()) {
		// A resend is attempted only in phase 1, so a successful resend can happen at most once.
		case R.id.signup2_notice_bottom_text: // [Hav'nt recieved SMS]
			MiscHelper.hideIMEKeyboard(this);

			// check for current phase, for resend
			if (current_phase == 1) {
				// attempt to resend an sms
				progress_dialog = ProgressDialog.show(Signup2.this, getResources().getString(R.string.default_connection_busy), "Resending SMS", true);
				Thread thread = new Thread(null, new ResendRunnable(Signup2.this), "ResendThread");
				thread.start();
			}
			break;
		case R.id.signup2_forgot_password: // [Forgot password]
			MiscHelper.hideIMEKeyboard(this);

			// check for valid cell number
			String error_list = "";
			String username = "" + ((EditText) findViewById(R.id.signup2_username)).getText();
			// A cell number must be exactly 10 characters and start with '0', for example
			// "0830000002". The other characters are not checked.
			if (username.length() != 10 || username.charAt(0) != '0')
				error_list += "Please enter your cell number before selecting forgotten password\n";

			if (error_list.compareTo("") != 0) {
				showError(error_list);
				return;
			}

			// start the generate password process
			progress_dialog = ProgressDialog.show(Signup2.this, getResources().getString(R.string.default_connection_busy), "Generating OTP", true);
			Thread thread = new Thread(null, new ResetPasswordRunnable(Signup2.this, username), "ResetThread");
			thread.start();
			break;
		case R.id.signup2_button_next: // [Next]
			MiscHelper.hideIMEKeyboard(this);

			// check for valid username and password
			error_list = "";
			username = "" + ((EditText) findViewById(R.id.signup2_username)).getText();
			String password = "" + ((EditText) findViewById(R.id.signup2_password)).getText();

			// check username
			if (username.length() != 10 || username.charAt(0) != '0')
				error_list += "Invalid cell number\n";
			

			// check password
			if (password.length() == 0)
				error_list += "Please provide your password\n";

			if (error_list.compareTo("") != 0) {
				showError(error_list + "Please try again");
				return;
			}

			// start the login process
			progress_dialog = ProgressDialog.show(Signup2.this, getResources().getString(R.string.default_connection_busy), "Logging in", true);
			// The password is not passed in. LoginRunnable reads it from the field when it runs.
			Thread t1 = new Thread(null, new LoginRunnable(Signup2.this, username), "LoginThread");
			t1.start();
			break;
		};
	}

	// error management
	private void showError(String message) {
		((TextView) findViewById(R.id.signup2_notice_error_text)).setText(message);
		((RelativeLayout) findViewById(R.id.signup2_layout_notice_error)).setVisibility(View.VISIBLE);
	}

	/**
	 * Request code 0 is ResetPassword. Only RESULT_OK finishes this screen. Any other result
	 * leaves the user here to try again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VariableManager.CALLBACK_RESET_PASSWORD_GENERAL) {
			// returned from reset password screen
			if (resultCode == RESULT_OK) {
				// tell signup1 that all went okay
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == VariableManager.CALLBACK_SIGNUP3_GENERAL) {
			// Both outcomes finish this screen so that Signup1 receives a result and can finish as
			// well.
			if (resultCode == RESULT_OK) {
				// tell signup1 that all went okay
				setResult(RESULT_OK);
				finish();
			} else {
				// tell signup1 that the process failed so that signup1 can
				// also stop itself
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * Logs in with the typed cell number. On success it opens Signup3 with request code 3, whose
	 * result is then reported to Signup1.
	 */
	private class LoginRunnable implements Runnable {
		Context context;
		String username;

		public LoginRunnable(Context context, String username) {
			this.context = context;
			this.username = username;
		}

		public void run() {
			String response_code = "";
			String error_message = "";

			try {
				// retrieve password
				String password = "" + ((EditText) findViewById(R.id.signup2_password)).getText();

				// perform login through login manager
				ConnectionReturnType result = LoginHelper.getInstance().doLogin(username, password);

				// check if result was successfull
				if (!result.success) {
					// unsuccessfull!

					// check if there was a display_message
					if (result.display_message.compareTo("") == 0) {
						// no message - check error code
						if (result.error_code.compareTo("connection_timeout") == 0)
							throw new Exception();
						// A failed result with an empty display_message ends up as the generic
						// error through the catch.
						throw new Exception();
					}

					// set to display message
					response_code = result.error_code;
					error_message = result.display_message;
				}
			} catch (Exception e) {
				Log.e(DEBUG_NAME, "" + e);
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}

			// check if error occurred
			if (error_message.compareTo("") != 0) {
				final String temp_response_code = response_code;
				final String temp_error = error_message;
				runOnUiThread(new Runnable() {
					public void run() {
						// remove progress dialog
						progress_dialog.dismiss();

						// check if it was an inactive account error
						if (temp_response_code.compareTo("inactive account") == 0) {
							// inactive account error
							showError("Your profile has not been activated yet.");
						} else {
							// generic error - just show the message
							showError(temp_error);
						}
					}
				});
			} else {
				// successfull login
				runOnUiThread(new Runnable() {
					public void run() {
						// remove progress dialog
						progress_dialog.dismiss();

						// Recorded as the last logged-in user before Home starts.
						PersistentHelper.setLastLoggedInUsername(username);

						// tell signup1 that the whole signup process was
						// successfull
						setResult(RESULT_OK);

						// continue to the personal details step
						Intent i1 = new Intent(Signup2.this, Signup3.class);
						i1.putExtra("FirstLogin", true);
						i1.putExtra("fi.melvono.tfg.screen.signup3.cell_number", username);
						startActivityForResult(i1, VariableManager.CALLBACK_SIGNUP3_GENERAL);
					}
				});
			}
		}
	}

	/**
	 * Repeats the registration call with the stored Signup1 credentials and an empty card number.
	 * On success it moves the screen to phase 2.
	 */
	private class ResendRunnable implements Runnable {
		Context context;

		public ResendRunnable(Context context) {
			this.context = context;
		}

		public void run() {
			String error_message = "";

			try {
				// make register connection manager call
				ConnectionReturnType result = LoginHelper.getInstance().doRegister(signup1_username, signup1_password, "GENERAL",
						"ZA", signup1_username, "", true);

				// check if result was successfull
				if (!result.success) {
					// unsuccessfull!

					// check if there was a display_message
					if (result.display_message.compareTo("") == 0) {
						// no message - check error code
						if (result.error_code.compareTo("connection_timeout") == 0)
							throw new Exception();
						throw new Exception();
					}

					// set to display message
					error_message = result.display_message;
				}
			} catch (Exception e) {
				Log.e(DEBUG_NAME, "" + e);
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}

			// check if error occurred
			if (error_message.compareTo("") != 0) {
				final String temp_error = error_message;
				runOnUiThread(new Runnable() {
					public void run() {
						// remove progress dialog
						progress_dialog.dismiss();

						// display errors
						showError(temp_error);
					}
				});
			} else {
				// SMS resent, continue to next phase
				runOnUiThread(new Runnable() {
					public void run() {
						// remove progress dialog
						progress_dialog.dismiss();

						// set phase 2 here
						setPhase2();
					}
				});
			}
		}
	}

	/**
	 * Requests a password reset for the given username. On success it opens ResetPassword with
	 * request code 0.
	 */
	private class ResetPasswordRunnable implements Runnable {
		Context context;
		String username;

		public ResetPasswordRunnable(Context context, String username) {
			this.context = context;
			this.username = username;
		}

		public void run() {
			String error_message = "";

			try {
				// request password reset
				ConnectionReturnType result = LoginHelper.getInstance().resetPassword(username);

				// check if result was successfull
				if (!result.success) {
					// unsuccessfull!

					// check if there was a display_message
					if (result.display_message.compareTo("") == 0) {
						// no message - check error code
						if (result.error_code.compareTo("connection_timeout") == 0)
							throw new Exception();
						throw new Exception();
					}

					// set error code and display message
					String error_code = result.error_code;
					error_message = result.display_message;
				}
			} catch (Exception e) {
				Log.e(DEBUG_NAME, "" + e);
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}

			// check if error occurred
			if (error_message.compareTo("") != 0) {
				final String temp_error = error_message;
				runOnUiThread(new Runnable() {
					public void run() {
						// remove progress dialog
						progress_dialog.dismiss();

						// display errors
						showError(temp_error);
					}
				});
			} else {
				// successfully reset password, continue to next step
				runOnUiThread(new Runnable() {
					public void run() {
						// remove progress dialog
						progress_dialog.dismiss();

						Intent i1 = new Intent(Signup2.this, ResetPassword.class);
						i1.putExtra("fi.melvono.tfg.screen.rp.continue_to_login", true);
						// ResetPassword receives the cell number as currently typed. It is read
						// here on the UI thread.
						i1.putExtra("fi.melvono.tfg.screen.rp.mobile", "" + ((EditText) findViewById(R.id.signup2_username)).getText());
						startActivityForResult(i1, VariableManager.CALLBACK_RESET_PASSWORD_GENERAL);
					}
				});
			}
		}
	}
}
