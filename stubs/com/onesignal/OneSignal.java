// Stand-in for the OneSignal Android SDK 3.x (com.onesignal): a plain push service kept in this process.
// Tags (sendTag/deleteTag) and the synced e-mail are kept in memory in the public static fields below.
// The stand-in shows nothing in the notification shade (the in-focus display option is accepted and ignored).
//
// Entry point for a push: OneSignal.handlePush(Context context, JSONObject payload, boolean opened)
//   payload: {"title":"..", "body":"..", "additionalData":{...}, "androidNotificationId":<int, optional>}
//   (without "androidNotificationId" a new id is taken from a counter).
//   opened == false (a push arrives): the app's NotificationExtenderService subclass, found through the
//     manifest service with intent action "com.onesignal.NotificationExtender", is created with `context` as
//     its base context and gets onNotificationProcessing; then the NotificationReceivedHandler registered by
//     the last init() gets notificationReceived.
//   opened == true (the user taps the push): the NotificationOpenedHandler registered by the last init() gets
//     notificationOpened with action type Opened.
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class OneSignal {
    public static final Map<String, String> tags = new ConcurrentHashMap<>();
    public static volatile String syncedEmail;

    private static final AtomicInteger nextNotificationId = new AtomicInteger(1);
    private static volatile NotificationReceivedHandler receivedHandler;
    private static volatile NotificationOpenedHandler openedHandler;

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private NotificationReceivedHandler received;
        private NotificationOpenedHandler opened;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public void init() {
            receivedHandler = received;
            openedHandler = opened;
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        if (value == null) tags.remove(key);
        else tags.put(key, value);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
    }

    public static void syncHashedEmail(String email) {
        syncedEmail = email;
    }

    public static void handlePush(Context context, JSONObject payload, boolean opened) {
        OSNotificationPayload p = new OSNotificationPayload();
        p.title = payload.optString("title", null);
        p.body = payload.optString("body", null);
        p.additionalData = payload.optJSONObject("additionalData");
        OSNotification notification = new OSNotification();
        notification.payload = p;
        notification.androidNotificationId = payload.has("androidNotificationId")
                ? payload.optInt("androidNotificationId") : nextNotificationId.getAndIncrement();

        if (opened) {
            NotificationOpenedHandler handler = openedHandler;
            if (handler != null) {
                OSNotificationOpenResult result = new OSNotificationOpenResult();
                result.notification = notification;
                result.action = new OSNotificationAction();
                result.action.type = OSNotificationAction.ActionType.Opened;
                handler.notificationOpened(result);
            }
            return;
        }

        Intent intent = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (!services.isEmpty()) {
            try {
                NotificationExtenderService extender = (NotificationExtenderService)
                        Class.forName(services.get(0).serviceInfo.name).getDeclaredConstructor().newInstance();
                OSNotificationReceivedResult received = new OSNotificationReceivedResult();
                received.payload = p;
                extender.process(context, received);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NotificationReceivedHandler handler = receivedHandler;
        if (handler != null) handler.notificationReceived(notification);
    }
}
