package seckey;

import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.vivo.security.utils.CommonUtils;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import platform.CipherState;

/**
 * Logging, event reporting and small utilities (codec, hashing, parameter strings, reflection) of
 * the security key cipher. Events are written to the log; the device's analytics service that
 * would receive them is not part of the app.
 */
public final class CipherLog {
    public static final String TAG = "SecurityKey";
    /** Base64 flags of the cipher: URL_SAFE | NO_WRAP | NO_PADDING. */
    public static final int BASE64_FLAG = 11;

    /** Package name of the app using the cipher, set by SecurityKeyCipher.getInstance. */
    public static String packageName = "";

    /**
     * Lower-case digits, the same case formatSignHash gives, so hashes built here and the device's
     * hash compare as equal text.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private CipherLog() {
    }

    // ---- logging ----

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logThrowable(Throwable e) {
        Log.e(TAG, "Error: " + e.getMessage(), e);
    }

    public static void t(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** The name that EventReporter and ReportTask call logError by. */
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * The overloads taking a CipherState always log under TAG with "[keyTag,realCipherMode] " in
     * front; a null state adds nothing.
     */
    public static void debug(CipherState state, String msg) {
        Log.d(TAG, prefix(state) + msg);
    }

    public static void info(CipherState state, String msg) {
        Log.i(TAG, prefix(state) + msg);
    }

    public static void warn(CipherState state, String msg) {
        Log.w(TAG, prefix(state) + msg);
    }

    public static void error(CipherState state, String msg) {
        Log.e(TAG, prefix(state) + msg);
    }

    public static void exception(CipherState state, String msg, Throwable e) {
        Log.e(TAG, prefix(state) + msg, e);
    }

    private static String prefix(CipherState state) {
        if (state == null) {
            return "";
        }
        return "[" + state.keyTag + "," + state.realCipherMode + "] ";
    }

    // ---- event reports (written to the log) ----

    public static String actionName(int action) {
        // Codes without a name are logged as their number, so an added action still shows up.
        switch (action) {
            case 21310:
                return "loadSo";
            case 21311:
                return "updateKey";
            case 21312:
                return "aesEncrypt";
            case 21313:
                return "aesDecrypt";
            case 21314:
                return "rsaEncrypt";
            case 21315:
                return "rsaDecrypt";
            case 21316:
                return "sign";
            case 21317:
                return "signatureVerify";
            case 21319:
                return "exportKey";
            case 21320:
                return "cData";
            case 21321:
                return "signFast";
            case 21322:
                return "signatureVerifyFast";
            default:
                return String.valueOf(action);
        }
    }

    /** One operation's outcome: result 1 = success, 99 = failure. */
    public static void reportEvent(Context context, int cipherMode, int result, int action, int errorCode) {
        reportEventWithData(context, cipherMode, result, action, errorCode, null);
    }

    public static void reportEventWithData(Context context, int cipherMode, int result, int action, int errorCode, String data) {
        // A null data leaves the data field out; pkg stays empty until packageName is set.
        Log.i(TAG, "report event " + actionName(action) + ": mode=" + cipherMode + ",result=" + result
                + ",error=" + errorCode + (data == null ? "" : ",data=" + data) + ",pkg=" + packageName);
    }

    public static void reportData(Context context, int cipherMode, int result, int action, int type, String data) {
        Log.i(TAG, "report data " + actionName(action) + ": mode=" + cipherMode + ",result=" + result
                + ",type=" + type + ",data=" + data);
    }

    /** A platform operation's outcome after retryCount tries. */
    public static void report(Context context, int cipherMode, int retryCount, int action, int errorCode, String msg) {
        Log.i(TAG, "report " + actionName(action) + ": mode=" + cipherMode + ",try=" + retryCount
                + ",error=" + errorCode + (TextUtils.isEmpty(msg) ? "" : ",msg=" + msg));
    }

    /** One try of a native call, logged when the SDK cipher was built with debug logging. */
    public static void logRetry(Context context, int cipherMode, int retryCount, int action, int errorCode) {
        Log.d(TAG, "native " + actionName(action) + ": mode=" + cipherMode + ",try=" + retryCount + ",error=" + errorCode);
    }

    public static void logPublicKeyHash(byte[] hash) {
        // A null hash and an empty hash give the same warning.
        if (hash == null || hash.length == 0) {
            Log.w(TAG, "public key hash is empty");
        } else {
            Log.i(TAG, "public key hash: " + toHex(hash));
        }
    }

    // ---- parameters ----

    /** Joins k=v pairs with '&', sorted by key if asked, keys and values URL-encoded if asked. */
    public static String buildParamString(Map<String, String> params, boolean sort, boolean urlEncode) throws UnsupportedEncodingException {
        return CommonUtils.joinMapString_old(params, sort, urlEncode);
    }

    /** The parameters to sign and encrypt: a copy of the map, so the caller's map is kept. */
    public static Map<String, String> prepareParams(Map<String, String> params) {
        // The copy is a HashMap, so any order of the caller's map is lost; have buildParamString
        // sort when order counts.
        return new HashMap<>(params);
    }

    /** The cipher-mode detail passed to the platform cipher, e.g. {"cipherMode":3}. */
    public static String modeToKeyType(int mode) {
        return "{\"cipherMode\":" + mode + "}";
    }

    // ---- codec and hashes ----

    public static String base64Encode(byte[] input) {
        // 11 = URL_SAFE 8 | NO_WRAP 2 | NO_PADDING 1: '-' and '_' in place of '+' and '/', one
        // line, no trailing '='.
        return Base64.encodeToString(input, BASE64_FLAG);
    }

    /** Decodes URL-safe Base64; standard and padded input are taken as well. Bad input: code 184. */
    public static byte[] base64Decode(String input) throws SecurityKeyException {
        try {
            // Standard-alphabet characters and padding are mapped to the URL-safe form first, so
            // both alphabets decode the same way; e.g. "ab+/cQ==" becomes "ab-_cQ".
            String safe = input.trim().replace('+', '-').replace('/', '_').replace("=", "");
            return Base64.decode(safe, BASE64_FLAG);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException from the decoder is turned into code 184.
            throw new SecurityKeyException("base64 decode error: " + e.getMessage(), 184);
        }
    }

    public static String hashString(byte[] input) {
        try {
            // Every Java platform must provide SHA-256; the 32-byte digest gives 64 hex
            // characters.
            return toHex(MessageDigest.getInstance("SHA-256").digest(input));
        } catch (Exception e) {
            logThrowable(e);
            return "";
        }
    }

    /** The signing-key hash reported by the device, without separators, lower case. */
    public static String formatSignHash(String hash) {
        if (hash == null) {
            return "";
        }
        // e.g. "AB:CD:EF" becomes "abcdef".
        return hash.replace(":", "").trim().toLowerCase();
    }

    /** At most the first 64 bytes, so a report never carries a whole payload. */
    public static byte[] toLogBytes(byte[] input) {
        if (input == null) {
            return new byte[0];
        }
        // Null gives an empty array, never null; e.g. a 100-byte input gives its first 64 bytes, a
        // shorter one is copied whole.
        int length = Math.min(input.length, 64);
        byte[] out = new byte[length];
        System.arraycopy(input, 0, out, 0, length);
        return out;
    }

    public static String fileSha256(File file) {
        // Any failure, a missing file included, gives "" instead of an exception.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            logThrowable(e);
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 15 undoes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 15 is 10,
            // giving 'a'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 15];
            out[i * 2 + 1] = HEX[bytes[i] & 15];
        }
        return new String(out);
    }

    // ---- system ----

    public static String[] getLibrarySearchPaths() {
        String paths = System.getProperty("java.library.path");
        // Null, not an empty array, when the property is unset or empty, so callers must check.
        if (TextUtils.isEmpty(paths)) {
            return null;
        }
        // e.g. "/system/lib64:/vendor/lib64" splits into two paths.
        return paths.split(File.pathSeparator);
    }

    /** The signing certificates of an APK file, read from its signed entries. */
    public static Signature[] getApkSignatures(String apkPath) {
        try (JarFile jar = new JarFile(apkPath)) {
            Enumeration<JarEntry> entries = jar.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // META-INF holds the signature files themselves, which carry no certificates of
                // their own.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) > 0) {
                        // certificates are known only once the entry is read to its end
                    }
                }
                // Only the first entry outside META-INF is checked: its certificates are returned,
                // or null if it has none. No such entry, or any read error, also gives null.
                Certificate[] certs = entry.getCertificates();
                if (certs == null || certs.length == 0) {
                    return null;
                }
                Signature[] signatures = new Signature[certs.length];
                for (int i = 0; i < certs.length; i++) {
                    signatures[i] = new Signature(certs[i].getEncoded());
                }
                return signatures;
            }
        } catch (Exception e) {
            logThrowable(e);
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            // Any failure, such as a missing network-state permission, counts as no network.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            logThrowable(e);
            return false;
        }
    }

    /** Calls className.methodName on target by reflection; null if anything fails. */
    public static Object invokeMethod(String className, String methodName, Object target, Class[] parameterTypes, Object[] args) {
        try {
            // getDeclaredMethod finds only methods declared by that class itself, not inherited
            // ones; setAccessible lets private ones be called.
            Method method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            // Catching Throwable also covers exceptions thrown by the called method, so null means
            // failure as well as a null or void result.
            logThrowable(e);
            return null;
        }
    }

    /**
     * Same behaviour as invokeMethod.
     */
    public static Object invoke(String className, String methodName, Object target, Class[] parameterTypes, Object[] args) {
        return invokeMethod(className, methodName, target, parameterTypes, args);
    }
}
