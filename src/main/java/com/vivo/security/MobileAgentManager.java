/*
 * Holds the process-wide state of the security module: one lazily created instance keeps the
 * Configuration and whether native initialisation succeeded. init opens a bundled raw resource
 * named security_data and passes its file descriptor, offset and length to the native
 * SecurityCryptor; later calls only refresh two flags. isInited reports whether an attempt was
 * recorded, while checkInited, which callers use before crypto work, also requires that attempt to
 * have succeeded.
 */
package com.vivo.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.utils.VLog;

public class MobileAgentManager {

	public static String TAG = "MobileAgentManager";

	private Configuration configuration = null;
	
	private boolean mIsInitSuccess = false;

	private static volatile MobileAgentManager mInstance = null;
	
	private boolean isActiveCall;

	private MobileAgentManager() {
	}

	/**
	 * Double-checked locking: because mInstance is volatile, a thread that sees it non-null also
	 * sees a fully constructed object.
	 */
	static MobileAgentManager getInstance() {
		if (mInstance == null) {
			synchronized (MobileAgentManager.class) {
				if (mInstance == null) {
					mInstance = new MobileAgentManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * initialize security, use security features need use init method. result is
	 * not true, not provide service.
	 * 
	 * @param configuration
	 * @throws JVQException
	 *             parameters error.
	 * @return whether initialize success.
	 */
	boolean init(Configuration configuration) throws JVQException {
		return init(configuration, true);
	}
	
	/**
	 * initialize security, use security features need use init method. result
	 * is not true, not provide service.
	 * 
	 * @param configuration
	 * @param if_biz
     * @throws JVQException
     *             parameters error.
	 * @return whether initialize success.
	 */
	boolean init(Configuration configuration, boolean if_biz) throws JVQException {
		if(null == configuration){
		    throw new JVQException("configuration is null!", 501);
		}
		// Once a configuration is stored and the native library is loaded, a repeat call neither
		// reinitialises nor retries a failed attempt. It copies only isChangeImei and
		// isSaveSDCard, keeps the first context and writeLogs, and returns the first result.
		if (isInited()) {//has been inited,only change some settings
			this.configuration.isChangeImei = configuration.isChangeImei;
			this.configuration.isSaveSDCard = configuration.isSaveSDCard;
			return this.configuration.securityInitSucess;
		}
		
        try {
        	isActiveCall = if_biz;
            // The configuration is stored before the library check, but isInited stays false while
            // SecurityCryptor.isLoadSoOK is false, so a later call can try again.
            this.configuration = configuration;
    		AssetFileDescriptor fileDescriptor = configuration.context.getResources()
    				.openRawResourceFd(getResourceId(configuration.context, "security_data", "raw"));
            
            SecurityCryptor.initClass = true; //标记已经调用了SecurityCryptor类
			if(!SecurityCryptor.isLoadSoOK){
				return false;
			}

            // The native side reads the resource through the descriptor, so it needs the entry's
            // start offset and length within the opened file. A result of 0 means success, and any
            // other value is logged.
            final int result = SecurityCryptor.nativeSecurityInit(configuration.context,
                    fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());

            try{
            	fileDescriptor.close();
            }catch(Throwable t){}

            if(result == 0) {
                this.configuration.securityInitSucess = true;
                mIsInitSuccess = true;
                return true;
            } else {
                this.configuration.securityInitSucess = false;
                mIsInitSuccess = false;
                VLog.e(TAG, "Security nativeSecurityInit err,result="+result);
                return false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            VLog.e(TAG, "initSecurityData failed! security_data.png not exist?", t);
            throw new JVQException(t, 520);
        }
	}

	boolean isInited() {
		boolean result =  configuration != null
				&& SecurityCryptor.isLoadSoOK;
		return result;
	}
	
	/**
	 * Check if inited and init result status 
	 * @return if inited and init result status 
	 */
	boolean checkInited(){
	    boolean result = false;
        if(configuration == null){ //inited?
            VLog.w(TAG, "checkInited SecuritySDK is not inited!");
        }else if (!mIsInitSuccess) { //Init fail?
            VLog.w(TAG, "checkInited SecuritySDK init failed!");
        }else{
            result = true;
        }
        return result;
	}

	/**
	 * Looks the name up in this application's own resources and returns 0 when no such name and
	 * type exist.
	 */
	private static int getResourceId(Context context, String resourceName, String type)
            throws PackageManager.NameNotFoundException {
        final PackageManager pm = context.getPackageManager();
        Resources resources;
        String packageName = context.getPackageName();
        resources = pm.getResourcesForApplication(packageName);

        return resources.getIdentifier(resourceName, type, packageName);
    }

	
	void freeResource() {
		if (SecurityCryptor.nativeFreeResource()) {
			VLog.i(TAG, "free resource success!");
		}
	}
}
