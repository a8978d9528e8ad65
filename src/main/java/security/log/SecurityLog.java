/*
 * Tag-prefixed logging helpers whose warn and error output is gated by flags that the static
 * initializer fixes once, after reading a log-control system property through reflection; info
 * messages are always written.
 */
package security.log;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

import vivo.util.VLog;

public abstract class SecurityLog {
    public static final boolean warnEnabled;
    public static final boolean errorEnabled;

    public static void logError(String desc,String msg,Throwable tr){
        if(errorEnabled){
            VLog.e("LIB-Security-"+desc,msg,tr);
        }
    }

    /**
     * Reflective read of the persist.sys.log.ctrl system property; any failure, or a null or empty
     * value, yields "no".
     */
    public static String readLogControl(){
        String result = "no";
        try {
            @SuppressLint("PrivateApi") Class<?> SystemClass = Class.forName("android.os.SystemProperties");
            Method read = SystemClass.getMethod("get",String.class);
            result = (String)read.invoke(null,"persist.sys.log.ctrl");
        }catch(Exception ignored){}
        return result!=null? "".equals(result)?"no":result:"no";
    }

    public static void logInfo(String desc,String msg){
        VLog.i("LIB-Security-"+desc,msg);
    }
    public static void logWarn(String desc,String msg){
        if(warnEnabled){
            VLog.w("LIB-Security-"+desc,msg);
        }
    }
    static {
        // Runs once at class load, so the flags reflect the property at that moment and never
        // change afterwards.
        String secureInfoEnabled = readLogControl();
        if(secureInfoEnabled.equals("yes")){
            warnEnabled = true;
        }
        else{
            warnEnabled = true;
        }
        errorEnabled = true;
    }

}
