/*
 * Wraps a platform security-key service, reached through a proxy created by reflection, to give
 * each calling package AES and RSA encryption and decryption, signing, verification, key export
 * and key provisioning. getInstance caches one instance per package name and runs a full
 * device-information sync. That sync fills the shared CipherState with the unique id, key tag,
 * token and key versions the operations read. Operations check key availability, call the proxy in
 * loops of at most two attempts governed by shouldRetry, and wrap results in a CipherPacket
 * carrying key version, encrypt type and a key prefix. In auto mode, TEE failures fall back to
 * software mode, and missing or mismatched keys trigger a timed network fetch that stores new keys
 * and resyncs.
 */
package app.securitykey;

import android.content.Context;
import android.text.TextUtils;

import androidx.activity.result.SecurityKeyErrors;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.platform.IPlatformCipher;
import com.vivo.seckeysdk.platform.utils.SecurityKeyProxy;
import com.vivo.seckeysdk.utils.SDKCipherConfig;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import platform.CipherState;
import platform.OperateResult;
import platform.UpdateKeyResponse;
import platform.UpdateKeyTask;

import app.security.crypto.CryptoUtil2;
import seckey.CipherLog;
import app.security.crypto.CipherPacket;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

/**
 * Mode values follow the existing comments: 1 is auto, 2 is TEE and 3 is software;
 * state.cipherMode holds the requested mode and state.realCipherMode the one actually in use.
 */
public final class PlatformCipher implements IPlatformCipher {

    private static final String TAG = "SecurityKey";
    /**
     * Per-package cache filled by getInstance under the class lock, keyed by the caller's package
     * name.
     */
    public static volatile HashMap instances = new HashMap();

    /**
     * Cached result of isPlatformAvailable: -1 before the first probe, then 1 if the platform
     * class loaded or 0 if it did not.
     */
    public static int supportState = -1;
    public final CipherState state;
    /**
     * Set once a device-information sync succeeds; while it is false, isKeyAvailable resyncs
     * lazily and getUniqueId answers "Unknown".
     */
    public boolean ready;
    /**
     * When false, availability is only a nonzero version check and checkKeyVersion throws 153 on a
     * mismatch instead of fetching new keys.
     */
    public boolean autoUpdateKey;
    /**
     * Packed per-type key versions from the last successful soft or TEE info query; unpackVersion
     * reads one byte per key type.
     */
    public int softKeyVersion;
    public int teeKeyVersion;
    /**
     * Set to true when a TEE info query returns a non-empty unique id; only the constructor sets
     * it to false.
     */
    public boolean supportsTee;
    /**
     * Mask 7 covers key types 1, 2 and 4; used when storing keys and when building the update-key
     * string.
     */
    public final int updateKeyType;

    /**
     * Starts on the TEE real mode with auto requested. lastUpdateTime is set to Long.MAX_VALUE so
     * the eight-hour check in isKeyAvailable cannot pass until a real time is stored, because
     * currentTime minus Long.MAX_VALUE is negative.
     */
    public PlatformCipher(Context context) {
        CipherState cipherState = new CipherState();
        cipherState.lastUpdateTime = Long.MAX_VALUE;
        cipherState.realCipherMode = 2;
        SecurityKeyProxy proxy = new SecurityKeyProxy();
        Object proxyInstance = null;
        proxy.context = null;
        proxy.packageName = null;
        proxy.proxyObject = null;
        proxy.proxyClassName = "com.vivo.services.cipher.utils.SecurityKeyProxy";
        // The proxy target is built reflectively; if the class or its constructor is missing, the
        // error is logged and proxyObject stays null.
        try {
            Constructor<?> constructor = Class.forName("com.vivo.services.cipher.utils.SecurityKeyProxy")
                    .getDeclaredConstructor((Class<?>[]) null);
            constructor.setAccessible(true);
            proxyInstance = constructor.newInstance((Object[]) null);
        } catch (Throwable e) {
            CipherLog.logThrowable(e);
        }
        proxy.proxyObject = proxyInstance;
        cipherState.proxy = proxy;
        this.state = cipherState;
        this.ready = false;
        this.autoUpdateKey = true;
        this.softKeyVersion = 0;
        this.teeKeyVersion = 0;
        this.supportsTee = false;
        this.updateKeyType = 7;

        state.context = context;
        state.cipherMode = 1;
        // A context whose package is "android" gets no package name and no proxy context.
        if (!context.getPackageName().equals("android")) {
            state.setPackageName(context.getPackageName());
            proxy.initContext(context);
        }
        CipherLog.info(this.state, "Create new PlatformCipher");
    }

    /**
     * Serialized on the class so that callers for one package share one instance. A new instance
     * is cached before its full sync runs; if the sync throws, the error is logged and the cached
     * instance keeps ready false, so a later isKeyAvailable call retries the sync.
     */
    public static PlatformCipher getInstance(Context context) {
        synchronized(PlatformCipher.class) {
            PlatformCipher cipher = null;
            // The "android" package gets null rather than an instance.
            if(context.getPackageName().equals("android")) {
                CipherLog.logError(TAG, "getInstance moduleName inputed is null");
            } else {
                String moduleName = context.getPackageName().equals("android") ? null : context.getPackageName();
                if(moduleName != null && !TextUtils.isEmpty(moduleName)) {
                    if(instances.containsKey(moduleName)) {
                        cipher = (PlatformCipher)instances.get(moduleName);
                    } else {
                        cipher = new PlatformCipher(context);
                        instances.put(moduleName, cipher);

                        try {
                            cipher.syncDeviceInfo(true);
                            cipher.ready = true;
                        } catch (Exception e) {
                            VLog.e(TAG, "PlatformCipher init fail,Error: " + e.getMessage(), e);
                        }
                    }
                } else {
                    CipherLog.logError(TAG, "getInstance package name is null or empty");
                }
                return cipher;
            }
            return null;
        }
    }

    /**
     * Probes once for the platform cipher class and stores the answer in supportState; later calls
     * read only the cached value.
     */
    public static boolean isPlatformAvailable() {
        int isAvailable = supportState;
        boolean available = false;
        if(isAvailable == -1) {
            boolean isAvailableTmp = true;
            try {
                Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            } catch (Exception e) {
                isAvailableTmp = false;
                VLog.e(TAG, "PlatformCipher Exception:"+e.getMessage(), e);
            }
            if(isAvailableTmp) {
                supportState = 1;
            } else {
                supportState = 0;
            }
            available = isAvailableTmp;
        } else if(isAvailable == 1) {
            available = true;
        }
        return available;
    }

    /**
     * Validates, then encrypts in the current real mode with protocol type 5. If that fails with a
     * code that shouldSwitchToSoft accepts and the switch succeeds, validation and encryption run
     * once more in the new real mode; any other failure is rethrown. Validation codes such as 101,
     * 102 and 120 are positive and outside the retryable set, so they are rethrown.
     */
    @Override
    public byte[] aesEncrypt(byte[] input) throws SecurityKeyException {
        byte[] result = null;
        try {
            this.checkEncryptInput(input);
            result = this.aesEncryptInternal(input, this.state.realCipherMode, 5);
        } catch (SecurityKeyException ex) {
            if(this.shouldSwitchToSoft(ex.getErrorCode()) && this.switchToSoftMode()) {
                CipherLog.warn(this.state, "Aes Encrypt Auto Switch to Soft Mode");
                checkEncryptInput(input);
                result = this.aesEncryptInternal(input, this.state.realCipherMode, 5);
            } else {
                throw ex;
            }
        }
        return result;
    }

    /**
     * Encrypts in the current real mode and retries once in soft mode on an eligible failure; the
     * positive input-check codes from rsaEncryptInternal (102, 130, 101) are rethrown.
     */
    @Override
    public byte[] rsaEncrypt(byte[] input) throws SecurityKeyException {
        byte[] result = null;
        try {
            result = this.rsaEncryptInternal(input, this.state.realCipherMode);
        } catch (SecurityKeyException ex) {
            if(this.shouldSwitchToSoft(ex.getErrorCode()) && this.switchToSoftMode()) {
                CipherLog.warn(this.state, "rsa Encrypt Auto Switch to Soft Mode");
                result = this.rsaEncryptInternal(input, this.state.realCipherMode);
            } else {
                throw ex;
            }
        }
        return result;
    }

    /**
     * The detail JSON may override cipherMode and encryptionType; malformed JSON is logged and the
     * defaults (current real mode, type 5) stay. Validation here runs outside the try, so its
     * errors are never retried, and the fallback encrypts explicitly in mode 3.
     */
    @Override
    public byte[] aesEncrypt(byte[] input, String detail) throws SecurityKeyException {
        this.checkEncryptInput(input);
        int selectedMode = this.state.realCipherMode;
        int protocolType = 5;

        try {
            JSONObject json = new JSONObject(detail);
            if(json.has("cipherMode")) {
                selectedMode = json.getInt("cipherMode");
            }

            if(json.has("encryptionType")) {
                protocolType = json.getInt("encryptionType");
            }
        } catch (JSONException ex) {
            VLog.e(TAG, "Error: " + ex.getMessage(), ex);
        }

        byte[] result = null;
        try {
            result = this.aesEncryptInternal(input, selectedMode, protocolType);
        } catch (SecurityKeyException ex) {
            if(this.shouldSwitchToSoft(ex.getErrorCode()) && this.switchToSoftMode()) {
                CipherLog.warn(this.state, "Aes Encrypt Auto Switch to Soft Mode");
                result = this.aesEncryptInternal(input, 3, protocolType);
            } else {
                throw ex;
            }
        }
        return result;
    }

    @Override
    public byte[] rsaEncrypt(byte[] input, String detail) throws SecurityKeyException {
        int selectedMode = this.state.realCipherMode;

        try {
            JSONObject json = new JSONObject(detail);
            // getInt throws JSONException when cipherMode is absent, so a missing key falls
            // through the catch and keeps the current real mode.
            selectedMode = json.getInt("cipherMode");
        } catch (JSONException ex) {
            VLog.e(TAG, "Error: " + ex.getMessage(), ex);
        }

        byte[] result = null;
        try {
            result = this.rsaEncryptInternal(input, selectedMode);
        } catch (SecurityKeyException ex) {
            if(this.shouldSwitchToSoft(ex.getErrorCode()) && this.switchToSoftMode()) {
                CipherLog.warn(this.state, "rsa Encrypt Auto Switch to Soft Mode");
                result = this.rsaEncryptInternal(input, 3);
            } else {
                throw ex;
            }
        }
        return result;
    }

    @Override
    public byte[] sign(byte[] input) throws SecurityKeyException {
        byte[] result = null;
        try {
            result = this.signInternal(input, this.state.realCipherMode);
        } catch (SecurityKeyException ex) {
            if(this.shouldSwitchToSoft(ex.getErrorCode()) && this.switchToSoftMode()) {
                CipherLog.warn(this.state, "Sign Auto Switch to Soft Mode");
                result = this.signInternal(input, this.state.realCipherMode);
            } else {
                throw ex;
            }
        }
        return result;
    }

    /**
     * Parses detail like rsaEncrypt does, so a missing or invalid cipherMode keeps the current
     * real mode; the fallback signs explicitly in mode 3.
     */
    @Override
    public byte[] sign(byte[] input, String detail) throws SecurityKeyException {
        int type = this.state.realCipherMode;

        try {
            JSONObject json = new JSONObject(detail);
            type = json.getInt("cipherMode");
        } catch (JSONException ex) {
            VLog.e(TAG, "Error: " + ex.getMessage(), ex);
        }

        byte[] result = null;
        try {
            result = this.signInternal(input, type);
        } catch (SecurityKeyException ex) {
            if(this.shouldSwitchToSoft(ex.getErrorCode()) && this.switchToSoftMode()) {
                CipherLog.warn(this.state, "Sign Auto Switch to Soft Mode");
                result = this.signInternal(input, 3);
            } else {
                throw ex;
            }
        }
        return result;
    }

    /**
     * Maps an encrypt type to the key type whose version goes into the header: 5, 15 and 17 use
     * type 1, 6 and 10 use type 2, and any other type passes 0. Only the packet's header bytes are
     * returned, with the token as package name and no data.
     */
    @Override
    public byte[] getProtocolHeader(int type) throws SecurityKeyException {
        int keyType = 0;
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
        }

        // getKeyVersion may switch to soft mode as a side effect, which resyncs and replaces the
        // token read on the next line.
        int kv = this.getKeyVersion(keyType);
        String pkh = this.state.token;
        CipherPacket builder = CryptoUtil2.createEntry(1);
        builder.keyVersion = kv;
        builder.encryptType = type;
        builder.packageName = pkh;
        builder.toBytes();
        return builder.header;
    }

    @Override
    public String getUniqueId() {
        if(!this.ready) {
            CipherLog.error(this.state, "security key cipher is not available while g");
            return "Unknown";
        } else {
            return this.state.uniqueId;
        }
    }

    @Override
    public int getTEEKeyVersion(int keyType) {
        return unpackVersion(this.teeKeyVersion, keyType);
    }

    @Override
    public int getSoftKeyVersion(int keyType) {
        return unpackVersion(this.softKeyVersion, keyType);
    }

    /**
     * Only while auto mode runs on TEE, a missing key moves the instance to soft mode before the
     * version is read. A failed check also calls switchToSoftMode, which acts only in auto mode.
     * isKeyAvailable itself may sync or fetch keys from the server.
     */
    @Override
    public int getKeyVersion(int keyType) {
        try {
            if(this.state.realCipherMode == 2 && this.state.cipherMode == 1 && !this.isKeyAvailable(keyType)) {
                this.switchToSoftMode();
            }
        } catch (SecurityKeyException ex) {
            CipherLog.exception(this.state, "isKeyReady Fail. Error: " + ex.getMessage(), ex);
            this.switchToSoftMode();
        }

        return this.state.getKeyVersion(keyType);
    }

    /**
     * Falls back to soft mode only when none of key types 1, 2 and 4 is available. Evaluation
     * stops at the first available type, so later types are neither checked nor fetched.
     */
    @Override
    public int getCurCipherMode() {
        try {
            if(this.state.realCipherMode == 2 && this.state.cipherMode == 1
                    && !this.isKeyAvailable(1) && !this.isKeyAvailable(2) && !this.isKeyAvailable(4)) {
                this.switchToSoftMode();
            }
        } catch (SecurityKeyException ex) {
            CipherLog.exception(this.state, "isKeyReady Fail. Error: " + ex.getMessage(), ex);
            this.switchToSoftMode();
        }

        return this.state.realCipherMode;
    }

    @Override
    public boolean isSupportTEE() {
        return this.supportsTee;
    }

    @Override
    public String getToken() {
        return this.state.token;
    }

    @Override
    public String getUpdateKeyString() {
        return this.buildUpdateKeyParams(this.updateKeyType);
    }

    /**
     * Key versions are packed one byte per type: type 1 in bits 0-7, type 2 in bits 8-15 and type
     * 4 in bits 16-23; any other type reads 0. For example 0x030201 gives 1 for type 1, 2 for type
     * 2 and 3 for type 4.
     */
    public static int unpackVersion(int keyVersion, int keyType) {
        switch (keyType) {
            case 4:
                return keyVersion >> 16 & 255;
            case 2:
                return keyVersion >> 8 & 255;
            case 1:
                return keyVersion & 255;
            default:
                return 0;
        }
    }

    /**
     * Encrypts with the AES EK key in the given mode with at most two proxy attempts. It wraps the
     * ciphertext in a packet carrying the returned key version, the caller's protocol type and the
     * mode's key prefix. A nonzero result code is thrown unchanged; success with null data throws
     * 1000.
     */
    public byte[] aesEncryptInternal(byte[] input, int cipherMode, int protocolType) throws SecurityKeyException {
        long consumeTs = System.currentTimeMillis();
        String pkh = this.buildKeyPrefix(cipherMode);
        int tryTimes = 0;

        OperateResult result;
        byte[] retResult;
        do {
            result = this.state.proxy.encrypt(cipherMode,
                    SecurityKeyProxy.EncryptType.AES.ordinal(),
                    SecurityKeyProxy.KeyType.EK.getId(), input);
            ++tryTimes;
        } while (this.shouldRetry(21312, tryTimes, result));

        if (result.code != 0) {
            CipherLog.error(this.state, "aesEncrypt error: " + result.code);
            throw new SecurityKeyException("aes encrypt error", result.code);
        } else {
            retResult = result.data;
            int kv = result.keyVersion;
            if (retResult == null) {
                throw SecurityKeyErrors.loggedForState(this.state, "aesEncrypt operateData is null ", "aes encrypt error", 1000);
            } else {
                CipherPacket builder = CryptoUtil2.createEntry(1);
                builder.keyVersion = kv;
                builder.encryptType = protocolType;
                builder.data = retResult;
                builder.packageName = pkh;
                builder.toBytes();
                retResult = builder.packet;
                CipherLog.debug(this.state, "aesEncrypt consume time: " + (System.currentTimeMillis() - consumeTs));
                // Stamps the time that checkEncryptInput and aesDecrypt read to keep AES calls at
                // least 20 ms apart.
                this.state.lastOperateTime = System.currentTimeMillis();
                return retResult;
            }
        }
    }

    /**
     * Refuses null input with 102 and more than 245 bytes with 130 before any proxy call, then
     * requires key type 4. Every packet it builds is tagged encrypt type 7, and unlike the AES
     * path it leaves lastOperateTime unchanged.
     */
    public byte[] rsaEncryptInternal(byte[] input, int cipherMode) throws SecurityKeyException {
        long consumeTs = System.currentTimeMillis();
        String pkh = this.buildKeyPrefix(cipherMode);
        if(input == null) {
            throw SecurityKeyErrors.loggedForState(this.state, "rsaEncrypt input data is null", "invalid input params!", 102);
        } else if(input.length > 245) {
            CipherLog.error(this.state, "rsaEncrypt input data length:" + input.length + "max length:245");
            throw new SecurityKeyException("input length > 245", 130);
        } else if(!this.isKeyAvailable(4)) {
            throw SecurityKeyErrors.loggedForState(this.state, "security key cipher is not available while rE", "not available!", 101);
        } else {
            int tryTimes = 0;

            OperateResult result;
            do {
                result = this.state.proxy.encrypt(cipherMode,
                        SecurityKeyProxy.EncryptType.RSA.ordinal(), SecurityKeyProxy.KeyType.VK.getId(), input);
                ++tryTimes;
            } while (this.shouldRetry(21314, tryTimes, result));

            if (result.code != 0) {
                CipherLog.error(this.state, "rsaEncrypt error:" + result.code);
                throw new SecurityKeyException("rsa encrypt error", result.code);
            } else {
                byte[] retResult = result.data;
                int kv = result.keyVersion;
                if (retResult == null) {
                    throw SecurityKeyErrors.loggedForState(this.state, "rsaEncrypt operateData is null", "rsa encrypt error", 1000);
                } else {
                    CipherPacket builder = CryptoUtil2.createEntry(1);
                    builder.keyVersion = kv;
                    builder.encryptType = 7;
                    builder.data = retResult;
                    builder.packageName = pkh;
                    builder.toBytes();
                    retResult = builder.packet;
                    CipherLog.debug(this.state, "rsaEncrypt consume time: " + (System.currentTimeMillis() - consumeTs));
                    return retResult;
                }
            }
        }
    }

    /**
     * First checks by reflection that the platform cipher class declares exportKey(int); if it
     * does not, the method returns null without using the proxy. Export then requires key type 1
     * to be available and the TEE real mode.
     */
    @Override
    public byte[] exportKey(int keyType) throws SecurityKeyException {
        long consumeTs = System.currentTimeMillis();
        byte[] retResult = null;
        try {
            Class<?> cipherClass = Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            Method method = cipherClass.getDeclaredMethod("exportKey", Integer.TYPE);
            method.setAccessible(true);
        } catch (Exception e) {
            CipherLog.error(this.state, "exportKey interface not exist");
            return null;
        }

        if(!this.isKeyAvailable(1)) {
            throw SecurityKeyErrors.loggedForState(this.state, "security key cipher is not available while e", "not available!", 101);
        } else if(this.state.realCipherMode != 2) {
            throw SecurityKeyErrors.loggedForState(this.state, "Not support key exported", "not available!", 101);
        } else {
            int tryTimes = 0;

            OperateResult result;
            do {
                SecurityKeyProxy proxy = this.state.proxy;
                int mode = this.state.realCipherMode;
                String dataPkg = proxy.getSignaturePublicKey();
                String appCtx = proxy.getPackageName();
                result = proxy.operateSecurityKey(mode,
                        SecurityKeyProxy.OperateType.EXPORT_KEY.ordinal(), 0, keyType,
                        appCtx, 0, dataPkg, null);
                ++tryTimes;
            } while (this.shouldRetry(21319, tryTimes, result));

            if (result.code == 0) {
                retResult = result.data;
                if (retResult == null) {
                    throw SecurityKeyErrors.loggedForState(this.state, "exportKey operateData is null", "security storage read error", 1000);
                }
            } else {
                CipherLog.error(this.state, "exportKey error: " + result.code);
                // Codes -16 and -26 are logged but not thrown, so for them the method returns
                // null.
                if(result.code != -16 && result.code != -26) {
                    throw new SecurityKeyException("security storage read error", result.code);
                }
            }

            CipherLog.info(this.state, "exportKey consume time: " + (System.currentTimeMillis() - consumeTs));
            return retResult;
        }
    }

    /**
     * Signs in the given mode after capping input at 204800 bytes (code 140) and requiring key
     * type 2. It sends the input to the proxy as a SIGN operation and tags the packet with encrypt
     * type 9.
     */
    public byte[] signInternal(byte[] input, int cipherMode) throws SecurityKeyException {
        long consumeTs = System.currentTimeMillis();
        String pkh = this.buildKeyPrefix(cipherMode);
        if(input == null) {
            throw SecurityKeyErrors.loggedForState(this.state, "sign input data is null", "invalid input params!", 102);
        } else if(input.length > 204800) {
            CipherLog.error(this.state, "sign input data length " + input.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 140);
        } else if(!this.isKeyAvailable(2)) {
            throw SecurityKeyErrors.loggedForState(this.state, "security key cipher is not available while s", "not available!", 101);
        } else {
            int tryTimes = 0;

            OperateResult result;
            do {
                SecurityKeyProxy proxy = this.state.proxy;
                String dataPkg = proxy.getSignaturePublicKey();
                String appCtx = proxy.getPackageName();
                // An empty array passes the checks above but gets a local -201 result here, which
                // shouldRetry counts as a failure. After two attempts the method throws -201;
                // because -201 is negative, the public sign methods may switch to soft mode and
                // try again.
                if (input.length != 0 && input.length <= 204800) {
                    result = proxy.operateSecurityKey(cipherMode,
                            SecurityKeyProxy.OperateType.SIGN.ordinal(), 0,
                            SecurityKeyProxy.KeyType.SK.ordinal(),
                            appCtx, 0, dataPkg, input);
                } else {
                    CipherLog.logError("SecurityKeyProxy", "input data error");
                    result = new OperateResult(-201);
                }
                ++tryTimes;
            } while (this.shouldRetry(21316, tryTimes, result));

            if (result.code != 0) {
                CipherLog.error(this.state, "sign error: " + result.code);
                throw new SecurityKeyException("sk sign error:", result.code);
            } else {
                byte[] retResult = result.data;
                int kv = result.keyVersion;
                if (retResult == null) {
                    throw SecurityKeyErrors.loggedForState(this.state, "sign operateData is null", "sk sign error:", 1000);
                } else {
                    CipherPacket builder = CryptoUtil2.createEntry(1);
                    builder.keyVersion = kv;
                    builder.encryptType = 9;
                    builder.data = retResult;
                    builder.packageName = pkh;
                    builder.toBytes();
                    retResult = builder.packet;
                    CipherLog.debug(this.state, "sign consume time: " + (System.currentTimeMillis() - consumeTs));
                    return retResult;
                }
            }
        }
    }

    /**
     * Decrypts a packet from the AES encrypt path. It needs key type 1 available, packet data of
     * at most 204816 bytes (code 121), a matching TEE key version and encrypt type 5 (otherwise
     * 154). The proxy gets the mode and key version stored in the packet, not the instance's
     * current mode.
     */
    @Override
    public byte[] aesDecrypt(byte[] input) throws SecurityKeyException {
        long consumeTs = System.currentTimeMillis();
        if(input == null) {
            throw SecurityKeyErrors.loggedForState(this.state, "aesDecrypt input data is null", "invalid input params!", 102);
        } else if(!this.isKeyAvailable(1)) {
            throw SecurityKeyErrors.loggedForState(this.state, "security key cipher is not available while aD", "not available!", 101);
        } else {
            // Spacing rule shared with checkEncryptInput: if the last AES operation was 7 ms ago,
            // this sleeps 13 ms so calls stay 20 ms apart; an interrupt is logged and the call
            // goes on.
            if(consumeTs > this.state.lastOperateTime) {
                long lastTime = consumeTs - this.state.lastOperateTime;
                if(lastTime < 20L) {
                    try {
                        Thread.sleep(20L - lastTime);
                    } catch (InterruptedException e) {
                        VLog.e(TAG, "Error: " + e.getMessage(), e);
                    }
                }
            }

            CipherPacket packet = CipherPacket.parse(input);
            if(packet.data.length > 204816) {
                CipherLog.error(this.state, "aesDecrypt input data length " + packet.data.length + " max length:204816");
                throw new SecurityKeyException("input length > 200k + 16", 121);
            } else {
                this.checkKeyVersion(packet, 1, "aesDecrypt");
                if(5 != packet.encryptType) {
                    CipherLog.error(this.state, "aesDecrypt decrypt type " + packet.encryptType + " is not supported");
                    throw new SecurityKeyException("encrypt type of data is not supported", 154);
                } else {
                    int cipherVer = 0;

                    OperateResult result;
                    do {
                        result = this.state.proxy.decrypt(packet.getCipherMode(),
                                SecurityKeyProxy.EncryptType.AES.ordinal(),
                                SecurityKeyProxy.KeyType.EK.getId(),
                                packet.keyVersion, packet.data);
                        ++cipherVer;
                    } while (this.shouldRetry(21313, cipherVer, result));

                    if (result.code != 0) {
                        this.logOperationError(result, packet, 1, "aesDecrypt");
                        throw new SecurityKeyException("aes decrypt error", result.code);
                    } else {
                        byte[] retResult = result.data;
                        if (retResult == null) {
                            throw SecurityKeyErrors.loggedForState(this.state, "aesDecrypt operateData is null", "aes decrypt error", 1000);
                        } else {
                            CipherLog.debug(this.state, "aesDecrypt consume time: " + (System.currentTimeMillis() - consumeTs));
                            this.state.lastOperateTime = System.currentTimeMillis();
                            return retResult;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only packets made in TEE mode (2) are checked; others return at once. On a mismatch with the
     * local TEE version for the type, it throws 153 when auto update is off. Otherwise it fetches
     * that key from the server, throws 155 if the update returns false, and throws 153 if the
     * versions still differ. Example: a type-1 packet with version 3 against local low byte 2
     * triggers an update; if the refreshed low byte becomes 3, the caller proceeds.
     */
    public void checkKeyVersion(CipherPacket packet, int keyType, String logTag) throws SecurityKeyException {
        if (packet.getCipherMode() != 2) {
            return;
        }
        if(packet.getCipherMode() == 2) {
            int localVer = unpackVersion(this.teeKeyVersion, keyType);
            if (packet.keyVersion != localVer) {
                StringBuilder builder = new StringBuilder(logTag + " key version is not match current:");
                CipherLog.warn(this.state, builder.append(this.state.getKeyVersion(keyType)).append(" target:").append(packet.keyVersion).toString());
                CipherLog.warn(this.state, logTag + " Please check env info. machine's env:" + CipherPacket.envToString(this.state.getKeyVersion(keyType)) + ". but cipher's env:" + CipherPacket.envToString(packet.keyVersion));
                if (!this.autoUpdateKey) {
                    throw new SecurityKeyException("security key not match", 153);
                }

                // keyType is passed as the key mask; since the types are the single bits 1, 2 and
                // 4, only that key is requested, with forceUpdate set. storeKeyData's full sync
                // refreshes teeKeyVersion for the recheck below.
                if (!this.updateKeyFromServer(keyType, true)) {
                    CipherLog.error(this.state, logTag + " update key fail");
                    throw new SecurityKeyException("update key fail", 155);
                }

                if (packet.keyVersion != unpackVersion(this.teeKeyVersion, keyType)) {
                    CipherLog.error(this.state, logTag + " key version still not match after sync key with server");
                    throw new SecurityKeyException("security key not match", 153);
                }
            }
        }
    }

    /**
     * Requires key type 2, packet data of at most 256 bytes (code 131), a matching TEE version and
     * encrypt type 6 or 7; type 7 is what rsaEncryptInternal writes.
     */
    @Override
    public byte[] rsaDecrypt(byte[] input) throws SecurityKeyException {
        long consumeTs = System.currentTimeMillis();
        if(input == null) {
            throw SecurityKeyErrors.loggedForState(this.state, "rsaDecrypt input data is null", "invalid input params!", 102);
        } else if(!this.isKeyAvailable(2)) {
            throw SecurityKeyErrors.loggedForState(this.state, "security key cipher is not available rD", "not available!", 101);
        } else {
            CipherPacket packet = CipherPacket.parse(input);
            if(packet.data.length > 256) {
                CipherLog.error(this.state, "rsaDecrypt input data length:" + packet.data.length + " max length:256");
                throw new SecurityKeyException("input length > 256", 131);
            } else {
                this.checkKeyVersion(packet, 2, "rsaDecrypt");
                if(6 == packet.encryptType || 7 == packet.encryptType) {
                    int cipherVer = 0;
                    OperateResult result;
                    do {
                        result = this.state.proxy.decrypt(packet.getCipherMode(),
                                SecurityKeyProxy.EncryptType.RSA.ordinal(),
                                SecurityKeyProxy.KeyType.SK.getId(),
                                packet.keyVersion, packet.data);
                        ++cipherVer;
                    } while (this.shouldRetry(21315, cipherVer, result));

                    if (result.code != 0) {
                        this.logOperationError(result, packet, 2, "rsaDecrypt");
                        throw new SecurityKeyException("rsa decrypt error", result.code);
                    } else {
                        byte[] retResult = result.data;
                        if (retResult == null) {
                            throw SecurityKeyErrors.loggedForState(this.state, "rsaDecrypt operateData is null", "rsa decrypt error", 1000);
                        } else {
                            CipherLog.debug(this.state, "rsaDecrypt consume time: " + (System.currentTimeMillis() - consumeTs));
                            return retResult;
                        }
                    }
                } else {
                    CipherLog.error(this.state, "rsaDecrypt decrypt type " + packet.encryptType + " is not supported");
                    throw new SecurityKeyException("encrypt type of data is not supported", 154);
                }
            }
        }
    }

    /**
     * Returns true or throws: a failed verification surfaces as a SecurityKeyException carrying
     * the proxy's code, never as false. The signature must be a packet whose data is exactly 256
     * bytes and whose encrypt type is 9 or 10.
     */
    @Override
    public boolean signatureVerify(byte[] data, byte[] sign) throws SecurityKeyException {
        long consumeTs = System.currentTimeMillis();
        if(data != null && sign != null) {
            if(data.length > 204800) {
                CipherLog.error(this.state, "signatureVerify input data length " + data.length + " max length:204800");
                throw new SecurityKeyException("input length > 200k", 141);
            } else if(!this.isKeyAvailable(4)) {
                throw SecurityKeyErrors.loggedForState(this.state, "security key cipher is not available while v", "not available!", 101);
            } else {
                CipherPacket packet = CipherPacket.parse(sign);
                if(packet.data.length != 256) {
                    CipherLog.error(this.state, "signatureVerify length: " + packet.data.length + " must equals 256");
                    throw new SecurityKeyException("sign length != 256", 142);
                } else {
                    this.checkKeyVersion(packet, 4, "signatureVerify");
                    if (10 != packet.encryptType && 9 != packet.encryptType) {
                        CipherLog.error(this.state, "signatureVerify decrypt type " + packet.encryptType + "is not supported");
                        throw new SecurityKeyException("encrypt type of data is not supported", 154);
                    } else {
                        // The proxy receives the data followed by the signature bytes; for 100
                        // bytes of data the buffer is 356 bytes with the signature at offset 100.
                        // The 205056 limit below is the 204800 data cap plus 256.
                        int totalLength = data.length + packet.data.length;
                        byte[] opToVerify = new byte[totalLength];
                        System.arraycopy(data, 0, opToVerify, 0, data.length);
                        System.arraycopy(packet.data, 0, opToVerify, data.length, packet.data.length);
                        int tryTimes = 0;

                        OperateResult result;
                        do {
                            SecurityKeyProxy proxy = this.state.proxy;
                            int mode = packet.getCipherMode();
                            String dataPkg = proxy.getSignaturePublicKey();
                            String appCtx = proxy.getPackageName();
                            if (totalLength != 0 && totalLength <= 205056) {
                                result = proxy.operateSecurityKey(mode,
                                        SecurityKeyProxy.OperateType.VERIFY.ordinal(), 0,
                                        SecurityKeyProxy.KeyType.VK.ordinal(),
                                        appCtx, packet.keyVersion,
                                        dataPkg, opToVerify);
                            } else {
                                CipherLog.logError("SecurityKeyProxy", "input data error");
                                result = new OperateResult(-201);
                            }
                            ++tryTimes;
                        } while (this.shouldRetry(21317, tryTimes, result));

                        if (result.code != 0) {
                            this.logOperationError(result, packet, 4, "signatureVerify");
                            throw new SecurityKeyException("sign verify error ", result.code);
                        } else {
                            CipherLog.debug(this.state, "signatureVerify consume time: " + (System.currentTimeMillis() - consumeTs));
                            return true;
                        }
                    }
                }
            }
        } else {
            throw SecurityKeyErrors.loggedForState(this.state, "signatureVerify input data is null", "invalid input params!", 102);
        }
    }

    /**
     * Shared precheck for AES encryption and the fast sign methods. Key type 1 must be available
     * (101), then the 20 ms spacing is enforced; after that, null input gives 102 and more than
     * 204800 bytes gives 120. Because availability is checked first, a null input on an unusable
     * key reports 101.
     */
    public void checkEncryptInput(byte[] input) throws SecurityKeyException {
        long currentTime = System.currentTimeMillis();
        boolean isAvaiable = this.isKeyAvailable(1);
        if(!isAvaiable) {
            throw SecurityKeyErrors.loggedForState(this.state, "security key cipher is not available while aE", "not available!", 101);
        } else {
            // 与上次AES操作至少间隔20ms
            if(currentTime > this.state.lastOperateTime) {
                long diff = currentTime - this.state.lastOperateTime;
                if(diff < 20L) {
                    try {
                        Thread.sleep(20L - diff);
                    } catch (InterruptedException e) {
                        VLog.e(TAG, "Error: " + e.getMessage(), e);
                    }
                }
            }

            if(input == null) {
                throw SecurityKeyErrors.loggedForState(this.state, "aesEncrypt input data is null", "invalid input params!", 102);
            } else if(input.length > 204800) {
                CipherLog.error(this.state, "aesEncrypt input data length " + input.length + " max length:204800");
                throw new SecurityKeyException("input length > 200k", 120);
            }
        }
    }

    /**
     * Adds device and packet details only for codes that SecurityKeyException reports as
     * key-version mismatches. The getKeyVersion and getCurCipherMode calls used here can switch
     * the instance to soft mode as a side effect.
     */
    public void logOperationError(OperateResult result, CipherPacket packet, int keyType, String opName) {
        StringBuilder log = new StringBuilder(opName);
        log.append(" error: ").append(result.code);
        if(SecurityKeyException.keyVersionNotMatched(result.code)) {
            log.append(" Please check env info ");
            int kv = this.getKeyVersion(keyType);
            StringBuffer sb = new StringBuffer();
            sb.append("{device kt= " + keyType + ", kv=" + kv);
            sb.append(", mode= ");
            int mode = this.getCurCipherMode();
            sb.append(mode);
            if(mode == 3) {
                sb.append("-Soft");
            } else if(mode == 2) {
                sb.append("-TEE, env= ");
                sb.append(CipherPacket.envToString(this.getKeyVersion(keyType)));
            }
            sb.append("}");
            log.append(sb.toString());
            log.append(packet.toString());
        }
        CipherLog.error(this.state, log.toString());
    }

    /**
     * Recomputes the fast signature over the hash of input and compares only the data bytes of the
     * two packets; key version, type and prefix in the headers are not compared. Action 21322 is
     * the one shouldRetry does not report.
     */
    @Override
    public boolean signatureVerifyFast(byte[] input, byte[] sign) throws SecurityKeyException {
        byte[] signResult = null;
        try {
            this.checkEncryptInput(input);
            signResult = this.signFastInternal(CipherLog.hashString(input).getBytes(),
                    this.state.realCipherMode, 21322);
        } catch (SecurityKeyException ex) {
            if(this.shouldSwitchToSoft(ex.getErrorCode()) && this.switchToSoftMode()) {
                CipherLog.warn(this.state, "Aes Encrypt Auto Switch to Soft Mode");
                this.checkEncryptInput(input);
                signResult = this.signFastInternal(CipherLog.hashString(input).getBytes(),
                        this.state.realCipherMode, 21322);
            } else {
                throw ex;
            }
        }

        // Both byte arrays are parsed as packets, so sign must have packet form, as signFast
        // produces, for its data bytes to line up.
        CipherPacket packet1 = CipherPacket.parse(signResult);
        CipherPacket packet2 = CipherPacket.parse(sign);
        return Arrays.equals(packet1.data, packet2.data);
    }

    /**
     * Encrypts the bytes of CipherLog.hashString(input) with the AES EK key, giving a packet
     * tagged 17; the raw input must still pass checkEncryptInput. The fallback to soft mode
     * follows the same rule as aesEncrypt.
     */
    @Override
    public byte[] signFast(byte[] input) throws SecurityKeyException {
        byte[] result = null;
        try {
            this.checkEncryptInput(input);
            result = this.signFastInternal(CipherLog.hashString(input).getBytes(),
                    this.state.realCipherMode, 21321);
        } catch (SecurityKeyException ex) {
            if(this.shouldSwitchToSoft(ex.getErrorCode()) && this.switchToSoftMode()) {
                CipherLog.warn(this.state, "Aes Encrypt Auto Switch to Soft Mode");
                this.checkEncryptInput(input);
                result = this.signFastInternal(CipherLog.hashString(input).getBytes(),
                        this.state.realCipherMode, 21321);
            } else {
                throw ex;
            }
        }
        return result;
    }

    /**
     * Same flow as aesEncryptInternal, but the caller's action code is used for reporting and the
     * encrypt type is fixed at 17; it also stamps lastOperateTime.
     */
    public byte[] signFastInternal(byte[] input, int cipherMode, int msgType) throws SecurityKeyException {
        long consumeTs = System.currentTimeMillis();
        String pkh = this.buildKeyPrefix(cipherMode);
        int tryTimes = 0;
        OperateResult result;
        byte[] retResult;
        do {
            result = this.state.proxy.encrypt(cipherMode, SecurityKeyProxy.EncryptType.AES.ordinal(),
                    SecurityKeyProxy.KeyType.EK.getId(), input);
            ++tryTimes;
        } while (this.shouldRetry(msgType, tryTimes, result));

        if (result.code != 0) {
            CipherLog.error(this.state, "signFastImpl error: " + result.code);
            throw new SecurityKeyException("aes encrypt error", result.code);
        } else {
            retResult = result.data;
            int kv = result.keyVersion;
            if (retResult == null) {
                throw SecurityKeyErrors.loggedForState(this.state, "signFastImpl operateData is null ", "aes encrypt error", 1000);
            } else {
                CipherPacket builder = CryptoUtil2.createEntry(1);
                builder.keyVersion = kv;
                builder.encryptType = 17;
                builder.data = retResult;
                builder.packageName = pkh;
                builder.toBytes();
                retResult = builder.packet;
                CipherLog.debug(this.state, "signFastImpl consume time: " + (System.currentTimeMillis() - consumeTs));
                this.state.lastOperateTime = System.currentTimeMillis();
                return retResult;
            }
        }
    }

    /**
     * Records the requested mode. Auto (1) resolves to TEE when supportsTee is set and to soft
     * otherwise; any other value becomes the real mode directly. The sync that follows may throw,
     * and it resets realCipherMode from the returned unique id.
     */
    @Override
    public boolean setCipherMode(int cipherMode) throws SecurityKeyException {
        CipherLog.debug(this.state, "switch mode of cipher to " + cipherMode);
        this.state.cipherMode = cipherMode;
        if(cipherMode == 1) {
            this.state.realCipherMode = this.supportsTee ? 2 : 3;
        } else {
            this.state.realCipherMode = cipherMode;
        }

        this.syncDeviceInfo(false);
        return true;
    }

    /**
     * Acts only in auto mode: it sets the real mode to soft and resyncs. If the sync throws, it
     * returns false and leaves realCipherMode at 3 with the old token. Outside auto mode it logs
     * and returns false.
     */
    public boolean switchToSoftMode() {
        boolean result = false;

        CipherLog.debug(this.state, "PlatformCipher internal switch mode of cipher to 3");
        if (this.state.cipherMode == 1) {
            this.state.realCipherMode = 3;

            try {
                this.syncDeviceInfo(false);
                result = true;
            } catch (SecurityKeyException e) {
                VLog.e(TAG, "Error: " + e.getMessage(), e);
            }
        } else {
            CipherLog.error(this.state, "Current mode is not auto");
        }

        return result;
    }

    /**
     * Allows the fallback only while running on TEE, and only for negative proxy codes or the
     * retryable codes; positive validation codes such as 101 or 130 do not qualify.
     */
    public boolean shouldSwitchToSoft(int errCode) {
        if (this.state.realCipherMode != 2) {
            return false;
        }
        return errCode < 0 || isRetryableError(errCode);
    }

    /**
     * Synchronized and with side effects: it may run a full sync, fetch keys from the server, or
     * move between TEE and soft mode. With auto update off, availability is simply a nonzero
     * version for the type.
     */
    public synchronized boolean isKeyAvailable(int keyType) throws SecurityKeyException {
        if(!this.ready) {
            this.syncDeviceInfo(true);
        }

        if(!this.autoUpdateKey) {
            // 在不自动更新密钥的情况
            return this.state.getKeyVersion(keyType) != 0;
        } else {
            if((this.state.realCipherMode == 2 || this.state.cipherMode == 3)
                    && this.state.getKeyVersion(keyType) != 0) {
                // TEE模式或指定为软件模式，且已经存在对应类型密钥，即密钥可用
                return true;
            } else {
                long currentTime = System.currentTimeMillis();
                int keyTypeMask = this.getKeyTypeMask();
                // On TEE with the key missing, the answer is whether a server fetch of every
                // missing type succeeds; that fetch can also throw.
                if(this.state.realCipherMode == 2) {
                    // 是TEE模式下，因缺少密钥没有使用的情况下再次尝试同步
                    CipherLog.warn(this.state, "Try to get key " + keyType + "again");
                    // This stamp is read only by the eight-hour check on the soft path.
                    this.state.lastUpdateTime = currentTime;
                    return this.updateKeyFromServer(keyTypeMask, false);
                } else {
                    // 自动模式下实际使用软件模式时更新密钥, 每8小时最多尝试一次
                    if(this.state.updateState == 1 && this.state.cipherMode == 1
                            && this.state.realCipherMode == 3
                            && currentTime - this.state.lastUpdateTime > 28800000L) {
                        // Reached only when updateState is 1, which fetchKeyFromServer sets after
                        // repeated retryable network failures, auto mode is running on soft, and
                        // more than 28800000 ms (eight hours) have passed since the last stamp.
                        CipherLog.info(this.state, "Auto try to get keyType " + keyType + " again");
                        boolean updateResult = false;

                        try {
                            // 变更为tee模式以选择对应位置发送同步请求及更新密钥
                            this.state.realCipherMode = 2;
                            // The real mode is set to TEE first so the sync and the fetch target
                            // TEE; on success, storeKeyData's full sync keeps TEE unless the
                            // unique id is "0000".
                            this.syncDeviceInfo(false);
                            updateResult = this.updateKeyFromServer(this.getKeyTypeMask(), false);
                        } catch (SecurityKeyException e) {
                            // A non-retryable error sets updateState 2, which stops further
                            // eight-hour attempts until a later retryable network failure sets it
                            // back to 1.
                            int errorCode = e.getErrorCode();
                            if(!isRetryableError(errorCode)) {
                                // 非可重试错误情况下避免反复进行重试
                                this.state.updateState = 2;
                            }
                        }

                        if(!updateResult) {
                            // 如果更新密钥失败则变更回软件模式并再次同步设备信息
                            this.state.lastUpdateTime = currentTime;
                            // After a failed attempt, the time was just stamped to restart the
                            // eight-hour wait; the mode returns to soft, and this resync can throw
                            // out of isKeyAvailable.
                            this.state.realCipherMode = 3;
                            this.syncDeviceInfo(false);
                        }
                    }

                    // The soft path answers true even when the version for this key type is 0.
                    return true;
                }
            }
        }
    }

    /**
     * Empty text returns false; otherwise the Base64 text is decoded and stored, so the method
     * returns true or throws.
     */
    @Override
    public boolean storeKey(String keyData) throws SecurityKeyException {
        if(TextUtils.isEmpty(keyData)) {
            return false;
        } else {
            byte[] keys = CipherLog.base64Decode(keyData);
            this.storeKeyData(keys);
            return true;
        }
    }

    /**
     * Writes keys through a TEE (mode 2) UPDATE operation with key mask 7, whatever the current
     * mode. Null or fewer than 32 bytes gives 103, and a proxy failure sets updateState 2 and
     * throws its code. Success runs a full sync, refreshing both packed key versions and the
     * token.
     */
    public void storeKeyData(byte[] keys) throws SecurityKeyException {
        if(keys != null && keys.length >= 32) {
            long consumeTs = System.currentTimeMillis();
            int tryTimes = 0;

            OperateResult result;
            do {
                SecurityKeyProxy proxy = this.state.proxy;
                String dataPkg = proxy.getSignaturePublicKey();
                String appCtx = proxy.getPackageName();
                result = proxy.operateSecurityKey(2,
                        SecurityKeyProxy.OperateType.UPDATE.ordinal(), 0, this.updateKeyType,
                        appCtx, 0, dataPkg, keys);
                ++tryTimes;
            } while (this.shouldRetry(21311, tryTimes, result));

            if (result.code != 0) {
                CipherLog.error(this.state, "updateKeyV2 error: " + result.code);
                this.state.updateState = 2;
                throw new SecurityKeyException("update key fail", result.code);
            } else {
                this.syncDeviceInfo(true);
                CipherLog.debug(this.state, "Save Key consume time: " + (System.currentTimeMillis() - consumeTs));
            }
        } else {
            throw SecurityKeyErrors.loggedForState(this.state, "storeKey: input keyData error", "update key fail", 103);
        }
    }

    /**
     * Fetches keys from a URL the caller supplies and stores them. An empty URL throws 602, a
     * device without TEE returns false, and no network throws 157.
     */
    @Override
    public boolean updateKeyFromBusinessServer(String url4GET) throws SecurityKeyException {
        if(TextUtils.isEmpty(url4GET)) {
            throw SecurityKeyErrors.logged(602, TAG, "updateKeyFromBusinessServer url4GET is empty", "Invalied url");
        } else if(!this.supportsTee) {
            CipherLog.error(this.state, "Update key fail: device is not supported tee");
            return false;
        } else if(!CipherLog.isNetworkAvailable(this.state.context)) {
            throw SecurityKeyErrors.logged(157, TAG, "updateKeyFromBusinessServer network is not Available",
                    "network is not Available");
        } else {
            CipherLog.debug(this.state, "Platform.updateKeyFromBusinessServer enter");
            // With key mask 0, buildUpdateKeyParams fails its 1-to-7 range check and returns null,
            // so the task receives null parameters together with the URL.
            byte[] keyData = this.fetchKeyFromServer(0, url4GET, false);
            this.storeKeyData(keyData);
            return true;
        }
    }

    @Override
    public boolean updateKey() throws SecurityKeyException {
        CipherLog.info(this.state, "Update all key");
        // Mask 7 requests key types 1, 2 and 4 at once.
        return this.updateKeyFromServer(7, false);
    }

    /**
     * The region comes from one system property, falling back to a second one when the first reads
     * "unknown" or "N". Only a region equal to "N" or starting with "CN" proceeds; a null context,
     * a null region or any other value logs and returns false. A permitted device still needs TEE
     * support (otherwise false) and network access (otherwise 157) before the fetch and store.
     */
    public boolean updateKeyFromServer(int keymask, boolean forceUpdate) throws SecurityKeyException {
        synchronized(this) {
            CipherLog.debug(this.state, "Update key " + keymask + ", autoUpdateKey " + this.autoUpdateKey);
            Context context = this.state.context;
            if(context != null) {
                String customRegion = UpdateKeyTask.getSystemProperty(context, "ro.product.country.region");
                if("unknown".equals(customRegion) || "N".equals(customRegion)) {
                    customRegion = UpdateKeyTask.getSystemProperty(context, "ro.product.customize.bbk");
                }
                CipherLog.verbose("countryCode:" + customRegion);

                if(customRegion != null && ("N".equals(customRegion) || customRegion.startsWith("CN"))) {
                    if(!this.supportsTee) {
                        CipherLog.error(this.state, "Update key fail: device is not supported tee");
                        return false;
                    }
                    if(!CipherLog.isNetworkAvailable(this.state.context)) {
                        CipherLog.logError(TAG, "updateKey network is not Available");
                        throw new SecurityKeyException("network is not Available", 157);
                    }
                    byte[] keys = this.fetchKeyFromServer(keymask, (String)null, forceUpdate);
                    this.storeKeyData(keys);
                    return true;
                }
            }
            CipherLog.error(this.state, "Not Allowed to Update key from F machine");
            return false;
        }
    }

    /**
     * Makes at most two network attempts. A non-retryable error is thrown at once, while a
     * retryable one is retried. If the second attempt fails the same way, updateState is set to 1
     * before throwing, which enables the eight-hour attempt in isKeyAvailable. Unexpected
     * exceptions become 171 and a null result becomes 172.
     */
    public byte[] fetchKeyFromServer(int keymask, String url, boolean forceUpdate) throws SecurityKeyException {
        long start = System.currentTimeMillis();
        int retryCnt = 0;

        byte[] result;
        do {
            result = null;
            ++retryCnt;

            try {
                result = this.requestKeyFromNetwork(keymask, url, forceUpdate);
            } catch (SecurityKeyException e) {
                // Each failed attempt is reported with its attempt number and error code.
                CipherLog.report(this.state.context, this.state.realCipherMode, retryCnt, 21311, e.getErrorCode(), e.getMessage());
                CipherLog.error(this.state, "update key network occur exception:" + e.getErrorCode());
                if (!isRetryableError(e.getErrorCode()) || retryCnt == 2) {
                    if (isRetryableError(e.getErrorCode())) {
                        this.state.updateState = 1;
                    }

                    throw e;
                }

                // retryCnt is always 1 here, since a retryable failure on attempt 2 threw above,
                // so the loop continues.
                if (retryCnt <= 2) {
                    continue;
                }
                result = null;
            } catch (Exception e) {
                CipherLog.report(this.state.context, this.state.realCipherMode, retryCnt, 21311, 1000, "");
                CipherLog.exception(this.state, "update key network occur Error:" + e.getMessage(), e);
                throw new SecurityKeyException("update key fail", 171);
            }

            CipherLog.debug(this.state, "Get key from server consume time: " + (System.currentTimeMillis() - start));
            if(result == null) {
                throw SecurityKeyErrors.loggedForState(this.state, "update key network keyData is null", "update key fail", 172);
            }
            break;
        } while (true);

        return result;
    }

    /**
     * Runs UpdateKeyTask on a new thread and waits up to 3000 ms for the result. A timeout gives
     * 161, which is retryable, so fetchKeyFromServer tries once more; any other failure to get the
     * result gives 1000. An unsuccessful response rethrows the task's own exception if it has one,
     * else 1000, and a successful response without keys also gives 1000.
     */
    public byte[] requestKeyFromNetwork(int keymask, String url, boolean isFirst) throws SecurityKeyException {
        UpdateKeyTask task = new UpdateKeyTask(this.state, this.buildUpdateKeyParams(keymask), url,
                isFirst, SDKCipherConfig.cacheUpdateKeyResponse, SDKCipherConfig.cacheResponseMaxTime);
        FutureTask futureTask = new FutureTask(task);
        (new Thread(futureTask)).start();
        UpdateKeyResponse result = null;

        try {
            result = (UpdateKeyResponse)futureTask.get(3000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            CipherLog.exception(this.state, "update key network timeout:" + e.getMessage(), e);
            throw new SecurityKeyException("update key time out", 161);
        } catch (Exception e) {
            CipherLog.exception(this.state, "update key network error:" + e.getMessage(), e);
            throw new SecurityKeyException("update key fail", 1000);
        }

        if(result == null) {
            throw SecurityKeyErrors.loggedForState(this.state, "update key network return null", "update key fail", 1000);
        } else if(!result.success) {
            SecurityKeyException keyData = result.exception;
            if(keyData != null) {
                CipherLog.error(this.state, "update key network occur exception");
                throw keyData;
            } else {
                throw SecurityKeyErrors.loggedForState(this.state, "update key network occur unkown error", "update key fail", 1000);
            }
        } else {
            byte[] keyData = result.keys;
            if(keyData == null) {
                throw SecurityKeyErrors.loggedForState(this.state, "update key network keys is null", "update key fail", 1000);
            } else {
                return keyData;
            }
        }
    }

    /**
     * Builds the mask of key types whose version is 0: bit 1 for type 1, bit 2 for type 2, bit 4
     * for type 4. With versions 5, 0 and 3 for types 1, 2 and 4 the mask is 2; with all three
     * missing it is 7.
     */
    public int getKeyTypeMask() {
        int mask = 1;
        if(this.state.getKeyVersion(1) != 0) {
            mask = 0;
        }

        if(this.state.getKeyVersion(2) == 0) {
            mask |= 2;
        }

        if(this.state.getKeyVersion(4) == 0) {
            mask |= 4;
        }

        return mask;
    }

    @Override
    public boolean isAutoUpdateKey() {
        return this.autoUpdateKey;
    }

    @Override
    public boolean setAutoUpdateKey(boolean auto) {
        String msg = "setAutoUpdateKey  " + auto;
        CipherLog.debug(this.state, msg);
        this.autoUpdateKey = auto;
        return this.autoUpdateKey;
    }

    /**
     * Queries key info for both modes on a full sync, otherwise only for the current real mode,
     * then picks which result defines the state.
     */
    public void syncDeviceInfo(boolean getAll) throws SecurityKeyException {
        synchronized(this) {
            int svr = this.state.realCipherMode;
            CipherLog.debug(this.state, "sync device information getAll=" + getAll + ",realCipherMode=" + svr);

            OperateResult ret = null;
            OperateResult ret1 = null;
            if(getAll) {
                // 同步设备所有信息
                ret1 = this.fetchTeeKeyInfo();
                ret = this.fetchSoftKeyInfo();
            } else if(svr == 2) {
                // 同步TEE模式
                ret1 = this.fetchTeeKeyInfo();
            } else {
                // 同步软件模式
                ret = this.fetchSoftKeyInfo();
            }

            OperateResult fetchRet = null;
            // In auto mode, a missing TEE result or one that shouldSwitchToSoft accepts moves to
            // soft mode, reusing or fetching the soft result. Because realCipherMode still reads 2
            // here, that check depends only on the code being negative or retryable.
            if(svr == 2) {
                if(this.state.cipherMode == 1
                        && (ret1 == null || this.shouldSwitchToSoft(ret1.code))) {
                    // 自动模式下TEE信息获取失败时切换到软件模式
                    this.state.realCipherMode = 3;
                    if(ret == null) {
                        ret = this.fetchSoftKeyInfo();
                    }
                    fetchRet = ret;
                } else {
                    fetchRet = ret1;
                }
            } else if(svr == 3 && ret != null) {
                fetchRet = ret;
            }

            // Any real mode other than 2 or 3 leaves fetchRet null and throws 1000, as does TEE
            // mode outside auto with a missing TEE result.
            if(fetchRet == null) {
                String errMsg = "realCipherMode=" + SecurityKeyCipher.modeToString(this.state.realCipherMode)
                        + ",mCipherMode=" + SecurityKeyCipher.modeToString(this.state.cipherMode)
                        + ",getAll=" + getAll;
                CipherLog.error(this.state, "Get device information return null," + errMsg);
                throw new SecurityKeyException("init failed!", 1000);
            } else if(fetchRet.code != 0) {
                String errMsg = "Get device information error: " + fetchRet.code + ",realCipherMode="
                        + SecurityKeyCipher.modeToString(this.state.realCipherMode)
                        + ",mCipherMode=" + SecurityKeyCipher.modeToString(this.state.cipherMode)
                        + ",getAll=" + getAll;
                CipherLog.error(this.state, errMsg);
                throw new SecurityKeyException("init failed!", fetchRet.code);
            } else {
                // The real mode comes from the result: the unique id "0000" selects soft and any
                // other id selects TEE, whichever mode was queried.
                if(fetchRet.uniqueId.equals("0000")) {
                    this.state.realCipherMode = 3;
                } else {
                    this.state.realCipherMode = 2;
                }

                this.state.uniqueId = fetchRet.uniqueId;
                // For the "0000" id, a replacement is read reflectively from the proxy object; a
                // null or empty answer keeps "0000".
                if (this.state.uniqueId.equals("0000")) {
                    SecurityKeyProxy proxy = this.state.proxy;
                    Object keystoreId = CipherLog.invokeMethod((String) proxy.proxyClassName, "vivoKeystoreGetUniqueID",
                            proxy.proxyObject, new Class[0], new Object[0]);
                    String teeDeviceId;
                    if (keystoreId == null) {
                        teeDeviceId = "";
                    } else {
                        teeDeviceId = (String) keystoreId;
                    }
                    if (!TextUtils.isEmpty(teeDeviceId)) {
                        this.state.uniqueId = teeDeviceId;
                    }
                }

                this.state.deviceKeyVersion = fetchRet.keyVersion;
                this.state.appSignHash = CipherLog.formatSignHash(fetchRet.appSignature);
                // The token is the key prefix for the mode just chosen, so it changes whenever a
                // sync changes the real mode.
                String pkh = this.buildKeyPrefix(this.state.realCipherMode);
                this.state.token = pkh;
                this.ready = true;
            }
        }
    }

    /**
     * Needs a TEE unique id, a key tag, a key type from 1 to 7 and an app signature hash;
     * otherwise it logs and returns null. Values are URL-encoded as UTF-8 and joined as key=value
     * pairs with &, and the trailing & is removed. Pair order follows HashMap iteration and is not
     * fixed. Any exception while encoding returns null.
     */
    public String buildUpdateKeyParams(int keyType) {
        StringBuffer buffer = null;
        if(!TextUtils.isEmpty(this.state.teeUniqueId) && !TextUtils.isEmpty(this.state.keyTag) && keyType > 0 && keyType <= 7 && !TextUtils.isEmpty(this.state.appSignHash)) {
            HashMap params = new HashMap();
            params.put("uid", this.state.teeUniqueId);
            params.put("kt", this.state.keyTag);
            params.put("ktp", String.valueOf(keyType));
            params.put("pkh", this.state.appSignHash);
            Context context = this.state.context;
            String customRegion = UpdateKeyTask.getSystemProperty(context, "ro.product.country.region");
            // Same region lookup and fallback as updateKeyFromServer.
            if("unknown".equals(customRegion) || "N".equals(customRegion)) {
                customRegion = UpdateKeyTask.getSystemProperty(context, "ro.product.customize.bbk");
            }

            params.put("cc", customRegion);
            buffer = new StringBuffer();

            try {
                Iterator iterator = params.entrySet().iterator();
                while(iterator.hasNext()) {
                    Entry entry = (Entry)iterator.next();
                    buffer.append((String)entry.getKey());
                    buffer.append("=");
                    buffer.append(URLEncoder.encode((String)entry.getValue(), "utf-8"));
                    buffer.append("&");
                }
                buffer.deleteCharAt(buffer.length() - 1);
            } catch (Exception ex) {
                CipherLog.exception(this.state, "Build request data Error: " + ex.getMessage(), ex);
                return null;
            }
        } else {
            CipherLog.error(this.state, "Request(update key) params: id=" + this.state.uniqueId + ";packageName=" + this.state.token
                    + ";keyType=" + keyType + ";appSignHash=" + this.state.appSignHash);
            return null;
        }
        return buffer.toString();
    }

    /**
     * Outside TEE, the low byte of softKeyVersion picks the prefix: 2 or more gives
     * "jnisgmain_v2@" before the key tag, below that "jnisgmain@". For example softKeyVersion
     * 0x0102 has low byte 2 and takes the v2 form.
     */
    public String buildKeyPrefix(int cipherMode) {
        String pkh;
        // 针对为TEE模式情况下无需判断版本号使用keyTag内容作为pkh
        if (cipherMode == 2) {
            pkh = this.state.keyTag;
        } else {
            int k = this.softKeyVersion;
            int v8 = k & 255;
            if (v8 >= 2) {
                pkh = "jnisgmain_v2@" + this.state.keyTag;
            } else {
                pkh = "jnisgmain@" + this.state.keyTag;
            }
        }
        return pkh;
    }

    /**
     * Queries GET_UNIQUE_ID in mode 3 with at most two attempts, and each success stores the
     * packed soft key versions. The result is returned even on failure so syncDeviceInfo can judge
     * it.
     */
    public OperateResult fetchSoftKeyInfo() {
        int tryTimes = 0;
        OperateResult result;
        do {
            SecurityKeyProxy proxy = this.state.proxy;
            String dataPkg = proxy.getSignaturePublicKey();
            String appCtx = proxy.getPackageName();
            result = proxy.operateSecurityKey(3,
                    SecurityKeyProxy.OperateType.GET_UNIQUE_ID.ordinal(), 0,
                    0, appCtx, 0, dataPkg, null);
            if (result.code == 0) {
                this.softKeyVersion = result.keyVersion;
            }
            ++tryTimes;
        } while (this.shouldRetry(21310, tryTimes, result));
        return result;
    }

    /**
     * Same query in mode 2. Success stores the TEE versions, and a non-empty unique id marks TEE
     * support and keeps that id for update requests.
     */
    public OperateResult fetchTeeKeyInfo() {
        int tryTimes = 0;
        OperateResult result;
        do {
            SecurityKeyProxy proxy = this.state.proxy;
            String dataPkg = proxy.getSignaturePublicKey();
            String appCtx = proxy.getPackageName();
            result = proxy.operateSecurityKey(2,
                    SecurityKeyProxy.OperateType.GET_UNIQUE_ID.ordinal(), 0,
                    0, appCtx, 0, dataPkg, null);
            if (result.code == 0) {
                this.teeKeyVersion = result.keyVersion;
                String teeDeviceId = result.uniqueId;
                if (!TextUtils.isEmpty(teeDeviceId)) {
                    this.supportsTee = true;
                    this.state.teeUniqueId = teeDeviceId;
                }
            }
            ++tryTimes;
        } while (this.shouldRetry(21310, tryTimes, result));
        return result;
    }

    /**
     * Retryable codes are 156, 157 and 161 through 172; they drive network retries in
     * fetchKeyFromServer, the soft fallback in shouldSwitchToSoft, and updateState in
     * isKeyAvailable.
     */
    public static boolean isRetryableError(int errorCode) {
        return errorCode == 162 || errorCode == 157 || errorCode == 161
                || errorCode == 163 || errorCode == 156 || errorCode == 166
                || errorCode == 167 || errorCode == 164 || errorCode == 168
                || errorCode == 169 || errorCode == 170 || errorCode == 171
                || errorCode == 172 || errorCode == 165;
    }

    /**
     * Reports every attempt except for action 21322, and requests another attempt only after a
     * failed first one. Each loop therefore calls the proxy at most twice: tryTimes 1 with a
     * nonzero code retries, tryTimes 2 stops.
     */
    public boolean shouldRetry(int action, int tryTimes, OperateResult result) {
        CipherState svr = this.state;
        int errCode = result.code;
        if (action != 21322) {
            CipherLog.report(svr.context, svr.realCipherMode, tryTimes, action, errCode, "");
        }

        boolean needRetry = false;
        if(errCode != 0) {
            CipherLog.error(svr, "Actiontype " + CipherLog.actionName(action) + "error: " + errCode);
            if(tryTimes < 2) {
                needRetry = true;
            }
        }
        return needRetry;
    }
}
