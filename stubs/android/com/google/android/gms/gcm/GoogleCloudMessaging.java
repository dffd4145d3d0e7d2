// Stand-in de Google Play services (no servido por Maven Central): el ámbito del token de mensajería.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
