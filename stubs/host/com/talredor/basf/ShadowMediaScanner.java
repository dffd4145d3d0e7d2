// Stand-in del escáner de medios del dispositivo, que Robolectric no tiene: el Intent de la cámara pasa por él
// (apps con target < 30) para convertir la Uri file:// de EXTRA_OUTPUT; aquí el fichero se entrega tal cual.
package com.talredor.basf;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaStore.class)
public class ShadowMediaScanner {

    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        return Uri.fromFile(file);
    }
}
