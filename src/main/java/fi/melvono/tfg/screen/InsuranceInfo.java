/*
 * Shows one insurance product handed over by the launching screen, and fetches that product's
 * terms before the screen is filled in. onCreate binds the views, reads the Product extra and
 * calls refreshList. refreshList shows a blocking progress dialog and runs the server request on a
 * background thread. On success the terms go into product_details, and updateUI fills the views
 * from the Product on the UI thread. On failure the screen either returns to Login for response
 * code "226", or shows the message as a toast and finishes. The click handler later reads the
 * terms from product_details to open the terms screen or the activation screen.
 */
package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import fi.melvono.tfg.datatypes.Product;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.ProductHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public class InsuranceInfo extends CustomActivity{
	private ImageView insurance_image;
	private ImageView insurance_image_status;
	private TextView title;
	private TextView activation_status;
	private TextView text;

	/**
	 * Product received from the launching screen; it supplies the id and code for the request and
	 * every value that updateUI displays.
	 */
	private Product insurance;
	/**
	 * Terms fetched from the server, keyed id, code, name, tc_full and tc_summary; it stays null
	 * until getProductDetails succeeds, and only the two tc_ keys are read afterwards.
	 */
	private Hashtable<String,String> product_details;
	
	private ProgressDialog progress_dialog;

	private Activity current_activity;

	private static final String DEBUG_NAME = "[InsuranceInfo]";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_info);
		setCustomTitle("Insurance");

		current_activity = this;
		
		insurance_image = (ImageView) findViewById(R.id.insurance_info_image);
		insurance_image_status = (ImageView) findViewById(R.id.insurance_info_image_subscribe);
		title = (TextView) findViewById(R.id.insurance_info_header);
		activation_status = (TextView) findViewById(R.id.insurance_info_subscribe_status);
		text = (TextView) findViewById(R.id.insurance_info_text);
		
		// The key matches the one InsuranceList uses when it starts this activity, so the tapped
		// Product arrives here.
		insurance = (Product) getIntent().getSerializableExtra("fi.melvono.tfg.insuranceinfo.insurance");

		refreshList();
	}
	
	/**
	 * Dispatches on the clicked view's id: the terms link opens TandC with the full terms, and the
	 * subscribe layout opens InsuranceActivate with the Product and both terms texts. Both
	 * branches read product_details, so they depend on the fetch having succeeded.
	 */
	public void insuranceInfoClickHandler(View v) {
		if (v.getId() == R.id.insurance_info_terms_and_conditions_link) {
			Intent new_intent = new Intent(current_activity,TandC.class);
			new_intent.putExtra("fi.melvono.tfg.tandc.tc", product_details.get("tc_full"));

			startActivity(new_intent);
		}
		else if (v.getId() == R.id.ii_button_subscribe) {
			Intent intent = new Intent(current_activity, InsuranceActivate.class);
			intent.putExtra("fi.melvono.tfg.insuranceactivate.insurance",insurance);
			intent.putExtra("fi.melvono.tfg.insuranceactivate.insurance_tandc_summary",product_details.get("tc_summary"));
			intent.putExtra("fi.melvono.tfg.insuranceactivate.insurance_tandc_full",product_details.get("tc_full"));
			startActivity(intent);
		}
	}


	private void refreshList() {
		// Create runnable for posting
		final Runnable updateUI = new Runnable() {
			public void run() {
				// Only a non-null, non-empty URL starts a download; otherwise the image view is
				// made visible with the drawable the layout already gives it.
				if (insurance.url != null && !insurance.url.equals("")) {
					UrlImageViewHelper.setUrlDrawable( //we get placeholder image then box image
							insurance_image,
							insurance.url,
							R.drawable.loading_image,
							null);
				}
				insurance_image.setVisibility(View.VISIBLE);
				TextView tc_link = (TextView) findViewById(R.id.insurance_info_terms_and_conditions_link);
				tc_link.setVisibility(View.VISIBLE);
				
				// Availability selects one of three states. "Subscribed" shows the checked box and
				// hides the subscribe button. "CanSubscribe" hides the status image and shows the
				// button. Any other value, e.g. "Unavailable", hides the status image and leaves
				// the button as the layout sets it.
				if (insurance.availability.compareTo("Subscribed") == 0) {
					insurance_image_status.setImageResource(R.drawable.checkbox_checked);
					RelativeLayout subscribe_button = (RelativeLayout) findViewById(R.id.ii_button_subscribe);
					subscribe_button.setVisibility(View.GONE);
				}
				else {
					insurance_image_status.setVisibility(View.GONE);
					if (insurance.availability.compareTo("CanSubscribe") == 0) {
						RelativeLayout subscribe_button = (RelativeLayout) findViewById(R.id.ii_button_subscribe);
						subscribe_button.setVisibility(View.VISIBLE);
					}
				}
				
				title.setText(insurance.name);

				// The same three states drive the status label: "(ACTIVATED)" for "Subscribed",
				// hidden for "CanSubscribe", and "(CAN'T ACTIVATE)" for anything else.
				if (insurance.availability.compareTo("Subscribed") == 0) {
					activation_status.setText("(ACTIVATED)");
					activation_status.setTextColor(getResources().getColor(R.color.purple_default));
				}
				else {
					if (insurance.availability.compareTo("CanSubscribe") == 0) {
						activation_status.setVisibility(View.GONE);	
					}
					else {
						activation_status.setText("(CAN'T ACTIVATE)");
						activation_status.setTextColor(getResources().getColor(R.color.purple_default));
					}
				}
				
				text.setText(insurance.description);
			}
		};
		
		progress_dialog = ProgressDialog.show(this, 
				getResources().getString(R.string.default_connection_busy), 
				"Retrieving insurance information", true);
		
		// Thread to get data
		final Runnable getProductDetails = new Runnable(){
			public void run() {
								

				// Both start empty; a non-empty error_message after the try is the only signal
				// that the request failed.
				String response_code = "";
				String error_message = "";

				try{	
					ProductHelper mrsh = ProductHelper.getInstance();

					ConnectionReturnType result = mrsh.getProductDetails(insurance.id,insurance.code);

					if (result.success){
						JSONObject temp_json_object = result.json_reply.getJSONObject("product");

						product_details = new Hashtable<String, String>();
						
						product_details.put("id", temp_json_object.getString("id"));
						product_details.put("code", temp_json_object.getString("code"));
						product_details.put("name", temp_json_object.getString("name"));
						product_details.put("tc_full", temp_json_object.getString("tc_full"));
						product_details.put("tc_summary", temp_json_object.getString("tc_summary"));						
					}
					else{
						try{
							response_code = result.error_code;
						}catch (Exception e){

						}
						// An empty display_message ends in the generic message through the catch
						// block, whether or not the code is a timeout; a non-empty one is shown to
						// the user as it is.
						if (result.display_message.compareTo("")==0){
							if (result.error_code.compareTo("connection_timeout")==0){
								throw new Exception();
							}
							throw new Exception();
						}
						else{
							response_code = result.error_code;
							error_message = result.display_message;
						}
					}
				}catch(Exception e){
					Log.e(DEBUG_NAME,""+e);
					e.printStackTrace();
					// Any exception, including a key missing from the JSON reply, replaces the
					// message with the generic one but keeps response_code. Example: error_code
					// "226" with an empty display_message sets response_code to "226", throws, and
					// still routes to Login below.
					error_message = getResources().getString(R.string.generic_error);
				}

				if (error_message.compareTo("")!=0){
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							// For "226" the user is sent to Login; FLAG_ACTIVITY_CLEAR_TOP removes
							// the activities above an existing Login in the task. This screen
							// finishes on every failure, so it is never left open without its
							// data.
							if (temp_response_code.equals("226")){
								final Intent intent = new Intent(InsuranceInfo.this, Login.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								InsuranceInfo.this.startActivity(intent);
								InsuranceInfo.this.finish();
							}
							else{
								showNotificationSingle(temp_error);
								InsuranceInfo.this.finish();
							}
						}
					});
				}
				else{
					// Success path: the dialog is closed and the view updates are posted to run on
					// the UI thread.
					progress_dialog.dismiss();
					// Post the updates to the UI thread
					runOnUiThread(updateUI);
				}
			}
		};

		// Start lengthy operation in a background thread
		Thread thread = new Thread(null, getProductDetails,
		"getInsuranceListThread");
		// The request runs off the UI thread, so onCreate returns while the progress dialog is
		// still showing.
		thread.start();
	}	
	
	private void showNotificationSingle(String text){
		Toast msg = Toast.makeText(InsuranceInfo.this, text, Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
}
