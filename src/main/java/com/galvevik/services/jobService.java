/*
 * Queues intents under one fixed job id and, as each is handled, starts the service that the
 * intent names.
 */
package com.galvevik.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class jobService extends JobIntentService {

	public static final int DERM_SERVICE_JOB_ID = 1;

	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, jobService.class, DERM_SERVICE_JOB_ID, work);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		startService(intent);
	}

}
