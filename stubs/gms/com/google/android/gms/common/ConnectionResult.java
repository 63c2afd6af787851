/* Stand-in for Google Play services (not served here): keeps the state the app sets and draws no map. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
