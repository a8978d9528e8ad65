package com.vivo.seckeysdk.utils;

import app.security.crypto.CipherPacket;
import app.security.crypto.CryptoEntryV1;
import app.security.crypto.CryptoEntryV4;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the weather server's side of the request cipher (the maker's server cannot be
 * had): it undoes what the app's SecurityKeyCipher does to a request and encrypts a response the
 * way the app's decryptResponse reads it, with the keys of the native-library stand-in
 * SecKeyNativeLib. Plain Java (java.util.Base64, the app's packet classes), no Android calls.
 * <ul>
 * <li>jvq_param: URL-safe Base64 of a version-1 AES packet; inside, "k=v&amp;..." with each key and
 * value URL-encoded once more than the app handed it (toSecurityUrlV2 / toSecurityMapV2).</li>
 * <li>jvq_sign (mode 3): URL-safe Base64 of a version-1 packet (type 9) holding the SHA256withRSA
 * signature of the parameters sorted by key, joined "k=v&amp;..." as the app handed them.</li>
 * <li>jvq_response: URL-safe Base64 of a version-1 AES packet (key version 2) or of a version-4
 * packet (ECDH with the static key, AES/GCM).</li>
 * </ul>
 * Failures throw SecurityKeyException with the stand-in's error codes (e.g. -10 bad cipher text).
 */
public final class SecKeyServer {

    /** The app whose requests this server reads; the key token of its packets ends with it. */
    public static final String PACKAGE = "com.vivo.weather.provider";

    private static final SecureRandom RANDOM = new SecureRandom();

    private SecKeyServer() {
    }

    /** The text inside a jvq_param, as the cipher encrypted it. */
    public static String decryptParam(String jvqParam) throws SecurityKeyException {
        CipherPacket packet = new CryptoEntryV1(decodeBase64(jvqParam));
        NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
        request.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
        request.setKeyVersion(packet.keyVersion);
        request.setData(packet.data);
        return utf8(output(SecKeyNativeLib.execute(request)));
    }

    /** The parameters the app handed the cipher, in their order: jvq_param split, URL-decoded once. */
    public static Map<String, String> decryptParams(String jvqParam) throws SecurityKeyException {
        Map<String, String> params = new LinkedHashMap<>();
        try {
            for (String pair : decryptParam(jvqParam).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "utf-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "utf-8") : "");
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new SecurityKeyException(e, 102);
        }
        return params;
    }

    /** Whether jvq_sign is the stand-in's signature of these parameters. */
    public static boolean verifySign(Map<String, String> params, String jvqSign) throws SecurityKeyException {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(params.get(key));
        }
        byte[] message;
        try {
            message = text.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurityKeyException(e, 1000);
        }
        byte[] signature = new CryptoEntryV1(decodeBase64(jvqSign)).data;
        byte[] input = new byte[message.length + signature.length];
        System.arraycopy(message, 0, input, 0, message.length);
        System.arraycopy(signature, 0, input, message.length, signature.length);
        NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.VERIFY.ordinal());
        request.setData(input);
        return SecKeyNativeLib.execute(request).getErr() == 0;
    }

    /**
     * The body the server answers: {"jvq_response":"..."} holding json in a version-4 packet when
     * randomKey is set, else in a version-1 packet under the app's current AES key (version 2).
     */
    public static String encryptResponse(String json, boolean randomKey) throws SecurityKeyException {
        byte[] plain;
        try {
            plain = json.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurityKeyException(e, 1000);
        }
        NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
        request.setData(plain);
        CipherPacket packet;
        if (randomKey) {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            request.setEncryptType(SDKCipherNative.EncryptType.AES_RANDOM.ordinal());
            request.setIV(iv);
            NativeResponse response = SecKeyNativeLib.execute(request);
            CryptoEntryV4 v4 = new CryptoEntryV4(0);
            v4.packageName = "randomkey_v1@" + PACKAGE;
            v4.keyVersion = 5;
            v4.encryptType = 18;
            v4.data = output(response);
            v4.iv = iv;
            v4.nonce = new byte[0];
            v4.extraA = response.getAdditionalData();
            v4.tag = response.getGaloisMAC();
            v4.keyMaterial = response.getEccPublicKey();
            packet = v4;
        } else {
            int keyVersion = SecKeyNativeLib.KEY_VERSIONS & 0xff;
            request.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
            request.setKeyVersion(keyVersion);
            packet = new CryptoEntryV1();
            packet.packageName = "jnisgmain_v" + keyVersion + "@" + PACKAGE;
            packet.keyVersion = keyVersion;
            packet.encryptType = 5;
            packet.data = output(SecKeyNativeLib.execute(request));
        }
        return "{\"jvq_response\":\"" + Base64.getUrlEncoder().withoutPadding().encodeToString(packet.toBytes()) + "\"}";
    }

    private static byte[] output(NativeResponse response) throws SecurityKeyException {
        if (response.getErr() != 0 || response.getOutput() == null) {
            throw new SecurityKeyException(response.getErr() != 0 ? response.getErr() : -1000);
        }
        return response.getOutput();
    }

    private static byte[] decodeBase64(String text) throws SecurityKeyException {
        try {
            return Base64.getUrlDecoder().decode(text.trim().replace('+', '-').replace('/', '_').replace("=", ""));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new SecurityKeyException(e, 184);
        }
    }

    private static String utf8(byte[] bytes) throws SecurityKeyException {
        try {
            return new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new SecurityKeyException(e, 186);
        }
    }
}
