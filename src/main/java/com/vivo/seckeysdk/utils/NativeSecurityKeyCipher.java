/*
 * Runs encryption, decryption, signing and verification through a native library and exposes them
 * as an ISecurityKeyCipher. Each operation first checks that the library loaded and builds a
 * NativeRequest with the operation, algorithm, key version and data. It then runs
 * SDKCipherNative.execute, allowing one retry, and turns a null response, an error code or null
 * output into a SecurityKeyException. Encrypt and sign results are wrapped in envelopes built by
 * CryptoUtil2 (V1, V3 or V4 entries), and the decrypt and verify paths parse those envelopes back.
 * A shared CipherConfig, filled once by initialize, holds the context, package name, key versions,
 * cipher mode and token. Obtain instances through getInstance, because config starts null and most
 * methods read it without a null check.
 */
package com.vivo.seckeysdk.utils;

import android.content.Context;
import android.text.TextUtils;

import crypto.CryptoEntryV1;
import crypto.CryptoEntryV3;
import app.security.crypto.CryptoEntryV4;
import app.security.crypto.CryptoUtil2;

import common.CipherConfig;
import common.CipherData;
import common.CipherHash;
import common.CipherLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

public final class NativeSecurityKeyCipher implements ISecurityKeyCipher {

    /**
     * Holds at most two cached instances, indexed by the log flag: slot 1 when logging is enabled,
     * slot 0 when it is not. Access goes through the synchronized getInstance.
     */
    public static final NativeSecurityKeyCipher[] instances =
            new NativeSecurityKeyCipher[2];

    /**
     * When true, shouldRetry reports each native result through CipherLog.report as well as
     * writing warnings.
     */
    public final boolean logEnabled;

    /**
     * Set by getInstance before the instance is handed out, and shared by both cached instances.
     * Every method that reads key versions, labels or the package name depends on it being
     * non-null.
     */
    public CipherConfig config = null;

    public NativeSecurityKeyCipher(boolean enableLog1) {
        logEnabled = enableLog1;
    }

    /**
     * Returns the cached instance for the flag, or creates one. Only the first instance created
     * runs initialize; the second instance reuses the first one's config. For example,
     * getInstance(ctx, true) followed by getInstance(ctx, false) initializes once, and both
     * instances read the same key versions and token. If initialize fails, nothing is cached and
     * the call returns null, so a later call tries again.
     */
    public static synchronized NativeSecurityKeyCipher getInstance(Context context, boolean enableLog1) {
        NativeSecurityKeyCipher instance1 = instances[enableLog1 ? 1 : 0];
        if (instance1 != null) {
            return instance1;
        }
        instance1 = new NativeSecurityKeyCipher(enableLog1);
        // The instance in the other slot decides whether a new config must be built and
        // initialized, or an existing one can be shared.
        NativeSecurityKeyCipher anotherInstance =
                instances[enableLog1 ? 0 : 1];
        if (anotherInstance == null) {
            instance1.config = new CipherConfig();
            instance1.config.context = context;
            // The new instance is cached only when initialize succeeds. Otherwise the slot stays
            // null and the method returns null.
            if (instance1.initialize()) {
                instances[enableLog1 ? 1 : 0] = instance1;
            }
        } else {
            // Share configure with another instance.
            instance1.config = anotherInstance.config;
            // Sharing skips initialize entirely, so the context passed in this call is ignored and
            // the config keeps the first caller's context.
            instances[enableLog1 ? 1 : 0] = instance1;
        }
        return instances[enableLog1 ? 1 : 0];
    }

    /**
     * Guard called at the start of every native operation. When SDKCipherNative reports that its
     * library did not load, it throws code 182 through SecurityKeyErrors.logged.
     */
    public static void checkLibLoaded() throws SecurityKeyException {
        if (!SDKCipherNative.isLoadSoOK) {
            String sNotice = "libvivoseckey.so is load failed,please check!";
            int exCode = 182;
            throw androidx.activity.result.SecurityKeyErrors.logged(exCode,
                    "SecurityKey", "SDKCipherNative libvivoseckey.so is load failed, please check!", sNotice);
        }
    }

    /**
     * Runs after the retry loop. A response that is still null after the final attempt becomes
     * code -1000, so later getErr calls cannot hit a null.
     */
    private static void requireResponse(NativeResponse nativeResponse) throws SecurityKeyException {
        if (nativeResponse == null) {
            throw new SecurityKeyException("unknown error!", -1000);
        }
    }

    /**
     * Decrypts a V1-style package: it parses the bytes with CipherData, checks the type and key
     * version, and sends the payload to the native AES decrypt. The plain output is returned as
     * is, without any envelope.
     */
    @Override
    public byte[] aesDecrypt(byte[] data) throws SecurityKeyException {
        checkLibLoaded();

        // The parsed package supplies the encrypt type, the key version and the payload. Only the
        // payload is passed to the native call.
        CipherData packge = CipherData.parse(data);

        int encryptType = packge.type;
        // Only these protocol types are decrypted with the AES key
        switch (encryptType) {
            case 3:
            case 4:
            case 5:
            case 15:
            case 17:
                break;
            default:
                CipherLog.warn("SecurityKey", "aesDecrypt decrypt type " + encryptType + " is not supported");
                throw new SecurityKeyException("encrypt type of data is not supported", 154);
        }

        // A package made with a newer AES key than the config knows is rejected before any native
        // call. For example, package version 3 against a current version of 2 throws code 183.
        int keyVersion = packge.keyVersion;
        int sdk_currentKeyVersion = config.getKeyVersion(1);
        if (keyVersion > sdk_currentKeyVersion) {
            String sNotice = "aesDecrypt "
                    + " not supported for pkg.KeyVersion(" + keyVersion + ") > sdk_currentKeyVersion(" + sdk_currentKeyVersion + ")";
            int exCode = 183;
            throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey",
                    sNotice, "decrypt  keyversion  of the data is greater than the currently supported version");
        }
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
        // Decryption uses the key version stored in the package rather than the current one, so
        // data encrypted under an older version that is still accepted can be read.
        nativeRequest.setKeyVersion(packge.keyVersion);
        nativeRequest.setData(packge.payload);

        // The loop runs execute at least once, and shouldRetry allows one more attempt on a null
        // or failed response. At most two native calls are made.
        int retry = 0;
        NativeResponse nativeResponse = null;
        do {
            nativeResponse = SDKCipherNative.execute(nativeRequest);
            retry++;
        } while (shouldRetry(4, 21313, retry, nativeResponse));
        requireResponse(nativeResponse);

        // A non-zero native error is passed through as the exception code.
        if (nativeResponse.getErr() != 0) {
            CipherLog.warn("SecurityKey", "aesDecrypt fail:" + nativeResponse.getErr());
            throw new SecurityKeyException(nativeResponse.getErr());
        }
        if (nativeResponse.getOutput() == null) {
            String sNotice = "aesDecrypt output is null";
            String sMsg = "unknown error!";
            int exCode = -1000;
            throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey", sNotice, sMsg);
        }
        return nativeResponse.getOutput();
    }

    /**
     * Uses the default envelope type 5 and the config's current AES key version.
     */
    @Override
    public byte[] aesEncrypt(byte[] bytes) throws SecurityKeyException {
        return aesEncrypt(bytes, 5, config.getKeyVersion(1));
    }

    /**
     * Reports the native result when enabled and tells whether the call should be retried.
     */
    public boolean shouldRetry(int encryptType, int actionUrl, int retry, NativeResponse nativeResponse) {
        // retry counts the attempts already made, so 1 after the first call. An error response
        // returns true only while retry is below 2. For example, a first failure gives retry 1 and
        // a second attempt, and a second failure gives retry 2 and stops the loop.
        if (nativeResponse != null) {
            if (logEnabled) {
                // Results for action code 21322 are never reported. signatureVerifyFast passes
                // that code.
                if (actionUrl != 21322) {
                    CipherLog.report(config.context, encryptType, retry, actionUrl, nativeResponse.getErr());
                }
            }
            if (nativeResponse.getErr() != 0) {
                CipherLog.warn("SecurityKey", "Actiontype " + CipherLog.actionName(actionUrl) + "error: " + nativeResponse.getErr());
                return retry < 2 ? true : false;
            }
            return false;
        } else {
            // A null response is reported with the fixed code 1000 in place of a native error.
            if (logEnabled) {
                if (actionUrl != 21322) {
                    CipherLog.report(config.context, encryptType, retry, actionUrl, 1000);
                }
            }
            CipherLog.warn("SecurityKey", "Actiontype " + CipherLog.actionName(actionUrl) + "return null");
            // Null responses follow the same limit as errors, giving at most two attempts in
            // total.
            return retry < 2 ? true : false;
        }
    }

    /**
     * Encrypts with the AES_RANDOM mode. The native side returns ciphertext plus additional data,
     * a MAC and a public key, and all of them are packed with the IV into a V4 entry.
     * decryptRandomKeyPackage reverses this.
     */
    public byte[] aesRandomKeyEncrypt(byte[] clear) throws SecurityKeyException {
        checkLibLoaded();
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.EncryptType.AES_RANDOM.ordinal());

        // A fresh 12-byte IV comes from SecureRandom on every call. It goes both to the native
        // request and into the envelope, which is how the decrypt side gets it back.
        java.security.SecureRandom random = new java.security.SecureRandom();
        byte[] localIV = new byte[12];
        random.nextBytes(localIV);
        nativeRequest.setIV(localIV);

        nativeRequest.setData(clear);

        int retry = 0;
        NativeResponse nativeResponse;
        do {
            nativeResponse = SDKCipherNative.execute(nativeRequest);
            retry++;
        } while (shouldRetry(8, 21312, retry, nativeResponse));
        requireResponse(nativeResponse);

        if (nativeResponse.getErr() != 0) {
            CipherLog.warn("SecurityKey", "aesRandomKeyEncrypt fail:" + nativeResponse.getErr());
            throw new SecurityKeyException(nativeResponse.getErr());
        } else {
            if (nativeResponse.getOutput() == null) {
                String sNotice = "aesRandomKeyEncrypt output is null";
                String sMsg = "aes encrypt error";
                int exCode = -3;
                throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey", sNotice, sMsg);
            }
        }

        String packageName = "randomkey_v1@" + config.packageName;
        byte[] output = nativeResponse.getOutput();
        byte[] aad = nativeResponse.getAdditionalData();
        byte[] gmac = nativeResponse.getGaloisMAC();
        byte[] eccKey = nativeResponse.getEccPublicKey();
        // Key version 5 and encrypt type 18 are fixed for this envelope; they do not depend on the
        // config or the response. The returned packet is the full built entry.
        CryptoEntryV4 entry = (CryptoEntryV4) CryptoUtil2.createEntry(4);
        entry.keyVersion = 5;
        entry.encryptType = 18;
        entry.body = output;
        entry.packageName = packageName;
        entry.iv = localIV;
        entry.aad = aad;
        entry.galoisMac = gmac;
        entry.eccPublicKey = eccKey;
        entry.build();
        return entry.packet;
    }

    /**
     * Encrypts with the versioned AES key and wraps the result in a V1 entry. The curCipherMode
     * value is written as the entry's encrypt type and is never sent to the native side.
     */
    public byte[] aesEncrypt(byte[] bytes, int curCipherMode, int keyVersion) throws SecurityKeyException {
        checkLibLoaded();
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
        nativeRequest.setData(bytes);
        nativeRequest.setKeyVersion(keyVersion);

        int retry = 0;
        NativeResponse nativeResponse = null;
        do {
            nativeResponse = SDKCipherNative.execute(nativeRequest);
            retry++;
        } while (shouldRetry(4, 21312, retry, nativeResponse));
        requireResponse(nativeResponse);

        if (nativeResponse.getErr() != 0) {
            CipherLog.warn("SecurityKey", "aesEncrypt fail:" + nativeResponse.getErr());
            throw new SecurityKeyException(nativeResponse.getErr());
        } else {
            if (nativeResponse.getOutput() == null) {
                String sNotice = "aesEncrypt output is null";
                String sMsg = "unknown error!";
                int exCode = -1000;
                throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey", sNotice, sMsg);
            }
        }

        // The entry takes its key version and label from the native response, not from the
        // keyVersion argument, so the envelope records the key that was actually used.
        String cachedPkgName = config.getKeyLabel(nativeResponse.getKeyVersion());
        int cachedKeyVersion = nativeResponse.getKeyVersion();
        byte[] cachedData = nativeResponse.getOutput();

        // build fills packet from the fields set just above, so all fields must be assigned before
        // it is called.
        CryptoEntryV1 cryptoEntryV1 = CryptoUtil2.createEntry(1);
        cryptoEntryV1.keyVersion = cachedKeyVersion;
        cryptoEntryV1.encryptType = curCipherMode;
        cryptoEntryV1.body = cachedData;
        cryptoEntryV1.packageName = cachedPkgName;
        cryptoEntryV1.build();

        return cryptoEntryV1.packet;
    }

    /**
     * Key export is not offered by this cipher; it always throws code 152.
     */
    @Override
    public byte[] exportKey(int exportFlag) throws SecurityKeyException {
        String sNotice = "exportKey not supported";
        String sMsg = "operate mode not match";
        int exCode = 152;
        throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey", sNotice, sMsg);
    }

    /**
     * Fills the shared config: it initializes the native library, reads the key version and key
     * hash from it, and derives the package name, app name, cipher mode and token. It returns
     * false on a missing context, a failed native init, a native error or a null package name.
     */
    public boolean initialize() {
        String uniqueId;
        String packageName;
        int dotIndex;
        // Nothing can be set up without a context, because both the native init and the package
        // name lookup need it.
        if (config == null || config.context == null) {
            CipherLog.warn("SecurityKey", "Configure or context is null!");
            return false;
        }
        // Init SDKCipherNative
        SDKCipherNative.initClass = true;
        // When the library did not load, initialize stops here and still returns true. The
        // instance is then cached with only the context set, and every crypto call fails later in
        // checkLibLoaded.
        if (!SDKCipherNative.isLoadSoOK) {
            CipherLog.warn("SecurityKey", "SDKCipherNative libvivoseckey.so is load failed, please check!");
            return true;
        }
        // The application context is passed to the native init, not the caller's context.
        if (!SDKCipherNative.init(config.context.getApplicationContext())) {
            CipherLog.warn("SecurityKey", "SDKCipherNative init fail!");
            return false;
        }
        // A GET_UNIQUE_ID request with encrypt type 0 is the call whose response supplies the key
        // version and the public key hash.
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperateType.GET_UNIQUE_ID.ordinal());
        nativeRequest.setEncryptType(0);
        // This single call has no retry loop and no null check on the response.
        NativeResponse nativeResponse = SDKCipherNative.execute(nativeRequest);
        if (nativeResponse.getErr() != 0) {
            CipherLog.warn("SecurityKey", "SDKCipherNative get fail:" + nativeResponse.getErr());
            return false;
        } else {
            uniqueId = "unknown";
            if (TextUtils.isEmpty(uniqueId)) {
                uniqueId = "Unknown";
            }
            config.uniqueId = uniqueId;

            // This key version feeds config.getKeyVersion, which the encrypt, decrypt and sign
            // paths read afterwards.
            config.keyVersion = nativeResponse.getKeyVersion();
            String publicKeyHash = nativeResponse.getPubicKeyHash();
            CipherLog.logHash(publicKeyHash);
        }
        // Get package name
        packageName = config.context.getPackageName();
        if (packageName == null) {
            CipherLog.warn("SecurityKey", "sdk cipher packageName fail");
            return false;
        }
        // The mode is always set to 4 here, so updateToken below always builds a prefixed token.
        config.cipherMode = 4;
        config.packageName = packageName;
        config.appName = packageName;

        if (!TextUtils.isEmpty(packageName)) {
            // appName is the last dot-separated part of the package name. For example,
            // "com.example.notes" gives "notes", and a name without dots is kept whole.
            dotIndex = packageName.lastIndexOf('.');
            if (dotIndex != -1) {
                config.appName = packageName.substring(dotIndex + 1);
            }
        } else {
            config.appName = "unknown";
        }
        if (config.appName.length() > 16) {
            config.appName = config.appName.substring(0, 15);
        }
        // The token has to be built last, because it needs both cipherMode and packageName to be
        // set first.
        updateToken();
        return true;

    }

    public void updateToken() {
        // Modes 4, 1 and 3 get a key label prefix, any other mode uses the bare package name
        if (config.cipherMode == 4
                || config.cipherMode == 1
                || config.cipherMode == 3) {
            // Only AES key version 1 gets the unsuffixed "jnisgmain" label; every other version
            // gets "jnisgmain_v2".
            if (getKeyVersion(1) == 1) {
                config.token = "jnisgmain" + "@" + config.packageName;
            } else {
                config.token = "jnisgmain_v2" + "@" + config.packageName;
            }
        } else {
            config.token = config.packageName;
        }
    }

    @Override
    public String getUniqueId() {
        return config.uniqueId;
    }

    /**
     * Automatic key updates are not offered: this always returns false, and setAutoUpdateKey below
     * ignores its flag.
     */
    @Override
    public boolean isAutoUpdateKey() {
        return false;
    }


    @Override
    public boolean setAutoUpdateKey(boolean flag) {
        return false;
    }


    @Override
    public String getToken() {
        return config.token;
    }

    @Override
    public int getCurCipherMode() {
        return config.cipherMode;
    }

    /**
     * Accepts only modes 4 and 3. For those it rebuilds the token from the current config and
     * returns true. Any other mode is logged and returns false.
     */
    @Override
    public boolean setCipherMode(int cipherMode) {
        if (cipherMode == 4
                ||
                cipherMode == 3) {
            updateToken();
            return true;
        }
        CipherLog.warn("SecurityKey", "setCipherMode not supported:" + cipherMode);
        return false;
    }

    @Override
    public int getKeyVersion(int keyAlgoType) {
        return config.getKeyVersion(keyAlgoType);
    }


    /**
     * Builds only the envelope header for the given encrypt type, without a body. The key version
     * is chosen by type: 5, 15 and 17 use the current AES version, 6 and 10 use getKeyVersion(2),
     * 16 uses the fixed value 1, and any other type uses 0.
     */
    @Override
    public byte[] getProtocolHeader(int encryptType) throws SecurityKeyException {
        checkLibLoaded();

        int keyVersion = 0;
        switch (encryptType) {
            case 5:
            case 17:
                keyVersion = config.getKeyVersion(1);
                break;
            case 6:
            case 10:
                keyVersion = config.getKeyVersion(2);
                break;
            case 16:
                keyVersion = 1;
                break;
            case 15:
                keyVersion = config.getKeyVersion(1);
                break;
            default:
                break;
        }
        // Type 16 gets a V3 header with a "fixedKey@" label and a new random 16-byte IV. Every
        // other type gets a V1 header labelled by config.getKeyLabel.
        if (encryptType == 16) {
            String packageName = "fixedKey@" + config.packageName;
            java.security.SecureRandom random = new java.security.SecureRandom();
            byte[] localIV = new byte[16];
            random.nextBytes(localIV);
            CryptoEntryV3 entry = (CryptoEntryV3) CryptoUtil2.createEntry(3);
            entry.keyVersion = 1;
            entry.encryptType = encryptType;
            entry.packageName = packageName;
            entry.iv = localIV;
            entry.build();
            return entry.header;
        }
        String packageName = config.getKeyLabel(keyVersion);
        CryptoEntryV1 entry = CryptoUtil2.createEntry(1);
        entry.keyVersion = keyVersion;
        entry.encryptType = encryptType;
        entry.packageName = packageName;
        entry.build();
        return entry.header;
    }

    /**
     * Encrypts with the AES_FIXED mode. A random 16-byte IV is put in front of the clear text for
     * the native call and is also stored in the V3 entry, so decryptFixedKeyPackage can rebuild
     * the same input.
     */
    public byte[] aesEncryptFixedKey(byte[] clear) throws SecurityKeyException {
        checkLibLoaded();
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.EncryptType.AES_FIXED.ordinal());

        java.security.SecureRandom random = new java.security.SecureRandom();
        byte[] localIV = new byte[16];
        random.nextBytes(localIV);
        // The native input is the IV followed by the clear text. For example, 20 bytes of clear
        // text become a 36-byte input.
        byte[] mixed = new byte[localIV.length + clear.length];
        System.arraycopy(localIV, 0, mixed, 0, localIV.length);
        System.arraycopy(clear, 0, mixed, localIV.length, clear.length);
        nativeRequest.setData(mixed);

        int retry = 0;
        NativeResponse nativeResponse;
        do {
            nativeResponse = SDKCipherNative.execute(nativeRequest);
            retry++;
        } while (shouldRetry(6, 21312, retry, nativeResponse));
        requireResponse(nativeResponse);

        if (nativeResponse.getErr() != 0) {
            CipherLog.warn("SecurityKey", "aesEncryptByFixed fail:" + nativeResponse.getErr());
            throw new SecurityKeyException(nativeResponse.getErr());
        } else {
            if (nativeResponse.getOutput() == null) {
                String sNotice = "aesEncryptByFixed output is null";
                String sMsg = "unknown error!";
                int exCode = -1000;
                throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey", sNotice, sMsg);
            }
        }

        // The label, key version 1 and encrypt type 16 match what getProtocolHeader produces for
        // type 16.
        String pkgName = "fixedKey" + "@" + config.packageName;
        byte[] cacheData = nativeResponse.getOutput();

        CryptoEntryV3 entry = (CryptoEntryV3) CryptoUtil2.createEntry(3);
        entry.keyVersion = 1;
        entry.encryptType = 16;
        entry.body = cacheData;
        entry.packageName = pkgName;
        entry.iv = localIV;
        entry.build();
        return entry.packet;
    }


    /**
     * Reverses aesEncryptFixedKey. It parses a V3 entry, checks that the label and body are
     * present, puts the stored IV back in front of the body and runs the native AES_FIXED decrypt.
     */
    public byte[] decryptFixedKeyPackage(byte[] pack) throws SecurityKeyException {
        checkLibLoaded();
        // The cast assumes the parsed entry is a V3 entry. Passing any other package type fails at
        // this cast.
        CryptoEntryV3 cryptoEntry = (CryptoEntryV3) CryptoUtil2.parseEntry(pack);

        String packageName = cryptoEntry.packageName;
        if (TextUtils.isEmpty(packageName)) {
            String sNotice = "buildProtocolPackage packageName is empty!";
            throw androidx.activity.result.SecurityKeyErrors.logged(150, "SecurityKey", sNotice, "crypto header problem");
        }

        byte[] inputEncData = cryptoEntry.body;
        if (inputEncData == null) {
            String sNotice = "buildProtocolPackage body is null!";
            throw androidx.activity.result.SecurityKeyErrors.logged(151, "SecurityKey", sNotice, "crypto body problem");
        }

        int keyVersion = cryptoEntry.keyVersion;
        byte[] localIV = cryptoEntry.iv;

        new String(localIV);
        // An IV shorter than 16 bytes is rejected with code -10 before any native call.
        if (localIV.length <= 15) {
            throw new SecurityKeyException("aes decrypt error", -10);
        }
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.EncryptType.AES_FIXED.ordinal());
        nativeRequest.setKeyVersion(keyVersion);
        // The input is rebuilt in the same IV-then-data layout that aesEncryptFixedKey sent to the
        // native side.
        byte[] encData = new byte[localIV.length + inputEncData.length];
        System.arraycopy(localIV, 0, encData, 0, localIV.length);
        System.arraycopy(inputEncData, 0, encData, localIV.length, inputEncData.length);
        nativeRequest.setData(encData);

        int retry = 0;
        NativeResponse nativeResponse;
        do {
            nativeResponse = SDKCipherNative.execute(nativeRequest);
            retry++;
        } while (shouldRetry(6, 21313, retry, nativeResponse));
        requireResponse(nativeResponse);

        if (nativeResponse.getErr() != 0) {
            CipherLog.warn("SecurityKey", "aesDecrypt fail:" + nativeResponse.getErr());
            throw new SecurityKeyException(nativeResponse.getErr());
        }
        if (nativeResponse.getOutput() == null) {
            String sNotice = "aesDecrypt output is null";
            String sMsg = "unknown error!";
            int exCode = -1000;
            throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey", sNotice, sMsg);
        }
        return nativeResponse.getOutput();
    }

    /**
     * Reverses aesRandomKeyEncrypt. It parses a V4 entry and requires the label, body, IV,
     * additional data, MAC and public key, each of which must be present. Missing ones throw 150,
     * and a missing body throws 151. All of them then go to the native AES_RANDOM decrypt.
     */
    public byte[] decryptRandomKeyPackage(byte[] pack) throws SecurityKeyException {
        checkLibLoaded();
        CryptoEntryV4 cryptoEntry = (CryptoEntryV4) CryptoUtil2.parseEntry(pack);

        String packageName = cryptoEntry.packageName;
        if (TextUtils.isEmpty(packageName)) {
            String sNotice = "buildProtocolPackageV4 packageName is empty!";
            throw androidx.activity.result.SecurityKeyErrors.logged(150, "SecurityKey", sNotice, "crypto header problem");
        }

        byte[] inputEncData = cryptoEntry.body;
        if (inputEncData == null) {
            String sNotice = "buildProtocolPackageV4 body is null!";
            throw androidx.activity.result.SecurityKeyErrors.logged(151, "SecurityKey", sNotice, "crypto body problem");
        }

        byte[] localIV = cryptoEntry.iv;
        if (localIV == null) {
            String sNotice = "buildProtocolPackageV4 IV is null!";
            throw androidx.activity.result.SecurityKeyErrors.logged(150, "SecurityKey", sNotice, "crypto header problem");
        }

        byte[] aad = cryptoEntry.aad;
        if (aad == null) {
            String sNotice = "buildProtocolPackageV4 AAD is null!";
            throw androidx.activity.result.SecurityKeyErrors.logged(150, "SecurityKey", sNotice, "crypto header problem");
        }

        byte[] gmac = cryptoEntry.galoisMac;
        if (gmac == null) {
            String sNotice = "buildProtocolPackageV4 GMAC is null!";
            throw androidx.activity.result.SecurityKeyErrors.logged(150, "SecurityKey", sNotice, "crypto header problem");
        }

        byte[] eccKey = cryptoEntry.eccPublicKey;
        if (eccKey == null) {
            String sNotice = "buildProtocolPackageV4 eccPubKey is null!";
            throw androidx.activity.result.SecurityKeyErrors.logged(150, "SecurityKey", sNotice, "crypto header problem");
        }

        // The key version stored in the package is passed on as is; this path does not check it
        // against the config's current version.
        int keyVersion = cryptoEntry.keyVersion;
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.EncryptType.AES_RANDOM.ordinal());
        nativeRequest.setKeyVersion(keyVersion);

        nativeRequest.setIV(localIV);
        nativeRequest.setAdditionalData(aad);
        nativeRequest.setGaloisMAC(gmac);
        nativeRequest.setEccPublicKey(eccKey);
        nativeRequest.setData(inputEncData);

        int retry = 0;
        NativeResponse nativeResponse;
        do {
            nativeResponse = SDKCipherNative.execute(nativeRequest);
            retry++;
        } while (shouldRetry(8, 21313, retry, nativeResponse));
        requireResponse(nativeResponse);

        if (nativeResponse.getErr() != 0) {
            CipherLog.warn("SecurityKey", "aesRandomKeyDecrypt fail:" + nativeResponse.getErr());
            throw new SecurityKeyException(nativeResponse.getErr());
        }
        if (nativeResponse.getOutput() == null) {
            String sNotice = "aesRandomKeyDecrypt output is null";
            String sMsg = "aes decrypt error";
            int exCode = -3;
            throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey", sNotice, sMsg);
        }
        return nativeResponse.getOutput();
    }

    /**
     * Encrypts with RSA under the given key version and wraps the result in a V1 entry with
     * encrypt type 7. As in aesEncrypt, the entry's key version and label come from the native
     * response.
     */
    public byte[] rsaEncryptWithKey(byte[] clear, int keyVersion) throws SecurityKeyException {
        checkLibLoaded();
        NativeRequest sdkCipherNativeRequest = new NativeRequest();
        sdkCipherNativeRequest.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
        sdkCipherNativeRequest.setEncryptType(SDKCipherNative.EncryptType.RSA.ordinal());
        sdkCipherNativeRequest.setData(clear);
        sdkCipherNativeRequest.setKeyVersion(keyVersion);

        int retry = 0;
        NativeResponse sdkCipherNativeResponse = null;
        do {
            sdkCipherNativeResponse = SDKCipherNative.execute(sdkCipherNativeRequest);
            retry++;
        } while (shouldRetry(4, 21314, retry, sdkCipherNativeResponse));
        requireResponse(sdkCipherNativeResponse);

        if (sdkCipherNativeResponse.getErr() != 0) {
            CipherLog.warn("SecurityKey", "rsaEncrypt fail:" + sdkCipherNativeResponse.getErr());
            throw new SecurityKeyException(sdkCipherNativeResponse.getErr());
        } else {
            if (sdkCipherNativeResponse.getOutput() == null) {
                String sNotice = "rsaEncrypt output is null";
                String sMsg = "unknown error!";
                int exCode = -1000;
                throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey", sNotice, sMsg);
            }
        }

        String cachedPkgName = config.getKeyLabel(sdkCipherNativeResponse.getKeyVersion());
        int cachedKeyVersion = sdkCipherNativeResponse.getKeyVersion();
        byte[] cachedData = sdkCipherNativeResponse.getOutput();

        CryptoEntryV1 cryptoEntryV1 = CryptoUtil2.createEntry(1);
        cryptoEntryV1.keyVersion = cachedKeyVersion;
        cryptoEntryV1.encryptType = 7;
        cryptoEntryV1.body = cachedData;
        cryptoEntryV1.packageName = cachedPkgName;
        cryptoEntryV1.build();

        return cryptoEntryV1.packet;
    }

    /**
     * Uses the config's current key version for type 2.
     */
    @Override
    public byte[] rsaEncrypt(byte[] bytes) throws SecurityKeyException {
        int keyVersion = config.getKeyVersion(2);
        return rsaEncryptWithKey(bytes, keyVersion);
    }

    /**
     * Parses a V1-style package and decrypts its payload with RSA under the package's key version.
     * Packages newer than getKeyVersion(2) are rejected with 183 before the native call. The plain
     * output is returned as is.
     */
    @Override
    public byte[] rsaDecrypt(byte[] bytes) throws SecurityKeyException {
        checkLibLoaded();
        int encryptType = SDKCipherNative.EncryptType.RSA.ordinal();

        CipherData packge = CipherData.parse(bytes);
        int keyVersion = packge.keyVersion;
        int sdk_currentKeyVersion = config.getKeyVersion(2);
        if (keyVersion > sdk_currentKeyVersion) {
            String sNotice = "rsaDecrypt "
                    + " not supported for pkg.KeyVersion(" + keyVersion + ") > sdk_currentKeyVersion(" + sdk_currentKeyVersion + ")";
            int exCode = 183;
            throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey",
                    sNotice, "decrypt  keyversion  of the data is greater than the currently supported version");
        }

        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
        nativeRequest.setEncryptType(encryptType);
        nativeRequest.setKeyVersion(keyVersion);
        nativeRequest.setData(packge.payload);

        int retry = 0;
        NativeResponse nativeResponse = null;
        do {
            nativeResponse = SDKCipherNative.execute(nativeRequest);
            retry++;
        } while (shouldRetry(4, 21315, retry, nativeResponse));
        requireResponse(nativeResponse);

        if (nativeResponse.getErr() != 0) {
            CipherLog.warn("SecurityKey", "rsaDecrypt fail:" + nativeResponse.getErr());
            throw new SecurityKeyException(nativeResponse.getErr());
        } else {
            if ((nativeResponse.getOutput() == null)) {
                String sNotice = "rsaDecrypt output is null";
                String sMsg = "unknown error!";
                int exCode = -1000;
                throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey", sNotice, sMsg);
            }
        }

        return nativeResponse.getOutput();
    }

    /**
     * Storing a server key is not offered; it always throws code 601.
     */
    @Override
    public boolean storeKey(String serverCacheKeyPack) throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);

    }

    /**
     * Signs with the config's current key version for type 2, through signWithVersion.
     */
    @Override
    public byte[] sign(byte[] body) throws SecurityKeyException {
        return signWithVersion(body, config.getKeyVersion(2));
    }

    /**
     * Verifies a signature package made by sign. The native VERIFY request receives the body
     * followed by the signature payload in one array. A native error returns false, but a missing
     * library, a key version that is too new or a null response still throw.
     */
    @Override
    public boolean signatureVerify(byte[] body, byte[] sign) throws SecurityKeyException {
        checkLibLoaded();
        CipherData packge = CipherData.parse(sign);

        int keyVersion = packge.keyVersion;
        // The signature's key version is compared with the config's version for type 4, and newer
        // ones are rejected with 183.
        int sdk_currentKeyVersion = config.getKeyVersion(4);
        if (keyVersion > sdk_currentKeyVersion) {
            String sNotice = "signatureVerify "
                    + " not supported for pkg.KeyVersion(" + keyVersion + ") > sdk_currentKeyVersion(" + sdk_currentKeyVersion + ")";
            int exCode = 183;
            throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey",
                    sNotice, "decrypt  keyversion  of the data is greater than the currently supported version");
        }

        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperateType.VERIFY.ordinal());
        nativeRequest.setEncryptType(0);
        nativeRequest.setKeyVersion(keyVersion);

        // Layout of the request data: body bytes first, then the signature bytes. For example, a
        // 10-byte body and a 64-byte payload give 74 bytes.
        byte[] dataResult = new byte[body.length + packge.payload.length];
        System.arraycopy(body, 0, dataResult, 0, body.length);
        System.arraycopy(packge.payload, 0, dataResult, body.length, packge.payload.length);

        nativeRequest.setData(dataResult);

        int retry = 0;
        NativeResponse nativeResponse = null;
        do {
            nativeResponse = SDKCipherNative.execute(nativeRequest);
            retry++;
        } while (shouldRetry(4, 21317, retry, nativeResponse));
        requireResponse(nativeResponse);

        if (nativeResponse.getErr() != 0) {
            CipherLog.warn("SecurityKey", "sign fail:" + nativeResponse.getErr());
            return false;
        }
        return true;
    }

    /**
     * Key updates are not offered: this always returns false, and getUpdateKeyString below always
     * throws 601.
     */
    @Override
    public boolean updateKey() throws SecurityKeyException {
        return false;
    }

    @Override
    public String getUpdateKeyString() throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    /**
     * The serverCacheKeyPack argument is ignored, so this behaves exactly like rsaEncrypt(byte[]).
     */
    @Override
    public byte[] rsaEncrypt(byte[] byteArray, String serverCacheKeyPack)
            throws SecurityKeyException {
        return rsaEncrypt(byteArray);
    }

    /**
     * The package argument is ignored, so this behaves exactly like sign(byte[]).
     */
    @Override
    public byte[] sign(byte[] input, String v1v2Package) throws SecurityKeyException {
        return sign(input);
    }

    /**
     * Reads an optional "encryptionType" number from the JSON string and uses it as the envelope
     * type, falling back to 5. Malformed JSON is only logged, and encryption then goes ahead with
     * the type parsed so far.
     */
    @Override
    public byte[] aesEncrypt(byte[] input, String v1v2Package) throws SecurityKeyException {
        int encryptionType = 5;
        try {
            JSONObject jsonObj = new JSONObject(v1v2Package);
            if (jsonObj.has("encryptionType")) {
                encryptionType = jsonObj.getInt("encryptionType");
            }
        } catch (JSONException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
        }
        return aesEncrypt(input, encryptionType, config.getKeyVersion(1));
    }

    /**
     * Same native AES encryption as aesEncrypt, but the envelope type is always 17 and the caller
     * chooses the action code passed to shouldRetry. The type argument does not take part in the
     * result.
     */
    public byte[] fastEncrypt(byte[] input, int type, int keyVersion, int actionUrl)
            throws SecurityKeyException {
        checkLibLoaded();
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
        nativeRequest.setData(input);
        nativeRequest.setKeyVersion(keyVersion);

        int retry = 0;
        NativeResponse nativeResponse;
        do {
            nativeResponse = SDKCipherNative.execute(nativeRequest);
            retry++;
        } while (shouldRetry(4, actionUrl, retry, nativeResponse));
        requireResponse(nativeResponse);

        if (nativeResponse.getErr() != 0) {
            CipherLog.warn("SecurityKey", "aesEncrypt fail:" + nativeResponse.getErr());
            throw new SecurityKeyException(nativeResponse.getErr());
        } else {
            if (nativeResponse.getOutput() == null) {
                String sNotice = "aesEncrypt output is null";
                String sMsg = "unknown error!";
                int exCode = -1000;
                throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey", sNotice, sMsg);
            }
        }

        // The key version and label again come from the native response, so signatureVerifyFast
        // compares payloads made under the key version it requested.
        String cachedPkgName = config.getKeyLabel(nativeResponse.getKeyVersion());
        int cachedKeyVersion = nativeResponse.getKeyVersion();
        byte[] cachedData = nativeResponse.getOutput();

        CryptoEntryV1 cryptoEntryV1 = CryptoUtil2.createEntry(1);
        cryptoEntryV1.keyVersion = cachedKeyVersion;
        cryptoEntryV1.encryptType = 17;
        cryptoEntryV1.body = cachedData;
        cryptoEntryV1.packageName = cachedPkgName;
        cryptoEntryV1.build();

        return cryptoEntryV1.packet;
    }

    /**
     * Signs the input under the given key version and wraps the native signature in a V1 entry
     * with encrypt type 9, labelled by the key version the response reports.
     */
    public byte[] signWithVersion(byte[] input, int keyVersion) throws SecurityKeyException {
        checkLibLoaded();
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperateType.SIGN.ordinal());
        nativeRequest.setEncryptType(0);
        nativeRequest.setData(input);
        nativeRequest.setKeyVersion(keyVersion);

        int retry = 0;
        NativeResponse nativeResponse;
        do {
            nativeResponse = SDKCipherNative.execute(nativeRequest);
            retry++;
        } while (shouldRetry(4, 21316, retry, nativeResponse));
        requireResponse(nativeResponse);

        if (nativeResponse.getErr() != 0) {
            CipherLog.warn("SecurityKey", "sign fail:" + nativeResponse.getErr());
            throw new SecurityKeyException(nativeResponse.getErr());
        } else {
            if (nativeResponse.getOutput() == null) {
                String sNotice = "sign output is null";
                String sMsg = "unknown error!";
                int exCode = -1000;
                throw androidx.activity.result.SecurityKeyErrors.logged(exCode, "SecurityKey", sNotice, sMsg);
            }
        }

        String cachedPkgName = config.getKeyLabel(nativeResponse.getKeyVersion());
        int cachedKeyVersion = nativeResponse.getKeyVersion();
        byte[] cachedData = nativeResponse.getOutput();

        CryptoEntryV1 cryptoEntryV1 = CryptoUtil2.createEntry(1);
        cryptoEntryV1.keyVersion = cachedKeyVersion;
        cryptoEntryV1.encryptType = 9;
        cryptoEntryV1.body = cachedData;
        cryptoEntryV1.packageName = cachedPkgName;
        cryptoEntryV1.build();

        return cryptoEntryV1.packet;
    }

    /**
     * Builds a fast signature: it hashes the input with CipherHash and encrypts the hash bytes
     * with the current AES key version in a type-17 envelope. It does not use an asymmetric
     * signature.
     */
    @Override
    public byte[] signFast(byte[] input) throws SecurityKeyException {
        String hashInput = CipherHash.hash(input);
        return fastEncrypt(hashInput.getBytes(), 17,
                config.getKeyVersion(1), 21321);
    }

    /**
     * Checks a fast signature by redoing the work. It hashes the body, encrypts the hash under the
     * key version found in the given package, and compares the two payloads byte by byte. Any
     * change to the body or the signature makes the payloads differ and returns false.
     */
    @Override
    public boolean signatureVerifyFast(byte[] body, byte[] sign) throws SecurityKeyException {
        String hashInput = CipherHash.hash(body);
        CipherData serverPackage = CipherData.parse(sign);
        // Action code 21322 keeps shouldRetry from reporting this internal encryption.
        byte[] thisSideResultData = fastEncrypt(hashInput.getBytes(), 17,
                serverPackage.keyVersion, 21322);
        CipherData thisSidePackage = CipherData.parse(thisSideResultData);

        // Arrays.equals also returns false when the payload lengths differ.
        if (Arrays.equals(thisSidePackage.payload, serverPackage.payload)) {
            return true;
        }
        return false;
    }

}
