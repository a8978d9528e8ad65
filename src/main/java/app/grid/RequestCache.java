/*
 * Packs several unrelated roles into one object, chosen by the constructor and recorded in type,
 * and reads the four untyped fields differently for each role. As an upload callback (type 2 for
 * single events, any other value for trace events) it logs, reports and passes results to the
 * reporter in store. With type 5 it tracks in-flight network requests by cache key, so duplicates
 * wait and are resent one at a time. The typeface constructor builds a codepoint table, the
 * security-key methods forward encryption through reflection, and the lazy static instance is what
 * ActivityCacheObserver clears.
 */
package app.grid;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.Base64;

import androidx.emoji2.text.TypedCallback;
import androidx.emoji2.text.n_2;
import androidx.emoji2.text.r_2;

import app.compat.view.AccessibilityTagCompat;
import app.compat.view.ViewCompatImplApi;
import app.endpoint.Listener;
import app.report.SingleReporter;
import app.trace.TraceReporter;
import app.vgrid.CityHelper;
import app.vgrid.ErrorListener;
import app.vgrid.ResponsiveStateListener;

import platform.OperateResult;

import com.vivo.seckeysdk.platform.utils.SecurityKeyProxy;
import com.vivo.services.cipher.utils.VivoSecurityKeyResult;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.AtomizationUtil;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.db.trace.TraceDbHelper;

import events.ReportRecord;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import net.NetworkRequest;
import net.RequestLog;
import net.RequestQueue;

import org.json.JSONObject;

import seckey.CipherLog;

import stats.ReportManager;

import upload.Reporter;

import vivo.util.VLog;

/**
 * Multi-purpose holder; the meaning of the untyped fields depends on {@link #type}.
 */
public final class RequestCache implements CityHelper, Listener {
    /**
     * Selects the role: 1 builds the typeface table, 5 the request tracker, 0 the singleton, and 2
     * or another value an upload callback.
     */
    public final int type;
    public Object data;
    public Object extra;
    public Object owner;
    public Object store;

    /**
     * Failure path: keeps the event rather than dropping it and passes the error code to the
     * reporter; owner holds the event, data the app id and store the reporter.
     */
    @Override
    public void onEvent(int errorCode, String desc) {
        switch (this.type) {
            case 2: {
    
                String TAG = SingleReporter.TAG;
                LogUtil.i(TAG, "imme single upload fail immediate -> delay " + ((SingleEvent) owner).getEventId() + ", " + desc);
                // Status 1 marks the failure for this rid; the success path reports 2.
                PCConnUtil.eventReport(((SingleEvent) owner).getRid(), 1, "upload fail");
                SingleReporter.getInstance().getClass();
                SingleReporter.saveDelayed((SingleEvent)owner);
                SingleReporter.onUploadFailed((SingleReporter)store, (String)data, errorCode);
                break;
            }
            default: {
                String TAG = TraceReporter.TAG;
                LogUtil.i(TAG, "immediate trace event upload fail " + ((TraceDbEntity)owner).getEventId() + ", " + desc);
                TraceDbEntity traceDbEntity = (TraceDbEntity)owner;
                PCConnUtil.eventReport(traceDbEntity.getRid(), 1, "upload fail");
                // The failed entity is written to the trace database instead of being discarded.
                TraceDbHelper.getInstance().save(traceDbEntity);
                TraceReporter.onUploadFailed((TraceReporter)store, (String)data, errorCode);
            }
        }
    }

    /**
     * Success path: reports status 2, records the uploaded count for the app id in data, notifies
     * AtomizationUtil and hands the server response to the reporter.
     */
    @Override
    public void onEvent(Object obj) {
        switch (this.type) {
            case 2: {
                    JSONObject jsonObject = (JSONObject)obj;
                    String TAG = SingleReporter.TAG;
                    LogUtil.i(TAG, "immediate single upload success");

                    SingleEvent singleEvent = (SingleEvent)owner;
                    PCConnUtil.eventReport(singleEvent.getRid(), 2, null);

                    String[] eventIds = new String[1];
                    // For single events extra holds the ReportRecord, and the uploaded count is
                    // fixed at 1.
                    ReportRecord singleReportRecord = (ReportRecord)extra;
                    eventIds[0] = singleReportRecord.getEventId();
                    String appId = (String)data;
                    ReportManager.getInstance().recordUploaded(appId, eventIds, 1);
                    AtomizationUtil.getInstance().notifyUploaded(appId);
                    SingleReporter.onUploadSucceeded((SingleReporter)store, jsonObject, appId);
                    break;
            }
            default: {
                    JSONObject jsonObject = (JSONObject)obj;
                    String TAG = TraceReporter.TAG;
                    LogUtil.i(TAG, "immediate trace event upload success");

                    TraceDbEntity traceDbEntity = (TraceDbEntity)owner;
                    PCConnUtil.eventReport(traceDbEntity.getRid(), 2, null);

                    String[] eventIds = new String[1];
                    eventIds[0] = traceDbEntity.getEventId();
                    String appId = (String)data;
                    // Only the entity's own id is listed, but the count is the size of the list in
                    // extra; with three queued entries this records one id and a count of 3.
                    ReportManager.getInstance().recordUploaded(appId, eventIds, ((List)extra).size());
                    AtomizationUtil.getInstance().notifyUploaded(appId);
                    TraceReporter.onUploadSucceeded((TraceReporter)store, jsonObject, appId);
            }
        }        
    }
    
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built cache
     * to another thread; ActivityCacheObserver resets it to null on destroy.
     */
    public static volatile RequestCache instance = null;

    /**
     * Type 4 leaves data, extra and store null. Every other type gets an empty list and a
     * synchronized weak-keyed map, which ActivityCacheObserver later clears while holding their
     * own locks.
     */
    public RequestCache(int type) {
        this.type = type;
        switch (type) {
            case 4:
                return;
            default:
                data = new ArrayList();
                extra = null;
                store = Collections.synchronizedMap(new WeakHashMap());
        }
    }

    /**
     * Builds an upload callback: the reporter goes in store, the event in owner, the app id in
     * data and the per-type record in extra.
     */
    public RequestCache(Reporter reporter, Object cacheStore, String str, Object obj, int i) {
        this.type = i;
        this.store = reporter;
        this.owner = cacheStore;
        this.data = str;
        this.extra = obj;
    }

    /**
     * Field slot 6 gives an offset relative to the table start tagKey. The int stored there is a
     * further relative offset to a vector, and the vector's first int is its entry count. A zero
     * slot means there is no vector, so the count is 0.
     */
    public RequestCache(Typeface typeface, ViewCompatImplApi viewCompat) {
        int metadataListSize;
        this.type = 1;

        int metadataListOffset;
        this.store = typeface;
        this.owner = viewCompat;
        this.extra = new r_2(1024);
        if ((metadataListOffset = viewCompat.getShortAt(6)) != 0) {
        int vectorPosition = metadataListOffset + viewCompat.tagKey;
        int vectorStart = ((ByteBuffer) viewCompat.cache).getInt(vectorPosition) + vectorPosition;
        metadataListSize = ((ByteBuffer) viewCompat.cache).getInt(vectorStart);
        } else {
        metadataListSize = 0;
        }
        // Two chars per entry, because Character.toChars writes a surrogate pair for supplementary
        // codepoints. Codepoint 0x1F600 fills slots index*2 and index*2+1, while a BMP codepoint
        // fills only the first slot and leaves the second as 0.
        this.data = new char[metadataListSize * 2];
        if ((metadataListOffset = viewCompat.getShortAt(6)) != 0) {
        int vectorPosition = metadataListOffset + viewCompat.tagKey;
        int vectorStart = ((ByteBuffer) viewCompat.cache).getInt(vectorPosition) + vectorPosition;
        metadataListSize = ((ByteBuffer) viewCompat.cache).getInt(vectorStart);
        } else {
        metadataListSize = 0;
        }
        for (int index = 0; index < metadataListSize; index++) {
        int codepoint;
        n_2 metadata = new n_2((RequestCache) this, index);
        AccessibilityTagCompat accessibilityTagCompat = metadata.c();
        // Field slot 4 of each entry holds its codepoint; an absent field yields 0.
        if ((codepoint = accessibilityTagCompat.getShortAt(4)) != 0) {
            codepoint = ((ByteBuffer) accessibilityTagCompat.cache).getInt(codepoint + accessibilityTagCompat.tagKey);
        } else {
            codepoint = 0;
        }
        Character.toChars(codepoint, (char[])this.data, (index * 2));
        // A non-positive b() aborts construction with IllegalArgumentException, after this entry's
        // chars were already written.
        if (true == (metadata.b() <= 0 ? false : true)) {
            ((r_2) this.extra).a(metadata, 0, metadata.b() - 1);
        } else {
            throw new IllegalArgumentException("invalid metadata codepoint length");
        }
        }
    }

    /**
     * Lazily creates the type-0 singleton; the second null check under the class lock stops two
     * threads that both saw null from building two caches.
     */
    public static RequestCache getInstance() {
        if (instance == null) {
            synchronized (RequestCache.class) {
                if (instance == null) {
                    instance = new RequestCache(0);
                }
            }
        }
        return instance;
    }

    /**
     * Walks down the chain of base contexts until one is an Activity. hashSet collects the
     * class@hash identity of each visited wrapper, so a chain that loops back returns null instead
     * of recursing forever. For wrapper A whose base is wrapper B whose base is an Activity, the
     * Activity is returned. A chain that ends in a Context that is not a wrapper also returns
     * null.
     */
    public static Context findActivity(ContextWrapper contextWrapper, HashSet hashSet, ErrorListener errorListener) {
        Context baseContext = contextWrapper.getBaseContext();
        if (baseContext instanceof Activity) {
            return baseContext;
        }
        String str = contextWrapper.getClass().getName() + "@" + Integer.toHexString(contextWrapper.hashCode());
        if (!hashSet.contains(str)) {
            hashSet.add(str);
            if (baseContext instanceof ContextWrapper) {
                return findActivity((ContextWrapper) baseContext, hashSet, errorListener);
            }
            return null;
        }
        return null;
    }

    /**
     * Returns, as a pixel offset, the last entry of the typed array whose type is 5
     * (TypedValue.TYPE_DIMENSION). A resource id of 0, or an array with no dimension entry, yields
     * 0.
     */
    public static int getDimensionFromResource(Context context, int resourceId) {
        int result;
        int dimensionPixelOffset = 0;
        if (resourceId != 0) {
            TypedArray typedArray = context.getResources().obtainTypedArray(resourceId);
            for (int i = 0; i < typedArray.length(); i++) {
                if (typedArray.getType(i) == 5) {
                    dimensionPixelOffset = typedArray.getDimensionPixelOffset(i, 0);
                }
            }
            typedArray.recycle();
            result = dimensionPixelOffset;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Rejects null or empty input, AES input over 204816 bytes and RSA input over 256 bytes with
     * result -201; other encrypt types have no size cap here. Valid input is forwarded with the
     * caller's extraFlag, the package name and the Base64 signing public key, both of which are
     * looked up before validation.
     */
    public OperateResult decrypt(int keyType, int encryptType, int keyVersion, int extraFlag, byte[] input) {
        String str;
        String str2 = getPublicKeyBase64();
        String str3 = getPackageName();
        if (input != null && input.length != 0) {
        if ((encryptType != SecurityKeyProxy.EncryptType.AES.ordinal() || input.length <= 204816) && (encryptType != SecurityKeyProxy.EncryptType.RSA.ordinal() || input.length <= 256)) {
            return operateSecurityKey(keyType, SecurityKeyProxy.OperateType.DECRYPT.ordinal(), encryptType, keyVersion, str3, extraFlag, str2, input);
        }
        str = "input data error";
        } else {
        str = "input data error";
        }
        CipherLog.logError("SecurityKeyProxy", str);
        return new OperateResult(-201);
    }

    /**
     * Same checks as decrypt, with caps of 204800 bytes for AES and 245 for RSA; the extra flag is
     * always passed as 0.
     */
    public OperateResult encrypt(int keyType, int encryptType, int keyVersion, byte[] input) {
        String str;
        String str2 = getPublicKeyBase64();
        String str3 = getPackageName();
        if (input != null && input.length != 0) {
        if ((encryptType != SecurityKeyProxy.EncryptType.AES.ordinal()
            || input.length <= 204800)
            && (encryptType != SecurityKeyProxy.EncryptType.RSA.ordinal()
                || input.length <= 245)) {
            return operateSecurityKey(keyType,
                                        SecurityKeyProxy.OperateType.ENCRYPT.ordinal(),
                                        encryptType, keyVersion, str3, 0, str2, input);
        }
        str = "input data error";
        } else {
        str = "input data error";
        }
        CipherLog.logError("SecurityKeyProxy", str);
        return new OperateResult(-201);
    }

    /**
     * Prefers the package name cached in data by setContext and falls back to asking the Context
     * in owner; if both are null it returns null.
     */
    public String getPackageName() {
        if (data != null) {
            return (String)data;
        }
        if (owner != null) {
            return ((Context)owner).getPackageName();
        }
        return null;
    }

    /**
     * Returns the Base64 public key of the first signing certificate, or null when owner is null,
     * there are no signatures or any lookup throws.
     */
    public String getPublicKeyBase64() {
        if (owner == null) {
        CipherLog.logError("SecurityKeyProxy", "SecurityKeyContext is null");
        return null;
        }
        String packageName = ((Context)owner).getPackageName();
        PackageManager packageManager =
        ((Context)owner).getPackageManager();
        if (packageName == null || packageManager == null) {
        return null;
        }
        try {
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        if (packageInfo != null) {
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length <= 0) {
                return null;
            }
            Signature signature = signatures[0];
            Object keyObject = null;
            try {
                // Signature.getPublicKey is hidden from the public SDK, so it is called by
                // reflection; any failure is logged and leaves keyObject null, which makes the
                // method return null below.
                Method method = Signature.class.getDeclaredMethod("getPublicKey");
                method.setAccessible(true);
                keyObject = method.invoke(signature);
            } catch (Throwable th) {
                CipherLog.logThrowable(th);
            }
            PublicKey publicKey = (PublicKey) keyObject;
            if (publicKey == null) {
                return null;
            }
            // Flag 0 is Base64.DEFAULT, which breaks lines every 76 characters and ends with a
            // newline.
            return new String(Base64.encode(publicKey.getEncoded(), 0));
        }
        } catch (PackageManager.NameNotFoundException e) {
            VLog.e("SecurityKeyProxy", "NameNotFoundException", e);
        } catch (Exception e2) {
            VLog.e("SecurityKeyProxy", "Exception", e2);
        }
        return null;
    }

    /**
     * Builds a nine-parameter signature (four ints, the package name, the extra flag, two strings
     * and the input bytes) and the matching arguments, with slot 6 always null, then invokes the
     * service method through CipherLog.invoke.
     */
    public OperateResult operateSecurityKey(int keyType, int operateType, int encryptType, int keyVersion, String packageName, int extraFlag, String publicKey, byte[] input) {
        Class[] clsArr = new Class[9];
        Class cls = Integer.TYPE;
        clsArr[0] = cls;
        clsArr[1] = cls;
        clsArr[2] = cls;
        clsArr[3] = cls;
        clsArr[4] = String.class;
        clsArr[5] = cls;
        clsArr[6] = String.class;
        clsArr[7] = String.class;
        clsArr[8] = byte[].class;
        Object[] objArr = new Object[9];
        objArr[0] = keyType;
        objArr[1] = operateType;
        objArr[2] = encryptType;
        objArr[3] = keyVersion;
        objArr[4] = packageName;
        objArr[5] = extraFlag;
        objArr[6] = null;
        objArr[7] = publicKey;
        objArr[8] = input;
        // store holds the service class name, extra the object the method is invoked on
        Object obj = CipherLog.invoke((String) this.store, "vivoSecurityKeyOperate", this.extra, clsArr, objArr);
        OperateResult operateResult = null;

        // Either of the two result classes is copied field by field into an OperateResult; null or
        // any other return becomes result code -1000.
        if (obj instanceof VivoSecurityKeyResult) {
        VivoSecurityKeyResult vivoSecurityKeyResult =(VivoSecurityKeyResult) obj;
        operateResult = new OperateResult(vivoSecurityKeyResult.resultCode, vivoSecurityKeyResult.operateData, vivoSecurityKeyResult.keyVersion, vivoSecurityKeyResult.uniqueId, vivoSecurityKeyResult.publicKeyHash, vivoSecurityKeyResult.needUpdateKey);
        } else if (obj instanceof android.security.keymaster.VivoSecurityKeyResult) {
        android.security.keymaster.VivoSecurityKeyResult vivoSecurityKeyResult2 =(android.security.keymaster.VivoSecurityKeyResult) obj;
        operateResult = new OperateResult(vivoSecurityKeyResult2.resultCode, vivoSecurityKeyResult2.operateData, vivoSecurityKeyResult2.keyVersion, vivoSecurityKeyResult2.uniqueId, vivoSecurityKeyResult2.publicKeyHash, vivoSecurityKeyResult2.needUpdateKey);
        }
        return operateResult != null ? operateResult : new OperateResult(-1000);
    }

    /**
     * Valid only when owner holds a ResponsiveStateListener; in the other roles this cast throws
     * ClassCastException.
     */
    @Override
    public ResponsiveStateListener getGridContainer() {
        return ((ResponsiveStateListener)(this.owner));
    }

    /**
     * The first request with a cache key records that key with a null waiter list and makes this
     * object its completion listener. It returns false, so the caller sends it to the network.
     * Later requests with the same key are appended to that list and return true. Three requests
     * for key k give false with {k: null}, then true with {k: [r2]}, then true with {k: [r2, r3]}.
     */
    public boolean holdIfInFlight(NetworkRequest request) {
        synchronized (this) {
            String cacheKey = request.getCacheKey();
            if (!((HashMap)(this.owner)).containsKey(cacheKey)) {
                ((HashMap)(this.owner)).put(cacheKey, null);
                synchronized (request.lock) {
                    request.completeListener = this;
                }
                if (RequestLog.enabled) {
                    RequestLog.verbose("new request, sending to network %s", cacheKey);
                }
                return false;
            } else {
                List list = ((List)((HashMap)(this.owner)).get(cacheKey));
                if (list == null) {
                    list = new ArrayList();
                }
                request.addMarker("waiting-for-response");
                list.add(request);
                ((HashMap)(this.owner)).put(cacheKey, list);
                if (RequestLog.enabled) {
                    RequestLog.verbose("Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
                }
                return true;
            }
        }
    }

    /**
     * Called with a finished request: takes the first waiter for its key, puts the rest back and
     * pushes that waiter onto the network queue in store. With {k: [r2]} it sends r2 and stores an
     * empty list, so k stays in flight. With a null or empty list, k is simply left removed, so
     * the next request for k goes to the network.
     */
    public synchronized void resendWaitingRequests(NetworkRequest request) {
        String cacheKey = request.getCacheKey();
        List list = (List)((HashMap)(this.owner)).remove(cacheKey);
        if (list != null && !list.isEmpty()) {
            if (RequestLog.enabled) {
                RequestLog.debug("%d waiting requests for cacheKey=%s; resend to network", Integer.valueOf(list.size()), cacheKey);
            }
            NetworkRequest networkRequest = (NetworkRequest) list.remove(0);
            ((HashMap)(this.owner)).put(cacheKey, list);
            synchronized (networkRequest.lock) {
                networkRequest.completeListener = this;
            }
            try {
                if (((RequestQueue)(this.extra)) != null && (BlockingQueue)(this.store) != null) {
                    ((BlockingQueue)this.store).put(networkRequest);
                }
            } catch (InterruptedException e) {
                RequestLog.error("Couldn't add request to queue. %s", e.toString());
                // Restores the interrupt flag after logging, then quits the owning RequestQueue
                // held in extra.
                Thread.currentThread().interrupt();
                ((RequestQueue)(this.extra)).quit();
            }
        }
    }

    /**
     * Caches the package name in data so getPackageName no longer queries the Context.
     */
    public void setContext(Context context) {
        this.owner = context;
        this.data = context.getPackageName();
        ((String)this.data).equals("android");
    }

    /**
     * Type 5 request tracker: owner maps cache keys to waiting requests, extra holds the owning
     * queue, store the network queue and data the delivery callback.
     */
    public RequestCache(RequestQueue requestQueue, PriorityBlockingQueue networkQueue, TypedCallback delivery) {
        this.type = 0x5;
        this.owner = new HashMap();
        this.data = delivery;
        this.extra = requestQueue;
        this.store = networkQueue;
    }

}
