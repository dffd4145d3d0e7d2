/*
 * Robolectric tests of MainActivity's WebView file handling. Downloads go through the
 * DownloadListener, which needs write permission and only acts on PDFs. Uploads go through the
 * WebChromeClient file chooser, whose source dialog leads to the camera or the gallery. Each test
 * starts a fresh activity from PruebaBase, drives the shadowed WebView, and checks what reaches
 * the DownloadManager, the toasts, the permission request or the page's ValueCallback.
 */
package com.talredor.basf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Descargas (FileDownloadListener) y subidas (selector de archivos del WebChromeClient).
 */
@Config(shadows = {ShadowFileChooserParams.class, ShadowMediaScanner.class})
public class ArchivosTest extends PruebaBase {

    private static final String PDF = "https://www.payroll-app.example/nomina.aspx?id=3";

    // Starts as a non-null sentinel, so assertNull proves the callback delivered null rather than
    // never running.
    private Uri[] recibido = {Uri.EMPTY};

    // Plays the page's side of the file chooser, keeping whatever array MainActivity hands back.
    private final ValueCallback<Uri[]> pagina = valor -> this.recibido = valor;

    // Abre el selector de archivos como la página y elige la opción; devuelve la actividad pedida.
    private ShadowActivity.IntentForResult elegir(MainActivity actividad, int opcion) {
        // Passes null chooser params and asserts the chooser is handled and the "Select source"
        // dialog appears. It then clicks item opcion (0 is the camera, 1 the gallery) and returns
        // the activity started for a result.
        WebChromeClient cliente = shadowOf(webView(actividad)).getWebChromeClient();
        assertTrue(cliente.onShowFileChooser(webView(actividad), this.pagina, null));
        assertEquals("Select source", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcion);
        return shadowOf(actividad).getNextStartedActivityForResult();
    }

    @Test
    public void descargaUnPdfConPermiso() {
        MainActivity actividad = iniciar();
        shadowOf(actividad.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(webView(actividad)).getDownloadListener()
                .onDownloadStart(PDF, "agente", "attachment; filename=nomina.pdf", "application/pdf", 100);

        DownloadManager descargas = (DownloadManager) actividad.getSystemService(Context.DOWNLOAD_SERVICE);
        // The file name comes from the Content-Disposition header, so the destination ends in the
        // Download folder under that name.
        Uri destino = shadowOf(shadowOf(descargas).getRequest(0)).getDestination();
        assertEquals(Uri.parse(PDF), shadowOf(shadowOf(descargas).getRequest(0)).getUri());
        assertTrue(destino.getPath().endsWith("/Download/nomina.pdf"));
        assertEquals("Descargando archivo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinPermisoLoPideYOtrosTiposSeIgnoran() {
        MainActivity actividad = iniciar();
        DownloadListener descarga = shadowOf(webView(actividad)).getDownloadListener();
        int toasts = ShadowToast.shownToastCount();

        // A non-PDF MIME type is dropped silently: the toast count stays the same.
        descarga.onDownloadStart(PDF, "agente", "", "image/png", 100);
        assertEquals(toasts, ShadowToast.shownToastCount());

        descarga.onDownloadStart(PDF, "agente", "attachment; filename=nomina.pdf", "application/pdf", 100);
        // Without permission, the PDF triggers a request for write storage, and no DownloadManager
        // request is queued.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(actividad).getLastRequestedPermission().requestedPermissions);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Tienes que dar permisos de escritura"));
        assertEquals(0, shadowOf((DownloadManager) actividad.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void subeLaFotoOElArchivoDeLaGaleria() {
        MainActivity actividad = iniciar();

        ShadowActivity.IntentForResult camara = this.elegir(actividad, 0);
        assertEquals(1, camara.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        // The result is OK with null data. The callback receives the EXTRA_OUTPUT Uri the camera
        // intent was given, which lies under a cmptmpimage folder.
        shadowOf(actividad).receiveResult(camara.intent, Activity.RESULT_OK, null);
        assertEquals(camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), this.recibido[0]);
        assertTrue(this.recibido[0].getPath().contains("/cmptmpimage/pic_"));
        // An activity that never opened the chooser receives the camera result; the test only
        // requires that this does not throw.
        iniciar().onActivityResult(1, Activity.RESULT_OK, null); // recreada mientras la cámara estaba abierta

        ShadowActivity.IntentForResult galeria = this.elegir(actividad, 1);
        // The gallery uses request code 2, and its result's data Uri arrives as a one-element
        // array.
        assertEquals(2, galeria.requestCode);
        Uri elegido = Uri.parse("content://media/external/images/media/5");
        shadowOf(actividad).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(elegido));
        assertArrayEquals(new Uri[]{elegido}, this.recibido);
    }

    @Test
    public void cancelarDevuelveNull() {
        MainActivity actividad = iniciar();

        shadowOf(actividad).receiveResult(this.elegir(actividad, 0).intent, Activity.RESULT_CANCELED, null);
        assertNull(this.recibido);

        this.recibido = new Uri[]{Uri.EMPTY};
        shadowOf(webView(actividad)).getWebChromeClient().onShowFileChooser(webView(actividad), this.pagina, null);
        AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the source dialog itself also delivers null, once procesar has run the main
        // looper.
        selector.cancel();
        this.procesar();
        assertNull(this.recibido);
    }
}
