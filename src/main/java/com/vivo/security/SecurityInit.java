package com.vivo.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

 /** SecuritySDK main class */
 public class SecurityInit {

     /**
      * Save so path
      */
     public static String nativeLibraryDir = "";

     /**
      * Initialize Security Module
      * 
      * @param context Context
      * @return true if success
      * @throws JVQException throw JVQErrorCode if failed
      */
     public static boolean initialize(Context context)
             throws JVQException {
         // Defaults to a business call.
         return initialize(context, true);
     }
     
     /**
      * Initialize Security Module
      * 
      * @param context Context
      * @param if_biz biz call
      * @return Whether it succeeds
      * @throws JVQException
      */
     public static boolean initialize(Context context, boolean if_biz)
             throws JVQException {

         // The elapsed time is measured but never used.
         long t = System.currentTimeMillis();
         boolean result = initialize_main(context, if_biz);
         t = System.currentTimeMillis() - t;
         
         return result;
     }

     /**
      * Thread start, load Security data
      *
      * @return flag
      */
     public static boolean initializeByThread(final Context context, final boolean isActiveCall)
     {
         // Stays false when the context is null, on a timeout, or on any failure.
         boolean result = false;
         if(null != context)
         {
             FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>()
             {
                 @Override
                 public Boolean call()
                         throws JVQException
                 {
                     return initialize_main(context, isActiveCall);
                 }
             });
             // Runs init on its own named thread so the caller can bound the wait.
             Thread thread = new Thread(futureTask);
             thread.setName("SecurityInit");
             thread.start();
             try
             {
                 // Waits at most 1000 ms. On a timeout, init keeps running in the background and
                 // may still succeed later.
                 result = futureTask.get(1000, TimeUnit.MILLISECONDS);
             }
             catch (Exception e)
             {
                 e.printStackTrace();
             }
         }
         return result;
     }

     /**
      * Initialize Security Module
      *
      * @param context
      *            Application Context
      * @param if_biz 是否是业务调用
      * @return Whether it succeeds
      * @throws JVQException
      *             throw JVQErrorCode if failed.
      */
     public static boolean initialize_main(Context context, boolean if_biz)
             throws JVQException {
         // A null context returns false without throwing.
         boolean result = false;
         if(null != context)
         {
             Context appContext = context.getApplicationContext();
             ApplicationInfo applicationInfo = appContext.getApplicationInfo();
             // Saved statically for the native code before init runs.
             nativeLibraryDir = applicationInfo.nativeLibraryDir;

             // Adds the package name to the log tag. This is a global change that affects every
             // later log line.
             MobileAgentManager.TAG = "MobileAgentManager-" + appContext.getPackageName();

             // Default builder settings: no logs, and both flags false.
             Configuration configuration = new Configuration.Builder(appContext).build();
             result = MobileAgentManager.getInstance().init(configuration,if_biz);
         }
         return result;
     }

     public static boolean initialize(Configuration configuration)
             throws JVQException {
         // Uses the caller's Configuration. Only the first successful init stores it.
         return MobileAgentManager.getInstance().init(configuration);
     }

	/**
	 * Initialize Security Module
	 *
	 * @param configuration SecuritySDK configure information
	 * @return Whether it succeeds
	 * @throws JVQException throw JVQErrorCode if failed.
	 */
     public static boolean initialize(Configuration configuration, boolean if_biz)
             throws JVQException {
         return MobileAgentManager.getInstance().init(configuration,if_biz);
     }

     /**
      * Free Security Module, need init again if used again
      */
     public static void freeResource() {
         MobileAgentManager.getInstance().freeResource();
     }
}
