/*
 * Encodes and decodes the version 3 header of a CipherPacket: a length-prefixed keyToken kept in
 * packageName, a two-byte key version, a one-byte encryption type and three extension blocks of up
 * to 255 bytes each. toBytes builds the header, fills in its length and CRC32, appends data when
 * set and caches the result in packet. parseHeader walks header field by field, checking the
 * remaining length before each read. Both methods derive each offset from the sizes of all earlier
 * fields, so their offsets must stay in step.
 */
package app.security.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import vivo.util.VLog;

/**
 * Header layout: length (offset 0, 2 bytes), CRC32 (offset 2, 8 bytes), protocol version (offset 10, 2 bytes),
 * then from offset 12: keyToken length + keyToken, keyId (2 bytes), algorithm (1 byte),
 * and three length-prefixed extension blocks.
 */
public final class V3CryptoEntry extends CipherPacket {

    /**
     * Opaque payloads; toBytes treats null as empty and rejects 256 bytes or more, because each
     * length is written as one byte.
     */
    public byte[] extension1;
    public byte[] extension2;
    public byte[] extension3;

    /**
     * The version is checked in packet while the fields are read from header, so both must be set
     * before this runs.
     */
    @Override
    public void parseHeader() throws SecurityKeyException {
        byte[] mIntBytes = new byte[2];
        System.arraycopy(packet, 10, mIntBytes, 0, 2);
        int protocolVersion = CryptoUtil2.bytesToInt(mIntBytes);
        if (protocolVersion != 3) {
            throw new SecurityKeyException("Unsupported version of:" + protocolVersion + " for this Header + "
                    + V3CryptoEntry.class, 181);
        }
        byte[] data = header;
        // Index 12 holds the keyToken length, so at least 13 bytes are needed.
        if (data.length < 12+1)
            throw new SecurityKeyException("crypto header problem",150);
        // Read as unsigned, so a length byte of 0xC8 means 200 token bytes, not -56.
        Integer keytokenLength = CryptoUtil2.bytesToInt(new byte[]{data[12]});
        // keyToken bytes follow the length byte
        byte[] keyTokenBytes = new byte[keytokenLength];
        // Makes sure the whole token lies inside header; a 2-byte token needs at least 15 bytes.
        if (data.length < 12+1+keytokenLength)
            throw new SecurityKeyException("crypto header problem",150);
        System.arraycopy(data, 12 + 1, keyTokenBytes, 0, keytokenLength);
        try {
            // UTF-8 is always available on Java platforms, so the catch is not expected to run.
            packageName = new String(keyTokenBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
        }

        byte[] mBytes = new byte[2];
        if (data.length < 12+3+keytokenLength)
            throw new SecurityKeyException("crypto header problem",150);
        System.arraycopy(data, 12 + 1 + keytokenLength, mBytes, 0, 2);
        // Key version is the two bytes right after the token, read unsigned as 0 to 65535.
        this.keyVersion = CryptoUtil2.bytesToInt(mBytes);


        byte[] mByte = new byte[1];
        if (data.length < 12+4+keytokenLength)
            throw new SecurityKeyException("crypto header problem",150);
        System.arraycopy(data, 12 + 3 + keytokenLength, mByte, 0, 1);
        // Encryption type is the single byte at 15 plus the token length.
        this.encryptType = CryptoUtil2.bytesToInt(mByte);

        if (data.length < 12+5+keytokenLength)
            throw new SecurityKeyException("crypto header problem",150);
        Integer extension1Length = CryptoUtil2.bytesToInt(new byte[]{data[12 + 4 + keytokenLength]});
        byte[] extension1Bytes = new byte[extension1Length];
        // Because this check counts one byte past extension1, it also covers the extension2 length
        // byte read next.
        if (data.length < 12+6+keytokenLength+extension1Length)
            throw new SecurityKeyException("crypto header problem",150);
        System.arraycopy(data, 12 + 5 + keytokenLength, extension1Bytes, 0, extension1Length);
        this.extension1 = extension1Bytes;

        byte[] extension2LengthBytes = new byte[1];
        extension2LengthBytes[0] = data[12+5+keytokenLength+extension1Length];
        Integer extension2Length = CryptoUtil2.bytesToInt(extension2LengthBytes);
        byte[] extension2Bytes = new byte[extension2Length];
        // Likewise covers the extension3 length byte one past extension2.
        if (data.length < 12+7+keytokenLength+extension1Length+extension2Length)
            throw new SecurityKeyException("crypto header problem",150);
        System.arraycopy(data, 12 + 6 + keytokenLength+extension1Length, extension2Bytes, 0, extension2Length);
        this.extension2 = extension2Bytes;

        byte[] extension3LengthBytes = new byte[1];
        extension3LengthBytes[0] = data[12+6+keytokenLength+extension1Length+extension2Length];
        Integer extension3Length = CryptoUtil2.bytesToInt(extension3LengthBytes);

        byte[] extension3Bytes = new byte[extension3Length];
        if (data.length < 12+7+keytokenLength+extension1Length+extension2Length+extension3Length)
            throw new SecurityKeyException("crypto header problem",150);
        // With a 2-byte token and empty extensions, extension3's length byte is at 20 and its data
        // would start at 21, matching the 21-byte header toBytes builds.
        System.arraycopy(data, 12 + 7 + keytokenLength+extension1Length+extension2Length, extension3Bytes, 0, extension3Length);
        this.extension3 = extension3Bytes;

    }

    /**
     * Returns packet unchanged once it is non-null, so fields changed after that are not encoded.
     */
    @Override
    public byte[] toBytes() throws SecurityKeyException {
        if (packet != null) {
            return packet;
        }
        // A null, empty or all-whitespace keyToken is refused before anything is built.
        if(!CryptoUtil2.hasText(packageName)){
            throw new SecurityKeyException("keyToken must have value", 181);
        }
        byte[] protocolVersionHeader = CryptoUtil2.shortToBytes((short) 3);

        byte[] keyTokenBytes = new byte[0];
        try {
            keyTokenBytes = packageName.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
        }
        byte[] keytokenLength  = new byte[1];
        keytokenLength[0] =(byte) keyTokenBytes.length;
        // Written big-endian, matching the two-byte read in parseHeader.
        byte[] mKeyIndexHeader = CryptoUtil2.shortToBytes((short) keyVersion);
        byte[] mByte = new byte[]{(byte) encryptType};
        // Null extensions become empty so their length bytes are 0 and parseHeader reads them back
        // as empty arrays.
        if(extension1 == null)
            extension1 = new byte[0];
        if(extension2 == null)
            extension2 = new byte[0];
        if(extension3 == null)
            extension3 = new byte[0];
        if(extension1.length >=256)
            throw new SecurityKeyException("extend1.length cannot >=256", 181);
        if(extension2.length >=256)
            throw new SecurityKeyException("extend2.length cannot >=256", 181);
        if(extension3.length >=256)
            throw new SecurityKeyException("extend3.length cannot >=256", 181);
        byte[] extend1len = new byte[]{(byte) extension1.length};
        byte[] extend2len = new byte[]{(byte) extension2.length};
        byte[] extend3len = new byte[]{(byte) extension3.length};
        // The fixed part is 19 bytes (12 for length, CRC and version, plus six length, key-version
        // and type bytes), so a 2-byte token with empty extensions gives 21.
        int headerLen = 12+1+keyTokenBytes.length + 2 + 1 +1 + extension1.length + 1 + extension2.length + 1 + extension3.length;
        byte[] header = new byte[headerLen];

        // copy our header into one singular byte array
        System.arraycopy(CryptoUtil2.shortToBytes((short) headerLen), 0, header, 0, 2);
        // Bytes 2 to 9 stay zero until the CRC is filled in below.
        System.arraycopy(protocolVersionHeader, 0, header,10,2);
        System.arraycopy(keytokenLength, 0, header,12,1);
        //keytoken复制
        System.arraycopy(keyTokenBytes, 0, header, 12+1, keyTokenBytes.length);
        System.arraycopy(mKeyIndexHeader, 0, header, 12+1+keyTokenBytes.length,2);
        System.arraycopy(mByte, 0, header,12+1+2+keyTokenBytes.length, 1);
        // Each offset adds the sizes of all earlier fields; with a 2-byte token, a 3-byte
        // extension1 and empty others: extension1 length at 18, its data at 19 to 21, extension2
        // length at 22, extension3 length at 23.
        System.arraycopy(extend1len, 0, header,12+1+2+1+keyTokenBytes.length, 1);
        System.arraycopy(extension1, 0, header,12+1+2+1+1+keyTokenBytes.length, extension1.length);
        System.arraycopy(extend2len, 0, header,12+1+2+1+1+extension1.length+keyTokenBytes.length, 1);
        System.arraycopy(extension2, 0, header,12+2+2+1+1+extension1.length+keyTokenBytes.length, extension2.length);
        System.arraycopy(extend3len, 0, header,12+2+2+1+1+extension1.length+extension2.length+keyTokenBytes.length, 1);
        System.arraycopy(extension3, 0, header,12+3+2+1+1+extension1.length + extension2.length+keyTokenBytes.length, extension3.length);

        // CRC32 over everything after the length and CRC fields, stored at offset 2
        byte[] rawHdr = new byte[headerLen - 10];
        System.arraycopy(header, 10, rawHdr, 0, rawHdr.length);
        CRC32 crc = new CRC32();
        crc.update(rawHdr);
        // CRC32.getValue fits in 32 bits, so the upper four of the eight stored bytes are zero.
        System.arraycopy(CryptoUtil2.longToBytes(crc.getValue()), 0, header, 2, 8);
        // header keeps only the header bytes; packet alone receives the appended data.
        this.header = header;
        // When data is set the packet is header followed by data, e.g. a 21-byte header and 10
        // data bytes give 31.
        if(data != null){
            byte[] result = new byte[header.length + data.length];
            System.arraycopy(header, 0, result, 0, header.length);
            System.arraycopy(data, 0, result, header.length, data.length);
            header = result;
        }
        packet = header;
        return packet;
    }

    public V3CryptoEntry(){

    }

    /**
     * CryptoUtil2.createEntry uses this constructor to start an entry that toBytes will fill.
     */
    public V3CryptoEntry(int value) {
        super(0);
    }

    /**
     * CryptoUtil2.parseEntry uses this constructor for received bytes whose version field is 3.
     */
    public V3CryptoEntry(byte[] packet) throws SecurityKeyException {
        super(packet);
    }
}
