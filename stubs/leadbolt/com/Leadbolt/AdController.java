package com.Leadbolt;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Leadbolt ad library, an outside ad service that cannot be had here. It keeps
 * only the members the app calls: each request is logged with its section id and no ad is shown.
 */
public class AdController {

	private String sectionId;

	public AdController(Context context, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadNotification() {
		Log.i("Leadbolt", "notification ad requested for section " + sectionId);
	}

	public void loadIcon() {
		Log.i("Leadbolt", "icon ad requested for section " + sectionId);
	}
}
