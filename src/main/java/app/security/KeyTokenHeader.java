/*
 * Reads and writes the version-3 header of a key packet: a 2-byte total length, an 8-byte CRC32 at
 * offset 2, a 2-byte version at 10, and a 1-byte token length at 12 with the UTF-8 token after it.
 * A 2-byte key type, a 1-byte flag and three extensions follow, each extension behind its own
 * 1-byte length. parse fills keyToken, keyType, flag and the extensions from the inherited header
 * bytes. toBytes assembles the same layout once, checksums it, stores it in header and caches it,
 * with any payload appended, in packet.
 */
package app.security;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import t3.AppUtils;
import j1.WeatherPreferences;
import vivo.util.VLog;

public final class KeyTokenHeader extends KeyPacketBuilder {
    public byte[] extension1;
    public byte[] extension2;
    public byte[] extension3;

    public KeyTokenHeader(byte[] bytes) throws SecurityKeyException {
        super(bytes);
    }

    @Override // app.security.KeyPacketBuilder
    public final void parse() throws SecurityKeyException {
        // Version sits at bytes 10-11 and is read from the full packet, while every later field is
        // read from header; anything but version 3 throws code 181.
        byte[] versionBytes = new byte[2];
        System.arraycopy(this.packet, 10, versionBytes, 0, 2);
        int version = AppUtils.bytesToInt(versionBytes);
        if (version != 3) {
            throw new SecurityKeyException("Unsupported version of:" + version + " for this Header + " + KeyTokenHeader.class, 181);
        }
        byte[] data = this.header;
        // Thirteen bytes cover the length, CRC, version and token-length byte; a shorter header
        // throws code 150, as do the later guards.
        if (data.length < 13) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] tokenLengthBytes = new byte[1];
        System.arraycopy(data, 12, tokenLengthBytes, 0, 1);
        int tokenLength = AppUtils.bytesToInt(tokenLengthBytes);
        byte[] tokenBytes = new byte[tokenLength];
        // Each guard compares the header length with an offset that shifts by tokenLength; with
        // tokenLength 3, at least 16 bytes are needed before the token is copied from bytes 13-15.
        if (data.length < tokenLength + 13) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(data, 13, tokenBytes, 0, tokenLength);
        // UTF-8 is a charset every Java platform must support, so this catch only logs, and
        // keyToken would keep its previous value if it ever ran.
        try {
            this.keyToken = new String(tokenBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
        }
        byte[] keyTypeBytes = new byte[2];
        if (data.length < tokenLength + 15) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(data, tokenLength + 13, keyTypeBytes, 0, 2);
        this.keyType = AppUtils.bytesToInt(keyTypeBytes);
        byte[] flagBytes = new byte[1];
        if (data.length < tokenLength + 16) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(data, tokenLength + 15, flagBytes, 0, 1);
        this.flag = AppUtils.bytesToInt(flagBytes);
        byte[] ext1LengthBytes = new byte[1];
        // Each extension length is one byte, and later offsets add up the earlier lengths: with
        // tokenLength 3 and ext1Length 2, ext1 occupies 20-21, the ext2 length byte sits at 22 and
        // ext3's length byte follows ext2.
        System.arraycopy(data, tokenLength + 16, ext1LengthBytes, 0, 1);
        int ext1Length = AppUtils.bytesToInt(ext1LengthBytes);
        byte[] ext1 = new byte[ext1Length];
        if (data.length < tokenLength + 17) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(data, tokenLength + 17, ext1, 0, ext1Length);
        this.extension1 = ext1;
        byte[] ext2LengthBytes = new byte[1];
        System.arraycopy(data, tokenLength + 17 + ext1Length, ext2LengthBytes, 0, 1);
        int ext2Length = AppUtils.bytesToInt(ext2LengthBytes);
        byte[] ext2 = new byte[ext2Length];
        if (data.length < tokenLength + 18 + ext1Length) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(data, tokenLength + 18 + ext1Length, ext2, 0, ext2Length);
        this.extension2 = ext2;
        byte[] ext3LengthBytes = new byte[1];
        System.arraycopy(data, tokenLength + 18 + ext1Length + ext2Length, ext3LengthBytes, 0, 1);
        int ext3Length = AppUtils.bytesToInt(ext3LengthBytes);
        byte[] ext3 = new byte[ext3Length];
        if (data.length < tokenLength + 19 + ext1Length + ext2Length) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(data, tokenLength + 19 + ext1Length + ext2Length, ext3, 0, ext3Length);
        this.extension3 = ext3;
    }

    @Override // app.security.KeyPacketBuilder
    public final byte[] toBytes() throws SecurityKeyException {
        // Once packet is built or set, it is returned as is, so field changes made afterwards
        // never reach the bytes.
        byte[] cached = this.packet;
        if (cached != null) {
            return cached;
        }
        if (!WeatherPreferences.isNotEmpty(this.keyToken)) {
            throw new SecurityKeyException("keyToken must have value", 181);
        }
        byte[] versionBytes = AppUtils.shortToBytes((short) 3);
        String token = this.keyToken;
        byte[] tokenBytes = new byte[0];
        try {
            tokenBytes = token.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            VLog.e("SecurityKey", "Error: " + e.getMessage(), e);
        }
        byte[] tokenLengthBytes = {(byte) tokenBytes.length};
        byte[] keyTypeBytes = AppUtils.shortToBytes((short) this.keyType);
        byte[] flagBytes = {(byte) this.flag};
        // Absent extensions become empty arrays, written back to the fields, so each still gets a
        // zero length byte.
        if (this.extension1 == null) {
            this.extension1 = new byte[0];
        }
        if (this.extension2 == null) {
            this.extension2 = new byte[0];
        }
        if (this.extension3 == null) {
            this.extension3 = new byte[0];
        }
        byte[] ext1 = this.extension1;
        // Each length must fit the single byte it is written to, hence the 256 limit with code
        // 181.
        if (ext1.length >= 256) {
            throw new SecurityKeyException("extend1.length cannot >=256", 181);
        }
        byte[] ext2 = this.extension2;
        if (ext2.length >= 256) {
            throw new SecurityKeyException("extend2.length cannot >=256", 181);
        }
        byte[] ext3 = this.extension3;
        if (ext3.length >= 256) {
            throw new SecurityKeyException("extend3.length cannot >=256", 181);
        }
        byte[] ext1LengthBytes = {(byte) ext1.length};
        byte[] ext2LengthBytes = {(byte) ext2.length};
        byte[] ext3LengthBytes = {(byte) ext3.length};
        // The total is the token length plus 19 fixed bytes plus the three extensions; a 3-byte
        // token with no extensions gives 22 bytes, with keyType at 16-17, flag at 18 and the three
        // length bytes at 19, 20 and 21.
        int length = tokenBytes.length + 17 + this.extension1.length + 1 + this.extension2.length + 1 + this.extension3.length;
        byte[] buffer = new byte[length];
        System.arraycopy(AppUtils.shortToBytes((short) length), 0, buffer, 0, 2);
        System.arraycopy(versionBytes, 0, buffer, 10, 2);
        System.arraycopy(tokenLengthBytes, 0, buffer, 12, 1);
        System.arraycopy(tokenBytes, 0, buffer, 13, tokenBytes.length);
        System.arraycopy(keyTypeBytes, 0, buffer, tokenBytes.length + 13, 2);
        System.arraycopy(flagBytes, 0, buffer, tokenBytes.length + 15, 1);
        System.arraycopy(ext1LengthBytes, 0, buffer, tokenBytes.length + 16, 1);
        byte[] ext1Data = this.extension1;
        System.arraycopy(ext1Data, 0, buffer, tokenBytes.length + 17, ext1Data.length);
        System.arraycopy(ext2LengthBytes, 0, buffer, tokenBytes.length + 17 + this.extension1.length, 1);
        byte[] ext2Data = this.extension2;
        System.arraycopy(ext2Data, 0, buffer, tokenBytes.length + 18 + this.extension1.length, ext2Data.length);
        System.arraycopy(ext3LengthBytes, 0, buffer, tokenBytes.length + 18 + this.extension1.length + this.extension2.length, 1);
        byte[] ext3Data = this.extension3;
        System.arraycopy(ext3Data, 0, buffer, tokenBytes.length + 19 + this.extension1.length + this.extension2.length, ext3Data.length);
        // CRC32 over everything after the checksum field, stored at offset 2
        byte[] crcInput = new byte[length - 10];
        System.arraycopy(buffer, 10, crcInput, 0, length - 10);
        // This runs only after every field is copied, since the checksum covers bytes 10 onward;
        // in the 22-byte example that is 12 bytes, and the 8 bytes from longToBytes fill offsets
        // 2-9.
        CRC32 crc32 = new CRC32();
        crc32.update(crcInput);
        System.arraycopy(AppUtils.longToBytes(crc32.getValue()), 0, buffer, 2, 8);
        // header keeps only the header bytes; payload, when set, is appended after it in packet,
        // which becomes the cache checked at the top.
        this.header = buffer;
        byte[] payload = this.payload;
        if (payload != null) {
            byte[] combined = new byte[payload.length + length];
            System.arraycopy(buffer, 0, combined, 0, length);
            System.arraycopy(payload, 0, combined, length, payload.length);
            buffer = combined;
        }
        this.packet = buffer;
        return buffer;
    }

    /**
     * Leaves every field at its default; toBytes on such an instance throws code 181 until
     * keyToken passes WeatherPreferences.isNotEmpty.
     */
    public KeyTokenHeader() {
    }
}
