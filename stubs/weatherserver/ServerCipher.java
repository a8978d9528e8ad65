package weatherserver;

import app.security.crypto.CipherPacket;
import app.security.crypto.CryptoUtil2;

import com.vivo.seckeysdk.utils.NativeRequest;
import com.vivo.seckeysdk.utils.NativeResponse;
import com.vivo.seckeysdk.utils.SDKCipherNative;
import com.vivo.seckeysdk.utils.SecKeyNativeLib;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Part of the stand-in for the weather API servers (see WeatherServer): the server side of the
 * request cipher, the only place where the stand-in touches it. It reads the packets the app's
 * SecurityKeyCipher writes (app.security.crypto packets around the output of the cipher stand-in
 * SecKeyNativeLib) and writes the jvq_response packets that SecurityKeyCipher.decryptResponse
 * reads: the same keys, so the app's own decryption runs for real.
 */
final class ServerCipher {

    /** The key token and version of the packet a request came with, used again for the reply. */
    static final class Key {
        final String token;
        final int version;

        Key(String token, int version) {
            this.token = token;
            this.version = version;
        }
    }

    /** A failure to read a request: the server answers it with an error. */
    static final class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    private ServerCipher() {
    }

    /** Decrypts jvq_param (URL-safe Base64 of an AES packet); returns the text and its key. */
    static String decrypt(String jvqParam, Key[] keyOut) throws BadRequest {
        CipherPacket packet = packet(jvqParam);
        if (packet.encryptType == 9) {
            throw new BadRequest("jvq_param holds a signature");
        }
        NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
        request.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
        request.setKeyVersion(packet.keyVersion);
        request.setData(packet.data);
        NativeResponse response = SecKeyNativeLib.execute(request);
        if (response.getErr() != 0 || response.getOutput() == null) {
            throw new BadRequest("jvq_param does not decrypt (" + response.getErr() + ")");
        }
        if (keyOut != null) {
            keyOut[0] = new Key(packet.packageName, packet.keyVersion);
        }
        return new String(response.getOutput(), StandardCharsets.UTF_8);
    }

    /** Checks jvq_sign (a signature packet) against the signed text. */
    static boolean verify(String signedText, String jvqSign) throws BadRequest {
        CipherPacket packet = packet(jvqSign);
        byte[] message = signedText.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[message.length + packet.data.length];
        System.arraycopy(message, 0, data, 0, message.length);
        System.arraycopy(packet.data, 0, data, message.length, packet.data.length);
        NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.VERIFY.ordinal());
        request.setEncryptType(0);
        request.setKeyVersion(packet.keyVersion);
        request.setData(data);
        return SecKeyNativeLib.execute(request).getErr() == 0;
    }

    /** The body {"jvq_response":"..."}: the reply encrypted with the key the request used. */
    static String encryptResponse(String json, Key key) throws BadRequest {
        NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
        request.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
        request.setKeyVersion(key.version);
        request.setData(json.getBytes(StandardCharsets.UTF_8));
        NativeResponse response = SecKeyNativeLib.execute(request);
        if (response.getErr() != 0 || response.getOutput() == null) {
            throw new BadRequest("reply does not encrypt (" + response.getErr() + ")");
        }
        try {
            CipherPacket packet = CryptoUtil2.createEntry(1);
            packet.packageName = key.token;
            packet.keyVersion = key.version;
            packet.encryptType = 5;
            packet.data = response.getOutput();
            String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(packet.toBytes());
            return "{\"jvq_response\":\"" + payload + "\"}";
        } catch (SecurityKeyException e) {
            throw new BadRequest(e.getMessage());
        }
    }

    private static CipherPacket packet(String base64) throws BadRequest {
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(base64.trim().replace('+', '-').replace('/', '_'));
            return CryptoUtil2.parseEntry(bytes);
        } catch (IllegalArgumentException | SecurityKeyException e) {
            throw new BadRequest("bad cipher packet: " + e.getMessage());
        }
    }
}
