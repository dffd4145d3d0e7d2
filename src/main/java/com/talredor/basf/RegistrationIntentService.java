/*
 * Fetches the GCM registration token on a worker thread and stores it in two places:
 * PushTokenHolder for the running process, and the default preferences under
 * token_notificaciones_push, where MainActivity.loadPushToken reads it on later starts. It is
 * started by MainActivity when no token is saved and by CompensaInstanceIDListenerService when the
 * token is refreshed.
 */
package com.talredor.basf;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Servicio que obtiene el token de Google Cloud Messaging.
 */
public class RegistrationIntentService extends IntentService {

    //region CONSTRUCTOR

    /**
     * Constructor que llama a la clase base.
     */
    public RegistrationIntentService() {
        // The name is given to the worker thread and matches the Log tag below.
        super("CompensaIntentService");
    }

    //endregion

    //region EVENTOS SOBREESCRITOS

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String gcmDefaultSenderId = "YOUR_GCM_SENDER_ID";

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which is allowed here because onHandleIntent runs
            // off the main thread. On failure nothing is stored, so the next start finds no saved
            // token and runs the service again.
            token = instanceID.getToken(gcmDefaultSenderId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            PushTokenHolder.getInstance().setValue(token);
            sharedPreferences.edit().putString("token_notificaciones_push", token).commit();
        } catch (Exception e) {
            Log.e("CompensaIntentService", "No se ha podido obtener el token de notificaciones push: " + e.getMessage(), e);
        }
    }

    //endregion
}
