/*
 * Stand-in for the anjlab in-app billing library's BillingProcessor (callers name it
 * com.anjlab.android.iab.v3.c_2). There is no store here, so it answers unpaid: nothing is owned
 * and a purchase does not go through. It lists the products that the app asks for from its own
 * small catalogue (title, currency, price). Only a test's own call to setPurchase lists one product
 * otherwise and, with details, lets it be bought; nothing in the app calls it.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c_2 {
    /** Billing error code: billing unavailable. */
    private static final int BILLING_UNAVAILABLE = 3;

    private static final Map<String, TransactionDetails> purchases = new HashMap<>();
    private static final Map<String, SkuDetails> listings = new HashMap<>();
    /** The store's listing of each product that the shop and Home ask for. */
    private static final Map<String, SkuDetails> catalogue = new HashMap<>();

    static {
        String[] coins = {"750", "1,250", "2,500", "5,500", "12,000", "20,000", "35,000"};
        double[] prices = {0.99, 1.99, 3.99, 7.99, 14.99, 24.99, 39.99};
        for (int i = 0; i < coins.length; i++)
            catalogue.put(String.valueOf(10002 + i), new SkuDetails(coins[i] + " coins (DorraDex Rocks)", "EUR", prices[i]));
        catalogue.put("10011", new SkuDetails("Premium (DorraDex Rocks)", "EUR", 4.99));
        catalogue.put("10012", new SkuDetails("Premium (DorraDex Rocks)", "EUR", 2.99));
        catalogue.put("10013", new SkuDetails("Premium and 300 coins (DorraDex Rocks)", "EUR", 4.99));
    }

    /** Billing handler: purchased, history restored, error, initialized. */
    public interface a_2 {
        void a(String productId, TransactionDetails details);

        void a();

        void a(int errorCode, Throwable error);

        void b();
    }

    private final a_2 handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public c_2(Context context, String licenseKey, a_2 handler) {
        this.handler = handler;
        // Reports initialization on the next main-looper turn without binding anything, whereas
        // the library's processor waits for its billing service connection.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                c_2.this.handler.b();
            }
        });
    }

    /**
     * Test hook: productId is listed with sku (null: as the catalogue lists it), and its next
     * purchase goes through with these details (null: refused).
     */
    public static synchronized void setPurchase(String productId, SkuDetails sku, TransactionDetails details) {
        listings.put(productId, sku);
        purchases.put(productId, details);
    }

    /** Details of the listed ones among the ids, in their order; null when none is listed. */
    public List<SkuDetails> a(ArrayList<String> productIds) {
        List<SkuDetails> listed = new ArrayList<>();
        synchronized (c_2.class) {
            for (String productId : productIds)
                if (listing(productId) != null)
                    listed.add(listing(productId));
        }
        return listed.isEmpty() ? null : listed;
    }

    /** Starts a purchase; the handler hears of the result on the main thread. */
    public boolean a(Activity activity, final String productId) {
        final TransactionDetails details;
        synchronized (c_2.class) {
            details = purchases.get(productId);
        }
        // No store screen opens here: the stored result goes straight to the handler, whereas the
        // library reports it only after the purchase flow returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (details != null)
                    handler.a(productId, details);
                else
                    handler.a(BILLING_UNAVAILABLE, null);
            }
        });
        return details != null;
    }

    /** Consumes a purchase; false when the product is not owned. */
    public boolean c(String productId) {
        synchronized (c_2.class) {
            return purchases.remove(productId) != null;
        }
    }

    /** Details of one product; null when the store cannot list it. */
    public SkuDetails d(String productId) {
        synchronized (c_2.class) {
            return listing(productId);
        }
    }

    private static SkuDetails listing(String productId) {
        return listings.get(productId) != null ? listings.get(productId) : catalogue.get(productId);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false here, whereas the library's processor reads the purchase result at
        // this point for its own request code.
        return false;
    }
}
