// Stand-in del motor de WebView, que Robolectric no tiene: su parte de FileChooserParams.parseResult
// (los datos de un resultado OK como lista de Uri, si no null), como shadow de Robolectric.
package com.talredor.basf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }

        return new Uri[]{data.getData()};
    }
}
