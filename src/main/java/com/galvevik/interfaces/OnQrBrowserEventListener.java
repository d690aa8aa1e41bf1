/*
 * Callback contract passing a QRModel and int position for deletion.
 */
package com.galvevik.interfaces;

import com.galvevik.models.QRModel;

public interface OnQrBrowserEventListener {
   void deleteQRBrowser(QRModel model,int position);
}
