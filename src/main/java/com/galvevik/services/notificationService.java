/*
 * Runs when a push notification arrives: it always queues a start of dermservice through
 * jobService, then decides whether the notification counts as handled.
 */
package com.galvevik.services;

import android.content.Intent;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;

public class notificationService extends NotificationExtenderService {
	@Override
	protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
		Intent serviceIntent = new Intent(this, dermservice.class);
		jobService.enqueueWork(this, serviceIntent);

		JSONObject data = receivedResult.payload.additionalData;
		if(data != null) {
			String notificationType = data.optString("type", null);
			// Returns true only when type equals "new_message", ignoring case; a missing type
			// gives null and therefore false.
			return "new_message".equalsIgnoreCase(notificationType);
		} else {
			return false;
		}
	}
}
