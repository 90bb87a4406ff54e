/*
 * A list row for one offer. On setOffer it finds its child views by name through PackageHelper,
 * fills in the header and body text and clears the checkbox. It also starts an image download
 * whose result comes back through the LoadImageAsyncDelegate callbacks. The checkbox accessors
 * need a prior setOffer with a non-null offer, because the child view fields are only assigned
 * there.
 */
package com.belmetix.mobile.sdk.layouts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetix.mobile.models.Offer;
import com.belmetix.mobile.sdk.AdManager;
import com.belmetix.mobile.utilities.LoadImageAsyncTask;
import com.belmetix.mobile.utilities.PackageHelper;

import java.net.MalformedURLException;
import java.net.URL;

public class OfferListItem extends RelativeLayout implements LoadImageAsyncTask.LoadImageAsyncDelegate {

	private Offer offer;
	private ImageView offerImage;
	private TextView headerText;
	private CheckBox checkbox;
	private TextView bodyText;
	private LoadImageAsyncTask imageTask;
	
	public OfferListItem(Context context) {
		super(context);
	}

	public OfferListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOffer(Offer offer)
	{
		this.offer = offer;
		
		// A null offer leaves the row's views and their content as they were; until a non-null
		// offer has been set, the checkbox methods hit a null field.
		if (offer != null)
		{
			// Must run before loadOfferImage and the setText calls, which rely on these fields.
			findViews();
			loadOfferImage();
			
			headerText.setText(offer.getHeaderText());
			bodyText.setText(offer.getBodyText());
			
			// Cleared on every bind so a recycled row does not keep the previous offer's check.
			checkbox.setChecked(false);
		}
	}
	
	public void toggleCheck()
	{
		checkbox.setChecked(!isChecked());
	}
	
	public boolean isChecked()
	{
		return checkbox.isChecked();
	}
	
	public void setChecked(boolean checked)
	{
		checkbox.setChecked(checked);
	}
	
	private void loadOfferImage() {
		
		AdManager adMgr = AdManager.getAdManagerInstance();
		// The host string and image path are joined with no separator added, so one of them must
		// supply the slash.
		String urlString = adMgr.getAdHostString() + offer.getImagePath();
		
		try {
			// A recycled row's earlier load is cancelled, so only this offer's image arrives.
			if (imageTask != null)
			{
				imageTask.cancel(true);
			}
			imageTask = new LoadImageAsyncTask(this);
			// The URL is built before execute, so a malformed one throws first: the new task never
			// runs and the image view keeps what it showed.
			imageTask.execute(new URL(urlString));
		} catch (MalformedURLException e) {
			Log.e("Belmetix SDK", "Error loading offer image", e);
		}
	}

	private void findViews() {
		
		PackageHelper pkgHelper = PackageHelper.getInstance();
		
		// getItemId returns -1 for an unknown name, so findViewById then yields null and later use
		// of that field fails.
		offerImage = (ImageView)findViewById(pkgHelper.getItemId("list_offer_image"));
		headerText = (TextView)findViewById(pkgHelper.getItemId("list_header_text"));
		checkbox = (CheckBox)findViewById(pkgHelper.getItemId("list_offer_checkbox"));
		bodyText = (TextView)findViewById(pkgHelper.getItemId("list_body_text"));
	}

	/* (non-Javadoc)
	 * @see com.belmetix.mobile.utilities.LoadImageAsyncTask.LoadImageAsyncDelegate#imageLoadCancelled()
	 */
	public void imageLoadCancelled() {
		//do nothing
	}

	/* (non-Javadoc)
	 * @see com.belmetix.mobile.utilities.LoadImageAsyncTask.LoadImageAsyncDelegate#imageLoaded(android.graphics.drawable.Drawable)
	 */
	public void imageLoaded(Drawable image) {
		// A null drawable, from a failed download or undecodable data, leaves the current image in
		// place.
		if (image != null)
		{
			offerImage.setImageDrawable(image);
		}
	}

	/* (non-Javadoc)
	 * @see com.belmetix.mobile.utilities.LoadImageAsyncTask.LoadImageAsyncDelegate#imageLoading()
	 */
	public void imageLoading() {
		//do nothing
	}

}
