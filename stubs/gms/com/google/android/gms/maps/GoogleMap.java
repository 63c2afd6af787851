/* Stand-in for Google Play services (not served here): keeps the state the app sets and draws no map. */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    /** the markers on the map, in the order they were added */
    public final List<Marker> markers = new ArrayList<Marker>();
    /** where the camera was last sent, or null */
    public CameraUpdate camera;
    public boolean indoor_enabled;
    public Object location_source;

    public void setIndoorEnabled(boolean enabled) {
        indoor_enabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Only stores the update; the real map moves its camera there.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public void setLocationSource(Object source) {
        location_source = source;
    }
}
