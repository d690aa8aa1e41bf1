/*
 * Handles an alarm broadcast by logging it and queueing an intent that targets dermservice through
 * jobService. jobService's worker later passes that intent to startService.
 */
package com.galvevik.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvevik.db.databaseconstants;
import com.galvevik.services.dermservice;
import com.galvevik.services.jobService;

public class AlarmReceiverLifeLog extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(databaseconstants.TAG, "Alarm for Life Log...");
		Intent serviceIntent = new Intent(context, dermservice.class);
		jobService.enqueueWork(context, serviceIntent);
		
	}

	
}
