/*
 * Callback contract passing an int id and a SessionThreadModel to share.
 */
package com.galvevik.interfaces;

import com.galvevik.models.SessionThreadModel;

public interface OnShareClickListener {
    void share(int id, SessionThreadModel model);
}
