/*
 * Loads offers in the background. The args are a depth Integer, used only in the log message, a
 * base URL, and an AdView that may be null. It GETs the URL with Apache HttpClient, reads the body
 * as UTF-8 text and parses it as a JSON array. One Offer is built per element, and the AdView is
 * attached to each when given. The delegate hears offerLoading before the start, offerLoaded only
 * with a non-null array, and offerLoadCancelled on cancel.
 */
package com.belmetix.mobile.utilities;

import android.os.AsyncTask;
import android.util.Log;

import com.belmetix.mobile.models.Offer;
import com.belmetix.mobile.sdk.AdView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;

public class LoadOfferAsyncTask extends AsyncTask<Object, Void, Offer[]> {

	private LoadOfferAsyncDelegate delegate;
	
	public LoadOfferAsyncTask(LoadOfferAsyncDelegate delegate)
	{
		this.delegate = delegate;
	}
	
	@Override
	protected Offer[] doInBackground(Object... arg) {
		
		// A null first argument throws on unboxing; the request URL is baseUrl unchanged whatever
		// the depth.
		int depth = (Integer)arg[0];
		String baseUrl = (String)arg[1];
		AdView adView = (AdView)arg[2];
		
		Log.d("Belmetix SDK", "Loading " + Integer.toString(depth) + " offers from " + baseUrl);
		
		Offer[] offers = null;
		
		try {
			// fetch the offers
			InputStream is = fetch(baseUrl);
			
			// convert json to offer object
			JSONArray json = new JSONArray(PackageHelper.convertStreamToString(is));

			// manually instantiate any offers
			if (json.length() > 0)
			{
				// An empty array "[]" leaves offers null, which looks the same to the delegate as
				// a failure.
				offers = new Offer[json.length()];
				
				for (int i=0; i<json.length(); i++)
				{
					// optJSONObject returns null for an element that is not an object, and that
					// null goes straight into the Offer constructor.
					offers[i] = new Offer(json.optJSONObject(i));
					
					if (adView != null)
					{
						offers[i].setAdView(adView);
					}
				}
			}
			
		} catch (ClientProtocolException e) {
			Log.e("Belmetix SDK", "Unknown offer url protocol", e);
		} catch (IOException e) {
			Log.e("Belmetix SDK", "Error loading offers", e);
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error parsing offers", e);
		}
		
		
		// Null after any caught exception or an empty array; otherwise one Offer per JSON element,
		// in order.
		return offers;
	}
	
	private InputStream fetch(String urlString) throws ClientProtocolException, IOException {
		
		HttpParams httpParameters = new BasicHttpParams();
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);
		// The body is returned whatever the status code; convertStreamToString later reads and
		// closes it.
		return response.getEntity().getContent();		
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		delegate.offerLoading();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		delegate.offerLoadCancelled();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Offer[] offers) {
		// A null result produces no delegate callback at all, so failures and empty lists are
		// silent to the delegate.
		if (offers != null)
		{
			delegate.offerLoaded(offers);
		}
	}

	public interface LoadOfferAsyncDelegate
	{
		void offerLoading();
		void offerLoaded(Offer[] offers);
		void offerLoadCancelled();
	}
}
