package com.talredor.basf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base de los tests: estado global de la app limpio y tareas en segundo plano que el test deja correr.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    static final String LOGIN = "https://www.payroll-app.example/login.aspx?app=1&logo=4589237";

    /**
     * AsyncTasks queue here instead of running, so each test decides when they run.
     */
    final PausedExecutorService tareas = new PausedExecutorService();

    @Before
    public void reiniciarEstado() {
        // These flags are static and would otherwise carry over between tests.
        MainActivity.isStarted = false;
        MainActivity.isResumed = false;
        MainActivity.isWebViewHidden = false;
        MainActivity.isAppAuthorized = false;
        PushTokenHolder.getInstance().setValue("");
        // Set before iniciar() so that tasks started in onCreate land in this executor.
        ShadowPausedAsyncTask.overrideExecutor(this.tareas);
    }

    // Ejecuta las tareas pendientes y lo que publican en el hilo principal, hasta que no quede nada.
    void procesar() {
        // A task may post to the main looper, and the looper may start more tasks. The loop stops
        // after a pass that runs no task.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (this.tareas.runAll() > 0);
    }

    static MainActivity iniciar() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView webView(MainActivity actividad) {
        return actividad.findViewById(R.id.activity_main_webview);
    }
}
