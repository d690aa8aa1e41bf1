/*
 * Callback contract passing a CertificationModel and its int position for retrying.
 */
package com.galvevik.interfaces;

import com.galvevik.models.CertificationModel;

public interface OnCertificationsEventListeners {
    void retryUpload(CertificationModel model,int position);


}
