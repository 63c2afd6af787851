/*
 * Shows a success message handed in by the launching intent's extra, and makes the back button
 * return to the Home screen instead of the previous screen.
 */
package fi.melvono.tfg.screen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;

public class BuyAirtimeSuccess extends CustomActivity {

	final private static String DEBUG_NAME = "[BuyAirtimeSuccess]";
	
	private String success_messsage=null;
	
	 // ###########
    // # onCreate
    // ###########
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.buy_airtime_success_screen);
        
        setCustomTitle("Buy Airtime");
        
        success_messsage = getIntent().getStringExtra("fi.melvono.tfg.buyairtimesuccess.success_message");
		((TextView)findViewById(R.id.bas_text)).setText(success_messsage);
    }
    
    // #################
    // # onBackPressed
    // #################
    @Override
	public void onBackPressed() {
		// back to home page.
		Intent intent = new Intent(this, Home.class);
	    // With FLAG_ACTIVITY_CLEAR_TOP, if Home is already in the task, every screen above it is
	    // closed, so back cannot return to the purchase screens.
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();}
}
