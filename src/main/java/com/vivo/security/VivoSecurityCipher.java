package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.protocol.CryptoEntry;
import com.vivo.security.protocol.CryptoEntryFactory;
import com.vivo.security.protocol.CryptoHeader;
import com.vivo.security.utils.CommonUtils;
import com.vivo.security.utils.VLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/** Security encryption, decryption main class */
public class VivoSecurityCipher {

	/** Maximum length of an encrypted URL */
	private static final int URL_MAX_LEN = 2048;

	/** Format of an encrypted URL: base url and encrypted parameters */
	private static final String ENCRYPT_URL_FORMAT = "%s?jvq_param=%s";

	/** AES key length in bits */
	public static final int AES_KEY_LENGTH_128 = 128;

	/** Application context */
	private Context mContext;

	/**
	 * Starts initialization if the SDK is not ready. Failures are only printed, so later calls
	 * throw error 503.
	 */
	public VivoSecurityCipher(Context context) {
		if (null != context) {
			this.mContext = context.getApplicationContext();
			if (!MobileAgentManager.getInstance().checkInited()) {
				try {
					VLog.w(MobileAgentManager.TAG, "VivoSecurityCipher SecurityInit.initialize");
					SecurityInit.initialize(context);
				} catch (JVQException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取版本信息
	 *
	 * @return
	 */
	public static String getVersion() {
		// Fixed version string.
		return "securitysdk-v1.4.2-5c50b13";
	}

	/**
	 * Encrypts the query parameters of a URL
	 * @param plainText URL with query parameters
	 * @return base url with the encrypted parameters
	 * @throws JVQException - invalid argument
	 *         <ul><li>503 not initialized or initialization failed</li></ul>
	 *         <ul><li>501 input parameter error</li></ul>
	 *         <ul><li>504 encrypted url is longer than 2048</li></ul>
	 *         <ul><li>520 internal error</li></ul>
	 */

	public String aesEncryptUrl(String plainText)
			throws JVQException {
		//check encrypt input param
		if (TextUtils.isEmpty(plainText)) {
			// Error 501 for null or empty input.
			throw new JVQException("invalid input params!",
					501);
		}

		//Determine whether the SDK has been initialized
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!",
					503);
		}
		try {
			// Only the query part is encrypted. The base URL stays readable.
			String baseUrl = CommonUtils.getBaseUrl(plainText);
			//encoding custom url
			String queryString = CommonUtils.encodeParameters(plainText, null);
			byte[] dstData = null;
			// With no query or no base URL, the input URL is returned unchanged.
			if (!TextUtils.isEmpty(queryString) &&
					!TextUtils.isEmpty(baseUrl)) {
				// convert String to byte[]
				byte[] srcData = queryString.getBytes("utf-8");
				dstData = aesEncryptBinary(srcData);
				// Base64 is applied after the entry is built, so the query value stays ASCII.
				dstData = SecurityCryptor.nativeBase64Encrypt(dstData);

				plainText = String.format(ENCRYPT_URL_FORMAT, baseUrl, new String(dstData, "US-ASCII"));

				//intercept
				if (TextUtils.isEmpty(plainText) || plainText.length() > URL_MAX_LEN) {
					VLog.w(MobileAgentManager.TAG, "url is invalid or encodeUrl > " + URL_MAX_LEN + "!");
					throw new JVQException("encrypt url length > " + URL_MAX_LEN + "!", 504);
				}
			} else {
				VLog.w(MobileAgentManager.TAG, "request params(or baseUrl) of url is empty, return url!");
			}
			return plainText;
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "aesEncryptUrl", e);
			// Rethrows JVQException with its code, so codes 504 and 503 survive. Any other
			// exception becomes 520.
			if (e instanceof JVQException) {
				throw new JVQException(e.getMessage(),
						((JVQException) e).getErrorCode());
			}
			throw new JVQException(520);
		}
	}
	
	/**
	 * Same as aesEncryptUrl, except the parameters are parsed and re-joined before encryption.
	 */
	public String aesEncryptUrlV2(String plainText)
            throws JVQException {
        //check encrypt input param
        if (TextUtils.isEmpty(plainText)) {
            throw new JVQException("invalid input params!",
                    501);
        }

        //Determine whether the SDK has been initialized
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!",
                    503);
        }
        try {
            String baseUrl = CommonUtils.getBaseUrl(plainText);
            //encoding custom url
            String queryString = CommonUtils.joinMapString_new(CommonUtils.parseRequestParams(CommonUtils.encodeParameters(plainText, null)), true, true);
            byte[] dstData = null;
            if (!TextUtils.isEmpty(queryString) &&
                    !TextUtils.isEmpty(baseUrl)) {
                // convert String to byte[]
                byte[] srcData = queryString.getBytes("utf-8");
                dstData = aesEncryptBinary(srcData);
                dstData = SecurityCryptor.nativeBase64Encrypt(dstData);
    
                plainText = String.format(ENCRYPT_URL_FORMAT, baseUrl, new String(dstData, "US-ASCII"));
    
                //intercept
                if (TextUtils.isEmpty(plainText) || plainText.length() > URL_MAX_LEN) {
                    VLog.w(MobileAgentManager.TAG, "url is invalid or encodeUrl > " + URL_MAX_LEN + "!");
                    throw new JVQException("encrypt url length > " + URL_MAX_LEN + "!", 504);
                }
            } else {
                VLog.w(MobileAgentManager.TAG, "request params(or baseUrl) of url is empty, return url!");
            }
            return plainText;
        } catch (Exception e) {
            VLog.e(MobileAgentManager.TAG, "aesEncryptUrl", e);
            if (e instanceof JVQException) {
                throw new JVQException(e.getMessage(),
                        ((JVQException) e).getErrorCode());
            }
            throw new JVQException(520);
        }
    }

	/** Encrypts post parameters
	 * @param params parameter list
	 * @return parameter map of encryption results, includes only the key "jvq_param"
	 * @throws JVQException - invalid argumet
	 *         <ul><li>503 not initialized or initialization failed</li></ul>
	 *         <ul><li>501 input parameter error</li></ul>
	 *         <ul><li>520 internal error</li></ul>
	 */

	public Map aesEncryptPostParams(Map params) throws JVQException {
		return aesEncryptPostParams(params, false);
	}
	
	public Map aesEncryptPostParamsV2(Map params) throws JVQException {
		return aesEncryptPostParams(params, true);
	}
	
	/**
	 * newVer picks the join format. A server must expect the matching format.
	 */
	public Map aesEncryptPostParams(Map params, boolean newVer) throws JVQException{
        // An empty map is rejected with 501 rather than encrypted.
        if (params == null || params.size() == 0) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            String joinString;
            if(newVer) {
                joinString = CommonUtils.joinMapString_new(params, false, true);
            } else {                
                joinString = CommonUtils.joinMapString_old(params, false, true);
            }
            byte[] srcData = joinString.getBytes("utf-8");
            srcData = aesEncryptBinary(srcData);
            srcData = SecurityCryptor.nativeBase64Encrypt(srcData);  // aesEncryptBinary base64
            // The result holds only the key "jvq_param". The original keys are not sent.
            Map dstParams = new HashMap();
            dstParams.put("jvq_param", new String(srcData, "US-ASCII"));
            return dstParams;
        } catch (Exception e) {
            VLog.e(MobileAgentManager.TAG, "aesEncryptPostParams", e);
            throw new JVQException(520);
        }
    }

	/**
	 * 
	 * Server response decryption message
	 * @param pCipherText - the message to be decrypted.
	 * @return decrypted response
	 * @throws JVQException - invalid argument
	 *         <ul><li>503 not initialized or initialization failed</li></ul>
	 *         <ul><li>501 input parameter error</li></ul>
	 *         <ul><li>520 internal error</li></ul>
	 */

	public String aesDecryptResponse(String pCipherText)
			throws JVQException {

		//check encrypt input param
		if (TextUtils.isEmpty(pCipherText)) {
			throw new JVQException("invalid input params!",
					501);
		}

		//Determine whether the SDK has been initialized
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!",
					503);
		}

		try {
			//convert String to byte[]
			byte[] srcBinary = pCipherText.getBytes("US-ASCII");
			srcBinary = SecurityCryptor.nativeBase64Decrypt(srcBinary);
			byte[] dstBinary = aesDecryptBinary(srcBinary);
			//convert bytes[] to String
			return new String(dstBinary, "utf-8");
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "aesDecryptResponse", e);
			if (e instanceof JVQException) {
				throw new JVQException(e.getMessage(),
						((JVQException) e).getErrorCode());
			}
			throw new JVQException(
					520);
		}
	}

	/**
	 * 
	 * Security data to be encrypted
	 * 
	 * @param cipherText	encrypt data
	 * @return encrypted data
	 * @throws JVQException
	 *             throw JVQErrorCode if failed
	 * @CODE_ERROR_INVALID_PARAM – 501
	 * @CODE_ERROR_API_INIT(503)
	 * @CODE_ERROR_PARAM_TOO_LONG(507)
	 * @CODE_ERROR_INTERNAL - 520
	 */

	public byte[] aesEncryptBinary(byte[] cipherText)
			throws JVQException {
		// The start time is never used.
		long t = System.currentTimeMillis();

		//check encrypt input param
		if (cipherText == null) {
			throw new JVQException("invalid input params!",
					501);
		} else if(cipherText.length > 10485760){//input longer than 10M
			// The limit is 10485760 bytes, which is 10 MiB.
			throw new JVQException("input length > 10M",
					507);
		}

		//Determine whether the SDK has been initialized
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!",
					503);
		}
		
		// Builds the wrapper entry before the try, so a failure there is not mapped to 520.
		CryptoEntry entry = CryptoEntryFactory.getEntry(1, false);
		try {
			//the package name is used as the key token
			String keyToken = mContext.getPackageName();
			
			// The body is encrypted natively with a 128-bit key length. The package name only tags
			// the header.
			byte[] encrypt_enode = SecurityCryptor.nativeAesEncrypt(cipherText,
					AES_KEY_LENGTH_128);
			// keyToken 
			keyToken = "jnisgmain@"+keyToken;
			entry.setKeyVersion(2);
			entry.setBody(encrypt_enode);
			// Encrypt type 5 must match the check in aesDecryptBinary.
			entry.setEncryptType(5);
			//set keyToken
			entry.setKeyToken(keyToken);
			//encode the entry
			entry.render();
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "aesEncryptBinary", e);
			if (e instanceof JVQException) {
				throw new JVQException(e.getMessage(),
						((JVQException) e).getErrorCode());
			}
			throw new JVQException(
					520);
		}

		// Built by render(). Callers get the header and body, not the raw ciphertext.
		return entry.getEntryBytes();
	}


	/**
	 * Decrypted binary data
	 * @param pCipherText -- pCipherText The data to be decrypted.
	 * @return decrypted data
	 * @throws JVQException throws JVQErrorCode if failed
	 * @JVQException
	 * @CODE_ERROR_INVALID_PARAM - 501
	 * @CODE_ERROR_API_INIT(503)
	 * @CODE_ERROR_INTERNAL - 520
	 */
	public byte[] aesDecryptBinary(byte[] pCipherText)
			throws JVQException {
		long t = System.currentTimeMillis();
		//check encrypt input param
		if (pCipherText == null) {
			throw new JVQException("invalid input params!",
					501);
		}

		//Determine whether the SDK has been initialized
		if (!MobileAgentManager.getInstance().checkInited()) {
			throw new JVQException("not inited or init failed!",
					503);
		}
		// Parses the header from the input. A malformed header gives error 505.
		CryptoEntry entry = CryptoEntryFactory.getEntry(pCipherText, false);
		CryptoHeader header = entry.getHeader();
		if (header == null) {
			VLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoHeader is null!");
			throw new JVQException("crypto header problem", 505);
		}
        String packageName = header.getKeyToken();
		if (TextUtils.isEmpty(packageName)) {
			VLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoHeader packageName is empty!");
			throw new JVQException("crypto header problem", 505);
		}
		byte[] body = entry.getBody();
		if (body == null) {
			VLog.w(MobileAgentManager.TAG, "aesDecryptBinary CryptoEntry body is null!");
			throw new JVQException("crypto body problem", 506);
		}
		
		try {
			int keyVersion = header.getKeyVersion();
			if (5 != header.getEncryptType()) {
				VLog.w(MobileAgentManager.TAG, "encrypt type error!");
				throw new JVQException("encrypt type error!", 509);
			}else if(body.length > 10485776){
			    throw new JVQException("input length > 10M + 16",
	                    508);
			}else if((!packageName.contains("jnisgmain@")) 
					&& (2 != keyVersion)){
				VLog.w(MobileAgentManager.TAG, "keyToken or keyVersion error!");
				throw new JVQException("keyToken or keyVersion error!", 510);
			}
			byte[] data = SecurityCryptor.nativeAesDecrypt(body, AES_KEY_LENGTH_128);
			return data;
		} catch (Exception e) {
			VLog.e(MobileAgentManager.TAG, "aesDecryptBinary", e);
			if (e instanceof JVQException) {
				throw new JVQException(e.getMessage(),
						((JVQException) e).getErrorCode());
			}
			throw new JVQException(520);
		}
	}
	/**
	 * String data security encryption
	 * @param cipherText -- plain text to be encrypted.
	 * @return - encrypted data
	 * @throws JVQException - throws JVQErrorCode if failed
	 * @CODE_ERROR_INVALID_PARAM - 501
	 * @CODE_ERROR_API_INIT(503)
	 * @CODE_ERROR_INTERNAL - 520
	 */
	public String aesEncryptString(String cipherText) throws JVQException {
		try {
			// A null input throws NullPointerException, not 501.
			byte[] srcBinary = cipherText.getBytes("UTF-8");
			byte[] encrypt_enode = aesEncryptBinary(srcBinary);
			// Uses URL-safe base64 with no padding and no wrapping. aesDecryptString must use the
			// same flags.
			return Base64.encodeToString(encrypt_enode, BASE64_FLAG);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Flag sum: URL_SAFE 8, NO_WRAP 2, NO_PADDING 1.
	 */
	public final int BASE64_FLAG = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP; //8+2+1 = 11
	/**
	 * Security String data decryption
	 * @param cipherText encrypt data
	 * @return decrypted data
	 * @throws JVQException - throws JVQErrorCode if failed
	 * @CODE_ERROR_INVALID_PARAM - 501
	 * @CODE_ERROR_API_INIT(503)
	 * @CODE_ERROR_INTERNAL - 520
	 */
	public String aesDecryptString(String cipherText) throws JVQException {
		try {
			// Invalid base64 returns "" instead of throwing. Decrypt errors still throw
			// JVQException.
			return new String(aesDecryptBinary(Base64.decode(cipherText, BASE64_FLAG)), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return "";
	}
}
