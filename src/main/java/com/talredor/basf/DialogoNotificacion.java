/*
 * Shows a push message as an alert dialog inside its own activity, taking the type, title and text
 * from the intent extras set by the push listener. A type of zero or below finishes the activity
 * without showing a dialog.
 */
package com.talredor.basf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class DialogoNotificacion extends Activity {

    private int notificationType = 0;
    private String titulo = "";
    private String mensaje = "";

    public Activity getActivity() {
        return this;
    }

    public void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Aceptar only closes this activity while MainActivity is started and not
                        // yet destroyed. Otherwise it launches MainActivity in a new task, so the
                        // user lands in the app.
                        if (MainActivity.isStarted) {
                            finish();
                        } else {
                            Intent appIntent = new Intent(getActivity(), MainActivity.class);
                            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(appIntent);
                        }
                    }
                }).setIcon(R.drawable.icono_grande).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // getInt returns 0 when the tipo extra is absent, which takes the finish branch below.
            this.notificationType = this.getIntent().getExtras().getInt("tipo");
            this.titulo = this.getIntent().getExtras().getString("titulo");
            this.mensaje = this.getIntent().getExtras().getString("mensaje");

            if(this.notificationType > 0){
                showDialog();
            }
            else{
                this.finish();
            }
        }
        catch(Exception ex){
            // No hago nada
        }
    }

}
