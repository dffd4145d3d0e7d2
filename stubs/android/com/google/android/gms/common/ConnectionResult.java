// Stand-in de Google Play services (no servido por Maven Central): los códigos que usa la app.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
