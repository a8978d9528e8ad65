/*
 * Prunes invalid entries from a platform client SSL session cache through reflection.
 * initReflection resolves the private classes, the sessions map field and the isValid and
 * removeSession methods, caching them in fields; it must succeed before the other methods run. The
 * caller supplies sessionContext and invalidSessions. collectInvalidSessions reads the
 * per-host-and-port session lists and gathers sessions whose isValid returns false into
 * invalidSessions, keyed the same way; removeCollectedSessions then removes each gathered session
 * from the context and empties the map.
 */
package app.endpoint;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSessionContext;

/**
 * @see com.android.org.conscrypt.ClientSessionContext
 */
public final class ClientSessionContextWrap {


    /**
     * Context whose cache is inspected; set by the caller and used as the receiver for the
     * sessions field read and each removeSession call.
     */
    public SSLSessionContext sessionContext;

    public Class sessionContextClass;
    public Field sessionsField;

    public Class sessionImplClass;
    public Method isValidMethod;
    public Method removeSessionMethod;
    public Class hostAndPortClass;

    public Class nativeSessionClass;

    /**
     * Maps each host-and-port key to a list of sessions awaiting removal; it must be assigned
     * before collecting, since no method here creates it.
     */
    public HashMap invalidSessions;


    /**
     * Each lookup runs only while its field is still null, so lookups that succeeded stay cached
     * and a retry resumes from the first missing one; any failure is logged and reported as false.
     */
    public boolean initReflection(){
        try{
            if(sessionContextClass == null){
                sessionContextClass = Class.forName("com.android.org.conscrypt.ClientSessionContext");
            }
            if(sessionImplClass == null){
                sessionImplClass = Class.forName("com.android.org.conscrypt.NativeSslSession$Impl");
            }
            if(hostAndPortClass == null){
                hostAndPortClass = Class.forName("com.android.org.conscrypt.ClientSessionContext$HostAndPort");
            }
            if(nativeSessionClass == null){
                nativeSessionClass = Class.forName("com.android.org.conscrypt.NativeSslSession");
            }
            if(sessionsField == null){
                sessionsField = sessionContextClass.getDeclaredField("sessionsByHostAndPort");
                sessionsField.setAccessible(true);
            }
            if(isValidMethod == null){
                isValidMethod = sessionImplClass.getDeclaredMethod("isValid");
                isValidMethod.setAccessible(true);
            }
            if(removeSessionMethod == null){
                // The parameter types must match the declared signature exactly, which is why the
                // host-and-port and native session classes are resolved first.
                removeSessionMethod = sessionContextClass.getDeclaredMethod("removeSession",hostAndPortClass,nativeSessionClass);
                removeSessionMethod.setAccessible(true);
            }
        }
        catch (Exception e){
            LogUtil.w("ClientSessionContextWrap","can't find class or method or field",e);
            return false;
        }
        return true;
    }



    /**
     * Every key gets a list in invalidSessions even when none of its sessions are invalid;
     * existing lists are appended to, so repeated calls without a removal in between can add the
     * same session twice.
     */
    public void collectInvalidSessions() throws IllegalAccessException, InvocationTargetException{
        Map map = (Map)sessionsField.get(sessionContext);
        Iterator iterator = map.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry entry = (Map.Entry)iterator.next();
            Object hostAndPort = entry.getKey();
            List collect = (List)invalidSessions.get(entry.getKey());
            if(collect == null){
                collect = new ArrayList();
                invalidSessions.put(hostAndPort,collect);
            }
            List list = (List)entry.getValue();
            Iterator sslSessions = list.iterator();
            while (sslSessions.hasNext()){
                Object SslSession = sslSessions.next();
                boolean isVaild = (boolean)isValidMethod.invoke(SslSession);
                if(!isVaild){
                    collect.add(SslSession);
                }
            }
            // The second count is the key's accumulated list: 3 sessions with 1 invalid logs 3 and
            // 1 on a first pass, but 3 and 2 if an earlier uncleared pass already collected that
            // session.
            LogUtil.i("ClientSessionContextWrap",String.format("all SslSession size = %d invalid SslSession size = %d",list.size(),collect.size()));
        }

    }
    /**
     * Calls removeSession once per collected session with its own key, then clears invalidSessions
     * so the next collection starts empty; an exception from any call skips the clear.
     */
    public void removeCollectedSessions() throws IllegalAccessException, InvocationTargetException{
        if(!invalidSessions.isEmpty()){
            for(Iterator iterator = invalidSessions.entrySet().iterator();iterator.hasNext();){
                Map.Entry entry = (Map.Entry)iterator.next();
                Object hostAndPort = entry.getKey();
                Iterator sslSessions = ((List)entry.getValue()).iterator();
                while (sslSessions.hasNext()){
                    Object sslSession = sslSessions.next();
                    removeSessionMethod.invoke(sessionContext,hostAndPort,sslSession);
                    LogUtil.i("ClientSessionContextWrap","removeInvalidSslSession");
                }
            }
        }
        invalidSessions.clear();
    }
}
