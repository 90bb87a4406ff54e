/*
 * Sends an accepted offer to a server as a background HTTP GET and reports progress to a delegate.
 * Execute with three arguments in this order: the base URL string, the Offer and the AdManager.
 * onPreExecute calls offerPosting first. doInBackground then appends the manager's registration
 * entries and the offer's ids to the URL's query and sends the request through sendPost. Finally
 * offerPosted runs with the result, or offerPostCancelled runs if the task was cancelled.
 */
package com.belmetix.mobile.utilities;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.belmetix.mobile.models.Offer;
import com.belmetix.mobile.sdk.AdManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class PostAcceptedOfferAsyncTask extends AsyncTask<Object, Void, Integer> {

	/**
	 * AsyncTask invokes these callbacks on the UI thread, so implementations may touch views.
	 */
	public interface PostAcceptedOfferDelegate {
		public void offerPosting();
		public void offerPosted(int deviceId);
		public void offerPostCancelled();
	}
	
	private PostAcceptedOfferDelegate delegate;
	
	public PostAcceptedOfferAsyncTask(PostAcceptedOfferDelegate delegate) {
		this.delegate = delegate;
	}
	
	@Override
	protected void onCancelled() {
		// When the task is cancelled this runs instead of onPostExecute, so the delegate gets
		// exactly one of the two end callbacks.
		delegate.offerPostCancelled();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Both return paths in doInBackground yield 0, so the delegate always receives 0 here.
		delegate.offerPosted(result);
	}

	@Override
	protected void onPreExecute() {
		delegate.offerPosting();
	}

	@Override
	protected Integer doInBackground(Object... args) {
		// A wrong argument type throws ClassCastException, and fewer than three arguments throws
		// ArrayIndexOutOfBoundsException, both on the worker thread.
		String urlString = (String)args[0];
		Offer offer = (Offer)args[1];
		AdManager adMgr = (AdManager)args[2];
		
		// With a null offer no request is sent, but offerPosted still runs with 0.
		if (offer == null) {
			return(0);
		}
		
		Uri postUrl = Uri.parse(urlString);
		Uri.Builder builder = postUrl.buildUpon();
		
		// Registration entries come first, in the iterator's order, ahead of the offer fields.
		Iterator<String> iter = adMgr.getRegistrationKeysIterator();
		while (iter.hasNext()) {
			String key = iter.next();
			builder.appendQueryParameter(key, adMgr.getRegistrationData(key));
		}
		// appendQueryParameter encodes each value, so ids and the sub-source id need no escaping
		// here.
		builder.appendQueryParameter("pontiflexdealid", Integer.toString(offer.getDealId()))
		.appendQueryParameter("pflexoid", Integer.toString(offer.getOid()))
		.appendQueryParameter("pflexcrid", Integer.toString(offer.getCreativeId()))
		.appendQueryParameter("pflexsubsrcid", adMgr.getAppInfo().getSubSourceId());
		
		Uri handsetPostUrl = builder.build();
		return(sendPost(handsetPostUrl));
	}
	
	private int sendPost(Uri handsetPostUrl) {
		HttpParams params = new BasicHttpParams();
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		HttpGet httpget = new HttpGet(handsetPostUrl.toString());
		try {
			// Neither the response body nor its status code is inspected.
			httpClient.execute(httpget);
			Log.d("Offers SDK", "Posted offer to " + handsetPostUrl.toString());
		} catch (ClientProtocolException e) {
			Log.e("Offers SDK", "Unknow offer post client protocol", e);
		} catch (IOException e) {
			Log.e("Offers SDK", "Error posting selected offers", e);
		} finally {
			// Releases the connection, whether or not the response was read.
			httpClient.getConnectionManager().shutdown();
		}
		return(0);
	}

	private String convertStreamToString(InputStream is) {
		StringBuffer out = new StringBuffer();
		byte[] b = new byte[4096];
		try {
			try {
				for (int n; (n = is.read(b, 0, 4096)) != -1;) {
					out.append(new String(b, 0, n));
				}

			} catch (IOException e) {
				Log.e("Offers SDK", "IO Exception reading input stream",
						e);
			}
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e("Offers SDK", "IO Exception closing input stream",
						e);
			}
		}
		return out.toString();
	}
	
}
