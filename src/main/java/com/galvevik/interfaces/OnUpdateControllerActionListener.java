/*
 * Callback contract passing an int count and an InfectionModel for progress updates.
 */
package com.galvevik.interfaces;

import com.galvevik.models.InfectionModel;

public interface OnUpdateControllerActionListener {
    void updateinfectioncontrolleractionprogress(int count, InfectionModel model);
}
