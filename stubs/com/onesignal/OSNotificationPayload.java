// Stand-in for the OneSignal Android SDK 3.x (com.onesignal): see OneSignal.java for how a push is handed in.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}
