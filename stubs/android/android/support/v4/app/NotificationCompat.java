// Stand-in de la Android support library (no servida por Maven Central): solo lo que la app llama,
// delegando en android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {

        private final Notification.Builder builder;

        public Builder(Context context) {
            this.builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            this.builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            this.builder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            this.builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.builder.setContentText(text);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSound(Uri sound) {
            this.builder.setSound(sound);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            this.builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return this.builder.build();
        }
    }
}
