/*
 * Shows a card holder's name, card number and a credit range above four fixed instruction steps,
 * and offers a button that opens the phone dialer. The four strings come from the launching
 * intent's extras on first creation and from the saved bundle after recreation.
 * onSaveInstanceState writes them back under the same short keys, so both paths fill the same
 * fields. If anything during setup throws, a non-cancelable error dialog is shown whose OK button
 * returns to Login.
 */
package fi.melvono.tfg.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;

public class CreditIncrease extends CustomActivity {

	private final String DEBUG_NAME = "[CreditIncrease]";
	
	/**
	 * Filled in onCreate. Any of these four is null when its extra or bundle key is absent, and
	 * string concatenation then prints "null", so a missing credit_from shows as "null to 5000".
	 */
	public String name;
	public String card_number;

	public String credit_from;
	public String credit_to;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_increase);
		
		setCustomTitle("Get extra credit");
		
		try {
			// A non-null bundle means the activity is being recreated, so the saved values take
			// precedence over the intent, which still carries the original extras.
			if(savedInstanceState!=null) {
				this.name = savedInstanceState.getString("name");
				this.card_number = savedInstanceState.getString("card_number");
				this.credit_from = savedInstanceState.getString("credit_from");
				this.credit_to = savedInstanceState.getString("credit_to");
			} else {
				this.name = this.getIntent().getStringExtra("fi.melvono.tfg.screen.creditincrease.name");
				this.card_number = this.getIntent().getStringExtra("fi.melvono.tfg.screen.creditincrease.card_number");
				this.credit_from = this.getIntent().getStringExtra("fi.melvono.tfg.screen.creditincrease.credit_from");
				this.credit_to = this.getIntent().getStringExtra("fi.melvono.tfg.screen.creditincrease.credit_to");
			}
			
			((TextView)findViewById(R.id.ci_name)).setText(this.name);
			((TextView)findViewById(R.id.ci_card_number)).setText("Card number: "+this.card_number);

			((TextView)findViewById(R.id.ci_notice1)).setText("4 Easy steps to increase your credit from");
			((TextView)findViewById(R.id.ci_notice2)).setText(this.credit_from + " to " + this.credit_to);

			((TextView)findViewById(R.id.ci_label_step1)).setText("Step1:");
			((TextView)findViewById(R.id.ci_step1)).setText("Have your ID number and cellphone number on hand.");
			((TextView)findViewById(R.id.ci_label_step2)).setText("Step2:");
			((TextView)findViewById(R.id.ci_step2)).setText("Calculate your total income before deductions.");
			((TextView)findViewById(R.id.ci_label_step3)).setText("Step3:");
			((TextView)findViewById(R.id.ci_step3)).setText("Write down and total all your monthly expenses excluding vehicle finance and other account payments.");
			((TextView)findViewById(R.id.ci_label_step4)).setText("Step4:");
			((TextView)findViewById(R.id.ci_step4)).setText("Once you have all the information ready, phone our call centre and simply hold for one of our customer service operators.");
			
		} catch(Exception e) {
			// The catch covers both reading the values and the findViewById lookups, so a view
			// missing from the layout also ends up here rather than crashing the screen.
			e.printStackTrace();
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
	    	alert.setTitle("Error");
			alert.setMessage("Data got corrupted, please contact support");
			alert.setCancelable(false);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent i = new Intent(CreditIncrease.this, Login.class);
					// If a Login instance is already in the task, CLEAR_TOP finishes every
					// activity above it, including this one.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					CreditIncrease.this.startActivity(i);
			        dialog.cancel();
			    }
			});
			alert.create().show();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i(DEBUG_NAME,"saving instance state "+savedInstanceState);
		
		// These keys must match the ones read in onCreate's bundle branch, or the restored fields
		// come back null.
		savedInstanceState.putString("name", name);
		savedInstanceState.putString("card_number", card_number);
		savedInstanceState.putString("credit_from", credit_from);
		savedInstanceState.putString("credit_to", credit_to);
		
		super.onSaveInstanceState(savedInstanceState);
	}
	

	/**
	 * Dispatches on the clicked view's id. Only ci_button_call is handled, and any other id passes
	 * through the switch with no effect.
	 */
	public void ciClickHandler(View caller) {
		
		switch(caller.getId()) {
		case R.id.ci_button_call:
			try {
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call. When no app can handle it, startActivity throws, and the toast below
				// reports it.
				Intent intent = new Intent(Intent.ACTION_DIAL, null);
			    intent.setData(Uri.parse("tel:0800000000"));
			    startActivity(intent);
			} catch(Exception e) {
				Toast msg = Toast.makeText(this, "Calls not supported by device", Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
				msg.show();
			}
			break;
		}
	}
}
