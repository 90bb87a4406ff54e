package com.belmetix.mobile.sdk;

/**
 * Public configuration surface of the ad manager.
 */
public interface IAdManager {
	/**
	 * AtLaunch prompts on each launch, AfterIntervalInLaunches prompts every Nth launch, and AdHoc
	 * prompts only when startRegistrationActivity is called.
	 */
	public enum RegistrationMode  {
		RegistrationAtLaunch,
		RegistrationAfterIntervalInLaunches,	
		RegistrationAdHoc
	}
	
	public void setRegistrationMode(RegistrationMode registrationMode);
	
	public RegistrationMode getRegistrationMode();
	
	public void setRegistrationRequired(boolean isRegistrationRequired);

	public boolean isRegistrationRequired();
	
	/*
	 * setRegistrationInterval - This operation sets the interval that defines how often
	 * the user will be prompted with the registration activity.  For example, setting the
	 * interval to 5 will force the user to register on every 5th launch.
	 */
	public void setRegistrationInterval(int intervalInLaunches);

	/*
	 * getRegistrationInterval - Returns the interval 
	 */
	public int getRegistrationInterval();
	
	public void setShowingMultiAdView(boolean isShowingMultiAdView);
	
	public boolean isShowingMultiAdView();
	
	public boolean setRegistrationData(String key, String value);
	
	public String getRegistrationData(String key);
	
	public void clearRegistrationStorage();
	
	public boolean hasValidRegistrationData();
	
	public void startRegistrationActivity();

	public void startMultiOfferActivity();
}
