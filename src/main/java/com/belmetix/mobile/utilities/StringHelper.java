/*
 * Loads the string properties once per instance and looks them up by name.
 */
package com.belmetix.mobile.utilities;

import java.util.Properties;

public class StringHelper {

	Properties stringCache;	
	
	public String getString(String stringName) {
		// A key that is missing yields an empty string instead of null.
		return getStrings().getProperty(stringName, "");
	}
	
	private Properties getStrings() {
		// The properties are loaded on first use and reused afterwards.
		if (stringCache == null) {
			loadStrings();
		}
		return(stringCache);
	}
	
	private void loadStrings() {
		stringCache = new Properties();
		PackageHelper pkgHelper = PackageHelper.getInstance();
		stringCache = pkgHelper.loadBelmetixStrings();
	}
}
