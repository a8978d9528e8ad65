/*
 * Reads and writes version-1 packets. Parsing goes through the CipherPacket constructor, which
 * splits the header from the data and checks the CRC before calling parseHeader to read the token,
 * key version and encrypt type. Building calls toBytes, which lays out the header from the fields,
 * stamps the CRC, appends data and caches the result in packet.
 */
package app.security.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import vivo.util.VLog;

/**
 * Version 1 packet, the one of the key-version (EK/SK/VK) ciphers. Header: length (offset 0,
 * 2 bytes), CRC32 (offset 2, 8 bytes), protocol version 1 (offset 10, 2 bytes), then from offset
 * 12: key token length (1 byte) + key token, key version (2 bytes), encrypt type (1 byte).
 * The data follows the header.
 */
public final class CryptoEntryV1 extends CipherPacket {

    public CryptoEntryV1() {
    }

    public CryptoEntryV1(byte[] packet) throws SecurityKeyException {
        super(packet);
    }

    @Override
    public void parseHeader() throws SecurityKeyException {
        // The version is read from packet, which the superclass has already shown to be at least
        // 12 bytes long, so indexes 10 and 11 are in bounds; any version other than 1 fails with
        // 181.
        int protocolVersion = CryptoUtil2.bytesToInt(new byte[]{packet[10], packet[11]});
        if (protocolVersion != 1) {
            throw new SecurityKeyException("Unsupported version of:" + protocolVersion + " for this Header + "
                    + CryptoEntryV1.class, 181);
        }
        byte[] data = header;
        if (data.length < 12 + 1)
            throw new SecurityKeyException("crypto header problem", 150);
        int tokenLength = CryptoUtil2.bytesToInt(new byte[]{data[12]});
        // With a 10-byte token the header must be at least 12 + 1 + 10 + 3 = 26 bytes, enough for
        // the token, the 2-byte key version and the 1-byte type.
        if (data.length < 12 + 1 + tokenLength + 3)
            throw new SecurityKeyException("crypto header problem", 150);
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run.
            packageName = new String(data, 13, tokenLength, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
        }
        // The fields follow the token: with a 10-byte token, key version is at bytes 23 and 24 and
        // encrypt type at byte 25.
        keyVersion = CryptoUtil2.bytesToInt(new byte[]{data[13 + tokenLength], data[14 + tokenLength]});
        encryptType = CryptoUtil2.bytesToInt(new byte[]{data[15 + tokenLength]});
    }

    @Override
    public byte[] toBytes() throws SecurityKeyException {
        // Once packet is set, whether parsed or built, it is returned unchanged, and later changes
        // to the fields are not reflected.
        if (packet != null) {
            return packet;
        }
        if (!CryptoUtil2.hasText(packageName)) {
            throw new SecurityKeyException("keyToken must have value", 181);
        }
        byte[] tokenBytes = new byte[0];
        try {
            tokenBytes = packageName.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
        }
        // The length is derived from the token: a 3-byte token gives 12 + 1 + 3 + 2 + 1 = 19.
        int headerLen = 12 + 1 + tokenBytes.length + 2 + 1;
        byte[] header = new byte[headerLen];
        System.arraycopy(CryptoUtil2.shortToBytes((short) headerLen), 0, header, 0, 2);
        System.arraycopy(CryptoUtil2.shortToBytes((short) 1), 0, header, 10, 2);
        header[12] = (byte) tokenBytes.length;
        System.arraycopy(tokenBytes, 0, header, 13, tokenBytes.length);
        System.arraycopy(CryptoUtil2.shortToBytes((short) keyVersion), 0, header, 13 + tokenBytes.length, 2);
        header[15 + tokenBytes.length] = (byte) encryptType;
        // The CRC covers byte 10 to the end and is computed after every field is written; its own
        // slot, bytes 2 to 9, lies outside that range, so storing it does not alter the sum, and
        // it matches the check in CipherPacket's constructor.
        CRC32 crc = new CRC32();
        crc.update(header, 10, headerLen - 10);
        System.arraycopy(CryptoUtil2.longToBytes(crc.getValue()), 0, header, 2, 8);
        this.header = header;
        byte[] result = header;
        // With no data the packet is the header alone.
        if (data != null) {
            result = new byte[header.length + data.length];
            System.arraycopy(header, 0, result, 0, header.length);
            System.arraycopy(data, 0, result, header.length, data.length);
        }
        packet = result;
        return packet;
    }
}
