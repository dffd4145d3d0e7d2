/*
 * Hosts the web pages in a WebView and exposes a JavaScript bridge, CompensaJS, through which the
 * page requests app authorization, stores encrypted login details and registers the push token
 * with the server. Startup checks the network, makes sure a push token is held or being fetched,
 * then restores the saved WebView or loads the login page. Authorization and token registration
 * run as background tasks, and the WebView is hidden while an unauthorized user is being checked.
 * Static flags publish whether this activity is started, resumed or authorized. File inputs are
 * served by a camera-or-gallery chooser answered in onActivityResult.
 */
package com.talredor.basf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jaredrummler.android.device.DeviceName;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity que engloba la WebView y permite ejecutar código nativo.
 */
public class MainActivity extends Activity {

    //region ESTADO GLOBAL

    public static boolean isStarted = false;
    /**
     * isStarted above is set in onStart and cleared in onDestroy. This flag is set in onResume and
     * cleared in onPause, and the push listener reads it to choose between opening the dialog
     * directly and posting a notification.
     */
    public static boolean isResumed = false;
    /**
     * Set by showProgress when it hides the WebView for an unauthorized user, and cleared by
     * finishPageLoading. handleAuthResult reads it to decide whether to show the view itself.
     */
    public static boolean isWebViewHidden = false;
    /**
     * Held only in memory: a new process starts unauthorized. autorizarApp clears the flag when
     * the stored user differs from the NIF the page sends.
     */
    public static boolean isAppAuthorized = false;

    //endregion

    //region VARIABLES

    private WebView webView = null;
    private ProgressBar loadingBar;
    /**
     * Pending callback of the WebView file chooser. The page waits for one value, either a URI
     * array or null. onActivityResult and the cancel listener answer it and then set it back to
     * null.
     */
    public ValueCallback<Uri[]> multiFileCallback;
    public ValueCallback<Uri> singleFileCallback;
    /**
     * Target file for the camera picture. It is kept until a camera result (request code 1) clears
     * it, so a chooser that is cancelled or answered from the gallery leaves the same path for the
     * next photo.
     */
    File cameraImageFile;
    private Uri cameraImageUri;

    //endregion

    //region CLASES AUXILIARES

    // Clase que provee el bridge JavaScript
    private class JsBridge {

        /**
         * Called by page JavaScript on a WebView bridge thread, not the UI thread. An empty NIF is
         * ignored. If the app is already authorized, the flag is kept only when the decrypted
         * stored user equals this NIF: with 12345678A stored and 87654321B sent, it is cleared, so
         * the task below asks the server again.
         */
        @JavascriptInterface
        public void autorizarApp(final String nif) {
            boolean isPermitted;

            if (nif == null || nif.trim().equals("")) {
                return;
            }

            // Solo se mantiene la autorización si el usuario guardado coincide con el NIF recibido
            if (MainActivity.isAppAuthorized) {

                String user = AesCipher.decrypt(getPreferences(Context.MODE_PRIVATE).getString("login_nativo_usuario", ""));

                if (user.equals(nif)) {
                    isPermitted = true;
                }
                else{
                    isPermitted = false;
                }

                MainActivity.isAppAuthorized = isPermitted;
            }

            try {
                // The task always starts. While the flag is still set, it answers OK locally
                // without contacting the server.
                AuthorizeAppTask autorizarAppTask = new AuthorizeAppTask();
                autorizarAppTask.nif = nif;
                autorizarAppTask.execute(new String[]{"https://appwebservice.payroll-app.example/Mobile.svc/AutorizarAppAndroid"});
            } catch (Exception ex) {

            }
        }

        /**
         * Registers the token first, which also triggers authorization, then stores the NIF and
         * password encrypted in this activity's private preferences. When recordarCredenciales is
         * 0 the password is saved as an empty string, so only the user is remembered.
         */
        @JavascriptInterface
        public void guardarCredenciales(String nif, String password, int recordarCredenciales) {

            if (nif == null || nif.trim().equals("")) {
                return;
            }

            if (password == null) {
                password = "";
            }

            registrarTokenCompensa(nif);

            if (recordarCredenciales == 0) {
                password = "";
            }

            // getPreferences is tied to this activity class, so autorizarApp reads the same file.
            // commit writes synchronously on the calling thread.
            SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
            editor.putString("login_nativo_usuario", AesCipher.encrypt(nif));
            editor.putString("login_nativo_password", AesCipher.encrypt(password));
            editor.putBoolean("login_nativo_recordar_credenciales", recordarCredenciales != 0);
            editor.commit();
        }

        /**
         * Runs authorization for the NIF. Then, only if a push token is already held, it looks up
         * the device model and posts the NIF, token and model to the server. With no token yet,
         * nothing is registered by this call.
         */
        @JavascriptInterface
        public void registrarTokenCompensa(final String nif) {
            if (nif == null || nif.trim().equals("")) {
                return;
            }

            autorizarApp(nif);

            final String token = PushTokenHolder.getInstance().getValue();

            if (!token.isEmpty()) {
                try {
                    // DeviceName resolves the model name asynchronously and calls back with it.
                    // Spaces become underscores, so Galaxy S8 is sent as Galaxy_S8.
                    DeviceName.with(getApplicationContext()).request(new DeviceName.Callback() {

                        @Override
                        public void onFinished(DeviceName.DeviceInfo modelInfo, Exception ex) {
                            RegisterTokenTask registrarTokenTask = new RegisterTokenTask();
                            registrarTokenTask.nif = nif;
                            registrarTokenTask.token = token;
                            registrarTokenTask.model = modelInfo.model.replace(" ", "_");
                            registrarTokenTask.execute(new String[]{"https://appwebservice.payroll-app.example/Mobile.svc/RegistrarTokenAndroid"});
                        }
                    });
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Asks the server whether a NIF may use the app; the caller sets nif before execute. The
     * published progress runs showProgress on the UI thread. onPostExecute then either marks the
     * app authorized or restarts MainActivity with an error alert.
     */
    private class AuthorizeAppTask extends AsyncTask {

        //region PROPIEDADES AUXILIARES

        public String nif = "";

        //endregion

        //region MÉTODOS AUXILIARES

        protected String requestAuthorization(String... params) {
            // An empty Long array is published only to reach onProgressUpdate on the UI thread;
            // its values are never read.
            this.publishProgress(new Long[0]);
            String result;

            if (MainActivity.isAppAuthorized) {
                // A canned reply equal to the exact text handleAuthResult accepts, so both paths
                // are treated alike.
                result = "{\"AutorizarAppAndroidResult\":\"OK\"}";
            } else {
                try {
                    JSONObject tipoCredencial = new JSONObject();
                    JSONObject datosJson = new JSONObject();

                    tipoCredencial.put("UsrAuth", "YOUR_AUTH_USER");
                    tipoCredencial.put("PassAuth", "YOUR_AUTH_PASSWORD");
                    tipoCredencial.put("NIF", this.nif);

                    datosJson.put("DatosAutorizacion", tipoCredencial);

                    // Posts {DatosAutorizacion: {UsrAuth, PassAuth, NIF}} with 15000 as the last
                    // argument. Exceptions become an error text, which handleAuthResult treats as
                    // a refusal.
                    result = ApiConnection.postJson(params[0], datosJson, 15000);
                } catch (Exception e) {
                    result = "Se ha producido una excepción durante la ejecución de la tarea autorizar app: " + e.getMessage();
                }
            }

            return result;
        }

        protected void handleAuthResult(String result) {
            if (!MainActivity.isAppAuthorized) {

                // If finishPageLoading has already cleared the hidden flag, the WebView is shown
                // here. Otherwise it stays hidden until finishPageLoading runs, and that method
                // shows it only when authorized.
                if (!MainActivity.isWebViewHidden) {
                    if (findViewById(R.id.activity_main_webview).getVisibility() != View.VISIBLE) {
                        findViewById(R.id.activity_main_webview).setVisibility(View.VISIBLE);
                    }
                }

                // Any reply other than this exact JSON, including an error text, counts as a
                // refusal.
                if (!result.equals("{\"AutorizarAppAndroidResult\":\"OK\"}")) {
                    // With restartApp true, MainActivity is relaunched to show only this message,
                    // instead of the page.
                    showAlert("Servicio deshabilitado", "Este servicio no está habilitado para el usuario", true);
                } else {
                    MainActivity.isAppAuthorized = true;
                }
            }
        }

        protected void showProgress(Long... values) {
            // The WebView is hidden only for users not yet authorized, so an authorized session
            // keeps its page visible while the check runs.
            if (!MainActivity.isAppAuthorized) {
                MainActivity.isWebViewHidden = true;
                findViewById(R.id.activity_main_webview).setVisibility(View.INVISIBLE);
            }
            showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.requestAuthorization((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.handleAuthResult((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            this.showProgress((Long[]) values);
        }

        //endregion
    }

    /**
     * Posts the push token together with the NIF and device model. The caller sets the fields
     * before execute, and handleResult ignores the reply.
     */
    private class RegisterTokenTask extends AsyncTask {
        //region PROPIEDADES AUXILIARES

        public String nif = "";
        public String token = "";
        public String model = "";

        //endregion

        //region MÉTODOS AUXILIARES

        protected String sendRegistration(String... params) {
            String result;

            try {
                JSONObject tipoCredencial = new JSONObject();
                JSONObject datosJson = new JSONObject();

                tipoCredencial.put("UsrAuth", "YOUR_AUTH_USER");
                tipoCredencial.put("PassAuth", "YOUR_AUTH_PASSWORD");
                tipoCredencial.put("NIF", this.nif);
                tipoCredencial.put("Token", this.token);
                tipoCredencial.put("Modelo", this.model);
                tipoCredencial.put("Version", "1.6.2");
                tipoCredencial.put("IsBBVA", false);

                datosJson.put("DatosToken", tipoCredencial);

                result = ApiConnection.postJson(params[0], datosJson, 0);
            } catch (Exception e) {
                result = "Se ha producido una excepción durante la ejecución de la tarea registrar token: " + e.getMessage();
            }

            return result;
        }

        protected void handleResult(String result) {}

        @Override
        protected Object doInBackground(Object[] params) {
            return this.sendRegistration((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.handleResult((String) result);
        }

        //endregion

    }

    //endregion

    //region MÉTODOS AUXILIARES

    // Muestra un diálogo de error o sale de la app.
    private void showAlert(String alertTitle, String mensaje, boolean restartApp) {
        // With restartApp, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP and a crash extra.
        // onCreate of that instance sees the extra, shows only the message and finishes on
        // Aceptar.
        if (restartApp) {
            Intent mainActivity = new Intent(this, MainActivity.class);
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainActivity.putExtra("crash", 1);
            mainActivity.putExtra("titulo", alertTitle);
            mainActivity.putExtra("mensaje", mensaje);
            startActivity(mainActivity);
        } else {
            this.showMessageDialog(alertTitle, mensaje);
        }
    }

    // Inicia la aplicación.
    private void startApp(Bundle savedInstanceState) {
        // Without a network nothing is loaded. Retry calls startApp again with null, so the login
        // page loads fresh; cancel closes the activity.
        if (this.isNetworkAvailable()) {

            // The token check only starts a fetch when needed and does not wait for it, so the
            // page may load before a token exists.
            this.checkPushToken();

            if (savedInstanceState != null) {
                this.restoreWebView(savedInstanceState);
            } else {
                this.startFresh();
            }
        } else {
            try {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.msg_no_internet_titulo)
                        .setMessage(R.string.msg_no_internet_mensaje)
                        .setPositiveButton(R.string.msg_no_internet_reintentar, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                retryStartup();
                            }

                        })
                        .setNegativeButton(R.string.msg_no_internet_cancelar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } catch (Exception e) {

            }
        }
    }

    // Muestra un mensaje con un botón Aceptar.
    private void showMessageDialog(String titulo, String mensaje) {
        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setIcon(R.drawable.icono_grande).show();
    }

    // Restaura la WebView a partir de la información guardada por el sistema.
    private void restoreWebView(Bundle savedInstanceState) {
        // configureWebView runs first so the restored page gets the client, download listener and
        // chooser. The bridge is added again and the current URL reloaded, because an added
        // interface only reaches pages loaded after the call.
        this.configureWebView();

        if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
            this.webView.addJavascriptInterface(new JsBridge(), "CompensaJS");
            this.webView.loadUrl(this.webView.getUrl());
        } else {
            this.loadLoginPage();
        }
    }

    //endregion

    //region MÉTODOS AUXILIARES ESPERA

    public void showLoading() {
        try {
            // The bar is looked up on first use and cached. Exceptions are swallowed, so a missing
            // view never breaks the caller.
            if (this.loadingBar == null) {
                this.loadingBar = findViewById(R.id.loading_bar);
            }

            this.loadingBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void hideLoading() {

        try {
            if (this.loadingBar == null) {
                this.loadingBar = findViewById(R.id.loading_bar);
            }

            this.loadingBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    // Vuelve a mostrar la WebView oculta durante la autorización y oculta la barra de carga.
    public void finishPageLoading() {
        // Clears the hidden flag. If authorization is still pending, the WebView stays hidden
        // here, and handleAuthResult shows it when the reply arrives.
        if (MainActivity.isWebViewHidden) {
            MainActivity.isWebViewHidden = false;

            if (MainActivity.isAppAuthorized && findViewById(R.id.activity_main_webview).getVisibility() != View.VISIBLE) {
                findViewById(R.id.activity_main_webview).setVisibility(View.VISIBLE);
            }
        }

        this.hideLoading();
    }

    //endregion

    //region MÉTODOS AUXILIARES PUSH

    // Revisa si está disponible Google Play Services.
    private boolean checkPlayServices() {
        boolean montado = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultado = googleAPI.isGooglePlayServicesAvailable(this);

        // When Play services is missing or outdated and the user can fix it, the library's dialog
        // is shown with request code 9000. In either case false is returned.
        if (resultado != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(resultado)) {
                googleAPI.getErrorDialog(this, resultado, 9000).show();
            }

            montado = false;
        }

        return montado;
    }

    // Revisa si tenemos el token de Push Notification.
    private boolean checkPushToken() {
        boolean seObtuvoToken = true;

        // A fetch starts only when no token is held in memory. loadPushToken returns true, so
        // false here means Play services is unavailable.
        if (PushTokenHolder.getInstance().getValue().isEmpty()) {
            if (this.checkPlayServices()) {
                seObtuvoToken = this.loadPushToken();
            } else {
                PushTokenHolder.getInstance().setValue("");
                Toast.makeText(this, "No se ha encontrado ninguna instalación de Google Play Services en el dispositivo. No será posible recibir notificaciones a través de la aplicación.", Toast.LENGTH_LONG).show();
                seObtuvoToken = false;
            }
        }

        return seObtuvoToken;
    }

    //endregion

    //region MÉTODOS AUXILIARES RED

    // Revisa si la red está disponible.
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    private boolean loadPushToken() {
        boolean resultado = true;
        // A token saved by RegistrationIntentService is reused from the default preferences. Only
        // when none is saved is the service started; it fills PushTokenHolder in the background,
        // so the holder stays empty until the service finishes.
        String token = PreferenceManager.getDefaultSharedPreferences(this).getString("token_notificaciones_push", "");

        if (token.isEmpty()) {
            Intent intent = new Intent(this,RegistrationIntentService.class);
            startService(intent);
        } else {
            PushTokenHolder.getInstance().setValue(token);
        }

        return resultado;
    }

    //endregion

    //region MÉTODOS AUXILIARES PERSONALIZACIÓN

    // Vuelve a iniciar la aplicación.
    private void retryStartup() {
        // Null means no saved state, so startApp takes the fresh-start path.
        this.startApp(null);
    }

    // Inicia la aplicación
    private void startFresh() {
        this.configureWebView();
        this.loadLoginPage();
    }

    // Retorna un timestamp con el formato yyyyMMddHHmmss
    private String createTimestamp(){
        Date date = new Date();
        // HH is the 24-hour clock, so the result is always 14 digits in time order. Camera file
        // names such as pic_<14 digits>.jpg therefore differ from second to second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }

    //endregion

    //region MÉTODOS AUXILIARES WEBVIEW

    // Configura la WebView según los parámetros de uso.
    private void configureWebView() {

        this.webView = this.findViewById(R.id.activity_main_webview);

        // The client and the download listener both get this activity; the listener uses it for
        // permission requests, the download service and toasts.
        LoginWebViewClient webViewClient = new LoginWebViewClient(this);
        this.webView.setWebViewClient(webViewClient);

        FileDownloadListener fileDownloadListener = new FileDownloadListener(this.webView, this);
        this.webView.setDownloadListener(fileDownloadListener);

        // Enable file upload support
        this.webView.setWebChromeClient(new WebChromeClient()
        {
            // Returning true tells the WebView the callback was taken. The page then waits until
            // onActivityResult or the cancel listener answers it.
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                boolean result = true;

                // make sure there is no pending callback
                if (multiFileCallback != null) {
                    multiFileCallback.onReceiveValue(null);
                    multiFileCallback = null;
                }

                multiFileCallback = filePathCallback;

                // Temporary image folder on external storage
                File imageStorageDir = new File(
                        Environment.getExternalStorageDirectory()
                                + "/cmptmpimage/");

                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }


                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                galleryIntent.setType("image/*");

                // create an intent chooser item (gallery)
                final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");

                // create camera intent
                final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                List<Intent> fileList = new ArrayList<Intent>();

                // create file for saving the image
                if(cameraImageFile == null) {
                    // The file is created only when none is pending, so reopening the chooser
                    // after a gallery pick or a cancel reuses the same path.
                    cameraImageFile = new File(Environment.getExternalStorageDirectory() + "/cmptmpimage/", "pic_" + createTimestamp() + ".jpg");
                }

                // set the camera output file
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
                // The camera writes to this path. Request code 1 reports the picture from
                // cameraImageFile, not from the result intent.
                cameraImageUri = Uri.fromFile(cameraImageFile);
                fileList.add(cameraIntent);

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select source");

                // Index 0 (Photo) starts the camera with request code 1, and index 1 (Gallery)
                // starts the image picker with request code 2; onActivityResult dispatches on
                // these codes.
                CharSequence choices[] = {"Photo", "Gallery"};
                try {
                    builder.setItems(choices, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                startActivityForResult(cameraIntent, 1);
                            }
                            if (which == 1) {
                                startActivityForResult(chooserIntent, 2);
                            }
                        }
                    });

                    // Cancelling the dialog without a choice answers the page with null, so its
                    // file input can be used again.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            multiFileCallback.onReceiveValue(null);
                            multiFileCallback = null;
                            dialog.dismiss();
                        }
                    });


                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } catch (ActivityNotFoundException ex) {
                    multiFileCallback = null;
                    Toast.makeText(getActivity(), "Error creando File Chooser: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    return false;
                }

                return result;
            }
        });

        // JavaScript is needed for the CompensaJS bridge. Form data saving is off, so the WebView
        // keeps no typed values such as login details.
        this.webView.getSettings().setJavaScriptEnabled(true);

        // Make sure the content is fully displayed in the WebView.
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setSaveFormData(false);

        // The listener returns false, so every touch still reaches the WebView.
        this.webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Lets the inner listeners reach this activity as a Context.
     */
    public MainActivity getActivity() {
        return MainActivity.this;
    }

    private void loadLoginPage(){
        // The bridge is added before loadUrl so it is present for the login page's scripts.
        this.webView.addJavascriptInterface(new JsBridge(), "CompensaJS");
        this.webView.loadUrl("https://www.payroll-app.example/login.aspx?app=1&logo=4589237");
    }

    //endregion

    //region EVENTOS SOBREESCRITOS

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri result;

        // Request codes: 1 is the camera and 2 the gallery, both answered through
        // multiFileCallback, and 3 goes to the single-file callback. parseResult turns the gallery
        // result into the array the page expects, or null when cancelled.
        switch (requestCode) {
            case 3:
                if (singleFileCallback != null) {
                    result = (intent == null || resultCode != RESULT_OK ? null : intent.getData());
                    singleFileCallback.onReceiveValue(result);
                    singleFileCallback = null;
                }

                break;
            case 2:
                if (multiFileCallback != null){

                    multiFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    multiFileCallback = null;

                }
                break;
            case 1:
                if (multiFileCallback == null) {
                    break;
                }

                // On success the page gets the camera file URI; on cancel or failure it gets null.
                // Each branch clears the callback and the file, so the next photo gets a new
                // timestamped name.
                if (resultCode == RESULT_OK) {
                    try{
                        multiFileCallback.onReceiveValue(new Uri[] { Uri.fromFile(cameraImageFile) });
                        multiFileCallback = null;
                        cameraImageFile = null;
                    }catch(Exception ex){
                        result = Uri.fromFile(cameraImageFile);
                        multiFileCallback.onReceiveValue(null);
                        multiFileCallback = null;
                        cameraImageFile = null;
                    }
                }else{
                    result = Uri.fromFile(cameraImageFile);
                    multiFileCallback.onReceiveValue(null);
                    multiFileCallback = null;
                    cameraImageFile = null;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back walks the WebView history first and leaves the activity only when there is no
        // earlier page.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            boolean esElFinal = false;
            String titulo = "";
            String mensaje = "";

            try {
                // A launch intent without extras throws here, which is caught and leaves esElFinal
                // false, the normal start.
                esElFinal = this.getIntent().getExtras().getInt("crash") > 0;
            } catch (Exception ex1) {

            }

            // The crash path sets no layout and starts nothing else: it only shows the message
            // passed by showAlert and finishes on Aceptar.
            if (esElFinal) {
                titulo = this.getIntent().getExtras().getString("titulo");
                mensaje = this.getIntent().getExtras().getString("mensaje");

                new AlertDialog.Builder(this)
                        .setTitle(titulo)
                        .setMessage(mensaje)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }

                        }).setIcon(R.drawable.icono_grande).show();


            } else {
                this.setContentView(R.layout.activity_main);
                // The loading bar starts hidden until an authorization check shows it.
                this.hideLoading();
                this.startApp(savedInstanceState);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once this is false, the Aceptar button in DialogoNotificacion launches the app instead
        // of just closing the dialog.
        MainActivity.isStarted = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While false, the push listener posts system notifications instead of opening the dialog.
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle saveState) {
        if (this.webView != null) {
            // The WebView history goes into the bundle, so after recreation, for example on
            // rotation, onCreate passes it through startApp to restoreWebView.
            this.webView.saveState(saveState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MainActivity.isStarted = true;
    }

    //endregion
}
