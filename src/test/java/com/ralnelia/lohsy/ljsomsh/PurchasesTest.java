package com.ralnelia.lohsy.ljsomsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingService;
import com.caltanix.sdk.ui.PaymentListForm;
import com.example.game.MainActivity;
import com.pelvozo.zsenbb.PoxniyaApplication;
import com.ralnelia.lohsy.ljsomsh.base.Plugin;
import com.ralnelia.lohsy.ljsomsh.google.iab.IabResult;
import com.ralnelia.lohsy.ljsomsh.google.iab.Purchase;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;
import com.ralnelia.lohsy.sdk.MOBillingType;
import com.ralnelia.lohsy.sdk.NamedValueStore;
import com.ralnelia.lohsy.sdk.OrderInfo;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTGoods;
import com.ralnelia.lohsy.sdk.PayChannel;
import com.ralnelia.lohsy.sdk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import platformserver.PlatformServer;

/** J12 product list, J13 buy, J14 Google Play billing, J15 web pay; a logged-in user, the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PurchasesTest.App.class)
public class PurchasesTest {
    /** The app, with the billing stand-in answering Robolectric's bindService for the store's intent. */
    public static class App extends PoxniyaApplication {
        @Override
        public void onCreate() {
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                    Robolectric.setupService(InAppBillingService.class).onBind(bind));
            super.onCreate();
        }
    }

    private static final String GEM = "com.example.game.gem100";
    private final PlatformServer server = new PlatformServer();
    private Application app;
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("mosdk.server", server.url());
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        Plugin.getInstance().storeNewUser(app, "alice", "1001", "t0k3n");
        await(() -> PTController.instance().getBillings().get(MOBillingType.GOOGLE).isSetupDone());
    }

    @After
    public void tearDown() {
        app.onTerminate();
        server.stop();
        System.clearProperty("mosdk.server");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private boolean heard(String prefix) {
        return game.reports.stream().anyMatch(r -> r.startsWith(prefix));
    }

    private void trigger(String name, PTGoods goods) {
        NamedValueStore nvs = new NamedValueStore(game, name);
        nvs.put("arg.activity", game);
        nvs.put("arg.product", goods);
        nvs.put("arg.server", "s1");
        PTController.instance().trigger(nvs);
    }

    /** The game buys a product; returns the PTActivity the payment list opens on. */
    private PTActivity buy(String product) throws Exception {
        game.reports.clear();
        trigger("event.platform.purcharse", new PTGoods(product, "100 Gems", "0.99"));
        Intent[] next = new Intent[1];
        await(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && PTActivity.class.getName().equals(i.getComponent().getClassName())) {
                next[0] = i;
            }
            return next[0] != null || heard("buyProductFailure");
        });
        return next[0] == null ? null : Robolectric.buildActivity(PTActivity.class, next[0]).setup().get();
    }

    private static void choose(PTActivity host, String channel) {
        ViewGroup list = host.getForm().findViewById(R.id.mosdk_id_payment_channel);
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i);
            if (channel.equals(button.getContentDescription())) {
                assertTrue(button.isEnabled());
                button.performClick();
            }
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (Scanner s = new Scanner(c.getInputStream()).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void productListReachesTheGameAndAFailureToo() throws Exception {
        trigger("event.platform.products", null);
        await(() -> heard("requestProducts"));
        assertTrue(game.reports.toString(), heard("requestProductsSuccess 2"));
        server.pay.products.clear();
        trigger("event.platform.products", null);
        await(() -> heard("requestProductsFailure"));
    }

    @Test
    public void buyingCreatesTheOrderAndShowsTheChannelsAndCloseOnlyDismisses() throws Exception {
        PTActivity host = buy(GEM);
        JSONObject order = server.pay.orders.values().iterator().next();
        assertEquals("0.99", order.getString("price"));
        assertEquals("1001", order.getString("cpOrderId").split("-")[0]);
        assertTrue(host.getForm() instanceof PaymentListForm);
        assertEquals(2, ((ViewGroup) host.getForm().findViewById(R.id.mosdk_id_payment_channel)).getChildCount());
        host.getForm().findViewById(R.id.mosdk_id_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
        assertFalse(heard("buy"));
    }

    @Test
    public void googlePlayAnswersUnpaidSoTheBuyFailsAndANewBuyCanStart() throws Exception {
        PTActivity host = buy(GEM);
        choose(host, "gp");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppBillingService.ACTION_CHECKOUT, page.getAction());
        shadowOf(host).callOnActivityResult(shadowOf(host).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, InAppBillingService.checkout(page));
        await(() -> heard("buyProductFailure"));
        assertTrue(game.reports.toString(), heard("buyProductFailure 300105: Unprocessed purchase state 2"));
        assertTrue(host.isFinishing());
        assertTrue(buy(GEM).getForm() instanceof PaymentListForm);
    }

    @Test
    public void googlePlayPaidByTheTestIsDeliveredAndConsumed() throws Exception {
        PTActivity host = buy(GEM);
        choose(host, "gp");
        assertTrue(InAppBillingService.pay(GEM));
        await(() -> heard("consume"));
        assertTrue(game.reports.toString(), heard("consumeSuccess"));
        assertEquals("consumed", server.pay.orders.values().iterator().next().getString("state"));
        await(() -> !PTController.instance().getBilling().isReady());
    }

    @Test
    public void webPayShowsThePayPageAndTheCompletedOrderReachesTheGame() throws Exception {
        PTActivity host = buy(GEM);
        choose(host, "mol");
        await(() -> ShadowDialog.getLatestDialog() != null
                && findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null);
        ListView types = findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        View mol = types.getAdapter().getView(0, null, types);
        mol.performClick();
        WebView page = findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        String orderId = server.pay.orders.keySet().iterator().next();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("order=" + orderId) && url.contains("type=mol"));
        String paid = get(server.url() + "/platform/pay/web/pay?order=" + orderId + "&type=mol");
        String back = paid.substring(paid.indexOf("href=\"") + 6, paid.indexOf("\">"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back));
        await(() -> heard("buyProduct"));
        assertTrue(game.reports.toString(), heard("buyProductSuccess"));
        assertEquals("completed", server.pay.orders.get(orderId).getString("state"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void onlyPurchaseStateZeroCompletesAndEveryFailureClearsThePurchase() throws Exception {
        PayChannel gp = PTController.instance().getBillings().get(MOBillingType.GOOGLE);
        gp.setTradeCallBack(Plugin.getInstance());
        for (int state : new int[]{1, 2, 3}) {
            gp.pay(game, new OrderInfo("P1", "", "", "", "", "0.99", new PTGoods(GEM, "", ""), "", "gp", ""));
            ((com.ralnelia.lohsy.ljsomsh.google.GoogleBilling) gp).onPurchaseFinished(new IabResult(0, "ok"),
                    new Purchase("{\"productId\":\"" + GEM + "\",\"purchaseState\":" + state + "}", ""));
            assertTrue(heard("buyProductFailure 300105: Unprocessed purchase state " + state));
            assertFalse(gp.isReady());
        }
        assertEquals(null, buy("com.example.game.unknown"));
        assertTrue(heard("buyProductFailure 300104"));
        assertTrue(buy(GEM).getForm() instanceof PaymentListForm);
    }

    private static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
