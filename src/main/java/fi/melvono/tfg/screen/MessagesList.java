/*
 * Loads the inbox from the server and draws one row per message each time the screen resumes.
 * refreshList shows a progress dialog and starts a worker thread that asks MessageHelper for
 * messages. On success the worker fills the messages field and updates the shared unread count in
 * StateHelper, then posts updateUI to the main thread to rebuild the rows. On failure it either
 * sends the user to Login with the back stack cleared or shows a toast and closes the screen.
 */
package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.Message;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.StateHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.MessageHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesList extends CustomActivity {

	/**
	 * Replaced by the worker thread on each successful fetch, then read on the UI thread by
	 * updateUI and by the row click listeners.
	 */
	private ArrayList<Message> messages;
	private final static String DEBUG_NAME = "[MessagesList]";
	private ProgressDialog progress_dialog;
	/**
	 * The activity itself, kept so the click listener inside the nested Runnable can build its
	 * Intent.
	 */
	private Activity current_activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_list);
		setCustomTitle("Inbox");
		current_activity = this;
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Runs on every resume, so returning from a message reloads the list and its read states.
	    refreshList();
	}

	// Releases the progress dialog, so a refresh still running when the screen goes does not leak
	// its window; the worker's later dismiss is then a no-op.
	@Override
	public void onDestroy() {
		if (progress_dialog != null){
			progress_dialog.dismiss();
		}
		super.onDestroy();
	}

	private void refreshList(){
		
		// Builds the rows from the messages field, so it must run only after the worker has filled
		// that field.
		final Runnable updateUI = new Runnable(){
			public void run(){
				
				try {
					LayoutInflater inflater = getLayoutInflater();
					RelativeLayout list_item_layout;
					LinearLayout main_linear_layout = (LinearLayout) findViewById(R.id.messages_list_linear_layout);
					// refresh the unread message count
					setNumberOfUnreadMessages();
					// An empty list shows the textView1 placeholder; any other count hides it.
					int num_items = messages.size();
					if (num_items == 0){
						findViewById(R.id.textView1).setVisibility(View.VISIBLE);
					}
					else{
						findViewById(R.id.textView1).setVisibility(View.GONE);
					}
					// Clears the old rows first, so repeated refreshes do not stack duplicates.
					main_linear_layout.removeAllViews();
					for (int i = 0 ; i < num_items ; i++){
						list_item_layout = (RelativeLayout) inflater.inflate(R.layout.list_item_messages, null);
						if (i==0){
							// no divider
							((LinearLayout)list_item_layout.findViewById(R.id.message_divider)).setVisibility(View.INVISIBLE);
						}
						TextView message_date = (TextView) list_item_layout.findViewById(R.id.message_date);
						TextView message_part = (TextView) list_item_layout.findViewById(R.id.message_part);

						MiscHelper.getWiWalletDateFormmater3();
						MiscHelper.getWiWalletDateFormmater2();
						
						message_date.setText(MiscHelper.getDateStringMsgList(messages.get(i).time_stamp));
						
						message_part.setText(messages.get(i).subject);
						// Only read messages are switched to the default typeface; unread rows
						// keep the style set in the layout.
						if (messages.get(i).read_status == Message.READ){
							message_date.setTypeface(Typeface.DEFAULT);
							message_part.setTypeface(Typeface.DEFAULT);
						}
						
						// The row's index is stored as its tag so the shared click logic can find
						// its message.
						list_item_layout.setTag(i);
						list_item_layout.setClickable(true);
						
						list_item_layout.setOnClickListener(new RelativeLayout.OnClickListener() {
							@Override
							public void onClick(View v){
								Intent intent = new Intent(current_activity, MessageInfo.class);
								
								// The tag is turned back into an index, and that Message is passed
								// to MessageInfo as a Serializable extra.
								intent.putExtra("fi.melvono.tfg.messageinfo.message", (Serializable) messages.get(Integer.parseInt(v.getTag().toString())));
								startActivity(intent);
							}
						});
						
						main_linear_layout.addView(list_item_layout);
					}
				} catch (Exception e) {
					// Any exception stops the rebuild and is only logged, so rows added before it
					// stay on screen.
					e.printStackTrace();
					Log.i(DEBUG_NAME, "Couldn't retrieve messages from db");
	    		}
			}
		};

		// Shown before the thread starts; both the success and the error path dismiss it. A resume
		// during an earlier refresh first dismisses that refresh's dialog, which its worker can no
		// longer reach.
		if (progress_dialog != null){
			progress_dialog.dismiss();
		}
		progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving messages",true);
		
		// Runs off the main thread; it returns a result either by posting updateUI or by posting
		// an error handler.
		Runnable getMessages = new Runnable(){
            public void run() {

            	String error_message = "";
            	String error_code = "";
            	
            	try{
                
            		ConnectionReturnType result = MessageHelper.getInstance().getMessages(50);

            		if(!result.success){
            			try{
            				error_code = result.error_code;
            			}
            			catch(Exception e){
            				// do nothing
            			}
            			
            			// Both branches throw, so any failure without a display message ends up as
            			// the generic error text.
            			if(result.display_message.compareTo("") == 0){
            				if(result.error_code.compareTo("connection_timeout") == 0){
            					throw new Exception();
            				}
            				else{
            					// TODO: handle when custom error message is not available
            					throw new Exception();
            				}
            			}
            			else{
            				error_code = result.error_code;
            				error_message = result.display_message;
            			}
            		}
            		else{
            			JSONObject temp_json_object = result.json_reply;
            			
            			// Parsed before the list is replaced, so a reply without total_unread
            			// throws and takes the error path.
            			int total_unread = temp_json_object.getInt("total_unread");
            			// need to set the global state for number of unread messages
            			StateHelper.number_of_unread_messages = total_unread;
            			
            			messages = new ArrayList<Message>();
            			
            			// If mailmsg is missing, the result is an empty list, which shows the
            			// placeholder.
            			if(temp_json_object.has("mailmsg")){
            				JSONArray temp_json_array = temp_json_object.getJSONArray("mailmsg");
            				int num_items = temp_json_array.length();
            				for (int i = 0 ; i < num_items ; i++){
            					temp_json_object = temp_json_array.getJSONObject(i);
            					int read_status;
            					// Every entry must have msg_id and a msg_detail object with
            					// unread, timestamp, from, subject and content; a missing key
            					// throws a JSONException and takes the generic error path.
            					if(temp_json_object.getJSONObject("msg_detail").getBoolean("unread") == true){
            						read_status = Message.UNREAD;
            					}
            					else{
            						read_status = Message.READ;
            					}
            					Message temp_message = new Message(temp_json_object.getString("msg_id"), 
            							temp_json_object.getJSONObject("msg_detail").getString("timestamp"), 
            							temp_json_object.getJSONObject("msg_detail").getString("from"), 
            							temp_json_object.getJSONObject("msg_detail").getString("subject"), 
            							temp_json_object.getJSONObject("msg_detail").getString("content"), 
            							read_status);
            					messages.add(temp_message);
            				}
            			}
            			
            		}
            	}

            	catch(Exception e){
            		Log.e(DEBUG_NAME,"" + e);
            		e.printStackTrace();
            		error_message = getResources().getString(R.string.generic_error);
            	}

            	// Any non-empty error_message selects the error path, whether it is a server
            	// display message or the generic text.
            	if(error_message.compareTo("") != 0){
            		final String temp_response_code = error_code;
            		final String temp_error = error_message;
            		MessagesList.this.runOnUiThread(new Runnable() {
            			public void run() {
            				progress_dialog.dismiss();
            				// The dialog is dismissed first, then nothing else runs if the
            				// activity has been destroyed since the fetch began.
            				if (isDestroyed()){
            					return;
            				}
            				// Error code 226 sends the user to Login with CLEAR_TOP; any other
            				// error shows a toast and closes the inbox.
            				if (temp_response_code.equals("226")){
            					Intent intent = new Intent(MessagesList.this,Login.class);
            					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            					MessagesList.this.startActivity(intent);
            					MessagesList.this.finish();
                			} else {
		    					showNotificationSingle(temp_error);
		    					MessagesList.this.finish();
                			}
            			}
		    		});
            	}
            	else{
            		// The dialog is dismissed on the worker thread, and the row rebuild is posted
            		// to the main thread.
            		progress_dialog.dismiss();
            		MessagesList.this.runOnUiThread(updateUI);
            	}
            }
        };

        Thread thread =  new Thread(null, getMessages, "getMessagesThread");
        thread.start();
		
	}

	private void showNotificationSingle(String text){
    	Toast msg = Toast.makeText(this,
                text
                , Toast.LENGTH_LONG);
    		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
    		msg.show();
	}

}
