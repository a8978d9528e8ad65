/*
 * Wraps native routines for Base64-style encoding, AES with a key the native layer supplies, and
 * an AES-plus-RSA envelope, and exposes them for strings, byte arrays, URLs and parameter maps.
 * Most public methods follow the same order: validate the input, check the shared initialization
 * flag on the agent manager singleton, then do the work. The constructor starts initialization
 * when that flag is still unset. Work is layered: bytes go through the native AES call and then
 * the native Base64 call, and the URL and map helpers wrap that output in a key=value string that
 * is encoded once more. Failures during the work are logged and rethrown as JVQException 520,
 * input problems use codes 501 to 510, and a few helpers return their input unchanged instead of
 * throwing.
 */
package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.protocol.CryptoEntry;
import com.vivo.security.protocol.CryptoEntryFactory;
import com.vivo.security.protocol.CryptoHeader;
import com.vivo.security.utils.AESUtils;
import com.vivo.security.utils.CommonUtils;
import com.vivo.security.utils.RSAUtils;
import com.vivo.security.utils.VLog;
import com.vivo.security.utils.VersionComparator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances hold only an application context. Methods that take no key rely on the native layer to
 * provide one, so separate instances behave the same way.
 */
public class SecurityCipher {
	/**
	 * Sent as the "jvq" value in every encoded URL and map, and compared against "1.1.0" to choose
	 * how maps are joined.
	 */
	public static final String SDK_VAERSION = "1.0.9";
	/**
	 * Stays null when the constructor gets a null context. aesEncryptBinary reads the package name
	 * from it, so that method needs a non-null context.
	 */
	private Context mContext = null;
	/**
	 * The flags are combined with bitwise OR: no '=' padding, no line breaks, and '-' and '_' in
	 * place of '+' and '/'. Only aesEncryptString and aesDecryptString use them, through
	 * android.util.Base64 rather than the native encoder.
	 */
	public final int BASE64_FLAG = Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE;

	/**
	 * Initialization runs here only when the singleton reports it has not run yet. A JVQException
	 * from it is only printed, so later calls that check initialization fail with 503.
	 */
	public SecurityCipher(Context context) {
		if (context != null) {
			mContext = context.getApplicationContext();
			if (!MobileAgentManager.getInstance().checkInited()) {
				try {
					VLog.w(MobileAgentManager.TAG, "SecurityCipher SecurityInit.initialize");
					SecurityInit.initialize(context);
				} catch (JVQException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * A fixed build tag, kept separate from SDK_VAERSION, which is the value placed in requests.
	 */
	public static String getVersion() {
		return "securitysdk-v1.4.2-5c50b13";
	}
	
	/*
	 * 编码接口
	 */
	
	public String encodeString(String src) throws JVQException {
		// TextUtils.isEmpty treats null and "" alike, so both give 501. Input is checked before
		// initialization, so bad input reports 501 even when the SDK is not initialized.
		if (TextUtils.isEmpty(src)) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		
		String result = null;
		try {
			// The text is encoded as UTF-8 before the native call, and the returned bytes are
			// turned back into a String with the platform default charset.
			byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(src.getBytes("utf-8"));
			result = new String(encryptData);
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "encodeString", e);
			// The original exception goes only to the log, so callers see nothing but code 520.
			throw new JVQException(520);
		}
		return result;
	}
	
	public byte[] encodeBinary(byte[] src) throws JVQException {
		// Unlike encodeString, an empty array passes this check and reaches the native call.
		if (src == null) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		
		byte[] result = null;
		try {
			result = SecurityCryptor.nativeBase64Encrypt(src);
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "encodeBinary", e);
			throw new JVQException(520);
		}
		return result;
	}
	
	public String decodeString(String dest) throws JVQException {
		if (TextUtils.isEmpty(dest)) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		
		String result = null;
		try {
			// The input is read with the default charset and the decoded bytes are read as UTF-8,
			// the reverse of encodeString.
			result = new String(SecurityCryptor.nativeBase64Decrypt(dest.getBytes()), "utf-8");
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "decodeString", e);
			throw new JVQException(520);
		}
		return result;
	}
	
	public byte[] decodeBinary(byte[] dest) throws JVQException {
		if (dest == null) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		
		byte[] result = null;
		try {
			result = SecurityCryptor.nativeBase64Decrypt(dest);
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "decodeBinary", e);
			throw new JVQException(520);
		}
		return result;
	}
	
	/**
	 * Example: base "host/path", payload P and version "1.0.9" give "host/path?param=P&jvq=1.0.9".
	 */
	private final  static String ENCODE_URL_FORMAT = "%s?param=%s&jvq=%s";
	private final  static String URL_FORMAT = "%s?%s";
	private final static String ENCRYPT_TYPE_FORMAT = "&jvq_type=%s";
	/**
	 * 2 * 1024 = 2048 characters, measured on the full formatted URL.
	 */
	private final static int URL_MAX_LEN = 2 * 1024;
	
	public String encodeUrl(String url, Map settings) throws JVQException {
		if (TextUtils.isEmpty(url) || settings == null || settings.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		
		String result = null;
		try {
			String baseUrl = CommonUtils.getBaseUrl(url);
			String additionalParams = null;

			// A negative comparison sets joinOldUrl, and its negation is passed as the third
			// argument to the join helper.
			boolean joinOldUrl = (VersionComparator.compare(SDK_VAERSION, "1.1.0") < 0);
			additionalParams = CommonUtils.joinMapString_old(settings, false, !joinOldUrl);
			
			// Appends "&jvq_type=0", where 0 equals SECURITY_CIPHER_BASE64, before the whole
			// string is Base64 encoded.
			String requestParams = additionalParams + String.format(ENCRYPT_TYPE_FORMAT, "0");
			byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(requestParams.getBytes("utf-8"));
			result = String.format(ENCODE_URL_FORMAT, baseUrl, new String(encryptData), SDK_VAERSION);
			// If the encoded URL is longer than 2048 characters, the result falls back to
			// "base?params" with the joined parameters left unencoded, and no exception is thrown.
			if (result.length() > URL_MAX_LEN) {
				VLog.w(MobileAgentManager.TAG, "encodeUrl(): url is invalid or encodeUrl > 2048!");
				result = String.format(URL_FORMAT, baseUrl, additionalParams);
			}
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "encodeUrl", e);
			throw new JVQException(520);
		}
		return result;
	}
	
	/**
	 * This variant throws only for an empty url. It returns the url unchanged when the SDK is not
	 * initialized, when the base or parameters are empty, when the result is too long, or when any
	 * exception occurs.
	 */
	public String encodeUrl(String url) throws JVQException {
		if (TextUtils.isEmpty(url)) {
			throw new JVQException("invalid input params!", 501);
		}
		// Without initialization the url is returned unchanged
		if (!MobileAgentManager.getInstance().checkInited()) {
			return url;
		}
		
		try {
			String baseUrl = CommonUtils.getBaseUrl(url);
			// paramsStr is whatever CommonUtils.encodeParameters derives from the full url. If it
			// or the base is empty, the url passes through unchanged.
			String paramsStr = CommonUtils.encodeParameters(url, null);
			if (!(TextUtils.isEmpty(paramsStr) || TextUtils.isEmpty(baseUrl))) {
				String settingsStr = paramsStr + String.format(ENCRYPT_TYPE_FORMAT, "0");
				byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(settingsStr.getBytes("utf-8"));
				if (encryptData == null) {
					VLog.e(MobileAgentManager.TAG, "SecurityCryptor nativeBase64Encrypt failed! encryptData==null,url="+url);
				}
				String result = String.format(ENCODE_URL_FORMAT, baseUrl, new String(encryptData), SDK_VAERSION);
				// If the result is over 2048 characters, the original url is kept rather than a
				// truncated or plain one.
				if (TextUtils.isEmpty(result) || result.length() > URL_MAX_LEN) {
					VLog.w(MobileAgentManager.TAG, "encodeUrl(): url is invalid or encodeUrl > 2048!");
				} else {
					url = result;
				}
			} else {
				VLog.w(MobileAgentManager.TAG, "request params(or baseUrl) of url is empty, return url!");
			}
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "encodeUrl", e);
		}
		return url;
	}
	
	
	/**
	 * The RSA envelope adds "jvq_key", which carries the RSA-encrypted AES key next to the
	 * AES-encrypted data.
	 */
	private final static String RSA_ENCRYPT_PARAM_FORMAT = "encrypt=%s&jvq_type=%s&jvq_key=%s";
	
	/**
	 * Returns a new map with exactly the keys "param" and "jvq". If the SDK is not initialized or
	 * encoding fails, the same map object the caller passed in is returned.
	 */
	public Map encodeUrlParams(Map params) throws JVQException {
		if (params == null || params.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		}
		
		int k = VersionComparator.compare(SDK_VAERSION, "1.1.0");
		boolean joinOldUrl = (k < 0);
		// Without initialization the params are returned unchanged
		if (!MobileAgentManager.getInstance().checkInited()) {
			return params;
		}
		try {
			String valueStr = CommonUtils.joinMapString_old(params, false, !joinOldUrl);
			String settingStr = valueStr + String.format(ENCRYPT_TYPE_FORMAT, "0");
			byte base64Data[] = SecurityCryptor.nativeBase64Encrypt(settingStr.getBytes("utf-8"));
			// The caller's map is never modified; only the local reference is swapped, so the
			// caller must use the return value.
			Map dstParams = new HashMap();
			dstParams.put("param", new String(base64Data));
			dstParams.put("jvq", SDK_VAERSION);
			params = dstParams;
		} catch(Exception e) {
			VLog.e(MobileAgentManager.TAG, "encodeUrlParams", e);
		}
		return params;
	}
	
	
	/*
	 * 加密
	 */
	
	public String encryptString(String src) throws JVQException {
		if (TextUtils.isEmpty(src)) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		
		String result = null;
		try {
			// AES with the native key, then native Base64, so the ciphertext can travel as text.
			// decryptString undoes both steps.
			byte[] encryptData = SecurityCryptor.nativeAesEncrypt(src.getBytes("UTF-8"), AES_KEY_LENGTH_128);
			byte[] base64Data = SecurityCryptor.nativeBase64Encrypt(encryptData);
			result = new String(base64Data);
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "encryptString", e);
			throw new JVQException(520);
		}
		return result;
	}
	
	public byte[] encryptBinary(byte[] src) throws JVQException {
		if (src == null) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		
		byte[] result = null;
		try {
			byte[] encryptData = SecurityCryptor.nativeAesEncrypt(src, AES_KEY_LENGTH_128);
			result = SecurityCryptor.nativeBase64Encrypt(encryptData);
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "encryptBinary", e);
			throw new JVQException(520);
		}
		return result;
	}

	/**
	 * Plaintext is limited to 10 * 1024 * 1024 = 10485760 bytes, and larger input gets 507. The
	 * ciphertext is packed into a CryptoEntry whose header fields aesDecryptBinary checks later.
	 */
	public byte[] aesEncryptBinary(byte[] source) throws JVQException {
		long startTime = System.currentTimeMillis();
		if (source == null) {
			throw new JVQException("invalid input params!", 501);
		}
		if (source.length > 10 * 1024 * 1024) {
			throw new JVQException("input length > 10M", 507);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}

		// Created before the try block. A failure in render() or encryption never returns a partly
		// filled entry, because the catch block always rethrows.
		CryptoEntry entry = CryptoEntryFactory.getEntry(1, false);

		try {
			String packageName = mContext.getPackageName();
			byte[] body = SecurityCryptor.nativeAesEncrypt(source, AES_KEY_LENGTH_128);
			String keyToken  = KEY_TOKEN_PREFIX +  packageName;
			// Key version 2 and encrypt type 5 are the values aesDecryptBinary requires before it
			// decrypts.
			entry.setKeyVersion(2);
			entry.setBody(body);
			entry.setEncryptType(5);
			entry.setKeyToken(keyToken);
			entry.render();
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "aesEncryptBinary", e);
			if (e instanceof JVQException) {
				JVQException je = (JVQException) e;
				// Rebuilds the exception with the same message and code, so specific codes survive
				// while any other exception becomes 520.
				throw new JVQException(e.getMessage(), je.getErrorCode());
			}
			throw new JVQException(520);
		}
		return entry.getEntryBytes();
	}

	/**
	 * aesDecryptBinary accepts a header whose token contains this prefix anywhere in it, not only
	 * at the start.
	 */
	private static final String KEY_TOKEN_PREFIX = "jnisgmain@";
	public static final int AES_KEY_LENGTH_128 = 128;
	public static final int AES_KEY_LENGTH_192 = 192;
	public static final int AES_KEY_LENGTH_256 = 256;
	
	/**
	 * Each constant is the one before it plus one: BASE64 is 0, AES_128 is 1, AES_192 is 2,
	 * AES_256 is 3, RSA is 4. Their decimal text is written as jvq_type, so the AES envelopes send
	 * "1" and the RSA envelopes send "4".
	 */
	private static final int SECURITY_CIPHER_BASE64 = 0;
	private static final int SECURITY_CIPHER_AES_128 = SECURITY_CIPHER_BASE64 +1;
	private static final int SECURITY_CIPHER_AES_192 = SECURITY_CIPHER_AES_128 + 1;
	private static final int SECURITY_CIPHER_AES_256 = SECURITY_CIPHER_AES_192 + 1;
	private static final int SECURITY_CIPHER_RSA = SECURITY_CIPHER_AES_256 + 1;
	
	
	public String decryptString(String src) throws JVQException {
		if (TextUtils.isEmpty(src)) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		
		String result = null;
		try {
			// The input is read with the default charset, decoded, then decrypted with the native
			// key. The result is read as UTF-8, mirroring encryptString.
			byte[] decryptDate1 = SecurityCryptor.nativeBase64Decrypt(src.getBytes());
			byte[] decryptDate = SecurityCryptor.nativeAesDecrypt(decryptDate1, AES_KEY_LENGTH_128);
			result = new String(decryptDate, "utf-8");
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "decryptString", e);
			throw new JVQException(520);
		}
		return result;
	}
	
	public byte[] decryptBinary(byte[] src) throws JVQException {
		if (src == null) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		
		byte[] result = null;
		try {
			// Base64 decoding comes first because encryptBinary applies Base64 last.
			byte[] decryptDate = SecurityCryptor.nativeBase64Decrypt(src);
			result = SecurityCryptor.nativeAesDecrypt(decryptDate, AES_KEY_LENGTH_128);
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "decryptBinary", e);
			throw new JVQException(520);
		}
		return result;
	}

	/**
	 * Parses an entry made by aesEncryptBinary. The header, key token and body checks happen
	 * outside the try block, so their codes 505 and 506 reach the caller directly.
	 */
	public byte[] aesDecryptBinary(byte[] buffer) throws JVQException {
		long startTime = System.currentTimeMillis();
		if (buffer == null) {
			throw new JVQException("invalid input params!", 501);
		}
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}

		// getEntry(buffer, false) parses the given bytes. A malformed buffer is detected here only
		// through a null header or body.
		CryptoEntry entry = CryptoEntryFactory.getEntry(buffer, false);

		CryptoHeader header = entry.getHeader();
		if (header == null) {
			VLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoHeader is null!");
			throw new JVQException("crypto header problem", 505);
		}
		String keyToken = header.getKeyToken();
		if (TextUtils.isEmpty(keyToken)) {
			VLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoHeader packageName is empty!");
			throw new JVQException("crypto header problem", 505);
		}
		byte[] entryBody = entry.getBody();
		if (entryBody == null) {
			VLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoEntry body is null!");
			throw new JVQException("crypto body problem", 506);
		}

		try {
			int keyVersion = header.getKeyVersion();
			int encryptType = header.getEncryptType();
			if (5 == encryptType) {
				// 10 * 1024 * 1024 + 16 = 10485776 bytes. This is one 16-byte block more than the
				// plaintext limit in aesEncryptBinary.
				if (entryBody.length > 10 * 1024 * 1024 + 16) {
					throw new JVQException("input length > 10M + 16", 508);
				}
				// Either condition is enough. Token "jnisgmain@pkg" with key version 1 passes,
				// token "other" with version 2 passes, and "other" with version 1 gets 510.
				if (keyToken.contains(KEY_TOKEN_PREFIX) || 2 == keyVersion) {
					byte[] result = SecurityCryptor.nativeAesDecrypt(entryBody, AES_KEY_LENGTH_128);
					return result;
				} else {
					VLog.w(MobileAgentManager.TAG, "keyToken or keyVersion error!");
					throw new JVQException("keyToken or keyVersion error!", 510);
				}
			} else {
				VLog.w(MobileAgentManager.TAG, "encrypt type error!");
				throw new JVQException("encrypt type error!", 509);
			}
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "aesDecryptBinary", e);
			// JVQExceptions thrown inside the try, such as 508, 509 and 510, keep their codes.
			// Everything else becomes 520.
			if (e instanceof JVQException) {
				JVQException je = (JVQException) e;
				throw new JVQException(e.getMessage(), je.getErrorCode());
			}
			throw new JVQException(520);
		}
	}
	
	
	private static final String ENCRYPT_PARAM_FORMAT = "encrypt=%s&jvq_type=%s";
	
	/**
	 * Applies two layers. The parameters are AES encrypted and Base64 encoded into
	 * "encrypt=X&jvq_type=1", and that whole string is Base64 encoded again to form "param".
	 */
	public String aesEncryptUrl(String url) throws JVQException {
		if (TextUtils.isEmpty(url)) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		
		try {
			String baseUrl = CommonUtils.getBaseUrl(url);
			String paramsStr = CommonUtils.encodeParameters(url, null);
			if (!(TextUtils.isEmpty(paramsStr) || TextUtils.isEmpty(baseUrl))) {
				byte[] encryptData = SecurityCryptor.nativeAesEncrypt(paramsStr.getBytes("utf-8"), AES_KEY_LENGTH_128);
				
				// US-ASCII is enough to read the bytes because the Base64 output contains only
				// ASCII characters.
				String enCryptStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptData), "US-ASCII");
				String params = String.format(ENCRYPT_PARAM_FORMAT, enCryptStr, String.valueOf(SECURITY_CIPHER_AES_128));
				
				params = new String(SecurityCryptor.nativeBase64Encrypt(params.getBytes()), "US-ASCII");
				String result = String.format(ENCODE_URL_FORMAT, baseUrl, params, SDK_VAERSION);
				
				if (TextUtils.isEmpty(result) || result.length() > URL_MAX_LEN) {
					VLog.w(MobileAgentManager.TAG, "url is invalid or encodeUrl > 2048!");
					// This throw sits inside the try block, so the catch below turns it into code
					// 520 for the caller.
					throw new JVQException("encrypt url length > 2048!", 504);
				} else {
					url = result;
				}
			} else {
				VLog.w(MobileAgentManager.TAG, "request params(or baseUrl) of url is empty, return url!");
			}
			return url;
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "aesEncryptUrl", e);
			throw new JVQException(520);
		}
	}

	/**
	 * Same as aesEncryptUrl, except the parameter string is first parsed into a map and joined
	 * again with both flags true before encryption.
	 */
	public String aesEncryptUrlV2(String url) throws JVQException {
		if (TextUtils.isEmpty(url)) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}

		try {
			String baseUrl = CommonUtils.getBaseUrl(url);
			String paramsStr = CommonUtils.encodeParameters(url, null);
			Map paramMap = CommonUtils.parseRequestParams(paramsStr);
			paramsStr = CommonUtils.joinMapString_old(paramMap,true,true);
			if (!(TextUtils.isEmpty(paramsStr) || TextUtils.isEmpty(baseUrl))) {
				byte[] encryptData = SecurityCryptor.nativeAesEncrypt(paramsStr.getBytes("utf-8"), AES_KEY_LENGTH_128);

				String enCryptStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptData), "US-ASCII");
				String params = String.format(ENCRYPT_PARAM_FORMAT, enCryptStr, String.valueOf(SECURITY_CIPHER_AES_128));

				params = new String(SecurityCryptor.nativeBase64Encrypt(params.getBytes()), "US-ASCII");
				String result = String.format(ENCODE_URL_FORMAT, baseUrl, params, SDK_VAERSION);

				if (TextUtils.isEmpty(result) || result.length() > URL_MAX_LEN) {
					VLog.w(MobileAgentManager.TAG, "url is invalid or encodeUrl > 2048!");
					throw new JVQException("encrypt url length > 2048!", 504);
				} else {
					url = result;
				}
			} else {
				VLog.w(MobileAgentManager.TAG, "request params(or baseUrl) of url is empty, return url!");
			}
			return url;
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "aesEncryptUrl", e);
			throw new JVQException(520);
		}
	}
	
	/**
	 * Produces the same two-layer "encrypt=...&jvq_type=1" envelope as aesEncryptUrl, but returns
	 * it as a new map under "param" and "jvq" instead of building a URL.
	 */
	public Map aesEncryptPostParams(Map settings) throws JVQException {
		if (settings == null || settings.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		
		try {
			boolean joinOldUrl = (VersionComparator.compare(SDK_VAERSION, "1.1.0") < 0);
			String paramStr = CommonUtils.joinMapString_old(settings, false, !joinOldUrl);
			byte[] encryptData = SecurityCryptor.nativeAesEncrypt(paramStr.getBytes("utf-8"), AES_KEY_LENGTH_128);
			
			String paramAfterEncrypt = String.format(ENCRYPT_PARAM_FORMAT, new String(SecurityCryptor.nativeBase64Encrypt(encryptData), "US-ASCII"), String.valueOf(SECURITY_CIPHER_AES_128));
			Map params = new HashMap();
			byte[] base64Data = SecurityCryptor.nativeBase64Encrypt(paramAfterEncrypt.getBytes());
			params.put("param", new String(base64Data, "US-ASCII"));
			params.put("jvq", SDK_VAERSION);
			return params;
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "aesEncryptPostParams", e);
			throw new JVQException(520);
		}
	}

	public Map aesEncryptPostParamsV2(Map params) throws JVQException {
		if (params == null || params.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		} else if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}

		try {
			// Passes true directly as the third argument, while aesEncryptPostParams derives it
			// from the version comparison.
			String paramStr = CommonUtils.joinMapString_old(params, false, true);
			byte[] encryptData = SecurityCryptor.nativeAesEncrypt(paramStr.getBytes("utf-8"), AES_KEY_LENGTH_128);

			String paramAfterEncrypt = String.format(ENCRYPT_PARAM_FORMAT, new String(SecurityCryptor.nativeBase64Encrypt(encryptData), "US-ASCII"), String.valueOf(SECURITY_CIPHER_AES_128));
			Map dstParams = new HashMap();
			byte[] base64Data = SecurityCryptor.nativeBase64Encrypt(paramAfterEncrypt.getBytes());
			dstParams.put("param", new String(base64Data, "US-ASCII"));
			dstParams.put("jvq", SDK_VAERSION);
			return dstParams;
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "aesEncryptPostParams", e);
			throw new JVQException(520);
		}
	}

	/**
	 * Builds a hybrid envelope. A fresh 128-bit AES key encrypts the joined parameters, that key
	 * is RSA encrypted with the native public key, and both go into
	 * "encrypt=...&jvq_type=4&jvq_key=...", which is Base64 encoded into "param".
	 */
	public Map encryptPostParams(Map settings) throws JVQException {
		if (settings == null || settings.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		}

		int k = VersionComparator.compare(SDK_VAERSION, "1.1.0");
		boolean joinOldUrl = (k < 0);
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		try {
			String valueStr = CommonUtils.joinMapString_old(settings, false, !joinOldUrl);
			// AESUtils returns the key as text, which the native Base64 decoder turns into raw key
			// bytes used both for AES and as the RSA plaintext.
			byte[] aesKey = SecurityCryptor.nativeBase64Decrypt(AESUtils.generateKey(AES_KEY_LENGTH_128).getBytes("US-ASCII"));
			byte[] encryptData = SecurityCryptor.nativeAesEncrypt(valueStr.getBytes("utf-8"), aesKey, AES_KEY_LENGTH_128);
			byte[] rsaEncryData = SecurityCryptor.nativeBase64Encrypt(RSAUtils.encryptByPublicKey(aesKey, SecurityCryptor.nativeGetRsaPublicKey()));
			String enCryptStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptData));
			String enCryptKeyStr = new String(rsaEncryData, "US-ASCII");

			String bodyStr = String.format(RSA_ENCRYPT_PARAM_FORMAT, enCryptStr, String.valueOf(SECURITY_CIPHER_RSA), enCryptKeyStr);
			Map params = new HashMap();
			byte[] base64Data = SecurityCryptor.nativeBase64Encrypt(bodyStr.getBytes());
			params.put("param", new String(base64Data, "US-ASCII"));
			params.put("jvq", SDK_VAERSION);
			settings = params;
		} catch (Throwable e) {
			VLog.e(MobileAgentManager.TAG, "encodeUrlParams", e);
			throw new JVQException(520);
		}
		return settings;
	}

	/**
	 * Identical to encryptPostParams except that the parameters are joined with joinMapString_new.
	 */
	public Map encryptPostParamsV2(Map settings) throws JVQException {
		if (settings == null || settings.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		}

		int k = VersionComparator.compare(SDK_VAERSION, "1.1.0");
		boolean joinOldUrl = (k < 0);
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!", 503);
		}
		try {
			String valueStr = CommonUtils.joinMapString_new(settings, false, !joinOldUrl);
			byte[] aesKey = SecurityCryptor.nativeBase64Decrypt(AESUtils.generateKey(AES_KEY_LENGTH_128).getBytes("US-ASCII"));
			byte[] encryptData = SecurityCryptor.nativeAesEncrypt(valueStr.getBytes("utf-8"), aesKey, AES_KEY_LENGTH_128);
			byte[] rsaEncryData = SecurityCryptor.nativeBase64Encrypt(RSAUtils.encryptByPublicKey(aesKey, SecurityCryptor.nativeGetRsaPublicKey()));
			String enCryptStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptData));
			String enCryptKeyStr = new String(rsaEncryData, "US-ASCII");

			String bodyStr = String.format(RSA_ENCRYPT_PARAM_FORMAT, enCryptStr, String.valueOf(SECURITY_CIPHER_RSA), enCryptKeyStr);
			Map params = new HashMap();
			byte[] base64Data = SecurityCryptor.nativeBase64Encrypt(bodyStr.getBytes());
			params.put("param", new String(base64Data, "US-ASCII"));
			params.put("jvq", SDK_VAERSION);
			settings = params;
		} catch (Throwable e) {
			VLog.e(MobileAgentManager.TAG, "encodeUrlParams", e);
			throw new JVQException(520);
		}
		return settings;
	}
	/**
	 * The caller's token replaces the generated key. It must be Base64 text that decodes to a key
	 * usable with the 256 setting. This variant does not check initialization.
	 */
	public Map encryptPostParams(Map settings, String token) throws JVQException {
		if (settings == null || settings.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		}

		int k = VersionComparator.compare(SDK_VAERSION, "1.1.0");
		boolean joinOldUrl = (k < 0);
		try {
			String valueStr = CommonUtils.joinMapString_old(settings, false, !joinOldUrl);
			// A null token throws a NullPointerException here, which the catch turns into 520.
			byte[] aesKey = SecurityCryptor.nativeBase64Decrypt(token.getBytes("US-ASCII"));
			byte[] encryptData = SecurityCryptor.nativeAesEncrypt(valueStr.getBytes("utf-8"), aesKey, AES_KEY_LENGTH_256);
			byte[] rsaEncryData = SecurityCryptor.nativeBase64Encrypt(RSAUtils.encryptByPublicKey(aesKey, SecurityCryptor.nativeGetRsaPublicKey()));
			final String enCryptStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptData), "US-ASCII");
			final String enCryptKeyStr = new String(rsaEncryData, "US-ASCII");

			final String bodyStr = String.format(RSA_ENCRYPT_PARAM_FORMAT, enCryptStr, String.valueOf(SECURITY_CIPHER_RSA), enCryptKeyStr);
			Map params = new HashMap();
			byte[] base64Data = SecurityCryptor.nativeBase64Encrypt(bodyStr.getBytes());
			params.put("param", new String(base64Data, "US-ASCII"));
			params.put("jvq", SDK_VAERSION);
			settings = params;
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "encodeUrlParams", e);
			throw new JVQException(520);
		}
		return settings;
	}

	/**
	 * Same as the token variant above, but joins the parameters with joinMapString_new.
	 */
	public Map encryptPostParamsV2(Map settings, String token) throws JVQException {
		if (settings == null || settings.size() == 0) {
			throw new JVQException("invalid input params!", 501);
		}

		int k = VersionComparator.compare(SDK_VAERSION, "1.1.0");
		boolean joinOldUrl = (k < 0);
		try {
			String valueStr = CommonUtils.joinMapString_new(settings, false, !joinOldUrl);
			byte[] aesKey = SecurityCryptor.nativeBase64Decrypt(token.getBytes("US-ASCII"));
			byte[] encryptData = SecurityCryptor.nativeAesEncrypt(valueStr.getBytes("utf-8"), aesKey, AES_KEY_LENGTH_256);
			byte[] rsaEncryData = SecurityCryptor.nativeBase64Encrypt(RSAUtils.encryptByPublicKey(aesKey, SecurityCryptor.nativeGetRsaPublicKey()));
			final String enCryptStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptData), "US-ASCII");
			final String enCryptKeyStr = new String(rsaEncryData, "US-ASCII");

			final String bodyStr = String.format(RSA_ENCRYPT_PARAM_FORMAT, enCryptStr, String.valueOf(SECURITY_CIPHER_RSA), enCryptKeyStr);
			Map params = new HashMap();
			byte[] base64Data = SecurityCryptor.nativeBase64Encrypt(bodyStr.getBytes());
			params.put("param", new String(base64Data, "US-ASCII"));
			params.put("jvq", SDK_VAERSION);
			settings = params;
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "encodeUrlParams", e);
			throw new JVQException(520);
		}
		return settings;
	}
	/**
	 * Reverses the AES envelope: Base64 decode, parse key=value pairs, take "encrypt", Base64
	 * decode it, then AES decrypt with the native key. Initialization is not checked here.
	 */
	public String decryptResponse(String response) throws JVQException {
		if (TextUtils.isEmpty(response)) {
			throw new JVQException("invalid input params!", 501);
		}
		
		String result = null;
		try {
			byte[] responseBytes = response.getBytes("US-ASCII");
			byte[] tempBytes = SecurityCryptor.nativeBase64Decrypt(responseBytes);
			String encryptString = new String(tempBytes, "US-ASCII");
			Map params = CommonUtils.parseRequestParams(encryptString);
			// If the decoded text has no "encrypt" entry, this is null, and the next line's
			// NullPointerException becomes 520.
			String encryptData = (String)params.get("encrypt");
			
			tempBytes = SecurityCryptor.nativeBase64Decrypt(encryptData.getBytes("US-ASCII"));
			result = new String(SecurityCryptor.nativeAesDecrypt(tempBytes, AES_KEY_LENGTH_128), "utf-8");
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "decryptResponse", e);
			throw new JVQException(520);
		}
		return result;
	}
	
	/*
	 * 密钥生成等相关接口
	 */
	
	public String generateAESKey(int keyLength) {
		String result = null;
		if (AES_KEY_LENGTH_128 == keyLength || AES_KEY_LENGTH_192 == keyLength || AES_KEY_LENGTH_256 == keyLength) {
			try {
				result = AESUtils.generateKey(keyLength);
			} catch (Throwable e) {
				VLog.e(MobileAgentManager.TAG, "generateAesKey", e);
			}
		} else {
			VLog.w(MobileAgentManager.TAG, "generateAesKey invalid params(aesLen is 128, 192 or 256)!");
		}
		return result;
	}

	public final static String RSA_PRIVATE_KEY = "private_key";
	public final static String RSA_PUBLIC_KEY = "public_key";
	
	/**
	 * Returns an empty map when the native signature check fails. Otherwise both keys are added,
	 * Base64 encoded, under "public_key" and "private_key".
	 */
	public Map getRSAKeyPair() {
		Map result = new HashMap();
		if (!SecurityCryptor.nativeCheckSignatures()) {
			VLog.w(MobileAgentManager.TAG, "getRSAKeyPair invalid app signatures!");
			return result;
		}
		try {
			byte[] publicKey = SecurityCryptor.nativeGetRsaPublicKey();
			byte[] privateKey = SecurityCryptor.nativeGetRsaPrivateKey();

			// The public key is added first. If encoding the private key then fails, the map holds
			// only "public_key", and the exception is only logged.
			result.put(RSA_PUBLIC_KEY, new String(SecurityCryptor.nativeBase64Encrypt(publicKey)));
			result.put(RSA_PRIVATE_KEY, new String(SecurityCryptor.nativeBase64Encrypt(privateKey)));
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "generateRSAKeyPair", e);
		}
		return result;
	}

	/**
	 * The entry bytes from aesEncryptBinary are encoded with BASE64_FLAG, so only aesDecryptString
	 * reverses this. A null source throws NullPointerException rather than JVQException.
	 */
	public String aesEncryptString(String source) throws JVQException {
		String result = "";
		try {
			byte[] data = aesEncryptBinary(source.getBytes("UTF-8"));
			result = Base64.encodeToString(data, BASE64_FLAG);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String aesDecryptString(String dest) throws JVQException {
		String result = "";
		try {
			// Base64.decode throws IllegalArgumentException for text that is not valid URL-safe
			// Base64. That case is caught and "" is returned, while JVQExceptions from
			// aesDecryptBinary still reach the caller.
			byte[] data = aesDecryptBinary(Base64.decode(dest, BASE64_FLAG));
			result = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
	}

}
