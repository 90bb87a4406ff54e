/*
 * Binds a list of Offer objects to OfferListItem rows. It reuses recycled rows and otherwise
 * inflates a layout looked up by name through PackageHelper.
 */
package com.belmetix.mobile.sdk.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belmetix.mobile.models.Offer;
import com.belmetix.mobile.sdk.layouts.OfferListItem;
import com.belmetix.mobile.utilities.PackageHelper;

import java.util.ArrayList;

public class OfferAdapter extends ArrayAdapter<Offer> {

	private PackageHelper pkgHelper;
	private Context context;

	public OfferAdapter(Context context, ArrayList<Offer> offerList) {
		super(context, android.R.layout.simple_list_item_1, offerList);
		this.context = context;
		// getInstance throws IllegalStateException unless PackageHelper.createInstance was called
		// earlier.
		pkgHelper = PackageHelper.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		OfferListItem v;
		if (convertView == null)
		{
			// The named layout's root must be an OfferListItem, or this cast throws
			// ClassCastException.
			v = (OfferListItem)View.inflate(context, pkgHelper.getLayoutId("pflx_sdk_offer_list_item"), null);
		}
		else
		{
			v = (OfferListItem)convertView;
		}
		
		Offer offer = this.getItem(position);
		// setOffer rebinds the text and image and unchecks the box, so a reused row carries
		// nothing from its earlier offer.
		v.setOffer(offer);
		
		return v;
	}

}
