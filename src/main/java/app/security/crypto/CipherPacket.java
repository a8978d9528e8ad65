package app.security.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.zip.CRC32;

/**
 * A cipher packet: a header, then the data. Every version starts its header with the same three
 * fields: header length (offset 0, 2 bytes), CRC32 of the header from offset 10 to its end
 * (offset 2, 8 bytes) and protocol version (offset 10, 2 bytes). Each version reads the rest of
 * its header in parseHeader and writes the whole packet in toBytes.
 */
public abstract class CipherPacket {

    /** Key token, e.g. "jnisgmain_v2@<package>", "fixedKey@<package>" or the bare TEE key tag. */
    public String packageName;
    public int keyVersion;
    public int encryptType;
    /** The data after the header (cipher text or signature). */
    public byte[] data;
    /** Header bytes only. */
    public byte[] header;
    /** Header plus data, as sent. */
    public byte[] packet;

    public CipherPacket() {
    }

    public CipherPacket(int value) {
    }

    /**
     * Splits the packet into header and data, checks the header CRC, then reads the header
     * fields. A packet shorter than its declared header fails with code 150, a wrong CRC with 1000.
     */
    public CipherPacket(byte[] packet) throws SecurityKeyException {
        // 12 bytes is the smallest header: the length, CRC and version fields end at offset 12.
        if (packet == null || packet.length < 12) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        this.packet = packet;
        int headerLength = CryptoUtil2.bytesToInt(new byte[]{packet[0], packet[1]});
        // The declared length must cover the fixed 12 bytes and fit in the packet. The data may be
        // empty.
        if (headerLength < 12 || headerLength > packet.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        this.header = new byte[headerLength];
        System.arraycopy(packet, 0, this.header, 0, headerLength);
        this.data = new byte[packet.length - headerLength];
        System.arraycopy(packet, headerLength, this.data, 0, this.data.length);
        byte[] crcBytes = new byte[8];
        System.arraycopy(packet, 2, crcBytes, 0, 8);
        CRC32 crc = new CRC32();
        // The CRC covers the header from the version field on. It excludes the length field, the
        // CRC field itself and all data.
        crc.update(this.header, 10, headerLength - 10);
        if (CryptoUtil2.bytesToLong(crcBytes) != crc.getValue()) {
            throw new SecurityKeyException("header data verify failed, expect the CRC for " + CryptoUtil2.bytesToLong(crcBytes) + " but get " + crc.getValue(), 1000);
        }
        // This is called from the constructor before subclass constructors finish, so parseHeader
        // may rely only on packet, header and data.
        parseHeader();
    }

    public abstract void parseHeader() throws SecurityKeyException;

    /** Builds header and packet from the fields (once) and returns the packet. */
    public abstract byte[] toBytes() throws SecurityKeyException;

    public final byte[] build() throws SecurityKeyException {
        return toBytes();
    }

    public static CipherPacket parse(byte[] packet) throws SecurityKeyException {
        return CryptoUtil2.parseEntry(packet);
    }

    /**
     * The cipher mode that made this packet: soft and SDK keys are named "jnisgmain..." (3), the
     * TEE uses its bare key tag (2).
     */
    public int getCipherMode() {
        // A null token counts as mode 2.
        return (this.packageName != null && this.packageName.startsWith("jnisgmain")) ? 3 : 2;
    }

    /** Names a key version for the logs. */
    public static String envToString(int keyVersion) {
        // Example: 0 gives "none", 3 gives "kv3".
        return keyVersion == 0 ? "none" : "kv" + keyVersion;
    }

    @Override
    public String toString() {
        return "{token=" + this.packageName + ", kv=" + this.keyVersion + ", type=" + this.encryptType
                + ", dataLen=" + (this.data == null ? 0 : this.data.length) + "}";
    }
}
