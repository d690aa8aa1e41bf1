/*
 * Two callbacks, each receiving one SessionMessageModel: one for retry, one for read receipts.
 */
package com.galvevik.interfaces;

import com.galvevik.models.SessionMessageModel;

public interface OnSessionChatEventsHandler {
    void retryupload(SessionMessageModel model);

    void sendReadReciept(SessionMessageModel model);

}
