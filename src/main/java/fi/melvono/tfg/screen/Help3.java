/*
 * Displays a single FAQ question as a heading with its answer below, both taken from intent extras
 * set by Help2 or Help4. The call button opens the dialer.
 */
package fi.melvono.tfg.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;

public class Help3 extends CustomActivity {
	/**
	 * Read once from the intent extras in onCreate.
	 */
	private String question, question_answer;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help3);
        setCustomTitle("Help");
        setTitleBarTheme("grey");
        
        question = this.getIntent().getStringExtra("fi.melvono.tfg.help3.question");
        question_answer = this.getIntent().getStringExtra("fi.melvono.tfg.help3.question_answer");
        
        setContent();
    }
	
	/**
	 * Only the call button is handled; if dialing is unavailable, a centred toast is shown.
	 */
	public void help3ClickHandler(View _view) {
		if (_view.getId() == R.id.help3_call) {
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
	
	/**
	 * Must run after the extras are read and the layout is set.
	 */
	private void setContent() {
		((TextView)this.findViewById(R.id.help3_topic_question_heading)).setText(question);
		((TextView)this.findViewById(R.id.help3_answer_text)).setText(question_answer);
	}
}
