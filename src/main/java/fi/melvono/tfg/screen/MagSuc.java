package fi.melvono.tfg.screen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;

public class MagSuc extends CustomActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    
		//set the display content
		setContentView(R.layout.magazine_success);
		
		//set the title
		setCustomTitle("Magazines");
		
		//retrieve the message from the intent of the previous activity
		String msg = "You have successfully subscribed and will start receiving your subscription with your statement from next month";
		try{
			// Replaces the default text with the extra that the sending screen supplies under this
			// key.
			msg=getIntent().getStringExtra("fi.melvono.tfg.magazinelist.msg");
		}catch(Exception e){;}
		
		//set the message
		TextView message=(TextView) findViewById(R.id.msg);
		message.setText(msg);
	}
	@Override
	public void onBackPressed() 
	{
		Intent i = new Intent(MagSuc.this, MagazineList.class);
		// CLEAR_TOP: if MagazineList is already in the back stack, the screens above it, this one
		// included, are removed, so Back lands on the list and skips the subscribe flow.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
