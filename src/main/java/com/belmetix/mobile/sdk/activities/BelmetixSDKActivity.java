/*
 * Hosts the SDK's main layout, which holds an ad view: on creation it builds an ad manager from
 * the application through the factory, inflates the layout, then looks up the ad view. Other code
 * reaches the manager through getAdManager.
 */
package com.belmetix.mobile.sdk.activities;

import android.app.Activity;
import android.os.Bundle;

import com.belmetix.mobile.sdk.AdManagerFactory;
import com.belmetix.mobile.sdk.AdView;
import com.belmetix.mobile.sdk.IAdManager;
import com.belmetix.mobile.sdk.R;

public class BelmetixSDKActivity extends Activity {
	private IAdManager iadManager;
	private AdView adView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.iadManager = AdManagerFactory.createInstance(getApplication());
        setContentView(R.layout.pflx_sdk_main);
        
        setupViews();
    }
    
    public IAdManager getAdManager() {
    	return this.iadManager;
    }
    
    private void setupViews() {
    	this.adView = (AdView) findViewById(R.id.ad_view);
    }
}
