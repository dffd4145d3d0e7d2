package com.talredor.basf;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Muestra la barra de carga mientras la WebView carga una página.
 */
public class LoginWebViewClient extends WebViewClient {

    private final MainActivity activity;

    public LoginWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    //region EVENTOS SOBREESCRITOS

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Called on every navigation, so the bar shows again for each page.
        this.activity.showLoading();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // WebViewClient callbacks run on the UI thread, so the activity can touch views directly.
        this.activity.finishPageLoading();
    }

    //endregion
}
