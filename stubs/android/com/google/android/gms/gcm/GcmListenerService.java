// Stand-in de Google Play services (no servido por Maven Central): arrancado con el intent de un mensaje,
// entrega sus extras (menos "from", el remitente) a onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            String from = data.getString("from");
            data.remove("from");
            // Called synchronously here; the library uses a background thread.
            this.onMessageReceived(from, data);
        }

        this.stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
