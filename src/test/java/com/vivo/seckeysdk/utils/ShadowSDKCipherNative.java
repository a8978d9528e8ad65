package com.vivo.seckeysdk.utils;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow that stands in for the native methods of SDKCipherNative (libvivoseckey.so
 * cannot be had off the device): each call goes to the Java stand-in SecKeyNativeLib in stubs/.
 * Registering the shadow instruments SDKCipherNative, so its System.loadLibrary becomes a no-op
 * and isLoadSoOK stays true; the static initializer itself is kept.
 */
@Implements(SDKCipherNative.class)
public class ShadowSDKCipherNative {

    /**
     * Each method must keep the native method's name, parameters and static modifier, or
     * Robolectric does not route the call here.
     */
    @Implementation
    protected static boolean init(Context context) {
        return SecKeyNativeLib.init(context);
    }

    @Implementation
    protected static boolean notice() {
        return SecKeyNativeLib.notice();
    }

    @Implementation
    protected static NativeResponse execute(NativeRequest request) {
        return SecKeyNativeLib.execute(request);
    }
}
