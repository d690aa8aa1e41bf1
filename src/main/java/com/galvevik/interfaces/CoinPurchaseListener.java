/*
 * Callback contract that passes a selected CoinPurchaseBundle to its implementer.
 */
package com.galvevik.interfaces;

import com.galvevik.models.CoinPurchaseBundle;

public interface CoinPurchaseListener {
    void OnPurchaseSelected(CoinPurchaseBundle bundle);
}
