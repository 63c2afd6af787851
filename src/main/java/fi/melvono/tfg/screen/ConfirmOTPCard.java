/*
 * Screen that finishes a card-linking action by one-time password. Go sends the entered OTP to
 * AccountHelper.completeAction on a worker thread, and two links ask the server to resend the OTP
 * by SMS or email. Values come from the intent extras on first creation and from the saved-state
 * bundle after the activity is recreated. Workers dismiss the shared progress_dialog and report
 * through runOnUiThread. Success returns RESULT_OK with no extras, while server code "226" sends
 * the user back to Login.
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
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.AccountHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.CustomerHelper;

public class ConfirmOTPCard extends CustomActivity
{
	private static final String DEBUG_NAME = "[ConfirmOTPCard]";
	
	/**
	 * Replaced by each click that starts a worker, and dismissed by that worker when it finishes.
	 */
	private ProgressDialog progress_dialog;
	
	public String card_number;
	public String mobile_number;
	public String email;
    
	/**
	 * Lets the toasts inside the inner runnables use this activity as their context.
	 */
	private CustomActivity current_activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.confirm_otp_card);
		
		setCustomTitle("Link Card");
		
		current_activity = this;
		
		// A non-null bundle means the activity is being recreated. Its keys are the short names
		// written in onSaveInstanceState, not the intent's confirmotpc extra names.
		if(savedInstanceState != null)
		{
			card_number = savedInstanceState.getString("card_number");
			mobile_number = savedInstanceState.getString("mobile_number");
			email = savedInstanceState.getString("email");
		}
		else
		{
			card_number = getIntent().getStringExtra("fi.melvono.tfg.screen.confirmotpc.card_number");
			mobile_number = getIntent().getStringExtra("fi.melvono.tfg.screen.confirmotpc.mobile_number");
			email = getIntent().getStringExtra("fi.melvono.tfg.screen.confirmotpc.email");
		}
		
		((TextView)findViewById(R.id.cotpc_notice_bottom_text2)).setText("Resend OTP to " + mobile_number);
		((TextView)findViewById(R.id.cotpc_notice_bottom_text3)).setText("Resend OTP to " + email);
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
	
	@Override
	public void onBackPressed()
	{
		// Back asks for confirmation through the same dialog as the Cancel button.
		confirmScreenClose();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		Log.i(DEBUG_NAME, "saving instance state " + savedInstanceState);

		// These keys must match the ones read back in onCreate.
		savedInstanceState.putString("card_number", card_number);
		savedInstanceState.putString("mobile_number", mobile_number);
		savedInstanceState.putString("email", email);

		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Chooses Cancel, Go or one of the resend links by the clicked view's id; any other id does
	 * nothing.
	 */
	public void confirmOTPCardClickHandler(View view)
	{
		switch(view.getId())
		{
			case R.id.cotpc_button_cancel:
			{
				confirmScreenClose();
				break;
			}
			
			case R.id.cotpc_button_go:
			{
				String error_list = "";

				String otp = "" + ((EditText)findViewById(R.id.cotpc_field0)).getText();
				
				// The OTP is only checked for being empty; the break below returns before a dialog
				// or thread is created.
				if(otp.compareTo("") == 0)
				{
					error_list += "Please provide OTP number\n";
				}
				
				if(error_list.compareTo("") != 0)
				{
					showError(error_list + "Please try again");
					break;
				}
			
				// The dialog must exist before the thread starts, because the worker dismisses it.
				progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Saving", true);

				// The cached account list is cleared before the request starts, whether or not the
				// link later succeeds.
				PersistentHelper.accountList = null;
				Runnable linkCardRunnable1 = new linkCardRunnable(this, otp);
				Thread thread1 = new Thread(null, linkCardRunnable1, "LinkCardThread");
				thread1.start();
				break;
			}
        	
            // Both resend links are always shown here, and each uses the stored destination for
            // its channel.
            case R.id.cotpc_notice_bottom_text2:
            {
            	progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Sending OTP", true);

				Runnable sendOTPRunnable1 = new sendOTPRunnable(this, true, mobile_number);
				Thread thread1 = new Thread(null, sendOTPRunnable1, "SendOTPThread");
				thread1.start();
				break;
            }
            
            case R.id.cotpc_notice_bottom_text3:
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
	 * OK cancels the dialog and finishes without setting a result; Cancel only closes the dialog.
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
	 * Single-step worker in which the result of completeAction(otp) alone decides the outcome. An
	 * empty error_message afterwards means success.
	 */
	private class linkCardRunnable implements Runnable
	{
		Context context;
		String otp;
		
		public linkCardRunnable(Context context, String otp)
		{
			this.context = context;
			this.otp = otp;
		}
		
		public void run()
		{
			// Stays empty unless the server reports a failure, so the "226" check can only match a
			// server error code.
			String response_code = "";
			String error_message = "";
			try
			{
				ConnectionReturnType result = AccountHelper.getInstance().completeAction(otp);
				
				// A failure with a display_message is shown as given. One with an empty message
				// throws on both branches, so the catch substitutes the generic_error string.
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
			
			// Code "226" opens Login with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen; other
			// errors appear in the panel and the screen stays open.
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
			        		 Intent intent = new Intent(ConfirmOTPCard.this, Login.class);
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
				runOnUiThread(new Runnable()
				{
			         public void run()
			         {
			        	 progress_dialog.dismiss();
			        	Toast msg = Toast.makeText(current_activity,
								"Card has been linked",
								Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
						msg.show();

			        	 // The caller receives only RESULT_OK, with no extras.
			        	 setResult(RESULT_OK);
			        	 finish();
			         }
			    });
			}
		}
	}

	/**
	 * Requests a new OTP by SMS or email according to its own is_mobile, and sends it to the
	 * stored destination in field.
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
					// An empty server message is turned into an exception so that the catch shows
					// generic_error instead.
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
			
			// Errors follow the same "226" routing to Login as the link worker; anything else is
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
				        		 Intent intent = new Intent(ConfirmOTPCard.this, Login.class);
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
				// On success only a toast is shown; the screen stays open so the new OTP can be
				// entered.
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
		((TextView)findViewById(R.id.cotpc_notice_error_text)).setText(text);
		((RelativeLayout)findViewById(R.id.cotpc_layout_notice_error)).setVisibility(View.VISIBLE);
	}
}
