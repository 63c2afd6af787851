/*
 * Lets the user choose how to find the nearest store of the brand named in the incoming
 * "find_store2.store_name" extra, and passes that name on under the next screen's own key. The
 * area button opens FindStore3 directly. The GPS button asks for consent, then checks whether the
 * GPS provider is on: if so it opens FindStore4 with SEARCH_TYPE_GPS, and if not it offers the
 * location settings. Coming back from settings reaches onActivityResult, which checks the provider
 * again and either opens FindStore4 the same way or shows a toast.
 */
package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;

public class FindStore2 extends CustomActivity {
	
	private static final String DEBUG_NAME		= "[FindStore2]";
	
	private ProgressDialog progress_dialog;
	/**
	 * Set in onCreate so the anonymous dialog listeners can hand the activity to builders and
	 * intents, since inside those classes this is the listener.
	 */
	private Activity current_activity;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_store2);
		setCustomTitle("Find a store");
		
		// get the name of the brand the user wishes to find - to inflate the heading on this page 
		String store_name = getIntent().getStringExtra("fi.melvono.tfg.find_store2.store_name");
		((TextView)findViewById(R.id.find_store2_header)).setText("Choose how you would like to find your " +
				"closest " + store_name + " store");
		
		current_activity = this;
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	
	
	/**
	 * Dispatches on the clicked view's id; any id other than the two cases falls through and does
	 * nothing.
	 */
	public void findStore2ClickHandler(View v) {
		switch (v.getId()) {
			// continues to the searched brand list screen, via the "GPS" option
			case R.id.find_store2_gps: {
				CustomDialog.Builder alert = new CustomDialog.Builder(current_activity);
				alert.setTitle("Location");
				alert.setMessage("TFG Would like to use your current location");
				alert.setCancelable(true);
				alert.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	// The provider is checked when Allow is pressed, not when the screen
			        	// opens, so a change made in the meantime is picked up.
			        	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			        	if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			        		CustomDialog.Builder alert = new CustomDialog.Builder(current_activity);
							alert.setTitle("GPS Disabled");
							alert.setMessage("To allow TFG to use your current location, please " +
									"go to your device Settings an enable GPS.");
							alert.setCancelable(true);
							alert.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int id) {
						        	Intent gps_intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						            // The request code must match the check in onActivityResult,
						            // which runs when the user comes back from the location
						            // settings.
						            startActivityForResult(gps_intent, VariableManager.CALLBACK_GPS_SETTINGS_GENERAL);
						            dialog.cancel();
						        }
						    });
							alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {                           
						        public void onClick(DialogInterface dialog, int id) {
						        	dialog.cancel();
						        }
							});
							alert.create().show();
			        	}
			        	else {
			        		// Same launch as in onActivityResult: the brand name is copied from
			        		// this screen's key to FindStore4's key with the GPS search type.
			        		Intent callback = new Intent(current_activity, FindStore4.class);
							callback.putExtra("fi.melvono.tfg.find_store4.brand_name", getIntent().getStringExtra("fi.melvono.tfg.find_store2.store_name"));
							callback.putExtra("fi.melvono.tfg.find_store4.search_type", FindStore4.SEARCH_TYPE_GPS);
							startActivity(callback);
			        	}
			        	// Runs after either branch, so the consent dialog closes while the GPS
			        	// dialog or FindStore4 takes over.
			        	dialog.cancel();
			        }
			    });
				alert.setNegativeButton("Don't Allow", new DialogInterface.OnClickListener() {                           
			        public void onClick(DialogInterface dialog, int id) {
			        	dialog.cancel();
			        }
				});
				alert.create().show();
				break;
			}
			// continues to the area search screen, via the "SUBURB, TOWN or CITY" option
			case R.id.find_store2_choose_area: {
				// No location check is needed here; FindStore3 collects a typed area instead.
				Intent callback = new Intent (current_activity, FindStore3.class);
				callback.putExtra("fi.melvono.tfg.find_store3.brand_name", getIntent().getStringExtra("fi.melvono.tfg.find_store2.store_name"));
				startActivity(callback);
				break;
			}
		}
	}
	
	// function for displaying notifications
	private void showNotificationSingle(String message) {
		Toast msg = Toast.makeText(this, message, Toast.LENGTH_LONG);
		// Centres the toast, using half of its current default offsets.
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
	
	/**
	 * Handles only the return from the location settings screen started with
	 * CALLBACK_GPS_SETTINGS_GENERAL.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VariableManager.CALLBACK_GPS_SETTINGS_GENERAL) {
			// Only a canceled result is acted on; any other result code from the settings screen
			// is ignored.
			if (resultCode == RESULT_CANCELED) {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// GPS IS ENABLED
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Intent callback = new Intent(current_activity, FindStore4.class);
					callback.putExtra("fi.melvono.tfg.find_store4.brand_name", getIntent().getStringExtra("fi.melvono.tfg.find_store2.store_name"));
					callback.putExtra("fi.melvono.tfg.find_store4.search_type", FindStore4.SEARCH_TYPE_GPS);
					startActivity(callback);
				}
				// GPS is NOT ENABLED
				else {
					showNotificationSingle("GPS functionality not enabled");
				}
			}
		}
	}
}
