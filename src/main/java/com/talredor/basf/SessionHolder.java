package com.talredor.basf;

/**
 * Guarda el token de notificaciones push de la sesión.
 */
public class SessionHolder {

    //region VARIABLES

    private static final SessionHolder instancia = new SessionHolder();
    private volatile String value = "";

    //endregion

    //region MÉTODOS PÚBLICOS

    public static SessionHolder getInstance() {
        return SessionHolder.instancia;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    //endregion
}
