// Stand-in for the Google Play Billing Library client (com.android.billingclient.api.BillingClient):
// a store that sells one in-app product and holds no purchase. Its purchase flow ends without a
// purchase (USER_CANCELED); a purchase exists only when a test adds one with addPurchase. Every
// answer is delivered on the main looper, as the library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONException;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** The store's product list. */
    private static final String[] PRODUCTS = {
            "{\"productId\":\"app.ralrorix.adfree\",\"type\":\"inapp\",\"price\":\"$1.99\","
                    + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\","
                    + "\"title\":\"Remove ads\",\"description\":\"Removes all ads.\"}"
    };

    /** The purchases the store holds for the device's account. */
    private static final List<Purchase> purchases = new ArrayList<>();

    /** For tests: the store holds this purchase from now on. */
    public static void addPurchase(String originalJson, String signature) throws JSONException {
        synchronized (purchases) {
            purchases.add(new Purchase(originalJson, signature));
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, unlike the library, whose build throws when no valid context is
     * given.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener and without enablePendingPurchases, which does nothing here;
         * the library's build throws for a missing listener and for pending purchases not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        final List<Purchase> result = new ArrayList<>();
        if (ready && SkuType.INAPP.equals(skuType)) {
            synchronized (purchases) {
                result.addAll(purchases);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(code), result);
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        final List<SkuDetails> result = ready ? new ArrayList<SkuDetails>() : null;
        if (ready) {
            for (String json : PRODUCTS) {
                SkuDetails details;
                try {
                    details = new SkuDetails(json);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                    result.add(details);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(code), result);
            }
        });
    }

    /**
     * The store's purchase screen is left without buying: the listener gets USER_CANCELED, or
     * ITEM_ALREADY_OWNED when the store holds a purchase of the product.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen appears, while the library shows the
        // store's purchase screen over that activity.
        final int code;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else if (holds(purchase -> purchase.getSkus().contains(params.skuDetails.getSku()))) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else {
            code = BillingResponseCode.USER_CANCELED;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code), null);
            }
        });
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * An OK answer leaves the held purchase's acknowledged flag as it was, unlike the store, which
     * records the acknowledgement.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else if (TextUtils.isEmpty(params.getPurchaseToken())) {
            code = BillingResponseCode.DEVELOPER_ERROR;
        } else if (!holds(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()))) {
            code = BillingResponseCode.ITEM_NOT_OWNED;
        } else {
            code = BillingResponseCode.OK;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }

    /** Whether the store holds a purchase that passes the test. */
    private static boolean holds(Predicate<Purchase> test) {
        synchronized (purchases) {
            for (Purchase purchase : purchases) {
                if (test.test(purchase)) return true;
            }
        }
        return false;
    }
}
