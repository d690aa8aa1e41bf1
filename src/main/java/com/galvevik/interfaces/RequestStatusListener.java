/*
 * Callback contract that hands a UserModel to its implementer on request status.
 */
package com.galvevik.interfaces;

import com.galvevik.models.UserModel;

public interface RequestStatusListener {
    void OnRequestStatus(UserModel model);
}
