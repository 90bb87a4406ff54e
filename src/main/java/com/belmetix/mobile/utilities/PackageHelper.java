/*
 * A process-wide helper that resolves the host app's resource ids by reflection over its generated
 * R class and loads the SDK string tables. createInstance must run before getInstance, or
 * getInstance throws IllegalStateException. Strings come from XML named pflx_strings plus optional
 * language and country variants. They are read from an SDK jar in the app's assets when it opens,
 * otherwise from the app's raw resources, and parsed with SAX. The locale file is parsed into the
 * same Properties that already holds the defaults.
 */
package com.belmetix.mobile.utilities;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Provides methods for loading Belmetix resources.
 *
 */
public class PackageHelper {

	private static final String BelmetixStringsBasename = "pflx_strings";
	
	/**
	 * Once set, later createInstance calls return this same object and ignore their context
	 * argument.
	 */
	private static PackageHelper instance;
	private Context context;
	private Class myR = null;
	
	protected PackageHelper(Context context)
	{
		try
		{
			this.context = context;
			// If this class is absent, myR stays null; getResourceClass then throws
			// NullPointerException, which getIdentifier catches, logs and turns into -1.
			myR = Class.forName(context.getPackageName() + ".R");
		}
		catch (ClassNotFoundException e)
		{
			Log.e("Belmetix SDK", "Unknown class", e);
		}
	}
	
	public static PackageHelper getInstance()
	{
		if (instance == null)
		{
			throw new IllegalStateException();
		}
		
		return instance;
	}
	
	public static PackageHelper createInstance(Context context)
	{
		if (instance == null)
		{
			instance = new PackageHelper(context);
		}
		
		return instance;
	}
	
    public int getLayoutId(String name)
    {
	    return getIdentifier(name, "layout");
    }    
    
    public int getDrawableId(String name)
    {
    	return getIdentifier(name, "drawable");
    }
    
    public int getItemId(String id)
    {
    	return getIdentifier(id, "id");
    }
    
    public int getIdentifier(String id, String resource)
    {
    	// -1 is the "not found" result that callers test for.
    	int result = -1;
    	
		try
		{
			Class clazz = getResourceClass(resource);

			if (clazz != null)
			{
				// A missing name makes getDeclaredField throw NoSuchFieldException rather than
				// return null, and the catch below turns it into -1. getInt is given the class,
				// and for a static field that argument is ignored.
				Field field = clazz.getDeclaredField(id);
				
				if (field != null)
				{
					result = field.getInt(clazz);
				}
			}
		}
		catch (Throwable t)
		{
			Log.e("Belmetix SDK", "Error reading identifier", t);
		}
    	
		return result;
    }
    
    private Class getResourceClass(String className)
    {
    	Class[] classes = myR.getClasses();
    	
    	for (int i=0; i<classes.length; i++) {
    		Class clazz = classes[i];
    		
    		// Matches a nested class by simple name, so "layout" finds R.layout and "raw" finds
    		// R.raw.
    		if (className.equals(clazz.getSimpleName()))
    		{
    			return clazz;
    		}
    	}
    	
    	return null;
    }
    
    /**
	 * @return The localized Belmetix SDK strings.
	 */
	public Properties loadBelmetixStrings() {
		
		Properties props = loadBelmetixDefaultStrings();
		// Defaults are read first so that the locale file, parsed into the same object, comes
		// after them.
		return loadBelmetixLocaleStrings(props);
	}
	
	public Properties loadBelmetixDefaultStrings() 
	{
		InputStream is = getRawStringResource(BelmetixStringsBasename);

		return parseBelmetixStrings(is, new Properties());
	}
	
	private Properties loadBelmetixLocaleStrings(Properties props) 
	{
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry();
		
		String resourceName;
		InputStream is;
		
		if (language != null)
		{
			// For language "fr" and country "CA", this tries pflx_strings_fr_CA first, then
			// pflx_strings_fr.
			if (country != null)
			{
				resourceName = BelmetixStringsBasename + "_" + language + "_" + country;
				is = getRawStringResource(resourceName);
				
				if (is != null)
				{
					// Only the most specific file found is applied; the language-only file is not
					// also loaded.
					return parseBelmetixStrings(is, props);
				}
			}
			
			resourceName = BelmetixStringsBasename + "_" + language;
			is = getRawStringResource(resourceName);

			if (is != null)
			{
				return parseBelmetixStrings(is, props);
			}
		}
		
		return props;
	}
	
	private Properties parseBelmetixStrings(InputStream is, Properties props)
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp;
		
		try {
			sp = spf.newSAXParser();

			XMLReader reader = sp.getXMLReader();
			BelmetixStringsHandler psh = new BelmetixStringsHandler(props);
			reader.setContentHandler(psh);

			try {
				reader.parse(new InputSource(is));
				// An IOException from parse falls through to the final return, giving props with
				// whatever was added before the error.
				return psh.getProperties();
			} catch (IOException ioException) {
			}
		} catch (ParserConfigurationException parserException) {
			Log.e("Belmetix SDK", "Error parsing string properties", parserException);
		} catch (SAXException saxException) {
			Log.e("Belmetix SDK", "Error on SAX parsing string properties", saxException);
		} finally {
			// The parser leaves the stream open.
			try {
				if (is != null)
				{
					is.close();
				}
			} catch (IOException closeException) {
			}
		}
		
		return props;
	}
	
	private InputStream getRawStringResource(String name)
	{
		InputStream is = null;
		// A fresh jar stream is opened on each lookup. When the jar opens, raw resources are not
		// consulted, even if the jar lacks the entry.
		JarInputStream jis = getJarInputStream();
		
		if (jis == null) //attempt to use R
		{
			int pflxStringId = getIdentifier(name, "raw");

			// Any id of 0 or more is accepted; only the -1 from getIdentifier counts as missing.
			if (pflxStringId >= 0)
			{
				is = context.getResources().openRawResource(pflxStringId);
			}
		}
		else
		{
			is = getJarResource(jis, name);
		}
		
		return is;
	}
	
	private JarInputStream getJarInputStream() {
		
		JarInputStream jis = null;
		
		try {
			// The SDK jar is looked for under this fixed name in the app's assets.
			jis = new JarInputStream(context.getAssets().open("belmetix_sdk.jar"));
		} catch (IOException e) {
			//Do nothing.  Jar file couldn't be opened.
		}
		
		return jis;
	}
	
	/*
	 * Parse the jar file looking for the requested resource
	 */
	
	public InputStream getJarResource(JarInputStream jis, String name)
	{
		try
		{
			
			JarEntry entry;
			
			while ((entry = jis.getNextJarEntry()) != null)
			{
				String jarEntryName = entry.getName();
				// The file name without its folder and extension must be the name, so that
				// "pflx_strings" does not match "pflx_strings_en" entries.
				String fileName = jarEntryName.substring(jarEntryName.lastIndexOf('/') + 1);
				// The folder is stripped first, so "res/raw/pflx_strings.xml" becomes
				// "pflx_strings.xml", which matches "pflx_strings" through the "." check.
				if (fileName.equals(name) || fileName.startsWith(name + "."))
				{
					// The jar stream is returned positioned at the matching entry, so reads give
					// only that entry's bytes, and closing it closes the whole jar.
					return jis;
				}
			}
			// No entry matched, so the jar is closed and null returned.
			jis.close();
		}
		catch (IOException e)
		{
			Log.e("Belmetix SDK", "Unknown jar resource", e);
		}
		
		return null;
	}
	
	public static String convertStreamToString(InputStream is) throws IOException {

	    String line = "";
	    StringBuilder sb = new StringBuilder();
	    if (is != null) {
	        try {
	            BufferedReader reader = new BufferedReader( new InputStreamReader(is, "UTF-8"));
	            // readLine drops line terminators, and lines are joined without them: "a\nb"
	            // becomes "ab".
	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	            }
	        } finally {
	            // The caller's stream is closed here even when reading fails.
	            is.close();
	        }
	    }
	    return sb.toString();
	}
}
