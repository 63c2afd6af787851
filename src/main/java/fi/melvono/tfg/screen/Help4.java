/*
 * Runs an FAQ search and shows the results grouped under topic headings. onCreate puts the search
 * text from the intent into the search box and calls refreshList. refreshList reads the trimmed
 * box text and queries the server's FAQ search on a background thread. It builds Question objects
 * in memory, each carrying its topic name, and stores nothing in the database. On the UI thread
 * populateList either shows a "no results" message or builds topic groups whose rows open Help3.
 * The search button reruns this with the new box text.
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
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.Question;
import fi.melvono.tfg.datatypes.Topic;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.FAQHelper;

import java.util.ArrayList;

import org.json.JSONArray;

public class Help4 extends CustomActivity {
	private final String DEBUG_NAME = "[Help4]";
	
	private CustomActivity current_activity;
	
	/**
	 * Always refreshed from the search box by refreshList, so the shown headings quote the text
	 * actually searched.
	 */
	private String search_string;
	
	/**
	 * Reset by refreshList before each search and filled by the background thread; populateList
	 * and the row listeners read it afterwards on the UI thread.
	 */
	private ArrayList<Question> questions;
	
	private EditText search_box;
	
	private ProgressDialog progress_dialog;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help4);
        setCustomTitle("Help");
        setTitleBarTheme("grey");
        
        current_activity = this;
        
        search_box = (EditText) this.findViewById(R.id.help4_search_string);
		
        search_string = this.getIntent().getStringExtra("fi.melvono.tfg.help4.search_string");
        Log.e(DEBUG_NAME, "Search string: " + search_string);
        // refreshList reads the box, not the extra, so this line is what carries the incoming
        // search text into the first search.
        search_box.setText(search_string);
        
        refreshList();
    }
	
	public void help4ClickHandler(View _view) {
		if (_view.getId() == R.id.help4_search) {
			search_string = search_box.getText().toString().trim();
			// Blank input gets a toast and keeps the previous results on screen.
			if (search_string.compareTo("") == 0) showNotificationSingle("No search string entered");
			else {
				refreshList();
			}
		}
		else if (_view.getId() == R.id.help4_call) {
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, null); 
				intent.setData(Uri.parse("tel:0800000000"));
				startActivity(intent);
			}
			catch (Exception e) {
				// Same centred toast helper as used for errors.
				showNotificationSingle("Calls not supported by device");
			}
		}
	}
	
	private void refreshList() {
		// Trimmed here, so "  pin " is searched and displayed as "pin".
		search_string = search_box.getText().toString().trim();
		// A new list is created before the thread starts, so results from an earlier search never
		// mix in.
		questions = new ArrayList<Question> ();
		
		progress_dialog = ProgressDialog.show(this, this.getResources().getString(R.string.default_connection_busy), "Loading FAQ", true);
		
		Runnable temp_runnable = new Runnable() {
			public void run() {
				String response_code = "", error_message;
				try {
					error_message = "";
					
					ConnectionReturnType result = FAQHelper.getInstance().getFAQSearch(search_string);
					
					// A failure with an empty display_message is thrown to the outer catch and
					// becomes the generic error text; otherwise the server's message is used.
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
						try {
							if (result.json_reply.has("category")) {
								JSONArray temp_array = result.json_reply.getJSONArray("category");
								int num_items = temp_array.length();
								
								for (int i = 0; i < num_items; i++) {
									// The Topic is only used to carry the title and row id into
									// each Question and is not saved.
									Topic topic = new Topic(temp_array.getJSONObject(i).getString("title"));

									JSONArray entry_array = temp_array.getJSONObject(i).getJSONArray("entry");
									int num_entries = entry_array.length();
									for (int j = 0; j < num_entries; j++) {
										Question question = new Question(topic.row_id,
																		 entry_array.getJSONObject(j).getString("question"),
																		 entry_array.getJSONObject(j).getString("answer"),
																		 topic.topic, true);
										// Questions are added in reply order, category by
										// category, which is the order populateList groups them
										// in.
										questions.add(question);
									}
								}
							}
						}catch (Exception e) {
							// A parse failure is only logged; error_message stays "", so any
							// questions parsed so far are still shown.
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					Log.e(DEBUG_NAME, "" + e);
					e.printStackTrace();
					
					error_message = getResources().getString(R.string.generic_error);
				}
				
				if (error_message.compareTo("") != 0) {
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							// Response code "226" sends the user to Login, clearing activities
							// above it, and closes this screen; other errors are shown as a toast.
							if (temp_response_code.equals("226")) {
								Intent intent = new Intent(Help4.this, Login.class);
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
							populateList();
							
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
	 * Runs on the UI thread after a search finishes.
	 */
	public void populateList() {
		// With no results, the header and result list are hidden and the message quotes the
		// search, for example: No search results found for "pin".
		if (questions.size() == 0) {
			((TextView)this.findViewById(R.id.help4_show_results_for)).setVisibility(View.GONE);
			((LinearLayout)this.findViewById(R.id.help4_search_results_linear_layout)).setVisibility(View.GONE);
			((TextView)this.findViewById(R.id.help4_no_search_results)).setVisibility(View.VISIBLE);
			((TextView)this.findViewById(R.id.help4_no_search_results)).setText("No search results found for " + "\"" + search_string + "\"");
		}
		else {
			((TextView)this.findViewById(R.id.help4_no_search_results)).setVisibility(View.GONE);
			((LinearLayout)this.findViewById(R.id.help4_search_results_linear_layout)).setVisibility(View.VISIBLE);
			((TextView)this.findViewById(R.id.help4_show_results_for)).setVisibility(View.VISIBLE);
			((TextView)this.findViewById(R.id.help4_show_results_for)).setText("Showing search results for " + "\"" + search_string + "\"");
			
			RelativeLayout topic_questions_layout = null;
			LinearLayout questions_layout = null;
			
			LinearLayout main_linear_layout = (LinearLayout)this.findViewById(R.id.help4_search_results_linear_layout);
			LayoutInflater inflater = this.getLayoutInflater();
			
			int num_items = questions.size();
			
			String current_topic, previous_topic = "";

			// Clears views from an earlier search so a new search does not stack results.
			main_linear_layout.removeAllViews();
			
			// Groups only consecutive questions that share a topic. Topics A, A, B give two
			// groups, while A, B, A give three.
			for (int i = 0; i < num_items; i++) {
				current_topic = questions.get(i).topic;
				
				// Same topic as the previous question: the row is added to the group that is still
				// open.
				if (previous_topic.compareTo(current_topic) == 0) {
					RelativeLayout question_layout = (RelativeLayout)inflater.inflate(R.layout.list_item_help_question, null);
					TextView question = (TextView)question_layout.findViewById(R.id.list_item_help_question_text);
					question.setText(questions.get(i).question);
					question.setTag(i);
					question.setClickable(true);
					question.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			Log.e(DEBUG_NAME, "Click question " + Integer.parseInt(v.getTag().toString()));
		        			
		        			int id = (Integer) v.getTag();
		        			Intent intent = new Intent(current_activity, Help3.class);
		    				intent.putExtra("fi.melvono.tfg.help3.question", questions.get(id).question);
		    				intent.putExtra("fi.melvono.tfg.help3.question_answer", questions.get(id).answer);
		    				startActivity(intent);
		        		}
		        	});
					questions_layout.addView(question_layout);
				}
				else {
					previous_topic = current_topic;
					// Adds the finished previous group before starting a new one; at i = 0 no
					// group exists yet.
					if (i > 0) main_linear_layout.addView(topic_questions_layout);
					
					topic_questions_layout = (RelativeLayout)inflater.inflate(R.layout.list_item_help4_topic_questions, null);
					TextView topic = (TextView)topic_questions_layout.findViewById(R.id.list_item_help4_topic_heading);
					// Later questions of this topic are added to this inner layout.
					questions_layout = (LinearLayout)topic_questions_layout.findViewById(R.id.list_item_help4_linear_layout);
					topic.setText(current_topic);
					RelativeLayout question_layout = (RelativeLayout)inflater.inflate(R.layout.list_item_help_question, null);
					TextView question = (TextView)question_layout.findViewById(R.id.list_item_help_question_text);
					question.setText(questions.get(i).question);
					question.setTag(i);
					question.setClickable(true);
					question.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			Log.e(DEBUG_NAME, "Click question " + Integer.parseInt(v.getTag().toString()));
		        			
		        			int id = (Integer) v.getTag();
		        			Intent intent = new Intent(current_activity, Help3.class);
		    				intent.putExtra("fi.melvono.tfg.help3.question", questions.get(id).question);
		    				intent.putExtra("fi.melvono.tfg.help3.question_answer", questions.get(id).answer);
		    				startActivity(intent);
		        		}
		        	});
					questions_layout.addView(question_layout);
				}
				
				// The last question closes the open group, since no later topic change will add
				// it.
				if (i == (num_items - 1)) main_linear_layout.addView(topic_questions_layout);
			}
		}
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
