/*
 * Sends a JSON object by HTTP POST and returns the whole response body as a UTF-8 string. The
 * calling thread blocks until the body has been read.
 */
package com.talredor.basf;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Llamadas al servicio web de la aplicación.
 */
public class ApiConnection {

    // Envía el JSON por POST y devuelve el cuerpo de la respuesta. timeout en milisegundos, 0 sin límite.
    public static String postJson(String url, JSONObject json, int timeout) throws IOException {
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();

        try {
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            // Connect and read share the same timeout, so one call can take up to about twice that
            // value.
            conexion.setConnectTimeout(timeout);
            conexion.setReadTimeout(timeout);
            conexion.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            OutputStream salida = conexion.getOutputStream();
            salida.write(json.toString().getBytes(StandardCharsets.UTF_8));
            salida.close();

            // For an HTTP error status, HttpURLConnection throws IOException here instead of
            // returning the body.
            InputStream entrada = conexion.getInputStream();
            ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int leidos;

            // Copies the body in 4096-byte chunks until end of stream, so the whole response is
            // held in memory.
            while ((leidos = entrada.read(buffer)) != -1) {
                respuesta.write(buffer, 0, leidos);
            }

            entrada.close();
            return respuesta.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws, releasing the connection either way.
            conexion.disconnect();
        }
    }
}
