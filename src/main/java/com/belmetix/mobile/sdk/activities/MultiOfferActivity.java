/*
 * Shows a checkable list of offers and posts the checked ones when the user confirms. Offers come
 * from saved state, then intent extras, and otherwise from an asynchronous network load whose
 * results arrive in offerLoaded. offerList and offerViewList are kept parallel by index, so
 * position i in one always matches position i in the other. If registration data is incomplete,
 * confirming first opens MissingInfoActivity, and its result either retries the confirmation or
 * declines. Until the user confirms or declines, rotation keeps the offers and check marks as JSON
 * and a boolean array in the saved-state bundle.
 */
package com.belmetix.mobile.sdk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetix.mobile.models.Offer;
import com.belmetix.mobile.sdk.AdManager;
import com.belmetix.mobile.sdk.layouts.OfferListItem;
import com.belmetix.mobile.utilities.AppInfo;
import com.belmetix.mobile.utilities.DialogHelper;
import com.belmetix.mobile.utilities.LoadOfferAsyncTask;
import com.belmetix.mobile.utilities.PackageHelper;
import com.belmetix.mobile.utilities.PrivacyTextHelper;
import com.belmetix.mobile.utilities.StringHelper;
import com.belmetix.mobile.utilities.TextHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiOfferActivity extends Activity implements LoadOfferAsyncTask.LoadOfferAsyncDelegate 
{
	private ArrayList<Offer> offerList = new ArrayList<Offer>();
	private ArrayList<OfferListItem> offerViewList = new ArrayList<OfferListItem>();
	private LinearLayout offerLayout;
	private Button confirmButton;
	private TextView declineText;
	private TextView privacyText;
	private final static int COMPLETE_MISSING_INFO_REQUEST = 1;
	private final static float DividerPadDIP = 4.0f;
	private int dividerPadPixels = 0;
	/**
	 * Once either flag is set, onSaveInstanceState stops saving offers.
	 */
	boolean offersConfirmed = false;
	boolean offersDeclined = false;
	/**
	 * Check states read from the last non-null bundle, applied to the views by position in
	 * restoreCheckedOffers.
	 */
	boolean [] checkedOffers = null;
	private LoadOfferAsyncTask loadOfferTask;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		setContentView(PackageHelper.getInstance().getLayoutId("pflx_sdk_multi_offer"));
		setupViews();
		setupOffers(savedInstanceState);
		setTitle(new StringHelper().getString("multi_offer_title"));
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		if (!didUserDeclineOrConfirmOffers()) {
			saveOffersInBundle(outState);
		}
	}
	
	/**
	 * Restoring happens in onCreate through setupOffers. Because super is not called, the
	 * framework does not restore the view hierarchy's own state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// not used
	}
	
	/**
	 * A load still running reports to this instance alone, so it is cancelled with it; a recreated
	 * instance loads again.
	 */
	@Override
	protected void onDestroy()
	{
		if (loadOfferTask != null)
			loadOfferTask.cancel(true);
		super.onDestroy();
	}
	
	private boolean didUserDeclineOrConfirmOffers()
	{
		return offersConfirmed || offersDeclined;
	}
	
	public Offer getOffer(int position) 
	{
		return offerList.get(position);
	}
	
	public Offer[] getOffers()
	{
		int offerCount = offerList.size();
		Offer [] offers = new Offer[offerCount];
		for (int i = 0; i < offerCount; ++i) {
			offers[i] = getOffer(i);
		}
		return offers;
	}
	
	public OfferListItem getOfferView(int position) 
	{
		return offerViewList.get(position);
	}
	
	/**
	 * The view is added to offerViewList at the same index as the offer in offerList, and a
	 * divider follows every item, the last one included.
	 */
	protected void addOffer(Offer offer)
	{
		final OfferListItem item = createOfferView();
		item.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				OfferListItem view = (OfferListItem)v;
				// Each tap re-checks every item so the button follows the current selection.
				view.toggleCheck();
				updateConfirmButton();
			}
		});
		item.setOffer(offer);
		offerList.add(offer);
		offerViewList.add(item);
		offerLayout.addView(item);
		offerLayout.addView(createDivider());
	}
	
	/**
	 * Enables the button as soon as one checked item is found. With no items or none checked, it
	 * stays disabled.
	 */
	protected void updateConfirmButton()
	{
		Iterator<OfferListItem> iter = offerViewList.iterator();
		while (iter.hasNext()) {
			OfferListItem item = iter.next();
			if (item.isChecked()) {
				confirmButton.setEnabled(true);
				return;
			}
		}
		confirmButton.setEnabled(false);
		
	}
	
	private View createDivider()
	{
		PackageHelper pkgHelper = PackageHelper.getInstance();
		View divider = new View(this);
		divider.setBackgroundResource(pkgHelper.getDrawableId("pflx_sdk_divider"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 
			LinearLayout.LayoutParams.FILL_PARENT, 1);
		int pad = getDividerPadPixels();
		params.setMargins(0, pad, 0, pad);
		divider.setLayoutParams(params);
		return divider;
		
	}
	
	private int getDividerPadPixels()
	{
		// Zero marks "not yet computed". Example: at density 1.5, 4 * 1.5 + 0.5 = 6.5, truncated
		// to 6 pixels, then reused for every divider.
		if (dividerPadPixels == 0) {
			final float scale = getResources().getDisplayMetrics().density;
			dividerPadPixels = (int) (DividerPadDIP * scale + 0.5f);
		}
		return dividerPadPixels;
	}
	
	private OfferListItem createOfferView()
	{
		return (OfferListItem)View.inflate(this, 
			PackageHelper.getInstance().getLayoutId("pflx_sdk_offer_list_item"), null);
	}
	
	private void setupViews()
	{
		PackageHelper helper = PackageHelper.getInstance();
		StringHelper stringHelper = new StringHelper();
		offerLayout = (LinearLayout)findViewById(helper.getItemId("pflx_multi_offers_layout"));
		declineText = (TextView)findViewById(helper.getItemId("pflx_decline_text"));
		declineText.setText(TextHelper.underlineText(
			stringHelper.getString("decline_multioffer_text")));
		declineText.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				offersDeclined();
			}
		});
		
		confirmButton = (Button)findViewById(helper.getItemId("pflx_confirm_button"));
		confirmButton.setText(stringHelper.getString("confirm_multioffer_text"));
		// Stays disabled until updateConfirmButton finds a checked item.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				offersConfirmed();
				
			}
		});
		
		privacyText = (TextView)findViewById(helper.getItemId("pflx_multi_privacy_policy"));
		PrivacyTextHelper.stylePrivacyTextView(privacyText);
		privacyText.setText(PrivacyTextHelper.getBelmetixPrivacyText());
		privacyText.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				startPrivacyPolicyActivity();
			}
		});
	}
	
	protected void startPrivacyPolicyActivity()
	{
		Intent intent = new Intent(this, PrivacyPolicyActivity.class);
		// The URLs follow the offer order, one per offer.
		String[] privacyUrls = new String[offerList.size()];
		for (int i = 0; i < offerList.size(); i++) {
			privacyUrls[i] = offerList.get(i).getPrivacyUrl();
		}
		intent.setData(Uri.parse("http://www.adnetwork.example/privacy_policy.jsf"));
		intent.putExtra("PrivacyUrls", privacyUrls);
		startActivity(intent);		
	}
	
	protected void offersConfirmed()
	{
		AdManager adMgr = AdManager.getAdManagerInstance();
		// With complete registration data the selection is posted at once. Otherwise
		// MissingInfoActivity runs first, and onActivityResult calls this method again so the
		// check is repeated.
		if (adMgr.hasValidRegistrationData()) {
			postSelectedOffers();
			offersConfirmed = true;
			thankAndFinish();
		} else {
			startActivityForResult(new Intent(this, MissingInfoActivity.class), COMPLETE_MISSING_INFO_REQUEST);
		}
	}
	
	protected void offersDeclined()
	{
		offersDeclined = true;
		finish();
	}
	
	protected void thankAndFinish()
	{
		AdManager adManager = AdManager.getAdManagerInstance();
		AppInfo appInfo = adManager.getAppInfo();
		StringHelper helper = new StringHelper();
		// The activity finishes only when the dialog's positive button is pressed, not when the
		// dialog is shown.
		AlertDialog dialog = DialogHelper
			.getConfirmationBuilder(this, appInfo.getOffer())
			.setPositiveButton(
				helper.getString("return_to_application"), 
				new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();	
					}
				})
			.create();
		dialog.show();
		
	}
	
	private void postSelectedOffers()
	{
		AdManager adMgr = AdManager.getAdManagerInstance();
		// Relies on the parallel lists: the checked view at index i posts offerList.get(i).
		for (int i = 0; i < offerViewList.size(); i++) {
			OfferListItem item = offerViewList.get(i);
			if (item.isChecked()) {
				adMgr.postAcceptedOffer(offerList.get(i));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == COMPLETE_MISSING_INFO_REQUEST) {
			// Any result other than OK, including the user backing out, counts as a decline and
			// closes this screen too.
			if (resultCode == Activity.RESULT_OK)
				offersConfirmed();
			else
				offersDeclined();
		}
		
	}

	@Override
	public void offerLoadCancelled() {
	}

	@Override
	public void offerLoaded(Offer[] offers) 
	{
		// Null entries are skipped. The impression check uses the raw length, so an array holding
		// only nulls still tracks impressions.
		for (int i = 0; i < offers.length; i++) {
			if (offers[i] !=null) {
				addOffer(offers[i]);
			}
		}
		if (offers.length > 0) {
			AdManager adMgr = AdManager.getAdManagerInstance();
			adMgr.trackApplicationImpression();
			adMgr.trackImpressions(offers);
		}
	}

	@Override
	public void offerLoading() {
	}
	
	private void setupOffers(Bundle savedInstanceState) 
	{
		// Saved state takes precedence over the intent extras, so a recreated screen keeps what it
		// already showed.
		boolean didSetupOffers = setupOffersFromBundle(savedInstanceState);
		if (!didSetupOffers)
			didSetupOffers = setupOffersFromBundle(getIntent().getExtras());
		if (!didSetupOffers) {
			// Reached when neither bundle held a non-empty offers array. The count is read from
			// the intent extras.
			int offerCount = getIntent().getExtras().getInt("offerCount");
			loadOffers(offerCount);
		}	
		// After a network load no views exist yet, so this applies no check marks. It only affects
		// offers built from a bundle.
		restoreCheckedOffers();
		updateConfirmButton();
		// Drops the offers string from the saved-state bundle once it has been used to build the
		// views.
		clearOffersInBundle(savedInstanceState);
	}
	
	private void restoreCheckedOffers()
	{
		if (checkedOffers != null) {
			for (int i =0; i < offerViewList.size(); i++) 
				getOfferView(i).setChecked(checkedOffers[i]);
		}
	}
	
	private boolean setupOffersFromBundle(Bundle bundle)
	{
		boolean didSetupOffers = false;

		if(bundle == null) return didSetupOffers;
		
		// Read before the offers, so it is replaced even when this bundle yields no offers.
		checkedOffers = bundle.getBooleanArray("checkedOffers");
		if (bundle != null) {
			try {
				String jsonString = bundle.getString("offers"); 
				if (jsonString != null) {
					JSONArray jarray = new JSONArray(jsonString);
					for (int i = 0; i < jarray.length(); i++) {
						String json = jarray.getString(i);
						addOffer(new Offer(new JSONObject(json)));						
					}
					// An empty array, saved while the load was still running, leads to a network
					// load.
					didSetupOffers = jarray.length() > 0;
				}
			} catch (JSONException e) {
				// Offers added before the failing entry stay in the list, and the method still
				// reports false.
				Log.e("Ad SDK", "Error recovering checked offers from bundle", e);
			}				
		}
		return didSetupOffers;
	}
	
	
	private void saveOffersInBundle(Bundle bundle)
	{
		JSONArray jarray = new JSONArray();
		// getOffers returns the offers in list order, so the JSON array and the boolean array
		// below share indexes.
		for (Offer offer : getOffers())
			jarray.put(offer);
		bundle.putString("offers", jarray.toString());
		boolean [] checkedOffers = new boolean[offerViewList.size()];
		for (int i =0; i < offerViewList.size(); i++) {
			checkedOffers[i] = getOfferView(i).isChecked();			
		}
		bundle.putBooleanArray("checkedOffers", checkedOffers);
	}
	
	private void clearOffersInBundle(Bundle bundle)
	{
		if (bundle != null) {
			bundle.putString("offers", null);
		}
	}
	
	private void loadOffers(int offerCount)
	{
		AdManager adMgr = AdManager.getAdManagerInstance();
		String urlString = adMgr.getAdUrl(offerCount);
		loadOfferTask = new LoadOfferAsyncTask(this);
		// The task holds this activity as its delegate. Results come back through offerLoaded, and
		// onDestroy cancels the task.
		loadOfferTask.execute(offerCount, urlString, null);
	}
}
