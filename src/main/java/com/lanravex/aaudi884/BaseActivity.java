/*
 * Acts as the common base for the app's screens: each subclass gets a full-screen window without a
 * title. While appName is still empty, onCreate schedules a load of a raw settings file into
 * static fields that every screen then reads. The load runs on a daemon timer thread, so onCreate
 * returns before those fields are filled. Subclasses also get helpers to pick a background for the
 * current orientation, read a raw resource into a string, and show or hide an ad view from the
 * loaded ad code.
 */
package com.lanravex.aaudi884;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lanravex.aaudi884.Helper.Enumerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends Activity {
	/**
	 * These fields are shared by all screens for the life of the process. An empty appName is the
	 * sign that settings have not been loaded yet.
	 */
	public static String appName="",createdBy="", description="", url;
	public static int showAdds;
	public static boolean advertisementsShowed = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so subclasses have to call
        // super.onCreate before setting their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        if(BaseActivity.appName.compareTo("")==0){
        	Timer tim = new Timer("loading", true);
        	InitializeTimer tim_task = new InitializeTimer();
        	// A daemon timer with a start time of now runs the load once, at once, on its own
        	// thread.
        	tim.schedule(tim_task,Calendar.getInstance().getTime());
        }    
    }
	
	protected void setBackgroundPosition() {
		RelativeLayout linearLayout = (RelativeLayout)findViewById(R.id.mainContainer);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_rotated));
		else
			linearLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
	}
	
	private class InitializeTimer extends TimerTask{
		@Override
		public void run() {
			// Checked again because another screen's task may have filled the fields between
			// scheduling and running.
			if(BaseActivity.appName.compareTo("")==0)
				initializeSettings();
		}	
	}
	private void initializeSettings(){
		String fileContent = this.readTxt(R.raw.appsettings);
		// settings fields are separated by "|*|"
		String[] splitedFileContentElements = fileContent.split("\\|\\*\\|");
		// The file needs at least five fields with an integer second one. Fewer fields throw
		// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException, on the
		// timer thread.
		BaseActivity.appName = splitedFileContentElements[0];
		BaseActivity.showAdds = Integer.parseInt(splitedFileContentElements[1]);
		BaseActivity.createdBy = splitedFileContentElements[2];
		BaseActivity.description = splitedFileContentElements[3];
		BaseActivity.url = splitedFileContentElements[4];
	}
	
	/**
	 * Copies the resource one byte at a time and decodes the bytes with the platform default
	 * charset. After an IOException, whatever was read so far is returned.
	 */
	public String readTxt(int resourceId){
		InputStream inputStream = getResources().openRawResource(resourceId);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int i;
		try {
			i = inputStream.read();
			
			while (i != -1)
			{
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArrayOutputStream.toString();
	}
	
	public void setBanner(int bannerId){
	 	try{
	 		View banner =  findViewById(bannerId);
	 	
			// The ANY_ADS code hides the view and the two other listed codes show it. Any other
			// value leaves the visibility from the layout, and any exception, such as from a
			// missing view, is swallowed.
			if(BaseActivity.showAdds ==  Enumerator.Advertisements.ANY_ADS.getAdvertisementCode()) {
				banner.setVisibility(View.GONE);
			}else if(BaseActivity.showAdds == Enumerator.Advertisements.ONLY_SHOW_MOBCLIX.getAdvertisementCode() || BaseActivity.showAdds == Enumerator.Advertisements.SHOW_ADS.getAdvertisementCode()){
				banner.setVisibility(View.VISIBLE);
			}
		}catch(Exception ex){}	
	 }
}
