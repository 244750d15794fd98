/*
 * Handles the answer to a SKU details query for a BillingManager. It stores the first entry on the
 * manager and sends that entry's formatted price to every registered listener.
 */
package app.billing;

import app.ralrorix.R;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class PriceListener implements SkuDetailsResponseListener {
    public final BillingManager manager;

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
        // Any response code other than 0, or a null or empty list, clears skuDetails and reports an
        // error instead of a price.
        if (result.getResponseCode()==0 && details!=null && details.size()>0) {
            // Only the first entry is used; any further entries are ignored.
            manager.skuDetails = details.get(0);
            String price = manager.skuDetails.getPrice();
            BillingManager.BillingListener[] listeners = manager.getListeners();
            for (BillingManager.BillingListener listener : listeners) {
                listener.onPriceReceived(price);
            }
        } else {
            manager.skuDetails = null;
            // manager.context must still be set here, or the message lookup fails.
            manager.notifyError(manager.context.getString(R.string.purchase_product_not_loaded_error));
        }
    }

    public PriceListener(BillingManager manager) {
        this.manager = manager;
    }
}
