/*
 * Shows a fixed voucher-success layout; pressing back opens VoucherList and closes this screen
 * instead of returning to whatever started it.
 */
package fi.melvono.tfg.screen;

import android.content.Intent;
import android.os.Bundle;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;

public class VoucherSuccess extends CustomActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher_success);
		setCustomTitle("My Vouchers");
	}

	 public void onBackPressed(){
		 Intent myIntent = new Intent(this,VoucherList.class);
		 startActivity(myIntent);
		 // Finishing removes this screen, so pressing back from the list does not return here.
		 VoucherSuccess.this.finish();
	 }
	
}
