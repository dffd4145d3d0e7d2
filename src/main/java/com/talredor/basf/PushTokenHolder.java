package com.talredor.basf;

/**
 * Guarda en memoria el token de notificaciones push.
 */
public class PushTokenHolder {

    //region VARIABLES

    private static final PushTokenHolder instancia = new PushTokenHolder();
    /**
     * Volatile so that a token set on another thread is seen by readers. "" means there is no
     * token yet.
     */
    private volatile String value = "";

    //endregion

    //region MÉTODOS PÚBLICOS

    public static PushTokenHolder getInstance() {
        return PushTokenHolder.instancia;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    //endregion
}
