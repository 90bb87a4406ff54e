package com.belmetix.mobile.sdk.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.belmetix.mobile.utilities.PackageHelper;
import com.belmetix.mobile.utilities.StringHelper;

/**
 * Lists count+1 policies: position 0 is the belmetix policy, then "Privacy Policy 1" to "Privacy
 * Policy count". For example, count 2 gives three rows.
 */
public class PrivacyPolicyListActivity extends ListActivity {
	private PackageHelper pkgHelper;
	private ArrayAdapter<String> adapter;
	private Button selectButton;
	private int currentUrl = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.pkgHelper = PackageHelper.getInstance();
		setupAdapter();
		setContentView(pkgHelper.getLayoutId("pflx_sdk_privacy_list"));
		setupViews();
	}
	
	private void setupAdapter() {
		StringHelper stringHelper = new StringHelper();
		
		Bundle bundle = getIntent().getExtras();
		// Requires extras; a missing "UrlCount" reads as 0, leaving only the belmetix entry.
		int count = bundle.getInt("UrlCount");
		this.currentUrl = bundle.getInt("CurrentUrl");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		
		// always add belmetix policy
		adapter.add(stringHelper.getString("belmetix_privacy_policy"));
		
		for (int i = 0; i < count; i++) {
			adapter.add("Privacy Policy " + Integer.toString(i + 1));
		}
		
		setListAdapter(adapter);
	}
	
	private void setupViews() {
		StringHelper stringHelper = new StringHelper();
		this.selectButton = (Button) findViewById(pkgHelper.getItemId("pflx_policy_list_select_button"));
		this.selectButton.setText(stringHelper.getString("select"));
		this.selectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (displaySelectedPolicy() == true) {
					finish();
				}
			}
		});
		
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Pre-checks the policy currently shown, using the same numbering as
		// PrivacyPolicyActivity.currentUrlIndex.
		getListView().setItemChecked(this.currentUrl, true);
	}
	
	/**
	 * Returns false when nothing is checked, so the select button leaves the list open. Position 0
	 * sends result 1, which can never be mistaken for RESULT_CANCELED.
	 */
	protected boolean displaySelectedPolicy() {
		boolean result = false;
		
		// the result code is the checked position plus one,
		// where position zero is the belmetix policy
		int index = getListView().getCheckedItemPosition();
		if (index != ListView.INVALID_POSITION) {
			setResult(index + 1);
			result = true;
		}
		
		return result;
	}
}
