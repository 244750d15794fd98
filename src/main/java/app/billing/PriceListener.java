package app.billing;

import app.ralrorix.R;

import com.android.billingclient.api.SkuDetails;

import e.a.a.a.g;
import e.a.a.a.j;

import java.util.List;

public class PriceListener implements j {
    public final BillingManager manager;

    public void a(g result, List<SkuDetails> details) {
        // Any result.a other than 0, or a null or empty list, clears skuDetails and reports an
        // error instead of a price.
        if (result.a==0 && details!=null && details.size()>0) {
            // Only the first entry is used; any others are ignored.
            manager.skuDetails = details.get(0);
            String price = manager.skuDetails.b.optString("price");
            BillingManager.BillingListener[] listeners = manager.getListeners();
            for (BillingManager.BillingListener listener : listeners) {
                listener.onPriceLoaded(price);
            }
        } else {
            manager.skuDetails = null;
            manager.notifyError(manager.context.getString(R.string.purchase_product_not_loaded_error));
        }
    }

    public PriceListener(BillingManager manager) {
        this.manager = manager;
    }
}
