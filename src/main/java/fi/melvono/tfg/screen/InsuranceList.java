/*
 * Lists the insurance products open to the user and opens the detail screen for the one tapped.
 * onResume reuses the list held in PersistentHelper.insuranceList when it is non-null; otherwise
 * it calls refreshList. refreshList fetches products of type "Insurance" on a background thread
 * behind a progress dialog. A successful fetch is stored both here and in the shared cache, then
 * drawn by updateUI on the UI thread. A failure routes to Login for response code "226", or shows
 * the message as a toast and finishes.
 */
package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.Product;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.ProductHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsuranceList extends CustomActivity{
	/**
	 * Products in server order; each row's tag is an index into this list, read when the row is
	 * tapped.
	 */
	private ArrayList<Product> insurance_list;
	private ProgressDialog progress_dialog;
	
	private TextView empty_list;

	private Activity current_activity;

	private static final String DEBUG_NAME = "[InsuranceList]";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_list);
		setCustomTitle("Insurance");

		current_activity = this;
		
		empty_list = (TextView) findViewById(R.id.insurance_list_empty);
		empty_list.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume()  {
		super.onResume();
		// This runs on every resume, so returning from the detail screen redraws from the cache
		// without a new request; the network fetch happens only while the cache is null.
		if (PersistentHelper.insuranceList == null){
			refreshList();
		}
		else{
			insurance_list = PersistentHelper.insuranceList;
			updateUI();
		}
	}
	
	private void refreshList() {
		// Create runnable for posting
		final Runnable updateUI = new Runnable() {
			public void run() {
				updateUI();
				// This runs on the UI thread after the rows are built, so the dialog stays up for
				// the whole redraw.
				progress_dialog.dismiss();
			}
		};
		
		progress_dialog = ProgressDialog.show(this, 
				getResources().getString(R.string.default_connection_busy), 
				"Retrieving insurance list", true);
		
		// Thread to get data
		final Runnable getInsuranceList = new Runnable(){
			public void run() {

				String response_code = "";
				String error_message = "";

				try{	
					ProductHelper mrsh = ProductHelper.getInstance();

					ConnectionReturnType result = mrsh.getProducts("Insurance");

					if (result.success){
						insurance_list = new ArrayList<Product>();

						// A reply without a "product" array yields an empty list, which is still
						// cached and makes updateUI show the empty-list label.
						if(result.json_reply.has("product")){
							JSONObject temp_json_object = result.json_reply;
							JSONArray temp_json_array = temp_json_object.getJSONArray("product");

							int num_items = temp_json_array.length();

							for (int i = 0;i<num_items;i++){
								JSONObject beneficiary_temp = temp_json_array.getJSONObject(i);

								// Every field is read with getString, so a product missing any of
								// the seven keys throws, and the whole fetch ends in the generic
								// error.
								Product temp_product = new Product(
										beneficiary_temp.getString("id"), 
										beneficiary_temp.getString("code"),
										beneficiary_temp.getString("type"),
										beneficiary_temp.getString("name"),
										beneficiary_temp.getString("description"),
										beneficiary_temp.getString("availability"),
										beneficiary_temp.getString("image"));


								insurance_list.add(temp_product);
							}
						}
						// The cache is written only on success; refreshList runs only while the
						// cache is null, so after a failed fetch the next resume tries again.
						PersistentHelper.insuranceList = insurance_list;
					}
					else{
						try{
							response_code = result.error_code;
						}catch (Exception e){

						}
						// An empty display_message ends in the generic error, yet a "226"
						// error_code still reaches Login, because response_code is set before the
						// throw.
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
					error_message = getResources().getString(R.string.generic_error);
				}

				if (error_message.compareTo("")!=0){
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							if (temp_response_code.equals("226")){
								final Intent intent = new Intent(InsuranceList.this, Login.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								InsuranceList.this.startActivity(intent);
								InsuranceList.this.finish();
							}
							else{
								showNotificationSingle(temp_error);
								InsuranceList.this.finish();
							}
						}
					});
				}
				else{
					// Post the updates to the UI thread
					runOnUiThread(updateUI);
				}
			}
		};

		// Start lengthy operation in a background thread
		Thread thread = new Thread(null, getInsuranceList,
		"getInsuranceListThread");
		thread.start();
	}

	/**
	 * Called from onResume with the cached list and from the fetch on the UI thread;
	 * insurance_list must be non-null by then.
	 */
	public void updateUI(){
		LayoutInflater inflater=getLayoutInflater();
		LinearLayout main_linear_layout = (LinearLayout) findViewById(R.id.insurance_list_list_linear_layout);
		
		int num_items = insurance_list.size();
		
		if (num_items == 0) {
			empty_list.setVisibility(View.VISIBLE);
			main_linear_layout.setVisibility(View.GONE);
		}
		else {
			empty_list.setVisibility(View.GONE);
			main_linear_layout.setVisibility(View.VISIBLE);
		}
		
		// Clearing the rows first keeps repeated calls, one per resume, from adding duplicate
		// rows.
		main_linear_layout.removeAllViews();		

		for (int i=0;i<num_items;i++){
			RelativeLayout list_item_layout = (RelativeLayout)inflater.inflate(R.layout.list_item_insurance, null);
			
			// The first row's divider is made INVISIBLE rather than GONE, so it keeps its space
			// but draws no line above the top item.
			if (i == 0) {
				LinearLayout insurance_divider = (LinearLayout) list_item_layout.findViewById(R.id.insurance_divider);
				insurance_divider.setVisibility(View.INVISIBLE);
			}
			
			//get layout contents
			ImageView subscribed_status = (ImageView)list_item_layout.findViewById(R.id.insurance_subscription_status);
			
			TextView insurance_name = (TextView) list_item_layout.findViewById(R.id.insurance_title);

			insurance_name.setText(insurance_list.get(i).name);
			
			// Icons for the three known availability values; any other value leaves the layout's
			// default image.
			if (insurance_list.get(i).availability.compareTo("Subscribed") == 0) {
				subscribed_status.setImageResource(R.drawable.selected_tick);
			}
			else if (insurance_list.get(i).availability.compareTo("Unavailable") == 0) {
				subscribed_status.setImageResource(R.drawable.exclamation_icon);
			}
			else if (insurance_list.get(i).availability.compareTo("CanSubscribe") == 0) {
				subscribed_status.setImageResource(R.drawable.unselected_tick);
			}
			
			// The row index is stored as the tag and parsed back in onClick to pick the Product;
			// for example, the third row carries tag 2.
			list_item_layout.setTag(i);

			list_item_layout.setClickable(true);
			list_item_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent new_intent = new Intent(current_activity,InsuranceInfo.class);
					// The key matches the one InsuranceInfo reads in onCreate; the Product travels
					// as a Serializable extra.
					new_intent.putExtra("fi.melvono.tfg.insuranceinfo.insurance", insurance_list.get(Integer.parseInt(v.getTag().toString())));
					startActivity(new_intent);
				}
			});
			
			main_linear_layout.addView(list_item_layout);
		}
	}
	
	private void showNotificationSingle(String text){
		Toast msg = Toast.makeText(InsuranceList.this, text, Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
}
