/*
 * Wraps a native cipher library behind the ISecurityKeyCipher interface: each operation fills a
 * NativeRequest, calls SDKCipherNative.execute, and wraps or unwraps the result in a packet whose
 * header carries the key version, encryption type and a key name. getInstance caches up to two
 * instances, one per debugLog value, and both share a single KeyInfo config filled once by
 * initConfig from the native GET_UNIQUE_ID response and the app package name. Per-purpose key
 * versions are read from that config with getFlagByte. Every native call passes through the same
 * loop, in which shouldRetry allows at most two attempts and requireResponse turns a final null
 * into an error.
 */
package com.vivo.seckeysdk.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.activity.result.SecurityKeyErrors;

import app.security.crypto.CryptoUtil2;
import app.security.crypto.CryptoEntryV4;
import app.security.crypto.V3CryptoEntry;
import seckey.CipherLog;
import app.security.crypto.CipherPacket;
import seckey.KeyInfo;

import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

/**
 * The class is final, so the shared config and retry behaviour can only be changed here. Instances
 * are meant to be obtained through getInstance, which fills config; a directly constructed
 * instance has a null config and fails on first use.
 */
public final class SecurityKeyCipherImpl implements ISecurityKeyCipher {
    private static final String LOG_TAG = "SecurityKey";

    /**
     * Selects the cache slot in getInstance and decides whether shouldRetry reports each attempt
     * through CipherLog.logRetry.
     */
    public final boolean debugLog;

    /**
     * May be the same object as the other cached instance's config, so a change made through one
     * instance, such as updateToken, is seen by both.
     */
    public KeyInfo config = null;

    /**
     * Slot 0 holds the instance with debugLog false and slot 1 the one with debugLog true. Access
     * is guarded by the synchronized getInstance.
     */
    public static final SecurityKeyCipherImpl[] instances = new SecurityKeyCipherImpl[2];

    public SecurityKeyCipherImpl(final boolean debugLog) {
        this.debugLog = debugLog;
    }

    /**
     * Returns the cached SecurityKeyCipher for the given flag, creating it on first use.
     *
     * @param context Must be specified
     * @param debugLog true to report the result of every native call
     * @return SecurityKeyCipher instance, or null if the configuration could not be initialized
     */
    public static synchronized SecurityKeyCipherImpl getInstance(final Context context, final boolean debugLog) {
        /*
         * Cache this instance, don't need create second times
         */
        if (instances[debugLog ? 1 : 0] != null) {
            // A cached instance is returned without looking at context, so a different context
            // passed later has no effect.
            return instances[debugLog ? 1 : 0];
        }

        /*
         * If the other instance has been created, just reference its config
         */
        final SecurityKeyCipherImpl newInstance = new SecurityKeyCipherImpl(debugLog);
        // The other slot's index is 1 minus this slot's index: for debugLog true this checks slot
        // 0. Only when neither instance exists is a new KeyInfo built and the native side
        // initialized.
        if (instances[1 - (debugLog ? 1 : 0)] == null) {
            newInstance.config = new KeyInfo();
            newInstance.config.keyMode = 4;
            newInstance.config.context = context;
            // If initConfig fails, the slot stays null and null is returned, so the next call
            // tries the whole initialization again.
            if (newInstance.initConfig()) {
                instances[debugLog ? 1 : 0] = newInstance;
            }
        } else {
            // Reuses the already initialized config, so native init and GET_UNIQUE_ID run once
            // even when both flag values are requested.
            newInstance.config = instances[1 - (debugLog ? 1 : 0)].config;
            instances[debugLog ? 1 : 0] = newInstance;
        }

        return instances[debugLog ? 1 : 0];
    }

    @Override
    public byte[] aesEncrypt(final byte[] plain) throws SecurityKeyException {
        // Flag byte 1 holds the AES key version, and 5 is the type written into the output header.
        return encryptAesRaw(plain, 5, config.getFlagByte(1));
    }

    @Override
    public byte[] aesEncrypt(final byte[] plain, final String info) throws SecurityKeyException {
        // The default of 5 is kept when info lacks the key or is not valid JSON. The value only
        // changes the header type, because encryptAesRaw always asks the native side for plain
        // AES. For example, {"encryptionType":17} yields a packet whose header says type 17.
        int encrypType = 5;
        try {
            final JSONObject infoJson = new JSONObject(info);
            if (infoJson.has("encryptionType")) {
                encrypType = infoJson.getInt("encryptionType");
            }
        } catch (JSONException e) {
            // A parse error is logged and not rethrown, so bad info never blocks encryption.
            VLog.e(LOG_TAG, "Error: " + e.getMessage(), e);
        }
        return encryptAesRaw(plain, encrypType, config.getFlagByte(1));
    }

    @Override
    public byte[] aesDecrypt(final byte[] cipher) throws SecurityKeyException {
        checkNativeLoaded();
        // The parsed packet supplies the key version and the body; only the body goes to the
        // native decrypt.
        final CipherPacket pkg = CipherPacket.parse(cipher);
        final int type = pkg.encryptType;
        // Only header types 3, 4, 5, 15 and 17 are accepted; any other type fails with code 154
        // before any native call.
        if (type != 5 && type != 3 && type != 4
                && type != 17 && type != 15) {
            CipherLog.logError(LOG_TAG, "aesDecrypt decrypt type " + type + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        }
        final int currentKeyVersion = config.getFlagByte(1);
        // Data made with a newer key than this device knows is rejected with 183. For example,
        // with flag byte 1 equal to 2, a packet with keyVersion 3 fails, while versions 1 and 2
        // pass.
        if (pkg.keyVersion > currentKeyVersion) {
            throw SecurityKeyErrors.logged(183, LOG_TAG,
                    "aesDecrypt " + " not supported for pkg.KeyVersion(" + pkg.keyVersion + ") > sdk_currentKeyVersion(" + currentKeyVersion + ")",
                    "decrypt " + " keyversion " + " of the data is greater than the currently supported version");
        }
        final NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
        request.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
        request.setKeyVersion(pkg.keyVersion);
        request.setData(pkg.data);
        NativeResponse response;
        int autoRetryCnt = 0;
        do {
            autoRetryCnt++;
            response = SDKCipherNative.execute(request);
        } while (shouldRetry(4, 21313, autoRetryCnt, response));
        // Must run before getErr is read, since the loop can end with a null response.
        requireResponse(response);

        if (response.getErr() != 0) {
            CipherLog.logError(LOG_TAG, "aesDecrypt fail:" + response.getErr());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            throw SecurityKeyErrors.logged(-1000, LOG_TAG, "aesDecrypt output is null", "unknown error!");
        }
        return response.getOutput();
    }

    @Override
    public byte[] getProtocolHeader(final int encryptType) throws SecurityKeyException {
        checkNativeLoaded();
        int keyVersion = 0;
        // Picks the key version to write into the header from the encryption type: AES types 5, 15
        // and 17 use flag byte 1, types 6 and 10 use flag byte 2, and 16 is fixed at 1. Any other
        // type leaves it at 0.
        switch (encryptType) {
            case 5:
                keyVersion = config.getFlagByte(1);
                break;
            case 16:
                keyVersion = 1;
                break;
            case 6:
            case 10:
                keyVersion = config.getFlagByte(2);
                break;
            case 15:
            case 17:
                keyVersion = config.getFlagByte(1);
                break;
            default:
                break;
        }
        // Type 16 gets a V3 header with a fresh 16-byte random value in extension1, the same shape
        // encryptAesFixedKey produces. This header is not tied to any data.
        if (encryptType == 16) {
            String header = "fixedKey" + "@" + config.suffix;
            SecureRandom random = new SecureRandom();
            byte[] badItems = new byte[16];
            random.nextBytes(badItems);
            V3CryptoEntry tokenHeader = (V3CryptoEntry) CryptoUtil2.createEntry(3);
            tokenHeader.keyVersion = 1;
            tokenHeader.encryptType = encryptType;
            tokenHeader.packageName = header;
            tokenHeader.extension1 = badItems;
            tokenHeader.toBytes();
            // Only the header bytes are returned, not a full packet, because no data field was
            // set.
            return tokenHeader.header;
        }

        // The key name comes from the config for the chosen version, so the header matches what
        // the encrypt methods would write for that version.
        String header = config.getKeyName(keyVersion);
        CipherPacket packetBuilder = CryptoUtil2.createEntry(1);
        packetBuilder.keyVersion = keyVersion;
        packetBuilder.encryptType = encryptType;
        packetBuilder.packageName = header;
        packetBuilder.toBytes();
        return packetBuilder.header;
    }

    @Override
    public int getCurCipherMode() {
        // Set to 4 by getInstance and again by initConfig.
        return config.keyMode;
    }

    @Override
    public String getToken() {
        // Filled in by updateToken, so it stays null until initConfig has succeeded.
        return config.hashValue;
    }

    @Override
    public String getUniqueId() {
        // Filled in by initConfig after a successful GET_UNIQUE_ID call.
        return config.alias;
    }

    @Override
    public int getKeyVersion(final int type) {
        // Callers in this class use index 1 for AES, 2 for RSA and sign, and 4 for signature
        // verification.
        return config.getFlagByte(type);
    }

    @Override
    public boolean setCipherMode(final int mode) {
        // Only modes 3 and 4 pass. A passing call recomputes the token from the shared config and
        // reports success.
        if (mode != 3 && mode != 4) {
            CipherLog.logError(LOG_TAG, "setCipherMode not supported:" + mode);
            return false;
        }
        updateToken();
        return true;
    }

    @Override
    public byte[] rsaEncrypt(final byte[] plain) throws SecurityKeyException {
        // The RSA key version is flag byte 2. encryptRsa tags the output packet with type 7.
        return encryptRsa(plain, config.getFlagByte(2));
    }

    @Override
    public byte[] rsaEncrypt(final byte[] plain, final String info) throws SecurityKeyException {
        // Delegates to the single-argument form.
        return rsaEncrypt(plain);
    }

    @Override
    public byte[] rsaDecrypt(final byte[] cipher) throws SecurityKeyException {
        checkNativeLoaded();
        final CipherPacket pkg = CipherPacket.parse(cipher);
        // Unlike aesDecrypt, there is no check on the header type here; only the key version is
        // compared with flag byte 2.
        final int currentKeyVersion = config.getFlagByte(2);
        if (pkg.keyVersion > currentKeyVersion) {
            throw SecurityKeyErrors.logged(183, LOG_TAG,
                    "rsaDecrypt " + " not supported for pkg.KeyVersion(" + pkg.keyVersion + ") > sdk_currentKeyVersion(" + currentKeyVersion + ")",
                    "decrypt " + " keyversion " + " of the data is greater than the currently supported version");
        }
        final NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
        request.setEncryptType(SDKCipherNative.EncryptType.RSA.ordinal());
        request.setKeyVersion(pkg.keyVersion);
        request.setData(pkg.data);
        NativeResponse response;
        int autoRetryCnt = 0;
        do {
            autoRetryCnt++;
            response = SDKCipherNative.execute(request);
        } while (shouldRetry(4, 21315, autoRetryCnt, response));
        requireResponse(response);

        if (response.getErr() != 0) {
            CipherLog.logError(LOG_TAG, "rsaDecrypt fail:" + response.getErr());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            throw SecurityKeyErrors.logged(-1000, LOG_TAG, "rsaDecrypt output is null", "unknown error!");
        }
        return response.getOutput();
    }

    @Override
    public boolean storeKey(final String password) throws SecurityKeyException {
        // 601 is the code this class uses for unsupported operations.
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public boolean updateKey() {
        // Don't support this interface~
        return false;
    }

    @Override
    public String getUpdateKeyString() throws SecurityKeyException {
        // Throws with the same 601 code as storeKey.
        throw new SecurityKeyException("Not Supported.", 601);
    }

    @Override
    public byte[] sign(final byte[] plain) throws SecurityKeyException {
        // Signs with the key version in flag byte 2. signWithVersion tags the packet with type 9.
        return signWithVersion(plain, config.getFlagByte(2));
    }

    @Override
    public byte[] sign(final byte[] plain, final String info) throws SecurityKeyException {
        // Delegates to the single-argument form.
        return sign(plain);
    }

    @Override
    public boolean signatureVerify(final byte[] plainData, final byte[] sigData) throws SecurityKeyException {
        checkNativeLoaded();

        // sigData is a packet as built by signWithVersion; its body is the raw signature.
        final CipherPacket pkg = CipherPacket.parse(sigData);
        // Verification compares against flag byte 4, while sign takes its version from flag byte
        // 2.
        final int sdkCurrentVersion = config.getFlagByte(4);
        if (pkg.keyVersion > sdkCurrentVersion) {
            throw SecurityKeyErrors.logged(183, LOG_TAG,
                    "signatureVerify " + " not supported for pkg.KeyVersion(" + pkg.keyVersion + ") > sdk_currentKeyVersion(" + sdkCurrentVersion + ")",
                    "decrypt " + " keyversion " + " of the data is greater than the currently supported version");
        }

        final NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.VERIFY.ordinal());
        request.setEncryptType(0);
        request.setKeyVersion(pkg.keyVersion);
        // Native verify expects the plain data followed by the signature
        final byte[] verifyData = new byte[plainData.length + pkg.data.length];
        System.arraycopy(plainData, 0, verifyData, 0, plainData.length);
        System.arraycopy(pkg.data, 0, verifyData, plainData.length, pkg.data.length);
        request.setData(verifyData);
        NativeResponse response;
        int autoRetryCnt = 0;
        do {
            autoRetryCnt++;
            response = SDKCipherNative.execute(request);
        } while (shouldRetry(4, 21317, autoRetryCnt, response));
        requireResponse(response);

        // A native error counts as a failed check and returns false instead of throwing. A null
        // response after both attempts still throws through requireResponse.
        if (response.getErr() != 0) {
            CipherLog.logError(LOG_TAG, "sign fail:" + response.getErr());
            return false;
        }
        return true;
    }

    @Override
    public boolean setAutoUpdateKey(final boolean autoUpdate) {
        // Don't support this interface~
        return false;
    }

    @Override
    public boolean isAutoUpdateKey() {
        // Don't support this interface~
        return false;
    }

    @Override
    public boolean signatureVerifyFast(final byte[] cipher, final byte[] sign) throws SecurityKeyException {
        // Hashes the data and encrypts the hash again with the key version found in the signature
        // packet. The check passes only if that yields exactly the same body bytes as the stored
        // signature, which needs the native encryption to give the same output for the same hash
        // and key version.
        final String signature = CipherLog.hashString(cipher);
        final CipherPacket pkg = CipherPacket.parse(sign);
        // Action 21322 is the one shouldRetry leaves out of debug retry logging, so verify
        // attempts are not reported there.
        final byte[] pkgData = encryptAesWithAction(signature.getBytes(), pkg.keyVersion, 21322);
        final CipherPacket pkgOut = CipherPacket.parse(pkgData);
        return Arrays.equals(pkgOut.data, pkg.data);
    }

    @Override
    public byte[] signFast(final byte[] cipher) throws SecurityKeyException {
        // The fast signature is the AES encryption of the data's hash string, packed with type 17
        // by encryptAesWithAction. signatureVerifyFast recomputes the same thing to check it.
        final String signature = CipherLog.hashString(cipher);
        return encryptAesWithAction(signature.getBytes(), config.getFlagByte(1), 21321);
    }

    @Override
    public byte[] exportKey(final int mode) throws SecurityKeyException {
        // Always fails with 152, whatever the mode.
        throw SecurityKeyErrors.logged(152, LOG_TAG,
                "exportKey not supported",
                "operate mode not match");
    }

    /**
     * Every native entry point calls this first, so a missing library becomes error 182 instead of
     * a failed native call.
     */
    public static void checkNativeLoaded() throws SecurityKeyException {
        if (!SDKCipherNative.isLoadSoOK) {
            throw SecurityKeyErrors.logged(182, LOG_TAG,
                    "SDKCipherNative libvivoseckey.so is load failed, please check!",
                    "libvivoseckey.so is load failed,please check!");
        }
    }

    /**
     * Needs config and its context to be set first, as getInstance does. Returns false on a null
     * config or context, a failed GET_UNIQUE_ID or a null package name.
     */
    public boolean initConfig() {
        if (config == null || config.context == null) {
            CipherLog.logError(LOG_TAG, "Configure or context is null!");
            return false;
        }

        // initClass is set before the load check, so it is set even when the library is missing.
        SDKCipherNative.initClass = true;
        if (!SDKCipherNative.isLoadSoOK) {
            CipherLog.logError(LOG_TAG, "SDKCipherNative libvivoseckey.so is load failed, please check!");
            return true;
        }

        // Native init gets the application context rather than the caller's context.
        final boolean result = SDKCipherNative.init(config.context.getApplicationContext());
        if (result) {
            final NativeResponse response;
            int initErr = 0;
            {
                final NativeRequest request = new NativeRequest();
                request.setOperateType(SDKCipherNative.OperateType.GET_UNIQUE_ID.ordinal());
                request.setEncryptType(0);
                // No retry loop here: a single GET_UNIQUE_ID attempt decides whether
                // initialization succeeds.
                response = SDKCipherNative.execute(request);
                initErr = response.getErr();
            }
            if (initErr != 0) {
                CipherLog.logError(LOG_TAG, "SDKCipherNative get fail:" + initErr);
                return false;
            }

            final String aliasId = "unknown";
            if (TextUtils.isEmpty(aliasId)) {
                config.alias = "Unknown";
            } else {
                config.alias = aliasId;
            }

            // flags holds the per-purpose key versions that getFlagByte later reads; every
            // encrypt, decrypt and sign path depends on it.
            config.flags = response.getKeyVersion();
            CipherLog.logPublicKeyHash(response.getPubicKeyHash());
            final String packageName = config.context.getPackageName();
            if (packageName == null) {
                CipherLog.logError(LOG_TAG, "sdk cipher packageName fail");
                return false;
            }
            config.keyMode = 4;
            // suffix becomes the part after the "@" in the token and in the fixed-key and
            // random-key header names.
            config.suffix = packageName;
            config.tagName = packageName;
            if (!TextUtils.isEmpty(packageName)) {
                // tagName keeps the last dot-separated segment, so "com.example.app" gives "app".
                // A name with no dot is kept whole.
                final int last = packageName.lastIndexOf('.');
                if (last != -1) {
                    config.tagName = packageName.substring(last + 1);
                }
            } else {
                config.tagName = "unknown";
            }
            // Names longer than 16 characters are cut to their first 15 characters.
            if (config.tagName.length() > 16) {
                config.tagName = config.tagName.substring(0, 15);
            }
            // Runs last because the token depends on both flags and suffix, which are only set
            // just above.
            updateToken();
        } else {
            CipherLog.logError(LOG_TAG, "SDKCipherNative init fail!");
        }
        return result;
    }

    public void updateToken() {
        if (config.keyMode == 4
                || config.keyMode == 1
                || config.keyMode == 3) {
            if (config.getFlagByte(1) == 1) {
                config.hashValue = "jnisgmain" + "@" + config.suffix;
            } else {
                config.hashValue = "jnisgmain_v2" + "@" + config.suffix;
            }
        } else {
            config.hashValue = config.suffix;
        }
    }

    /**
     * Same native AES encryption as encryptAesRaw, but the action code used for retry logging is
     * chosen by the caller, and the header type is always 17.
     */
    public byte[] encryptAesWithAction(final byte[] plain, final int keyVersion, final int actionType) throws SecurityKeyException {
        // Check cipher SO valid
        checkNativeLoaded();

        final NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
        request.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
        request.setData(plain);
        request.setKeyVersion(keyVersion);
        NativeResponse response;
        int autoRetryCnt = 0;
        do {
            autoRetryCnt++;
            response = SDKCipherNative.execute(request);
        } while (shouldRetry(4, actionType, autoRetryCnt, response));
        requireResponse(response);

        if (response.getErr() != 0) {
            CipherLog.logError(LOG_TAG, "aesEncrypt fail:" + response.getErr());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            throw SecurityKeyErrors.logged(-1000, LOG_TAG, "aesEncrypt output is null", "unknown error!");
        }
        // Both the header key name and keyVersion come from the version the native side reports
        // using, not from the requested keyVersion.
        final String header = config.getKeyName(response.getKeyVersion());
        final CipherPacket packetBuilder = CryptoUtil2.createEntry(1);
        packetBuilder.keyVersion = response.getKeyVersion();
        packetBuilder.encryptType = 17;
        packetBuilder.data = response.getOutput();
        packetBuilder.packageName = header;
        packetBuilder.toBytes();
        // Returns the full packet, header plus data, unlike getProtocolHeader, which returns only
        // the header.
        return packetBuilder.packet;
    }

    /**
     * The caller-chosen encryptType goes into the packet header only; the native request is always
     * plain AES.
     */
    public byte[] encryptAesRaw(final byte[] plain, final int encryptType, final int keyVersion) throws SecurityKeyException {
        // Check cipher SO valid
        checkNativeLoaded();

        final NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
        request.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
        request.setData(plain);
        request.setKeyVersion(keyVersion);
        NativeResponse response;
        int autoRetryCnt = 0;
        do {
            autoRetryCnt++;
            response = SDKCipherNative.execute(request);
        } while (shouldRetry(4, 21312, autoRetryCnt, response));
        requireResponse(response);

        if (response.getErr() != 0) {
            CipherLog.logError(LOG_TAG, "aesEncrypt fail:" + response.getErr());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            throw SecurityKeyErrors.logged(-1000, LOG_TAG, "aesEncrypt output is null", "unknown error!");
        }
        final String header = config.getKeyName(response.getKeyVersion());
        final CipherPacket packetBuilder = CryptoUtil2.createEntry(1);
        packetBuilder.keyVersion = response.getKeyVersion();
        packetBuilder.encryptType = encryptType;
        packetBuilder.data = response.getOutput();
        packetBuilder.packageName = header;
        packetBuilder.toBytes();
        return packetBuilder.packet;
    }

    /**
     * No key version is set on this request. The output packet always states key version 1 and
     * type 16 and uses "fixedKey@" plus the package as its name.
     */
    public byte[] encryptAesFixedKey(final byte[] plain) throws SecurityKeyException {
        // Check cipher SO valid
        checkNativeLoaded();
        final NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
        request.setEncryptType(SDKCipherNative.EncryptType.AES_FIXED.ordinal());
        SecureRandom random = new SecureRandom();
        byte[] badItems = new byte[16];
        random.nextBytes(badItems);
        // The random bytes are prepended to the plain data
        byte[] combine = new byte[plain.length + 16];
        System.arraycopy(badItems, 0, combine, 0, 16);
        System.arraycopy(plain, 0, combine, 16, plain.length);
        request.setData(combine);
        NativeResponse response;
        int autoRetryCnt = 0;
        do {
            autoRetryCnt++;
            response = SDKCipherNative.execute(request);
        } while (shouldRetry(6, 21312, autoRetryCnt, response));
        requireResponse(response);

        if (response.getErr() != 0) {
            CipherLog.logError(LOG_TAG, "aesEncryptByFixed fail:" + response.getErr());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            throw SecurityKeyErrors.logged(-1000, LOG_TAG, "aesEncryptByFixed output is null", "unknown error!");
        }
        String header = "fixedKey" + "@" + config.suffix;
        final V3CryptoEntry tokenHeader = (V3CryptoEntry) CryptoUtil2.createEntry(3);
        tokenHeader.keyVersion = 1;
        tokenHeader.encryptType = 16;
        tokenHeader.data = response.getOutput();
        tokenHeader.packageName = header;
        // The same random bytes are stored in the header's extension1, so decryptProtocolPackage
        // can rebuild the buffer the native side encrypted.
        tokenHeader.extension1 = badItems;
        tokenHeader.toBytes();
        return tokenHeader.packet;
    }

    public byte[] aesEncryptRandomKey(final byte[] plain) throws SecurityKeyException {
        // Check cipher SO valid
        checkNativeLoaded();

        final NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
        request.setEncryptType(SDKCipherNative.EncryptType.AES_RANDOM.ordinal());
        SecureRandom random = new SecureRandom();
        // A fresh 12-byte IV is drawn for each call and passed to the native side; it is also
        // written into the packet so decryption can reuse it.
        byte[] badItems = new byte[12];
        random.nextBytes(badItems);
        request.setIV(badItems);
        request.setData(plain);
        NativeResponse response;
        int autoRetryCnt = 0;
        do {
            autoRetryCnt++;
            response = SDKCipherNative.execute(request);
        } while (shouldRetry(8, 21312, autoRetryCnt, response));
        requireResponse(response);

        if (response.getErr() != 0) {
            CipherLog.logError(LOG_TAG, "aesRandomKeyEncrypt fail:" + response.getErr());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            // This path reports -3 for a null output instead of the -1000 used by the other
            // encrypt methods.
            throw SecurityKeyErrors.logged(-3, LOG_TAG, "aesRandomKeyEncrypt output is null", "aes encrypt error");
        }
        String header = "randomkey" + "_v1" + "@" + config.suffix;
        CryptoEntryV4 packetBuilder = (CryptoEntryV4) CryptoUtil2.createEntry(4);
        packetBuilder.packageName = header;
        // The V4 packet always states key version 5 and type 18, whatever the native response
        // reports.
        packetBuilder.keyVersion = 5;
        packetBuilder.encryptType = 18;
        packetBuilder.data = response.getOutput();
        packetBuilder.iv = badItems;
        // The nonce is an empty array, so the packet carries no nonce bytes.
        packetBuilder.nonce = new byte[0];
        // The additional data, GCM tag and ECC public key returned by the native side are all
        // stored in the packet. decryptProtocolPackageV4 needs each of them to be non-null.
        packetBuilder.extraA = response.getAdditionalData();
        packetBuilder.tag = response.getGaloisMAC();
        packetBuilder.keyMaterial = response.getEccPublicKey();
        packetBuilder.toBytes();
        return packetBuilder.packet;
    }

    /**
     * Used after each retry loop because shouldRetry also stops, after two attempts, when the
     * response is still null.
     */
    private static void requireResponse(NativeResponse response) throws SecurityKeyException {
        if (response == null) {
            throw new SecurityKeyException("unknown error!", -1000);
        }
    }

    /**
     * Returns true, meaning try again, only when the response is null or has a non-zero err and
     * fewer than two attempts have been made. For example, a failure at attempt 1 retries, and a
     * failure at attempt 2 ends the loop. keyMode is used only for the debug log.
     */
    public boolean shouldRetry(final int keyMode, final int actionType,
                                final int autoRetryCnt, final NativeResponse response) {
        if (response != null) {
            // Debug logging reports every attempt, successful or not, except for action 21322.
            if (debugLog && actionType != 21322) {
                CipherLog.logRetry(config.context, keyMode, autoRetryCnt, actionType, response.getErr());
            }
            if (response.getErr() == 0) {
                return false;
            }
            CipherLog.logError(LOG_TAG, "Actiontype " + CipherLog.actionName(actionType) + "error: " + response.getErr());
        } else {
            if (debugLog && actionType != 21322) {
                // A null response is reported in the debug log with the code 1000.
                CipherLog.logRetry(config.context, keyMode, autoRetryCnt, actionType, 1000);
            }
            CipherLog.logError(LOG_TAG, "Actiontype " + CipherLog.actionName(actionType) + "return null");
        }
        // autoRetryCnt starts at 1 for the first attempt, so the limit allows exactly one retry.
        if (autoRetryCnt < 2) {
            return true;
        }
        return false;
    }

    /**
     * Native RSA encryption with a caller-chosen key version. The output packet uses type 7 and
     * the key version reported by the native side.
     */
    public byte[] encryptRsa(final byte[] plain, final int keyVersion) throws SecurityKeyException {
        checkNativeLoaded();
        final NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
        request.setEncryptType(SDKCipherNative.EncryptType.RSA.ordinal());
        request.setData(plain);
        request.setKeyVersion(keyVersion);
        NativeResponse response;
        int autoRetryCnt = 0;
        do {
            autoRetryCnt++;
            response = SDKCipherNative.execute(request);
        } while (shouldRetry(4, 21314, autoRetryCnt, response));
        requireResponse(response);

        if (response.getErr() != 0) {
            CipherLog.logError(LOG_TAG, "rsaEncrypt fail:" + response.getErr());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            throw SecurityKeyErrors.logged(-1000, LOG_TAG, "rsaEncrypt output is null", "unknown error!");
        }
        final String header = config.getKeyName(response.getKeyVersion());
        final CipherPacket packetBuilder = CryptoUtil2.createEntry(1);
        packetBuilder.keyVersion = response.getKeyVersion();
        packetBuilder.encryptType = 7;
        packetBuilder.data = response.getOutput();
        packetBuilder.packageName = header;
        packetBuilder.toBytes();
        return packetBuilder.packet;
    }

    /**
     * No encryption type is set for signing; the key version picks the signing key. The result is
     * packed with type 9 so that signatureVerify can parse it.
     */
    public byte[] signWithVersion(final byte[] plain, final int keyVersion) throws SecurityKeyException {
        checkNativeLoaded();
        final NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.SIGN.ordinal());
        request.setEncryptType(0);
        request.setData(plain);
        request.setKeyVersion(keyVersion);
        NativeResponse response;
        int autoRetryCnt = 0;
        do {
            autoRetryCnt++;
            response = SDKCipherNative.execute(request);
        } while (shouldRetry(4, 21316, autoRetryCnt, response));
        requireResponse(response);

        if (response.getErr() != 0) {
            CipherLog.logError(LOG_TAG, "sign fail:" + response.getErr());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            throw SecurityKeyErrors.logged(-1000, LOG_TAG, "sign output is null", "unknown error!");
        }
        final String header = config.getKeyName(response.getKeyVersion());
        final CipherPacket packetBuilder = CryptoUtil2.createEntry(1);
        packetBuilder.keyVersion = response.getKeyVersion();
        packetBuilder.encryptType = 9;
        packetBuilder.data = response.getOutput();
        packetBuilder.packageName = header;
        packetBuilder.toBytes();
        return packetBuilder.packet;
    }

    /**
     * Reverses encryptAesFixedKey: it rebuilds the random-bytes-plus-body buffer from the V3
     * packet and decrypts it natively with the fixed AES key.
     */
    public byte[] decryptProtocolPackage(final byte[] data) throws SecurityKeyException {
        checkNativeLoaded();
        final V3CryptoEntry pkg = (V3CryptoEntry) CryptoUtil2.parseEntry(data);
        // Error messages and codes follow the package-building wording: 150 for header problems
        // and 151 for a missing body.
        if (TextUtils.isEmpty(pkg.packageName)) {
            throw SecurityKeyErrors.logged(150, LOG_TAG,
                    "buildProtocolPackage " + "packageName is empty!",
                    "crypto header problem");
        }
        final byte[] body = pkg.data;
        if (body == null) {
            throw SecurityKeyErrors.logged(151, LOG_TAG,
                    "buildProtocolPackage " + "body is null!",
                    "crypto body problem");
        }
        final int keyVersion = pkg.keyVersion;
        final byte[] iv = pkg.extension1;
        new String(iv);
        // extension1 must hold at least 16 bytes, matching the 16 random bytes written by
        // encryptAesFixedKey; a shorter value fails with -10 before any native call.
        if (iv.length <= 15) {
            throw new SecurityKeyException("aes decrypt error", -10);
        }
        final NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
        request.setEncryptType(SDKCipherNative.EncryptType.AES_FIXED.ordinal());
        request.setKeyVersion(keyVersion);
        // The header bytes go first, so the buffer has the same layout the encrypt side built
        // before encryption.
        byte[] combine = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, combine, 0, iv.length);
        System.arraycopy(body, 0, combine, iv.length, body.length);
        request.setData(combine);
        NativeResponse response;
        int autoRetryCnt = 0;
        do {
            autoRetryCnt++;
            response = SDKCipherNative.execute(request);
        } while (shouldRetry(6, 21313, autoRetryCnt, response));
        requireResponse(response);

        if (response.getErr() != 0) {
            CipherLog.logError(LOG_TAG, "aesDecrypt fail:" + response.getErr());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            throw SecurityKeyErrors.logged(-1000, LOG_TAG, "aesDecrypt output is null", "unknown error!");
        }
        // The output is returned as the native side gives it; nothing here strips the random
        // prefix.
        return response.getOutput();
    }

    /**
     * Reverses aesEncryptRandomKey, passing the packet's IV, additional data, GCM tag and ECC
     * public key back to the native AES_RANDOM decrypt.
     */
    public byte[] decryptProtocolPackageV4(final byte[] data) throws SecurityKeyException {
        checkNativeLoaded();
        final CryptoEntryV4 pkg = (CryptoEntryV4) CryptoUtil2.parseEntry(data);
        if (TextUtils.isEmpty(pkg.packageName)) {
            throw SecurityKeyErrors.logged(150, LOG_TAG,
                    "buildProtocolPackageV4 " + "packageName is empty!",
                    "crypto header problem");
        }
        byte[] body = pkg.data;
        if (body == null) {
            throw SecurityKeyErrors.logged(151, LOG_TAG,
                    "buildProtocolPackageV4 " + "body is null!",
                    "crypto body problem");
        }
        // Each of the four header fields is checked separately, and a missing one fails with code
        // 150 before the native call.
        byte[] iv = pkg.iv;
        if (iv == null) {
            throw SecurityKeyErrors.logged(150, LOG_TAG,
                    "buildProtocolPackageV4 " + "IV is null!",
                    "crypto header problem");
        }
        byte[] ad = pkg.extraA;
        if (ad == null) {
            throw SecurityKeyErrors.logged(150, LOG_TAG,
                    "buildProtocolPackageV4 " + "AAD is null!",
                    "crypto header problem");
        }
        byte[] gmac = pkg.tag;
        if (gmac == null) {
            throw SecurityKeyErrors.logged(150, LOG_TAG,
                    "buildProtocolPackageV4 " + "GMAC is null!",
                    "crypto header problem");
        }
        byte[] eccPubKey = pkg.keyMaterial;
        if (eccPubKey == null) {
            throw SecurityKeyErrors.logged(150, LOG_TAG,
                    "buildProtocolPackageV4 " + "eccPubKey is null!",
                    "crypto header problem");
        }
        // The key version is taken from the packet as is; unlike aesDecrypt, there is no
        // comparison with the config here.
        final int keyVersion = pkg.keyVersion;
        final NativeRequest request = new NativeRequest();
        request.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
        request.setEncryptType(SDKCipherNative.EncryptType.AES_RANDOM.ordinal());
        request.setKeyVersion(keyVersion);
        request.setIV(iv);
        request.setAdditionalData(ad);
        request.setGaloisMAC(gmac);
        request.setEccPublicKey(eccPubKey);
        request.setData(body);
        NativeResponse response;
        int autoRetryCnt = 0;
        do {
            autoRetryCnt++;
            response = SDKCipherNative.execute(request);
        } while (shouldRetry(8, 21313, autoRetryCnt, response));
        requireResponse(response);

        if (response.getErr() != 0) {
            CipherLog.logError(LOG_TAG, "aesRandomKeyDecrypt fail:" + response.getErr());
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            // As on the encrypt side, a null output here reports -3 instead of -1000.
            throw SecurityKeyErrors.logged(-3, LOG_TAG, "aesRandomKeyDecrypt output is null", "aes decrypt error");
        }
        return response.getOutput();
    }
}
