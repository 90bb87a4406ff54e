/*
 * Wraps an Offer for display, forwarding its two offer texts, logo path and ad view to it, while
 * keeping the loaded logo image itself, which callers set once they have loaded it from that path.
 */
package com.belmetix.mobile.models;

import android.graphics.drawable.Drawable;

import com.belmetix.mobile.sdk.AdView;

public class Ad {

	private Offer offer = null;

	private Drawable logo = null;
	
	public Ad()
	{
		// Starting with an empty Offer lets the text getters return null for missing keys instead
		// of throwing.
		offer = new Offer();
	}

	public Ad(Offer offer)
	{
		this.offer = offer;
	}
	
	public String getOfferText1() {
		return offer.getOfferText1();
	}

	public String getOfferText2() {
		return offer.getOfferText2();
	}

	public String getHeadline() {
		return null;
	}

	public String getBannerText() {
		return null;
	}

	public Drawable getLogo()
	{		
		return logo;
	}	
	
	public void setLogo(Drawable drawable)
	{
		logo = drawable;
	}

	public String getLogoPath()
	{
		return offer.getImagePath();
	}

	public AdView getAdView()
	{
		return offer.getAdView();
	}

	public Offer getOffer()
	{
		return offer;
	}

}
