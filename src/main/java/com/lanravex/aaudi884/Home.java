/*
 * Serves as the main menu: it titles the screen with the app name and sends each of three
 * difficulty labels to PuzzleView with its level name, plus a button for About. On creation it may
 * start a multi-offer ad activity, at most once per process, when the ad code is SHOW_ADS. It also
 * requests a notification ad at once and schedules an icon ad thirty seconds later on the UI
 * thread.
 */
package com.lanravex.aaudi884;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Leadbolt.AdController;
import com.lanravex.aaudi884.Helper.Enumerator;
import com.belmetix.mobile.sdk.AdManagerFactory;
import com.belmetix.mobile.sdk.IAdManager;

import java.util.Timer;
import java.util.TimerTask;

public class Home extends BaseActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.home);
        initialize();
        
        AdController notificationController = new AdController(getApplicationContext(), "YOUR_NOTIFICATION_SECTION_ID"); 
		notificationController.loadNotification();
		
		Timer iconAdTimer = new Timer();
		// This is a one-shot task after 30000 ms, that is 30 seconds.
		iconAdTimer.schedule(new LoadIconAdTask(), 30000);
    }
	private class LoadIconAdTask extends TimerTask {
		public void run() {
		    // A TimerTask runs on the timer's own thread, so the ad call is posted to the UI
		    // thread.
		    runOnUiThread(new Runnable() {
		        public void run() {
		        	AdController iconController = new AdController(getApplicationContext(),"YOUR_ICON_SECTION_ID");
		        	iconController.loadIcon();
		        }
		    });
		}
	};
	private void initialize(){
		setBackgroundPosition();	
		// advertisementsShowed is static, so a second Home created in the same process skips the
		// offer screen.
		if(BaseActivity.showAdds ==  Enumerator.Advertisements.SHOW_ADS.getAdvertisementCode() && !BaseActivity.advertisementsShowed){
			IAdManager adManager= AdManagerFactory.createInstance(getApplication());
			adManager.startMultiOfferActivity();
			BaseActivity.advertisementsShowed = true;
		}
		
        this.showView();
    }
	private void showPuzzleOnLevel(String level){ 
        Intent intent = new Intent(this, PuzzleView.class);
        // The level travels as the enum constant's name, which PuzzleView compares with the same
        // names to pick a tile count.
        intent.putExtra("level", level);
        startActivity(intent);
	 }
	private void showView(){
		// Unlike the other screens, this one drives the rectangle ad view, not the banner view.
		this.setBanner(R.id.advertising_rectangle_view);
		TextView txtTitle = (TextView)findViewById(R.id.title);  
        txtTitle.setText(BaseActivity.appName);
        TextView easy_level = (TextView)findViewById(R.id.level_easy);  
        easy_level.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Home.this.showPuzzleOnLevel(Enumerator.PuzzleLevels.EASY.name());
			}
		});
        TextView medium_level = (TextView)findViewById(R.id.level_medium);  
        medium_level.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Home.this.showPuzzleOnLevel(Enumerator.PuzzleLevels.MEDIUM.name());
			}
		});
        TextView hard_level = (TextView)findViewById(R.id.level_hard);  
        hard_level.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Home.this.showPuzzleOnLevel(Enumerator.PuzzleLevels.HARD.name());
			}
		});
        ImageView aboutButton = (ImageView) findViewById(R.id.about);
        aboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent aboutIntent = new Intent(Home.this, About.class);
				startActivity(aboutIntent);
			}
		});	
	}
}
