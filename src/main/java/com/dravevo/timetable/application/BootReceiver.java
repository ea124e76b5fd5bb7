/*
 * On each broadcast it receives, the receiver asks the TableApp application object to schedule its
 * job.
 */
package com.dravevo.timetable.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any exception from the cast or the scheduling call is dropped, so the receiver returns
		// normally.
		try {
			TableApp app = (TableApp) context.getApplicationContext();
			app.scheduleJob();
		} catch (Exception e) {}
	}//method

}//class
