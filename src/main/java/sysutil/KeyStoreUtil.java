/*
 * Encrypts and decrypts strings with an AES key that the Android Keystore holds under one fixed
 * alias, and reads and writes the results as Base64 text. The KeyStore is loaded lazily once and
 * shared through the volatile keyStore field, guarded by keyStoreLock. encrypt creates the key on
 * first use, puts the IV in front of the ciphertext and records its length in ivLength. decrypt
 * splits its input at that recorded length.
 */
package sysutil;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

import log.dlog.DLog;

public final class KeyStoreUtil {

    private static final String TAG = "KeyStoreUtil";
    private static final String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String TRANSFORMATION_AES = "AES/CBC/PKCS7Padding";

    private static final String KEY_ALIAS_AES = "vhs_key_aes";

    /**
     * It is assigned only after load(null) has finished, so a thread that sees it non-null through
     * the unlocked check gets a loaded store; volatile makes that assignment visible to other
     * threads.
     */
    public static volatile KeyStore keyStore;
    public static final Object keyStoreLock = new Object();
    /**
     * This is the length of the IV prefix that decrypt strips. It is 16 until the first successful
     * encrypt, which overwrites it with the IV length the cipher actually produced.
     */
    public static int ivLength = 16;

    /**
     * Returns null, after logging, when the store fails to load, when the alias is missing
     * (getEntry yields null, which fails both instanceof tests) or when the entry is of another
     * kind.
     */
    public static KeyStore.Entry getAesKeyEntry() {
        KeyStore.Entry entry = null;

        try {
            if (keyStore == null) {
                synchronized (keyStoreLock) {
                    if (keyStore == null) {
                        KeyStore loaded = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                        loaded.load(null);
                        keyStore = loaded;
                    }
                }
            }

            entry = keyStore.getEntry(KEY_ALIAS_AES, null);
            if (!(entry instanceof KeyStore.PrivateKeyEntry) && !(entry instanceof KeyStore.SecretKeyEntry)) {
                DLog.warn(TAG, "Not an instance of a PrivateKeyEntry or SecretKeyEntry");
                return null;
            }

        } catch (Exception ex) {
            DLog.error(TAG, "getKey Exception: " + ex);
            return null;
        }

        return entry;
    }

    public static void generateAesKeyIfNeeded(KeyStore keyStore)
            throws KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidAlgorithmParameterException {

        // Does nothing when the alias already exists, so repeated calls keep the same key; the
        // store sizes before and after are used only for the log.
        if (!keyStore.containsAlias(KEY_ALIAS_AES)) {
            // Generate a key
            int before = keyStore.size();
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER_ANDROID_KEYSTORE);

            KeyGenParameterSpec.Builder builder =
                    new KeyGenParameterSpec.Builder(KEY_ALIAS_AES,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            // The key can be used without user authentication
                            .setUserAuthenticationRequired(false)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            keyGenerator.init(builder.build());

            // Keys made by an AndroidKeyStore KeyGenerator are stored by the provider under the
            // spec's alias, so no setEntry call is needed.
            keyGenerator.generateKey();
            int after = keyStore.size();
            if (DLog.logEnabled)
                DLog.writeLog(2, TAG, "generateAESKeyIfNeed Before = " + before + " After = " + after, null);
        }
    }

    public static String encrypt(String data) throws GeneralSecurityException {
        // Uses the platform default charset, and decrypt builds its String with the same default,
        // so both sides must run with matching defaults.
        byte[] encryptedData = data.getBytes();

        try {
            if (keyStore == null) {
                synchronized (keyStoreLock) {
                    if (keyStore == null) {
                        KeyStore loaded = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                        loaded.load(null);
                        keyStore = loaded;
                    }
                }
            }

            // Key-generation failures are only logged; without the key that getAesKeyEntry finds
            // below, encrypt throws.
            generateAesKeyIfNeeded(keyStore);
        } catch (Exception ex) {
            DLog.error(TAG, "generateKey Exception: " + ex);
        }

        KeyStore.Entry entry = getAesKeyEntry();

        if (entry != null) {
            Cipher inputCipher = Cipher.getInstance(TRANSFORMATION_AES);
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) entry;
            inputCipher.init(Cipher.ENCRYPT_MODE, secretKeyEntry.getSecretKey());

            // No IV is passed to init, so the cipher supplies one; it must travel with the
            // ciphertext for decrypt to work.
            byte[] iv = inputCipher.getIV();
            byte[] cipher = inputCipher.doFinal(encryptedData);

            // The layout is the IV followed by the ciphertext. For example, a 16-byte IV plus a
            // 5-byte input padded to 16 gives 32 bytes, which is 44 Base64 characters.
            byte[] combined = new byte[iv.length + cipher.length];
            System.arraycopy(iv, 0, combined, 0, iv.length);
            System.arraycopy(cipher, 0, combined, iv.length, cipher.length);

            ivLength = iv.length;
            encryptedData = combined;
        } else {
            // The plain bytes are never handed back as if they were encrypted.
            throw new KeyStoreException("No AES key in " + KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
        }

        return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }

    public static String decrypt(String base64) throws GeneralSecurityException {
        byte[] combined = Base64.decode(base64, Base64.DEFAULT);
        // Without a key, the stored bytes are taken as plain, with no IV in front.
        byte[] decryptedData = combined;

        KeyStore.Entry entry = getAesKeyEntry();

        if (entry != null) {
            // With ivLength 16, a 32-byte input splits into a 16-byte IV and 16 bytes of
            // ciphertext.
            byte[] iv = Arrays.copyOfRange(combined, 0, ivLength);
            byte[] cipher = Arrays.copyOfRange(combined, ivLength, combined.length);
            Cipher output = Cipher.getInstance(TRANSFORMATION_AES);
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) entry;
            output.init(Cipher.DECRYPT_MODE, secretKeyEntry.getSecretKey(), new IvParameterSpec(iv));
            // doFinal also strips the PKCS7 padding, and it throws a GeneralSecurityException
            // subtype when the key, IV or padding don't match.
            decryptedData = output.doFinal(cipher);
        }

        return new String(decryptedData);
    }
}
