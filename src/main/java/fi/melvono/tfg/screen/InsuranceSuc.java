/*
 * Shows a confirmation after subscribing, using the caller's message when one is passed, and sends
 * Back to the insurance list instead of the previous screen.
 */
package fi.melvono.tfg.screen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;

public class InsuranceSuc extends CustomActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_success);
		setCustomTitle("Insurance");
	
		String msg = "You have successfully subscribed and will start receiving your subscription with your statement from next month";
		try{
			// A missing extra returns null, so the default text above stays.
			String extra_msg = getIntent().getStringExtra("fi.melvono.tfg.insurancelist.msg");
			if (extra_msg != null) {
				msg = extra_msg;
			}
		}catch (Exception e){
			
		}
		
		TextView success_message = (TextView) findViewById(R.id.msg);
		success_message.setText(msg);
	}
	
	@Override
	public void onBackPressed() {
    	//Return to the insurance list
    	Intent intent = new Intent(InsuranceSuc.this, InsuranceList.class);
    	// CLEAR_TOP drops the activities stacked above an existing InsuranceList, so Back skips
    	// the subscription screens.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	InsuranceSuc.this.startActivity(intent);
    	InsuranceSuc.this.finish();
    }
}
