/*
 * Callback that hands a confirmed BuyRequest to the implementing listener.
 */
package daog.cc.cebutres.Interfaces;

import daog.cc.cebutres.Models.BuyRequest;

public interface OnBuyRequestItemConfirmDelegate {
    void onBuyRequestItemConfirmed(BuyRequest buyRequest);
}
