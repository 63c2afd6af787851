package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.Store;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.StoreHelper;

import java.util.ArrayList;

import org.json.JSONArray;

/** search for store by brand */
public class FindStore4 extends CustomActivity {
	
	private static final String DEBUG_NAME		= "[FindStore4]";
	/**
	 * Values for the search_type extra. onCreate falls back to -1 when the extra is missing, which
	 * matches neither value.
	 */
	public static final int SEARCH_TYPE_GPS = 0;
	public static final int SEARCH_TYPE_AREA = 1;
	
	private ProgressDialog progress_dialog;
	private Activity current_activity;
	private String brand_name, search_area;
	private int search_type;
	private ArrayList <Store> stores;
	private Store store;
	private float latitude, longitude;

	/**
	 * Count of stores parsed from the reply. The worker thread increments it, and the UI runnable
	 * reads it to pick the header wording.
	 */
	int total = 0;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_store4);
		setCustomTitle("Find a store");
		current_activity = this;
		
        brand_name = getIntent().getStringExtra("fi.melvono.tfg.find_store4.brand_name");
		
		// get the search type
		search_type = getIntent().getIntExtra("fi.melvono.tfg.find_store4.search_type", -1);
		
		// if the user is searching via suburb, then get the relevant suburb
		if (search_type == SEARCH_TYPE_AREA) {
			// Set only for area searches. Otherwise search_area stays null and is passed to
			// findStores as null, which sends no filter: the search goes by position instead.
			search_area = getIntent().getStringExtra("fi.melvono.tfg.find_store4.area");
		}
		
		// The fetch starts immediately, and the list is built once when it completes.
		refreshList();

		
	}
	
	protected void onResume() {
		super.onResume();
	}

	
	
	public void findStore4ClickHandler(View v) {
		switch (v.getId()) {
			case R.id.find_store4_search_again: {
				// Going back to the previous screen lets the user enter a new search.
				finish();
				break;
			}
		}
	}
	
	
	/**
	 * Fetches stores on a worker thread, then builds one row per store on the UI thread. A
	 * progress dialog is shown in the meantime.
	 */
	private void refreshList() {

		// method to add the stores to the list
		final Runnable updateUI = new Runnable() {
			public void run() {
				
				// Header wording: 0 gives "No results found", 1 gives "1 Store found", and e.g. 5
				// gives "5 Stores found". A GPS search has no typed area.
				String area = search_type == SEARCH_TYPE_GPS ? "your current location" : search_area;
				if (total == 0) {
					((TextView)findViewById(R.id.find_store4_list_header))
						.setText("Showing results for: " + area + "\n" + "No results found");
					
				} else if (total == 1) {
					((TextView)findViewById(R.id.find_store4_list_header))
						.setText("Showing results for: " + area + "\n" + total + " Store found");
					
				} else {
					((TextView)findViewById(R.id.find_store4_list_header))
					.setText("Showing results for: " + area + "\n" + total + " Stores found");
				}
				
				
				
				final LayoutInflater inflater = getLayoutInflater();
				final LinearLayout main_linear_layout = (LinearLayout)findViewById(R.id.find_store4_list_linear_layout);
				RelativeLayout list_item_layout;
				TextView store_heading, store_address, store_telephone_text, store_telephone_button;
				RelativeLayout call_store;
				RelativeLayout view_on_map;
				//add the views to the layout
				int num_items = stores.size();
				// This runnable runs only on the success path, which is where stores is assigned.
				for (int i = 0; i < num_items; i++) {
					// add the stores inflated from the list_item_store4_results layout
					list_item_layout = (RelativeLayout)inflater.inflate(R.layout.list_item_store4_results, null);
					
					
					
					// add an invisible divider to the first element
					if (i == 0) {
						// The first row's divider is hidden so no line sits above the first store.
						// INVISIBLE keeps its space.
						LinearLayout divider = (LinearLayout)list_item_layout.findViewById(R.id.find_store4_item_divider);
						divider.setVisibility(View.INVISIBLE);
					}
						
					// add the store names
					store_heading = (TextView)list_item_layout.findViewById(R.id.find_store4_item_heading);
					store_heading.setText(stores.get(i).logo);
					
					// add the store address
					store_address = (TextView)list_item_layout.findViewById(R.id.find_store4_item_address);
					// An address line that is null, empty or the text "NULL" in any case is
					// skipped. The remaining lines are joined with ", ", e.g. "12 Main Rd" and
					// "Unit 4" give "12 Main Rd, Unit 4". A newline is always added, so city and
					// province land on the second line.
					String add = "";
					// first add
					if (stores.get(i).address_line1 != null && !stores.get(i).address_line1.equals("") && 
							!stores.get(i).address_line1.equalsIgnoreCase("NULL"))
						add+=stores.get(i).address_line1;
					// second add
					if (stores.get(i).address_line2 != null && !stores.get(i).address_line2.equals("") && 
							!stores.get(i).address_line2.equalsIgnoreCase("NULL")) {
						if (add.equals(""))
							add+=stores.get(i).address_line2;
						else
							add+=", " + stores.get(i).address_line2;
					}
					
					// new line
					add+="\n";
					
					// city
					String add2 = "";
					// City and province follow the same skip and join rule, e.g. "Springfield,
					// North".
					if (stores.get(i).city != null && !stores.get(i).city.equals("") &&
							!stores.get(i).city.equalsIgnoreCase("NULL"))
						add2 += stores.get(i).city;
					
					// province
					if (stores.get(i).province != null && !stores.get(i).province.equals("") &&
							!stores.get(i).province.equalsIgnoreCase("NULL")) {
						if (add2.equals(""))
							add2 += stores.get(i).province;
						else
							add2 += ", " + stores.get(i).province;
					}
					
					
					store_address.setText(add+add2);
					
					// store telephone text
					// telephone number - text
					store_telephone_text = (TextView)list_item_layout.findViewById(R.id.find_store4_item_telephone);
					store_telephone_text.setText(
							stores.get(i).telephone_number);
					
					// telephone number - button
					store_telephone_button = (TextView)list_item_layout.findViewById(R.id.find_store4_phone_number);
					store_telephone_button.setText(stores.get(i).telephone_number);
					
					// telephone button listener
					call_store = (RelativeLayout)list_item_layout.findViewById(R.id.find_store4_item_call);
					// add the number to the view
					call_store.setTag("tel:" + stores.get(i).telephone_number);
					
					call_store.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							try {
								// ACTION_DIAL opens the dialler with the number filled in but does
								// not place the call. If no dialler exists, the exception is
								// caught below.
								Intent dial = new Intent(Intent.ACTION_DIAL, null);
								dial.setData(Uri.parse(v.getTag().toString()));
								startActivity(dial);
							}
							catch(Exception e) {
								Toast msg = Toast.makeText(current_activity, "Calls not supported by device", Toast.LENGTH_LONG);
								msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
								msg.show();
							}
						}
					});
					
					// no telephone number available, hide the call button and the number
					if (stores.get(i).telephone_number == null || stores.get(i).telephone_number.equals("") || 
							stores.get(i).telephone_number.equals(" ")) {
						Log.d("LOGGED", stores.get(i).telephone_number);

						RelativeLayout hidden_call = (RelativeLayout) list_item_layout.findViewById(R.id.find_store4_item_call);
						hidden_call.setVisibility(View.GONE);
						TextView hidden_telephone = (TextView) list_item_layout.findViewById(R.id.find_store4_item_telephone);
						hidden_telephone.setVisibility(View.GONE);
					}
					
					// add the view on map button listener
					view_on_map = (RelativeLayout)list_item_layout.findViewById(R.id.find_store4_item_view_map);
					final Store map_store = stores.get(i);
					view_on_map.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent callback = new Intent(current_activity, ShowMap.class);
							
							// the chosen store's own position
							callback.putExtra("fi.melvono.tfg.show_map.longitude", map_store.longitude);
							callback.putExtra("fi.melvono.tfg.show_map.latitude", map_store.latitude);
							startActivity(callback);
						}
					});
					
					
			
					
					// Rows are only appended and the layout is never cleared, so this runnable is
					// expected to run once per activity.
					main_linear_layout.addView(list_item_layout);
				}
				
				/* - END of list population - */
				progress_dialog.dismiss();
			}
		};
		
		
		// Start the thread to get the stores
		progress_dialog = 
			ProgressDialog.show(this, 
		    getResources().getString(R.string.default_connection_busy), "Retrieving stores", true);
		// The network call and JSON parsing stay off the UI thread. Error handling and row
		// building are posted with runOnUiThread.
		Runnable getstores = new Runnable() {
			public void run() {
				String response_code = "";
				String error_message = "";
				
				try
				{
					
					ConnectionReturnType result;

					// A GPS search sends the last position the GPS provider knows. If it knows none,
					// this throws and is reported as the generic error.
					if (search_type == SEARCH_TYPE_GPS) {
						Location position = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						latitude = (float) position.getLatitude();
						longitude = (float) position.getLongitude();
					}

					// The "SEARCH ALL BRANDS" entry, matched in any case, is sent as a null brand.
					// brand_name must be non-null here; a null one throws and is reported as the
					// generic error.
					if(brand_name.equalsIgnoreCase("SEARCH ALL BRANDS")) {
						result = StoreHelper.getInstance().findStores(null, search_area, longitude, latitude);		
					}
					else {
						result = StoreHelper.getInstance().findStores(brand_name, search_area, longitude, latitude);
					}
						

					
					// There was an error
					if (!result.success) {
						Log.d("result!!11", "false");
						
						
						try {
							// The error code is stored before the message checks so the "226" test
							// below can see it.
							response_code = result.error_code;} catch (Exception e) {}
						// there was no msg from server - generate own error message
						if (result.display_message.compareTo("") == 0) {
							// connection timeout
							if (result.error_code.compareTo("connection_timeout") == 0) {
								throw new Exception();
							}
							// others
							else {
								throw new Exception();
							}
						}
						// message from server
						else {
							response_code = result.error_code;
							error_message = result.display_message;
						}
					} 
					
					
					// no error, continue
					else {
						Log.d("result!!11", "true");
						stores = new ArrayList<Store>();
						
						JSONArray stores_array = null, province_array, store_array;
						
						// A missing "store_brand" array leaves stores empty, which shows "No
						// results found" rather than an error.
						try { stores_array = result.json_reply.getJSONArray("store_brand"); } catch (Exception e) {}
						
						// Declared outside the loops; a store whose coordinates fail to parse
						// gets 0.0, as ShowMap does for missing coordinates.
						Double lat = 0.00;
						Double lon = 0.00;
						// collect the objects and add them to an array
						if (stores_array != null && stores_array.length() > 0) {
							Log.d("stores", "Succes " + stores_array.toString());
							for (int i = 0; i < stores_array.length(); i++) {
								// Reply nesting is store_brand[] → store_province[] → store[], and
								// total counts stores across all of them. A missing key in any
								// store throws and fails the whole search.
								province_array = stores_array.getJSONObject(i).getJSONArray("store_province");
								
								for (int j = 0; j < province_array.length(); j++) {
									store_array = province_array.getJSONObject(j).getJSONArray("store");
									
									for (int k = 0; k < store_array.length(); k++) {
										total++;
										String mer_name = store_array.getJSONObject(k).getString("mer_name");
										String id = store_array.getJSONObject(k).getString("id");
										String mer_location = store_array.getJSONObject(k).getString("mer_location");
										String addr_line1 = store_array.getJSONObject(k).getString("addr_line1");
										String addr_line2 = store_array.getJSONObject(k).getString("addr_line2");
										String addr_suburb = store_array.getJSONObject(k).getString("addr_suburb");
										String addr_city = store_array.getJSONObject(k).getString("addr_city");
										String addr_province = store_array.getJSONObject(k).getString("addr_province");
										String addr_country = store_array.getJSONObject(k).getString("addr_country");
										String addr_postalcode = store_array.getJSONObject(k).getString("addr_postalcode");
										String addr_geo_lat = store_array.getJSONObject(k).getString("addr_geo_lat");
										String addr_geo_long = store_array.getJSONObject(k).getString("addr_geo_long");
										String phone = store_array.getJSONObject(k).getString("phone");
										
				
										
										try {
										    lat = Double.parseDouble(addr_geo_lat);
										    lon = Double.parseDouble(addr_geo_long);
										 }
										catch( Exception e )
										    {
										    lat = 0.00;
										    lon = 0.00;
										    }
					
										stores.add(new Store("", "", "", mer_name, addr_province, "", "", phone, "", 
												addr_line1, addr_line2, addr_city,
												addr_postalcode, lat, lon));
										
									}
								}
							}
						}
					}
				}
				
				
				catch(Exception e) {
					// Every failure, including the deliberate throws above, ends up as the generic
					// message.
					Log.e(DEBUG_NAME, "" + e);
					e.printStackTrace();
					error_message = getResources().getString(R.string.generic_error);
				}
				
				
				
				// report the error, or update the layout items if the getters went fine
				if (error_message.compareTo("") != 0) {
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							// Code "226" sends the user to Login, with CLEAR_TOP removing
							// activities above it. Any other error shows a toast and closes this
							// screen.
							if (temp_response_code.equals("226")) {
								Intent login_intent = new Intent(FindStore4.this, Login.class);
								login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(login_intent);
								// finish this activity
								finish();
							}
							else {
								showNotificationSingle(temp_error);
								finish();
							}
						}
					});
				}
				else {
					progress_dialog.dismiss();
					runOnUiThread(updateUI);
				}
			}
		};
		
		Thread thread = new Thread(null, getstores, "getStoresThread");
		thread.start();
	}
	private void showNotificationSingle(String message) {
		Toast msg = Toast.makeText(this, message, Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
	}
