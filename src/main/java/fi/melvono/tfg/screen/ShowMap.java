/*
 * Shows a map centred on a store position passed in the intent, marks it, and keeps a second
 * marker at the device's current location. Position reaches the map through two paths that share
 * user_pos and user_marker. LocationManager updates arrive via onLocationChanged, and GNSS status
 * events reach onGpsStatusChanged after the callback converts them to the older GpsStatus event
 * codes. onCreate picks a provider and registers both sources, onResume re-requests updates after
 * checking Play services, onPause stops location updates, and onDestroy removes both sources. Each
 * marker update removes the previous user marker first, so at most one is on the map.
 */
package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomFragmentActivity;

public class ShowMap extends CustomFragmentActivity implements LocationListener,GpsStatus.Listener{

	public final static String DEBUG_NAME = "[ShowMap]";

	private Activity current_activity;
	
	private Criteria criteria;
	private String best_provider;
	/**
	 * Elapsed-realtime stamp of the last satellite-status event; it starts at 0 and is compared
	 * against the next event to judge whether the fix is still live.
	 */
	private long last_location_mili;
	/**
	 * Set true on a first fix and recalculated on each satellite-status event while a user
	 * position exists.
	 */
	private boolean got_gps_fix;
	private Location user_pos;
	
	private int zoom;
	private double latitude,longitude;
	private GoogleMap map;
	
	/**
	 * Request code handed to the Play services error dialog.
	 */
	private final int RQS_GooglePlayServices = 1;
	
	private LocationManager location_manager = null;
	/**
	 * These limits apply only to the registration in onCreate; onResume registers again with zero
	 * time and distance, asking for every update.
	 */
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // in Meters
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // in Milliseconds
	
	private Marker user_marker;
	// GpsStatus listeners are refused from SDK 31 on: the same two events come from this callback
	private final GnssStatus.Callback gnss_status_callback = new GnssStatus.Callback() {
		public void onFirstFix(int ttff_millis) { onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX); }
		public void onSatelliteStatusChanged(GnssStatus status) { onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS); }
	};
    private LatLng store_lat_long;
	private LatLng user_lat_long;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_map);

		setCustomTitle("Find a store");
		current_activity = this;
		
		try {
			
			// A missing extra defaults to 0, which puts the store at latitude 0, longitude 0.
			longitude = getIntent().getDoubleExtra("fi.melvono.tfg.show_map.longitude",0);
			latitude = getIntent().getDoubleExtra("fi.melvono.tfg.show_map.latitude",0);
	
			zoom = 10;
			
			// If no map is returned, the next call throws and the catch below shows the error
			// toast; later fields such as location_manager may then stay null.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();
			
			map.setIndoorEnabled(true);
	
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false); // we don't need it
			criteria.setBearingRequired(false); // we don't need it
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.NO_REQUIREMENT); 
			
			location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	
			// Passing true limits the choice to enabled providers, so best_provider is null when
			// none is enabled and location requests are skipped.
			best_provider = location_manager.getBestProvider(criteria, true);
			
			if( best_provider != null ) {
				
				location_manager.requestLocationUpdates(best_provider, MINIMUM_TIME_BETWEEN_UPDATES , MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, this);
		        // Seeds user_pos with the provider's last known location, which may be null; no
		        // marker is drawn for it until a later update or fix event.
		        user_pos = location_manager.getLastKnownLocation(best_provider);
	        
			}
	        
	        // Registered even when no provider was found, so satellite events can still arrive.
	        location_manager.registerGnssStatusCallback(gnss_status_callback);
	        
	        
	        store_lat_long = new LatLng(latitude, longitude);
	
	        // Add the store marker
	        map.addMarker(new MarkerOptions()
	        	.position(store_lat_long)
	        	.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_airtime))
	        	.title("Foschini"));
	        
	        // The camera starts on the store at zoom 10, not on the user.
	        map.animateCamera(CameraUpdateFactory.newLatLngZoom(store_lat_long, zoom));
			
		}catch (Exception e){
			
			showNotificationSingle("An error occured while trying to load the map, please try again later");
			
		}

	}
	
	
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Location updates are requested only when Play services report SUCCESS; otherwise the
		// library's error dialog is shown if one exists for that code.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (resultCode == ConnectionResult.SUCCESS) {
			if (best_provider != null) {
				location_manager.requestLocationUpdates(best_provider, 0,0,this,null);
			}
		} else {

			// Google Play Services are not available
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,RQS_GooglePlayServices);
			if (dialog != null) {
				dialog.show();
			}
		}
		
          
	}
	
	@Override
	protected void onPause(){

		// Either may be null if the setup in onCreate failed.
		if (map != null) {
			map.setLocationSource(null);
		}
		if (location_manager != null) {
			// Stops location updates while paused; the GNSS callback stays registered until
			// onDestroy.
			location_manager.removeUpdates(this);
		}
		super.onPause();
		
	}
	
	@Override
	public void onDestroy() { 
		
	  if (location_manager != null) {
		  location_manager.removeUpdates(this);
		  location_manager.unregisterGnssStatusCallback(gnss_status_callback);
	  }
	  super.onDestroy(); 
	  
	}
	
	@Override
    public void onLocationChanged(Location location) 
    {
        
        // Null locations are ignored. Otherwise user_pos becomes the newest location and the
        // marker is redrawn there, while the camera stays where it is.
        if(location!=null)
        {
	        //supposedly this will happen the first time onLocationChanged is called
	        if(user_pos==null){
	        	
	        	user_pos = location;
		        
	        }else{
	        	
	        	user_pos = location;
	        	
	        }
	        
	        
	        //remove user marker if it's on the map
	        if(user_marker!=null){
	        	user_marker.remove();
	        }
	        
	        //move to new location
		    user_marker = map.addMarker(new MarkerOptions()
	        	.position(new LatLng(user_pos.getLatitude(),user_pos.getLongitude()))
	        	.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_point))
	        	.title("You are here"));
        }
        
    }

	@Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onStatusChanged(String provider,int status, Bundle extras)
    {
    }

	@Override
	public void onGpsStatusChanged(int event) {
		
		switch( event )
        {
            // Acts only when no position is known yet. For example, if onCreate found no last
            // known location and no update has arrived, the first fix fetches the last known
            // location and draws the marker if one is returned.
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                // Without an enabled provider there is no last known location to ask for; a
                // provider may also have none stored yet.
                if(user_pos == null && best_provider != null){
                	user_pos = location_manager.getLastKnownLocation(best_provider);
                	got_gps_fix = true;
                	
                	if(user_pos != null){
                		//remove user marker if it's on the map
                		if(user_marker!=null){
                			user_marker.remove();
                		}
                		
                		//move user marker to new location
                		user_marker = map.addMarker(new MarkerOptions()
                				.position(new LatLng(user_pos.getLatitude(),user_pos.getLongitude()))
                				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_point))
                				.title("You are here"));
                	}
                }
                break;
                
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                  //Check GPS status from time to time
                
                if(user_pos!=null){
                    // A fix counts as live when satellite events arrive less than 3000 ms apart.
                    // Events at 10000 and 12500 ms give 2500, so true; events at 10000 and 14000
                    // ms give 4000, so false. The first event compares against 0 and reads as
                    // lost, and with no user_pos the previous value is kept.
                    got_gps_fix = (SystemClock.elapsedRealtime() - last_location_mili) < 3000;
                }
                
                if( got_gps_fix)
                {
                	Log.i(DEBUG_NAME,"got gps fix again");
                	
                	// Recovers a position only while none is known; a known position is left for
                	// onLocationChanged to update.
                	if(user_pos == null){
                    	user_pos = location_manager.getLastKnownLocation(best_provider);
                    	got_gps_fix = true;
                    	
                    	if(user_pos !=null){
                    		//remove user marker if it's on the map
	                        if(user_marker!=null){
	                        	user_marker.remove();
	                        }
	                    	
                    	    user_marker = map.addMarker(new MarkerOptions()
		        	    		.position(new LatLng(user_pos.getLatitude(),user_pos.getLongitude()))
		        	    		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_point))
		        	    		.title("You are here"));
                    	
                    	}
                    
                	}
                }
                else
                {
                     Log.i(DEBUG_NAME,"lost gps fix");

                }
                // Stamped after the check, so the next event measures its gap from this one.
                last_location_mili = SystemClock.elapsedRealtime();
                
                break;
        }
	}


	private void showNotificationSingle(String text){
		   	
	  Toast msg = Toast.makeText( this,
			   					text,
			   					Toast.LENGTH_LONG);
	  msg.setGravity( Gravity.CENTER , msg.getXOffset() / 2, msg.getYOffset() / 2);
	  msg.show();
	   	
	}
	
}
