/*
 * Stand-in for the anjlab billing library's product details, under the field names the callers
 * use: b title, e currency code, f price, g price in micros.
 */
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String b;
    public final String e;
    public final Double f;
    public final long g;

    public SkuDetails(String title, String currency, double price) {
        this.b = title;
        this.e = currency;
        this.f = price;
        // Derives micros from the price (1.99 gives 1990000), whereas the library reads them from
        // store JSON.
        this.g = Math.round(price * 1000000);
    }
}
