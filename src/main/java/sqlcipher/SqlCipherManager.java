/*
 * Opens encrypted databases with a key that is stored encrypted in shared preferences under an AES
 * key held in the Android keystore. The open methods call initKey when cipherKey is still null;
 * initKey loads or creates the keystore key and the stored key and IV, then caches the Base64 text
 * of the decrypted key in cipherKey. openDatabase opens a file directly, while
 * getReadableDatabase2 and getWritableDatabase2 go through a helper. All three count unexpected
 * failures for each of three named databases and delete that database once its count reaches
 * three. The enabled flag gates only the two helper methods, and the failure counters are static
 * and only grow.
 */
package sqlcipher;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyProtection;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.support.Log;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.sqlcipher.interf.EncryptedDatabase;

import storage.DirectoryUtil;

import preferences.AccountPrefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import net.sqlcipher.database.SQLiteOpenHelper;

public final class SqlCipherManager {
    /**
     * Log tag for every message in this class.
     */
    public static final String TAG = RuleUtil.genTag(SqlCipherManager.class);
    /**
     * Caps initKey retries. Starting from 0, a failing call increments it and retries until it
     * reaches 3, so one chain makes at most four attempts.
     */
    public static final AtomicInteger keyInitFailures = new AtomicInteger(0);
    /**
     * The three failure counters below track one database each and are shared by openDatabase and
     * recoverDatabase.
     */
    public static final AtomicInteger singleEventErrors = new AtomicInteger();
    public static final AtomicInteger traceEventErrors = new AtomicInteger();
    public static final AtomicInteger fileEventErrors = new AtomicInteger();
    /**
     * False by default; while false, both helper-based open methods return null.
     */
    public static final AtomicBoolean enabled = new AtomicBoolean(false);
    /**
     * Cached database key; it stays null until initKey succeeds and is reused by every later open.
     */
    public static String cipherKey = null;

    /**
     * Returns null when context is null, when no key could be made, or when the open fails.
     */
    public static SQLiteDatabase openDatabase(Context context, String dbName, File dbFile) {
        SQLiteDatabase database = null;
        if (context == null) {
            return null;
        }
        if (cipherKey == null) {
            initKey(context);
        }
        String key = cipherKey;
        if (key == null) {
            return null;
        }
        try {
            // Opening an existing file needs the same page size and cipher version it was written
            // with. The key is Base64 text, so its bytes do not depend on the charset.
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, key.getBytes(), new SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(3), null, null);
            if (!TestUtil.isInnerTestMode()) {
                Log.setLogger(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, " get database error", e);
            // The hash is checked first and the name is then confirmed with equals; any other name
            // keeps -1 and is not counted.
            int dbType = -1;
            int hashCode = dbName.hashCode();
            if (hashCode == -83504387) {
                if (dbName.equals("VCodeSingleEvent.db")) {
                    dbType = 0;
                }
            } else if (hashCode == 998147313) {
                if (dbName.equals("VCodeFileEvent.db")) {
                    dbType = 1;
                }
            } else if (hashCode == 1350683156 && dbName.equals("VCodeTraceEvent.db")) {
                dbType = 2;
            }
            // after three failed opens the database file is deleted
            if (dbType != 0) {
                if (dbType != 1) {
                    // Because the counter is never reset, the third failure and every later one
                    // each try to delete the file.
                    if (dbType == 2 && traceEventErrors.incrementAndGet() >= 3) {
                        LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                        if (dbFile != null) {
                            try {
                                if (dbFile.exists()) {
                                    dbFile.delete();
                                }
                            } catch (Exception deleteError) {
                                // a failed delete is ignored
                            }
                        }
                    }
                } else if (fileEventErrors.incrementAndGet() >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    if (dbFile != null) {
                        try {
                            if (dbFile.exists()) {
                                dbFile.delete();
                            }
                        } catch (Exception deleteError) {
                            // a failed delete is ignored
                        }
                    }
                }
            } else if (singleEventErrors.incrementAndGet() >= 3) {
                LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                if (dbFile != null) {
                    try {
                        if (dbFile.exists()) {
                            dbFile.delete();
                        }
                    } catch (Exception deleteError) {
                        // a failed delete is ignored
                    }
                }
            }
        }
        // Null whenever the open threw.
        return database;
    }

    /**
     * The database must be a net.sqlcipher SQLiteOpenHelper; the cast sits inside the try.
     */
    public static net.sqlcipher.database.SQLiteDatabase getReadableDatabase2(Context context, EncryptedDatabase database) {
        if (!enabled.get()) {
            return null;
        }
        if (cipherKey == null) {
            initKey(context);
        }
        String key = cipherKey;
        if (key == null) {
            return null;
        }
        try {
            return ((SQLiteOpenHelper) database).getReadableDatabase(key);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "getReadableDatabase error  ", e);
            return null;
        } catch (Exception error) {
            LogUtil.e(TAG, "getReadableDatabase Unexpected error  ", error);
            recoverDatabase(database);
            return null;
        }
    }

    /**
     * Uses the same name mapping and limit of three as openDatabase, but deletes through the
     * database object rather than through a File.
     */
    public static void recoverDatabase(EncryptedDatabase database) {
        String dbName = database.getDBName();
        int dbType = -1;
        switch (dbName.hashCode()) {
            case -83504387:
                if (dbName.equals("VCodeSingleEvent.db")) {
                    dbType = 0;
                    break;
                }
                break;
            case 998147313:
                if (dbName.equals("VCodeFileEvent.db")) {
                    dbType = 1;
                    break;
                }
                break;
            case 1350683156:
                if (dbName.equals("VCodeTraceEvent.db")) {
                    dbType = 2;
                    break;
                }
                break;
        }
        if (dbType == 0) {
            if (singleEventErrors.incrementAndGet() >= 3) {
                LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                database.deleteDatabase();
                return;
            }
            return;
        }
        if (dbType != 1) {
            if (dbType == 2 && traceEventErrors.incrementAndGet() >= 3) {
                LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                database.deleteDatabase();
                return;
            }
            return;
        }
        if (fileEventErrors.incrementAndGet() >= 3) {
            LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
            database.deleteDatabase();
        }
    }

    /**
     * Same flow as getReadableDatabase2, but it asks the helper for a writable handle.
     */
    public static net.sqlcipher.database.SQLiteDatabase getWritableDatabase2(Context context, EncryptedDatabase database) {
        if (!enabled.get()) {
            return null;
        }
        if (cipherKey == null) {
            initKey(context);
        }
        String key = cipherKey;
        if (key == null) {
            return null;
        }
        try {
            return ((SQLiteOpenHelper) database).getWritableDatabase(key);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "getWritableDatabase error  ", e);
            return null;
        } catch (Exception error) {
            LogUtil.e(TAG, "getWritableDatabase Unexpected error  ", error);
            recoverDatabase(database);
            return null;
        }
    }

    /**
     * Synchronized so that concurrent first callers do not each create a key; the retry below
     * re-enters the same monitor.
     */
    public static synchronized void initKey(Context context) {
        if (keyInitFailures.get() < 10) {
            // The alias uses the default locale's upper-casing, and new keys are stored under it.
            String alias = "sqlCipher-" + context.getPackageName().toUpperCase();
            try {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                // An AndroidKeyStore instance must be loaded before it can be read.
                ks.load(null);
                SecretKey sk = (SecretKey) ks.getKey(alias, null);
                if (sk == null) {
                    // An entry created under another locale's upper-casing is still used.
                    sk = (SecretKey) ks.getKey("sqlCipher-" + context.getPackageName().toUpperCase(Locale.ROOT), null);
                }
                Cipher decryptor = Cipher.getInstance("AES/GCM/NoPadding");
                SharedPreferences preferences = AccountPrefs.prefs;
                String encryptedKey = preferences.getString("sql_cipher_key", "");
                String iv = preferences.getString("sql_cipher_iv", "");
                boolean hasKey = sk != null;
                // the stored key data and the keystore entry must exist together, else the old databases are unreadable
                if ((!TextUtils.isEmpty(encryptedKey) && !TextUtils.isEmpty(iv)) ^ hasKey) {
                    LogUtil.i(TAG, "sqlCipher key not match delete db");
                    File singleEventDBFile = context.getDatabasePath("VCodeSingleEvent.db");
                    File traceEventDBFile = context.getDatabasePath("VCodeTraceEvent.db");
                    File fileEventDBFile = context.getDatabasePath("VCodeFileEvent.db");
                    try {
                        singleEventDBFile.delete();
                        traceEventDBFile.delete();
                        fileEventDBFile.delete();
                    } catch (Exception e) {
                        LogUtil.i(TAG, "delete db error" + e);
                    }
                    // Copies of the databases named for each process are removed too.
                    File singleEventDBFileProcess = context.getDatabasePath(SystemUtil.getProcessDBName(context, "VCodeSingleEvent.db"));
                    File traceEventDBFileProcess = context.getDatabasePath(SystemUtil.getProcessDBName(context, "VCodeTraceEvent.db"));
                    File fileEventDBFileProcess = context.getDatabasePath(SystemUtil.getProcessDBName(context, "VCodeFileEvent.db"));
                    try {
                        singleEventDBFileProcess.delete();
                        traceEventDBFileProcess.delete();
                        fileEventDBFileProcess.delete();
                    } catch (Exception e2) {
                        LogUtil.i(TAG, "delete db error" + e2);
                    }
                    // Every entry directly in that directory is deleted as well.
                    File sharedFile = new File(DirectoryUtil.getDirectoryPath());
                    if (sharedFile.exists()) {
                        File[] files = sharedFile.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                file.delete();
                            }
                        }
                    }
                    // Forces the branch below that creates a key.
                    hasKey = false;
                }
                if (hasKey) {
                    // Uses a 128-bit GCM tag and the IV saved in preferences.
                    decryptor.init(Cipher.DECRYPT_MODE, sk, new GCMParameterSpec(128, Base64.decode(iv, 0)));
                } else {
                    LogUtil.d(TAG, "create key");
                    // A new 256-bit AES key is both the keystore entry and the secret: its own raw
                    // bytes are encrypted with it and stored, which becomes the database key.
                    KeyGenerator kg = KeyGenerator.getInstance("AES");
                    kg.init(256);
                    SecretKey sk2 = kg.generateKey();
                    ks.setEntry(alias, new KeyStore.SecretKeyEntry(sk2), new KeyProtection.Builder(3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
                    decryptor.init(Cipher.ENCRYPT_MODE, sk2);
                    AlgorithmParameters params = decryptor.getParameters();
                    "GCM".equalsIgnoreCase(params.getAlgorithm());
                    // The provider generates the IV during ENCRYPT_MODE init, and it is saved so
                    // later runs can decrypt.
                    iv = Base64.encodeToString(params.getParameterSpec(GCMParameterSpec.class).getIV(), 0);
                    encryptedKey = Base64.encodeToString(decryptor.doFinal(sk2.getEncoded()), 0);
                    AccountPrefs.prefs.edit().putString("sql_cipher_key", encryptedKey).apply();
                    AccountPrefs.prefs.edit().putString("sql_cipher_iv", iv).apply();
                    // Re-initialised to decrypt with the same parameters, so the step below serves
                    // both branches.
                    decryptor.init(Cipher.DECRYPT_MODE, sk2, decryptor.getParameters());
                }
                // Example: 32 decrypted bytes give 44 Base64 characters plus the trailing newline
                // added by flag 0, and that newline is removed below.
                byte[] decodedKey = Base64.encode(decryptor.doFinal(Base64.decode(encryptedKey, 0)), 0);
                String keyString = new String(decodedKey, StandardCharsets.UTF_8);
                cipherKey = keyString.replaceAll("\n", "");
                cipherKey = cipherKey.trim();
            } catch (Exception e3) {
                LogUtil.e(TAG, "initKey error ", e3);
                // Clearing the stored key and IV makes the retry find no stored key; if the
                // keystore entry still exists, the mismatch check deletes the databases and a new
                // key is made.
                SharedPreferences preferences2 = AccountPrefs.prefs;
                preferences2.edit().putString("sql_cipher_iv", "").apply();
                preferences2.edit().putString("sql_cipher_key", "").apply();
                if (keyInitFailures.get() < 3) {
                    keyInitFailures.getAndIncrement();
                    initKey(context);
                }
            }
        }
    }

    /**
     * Loads the native library. An UnsatisfiedLinkError saying the library is already opened by a
     * ClassLoader is logged as already loaded, other link errors are logged as errors, and none of
     * them is rethrown.
     */
    public static void loadLibs(Context context) {
        LogUtil.i(TAG, "load sqlCipher so ");
        try {
            net.sqlcipher.database.SQLiteDatabase.loadLibs(context);
        } catch (UnsatisfiedLinkError e) {
            if (TextUtils.isEmpty(e.getMessage()) || !e.getMessage().contains("already opened by ClassLoader")) {
                LogUtil.e(TAG, "load sqlCipher so error", e);
            } else {
                LogUtil.i(TAG, "load sqlCipher so already loaded", e);
            }
        }
    }
}
