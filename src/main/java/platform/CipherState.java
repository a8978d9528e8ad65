package platform;

import android.content.Context;

import com.vivo.seckeysdk.platform.utils.SecurityKeyProxy;

/**
 * State of one PlatformCipher: the modes (asked for and in use), the device service proxy, the
 * key token and tag, device ids, the packed key versions (EK, SK, VK one byte each) and the
 * times of the last operation and key update.
 */
public final class CipherState {
    public Context context;
    public int cipherMode;
    public int realCipherMode;
    public SecurityKeyProxy proxy;
    public String token;
    public String keyTag;
    public String uniqueId;
    public String teeUniqueId;
    public String appSignHash;
    public int deviceKeyVersion;
    public long lastOperateTime;
    public long lastUpdateTime;
    public int updateState;

    /**
     * The version byte of one key type in deviceKeyVersion: 1 (EK) bits 0-7, 2 (SK) bits 8-15,
     * 4 (VK) bits 16-23; 0 for any other type.
     */
    public int getKeyVersion(int keyType) {
        switch (keyType) {
            case 1:
                // E.g. deviceKeyVersion 0x030201 gives EK 1, SK 2 and VK 3.
                return this.deviceKeyVersion & 255;
            case 2:
                // The shift is signed, but the mask keeps 8 bits, so a negative word still yields
                // 0 to 255.
                return this.deviceKeyVersion >> 8 & 255;
            case 4:
                return this.deviceKeyVersion >> 16 & 255;
            default:
                return 0;
        }
    }

    /** The key tag is the calling package's name. */
    public void setPackageName(String packageName) {
        this.keyTag = packageName;
    }
}
