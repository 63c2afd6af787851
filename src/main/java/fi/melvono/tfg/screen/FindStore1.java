/*
 * Lists store brands fetched from the store service, led by a "Search All Brands" entry, and opens
 * FindStore3 for the tapped brand. onCreate calls refreshList, which shows a progress dialog and
 * runs the getStores request on a worker thread. On success the worker fills store_brands and
 * posts updateUI to the UI thread, which inflates one row per brand. On failure the dialog is
 * dismissed and the screen closes, either after routing to Login for code "226" or after showing
 * the error as a toast.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.BrandStore;
import fi.melvono.tfg.datatypes.ProvinceStore;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.StoreHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindStore1 extends CustomActivity {
	
	private static final String DEBUG_NAME = "[FindStore1]";
	
	private ProgressDialog progress_dialog;
	private Activity current_activity;
	/**
	 * Written by the worker thread and read by updateUI only after runOnUiThread posts it, so rows
	 * are built from the finished list.
	 */
	ArrayList<BrandStore> store_brands;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.find_store1);
		setCustomTitle("Find a store");
				
		current_activity = this;

		refreshList();
	}
	
	private void refreshList(){
		// updateUI is defined before the dialog exists but runs only after a successful fetch, by
		// which time progress_dialog has been assigned.
		final Runnable updateUI = new Runnable() {
			public void run() {

				progress_dialog.dismiss();
				
				LayoutInflater inflater = getLayoutInflater();
				LinearLayout main_linear_layout = (LinearLayout) findViewById(R.id.find_store1_list_linear_layout);

				int i;
				int num_items = store_brands.size();

				main_linear_layout.removeAllViews();

				for(i=0; i<num_items; i++){
					// Initializing list item
					RelativeLayout list_item_layout = (RelativeLayout)inflater.inflate(R.layout.list_item_store, null);
					
					// The first row hides its divider, so no line appears above the top entry.
					if(i==0) {
						((LinearLayout)list_item_layout.findViewById(R.id.store_divider)).setVisibility(View.INVISIBLE);
					}

					// Setting brand name
					TextView store_name = (TextView) list_item_layout.findViewById(R.id.store_name);
					// Each row's text and tag come from the same BrandStore, so the name shown is
					// the name passed on.
					store_name.setText(store_brands.get(i).name);
					
					// Setting store's click listener
					list_item_layout.setTag(store_brands.get(i).name);
					list_item_layout.setClickable(true);
					// The tag's brand name is what FindStore3 receives as
					// "fi.melvono.tfg.find_store3.brand_name".
					list_item_layout.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							
							Intent intent = new Intent(current_activity, FindStore3.class);
							
							Log.d("What!!!", v.getTag().toString());
							
							intent.putExtra("fi.melvono.tfg.find_store3.brand_name", v.getTag().toString());
							startActivity(intent);
						}
					});
					
					main_linear_layout.addView(list_item_layout);
				}
			}
		};
		
		progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving stores", true);
		
		Runnable getstores = new Runnable() {
			public void run() {
				
				String response_code = "";
				String error_message = "";

				try {
					ConnectionReturnType result = StoreHelper.getInstance().getStores("","","","");
					
					if(result.success==false) {

						try {
							response_code = result.error_code;
						} catch(Exception e) {}
						
						// A failure with an empty display message throws into the catch, which
						// uses the generic error text. A failure with a message keeps the server's
						// text and code.
						if(result.display_message.compareTo("")==0) {
							if(result.error_code.compareTo("connection_timeout")==0) {
								throw new Exception();
							} else {
								throw new Exception();
							}
						}
						
						response_code = result.error_code;
						error_message = result.display_message;
					} else {
						
						// Every BrandStore gets its own empty province list. Index 0 is always
						// "Search All Brands", so three server brands give four rows, and tapping
						// the first row sends "Search All Brands" as the brand name.
						store_brands = new ArrayList<BrandStore>();
						
						// A reply missing "store_brand", or a brand entry without "name", throws a
						// JSONException, which leads to the generic error and closes the screen.
						JSONArray store_brand_array = result.json_reply.getJSONArray("store_brand");
						
						int i;
						int num_items = store_brand_array.length();
						
						ArrayList<ProvinceStore> store_province = new ArrayList<ProvinceStore>();
						store_brands.add(new BrandStore("Search All Brands", store_province));

						for(i=0; i<num_items; i++) {
							JSONObject temp_store = store_brand_array.getJSONObject(i);
							String temp_store_name = temp_store.getString("name");
							
							ArrayList<ProvinceStore> store_province1 = new ArrayList<ProvinceStore>();
							store_brands.add(new BrandStore(temp_store_name, store_province1));
						}

					}
					
				} catch(Exception e) {
					Log.e(DEBUG_NAME,""+e);
					e.printStackTrace();
					
					error_message = getResources().getString(R.string.generic_error);
				}

				// Any non-empty error message, whether from the server or from the catch, takes
				// the failure branch. An empty one means store_brands was fully built.
				if(error_message.compareTo("")!=0) {
					final String temp_response_code = response_code;
					final String temp_error = error_message;

					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							
							// Response code "226" routes to Login, clearing any activities above
							// an existing Login instance. Every other error shows its message and
							// closes the screen, so the user never sees an empty brand list.
							if(temp_response_code.equals("226")) {
								Intent i = new Intent(FindStore1.this, Login.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							} else {
								showNotificationSingle(temp_error);
								finish();
							}
						}
					});
				} else {
					runOnUiThread(updateUI);
				}
			}
		};
		
		Thread thread =  new Thread(null, getstores, "getStoresThread");
		thread.start();
	}
	
	
	/**
	 * Shows a long toast centered on screen, with the default offsets halved.
	 */
	private void showNotificationSingle(String text) {
		Toast msg = Toast.makeText(this, text, Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
}
