package com.talredor.basf;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Proporciona el modelo del dispositivo, entregado en el hilo principal.
 */
public class DeviceModelProvider {

    //region CLASES AUXILIARES

    public interface DeviceModelCallback {
        void onDeviceModel(DeviceModelInfo modelInfo, Exception ex);
    }

    public static class DeviceModelInfo {
        private final String model;

        public DeviceModelInfo(String model) {
            this.model = model;
        }

        public String getModel() {
            return this.model;
        }
    }

    //endregion

    //region VARIABLES

    private static final DeviceModelProvider instancia = new DeviceModelProvider();

    //endregion

    //region MÉTODOS PÚBLICOS

    public static DeviceModelProvider getInstance(Context context) {
        return DeviceModelProvider.instancia;
    }

    public void requestModel(final DeviceModelCallback callback) {
        final DeviceModelInfo modelInfo = new DeviceModelInfo(Build.MODEL);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onDeviceModel(modelInfo, null);
            }
        });
    }

    //endregion
}
