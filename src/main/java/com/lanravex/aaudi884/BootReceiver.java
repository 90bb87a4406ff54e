/*
 * Handles any broadcast it receives by asking AdController to load a notification with the
 * supplied context.
 */
package com.lanravex.aaudi884;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Leadbolt.AdController;

public class BootReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		AdController notificationController = new AdController(context, "YOUR_NOTIFICATION_SECTION_ID");
		notificationController.loadNotification();
	}
}
