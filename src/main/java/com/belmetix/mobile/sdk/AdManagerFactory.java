package com.belmetix.mobile.sdk;

import android.app.Application;

/**
 * Entry point for host apps: hands out the process-wide ad manager.
 */
public class AdManagerFactory {
	/**
	 * Hands back whatever AdManager.createInstance gives for this application.
	 */
	public static IAdManager createInstance(Application application) {
		return AdManager.createInstance(application);
	}
}
