/*
 * Boots MainActivity under Robolectric and prints what the screen would show: the loaded URL, the
 * visibility of the WebView and the loading bar, the latest AlertDialog's title and message, and
 * the latest toast. It asserts nothing.
 */
package com.talredor.basf;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Arranque de la app en Robolectric (no es un test): crea MainActivity y escribe lo que muestra la pantalla.
 * mvn -B test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() {
        // setup() runs create, start and resume, so dialogs and toasts raised at launch are
        // already recorded when the checks below run.
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = actividad.findViewById(R.id.activity_main_webview);
        StringBuilder pantalla = new StringBuilder("\n=== Pantalla de MainActivity ===\n");

        // Each part of the printout is added only when its view, dialog or toast exists.
        if (webView != null) {
            pantalla.append("URL cargada: ").append(shadowOf(webView).getLastLoadedUrl()).append('\n');
            pantalla.append("WebView visible: ").append(webView.getVisibility() == View.VISIBLE).append('\n');
            pantalla.append("Barra de carga visible: ")
                    .append(actividad.findViewById(R.id.loading_bar).getVisibility() == View.VISIBLE).append('\n');
        }

        // instanceof is false when no dialog was shown, which also covers the null case.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
            // The message view may not exist, in which case an empty message is printed.
            TextView mensaje = dialogo.findViewById(android.R.id.message);
            pantalla.append("Diálogo: ").append(shadowOf(dialogo).getTitle()).append(" - ")
                    .append(mensaje == null ? "" : mensaje.getText()).append('\n');
        }

        if (ShadowToast.getLatestToast() != null) {
            pantalla.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }

        System.out.println(pantalla);
    }
}
