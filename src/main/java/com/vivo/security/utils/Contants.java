/*
 * Shared constants for the security utilities: the query separators read by CommonUtils, version
 * numbers, input size limits with their matching error messages, a default timeout and message
 * strings.
 */
package com.vivo.security.utils;

public class Contants {
    //保密换模式的版本
    public static final String HANDLE_ENCODE_VERSION = "1.1.0";

    //str编码格式
    public static final String ENCODE_MODE = "utf-8";

    //参数分隔符
    public static final String QSTRING_EQUAL = "=";
    /**
     * Both separators are passed to regex-based APIs (Scanner.useDelimiter and String.split). '&'
     * and '=' have no special regex meaning, so they match literally.
     */
    public static final String QSTRING_SPLIT = "&";

    //版本号
    public static final int SO_ENCRYPT_KEY_VERSION = 2;
    public static final int PROTOCOL_VERSION = 1;

    //输入的长度最大值 10M
    public static final int EK_ENCRYPT_INPUT_MAX_LEN = 10 * 1024 * 1024;

    /**
     * 10 * 1024 * 1024 is 10,485,760, and the decrypt limit allows 16 more, 10,485,776.
     */
    public static final int EK_DECRYPT_INPUT_MAX_LEN = 10 * 1024 * 1024 + 16;

    //异常信息
    public static final String INVALID_PARAMS = "invalid input params!";
    public static final String INIT_ERROR = "not inited or init failed!";
    public static final String ERROR_CRYPTO_BODY = "crypto body problem";
    public static final String ERROR_CRYPTO_HEADER = "crypto header problem";
    public static final String URL_LEN_LIMIT = "encrypt url length > 2048!";
    public static final String ERROR_ENCRYPT_KEY = "keyToken or keyVersion error!";
    public static final String ERROR_ENCRYPT_TYPE = "encrypt type error!";
    public static final String ERROR_EK_ENCRYPT_INPUT_LEN = "input length > 10M";
    public static final String ERROR_EK_DECRYPT_INPUT_LEN = "input length > 10M + 16";

    //默认超时时间(ms)
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    public static final boolean DEBUG = false;

    //so库加密key预置字符串
    public static final String SO_ENCRYPT_PRE_PACKAGE = "jnisgmain@";

    /**
     * This is the only non-final field, so it can be reassigned at run time.
     */
    public static String PRE_AG = "";
}
