/*
 * Exposes one facade for encryption, decryption, signing and verification, and routes each call to
 * one of two back ends: an SDK implementation in mSdkCipher, or a platform cipher reached through
 * a dynamic proxy in mPlatformCipher. mCipher points at whichever is active. getInstance builds
 * and caches one instance per package and token, reads the token to pick a mode, and applies it
 * through a TEE, then SOFT, then SDK fallback chain. In AUTO mode several calls can permanently
 * move mCipher to the SDK cipher after a failure or an unusable key. Higher-level helpers turn
 * maps, JSON strings and URLs into Base64 jvq_sign and jvq_param fields, and failures are reported
 * through CipherLog with the active mode.
 */
package com.vivo.seckeysdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.activity.result.SecurityKeyErrors;

import app.securitykey.PlatformCipher;
import app.securitykey.PlatformCipherProxy;

import com.vivo.seckeysdk.platform.IPlatformCipher;
import com.vivo.seckeysdk.utils.ISecurityKeyCipher;
import com.vivo.seckeysdk.utils.SDKCipherConfig;
import com.vivo.seckeysdk.utils.SDKCipherNative;
import com.vivo.seckeysdk.utils.SecurityKeyCipherImpl;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import seckey.CipherEntry;
import seckey.CipherLog;
import app.security.crypto.CipherPacket;

import app.display.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

/**
 * 安全加解密SDK工作入口。 <br/>
 **/
public class SecurityKeyCipher {
    /**
     * RSA加密接口最大数据长度
     */
    public static final int RSA_ENCRYPT_DATA_SIZE_MAX = 245;
    /**
     * AES加密接口最大数据长度
     */
    public static final int AES_ENCRYPT_DATA_SIZE_MAX = 204800;
    /**
     * 签名接口最大支持待签名数据长度
     */
    public static final int SIGN_SIGNED_DATA_SIZE_MAX = 204800;
    /**
     * 验签接口最大支持待签名数据长度
     */
    public static final int SIGN_VERIFY_DATA_SIZE_MAX = 204800;

    /**
     * 2KB
     */
    public static final int SECURITY_DATA_SIZE_MAX = 2048;
    /**
     * 16 bytes larger than AES_ENCRYPT_DATA_SIZE_MAX (204816 - 204800).
     */
    public static final int AES_DECRYPT_DATA_SIZE_MAX = 204816;
    /**
     * RSA解密接口最大数据长度
     */
    public static final int RSA_DECRYPT_DATA_SIZE_MAX = 256;
    /**
     * 签名数据长度
     */
    public static final int SIGN_DATA_SIZE = 256;
    /**
     * 密钥类型：协商密钥
     */
    public static final int KEY_TYPE_EK = 1;
    /**
     * 密钥类型：签名密钥
     */
    public static final int KEY_TYPE_SK = 2;
    /**
     * 密钥类型：验签密钥
     */
    public static final int KEY_TYPE_VK = 4;
    /**
     * 密钥版本1
     */
    public static final int KEY_VERSION_1 = 0x01;
    /**
     * 密钥版本2
     */
    public static final int KEY_VERSION_2 = 0x02;
    /**
     * 密钥版本6
     */
    public static final int KEY_VERSION_6 = 0x06;
    /**
     * Aliased to KEY_VERSION_6, so it keeps tracking the highest version constant declared here.
     */
    public static final int KEY_VERSION_MAX = KEY_VERSION_6;

    /**
     * Base64编码标志
     */
    public static final int BASE64_FLAG = 11;

    /**
     * 软加密模式
     */
    public static final int SK_MODE_SOFT = 3;
    /**
     * SDK模式
     */
    public static final int SK_MODE_SDK = 4;
    /**
     * TEE模式
     */
    public static final int SK_MODE_TEE = 2;
    /**
     * 改加密模式下，SDK根据运行环境自动选择加密模式
     */
    public static final int SK_MODE_AUTO = 1;
    /**
     * 固定密钥模式
     */
    public static final int SK_MODE_FIXED = 6;
    /**
     * 随机AES密钥模式
     */
    public static final int SK_MODE_RANDOM_AES = 8;
    /**
     * 客户端模式未知。
     */
    public static final int SK_MODE_UNKOWN = 7;

    /**
     * http加解密通道，使用RSA签名
     */
    public static final int HTTP_RSA_SIGN = 0x02;

    /**
     * http加解密通道，使用AES加密通道
     */
    public static final int HTTP_AES_ENCRYPT = 0x01;

    /**
     * 快速签名
     */
    public static final int HTTP_FAST_SIGN = 0x04;

    /**
     * 快速签名和AES加密
     */
    public static final int HTTP_FAST_SIGN_ENCRYPT = 0x05;

    /**
     * http加解密通道，使用签名和AES加密通道
     */
    public static final int HTTP_SIGN_ENCRYPT = 0x03;
    /**
     * 随机密钥加密
     */
    public static final int HTTP_AES_RANDOM_KEY_ENCRYPT = 0x06;
    /**
     * 签名+随机密钥加密
     */
    public static final int HTTP_SIGN_RANDOM_KEY_ENCRYPT = 0x07;

    /**
     * SDK版本
     */
    public static final String SDK_VERSION = "seckeysdk-V3.2.0.1-c03aa51";

    // 当前使用的Cipher
    protected volatile ISecurityKeyCipher mCipher;
    /**
     * The SDK back end. Only getInstance assigns it. Every automatic switch in this class lands on
     * it, and the mode-int overloads and the fixed-key and random-key methods call it directly,
     * bypassing mCipher.
     */
    protected SecurityKeyCipherImpl mSdkCipher;
    /**
     * Proxy over PlatformCipher's interfaces; null when PlatformCipher's class loader is null.
     * getProperCipher, getTEEKeyVersion and isSupportTEE null-check it. storeKey and
     * updateKeyFromBusinessServer call it directly, but only after their TEE checks.
     */
    protected IPlatformCipher mPlatformCipher;
    /**
     * The mode last accepted by setCipherMode. Only while it equals SK_MODE_AUTO do preWork,
     * needSwitchSdkCipher, getKeyVersion and getUniqueId move mCipher to mSdkCipher on their own.
     */
    protected int mCipherMode = SK_MODE_AUTO;
    /**
     * When true, setCipherMode rejects every mode except SK_MODE_SDK. getInstance builds with the
     * one-argument constructor, so the instances it returns have false here.
     */
    protected final boolean mIsSDK;

    /**
     * 数据包类型：fast签名
     */
    public static final int PKGTYPE_FAST_SIGN_SIGNED = 0x11;
    /**
     * 数据包类型：固定密钥AES加密
     */
    public static final int PKGTYPE_FIXED_AES_ENCRYPT = 0x10;
    /**
     * 数据包类型：fast校验签名
     */
    public static final int PKGTYPE_FAST_VERIFY = 0xF;
    /**
     * 数据包类型：签名
     */
    public static final int PKGTYPE_SIGN_SIGNED = 0xA;
    /**
     * 数据包类型：RSA加密
     */
    public static final int PKGTYPE_RSA_ENCRYPT = 0x6;
    /**
     * 数据包类型：协商密钥加密
     */
    public static final int PKGTYPE_AES_ENCRYPT = 0x5;

    /**
     * Instance cache keyed by package name, token and, for SDK callers, the calling class name.
     * This class only reads it and adds to it inside the static synchronized getInstance, so every
     * access here is serialized by the class lock.
     */
    protected volatile static Map<String, SecurityKeyCipher> ciphers;

    /**
     * In instances from getInstance this is the application context. It is passed to every
     * CipherLog report and to CipherEntry.getCipherMode.
     */
    protected final Context mContext;

    static {
        // A plain HashMap; concurrent access relies on getInstance being synchronized, not on the
        // map itself.
        ciphers = new HashMap();
    }

    /**
     * Builds a non-SDK instance.
     */
    public SecurityKeyCipher(Context context) {
        this(context, false);
    }

    /**
     * Leaves mCipher, mSdkCipher and mPlatformCipher null. getInstance assigns them; until then,
     * any operation that dereferences mCipher (getCurCipherMode, getToken and others) throws
     * NullPointerException.
     */
    public SecurityKeyCipher(Context context, boolean isSdk) {
        this.mIsSDK = isSdk;
        this.mContext = context;
        CipherLog.log("Create new securityKeyCipher. version: " + SDK_VERSION);
    }

    /**
     * Shorthand for an app caller (isSdk false) that asks for TEE initialisation of the SDK cipher
     * (isInitTee true).
     */
    public static synchronized SecurityKeyCipher getInstance(Context context, String token) {
        return getInstance(context, token, false, true);
    }

    /**
     * Encrypts with the negotiated key through the active cipher. preWork may first move a SOFT
     * version-1 platform cipher to the SDK cipher. On failure the call is retried once on mCipher
     * if needSwitchSdkCipher has just switched it, or if mCipher became a SecurityKeyCipherImpl
     * while the call ran.
     */
    public byte[] aesEncrypt(byte[] input) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        // Stays 0 on success and on any retry, so a failure thrown by the retry itself is not
        // reported by the finally block.
        int error = 0;
        // Captures the cipher actually used, so the catch block can tell whether mCipher
        // (volatile, and changeable by other calls) was replaced while the call was running.
        ISecurityKeyCipher iSecurityKeyCipher = null;
        try {
            preWork(null);
            iSecurityKeyCipher = this.mCipher;
            return iSecurityKeyCipher.aesEncrypt(input);
        } catch (SecurityKeyException e) {
            // With null input, needSwitchSdkCipher skips the packet check. It returns true only in
            // AUTO mode while a platform cipher is active, and it performs the switch as a side
            // effect; the retry below then runs on mSdkCipher.
            if (needSwitchSdkCipher(null) ||
                    ((iSecurityKeyCipher != this.mCipher) && (this.mCipher instanceof SecurityKeyCipherImpl))) {
                return this.mCipher.aesEncrypt(input);
            }
            error = e.getErrorCode();
            throw e;
        } finally {
            if (error != 0) {
                // getCurCipherMode is read after any switch, so the report names the mode of the
                // cipher now active, not necessarily the one that failed.
                CipherLog.reportEvent(this.mContext, getCurCipherMode(), 99, 21312, error);
            }
        }
    }

    /**
     * 检查是否需要更新密钥
     *
     * @return true：需要更新，false：不用更新
     */
    public boolean needUpdateKey() {
        // 支持TEE时需要检查版本号，不支持TEE时不需要更新密钥
        if (!isSupportTEE()) {
            // Without TEE support there are no TEE keys to check, so no update is ever requested.
            return false;
        }

        // A version of 0 for any of the three key types means that key is absent. Evaluation stops
        // at the first 0, in the order EK, SK, VK.
        return getTEEKeyVersion(KEY_TYPE_EK) == 0 ||
                getTEEKeyVersion(KEY_TYPE_SK) == 0 ||
                getTEEKeyVersion(KEY_TYPE_VK) == 0;
    }

    /**
     * Same flow as aesEncrypt(byte[]): guard, preWork, call the active cipher, one retry after a
     * switch to the SDK cipher, and a report only when the first error is rethrown.
     */
    public byte[] rsaEncrypt(byte[] input) throws SecurityKeyException {
        byte[] result;
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int error = 0;
        ISecurityKeyCipher iSecurityKeyCipher = null;
        try {
            preWork(null);
            iSecurityKeyCipher = this.mCipher;
            result = iSecurityKeyCipher.rsaEncrypt(input);
        } catch (SecurityKeyException e) {
            if (needSwitchSdkCipher(null) ||
                    ((iSecurityKeyCipher != this.mCipher) && (this.mCipher instanceof SecurityKeyCipherImpl))) {
                return this.mCipher.rsaEncrypt(input);
            }
            error = e.getErrorCode();
            throw e;
        } finally {
            if (error != 0) {
                // The same event code is used by rsaEncrypt(byte[], String), so both RSA encrypt
                // paths report under one code.
                CipherLog.reportEvent(this.mContext, getCurCipherMode(), 99, 21314, error);
            }
        }
        return result;
    }

    /**
     * Same flow as aesEncrypt(byte[]) but signs. signToString and the map, URL and JSON builders
     * all reach the cipher through this method.
     */
    public byte[] sign(byte[] input) throws SecurityKeyException {
        byte[] result;
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int error = 0;
        ISecurityKeyCipher iSecurityKeyCipher = null;
        try {
            preWork(null);
            iSecurityKeyCipher = this.mCipher;
            result = iSecurityKeyCipher.sign(input);
        } catch (SecurityKeyException e) {
            if (needSwitchSdkCipher(null) ||
                    ((iSecurityKeyCipher != this.mCipher) && (this.mCipher instanceof SecurityKeyCipherImpl))) {
                return this.mCipher.sign(input);
            }
            error = e.getErrorCode();
            throw e;
        } finally {
            if (error != 0) {
                CipherLog.reportEvent(this.mContext, getCurCipherMode(), 99, 21316, error);
            }
        }
        return result;
    }

    /**
     * 使用SDK Cipher进行协商密钥加密
     *
     * @param input 待加密数据
     */
    public byte[] aesEncrypt(byte[] input, int mode) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }

        // Goes straight to mSdkCipher with a fixed PKGTYPE_AES_ENCRYPT packet type and the
        // caller's mode. There is no preWork, no fallback and no failure report on this path.
        return mSdkCipher.encryptAesRaw(input, PKGTYPE_AES_ENCRYPT, mode);
    }

    /**
     * 使用SDK Cipher进行RSA加密
     *
     * @param input 待加密数据
     */
    public byte[] rsaEncrypt(byte[] input, int mode) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }

        // Same direct SDK route as the mode-int aesEncrypt: exceptions propagate unreported.
        return mSdkCipher.encryptRsa(input, mode);
    }

    /**
     * 使用SDK Cipher签名
     *
     * @param input 待签名数据
     */
    public byte[] sign(byte[] input, int mode) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }

        // Direct SDK signing with the caller's version mode, bypassing mCipher entirely.
        return mSdkCipher.signWithVersion(input, mode);
    }

    /**
     * 按token解析出的模式进行RSA加密，失败时可切换到SDK Cipher
     *
     * @param input           待加密数据
     * @param externRsaPubKey token
     */
    public byte[] rsaEncrypt(byte[] input, String externRsaPubKey) throws SecurityKeyException {
        // The cipher is chosen per call from the mode that CipherEntry reads out of the token, not
        // from mCipher. Modes 1, 2 and 3 (AUTO, TEE, SOFT) go to the platform proxy when the
        // platform is available; anything else goes to mSdkCipher. Example: mode 2 with the
        // platform present sends the key type string from CipherLog.modeToKeyType(2) to
        // mPlatformCipher.rsaEncrypt.
        if (isEmpty(input) || TextUtils.isEmpty(externRsaPubKey)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int error = 0;
        int reportMode = SK_MODE_AUTO;
        try {
            try {
                // SDKCipherNative.notice() is called first on every operation that reaches a
                // cipher in this class (directly or via preWork).
                SDKCipherNative.notice();
                int mode = CipherEntry.getCipherMode(this.mContext, externRsaPubKey);
                boolean usePlatform = mode == 2 || mode == 3 || mode == 1;
                if (usePlatform && PlatformCipher.isPlatformAvailable()) {
                    reportMode = mode;
                    String s = CipherLog.modeToKeyType(mode);
                    return this.mPlatformCipher.rsaEncrypt(input, s);
                }
                // Set before the SDK call so a failure on this path is reported as SK_MODE_SDK. It
                // stays SK_MODE_AUTO only if getCipherMode itself threw.
                reportMode = SK_MODE_SDK;
                return this.mSdkCipher.rsaEncrypt(input);
            } catch (SecurityKeyException e) {
                // Failures are rethrown and reported only when the platform is unavailable.
                // Otherwise any failure, including one from the SDK call on the line above, is
                // retried once on mSdkCipher.
                if (!PlatformCipher.isPlatformAvailable()) {
                    error = e.getErrorCode();
                    throw e;
                }
                CipherLog.logDebug("rsaEncrypt securityLevelProtocol Switch to sdk cipher");
            }
            // A failure here leaves error at 0, so it propagates without a report.
            return this.mSdkCipher.rsaEncrypt(input);
        } finally {
            if (error != 0) {
                CipherLog.reportEvent(this.mContext, reportMode, 99, 21314, error);
            }
        }
    }

    /**
     * 按token解析出的模式进行签名，失败时可切换到SDK Cipher
     *
     * @param input              待签名数据
     * @param externSignPrivType token
     */
    public byte[] sign(byte[] input, String externSignPrivType) throws SecurityKeyException {
        // Token-driven signing with the same platform-or-SDK choice and the same retry rule as
        // rsaEncrypt(byte[], String). A report is written only when the platform is unavailable,
        // so reportMode is then SK_MODE_SDK, or SK_MODE_AUTO if reading the mode failed.
        if (isEmpty(input) || TextUtils.isEmpty(externSignPrivType)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int error = 0;
        int reportMode = SK_MODE_AUTO;
        try {
            try {
                SDKCipherNative.notice();
                int mode = CipherEntry.getCipherMode(this.mContext, externSignPrivType);
                boolean usePlatform = mode == 2 || mode == 3 || mode == 1;
                if (usePlatform && PlatformCipher.isPlatformAvailable()) {
                    String s = CipherLog.modeToKeyType(mode);
                    return this.mPlatformCipher.sign(input, s);
                }
                reportMode = SK_MODE_SDK;
                return this.mSdkCipher.sign(input);
            } catch (SecurityKeyException e) {
                if (!PlatformCipher.isPlatformAvailable()) {
                    error = e.getErrorCode();
                    throw e;
                }
                CipherLog.logDebug("sign securityLevelProtocol Switch to sdk cipher");
            }
            return this.mSdkCipher.sign(input);
        } finally {
            if (error != 0) {
                CipherLog.reportEvent(this.mContext, reportMode, 99, 21316, error);
            }
        }
    }

    /**
     * 按token解析出的模式进行协商密钥加密，失败时可切换到SDK Cipher
     *
     * @param input      待加密数据
     * @param exportType token
     */
    public byte[] aesEncrypt(byte[] input, String exportType) throws SecurityKeyException {
        // Token-driven negotiated-key encryption with the same routing, retry and reporting as
        // rsaEncrypt(byte[], String).
        if (isEmpty(input) || TextUtils.isEmpty(exportType)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int error = 0;
        int reportMode = SK_MODE_AUTO;
        try {
            try {
                SDKCipherNative.notice();
                int mode = CipherEntry.getCipherMode(this.mContext, exportType);
                boolean usePlatform = mode == 2 || mode == 3 || mode == 1;
                if (usePlatform && PlatformCipher.isPlatformAvailable()) {
                    reportMode = mode;
                    String s = CipherLog.modeToKeyType(mode);
                    return this.mPlatformCipher.aesEncrypt(input, s);
                }
                reportMode = SK_MODE_SDK;
                return this.mSdkCipher.aesEncrypt(input);
            } catch (SecurityKeyException e) {
                if (!PlatformCipher.isPlatformAvailable()) {
                    error = e.getErrorCode();
                    throw e;
                }
                CipherLog.logDebug("aesEncrypt securityLevelProtocol Switch to sdk cipher");
            }
            return this.mSdkCipher.aesEncrypt(input);
        } finally {
            if (error != 0) {
                CipherLog.reportEvent(this.mContext, reportMode, 99, 21312, error);
            }
        }
    }

    /**
     * Accepts only 1 to 4 (AUTO, TEE, SOFT, SDK). FIXED (6), UNKOWN (7), RANDOM_AES (8), zero and
     * negatives are rejected, so setCipherMode throws 103 for them.
     */
    private boolean checkModeValid(int mode) {
        return mode > 0 && mode <= SK_MODE_SDK;
    }

    /**
     * 根据packet选择合适的Cipher：TEE数据包只能由平台Cipher处理；数据包密钥版本高于平台软密钥版本时使用SDK Cipher
     *
     */
    private ISecurityKeyCipher getProperCipher(CipherPacket packet, int keyType, String tag)
            throws SecurityKeyException {
        // TEE数据包必须使用平台Cipher
        if (packet.getCipherMode() == SK_MODE_TEE) {
            // A TEE-mode packet can only be handled by the platform cipher. Without one the call
            // fails with 1000, and the decrypt and verify callers then decide on their own
            // fallback.
            if (mPlatformCipher == null) {
                CipherLog.logError("SecurityKey", "mPlatformCipher == null,not Support tee " + tag);
                throw new SecurityKeyException("init failed!", 1000);
            }
            return mPlatformCipher;
        }

        // Example: a packet with keyVersion 2 while the platform's soft key for this key type is
        // version 1 goes to mSdkCipher. The check is skipped when the SDK cipher is already active
        // or there is no platform cipher.
        if (mCipher != mSdkCipher && mPlatformCipher != null && // 不是自带实现
                packet.keyVersion > mPlatformCipher.getSoftKeyVersion(keyType)) { // 比当前密钥版本高，则走SdkCipher
            return mSdkCipher;
        }
        return mCipher;
    }

    /**
     * Null and zero-length arrays are treated alike. Public entry points use this to reject input
     * with code 102 before any cipher work.
     */
    private static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    /**
     * True for the proxy in mPlatformCipher, which getInstance casts to IPlatformCipher when it
     * builds it.
     */
    private boolean isPlatformCipher(ISecurityKeyCipher iSecurityKeyCipher) {
        return iSecurityKeyCipher instanceof IPlatformCipher;
    }

    /**
     * Returns 0 without a platform cipher. needUpdateKey reads 0 as a missing key.
     */
    private int getTEEKeyVersion(int keyType) {
        return mPlatformCipher == null ? 0 : mPlatformCipher.getTEEKeyVersion(keyType);
    }

    /**
     * True when the packet header names SOFT (3) or SDK (4) mode, i.e. data the SDK cipher may be
     * able to decrypt or verify instead. A packet that fails to parse is logged and yields false,
     * so it never triggers a fallback through this test.
     */
    private boolean isSoftMode(byte[] input) {
        boolean bRet = false;
        try {
            CipherPacket packet = CipherPacket.parse(input);
            int v = packet.getCipherMode();
            if (v == SK_MODE_SOFT || v == SK_MODE_SDK) {
                bRet = true;
            }
        } catch (SecurityKeyException e) {
            VLog.e("SecurityKey", "Build Package fail. Error: " + e.getMessage(), e);
        }

        return bRet;
    }

    /**
     * Flattens the top-level keys of a JSON object into strings; getString turns numbers, booleans
     * and nested values into their text form.
     */
    private Map<String, String> json2Map(String json) {
        Map<String, String> map = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keyIterator = jsonObject.keys();
            map = new HashMap<>();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                map.put(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
            // On any failure, including a malformed string, the result is an empty map. Keys
            // already read are dropped, and callers never receive null.
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            map = new HashMap<>();
        }

        return map;
    }

    /**
     * Builds the security fields for a JSON body. The sign-only modes (HTTP_RSA_SIGN,
     * HTTP_FAST_SIGN) sign a sorted re-serialization of the object. The combined modes sign and
     * encrypt the raw JSON bytes as given. Encrypt modes return null when a result is empty.
     */
    private Map<String, String> json2SecurityMap(String json, int mode) throws SecurityKeyException {
        if (TextUtils.isEmpty(json)) {
            // Empty or null JSON is rejected with 103 here, unlike the 102 used by the byte-level
            // methods.
            throw new SecurityKeyException("invalid input params!", 103);
        }

        try {
            Map<String, String> secRet;
            byte[] pSrc;
            switch (mode) {
                case HTTP_AES_ENCRYPT:
                    // 参数加密
                    pSrc = this.aesEncrypt(json.getBytes("utf-8"));
                    if (pSrc != null && pSrc.length != 0) {
                        secRet = new HashMap();
                        // BASE64_FLAG 11 is NO_PADDING (1) | NO_WRAP (2) | URL_SAFE (8) in
                        // android.util.Base64, so the value has no padding or line breaks and uses
                        // '-' and '_'.
                        secRet.put("jvq_param", Base64.encodeToString(pSrc, BASE64_FLAG));
                        return secRet;
                    }

                    return null;
                case HTTP_RSA_SIGN:
                    // 参数签名
                    Map<String, String> map = json2Map(json);
                    // Sorting the keys gives a canonical string, so the signature does not depend
                    // on the key order of the incoming JSON. If json2Map failed, the map is empty
                    // and the signed text is "{}".
                    String jSrc = map2Json(map, true);
                    secRet = new HashMap();
                    byte[] signResult = this.sign(jSrc.getBytes("utf-8"));
                    if (signResult != null && signResult.length != 0) {
                        secRet.put("jvq_sign", Base64.encodeToString(signResult, BASE64_FLAG));
                    }
                    // Unlike the encrypt cases, an empty signature does not return null. The
                    // method returns a map without jvq_sign, and the original parameters are not
                    // included.
                    break;
                case HTTP_SIGN_ENCRYPT:
                    // 签名并且加密
                    byte[] sRet = this.sign(json.getBytes("utf-8"));
                    byte[] pRet = this.aesEncrypt(json.getBytes("utf-8"));
                    if (sRet != null && sRet.length != 0 && pRet != null && pRet.length != 0) {
                        secRet = new HashMap();
                        secRet.put("jvq_sign", Base64.encodeToString(sRet, BASE64_FLAG));
                        secRet.put("jvq_param", Base64.encodeToString(pRet, BASE64_FLAG));
                        return secRet;
                    }

                    return null;
                case HTTP_FAST_SIGN:
                    // 快速签名
                    Map<String, String> fastMap = json2Map(json);
                    String fastSource = map2Json(fastMap, true);
                    secRet = new HashMap();
                    // Fast signing goes through signFast, which follows the same preWork and retry
                    // rules as sign.
                    byte[] fastSign = this.signFast(fastSource.getBytes("utf-8"));
                    if (fastSign != null && fastSign.length != 0) {
                        secRet.put("jvq_sign", Base64.encodeToString(fastSign, BASE64_FLAG));
                    }

                    break;
                case HTTP_FAST_SIGN_ENCRYPT:
                    // 快速签名并且加密
                    byte[] fastSignResult = this.signFast(json.getBytes("utf-8"));
                    byte[] signEncrypted = this.aesEncrypt(json.getBytes("utf-8"));
                    if (fastSignResult != null && fastSignResult.length != 0 && signEncrypted != null && signEncrypted.length != 0) {
                        secRet = new HashMap();
                        secRet.put("jvq_sign", Base64.encodeToString(fastSignResult, BASE64_FLAG));
                        secRet.put("jvq_param", Base64.encodeToString(signEncrypted, BASE64_FLAG));
                        return secRet;
                    }

                    return null;
                case HTTP_AES_RANDOM_KEY_ENCRYPT:
                    // 参数加密
                    byte[] aesSecurityData = this.aesRandomKeyEncrypt(json.getBytes("utf-8"));
                    if (aesSecurityData != null && aesSecurityData.length != 0) {
                        secRet = new HashMap();
                        secRet.put("jvq_param", Base64.encodeToString(aesSecurityData, BASE64_FLAG));
                        return secRet;
                    }
                    return null;
                case HTTP_SIGN_RANDOM_KEY_ENCRYPT:
                    byte[] signSecurityData = this.sign(json.getBytes("utf-8"));
                    byte[] pSecurityData = this.aesRandomKeyEncrypt(json.getBytes("utf-8"));
                    if (signSecurityData != null && signSecurityData.length != 0 && pSecurityData != null && pSecurityData.length != 0) {
                        secRet = new HashMap();
                        secRet.put("jvq_sign", Base64.encodeToString(signSecurityData, BASE64_FLAG));
                        secRet.put("jvq_param", Base64.encodeToString(pSecurityData, BASE64_FLAG));
                        return secRet;
                    }
                    return null;
                default:
                    CipherLog.logError("SecurityKey", "Unsupported SecurityType: " + mode);
                    // Any other mode value, including 0 and the non-HTTP SK_MODE constants, is
                    // rejected with 103.
                    throw new SecurityKeyException("Unsupported SecurityType: " + mode, 103);
            }

            // Reached only from the two sign-only cases, which may return a map holding just
            // jvq_sign, or an empty map.
            return secRet;
        } catch (UnsupportedEncodingException e) {
            CipherLog.logError("SecurityKey", "Exception:" + e.getMessage());
            // getBytes("utf-8") declares UnsupportedEncodingException, and it is mapped to code
            // 1000.
            throw new SecurityKeyException("unknown error!", 1000);
        }
    }

    /**
     * Writes the map as a JSON object, optionally with sorted keys. Android's org.json keeps
     * insertion order in toString, so the sort decides the key order of the output.
     */
    private String map2Json(Map<String, String> map, boolean bSort) {
        JSONObject json;
        String result = "";

        try {
            List<String> keys = new ArrayList(map.keySet());
            if (bSort)
                Collections.sort(keys);
            json = new JSONObject();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                json.put(key, map.get(key));
            }
            result = json.toString();
        } catch (JSONException e) {
            // A JSONException leaves the result as "". A caller that signs its bytes then fails
            // with 102 because the input is empty.
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
        }

        return result;
    }

    /**
     * Names only the four runtime modes. FIXED, RANDOM_AES, UNKOWN and any other value are logged
     * and shown as "Unkown".
     */
    public static String modeToString(int modeType) {
        switch (modeType) {
            case SecurityKeyCipher.SK_MODE_AUTO:
                return "AUTO";
            case SecurityKeyCipher.SK_MODE_SDK:
                return "SDK";
            case SecurityKeyCipher.SK_MODE_TEE:
                return "TEE";
            case SecurityKeyCipher.SK_MODE_SOFT:
                return "SOFT";
            default:
                CipherLog.logError("", "unknown mode:" + modeType);
                return "Unkown";
        }
    }

    /**
     * In AUTO mode this swaps the active cipher for the SDK cipher when the platform cipher runs
     * in SOFT mode with a version-1 negotiated key. The swap persists for all later calls on this
     * instance.
     */
    private void preWork(byte[] input) {
        SDKCipherNative.notice();
        if (mCipherMode == SK_MODE_AUTO) {
            if (isPlatformCipher(mCipher) &&
                    mCipher.getCurCipherMode() == SK_MODE_SOFT &&
                    mCipher.getKeyVersion(KEY_TYPE_EK) == KEY_VERSION_1) { // soft is not secure as sdk
                CipherLog.logDebug("[prework] soft is not secure as sdk. Switch to sdk cipher");
                mCipher = mSdkCipher;
            }
        }
    }

    /**
     * Applies the token's mode with a fallback chain. TEE falls back to SOFT, then SDK. SOFT or
     * AUTO fall back to SDK. Any other mode is only logged. Because setCipherMode assigns mCipher
     * and mCipherMode before it can fail, each failed attempt leaves them changed. If the whole
     * chain fails, the instance ends with mCipherMode SDK.
     */
    private static void setCipherModeByClientToken(SecurityKeyCipher securityKeyCipher, int cipherMode) {
        try {
            securityKeyCipher.setCipherMode(cipherMode);
            CipherLog.logInfo("SecurityKey", "switch mode of cipher to " + modeToString(cipherMode));
        } catch (SecurityKeyException e) {
            if (cipherMode == SK_MODE_TEE) { // tee - soft - sdk
                String errMsg = "setCipherModeByC failed to TEE, try soft. msg: " + e.getMessage();
                CipherLog.logError("SecurityKey", errMsg);
                try {
                    securityKeyCipher.setCipherMode(SK_MODE_SOFT);
                    CipherLog.logInfo("SecurityKey", "switch mode of cipher to SOFT");
                } catch (SecurityKeyException softError) {
                    errMsg = "setCipherModeByC failed to Soft, try sdk. msg: " + softError.getMessage();
                    CipherLog.logError("SecurityKey", errMsg);
                    try {
                        securityKeyCipher.setCipherMode(SK_MODE_SDK);
                        CipherLog.logInfo("SecurityKey", "switch mode of cipher to SDK");
                    } catch (SecurityKeyException sdkError) {
                        VLog.e("SecurityKey", "setCipherModeByC failed to SDK", sdkError);
                    }
                }
            } else if (cipherMode != SK_MODE_SOFT && cipherMode != SK_MODE_AUTO) {
                // Reached for SDK (4) and for modes outside 1 to 4. An out-of-range mode such as 6
                // fails validation before any field changes, so the instance keeps the cipher
                // picked in getInstance and mCipherMode AUTO.
                VLog.e("SecurityKey", "setCipherModeByC failed to " + cipherMode, e);
            } else { // soft - sdk
                String errMsg = "setCipherModeByC failed to " + cipherMode + ", try SDK. msg: " + e.getMessage();
                CipherLog.logError("SecurityKey", errMsg);
                try {
                    securityKeyCipher.setCipherMode(SK_MODE_SDK);
                    CipherLog.logInfo("SecurityKey", "switch mode of cipher to SDK");
                } catch (SecurityKeyException sdkError) {
                    VLog.e("SecurityKey", "setCipherModeByC failed to SDK", sdkError);
                }
            }
        }
    }

    /**
     * Rejects empty input with 102 and otherwise returns CipherLog.hashString's text for the
     * bytes.
     */
    public static String sha256(byte[] input) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }

        return CipherLog.hashString(input);
    }

    /**
     * Builds the security map through the V2 (URL-encoding) or plain path, then serializes it with
     * CipherLog.buildParamString and the platform default charset. The result is null when that
     * map is null or empty, or when the serialization throws.
     */
    private byte[] toSecurityBytesCommon(Map<String, String> map, int type, boolean urlEncode) throws SecurityKeyException {
        byte[] retValue = null;
        // Null or empty parameter maps are rejected with 103 before any cipher work.
        if (map == null || map.size() == 0) {
            throw new SecurityKeyException("invalid input params!", 103);
        }

        Map<String, String> secMap;
        if (urlEncode) {
            secMap = toSecurityMapV2(map, type);
        } else {
            secMap = toSecurityMap(map, type);
        }
        if (secMap != null && !secMap.isEmpty()) {
            try {
                byte[] result = CipherLog.buildParamString(secMap, false, false).getBytes();
                retValue = result;
            } catch (UnsupportedEncodingException e) {
                VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            }
        }
        return retValue;
    }

    /**
     * Map counterpart of json2SecurityMap. Sign-only modes return a copy of the caller's map plus
     * jvq_sign. Encrypt modes return only jvq_sign and jvq_param, or null when a result is empty.
     * Every signed string is built with a fixed false third argument to buildParamString, so the
     * signature input does not vary with urlEncode; only the encrypted copy does.
     */
    private Map<String, String> toSecurityMapCommon(Map<String, String> map, int type, boolean urlEncode) throws SecurityKeyException {
        Map<String, String> retValue = null;
        if (map == null || map.size() == 0) {
            throw new SecurityKeyException("invalid input params!", 103);
        }
        try {
            byte[] pSrc;
            Map<String, String> secRet;
            switch (type) {
                case HTTP_AES_ENCRYPT:
                    // Plain encryption serializes the raw map without prepareParams, with the
                    // second buildParamString argument false.
                    byte[] encrypted = this.aesEncrypt(CipherLog.buildParamString(map, false, urlEncode).getBytes("utf-8"));
                    if (encrypted != null && encrypted.length != 0) {
                        secRet = new HashMap();
                        secRet.put("jvq_param", Base64.encodeToString(encrypted, BASE64_FLAG));
                        retValue = secRet;
                    }
                    break;
                case HTTP_SIGN_ENCRYPT:
                    // Sign and encrypt both start from the same prepared map, so the signed and
                    // encrypted strings come from the same parameters.
                    Map<String, String> dataMap = CipherLog.prepareParams(map);

                    pSrc = this.sign(CipherLog.buildParamString(dataMap, true, false).getBytes("utf-8"));
                    byte[] pRet = this.aesEncrypt(CipherLog.buildParamString(dataMap, true, urlEncode).getBytes("utf-8"));
                    if (pSrc != null && pSrc.length != 0 && pRet != null && pRet.length != 0) {
                        secRet = new HashMap();
                        secRet.put("jvq_sign", Base64.encodeToString(pSrc, BASE64_FLAG));
                        secRet.put("jvq_param", Base64.encodeToString(pRet, BASE64_FLAG));
                        retValue = secRet;
                    }
                    break;
                case HTTP_RSA_SIGN:
                    Map<String, String> gParam = CipherLog.prepareParams(map);

                    String jSrc = CipherLog.buildParamString(gParam, true, false);
                    // The returned map holds the caller's original entries, not the prepared ones
                    // used for signing. An existing jvq_sign entry is overwritten, and it stays
                    // unsigned-over if the signature comes back empty.
                    secRet = new HashMap(map);
                    pRet = this.sign(jSrc.getBytes("utf-8"));
                    if (pRet != null && pRet.length != 0) {
                        secRet.put("jvq_sign", Base64.encodeToString(pRet, BASE64_FLAG));
                    }
                    retValue = secRet;
                    break;
                case HTTP_FAST_SIGN:
                    Map<String, String> fastParams = CipherLog.prepareParams(map);

                    String fastSource = CipherLog.buildParamString(fastParams, true, false);
                    Map<String, String> fastRet = new HashMap(map);

                    // Same shape as HTTP_RSA_SIGN, but the signature comes from signFast.
                    byte[] fastSign = this.signFast(fastSource.getBytes("utf-8"));
                    if (fastSign != null && fastSign.length != 0) {
                        fastRet.put("jvq_sign", Base64.encodeToString(fastSign, BASE64_FLAG));
                    }
                    retValue = fastRet;
                    break;
                case HTTP_FAST_SIGN_ENCRYPT:
                    Map<String, String> fastDataMap = CipherLog.prepareParams(map);
                    byte[] fastEncSign = this.signFast(CipherLog.buildParamString(fastDataMap, true, false).getBytes("utf-8"));
                    byte[] fastEncrypted = this.aesEncrypt(CipherLog.buildParamString(fastDataMap, true, urlEncode).getBytes("utf-8"));
                    if (fastEncSign != null && fastEncSign.length != 0 && fastEncrypted != null && fastEncrypted.length != 0) {
                        Map<String, String> fastEncRet = new HashMap();
                        fastEncRet.put("jvq_sign", Base64.encodeToString(fastEncSign, BASE64_FLAG));
                        fastEncRet.put("jvq_param", Base64.encodeToString(fastEncrypted, BASE64_FLAG));
                        retValue = fastEncRet;
                    }
                    break;
                case HTTP_AES_RANDOM_KEY_ENCRYPT:
                    // Random-key encryption of the raw serialized map, always on mSdkCipher.
                    byte[] randomKeyEncrypted = this.aesRandomKeyEncrypt(CipherLog.buildParamString(map, false, urlEncode).getBytes("utf-8"));
                    if (randomKeyEncrypted != null && randomKeyEncrypted.length != 0) {
                        secRet = new HashMap();
                        secRet.put("jvq_param", Base64.encodeToString(randomKeyEncrypted, BASE64_FLAG));
                        retValue = secRet;
                    }
                    break;
                case HTTP_SIGN_RANDOM_KEY_ENCRYPT:
                    Map<String, String> dataRS = CipherLog.prepareParams(map);

                    pSrc = this.sign(CipherLog.buildParamString(dataRS, true, false).getBytes("utf-8"));
                    byte[] pRetRS = this.aesRandomKeyEncrypt(CipherLog.buildParamString(dataRS, true, urlEncode).getBytes("utf-8"));
                    if (pSrc != null && pSrc.length != 0 && pRetRS != null && pRetRS.length != 0) {
                        secRet = new HashMap();
                        secRet.put("jvq_sign", Base64.encodeToString(pSrc, BASE64_FLAG));
                        secRet.put("jvq_param", Base64.encodeToString(pRetRS, BASE64_FLAG));
                        retValue = secRet;
                    }
                    break;
                default:
                    CipherLog.logError("SecurityKey", "Unsupported SecurityType: " + type);
                    throw new SecurityKeyException("Unsupported SecurityType: " + type, 103);
            }
        } catch (UnsupportedEncodingException e) {
            CipherLog.logError("SecurityKey", "Exception:" + e.getMessage());
            throw new SecurityKeyException("unknown error!", 1000);
        }
        return retValue;
    }

    /**
     * Splits the URL at its first '?' into a path prefix and a query. It parses the query into an
     * ordered map and returns the prefix with the security fields appended. Example: "/p?b=2&a"
     * gives prefix "/p" and the map {b=2, a=""}.
     */
    private String toSecurityUrlCommon(String url, int type, boolean urlEncode) throws SecurityKeyException {
        byte[] pSrc;
        String firstUrl;
        String jSrc;
        byte[] pRet;
        Map<String, String> reqParam;
        if (TextUtils.isEmpty(url)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }

        String preUrl = null;
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            // 获取？之前的url，也就是路径
            preUrl = url.split("[?]", 2)[0];
        }

        // A URL without '?', or starting with '?', has no prefix and is rejected with 103.
        if (TextUtils.isEmpty(preUrl)) {
            throw new SecurityKeyException("input url is invalid! Not include parameters?", 103);
        }

        // LinkedHashMap keeps query order for the unsorted HTTP_AES_ENCRYPT and random-key
        // serializations.
        reqParam = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(url)) {
            String param = null;
            if (url.contains("?")) {
                String[] arr = url.split("[?]", 2);
                if (arr != null && 2 == arr.length) {
                    param = arr[1];
                }
            }

            if (!TextUtils.isEmpty(param)) {
                Scanner scanner = null;
                try {
                    scanner = new Scanner(param);
                    scanner.useDelimiter("&");
                    String toks = "=";
                    while (scanner.hasNext()) {
                        String aParam = scanner.next();
                        // The split limit is 2, so a value may itself contain '='. Keys and values
                        // are kept exactly as they appear in the URL.
                        String[] values = aParam.split(toks, 2);
                        if (values.length > 2) {
                            throw new SecurityKeyException("bad parameter", 1000);
                        }

                        String value;
                        String key = values[0];
                        if (values.length == 1) {
                            value = "";
                        } else {
                            value = values[1];
                        }

                        // A repeated key throws here. The catch below turns it into a null map, so
                        // the caller gets 103 "invalid request params!" rather than 1000.
                        if (reqParam.containsKey(key)) {
                            throw new SecurityKeyException("contain same key", 1000);
                        } else {
                            reqParam.put(key, value);
                        }
                    }
                } catch (Exception e) {
                    CipherLog.logError("SecurityKey", "parseRequestParam" + e.getMessage());
                    reqParam = null;
                } finally {
                    if (scanner != null) {
                        scanner.close();
                    }
                }
            }
        }

        // Also hit when the query is empty, as in "/p?".
        if (reqParam == null || reqParam.size() == 0) {
            throw new SecurityKeyException("invalid request params!", 103);
        }

        try {
            switch (type) {
                case HTTP_AES_ENCRYPT:
                    pSrc = this.aesEncrypt(CipherLog.buildParamString(reqParam, false, urlEncode).getBytes("utf-8"));
                    if (pSrc != null && pSrc.length != 0) {
                        // The URL-safe, unpadded Base64 can be appended without escaping.
                        firstUrl = new StringBuilder().append(preUrl).append("?").append("jvq_param").append("=").append(Base64.encodeToString(pSrc, BASE64_FLAG)).toString();
                        return firstUrl;
                    }

                    return null;
                case HTTP_RSA_SIGN:
                    Map<String, String> gParam = CipherLog.prepareParams(reqParam);
                    jSrc = CipherLog.buildParamString(gParam, true, false);
                    pRet = this.sign(jSrc.getBytes("utf-8"));
                    if (pRet != null && pRet.length != 0) {
                        // The URL carries the same canonical string that was signed, followed by
                        // jvq_sign, so the receiver can check it against the query as sent.
                        firstUrl = new StringBuilder().append(preUrl).append("?").append(jSrc).append("&").append("jvq_sign").append("=").append(Base64.encodeToString(pRet, BASE64_FLAG)).toString();
                        return firstUrl;
                    }
                    return null;
                case HTTP_SIGN_ENCRYPT:
                    Map<String, String> dataMap = CipherLog.prepareParams(reqParam);

                    pRet = this.sign(CipherLog.buildParamString(dataMap, true, false).getBytes("utf-8"));
                    byte[] encrypted = this.aesEncrypt(CipherLog.buildParamString(dataMap, true, urlEncode).getBytes("utf-8"));
                    if (pRet != null && pRet.length != 0 && encrypted != null && encrypted.length != 0) {
                        // Sign-and-encrypt URLs carry only jvq_sign then jvq_param; the plaintext
                        // query is dropped.
                        firstUrl = preUrl + "?" + "jvq_sign" + "=" + Base64.encodeToString(pRet, BASE64_FLAG) + "&" + "jvq_param" + "=" + Base64.encodeToString(encrypted, BASE64_FLAG);
                        return firstUrl;
                    } else {
                        return null;
                    }
                case HTTP_FAST_SIGN:
                    Map<String, String> sParam = CipherLog.prepareParams(reqParam);
                    String fastSource = CipherLog.buildParamString(sParam, true, false);
                    byte[] fastSign = this.signFast(fastSource.getBytes("utf-8"));
                    if (fastSign != null && fastSign.length != 0) {
                        // Like HTTP_RSA_SIGN, but the signature comes from signFast.
                        firstUrl = preUrl + "?" + fastSource + "&" + "jvq_sign" + "=" + Base64.encodeToString(fastSign, BASE64_FLAG);
                        return firstUrl;
                    } else {
                        return null;
                    }
                case HTTP_FAST_SIGN_ENCRYPT:
                    Map<String, String> fastEncParams = CipherLog.prepareParams(reqParam);

                    String fastEncSource = CipherLog.buildParamString(fastEncParams, true, false);
                    byte[] fastEncSign = this.signFast(fastEncSource.getBytes("utf-8"));
                    byte[] encRet = this.aesEncrypt(CipherLog.buildParamString(fastEncParams, true, urlEncode).getBytes("utf-8"));
                    if (fastEncSign != null && fastEncSign.length != 0 && encRet != null && encRet.length != 0) {
                        firstUrl = preUrl + "?" + "jvq_sign" + "=" + Base64.encodeToString(fastEncSign, BASE64_FLAG) + "&" + "jvq_param" + "=" + Base64.encodeToString(encRet, BASE64_FLAG);
                        return firstUrl;
                    } else {
                        return null;
                    }
                case HTTP_AES_RANDOM_KEY_ENCRYPT:
                    // Random-key encryption always goes through mSdkCipher, whatever mCipher is.
                    byte[] randomKeyEncrypted = this.aesRandomKeyEncrypt(CipherLog.buildParamString(reqParam, false, urlEncode)
                            .getBytes("utf-8"));
                    if (randomKeyEncrypted != null && randomKeyEncrypted.length != 0) {
                        firstUrl = new StringBuilder().append(preUrl).append("?")
                                .append("jvq_param").append("=")
                                .append(Base64.encodeToString(randomKeyEncrypted, BASE64_FLAG)).toString();
                        return firstUrl;
                    }
                    return null;
                case HTTP_SIGN_RANDOM_KEY_ENCRYPT:
                    Map<String, String> dataSR = CipherLog.prepareParams(reqParam);

                    pRet = this.sign(CipherLog.buildParamString(dataSR, true, false).getBytes("utf-8"));
                    byte[] signRet = this.aesRandomKeyEncrypt(CipherLog.buildParamString(dataSR, true, urlEncode)
                            .getBytes("utf-8"));
                    if (pRet != null && pRet.length != 0 && signRet != null && signRet.length != 0) {
                        firstUrl = preUrl + "?" + "jvq_sign" + "=" + Base64.encodeToString(pRet, BASE64_FLAG)
                                + "&" + "jvq_param" + "=" + Base64.encodeToString(signRet, BASE64_FLAG);
                        return firstUrl;
                    } else {
                        return null;
                    }
                default:
                    CipherLog.logError("SecurityKey", "Unsupported SecurityType: " + type);
                    throw new SecurityKeyException("Unsupported SecurityType: " + type, 103);
            }
        } catch (UnsupportedEncodingException e) {
            CipherLog.logError("SecurityKey", "Exception:" + e.getMessage());
            throw new SecurityKeyException("unknown error!", 1000);
        }
    }

    /**
     * preWork runs, the packet header is parsed, and getProperCipher picks the cipher from the
     * packet's mode and key version. On failure mSdkCipher retries if the error is not 152 and the
     * packet is SOFT or SDK data. Otherwise needSwitchSdkCipher decides, and because of
     * short-circuiting it switches mCipher only when the first test fails. Input that cannot be
     * parsed fails both tests and is rethrown.
     */
    public byte[] aesDecrypt(byte[] input) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int error = 0;
        try {
            preWork(input);
            CipherPacket packet = CipherPacket.parse(input);
            ISecurityKeyCipher iSecurityKeyCipher = getProperCipher(packet, KEY_TYPE_EK, "aesDecrypt");
            return iSecurityKeyCipher.aesDecrypt(input);
        } catch (SecurityKeyException e) {
            if ((e.getErrorCode() != 152 && isSoftMode(input)) || this.needSwitchSdkCipher(input)) {
                try {
                    return this.mSdkCipher.aesDecrypt(input);
                } catch (SecurityKeyException sdkError) {
                    // Only the retry's own error is reported, not the original failure.
                    error = sdkError.getErrorCode();
                    throw sdkError;
                }
            }
            error = e.getErrorCode();
            throw e;
        } finally {
            if (error != 0) {
                // The report carries Base64 of CipherLog.toLogBytes(input) along with the error
                // code.
                CipherLog.reportEventWithData(this.mContext, getCurCipherMode(), 99, 21313, error, Base64.encodeToString(CipherLog.toLogBytes(input), BASE64_FLAG));
            }
        }
    }

    /**
     * 使用SDK固定密钥解密
     */
    public byte[] aesDecryptByFixed(byte[] input) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int error = 0;
        try {
            SDKCipherNative.notice();
            return mSdkCipher.decryptProtocolPackage(input);
        } catch (SecurityKeyException e) {
            error = e.getErrorCode();
            throw e;
        } finally {
            if (error != 0) {
                CipherLog.reportEventWithData(this.mContext, SK_MODE_FIXED, 99, 21313, error, Base64.encodeToString(CipherLog.toLogBytes(input), BASE64_FLAG));
            }
        }
    }


    /**
     * 参数解密接口，使用SDK固定密钥解密Base64编码的数据。
     */
    public byte[] aesDecryptData(final String secString) throws SecurityKeyException {
        if (TextUtils.isEmpty(secString)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        try {
            // Decodes with the same flags used for encoding. Malformed Base64 makes Base64.decode
            // throw IllegalArgumentException, which is reported with code 184 and rethrown as a
            // SecurityKeyException with code -10.
            return aesDecryptByFixed(Base64.decode(secString, BASE64_FLAG));
        } catch (IllegalArgumentException e) {
            String error = new String(CipherLog.toLogBytes(secString.getBytes()));
            CipherLog.reportEventWithData(this.mContext, SK_MODE_FIXED, 99, 21313, 184,
                    error);
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -10);
        }
    }

    /**
     * 参数解密接口，解密Base64编码的协商密钥加密数据。
     */
    public byte[] aesDecryptString(final String secString) throws SecurityKeyException {
        if (TextUtils.isEmpty(secString)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        try {
            // Same decoding and error mapping as aesDecryptData, but decryption goes through
            // aesDecrypt and its fallback, and decode failures are reported as SK_MODE_UNKOWN.
            return aesDecrypt(Base64.decode(secString, BASE64_FLAG));
        } catch (IllegalArgumentException e) {
            String error = new String(CipherLog.toLogBytes(secString.getBytes()));
            CipherLog.reportEventWithData(this.mContext, SK_MODE_UNKOWN, 99, 21313, 184,
                    error);
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -10);
        }
    }

    /**
     * 使用SDK固定密钥AES加密
     */
    public byte[] aesEncryptByFixed(byte[] input) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }

        int error = 0;
        try {
            SDKCipherNative.notice();
            // Fixed-key encryption on mSdkCipher only. getUpdateKeyParamsString also uses it for
            // the ukparam value.
            return mSdkCipher.encryptAesFixedKey(input);
        } catch (SecurityKeyException e) {
            error = e.getErrorCode();
            throw e;
        } finally {
            if (error != 0) {
                CipherLog.reportEvent(this.mContext, SK_MODE_FIXED, 99, 21312, error);
            }
        }
    }

    /**
     * 参数加密接口，使用SDK固定密钥加密并进行Base64编码。
     */
    public String aesEncryptData(byte[] input) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        // Base64 form of aesEncryptByFixed, which aesDecryptData reverses.
        return Base64.encodeToString(aesEncryptByFixed(input), BASE64_FLAG);
    }

    public String aesEncryptToString(byte[] input) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        // Goes through aesEncrypt(byte[]), so the active cipher and its SDK fallback apply. The
        // result can be decoded with aesDecryptString.
        return Base64.encodeToString(aesEncrypt(input), BASE64_FLAG);
    }

    /**
     * 使用SDK随机密钥解密
     */
    public byte[] aesRandomKeyDecrypt(byte[] data) throws SecurityKeyException {
        if (isEmpty(data)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int error = 0;
        try {
            SDKCipherNative.notice();
            // Random-key packets are always decrypted by mSdkCipher.decryptProtocolPackageV4.
            // decryptResponse sends a packet here when its version field reads 4.
            return mSdkCipher.decryptProtocolPackageV4(data);
        } catch (SecurityKeyException e) {
            error = e.getErrorCode();
            throw e;
        } finally {
            if (error != 0) {
                CipherLog.reportEventWithData(this.mContext, SK_MODE_RANDOM_AES, 99,
                        21313, error, Base64.encodeToString(CipherLog.toLogBytes(data),
                                BASE64_FLAG));
            }
        }
    }

    /**
     * 使用SDK随机密钥加密
     */
    public byte[] aesRandomKeyEncrypt(byte[] data) throws SecurityKeyException {
        if (isEmpty(data)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int error = 0;
        byte[] securityBytes = null;
        try {
            SDKCipherNative.notice();
            // Counterpart of aesRandomKeyDecrypt; failures are reported with a logged copy of the
            // plaintext input.
            securityBytes = mSdkCipher.aesEncryptRandomKey(data);
        } catch (SecurityKeyException e) {
            error = e.getErrorCode();
            throw e;
        } finally {
            if (error != 0) {
                CipherLog.reportEventWithData(this.mContext, SK_MODE_RANDOM_AES, 99, 21312, error, Base64.encodeToString(CipherLog.toLogBytes(data), BASE64_FLAG));
            }
        }
        return securityBytes;
    }

    /**
     * 解密服务端响应数据。
     */
    public String decryptResponse(String secString) throws SecurityKeyException {
        System.currentTimeMillis();
        byte[] decodeSecPkg;
        if (TextUtils.isEmpty(secString)) {
            throw new SecurityKeyException("invalid input params!", 103);
        }

        // A body containing "jvq_response" is parsed as JSON and that field is used. If parsing
        // fails, the whole string is decoded as the payload.
        String payloadStr = secString;
        if (secString.contains("jvq_response")) {
            try {
                // 处理数据
                JSONObject jsonObject = new JSONObject(secString);
                payloadStr = jsonObject.getString("jvq_response");
            } catch (JSONException e) {
                CipherLog.logError("SecurityKey", "Exception:" + e.getMessage());
            }
        }

        String retValue = null;
        byte[] payload = null;
        int v = 0;
        byte[] version = new byte[2];
        try {
            decodeSecPkg = CipherLog.base64Decode(payloadStr);
            // The header must hold at least 12 bytes so that bytes 10 and 11 can be read. Example:
            // an 11-byte decode fails here with 150.
            if (decodeSecPkg.length < 12) {
                throw new SecurityKeyException("crypto header problem", 150);
            }
            System.arraycopy(decodeSecPkg, 10, version, 0, 2);
            // Bytes 10 and 11 are converted with AppUtils.bytesToInt. A value of 4 marks a
            // random-key packet; any other value goes through aesDecrypt and its cipher selection.
            v = AppUtils.bytesToInt(version);
            if (v == 4) { // 随机密钥加密的数据包
                payload = this.aesRandomKeyDecrypt(decodeSecPkg);
            } else {
                payload = this.aesDecrypt(decodeSecPkg);
            }
            // If the decryptor returns null, the method returns null instead of a string.
            if (payload != null) {
                retValue = new String(payload, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            CipherLog.logError("SecurityKey", "Exception:" + e.getMessage());
            throw new SecurityKeyException("utf-8 encode failed!", 186);
        } catch (SecurityKeyException e) {
            // Only code 184 gets this extra report. If the failure comes before the version is
            // read, v is still 0, so the report uses the active cipher's mode.
            if (e.getErrorCode() == 184) {
                String error = new String(CipherLog.toLogBytes(secString.getBytes()));
                if (v == 4) {
                    CipherLog.reportEventWithData(this.mContext, SK_MODE_RANDOM_AES, 99, 21313, 184, error);
                } else {
                    CipherLog.reportEventWithData(this.mContext, mCipher.getCurCipherMode(), 99, 21313, 184,
                            error);
                }
            }
            throw e;
        }

        return retValue;
    }

    /**
     * 导出密钥，仅支持TEE模式
     */
    public byte[] exportKey(int index) throws SecurityKeyException {
        int curCipherMode = getCurCipherMode();

        // Only allowed while the active cipher reports TEE mode; otherwise 152 "operate mode not
        // match".
        if (curCipherMode != SK_MODE_TEE) {
            throw new SecurityKeyException("operate mode not match", 152);
        } else {
            SDKCipherNative.notice();
            return this.mCipher.exportKey(index);
        }
    }

    public int getCurCipherMode() {
        // Asks the active cipher, not mCipherMode, so after an automatic switch it reflects the
        // cipher actually in use.
        return this.mCipher.getCurCipherMode();
    }

    /**
     * 获取数据包中携带的数据
     */
    public byte[] getDataOfPackage(byte[] input) throws SecurityKeyException {
        if (isEmpty(input)) {
            // Empty input is rejected with 103, logged through SecurityKeyErrors.logged.
            throw SecurityKeyErrors.logged(103, "SecurityKey", "Input invalid", "invalid input params!");
        } else {
            // Only parses the header and returns the packet's data field, without decrypting.
            return CipherPacket.parse(input).data;
        }
    }

    /**
     * In AUTO mode a 0 version from a TEE or SOFT cipher switches this instance to mSdkCipher for
     * good and asks again. getProtocolHeader calls this too, so asking for a header can trigger
     * the switch.
     */
    public int getKeyVersion(int keyType) {
        int keyVersion = this.mCipher.getKeyVersion(keyType);
        // 获取到版本号为0&&走的是TEE则切换sdk进行升级
        if (keyVersion == 0 && (getCurCipherMode() == SK_MODE_TEE || getCurCipherMode() == SK_MODE_SOFT) && mCipherMode == SK_MODE_AUTO) {
            mCipher = mSdkCipher;
            keyVersion = mCipher.getKeyVersion(keyType);
        }
        return keyVersion;
    }

    /**
     * 根据数据包类型获取协议头，对应密钥不存在时返回null
     */
    public byte[] getProtocolHeader(int pkgType) {
        // Maps the packet type to the key it needs. PKGTYPE_AES_ENCRYPT (5) and the fast-sign and
        // fixed-AES types keep KEY_TYPE_EK. PKGTYPE_SIGN_SIGNED (0xA) and PKGTYPE_RSA_ENCRYPT (6)
        // use KEY_TYPE_SK. Any other type gets key type 0. Example: 0xA checks the SK version.
        int keyType = KEY_TYPE_EK;
        if (pkgType != PKGTYPE_AES_ENCRYPT) {
            if (pkgType != PKGTYPE_SIGN_SIGNED &&
                    pkgType != PKGTYPE_RSA_ENCRYPT) {
                switch (pkgType) {
                    case PKGTYPE_FAST_VERIFY:
                    case PKGTYPE_FIXED_AES_ENCRYPT:
                    case PKGTYPE_FAST_SIGN_SIGNED:
                        break;
                    default:
                        keyType = 0;
                        break;
                }
            } else {
                keyType = KEY_TYPE_SK;
            }
        }

        // A missing key yields null, as does a header error below.
        if (getKeyVersion(keyType) == 0) {
            return null;
        }

        try {
            return this.mCipher.getProtocolHeader(pkgType);
        } catch (SecurityKeyException e) {
            CipherLog.logError("SecurityKey", "getProtocolHeader:" + e.getErrorCode());
            return null;
        }
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getToken() {
        // Returns the token of whichever cipher is active now, which may change after an automatic
        // switch.
        return this.mCipher.getToken();
    }

    public String getUniqueId() {
        String uniqueId = this.mCipher.getUniqueId();
        // "Unknown" from a TEE or SOFT cipher moves an AUTO-mode instance to mSdkCipher. In other
        // modes the same cipher is simply asked again.
        if (uniqueId.equals("Unknown")              // 无法获取uniqueID
                && (getCurCipherMode() == SK_MODE_TEE || getCurCipherMode() == SK_MODE_SOFT)) {
            if (mCipherMode == SK_MODE_AUTO) {
                mCipher = mSdkCipher;
            }
            // 重新获取uniqueID
            uniqueId = this.mCipher.getUniqueId();
        }
        return uniqueId;
    }

    /**
     * 获取更新密钥参数，使用固定密钥加密后打包返回。
     *
     */
    public String getUpdateKeyParamsString() throws SecurityKeyException {
        int curCipherMode = getCurCipherMode();
        // Only TEE (2) or AUTO (1) pass. The update string is encrypted with the fixed SDK key,
        // and the result takes the form "ukparam=<Base64>", or null when the active cipher has no
        // update string.
        if (curCipherMode != SK_MODE_TEE && curCipherMode != SK_MODE_AUTO) {
            throw new SecurityKeyException("operate mode not match", 152);
        } else {
            String updateKeyString = this.mCipher.getUpdateKeyString();
            if (updateKeyString == null) {
                return null;
            }

            byte[] data = aesEncryptByFixed(updateKeyString.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            sb.append("ukparam=");
            sb.append(Base64.encodeToString(data, BASE64_FLAG));
            return sb.toString();
        }
    }

    /**
     * 是否支持自动更新密钥
     */
    public boolean isAutoUpdateKey() {
        // Asks the active cipher; the setting is not shared between the two back ends.
        return this.mCipher.isAutoUpdateKey();
    }

    public boolean isSupportTEE() {
        // False when no platform proxy could be built.
        return mPlatformCipher != null && mPlatformCipher.isSupportTEE();
    }

    /**
     * Public, and it has a side effect. In AUTO mode, for input that is null or parses as a
     * non-TEE packet, it moves a platform cipher to mSdkCipher and returns true. It returns false
     * in every other case, including when the SDK cipher is already active, so a failure on the
     * SDK cipher is not retried a second time.
     */
    public boolean needSwitchSdkCipher(byte[] input) {
        if (mCipherMode != SK_MODE_AUTO) {
            return false;
        }
        if (input != null) {
            // 如果是非tee就可以尝试降级
            int modeType;
            try {
                modeType = CipherPacket.parse(input).getCipherMode();
                if (modeType == SK_MODE_TEE) {
                    return false;
                }
            } catch (SecurityKeyException e) {
                VLog.e("SecurityKey", "Build Package Error: " + e.getMessage(), e);
                // Input that cannot be parsed never causes a switch.
                return false;
            }
        }
        // 如果当前使用的是平台SDK，则切换到对外sdk
        if (this.isPlatformCipher(mCipher)) {
            CipherLog.logDebug("Switch to sdk cipher");
            this.mCipher = this.mSdkCipher;
            return true;
        }
        return false;
    }

    /**
     * Same flow as aesDecrypt, but the key check in getProperCipher uses KEY_TYPE_SK, and the
     * report carries no data.
     */
    public byte[] rsaDecrypt(byte[] input) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int error = 0;
        try {
            preWork(input);
            CipherPacket packet = CipherPacket.parse(input);
            ISecurityKeyCipher securityKeyCipher = getProperCipher(packet, KEY_TYPE_SK, "rsaDecrypt");
            return securityKeyCipher.rsaDecrypt(input);
        } catch (SecurityKeyException e) {
            if ((e.getErrorCode() != 152 && isSoftMode(input)) || this.needSwitchSdkCipher(input)) {
                try {
                    return this.mSdkCipher.rsaDecrypt(input);
                } catch (SecurityKeyException sdkError) {
                    error = sdkError.getErrorCode();
                    throw sdkError;
                }
            }
            error = e.getErrorCode();
            throw e;
        } finally {
            if (error != 0) {
                CipherLog.reportEvent(this.mContext, getCurCipherMode(), 99, 21315, error);
            }
        }
    }

    public byte[] rsaDecryptString(final String secString) throws SecurityKeyException {
        if (TextUtils.isEmpty(secString)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        try {
            // Decode failures are reported as 184 under SK_MODE_UNKOWN and rethrown with code -12.
            return rsaDecrypt(Base64.decode(secString, BASE64_FLAG));
        } catch (IllegalArgumentException e) {
            CipherLog.reportEvent(this.mContext, SK_MODE_UNKOWN, 99, 21315, 184);
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -12);
        }
    }

    public String rsaEncryptToString(byte[] input) throws SecurityKeyException {
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        // Base64 of rsaEncrypt(byte[]), which rsaDecryptString reverses.
        return Base64.encodeToString(rsaEncrypt(input), BASE64_FLAG);
    }

    public boolean setAutoUpdateKey(boolean enable) {
        // Applies only to the currently active cipher. If mCipher is switched later, the setting
        // does not carry over.
        return mCipher.setAutoUpdateKey(enable);
    }

    /**
     * Order matters. Validation comes first, then the cipher is chosen: SDK mode selects
     * mSdkCipher, other modes select the platform cipher if it is available and otherwise keep
     * mCipher. mCipherMode is stored before the cipher accepts the mode, so a failure still leaves
     * it set.
     */
    public boolean setCipherMode(int mode) throws SecurityKeyException {
        if (this.mIsSDK && mode != SK_MODE_SDK) {
            throw SecurityKeyErrors.logged(103, "SecurityKey", "sdk cannot switch to non-SDK mode", "invalid input mode!");
        } else if (!this.checkModeValid(mode)) {
            throw new SecurityKeyException("invalid input mode!", 103);
        }

        if (mode == SK_MODE_SDK) {
            mCipher = mSdkCipher;
        } else if (PlatformCipher.isPlatformAvailable()) {
            mCipher = mPlatformCipher;
        }
        mCipherMode = mode;

        try {
            return mCipher.setCipherMode(mode);
        } catch (SecurityKeyException e) {
            // Only an AUTO request falls back. The instance moves to mSdkCipher and reports
            // success, while mCipherMode stays AUTO.
            if (mode != SK_MODE_AUTO || mSdkCipher == null) {
                throw e;
            }
            CipherLog.logError("SecurityKey", "switch to SDK mode due to platform error: err: " + e.getErrorCode() + "; msg: " + e.getMessage());
            mCipher = mSdkCipher;
            return true;
        }
    }

    /**
     * 快速签名
     */
    public byte[] signFast(byte[] input) throws SecurityKeyException {
        // Same guard, preWork, retry and reporting flow as sign(byte[]), calling signFast on the
        // active cipher.
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }

        byte[] result;
        int error = 0;
        ISecurityKeyCipher iSecurityKeyCipher = null;
        try {
            preWork(null);
            iSecurityKeyCipher = this.mCipher;
            result = iSecurityKeyCipher.signFast(input);
        } catch (SecurityKeyException e) {
            if (needSwitchSdkCipher(null) ||
                    ((iSecurityKeyCipher != mCipher) && (mCipher instanceof SecurityKeyCipherImpl))) {
                return mCipher.signFast(input);
            }
            error = e.getErrorCode();
            throw e;
        } finally {
            if (error != 0) {
                CipherLog.reportEvent(this.mContext, getCurCipherMode(), 99, 21321, error);
            }
        }
        return result;
    }

    public String signToString(byte[] input) throws SecurityKeyException {
        // Has no input guard of its own; sign rejects empty input with 102.
        return Base64.encodeToString(sign(input), BASE64_FLAG);
    }

    /**
     * preWork receives input, but cipher selection and fallback decisions are made from the
     * signature packet csr. Key versions are checked with KEY_TYPE_VK.
     */
    public boolean signatureVerify(byte[] input, byte[] csr) throws SecurityKeyException {
        if (isEmpty(input) || isEmpty(csr)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int error = 0;
        try {
            preWork(input);
            CipherPacket packet = CipherPacket.parse(csr);
            ISecurityKeyCipher securityKeyCipher = getProperCipher(packet, KEY_TYPE_VK, "signatureVerify");
            return securityKeyCipher.signatureVerify(input, csr);
        } catch (SecurityKeyException e) {
            if ((e.getErrorCode() != 152 && isSoftMode(csr)) || needSwitchSdkCipher(csr)) {
                try {
                    return this.mSdkCipher.signatureVerify(input, csr);
                } catch (SecurityKeyException sdkError) {
                    error = sdkError.getErrorCode();
                    throw sdkError;
                }
            }
            error = e.getErrorCode();
            throw e;
        } finally {
            if (error != 0) {
                CipherLog.reportEvent(this.mContext, getCurCipherMode(), 99, 21317, error);
            }
        }
    }

    /**
     * 快速验签接口
     */
    public boolean signatureVerifyFast(byte[] input, byte[] csr) throws SecurityKeyException {
        // Every outcome is reported under the same event code. A true result reports success with
        // code 0. A false result and an exception without a code both report 143. An exception
        // with a code reports that code.
        boolean result;
        if (isEmpty(input) || isEmpty(csr)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        int error = 0;
        try {
            try {
                preWork(input);
                CipherPacket packet = CipherPacket.parse(csr);
                // The fast path checks the key version against KEY_TYPE_EK, not KEY_TYPE_VK.
                ISecurityKeyCipher securityKeyCipher = getProperCipher(packet, KEY_TYPE_EK, "signatureVerifyFast");
                result = securityKeyCipher.signatureVerifyFast(input, csr);
            } catch (SecurityKeyException e) {
                if ((e.getErrorCode() != 152 && isSoftMode(csr)) || needSwitchSdkCipher(csr)) {
                    try {
                        result = this.mSdkCipher.signatureVerifyFast(input, csr);
                    } catch (SecurityKeyException sdkError) {
                        error = sdkError.getErrorCode();
                        throw sdkError;
                    }
                } else {
                    error = e.getErrorCode();
                    throw e;
                }
            }
        } catch (Throwable t) {
            // 没有错误码时按验签失败上报
            if (error == 0) {
                CipherLog.reportEvent(this.mContext, getCurCipherMode(), 99, 21322, 143);
            } else {
                CipherLog.reportEvent(this.mContext, getCurCipherMode(), 99, 21322, error);
            }
            throw t;
        }
        if (result) {
            CipherLog.reportEvent(this.mContext, getCurCipherMode(), 1, 21322, 0);
        } else {
            CipherLog.reportEvent(this.mContext, getCurCipherMode(), 99, 21322, 143);
        }
        return result;
    }

    public boolean signatureVerifyString(byte[] input, final String secString) throws SecurityKeyException {
        if (isEmpty(input) || TextUtils.isEmpty(secString)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        try {
            // Malformed Base64 is reported as 184 under SK_MODE_UNKOWN and rethrown with code -12,
            // as in rsaDecryptString.
            byte[] decodeSecPkg = Base64.decode(secString, BASE64_FLAG);
            return signatureVerify(input, decodeSecPkg);
        } catch (IllegalArgumentException e) {
            CipherLog.reportEvent(this.mContext, SK_MODE_UNKOWN, 99, 21317, 184);
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -12);
        }
    }

    public boolean storeKey(String value) throws SecurityKeyException {
        // Key data shorter than 32 characters, or null, is rejected with 103.
        if (value == null || value.length() < 32) {
            throw SecurityKeyErrors.logged(103, "SecurityKey", "storeKey: input keyData error", "update key fail");
        }

        // Storing needs TEE support; this goes straight to mPlatformCipher regardless of the
        // active cipher.
        if (!isSupportTEE()) {
            throw SecurityKeyErrors.logged(152, "SecurityKey", "storeKey failed: not support TEE", "operate mode not match");
        }

        return mPlatformCipher.storeKey(value);
    }

    /**
     * 构造安全加密数据（字节形式）
     */
    @Deprecated
    public byte[] toSecurityBytes(Map<String, String> params, int mode) throws SecurityKeyException {
        // Uses the plain (non-URL-encoding) serialization; toSecurityBytesV2 is the encoding
        // variant.
        return toSecurityBytesCommon(params, mode, false);
    }

    public byte[] toSecurityBytesV2(Map<String, String> params, int mode) throws SecurityKeyException {
        return toSecurityBytesCommon(params, mode, true);
    }

    /**
     * 构造安全加密Map，入参为Json字符串
     */
    @Deprecated
    public Map<String, String> toSecurityJson(String params, int mode) throws SecurityKeyException {
        // Returns json2SecurityMap's result as-is, including null from encrypt modes.
        return json2SecurityMap(params, mode);
    }

    /**
     * 构造安全加密Json字符串，按json2SecurityMap返回的键顺序转换
     */
    public String toSecurityJsonLiterally(String params, int mode) throws SecurityKeyException {
        // The map is written without sorting, so the order of jvq_sign and jvq_param follows
        // HashMap iteration. A null map gives a null string.
        Map<String, String> map = json2SecurityMap(params, mode);
        String security;
        if (map != null) {
            security = map2Json(map, false);
        } else {
            CipherLog.logError("SecurityKey", "Error: json2SecurityMap return null map");
            security = null;
        }
        return security;
    }

    /**
     * 构造安全加密Map
     */
    @Deprecated
    public Map<String, String> toSecurityMap(Map<String, String> params, int mode) throws SecurityKeyException {
        // Plain serialization; toSecurityMapV2 passes urlEncode true.
        return toSecurityMapCommon(params, mode, false);
    }

    public Map<String, String> toSecurityMapV2(Map<String, String> params, int mode) throws SecurityKeyException {
        return toSecurityMapCommon(params, mode, true);
    }

    /**
     * 构造安全加密URL
     */
    @Deprecated
    public String toSecurityUrl(String params, int mode) throws SecurityKeyException {
        // Plain serialization; toSecurityUrlV2 passes urlEncode true.
        return toSecurityUrlCommon(params, mode, false);
    }

    public String toSecurityUrlV2(String params, int mode) throws SecurityKeyException {
        return toSecurityUrlCommon(params, mode, true);
    }


    /**
     * 更新密钥
     */
    public boolean updateKey() throws SecurityKeyException {
        SDKCipherNative.notice();
        // Runs on the active cipher, platform or SDK.
        return mCipher.updateKey();
    }

    /**
     * 通过业务方服务器更新密钥
     */
    public boolean updateKeyFromBusinessServer(String inputUrl) throws SecurityKeyException {
        if (TextUtils.isEmpty(inputUrl)) {
            CipherLog.logError("SecurityKey", "updateKeyFromBusinessServer rootUrl is empty");
            // An empty URL is rejected with 602, a code used only here.
            throw new SecurityKeyException("Invalied url:" + inputUrl, 602);
        }
        int curCipherMode = getCurCipherMode();
        // Only in TEE mode. The update parameters from getUpdateKeyParamsString are appended after
        // a '?' that is added unless the URL already ends with one. Example: "/k" becomes
        // "/k?ukparam=..." and "/k?" becomes "/k?ukparam=...".
        if (curCipherMode != SK_MODE_TEE) {
            throw new SecurityKeyException("operate mode not match", 152);
        } else {
            SDKCipherNative.notice();
            String paramString = getUpdateKeyParamsString();
            StringBuilder urlBuilder = new StringBuilder(inputUrl);
            if (inputUrl.endsWith("?")) {
                urlBuilder.append(paramString);
            } else {
                urlBuilder.append("?");
                urlBuilder.append(paramString);
            }
            return mPlatformCipher.updateKeyFromBusinessServer(urlBuilder.toString());
        }
    }

    public byte[] vivoBase64Decode(String input) throws SecurityKeyException {
        // Rejects empty input with 102, then uses CipherLog's Base64 decoder, not
        // android.util.Base64.
        if (TextUtils.isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        return CipherLog.base64Decode(input);
    }

    public String vivoBase64Encode(byte[] input) throws SecurityKeyException {
        // Rejects empty input with 102, then encodes with CipherLog's Base64 encoder.
        if (isEmpty(input)) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        return CipherLog.base64Encode(input);
    }

    /**
     * 构造SecurityKeyCipher实例。
     */
    public static synchronized SecurityKeyCipher getInstance(Context context, String token, boolean isSdk, boolean isInitTee) {
        // Returns null for a null context or an empty token, with no exception. The cache key is
        // the package name plus the token; for SDK callers the calling class name sits between
        // them. Example: package "a.b" and token "T" give the key "a.bT". A cache hit returns the
        // stored instance, even when isInitTee differs.
        String packageName;
        if (context == null) {
            CipherLog.logError("SecurityKey", "getInstance context inputed is null");
            return null;
        } else if (TextUtils.isEmpty(token)) {
            CipherLog.logError("SecurityKey", "invalid token null");
            return null;
        }

        Context appContext = context.getApplicationContext();
        packageName = appContext.getPackageName();
        if (packageName == null) {
            CipherLog.logError("SecurityKey", "getPackageName return null");
            return null;
        }

        // Stores the package name in a static field of CipherLog, shared by all instances.
        CipherLog.packageName = packageName;
        int mode = SK_MODE_AUTO;
        String securityMode = null;
        String key;
        String sdkName = null;
        if (isSdk) {
            // Frame 0 is this method and frame 1 is its direct caller, whose class separates
            // instances requested by different SDKs in one app.
            StackTraceElement[] arr = new Throwable().getStackTrace();
            if (arr == null || arr.length < 2) {
                CipherLog.logError("SecurityKey", "unable get sdk's package name");
                return null;
            }
            sdkName = arr[1].getClassName();
            key = packageName + sdkName + token;
        } else {
            key = packageName + token;
        }

        SecurityKeyCipher cipher;

        // Instances are cached only after full setup succeeds, so a failed attempt is retried from
        // scratch on the next call.
        if (ciphers.containsKey(key)) {
            return ciphers.get(key);
        }


        cipher = new SecurityKeyCipher(appContext);

        if (!TextUtils.isEmpty(token)) {
            try {
                CipherEntry entry;
                if (isSdk) {
                    entry = CipherEntry.parseBase64Entry(appContext, sdkName, token);
                } else {
                    entry = CipherEntry.parseBase64Entry(appContext, null, token);
                }
                mode = entry.cipherMode;
                // An SDK caller must hold a token whose mode is SDK; otherwise no instance is
                // created.
                if (isSdk && mode != SK_MODE_SDK) {
                    CipherLog.logError("SecurityKey", "invalid token for sdk " + mode);
                    return null;
                }

                // 分离出配置
                securityMode = entry.tag;
                int protectionThreadMode = -1;
                int securityModeFromJson = -1;

                // Optional JSON carried in the token. protectionThreadMode and securityMode stay
                // -1 when absent or when the JSON is malformed.
                if (entry.extra != null && entry.extra.length >= 1) {
                    String tokenExtra = new String(entry.extra);
                    try {
                        JSONObject tokenExtraJson = new JSONObject(tokenExtra);
                        if (tokenExtraJson.has("protectionThreadMode")) {
                            protectionThreadMode = tokenExtraJson.getInt("protectionThreadMode");
                        }

                        if (tokenExtraJson.has("securityMode")) {
                            securityModeFromJson = tokenExtraJson.getInt("securityMode");
                        }
                    } catch (JSONException e) {
                        VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
                    }
                }

                CipherLog.logInfo("SecurityKey", "buildProtocolPackageForConstructor cipherMode"
                        + "=" + modeToString(mode) + ",useSecurityMode=" + securityMode
                        + ",protectionThreadModeFrom=" + protectionThreadMode + "("
                        + (protectionThreadMode == 0 ?
                        "NONE" : (protectionThreadMode == 1 ?
                        "SDK_PROTECTION" : (protectionThreadMode == 2 ?
                        "APP_PROTECTION" : "UNKNOWN")))
                        + ")" + ",securityModeFromJson=" + securityModeFromJson);

                // token中优先
                if (protectionThreadMode != -1) {
                    // 不是外部设置的配置，内部认为token中数据
                    if (SDKCipherConfig.userConfigs.get("setCurrentProtectionMode") == null) {
                        // A protection mode the user already set through SDKCipherConfig wins over
                        // the token's value.
                        SDKCipherConfig.setCurrentProtectionMode(protectionThreadMode);
                    }
                }

                // Written to SDKCipherConfig's static state, so the last instance created sets it
                // for all.
                SDKCipherConfig.setSecurityMode(securityMode, securityModeFromJson);
            } catch (SecurityKeyException e) {
                VLog.e("SecurityKey", "securityLevelProtocol error! msg=" + e.getMessage(), e);
                // A token that cannot be parsed yields null, and nothing is cached.
                return null;
            }
        }

        // Built before the platform proxy so that the SDK cipher can serve as the active fallback
        // below.
        cipher.mSdkCipher = SecurityKeyCipherImpl.getInstance(appContext, isInitTee);
        ClassLoader classLoader = PlatformCipher.class.getClassLoader();

        if (classLoader == null) {
            CipherLog.logError("PlatformCipherProxy", "classLoader is null");
            cipher.mPlatformCipher = null;
        } else {
            PlatformCipherProxy proxy = new PlatformCipherProxy(appContext);
            // Every call on the proxy is handled by PlatformCipherProxy. The cast assumes
            // PlatformCipher's interfaces include IPlatformCipher.
            cipher.mPlatformCipher = (IPlatformCipher) Proxy.newProxyInstance(classLoader,
                    PlatformCipher.class.getInterfaces(), proxy);
        }

        // The platform proxy is preferred when available. setCipherModeByClientToken may still
        // replace it below.
        if (PlatformCipher.isPlatformAvailable()) {
            CipherLog.logInfo("SecurityKey", "PlatformCipher supported");
            cipher.mCipher = cipher.mPlatformCipher;
        } else {
            CipherLog.logInfo("SecurityKey", "PlatformCipher not supported");
            cipher.mCipher = cipher.mSdkCipher;
        }

        // The instance needs both an active cipher and the SDK fallback; without either it is
        // discarded.
        if (cipher.mCipher == null || cipher.mSdkCipher == null) {
            CipherLog.logError("SecurityKey", "get cipher fail");
            return null;
        } else {
            if (!TextUtils.isEmpty(token)) {
                // The token's mode is applied before caching, so later callers get an instance
                // that already ran the fallback chain.
                setCipherModeByClientToken(cipher, mode);
            }
            ciphers.put(key, cipher);
            return cipher;
        }
    }

    public boolean needUpdateKey(SecurityKeyException e) {
        // A null exception never asks for a key update.
        return e != null && e.needUpdateKey();
    }

}
