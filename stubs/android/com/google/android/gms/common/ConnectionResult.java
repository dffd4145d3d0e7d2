// Stand-in de Google Play services (la librería real exige la app de Google Play services firmada por Google,
// que aquí no hay): los códigos que usa la app.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
