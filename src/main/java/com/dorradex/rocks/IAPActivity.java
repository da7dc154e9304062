/*
 * Runs the in-app store screen. A background thread passes every id in skuIds to the billing
 * helper and gets back a SkuDetails list. The UI thread then fills the premium card, three
 * featured coin packs, seven coin packs and five free-coin offers from that list, and staggers the
 * featured cards in with animations. Each button is routed through onClick by its tag: "buy_<id>"
 * goes to the billing helper, and "free_<n>" picks the offerwall, a video or a social bonus
 * claimed from the API. Purchase events arrive over EventBus only between onResume and onPause,
 * and premium status, video counters and coins live in AppSetup.CachedData.
 */
package com.dorradex.rocks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.SkuDetails;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.BillingManager;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.view.FancyButton;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IAPActivity extends BaseActivity {

    @BindView(R.id.buy_coins)
    public LinearLayout buyCoins;
    @BindView(R.id.buy_premium)
    public FancyButton buyPremiumButton;
    @BindView(R.id.buy_premium_wrapper)
    public View buyPremiumWrapper;
    @BindView(R.id.content_wrapper)
    public View content;
    @BindView(R.id.free_coins)
    public LinearLayout freeCoins;
    @BindView(R.id.loading_indicator)
    public View loadingIndicator;
    @BindView(R.id.premium_currency)
    public TextView premiumCurrency;
    @BindView(R.id.premium_label)
    public TextView premiumLabel;
    @BindView(R.id.premium_price)
    public TextView premiumPrice;
    @BindView(R.id.top_offers)
    public LinearLayout topOffers;
    /**
     * Order matters: loadOffers reads offers.get(i) as the details for skuIds[i], uses indexes 0
     * to 6 as coin packs in step with coinsAmount and coinsImages, and treats the last entry as
     * the premium offer.
     */
    private String skuIds[] = new String[]{
            "10002",
            "10003",
            "10004",
            "10005",
            "10006",
            "10007",
            "10008",
            "10011"
    };
    /**
     * Filled by loadOffers on the UI thread and started in the same Runnable right after, so the
     * featured cards only animate once content has been swapped in.
     */
    private List<AnimationBuilder> offerAnimators = new ArrayList<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap);
        ButterKnife.bind(this);
        AppSetup.startupTracker.preload();
        // Only the last, premium id is swapped for a sale id, so this must run before the thread
        // below copies skuIds; any sale value other than 1 or 2 keeps the regular id.
        if (AppSetup.CachedData.sale == 1) {
            skuIds[skuIds.length - 1] = "10012";
        } else if (AppSetup.CachedData.sale == 2) {
            skuIds[skuIds.length - 1] = "10013";
        }
        // The billing call runs off the main thread, and all view work is posted back with
        // runOnUiThread because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SkuDetails> offers = AppSetup.billingHelper.billing.a(
                        new ArrayList<String>(Arrays.asList(skuIds)));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadOffers(offers);
                        ViewUtils.swapViews(loadingIndicator, content);
                        // If loadOffers bailed out and finished the activity, it returned before
                        // adding any animator, so this loop starts nothing.
                        for (AnimationBuilder offerAnimator : offerAnimators) {
                            offerAnimator.start();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Expects offers in the same order as skuIds; on a null or wrongly sized list it finishes the
     * activity and shows a connection error instead of indexing into it.
     */
    private void loadOffers(List<SkuDetails> offers) {
        // The pattern always prints two decimals and drops a leading zero, so 4.99 prints as 4.99
        // and 0.99 as .99.
        DecimalFormat priceFormat = new DecimalFormat("#.00");
        if (offers == null || offers.size() != skuIds.length) {
            finish();
            UiHelper.showInternetError(this);
            return;
        }
        SkuDetails premiumOffer = offers.get(skuIds.length - 1);
        premiumCurrency.setText(Currency.getInstance(premiumOffer.e).getSymbol());
        premiumPrice.setText(priceFormat.format(premiumOffer.f.floatValue()));
        // Keeps only the text before the first opening parenthesis, so "Premium (extra)" becomes
        // "Premium ".
        premiumLabel.setText(premiumOffer.b.split("\\(")[0]);
        premiumLabel.setTextColor(getResources().getColor(R.color.yellowPrimary));
        // Setting this activity as the listener replaces the ButterKnife listener bound to
        // buyPremium, so taps arrive in onClick and buy the id in this tag, which is the sale id
        // when one was swapped in.
        buyPremiumButton.setTag("buy_" + skuIds[skuIds.length - 1]);
        buyPremiumButton.setOnClickListener(this);
        // Hidden for users who are already premium; onBoughtPremium fades it out later if a
        // purchase arrives while the screen is open.
        buyPremiumWrapper.setVisibility(AppSetup.CachedData.isPremium ? View.GONE : View.VISIBLE);
        // Sized to all ids, but only the first length minus one slots are filled; the premium
        // price is read separately above, so the last slot stays 0.
        float[] coinsPrices = new float[skuIds.length];
        for (int i = 0; i < offers.size() - 1; i++) {
            coinsPrices[i] = offers.get(i).f.floatValue();
        }
        String currency = Currency.getInstance(offers.get(0).e).getSymbol();
        // Indexes into coinsAmount, coinsImages, coinsPrices and skuIds; index 2, for example,
        // shows 2500 coins at the price of skuIds[2] and is tagged buy_10004.
        int topOffersIndexes[] = new int[]{2, 3, 4};
        int topOffersLabelResId[] = new int[]{
                R.string.marketing_1,
                R.string.marketing_2,
                R.string.marketing_3
        };
        int coinsAmount[] = new int[]{750, 1250, 2500, 5500, 12000, 20000, 35000};
        int coinsImages[] = new int[]{
                R.drawable.coins_2,
                R.drawable.coins_3,
                R.drawable.coins_4,
                R.drawable.coins_5,
                R.drawable.coins_7,
                R.drawable.coins_8,
                R.drawable.coins_9
        };
        int marginHorizontal = (int) ViewUtils.parseDimension("4dp", getResources().getDisplayMetrics());
        for (int i = 0; i < topOffersIndexes.length; i++) {
            View topOffer = LayoutInflater.from(this).inflate(R.layout.include_top_offer, topOffers, false);
            topOffer.findViewById(R.id.pay).setOnClickListener(this);
            topOffer.findViewById(R.id.pay).setTag("buy_" + skuIds[topOffersIndexes[i]]);
            LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams)
                    topOffer.getLayoutParams();
            // Only the cards after the first get the 4dp left gap, so the row starts flush with
            // its container.
            marginParams.leftMargin = i > 0 ? marginHorizontal : 0;
            topOffer.setLayoutParams(marginParams);
            ((ImageView) topOffer.findViewById(R.id.icon)).setImageResource(coinsImages[topOffersIndexes[i]]);
            ((TextView) topOffer.findViewById(R.id.desc)).setText(topOffersLabelResId[i]);
            ((TextView) topOffer.findViewById(R.id.offer)).setText(getString(R.string.x_coins, coinsAmount[topOffersIndexes[i]]));
            ((TextView) topOffer.findViewById(R.id.price)).setText(priceFormat.format(coinsPrices[topOffersIndexes[i]]));
            ((TextView) topOffer.findViewById(R.id.currency)).setText(currency);
            topOffers.addView(topOffer);
            // Hidden now and revealed by its animator; the delays come to 250, 500 and 750 ms for
            // the three cards, so they pop in one after another.
            topOffer.setAlpha(0f);
            offerAnimators.add(ViewAnimator.animate(topOffer).alpha(1f, 1f).scale(0f, 1f).duration(750).interpolator(new OvershootInterpolator()).startDelay(250 + (i * 250)));
        }
        // Every coin pack, including the three featured ones, gets its own row, and index i lines
        // up across skuIds, coinsAmount, coinsImages and coinsPrices.
        for (int i = 0; i < coinsAmount.length; i++) {
            View froyoOffer = LayoutInflater.from(this).inflate(R.layout.include_buy_coins, buyCoins, false);
            froyoOffer.findViewById(R.id.pay).setOnClickListener(this);
            froyoOffer.findViewById(R.id.pay).setTag("buy_" + skuIds[i]);
            ((ImageView) froyoOffer.findViewById(R.id.icon)).setImageResource(coinsImages[i]);
            ((TextView) froyoOffer.findViewById(R.id.desc)).setText(getString(R.string.x_coins, coinsAmount[i]));
            ((TextView) froyoOffer.findViewById(R.id.price)).setText(priceFormat.format(coinsPrices[i]));
            ((TextView) froyoOffer.findViewById(R.id.currency)).setText(currency);
            buyCoins.addView(froyoOffer);
        }
        // Position in these three arrays is the n in the "free_n" tag that onClick switches on: 0
        // is the offerwall, 1 the video, and 2 to 4 the social offers.
        int freeCoinsAmount[] = new int[]{
                2500,
                50,
                30,
                30,
                30
        };
        int freeCoinsDescResId[] = new int[]{
                R.string.free_coins_desc_1,
                R.string.free_coins_desc_2,
                R.string.free_coins_desc_3,
                R.string.free_coins_desc_5,
                R.string.free_coins_desc_4
        };
        int freeCoinsIconsResId[] = new int[]{
                R.drawable.ic_playlist_add_check_white_48dp,
                R.drawable.ic_local_movies_white_48dp,
                R.drawable.fa_facebook,
                R.drawable.fa_youtube,
                R.drawable.fa_twitter
        };
        for (int i = 0; i < freeCoinsAmount.length; i++) {
            View freeOffer = LayoutInflater.from(this).inflate(R.layout.include_free_coins, freeCoins, false);
            freeOffer.findViewById(R.id.buy).setOnClickListener(this);
            freeOffer.findViewById(R.id.buy).setTag("free_" + String.valueOf(i));
            ((ImageView) freeOffer.findViewById(R.id.icon)).setImageResource(freeCoinsIconsResId[i]);
            ((TextView) freeOffer.findViewById(R.id.desc)).setText(freeCoinsDescResId[i]);
            ((TextView) freeOffer.findViewById(R.id.price)).setText(getString(R.string.plus_x, freeCoinsAmount[i]));
            freeCoins.addView(freeOffer);
            // The video row may be locked by the cooldown; the social rows map i values 2, 3 and 4
            // to index 0, 1 and 2 in setFreeOfferEnabled, which disables a row whose bonus
            // achievement is already held.
            if (i == 1) {
                startCountdown(freeOffer);
            } else if (i > 1) {
                setFreeOfferEnabled((FancyButton) freeOffer.findViewById(R.id.buy), i - 2);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in the foreground and unregistered in onPause, so the calls stay
        // balanced and no events reach a paused screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onBoughtPremium(BillingManager.PurchaseEvent event) {
        AppSetup.CachedData.isPremium = true;
        AppSetup.CachedData.save();
        ViewUtils.fadeOut(buyPremiumWrapper);
    }

    @Override
    public void onClick(final View view) {
        super.onClick(view);
        // The AtomicInteger gives the anonymous callback a mutable holder that the switch below
        // sets before the request is enqueued; -1 falls to the default branch in the callback.
        final AtomicInteger offerIndex = new AtomicInteger(-1);
        // Built on every click but only enqueued by the social cases 2 to 4.
        final Callback<ApiResponse> claimCallback = new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.CLAIM_SHARE_BONUS)) {
                    // Passing null skips the failure log, so an API error only shows the generic
                    // error.
                    onFailure(null, null);
                } else {
                    // After a one-second delay, grants 30 coins and the matching achievement, then
                    // re-checks that achievement so the tapped button becomes disabled, and calls
                    // refreshCoins.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (offerIndex.intValue()) {
                                case 0:
                                    AppSetup.AchievementList.addAchievement(70);
                                    AppSetup.CachedData.addCoins(30, AnalyticsHelper.Source.BONUS, AnalyticsHelper.IncomeType.LIKE_FB);
                                    break;
                                case 1:
                                    AppSetup.AchievementList.addAchievement(71);
                                    AppSetup.CachedData.addCoins(30, AnalyticsHelper.Source.BONUS, AnalyticsHelper.IncomeType.LIKE_YT);
                                    break;
                                case 2:
                                    AppSetup.AchievementList.addAchievement(72);
                                    AppSetup.CachedData.addCoins(30, AnalyticsHelper.Source.BONUS, AnalyticsHelper.IncomeType.LIKE_TWITTER);
                                    break;
                                default:
                                    break;
                            }
                            setFreeOfferEnabled((FancyButton) view, offerIndex.intValue());
                            refreshCoins();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (t != null) {
                    ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.CLAIM_SHARE_BONUS);
                }
                UiHelper.showUndefinedError(IAPActivity.this);
            }
        };
        String buttonTag = (String) view.getTag();
        if (buttonTag != null) {
            if (buttonTag.startsWith("buy")) {
                // Takes the text after the first underscore, so "buy_10004" gives "10004".
                String sku = buttonTag.split("_")[1];
                AppSetup.billingHelper.billing.a(this, sku);
            } else if (buttonTag.startsWith("free_")) {
                // Splitting "free_3" on "free_" yields an empty string and then "3", so index 1
                // holds the offer number.
                switch (Integer.valueOf(buttonTag.split("free_")[1])) {
                    case 0:
                        AppSetup.startupTracker.showOfferwall(this);
                        AnalyticsHelper.logOfferwallOpen();
                        break;
                    case 1:
                        // Nothing happens when no video is ready.
                        if (AppSetup.startupTracker.isVideoAvailable()) {
                            AppSetup.startupTracker.showVideo(AnalyticsHelper.Placement.GET_COINS);
                            AppSetup.CachedData.videoCounter++;
                            // Every third video stamps the time and resets the counter, which sets
                            // the reference point that startCountdown compares against; save
                            // persists both fields.
                            if (AppSetup.CachedData.videoCounter >= 3) {
                                AppSetup.CachedData.lastVideoTimestamp = System.currentTimeMillis();
                                AppSetup.CachedData.videoCounter = 0;
                            }
                            AppSetup.CachedData.save();
                            startCountdown(view);
                        }
                        break;
                    case 2:
                        ViewUtils.openUrl(this, "https://www.facebook.com/examplestudio");
                        // The values 0, 1 and 2 match the argument passed to claimShareBonus and
                        // the index that setFreeOfferEnabled uses to pick achievement 70, 71 or
                        // 72.
                        offerIndex.set(0);
                        AppSetup.api.claimShareBonus(0).enqueue(claimCallback);
                        break;
                    case 3:
                        ViewUtils.openUrl(this, "https://www.youtube.com/channel/UCexamplechannel00000000");
                        offerIndex.set(1);
                        AppSetup.api.claimShareBonus(1).enqueue(claimCallback);
                        break;
                    case 4:
                        ViewUtils.openUrl(this, "https://twitter.com/examplestudio");
                        offerIndex.set(2);
                        AppSetup.api.claimShareBonus(2).enqueue(claimCallback);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @OnClick(R.id.buy_premium)
    public void buyPremium() {
        // Uses the regular premium id rather than whatever id sits last in skuIds.
        AppSetup.billingHelper.billing.a(this, "10011");
    }

    private void startCountdown(View freeOffer) {
        // For example, 30 minutes after the stamp diff is 1800000, 9000000 ms remain, and 9000000
        // / 3600000 = 2, plus 1, shows "3h".
        long diff = System.currentTimeMillis() - AppSetup.CachedData.lastVideoTimestamp;
        // Locks the video offer for three hours and shows the hours left
        if (diff < 10800000L) {
            // Past the window the method changes nothing, so the button keeps whatever enabled
            // state it already has.
            freeOffer.findViewById(R.id.buy).setEnabled(false);
            ((TextView) freeOffer.findViewById(R.id.price)).setText(String.format(Locale.getDefault(), "%dh",
                    (10800000L - diff) / 3600000L + 1));
        }
    }

    /**
     * Indexes 0, 1 and 2 look up achievements 70, 71 and 72, the same ids the claim callback adds;
     * any other index leaves the button enabled.
     */
    private void setFreeOfferEnabled(FancyButton freeOffer, int index) {
        boolean disabled = false;
        switch (index) {
            case 0:
                disabled = AppSetup.AchievementList.isAchievement(70);
                break;
            case 1:
                disabled = AppSetup.AchievementList.isAchievement(71);
                break;
            case 2:
                disabled = AppSetup.AchievementList.isAchievement(72);
                break;
        }
        freeOffer.setEnabled(!disabled);
    }

}
