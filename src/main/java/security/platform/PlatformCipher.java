/*
 * Wraps a platform security-key service behind IPlatformCipher. It works in TEE mode (2) or soft
 * mode (3), and auto mode (1) lets the code choose the mode and fall back to soft. getInstance
 * keeps one instance per package name and runs syncDeviceInfo, which queries device info through
 * SecurityKeyProxy and fixes the real mode, unique id, signing hash and key alias in the shared
 * CipherState. Encrypt, decrypt, sign and verify calls check input limits and key readiness
 * through isKeyReady, call the proxy up to twice via shouldRetry, and wrap results in a
 * CipherPacket; the public entry points repeat the call after a soft switch when
 * shouldSwitchToSoft accepts the error. Missing or mismatched TEE keys lead to tryUpdateKey, which
 * fetches key data over the network on a worker thread, stores it through the proxy and resyncs.
 */
package security.platform;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.platform.IPlatformCipher;
import com.vivo.seckeysdk.platform.utils.SecurityKeyProxy;
import com.vivo.seckeysdk.utils.SDKCipherConfig;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import e0.CipherState;
import e0.TEECipherResult;
import e0.UpdateKeyResponse;
import e0.UpdateKeyTask;

import app.security.crypto.CipherPacket;
import app.security.crypto.CipherPacketFactory;

import g0.CipherData;
import g0.CipherHash;
import g0.CipherLog;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

// Cipher modes: 1 = auto, 2 = TEE, 3 = soft.
public final class PlatformCipher implements IPlatformCipher {
    /**
     * Key type mask 1|2|4 (7), sent with every stored key and used for the update request string
     * returned by getUpdateKeyString.
     */
    public final int updateKeyType;

    /**
     * Instances keyed by package name; getInstance reads and fills it only while holding the lock
     * on PlatformCipher.class, so each package shares one instance.
     */
    public static volatile HashMap instances = new HashMap();
    /**
     * When false, isKeyReady only reports whether a key version is present, and checkKeyVersion
     * throws on a mismatch instead of fetching new keys.
     */
    public boolean autoUpdateKey;
    public final CipherState state;
    /**
     * Set true after a successful syncDeviceInfo; isKeyReady runs a full sync while it is false,
     * and getUniqueId answers "Unknown" until then.
     */
    public boolean ready;
    /**
     * Packed versions from the last successful device query: byte 0 is key type 1, byte 1 is type
     * 2 and byte 2 is type 4, read through getVersionByte.
     */
    public int softKeyVersion;
    public int teeKeyVersion;
    /**
     * Set only by getTeeDeviceInfo, when the TEE query succeeds with a non-empty unique id, and
     * never reset afterwards; it decides auto-mode resolution and whether key updates are
     * attempted.
     */
    public boolean supportTee;
    /**
     * Process-wide cache for isCipherServiceAvailable: -1 means not checked yet, 1 means the class
     * was found, 0 means it was not.
     */
    public static int sSupportState = -1;

    /**
     * Starts in auto mode (1) with auto update on; realCipherMode keeps whatever CipherState gives
     * it until the first sync resolves it. For any package other than "android" the package name
     * is stored in state and the context is passed to proxy.f.
     */
    public PlatformCipher(Context src) {
        this.state = new CipherState();
        this.ready = false;
        this.autoUpdateKey = true;
        this.softKeyVersion = 0;
        this.teeKeyVersion = 0;
        this.supportTee = false;
        this.updateKeyType = 7;
        this.state.context = src;
        this.state.cipherMode = 1;
        if (!src.getPackageName().equals("android")) {
            this.state.setPackageName(src.getPackageName());
            this.state.proxy.f(src);
        }
        CipherLog.info(this.state, "Create new PlatformCipher");
    }

    /**
     * Logs and returns null when the context is null or belongs to the "android" package;
     * otherwise returns the cached instance for the package name or builds a new one.
     */
    public static PlatformCipher getInstance(Context src) {
        PlatformCipher ret = null;
        synchronized (PlatformCipher.class) {
            if (src == null) {
                CipherLog.errorByTag("SecurityKey", "getInstance context inputed is null");
            } else if (src.getPackageName().equals("android")) {
                CipherLog.errorByTag("SecurityKey", "getInstance moduleName inputed is null");
            } else {
                String appId = null;
                if (!src.getPackageName().equals("android")) {
                    appId = src.getPackageName();
                }
                if (appId == null || TextUtils.isEmpty(appId)) {
                    CipherLog.errorByTag("SecurityKey", "getInstance package name is null or empty");
                } else if (instances.containsKey(appId)) {
                    ret = (PlatformCipher) instances.get(appId);
                } else {
                    ret = new PlatformCipher(src);
                    // The instance is cached before its first sync, so a sync that throws still
                    // leaves it cached and returned with ready false; its next isKeyReady call
                    // runs the full sync again.
                    instances.put(appId, ret);
                    try {
                        ret.syncDeviceInfo(true);
                        ret.ready = true;
                    } catch (Exception e) {
                        VLog.e("SecurityKey", "PlatformCipher init fail,Error: " + e.getMessage(), e);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Looks the service class up by name once and caches the outcome in sSupportState, so later
     * calls skip reflection; any exception from the lookup counts as unavailable. The check and
     * the store are not under a lock, so concurrent first calls may each do the lookup and store
     * the same result.
     */
    public static boolean isCipherServiceAvailable() {
        boolean ret;
        if (sSupportState != -1) {
            if (sSupportState == 1) {
                ret = true;
            } else {
                ret = false;
            }
            return ret;
        }
        try {
            Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            ret = true;
        } catch (Exception e) {
            VLog.e("SecurityKey", "PlatformCipher Exception:" + e.getMessage(), e);
            ret = false;
        }
        if (ret) {
            sSupportState = 1;
        } else {
            sSupportState = 0;
        }
        return ret;
    }

    /**
     * Auto mode resolves to TEE (2) only if an earlier TEE query set supportTee, else to soft (3);
     * modes 2 and 3 are used as given. The sync that follows queries only the resolved mode and
     * can still change realCipherMode or throw, so true is returned only when it succeeds.
     */
    @Override
    public final boolean setCipherMode(int mode) throws SecurityKeyException {
        CipherLog.debug(state, "switch mode of cipher to " + mode);
        state.cipherMode = mode;
        if (mode == 1) {
            state.realCipherMode = supportTee ? 2 : 3;
        } else {
            state.realCipherMode = mode;
        }
        syncDeviceInfo(false);
        return true;
    }

    /**
     * With getAll both sources are queried, otherwise only the one for the current real mode; the
     * TEE query also refreshes teeKeyVersion and supportTee, the soft query softKeyVersion. A real
     * mode other than 2 or 3 leaves res null and ends in exception 1000.
     */
    public final synchronized void syncDeviceInfo(boolean getAll) throws SecurityKeyException {
        TEECipherResult tee = null;
        TEECipherResult soft = null;
        int lastCipherMode = state.realCipherMode;
        CipherLog.debug(state, "sync device information getAll=" + getAll + ",realCipherMode=" + lastCipherMode);
        if (getAll) {
            tee = getTeeDeviceInfo();
            soft = getSoftDeviceInfo();
        } else if (lastCipherMode == 2) {
            tee = getTeeDeviceInfo();
        } else {
            soft = getSoftDeviceInfo();
        }
        TEECipherResult res = null;
        // In auto mode a TEE result that shouldSwitchToSoft accepts moves the instance to soft and
        // uses the soft result, querying it now if getAll did not; in fixed TEE mode the TEE
        // result stands, failure included.
        if (lastCipherMode == 2) {
            if (state.cipherMode == 1 && (tee == null || shouldSwitchToSoft(tee.code))) {
                state.realCipherMode = 3;
                if (soft == null) {
                    res = getSoftDeviceInfo();
                } else {
                    res = soft;
                }
            } else {
                res = tee;
            }
        } else if (lastCipherMode == 3 && soft != null) {
            res = soft;
        }
        if (res == null) {
            String modeInfo = "realCipherMode=" + SecurityKeyCipher.modeToString(state.realCipherMode) + ",mCipherMode="
                    + SecurityKeyCipher.modeToString(state.cipherMode) + ",getAll=" + getAll;
            CipherLog.error(state, "Get device information return null," + modeInfo);
            throw new SecurityKeyException("init failed!", 1000);
        } else if (res.code != 0) {
            CipherLog.error(state, "Get device information error: " + res.code + ",realCipherMode="
                    + SecurityKeyCipher.modeToString(state.realCipherMode) + ",mCipherMode="
                    + SecurityKeyCipher.modeToString(state.cipherMode) + ",getAll=" + getAll);
            throw new SecurityKeyException("init failed!", res.code);
        } else {
            // The final mode comes from the returned id, not from the mode asked for: the literal
            // "0000" gives soft (3), any other id gives TEE (2).
            if (res.uniqueId.equals("0000")) {
                state.realCipherMode = 3;
            } else {
                state.realCipherMode = 2;
            }

            state.uniqueId = res.uniqueId;
            // For that same literal id a replacement is fetched reflectively through
            // CipherLog.invokeMethod with proxy.d and proxy.c; a null or empty answer keeps the
            // literal.
            if (state.uniqueId.equals("0000")) {
                SecurityKeyProxy proxy = state.proxy;
                Object result = CipherLog.invokeMethod(proxy.d, "vivoKeystoreGetUniqueID", proxy.c, new Class[0],
                        new Object[0]);
                String uuid;
                if (result == null) {
                    uuid = "";
                } else {
                    uuid = (String) result;
                }

                if (!TextUtils.isEmpty(uuid)) {
                    state.uniqueId = uuid;
                }
            }

            state.deviceKeyVersion = res.keyVersion;
            // The alias becomes state.token, which getToken returns and headers carry; it depends
            // on realCipherMode and, in soft mode, on softKeyVersion, so it has to be built after
            // both are set above.
            state.appSignHash = CipherLog.signHash(res.appSignature);
            state.token = buildKeyAlias(state.realCipherMode);
            ready = true;
        }
    }

    /**
     * True only while really in TEE mode, for negative codes or any code in isUnavailableError; in
     * soft mode it is always false, so the public methods switch to soft only from TEE.
     */
    public final boolean shouldSwitchToSoft(int errorcode) {
        if (state.realCipherMode != 2) {
            return false;
        } else {
            return errorcode < 0 || isUnavailableError(errorcode);
        }
    }

    /**
     * Synchronized like the other key-state methods, and re-entered safely through tryUpdateKey.
     * It runs a full sync first if the instance is not ready; without auto update it just reports
     * whether the packed version for keyType is non-zero.
     */
    public final synchronized boolean isKeyReady(int keyType) throws SecurityKeyException {
        boolean ret = true;
        if (!ready) {
            syncDeviceInfo(true);
        }
        if (!autoUpdateKey) {
            ret = state.getKeyVersion(keyType) != 0 ? true : false;
            return ret;
        }

        // Work is needed only when the real mode is not TEE outside fixed soft mode, or the key
        // version is zero. In TEE mode the missing keys are fetched at once and that result is
        // returned; every other path returns true.
        if ((state.realCipherMode != 2 && state.cipherMode != 3) || state.getKeyVersion(keyType) == 0) {
            long now = System.currentTimeMillis();
            // Example: versions type 1 = 3, type 2 = 0, type 4 = 0 give flags 2|4 = 6, so only the
            // missing types are requested.
            int type = buildKeyTypeFlags();
            if (state.realCipherMode == 2) {
                CipherLog.warn(state, "Try to get key " + keyType + "again");
                state.lastUpdateTryTime = now;
                return tryUpdateKey(type, false);
            }

            // Recovery from auto soft mode after an unavailable-type update error: once more than
            // 28800000 ms (eight hours) have passed since the last try, TEE is resynced and keys
            // are fetched again. An exception outside isUnavailableError sets lastErrorType 2,
            // which stops these timed retries.
            if (state.lastErrorType == 1 && state.cipherMode == 1) {
                if (state.realCipherMode == 3 && now - state.lastUpdateTryTime > 28800000L) {
                    CipherLog.info(state, "Auto try to get keyType " + keyType + " again");
                    boolean updateOk = false;
                    try {
                        state.realCipherMode = 2;
                        syncDeviceInfo(false);
                        updateOk = tryUpdateKey(buildKeyTypeFlags(), false);
                    } catch (SecurityKeyException ex) {
                        if (!isUnavailableError(ex.getErrorCode())) {
                            state.lastErrorType = 2;
                        }
                        updateOk = false;
                    }
                    // On failure the try time is stored, so the next attempt waits another eight
                    // hours, and the soft source is resynced; on success the real mode stays TEE.
                    if (!updateOk) {
                        state.lastUpdateTryTime = now;
                        state.realCipherMode = 3;
                        syncDeviceInfo(false);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Bit mask of key types whose version in state is zero: bit 1 for type 1, bit 2 for type 2,
     * bit 4 for type 4. Example: only type 1 present gives 2|4 = 6; none present gives 7.
     */
    public final int buildKeyTypeFlags() {
        int type = 1;
        if (state.getKeyVersion(1) != 0) {
            type = 0;
        }
        if (state.getKeyVersion(2) == 0) {
            type |= 2;
        }
        if (state.getKeyVersion(4) == 0) {
            type |= 4;
        }
        return type;
    }

    /**
     * TEE mode uses the bare package name; any other mode prefixes the package name with one of
     * two fixed tags, chosen by whether the low byte of softKeyVersion is 2 or more.
     */
    public final String buildKeyAlias(int mode) {
        String alias = null;
        if (mode == 2) {
            alias = state.packageName;
        } else {
            int majorVersion = getVersionByte(softKeyVersion, 1);
            String mbyte = "jnisgmain@";
            if (majorVersion >= 2) {
                mbyte = "jnisgmain_v2@";
            }
            alias = mbyte + state.packageName;
        }
        return alias;
    }

    /**
     * Extracts one byte of a packed version: type 1 reads bits 0–7, type 2 bits 8–15, type 4 bits
     * 16–23, any other type gives 0. Example: 0x030201 gives 1, 2 and 3 for types 1, 2 and 4.
     */
    public static int getVersionByte(int version, int keyType) {
        int ret = 0;
        switch (keyType) {
            case 1:
                ret = version & 255;
                break;
            case 2:
                ret = version >> 8 & 255;
                break;
            case 4:
                ret = version >> 16 & 255;
        }
        return ret;
    }

    /**
     * Read from the last TEE or soft query result, not from state, so these can differ from
     * getKeyVersion.
     */
    @Override
    public final int getTEEKeyVersion(int type) {
        return getVersionByte(teeKeyVersion, type);
    }

    @Override
    public final int getSoftKeyVersion(int type) {
        return getVersionByte(softKeyVersion, type);
    }

    /**
     * Queries device info in soft mode (3) with the GET_UNIQUE_ID operation, at most two attempts
     * through shouldRetry; softKeyVersion changes only on a zero code. The last result is returned
     * whether it failed or not.
     */
    public final TEECipherResult getSoftDeviceInfo() {
        int retryCount = 0;
        TEECipherResult teeRet;
        do {
            SecurityKeyProxy proxy = state.proxy;
            String callerToken = proxy.e();
            String callerName = proxy.d();
            teeRet = proxy.a(3, SecurityKeyProxy.OperateType.GET_UNIQUE_ID.ordinal(), 0, 0, callerName, 0,
                    callerToken, null);
            if (teeRet.code == 0) {
                softKeyVersion = teeRet.keyVersion;
            }

            retryCount++;
        } while (shouldRetry(21310, retryCount, teeRet));

        return teeRet;
    }

    /**
     * Same query in TEE mode (2); a zero code also updates teeKeyVersion, and a non-empty id marks
     * TEE support and is kept as state.teeUniqueId, the id sent in key update requests.
     */
    public final TEECipherResult getTeeDeviceInfo() {
        int retryCount = 0;
        TEECipherResult teeRet;
        do {
            SecurityKeyProxy proxy = state.proxy;
            String callerToken = proxy.e();
            String callerName = proxy.d();
            teeRet = proxy.a(2, SecurityKeyProxy.OperateType.GET_UNIQUE_ID.ordinal(), 0, 0, callerName, 0,
                    callerToken, null);
            if (teeRet.code == 0) {
                teeKeyVersion = teeRet.keyVersion;
                String uniqueId = teeRet.uniqueId;
                if (!TextUtils.isEmpty(uniqueId)) {
                    supportTee = true;
                    state.teeUniqueId = uniqueId;
                }
            }

            retryCount++;
        } while (shouldRetry(21310, retryCount, teeRet));

        return teeRet;
    }

    /**
     * Encrypts in the current real mode. On an error that shouldSwitchToSoft accepts,
     * switchToSoftMode resyncs the soft source and the call runs once more with whatever real mode
     * that left; other errors, or a failed switch, rethrow the first exception.
     */
    @Override
    public final byte[] rsaEncrypt(byte[] param1) throws SecurityKeyException {
        try {
            return rsaEncryptWithMode(param1, state.realCipherMode);
        } catch (SecurityKeyException ex) {
            if ( shouldSwitchToSoft(ex.getErrorCode()) && switchToSoftMode()) {
                CipherLog.warn(state, "rsa Encrypt Auto Switch to Soft Mode");
                return rsaEncryptWithMode(param1, state.realCipherMode);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Input checks run inside the try, so a readiness failure in TEE mode can also lead to the
     * soft retry, which repeats the checks, including the 20 ms spacing.
     */
    @Override
    public final byte[] aesEncrypt(byte[] param1) throws SecurityKeyException {
        try {
            checkEncryptInput(param1);
            return aesEncryptWithMode(param1, state.realCipherMode, 5);
        } catch (SecurityKeyException ex) {
            if (shouldSwitchToSoft(ex.getErrorCode()) && switchToSoftMode()) {
                CipherLog.warn(state, "Aes Encrypt Auto Switch to Soft Mode");
                checkEncryptInput(param1);
                return aesEncryptWithMode(param1, state.realCipherMode, 5);
            } else {
                throw ex;
            }
        }
    }

    /**
     * param2 is JSON with optional cipherMode and encryptionType; bad JSON is logged and the
     * defaults kept (real mode, type 5). The input is checked once, before parsing. The soft retry
     * uses mode 3 explicitly and keeps the requested type, which becomes the packet type.
     */
    @Override
    public final byte[] aesEncrypt(byte[] param1, String param2) throws SecurityKeyException {
        checkEncryptInput(param1);
        int mode = state.realCipherMode;
        int encryptType = 5;
        try {
            JSONObject config = new JSONObject(param2);
            if (config.has("cipherMode")) {
                mode = config.getInt("cipherMode");
            }
            if (config.has("encryptionType")) {
                encryptType = config.getInt("encryptionType");
            }
        } catch (JSONException ex) {
            VLog.e("SecurityKey", "Error: " + ex.getMessage(), ex);
        }

        try {
            return aesEncryptWithMode(param1, mode, encryptType);
        } catch (SecurityKeyException ex) {
            if (shouldSwitchToSoft(ex.getErrorCode()) && switchToSoftMode()) {
                CipherLog.warn(state, "Aes Encrypt Auto Switch to Soft Mode");
                return aesEncryptWithMode(param1, 3, encryptType);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Decrypts a packet from aesEncrypt: CipherData.parse yields its mode, key version, type and
     * body, and decryption runs in the packet's own mode, not the current one. There is no soft
     * retry here.
     */
    @Override
    public final byte[] aesDecrypt(byte[] param1) throws SecurityKeyException {
        CipherData dataObj;
        int retryCount;
        TEECipherResult teeRet;
        long begin = System.currentTimeMillis();
        if (param1 == null) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "aesDecrypt input data is null",
                    "invalid input params!", 102);
        }

        if (!isKeyReady(1)) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "security key cipher is not available while aD",
                    "not available!", 101);
        }

        // Keeps at least 20 ms between AES operations by sleeping for the rest of the gap;
        // example: last AES at t=1000, now t=1007, so it sleeps 13 ms. The begin > lastAesTime
        // test skips the wait when the clock reads equal or earlier, and an interruption is only
        // logged.
        if (begin > state.lastAesTime && begin - state.lastAesTime < 20) {
            try {
                Thread.sleep(20 - (begin - state.lastAesTime));
            } catch (InterruptedException iex) {
                VLog.e("SecurityKey", "Error: " + iex.getMessage(), iex);
            }
        }
        dataObj = CipherData.parse(param1);
        // The body limit is 204816 bytes, 16 more than the 204800-byte plaintext limit in
        // checkEncryptInput.
        if (dataObj.body.length > 204816) {
            CipherLog.error(state, "aesDecrypt input data length " + dataObj.body.length + " max length:204816");
            throw new SecurityKeyException("input length > 200k + 16", 121);
        }
        // For TEE packets a version mismatch may fetch new keys before decrypting; see
        // checkKeyVersion.
        checkKeyVersion(dataObj, 1, "aesDecrypt");
        // Only type 5 is accepted, so packets made by aesEncrypt with another encryptionType fail
        // here with 154.
        if (5 != dataObj.encryptType) {
            CipherLog.error(state, "aesDecrypt decrypt type " + dataObj.encryptType + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        } else {
            retryCount = 0;
            do {
                SecurityKeyProxy proxy = state.proxy;
                // Up to two attempts, and the last result decides. A non-zero code is thrown as
                // the exception's code after logKeyVersionError adds environment details for
                // version mismatches.
                teeRet = proxy.b(dataObj.getCipherMode(), SecurityKeyProxy.EncryptType.AES.ordinal(),
                        SecurityKeyProxy.KeyType.EK.getId(), dataObj.keyVersion, dataObj.body);
                retryCount++;
            } while(shouldRetry(21313, retryCount, teeRet));
            if (0 != teeRet.code) {
                logKeyVersionError(teeRet, dataObj, 1, "aesDecrypt");
                throw new SecurityKeyException("aes decrypt error", teeRet.code);
            } else if (teeRet.data == null) {
                throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "aesDecrypt operateData is null",
                        "aes decrypt error", 1000);
            } else {
                long end = System.currentTimeMillis();
                CipherLog.debug(state, "aesDecrypt consume time: " + (end - begin));
                // Recorded only after success; it feeds the spacing check of the next AES call.
                state.lastAesTime = System.currentTimeMillis();
                return teeRet.data;
            }
        }
    }

    /**
     * Works like aesDecrypt, but needs key type 2, a body of at most 256 bytes and packet type 6
     * or 7 (rsaEncrypt writes 7). There is no time spacing and lastAesTime is not updated.
     */
    @Override
    public final byte[] rsaDecrypt(byte[] param1) throws SecurityKeyException {
        CipherData dataObj;
        int retryCount;
        TEECipherResult teeRet;
        long begin = System.currentTimeMillis();
        if (param1 == null) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "rsaDecrypt input data is null",
                    "invalid input params!", 102);
        }

        if (!isKeyReady(2)) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "security key cipher is not available rD",
                    "not available!", 101);
        }
        dataObj = CipherData.parse(param1);
        if (dataObj.body.length > 256) {
            CipherLog.error(state, "rsaDecrypt input data length:" + dataObj.body.length + " max length:256");
            throw new SecurityKeyException("input length > 256", 131);
        }
        checkKeyVersion(dataObj, 2, "rsaDecrypt");
        if (6 != dataObj.encryptType && 7 != dataObj.encryptType) {
            CipherLog.error(state, "rsaDecrypt decrypt type " + dataObj.encryptType + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        } else {
            retryCount = 0;
            do {
                SecurityKeyProxy proxy = state.proxy;
                teeRet = proxy.b(dataObj.getCipherMode(), SecurityKeyProxy.EncryptType.RSA.ordinal(),
                        SecurityKeyProxy.KeyType.SK.getId(), dataObj.keyVersion, dataObj.body);
                retryCount++;
            } while ( shouldRetry(21315, retryCount, teeRet));
            if (0 != teeRet.code) {
                logKeyVersionError(teeRet, dataObj, 2, "rsaDecrypt");
                throw new SecurityKeyException("rsa decrypt error", teeRet.code);
            } else if (teeRet.data == null) {
                throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "rsaDecrypt operateData is null",
                        "rsa decrypt error", 1000);
            } else {
                long end = System.currentTimeMillis();
                CipherLog.debug(state, "rsaDecrypt consume time: " + (end - begin));
                return teeRet.data;
            }
        }
    }

    /**
     * Applies only to packets made in TEE mode; soft packets pass unchanged. The packet's key
     * version is compared with the matching byte of teeKeyVersion; example: type 2, teeKeyVersion
     * 0x030201 and packet version 5 differ, because that byte is 2.
     */
    public final void checkKeyVersion(CipherData dataObj, int type, String logTag) throws SecurityKeyException {
        if (dataObj.getCipherMode() != 2) {
            return;
        }
        if (dataObj.getCipherMode() == 2) {
            int ver = getVersionByte(teeKeyVersion, type);
            int target = dataObj.keyVersion;
            if (target != ver) {
                CipherLog.warn(state, logTag + " key version is not match current:" + state.getKeyVersion(type)
                        + " target:" + target);
                CipherLog.warn(state, logTag + " Please check env info. machine's env:"
                        + CipherData.envName(state.getKeyVersion(type))
                        + ". but cipher's env:" + CipherData.envName(target));
                if (!autoUpdateKey) {
                    throw new SecurityKeyException("security key not match", 153);
                }

                // tryUpdateKey stores new keys and resyncs, which refreshes teeKeyVersion, so the
                // comparison below sees the new value. It throws 157 without network and returns
                // false when updates are not allowed or TEE is unsupported; either outcome ends
                // this call.
                if (!tryUpdateKey(type, true)) {
                    CipherLog.error(state, logTag.concat(" update key fail"));
                    throw new SecurityKeyException("update key fail", 155);
                }

                if (target != getVersionByte(teeKeyVersion, type)) {
                    CipherLog.error(state, logTag.concat(" key version still not match after sync key with server"));
                    throw new SecurityKeyException("security key not match", 153);
                }
            }
        }
    }

    /**
     * Checks run in this order: null input (102), length over 245 (130), readiness of key type 4
     * (101). The alias comes from the requested mode, so a soft retry carries the soft alias. The
     * result is a type 7 packet with the key version from the proxy result, not from state.
     */
    public final byte[] rsaEncryptWithMode(byte[] param1, int mode) throws SecurityKeyException {
        TEECipherResult teeRet;
        int retryCount;
        long begin = System.currentTimeMillis();
        String akeyAlias = buildKeyAlias(mode);
        if (param1 == null) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "rsaEncrypt input data is null",
                    "invalid input params!", 102);
        }

        if (param1.length > 245) {
            CipherLog.error(state, "rsaEncrypt input data length:" + param1.length + "max length:" + 245);
            throw new SecurityKeyException("input length > 245", 130);
        } else if (!isKeyReady(4)) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "security key cipher is not available while rE",
                    "not available!", 101);
        } else {
            retryCount = 0;
            do {
                SecurityKeyProxy proxy = state.proxy;
                teeRet = proxy.c(mode, SecurityKeyProxy.EncryptType.RSA.ordinal(),
                        SecurityKeyProxy.KeyType.VK.getId(), param1);
                retryCount++;
            } while (shouldRetry(21314, retryCount, teeRet));
            if (0 != teeRet.code) {
                CipherLog.error(state, "rsaEncrypt error:" + teeRet.code);
                throw new SecurityKeyException("rsa encrypt error", teeRet.code);
            } else if (teeRet.data == null) {
                throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "rsaEncrypt operateData is null",
                        "rsa encrypt error", 1000);
            } else {
                CipherPacket rsaData = CipherPacketFactory.create(1);
                rsaData.keyVersion = teeRet.keyVersion;
                rsaData.type = 7;
                rsaData.payload = teeRet.data;
                rsaData.token = akeyAlias;
                rsaData.build();
                long end = System.currentTimeMillis();
                CipherLog.debug(state, "rsaEncrypt consume time: " + (end - begin));
                return rsaData.packet;
            }
        }
    }

    /**
     * Does no input checks of its own; the aesEncrypt methods call checkEncryptInput first. The
     * packet type is the caller's encryptType, and lastAesTime is refreshed on success for the 20
     * ms spacing.
     */
    public final byte[] aesEncryptWithMode(byte[] param1, int mode, int encryptType) throws SecurityKeyException {
        TEECipherResult teeRet;
        int retryCount;
        long begin = System.currentTimeMillis();
        String akeyAlias = buildKeyAlias(mode);

        retryCount = 0;
        do {
            SecurityKeyProxy proxy = state.proxy;
            teeRet = proxy.c(mode, SecurityKeyProxy.EncryptType.AES.ordinal(),
                    SecurityKeyProxy.KeyType.EK.getId(), param1);
            retryCount++;
        } while ( shouldRetry(21312, retryCount, teeRet));
        if (0 != teeRet.code) {
            CipherLog.error(state, "aesEncrypt error: " + teeRet.code);
            throw new SecurityKeyException("aes encrypt error", teeRet.code);
        } else if (teeRet.data == null) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "aesEncrypt operateData is null ",
                    "aes encrypt error", 1000);
        } else {
            CipherPacket rsaData = CipherPacketFactory.create(1);
            rsaData.keyVersion = teeRet.keyVersion;
            rsaData.type = encryptType;
            rsaData.payload = teeRet.data;
            rsaData.token = akeyAlias;
            rsaData.build();
            long end = System.currentTimeMillis();
            CipherLog.debug(state, "aesEncrypt consume time: " + (end - begin));
            state.lastAesTime = System.currentTimeMillis();
            return rsaData.packet;

        }
    }

    /**
     * Makes the same proxy.c AES call as aesEncryptWithMode, but tags the packet type 17 and
     * reports retries under the given action; signatureVerifyFast passes 21322, which shouldRetry
     * leaves unreported.
     */
    public final byte[] signWithOperation(byte[] param1, int mode, int encryptType, int action) throws SecurityKeyException {
        TEECipherResult teeRet;
        int retryCount;
        long begin = System.currentTimeMillis();
        String akeyAlias = buildKeyAlias(mode);

        retryCount = 0;
        do {
            SecurityKeyProxy proxy = state.proxy;
            teeRet = proxy.c(mode, SecurityKeyProxy.EncryptType.AES.ordinal(),
                    SecurityKeyProxy.KeyType.EK.getId(), param1);
            retryCount++;
        } while ( shouldRetry(action,retryCount, teeRet));
        if (0 != teeRet.code) {
            CipherLog.error(state, "signFastImpl error: " + teeRet.code);
            throw new SecurityKeyException("aes encrypt error", teeRet.code);
        } else if (teeRet.data == null) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "signFastImpl operateData is null ",
                    "aes encrypt error", 1000);
        } else {
            CipherPacket rsaData = CipherPacketFactory.create(1);
            rsaData.keyVersion = teeRet.keyVersion;
            rsaData.type = 17;
            rsaData.payload = teeRet.data;
            rsaData.token = akeyAlias;
            rsaData.build();
            long end = System.currentTimeMillis();
            CipherLog.debug(state, "signFastImpl consume time: " + (end - begin));
            state.lastAesTime = System.currentTimeMillis();
            return rsaData.packet;

        }
    }

    /**
     * Readiness of key type 1 is checked before the null test, so even a null input can start a
     * sync or a key update. Then come the 20 ms AES spacing, the null check (102) and the
     * 204800-byte limit (120).
     */
    public final void checkEncryptInput(byte[] param1) throws SecurityKeyException{
        long begin = System.currentTimeMillis();
        if (!isKeyReady(1)) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "security key cipher is not available while aE",
                    "not available!", 101);
        }

        if (begin > state.lastAesTime && begin - state.lastAesTime < 20) {
            try {
                Thread.sleep(20 - (begin - state.lastAesTime));
            } catch (InterruptedException iex) {
                VLog.e("SecurityKey", "Error: " + iex.getMessage(), iex);
            }
        }
        if (param1 == null) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "aesEncrypt input data is null",
                    "invalid input params!", 102);
        }
        if (param1.length > 204800) {
            CipherLog.error(state, "aesEncrypt input data length " + param1.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 120);
        }
    }

    /**
     * cipherMode must be present in the JSON; a missing key or bad JSON is logged and the real
     * mode kept. The soft retry uses mode 3.
     */
    @Override
    public final byte[] sign(byte[] param1, String param2) throws SecurityKeyException {
        int mode = state.realCipherMode;
        try {
            mode = new JSONObject(param2).getInt("cipherMode");
        } catch (JSONException ex) {
            VLog.e("SecurityKey", "Error: " + ex.getMessage(), ex);
        }
        try {
            return signWithMode(param1, mode);
        } catch (SecurityKeyException ex) {
            if (shouldSwitchToSoft(ex.getErrorCode()) && switchToSoftMode()) {
                CipherLog.warn(state, "Sign Auto Switch to Soft Mode");
                return signWithMode(param1, 3);
            } else {
                throw ex;
            }
        }

    }

    /**
     * Falls back to soft the same way rsaEncrypt does, repeating with the real mode
     * switchToSoftMode left.
     */
    @Override
    public final byte[] sign(byte[] param1) throws SecurityKeyException {
        try {
            return signWithMode(param1, state.realCipherMode);
        } catch (SecurityKeyException ex) {
            if (shouldSwitchToSoft(ex.getErrorCode()) && switchToSoftMode()) {
                CipherLog.warn(state, "Sign Auto Switch to Soft Mode");
                return signWithMode(param1, state.realCipherMode);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Checks run in this order: null (102), over 204800 bytes (140), readiness of key type 2
     * (101). An empty array skips the proxy and yields code -201, which is retried once and then
     * thrown. Success wraps the signature in a type 9 packet with the alias of the requested mode.
     */
    public final byte[] signWithMode(byte[] param1, int mode) throws SecurityKeyException {
        int retryCount;
        TEECipherResult teeRet;
        long begin = System.currentTimeMillis();
        String akeyAlias = buildKeyAlias(mode);
        if (param1 == null) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "sign input data is null",
                    "invalid input params!", 102);
        }

        if (param1.length > 204800) {
            CipherLog.error(state, "sign input data length " + param1.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 140);
        } else if (!isKeyReady(2)) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "security key cipher is not available while s",
                    "not available!", 101);
        } else {
            retryCount = 0;
            do {
                SecurityKeyProxy proxy = state.proxy;
                String callerToken = proxy.e();
                String callerName = proxy.d();
                if (param1.length != 0 && param1.length <= 204800) {
                    teeRet = proxy.a(mode, SecurityKeyProxy.OperateType.SIGN.ordinal(), 0,
                            SecurityKeyProxy.KeyType.SK.ordinal(), callerName, 0, callerToken, param1);
                } else {
                    CipherLog.errorByTag("SecurityKeyProxy", "input data error");
                    teeRet = new TEECipherResult(-201);
                }
                retryCount++;
            } while (shouldRetry(21316, retryCount, teeRet));
            if (0 != teeRet.code) {
                CipherLog.error(state, "sign error: " + teeRet.code);
                throw new SecurityKeyException("sk sign error:", teeRet.code);
            } else if (teeRet.data == null) {
                throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "sign operateData is null",
                        "sk sign error:", 1000);
            } else {
                CipherPacket rsaData = CipherPacketFactory.create(1);
                rsaData.keyVersion = teeRet.keyVersion;
                rsaData.type = 9;
                rsaData.payload = teeRet.data;
                rsaData.token = akeyAlias;
                rsaData.build();
                long end = System.currentTimeMillis();
                CipherLog.debug(state, "sign consume time: " + (end - begin));
                return rsaData.packet;
            }
        }
    }

    /**
     * Hashes the input with CipherHash.digest and signs the getBytes() of that result through
     * signWithOperation as a type 17 packet. The full input still goes through checkEncryptInput
     * first, so the 204800-byte limit and the 20 ms spacing apply.
     */
    @Override
    public final byte[] signFast(byte[] param1) throws SecurityKeyException {
        try {
            checkEncryptInput(param1);
            byte[] digest = CipherHash.digest(param1).getBytes();
            return signWithOperation(digest, state.realCipherMode, 17, 21321);
        } catch (SecurityKeyException ex) {
            if (shouldSwitchToSoft(ex.getErrorCode()) && switchToSoftMode()) {
                CipherLog.warn(state, "Aes Encrypt Auto Switch to Soft Mode");
                checkEncryptInput(param1);
                byte[] digest = CipherHash.digest(param1).getBytes();
                return signWithOperation(digest, state.realCipherMode, 17, 21321);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Handles the JSON the same way as sign with a config: cipherMode is required or the real mode
     * is kept, and the soft retry uses mode 3.
     */
    @Override
    public final byte[] rsaEncrypt(byte[] param1, String param2) throws SecurityKeyException {
        int mode = state.realCipherMode;
        try {
            JSONObject config = new JSONObject(param2);
            mode = config.getInt("cipherMode");
        } catch (JSONException ex) {
            VLog.e("SecurityKey", "Error: " + ex.getMessage(), ex);
        }

        try {
            return rsaEncryptWithMode(param1, mode);
        } catch (SecurityKeyException ex) {
            if (shouldSwitchToSoft(ex.getErrorCode()) && switchToSoftMode()) {
                CipherLog.warn(state, "rsa Encrypt Auto Switch to Soft Mode");
                return rsaEncryptWithMode(param1, 3);
            } else {
                throw ex;
            }
        }
    }

    /**
     * param1 is the signed data; param2 is a signature packet whose body must be exactly 256 bytes
     * and of type 9 or 10. Every failure throws, so the method only ever returns true.
     */
    @Override
    public final boolean signatureVerify(byte[] param1, byte[] param2) throws SecurityKeyException {
        CipherData dataObj;
        int retryCount;
        TEECipherResult teeRet;
        long begin = System.currentTimeMillis();
        if (param1 == null || param2 == null) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "signatureVerify input data is null",
                    "invalid input params!", 102);
        }

        if (param1.length > 204800) {
            CipherLog.error(state, "signatureVerify input data length " + param1.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 141);
        } else if (!isKeyReady(4)) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "security key cipher is not available while v",
                    "not available!", 101);
        } else {
            dataObj = CipherData.parse(param2);
            if (256 != dataObj.body.length) {
                CipherLog.error(state, "signatureVerify length: " + dataObj.body.length + " must equals " + 256);
                throw new SecurityKeyException("sign length != 256", 142);
            }
            checkKeyVersion(dataObj, 4, "signatureVerify");
            if (10 != dataObj.encryptType && 9 != dataObj.encryptType) {
                CipherLog.error(state, "signatureVerify decrypt type " + dataObj.encryptType + "is not supported");
                throw new SecurityKeyException("encrypt type of data is not supported", 154);
            } else {
                // Data and signature go to the proxy as one buffer, data first. The 205056 limit
                // is 204800 plus the 256-byte signature, and since the body is always 256 bytes
                // here the length is never zero.
                int length = param1.length + dataObj.body.length;
                byte[] data = new byte[length];
                System.arraycopy(param1, 0, data, 0, param1.length);
                System.arraycopy(dataObj.body, 0, data, param1.length, dataObj.body.length);

                retryCount = 0;
                do {
                    SecurityKeyProxy proxy = state.proxy;
                    // Verification runs in the packet's mode with the packet's key version, not
                    // the current ones.
                    int mode = dataObj.getCipherMode();
                    int keyVersion = dataObj.keyVersion;
                    String callerToken = proxy.e();
                    String callerName = proxy.d();
                    if (length != 0 && length <= 205056) {
                        teeRet = proxy.a(mode, SecurityKeyProxy.OperateType.VERIFY.ordinal(), 0,
                                SecurityKeyProxy.KeyType.VK.ordinal(), callerName, keyVersion, callerToken, data);
                    } else {
                        CipherLog.errorByTag("SecurityKeyProxy", "input data error");
                        teeRet = new TEECipherResult(-201);
                    }
                    retryCount++;
                } while (shouldRetry(21317, retryCount, teeRet));
                if (0 != teeRet.code) {
                    logKeyVersionError(teeRet, dataObj, 4, "signatureVerify");
                    throw new SecurityKeyException("sign verify error ", teeRet.code);
                } else {
                    long end = System.currentTimeMillis();
                    CipherLog.debug(state, "signatureVerify consume time: " + (end - begin));
                    return true;
                }
            }
        }
    }

    /**
     * Recomputes the type 17 fast signature of param1 and compares its body with the body of
     * param2 byte by byte; a different body returns false instead of throwing. Retries use action
     * 21322, which shouldRetry leaves unreported.
     */
    @Override
    public final boolean signatureVerifyFast(byte[] param1, byte[] param2) throws SecurityKeyException {
        CipherData dataObj;
        CipherData srcObj;
        byte[] signedData;

        try {
            checkEncryptInput(param1);
            signedData = signWithOperation(CipherHash.digest(param1).getBytes(), state.realCipherMode, 17, 21322);
        } catch (SecurityKeyException ex) {
            if (shouldSwitchToSoft(ex.getErrorCode()) && switchToSoftMode()) {
                CipherLog.warn(state, "Aes Encrypt Auto Switch to Soft Mode");
                checkEncryptInput(param1);
                signedData = signWithOperation(CipherHash.digest(param1).getBytes(), state.realCipherMode, 17, 21322);
            } else {
                throw ex;
            }
        }
        srcObj = CipherData.parse(signedData);
        dataObj = CipherData.parse(param2);
        return Arrays.equals(srcObj.body, dataObj.body);

    }

    /**
     * Requests all three key types (1|2|4 = 7) from the default server.
     */
    @Override
    public final boolean updateKey() throws SecurityKeyException {
        CipherLog.info(state, "Update all key");
        return tryUpdateKey(7, false);
    }

    /**
     * Updates are allowed only with a context whose country code from UpdateKeyTask is exactly "N"
     * or starts with "CN"; a null context or code refuses. Refusal or missing TEE support returns
     * false, no network throws 157, and otherwise keys are fetched, stored and resynced and true
     * is returned.
     */
    public final synchronized boolean tryUpdateKey(int type, boolean local) throws SecurityKeyException {
        boolean ret = true;
        boolean allowUpdate = false;
        CipherLog.debug(state, "Update key " + type + ", autoUpdateKey " + autoUpdateKey);

        Context context = state.context;
        if (context != null) {
            String countryCode = UpdateKeyTask.getCountryCode(context);
            CipherLog.verbose("countryCode:" + countryCode);
            if (countryCode != null && ("N".equals(countryCode) || countryCode.startsWith("CN"))) {
                allowUpdate = true;
            } else {
                allowUpdate = false;
            }
        }
        if (!allowUpdate) {
            CipherLog.error(state, "Not Allowed to Update key from F machine");
            return false;
        } else if (!supportTee) {
            CipherLog.error(state, "Update key fail: device is not supported tee");
            return false;
        } else if (!CipherHash.isNetworkAvailable(state.context)) {
            CipherLog.errorByTag("SecurityKey", "updateKey network is not Available");
            throw new SecurityKeyException("network is not Available", 157);
        } else {
            byte[] keys = fetchKeyFromServer(null, type, local);
            storeKeyData(keys);
            return ret;
        }
    }

    /**
     * At most two network attempts, each failure reported. A SecurityKeyException outside
     * isUnavailableError is rethrown at once; a second unavailable failure first sets
     * lastErrorType 1, which enables isKeyReady's timed TEE retry. Any other exception ends at
     * once with 171.
     */
    public final byte[] fetchKeyFromServer(String url, int type, boolean local) throws SecurityKeyException {
        int retryCount = 0;
        long begin = System.currentTimeMillis();
        while (true) {
            retryCount++;
            byte[] keys;
            try {
                keys = requestKeyFromNetwork(url, type, local);
            } catch (SecurityKeyException vex) {
                CipherLog.reportEvent(state.context, state.realCipherMode, retryCount, 21311, vex.getErrorCode(),
                        vex.getMessage());
                CipherLog.error(state, "update key network occur exception:" + vex.getErrorCode());
                if (!isUnavailableError(vex.getErrorCode()) || retryCount == 2) {
                    if (isUnavailableError(vex.getErrorCode())) {
                        state.lastErrorType = 1;
                    }
                    throw vex;
                }
                if (retryCount <= 2) {
                    continue;
                }
                keys = null;
            } catch (Exception ex) {
                CipherLog.reportEvent(state.context, state.realCipherMode, retryCount, 21311, 1000, "");
                CipherLog.errorWithCause(state, "update key network occur Error:" + ex.getMessage(), ex);
                throw new SecurityKeyException("update key fail", 171);
            }
            long end = System.currentTimeMillis();
            CipherLog.debug(state, "Get key from server consume time: " + (end - begin));
            if (keys == null) {
                throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "update key network keyData is null",
                        "update key fail", 172);
            }
            return keys;
        }
    }

    /**
     * Each call starts a new thread running an UpdateKeyTask wrapped in a FutureTask, passing the
     * response-cache settings from SDKCipherConfig, and waits up to 3000 ms. A timeout becomes
     * 161, an unavailable code, so fetchKeyFromServer retries; any other wait failure becomes
     * 1000.
     */
    public final byte[] requestKeyFromNetwork(String url, int type, boolean local) throws SecurityKeyException {
        UpdateKeyTask task = new UpdateKeyTask(state, buildUpdateKeyRequest(type), url, local,
                SDKCipherConfig.cacheUpdateKeyResponse,
                SDKCipherConfig.cacheResponseMaxTime);
        FutureTask ft = new FutureTask(task);
        Thread taskThread = new Thread(ft);
        taskThread.start();

        UpdateKeyResponse res = null;
        try {
            res = (UpdateKeyResponse) ft.get(3000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException toex) {
            CipherLog.errorWithCause(state, "update key network timeout:" + toex.getMessage(), toex);
            throw new SecurityKeyException("update key time out", 161);
        } catch (Exception ex) {
            CipherLog.errorWithCause(state, "update key network error:" + ex.getMessage(), ex);
            throw new SecurityKeyException("update key fail", 1000);
        }
        if (res == null) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "update key network return null",
                    "update key fail", 1000);
        } else if (!res.success) {
            // When the task reports failure its own exception is rethrown unchanged; a null
            // response, a failure without an exception or null keys all end with 1000.
            if (res.exception != null) {
                CipherLog.error(state, "update key network occur exception");
                throw res.exception;
            } else {
                throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "update key network occur unkown error",
                        "update key fail", 1000);
            }
        } else if (res.keys == null) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "update key network keys is null",
                    "update key fail", 1000);
        } else {
            return res.keys;
        }

    }

    /**
     * Fetches from the given url instead of the default server: an empty url throws 602, no TEE
     * returns false, and no network throws 157. There is no country check, and type 0 is passed,
     * for which buildUpdateKeyRequest returns null, so UpdateKeyTask gets a null request string
     * with the url.
     */
    @Override
    public final boolean updateKeyFromBusinessServer(String url) throws SecurityKeyException {

        boolean ret = true;
        if (TextUtils.isEmpty(url)) {
            throw androidx.activity.result.SecurityKeyErrors.logged(602, "SecurityKey",
                    "updateKeyFromBusinessServer url4GET is empty", "Invalied url");

        } else if(!supportTee) {
            CipherLog.error(state, "Update key fail: device is not supported tee");
            return false;
        } else if (!CipherHash.isNetworkAvailable(state.context)) {
            throw androidx.activity.result.SecurityKeyErrors.logged(157, "SecurityKey",
                    "updateKeyFromBusinessServer network is not Available", "network is not Available");
        } else {
            CipherLog.debug(state, "Platform.updateKeyFromBusinessServer enter");
            byte[] keys = fetchKeyFromServer(url, 0, false);
            storeKeyData(keys);
            return ret;
        }
    }

    /**
     * Builds a form string of uid, kt, ktp, pkh and cc, each value URL-encoded as UTF-8 and joined
     * by "&"; HashMap iteration sets the order, so it is not fixed. For type 7 one pair is ktp=7.
     * Null comes back when the TEE id, package name or sign hash is empty, or the type is outside
     * 1 to 7.
     */
    public final String buildUpdateKeyRequest(int keyType) {
        HashMap params = new HashMap();
        if (!TextUtils.isEmpty(state.teeUniqueId) && !TextUtils.isEmpty(state.packageName)
                && ((keyType > 0) && (keyType <= 7))
                && !TextUtils.isEmpty(state.appSignHash)) {
            params.put("uid", state.teeUniqueId);
            params.put("kt", state.packageName);
            params.put("ktp", String.valueOf(keyType));
            params.put("pkh", state.appSignHash);
            params.put("cc", UpdateKeyTask.getCountryCode(state.context));
            StringBuffer sb = new StringBuffer();
            try {
                Iterator iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    sb.append((String) entry.getKey());
                    sb.append("=");
                    // A null country code makes URLEncoder.encode throw, and the catch then turns
                    // the request into null.
                    sb.append(URLEncoder.encode((String) entry.getValue(), "utf-8"));
                    sb.append("&");
                }
                // Drops the trailing "&"; the map always holds five entries here, so the buffer is
                // never empty.
                sb.deleteCharAt(sb.length() - 1);
            } catch (Exception ex) {
                CipherLog.errorWithCause(state, "Build request data Error: " + ex.getMessage(), ex);
                return null;
            }
            return sb.toString();
        } else {
            CipherLog.error(state, "Request(update key) params: id=" + state.uniqueId + ";packageName=" + state.token
                    + ";keyType=" + keyType + ";appSignHash=" + state.appSignHash);
            return null;
        }
    }

    /**
     * Returns null when export is unsupported, detected by reflecting on an exportKey(int) method
     * of the service class. Requires readiness of key type 1 and real TEE mode, else 101; param1
     * goes to the proxy as the key type argument.
     */
    @Override
    public final byte[] exportKey(int param1) throws SecurityKeyException {
        TEECipherResult teeRet;
        byte[] keyData = null;
        long begin = System.currentTimeMillis();
        boolean hasExport = false;
        try {
            Class<?> cc = Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            Method m = cc.getDeclaredMethod("exportKey", int.class);
            m.setAccessible(true);
            hasExport = true;
        } catch (Exception ex) {
        }

        if (!hasExport) {
            CipherLog.error(state, "exportKey interface not exist");
            return null;
        }

        if (!isKeyReady(1)) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "security key cipher is not available while e",
                    "not available!", 101);
        }
        if (state.realCipherMode != 2) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "Not support key exported",
                    "not available!", 101);
        }

        int retryCount = 0;
        do {
            int mode = state.realCipherMode;
            SecurityKeyProxy proxy = state.proxy;
            String callerToken = proxy.e();
            String callerName = proxy.d();
            teeRet = proxy.a(mode, SecurityKeyProxy.OperateType.EXPORT_KEY.ordinal(), 0, param1, callerName, 0,
                    callerToken, null);
            retryCount++;
        } while (shouldRetry(21319, retryCount, teeRet));
        if (0 == teeRet.code) {
            keyData = teeRet.data;
            if (keyData == null) {
                throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "exportKey operateData is null",
                        "security storage read error", 1000);
            }
        } else {
            CipherLog.error(state, "exportKey error: " + teeRet.code);
            // Codes -16 and -26 are only logged, so keyData stays null and null is returned; any
            // other non-zero code throws with that code.
            if (-16 != teeRet.code && -26 != teeRet.code) {
                throw new SecurityKeyException("security storage read error", teeRet.code);
            }
        }
        long end = System.currentTimeMillis();
        CipherLog.info(state, "exportKey consume time: " + (end - begin));
        return keyData;
    }

    /**
     * Empty input returns false without calling the proxy; otherwise the string is decoded by
     * CipherLog.decodeKeyData and stored, and any failure throws, so true means the keys were
     * stored.
     */
    @Override
    public final boolean storeKey(String param1) throws SecurityKeyException {
        boolean ret = false;
        if (TextUtils.isEmpty(param1)) {
            return ret;
        } else {
            byte[] keys = CipherLog.decodeKeyData(param1);
            storeKeyData(keys);
            ret = true;
        }

        return ret;
    }

    /**
     * Rejects null or fewer than 32 bytes with 103. Keys are always stored in TEE mode (2) with
     * the 7 mask, whatever the current mode. A failure sets lastErrorType 2, which blocks
     * isKeyReady's timed TEE retry; success resyncs both sources so key versions, mode and alias
     * follow the new keys.
     */
    public final void storeKeyData(byte[] param1) throws SecurityKeyException {
        int retryCount;
        TEECipherResult teeRet;
        if (param1 == null || param1.length < 32) {
            throw androidx.activity.result.SecurityKeyErrors.loggedForState(state, "storeKey: input keyData error",
                    "update key fail", 103);
        }

        long begin = System.currentTimeMillis();
        retryCount = 0;
        do {
            SecurityKeyProxy proxy = state.proxy;
            String callerToken = proxy.e();
            String callerName = proxy.d();
            teeRet = proxy.a(2, SecurityKeyProxy.OperateType.UPDATE.ordinal(), 0, updateKeyType, callerName, 0,
                    callerToken, param1);
            retryCount++;
        } while(shouldRetry(21311, retryCount, teeRet));
        if (0 != teeRet.code) {
            CipherLog.error(state, "updateKeyV2 error: " + teeRet.code);
            state.lastErrorType = 2;
            throw new SecurityKeyException("update key fail", teeRet.code);
        } else {
            syncDeviceInfo(true);
            long end = System.currentTimeMillis();
            CipherLog.debug(state, "Save Key consume time: " + (end - begin));
        }
    }

    /**
     * state.uniqueId may be the TEE id, the soft id or the reflective replacement chosen in
     * syncDeviceInfo.
     */
    @Override
    public final String getUniqueId() {
        if (ready) {
            return state.uniqueId;
        } else {
            CipherLog.error(state, "security key cipher is not available while g");
            return "Unknown";
        }
    }


    @Override
    public final boolean isSupportTEE() {
        return supportTee;
    }

    @Override
    public final boolean isAutoUpdateKey() {
        return autoUpdateKey;
    }

    /**
     * Takes effect on the next isKeyReady or checkKeyVersion call and returns the new value.
     */
    @Override
    public final boolean setAutoUpdateKey(boolean isAuto) {
        CipherLog.debug(state, "setAutoUpdateKey  " + isAuto);
        autoUpdateKey = isAuto;
        return autoUpdateKey;
    }

    /**
     * In auto mode while TEE is active it first runs isKeyReady, which may fetch keys, and drops
     * to soft if that reports false or throws. The returned version is read from state after any
     * switch.
     */
    @Override
    public final int getKeyVersion(int type) {
        boolean isReady = true;
        try {
            if (state.realCipherMode == 2 && state.cipherMode == 1) {
                isReady = isKeyReady(type);
                if (!isReady) {
                    switchToSoftMode();
                }
            }
        } catch (SecurityKeyException ex) {
            CipherLog.errorWithCause(state, "isKeyReady Fail. Error: " + ex.getMessage(), ex);
            switchToSoftMode();
        }
        return state.getKeyVersion(type);
    }

    /**
     * Checks key types 1, 2 and 4 in turn and stops at the first ready one; only when none is
     * ready, or a check throws, does it switch to soft. Returns the real mode after any switch.
     */
    @Override
    public final int getCurCipherMode() {
        boolean isReady = true;
        try {
            if (state.realCipherMode == 2 && state.cipherMode == 1) {
                isReady = isKeyReady(1);
                if (!isReady) {
                    isReady = isKeyReady(2);
                    if (!isReady) {
                        isReady = isKeyReady(4);
                        if (!isReady) {
                            switchToSoftMode();
                        }
                    }
                }
            }
        } catch (SecurityKeyException ex) {
            CipherLog.errorWithCause(state, "isKeyReady Fail. Error: " + ex.getMessage(), ex);
            switchToSoftMode();
        }
        return state.realCipherMode;
    }

    @Override
    public final String getToken() {
        return state.token;
    }

    @Override
    public final String getUpdateKeyString() {
        return buildUpdateKeyRequest(updateKeyType);
    }

    /**
     * Maps the packet type to a key type: 5, 15 and 17 give 1; 6 and 10 give 2; anything else
     * gives 0. It builds a packet with that key version and the current token but no payload and
     * returns only the header. getKeyVersion may itself trigger a key check or a soft switch.
     */
    @Override
    public final byte[] getProtocolHeader(int type) throws SecurityKeyException {
        int keyType;
        switch (type) {
            case 5:
            case 15:
            case 17:
                keyType = 1;
                break;
            case 6:
            case 10:
                keyType = 2;
                break;
            default:
                keyType = 0;
        }
        int version = getKeyVersion(keyType);
        String token = state.token;
        CipherPacket param = CipherPacketFactory.create(1);
        param.keyVersion = version;
        param.type = type;
        param.token = token;
        param.build();
        return param.header;
    }

    /**
     * Always logs the tag and the code; only for codes that keyVersionNotMatched accepts does it
     * add device key type, version, mode and, in TEE mode, the env name, followed by the packet's
     * text. Those lookups use getKeyVersion and getCurCipherMode, so logging can trigger key
     * checks or a switch to soft.
     */
    public final void logKeyVersionError(TEECipherResult param1, CipherData dataObj
            , int type, String logTag) throws SecurityKeyException {
        StringBuilder sb = new StringBuilder(logTag);
        sb.append(" error: ").append(param1.code);
        if (SecurityKeyException.keyVersionNotMatched(param1.code)) {
            sb.append(" Please check env info ");
            int ver = getKeyVersion(type);
            StringBuffer envInfo = new StringBuffer();
            envInfo.append("{device kt= " + type + ", kv=" + ver);
            envInfo.append(", mode= ");
            int mode = getCurCipherMode();
            envInfo.append(mode);
            if (mode == 3) {
                envInfo.append("-Soft");
            } else if (mode == 2) {
                envInfo.append("-TEE, env= ");
                envInfo.append(CipherData.envName(getKeyVersion(type)));
            }
            sb.append(envInfo.append("}").toString());
            sb.append(dataObj.toString());
        }
        CipherLog.error(state, sb.toString());
    }

    /**
     * Works only in auto mode: it sets the real mode to soft and resyncs the soft source,
     * returning false when not in auto mode or when the sync throws. The sync picks the final real
     * mode from the returned id, so the mode may not stay 3.
     */
    public final boolean switchToSoftMode() {
        CipherLog.debug(state, "PlatformCipher internal switch mode of cipher to 3");
        boolean ret = true;
        if (state.cipherMode == 1) {
            state.realCipherMode = 3;
            try {
                syncDeviceInfo(false);
            } catch (SecurityKeyException ex) {
                VLog.e("SecurityKey", "Error: " + ex.getMessage(), ex);
                ret = false;
            }
        } else {
            CipherLog.error(state, "Current mode is not auto");
            ret = false;
        }
        return ret;
    }

    /**
     * Reports each attempt unless action is 21322, logs non-zero codes, and asks for another
     * attempt only on a non-zero code with retryCount below 2. Callers increment the count before
     * calling, so a failing operation runs twice: count 1 retries, count 2 stops.
     */
    public final boolean shouldRetry(int action, int retryCount, TEECipherResult teeRet) {
        int ret = teeRet.code;
        if (action != 21322) {
            CipherLog.reportEvent(state.context, state.realCipherMode, retryCount, action, ret, "");
        }
        if (ret != 0) {
            CipherLog.error(state, "Actiontype " + CipherLog.actionName(action) + "error: " + ret);
            if (retryCount < 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for codes 156, 157 and 161 through 172, among them 157 (no network), 161 (timeout) and
     * 171 and 172 from fetchKeyFromServer. shouldSwitchToSoft, the fetch retry and isKeyReady's
     * error tracking all rely on this set.
     */
    public static boolean isUnavailableError(int result) {
        boolean unavailable = false;
        if (result == 162
                || result == 157
                || result == 161
                || result == 163
                || result == 156
                || result == 166
                || result == 167
                || result == 164
                || result == 168
                || result == 169
                || result == 170
                || result == 171
                || result == 172
                || result == 165) {
            unavailable = true;
        }
        return unavailable;
    }

}
