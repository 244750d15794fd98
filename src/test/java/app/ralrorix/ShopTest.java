/*
 * Drives the shop through MainActivity and ShopActivity under Robolectric, against a billing store
 * that never completes a buy and holds a purchase only when a test adds one. Store and ad answers
 * arrive as callbacks posted to the main looper, so the tests call Launch.idle after each action
 * before asserting. Tests that need an owned product call addUnverifiedPurchase before
 * Launch.main, and emptyStore clears the store's static list afterwards so the purchase does not
 * reach the next test.
 */
package app.ralrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import app.billing.BillingManager;
import app.ralrorix.activity.MainActivity;
import app.ralrorix.activity.ShopActivity;

/** The shop, its price, the purchase flow, store errors and the signature check. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /** The stand-in store keeps its purchases in a static list: leave none behind. */
    @After
    public void emptyStore() throws Exception {
        // The list is private, static and final and has no public way to empty it, so it is
        // reached by reflection; get(null) works because the field is static, and clear() empties
        // it in place even though the field is final.
        Field field = BillingClient.class.getDeclaredField("purchases");
        field.setAccessible(true);
        ((List<?>) field.get(null)).clear();
    }

    /**
     * purchaseState 0 is not 4, so Purchase reports it as state 1, a completed purchase; the
     * productId matches the store's one product, so launchBillingFlow answers ITEM_ALREADY_OWNED.
     */
    private static void addUnverifiedPurchase() throws Exception {
        BillingClient.addPurchase("{\"productId\":\"app.ralrorix.adfree\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":false}", "c2lnbmF0dXJl");
    }

    /**
     * The drawer opens without animation; the started intent is only recorded, so the shop is
     * built from it here, and Launch.idle lets the posted store answers reach it.
     */
    private static ShopActivity openShopFromDrawer(MainActivity main) {
        main.binding.drawer.openDrawer(GravityCompat.START, false);
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.side_menu_buy, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        Launch.idle();
        return shop;
    }

    private static void assertAdsShown(MainActivity main) {
        assertFalse(BillingManager.getInstance().purchased);
        assertTrue(main.binding.navigationView.getMenu().findItem(R.id.side_menu_buy).isVisible());
        assertFalse(main.metadataFragment.collapsed);
    }

    @Test
    public void drawerItemAndAdPlaceholderOpenTheShopWithThePrice() {
        MainActivity main = Launch.main();
        ShopActivity shop = openShopFromDrawer(main);
        // $1.99 is the price field of the store's product JSON, so this text follows that JSON.
        assertEquals("Buy for $1.99", shop.binding.button.getText().toString());
        assertTrue(shop.binding.button.isEnabled());

        main.selectMuscleById(0);
        main.binding.contentBinding.header.performClick();
        Launch.idle();
        View placeholder = main.metadataFragment.views.boneIncludes.boneAdsViewPlaceholder;
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        placeholder.performClick();
        assertEquals(ShopActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyEndsUnpaidAndAdsStay() {
        MainActivity main = Launch.main();
        ShopActivity shop = openShopFromDrawer(main);
        shop.binding.button.performClick();
        Launch.idle();
        // With an empty store the flow ends as USER_CANCELED, and the test expects no dialog and
        // the shop left open.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(shop.isFinishing());
        assertAdsShown(main);
    }

    @Test
    public void storeErrorShowsDialogWhoseButtonClosesTheShop() throws Exception {
        addUnverifiedPurchase();
        MainActivity main = Launch.main();
        ShopActivity shop = openShopFromDrawer(main);
        shop.binding.button.performClick();
        Launch.idle();
        // get(0) takes the first dialog shown in this test, the one for ITEM_ALREADY_OWNED; its
        // positive button must finish the shop.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(dialog.isShowing());
        assertEquals(shop.getString(R.string.purchase_item_already_owned),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void purchaseWithBadSignatureIsRefused() throws Exception {
        // The store holds the product, yet the ads must still show.
        addUnverifiedPurchase();
        MainActivity main = Launch.main();
        assertAdsShown(main);
    }
}
