/*
 * Parses a Base64 text entry into a binary header that must pass a CRC32 check and name the
 * expected tag and package, and exposes the cipher mode and the optional tag and extra fields the
 * header carries. The static parse helpers decode the text. parseEntry then validates the length
 * prefix and checksum and hands the bytes to readHeader, which walks the variable-length fields in
 * order. getCipherMode memoizes parsed method entries in a shared static map keyed by the original
 * string, so each distinct string is decoded and checked once unless parsing fails.
 */
package seckey;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.zip.CRC32;

import app.display.util.AppUtils;
import vivo.util.VLog;

public final class CipherEntry {
    /**
     * Maps each raw entry string to its parsed CipherEntry. Only successful parses are stored,
     * because a failing parse throws before put runs.
     */
    public static final HashMap CACHE = new HashMap<>();
    /**
     * The full decoded entry, including the 12-byte length and CRC prefix; readHeader indexes into
     * it with absolute offsets.
     */
    public byte[] data;
    /**
     * Starts empty and is overwritten only when the header carries the optional tag field after
     * the reserved field.
     */
    public String tag;
    /**
     * When null or empty, readHeader requires the header package to equal the running app's
     * package; otherwise this name must start with the header package.
     */
    public String packageName;
    /**
     * Stays empty unless the header carries the optional extra field.
     */
    public byte[] extra;
    public Context context;
    /**
     * Read from bytes 14 to 17 of a version 1 header; stays 0 if readHeader does not get that far.
     */
    public int cipherMode;

    public CipherEntry() {
        this.data = null;
        this.tag = "";
        this.extra = new byte[0];
    }

    /**
     * Returns the cached or freshly parsed mode. Any SecurityKeyException from decoding, CRC or
     * header checks is logged and turned into the fixed value 4, and nothing is cached for that
     * string, so the next call parses it again.
     */
    public static int getCipherMode(Context context, String entry) {
        try {
            CipherEntry cached = (CipherEntry) CipherEntry.CACHE.get(entry);
            if (cached == null) {
                cached = CipherEntry.parseMethodEntry(context, entry);
                CipherEntry.CACHE.put(entry, cached);
            }

            int mode = cached.cipherMode;
            CipherLog.debug("SecurityKey", "resetVivoCipher buildProtocolPackageForMethod cipherMode=" + mode + ",mode=" + SecurityKeyCipher.modeToString(mode));
            return mode;
        }
        catch(SecurityKeyException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), ((Throwable)e));
            return 4;
        }
    }

    /**
     * Decodes with Base64 flags 3, that is NO_PADDING and NO_WRAP, and checks the header against
     * the tag forConstructor and the given package. A malformed Base64 string raises
     * IllegalArgumentException, which is rethrown as a SecurityKeyException with code -1000.
     */
    public static CipherEntry parseBase64Entry(Context context, String packageName, String androidId) throws SecurityKeyException {
        try {
            return CipherEntry.parseEntry(context, packageName, Base64.decode(androidId, 3), "forConstructor");
        }
        catch(IllegalArgumentException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), ((Throwable)e));
            throw new SecurityKeyException(e.getMessage(), -1000);
        }
    }

    /**
     * Checks run in this order: non-empty input (code 1000), a positive 4-byte header length
     * (181), a header length not beyond the data (181), then the stored 8-byte CRC against a CRC32
     * of every byte from offset 12 to the end (1000). The header length only gates parsing;
     * readHeader reads fields up to the end of the data, not up to that length.
     */
    public static CipherEntry parseEntry(Context context, String packageName, byte[] pakBytes, String tag) throws SecurityKeyException {
        CipherEntry ce = new CipherEntry();
        if(pakBytes != null && pakBytes.length != 0) {
            ce.context = context;
            ce.packageName = packageName;
            ce.data = pakBytes;
            byte[] headerLengthBytes = new byte[4];
            System.arraycopy(pakBytes, 0, headerLengthBytes, 0, 4);
            int headerLength = AppUtils.bytesToInt(headerLengthBytes);
            if(headerLength > 0) {
                if(pakBytes.length >= headerLength) {
                    byte[] crcBytes = new byte[8];
                    // The body starts after the 4-byte length and the 8-byte CRC, so for a 40-byte
                    // entry the checksum covers bytes 12 to 39, 28 bytes in all.
                    byte[] body = new byte[pakBytes.length - 12];
                    System.arraycopy(pakBytes, 4, crcBytes, 0, 8);
                    System.arraycopy(pakBytes, 12, body, 0, pakBytes.length - 12);
                    long expectedCrc = AppUtils.bytesToLong(crcBytes);
                    CRC32 crc = new CRC32();
                    crc.update(body);
                    long actualCrc = crc.getValue();
                    if(expectedCrc != actualCrc) {
                        throw new SecurityKeyException("header data verify failed，expect the CRC for " + expectedCrc + " but get" + actualCrc, 1000);
                    }

                    // An unsupported UTF-8 charset is only logged, and the entry is still returned
                    // with whatever fields readHeader had set before the failure.
                    try {
                        ce.readHeader(tag);
                    }
                    catch(UnsupportedEncodingException e) {
                        VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
                    }

                    return ce;
                }

                throw new SecurityKeyException("Header length great than entry length,entry length:" + pakBytes.length + ",header length:" + headerLength, 181);
            }

            throw new SecurityKeyException("Illegal header length:" + headerLength, 181);
        }

        throw new SecurityKeyException("Entry body must not be empty", 1000);
    }

    /**
     * Decodes the same way as parseBase64Entry but passes a null package, so readHeader compares
     * the header package with the app's own package; the expected tag is forMethod.
     */
    public static CipherEntry parseMethodEntry(Context context, String method_name) throws SecurityKeyException {
        try {
            return CipherEntry.parseEntry(context, null, Base64.decode(method_name, 3), "forMethod");
        }
        catch(IllegalArgumentException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), ((Throwable)e));
            throw new SecurityKeyException(e.getMessage(), -1000);
        }
    }

    /**
     * Each field after the mode is a one-byte length followed by that many bytes, and each starts
     * right after the previous one, so its offset is the sum of the earlier lengths. Version 1 is
     * the only one accepted; any other value throws code 181, and a length that runs past the data
     * throws code 150.
     */
    public final void readHeader(String tag) throws SecurityKeyException, UnsupportedEncodingException {
        // Layout: header length (4), CRC (8), version (2), cipher mode (4), then length-prefixed fields.
        byte[] versionBytes = new byte[2];
        System.arraycopy(this.data, 12, versionBytes, 0, 2);
        int version = AppUtils.bytesToInt(versionBytes);
        if(version == 1) {
            if(this.data.length < 17) {
                throw new SecurityKeyException("crypto header problem", 150);
            }

            byte[] modeBytes = new byte[4];
            System.arraycopy(this.data, 14, modeBytes, 0, 4);
            this.cipherMode = AppUtils.bytesToInt(modeBytes);
            // Worked example: with the 9-byte tag forMethod, the tag occupies bytes 19 to 27, the
            // package length byte sits at 28 (tagLength + 19) and the package starts at 29.
            int tagLength = AppUtils.bytesToInt(new byte[]{this.data[18]});
            byte[] tagBytes = new byte[tagLength];
            if(this.data.length >= tagLength + 18) {
                System.arraycopy(this.data, 19, tagBytes, 0, tagLength);
                String headerTag = new String(tagBytes, "UTF-8");
                // A tag that differs from the one the caller expects throws code 181 before any
                // package check runs.
                if(tag.equals(headerTag)) {
                    int packageLength = AppUtils.bytesToInt(new byte[]{this.data[tagLength + 19]});
                    byte[] packageBytes = new byte[packageLength];
                    if(this.data.length >= packageLength + 19) {
                        System.arraycopy(this.data, tagLength + 20, packageBytes, 0, packageLength);
                        String headerPackage = new String(packageBytes, "UTF-8");
                        String appPackage = this.context.getPackageName();
                        // An empty stored package needs an exact match with the app package, while
                        // a non-empty one needs only a prefix match, so a caller package
                        // com.example.app.sub passes a header naming com.example.app.
                        if(TextUtils.isEmpty(this.packageName)) {
                            if(!appPackage.equals(headerPackage)) {
                                throw new SecurityKeyException("Unsupported protocol_packageName of:" + headerPackage + " for this Header + " + String.valueOf(CipherEntry.class) + ",expected to be app_packageName=" + appPackage + ", but " + headerPackage, 181);
                            }
                        }
                        else if(!this.packageName.startsWith(headerPackage)) {
                            throw new SecurityKeyException("Unsupported protocol_packageName of:" + headerPackage + " for this Header + " + String.valueOf(CipherEntry.class) + ",expected to be " + this.packageName + ", but " + headerPackage, 181);
                        }

                        // The reserved field is bounds-checked and decoded, but its value is not
                        // kept.
                        int reservedLength = AppUtils.bytesToInt(new byte[]{this.data[packageLength + 20 + tagLength]});
                        byte[] reservedBytes = new byte[reservedLength];
                        int reservedEnd = 21 + tagLength + packageLength + reservedLength;
                        if(this.data.length >= reservedEnd) {
                            System.arraycopy(this.data, 21 + tagLength + packageLength, reservedBytes, 0, reservedLength);
                            new String(reservedBytes, "UTF-8");
                            // If the data ends right after the reserved field, the header is
                            // complete and tag and extra keep their defaults.
                            if(reservedEnd < this.data.length) {
                                int tagFieldLength = AppUtils.bytesToInt(new byte[]{this.data[reservedEnd]});
                                byte[] tagFieldBytes = new byte[tagFieldLength];
                                if(this.data.length >= reservedEnd + tagFieldLength) {
                                    // tagFieldStart equals reservedEnd + 1, which skips the
                                    // field's own length byte.
                                    int tagFieldStart = 22 + tagLength + packageLength + reservedLength;
                                    System.arraycopy(this.data, tagFieldStart, tagFieldBytes, 0, tagFieldLength);
                                    this.tag = new String(tagFieldBytes, "UTF-8");
                                    int tagFieldEnd = tagFieldStart + tagFieldLength;
                                    // Each later field is optional: parsing stops without error
                                    // when its length byte would lie at or past the end of the
                                    // data.
                                    if(tagFieldEnd < this.data.length) {
                                        int extraLength = AppUtils.bytesToInt(new byte[]{this.data[tagFieldEnd]});
                                        byte[] extraBytes = new byte[extraLength];
                                        if(this.data.length >= tagFieldEnd + extraLength) {
                                            int extraStart = 23 + tagLength + packageLength + reservedLength + tagFieldLength;
                                            System.arraycopy(this.data, extraStart, extraBytes, 0, extraLength);
                                            this.extra = extraBytes;
                                            int extraEnd = extraStart + extraLength;
                                            if(extraEnd < this.data.length) {
                                                // The trailing field is bounds-checked and copied,
                                                // but its contents are not stored.
                                                int trailingLength = AppUtils.bytesToInt(new byte[]{this.data[extraEnd]});
                                                byte[] trailingBytes = new byte[trailingLength];
                                                if(this.data.length >= extraEnd + trailingLength) {
                                                    System.arraycopy(this.data, 24 + tagLength + packageLength + reservedLength + tagFieldLength + extraLength, trailingBytes, 0, trailingLength);
                                                }
                                                else {
                                                    throw new SecurityKeyException("crypto header problem", 150);
                                                }
                                            }

                                        }
                                        else {
                                            throw new SecurityKeyException("crypto header problem", 150);
                                        }

                                    }

                                    return;
                                }

                                throw new SecurityKeyException("crypto header problem", 150);
                            }
                            else {
                                return;
                            }
                        }

                        throw new SecurityKeyException("crypto header problem", 150);
                    }

                    throw new SecurityKeyException("crypto header problem", 150);
                }

                throw new SecurityKeyException("Unsupported tag=" + headerTag + " for this Header + " + String.valueOf(CipherEntry.class), 181);
            }

            throw new SecurityKeyException("crypto header problem", 150);
        }

        throw new SecurityKeyException("Unsupported version of:" + version + " for this Header + " + String.valueOf(CipherEntry.class), 181);
    }
}
