/*
 * Shows the FAQ topic list and reloads it from the server each time the screen is created.
 * refreshList shows a progress dialog and fetches FAQs on a background thread. It replaces the
 * local topic and question tables with the returned categories and entries. Back on the UI thread
 * it reads the topics from the database and adds one clickable row per topic, which opens Help2
 * with the topic title and row id. The search button sends the trimmed search text to Help4, and
 * the call button opens the dialer.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.Question;
import fi.melvono.tfg.datatypes.Topic;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.FAQHelper;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class Help1 extends CustomActivity {
	private final String DEBUG_NAME = "[Help1]";
	
	/**
	 * Holds this activity so anonymous listeners can use it as the Intent context, since inside
	 * them "this" is the listener.
	 */
	private CustomActivity current_activity;
	
	/**
	 * Filled on the UI thread from the database; row click listeners index into it by the row's
	 * tag, so it must stay in the order the rows were built.
	 */
	private ArrayList<Topic> topics;
	
	private EditText search_box;
	
	private String search_string;
	
	/**
	 * Shown by refreshList and closed on the UI thread on both the error and the success path.
	 */
	private ProgressDialog progress_dialog;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help1);
		setCustomTitle("Help");
		
		current_activity = this;
		
		// Fetched before refreshList runs.
		search_box = (EditText) this.findViewById(R.id.help_search_string);
		
		setTitleBarTheme("grey");
		
		((Help1)current_activity).refreshList();
	}
    
	/**
	 * Dispatches on the clicked view's id; other ids are ignored.
	 */
	public void help1ClickHandler(View _view) {
		if (_view.getId() == R.id.help_search) {
			search_string = search_box.getText().toString().trim();
			// Input of only spaces trims to "" and gets a toast instead of opening Help4.
			if (search_string.compareTo("") == 0) showNotificationSingle("No search string entered");
			else {
				Intent intent = new Intent(current_activity, Help4.class);
				// Help4 reads this extra key in its onCreate and puts the value into its own
				// search box.
				intent.putExtra("fi.melvono.tfg.help4.search_string", search_string);
				startActivity(intent);
			}
		}
		else if (_view.getId() == R.id.help1_call) {
			try {
				// ACTION_DIAL only pre-fills the dialer and places no call; if no app handles it,
				// startActivity throws and the toast below is shown.
				Intent intent = new Intent(Intent.ACTION_DIAL, null);
				intent.setData(Uri.parse("tel:0800000000"));
				startActivity(intent);
			}
			catch (Exception e) {
				Toast msg = Toast.makeText(this, "Calls not supported by device", Toast.LENGTH_LONG);
    			msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
				msg.show();
			}
		}
	}
	
	/**
	 * Network and database work run off the UI thread; every view change is posted back with
	 * runOnUiThread.
	 */
	private void refreshList() {
		progress_dialog = ProgressDialog.show(this, this.getResources().getString(R.string.default_connection_busy), "Retrieving FAQs", true);
		
		Runnable temp_runnable = new Runnable() {
			public void run() {
				String response_code = "", error_message;
				try {
					error_message = "";
					
					ConnectionReturnType result = FAQHelper.getInstance().getFAQs();
					
					// A failure with an empty display_message is thrown to the outer catch and
					// becomes the generic error; otherwise the server's message is shown.
					if (!result.success) {
						try {
							response_code = result.error_code;
						} catch (Exception e) {}
						
						if (result.display_message.compareTo("") == 0) {
							if (result.error_code.compareTo("connection_timeout") == 0) throw new Exception();
							else throw new Exception();
						}
						else {
							response_code = result.error_code;
							error_message = result.display_message;
						}
					}
					else {
						//Clear existing topics and questions, if any
						try {
							// The tables are only emptied when the reply has "category"; without
							// it the stored FAQs are kept and displayed unchanged.
							if (result.json_reply.has("category")) {
								VariableManager.database.open();
								VariableManager.database.truncateTable("topic");
								VariableManager.database.truncateTable("question");
								VariableManager.database.close();
								
								JSONArray temp_array = result.json_reply.getJSONArray("category");
								int num_items = temp_array.length();
								
								for (int i = 0; i < num_items; i++) {
									// Each topic is saved before its questions so its row_id can
									// link them to it.
									Topic topic = new Topic(temp_array.getJSONObject(i).getString("title"));
									topic.saveToDB(false);
									
									JSONArray entry_array = temp_array.getJSONObject(i).getJSONArray("entry");
									int num_entries = entry_array.length();
									for (int j = 0; j < num_entries; j++) {
										Question question = new Question(topic.row_id,
																		 entry_array.getJSONObject(j).getString("question"),
																		 entry_array.getJSONObject(j).getString("answer"));
										question.saveToDB(false);
									}
								}
								VariableManager.database.close();
								
								// Records the time of this successful fetch as a formatted string.
								PersistentHelper.setLastFAQgetDate(MiscHelper
										.getWiWalletDateFormmater3().format(
												Calendar.getInstance().getTime()));
							}
						}catch (Exception e) {
							// On a parse or save failure the fetch date is cleared to "".
							// error_message stays "", so the list is still built from whatever the
							// tables now hold.
							e.printStackTrace();
							
							VariableManager.database.close();
							
							PersistentHelper.setLastFAQgetDate("");
						}
					}
				} catch (Exception e) {
					// Also catches the deliberate throws above, turning them into the generic
					// error text.
					Log.e(DEBUG_NAME, "" + e);
					e.printStackTrace();
					
					error_message = getResources().getString(R.string.generic_error);
				}
				
				if (error_message.compareTo("") != 0) {
					// Final copies, so the UI-thread Runnable can capture them.
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							// Response code "226" sends the user to Login, clearing activities
							// above it, and closes this screen; any other error is shown as a
							// toast.
							if (temp_response_code.equals("226")) {
								Intent intent = new Intent(Help1.this, Login.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    					startActivity(intent);
		    					
		    					finish();
							}
							else showNotificationSingle(temp_error);
						}
					});
				}
				else {
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								// The list is read back from the database rather than from the
								// JSON, so it shows what was stored. If reading fails, the empty
								// list adds no rows and the dialog still closes.
								topics = Topic.retrieveFromDB(null, null, null, true);
							}
							catch (Exception e) {
								topics = new ArrayList<Topic> ();
								Log.i(DEBUG_NAME, "Couldn't retrieve help topics from local database");
							}
							
							LinearLayout topics_layout = (LinearLayout)findViewById(R.id.help_topics_linear_layout);
							LayoutInflater inflater = getLayoutInflater();
							
							int num_items = topics.size();
							for (int i = 0; i < num_items; i++) {
								RelativeLayout topic_layout = (RelativeLayout)inflater.inflate(R.layout.list_item_help_question, null);
								TextView topic_text = (TextView)topic_layout.findViewById(R.id.list_item_help_question_text);
								topic_text.setText(topics.get(i).topic);
								// The tag is the row's position in topics; for example, the third
								// row has tag 2 and opens topics.get(2).
								topic_text.setTag(i);
								topic_text.setClickable(true);
								topic_text.setOnClickListener(new View.OnClickListener() {
	        						public void onClick(View v) {
	        							Log.e(DEBUG_NAME, "Click topic " + Integer.parseInt(v.getTag().toString()));
	        							
				        				Intent intent = new Intent(current_activity, Help2.class);
				        				intent.putExtra("fi.melvono.tfg.help2.topic", topics.get(Integer.parseInt(v.getTag().toString())).topic);
				        				intent.putExtra("fi.melvono.tfg.help2.topic_id", topics.get(Integer.parseInt(v.getTag().toString())).row_id);
				        				startActivity(intent);
	        						}
	        					});
								topics_layout.addView(topic_layout);
							}
							// Closed only after all rows are added.
							progress_dialog.cancel();
						}
					});
				}
			}
		};
    	Thread thread = new Thread(null, temp_runnable, "FAQThread");
    	thread.start();
	}
	
	/**
	 * Long toast, centred, with the default offsets halved.
	 */
	private void showNotificationSingle(String _text) {
		Toast msg = Toast.makeText(this, _text, Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
		msg.show();
	}
}
