package com.vivo.seckeysdk.utils;

/**
 * What a native execute call is asked to do: the operation and cipher (ordinals of
 * SDKCipherNative.OperateType / EncryptType), the key version and the input bytes, plus the IV,
 * additional data, GCM tag and ECC public key of the random-key (version 4) packets.
 */
public class NativeRequest {
    /**
     * operateType, encryptType and keyVersion start at 0. Set them before executing, because 0 is
     * also a valid ordinal.
     */
    private int operateType = 0;
    private int encryptType = 0;
    private int keyVersion = 0;
    private byte[] data = null;
    private byte[] iv = null;
    private byte[] additionalData = null;
    private byte[] galoisMAC = null;
    private byte[] eccPublicKey = null;

    public int getOperateType() {
        return this.operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public int getEncryptType() {
        return this.encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public int getKeyVersion() {
        return this.keyVersion;
    }

    public void setKeyVersion(int keyVersion) {
        this.keyVersion = keyVersion;
    }

    /**
     * The arrays are kept and returned by reference, not copied. Changing one after it is set
     * changes the request.
     */
    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getIV() {
        return this.iv;
    }

    public void setIV(byte[] iv) {
        this.iv = iv;
    }

    public byte[] getAdditionalData() {
        return this.additionalData;
    }

    public void setAdditionalData(byte[] additionalData) {
        this.additionalData = additionalData;
    }

    public byte[] getGaloisMAC() {
        return this.galoisMAC;
    }

    public void setGaloisMAC(byte[] galoisMAC) {
        this.galoisMAC = galoisMAC;
    }

    public byte[] getEccPublicKey() {
        return this.eccPublicKey;
    }

    public void setEccPublicKey(byte[] eccPublicKey) {
        this.eccPublicKey = eccPublicKey;
    }

    @Override
    public String toString() {
        // Leaves out every byte array, so logging a request shows neither data nor key material.
        return "operateType:" + this.operateType + ";encryptType:" + this.encryptType + ";key version:" + this.keyVersion + ";";
    }
}
