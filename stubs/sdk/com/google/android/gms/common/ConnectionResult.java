// Stand-in for Play services' ConnectionResult: never made, as the stand-in client never fails.
package com.google.android.gms.common;

public class ConnectionResult {
}
