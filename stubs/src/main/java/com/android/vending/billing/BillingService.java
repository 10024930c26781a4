/*
 * Stand-in for the app store's billing service, which can't be had here. It answers unpaid:
 * nothing is owned and a purchase never completes. Only a test's own call to setOwned marks a
 * product owned.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class BillingService {

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final Set<String> OWNED = new HashSet<>();

    private boolean connected;

    public BillingService(Context context) {
        connected = true;
    }

    public boolean isOwned(String productId) {
        return connected && OWNED.contains(productId);
    }

    /**
     * The store's purchase screen; nothing here handles it, so no result comes back.
     */
    public Intent getBuyIntent(String productId) {
        return new Intent(ACTION_PURCHASE).putExtra("product_id", productId);
    }

    public void disconnect() {
        connected = false;
    }

    public static void setOwned(String productId, boolean owned) {
        if (owned) {
            OWNED.add(productId);
        } else {
            OWNED.remove(productId);
        }
    }
}
