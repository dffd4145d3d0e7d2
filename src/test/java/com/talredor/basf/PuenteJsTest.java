/*
 * Robolectric tests of the CompensaJS JavaScript bridge, called by reflection as the page would
 * call it and run against ServicioWebNominas. An enabled identifier is authorized, while any other
 * restarts the app into a "Servicio deshabilitado" dialog. Saving credentials stores them
 * encrypted with AesCipher and registers the push token. Without a token, the bridge only
 * authorizes. Setup starts the service and enables one identifier before the activity starts.
 */
package com.talredor.basf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Method;

/**
 * El bridge CompensaJS contra el stand-in del servicio web de nóminas.
 */
public class PuenteJsTest extends PruebaBase {

    /**
     * The only identifier added to the enabled users; the other values used below are not
     * authorized.
     */
    private static final String HABILITADO = "12345678Z";

    private MainActivity actividad;

    @Before
    public void iniciarServicio() throws Exception {
        // The service starts and its token list is cleared before the activity is built, so no
        // earlier registration is seen.
        ServicioWebNominas.iniciar();
        ServicioWebNominas.usuariosHabilitados.add(HABILITADO);
        ServicioWebNominas.tokensRegistrados.clear();
        this.actividad = iniciar();
    }

    // Llama al bridge como lo haría la página, y deja correr lo que lanza.
    private void llamar(String metodo, Object... argumentos) throws Exception {
        Object puente = shadowOf(webView(this.actividad)).getJavascriptInterface("CompensaJS");
        // Invokes every public method with this name, then procesar runs the background work and
        // main-looper callbacks it started. setAccessible lets the call through even when the
        // bridge's class is not public.
        for (Method candidato : puente.getClass().getMethods()) {
            if (candidato.getName().equals(metodo)) {
                candidato.setAccessible(true);
                candidato.invoke(puente, argumentos);
            }
        }
        this.procesar();
    }

    @Test
    public void autorizaUnNifHabilitado() throws Exception {
        this.llamar("autorizarApp", HABILITADO);
        WebView webView = webView(this.actividad);

        assertTrue(MainActivity.isAppAuthorized);
        // Right after authorizing, the WebView is hidden and the bar is shown until the next page
        // finishes, when the WebView becomes visible again.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, this.actividad.findViewById(R.id.loading_bar).getVisibility());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, LOGIN);
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void otroNifReiniciaConServicioDeshabilitadoYVacioNoEnvia() throws Exception {
        // A blank identifier starts no background task, so runAll finds nothing to run.
        this.llamar("autorizarApp", " ");
        assertEquals(0, this.tareas.runAll());

        this.llamar("autorizarApp", "00000000T");
        assertFalse(MainActivity.isAppAuthorized);
        // A rejected identifier restarts MainActivity with extra crash=1. On launch, that shows
        // the disabled-service dialog, whose button finishes the activity.
        Intent reinicio = shadowOf(this.actividad).getNextStartedActivity();
        assertEquals(1, reinicio.getIntExtra("crash", 0));

        MainActivity fin = Robolectric.buildActivity(MainActivity.class, reinicio).setup().get();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Servicio deshabilitado", shadowOf(dialogo).getTitle());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        this.procesar();
        assertTrue(fin.isFinishing());
    }

    @Test
    public void guardarCredencialesRegistraElTokenYLasCifra() throws Exception {
        PushTokenHolder.getInstance().setValue("token-push");
        ShadowBuild.setModel("Pixel 7 Pro");
        this.llamar("guardarCredenciales", HABILITADO, "secreto", 0);

        // DeviceName busca el nombre del dispositivo en otro hilo.
        for (int espera = 0; espera < 100 && ServicioWebNominas.tokensRegistrados.isEmpty(); espera++) {
            Thread.sleep(50);
            this.procesar();
        }

        JSONObject registro = ServicioWebNominas.tokensRegistrados.get(0);
        assertEquals(HABILITADO, registro.getString("NIF"));
        assertEquals("token-push", registro.getString("Token"));
        // The model name is sent with its spaces replaced by underscores.
        assertEquals("Pixel_7_Pro", registro.getString("Modelo"));
        assertEquals("1.6.2", registro.getString("Version"));

        SharedPreferences preferencias = this.actividad.getPreferences(Context.MODE_PRIVATE);
        // The stored user differs from the plain value but decrypts back to it. decrypt returns ""
        // for a missing value, so the password check also passes when nothing was stored.
        assertNotEquals(HABILITADO, preferencias.getString("login_nativo_usuario", ""));
        assertEquals(HABILITADO, AesCipher.decrypt(preferencias.getString("login_nativo_usuario", "")));
        assertEquals("", AesCipher.decrypt(preferencias.getString("login_nativo_password", "")));

        // La autorización se mantiene solo para el NIF guardado.
        assertTrue(MainActivity.isAppAuthorized);
        // Authorization holds only for the saved identifier; another one revokes it.
        this.llamar("autorizarApp", "00000000T");
        assertFalse(MainActivity.isAppAuthorized);
    }

    @Test
    public void registrarSinTokenSoloAutoriza() throws Exception {
        // With PushTokenHolder left empty by PruebaBase, this only authorizes and sends no
        // registration.
        this.llamar("registrarTokenCompensa", HABILITADO);

        assertTrue(MainActivity.isAppAuthorized);
        assertTrue(ServicioWebNominas.tokensRegistrados.isEmpty());
    }
}
