/*
 * Registers with the shared BillingManager and asks the billing client, asynchronously, for the
 * details of the one in-app product. It then waits for the manager's listener callbacks:
 * onPriceReceived puts the price on the button and enables it, and a click launches the billing
 * flow with the manager's stored product details. The listener is removed in onDestroy.
 */
package app.ralrorix.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.billing.BillingManager;
import app.billing.PriceListener;
import app.binding.ButtonToolbarViews;
import app.listeners.BaseThemedActivity;
import app.listeners.ShopDismissListener;
import app.ralrorix.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;

/**
 * Sells the ad-free item: its price is shown on the buy button, which starts the purchase flow.
 * Billing errors are shown in a dialog whose button closes the shop.
 */
public class ShopActivity extends BaseThemedActivity implements BillingManager.BillingListener {

    public ButtonToolbarViews binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity);
        // R.id.frame is looked up twice and fills both the first and the sixth argument.
        binding = new ButtonToolbarViews(findViewById(R.id.frame), findViewById(R.id.appbar),
                findViewById(R.id.fragment), findViewById(R.id.sign_in), findViewById(R.id.container),
                findViewById(R.id.frame), findViewById(R.id.toolbar));
        setUpToolbar();
        setTitle(R.string.shop_title);

        final BillingManager billingManager = BillingManager.getInstance();
        // Paired with the removeListener in onDestroy, or the shared manager keeps this activity
        // as a listener after it is gone.
        billingManager.addListener(this);
        // The button stays disabled until the price, and with it the product, has arrived.
        binding.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // skuDetails is read when the button is clicked, not when the listener is made.
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSkuDetails(billingManager.skuDetails).build();
                billingManager.billingClient.launchBillingFlow(ShopActivity.this, params);
            }
        });
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList("app.ralrorix.adfree"))
                .setType(BillingClient.SkuType.INAPP).build();
        // The answer arrives later through a PriceListener built on the manager, not in this call.
        billingManager.billingClient.querySkuDetailsAsync(params, new PriceListener(billingManager));
    }

    @Override
    public void onDestroy() {
        BillingManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Ad removal needs no change on this screen.
     */
    @Override
    public void onAdRemovalStatusChanged(boolean isAdRemoved) {
    }

    @Override
    public void onBillingError(String message) {
        // The dialog's OK button runs a ShopDismissListener for this activity.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new ShopDismissListener(this))
                .show();
    }

    @Override
    public void onPriceReceived(String price) {
        binding.button.setText(getString(R.string.shop_buy_button_template, price));
        binding.button.setEnabled(true);
    }
}
