package com.vivo.seckeysdk.platform;

import com.vivo.seckeysdk.utils.ISecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

/**
 * The device (TEE or soft) cipher; an interface so that SecurityKeyCipher can reach it through a
 * dynamic proxy.
 */
public interface IPlatformCipher extends ISecurityKeyCipher {

    /**
     * Soft and TEE keys keep separate versions for each keyType.
     */
    int getSoftKeyVersion(int keyType);

    int getTEEKeyVersion(int keyType);

    boolean isSupportTEE();

    /**
     * Failure to reach the server or apply its keys is reported as SecurityKeyException.
     */
    boolean updateKeyFromBusinessServer(String url) throws SecurityKeyException;
}
