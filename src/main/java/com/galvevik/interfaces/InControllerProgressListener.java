/*
 * Callback contract reporting progress as a single int named percent.
 */
package com.galvevik.interfaces;

public interface InControllerProgressListener {
    void updateProgress(int percent);
}
