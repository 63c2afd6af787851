package fi.melvono.tfg.custom.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.maps.SupportMapFragment;

import fi.melvono.tfg.R;

public class CustomMapFragment extends SupportMapFragment {

    /** debug name of the map fragment */
    public static final String DEBUG_NAME = "[CustomMapFragment]";
    /** class variables */
    private double latitude;
    private double longitude;
    private int zoom;
    private boolean ignore_state_vars = false;

    /** default constructor */
    public CustomMapFragment() {

    }

    /**
     * method to create a new instance
     * 
     * @return SupportMapFragment
     */
    public static SupportMapFragment newInstance() {
        return newCustomMapFragment();
    }

    @SuppressWarnings("unused")
    public static CustomMapFragment newCustomMapFragment() {

        CustomMapFragment map_fragment = new CustomMapFragment();

        // empty arguments of the fragment
        Bundle args = new Bundle();

        // set the arguments to the fragment object
        map_fragment.setArguments(args);
        // Only set on instances built here. A fragment the system re-creates comes from the plain
        // constructor, so the flag is false again and onCreate takes the saved-state branch.
        map_fragment.ignore_state_vars = true;
        return map_fragment;

    }

    /*
     * (non-Javadoc)
     * @see
     * com.google.android.gms.maps.SupportMapFragment#onAttach(android.app.Activity
     * )
     */
    @Override
    public void onAttach(Activity activity) {
      
        super.onAttach(activity);

    }

    /*
     * (non-Javadoc)
     * @see
     * com.google.android.gms.maps.SupportMapFragment#onCreate(android.os.Bundle
     * )
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getArguments();
        if (savedInstanceState != null && !ignore_state_vars) {
            // initialize varaiable from the saved state variables
            Log.i(DEBUG_NAME, "setup from previous instance");
           
        } else {
            // initialize variable from the constructor
            Log.i(DEBUG_NAME, "setup from constructor variables");
          
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * com.google.android.gms.maps.SupportMapFragment#onCreateView(android.view
     * .LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The show_map layout must have a LinearLayout root, or this cast throws
        // ClassCastException. super.onCreateView is not called, so the returned view is only this
        // layout.
        LinearLayout my_layout = (LinearLayout) inflater.inflate(
                R.layout.show_map, container, false);

        return my_layout;
    }

}
