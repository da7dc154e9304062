/*
 * Receives purchase events from an in-app billing library and has each purchase validated by the
 * server through AppSetup.api.verifyPurchase, showing a delayed progress dialog meanwhile. The
 * server's answer decides whether billing.c is called for the product, which analytics events go
 * to GameAnalytics, AppsFlyer and Branch, and which YouReceiveDialog is shown. Product IDs are
 * numeric strings mapped by getCoinsForProduct and isPremiumProduct. A premium purchase also posts
 * a PurchaseEvent to the default EventBus. All user-facing UI uses
 * CoreApplication.currentActivity.
 */
package com.dorradex.rocks.helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.dorradex.rocks.CoreApplication;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.dialog.YouReceiveDialog;
import com.dorradex.rocks.view.DelayedProgressDialog;
import com.gameanalytics.sdk.GameAnalytics;

import io.branch.referral.Branch;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingManager implements com.anjlab.android.iab.v3.c_2.a_2 {
    /**
     * Built in the constructor with this manager as its listener, so the overridden a and b
     * methods below receive its events.
     */
    public com.anjlab.android.iab.v3.c_2 billing;
    private Context context;
    /**
     * Set only in b().
     */
    private boolean billingInitialized = false;

    public BillingManager(Context context) {
        this.context = context;
        billing = new com.anjlab.android.iab.v3.c_2(context, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
    }

    @Override
    public void a() {
    }

    /**
     * Runs for each purchased product; on the success path productId must parse as an int, since
     * Integer.valueOf throws NumberFormatException otherwise.
     */
    @Override
    public void a(final String productId, final TransactionDetails details) {
        Log.d("BILLING", "Product purchased" + productId);

        final DelayedProgressDialog dialog = new DelayedProgressDialog(CoreApplication.currentActivity.get());
        // Every branch of the server answer, success, error body or network failure, dismisses
        // this dialog.
        dialog.showDelayed(300);

        // validate at server
        AppSetup.api.verifyPurchase(details.e.a, details.e.b).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // A non-null error body is treated as a failed validation, and its text decides
                // the next step.
                if (response.errorBody() != null) {
                    dialog.dismiss();
                    Log.e("BILLING", "validating failed");

                    try {
                        String error = response.errorBody().string();

                        // With "IAP already used", the IDs 10011 to 10014 are left as they are and
                        // all others are passed to billing.c: for example "10002" goes to
                        // billing.c, while "10012" is only logged.
                        if (error.contains("IAP already used") && (!productId.equals("10011") && !productId.equals("10012") && !productId.equals("10013") && !productId.equals("10014"))) {
                            // product was already claimed. Consume.
                            Log.d("BILLING", "product was already claimed. Consuming it");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    billing.c(productId);
                                }
                            }).run();
                        } else if (error.contains("IAP already used") && (productId.equals("10011") || productId.equals("10012") || productId.equals("10013") || productId.equals("10014"))) {
                            // Premium is already active. Don't consume.
                            Log.d("BILLING", "Premium was already claimed");
                        } else {
                            // unknown error. Product is not claimed.
                            Toast.makeText(CoreApplication.currentActivity.get(), "Could not redeem purchase. Click the buy button again to retry. This will not charge you again.", Toast.LENGTH_LONG).show();
                            // An unknown server error asks the user to retry and reports the error
                            // text to Crashlytics.
                            Log.d("BILLING", "Error claiming product " + error);
                            Crashlytics.logException(new Exception("Error claiming product: " + error));
                        }
                    } catch (IOException e) {
                        // If reading the error body fails, only the stack trace is printed; the
                        // dialog is already dismissed.
                        e.printStackTrace();
                    }
                } else {
                    // product was successfully claimed. Consume.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            billing.c(productId);

                            // The SkuDetails for the product supply the currency, price and amount
                            // values passed to the analytics calls below.
                            SkuDetails sku = billing.d(productId);

                            // IDs from 10011 to 10050 are logged with the category PREMIUM and all
                            // others with COINS.
                            String category = isPremiumProduct(Integer.valueOf(productId)) ? "PREMIUM" : "COINS";

                            GameAnalytics.addBusinessEventWithCurrency(sku.e, (int) (sku.g / 10000), category, productId, "shop", details.e.a, "google_play", details.e.b);
                            AnalyticsHelper.recordIncome(getCoinsForProduct(Integer.valueOf(productId)), AnalyticsHelper.Source.IAP, AnalyticsHelper.IncomeType.IAP);

                            Map<String, Object> afValues = new HashMap<>();
                            afValues.put("af_revenue", sku.f);
                            afValues.put("af_content_id", productId);
                            afValues.put("af_currency", sku.e);
                            AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", afValues);
                            JSONObject branchParameter = new JSONObject();
                            try {
                                // If put throws, the exception is ignored and Branch receives the
                                // purchase without an amount.
                                branchParameter.put("amount", sku.f);
                            } catch (JSONException ignored) {}
                            Branch.getInstance().userCompletedAction("purchase", branchParameter);

                            if (isPremiumProduct(Integer.valueOf(productId)))
                                AnalyticsHelper.logPremiumPurchase(productId);
                        }
                    }).run();

                    dialog.dismiss();

                    // The premium branch wins, so 10013 and 10014, which also have coin amounts,
                    // show the premium dialog; a non-premium ID with 0 coins shows no dialog.
                    if (isPremiumProduct(Integer.valueOf(productId))) {
                        YouReceiveDialog.showPremium(CoreApplication.currentActivity.get());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new PurchaseEvent());
                    } else if (getCoinsForProduct(Integer.valueOf(productId)) > 0) {
                        int coins = getCoinsForProduct(Integer.valueOf(productId));
                        YouReceiveDialog.showCoins(CoreApplication.currentActivity.get(), coins);
                        AnalyticsHelper.recordIncome(coins, AnalyticsHelper.Source.IAP, AnalyticsHelper.IncomeType.IAP);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On a network failure billing.c is not called, and the user is asked to buy
                // again.
                dialog.dismiss();
                Toast.makeText(CoreApplication.currentActivity.get(), "Could not redeem purchase. Click the buy button again to retry. This will not charge you again.", Toast.LENGTH_LONG).show();
                Log.d("BILLING", "Network Error claiming product");
            }
        });
    }

    @Override
    public void a(int errorCode, Throwable error) {
        // Purchase errors are only logged; no dialog or toast is shown.
        Log.e("BILLING", "Product buy failed ", error);
    }

    @Override
    public void b() {
        billingInitialized = true;
    }

    /**
     * For example 10005 gives 5500 coins, 10008 and 10014 both give 35000, and any unlisted ID
     * gives 0.
     */
    public int getCoinsForProduct(int id) {
        int coins;

        switch (id) {
            default:
                coins = 0;
                break;
            case 10001:
                coins = 5000;
                break;
            case 10002:
                coins = 750;
                break;
            case 10003:
                coins = 1250;
                break;
            case 10004:
                coins = 2500;
                break;
            case 10005:
                coins = 5500;
                break;
            case 10006:
                coins = 12000;
                break;
            case 10007:
                coins = 20000;
                break;
            case 10008:
            case 10014:
                coins = 35000;
                break;
            case 10013:
                coins = 300;
                break;
        }

        return coins;
    }

    public boolean isPremiumProduct(int id) {
        // The bounds are inclusive: 10011 and 10050 are premium, and 10010 and 10051 are not.
        return id >= 10011 && id <= 10050;
    }

    /**
     * An empty marker posted after a premium purchase; subscribers react to the event type alone.
     */
    public static class PurchaseEvent {
    }
}
