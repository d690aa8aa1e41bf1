/*
 * Two callbacks, each receiving a SessionThreadModel together with an int position index.
 */
package com.galvevik.interfaces;

import com.galvevik.models.SessionThreadModel;

public interface OnSessionThreadListener {
  void updateUserTask(SessionThreadModel model,int possition);
    void updateProfileTask(SessionThreadModel model,int possition);
}
