/*
 * Forwards each application lifecycle event to the FusionCommonSdk singleton, always after the
 * framework's own handling through super.
 */
package com.sytevo.connectsdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import fusion.mj.means.proxy.FusionCommonSdk;

public class MainApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		FusionCommonSdk.getInstance().onApplicationCreate(this);
	}

	@Override 
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext, so base is already attached when the SDK receives
		// both the application and that context.
		FusionCommonSdk.getInstance().onApplicationAttachBaseContextInApplication(this, base);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FusionCommonSdk.getInstance().onApplicationConfigurationChanged(this, newConfig);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		FusionCommonSdk.getInstance().onApplicationTerminate(this);
	}
}
