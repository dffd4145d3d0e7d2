package com.talredor.basf;

import android.content.Intent;

/**
 * Procesa actualizaciones de token de Google Cloud Messaging.
 */
public class CompensaInstanceIDListenerService extends com.google.android.gms.iid.InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

}
