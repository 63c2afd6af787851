/*
 * Shows one Voucher passed as a Serializable intent extra: its name, code and logo, then a status
 * line for the redeemed, expired or valid case. Any exception while filling the view is caught and
 * replaced by a blocking error dialog that sends the user to Login. The underlined terms label
 * opens TandC with "VOUCHER" as the extra, so that screen shows the voucher terms.
 */
package fi.melvono.tfg.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import fi.melvono.tfg.datatypes.Voucher;
import fi.melvono.tfg.helper.MiscHelper;

public class VoucherDetails extends CustomActivity {
	
	private Voucher current_voucher;
	private CustomActivity current_activity;
	private final String DEBUG_NAME = "[VoucherDetails]";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.voucher_details);
		
		// All setup sits in one try, so a missing or malformed voucher ends in the error dialog
		// rather than a crash. For example, a null extra throws a NullPointerException on the
		// first field read.
		try{
			
			current_voucher = (Voucher) this.getIntent().getSerializableExtra("fi.melvono.tfg.screen.voucher_details.voucher");
			
			setCustomTitle("My Voucher");
			Log.i(DEBUG_NAME, "" + current_voucher);
			
			current_activity = this;
			
			//Draw the view
			((TextView)findViewById(R.id.vd_name)).setText(current_voucher.name);
			((TextView)findViewById(R.id.vd_voucher_code)).setText("Voucher Code: " + current_voucher.code);
			
			// Logo loading has its own empty catch, so an image failure leaves the loading
			// placeholder instead of reaching the outer error dialog.
			try{
				UrlImageViewHelper.setUrlDrawable((ImageView) findViewById(R.id.vd_logo),current_voucher.voucherUrl, R.drawable.loading_image, null);
			}catch(Exception e){
				
			}
			
			// Redeemed is checked before expired, so a voucher that is both shows only the
			// redeemed message.
			if(current_voucher.redeemed==Voucher.IS_REDEEMED){
				String mySt = "";
				// The branch id is prefixed only when it is non-empty. Id "042" with name "Mall"
				// gives "042 - Mall ON " plus the formatted date, while a null or empty id gives
				// "Mall ON " plus the date.
				if(current_voucher.redeemed_branch_id!=null&&!current_voucher.redeemed_branch_id.equals("")){
					mySt += current_voucher.redeemed_branch_id + " - ";
				}
				mySt += current_voucher.redeemed_branch_name + " ON " + MiscHelper.getDateString(current_voucher.redeemed_date);
				((TextView)findViewById(R.id.vd_voucher_notification)).setText("THIS VOUCHER HAS BEEN REDEEMED:");
				((TextView)findViewById(R.id.vd_voucher_notification)).setTextColor(getResources().getColor(R.color.red));
				((TextView)findViewById(R.id.vd_voucher_branch)).setText(mySt);
				((TextView)findViewById(R.id.vd_voucher_branch)).setTextColor(getResources().getColor(R.color.red));
				((TextView)findViewById(R.id.vd_voucher_date)).setVisibility(View.GONE);
			}
			else if (current_voucher.expired==Voucher.HAS_EXPIRED){
				((TextView)findViewById(R.id.vd_voucher_notification)).setText("THIS VOUCHER HAS EXPIRED");
				((TextView)findViewById(R.id.vd_voucher_notification)).setTextColor(getResources().getColor(R.color.red));
				((TextView)findViewById(R.id.vd_voucher_branch)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.vd_voucher_date)).setVisibility(View.GONE);
			}
			else{
				((TextView)findViewById(R.id.vd_voucher_notification)).setText("Valid from: " + MiscHelper.getDisaplayDateFormmater().format(current_voucher.start_date) + " - " +  MiscHelper.getDisaplayDateFormmater().format(current_voucher.end_date));
				((LinearLayout)findViewById(R.id.vd_please_remember)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.vd_please_remember_divider)).setVisibility(View.VISIBLE);
			}
	    
			//Make the link button
			TextView temp_text_view = ((TextView)findViewById(R.id.vd_button_terms));
			// OR keeps the view's existing paint flags and adds underlining, so the label looks
			// like a link.
			temp_text_view.setPaintFlags(temp_text_view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		}catch(Exception e){
			e.printStackTrace();
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
	        alert.setTitle("Error");
	        alert.setMessage("Data got corrupted, please contact support");
	        // The dialog cannot be dismissed by back or an outside tap, so OK is the only way out.
	        alert.setCancelable(false);
	        alert.setPositiveButton("OK",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                    	Intent i = new Intent(VoucherDetails.this,
									Login.class);
	                	    // If Login is already in the back stack, CLEAR_TOP closes the
	                	    // activities above it, this one included.
	                	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
	                        dialog.cancel();
	                    }
	            });
	        alert.create().show();
		}
		
	}
	
	/**
	 * Click handler that takes the clicked view and switches on its id; it acts only for the terms
	 * label and ignores every other id.
	 */
	public void vdClickHandler(View view){
		
		switch(view.getId()){
		case R.id.vd_button_terms:
				Intent i1 = new Intent(this, TandC.class);
		    	i1.putExtra("fi.melvono.tfg.tandc.tc", "VOUCHER");
				startActivity(i1);
			break;
		default:
			break;
		}
		
	}
	
}
