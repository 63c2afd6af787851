/* Stand-in for Google Play services (not served here): keeps the state the app sets and draws no map. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    /** SUCCESS: the stand-in is there; another code plays a device without Play services. */
    public static int status = ConnectionResult.SUCCESS;

    /**
     * Ignores context and returns status; Play services checks the device instead.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
