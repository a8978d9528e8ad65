/*
 * Finds and drops invalid TLS sessions from an Android Conscrypt client session cache by
 * reflection. loadReflection must succeed first: it looks up the needed classes, the
 * sessionsByHostAndPort field and the isValid and removeSession methods. collectInvalidSessions
 * then reads the context's map and stores, per host-and-port key, the sessions whose isValid
 * returns false; removeInvalidSessions passes each stored pair to removeSession and empties the
 * store. Reflection failures during collection or removal propagate to the caller.
 */
package app.track.net;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSessionContext;

public final class SessionCacheWrap {

    public Class sslSessionContextClass;

    public Class sslSessionNativeImplClass;

    public Class hostAndPortClass;

    public Class nativeSslSessionClass;

    public Field sessionsByHostAndPortField;

    public Method isValidMethod;

    public Method removeSessionMethod;

    public final SSLSessionContext sslSessionContext;

    /**
     * Keyed by the context's HostAndPort objects; filled by collectInvalidSessions and emptied by
     * removeInvalidSessions, so the calls belong in that order.
     */
    public final HashMap<Object, List<Object>> invalidSessions;

    public SessionCacheWrap(SSLSessionContext sslSessionContext) {
        invalidSessions = new HashMap<>();

        this.sslSessionContext = sslSessionContext;
    }

    /**
     * Each lookup is skipped once its member is set, so a call after a partial failure retries
     * only the missing pieces. Any failure logs and returns false; the other methods dereference
     * these members, so they need a true result first.
     */
    public final boolean loadReflection() {
        try {
            if (sslSessionContextClass == null) {
                sslSessionContextClass = Class.forName("com.android.org.conscrypt.ClientSessionContext");
            }
            if (sslSessionNativeImplClass == null) {
                sslSessionNativeImplClass = Class.forName("com.android.org.conscrypt.NativeSslSession$Impl");
            }
            if (hostAndPortClass == null) {
                hostAndPortClass = Class.forName("com.android.org.conscrypt.ClientSessionContext$HostAndPort");
            }
            if (nativeSslSessionClass == null) {
                nativeSslSessionClass = Class.forName("com.android.org.conscrypt.NativeSslSession");
            }

            if (sessionsByHostAndPortField == null) {
                sessionsByHostAndPortField = sslSessionContextClass.getDeclaredField("sessionsByHostAndPort");
                sessionsByHostAndPortField.setAccessible(true);
            }

            if (isValidMethod == null) {
                isValidMethod = sslSessionNativeImplClass.getDeclaredMethod("isValid");
                isValidMethod.setAccessible(true);
            }
            if (removeSessionMethod == null) {
                removeSessionMethod = sslSessionContextClass.getDeclaredMethod("removeSession", hostAndPortClass, nativeSslSessionClass);
                removeSessionMethod.setAccessible(true);
            }
            return true;
        } catch (Exception e) {
            LogUtil.w("ClientSessionContextWrap", "can't find class or method or field", e);
        }
        return false;
    }

    public final void collectInvalidSessions() throws Exception {
        // 从 SSLSessionContext中，获得sessionsByHostAndPort ===> 从sessionsByHostAndPort中，获得ArrayList
        Map<Object/*HostAndPort*/, List<Object>/*NativeSslSession$Impl*/> sessionsByHostAndPort = (Map<Object, List<Object>>) sessionsByHostAndPortField.get(sslSessionContext);
        for (Map.Entry<Object/*HostAndPort*/, List<Object>/*NativeSslSession$Impl*/> entry : sessionsByHostAndPort.entrySet()) {
            List<Object> invalidSslSessions = invalidSessions.get(entry.getKey());
            // Every key gets a list even when none of its sessions is invalid, so
            // removeInvalidSessions may walk empty lists.
            if (invalidSslSessions == null) {
                invalidSslSessions = new ArrayList<>();
                invalidSessions.put(entry.getKey(), invalidSslSessions);
            }

            List<Object> sslSessions = entry.getValue();
            // Calling this again before removeInvalidSessions appends the same invalid sessions a
            // second time.
            for (Object sslSession : sslSessions) {
                Boolean isValid = (Boolean) isValidMethod.invoke(sslSession);
                if (!isValid) {
                    invalidSslSessions.add(sslSession);
                }
            }
            LogUtil.i("ClientSessionContextWrap", String.format("all SslSession size = %d invalid SslSession size = %d",
                    sslSessions.size(),
                    invalidSslSessions.size()));
        }

    }

    /**
     * Removal is a separate pass so removeSession does not change the context's map while
     * collectInvalidSessions iterates it. If an invoke throws, the final clear is skipped and the
     * stored sessions remain.
     */
    public final void removeInvalidSessions() throws Exception {
        if (!invalidSessions.isEmpty()) {
            for (Map.Entry<Object, List<Object>> entry : invalidSessions.entrySet()) {
                Object hostAndPort = entry.getKey();
                for (Object nativeSslSession : entry.getValue()) {
                    removeSessionMethod.invoke(sslSessionContext, hostAndPort, nativeSslSession);
                    LogUtil.i("ClientSessionContextWrap", "removeInvalidSslSession");
                }
            }
        }
        invalidSessions.clear();
    }

}
