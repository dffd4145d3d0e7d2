/*
 * Robolectric tests of MainActivity's startup and lifecycle. They cover loading the login page
 * into a configured WebView and the no-network dialog with retry or exit. They cover the Play
 * services check, which decides between reusing a stored push token and starting
 * RegistrationIntentService. They also cover the loading bar driven by LoginWebViewClient, back
 * navigation and WebView state restoration. PruebaBase resets the static MainActivity flags and
 * the token before each test, so the flags set here do not leak into other tests.
 */
package com.talredor.basf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends PruebaBase {

    /**
     * The GoogleApiAvailability on this classpath reports success only when a package with this
     * name is installed, so this turns Play services on for the current test.
     */
    private static void instalarPlayServices() {
        PackageInfo paquete = new PackageInfo();
        paquete.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(paquete);
    }

    @Test
    public void arrancaYCargaElLogin() {
        MainActivity actividad = iniciar();
        WebView webView = webView(actividad);

        // After setup, the WebView has loaded LOGIN, carries the CompensaJS bridge and the app's
        // clients, and the loading bar is already GONE.
        assertEquals(LOGIN, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("CompensaJS"));
        assertTrue(shadowOf(webView).getWebViewClient() instanceof LoginWebViewClient);
        assertTrue(shadowOf(webView).getDownloadListener() instanceof FileDownloadListener);
        assertNotNull(shadowOf(webView).getWebChromeClient());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, actividad.findViewById(R.id.loading_bar).getVisibility());
    }

    @Test
    public void sinRedPreguntaYReintentaOCancela() {
        ConnectivityManager conectividad = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the original network info so the retry below can restore it.
        NetworkInfo red = conectividad.getActiveNetworkInfo();
        shadowOf(conectividad).setActiveNetworkInfo(null);

        MainActivity actividad = iniciar();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(actividad.getString(R.string.msg_no_internet_titulo), shadowOf(dialogo).getTitle());
        assertEquals(actividad.getString(R.string.msg_no_internet_mensaje), shadowOf(dialogo).getMessage());
        // With no active network, the dialog is shown and no URL is loaded.
        assertNull(shadowOf(webView(actividad)).getLastLoadedUrl());

        shadowOf(conectividad).setActiveNetworkInfo(red);
        // Retry checks the network again. Since it is now restored, LOGIN loads once procesar has
        // run the posted work.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        this.procesar();
        assertEquals(LOGIN, shadowOf(webView(actividad)).getLastLoadedUrl());

        shadowOf(conectividad).setActiveNetworkInfo(null);
        MainActivity otra = iniciar();
        // A second activity is started offline, and its negative button finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        this.procesar();
        assertTrue(otra.isFinishing());
    }

    @Test
    public void conPlayServicesUsaElTokenGuardadoOLoPide() {
        instalarPlayServices();
        iniciar();
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("token_notificaciones_push", "token-guardado").commit();
        iniciar();
        assertEquals("token-guardado", PushTokenHolder.getInstance().getValue());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void sinPlayServicesAvisaYNoHayToken() {
        iniciar();

        // Without the Play services package, the error dialog and a toast appear, and no token is
        // set or requested.
        assertEquals("Google Play services", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se ha encontrado ninguna instalación de Google Play Services"));
        assertEquals("", PushTokenHolder.getInstance().getValue());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void laCargaDePaginaMuestraYOcultaLaBarra() {
        MainActivity actividad = iniciar();
        WebView webView = webView(actividad);
        WebViewClient cliente = shadowOf(webView).getWebViewClient();
        View barra = actividad.findViewById(R.id.loading_bar);

        cliente.onPageStarted(webView, LOGIN, null);
        assertEquals(View.VISIBLE, barra.getVisibility());

        // Sin autorizar, la WebView oculta durante la autorización sigue oculta.
        MainActivity.isWebViewHidden = true;
        webView.setVisibility(View.INVISIBLE);
        cliente.onPageFinished(webView, LOGIN);
        // Finishing the page hides the bar and clears the flag. Without authorization, the WebView
        // is not made visible again.
        assertEquals(View.GONE, barra.getVisibility());
        assertFalse(MainActivity.isWebViewHidden);
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }

    @Test
    public void atrasVaPorElHistorialYLuegoCierra() {
        MainActivity actividad = iniciar();
        // Back goes through the WebView history while it can go back, and finishes the activity
        // only once it cannot.
        shadowOf(webView(actividad)).setCanGoBack(true);
        actividad.onBackPressed();
        assertEquals(1, shadowOf(webView(actividad)).getGoBackInvocations());
        assertFalse(actividad.isFinishing());

        shadowOf(webView(actividad)).setCanGoBack(false);
        actividad.onBackPressed();
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void guardaYRestauraLaWebView() {
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        // Adds a history entry so the restored URL differs from LOGIN. This proves the state came
        // from the Bundle rather than from a fresh load.
        shadowOf(webView(controlador.get())).pushEntryToHistory(LOGIN + "&pagina=nominas");
        Bundle estado = new Bundle();
        controlador.saveInstanceState(estado);

        MainActivity restaurada = Robolectric.buildActivity(MainActivity.class).setup(estado).get();
        assertEquals(LOGIN + "&pagina=nominas", shadowOf(webView(restaurada)).getLastLoadedUrl());
        // The bridge is attached again after restoration.
        assertNotNull(shadowOf(webView(restaurada)).getJavascriptInterface("CompensaJS"));
    }
}
