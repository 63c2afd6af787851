/* Stand-in for Google Play services (not served here): keeps the state the app sets and draws no map. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    /** The map, or null without Play services, as the real one gives. */
    public final GoogleMap getMap() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS ? map : null;
    }

    /** A blank view where the map would be drawn: a fragment declared in a layout must create one. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }
}
