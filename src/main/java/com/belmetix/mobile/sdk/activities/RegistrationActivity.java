/*
 * Shows a registration offer on top of OfferActivity. It reads the registration-required and
 * multi-ad flags from AdManager before the parent's onCreate runs. When registration is required,
 * key presses are swallowed and the decline text is hidden. Impressions are tracked once an offer
 * has been set up. Confirming saves registration data and posts the accepted offer. It then either
 * opens the multi-offer activity, if online, or shows a thank-you dialog whose button finishes the
 * activity.
 */
package com.belmetix.mobile.sdk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.belmetix.mobile.sdk.AdManager;
import com.belmetix.mobile.utilities.DialogHelper;
import com.belmetix.mobile.utilities.StringHelper;

public class RegistrationActivity extends OfferActivity {

	private boolean isRegistrationRequired = false;
	/**
	 * Keeps the back-key toast to a single showing per activity instance; later presses are
	 * swallowed silently.
	 */
	private boolean theyWereWarned = false;
	private boolean shouldDisplayMultiAd;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		
		// Every key-down is consumed here, not only back, so no key reaches the parent's handling
		// while registration is required.
		if (isRegistrationRequired)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK && !theyWereWarned)
			{
	    		Toast.makeText(this, new StringHelper().getString("registration_is_required"), Toast.LENGTH_SHORT).show();
				theyWereWarned = true;
			}
			
			result = true;
		}
		else
		{ 
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void setupOffer() {
		super.setupOffer();
		
		// The parent setup can leave offer null, and impressions are only tracked when there is an
		// offer.
		if (offer != null)
		{
			AdManager adMgr = AdManager.getAdManagerInstance();
			adMgr.trackApplicationImpression();
			adMgr.trackImpression(offer);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		AdManager adMgr = AdManager.getAdManagerInstance();
		isRegistrationRequired = adMgr.isRegistrationRequired();
		
		shouldDisplayMultiAd = adMgr.isShowingMultiAdView();

		// Both flags are set before the parent's onCreate, so they already hold their values
		// during any setup the parent performs there.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setupViews() {
		
		super.setupViews();
		
		if (isRegistrationRequired)
		{
			// INVISIBLE rather than GONE, so the hidden text still keeps its space in the layout.
			declineText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected String getDeclineString() {
		return stringHelper.getString("decline_registration_text");
	}

	@Override
	protected String getConfirmString() {
		return stringHelper.getString("confirm_registration_text");
	}

	@Override
	protected void actionConfirmed()
	{
		saveRegistrationData();
		
		AdManager adMgr = AdManager.getAdManagerInstance();
		adMgr.postAcceptedOffer(getOffer());
		
		// This flag was captured once in onCreate and is not re-read from AdManager here.
		if (shouldDisplayMultiAd)
		{
			launchMultiOfferActivityIfOnline();
		}
		else
		{
			thankAndFinish();
		}
	}

	protected void thankAndFinish() {
		
		StringHelper helper = new StringHelper();
		
		// The dialog shows the offer's own confirm header and body, or a generic thank-you when
		// both are empty or the offer is null.
		AlertDialog dialog = DialogHelper.getConfirmationBuilder(this, getOffer())
			.setPositiveButton(helper.getString("return_to_application"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		    	    // The activity ends only when the user taps the button, not when the dialog is
		    	    // shown.
		    	    RegistrationActivity.this.finish();
				}
			}).create();
		
		dialog.show();
	}
	
	protected void launchMultiOfferActivityIfOnline() {
		
		AdManager adMgr = AdManager.getAdManagerInstance();
		
		// When offline, this falls back to the thank-you dialog, so the activity still ends
		// through its button.
		if (adMgr.isOnline())
		{
			adMgr.startMultiOfferActivity();
			RegistrationActivity.this.finish();
		}
		else
		{
			thankAndFinish();	
		}
	}
}
