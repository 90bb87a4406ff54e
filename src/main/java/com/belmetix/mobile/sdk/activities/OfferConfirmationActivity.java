package com.belmetix.mobile.sdk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belmetix.mobile.sdk.AdManager;
import com.belmetix.mobile.utilities.DialogHelper;
import com.belmetix.mobile.utilities.StringHelper;

/**
 * The default offer acceptance UI.  If the offer required collecting any user data, that is built into the UI
 */
public class OfferConfirmationActivity extends OfferActivity {
	private boolean isRecreated;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isRecreated = (savedInstanceState != null);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
	}
	
	/**
	 * setupOffer runs from onCreate; the click is tracked when the activity is first created, not
	 * on re-creation from saved state.
	 */
	@Override
	protected void setupOffer() {
		super.setupOffer();
		if (offer != null && !isRecreated) {
			AdManager adMgr = AdManager.getAdManagerInstance();
			adMgr.trackOfferClicked(offer);
		}
	}
	
	@Override
	protected String getDeclineString() {
		return this.stringHelper.getString("decline_offer_text");
	}
	
	@Override
	protected String getConfirmString() {
		return this.stringHelper.getString("confirm_offer_text");
	}
	
	@Override
	protected void actionConfirmed() {

		// Registration data is stored before the offer is posted and before the dialog appears;
		// the dialog's button finishes the activity.
		saveRegistrationData();
		
		postOffer();

		// Show the confirmation dialog, then return to the application
		StringHelper helper = new StringHelper();
		AlertDialog.Builder builder = DialogHelper.getConfirmationBuilder(this, getOffer());
		AlertDialog dialog = builder.setPositiveButton(helper.getString("return_to_application"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				returnToApp();
			}
		}).create();
		dialog.show();
	}

	protected void postOffer() {
		AdManager adMgr = AdManager.getAdManagerInstance();
		adMgr.postAcceptedOffer(offer);
	}
}
