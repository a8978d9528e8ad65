/*
 * Converts short, int and long values to and from big-endian byte arrays, tests strings for
 * non-whitespace text, and picks the CipherPacket subclass for protocol versions 1, 3 and 4.
 * createEntry makes an empty entry for encoding. parseEntry reads the two-byte version at offset
 * 10 of received bytes and builds the matching entry from the whole array. V3CryptoEntry uses the
 * same conversions to read and write its header fields.
 */
package app.security.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

public final class CryptoUtil2 {

    /**
     * High byte first: 258 (0x0102) gives {0x01, 0x02}; the byte cast keeps only the low 8 bits of
     * each shifted value.
     */
    public static byte[] shortToBytes(short value) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (value >>> 8);//first byte
        bytes[1] = (byte) value;//second
        return bytes;
    }

    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value >>> 24);//first byte
        bytes[1] = (byte) (value >>> 16);
        bytes[2] = (byte) (value >>> 8);
        bytes[3] = (byte) value;
        return bytes;
    }

    /**
     * Same big-endian order over eight bytes; a CRC32 value, which fits in 32 bits, comes out with
     * its first four bytes zero.
     */
    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) (value >>> 56);//first byte
        bytes[1] = (byte) (value >>> 48);
        bytes[2] = (byte) (value >>> 40);
        bytes[3] = (byte) (value >>> 32);
        bytes[4] = (byte) (value >>> 24);
        bytes[5] = (byte) (value >>> 16);
        bytes[6] = (byte) (value >>> 8);
        bytes[7] = (byte) value;
        return bytes;
    }

    /**
     * Accepts 1 to 4 bytes and folds them in big-endian, masking each with 0xff so bytes count as
     * unsigned: {0x01, 0x02} gives 258 and {(byte) 0xFF} gives 255, not -1. Four bytes with the
     * top bit set yield a negative int, and a null array throws NullPointerException at the length
     * check.
     */
    public static int bytesToInt(byte[] data) throws SecurityKeyException {
        if (data.length == 0)
            throw new SecurityKeyException("Data received  must have value",1000);
        if (data.length > 4)
            throw new SecurityKeyException("Size of data received  must less than 4",1000);
        int res = 0;

        for (byte b : data){
            res = (res << 8) | (b & 0xff);
        }
        return res;
    }

    /**
     * Same folding as bytesToInt, for 1 to 8 bytes.
     */
    public static long bytesToLong(byte[] data) throws SecurityKeyException {
        if (data.length == 0)
            throw new SecurityKeyException("Data received  must have value",1000);
        if (data.length > 8)
            throw new SecurityKeyException("Size of data received  must less than 8",1000);
        long res = 0;
        for (byte b : data){
            res = (res << 8) | (b & 0xff);
        }
        return res;
    }

    /**
     * True only for a non-null, non-empty string holding at least one non-whitespace character, so
     * "  " gives false.
     */
    public static boolean hasText(String str) {
        return !(str == null || str.length() <= 0) && containsText(str);
    }

    /**
     * Stops at the first character that Character.isWhitespace rejects; an empty sequence returns
     * false.
     */
    static boolean containsText(CharSequence str) {
        int strLen = str.length();

        for(int i = 0; i < strLen; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Versions 3 and 4 go through their int constructors with 0; version 2 and any value other
     * than 1, 3 or 4 throw.
     */
    public static CipherPacket createEntry(int protocolVersion) throws SecurityKeyException {

        CipherPacket entry;
        switch (protocolVersion) {
            case 1:
                entry = new CryptoEntryV1();
                break;
            case 3:
                entry = new V3CryptoEntry(0);
                break;
            case 4:
                entry = new CryptoEntryV4(0);
                break;
            default:
                throw new SecurityKeyException("Unsupported protocol version for CryptoEntry:"
                        + protocolVersion + ": (This data is illegal ciphertext, please check!)", 180);
        }
        return entry;
    }

    public static CipherPacket parseEntry(byte[] data) throws SecurityKeyException {

        CipherPacket entry;
        byte[] mBytes = new byte[2];
        // Bytes 10 and 11 must exist before the version can be read; an 11-byte array throws here.
        if (data.length < 12)
            throw new SecurityKeyException("crypto header problem",150);

        // the protocol version is stored in two bytes at offset 10
        System.arraycopy(data, 10, mBytes, 0, 2);
        // Read as unsigned, so bytes {0x00, 0x03} give 3 and select V3CryptoEntry.
        int protocolVersion = bytesToInt(mBytes);
        switch (protocolVersion) {
            case 1:
                entry = new CryptoEntryV1(data);
                break;
            case 3:
                entry = new V3CryptoEntry(data);
                break;
            case 4:
                entry = new CryptoEntryV4(data);
                break;
            default:
                throw new SecurityKeyException("Unsupported protocol version for CryptoEntry:"
                        + protocolVersion + ": (This data is illegal ciphertext, please check!)", 180);
        }
        return entry;
    }
}
