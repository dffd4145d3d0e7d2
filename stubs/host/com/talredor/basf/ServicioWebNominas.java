// Stand-in del servicio web de nóminas (Mobile.svc), que no se puede tener aquí: un servidor HTTPS del JDK
// en 127.0.0.1:443 (el fichero stubs/host/hosts apunta allí su nombre) que atiende AutorizarAppAndroid,
// RegistrarTokenAndroid y RegistrarNpa, y guarda lo recibido para poder leerlo después.
package com.talredor.basf;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ServicioWebNominas {

    private static HttpsServer servidor;

    // Ajuste del stand-in: los NIF habilitados para usar la app.
    public static final Set<String> usuariosHabilitados = ConcurrentHashMap.newKeySet();
    // Lo recibido: los DatosToken de RegistrarTokenAndroid y de RegistrarNpa.
    public static final List<JSONObject> tokensRegistrados = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> npasRegistradas = new CopyOnWriteArrayList<>();

    public static synchronized void iniciar() throws Exception {
        if (servidor != null) {
            return;
        }

        char[] clave = System.getProperty("servicio.clave").toCharArray();
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (FileInputStream fichero = new FileInputStream(System.getProperty("servicio.keystore"))) {
            almacen.load(fichero, clave);
        }
        KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        claves.init(almacen, clave);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(claves.getKeyManagers(), null, null);

        servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servidor.createContext("/Mobile.svc/", ServicioWebNominas::atender);
        servidor.start();
    }

    private static void atender(HttpExchange intercambio) throws java.io.IOException {
        String operacion = intercambio.getRequestURI().getPath().substring("/Mobile.svc/".length());
        int estado = 200;
        String resultado;

        try {
            JSONObject peticion = new JSONObject(new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));

            switch (operacion) {
                case "AutorizarAppAndroid":
                    String nif = peticion.getJSONObject("DatosAutorizacion").getString("NIF");
                    resultado = usuariosHabilitados.contains(nif) ? "OK" : "NO_HABILITADO";
                    break;
                case "RegistrarTokenAndroid":
                    tokensRegistrados.add(peticion.getJSONObject("DatosToken"));
                    resultado = "OK";
                    break;
                case "RegistrarNpa":
                    npasRegistradas.add(peticion.getJSONObject("DatosToken"));
                    resultado = "OK";
                    break;
                default:
                    estado = 404;
                    resultado = "Operación desconocida";
            }
        } catch (org.json.JSONException e) {
            estado = 400;
            resultado = e.getMessage();
        }

        byte[] respuesta = ("{\"" + operacion + "Result\":" + JSONObject.quote(resultado) + "}").getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(estado, respuesta.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(respuesta);
        }
    }
}
