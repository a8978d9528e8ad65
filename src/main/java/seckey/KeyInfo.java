/*
 * Holds key settings and derives from them either one byte of a packed flags word or a versioned
 * key alias name.
 */
package seckey;

import android.content.Context;

import com.vivo.seckeysdk.utils.SecurityKeyException;

public final class KeyInfo {
    public int flags;
    public String hashValue;
    public String tagName;
    public String suffix;
    public String alias;
    public int keyMode;
    public Context context;

    /**
     * Indexes 1, 2 and 4 select bits 0-7, 8-15 and 16-23, and any other index gives 0. For flags
     * 0x00ABCDEF, index 2 gives 0xCD.
     */
    public final int getFlagByte(int index) {
        int result = 0;
        int mask = 255;
        switch(index) {
            case 1: {
                result = this.flags & mask;
                break;
            }
            case 2: {
                result = this.flags >> 8 & mask;
                break;
            }
            case 4: {
                result = this.flags >> 16 & mask;
            }
        }

        return result;
    }

    /**
     * Only versions 1, 2 and 6 are known, and the prefix gains _v2 or _v6 before the suffix; any
     * other version throws code 185.
     */
    public final String getKeyName(int version) throws SecurityKeyException {
        switch(version) {
            case 1: {
                return "jnisgmain@" + this.suffix;
            }
            case 2: {
                return "jnisgmain_v2@" + this.suffix;
            }
            case 6: {
                return "jnisgmain_v6@" + this.suffix;
            }
            default: {
                throw new SecurityKeyException("key version not found", 185);
            }
        }
    }
}
