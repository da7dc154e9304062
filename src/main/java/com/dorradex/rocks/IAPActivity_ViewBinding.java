/*
 * Connects an IAPActivity to its layout. The constructor looks up each view by id into the
 * activity's public fields and wires the premium button to buyPremium, and unbind undoes all of
 * it. The required lookups throw, naming the field, when a view is missing or has the wrong type.
 */
package com.dorradex.rocks;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorradex.rocks.view.FancyButton;

public class IAPActivity_ViewBinding<T extends IAPActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can detach the click listener after the target's field has been cleared.
     */
    private View buyPremiumClickView;

    public IAPActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.content = Utils.findRequiredView(source, R.id.content_wrapper, "field 'content'");
        target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
        target.buyPremiumWrapper = Utils.findRequiredView(source, R.id.buy_premium_wrapper, "field 'buyPremiumWrapper'");
        target.topOffers = Utils.findRequiredViewAsType(source, R.id.top_offers, "field 'topOffers'", LinearLayout.class);
        target.freeCoins = Utils.findRequiredViewAsType(source, R.id.free_coins, "field 'freeCoins'", LinearLayout.class);
        target.buyCoins = Utils.findRequiredViewAsType(source, R.id.buy_coins, "field 'buyCoins'", LinearLayout.class);
        target.premiumCurrency = Utils.findRequiredViewAsType(source, R.id.premium_currency, "field 'premiumCurrency'", TextView.class);
        target.premiumPrice = Utils.findRequiredViewAsType(source, R.id.premium_price, "field 'premiumPrice'", TextView.class);
        target.premiumLabel = Utils.findRequiredViewAsType(source, R.id.premium_label, "field 'premiumLabel'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.buy_premium, "field 'buyPremiumButton' and method 'buyPremium'");
        target.buyPremiumButton = Utils.castView(view, R.id.buy_premium, "field 'buyPremiumButton'", FancyButton.class);
        buyPremiumClickView = view;
        // DebouncingOnClickListener drops a tap that comes too soon after the previous one before
        // calling buyPremium.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buyPremium();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails fast instead of touching the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.content = null;
        target.loadingIndicator = null;
        target.buyPremiumWrapper = null;
        target.topOffers = null;
        target.freeCoins = null;
        target.buyCoins = null;
        target.premiumCurrency = null;
        target.premiumPrice = null;
        target.premiumLabel = null;
        target.buyPremiumButton = null;

        // Clears the listener so the view no longer holds a reference to the target.
        buyPremiumClickView.setOnClickListener(null);
        buyPremiumClickView = null;

        this.target = null;
    }
}
