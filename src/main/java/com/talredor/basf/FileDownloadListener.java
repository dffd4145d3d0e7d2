/*
 * Hands WebView downloads of PDF and office documents to the system DownloadManager, saving them
 * in the public Downloads folder with the page's cookies attached so links that need the session
 * still work. Other content types are ignored. On Android 6.0 and later the storage write
 * permission is checked before queueing. If it is missing, the listener asks for it and drops the
 * current download, so the user has to start the download again after granting.
 */
package com.talredor.basf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

public class FileDownloadListener implements DownloadListener {

    //region VARIABLES
    private WebView webView;
    private MainActivity activity;

    //endregion

    //region CONSTRUCCIÓN

    public FileDownloadListener(WebView webView, MainActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    //endregion

    //region MÉTODOS AUXILIARES

    public boolean checkStoragePermission() {
        boolean validPermission = true;

        // Below API 23 the permission is granted at install time, so the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                validPermission = false;
                // Request code 1. The answer arrives later through the activity, so this call
                // returns false for the current download whatever the user chooses.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            Log.e("Permission error", "You already have the permission");
        }

        return validPermission;
    }

    //endregion

    //region EVENTOS SOBREESCRITOS

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        // Matching is by substring on either value: a mimetype of application/pdf or a disposition
        // naming report.xlsx both pass, while anything else, such as an image, is ignored without
        // a message.
        if ((mimetype.toLowerCase().contains("pdf") || contentDisposition.toLowerCase().contains("pdf")) || 
			(mimetype.toLowerCase().contains("doc") || contentDisposition.toLowerCase().contains("doc")) || 
			(mimetype.toLowerCase().contains("docx") || contentDisposition.toLowerCase().contains("docx")) || 
			(mimetype.toLowerCase().contains("xls") || contentDisposition.toLowerCase().contains("xls")) || 
			(mimetype.toLowerCase().contains("xlsx") || contentDisposition.toLowerCase().contains("xlsx"))		
			) {

            if (this.checkStoragePermission()) {

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // The cookies are copied from the WebView so the download request carries the same
                // session as the page.
                request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // guessFileName builds the name from the disposition, the URL and the mimetype, in
                // that order of preference.
                String filename = URLUtil.guessFileName(url,contentDisposition,mimetype);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

                try {

                    // enqueue only schedules the download. The toast confirms queueing, not
                    // completion, and a failure to enqueue is shown as its exception message.
                    dm.enqueue(request);
                    Toast.makeText(activity.getApplicationContext(), "Descargando archivo", Toast.LENGTH_LONG).show();
                }catch(Exception ex){
                    Toast.makeText(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), "Tienes que dar permisos de escritura a la app para poder descargar el fichero", Toast.LENGTH_LONG).show();
            }
        }
    }

    //endregion
}
