/*
 * Drives the reset screen through two display phases held in current_phase, saved and restored
 * together with continue_to_login and mobile_number so a recreated activity returns to the same
 * phase. Server calls run on background threads in three Runnable classes that report back through
 * runOnUiThread and share the single progress_dialog field, which each UI step dismisses. Tapping
 * the bottom notice in phase 1 runs ResendRunnable, whose success switches to phase 2. The submit
 * button validates the fields and runs setPasswordRunnable, which on success may chain into
 * LoginRunnable.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.LoginHelper;

/**
 * Password reset by One Time PIN. Phase 1 asks for the PIN already sent; phase 2 is shown after a
 * resend. Submitting sets the new password, then, unless continue_to_login is false, logs in with
 * mobile_number and that password, and opens Home.
 */
public class ResetPassword extends CustomActivity {
	
	private static final String DEBUG_NAME = "[ResetPassword]";
	/**
	 * Used as the username for both the resend request and the follow-up login; empty when neither
	 * saved state nor the intent supplies it.
	 */
	public String mobile_number;
	public int current_phase;
	public boolean continue_to_login;
	private CustomActivity current_activity;
	private ProgressDialog progress_dialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        setCustomTitle("Reset Password");
        setLogoIconClickable(false);
        showMessageIcon(false);
        current_activity = this;
        // Saved state takes priority for phase and mobile number, so after recreation the phase-2
        // text is shown again.
        if (savedInstanceState != null) {
        	current_phase = savedInstanceState.getInt("current_phase");
        	continue_to_login = savedInstanceState.getBoolean("continue_to_login");
        	mobile_number = savedInstanceState.getString("mobile_number");
        } else {
        	current_phase = 1;
        	continue_to_login = true;
        	mobile_number = "";
        }
        // The intent extra is read on every creation, so when present it overrides the restored
        // continue_to_login; the current value is only the fallback.
        continue_to_login = getIntent().getBooleanExtra("fi.melvono.tfg.screen.rp.continue_to_login", continue_to_login);
        // The intent's number is used only when saved state gave none; a missing extra becomes ""
        // rather than null, so the saved value and this compareTo on a later recreation stay
        // non-null.
        if(mobile_number.compareTo("") == 0) {
        	mobile_number = getIntent().getStringExtra("fi.melvono.tfg.screen.rp.mobile");
        	if (mobile_number == null){
        		mobile_number = "";
        	}
        }
        if (current_phase == 1) {
			setPhase1();
		} else {
			setPhase2();
		}
    }
    
    public void onResume() {
    	super.onResume();
	}
    
	public void onPause() {
		super.onPause();
	}
	
	public void onSaveInstanceState (Bundle savedInstanceState) {
		Log.i(DEBUG_NAME, "saving instance state " + savedInstanceState);
		// Keys must match those read back in onCreate.
		savedInstanceState.putInt("current_phase", current_phase);
		savedInstanceState.putBoolean("continue_to_login", continue_to_login);
		savedInstanceState.putString("mobile_number", mobile_number);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Both phases show the two-line notice and hide the error panel, so a previous error
	 * disappears on a phase change.
	 */
	private void setPhase1() {
		current_phase = 1;
		((LinearLayout)findViewById(R.id.rp_layout_notice_single)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.rp_layout_notice_double)).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.rp_layout_notice_error)).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.rp_notice_top_text1)).setText("Please enter your One Time Pin (OTP).");
		((TextView)findViewById(R.id.rp_notice_top_text2)).setText("In order to reset your password, you are required to authenticate using a One Time PIN that has been sent to your cell phone. You should receive it shortly.");
		((TextView)findViewById(R.id.rp_notice_bottom_text)).setText(Html.fromHtml("<u>Haven't received it? Resend SMS</u>"));
		((Button)findViewById(R.id.rp_button_login)).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Phase 2 also sets the first password field's IME action to Next; its bottom text carries no
	 * resend link, and rpClickHandler only hides the keyboard when it is tapped in this phase.
	 */
	private void setPhase2() {
		current_phase = 2;
		((EditText)findViewById(R.id.rp_field1)).setImeOptions(EditorInfo.IME_ACTION_NEXT);
		((LinearLayout)findViewById(R.id.rp_layout_notice_single)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.rp_layout_notice_double)).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.rp_layout_notice_error)).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.rp_notice_top_text1)).setText("We've resent your SMS to " + mobile_number + ".");
		((TextView)findViewById(R.id.rp_notice_top_text2)).setText("Please enter your One Time PIN below.");
		((TextView)findViewById(R.id.rp_notice_bottom_text)).setText("If you still haven't received your SMS, please phone our call-center on 0800 000000");
		((Button)findViewById(R.id.rp_button_login)).setVisibility(View.VISIBLE);
	}
	
	public void rpClickHandler(View v) {
    	switch (v.getId()) {
    		case R.id.rp_notice_bottom_text:
    			MiscHelper.hideIMEKeyboard(this);
    			
    			// A resend can be started only from phase 1, and success leaves phase 1, so the
    			// SMS can be requested again at most once per phase-1 visit.
    			if(current_phase == 1){
    				String error_list = "";
    				if(error_list.compareTo("") != 0){
    					showError(error_list + "Please try again");
    					return;
    				}
    				progress_dialog = ProgressDialog.show(		ResetPassword.this, 
	    														getResources().getString(R.string.default_connection_busy), 
	    														"Generating OTP", 
	    														true);
	    			// Resends for mobile_number; only success moves the screen to phase 2, so a
	    			// failure leaves the link available for another try.
	    			Thread thread =  new Thread(null, new ResendRunnable( 	ResetPassword.this, mobile_number), "ResetThread");
	    			thread.start();
    			}
    			
    			break;
    		case R.id.rp_button_login:
    			MiscHelper.hideIMEKeyboard(this);
    			String error_list = "";
    			// Appending "" turns the Editable into a String.
    			String otp = ((EditText)findViewById(R.id.rp_field0)).getText() + "";
    			String password1 = ((EditText)findViewById(R.id.rp_field1)).getText() + "";
    			String password2 = ((EditText)findViewById(R.id.rp_field2)).getText() + "";
    			// Errors accumulate one per line. An empty OTP with passwords "abc" and "abd"
    			// shows "Please provide OTP number", "Password fields must match", then "Please
    			// try again". The empty-password check runs only when both fields match, so two
    			// empty fields give "Invalid password".
    			if(otp.compareTo("") == 0){ error_list += 			"Please provide OTP number\n"; }
    			if(password1.compareTo(password2) != 0){
    				error_list += "Password fields must match\n";
    			} else if (password1.length() == 0) {
    				error_list += "Invalid password\n";
    			} 
    			if(error_list.compareTo("") != 0){
    				showError(error_list + "Please try again");
    				return;
    			}
    			progress_dialog = ProgressDialog.show(		ResetPassword.this, 
    														getResources().getString(R.string.default_connection_busy), 
    														"Saving new password", 
    														true);
    			// The OTP and first password go to the worker, which keeps the password for the
    			// follow-up login.
    			Thread thread =  new Thread(null, new setPasswordRunnable( ResetPassword.this, otp, password1), "LoginThread");
    			thread.start();
    			break;
    			
    	}
    }
	
	/**
	 * Reuses the error panel, which the phase setters hide again.
	 */
	private void showError(String text) {
		((TextView)findViewById(R.id.rp_notice_error_text)).setText(text);
		((RelativeLayout)findViewById(R.id.rp_layout_notice_error)).setVisibility(View.VISIBLE);
	}
	
	private class setPasswordRunnable implements Runnable {
		Context context;
		String otp, password;
		public setPasswordRunnable(Context context, String otp, String password) {
			this.context = context;
			this.otp = otp;
			this.password = password;
		}

		public void run() {
			String error_message = "";
			try {
				ConnectionReturnType result = LoginHelper.getInstance().setPassword( otp, password);
				
				
				if(!result.success) {
					// A failure with no display message throws into the catch and shows the
					// generic error; otherwise the server's message appears in the error panel.
					if(result.display_message.compareTo("") == 0) {
						if (result.error_code.compareTo("connection_timeout") == 0) {
							throw new Exception();
						} else {
							throw new Exception();
						}
					}
					String error_code = result.error_code;
					error_message = result.display_message;
				} else {
					//SUCCESFUL
				}
				
			} catch (Exception e) {
				Log.e(DEBUG_NAME, e + "");
				e.printStackTrace();
				error_message = 	getResources().getString(R.string.generic_error);
			}
			
			if(error_message.compareTo("")!=0) {
				final String temp_error = error_message;
				runOnUiThread(new Runnable() {
					public void run() {
						progress_dialog.dismiss();
						showError(temp_error);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						// RESULT_OK is set before the optional login, so a caller finished right
						// here still receives the successful result.
						setResult(RESULT_OK);
						progress_dialog.dismiss();
						// A caller that asked not to continue to login gets the result alone.
						if (!continue_to_login) {
							finish();
							return;
						}
						// progress_dialog is reassigned only after the previous dialog was
						// dismissed, and LoginRunnable dismisses this new one.
						progress_dialog = ProgressDialog.show(	current_activity, 
																getResources().getString(R.string.default_connection_busy), 
																"Logging in", 
																true);
						// Logs in with the stored mobile number as username and the password just
						// set.
						Thread thread =  new Thread(null, new LoginRunnable( 	current_activity, 
																				mobile_number, 
																				password), "LoginThread");
						thread.start();
					}
					
				});
				
			}
		}
	}

	private class ResendRunnable implements Runnable {
		Context context;
		String username;
		public ResendRunnable(Context context, String username) {
			this.context = context;
			this.username = username;
		}

		public void run() {
			String error_message = "";
			try {
				ConnectionReturnType result = LoginHelper.getInstance().resetPassword(username);
				// Same error mapping as the password worker: an empty display message leads to the
				// generic error text.
				if(!result.success) {
					if(result.display_message.compareTo("") == 0) {
						if (result.error_code.compareTo("connection_timeout") == 0) {
							throw new Exception();
						} else {
							throw new Exception();
						}
					}
					String error_code = result.error_code;
					error_message = result.display_message;
				}
			} catch (Exception e) {
				Log.e(DEBUG_NAME, e + "");
				e.printStackTrace();
				error_message = 	getResources().getString(R.string.generic_error);
			}
			if(error_message.compareTo("")!=0) {
				final String temp_error = error_message;
				runOnUiThread(new Runnable() {
					public void run() {
						progress_dialog.dismiss();
						showError(temp_error);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						progress_dialog.dismiss();
						setPhase2();
					}
				});
			}
		}
	}
	
	
	
    /**
     * Final step of a reset with continue_to_login: logs in and, on success, leaves for Home.
     */
    private class LoginRunnable implements Runnable {
		Context context;
		String username, password;
		public LoginRunnable(Context context, String username, String password) {
			this.context = context;
			this.username = username;
			this.password = password;
		}

		public void run() {
			String error_message = "";
			String response_code = "";
			try {
				ConnectionReturnType result = LoginHelper.getInstance().doLogin( username, password);
				if(!result.success) {
					if(result.display_message.compareTo("") == 0) {
						if (result.error_code.compareTo("connection_timeout") == 0) {
							throw new Exception();
						} else {
							throw new Exception();
						}
					}
					// response_code is set only when a display message exists, so an empty-message
					// failure reaches the UI with response_code "" and shows the generic error
					// even for an "inactive account" code.
					response_code = result.error_code;
					error_message = result.display_message;
				} else {
					//SUCCESFUL
				}
			} catch (Exception e) {
				Log.e(DEBUG_NAME, e + "");
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}
			if(error_message.compareTo("")!=0) {
				final String temp_response_code = response_code;
				final String temp_error = error_message;
				runOnUiThread(new Runnable() {
					public void run() {
						progress_dialog.dismiss();
						// An "inactive account" code replaces the server's message with a fixed
						// activation notice.
						if(temp_response_code.compareTo("inactive account") == 0){
							showError("Your profile has not been activated yet.");
						} else {
							showError(temp_error);
						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						setResult(RESULT_OK);
						progress_dialog.dismiss();
						// Remembers the username that logged in, opens Home with FirstLogin set to
						// true, then finishes this screen.
						PersistentHelper.setLastLoggedInUsername(LoginRunnable.this.username);
						Intent i1 = new Intent(	ResetPassword.this, 
												Home.class);
						i1.putExtra("FirstLogin", true);
						startActivity(i1);
						current_activity.finish();
					}
				});
			}
			
		}

	}

}
