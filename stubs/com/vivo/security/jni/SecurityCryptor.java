package com.vivo.security.jni;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the security SDK's native cryptor (the JNI class of its native library, which
 * cannot be had off the device). It is plain Java, so it counts as loaded (isLoadSoOK).
 * nativeBase64Encrypt: AES-128/CBC/PKCS5 with this stand-in's own key and a random IV, then
 * standard Base64 (no line breaks) of IV + cipher text; nativeBase64Decrypt undoes it and throws
 * on input that is not such a value.
 */
public class SecurityCryptor {

    public static boolean initClass;
    public static boolean isLoadSoOK = true;

    private static final SecureRandom RANDOM = new SecureRandom();

    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("SecurityCryptor stand-in key".getBytes());
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static byte[] nativeBase64Encrypt(byte[] input) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(input);
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encode(out);
    }

    public static byte[] nativeBase64Decrypt(byte[] input) throws GeneralSecurityException {
        byte[] raw = Base64.getDecoder().decode(input);
        if (raw.length < 32) {
            throw new GeneralSecurityException("not an encrypted value");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(raw, 0, 16));
        return cipher.doFinal(raw, 16, raw.length - 16);
    }
}
