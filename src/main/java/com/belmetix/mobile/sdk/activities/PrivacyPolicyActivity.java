/*
 * Shows a privacy policy in a WebView, starting with the URL in the launching intent's data. A
 * progress dialog is shown when each load starts and dismissed when the page finishes or the
 * activity is destroyed. Alternate URLs may come in the "PrivacyUrls" extra; when there are any,
 * an "other policies" button opens PrivacyPolicyListActivity for a result, passing the count and
 * the current choice. The result code encodes the choice, which is loaded and remembered in
 * currentUrlIndex so the list can check that row next time.
 */
package com.belmetix.mobile.sdk.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.belmetix.mobile.utilities.PackageHelper;
import com.belmetix.mobile.utilities.StringHelper;

public class PrivacyPolicyActivity extends Activity {

	private static final int SELECT_POLICY_REQUEST = 1;
	private WebView webView;
	private PackageHelper pkgHelper;
	private Button closeButton;
	private StringHelper stringHelper;
	private ProgressDialog progressDialog;
	/**
	 * 0 means the intent's data URL; k from 1 up means privacyUrls[k-1].
	 */
	private int currentUrlIndex = 0;
	private String[] privacyUrls;
	private Button otherPoliciesButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.pkgHelper = PackageHelper.getInstance();
		this.stringHelper = new StringHelper();
		
		this.setTitle(this.stringHelper.getString("privacy_policy_title"));
		setContentView(this.pkgHelper.getLayoutId("pflx_sdk_privacy_policy"));
		setupViews();
	}
	
	@Override
	protected void onDestroy() {
		// A page still loading leaves the dialog showing; its window goes with this activity.
		stopProgressDialog();
		super.onDestroy();
	}
	
	public String[] getPrivacyUrls() {
		return privacyUrls;
	}

	protected void displayPrivacyPolicy(String urlString) {
		startProgressDialog();
		this.webView.loadUrl(urlString);
	}

	private void startProgressDialog() {
		// One dialog is kept and shown again on each load instead of building a new one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			// Exceptions from dismiss are caught and dropped, so a failed dismiss never breaks
			// page completion or onDestroy.
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {
			}
		}
	}

	private void setupViews() {
		this.webView = (WebView) findViewById(pkgHelper.getItemId("pflx_privacy_policy_webview"));
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		
		this.webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				stopProgressDialog();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
			
		});
		
		// The first policy is loaded before the extras are read, so it never depends on
		// "PrivacyUrls".
		displayPrivacyPolicy(getIntent().getDataString());
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.privacyUrls = bundle.getStringArray("PrivacyUrls");
		}
		
		this.closeButton = (Button) findViewById(pkgHelper.getItemId("pflx_close_policies_button"));
		this.closeButton.setText(this.stringHelper.getString("close"));
		this.closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		this.otherPoliciesButton = (Button) findViewById(pkgHelper.getItemId("pflx_other_policies_button"));
		this.otherPoliciesButton.setText(this.stringHelper.getString("other_policies"));
		otherPoliciesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				launchPolicyListActivity();
			}
		});
		
		// Hide if there are no alternates
		if (privacyUrls == null || privacyUrls.length == 0) {
			otherPoliciesButton.setVisibility(View.GONE);
		}
	}

	protected void launchPolicyListActivity() {
		Intent intent = new Intent(this, PrivacyPolicyListActivity.class);
		// The button that leads here is hidden when privacyUrls is null or empty.
		intent.putExtra("UrlCount", this.privacyUrls.length);
		intent.putExtra("CurrentUrl", this.currentUrlIndex);
		startActivityForResult(intent, SELECT_POLICY_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// RESULT_CANCELED (0) and RESULT_OK (-1) are skipped. The list returns its checked
		// position plus one, so position 0 gives code 1, index 0 and the intent URL, and position
		// 2 gives code 3, index 2 and privacyUrls[1].
		if (requestCode == SELECT_POLICY_REQUEST && resultCode != RESULT_CANCELED && resultCode != RESULT_OK) {
			int index = resultCode - 1;
			
			if (index == 0) {
				// just load the data string from the intent
				displayPrivacyPolicy(getIntent().getDataString());
			}
			else if (index < privacyUrls.length + 1) {
				// result code is the index into the url list plus one because zero means 'cancelled'
				displayPrivacyPolicy(privacyUrls[index-1]);
			}
			
			this.currentUrlIndex = index;
		}
	}	
}
