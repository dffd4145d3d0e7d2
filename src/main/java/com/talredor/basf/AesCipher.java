/*
 * Encrypts and decrypts strings with AES in CBC mode. The result is Base64 text whose first 16
 * decoded bytes are the random IV. Both public methods build their Cipher through crearCipher,
 * which derives the same 256-bit key from CLAVE on every call, so anything encrypt produced can be
 * decrypted later without any stored key state.
 */
package com.talredor.basf;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifra con AES las credenciales que se guardan en las preferencias (texto en Base64, IV delante).
 */
public class AesCipher {

    //region VARIABLES

    private static final String ALGORITMO = "AES/CBC/PKCS5Padding";
    /**
     * The key is the SHA-256 digest of this string's UTF-8 bytes, so changing it makes every value
     * stored earlier undecryptable.
     */
    private static final String CLAVE = "com.talredor.basf.credenciales";

    //endregion

    //region MÉTODOS PÚBLICOS

    public static String encrypt(String texto) {
        try {
            // A fresh random IV on each call means encrypting the same text twice gives different
            // output.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] cifrado = AesCipher.crearCipher(Cipher.ENCRYPT_MODE, iv).doFinal(texto.getBytes(StandardCharsets.UTF_8));
            // The output layout is IV followed by ciphertext. For example, 9 UTF-8 bytes pad to 16
            // ciphertext bytes, giving 32 bytes in total and 44 Base64 characters.
            byte[] resultado = new byte[iv.length + cifrado.length];
            System.arraycopy(iv, 0, resultado, 0, iv.length);
            System.arraycopy(cifrado, 0, resultado, iv.length, cifrado.length);
            return Base64.encodeToString(resultado, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String texto) {
        // Null or empty input returns "" instead of failing, so an absent stored value reads as
        // empty.
        if (texto == null || texto.isEmpty()) {
            return "";
        }

        try {
            byte[] datos = Base64.decode(texto, Base64.NO_WRAP);
            // copyOf takes the first 16 bytes as the IV, and the doFinal below skips those same 16
            // bytes.
            Cipher cipher = AesCipher.crearCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(datos, 16));
            return new String(cipher.doFinal(datos, 16, datos.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // Bad padding or a wrong key comes out as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    //endregion

    //region MÉTODOS AUXILIARES

    private static Cipher crearCipher(int modo, byte[] iv) throws GeneralSecurityException {
        byte[] clave = MessageDigest.getInstance("SHA-256").digest(CLAVE.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(ALGORITMO);
        cipher.init(modo, new SecretKeySpec(clave, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    //endregion
}
