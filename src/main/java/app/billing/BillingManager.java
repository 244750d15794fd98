package app.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.ralrorix.R;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import e.a.a.a.b_2;
import e.a.a.a.c_2;
import e.a.a.a.e_2;
import e.a.a.a.g;
import e.a.a.a.h;
import e.a.a.a.i;
import e.a.a.a.k;
import e.a.a.a.o;
import e.a.a.a.p;
import e.a.a.a.t;
import e.a.a.a.u;
import e.a.a.a.y;
import e.b.b.a.e.e.l;
import e.b.b.a.e.e.m;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONArray;

/**
 * Shared billing state: tracks whether the ad-free item is owned and passes loading, error and
 * price events to registered listeners.
 */
public class BillingManager implements i {
    public static final String TAG = "d.a.c.b";

    public static BillingManager getInstance() {
        if (instance==null) instance = new BillingManager();
        return instance;
    }

    public static BillingManager instance = null;
    /**
     * Guarded by synchronizing on the list itself in the add, remove and snapshot methods.
     */
    public final ArrayList<BillingListener> listeners = new ArrayList<>();
    public SkuDetails skuDetails;
    public Context context;
    /**
     * Once true, queryPurchases returns without querying; it is set back to false only inside
     * handlePurchases.
     */
    public boolean purchased;
    public c_2 billingClient;
    public final e_2 setupListener = new e_2() {
        public void a(g result) {
            // Only when result.a is 0, this looks up existing purchases and then reports the
            // current purchased flag.
            if (result.a==0) {
                queryPurchases();
                notifyLoading(purchased);
            }
        }
    };

    public final b_2 acknowledgeListener = new b_2() {
        @Override
        public void a(g result) {
            // Any other result.a leaves purchased unchanged and notifies no listener.
            if (result.a==0) {
                purchased = true;
                notifyLoading(true);
            }
        }
    };

    /**
     * SHA-1 with RSA over the raw bytes. A mismatch returns false; a bad key or malformed
     * signature throws.
     */
    public static boolean verifySignature(PublicKey publicKey,final byte[] signedData, final byte[] signature) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        final Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(publicKey);
        sig.update(signedData);
        return sig.verify(signature);
    }

    /**
     * The key is rebuilt from its Base64 X.509 encoding on every call, so an edited string breaks
     * every signature check.
     */
    public static PublicKey getPublicKey() throws InvalidKeySpecException, NoSuchAlgorithmException {
        String base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3ci/Eyc4pEeiQlkdUsDSGIvW1ynpjHm2YT95N256DR7NNGieVLQulXElVsHn1b3VMAf4mScKJVZjqA69bD1VXzOIQ+N8fdoRT4QjVf9BG1O3mlHFFhIraV3EvNlNMSwrSxszzvx1bStITAI4mbnSAc18wGqiIBKOWuD+Me8mBfYdu0kx6EJCKAGf7EdJRGlR3tS6YMPIwl6tUIZ4oYgl2h7BWWCkYhkB8T46RT3yMjfdiq0cFbEf2shbUTdh+L/fsy/QWrmHrYdW4G56HBcktO29PvZYOnSVxD4axuOFFQXw0ymRUtJIv9deXpHFCZ5K3lCfzLO7LMxgDwNz0PnrjwIDAQAB";
        byte[] decodedKey = Base64.decode(base64Key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
    }

    /**
     * Reports errors by code, applies successful purchases, and then always reports loading with
     * the current purchased flag.
     */
    public void j(g result,List<Purchase> purchases) {
        int code = result.a;
        if (code!=0) {
            // Codes 1, 2 and 4 are not reported
            if (code!=1 && code!=2 && code!=4) {
                // Re-queries so the owned item reaches handlePurchases, but queryPurchases skips
                // this when purchased is already true.
                if (code==7) {
                    notifyError(context.getString(R.string.purchase_item_already_owned));
                    queryPurchases();
                } else {
                    notifyError(String.format(context.getString(R.string.purchase_other_error),result.a));
                }
            }
        } else if (purchases!=null) {
            handlePurchases(purchases);
        }
        // This runs on every path, including ignored codes and a null list with code 0.
        notifyLoading(purchased);
    }

    /**
     * Only purchases listing app.ralrorix.adfree change state. A later match overwrites
     * purchased as set by an earlier one.
     */
    public final void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase: purchases) {
            String signedData = purchase.a;
            String signatureBase64 = purchase.b;
            // Product ids are read from the purchase JSON
            ArrayList<String> skuList = new ArrayList<>();
            // A productIds array takes precedence over a single productId. With neither key
            // present, the purchase yields no SKUs and is skipped.
            if (purchase.c.has("productIds")) {
                JSONArray ids = purchase.c.optJSONArray("productIds");
                if (ids != null) {
                    for (int index = 0; index < ids.length(); index++) {
                        skuList.add(ids.optString(index));
                    }
                }
            } else if (purchase.c.has("productId")) {
                skuList.add(purchase.c.optString("productId"));
            }
            for (String sku : skuList) {
                if (sku.equals("app.ralrorix.adfree")) {
                    // A stored state of 4 means pending (2), anything else purchased (1)
                    int state = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
                    switch (state) {
                        case 1: {
                            boolean signatureValid = false;
                            // Any failure leaves signatureValid false, which clears purchased and
                            // reports an error.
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
                                Log.e(TAG, "verifyValidSignature throws Exception with message \"" + e.getMessage() + "\"");
                            }
                            if (signatureValid) {
                                // Acknowledge the purchase if that was not done yet
                                if (!purchase.c.optBoolean("acknowledged", true)) {
                                    // Prefers token and falls back to purchaseToken. With both
                                    // missing the result is an empty string, which the isEmpty
                                    // check catches.
                                    String token = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
                                    if (token==null) throw new IllegalArgumentException("Purchase token must be set");
                                    e.a.a.a.a params = new e.a.a.a.a();
                                    params.a = token;
                                    c_2 client = billingClient;
                                    b_2 listener = acknowledgeListener;
                                    e.a.a.a.d_2 impl = (e.a.a.a.d_2)client;
                                    g result;
                                    // Each early result goes straight to acknowledgeListener,
                                    // which sets purchased only when result.a is 0.
                                    if (!impl.a()) {
                                        result = p.l;
                                    } else if (TextUtils.isEmpty(params.a)) {
                                        e.b.b.a.e.e.a.f("BillingClient", "Please provide a valid purchase token.");
                                        result = p.i;
                                    } else if (!impl.k) {
                                        result = p.b;
                                    } else {
                                        Future future = impl.e(new u(impl,params,listener),30000L,new t(listener),impl.b());
                                        // With a non-null future, this purchase continues without
                                        // the direct listener call below.
                                        if (future!=null)
                                            continue;
                                        result = impl.d();
                                    }
                                    listener.a(result);
                                    // purchased is not set here; that is left to
                                    // acknowledgeListener.
                                    continue;
                                }
                                purchased = true;
                            } else {
                                // An invalid signature clears ownership even if an earlier
                                // purchase set it.
                                purchased = false;
                                notifyError(context.getString(R.string.purchase_other_error));
                            }
                            continue;
                        }
                        case 2: {
                            purchased = false;
                            notifyError(context.getString(R.string.purchase_pending));
                            continue;
                        }
                        case 0: {
                            purchased = false;
                            notifyError(context.getString(R.string.purchase_unknown));
                            continue;
                        }
                        default: {
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears context, so error paths need a context set again before the manager is reused.
     */
    public void endConnection() {
        context = null;
        c_2 client = billingClient;
        if (client!=null) {
            e.a.a.a.d_2 impl = (e.a.a.a.d_2) client;
            // A failing step is logged and skips the remaining steps. impl.a_4 still becomes 3,
            // and billingClient is still cleared.
            try {
                impl.d.a();
                if (impl.g != null) {
                    o connection = impl.g;
                    synchronized (connection.a_4) {
                        connection.c = null;
                        connection.b = true;
                    }
                }
                if (impl.g != null && impl.f != null) {
                    e.b.b.a.e.e.a.e("BillingClient", "Unbinding from service.");
                    impl.e_4.unbindService(impl.g);
                    impl.g = null;
                }
                impl.f = null;
                ExecutorService executor = impl.q;
                if (executor != null) {
                    executor.shutdownNow();
                    impl.q = null;
                }
            } catch (Exception ex) {
                e.b.b.a.e.e.a.f("BillingClient", "There was an exception while ending connection: " + ex);
            } finally {
                impl.a_4 = 3;
            }
            // queryPurchases dereferences billingClient, so a new client must be set before it
            // runs again.
            billingClient = null;
        }
    }

    public interface BillingListener {
        void onLoadingChanged(boolean loading);
        void onError(String message);
        void onPriceLoaded(String price);
    }

    /**
     * Adding a listener that is already present is a no-op, so each listener is notified once per
     * event.
     */
    public void addListener(BillingListener listener) {
        synchronized (listeners) { if (!listeners.contains(listener)) listeners.add(listener); }
    }

    public void removeListener(BillingListener listener) {
        synchronized (listeners) { listeners.remove(listener); }
    }

    /**
     * Returns a copy, so listeners can add or remove themselves during notification without
     * disturbing the loop.
     */
    public final BillingListener[] getListeners() {
        synchronized (listeners) {
            BillingListener[] array = new BillingListener[listeners.size()];
            listeners.toArray(array);
            return array;
        }
    }

    public void notifyLoading(boolean loading) {
        BillingListener[] toNotify = getListeners();
        for (BillingListener listener : toNotify) listener.onLoadingChanged(loading);
    }

    public void notifyError(String message) {
        BillingListener[] toNotify = getListeners();
        for (BillingListener listener : toNotify) listener.onError(message);
    }

    /**
     * Skipped when purchased is true or billingClient.a() is false. Only inapp purchases are
     * queried, and a result.a other than 0 is dropped silently.
     */
    public final void queryPurchases() {
        if (!purchased && billingClient.a()) {
            c_2 client = billingClient;
            h listener = new h() {
                @Override
                public void a(g result,List<Purchase> purchases) {
                    int responseCode = result.a;
                    if (responseCode==0) handlePurchases(purchases);
                }
            };
            e.a.a.a.d_2 impl = (e.a.a.a.d_2) client;
            g result;
            if (!impl.a()) {
                result = p.l;
            } else if (TextUtils.isEmpty("inapp")) {
                e.b.b.a.e.e.a.f("BillingClient", "Please provide a valid SKU type.");
                result = p.f;
            } else {
                Future future = impl.e(new k(impl,"inapp",listener),30000L,new y(listener),impl.b());
                // With a non-null future, the method returns without the direct listener call.
                if (future!=null)
                    return;
                result = impl.d();
            }
            m<Object> emptyList = e.b.b.a.e.e.k.d;
            listener.a(result,(List) l.f);
        }
    }
}
