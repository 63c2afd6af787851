/*
 * Lists the questions of one FAQ topic chosen in Help1. onCreate reads the topic title and id from
 * the intent extras and shows the title as the heading. refreshList then queries the local
 * question table for that topic id and adds one clickable row per question, which opens Help3 with
 * the question and its answer. Everything runs on the UI thread with no network call, and the call
 * button opens the dialer.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.Question;

import java.util.ArrayList;

public class Help2 extends CustomActivity {
	private final String DEBUG_NAME = "[Help2]";
	
	private CustomActivity current_activity;
	
	/**
	 * Row click listeners index into this list by tag, so it must stay in row order.
	 */
	ArrayList<Question> questions;
	
	/**
	 * Both come from the extras Help1 puts into its intent.
	 */
	private String topic, topic_id;
	private ProgressDialog progress_dialog;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help2);
		setCustomTitle("Help");
		setTitleBarTheme("grey");
		
		current_activity = this;
		
		topic = getIntent().getStringExtra("fi.melvono.tfg.help2.topic");
		topic_id = getIntent().getStringExtra("fi.melvono.tfg.help2.topic_id");
		
		((TextView)this.findViewById(R.id.help2_topic_heading)).setText(topic);
		
		refreshList();
	}
	
	public void help2ClickHandler(View _view) {
		if (_view.getId() == R.id.help2_call) {
			// Opens the dialer pre-filled; if no app can handle it, a toast is shown instead.
			try {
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
	
	 private void refreshList() {
		try {
			// Builds a where clause on the topic id; for example, id 4 gives "topic_id = '4'". If
			// the query throws, the empty list adds no rows.
			questions = Question.retrieveFromDB("topic_id = '" + topic_id + "'", null, null, true);
		}
		catch (Exception e) {
			questions = new ArrayList<Question> ();
			Log.i(DEBUG_NAME, "Couldn't retrieve questions from local database");
		}
		
		LinearLayout questions_layout = (LinearLayout)this.findViewById(R.id.help2_topic_sub_categories_linear_layout);
		LayoutInflater inflater = this.getLayoutInflater();
		
		int num_items = questions.size();
		for (int i = 0; i < num_items; i++) {
			RelativeLayout question_layout = (RelativeLayout)inflater.inflate(R.layout.list_item_help_question, null);
			TextView question_text = (TextView)question_layout.findViewById(R.id.list_item_help_question_text);
			question_text.setText(questions.get(i).question);
			// The position is stored as the tag, autoboxed to Integer, so the listener can cast it
			// back.
			question_text.setTag(i);
			question_text.setClickable(true);
			question_text.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			Log.e(DEBUG_NAME, "Click question " + Integer.parseInt(v.getTag().toString()));
        			
        			int id = (Integer) v.getTag();
        			Intent intent = new Intent(current_activity, Help3.class);
    				// The question and answer go to Help3 as strings; Help3 reads nothing else.
    				intent.putExtra("fi.melvono.tfg.help3.question", questions.get(id).question);
    				intent.putExtra("fi.melvono.tfg.help3.question_answer", questions.get(id).answer);
    				startActivity(intent);
        		}
        	});
			questions_layout.addView(question_layout);
		}
	 }
}
