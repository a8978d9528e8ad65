/*
 * Declares the operations that SecurityKeyCipher calls on any cipher, SDK or platform: encryption
 * and decryption, signing and verification, key export, storing and updating keys, and queries of
 * mode, token and key version. Several operations also have an overload that takes an extra detail
 * string. IPlatformCipher extends this interface with TEE and soft-key queries.
 */
package com.vivo.seckeysdk.utils;

/**
 * The operations every cipher implementation (SDK or platform) offers to SecurityKeyCipher.
 */
public interface ISecurityKeyCipher {

    byte[] aesEncrypt(byte[] input) throws SecurityKeyException;

    byte[] aesEncrypt(byte[] input, String detail) throws SecurityKeyException;

    byte[] aesDecrypt(byte[] input) throws SecurityKeyException;

    byte[] rsaEncrypt(byte[] input) throws SecurityKeyException;

    byte[] rsaEncrypt(byte[] input, String detail) throws SecurityKeyException;

    byte[] rsaDecrypt(byte[] input) throws SecurityKeyException;

    byte[] sign(byte[] input) throws SecurityKeyException;

    byte[] sign(byte[] input, String detail) throws SecurityKeyException;

    byte[] signFast(byte[] input) throws SecurityKeyException;

    boolean signatureVerify(byte[] data, byte[] sign) throws SecurityKeyException;

    boolean signatureVerifyFast(byte[] input, byte[] sign) throws SecurityKeyException;

    byte[] exportKey(int keyType) throws SecurityKeyException;

    byte[] getProtocolHeader(int type) throws SecurityKeyException;

    boolean storeKey(String keyData) throws SecurityKeyException;

    boolean updateKey() throws SecurityKeyException;

    String getUpdateKeyString() throws SecurityKeyException;

    boolean setCipherMode(int cipherMode) throws SecurityKeyException;

    /**
     * From here on no method declares SecurityKeyException, so these setters and queries cannot
     * report a cipher error code.
     */
    boolean setAutoUpdateKey(boolean autoUpdate);

    boolean isAutoUpdateKey();

    String getToken();

    String getUniqueId();

    int getCurCipherMode();

    int getKeyVersion(int keyType);
}
