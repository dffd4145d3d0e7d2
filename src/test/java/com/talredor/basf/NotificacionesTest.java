/*
 * Robolectric tests of push notification handling. RegistrationIntentService stores the token, and
 * CompensaInstanceIDListenerService starts it again. CompensaGcmListenerService opens
 * DialogoNotificacion when MainActivity is resumed. Otherwise it posts a notification and
 * registers the message's npa_id with ServicioWebNominas. DialogoNotificacion either closes or
 * opens MainActivity, depending on its tipo and on MainActivity.isStarted.
 */
package com.talredor.basf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Token de notificaciones, mensajes push y el diálogo que los muestra.
 */
public class NotificacionesTest extends PruebaBase {

    /**
     * Builds the intent a push message arrives with. GcmListenerService removes "from" and hands
     * the remaining extras to onMessageReceived.
     */
    private static Intent mensaje(String npaId) {
        return new Intent(RuntimeEnvironment.getApplication(), CompensaGcmListenerService.class)
                .putExtra("from", "remitente").putExtra("titulo", "Nómina").putExtra("mensaje", "Ya está disponible")
                .putExtra("npa_id", npaId);
    }

    /**
     * Starts DialogoNotificacion with the given tipo and the same title and message that mensaje
     * uses.
     */
    private static DialogoNotificacion dialogo(int tipo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogoNotificacion.class)
                .putExtra("tipo", tipo).putExtra("titulo", "Nómina").putExtra("mensaje", "Ya está disponible");
        return Robolectric.buildActivity(DialogoNotificacion.class, intent).setup().get();
    }

    @Test
    public void elServicioDeRegistroGuardaElTokenYSeLanzaAlRenovarlo() {
        // handleIntent runs the registration synchronously on the test thread, so the token is
        // readable right after.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();

        String token = PushTokenHolder.getInstance().getValue();
        assertFalse(token.isEmpty());
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("token_notificaciones_push", ""));

        // A token refresh only has to start RegistrationIntentService again.
        Robolectric.buildService(CompensaInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void conLaAppDelanteAbreElDialogo() {
        // With isResumed true, the message opens the dialog directly instead of posting a
        // notification.
        MainActivity.isResumed = true;
        Robolectric.buildService(CompensaGcmListenerService.class, mensaje(null)).create().startCommand(0, 1);

        Intent abierto = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogoNotificacion.class.getName(), abierto.getComponent().getClassName());
        assertEquals("Nómina", abierto.getStringExtra("titulo"));
        assertEquals("Ya está disponible", abierto.getStringExtra("mensaje"));
    }

    @Test
    public void conLaAppDetrasNotificaYRegistraElNpa() throws Exception {
        ServicioWebNominas.iniciar();
        ServicioWebNominas.npasRegistradas.clear();
        // With isResumed false from PruebaBase, the message becomes a notification. procesar then
        // runs the background call that registers npa-7.
        Robolectric.buildService(CompensaGcmListenerService.class, mensaje("npa-7")).create().startCommand(0, 1);
        this.procesar();

        assertEquals("npa-7", ServicioWebNominas.npasRegistradas.get(0).getString("NpaId"));
        Application aplicacion = RuntimeEnvironment.getApplication();
        // The notification uses id 0, and its content intent opens DialogoNotificacion.
        Notification notificacion = shadowOf((NotificationManager) aplicacion.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Nómina", shadowOf(notificacion).getContentTitle());
        assertEquals(DialogoNotificacion.class.getName(),
                shadowOf(notificacion.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second message without npa_id reuses id 0, so the notification is replaced and its
        // intent carries the new title.
        Robolectric.buildService(CompensaGcmListenerService.class, mensaje(null).putExtra("titulo", "Otra nómina")).create().startCommand(0, 1);
        notificacion = shadowOf((NotificationManager) aplicacion.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Otra nómina", shadowOf(notificacion.contentIntent).getSavedIntent().getStringExtra("titulo"));
    }

    @Test
    public void elDialogoSeCierraConLaAppIniciadaOLaAbre() {
        // With isStarted true, accepting the dialog just finishes it. With false, accepting opens
        // MainActivity instead.
        MainActivity.isStarted = true;
        DialogoNotificacion actividad = dialogo(1);
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nómina", shadowOf(alerta).getTitle());
        assertEquals("Ya está disponible", shadowOf(alerta).getMessage());
        alerta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        this.procesar();
        assertTrue(actividad.isFinishing());

        MainActivity.isStarted = false;
        actividad = dialogo(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        this.procesar();
        assertEquals(MainActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void elDialogoDeTipoCeroSeCierra() {
        // tipo 0 finishes the activity during setup itself.
        assertTrue(dialogo(0).isFinishing());
    }
}
