/*
 * Stand-in for the anjlab billing library's purchase info: a the purchase data (JSON), b its
 * signature.
 */
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final String a;
    public final String b;

    /**
     * Stores both strings unparsed, whereas the library also parses the response JSON.
     */
    public PurchaseInfo(String responseData, String signature) {
        this.a = responseData;
        this.b = signature;
    }
}
