/*
 * Downloads one image on a background thread and decodes it into a bitmap. The bitmap goes through
 * ImageHelper.getRoundedCornerBitmap with 8 and is wrapped in a BitmapDrawable. On the UI thread,
 * the delegate is told before the start, then given the result, or told of cancellation instead.
 */
package com.belmetix.mobile.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LoadImageAsyncTask extends AsyncTask<URL, Void, Drawable> {

	private LoadImageAsyncDelegate delegate;
	
	public LoadImageAsyncTask(LoadImageAsyncDelegate delegate)
	{
		this.delegate = delegate;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Drawable doInBackground(URL... args) {
		
		// Only the first URL is used; calling execute with no argument throws
		// ArrayIndexOutOfBoundsException here.
		URL url = args[0];
		Drawable drawable = null;
		
		try {
			InputStream stream = url.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(new PatchInputStream(stream));
			stream.close();
			
			// decodeStream returns null for data that is not a decodable image, and then null is
			// delivered.
			if (bitmap != null)
			{
				bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, 8);
				drawable = new BitmapDrawable(bitmap);
			}
		} catch (IOException e) {
			Log.e("Belmetix SDK", "Error loading file", e);
		}
		
		// Stays null after an I/O failure or an undecodable image, and imageLoaded then receives
		// null.
		return drawable;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		delegate.imageLoadCancelled();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Drawable result) {

		// After a cancel, AsyncTask calls onCancelled instead of this method, so the delegate gets
		// one or the other.
		delegate.imageLoaded(result);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		delegate.imageLoading();
		
	}

	public interface LoadImageAsyncDelegate
	{
		void imageLoading();
		void imageLoaded(Drawable drawable);
		void imageLoadCancelled();
	}
}
