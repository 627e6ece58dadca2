// Stand-in for Play services' ConnectionResult: not the real library; only the code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
