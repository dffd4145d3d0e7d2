package com.talredor.basf;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Procesa actualizaciones de token de Google Cloud Messaging.
 */
public class CompensaInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * When Google Play services rotates the token, RegistrationIntentService fetches a new one and
     * stores it in memory and in preferences.
     */
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

}
