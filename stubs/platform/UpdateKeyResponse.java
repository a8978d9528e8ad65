package platform;

import com.vivo.seckeysdk.utils.SecurityKeyException;

/**
 * Stand-in for the answer of the maker's key server client (see UpdateKeyTask): success, the new
 * key data, or the error that stopped the update.
 */
public final class UpdateKeyResponse {
    public boolean success;
    public SecurityKeyException exception;
    public byte[] keys;
}
