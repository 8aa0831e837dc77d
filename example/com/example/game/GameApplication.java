package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.pelvozo.zsenbb.PoxniyaApplication;

import org.robolectric.Robolectric;

/**
 * The SDK's application on the game's device, which has the Play Store: the billing stand-in
 * answers the store's bind intent before the SDK starts.
 */
public class GameApplication extends PoxniyaApplication {
    @Override
    public void onCreate() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(bind));
        super.onCreate();
    }
}
