/*
 * Parses and validates a Base64-decoded security protocol package. The entry starts with a 4-byte
 * header length and an 8-byte CRC32 of everything from offset 12. A header follows with a version,
 * a cipher mode and a chain of one-byte-length-prefixed UTF-8 fields: tag, package name, reserved,
 * entry name, payload and system payload. The constructor checks lengths and the CRC, then calls
 * parseHeader, which reads fields at absolute offsets and stores the cipher mode, entry name and
 * payload on the instance. The two factories decode Base64 and differ only in the expected tag and
 * the package name checked against, while getCipherMode caches packages built by createPackage and
 * returns 4 on a SecurityKeyException.
 */
package com.vivo.seckeysdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.SecurityKeyCipher;

import bytes.ByteUtils;
import reflect.ReflectHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.zip.CRC32;

import vivo.util.VLog;

/**
 * Base64 => header length(4) + CRC(8) + header data
 *  * header data => version(2) + cipher mode(4) + fields
 *  * fields : single-layer len+v
 *
 */
public final class SecurityLevelProtocolPackage {

    /**
     * Keyed by the Base64 string given to getCipherMode; only successfully parsed packages are
     * stored, so a failing string is decoded and parsed again on every call.
     */
    public static final HashMap<String, SecurityLevelProtocolPackage> protocolPackageCache = new HashMap<>();
    public final Context context;
    public final String protocolPackageName;
    /**
     * Holds the whole decoded entry including the 12-byte length and CRC prefix, which is why
     * parseHeader's offsets start at 12.
     */
    public byte[] entryBody = null;
    /**
     * Stays empty when the header ends right after the reserved field.
     */
    public String entryName = "";
    public int cipherMode;
    /**
     * Stays a zero-length array unless the header carries a payload field after the entry name.
     */
    public byte[] payloadData = new byte[0];

    public enum ProtectionThreadMode {
        NONE,
        SDK_PROTECTION,
        APP_PROTECTION,
        END
    }

    /**
     * Uses code 1000 for empty input and a CRC mismatch, and 181 for length problems;
     * parseHeader's SecurityKeyException propagates, while its UnsupportedEncodingException is
     * only logged.
     */
    public SecurityLevelProtocolPackage(Context context, String protocolPackageName, byte[] bytes, String tag) throws SecurityKeyException {
        if (bytes == null || bytes.length == 0) {
            throw new SecurityKeyException("Entry body must not be empty", 1000);
        }
        this.context = context;
        this.protocolPackageName = protocolPackageName;
        this.entryBody = bytes;
        // Twelve bytes is the minimum for the length prefix plus CRC; for example, an 11-byte
        // entry fails here with 181.
        if (bytes.length < 12) {
            throw new SecurityKeyException("Illegal entry length:" + bytes.length, 181);
        }
        //entryBody -->new byte[4]-->headerLength
        byte[] byteHeader = new byte[4];
        System.arraycopy(bytes, 0, byteHeader, 0, 4);
        // headerLength is only checked for being positive and not exceeding the entry; parsing
        // below uses fixed offsets and the real array length.
        int headerLength = ByteUtils.toInt(byteHeader);
        if (headerLength <= 0) {
            throw new SecurityKeyException("Illegal header length:" + headerLength, 181);
        }
        if (bytes.length < headerLength) {
            throw new SecurityKeyException("Header length great than entry length,entry length:" + bytes.length + ",header length:" + headerLength,
                    181);
        }
        //entryBody -->new byte[8] --> bodyCRCCode: CRC of header data
        //entryBody -->header data -->new byte[entryBody.length - 12]
        byte[] bodyCRCByte = new byte[8];
        // The CRC covers everything after the prefix, so for a 52-byte entry headerData is the 40
        // bytes from offset 12 to the end.
        byte[] headerData = new byte[bytes.length - 12];
        System.arraycopy(bytes, 4, bodyCRCByte, 0, 8);
        System.arraycopy(bytes, 12, headerData, 0, bytes.length - 12);

        // CRC32.getValue returns an unsigned 32-bit value held in a long, so the stored 8 bytes
        // must decode through ByteUtils.toLong to exactly that value.
        long bodyCRCCode = ByteUtils.toLong(bodyCRCByte);

        CRC32 crc32 = new CRC32();

        crc32.update(headerData);

        long headerCRCCode = crc32.getValue();
        if (bodyCRCCode != headerCRCCode)
            throw new SecurityKeyException("header data verify failed，expect the CRC for " + bodyCRCCode + " but get" + headerCRCCode,
                    1000);
        //parse header, version must be 1
        try {
            // Field parsing starts only after the checksum has matched.
            parseHeader(tag);
        } catch (UnsupportedEncodingException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
        }
    }

    /**
     * method is the Base64 package string, and a cache hit skips decoding and parsing. Malformed
     * Base64 also ends in the fallback of 4, because createPackage converts it to a
     * SecurityKeyException.
     */
    public static int getCipherMode(Context context, String method) {
        try {
            SecurityLevelProtocolPackage protocolPackage = protocolPackageCache.get(method);
            if (protocolPackage == null) {
                protocolPackage = createPackage(context, method);
                protocolPackageCache.put(method, protocolPackage);
            }
            int cipherMode = protocolPackage.cipherMode;
            ReflectHelper.log("SecurityKey", "resetVivoCipher buildProtocolPackageForMethod cipherMode=" + cipherMode
                    + ",mode=" + SecurityKeyCipher.modeToString(cipherMode));
            return cipherMode;
        } catch (SecurityKeyException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            return 4;
        }
    }

    public static SecurityLevelProtocolPackage createPackageWithName(Context context, String packageName, String base64) throws SecurityKeyException {
        SecurityLevelProtocolPackage protocolPackage;
        try {
            // Base64.decode throws IllegalArgumentException on bad input, and it is rethrown as a
            // SecurityKeyException with code -1000 so callers handle one exception type.
            byte[] data = Base64.decode(base64, Base64.NO_PADDING | Base64.NO_WRAP);
            // The embedded tag must be "forConstructor", and packageName must start with the
            // package name stored in the header.
            protocolPackage = new SecurityLevelProtocolPackage(context, packageName, data, "forConstructor");
        } catch (IllegalArgumentException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -1000);
        }
        return protocolPackage;
    }

    public static SecurityLevelProtocolPackage createPackage(Context context, String base64) throws SecurityKeyException {
        SecurityLevelProtocolPackage protocolPackage;
        try {
            byte[] data = Base64.decode(base64, Base64.NO_PADDING | Base64.NO_WRAP);
            // A null protocolPackageName makes parseHeader require the embedded package name to
            // equal the app's own package name; the embedded tag must be "forMethod".
            protocolPackage = new SecurityLevelProtocolPackage(context, null, data, "forMethod");
        } catch (IllegalArgumentException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -1000);
        }
        return protocolPackage;
    }

    //parse header, version must be 1
    public final void parseHeader(String tag) throws SecurityKeyException, UnsupportedEncodingException {
        // Before each copy, the length checks keep the field inside entryBody. Early checks also
        // cover the next length byte, and later ones rely on an end-of-header test instead.
        byte[] versionByte = new byte[2];
        byte[] entryBody = this.entryBody;
        // Offsets 12-13 hold the version, so at least 14 bytes are needed; any version other than
        // 1 fails with 181.
        if (entryBody.length < 14) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(entryBody, 12, versionByte, 0, 2);
        int version = ByteUtils.toInt(versionByte);
        if (version != 1) {
            throw new SecurityKeyException("Unsupported version of:" + version + " for this Header + " + SecurityLevelProtocolPackage.class, 181);
        }

        // Needs offsets 14-17 for the mode plus offset 18 for the tag length byte, hence 19 bytes.
        if (entryBody.length < 19) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] modeBytes = new byte[4];
        System.arraycopy(entryBody, 14, modeBytes, 0, 4);
        Integer integer = Integer.valueOf(ByteUtils.toInt(modeBytes));
        this.cipherMode = integer;

        byte[] tagByte = new byte[1];
        tagByte[0] = entryBody[18];
        Integer tagLength = ByteUtils.toInt(tagByte);
        // Requiring 20 + tagLength covers the tag and the package-name length byte after it; for
        // example, "forMethod" is 9 bytes, so the tag spans 19-27 and the length byte sits at 28.
        if (tagLength < 0 || entryBody.length < 20 + tagLength) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] tagBytes = new byte[tagLength];
        System.arraycopy(entryBody, 19, tagBytes, 0, tagLength);
        String packageTag = new String(tagBytes, "UTF-8");
        // The comparison is exact and case-sensitive, so a package built for one factory's tag is
        // rejected by the other.
        if (!tag.equals(packageTag)) {
            throw new SecurityKeyException("Unsupported tag=" + packageTag + " for this Header + " + SecurityLevelProtocolPackage.class,
                    181);
        }

        byte[] packageNameLengthByte = new byte[1];
        packageNameLengthByte[0] = entryBody[19 + tagLength];
        Integer packageNameLength = ByteUtils.toInt(packageNameLengthByte);
        if (packageNameLength < 0 || entryBody.length < 21 + tagLength + packageNameLength) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] packageNameBytes = new byte[packageNameLength];
        System.arraycopy(entryBody, 20 + tagLength, packageNameBytes, 0, packageNameLength);
        String packageName = new String(packageNameBytes, "UTF-8");
        String appPackageName = this.context.getPackageName();
        String protocolPackageName = this.protocolPackageName;
        // With no expected name the embedded name must equal the app package name; otherwise this
        // is only a prefix test, so embedded "com.a" accepts "com.a.b" and "com.ab", and an empty
        // embedded name accepts anything.
        if (TextUtils.isEmpty(protocolPackageName)) {
            if (!appPackageName.equals(packageName)) {
                throw new SecurityKeyException("Unsupported protocol_packageName of:" + packageName + " for this Header + " + SecurityLevelProtocolPackage.class
                        + ",expected to be app_packageName=" + appPackageName + ", but " + packageName, 181);
            }
        } else if (!protocolPackageName.startsWith(packageName)) {
            throw new SecurityKeyException("Unsupported protocol_packageName of:" + packageName + " for this Header + " + SecurityLevelProtocolPackage.class
                    + ",expected to be " + protocolPackageName + ", but " + packageName, 181);
        }
        byte[] reservedLengthByte = new byte[1];
        reservedLengthByte[0] = entryBody[20 + tagLength + packageNameLength];
        Integer reservedLength = ByteUtils.toInt(reservedLengthByte);
        // This check does not cover a following length byte, so the end-of-header test below
        // decides whether an entry name follows.
        if (reservedLength < 0 || entryBody.length < 21 + tagLength + packageNameLength + reservedLength) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] reservedBytes = new byte[reservedLength];
        System.arraycopy(entryBody, 21 + tagLength + packageNameLength, reservedBytes, 0, reservedLength);
        new String(reservedBytes, "UTF-8");

        // Ending here is valid: entryName and payloadData keep their empty defaults.
        if ((21 + tagLength + packageNameLength + reservedLength) >= entryBody.length) {
            return;
        }
        byte[] entryNameLengthByte = new byte[1];
        entryNameLengthByte[0] = entryBody[21 + tagLength + packageNameLength + reservedLength];
        Integer entryNameLength = ByteUtils.toInt(entryNameLengthByte);
        if (entryNameLength < 0 || entryBody.length < 22 + tagLength + packageNameLength + reservedLength + entryNameLength) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] entryNameBytes = new byte[entryNameLength];
        System.arraycopy(entryBody, 22 + tagLength + packageNameLength + reservedLength, entryNameBytes, 0, entryNameLength);
        String entryName = new String(entryNameBytes, "UTF-8");
        this.entryName = entryName;

        // A header that ends after the entry name leaves payloadData as the empty default.
        if ((22 + tagLength + packageNameLength + reservedLength + entryNameLength) >= entryBody.length) {
            return;
        }
        byte[] payloadLengthByte = new byte[1];
        payloadLengthByte[0] = entryBody[22 + tagLength + packageNameLength + reservedLength + entryNameLength];
        Integer payloadLength = ByteUtils.toInt(payloadLengthByte);
        // Offsets keep accumulating; for example, with a 9-byte tag, a 12-byte package name, no
        // reserved bytes and a 5-byte entry name, the payload length byte is at 49 and the payload
        // starts at 50.
        if (payloadLength < 0 || entryBody.length < 23 + tagLength + packageNameLength + reservedLength + entryNameLength + payloadLength) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] payloadBytes = new byte[payloadLength];
        System.arraycopy(entryBody, 23 + tagLength + packageNameLength + reservedLength + entryNameLength, payloadBytes, 0, payloadLength);
        this.payloadData = payloadBytes;

        // A header that ends after the payload has no system payload field.
        if (23 + tagLength + packageNameLength + reservedLength + entryNameLength + payloadLength >= entryBody.length) {
            return;
        }
        byte[] systemPayloadLengthByte = new byte[1];
        systemPayloadLengthByte[0] = entryBody[23 + tagLength + packageNameLength + reservedLength + entryNameLength + payloadLength];
        Integer systemPayloadLength = ByteUtils.toInt(systemPayloadLengthByte);
        // The system payload length is bounds-checked against the array the same way as the other
        // fields.
        if (systemPayloadLength < 0 || entryBody.length < 24 + tagLength + packageNameLength + reservedLength + entryNameLength + payloadLength + systemPayloadLength) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] systemPayloadBytes = new byte[systemPayloadLength];
        System.arraycopy(entryBody, 24 + tagLength + packageNameLength + reservedLength + entryNameLength + payloadLength, systemPayloadBytes, 0, systemPayloadLength);
    }
}
