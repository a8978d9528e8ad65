/*
 * Builds and parses the version 4 packet layout: a two-byte size, an eight-byte CRC32 slot, a
 * version of 4, a length-prefixed key token, two flag bytes, a mode byte, length-prefixed key
 * material, nonce, IV and tag, then three extra blocks with four-byte lengths. toBytes lays these
 * fields out from the public arrays and the inherited packageName, keyVersion and encryptType, and
 * fills in the CRC last. It keeps the result as header and appends data to form packet.
 * parseHeader walks the same layout in the same order, reading the version from packet and every
 * later field from header. A change to the field list must therefore be made identically in both
 * methods.
 */
package app.security.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import vivo.util.VLog;

import seckey.CipherLog;

/**
 *Version 4 Format:
 * +---------------+---------------+---------------+---------------+
 * |       Size (Short, 2Bytes)    |                               |
 * +---------------------------------------------------------------+
 * |          CRC32 (Long, 8 Bytes)                                |
 * |                                                               |
 * |---------------------------------------------------------------+
 * |             Version (Short, 2Bytes)           |
 * |---------------------------------------------------------------+
 * |KeyTokenLen|         keyToken                                   |
 * +---------------+---------------+---------------+---------------+
 * +---------------+---------------+---------------+---------------+
 * |             Flags (Short, 2Bytes)               |
 * +---------------+---------------+---------------+---------------+
 * |  Mode         |KeyMaterialLen |KeyMaterial                    |
 * +---------------+---------------+---------------+---------------+
 * +---------------+---------------+---------------+---------------+
 * |  NonceLen     |Nonce...                                       |
 * +---------------+-------------------------------+---------------+
 * |  IVLen        |IV ...                                         |
 * +---------------+-------------------------------+---------------+
 * |  TagLen       |Tag ...                                        |
 * +---------------+-------------------------------+---------------+
 * +----------------------------------------------------------------+
 * |  ExtraALen (Integer: 4 Bytes)      |ExtraA ...                 |
 * +------------------------------------+---------------------------+
 * +----------------------------------------------------------------+
 * |  ExtraBLen (Integer: 4 Bytes)      |ExtraB ...                 |
 * +------------------------------------+---------------------------+
 * +----------------------------------------------------------------+
 * |  ExtraCLen (Integer: 4 Bytes)      |ExtraC ...                 |
 * +------------------------------------+---------------------------+
 * +---------------+---------------+---------------+---------------+
 * |                                                               |
 * |                    Content  (any number of octets)            |
 * |                                                               |
 * +---------------+---------------+---------------+---------------+
 */
public final class CryptoEntryV4 extends CipherPacket {

    /**
     * Leaves every field unset; before toBytes is called, packageName, keyMaterial, nonce, iv and
     * tag must be assigned.
     */
    public CryptoEntryV4() {
    }

    /**
     * The argument v is not used; the superclass always receives 0.
     */
    public CryptoEntryV4(int v) {
        super(0);
    }

    /**
     * The raw bytes go to the superclass; by the time parseHeader runs, both packet and header
     * must be populated, since it reads from each.
     */
    public CryptoEntryV4(byte[] packet) throws SecurityKeyException {
        super(packet);
    }

    // Header fields following the mode byte, in packet order
    public byte[] keyMaterial;

    /**
     * Stored after a one-byte length in both directions; toBytes dereferences it, so it must be
     * non-null there.
     */
    public byte[] nonce;

    public byte[] iv;

    public byte[] tag;

    // Extra Data fields
    public byte[] extraA;
    /**
     * Like extraA, carried behind a four-byte length, so it can exceed what the one-byte lengths
     * above can describe; toBytes turns null into an empty array.
     */
    public byte[] extraB;
    public byte[] extraC;

    /**
     * Each step computes its offset as the sum of every earlier field size and throws code 150 if
     * header is too short for the next read, so a truncated header fails before arraycopy runs
     * past the end. Example: a 5-byte token puts flags at 18–19, mode at 20, the key material
     * length at 21 and key material from 22.
     */
    @Override
    public final void parseHeader() throws SecurityKeyException {

        // first, make sure the version is compatible
        CipherLog.t("SecurityKey", "CryptoEntryV4 doParse Enter!");
        // The version sits at offsets 10–11 of packet, right after the two-byte size and the
        // eight-byte CRC slot.
        byte[] ver = new byte[2];
        System.arraycopy(this.packet, 10, ver, 0, 2);
        int version = CryptoUtil2.bytesToInt(ver);
        // Any value other than 4 is rejected with code 181 before the header is touched.
        if (version != 4) {
            throw new SecurityKeyException("Unsupported version of:" + version + " for this Header + " + CryptoEntryV4.class, 181);
        }
        CipherLog.t("SecurityKey", "CryptoEntryV4 doParse getHeaderBytes!");
        // check if we have any header information at all
        byte b[] = this.header;
        // Thirteen bytes is the fixed prefix up to and including the token length byte at offset
        // 12; anything shorter cannot even yield the token length.
        if (b.length < 13)
            throw new SecurityKeyException("crypto header problem", 150);

        // read the key token len
        byte[] len = new byte[1];
        len[0] = b[12];
        // This value sizes the token buffer and shifts every offset that follows.
        Integer klen = CryptoUtil2.bytesToInt(len);
        byte[] kbytes = new byte[klen];

        // check for invalid packet len
        if (b.length < 13 + klen)
            throw new SecurityKeyException("crypto header problem", 150);
        // The token occupies offsets 13 through 12 + klen.
        System.arraycopy(b, 13, kbytes, 0, klen);

        // The token becomes packageName; if UTF-8 decoding throws, the error is only logged,
        // packageName stays as it was, and parsing continues.
        try {
            this.packageName = new String(kbytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
        }

        // now the flags
        byte[] fbytes = new byte[2];
        // check for invalid packet len
        if (b.length < 13 + klen + 2)
            throw new SecurityKeyException("crypto header problem", 150);
        System.arraycopy(b, 13 + klen, fbytes, 0, 2);
        // The two flag bytes become keyVersion, which toBytes writes back as a short at the same
        // position.
        this.keyVersion = CryptoUtil2.bytesToInt(fbytes);

        // now the mode;
        byte[] mbytes = new byte[1];
        // check for invalid packet len
        if (b.length < 13 + klen + 2 + 1)
            throw new SecurityKeyException("crypto header problem", 150);
        System.arraycopy(b, 13 + klen + 2, mbytes, 0, 1);
        // The mode byte becomes encryptType; toBytes writes it back as a single byte.
        this.encryptType = CryptoUtil2.bytesToInt(mbytes);

        // now the key Material length;
        byte[] kmbytes = new byte[1];
        // check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1)
            throw new SecurityKeyException("crypto header problem", 150);
        System.arraycopy(b, 13 + klen + 2 + 1, kmbytes, 0, 1);
        // With a 5-byte token this length byte is at offset 21, and it decides where the nonce
        // length byte lands.
        Integer kmLen = CryptoUtil2.bytesToInt(kmbytes);

        // now the key Material
        byte[] kmbytesContent = new byte[kmLen];
        // check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen)
            throw new SecurityKeyException("crypto header problem", 150);
        // Example: kmLen 16 with a 5-byte token copies offsets 22–37, so the nonce length is read
        // at 38.
        System.arraycopy(b, 13 + klen + 2 + 1 + 1, kmbytesContent, 0, kmLen);
        this.keyMaterial = kmbytesContent;

        // now the Nonce length;
        byte[] lbytes = new byte[1];
        // check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen + 1)
            throw new SecurityKeyException("crypto header problem", 150);
        System.arraycopy(b, 13 + klen + 2 + 1 + 1 + kmLen, lbytes, 0, 1);
        // The nonce length byte comes directly after the key material.
        Integer nLen = CryptoUtil2.bytesToInt(lbytes);

        // now the Nonce
        byte[] nbytes = new byte[nLen];
        // check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen)
            throw new SecurityKeyException("crypto header problem", 150);
        System.arraycopy(b, 13 + klen + 2 + 1 + 1 + kmLen + 1, nbytes, 0, nLen);
        this.nonce = nbytes;

        // now the IV length;
        byte[] ibytes = new byte[1];
        // check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1)
            throw new SecurityKeyException("crypto header problem", 150);
        // The IV length follows the nonce; a zero length yields an empty iv array, not null.
        System.arraycopy(b, 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen, ibytes, 0, 1);
        Integer iLen = CryptoUtil2.bytesToInt(ibytes);

        // now the IV
        byte[] ivbytes = new byte[iLen];
        // check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen)
            throw new SecurityKeyException("crypto header problem", 150);
        System.arraycopy(b, 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1, ivbytes, 0, iLen);
        this.iv = ivbytes;

        // now the TAG first get the size
        byte[] tagLenbytes = new byte[1];
        // check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1)
            throw new SecurityKeyException("crypto header problem", 150);
        System.arraycopy(b, 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen, tagLenbytes, 0, 1);
        // The tag length follows the IV; as with the other one-byte lengths, a zero value gives an
        // empty array.
        Integer tagLen = CryptoUtil2.bytesToInt(tagLenbytes);
        // now get the tag bytes
        byte[] tagBytes = new byte[tagLen];
        // check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen)
            throw new SecurityKeyException("crypto header problem", 150);
        System.arraycopy(b, 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1, tagBytes, 0, tagLen);
        this.tag = tagBytes;

        // Now Extra A (Length + bytes)
        byte[] ext = new byte[4];
        Integer ExtraALen;
        // Check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4)
            throw new SecurityKeyException("crypto header problem", 150);
        // Extra lengths are four bytes wide, unlike the single-byte lengths of the earlier fields.
        System.arraycopy(b, 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen, ext, 0, 4);

        ExtraALen = CryptoUtil2.bytesToInt(ext);
        // A negative length, or one larger than the bytes left after its prefix, throws before
        // allocation, so a corrupt value cannot request a negative or oversized array. Comparing
        // by subtraction also keeps the int sum of offset and length from overflowing when
        // ExtraALen is huge.
        if (ExtraALen < 0 || b.length - (13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4) < ExtraALen)
            throw new SecurityKeyException("crypto header problem", 150);
        // Now the extra bytes...
        byte[] extBytesContents = new byte[ExtraALen];
        // check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4 + ExtraALen)
            throw new SecurityKeyException("crypto header problem", 150);
        System.arraycopy(b, 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4, extBytesContents, 0, ExtraALen);
        this.extraA = extBytesContents;

        // Now Extra B len
        ext = new byte[4];
        Integer ExtraBLen;
        // Check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4 + ExtraALen + 4)
            throw new SecurityKeyException("crypto header problem", 150);
        // ExtraB's four-byte length starts right after the extraA bytes.
        System.arraycopy(b, 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4 + ExtraALen, ext, 0, 4);

        ExtraBLen = CryptoUtil2.bytesToInt(ext);
        // Same negative and remaining-size guard as for extraA, taken from the offset just past
        // extraB's length prefix.
        if (ExtraBLen < 0 || b.length - (13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4 + ExtraALen + 4) < ExtraBLen)
            throw new SecurityKeyException("crypto header problem", 150);
        // Now the extra bytes...
        extBytesContents = new byte[ExtraBLen];
        // check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4 + ExtraALen + 4 + ExtraBLen)
            throw new SecurityKeyException("crypto header problem", 150);
        System.arraycopy(b, 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4 + ExtraALen + 4, extBytesContents, 0, ExtraBLen);
        this.extraB = extBytesContents;

        // Now Extra C len
        ext = new byte[4];
        Integer ExtraCLen;
        // Check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4 + ExtraALen + 4 + ExtraBLen + 4)
            throw new SecurityKeyException("crypto header problem", 150);
        // ExtraC's length starts right after the extraB bytes.
        System.arraycopy(b, 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4 + ExtraALen + 4 + ExtraBLen, ext, 0, 4);

        ExtraCLen = CryptoUtil2.bytesToInt(ext);
        // Same guard as for the other extra blocks, applied past extraC's prefix.
        if (ExtraCLen < 0 || b.length - (13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4 + ExtraALen + 4 + ExtraBLen + 4) < ExtraCLen)
            throw new SecurityKeyException("crypto header problem", 150);
        // Now the extra bytes...
        extBytesContents = new byte[ExtraCLen];
        // check for invalid packet len
        if (b.length < 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4 + ExtraALen + 4 + ExtraBLen + 4 + ExtraCLen)
            throw new SecurityKeyException("crypto header problem", 150);
        System.arraycopy(b, 13 + klen + 2 + 1 + 1 + kmLen + 1 + nLen + 1 + iLen + 1 + tagLen + 4 + ExtraALen + 4 + ExtraBLen + 4, extBytesContents, 0, ExtraCLen);
        // Parsing stops here; any header bytes after extraC are not read.
        this.extraC = extBytesContents;

    }


    /**
     * Places every field into a fresh array, computes the CRC only once everything after the CRC
     * slot is written, stores the array as header, and then appends data.
     */
    @Override
    public final byte[] toBytes() throws SecurityKeyException {
        // An existing packet, whether parsed or built earlier, is returned as it stands, so field
        // changes made afterwards are not reflected while packet is set.
        if (this.packet != null)
            return this.packet;
        // A token with text is required; otherwise code 181 is thrown.
        if (!CryptoUtil2.hasText(this.packageName))
            throw new SecurityKeyException("keyToken must have value", 181);
        byte[] version = CryptoUtil2.shortToBytes((short) 4);
        // If UTF-8 encoding throws, the token stays empty and a zero length is written.
        byte[] keyTokenBytes = new byte[0];
        try {
            keyTokenBytes = this.packageName.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
        }
        byte keyTokenLen[] = new byte[1];
        // The cast keeps only the low eight bits, so the token length must fit in this single byte
        // to read back correctly.
        keyTokenLen[0] = (byte) keyTokenBytes.length;
        // keyVersion is truncated to a short and encryptType to a byte to fit their slots.
        byte[] flagBytes = CryptoUtil2.shortToBytes((short) this.keyVersion);
        byte[] modeBytes = new byte[1];
        modeBytes[0] = (byte) this.encryptType;

        byte[] kmLenByte = new byte[1];
        // keyMaterial, nonce, iv and tag are dereferenced here, so a null one throws
        // NullPointerException; each length must also fit in one byte.
        kmLenByte[0] = (byte) this.keyMaterial.length;
        byte[] nLenByte = new byte[1];
        nLenByte[0] = (byte) this.nonce.length;

        byte[] iLenByte = new byte[1];
        iLenByte[0] = (byte) this.iv.length;
        byte[] tagLenByte = new byte[1];
        tagLenByte[0] = (byte) this.tag.length;
        // A null extra block is replaced on the object itself with an empty array, so a zero
        // length is written for it.
        if (this.extraA == null)
            this.extraA = new byte[0];
        if (this.extraB == null)
            this.extraB = new byte[0];
        if (this.extraC == null)
            this.extraC = new byte[0];
        byte[] extraALen = CryptoUtil2.intToBytes(this.extraA.length);
        byte[] extraBLen = CryptoUtil2.intToBytes(this.extraB.length);
        byte[] extraCLen = CryptoUtil2.intToBytes(this.extraC.length);

        // The fixed overhead is 32 bytes. Example: a 5-byte token, 16 bytes of key material, a
        // 12-byte nonce, no IV, a 16-byte tag and empty extras give 32+5+16+12+0+16 = 81.
        int length = 2 + 8 + 2 + 1 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length + 1 + this.nonce.length + 1 + this.iv.length + 1 + this.tag.length + 4 + this.extraA.length + 4 + this.extraB.length + 4 + this.extraC.length;
        byte[] result = new byte[length];

        // The size covers the header only, not data, and is cast to a short.
        byte[] packetSize = CryptoUtil2.shortToBytes((short) length);
        System.arraycopy(packetSize, 0, result, 0, 2);
        // skip CRC for now
        System.arraycopy(version, 0, result, 10, 2);
        System.arraycopy(keyTokenLen, 0, result, 12, 1);
        System.arraycopy(keyTokenBytes, 0, result, 13, keyTokenBytes.length);
        System.arraycopy(flagBytes, 0, result, 13 + keyTokenBytes.length, 2);
        System.arraycopy(modeBytes, 0, result, 13 + keyTokenBytes.length + 2, 1);
        System.arraycopy(kmLenByte, 0, result, 13 + keyTokenBytes.length + 2 + 1, 1);
        System.arraycopy(this.keyMaterial, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1, this.keyMaterial.length);
        System.arraycopy(nLenByte, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length, 1);
        System.arraycopy(this.nonce, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length + 1, this.nonce.length);
        System.arraycopy(iLenByte, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length + 1 + this.nonce.length, 1);
        System.arraycopy(this.iv, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length + 1 + this.nonce.length + 1, this.iv.length);
        System.arraycopy(tagLenByte, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length + 1 + this.nonce.length + 1 + this.iv.length, 1);
        System.arraycopy(this.tag, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length + 1 + this.nonce.length + 1 + this.iv.length + 1, this.tag.length);
        System.arraycopy(extraALen, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length + 1 + this.nonce.length + 1 + this.iv.length + 1 + this.tag.length, 4);
        System.arraycopy(this.extraA, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length + 1 + this.nonce.length + 1 + this.iv.length + 1 + this.tag.length + 4, this.extraA.length);
        System.arraycopy(extraBLen, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length + 1 + this.nonce.length + 1 + this.iv.length + 1 + this.tag.length + 4 + this.extraA.length, 4);
        System.arraycopy(this.extraB, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length + 1 + this.nonce.length + 1 + this.iv.length + 1 + this.tag.length + 4 + this.extraA.length + 4, this.extraB.length);
        System.arraycopy(extraCLen, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length + 1 + this.nonce.length + 1 + this.iv.length + 1 + this.tag.length + 4 + this.extraA.length + 4 + this.extraB.length, 4);
        System.arraycopy(this.extraC, 0, result, 13 + keyTokenBytes.length + 2 + 1 + 1 + this.keyMaterial.length + 1 + this.nonce.length + 1 + this.iv.length + 1 + this.tag.length + 4 + this.extraA.length + 4 + this.extraB.length + 4, this.extraC.length);
        // The CRC input runs from offset 10 to the end of the header, covering version through
        // extraC. It excludes the size, the CRC slot and data.
        byte[] crcBytes = new byte[result.length - 10];
        System.arraycopy(result, 10, crcBytes, 0, result.length - 10);

        CRC32 crc32Gen = new CRC32();
        crc32Gen.update(crcBytes);

        // CRC32 yields a 32-bit value, stored here in the eight-byte slot at offsets 2–9.
        byte[] newCRC = CryptoUtil2.longToBytes(crc32Gen.getValue());
        System.arraycopy(newCRC, 0, result, 2, 8);

        // copy this result to the header
        this.header = result;
        // When data is present, packet becomes header followed by data. Otherwise packet and
        // header are the same array.
        if (this.data != null) {
            // if we have a trailer then we need to append it to our packet. copy bytes around
            byte[] temp = new byte[result.length + this.data.length];
            System.arraycopy(result, 0, temp, 0, result.length);
            System.arraycopy(this.data, 0, temp, result.length, this.data.length);
            result = temp;
        }
        // copy this result to the packet
        this.packet = result;
        return result;
    }
}
