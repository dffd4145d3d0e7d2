// Stand-in de Google Play services (la librería real exige la app de Google Play services firmada por Google,
// que aquí no hay): los servicios están disponibles
// cuando el paquete com.google.android.gms está instalado en el dispositivo.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instancia = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instancia;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    /**
     * Ignores errorCode and requestCode; the library's dialog depends on the error.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services no está instalado en el dispositivo.")
                .setPositiveButton("Aceptar", null)
                .create();
    }
}
