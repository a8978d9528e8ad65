/*
 * A mutable result holder whose fields start at zero or null and are filled through setters, then
 * read back through the matching getters. Arrays are kept by reference, not copied. Only setOutput
 * does more than store: it logs through CipherLog when given a null or empty array. toString
 * summarizes the error code, the key version, and any non-empty output and pubicKeyHash.
 */
package com.vivo.seckeysdk.utils;

import seckey.CipherLog;

public class NativeResponse {
    private int err = 0;
    private byte[] output = null;
    private int keyVersion = 0;
    private byte[] pubicKeyHash = null;
    private byte[] iv = null;
    private byte[] additionalData = null;
    private byte[] galoisMAC = null;
    private byte[] eccPublicKey = null;

    public byte[] getAdditionalData() {
        return this.additionalData;
    }

    public byte[] getEccPublicKey() {
        return this.eccPublicKey;
    }

    public int getErr() {
        return this.err;
    }

    public byte[] getGaloisMAC() {
        return this.galoisMAC;
    }

    public byte[] getIV() {
        return this.iv;
    }

    public int getKeyVersion() {
        return this.keyVersion;
    }

    public byte[] getOutput() {
        return this.output;
    }

    public byte[] getPubicKeyHash() {
        return this.pubicKeyHash;
    }

    public void setAdditionalData(byte[] additionalData) {
        this.additionalData = additionalData;
    }

    public void setEccPublicKey(byte[] eccPublicKey) {
        this.eccPublicKey = eccPublicKey;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public void setGaloisMAC(byte[] galoisMAC) {
        this.galoisMAC = galoisMAC;
    }

    public void setIV(byte[] iv) {
        this.iv = iv;
    }

    public void setKeyVersion(int keyVersion) {
        this.keyVersion = keyVersion;
    }

    public void setOutput(byte[] output) {
        // An empty array is still stored after logging, and the message says "null" even for a
        // zero-length array.
        if (output == null || output.length == 0) {
            CipherLog.log("output is null");
        }
        this.output = output;
    }

    public void setPubicKeyHash(byte[] pubicKeyHash) {
        this.pubicKeyHash = pubicKeyHash;
    }

    @Override
    public String toString() {
        String result = "err:" + this.err + ";key version:" + this.keyVersion + ";";
        byte[] output = this.output;
        if (output != null && output.length != 0) {
            // The bytes are decoded with the platform default charset, so binary output may print
            // as unreadable characters; the same applies to pubicKeyHash below.
            result = result + "output:" + new String(this.output) + ";";
        }
        byte[] pubicKeyHash = this.pubicKeyHash;
        if (pubicKeyHash != null && pubicKeyHash.length != 0) {
            result = result + "pubicKeyHash:" + new String(this.pubicKeyHash) + ";";
        }
        return result;
    }
}
