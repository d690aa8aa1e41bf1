// Stand-in for the OneSignal Android SDK 3.x (com.onesignal): see OneSignal.java for how a push is handed in.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
