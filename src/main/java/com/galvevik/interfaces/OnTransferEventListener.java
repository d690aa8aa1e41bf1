/*
 * Declares no methods, so implementing it adds a type but no obligations.
 */
package com.galvevik.interfaces;

public interface OnTransferEventListener {
}
