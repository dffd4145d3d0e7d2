// Stand-in de Google Play services (no servido por Maven Central): identifica esta instalación de la app
// con un id aleatorio guardado en sus preferencias; el token une ese id y el remitente.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    private final SharedPreferences preferencias;

    private InstanceID(Context context) {
        this.preferencias = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) {
        String id = this.preferencias.getString("id", "");

        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            this.preferencias.edit().putString("id", id).commit();
        }

        // Built locally; Play services fetches it from Google's servers.
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
