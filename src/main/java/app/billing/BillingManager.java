/*
 * Keeps one shared record of whether the ad-free item is owned, and updates it from Play Billing
 * callbacks. setupListener, onPurchasesUpdated and queryPurchases all feed purchase lists into
 * handlePurchases. That method checks each ad-free purchase's SHA1withRSA signature against an
 * embedded key, sends unacknowledged purchases to acknowledgeListener, and sets purchased. Events
 * reach the registered BillingListeners through a snapshot of the listener list. The public
 * context and billingClient fields are used on these paths without null checks, so they must be
 * set before the callbacks run; endConnection clears both.
 */
package app.billing;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import app.ralrorix.R;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared billing state: tracks whether the ad-free item is owned and passes ad-removal, error and
 * price events to registered listeners.
 */
public class BillingManager implements PurchasesUpdatedListener {
    public static final String TAG = "d.a.c.b";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BillingManager getInstance() {
        if (instance==null) instance = new BillingManager();
        return instance;
    }

    public static BillingManager instance = null;
    /**
     * Guarded by synchronizing on the list itself; addListener keeps the entries unique.
     */
    public final ArrayList<BillingListener> listeners = new ArrayList<>();
    /**
     * Set by PriceListener to the first SKU details entry, or to null when that lookup fails.
     */
    public SkuDetails skuDetails;
    /**
     * Used only to look up message strings for errors; endConnection sets it to null.
     */
    public Context context;
    /**
     * Set true by a verified, acknowledged ad-free purchase or by a successful acknowledgement.
     * Set false by an invalid signature or by a pending or state-0 purchase. While it is true,
     * queryPurchases does nothing.
     */
    public boolean purchased;
    public BillingClient billingClient;
    public final BillingClientStateListener setupListener = new BillingClientStateListener() {
        public void onBillingSetupFinished(BillingResult result) {
            // Only when the response code is 0, this looks up existing purchases and then reports
            // the current purchased flag.
            if (result.getResponseCode()==0) {
                // queryPurchasesAsync returns at once, so the next line reports purchased as it
                // stood before the query answers. handlePurchases may change the flag later but
                // sends no ad-removal event of its own.
                queryPurchases();
                notifyPurchaseState(purchased);
            }
        }
    };

    /**
     * Completes the acknowledgement that handlePurchases starts for a verified purchase that was
     * not yet acknowledged.
     */
    public final AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult result) {
            // Any other response code leaves purchased unchanged and notifies no listener.
            if (result.getResponseCode()==0) {
                purchased = true;
                notifyPurchaseState(true);
            }
        }
    };

    /**
     * Checks signature as an RSA PKCS#1 v1.5 signature over the SHA-1 digest of signedData. A
     * mismatch returns false, while an unusable key or a malformed signature may throw instead.
     */
    public static boolean verifySignature(PublicKey publicKey,final byte[] signedData, final byte[] signature) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        final Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(publicKey);
        sig.update(signedData);
        return sig.verify(signature);
    }

    /**
     * Decodes the embedded Base64 text as an X.509 SubjectPublicKeyInfo and builds an RSA key from
     * it; the key is rebuilt on every call.
     */
    public static PublicKey getPublicKey() throws InvalidKeySpecException, NoSuchAlgorithmException {
        String base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3ci/Eyc4pEeiQlkdUsDSGIvW1ynpjHm2YT95N256DR7NNGieVLQulXElVsHn1b3VMAf4mScKJVZjqA69bD1VXzOIQ+N8fdoRT4QjVf9BG1O3mlHFFhIraV3EvNlNMSwrSxszzvx1bStITAI4mbnSAc18wGqiIBKOWuD+Me8mBfYdu0kx6EJCKAGf7EdJRGlR3tS6YMPIwl6tUIZ4oYgl2h7BWWCkYhkB8T46RT3yMjfdiq0cFbEf2shbUTdh+L/fsy/QWrmHrYdW4G56HBcktO29PvZYOnSVxD4axuOFFQXw0ymRUtJIv9deXpHFCZ5K3lCfzLO7LMxgDwNz0PnrjwIDAQAB";
        byte[] decodedKey = Base64.decode(base64Key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
    }

    /**
     * Reports errors by code, applies successful purchases, and then always reports ad removal with
     * the current purchased flag.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result,List<Purchase> purchases) {
        int code = result.getResponseCode();
        if (code!=0) {
            // Codes 1, 2 and 4 are not reported
            if (code!=1 && code!=2 && code!=4) {
                // Code 7 is reported with the already-owned message, and purchases are then
                // queried again so handlePurchases can see the owned item. If purchased is already
                // true, that query is skipped.
                if (code==7) {
                    notifyError(context.getString(R.string.purchase_item_already_owned));
                    queryPurchases();
                } else {
                    // The format string receives the numeric response code.
                    notifyError(String.format(context.getString(R.string.purchase_other_error),result.getResponseCode()));
                }
            }
        } else if (purchases!=null) {
            // Only a code-0 result with a non-null list reaches handlePurchases; a null list goes
            // straight to the notification below.
            handlePurchases(purchases);
        }
        // Runs after the error paths and the success path alike. When handlePurchases only started
        // an acknowledgement, this reports the flag before that acknowledgement answers.
        notifyPurchaseState(purchased);
    }

    /**
     * Only purchases listing app.ralrorix.adfree change state. A later match overwrites
     * purchased as set by an earlier one.
     */
    public final void handlePurchases(List<Purchase> purchases) {
        // For example, an acknowledged ad-free purchase in state 1 with a valid signature sets
        // purchased to true. The same purchase, not yet acknowledged, only starts an
        // acknowledgement and leaves purchased as it was. Purchases listing other skus are passed
        // over.
        for (Purchase purchase: purchases) {
            // The signature covers exactly these JSON bytes, which getBytes converts using the
            // platform default charset.
            String signedData = purchase.getOriginalJson();
            String signatureBase64 = purchase.getSignature();
            // Product ids are read from the purchase JSON
            ArrayList<String> skuList = purchase.getSkus();
            for (String sku : skuList) {
                if (sku.equals("app.ralrorix.adfree")) {
                    // A stored state of 4 means pending (2), anything else purchased (1)
                    int state = purchase.getPurchaseState();
                    switch (state) {
                        case 1: {
                            // Stays false if any step below throws, so a key or decoding failure
                            // is treated like a bad signature.
                            boolean signatureValid = false;
                            try {
                                signatureValid = verifySignature(getPublicKey(),signedData.getBytes(),Base64.decode(signatureBase64, Base64.DEFAULT));
                            } catch (NoSuchAlgorithmException e) {
                                Log.e(TAG, "verifyValidSignature throws NoSuchAlgorithmException with message \"" + e.getMessage() + "\"");
                            } catch (InvalidKeySpecException e) {
                                Log.e(TAG, "verifyValidSignature throws InvalidKeySpecException with message \"" + e.getMessage() + "\"");
                            } catch (InvalidKeyException e) {
                                Log.e(TAG, "verifyValidSignature throws InvalidKeyException with message \"" + e.getMessage() + "\"");
                            } catch (SignatureException e) {
                                Log.e(TAG, "verifyValidSignature throws SignatureException with message \"" + e.getMessage() + "\"");
                            } catch (Exception e) {
                                // Also catches unchecked exceptions, such as
                                // IllegalArgumentException from Base64.decode on malformed input.
                                Log.e(TAG, "verifyValidSignature throws Exception with message \"" + e.getMessage() + "\"");
                            }
                            if (signatureValid) {
                                // Acknowledge the purchase if that was not done yet
                                if (!purchase.isAcknowledged()) {
                                    // Prefers token and falls back to purchaseToken. With both
                                    // missing the result is an empty string, which the client
                                    // answers with an error code.
                                    String token = purchase.getPurchaseToken();
                                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                                    // Every result goes to acknowledgeListener, which sets
                                    // purchased only when the response code is 0.
                                    billingClient.acknowledgePurchase(params, acknowledgeListener);
                                    // Skips setting purchased here; acknowledgeListener sets it
                                    // once the acknowledgement succeeds.
                                    continue;
                                }
                                purchased = true;
                            } else {
                                // An invalid signature clears purchased even if an earlier
                                // purchase in the same list had set it.
                                purchased = false;
                                notifyError(context.getString(R.string.purchase_other_error));
                            }
                            // Inside the switch, continue moves to the next sku of the same
                            // purchase, not to the next purchase.
                            continue;
                        }
                        case 2: {
                            // A pending purchase does not count as owned and is reported with the
                            // pending message.
                            purchased = false;
                            notifyError(context.getString(R.string.purchase_pending));
                            continue;
                        }
                        case 0: {
                            purchased = false;
                            notifyError(context.getString(R.string.purchase_unknown));
                            continue;
                        }
                        // Any other state leaves purchased unchanged and notifies no listener.
                        default: {
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears context first, then ends and drops the client. Listeners, purchased and skuDetails
     * are kept, so a new context and client must be assigned before billing is used again.
     */
    public void endConnection() {
        context = null;
        BillingClient client = billingClient;
        if (client!=null) {
            client.endConnection();
            billingClient = null;
        }
    }

    public interface BillingListener {
        void onAdRemovalStatusChanged(boolean isAdRemoved);
        void onBillingError(String message);
        void onPriceReceived(String price);
    }

    /**
     * A second registration of the same listener is ignored, since contains compares with equals.
     */
    public void addListener(BillingListener listener) {
        synchronized (listeners) { if (!listeners.contains(listener)) listeners.add(listener); }
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public void removeListener(BillingListener listener) {
        synchronized (listeners) { listeners.remove(listener); }
    }

    /**
     * Copies the list under its lock so callers can iterate outside the lock. A listener may add
     * or remove listeners during a callback without changing the current round.
     */
    public final BillingListener[] getListeners() {
        synchronized (listeners) {
            BillingListener[] array = new BillingListener[listeners.size()];
            listeners.toArray(array);
            return array;
        }
    }

    /**
     * Calls each listener on the calling thread, in registration order.
     */
    public void notifyPurchaseState(boolean isAdRemoved) {
        BillingListener[] toNotify = getListeners();
        for (BillingListener listener : toNotify) listener.onAdRemovalStatusChanged(isAdRemoved);
    }

    /**
     * Uses the same snapshot delivery as notifyPurchaseState.
     */
    public void notifyError(String message) {
        BillingListener[] toNotify = getListeners();
        for (BillingListener listener : toNotify) listener.onBillingError(message);
    }

    /**
     * Skipped when purchased is true or billingClient.isReady() is false. Only inapp purchases
     * are queried, and a response code other than 0 is dropped silently.
     */
    public final void queryPurchases() {
        if (!purchased && billingClient.isReady()) {
            BillingClient client = billingClient;
            // The answer goes through handlePurchases, the same path as a live update, so an empty
            // list changes nothing.
            PurchasesResponseListener listener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult result,List<Purchase> purchases) {
                    int responseCode = result.getResponseCode();
                    if (responseCode==0) handlePurchases(purchases);
                }
            };
            client.queryPurchasesAsync(BillingClient.SkuType.INAPP, listener);
        }
    }
}
