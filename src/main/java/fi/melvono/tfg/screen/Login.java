/*
 * Runs the login screen and the three server calls it can trigger, each on its own worker thread
 * with the outcome posted back to the UI thread. onCreate clears the cached session data in
 * PersistentHelper and prefills the username, using test data in debug mode. The login and
 * forgotten-password buttons check the cell number locally, show a progress dialog, and start
 * LoginRunnable or ResetPasswordRunnable. Success opens Home or ResetPassword for a result;
 * failure shows an inline notice. A not-activated login (code 028) starts sendOTPRunnable to
 * re-register, and onActivityResult closes Login when sign-up, reset or Home ask it to.
 */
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

import java.util.ArrayList;

public class Login extends CustomActivity{
	private static final String DEBUG_NAME = "[Login]";

	private CustomActivity current_activity;
	/**
	 * Created by a button handler just before its worker starts, and dismissed by that worker's
	 * UI-thread callback.
	 */
	private ProgressDialog progress_dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		setCustomTitle("Login");
		current_activity = this;
		// Reset on every creation, so a flag left set earlier cannot make this new Login close on
		// its first resume.
		VariableManager.finish_login = false;

		setLogoIconClickable(false);
		showMessageIcon(false);

		//Clear cached session data
		PersistentHelper.accountCardsList = null;
		// Session caches are cleared each time this screen is created. Most become null or false,
		// but the two statement lists become new empty lists.
		PersistentHelper.accountList = null;
		PersistentHelper.magazineList = null;
		PersistentHelper.insuranceList = null;
		PersistentHelper.voucherOfferList = null;
		PersistentHelper.voucherRewardsList = null;
		PersistentHelper.accounts = false;
		PersistentHelper.rewards = false;
		PersistentHelper.subscriber_name = null;
		PersistentHelper.total_savings = null;
		PersistentHelper.expVoucherList = null;
		PersistentHelper.usedVoucherList = null;
		PersistentHelper.statementList = new ArrayList<>();
		PersistentHelper.statementDateList = new ArrayList<>();
		PersistentHelper.comPreferences = null;
		PersistentHelper.registered_accounts = null;
		PersistentHelper.registered_airtime = null;

		TextView temp_text_view = (TextView) findViewById(R.id.login_forgot_password);
		// ORs in the underline flag so the existing paint flags are kept.
		temp_text_view.setPaintFlags(temp_text_view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		// In debug mode both fields get fixed test values. Otherwise only the username is
		// prefilled, with the value LoginRunnable stores after a successful login.
		if(VariableManager.debug_mode)
			populateWithTestData();
		else
			((EditText)findViewById(R.id.login_username)).setText(PersistentHelper.getLastLoggedInUsername());
	}


	@Override
	public void onResume() {
		super.onResume();

		// A shared flag that another screen can set to make Login close. It is cleared before
		// finishing so that it cannot also close the next Login.
		if(VariableManager.finish_login){
			VariableManager.finish_login = false;
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	// Releases the progress dialog, so a login or reset still running when the screen goes does not
	// leak its window; the worker's later dismiss is then a no-op.
	@Override
	public void onDestroy() {
		if(progress_dialog != null)
			progress_dialog.dismiss();
		super.onDestroy();
	}

	private void populateWithTestData() {
		//TODO:: Edit test data if necessary
		((EditText)findViewById(R.id.login_username)).setText("0821234567");
		((EditText)findViewById(R.id.login_password)).setText("TEST_PASSWORD_PLACEHOLDER");
	}

	public void loginClickHandler(View view) {
		Intent login_intent;

		switch(view.getId()) {
		case R.id.login_button_sign_up:
			MiscHelper.hideIMEKeyboard(this);			

			login_intent = new Intent(this, Signup1.class);
			// Request code 0 is shared with the reset-password screen, and onActivityResult closes
			// Login on RESULT_OK from either of them.
			startActivityForResult(login_intent, 0);
			break;
		case R.id.login_forgot_password:
			MiscHelper.hideIMEKeyboard(this);
			
			String error_list="";
			final String username = ""+((EditText)findViewById(R.id.login_username)).getText();

			// A cell number must be exactly 10 characters and start with '0'. An empty field fails
			// on the length test before charAt(0) is reached, so it cannot throw. Nine digits, or
			// ten starting with '8', are rejected; the characters after the first are not checked.
			if(username.length()!=10 || username.charAt(0)!='0')
				error_list+="Please enter your cell number before selecting forgotten password\n";

			if(error_list.compareTo("")!=0)
				showNotificationSingle(error_list+"Please try again");
			else{
				progress_dialog = ProgressDialog.show(Login.this, getResources().getString(R.string.default_connection_busy), "Generating OTP", true);
				// Only the username is handed to the worker; the reset call needs nothing else.
				Thread thread =  new Thread(null, new ResetPasswordRunnable(this, username), "ResetThread");
				thread.start();				
			}
			
			break;
		case R.id.login_button_login:
			MiscHelper.hideIMEKeyboard(this);
			error_list = "";
			// Declared under a new name because both cases share the switch's scope, while
			// error_list is simply reused and reset.
			final String username1 = ""+((EditText)findViewById(R.id.login_username)).getText();
			final String password = ""+((EditText)findViewById(R.id.login_password)).getText();

			// Both checks always run, so an empty form shows both lines followed by "Please try
			// again".
			if(username1.length()!=10 || username1.charAt(0)!='0')
				error_list+="Invalid cell number\n";

			if(password.length()==0)
				error_list+="Please provide your password\n";

			if(error_list.compareTo("")!=0)
				showNotificationSingle(error_list+"Please try again");
			else{
				progress_dialog = ProgressDialog.show(Login.this, getResources().getString(R.string.default_connection_busy), "Logging in", true);
				// The password is not passed in; LoginRunnable reads it from the field itself.
				Thread thread =  new Thread(null, new LoginRunnable(this, username1), "LoginThread");
				thread.start();

			}
			break;
		}
	}

	private void hideNotifications() {
		((RelativeLayout)findViewById(R.id.login_layout_notice_single)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.login_layout_notice_double)).setVisibility(View.GONE);
	}

	/**
	 * Only one notice layout is visible at a time, because each show method hides the other
	 * layout.
	 */
	private void showNotificationSingle(String text) {
		((TextView)findViewById(R.id.login_notice_single_text)).setText(text);

		((RelativeLayout)findViewById(R.id.login_layout_notice_single)).setVisibility(View.VISIBLE);
		((LinearLayout)findViewById(R.id.login_layout_notice_double)).setVisibility(View.GONE);
	}

	private void showNotificationDouble(String text_top1, String text_top2, String text_bottom) {
		((TextView)findViewById(R.id.login_notice_top_text1)).setText(text_top1);
		((TextView)findViewById(R.id.login_notice_top_text2)).setText(text_top2);
		((TextView)findViewById(R.id.login_notice_bottom_text)).setText(text_bottom);

		((RelativeLayout)findViewById(R.id.login_layout_notice_single)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.login_layout_notice_double)).setVisibility(View.VISIBLE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 covers sign-up and reset password, where RESULT_OK closes Login. CALLBACK_LOGIN is
		// Home. 1 does nothing.
		switch(requestCode) {
		case 0: //Sign up or reset password result
			if(resultCode==RESULT_OK) { 
				finish();
			}
			break;
		case 1:
			break;
		case VariableManager.CALLBACK_LOGIN: //Home screen result
			if(resultCode==RESULT_OK) {
				// The close-app extra defaults to false, so a RESULT_OK from Home without that
				// extra leaves Login open.
				if(data.getBooleanExtra("fi.melvono.tfg.screen.home.do_close_app", false)) {
					finish();
				}
			}
			break;
		}
	}
	
	private class LoginRunnable implements Runnable {
		Context context;
		String username;

		public LoginRunnable(Context context, String username) {
			super();
			this.context = context;
			this.username = username;
		}

		@Override
		public void run() {
			String response_code="";
			String error_message="";
			String password="";

			try {				
				//Get details from fields
				password = "" + ((EditText) Login.this.findViewById(R.id.login_password)).getText();

				//Perform server call
				ConnectionReturnType result = LoginHelper.getInstance().doLogin(username, password);

				//Handle result
				if(result.success==false) {
					// A failure with no display message throws before response_code is set. In
					// that case the generic error is shown with an empty code, so the 028 branch
					// below is only reached when the server sent a message.
					if(result.display_message.compareTo("")==0) {
						if(result.error_code.compareTo("connection_timeout")==0) {
							throw new Exception();
						}
						else {
							throw new Exception();
						}
					}
					response_code = result.error_code;
					error_message = result.display_message;
				}
			}
			catch(Exception e) {
				Log.e(DEBUG_NAME, ""+e);
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}

			//Check if an error occurred
			if(error_message.compareTo("")!=0) {
				final String temp_response_code = response_code;
				final String temp_error = error_message;
				final String pass = password;
				Login.this.runOnUiThread(new Runnable () {
					public void run() {
						progress_dialog.dismiss();
						// Code 028 means the profile is not activated. A re-registration with the
						// typed password is sent in the background, and the double notice explains
						// that the SMS has been resent.
						if(temp_response_code.compareTo("028")==0)	{ //not activated
							//Send OTP
							Thread mythread = new Thread(null, new sendOTPRunnable(username,pass), "SendOTPThread");
							mythread.start();

							showNotificationDouble(temp_error, "We've resent your activation SMS to your mobile number. Please click on the link in the SMS to activate your profile. Once activated, please log in below.", "If you still haven't received your SMS, please phone our call-centre on 0800 000000");
						}
						else
							showNotificationSingle(temp_error);
					}
				});
			}

			//If no error occurred, go to home screen
			else {
				Login.this.runOnUiThread(new Runnable() {
					public void run() {
						progress_dialog.dismiss();
						
						//save last logged-in username
						PersistentHelper.setLastLoggedInUsername(username);
						
						// The username has been saved for the next prefill before Home opens. Home
						// receives FirstLogin set to true, and its result comes back under
						// CALLBACK_LOGIN.
						Intent home_intent = new Intent(Login.this, Home.class);
						home_intent.putExtra("FirstLogin",true);
						startActivityForResult(home_intent, VariableManager.CALLBACK_LOGIN);
					}
				});
			}
		}
	}
	
	private class ResetPasswordRunnable implements Runnable {
		Context context;
		String username;

		public ResetPasswordRunnable(Context context, String username) {
			super();
			this.context = context;
			this.username = username;
		}

		@Override
		public void run() {
			String error_message="";

			try {
				//Perform server call
				ConnectionReturnType result = LoginHelper.getInstance().resetPassword(username);

				//Handle result
				if(result.success==false) {
					// Same failure rules as the login call: without a display message the generic
					// error is shown.
					if(result.display_message.compareTo("")==0) {
						if(result.error_code.compareTo("connection_timeout")==0) {
							throw new Exception();
						}
						else {
							throw new Exception();
						}
					}
					String error_code = result.error_code;
					error_message = result.display_message;
				}
			}
			catch(Exception e) {
				Log.e(DEBUG_NAME, ""+e);
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}

			//Check if an error occurred
			if(error_message.compareTo("")!=0) {
				final String temp_error = error_message;
				Login.this.runOnUiThread(new Runnable () {
					public void run() {
						progress_dialog.dismiss();

						showNotificationSingle(temp_error);
					}
				});
			}

			//If no error occurred, go to reset password screen
			else {
				Login.this.runOnUiThread(new Runnable() {
					public void run() {
						progress_dialog.dismiss();

						Intent reset_intent = new Intent(Login.this, ResetPassword.class);
						// The mobile extra is read again from the username field, on the UI
						// thread, at the moment the reset screen opens.
						reset_intent.putExtra("fi.melvono.tfg.screen.rp.mobile", ""+((EditText)findViewById(R.id.login_username)).getText());
						startActivityForResult(reset_intent, 0);
					}
				});
			}
		}
	}


	/**
	 * Resends the activation SMS by re-registering with the credentials of the failed login. The
	 * username goes in both the first and the fifth argument, alongside the fixed "GENERAL" and
	 * "ZA" values.
	 */
	private class sendOTPRunnable implements Runnable {

		String username;
		String password;

		public sendOTPRunnable(String username, String pass) {
			super();
			this.username = username;
			password = pass;
		}

		@Override
		public void run() {

			String error_message="";

			try{
				//Perform server call
				ConnectionReturnType result = LoginHelper.getInstance().doReRegister(username, password, "GENERAL", "ZA", username, "");

				if(result.success==false){
					if(result.display_message.compareTo("")==0) {
						if(result.error_code.compareTo("connection_timeout")==0) {
							throw new Exception();
						}
						else {
							throw new Exception();
						}
					}
					error_message = result.display_message;
				}
			}
			catch(Exception e){
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}

			// Only a failure reaches the user. It replaces the double notice with a single one,
			// while success leaves the 028 explanation on screen.
			if(error_message.compareTo("")!=0) {
				final String temp_error = error_message;
				Login.this.runOnUiThread(new Runnable() {
					public void run() {
						showNotificationSingle(temp_error);
					}
				});
			}
		}
	}
}
