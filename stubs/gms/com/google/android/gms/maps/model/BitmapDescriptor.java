/* Stand-in for Google Play services (not served here): keeps the state the app sets and draws no map. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resource_id;

    BitmapDescriptor(int resource_id) {
        this.resource_id = resource_id;
    }
}
