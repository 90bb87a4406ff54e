/*
 * Shows one ad inside an inflated layout and refreshes it on a timer. Built from XML, the view
 * starts hidden, asks AdManager to load an ad, and queues a Handler message that repeats at the
 * manager's refresh interval while the view is attached. AdManager later calls display, which
 * fills the logo and two text fields, keeps the Ad, and shows the view with an animation; a tap
 * opens a confirmation activity for that Ad's offer. An AdManager instance must exist before
 * inflation, because getAdManagerInstance throws otherwise.
 */
package com.belmetix.mobile.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetix.mobile.models.Ad;
import com.belmetix.mobile.sdk.activities.OfferConfirmationActivity;
import com.belmetix.mobile.utilities.PackageHelper;

public class AdView extends RelativeLayout implements Handler.Callback {	
	private static final int RefreshAdMessage = 1;
	private Ad currentAd;
	private Handler handler;
	private PackageHelper helper;
	
	
	/**
	 * Inflates no layout, sets no helper and starts no refresh timer; only the XML constructor
	 * does that.
	 */
	public AdView(Context context) {
		super(context);
		Log.d("SDK", "AdView constructor");
	}
	
	public AdView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		Log.d("SDK","AdView constructor from attributeSet");
		// PackageHelper must already exist, as AdManager's constructor creates it, so that layout
		// and item ids can be looked up by name.
		helper = PackageHelper.getInstance();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(helper.getLayoutId("pflx_sdk_adview"), this);
		
		// Set Visibility to Gone Here
		setVisibility(View.GONE);
		refreshAd();
		
		AdManager adm = AdManager.getAdManagerInstance();
		handler = new Handler(this);
		// First timed refresh; onAttachedToWindow adds no second one because this message is
		// already queued.
		handler.sendEmptyMessageDelayed(RefreshAdMessage, adm.getRefreshIntervalMillis());
		
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The gesture is consumed so that its end arrives here; only a tap's lift opens the
				// confirmation screen, and a scroll taken over by a parent ends in a cancel.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					startOfferConfirmationActivity();
				}
				return true;
			}
		});	
	}
	
	protected void refreshAd() {
		Log.d("SDK","Refreshing Ad");
		AdManager adm = AdManager.getAdManagerInstance();
		adm.loadAd(this);
	}
	
	/**
	 * Called from AdManager.logoLoaded; the currentAd set here is the one that a tap confirms.
	 */
	public void display(Ad ad) {
		Log.d("SDK", "Displaying Ad");
		currentAd = ad;
		
		ImageView logoImage = (ImageView)findViewById(helper.getItemId("pflx_logo"));
		logoImage.setImageDrawable(ad.getLogo());
		
		TextView headlineText = (TextView)findViewById(helper.getItemId("pflx_offer_text1"));
		headlineText.setText(ad.getOfferText1());
		
		TextView bannerText = (TextView)findViewById(helper.getItemId("pflx_offer_text2"));
		bannerText.setText(ad.getOfferText2());
		
		refreshView();
	}
	
	protected void startOfferConfirmationActivity() {
		if(currentAd != null) {
			Intent intent = new Intent(getContext(), OfferConfirmationActivity.class);
			// The offer travels as its string form in the offer extra; before any ad is shown,
			// taps do nothing.
			intent.putExtra("offer", currentAd.getOffer().toString());
			getContext().startActivity(intent);
		}
	}
	
	private void refreshView() {
		Log.d("SDK", "Refreshing View");
		requestLayout();
		setVisibility(View.VISIBLE);
		startAnimation(AnimationUtils.makeInChildBottomAnimation(getContext()));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// hasMessages prevents a re-attachment from queueing a second repeating chain.
		if(handler != null && !handler.hasMessages(RefreshAdMessage)) {
			handler.sendEmptyMessageDelayed(RefreshAdMessage, AdManager.getAdManagerInstance().getRefreshIntervalMillis());
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if(handler != null) {
			handler.removeMessages(RefreshAdMessage);
		}
		super.onDetachedFromWindow();
	}

	public boolean handleMessage(Message msg) {
		// Loads are skipped while the window lacks focus, but the timer is rescheduled for as long
		// as the view is attached; onDetachedFromWindow stops it and onAttachedToWindow starts it.
		if(hasWindowFocus()) {
			refreshAd();
		}
		AdManager adm = AdManager.getAdManagerInstance();
		handler.sendEmptyMessageDelayed(RefreshAdMessage, adm.getRefreshIntervalMillis());
		// Returning false lets the Handler also call its own handleMessage, which does nothing by
		// default.
		return false;
	}
}
