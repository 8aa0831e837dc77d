/*
 * Exercises purchases end to end against the local platform server, with a logged-in user saved
 * before each test. It covers product listing, order creation, the payment channel list, Google
 * Play billing and web pay. Each purchase starts from the game's purchase event: buy() follows the
 * started intent into a PTActivity host, and choose() clicks a channel by its content description.
 * Results are read from the game's reports, the server's orders and the billing channel's state.
 * After each flow, assertNoPurchase checks that no purchase stays pending.
 */
package com.ralnelia.lohsy.ljsomsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static platformserver.TestRun.await;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingService;
import com.caltanix.sdk.ui.PaymentListForm;
import com.example.game.GameApplication;
import com.example.game.MainActivity;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.google.GoogleBilling;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabResult;
import com.ralnelia.lohsy.ljsomsh.google.iab.Purchase;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;
import com.ralnelia.lohsy.sdk.MOBillingType;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.OrderInfo;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTGoods;
import com.ralnelia.lohsy.sdk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

import platformserver.PlatformServer;
import platformserver.TestRun;

/** Product list, buy, Google Play billing, web pay; a logged-in user, the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class PurchasesTest {
    /**
     * A product id the server knows. An unknown id fails the buy with 300104.
     */
    private static final String GEM = "com.example.game.gem100";
    private PlatformServer server;
    private Application app;
    private MainActivity game;
    /**
     * The Google billing channel taken from the controller. setUp waits for its setup to finish
     * before any test uses it.
     */
    private GoogleBilling gp;
    private ActivityController<PTActivity> host;

    @Before
    public void setUp() throws Exception {
        server = TestRun.serve();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The saved user becomes current, so the server's orders carry its id 1001 before the dash
        // in cpOrderId.
        Plugin.getInstance().storeNewUser(app, "alice", "1001", "t0k3n");
        gp = (GoogleBilling) PTController.instance().getBillings().get(MOBillingType.GOOGLE);
        await(gp::isSetupDone);
    }

    @After
    public void tearDown() {
        TestRun.end(server);
    }

    private boolean heard(String prefix) {
        // Matching is by prefix, so heard("buy") is true for any buy report.
        return game.reports.stream().anyMatch(r -> r.startsWith(prefix));
    }

    private void trigger(String name, String product) {
        // The product goes in as arg.product priced 0.99. For the product-list event it is built
        // with a null id.
        NamedValueStore nvs = new NamedValueStore(game, name);
        nvs.put("arg.activity", game);
        nvs.put("arg.product", new PTGoods(product, "100 Gems", "0.99"));
        PTController.instance().trigger(nvs);
    }

    /** The game buys a product; the payment list's PTActivity, or null when the buy failed. */
    private PTActivity buy(String product) throws Exception {
        game.reports.clear();
        // The queue is cleared first so that only the intent this purchase starts is found.
        shadowOf(app).clearNextStartedActivities();
        trigger("event.platform.purcharse", product);
        // The wait accepts either outcome: a started payment-list activity or a failure report.
        await(() -> shadowOf(app).peekNextStartedActivity() != null || heard("buyProductFailure"));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The controller is kept in host so that a test can destroy the activity later.
        host = next == null ? null : Robolectric.buildActivity(PTActivity.class, next).setup();
        return next == null ? null : host.get();
    }

    private static void choose(PTActivity host, String channel) {
        ViewGroup list = host.getForm().findViewById(R.id.mosdk_id_payment_channel);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Channels are told apart by content description; the tests use gp for Google Play and
            // mol for web pay.
            if (channel.equals(list.getChildAt(i).getContentDescription())) {
                list.getChildAt(i).performClick();
            }
        }
    }

    /** No purchase is pending: a channel chosen now starts nothing. */
    private void assertNoPurchase() {
        shadowOf(app).clearNextStartedActivities();
        // The plugin's channel callback is called directly, and with no pending order it starts
        // nothing.
        Plugin.getInstance().startBuyProduct(gp);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void productListReachesTheGameAndAFailureToo() throws Exception {
        trigger("event.platform.products", null);
        await(() -> heard("requestProducts"));
        // Two products come back. After the server's product list is emptied, the same event gets
        // a failure.
        assertTrue(game.reports.toString(), heard("requestProductsSuccess 2"));
        server.pay.products.clear();
        trigger("event.platform.products", null);
        await(() -> heard("requestProductsFailure"));
    }

    @Test
    public void buyingCreatesTheOrderAndShowsTheChannelsAndClosingOnlyDismisses() throws Exception {
        PTActivity list = buy(GEM);
        JSONObject order = server.pay.orders.values().iterator().next();
        // The server stores the order with the product's price and a cpOrderId that begins with
        // the user id.
        assertEquals("0.99", order.getString("price"));
        assertEquals("1001", order.getString("cpOrderId").split("-")[0]);
        assertTrue(list.getForm() instanceof PaymentListForm);
        assertEquals(2, ((ViewGroup) list.getForm().findViewById(R.id.mosdk_id_payment_channel)).getChildCount());
        // Close finishes the list without any buy report to the game.
        list.getForm().findViewById(R.id.mosdk_id_close).performClick();
        assertTrue(list.isFinishing());
        host.destroy();
        assertFalse(heard("buy"));
        assertNoPurchase();
    }

    @Test
    public void googlePlayAnswersUnpaidSoTheBuyFailsAndAPurchasePaidByTheTestIsConsumed() throws Exception {
        PTActivity list = buy(GEM);
        choose(list, "gp");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppBillingService.ACTION_CHECKOUT, page.getAction());
        // The checkout result returns through onActivityResult with the list's request code. It
        // reports purchase state 2, so the game hears failure 300105 and the list finishes.
        shadowOf(list).callOnActivityResult(shadowOf(list).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, InAppBillingService.checkout(page));
        await(() -> heard("buyProductFailure"));
        assertTrue(game.reports.toString(), heard("buyProductFailure 300105: Unprocessed purchase state 2"));
        assertTrue(list.isFinishing());
        assertNoPurchase();

        choose(buy(GEM), "gp");
        // This time the test completes the payment itself. The purchase is consumed, the server
        // marks the order consumed and the channel ends up not ready.
        assertTrue(InAppBillingService.pay(GEM));
        await(() -> heard("consume"));
        assertTrue(game.reports.toString(), heard("consumeSuccess"));
        assertTrue(server.pay.orders.values().stream().anyMatch(o -> "consumed".equals(o.optString("state"))));
        await(() -> !gp.isReady());
    }

    @Test
    public void webPayShowsThePayPageAndTheCompletedOrderReachesTheGame() throws Exception {
        PTActivity list = buy(GEM);
        choose(list, "mol");
        // Web pay first shows a dialog listing pay types, and choosing row 0 replaces it with a
        // WebView on the pay page.
        await(() -> shown() instanceof ListView);
        ListView types = (ListView) shown();
        types.getAdapter().getView(0, null, types).performClick();
        WebView page = (WebView) shown();
        String orderId = server.pay.orders.keySet().iterator().next();
        String url = shadowOf(page).getLastLoadedUrl();
        // The loaded URL names the order and the chosen type, mol.
        assertTrue(url, url.contains("order=" + orderId) && url.contains("type=mol"));
        // The server's pay page is fetched directly and read whole via the \A delimiter. Its first
        // href is handed to the WebView client as the completed payment.
        String paid = new Scanner(new URL(server.url() + "/platform/pay/web/pay?order=" + orderId + "&type=mol")
                .openStream()).useDelimiter("\\A").next();
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                paid.substring(paid.indexOf("href=\"") + 6, paid.indexOf("\">"))));
        await(() -> heard("buyProduct"));
        assertTrue(game.reports.toString(), heard("buyProductSuccess"));
        assertEquals("completed", server.pay.orders.get(orderId).getString("state"));
        assertTrue(list.isFinishing());
        host.destroy();
        assertNoPurchase();
    }

    @Test
    public void onlyPurchaseStateZeroCompletesAndAFailedOrderClearsThePurchase() throws Exception {
        // The plugin is set as trade callback so that results reach the game without going through
        // buy().
        gp.setTradeCallBack(Plugin.getInstance());
        // Each non-zero state, 1, 2 and 3, fails with 300105 and leaves the channel not ready.
        for (int state : new int[]{1, 2, 3}) {
            gp.pay(game, new OrderInfo("P1", "", "", "", "", "0.99", new PTGoods(GEM, "", ""), "", "gp", ""));
            gp.onPurchaseFinished(new IabResult(0, "ok"),
                    new Purchase("{\"productId\":\"" + GEM + "\",\"purchaseState\":" + state + "}", ""));
            assertTrue(heard("buyProductFailure 300105: Unprocessed purchase state " + state));
            assertFalse(gp.isReady());
        }
        // After a buy that opens the list, a buy of an unknown product fails with 300104 and
        // leaves no purchase pending.
        buy(GEM);
        assertNull(buy("com.example.game.unknown"));
        assertTrue(heard("buyProductFailure 300104"));
        assertNoPurchase();
    }

    /** The view the latest dialog shows. */
    private static View shown() {
        // Returns null when no dialog was shown or its content is empty, so await can poll it
        // safely.
        ViewGroup content = ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }
}
