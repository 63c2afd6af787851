/*
 * Lets the user send a query: picking a topic from a fixed list, writing a comment and choosing
 * email or mobile as the way to be contacted. The send handler checks all three inputs and
 * collects every problem before showing them together. When the inputs are valid, it shows a
 * progress dialog and runs the network call on a worker thread. The result goes back to the UI
 * thread: success shows a thank-you toast and finishes with RESULT_OK; failure fills the on-screen
 * error notice or returns to Login. query_options is shared by updateDropdowns and the send
 * handler, because spinner positions index into it.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.CustomerHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactUs extends CustomActivity {
	
	// Debug
	private final String DEBUG_NAME = "[ContactUs]";
	
	// Local data
	private ArrayList<HashMap<String, String>> query_options;
	/**
	 * Shown by the send handler and dismissed on both the success and failure paths of the worker.
	 */
	private ProgressDialog progress_dialog;
	
	/**
	 * Gives the adapter and the inner Runnable classes a Context that refers to this Activity.
	 */
	private Context current_activity;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
        setContentView(R.layout.contact_us);
	    
	    setCustomTitle("Contact us");
	    setTitleBarTheme("grey");
        	            
	    current_activity = this;
	    
        // Runs after setContentView and after current_activity is set, because it looks up the
        // spinner and builds the adapter with that Context.
        updateDropdowns();
	}		
  
	
	/**
	 * Builds nine options with ids "0" to "8". Because the adapter is filled in list order,
	 * spinner position i always matches query_options index i.
	 */
	private void updateDropdowns () {
		int i;
		
	    query_options = new ArrayList<HashMap<String, String>>();
	    
	    HashMap<String, String> temp_item_address = new HashMap<String, String>();
	    
	    //Query options
	    temp_item_address = new HashMap<String, String>();
	    temp_item_address.put("id", "0");
	    temp_item_address.put("text", "Account Application Query");
	    query_options.add(temp_item_address);		
	    
	    temp_item_address = new HashMap<String, String>();
	    temp_item_address.put("id", "1");
	    temp_item_address.put("text", "Account Query");
	    query_options.add(temp_item_address);	
	    
	    temp_item_address = new HashMap<String, String>();
	    temp_item_address.put("id", "2");
	    temp_item_address.put("text", "Rewards & More");
	    query_options.add(temp_item_address);	
	    
	    temp_item_address = new HashMap<String, String>();
	    temp_item_address.put("id", "3");
	    temp_item_address.put("text", "Store Query");
	    query_options.add(temp_item_address);	
	    
	    temp_item_address = new HashMap<String, String>();
	    temp_item_address.put("id", "4");
	    temp_item_address.put("text", "Product Query");
	    query_options.add(temp_item_address);
	    
	    temp_item_address = new HashMap<String, String>();
	    temp_item_address.put("id", "5");
	    temp_item_address.put("text", "General Query");
	    query_options.add(temp_item_address);
	    
	    temp_item_address = new HashMap<String, String>();
	    temp_item_address.put("id", "6");
	    temp_item_address.put("text", "Suggestions");
	    query_options.add(temp_item_address);	    	    
	    
	    temp_item_address = new HashMap<String, String>();
	    temp_item_address.put("id", "7");
	    temp_item_address.put("text", "Compliments");
	    query_options.add(temp_item_address);
	    
	    temp_item_address = new HashMap<String, String>();
	    temp_item_address.put("id", "8");
	    temp_item_address.put("text", "Complaints");
	    query_options.add(temp_item_address);
	    
		Spinner temp_spinner= (Spinner)findViewById(R.id.cu_spinner_query);		
		ArrayAdapter<String> temp_adapter = new ArrayAdapter<String>(current_activity,android.R.layout.simple_spinner_item);
		temp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		temp_spinner.setAdapter(temp_adapter);
		
	    for (i = 0; i < query_options.size(); i++)
	      temp_adapter.add(query_options.get(i).get("text"));
	    
	    // Preselects the first topic, so a topic is normally already chosen when Send is pressed.
	    temp_spinner.setSelection(0);
	}	  
	
	/***************************************************************************
	 * Handles clicks on the layout
	 **************************************************************************/
	public void contactUsClickHandler (View view){
		switch (view.getId()){
		case R.id.cu_button_send:			
			String comment="", 
					query_id="",
					contact_by="";
			
			HashMap<String, String> temp_address = new HashMap<String, String>();
			int temp_selection = 0;
			
			String error_list = "";

			// Get query id
			try {
				// The spinner position is used as an index into query_options, and the option's
				// "text" is sent as the topic, not its "id"; position 2 sends "Rewards & More".
				// With no selection the position is -1, get throws, and the catch records the
				// topic error.
				temp_selection = ((Spinner)findViewById(R.id.cu_spinner_query)).getSelectedItemPosition();
				temp_address = query_options.get(temp_selection);
				query_id = temp_address.get("text");					
			} catch (Exception e) {
				query_id = "";
				error_list += "Please provide a query topic\n";
			}
							
			// Get comment
			comment = ""+ ((EditText)findViewById(R.id.cu_comment)).getText(); 
			// Only a completely empty comment is rejected.
			if (comment.compareTo("") == 0) {
				error_list += "Please provide a comment\n";
			}				
			
			// Set contact by option
			if ( ( (RadioButton) findViewById(R.id.cu_option_email)).isChecked() ) {
				contact_by = "email";
			} else if ( ( (RadioButton) findViewById(R.id.cu_option_mobile)).isChecked() ) {
				contact_by = "mobile";
			} else {
				contact_by = "";
				error_list += "Please select through which medium we should contact you\n";
			}
			
			
			// Errors are collected so they all show at once; an empty comment with no contact
			// option chosen gives two lines followed by "Please try again".
			if (error_list.compareTo("") != 0) {
				showError(error_list+"Please try again");
				return;
			}				
			
			// Show loading cursor
			progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Sending", true);
								
			// The network call runs off the UI thread; the worker gets plain strings, so it never
			// reads the form views.
			Thread thread = new Thread(null, new sendContactRunnable(this,query_id,comment,contact_by),"ContactUsThread");								
			thread.start();
			
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Sends one query and reports the outcome through the Activity's UI thread.
	 */
	private class sendContactRunnable implements Runnable {

        // Define class variables
		Context context;
		String topic_id;
		String comment;
		String contact_by;
		
        // Define class constructor
        public sendContactRunnable (Context context, String topic_id, String comment, String contact_by) {
        	this.context = context;
        	this.topic_id = topic_id;
        	this.comment = comment;
        	this.contact_by = contact_by;
        }
		
		@Override
		public void run () {
			String error_message = "",error_code= "";
			final String temp_error;
			final String temp_response_code;
			
			try {
				ConnectionReturnType result;
								
				// Blocking call; its ConnectionReturnType says whether the send succeeded, and on
				// failure gives a display message and an error code.
				result = CustomerHelper.getInstance().sendQuery(topic_id,comment,contact_by);
				
				// On failure, a non-empty display_message becomes the text shown to the user; an
				// empty one throws into the catch, which swaps in the generic error text.
				if (!result.success) {
					try { 
						error_code = result.error_code;						
					} catch (Exception exc) {}
					
					if (result.display_message.compareTo("") == 0) {
						if (result.error_code.compareTo("connection_timeout") == 0) {
							throw new Exception();
						} else {
							throw new Exception();
						}
					} else {
						error_message = result.display_message;
						error_code = result.error_code;
					}
				}
			} catch(Exception exception) {
				Log.e(DEBUG_NAME,""+exception);
				exception.printStackTrace();
				// error_code keeps any value read before the throw. For example, a failure with an
				// empty display_message and code "226" still reaches the Login branch below, even
				// though the message shown is the generic one.
				error_message = getResources().getString(R.string.generic_error);
			}
			// A non-empty error_message is the only sign of failure here; success leaves it as "".
			if (error_message.compareTo("") != 0) {
				temp_error = error_message;
				temp_response_code = error_code;
				// Dismissing the dialog and changing views must happen on the UI thread, so the
				// result is posted there.
				runOnUiThread(new Runnable() {
					public void run () {
						progress_dialog.dismiss();
						// Response code "226" sends the user to Login with CLEAR_TOP and closes
						// this screen instead of showing the error.
						if ("226".equals(temp_response_code)) {
							Intent intent = new Intent(ContactUs.this,Login.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else {
							showError(temp_error);
						}						
					}
				});				
			} else {
				progress_dialog.dismiss();
				runOnUiThread(new Runnable() {
					public void run () {
						Toast msg = Toast.makeText(current_activity,
								"Thank you for your enquiry. We will get in touch with you as soon as possible", 
								Toast.LENGTH_LONG); 
				    	msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
				    	msg.show();
						// Reports success to a caller that started this screen for a result before
						// the screen closes.
						setResult(RESULT_OK);
						finish();
					}
				});
			}
			return;
		}
	}
	
	/**
	 * Puts the text in the notice area on the form and makes that area visible.
	 */
	private void showError (String text) {
		((TextView)findViewById(R.id.cu_notice_error_text)).setText(text);
		((RelativeLayout)findViewById(R.id.cu_layout_notice_error)).setVisibility(View.VISIBLE);
	}
	
}
