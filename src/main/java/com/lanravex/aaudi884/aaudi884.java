package com.lanravex.aaudi884;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class aaudi884 extends BaseActivity {
	private Timer timer;
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   	// The title feature must be requested before setContentView, or Android throws.
	   	requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	setContentView(R.layout.main);
	   	
	   	setBackgroundPosition();
		
	   	// Show the loading screen for one second, then move on
		timer = new Timer("loading", true); 
		LoadingTimer task = new LoadingTimer();
	
		// Fire time is the current time plus 1000 ms.
		long milis = Calendar.getInstance().getTime().getTime()+1*1000;
	
		Date when = new Date(milis);
    	// The timer thread is a daemon, so it does not keep the process alive, and initialize runs
    	// on that thread, not the UI thread.
    	timer.schedule(task, when);
	}

	/**
	 * A screen left, or recreated on rotation, during the loading second opens nothing: only the
	 * live one moves on.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	private class LoadingTimer extends TimerTask {
		@Override
		public void run() {
			
			initialize();
		}
	};
	
	private String readAcceptEula(){
		String eulaResult = "";
		try{
			InputStream instream = openFileInput(Eula.acceptFileName);
			if(instream !=null){
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				eulaResult = buffreader.readLine();
			}
			instream.close();
		}
		catch(Exception ex){
			// A missing or unreadable file counts as not accepted.
			eulaResult = "";
		}
		return eulaResult;
	}
	private void initialize() {
		
		Intent i;
		//if the eula has not been accepted, we will launch eula activity, otherwise, we display home activity.
		if("true".equals(readAcceptEula())){
			// Only the exact text "true" skips the EULA; an empty file gives null here.
			i = new Intent(this, Home.class);
		}
		else{
        
			i = new Intent(this, Eula.class);	
		}
		startActivity(i);							
		// Finishing keeps the loading screen off the back stack.
		finish();	
	}

}
