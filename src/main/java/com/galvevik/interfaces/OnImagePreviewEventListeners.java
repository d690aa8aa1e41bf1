/*
 * Callback contract passing a CertificationFileModel and int position on image selection.
 */
package com.galvevik.interfaces;

import com.galvevik.models.CertificationFileModel;

public interface OnImagePreviewEventListeners {
    void OnImageSelectListener(CertificationFileModel  model,int position);;
}
