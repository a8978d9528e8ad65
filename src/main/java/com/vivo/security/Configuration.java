package com.vivo.security;

import android.content.Context;

/** SecuritySDK configure information constructor */
public final class Configuration {
	// Android Context
	public final Context context;

    //identifier of whether to output Logcat
	public final boolean writeLogs;

    //if enforce change Imei
    public boolean isChangeImei;

    //if save to SDCard
    public boolean isSaveSDCard;

    /**
     * Set by MobileAgentManager.init from the native init result. The builder never sets it.
     */
    public boolean securityInitSucess = false;

	/**
	 * Copies the builder values. Only context and writeLogs are final, so init can change the two
	 * flags later.
	 */
	Configuration(Builder builder) {
		this.context = builder.context;
        this.writeLogs = builder.writeLogs;
        this.isChangeImei = builder.isChangeImei;
        this.isSaveSDCard = builder.isSaveSDCard;
	}

	public static class Builder {
		Context context;

	    //identifier of whether to output Logcat
		boolean writeLogs = false;

	    //if enforce change Imei
	    boolean isChangeImei = false;

	    //if save to SDCard
	    boolean isSaveSDCard = false;

		public Builder(Context context) {
			// Keeps the application context, so an Activity passed in is not held. A null context
			// throws here.
			this.context = context.getApplicationContext();
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
