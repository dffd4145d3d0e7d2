/*
 * Handles each incoming GCM push message: it reads the text, title and type from the message
 * bundle, reports receipt to the server when the message carries an npa_id, and then shows the
 * message to the user. The report runs on a background RegisterNpaTask whose reply is ignored, so
 * it never delays the display. How the message is shown depends on the static
 * MainActivity.isResumed flag: with the main screen in front, the DialogoNotificacion activity
 * opens at once; otherwise a system notification is posted, and tapping it opens that same dialog.
 */
package com.talredor.basf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

/**
 * Procesa mensajes entrantes de Google Cloud Messaging.
 */
public class CompensaGcmListenerService extends GcmListenerService {

    /**
     * Background task that posts the npa_id of a received message to the server. The caller must
     * set npaId and isBbva before execute, because doInBackground reads them on another thread.
     */
    private class RegisterNpaTask extends AsyncTask {

        //region PROPIEDADES AUXILIARES

        public String npaId = "";
        public boolean isBbva = false;

        //endregion

        //region MÉTODOS AUXILIARES

        protected String sendNpaRegistration(String... params) {
            String result;

            try {
                JSONObject tipoCredencial = new JSONObject();
                JSONObject datosJson = new JSONObject();

                tipoCredencial.put("UsrAuth", "YOUR_AUTH_USER");
                tipoCredencial.put("PassAuth", "YOUR_AUTH_PASSWORD");
                tipoCredencial.put("NpaId", this.npaId);
                tipoCredencial.put("IsBBVA", this.isBbva);

                datosJson.put("DatosToken", tipoCredencial);

                // Sends {DatosToken: {UsrAuth, PassAuth, NpaId, IsBBVA}} to the URL given as the
                // first execute argument. Any exception, including a missing argument, is turned
                // into an error text and returned instead of being thrown.
                result = ApiConnection.postJson(params[0], datosJson, 0);
            } catch (Exception e) {
                result = "Se ha producido una excepción durante la ejecución de la tarea registrar notificación push recibida: " + e.getMessage();
            }

            return result;
        }

        protected void handleResult(String result) {}

        @Override
        protected Object doInBackground(Object[] params) {
            // execute receives a String array as its varargs array, so the cast to String[] holds
            // and the URL is params[0].
            return this.sendNpaRegistration((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // handleResult is empty, so the server reply is dropped.
            this.handleResult((String) result);
        }

        //endregion

    } // Private class RegisterNpaTask

    //region MÉTODOS AUXILIARES

    private void showNotification(String message, String title, int tipoDialogo) {
        // The dialog activity only shows a dialog when the tipo extra is above zero, so it is
        // fixed at 1 here. FLAG_ACTIVITY_NEW_TASK is needed because a Service has no task of its
        // own to start an activity into.
        Intent intent = new Intent(this, DialogoNotificacion.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tipo", 1);
        intent.putExtra("titulo", title);
        intent.putExtra("mensaje", message);

        if(MainActivity.isResumed){
            this.startActivity(intent);
        }else {
            // Request code 0 and notification id 0 are fixed. FLAG_UPDATE_CURRENT therefore
            // refreshes the extras of the existing pending intent, and each new message replaces
            // the previous notification instead of stacking.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icono_small)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icono_grande))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(sonido)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notificationBuilder.build());

        }
    }

    //endregion

    //region EVENTOS SOBREESCRITOS

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String mensaje = data.getString("mensaje");
        String titulo = data.getString("titulo");
        int tipoDialogo = data.getInt("tipoPush");
        String npaId = null;

        try {
            // A missing npa_id key yields null, which skips the report below.
            npaId = data.getString("npa_id");
        } catch (Exception e) { }

        if (npaId != null) {
            RegisterNpaTask registrarNotificacionPushRecibidaTask = new RegisterNpaTask();
            registrarNotificacionPushRecibidaTask.npaId = npaId;
            registrarNotificacionPushRecibidaTask.isBbva = false;
            registrarNotificacionPushRecibidaTask.execute(new String[]{"https://appwebservice.payroll-app.example/Mobile.svc/RegistrarNpa"});
        }

        // The message is shown whether or not the report is sent, and without waiting for it.
        showNotification(mensaje, titulo, tipoDialogo);
    }

    //endregion

}
