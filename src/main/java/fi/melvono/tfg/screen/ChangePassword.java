/*
 * Lets the user change their password by typing the current one and the new one twice. The fields
 * are checked locally, and the update is then sent to the server on a background thread behind a
 * modal progress dialog. The click handler validates the input and starts changeFieldRunnable. The
 * runnable calls CustomerHelper and posts the result back to the UI thread. There the dialog is
 * dismissed, and either the error panel is shown or a toast confirms the change and the screen
 * closes. The progress_dialog field is shared by the handler and the runnable.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Context;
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
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.CustomerHelper;

public class ChangePassword extends CustomActivity
{
	final private static String DEBUG_NAME = "[ChangePassword]";
	
	private ProgressDialog progress_dialog;
	
	private CustomActivity current_activity;
	
	// ###########
    // # onCreate
    // ###########
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.change_password);
        
        setTitleBarTheme("grey");
        setCustomTitle("Change Password");
        
        current_activity = this;
    }
    
    // ##########
    // # onResume
    // ##########
    @Override
	public void onResume(){
    	super.onResume();
	}
    
    // ##########
    // # onPause
    // ##########
    @Override
	public void onPause(){
    	super.onPause();
	}
    
    // #############################
   	// # changePasswordClickHandler
   	// #############################
   	public void changePasswordClickHandler(View view)
    {
    	// Dispatches on the id of the clicked view; any other id does nothing.
    	switch(view.getId())
    	{
	    	case R.id.cp_button_cancel:
	    	{
	    		finish();
	    		break;	
	    	}
	    	case R.id.cp_button_go:
	    	{
	    		// check if any field
				// is missing
				String error_list = "";

				// Appending "" turns the Editable text into a String.
				String field0 = ((EditText)findViewById(R.id.cp_field0)).getText() + "";
				String field1 = ((EditText)findViewById(R.id.cp_field1)).getText() + "";
				String field2 = ((EditText)findViewById(R.id.cp_field2)).getText() + "";
				
				// check if missing any field
		        if (field0.compareTo("") == 0)
		        {
		        	error_list += "Please provide your current password\n";
		        }
		        
		        // The mismatch check runs first, and the empty check only runs when both new
		        // fields match. For example, "" and "" gives "Invalid new password", while "a" and
		        // "" gives only the mismatch message.
		        if (field1.compareTo(field2) != 0)
		        {
		        	error_list += "New password fields must match\n";
		        }
		        // new password must not be empty
		        else if (field1.length() == 0)
		        {
		        	error_list += "Invalid new password\n";
		        }
				
				// Each error ends in a newline, so all problems are shown together, followed by
				// "Please try again".
				if (error_list.compareTo("") != 0)
				{	
					// show error notice
					showError(error_list + "Please try again");
					// Leaves the switch without starting any server request.
					break;
				}
				
				// if we pass all the checks
				// change the password
				
				// show progress dialog
				progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Changing Password", true);
					
				// now thread this, in comes the generic progress dialog
				Thread thread = new Thread(null, new changeFieldRunnable(this, field0, field1), "LoginThread");
			    // The dialog is created before the thread starts because the runnable dismisses it
			    // when the request finishes.
			    thread.start();
				
	    		break;
	    	}
    	}
    }
    
   	/**
   	 * Carries the old and new passwords to the server call so the network work stays off the UI
   	 * thread.
   	 */
   	private class changeFieldRunnable implements Runnable
	{
		String old_password;
		String new_password;
		
		Context context = null;
		
		public changeFieldRunnable(
				Context c,
				String old_password,
				String new_password)
		{
			super();
			
			this.context = c;
			this.old_password = old_password;
			this.new_password = new_password;
		}
		
		public void run()
		{
			String error_message = "";
			try 
			{
				// The call returns its result on this worker thread. Only the first four arguments
				// carry values; every other field is passed as null and the last as -1.
				ConnectionReturnType ret = CustomerHelper.getInstance().updateUserData(
						"GENERAL", 
						old_password, 
						new_password,
						"ZA", 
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
						null, 
						null, 
						-1);
				
				// On success error_message stays "", which selects the success branch below.
				if (ret.success)
				{
					
				}
				// we have a error
				else
				{
					String error = "";
					try {
						error = ret.error_code;
					} catch (Exception e) {
					}
					
					// get message of error
					if (ret.display_message.compareTo("") == 0)
					{
						// see if we know what error it is
						if (ret.error_code.compareTo("connection_timeout") == 0)
						{
							// Both thrown exceptions are caught below and replaced by the generic
							// error text. So any failure without a display message, timeout or
							// not, shows the same message.
							throw new Exception();
						}
						// throw generic exception
			            else
			            	throw new Exception();
					} else
					{
						// get error
		            	error = ret.error_code;
			            // get message
		            	error_message = ret.display_message;
					}
				}
			} catch (Exception e) 
			{
				Log.e(DEBUG_NAME, "" + e);
				e.printStackTrace();
				// Any exception ends here, including one raised while reading the result, and the
				// user sees the generic_error string.
				error_message = getResources().getString(R.string.generic_error);
			}
			
			// update GUI
			final String temp_error = error_message;
			// An empty message means success. Both outcomes touch views, so they are posted to the
			// UI thread.
			if (error_message.compareTo("") != 0)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// The dialog is dismissed first so the error panel is visible and usable.
						progress_dialog.dismiss();
						showError(temp_error);
					}
				});
			} else
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						progress_dialog.dismiss();
						
						// toast success
						Toast msg = Toast.makeText(current_activity, "Your password has been updated successfully!", Toast.LENGTH_LONG);
			        	// Centres the toast, with half the default offsets.
			        	msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
			        	msg.show();
			        	
			        	// close activity
			        	finish();
					}
				});
			}
		}
	}
    
    // ###########
    // # showError
    // ###########
    private void showError(String text)
    {
    	// show error box
    	((TextView)findViewById(R.id.cp_notice_error_text)).setText(text);
        ((RelativeLayout)findViewById(R.id.cp_layout_notice_error)).setVisibility(View.VISIBLE);
    }
}
