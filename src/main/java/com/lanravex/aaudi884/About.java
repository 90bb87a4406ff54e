/*
 * Fills an information screen from the settings that BaseActivity keeps in static fields, putting
 * the name, description and author into text views. One image button opens a system share chooser.
 * Another opens the configured web address, or is removed from the layout when there is none.
 */
package com.lanravex.aaudi884;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class About extends BaseActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        this.initialize();
    }
	private void initialize(){
		setBackgroundPosition();
		this.setBanner(R.id.advertising_banner_view);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(BaseActivity.appName);
		TextView description=(TextView)findViewById(R.id.description); 
		description.setText(BaseActivity.description);
		TextView createdBy=(TextView)findViewById(R.id.createdBy); 
		createdBy.setText(BaseActivity.createdBy);
		
		ImageView tell_a_friend_share = (ImageView)findViewById(R.id.about_tell_a_friend);
		tell_a_friend_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				About.this.share();
			}
		});
		
		ImageView buttonUrl = (ImageView)findViewById(R.id.about_url);
		// A null or empty url gets no click listener, and GONE also frees the button's space in
		// the layout.
		if(BaseActivity.url!=null && BaseActivity.url.compareTo("")!=0){
			buttonUrl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					About.this.openInBrowser(BaseActivity.url);
				}
			});
		}else{
			buttonUrl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Passes the string to Uri.parse as it stands, so the address needs its own scheme for an
	 * ACTION_VIEW handler to match it.
	 */
	private void openInBrowser(String webPageToOpen){
		Intent i = new Intent(Intent.ACTION_VIEW); 
		i.setData(Uri.parse(webPageToOpen)); 
		startActivity(i); 
	}
	
	/**
	 * Sends plain text with the app name as title and subject and the recommend string as body.
	 * The chooser wrapper makes the user pick a target app each time.
	 */
	private void share(){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);        
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, BaseActivity.appName);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, BaseActivity.appName);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.recommend));
        About.this.startActivity(Intent.createChooser(shareIntent, "Share options"));
	}
}
