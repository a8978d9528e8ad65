/*
 * Provides several unrelated helpers whose behaviour depends on an integer kind fixed at
 * construction: as a ViewModel factory, a grid result factory and a Volley error listener, each
 * override switches on that kind. Static encrypt and decrypt use an AES-GCM key held in the
 * Android keystore, which only the kind-10 constructor loads and creates. Until that constructor
 * has run, keyStore is null, so encrypt returns null and decrypt returns its input. The report
 * helpers build each ReportBuilder from the static versionName, which getInstance fills when it
 * first creates the singleton. Other statics pick the closest font in a family and delete emoji
 * spans around a cursor.
 */
package app.weather.parse;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.Selection;
import android.util.Base64;
import android.view.inputmethod.InputConnection;

import androidx.activity.result.LogHelper;
import androidx.emoji2.text.EmojiSpan;
import androidx.fragment.app.FragmentManagerViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.display.util.AppUtils;
import app.factory.ResultFactory;
import app.faultreport.ReportBuilder;
import app.vgrid.CityDataHelper;
import layout.LoadCallback;
import app.weather.db.WeatherLog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import app.security2.TextAndUnitUtils;

import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.dataParse.CityListUpdateJobService;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import viewmodel.LauncherViewModel;

public final class ConfigErrorListener implements ViewModelProvider.Factory, ResultFactory, Response.ErrorListener {
    /**
     * Created lazily by getInstance; volatile so the double-checked locking there publishes a
     * fully built object.
     */
    public static volatile ConfigErrorListener instance;
    /**
     * Filled once by getInstance and passed to every ReportBuilder, so reports built before
     * getInstance has run carry null.
     */
    public static String versionName;
    public static ConfigErrorListener sharedHelper;
    /**
     * Loaded by the kind-10 constructor and read by encrypt and decrypt.
     */
    public static KeyStore keyStore;
    /**
     * Chooses the branch taken in create, createResult and onErrorResponse.
     */
    public final int kind;

    /**
     * Stores kind only; flag is not read, and no keystore or other setup runs.
     */
    public ConfigErrorListener(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Only kind 10 does work here: it loads the keystore and makes sure the AES key exists.
     */
    public ConfigErrorListener(int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                try {
                    (keyStore = KeyStore.getInstance("AndroidKeyStore")).load(null);
                } catch (Exception e) {
                    LogHelper.logMessage(e, new StringBuilder("init keystore error"), "KeystoreHelper");
                }
                try {
                    // A key is generated only when the alias is absent, so an existing key, and
                    // any data encrypted with it, survives repeated construction.
                    if (!keyStore.containsAlias("AndroidKeyStore")) {
                        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                        // The key can both encrypt and decrypt, uses GCM with no padding, and so
                        // matches the "AES/GCM/NoPadding" transform in encrypt and decrypt.
                        keyGenerator.init(new KeyGenParameterSpec.Builder("AndroidKeyStore",
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
                        keyGenerator.generateKey();
                    }
                } catch (Exception e) {
                    LogHelper.logMessage(e, new StringBuilder("generate aes keys error"), "KeystoreHelper");
                }
                return;
            default:
                new ConcurrentHashMap<>();
                return;
        }
    }

    /**
     * Scores every font against the requested style and returns the first one with the lowest
     * score. The family must hold at least one font, because font 0 is read before the loop.
     */
    public static Font findBestFont(FontFamily fontFamily, int style) {
        // The BOLD bit selects weight 700 and otherwise 400; the ITALIC bit selects an italic
        // slant and otherwise upright.
        final FontStyle preferredStyle = new FontStyle(
                (style & Typeface.BOLD) == 0 ? FontStyle.FONT_WEIGHT_NORMAL : FontStyle.FONT_WEIGHT_BOLD,
                (style & Typeface.ITALIC) == 0 ? FontStyle.FONT_SLANT_UPRIGHT : FontStyle.FONT_SLANT_ITALIC);
        Font bestFont = fontFamily.getFont(0);
        int bestScore = fontStyleDistance(preferredStyle, bestFont.getStyle());
        for (int i = 1; i < fontFamily.getSize(); i++) {
            final Font f = fontFamily.getFont(i);
            final int score = fontStyleDistance(preferredStyle, f.getStyle());
            // The comparison is strict, so on a tie the earlier font in the family is kept.
            if (score < bestScore) {
                bestScore = score;
                bestFont = f;
            }
        }
        return bestFont;
    }

    /**
     * Weight difference in whole hundreds, plus 2 for a slant mismatch. For a wanted weight of 700
     * upright, a 400 italic font scores 3+2=5, a 700 italic and a 500 upright both score 2, and a
     * 650 upright scores 0 because 50/100 truncates.
     */
    public static int fontStyleDistance(FontStyle style, FontStyle target) {
        return Math.abs(style.getWeight() - target.getWeight()) / 100
                + (style.getSlant() == target.getSlant() ? 0 : 2);
    }

    /**
     * Logs, then sends one report with the given reason and the six values in data slots 1 to 6.
     */
    public static void reportGetWeatherAbnormal(String reason, String requestType, String city, String weatherSource, String netWorkSource,
                                                String locationResult, String serverResult) {
        WeatherLog.debug("FfpmUtils", "reportGetWeatherAbnormal,10012_10,reason:" + reason + ",LocationResult:" + locationResult + ",serverResult:" + serverResult);
        ReportBuilder reportBuilder = new ReportBuilder(versionName, 4);
        reportBuilder.setSubType("10012_10");
        reportBuilder.setReason(reason);
        reportBuilder.putData(1, requestType);
        reportBuilder.putData(2, city);
        reportBuilder.putData(3, weatherSource);
        reportBuilder.putData(4, netWorkSource);
        reportBuilder.putData(5, locationResult);
        reportBuilder.putData(6, serverResult);
        reportBuilder.send();
    }


    /**
     * Sends a report with a fixed reason and the four location values in slots 1 to 4.
     */
    public static void reportLocationAbnormal(String locationType, String locationSource, String formatLocation, String city) {
        WeatherLog.debug("FfpmUtils", "reportLocationAbnormal,10012_7,reason:10012_7_6,formatLocation:" + formatLocation);
        ReportBuilder reportBuilder = new ReportBuilder(versionName, 4);
        reportBuilder.setSubType("10012_7");
        reportBuilder.setReason("10012_7_6");
        reportBuilder.putData(1, locationType);
        reportBuilder.putData(2, locationSource);
        reportBuilder.putData(3, formatLocation);
        reportBuilder.putData(4, city);
        reportBuilder.send();
    }

    /**
     * The builder is created with 3 here, and the three values fill slots 1 to 3.
     */
    public static void reportRainCardAbnormal(String exception, String city, String uriPath) {
        WeatherLog.debug("FfpmUtils", "reportRainCardAbnormal,10012_27,reason:10012_27_1,exception:" + exception);
        ReportBuilder reportBuilder = new ReportBuilder(versionName, 3);
        reportBuilder.setSubType("10012_27");
        reportBuilder.setReason("10012_27_1");
        reportBuilder.putData(1, exception);
        reportBuilder.putData(2, city);
        reportBuilder.putData(3, uriPath);
        reportBuilder.send();
    }

    /**
     * Only the exception text is attached, in slot 1; the reason is given by the caller.
     */
    public static void reportEarthquakeHistoryAbnormal(String reason, String exception) {
        WeatherLog.debug("FfpmUtils", "reportEarthquakeHistoryAbnormal,10012_25,reason:" + reason + ",exception:" + exception);
        ReportBuilder reportBuilder = new ReportBuilder(versionName, 4);
        reportBuilder.setSubType("10012_25");
        reportBuilder.setReason(reason);
        reportBuilder.putData(1, exception);
        reportBuilder.send();
    }

    /**
     * Expects Base64 (NO_WRAP) of a 12-byte IV followed by the ciphertext and its 128-bit tag. On
     * any failure (bad Base64, a missing key, a tag mismatch) it logs and returns the input
     * unchanged.
     */
    public static String decrypt(String key) {
        try {
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry("AndroidKeyStore", null);
            SecretKey key1 = secretKeyEntry.getSecretKey();
            byte[] data = Base64.decode(key, Base64.NO_WRAP);
            // For a decoded buffer of 40 bytes, bytes 0–11 are the IV and the remaining 28 are
            // ciphertext plus a 16-byte tag, so the plaintext is 12 bytes.
            byte[] iv = Arrays.copyOfRange(data, 0, 12);
            byte[] enData = Arrays.copyOfRange(data, 12, data.length);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length means the last 16 bytes of enData are the authentication tag
            // checked by doFinal.
            GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.DECRYPT_MODE, key1, spec);
            return new String(cipher.doFinal(enData), "utf-8");
        } catch (Exception e) {
            LogHelper.logMessage(e, new StringBuilder("decrypt error"), "KeystoreHelper");
        }
        return key;
    }

    /**
     * Returns Base64 text that decrypt can read back, or null when any step fails.
     */
    public static String encrypt(String key) {
        try {
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry("AndroidKeyStore", null);
            SecretKey key1 = secretKeyEntry.getSecretKey();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is supplied, so the provider generates one; it is read back with getIV and
            // stored in front of the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, key1);
            byte[] input = cipher.doFinal(key.getBytes("UTF-8"));
            byte[] iv = cipher.getIV();
            // Output is Base64 of the IV followed by the ciphertext.
            byte[] encrypt = new byte[iv.length + input.length];
            // With a 12-byte IV and a 21-byte doFinal output the array has 33 bytes: indices 0–11
            // copy the IV, and indices 12–32 copy input[0] to input[20].
            for (int i = 0; i < encrypt.length; i++) {
                encrypt[i] = i < iv.length ? iv[i] : input[i - iv.length];
            }
            return Base64.encodeToString(encrypt, Base64.NO_WRAP);
        } catch (Exception e) {
            LogHelper.logMessage(e, new StringBuilder("encrypt error"), "KeystoreHelper");
            return null;
        }
    }

    /**
     * Reads the version name of the named package; if the lookup throws, it logs and returns an
     * empty string.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.vivo.weather.provider", 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            LogHelper.logDebug(e, new StringBuilder("getAppVersionCode err,"), "FfpmUtils");
            versionName = "";
        }
        return versionName;
    }


    /**
     * versionName is written before the volatile instance, so any thread that sees a non-null
     * instance also sees the version name.
     */
    public static ConfigErrorListener getInstance() {
        WeatherLog.verbose("FfpmUtils", " FfpmUtils getInstance begin...");
        if (instance == null) {
            synchronized (ConfigErrorListener.class) {
                //再判断一次
                if (instance == null) {
                    // Kind 0 takes the default branch in each override.
                    ConfigErrorListener created = new ConfigErrorListener(0, false);
                    versionName = getAppVersionName(WeatherProviderApplication.instance.getApplicationContext());
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * The manager is not stored; kind is fixed at 2, so create returns a LauncherViewModel.
     */
    public ConfigErrorListener(androidx.fragment.app.FragmentManager manager) {
        super();
        this.kind = 2;
    }

    /**
     * start and end count units before and after a collapsed cursor. If that range touches any EmojiSpan
     * span, the range is widened to cover those spans whole, deleted, and true is returned.
     * Otherwise nothing is deleted and the result is false. It is also false for null arguments,
     * negative counts, or a selection that is not a single cursor.
     */
    public static boolean deleteSpansAround(
            InputConnection inputConnection,
            Editable editable,
            int start,
            int end,
            boolean inCodePoints) {
        if (editable == null || inputConnection == null || start < 0 || end < 0) {
            return false;
        }

        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);

        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }

        // In this mode start and end count code points, so a surrogate pair counts as one; the two
        // loops turn these counts into char indices.
        if (inCodePoints) {
            int start_ = -1;
            int end_ = -1;

            // Find start character index, stepping back over whole code points.
            start = Math.max(start, 0);
            final int len = editable.length();
            boolean previousSurrogate = false;
            // Only a cursor that lies inside the text is scanned; otherwise start_ stays -1.
            if (selectionStart >= 0 && len >= selectionStart && start >= 0) {
                int index = selectionStart;
                while (true) {
                    // With the text "a" + pair + "b" and the cursor at 3, start 1: index 2 is a
                    // low surrogate and sets previousSurrogate; index 1 is the high surrogate and
                    // lowers start to 0; the next pass sets start_ to 1, so the whole pair is
                    // covered.
                    if (start == 0) {
                        start_ = index;
                        break;
                    }
                    index--;
                    // Reaching the start of the text is accepted only when no pair is half read; a
                    // lone low surrogate at index 0 leaves start_ at -1.
                    if (index < 0) {
                        if (!previousSurrogate) {
                            start_ = 0;
                        }
                        break;
                    }
                    final char charAt = editable.charAt(index);
                    if (previousSurrogate) {
                        // A low surrogate that has no high surrogate before it ends the scan with
                        // start_ unset, so nothing is deleted.
                        if (!Character.isHighSurrogate(charAt)) {
                            break;
                        }
                        previousSurrogate = false;
                        start--;
                        continue;
                    }
                    if (!Character.isSurrogate(charAt)) {
                        start--;
                        continue;
                    }
                    // Stepping back onto a high surrogate means the cursor sits inside a pair or
                    // the text is malformed, so the scan stops without a result.
                    if (Character.isHighSurrogate(charAt)) {
                        break;
                    }
                    previousSurrogate = true;
                }
            }

            // Find end character index, stepping forward over whole code points.
            end = Math.max(end, 0);
            final int len_ = editable.length();
            previousSurrogate = false;
            if (selectionEnd >= 0 && len_ >= selectionEnd && end >= 0) {
                int index = selectionEnd;
                while (true) {
                    if (end == 0) {
                        end_ = index;
                        break;
                    }
                    // Reaching the end of the text is accepted only when no pair is half read;
                    // otherwise end_ stays -1.
                    if (index >= len_) {
                        if (!previousSurrogate) {
                            end_ = len_;
                        }
                        break;
                    }
                    final char charAt = editable.charAt(index);
                    if (previousSurrogate) {
                        if (!Character.isLowSurrogate(charAt)) {
                            break;
                        }
                        previousSurrogate = false;
                        end--;
                        index++;
                        continue;
                    }
                    if (!Character.isSurrogate(charAt)) {
                        end--;
                        index++;
                        continue;
                    }
                    // A low surrogate met first when stepping forward ends the scan with end_
                    // unset.
                    if (Character.isLowSurrogate(charAt)) {
                        break;
                    }
                    index++;
                    previousSurrogate = true;
                }
            }

            // Either scan stopping on bad surrogates leaves -1, and the method returns false
            // without deleting anything.
            if (start_ == -1 || end_ == -1) {
                return false;
            }

            start = start_;
            end = end_;
        }
        else {
            // The range is clamped to the text. With the cursor at 5, start 10, end 3 and a length
            // of 6, the range becomes 0 to 6.
            int min = Math.max(selectionStart - start, 0);
            int max = Math.min(selectionEnd + end, editable.length());
            start = min;
            end = max;
        }

        // Only spans that intersect the computed range are found; if there are none, no text is
        // removed, even if the range itself holds characters.
        EmojiSpan[] spans = editable.getSpans(start, end, EmojiSpan.class);


        if (spans != null && spans.length > 0) {
            // Widen the range so that every touched span is deleted whole.
            for (EmojiSpan span : spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                start = Math.min(spanStart, start);
                end = Math.max(spanEnd, end);
            }

            // Clamped again before deleting, so that span bounds can never push delete outside the
            // text.
            start = Math.max(start, 0);
            end = Math.min(end, editable.length());
            // The batch groups the deletion into a single update for the input connection.
            inputConnection.beginBatchEdit();
            editable.delete(start, end);
            inputConnection.endBatchEdit();
            return true;
        }

        return false;
    }

    /**
     * modelClass is not consulted. Kind 3 yields FragmentManagerViewModel(true), and every other kind a
     * LauncherViewModel.
     */
    @Override
    public ViewModel create(Class modelClass) {
        switch (this.kind) {
            case 3:
                return new FragmentManagerViewModel(true);
            default:
                return new LauncherViewModel();
        }
    }

    @Override
    public CityDataHelper createResult(int value, LoadCallback builder) {
        switch (this.kind) {
            case 11:
                return null;
            default:
                float density = Resources.getSystem().getDisplayMetrics().density;
                AppUtils.logDebug("SpringLayoutAdapter", density + ",value=" + value + "," + TextAndUnitUtils.dpToPxSystem(value) + ",getMargin=" + builder.margin + ",getGutter=" + builder.gutter + ",getColumn=" + builder.column + "," + builder.margin);
                return new CityDataHelper(TextAndUnitUtils.dpToPxSystem(value), builder.gridType, TextAndUnitUtils.dpToPxSystem(value),
                        builder.column, builder.gutter, builder.margin, builder.padding);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (this.kind) {
            case 13:
                if (error != null) {
                    WeatherLog.verbose("CityListUpdateJobService", "updateOverConfig " +
                            "onErrorResponse:" + error.getCause());
                }
                CityListUpdateJobService.isUpdating = false;
                break;
            default:
                if (error != null) {
                    WeatherLog.error("WeatherReceiver", "handleUpdateCurrentTime onErrorResponse " + error.toString());
                    // Timeouts and network errors are only logged; any other error is also
                    // reported.
                    if (!(error instanceof TimeoutError) && !(error instanceof NetworkError)) {
                        // Calling getInstance first ensures versionName has been set before the
                        // report builder reads it.
                        getInstance();
                        reportEarthquakeHistoryAbnormal("10012_25_2", error.getMessage());
                    }
                }
                break;
        }
    }
}
