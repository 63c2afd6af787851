/*
 * Screen that takes a one-time password plus a new cell number or email typed twice, and on Go
 * checks the password with the server and then saves the new value. Its mode and the two resend
 * destinations come from the launching intent's extras, or from the saved-state bundle when the
 * activity is recreated. Each network request shows the shared progress_dialog before starting a
 * worker thread from confirmOTPClickHandler, and the worker dismisses it and reports its outcome
 * through runOnUiThread. A successful save finishes the screen with RESULT_OK, the mode flag and
 * the new value as extras.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.listener.EmailKeyListener;
import fi.melvono.tfg.custom.widget.CustomDialog;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.CustomerHelper;

public class ConfirmOTP extends CustomActivity
{
	private static final String DEBUG_NAME = "[ConfirmOTP]";
	
	/**
	 * Shared by all three background requests: each click that starts a thread replaces it first,
	 * and the worker's result path dismisses whichever dialog is current at that time.
	 */
	private ProgressDialog progress_dialog;
	
	/**
	 * Only selects which of the two top notice strings is shown; it has no effect on which value
	 * gets edited.
	 */
	public boolean send_mobile;
	/**
	 * Decides whether both entry fields take a digits-only cell number or an email, and whether
	 * updateUserData receives the value as the mobile or the email argument.
	 */
	public boolean is_mobile;
	/**
	 * Destinations used by the two resend links; an empty email hides the email link in onCreate.
	 */
	public String mobile_number;
	public String email;
	/**
	 * Lets the toasts built inside the inner runnables use this activity as their context.
	 */
	private CustomActivity current_activity;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.confirm_otp);
		
		setCustomTitle("Edit Personal Details");
		
		current_activity = this;
		
		// A non-null bundle means the activity is being recreated, so values come from the keys
		// written in onSaveInstanceState. On first creation both flags default to true when their
		// intent extras are absent.
		if(savedInstanceState != null)
		{
			send_mobile = savedInstanceState.getBoolean("send_mobile");
			is_mobile = savedInstanceState.getBoolean("is_mobile");
			mobile_number = savedInstanceState.getString("mobile_number");
			email = savedInstanceState.getString("email");
		}
		else
		{
			send_mobile = getIntent().getBooleanExtra("fi.melvono.tfg.screen.confirmotp.send", true);
			is_mobile = getIntent().getBooleanExtra("fi.melvono.tfg.screen.confirmotp.is_mobile", true);
			mobile_number = getIntent().getStringExtra("fi.melvono.tfg.screen.confirmotp.mobile_number");
			email = getIntent().getStringExtra("fi.melvono.tfg.screen.confirmotp.email");
		}
		
		if(send_mobile)
		{
			((TextView)findViewById(R.id.cotp_notice_top_text2)).setText(getResources().getString(R.string.please_enter_otp_desc_mobi));
		}
		else
		{
			((TextView)findViewById(R.id.cotp_notice_top_text2)).setText(getResources().getString(R.string.please_enter_otp_desc_email));
		}
		
		if(is_mobile)
		{
			((EditText)findViewById(R.id.cotp_field1)).setHint("Please enter new cell number");
			((EditText)findViewById(R.id.cotp_field2)).setHint("Please confirm new cell number");
			
			// Rejects any input that contains a non-digit character
			InputFilter phone_filter = new InputFilter()
	        {
	        	// Returning an empty string drops the whole inserted chunk if any character is not
	        	// a digit, and returning null keeps the input unchanged. Pasting "082 5" is
	        	// rejected entirely because of the space, while "0825" is accepted.
	        	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	        	{
	        		for (int i = start; i < end; i++)
	        		{
	        			if(!Character.isDigit(source.charAt(i)))
	        			{
	        				return "";
	        			}
	        		}
	        		return null;
	        	}
	        };

	        ((EditText)findViewById(R.id.cotp_field1)).setRawInputType(Configuration.KEYBOARD_12KEY);
	        ((EditText)findViewById(R.id.cotp_field1)).setFilters(new InputFilter[]{phone_filter});
	        ((EditText)findViewById(R.id.cotp_field2)).setRawInputType(Configuration.KEYBOARD_12KEY);
	        ((EditText)findViewById(R.id.cotp_field2)).setFilters(new InputFilter[]{phone_filter});
		}
		else
		{
			((EditText)findViewById(R.id.cotp_field1)).setHint("Please enter new email");
			((EditText)findViewById(R.id.cotp_field2)).setHint("Please confirm new email");
	        ((EditText)findViewById(R.id.cotp_field1)).setKeyListener(new EmailKeyListener());
	        ((EditText)findViewById(R.id.cotp_field2)).setKeyListener(new EmailKeyListener());
		}
		
		((TextView)findViewById(R.id.cotp_notice_bottom_text2)).setText(Html.fromHtml("<u>Resend OTP to " + mobile_number + "</u>"));
		
		// With no email, the email resend link is hidden, so its click case below can only run
		// with a non-empty address.
		if(email.compareTo("") != 0)
		{
			((TextView)findViewById(R.id.cotp_notice_bottom_text3)).setText(Html.fromHtml("<u>Resend OTP to " + email + "</u>"));
		}
		else
		{
			((TextView)findViewById(R.id.cotp_notice_bottom_text3)).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Back goes through the same confirmation dialog as the Cancel button instead of closing at
	 * once.
	 */
	@Override
	public void onBackPressed()
	{
		confirmScreenClose();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		Log.i(DEBUG_NAME, "saving instance state " + savedInstanceState);

		// These keys must match the ones read in onCreate; they differ from the intent extra
		// names, which are read only on first creation.
		savedInstanceState.putBoolean("send_mobile", send_mobile);
		savedInstanceState.putBoolean("is_mobile", is_mobile);
		savedInstanceState.putString("mobile_number", mobile_number);
		savedInstanceState.putString("email", email);

		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Handles Cancel, Go and the two resend links, chosen by the clicked view's id; any other id
	 * does nothing.
	 */
	public void confirmOTPClickHandler(View view)
	{
		switch(view.getId())
		{
			case R.id.cotp_button_cancel:
			{
				confirmScreenClose();
				break;
			}
			
			case R.id.cotp_button_go:
			{
				String error_list = "";

				// Prefixing with "" turns each Editable into a String.
				String otp = "" + ((EditText)findViewById(R.id.cotp_field0)).getText();
				String field1 = "" + ((EditText)findViewById(R.id.cotp_field1)).getText();
				String field2 = "" + ((EditText)findViewById(R.id.cotp_field2)).getText();
				
				if(otp.compareTo("") == 0)
				{
					error_list += "Please provide OTP number\n";
				}
				// The mismatch test runs before the emptiness test. "a@b" against "" reports a
				// mismatch, while two empty fields are equal and fall through to the Invalid
				// message.
				if(field1.compareTo(field2) != 0)
				{
					if(is_mobile)
					{
						error_list += "Cell number fields must match" + '\n';
					}
					else
					{
						error_list += "Email fields must match" + '\n';
					}
				}
				else if(field1.length() == 0)
				{
					if(is_mobile)
					{
						error_list += "Invalid cell number\n";
					}
					else
					{
						error_list += "Invalid email\n";
					}
				}
				
				// Errors accumulate into one message. An empty OTP with mismatched emails shows
				// "Please provide OTP number", "Email fields must match" and "Please try again" on
				// three lines, and the break returns before any dialog or thread is created.
				if(error_list.compareTo("") != 0)
				{
					showError(error_list + "Please try again");
					break;
				}
			
				// The dialog must exist before the thread starts, because the worker dismisses it
				// when it finishes.
				progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Saving", true);

				// Only field1 is passed, because validation has already shown it equals field2.
				Runnable changeFieldRunnable1 = new changeFieldRunnable(this, otp, field1);
				Thread thread1 = new Thread(null, changeFieldRunnable1, "LoginThread");
				thread1.start();
				break;
			}
        	
            // Resend targets are the destinations passed in, not anything the user typed into the
            // fields.
            case R.id.cotp_notice_bottom_text2:
            {
            	progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Sending OTP", true);

				Runnable sendOTPRunnable1 = new sendOTPRunnable(this, true, mobile_number);
				Thread thread1 = new Thread(null, sendOTPRunnable1, "SendOTPThread");
				thread1.start();
				break;
            }
            
            case R.id.cotp_notice_bottom_text3:
            {
            	progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Sending OTP", true);

				Runnable sendOTPRunnable1 = new sendOTPRunnable(this, false, email);
				Thread thread1 = new Thread(null, sendOTPRunnable1, "SendOTPThread");
				thread1.start();
				break;
            }
		}
	}

	/**
	 * OK cancels the dialog and finishes without setting a result; Cancel only closes the dialog
	 * and leaves the screen open.
	 */
	private void confirmScreenClose()
	{
		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle("Alert");
		alert.setMessage("All unsaved changes will be lost");
		alert.setCancelable(true);
		alert.setPositiveButton("OK",
		new DialogInterface.OnClickListener()
		{
		      public void onClick(DialogInterface dialog, int id)
		      {
		           dialog.cancel(); //close this activity
		        	finish();
		      }
		});
		
		alert.setNegativeButton("Cancel",
		new DialogInterface.OnClickListener()
		{
		      public void onClick(DialogInterface dialog, int id)
		      {
		           dialog.cancel();
		      }
		});
		
		alert.create().show();
	}

	/**
	 * Two-step worker in which confirmOTP must succeed before updateUserData is tried. An empty
	 * error_message at the end is the only sign that both steps passed.
	 */
	private class changeFieldRunnable implements Runnable
	{
		Context context;
		String otp;
		String field;
		
		public changeFieldRunnable(Context context, String otp, String field)
		{
			this.context = context;
			this.otp = otp;
			this.field = field;
		}
		
		public void run()
		{
			// Stays empty unless a server call reports failure, so the "226" check below can only
			// match a server error code.
			String response_code = "";
			String error_message = "";
			try
			{
				ConnectionReturnType result = CustomerHelper.getInstance().confirmOTP(otp, "Android_OTP");
				
				// A failure that carries a display_message is shown as given. One with an empty
				// message throws on both branches, whatever its error_code, so the catch replaces
				// it with the generic_error string.
				if(!result.success)
				{
					try
					{
						response_code = result.error_code;
					}
					catch(Exception ex)
					{
						
					}
					if(result.display_message.compareTo("") == 0)
					{
						if(result.error_code.compareTo("connection_timeout") == 0)
						{
							throw(new Exception());
						}
						throw(new Exception());
					}

					response_code = result.error_code;
					error_message = result.display_message;
				}
			}
			catch (Exception ex)
			{
				Log.e(DEBUG_NAME, "" + ex);
				ex.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}
			
			// The update runs only when the OTP step left error_message empty.
			if(error_message.compareTo("") == 0)
			{
				try
				{
					// Exactly one of these is set from field. Every other argument is null apart
					// from the fixed "GENERAL" and "ZA" strings and the trailing -1.
					String new_mobile = null;
					String new_email = null;
					if(is_mobile)
					{
						new_mobile = field;
					}
					else
					{
						new_email = field;
					}
					ConnectionReturnType result = CustomerHelper.getInstance().updateUserData(
																	"GENERAL",
									        	   					null,
									        	   					null,
									        	   					"ZA",
									        	   					new_mobile,
									        	   					new_email,
									        	   					null,
																	null,
																	null,
									        	   					null,
									        	   					null,
									        	   					null,
									        	   					null,
																	null,
									        	   					null,
									        	   					null,
									        	   					null,
																	null,
																	null,
									        	   					null,
									        	   					null,
									        	   					null,
																	null,
									        	   					null,
									        	   					null,
									        	   					null,
																	-1);
					
					// Same failure handling as the OTP step: a server message is kept, and
					// otherwise generic_error is used.
					if(!result.success)
					{
						try
						{
							response_code = result.error_code;
						}
						catch(Exception ex)
						{
							
						}
						if(result.display_message.compareTo("") == 0)
						{
							if(result.error_code.compareTo("connection_timeout") == 0)
							{
								throw(new Exception());
							}
							throw(new Exception());
						}
						
						response_code = result.error_code;
						error_message = result.display_message;
					}
				}
				catch (Exception ex)
				{
					Log.e(DEBUG_NAME, "" + ex);
					ex.printStackTrace();
					error_message = getResources().getString(R.string.generic_error);
				}
			}
			
			// Errors go back to the UI thread. Code "226" opens Login with FLAG_ACTIVITY_CLEAR_TOP
			// and finishes this screen; any other error is shown in the panel and the screen stays
			// open for another try.
			if(error_message.compareTo("") != 0)
			{
				final String temp_response_code = response_code;
				final String temp_error = error_message;
				runOnUiThread(new Runnable()
				{
			         public void run()
			         {
			        	 progress_dialog.dismiss();
			        	 if(temp_response_code.equals("226"))
			        	 {
			        		 Intent intent = new Intent(ConfirmOTP.this, Login.class);
			        		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        		 startActivity(intent);
			        		 finish();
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
				// On success the caller gets RESULT_OK plus is_mobile and the new value under the
				// confirmotp.is_mobile and confirmotp.field extras.
				final String temp_field = field;
				runOnUiThread(new Runnable()
				{
			         public void run()
			         {
			        	 progress_dialog.dismiss();
			        	Toast msg = Toast.makeText(current_activity,
								"Field has been updated",
								Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
						msg.show();

			        	 Intent toreturn = new Intent();
			        	 toreturn.putExtra("fi.melvono.tfg.screen.confirmotp.is_mobile", is_mobile);
			        	 toreturn.putExtra("fi.melvono.tfg.screen.confirmotp.field", temp_field);
			        	 setResult(RESULT_OK, toreturn);
			        	 finish();
			         }
			    });
			}
		}
	}

	/**
	 * Asks the server to create and send a new OTP by SMS or email. Its own is_mobile comes from
	 * the constructor and shadows the activity's field of the same name.
	 */
	private class sendOTPRunnable implements Runnable
	{
		Context context;
		boolean is_mobile;
		String field;
		
		public sendOTPRunnable(Context context, boolean is_mobile, String field)
		{
			this.context = context;
			this.is_mobile = is_mobile;
			this.field = field;
		}
		
		public void run()
		{
			String error_message = "";
			String error_code = "";
			try
			{
				String type;
				if(is_mobile)
				{
					type = CustomerHelper.OTP_DESTINATION_TYPE_SMS;
				}
				else
				{
					type = CustomerHelper.OTP_DESTINATION_TYPE_EMAIL;
				}
				// The destination type follows the link that was tapped, and field is the stored
				// number or address for that link.
				ConnectionReturnType result = CustomerHelper.getInstance().createOTP(type,
														 field,
														 "Android_OTP",
														 "ZA");
				
				if(!result.success)
				{
					try
					{
						error_code = result.error_code;
					}
					catch(Exception ex)
					{
						
					}
					if(result.display_message.compareTo("") == 0)
					{
						if(result.error_code.compareTo("connection_timeout") == 0)
						{
							throw(new Exception());
						}
						throw(new Exception());
					}
					error_message = result.display_message;
					error_code = result.error_code;
				}
			}
			catch (Exception ex)
			{
				Log.e(DEBUG_NAME, "" + ex);
				ex.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			}
			
			// Same UI outcome as the save worker: "226" returns to Login, and any other error is
			// shown in the panel.
			if(error_message.compareTo("") != 0)
			{
				final String temp_error = error_message;
				final String temp_response_code = error_code;
				runOnUiThread(new Runnable()
				{
			         public void run()
			         {
							progress_dialog.dismiss();
							if(temp_response_code.equals("226"))
				        	{
				        		 Intent intent = new Intent(ConfirmOTP.this, Login.class);
				        		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        		 startActivity(intent);
				        		 finish();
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
				// On success only a toast is shown, and the screen stays open with the typed
				// fields untouched so the new OTP can be entered.
				progress_dialog.dismiss();
				runOnUiThread(new Runnable()
				{
			         public void run()
			         {
							Toast msg = Toast.makeText(current_activity,
															"OTP has been resent",
															Toast.LENGTH_LONG);
							msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
							msg.show();
			         }
			    });
			}
		}
	}
	
	/**
	 * Makes the error panel visible with the given text; a later error overwrites the text in the
	 * same panel.
	 */
	private void showError(String text)
	{
		((TextView)findViewById(R.id.cotp_notice_error_text)).setText(text);
		((RelativeLayout)findViewById(R.id.cotp_layout_notice_error)).setVisibility(View.VISIBLE);
	}
}
