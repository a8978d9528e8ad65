/*
 * Wraps a vendor security-key service that is reached only through reflection. The constructor
 * builds an instance of a named service class, and operateSecurityKey calls its
 * vivoSecurityKeyOperate method through CipherLog.invokeMethod. encrypt and decrypt check the data
 * size for the chosen algorithm, then pass the caller's package name and the Base64 public key of
 * its first signing certificate along with the data. initContext should be called first, because
 * the package name and the signature key are both read from the stored Context and come back null
 * without it. Whichever of two known result classes the service returns is copied into an
 * OperateResult.
 */
package com.vivo.seckeysdk.platform.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.vivo.services.cipher.utils.VivoSecurityKeyResult;

import platform.OperateResult;

import seckey.CipherLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.PublicKey;

import vivo.util.VLog;

public final class SecurityKeyProxy {
    /**
     * Ordinals, not names, are what reach the service, so reordering these constants changes the
     * integers sent; AES is 1 and RSA is 2.
     */
    public enum EncryptType {
        NONE,
        AES,
        RSA,
        END
    }

    /**
     * Each constant carries an explicit id that skips 3; the methods here take key types as plain
     * ints and never call getId.
     */
    public enum KeyType {
        NONE(0),
        EK(1),
        SK(2),
        VK(4),
        END(5);
        
        private int id;

        KeyType(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * Sent by ordinal, so ENCRYPT is 1 and DECRYPT is 2.
     */
    public enum OperateType {
        NONE,
        ENCRYPT,
        DECRYPT,
        SIGN,
        VERIFY,
        UPDATE,
        UPDATE_WITH_NAME,
        GET_UNIQUE_ID,
        WRITE_SFS,
        READ_SFS,
        EXPORT_KEY,
        END
    }

    /**
     * Prefers the name cached by initContext and asks the Context only when no name was stored.
     */
    public final String getPackageName() {
        String storedName = this.packageName;
        if (storedName != null) {
            return storedName;
        }
        Context context = this.context;
        if (context != null) {
            return context.getPackageName();
        }
        return null;
    }

    /**
     * The seventh argument is always null, and the pkgName from encrypt and decrypt travels in the
     * reserved slot. Any return that is neither known result type, null included, becomes code
     * -1000.
     */
    public final OperateResult operateSecurityKey(int keyType, int operateType, int encryptType, int keyVersion, String reserved, int reqLevel, String pubKey, byte[] reqData) {
        Object result = CipherLog.invokeMethod(this.proxyClassName, "vivoSecurityKeyOperate", this.proxyObject, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE, String.class, String.class, byte[].class}, new Object[]{Integer.valueOf(keyType), Integer.valueOf(operateType), Integer.valueOf(encryptType), Integer.valueOf(keyVersion), reserved, Integer.valueOf(reqLevel), null, pubKey, reqData});
        OperateResult dataResult = null;
        // Two result classes from different packages expose the same fields, so both are accepted
        // and copied field for field.
        if (result instanceof VivoSecurityKeyResult) {
            VivoSecurityKeyResult serviceResult = (VivoSecurityKeyResult) result;
            dataResult = new OperateResult(serviceResult.resultCode, serviceResult.operateData, serviceResult.keyVersion, serviceResult.uniqueId, serviceResult.publicKeyHash, serviceResult.needUpdateKey);
        } else if (result instanceof android.security.keymaster.VivoSecurityKeyResult) {
            android.security.keymaster.VivoSecurityKeyResult keymasterResult = (android.security.keymaster.VivoSecurityKeyResult) result;
            dataResult = new OperateResult(keymasterResult.resultCode, keymasterResult.operateData, keymasterResult.keyVersion, keymasterResult.uniqueId, keymasterResult.publicKeyHash, keymasterResult.needUpdateKey);
        }
        return dataResult != null ? dataResult : new OperateResult(-1000);
    }

    public final OperateResult encrypt(int keyType, int encryptType, int keyVersion, byte[] data) {
        String pubKey = getSignaturePublicKey();
        String pkgName = getPackageName();
        // Rejects null or empty data, AES input over 204800 bytes and RSA input over 245 bytes;
        // any other encryptType skips the size checks. reqLevel is fixed at 0 here.
        if (data != null && data.length != 0 && ((encryptType != EncryptType.AES.ordinal() || data.length <= 204800) && (encryptType != EncryptType.RSA.ordinal() || data.length <= 245))) {
            return operateSecurityKey(keyType, OperateType.ENCRYPT.ordinal(), encryptType, keyVersion, pkgName, 0, pubKey, data);
        }
        CipherLog.logError("SecurityKeyProxy", "input data error");
        return new OperateResult(-201);
    }

    public final OperateResult decrypt(int keyType, int encryptType, int encryptKeyVersion, int reqLevel, byte[] encryptData) {
        String pubKey = getSignaturePublicKey();
        String pkgName = getPackageName();
        // Limits are 16 bytes above the encrypt limit for AES (204800 + 16 = 204816) and 11 bytes
        // above it for RSA (245 + 11 = 256); a rejected input returns -201, as in encrypt.
        if (encryptData == null || encryptData.length == 0 || ((encryptType == EncryptType.AES.ordinal() && encryptData.length > 204816) || (encryptType == EncryptType.RSA.ordinal() && encryptData.length > 256))) {
            CipherLog.logError("SecurityKeyProxy", "input data error");
            return new OperateResult(-201);
        }
        return operateSecurityKey(keyType, OperateType.DECRYPT.ordinal(), encryptType, encryptKeyVersion, pkgName, reqLevel, pubKey, encryptData);
    }

    public final String getSignaturePublicKey() {
        Context context = this.context;
        if (context == null) {
            CipherLog.logError("SecurityKeyProxy", "SecurityKeyContext is null");
            return null;
        }
        String curPackageName = context.getPackageName();
        PackageManager pm = this.context.getPackageManager();
        if (curPackageName == null || pm == null) {
            return null;
        }
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES, which fills packageInfo.signatures; a null
            // array there throws, is caught below, and the method returns null.
            PackageInfo packageInfo = pm.getPackageInfo(curPackageName, 64);
            if (packageInfo == null || packageInfo.signatures.length <= 0) {
                return null;
            }
            // Only the first signature is used, even if the package has several.
            Signature signature = packageInfo.signatures[0];
            // Signature.getPublicKey is hidden, so it is called reflectively
            Object keyObject;
            try {
                Method getPublicKey = Signature.class.getDeclaredMethod("getPublicKey", new Class[0]);
                getPublicKey.setAccessible(true);
                keyObject = getPublicKey.invoke(signature, new Object[0]);
            } catch (Throwable e) {
                CipherLog.logThrowable(e);
                keyObject = null;
            }
            PublicKey pubKey = (PublicKey) keyObject;
            if (pubKey != null) {
                // Base64 flag 0 is DEFAULT, which inserts line breaks into long output.
                return new String(Base64.encode(pubKey.getEncoded(), 0));
            }
        } catch (PackageManager.NameNotFoundException e) {
            VLog.e("SecurityKeyProxy", "NameNotFoundException", e);
        } catch (Exception e) {
            VLog.e("SecurityKeyProxy", "Exception", e);
        }
        return null;
    }

    /**
     * These fields are public and mutable; proxyObject stays null if the constructor's reflection
     * fails, and operateSecurityKey still passes it on.
     */
    public Context context = null;
    public String packageName = null;
    public Object proxyObject = null;
    public String proxyClassName = "";

    public SecurityKeyProxy() {
        this.proxyClassName = "com.vivo.services.cipher.utils.SecurityKeyProxy";
        Object instance = null;
        try {
            // A failure at any reflective step is only logged, so construction never throws, but
            // proxyObject remains null.
            Class<?> proxyClass = Class.forName("com.vivo.services.cipher.utils.SecurityKeyProxy");
            Constructor<?> constructor = proxyClass.getDeclaredConstructor(new Class[0]);
            constructor.setAccessible(true);
            instance = constructor.newInstance(new Object[0]);
        } catch (Throwable e) {
            CipherLog.logThrowable(e);
        }
        this.proxyObject = instance;
    }

    public final boolean initContext(Context context) {
        if (context == null) {
            return false;
        }
        this.context = context;
        this.packageName = context.getPackageName();
        // The context and name are stored even when the result is false; false means either a null
        // context or the system package name "android".
        return !this.packageName.equals("android");
    }
}
