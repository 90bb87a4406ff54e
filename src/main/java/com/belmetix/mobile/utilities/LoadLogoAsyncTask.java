/*
 * Fetches an Ad's logo in the background. The args are the Ad and a base URL string; the logo path
 * is appended to the base. The decoded bitmap goes through ImageHelper.getRoundedCornerBitmap with
 * 7, and the drawable is stored on the Ad itself, which is then returned. Its delegate is its own
 * nested interface, separate from the same-named one in LoadImageAsyncTask.
 */
package com.belmetix.mobile.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import com.belmetix.mobile.models.Ad;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class LoadLogoAsyncTask extends AsyncTask<Object, Void, Ad> {

	private LoadImageAsyncDelegate delegate;
	
	public LoadLogoAsyncTask(LoadImageAsyncDelegate delegate)
	{
		this.delegate = delegate;
	}
	
	@Override
	protected Ad doInBackground(Object... args) {
		
		// The args must come in the order Ad then String; any other types throw
		// ClassCastException.
		Ad ad = (Ad)args[0];
		String baseUrl = (String)args[1];
		
		// Joined with no separator, so either the base or the path must supply the slash.
		String urlString = baseUrl + ad.getLogoPath();
		
		try {
			URL myUrl = new URL(urlString);
			InputStream stream = myUrl.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(new PatchInputStream(stream));
			stream.close();
			
			// An undecodable image still returns the ad, just without a new logo; only an
			// exception makes the result null.
			if (bitmap != null)
			{
				bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, 7);
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				ad.setLogo(drawable);
			}

			return ad;
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so its catch has to come
			// before the broader one.
			Log.e("Belmetix SDK", "Could not load image.", e);
		} catch (IOException e) {
			Log.e("Belmetix SDK", "Could not load image.", e);
		}

		// On any caught failure, logoLoaded receives null instead of the ad.
		return null;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		delegate.logoLoading();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		delegate.logoLoadCancelled();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Ad ad) {
		delegate.logoLoaded(ad);
	}

	public interface LoadImageAsyncDelegate
	{
		void logoLoading();
		void logoLoaded(Ad ad);
		void logoLoadCancelled();
	}
}
