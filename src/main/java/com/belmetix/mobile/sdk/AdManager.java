/*
 * Acts as a process-wide singleton that loads offers into AdView instances, reports impressions
 * and clicks, posts accepted offers, and manages registration prompts and stored registration
 * data. A createInstance overload must run before getInstance or getAdManagerInstance, which throw
 * IllegalStateException until then. The constructor reads the app's JSON settings through AppInfo
 * and adds one to a launch counter kept in SharedPreferences. loadAd starts an async offer load;
 * its callback offerLoaded starts a logo load for each non-null offer and sends impression stats,
 * and logoLoaded then hands each Ad to the view it reports. Accepted offers are posted at once
 * when online, or else held in a list that the next online loadAd posts.
 */
package com.belmetix.mobile.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.belmetix.mobile.models.Ad;
import com.belmetix.mobile.models.Offer;
import com.belmetix.mobile.sdk.activities.MultiOfferActivity;
import com.belmetix.mobile.sdk.activities.RegistrationActivity;
import com.belmetix.mobile.utilities.AppInfo;
import com.belmetix.mobile.utilities.FieldValidator;
import com.belmetix.mobile.utilities.LoadLogoAsyncTask;
import com.belmetix.mobile.utilities.LoadOfferAsyncTask;
import com.belmetix.mobile.utilities.PackageHelper;
import com.belmetix.mobile.utilities.PostAcceptedOfferAsyncTask;
import com.belmetix.mobile.utilities.PostAnalyticsUrlTask;
import com.belmetix.mobile.utilities.RegistrationStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;

/**
 * Implements the three async task delegate interfaces, so the tasks it starts report back to this
 * same instance.
 */
public class AdManager implements LoadOfferAsyncTask.LoadOfferAsyncDelegate, LoadLogoAsyncTask.LoadImageAsyncDelegate, PostAcceptedOfferAsyncTask.PostAcceptedOfferDelegate, IAdManager {
	/**
	 * Selects which pair of lead-post and stats URLs setEnvironment installs; only the protected
	 * createInstance overload applies one.
	 */
	public enum PflxEnvironment {
		DevelopmentEnvironment,
		StagingEnvironment,
		PreproductionEnvironment,
		ProductionEnvironment
	}
	
	/**
	 * Path segments that getAdUrl appends, in this order, after the ad host.
	 */
	private static final String AdPath = "ads";
	private static final String JsonPath = "json";
	
	/**
	 * Keys read from the AppInfo JSON when building URLs; the subSourceId key also names the query
	 * parameter in the ad URL.
	 */
	private static final String AppInfoPid = "pid";
	private static final String AppInfoSubSourceId = "subSourceId";
	private static final String AppInfoPflxAdUrl = "pflexadsUrl";
	
	/**
	 * Settings name passed to AppInfo.createAppInfo by the overloads that take no name.
	 */
	private static final String DefaultAppInfoName = "AppInfo.json";

	public static final String StagingLeadPostUrlString = "http://leads.stage.example/bpost";
	public static final String StagingStatsPostUrlString = "http://stats.stage.example";
	
	public static final String PreproductionLeadPostUrlString = "http://leads.preprod.example/bpost";
	public static final String PreproductionStatsPostUrlString = "http://stats.preprod.example";
	
	public static final String ProductionLeadPostUrlString = "https://leads.example/bpost";
	public static final String ProductionStatsPostUrlString = "http://stats.example";
	
	public static final String DevelopmentLeadPostUrlString = "http://10.0.2.2:4567/bpost";
	public static final String DevelopmentStatsPostUrlString = "http://10.0.2.2:4567/stats";
	
	/**
	 * A new instance starts on the production URLs until setEnvironment replaces them.
	 */
	public static final String DefaultLeadPostUrlString = ProductionLeadPostUrlString;
	public static final String DefaultStatsPostUrlString = ProductionStatsPostUrlString;
	
	/**
	 * Delay between AdView refresh messages: 60 * 1000 ms is one minute.
	 */
	public static final int DefaultAdRefreshIntervalMs = 60 * 1000;
	/**
	 * An interval of 0 turns interval-based prompting off, because shouldLaunchOnInterval requires
	 * a positive interval.
	 */
	public static final int DefaultRegistrationInterval = 0;
	public static final boolean DefaultRegistrationRequired = false;
	public static IAdManager.RegistrationMode DefaultRegistrationMode = RegistrationMode.RegistrationAdHoc;
	public static final boolean DefaultShowingMultiAdView = true;

	/**
	 * Holds the singleton; the createInstance overloads decide when it is built or replaced.
	 */
	protected static AdManager instance = null;
	
	private String leadUrlString;
	private String statsUrlString;
	/**
	 * Created lazily by getRegistrationStorage.
	 */
	private RegistrationStorage registrationStorage;
	private int refreshIntervalMs = DefaultAdRefreshIntervalMs;
	/**
	 * Cached copy; getRegistrationInterval reloads it from preferences on each call, so the stored
	 * value wins when an Application is set.
	 */
	private int registrationInterval = DefaultRegistrationInterval;
	private IAdManager.RegistrationMode registrationMode = DefaultRegistrationMode;
	private boolean isRegistrationRequired = DefaultRegistrationRequired;
	private boolean isShowingMultiAdView = DefaultShowingMultiAdView;
	/**
	 * File name that RegistrationStorage is given for registration data.
	 */
	private static final String KeystoreFilename = "BelmetixRegistrationData";
	private Application application;
	private PackageHelper pkgHelper;
	private AppInfo appInfo;
	/**
	 * Accepted offers waiting for connectivity; postAcceptedOffer fills it and handlePendingOffers
	 * empties it.
	 */
	private ArrayList<Offer> pendingOffers;
	
	/**
	 * Builds an instance with no Application, so getSharedPreferences returns null and pkgHelper
	 * and appInfo stay unset.
	 */
	protected AdManager() {
		this.leadUrlString = DefaultLeadPostUrlString;
		this.statsUrlString = DefaultStatsPostUrlString;
		this.application = null;
		this.appInfo = null;
		this.pendingOffers = new ArrayList<Offer>();
	}
	
	/**
	 * Each construction with a context adds one to the persisted launch count that interval
	 * registration reads; for example, a third construction reads 2 and stores 3.
	 */
	protected AdManager(Application application, String appInfoName) {
		this.leadUrlString = DefaultLeadPostUrlString;
		this.statsUrlString = DefaultStatsPostUrlString;
		this.application = application;
		this.appInfo = null;
		this.pendingOffers = new ArrayList<Offer>();
		Context context = getContext();
		if(context != null) {
			this.pkgHelper = PackageHelper.createInstance(context);
			this.appInfo = AppInfo.createAppInfo(context, appInfoName);
			incrementLaunchCount();
		}
	}
	
	/**
	 * Fails fast with IllegalStateException until a createInstance overload has run.
	 */
	public static IAdManager getInstance() {
		if(instance == null) throw new IllegalStateException();
		return instance;
	}
	
	/**
	 * Returns the existing instance if there is one, so a later call with another Application does
	 * not replace it.
	 */
	public static IAdManager createInstance(Application application) {
		if(instance == null) {
			instance = new AdManager(application, DefaultAppInfoName);
		}
		return instance;
	}
	
	/**
	 * appInfoName is used only when no instance exists yet; otherwise it has no effect.
	 */
	public static IAdManager createInstance(Application application, String appInfoName) {
		if(instance == null) {
			instance = new AdManager(application, appInfoName);
		}
		return instance;
	}
	
	/**
	 * With ignorePreviousInstance true the singleton is rebuilt, which re-reads AppInfo, counts
	 * another launch and applies env; when it is false, env applies only if no instance existed.
	 */
	protected static IAdManager createInstance(Application application, PflxEnvironment env, boolean ignorePreviousInstance) {
		if(ignorePreviousInstance) instance = null;
		if(instance == null) {
			instance = new AdManager(application, DefaultAppInfoName);
			instance.setEnvironment(env);
		}
		return instance;
	}
	
	/**
	 * Same check as getInstance, but returns the concrete type so that callers such as AdView can
	 * reach loadAd and the refresh interval.
	 */
	public static AdManager getAdManagerInstance() {
		if(instance == null) throw new IllegalStateException();
		return instance;
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#setRegistrationMode(com.belmetix.mobile.sdk.IAdManager.RegistrationMode) */
	@Override
	public void setRegistrationMode(IAdManager.RegistrationMode registrationMode) {
		this.registrationMode = registrationMode;
		// RegistrationAtLaunch schedules a prompt 2000 ms later on the calling thread's Handler,
		// and startRegistrationActivity still skips it when the stored data is already complete;
		// RegistrationAdHoc schedules nothing here.
		if(this.registrationMode == IAdManager.RegistrationMode.RegistrationAtLaunch) {
			launchRegistrationAfterMillis(2000);
		}
		else if(registrationMode == IAdManager.RegistrationMode.RegistrationAfterIntervalInLaunches) {
			// shouldLaunchOnInterval reads the stored interval, so one set by an earlier process
			// applies.
			if(shouldLaunchOnInterval(getLaunchCount())) {
				launchRegistrationAfterMillis(2000);
			}
		}
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#getRegistrationMode() */
	@Override
	public IAdManager.RegistrationMode getRegistrationMode() {
		return registrationMode;
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#setRegistrationRequired(boolean) */
	@Override
	public void setRegistrationRequired(boolean isRegistrationRequired) {
		this.isRegistrationRequired = isRegistrationRequired;
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#isRegistrationRequired() */
	@Override
	public boolean isRegistrationRequired() {
		return isRegistrationRequired;
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#setRegistrationInterval(int) */
	@Override
	public void setRegistrationInterval(int registrationInterval) {
		// Negative values are clamped to 0, which turns interval prompting off; the value is
		// persisted so that later processes see it.
		if(registrationInterval < 0) registrationInterval = 0;
		this.registrationInterval = registrationInterval;
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
		if(editor != null) {
			editor.putInt("registrationInterval", this.registrationInterval);
			// commit writes synchronously, so the value is stored before the method returns.
			editor.commit();
		}
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#getRegistrationInterval() */
	@Override
	public int getRegistrationInterval() {
		// With no Application, the value last set on the field is returned instead.
		SharedPreferences prefs = getSharedPreferences();
		if(prefs != null) {
			registrationInterval = prefs.getInt("registrationInterval", DefaultRegistrationInterval);
		}
		return registrationInterval;
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#setShowingMultiAdView(boolean) */
	@Override
	public void setShowingMultiAdView(boolean isShowingMultiAdView) {
		this.isShowingMultiAdView = isShowingMultiAdView;
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#isShowingMultiAdView() */
	@Override
	public boolean isShowingMultiAdView() {
		return isShowingMultiAdView;
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#setRegistrationData(java.lang.String, java.lang.String) */
	@Override
	public boolean setRegistrationData(String key, String value) {
		// Succeeds only when key matches a field name from AppInfo and FieldValidator accepts the
		// value, and the value is then committed at once. A known key with a bad value logs twice:
		// first the validation error, then the invalid-type message.
		boolean isSettingValid = false;
	    Iterator<String> iter = appInfo.getOrderedFieldNames().iterator();
	    
	    while(iter.hasNext()) {
			String fieldKey = iter.next();
			if(fieldKey.equals(key)) {
				if(FieldValidator.validate(key, value, true)) {
					RegistrationStorage storage = getRegistrationStorage();
					storage.put(key, value);
					storage.commit();
					isSettingValid = true;
					break;
				}
				else {
					 Log.e("Belmetix SDK", "Validation failed for " + key + ": " + value);
				}
			}
		}
	    
	    if(!isSettingValid) {
	    	Log.e("Belmetix SDK", key + " is not a valid registration storage type");
	    }
	    
	    return isSettingValid;
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#getRegistrationData(java.lang.String) */
	@Override
	public String getRegistrationData(String key) {
		return getRegistrationStorage().get(key);
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#clearRegistrationStorage() */
	@Override
	public void clearRegistrationStorage() {
		getRegistrationStorage().clear();
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#hasValidRegistrationData() */
	@Override
	public boolean hasValidRegistrationData() {
		// Complete means that every AppInfo field name has a non-null stored value; with no field
		// names the result is true.
		boolean isValidRegistrationData = true;
	    Iterator<String> iter = appInfo.getOrderedFieldNames().iterator();
	    while(iter.hasNext()) {
			String key = iter.next();
			String value = getRegistrationStorage().get(key);
			if(value == null) {
				isValidRegistrationData = false;
				break;
			}
		}
	    return isValidRegistrationData;
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#startRegistrationActivity() */
	@Override
	public void startRegistrationActivity() {
		// Does nothing without an Application or when registration data is already complete;
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context rather than from an Activity.
		if(application != null && !hasValidRegistrationData()) {
			Context context = application.getApplicationContext();
			Intent intent = new Intent(context, RegistrationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	/* @see com.belmetix.mobile.sdk.IAdManager#startMultiOfferActivity() */
	@Override
	public void startMultiOfferActivity() {
		// Asks the activity for 3 offers through the offerCount extra.
		if(application != null) {
			Context context = application.getApplicationContext();
			Intent intent = new Intent(context, MultiOfferActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("offerCount", 3);
			context.startActivity(intent);
		}
	}
	
	public PackageHelper getPkgHelper() {
		return pkgHelper;
	}

	/**
	 * Replaces the lead and stats URLs as a pair, each enum value mapping to its own two
	 * constants.
	 */
	private void setEnvironment(PflxEnvironment environment) {
		switch(environment) {
		case DevelopmentEnvironment:
			setLeadUrlString(DevelopmentLeadPostUrlString);
			setStatsUrlString(DevelopmentStatsPostUrlString);
			break;
			
		case StagingEnvironment:
			setLeadUrlString(StagingLeadPostUrlString);
			setStatsUrlString(StagingStatsPostUrlString);
			break;
			
		case PreproductionEnvironment:
			setLeadUrlString(PreproductionLeadPostUrlString);
			setStatsUrlString(PreproductionStatsPostUrlString);
			break;
			
		case ProductionEnvironment:
			setLeadUrlString(ProductionLeadPostUrlString);
			setStatsUrlString(ProductionStatsPostUrlString);
			break;
		}
	}
	
	protected String getLeadUrlString() {
		return leadUrlString;
	}
	
	protected void setLeadUrlString(String leadUrlString) {
		this.leadUrlString = leadUrlString;
	}
	
	protected String getStatsUrlString() {
		return statsUrlString;
	}
	
	protected void setStatsUrlString(String statsUrlString) {
		this.statsUrlString = statsUrlString;
	}
	
	protected Application getApplication() {
		return application;
	}
	
	/**
	 * Requires a non-null Application.
	 */
	protected Context getContext() {
		return getApplication().getApplicationContext();
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so the caller must be on a thread that
	 * has one, such as the main thread; the Runnable later runs on that same thread.
	 */
	private void launchRegistrationAfterMillis(int ms) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				startRegistrationActivity();
			} 
		}, ms);
	}
	
	public void loadAd(AdView adView) {
		// The load is asynchronous, and results come back through offerLoaded. Accepted offers
		// queued while offline are posted here once the device is back online.
		new LoadOfferAsyncTask(this).execute(1, getAdUrl(), adView);
		// Runs after the load task is queued, so a flush never delays starting the load.
		handlePendingOffers();
	}
	
	/**
	 * With no active network, getActiveNetworkInfo returns null and the device counts as offline.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null) ? info.isConnected() : false;
	}
	
	public boolean isOffline() {
		return !isOnline();
	}
	
	private void handlePendingOffers() {
		// Every offer that postAcceptedOffer queued while offline is posted, in order.
		if(!pendingOffers.isEmpty() && isOnline()) {
			for(Offer offer : pendingOffers) {
				postAcceptedOfferNow(offer);
			}
			// The list is cleared after the loop rather than inside it, because removing during a
			// for-each would throw ConcurrentModificationException.
			pendingOffers.clear();
		}
	}
	
	public int getRefreshIntervalMillis() {
		return refreshIntervalMs;
	}
	
	/**
	 * True on each multiple of the interval: with interval 5, launch counts 5, 10 and 15 prompt,
	 * and 1 to 4 do not. An interval of 0 or a count of 0 never prompts, which also avoids a
	 * division by zero.
	 */
	protected boolean shouldLaunchOnInterval(int launchCount) {
		int registrationInterval = getRegistrationInterval();
		return ((registrationInterval > 0) && (launchCount > 0) && ((launchCount % registrationInterval) == 0));
	}
	
	/**
	 * Only constructions that had a context reach here, so only they count as launches.
	 */
	private void incrementLaunchCount() {
		setLaunchCount(getLaunchCount() + 1);
	}
	
	private void setLaunchCount(int count) {
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
		if(editor != null) {
			editor.putInt("launchCount", count);
			editor.commit();
		}
	}
	
	/**
	 * Defaults to 0 when nothing was stored, so the first incrementLaunchCount stores 1.
	 */
	protected int getLaunchCount() {
		SharedPreferences prefs = getSharedPreferences();
		return prefs.getInt("launchCount", 0);
	}
	
	/* 
	 * URL Generation 
	 * <ad host>/ads/json/<pid>?subSourceId=<ssid>&numOffers=<offerCount>&version=2
	 */
	public String getAdHostString() {
		// When reading the key throws JSONException, the exception is swallowed and null is
		// returned.
		String pflexAdsUrl = null;
		try {
			pflexAdsUrl = appInfo.getString(AppInfoPflxAdUrl);
		}
		catch(JSONException ignore) { }
		return pflexAdsUrl;
	}
	
	public String getAdUrl() {
		return getAdUrl(1);
	}
	
	/**
	 * With host H, pid 42, subSourceId s and offerCount 1, this yields
	 * H/ads/json/42?subSourceId=s&numOffers=1&version=2, with the values encoded by Uri.Builder.
	 * Any JSONException leaves uri null, so the method returns null.
	 */
	public String getAdUrl(int offerCount) {
		Uri uri = null;
		try {
			uri = Uri.parse(getAdHostString()).
				buildUpon().appendPath(AdPath).appendPath(JsonPath).
				appendPath(Integer.toString(appInfo.getInt(AppInfoPid))).
				appendQueryParameter(AppInfoSubSourceId, appInfo.getString(AppInfoSubSourceId)).
				appendQueryParameter("numOffers",Integer.toString(offerCount)).
				appendQueryParameter("version","2").build();
		}
		catch(JSONException e) {
			Log.e("Belmetix SDK", "Error parsing json", e);
		}
		return (uri != null) ? uri.toString() : null;
	}
	
	/**
	 * Lazily creates one storage per AdManager from the Application's context.
	 */
	public RegistrationStorage getRegistrationStorage() {
		if(registrationStorage == null) {
			registrationStorage = new RegistrationStorage(application.getApplicationContext(), KeystoreFilename);
		}
		return registrationStorage;
	}
	
	public Iterator<String> getRegistrationKeysIterator() {
		RegistrationStorage storage = getRegistrationStorage();
		return storage.keys().iterator();
	}
	
	/**
	 * Sends one impression URL per offer; trackImpression skips null entries.
	 */
	public void trackImpressions(Offer[] offers) {
		for(int i = 0; i < offers.length; i++) {
			trackImpression(offers[i]);
		}
	}
	
	/**
	 * Offline offers stay in memory until a later loadAd finds the device online.
	 */
	public void postAcceptedOffer(Offer offer) {
		if(isOnline()) {
			postAcceptedOfferNow(offer);
		}
		else {
			pendingOffers.add(offer);
		}
	}
	
	public void postAcceptedOfferNow(Offer offer) {
		// Posts to the lead URL chosen by the environment; this instance is both the task's
		// delegate and one of its execute arguments.
		new PostAcceptedOfferAsyncTask(this).execute(leadUrlString, offer, this);	
	}
	
	/**
	 * Builds stats/imp/placement/<pid>[/<subSourceId>]?<current millis>, leaving out the
	 * sub-source segment when it is null or blank.
	 */
	public void trackApplicationImpression() {
		StringBuilder offerStatUrl = new StringBuilder(getStatsUrlString()).
			append("/imp/placement/").
			append(appInfo.getPid());
		if(appInfo.getSubSourceId() != null && appInfo.getSubSourceId().trim().length() > 0) { 
			offerStatUrl.append("/");
			offerStatUrl.append(appInfo.getSubSourceId());
		}
		offerStatUrl.append("?");
		offerStatUrl.append(System.currentTimeMillis());
		postAnalyticsUrl(offerStatUrl.toString());
	}
	
	/**
	 * Same URL shape with /click/offer/<oid>/<creativeId>; a null offer sends nothing.
	 */
	public void trackOfferClicked(Offer offer) {
		if(offer != null) {
			StringBuilder offerStatUrl = new StringBuilder(getStatsUrlString()).
			append("/click/offer/").
			append(offer.getOid()).
			append("/").
			append(offer.getCreativeId());
			if(appInfo.getSubSourceId() != null && appInfo.getSubSourceId().trim().length() > 0) { 
				offerStatUrl.append("/");
				offerStatUrl.append(appInfo.getSubSourceId());
			}
			offerStatUrl.append("?");
			offerStatUrl.append(System.currentTimeMillis());
			postAnalyticsUrl(offerStatUrl.toString());
		}
	}

	/**
	 * Impression counterpart of trackOfferClicked, using /imp/offer/ in the path.
	 */
	public void trackImpression(Offer offer) {
		if(offer != null) {
			StringBuilder offerStatUrl = new StringBuilder(getStatsUrlString()).
				append("/imp/offer/").
				append(offer.getOid()).
				append("/").
				append(offer.getCreativeId());
			if(appInfo.getSubSourceId() != null && appInfo.getSubSourceId().trim().length() > 0) { 
				offerStatUrl.append("/");
				offerStatUrl.append(appInfo.getSubSourceId());
			}
			offerStatUrl.append("?");
			offerStatUrl.append(System.currentTimeMillis());
			postAnalyticsUrl(offerStatUrl.toString());
		}
	}
	
	/**
	 * When the executor rejects the task, the stat is dropped and not retried.
	 */
	protected void postAnalyticsUrl(String urlString) {
		try {
			new PostAnalyticsUrlTask().execute(urlString);
		}
		catch(RejectedExecutionException ignored) { }
	}

	/* LoadOfferAsyncDelegate interface methods */
	public void offerLoadCancelled() { }
	public void offerLoading() { }
	/**
	 * Starts one logo task per non-null offer, each given the ad host, and skips any task the
	 * executor rejects. Application and offer impressions are sent whenever the array is
	 * non-empty, even if some entries are null.
	 */
	public void offerLoaded(Offer[] offers) {
		for(int i = 0; i<offers.length; i++) {
			if(offers[i] != null) {
				try {
					new LoadLogoAsyncTask(this).execute(new Ad(offers[i]), getAdHostString());
				}
				catch(RejectedExecutionException ignored) { }
			}
		}
		if(offers.length > 0) {
			trackApplicationImpression();
			trackImpressions(offers);
		}
	}
	
	/* LoadImageAsyncDelegate interface methods */
	public void logoLoadCancelled() { }
	public void logoLoading() { }
	/**
	 * Runs when a logo finishes loading; display fills the view and makes it visible.
	 */
	public void logoLoaded(Ad ad) {
		AdView adView = ad.getAdView();
		adView.display(ad);
	}
	
	/**
	 * Returns null when no Application is set; all settings share one private preferences file.
	 */
	protected SharedPreferences getSharedPreferences() {
		SharedPreferences prefs = null;
		if(application != null) {
			prefs = application.getSharedPreferences("Belmetix", Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	/**
	 * Null when no Application is set, so the writers skip persisting.
	 */
	protected SharedPreferences.Editor getSharedPreferencesEditor() {
		SharedPreferences.Editor editor = null;
		SharedPreferences prefs = getSharedPreferences();
		if(prefs != null) {
			editor = prefs.edit();
		}
		return editor;
	}
	
	public AppInfo getAppInfo() {
		return appInfo;
	}
	
	protected void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/* PostAcceptedOfferDelegate */
	public void offerPostCancelled() { }
	public void offerPosting() { }
	public void offerPosted(int leadId) { }
}
