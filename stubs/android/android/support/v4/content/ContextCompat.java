// Stand-in de la Android support library (no servida por Maven Central): delega en la llamada del framework.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
