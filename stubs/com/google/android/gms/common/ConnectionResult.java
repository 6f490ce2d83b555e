// Stand-in for Google Play services' ConnectionResult (play-services-base), which is not served.
// The code only receives it in onConnectionFailed and reads nothing from it.
package com.google.android.gms.common;

public class ConnectionResult {
}
