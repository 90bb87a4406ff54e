/*
 * Sends a single HTTP GET to a URL on a background thread and logs whether it succeeded. No result
 * or callback reaches the caller.
 */
package com.belmetix.mobile.utilities;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class PostAnalyticsUrlTask extends AsyncTask<String, Void, Integer> {
	@Override
	protected Integer doInBackground(String... params) {
		// Only the first parameter is used, and extra parameters are ignored. The returned 0 does
		// not depend on the outcome.
		sendPost(params[0]);
		return(0);		
	}
	
	private int sendPost(String urlString) {
		HttpParams httpParams = new BasicHttpParams();
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpget = new HttpGet(urlString);
		try {
			// The response is discarded, and network errors are logged and swallowed.
			httpClient.execute(httpget);
			Log.d("Offers SDK", "Posted analytics to " + urlString);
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

}
