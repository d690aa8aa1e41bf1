// Stand-in for the OneSignal Android SDK 3.x (com.onesignal): see OneSignal.java for how a push is handed in.
// The app's subclass (the service declared with the intent action "com.onesignal.NotificationExtender") is
// created by OneSignal.handlePush for each received push, given the handing-in Context as its base context,
// and asked onNotificationProcessing. Its answer (true = the app handled it, do not display) changes nothing,
// since the stand-in displays no notification.
package com.onesignal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class NotificationExtenderService extends Service {
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    boolean process(Context base, OSNotificationReceivedResult receivedResult) {
        attachBaseContext(base);
        return onNotificationProcessing(receivedResult);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
