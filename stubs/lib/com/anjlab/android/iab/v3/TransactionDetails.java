/*
 * Stand-in for the anjlab billing library's transaction details: e holds the purchase info.
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final PurchaseInfo e;

    public TransactionDetails(PurchaseInfo purchaseInfo) {
        // Only keeps the info, whereas the library also copies ids out of it.
        this.e = purchaseInfo;
    }
}
