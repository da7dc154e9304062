/*
 * Shows the solved quizzes of one past game round in a swipeable pager. onCreate reads a game id
 * and round index from the launching intent, fetches that round from the API, then prefetches
 * every quiz image. Only after the image fetches have reported back does it build one page per
 * quiz and crossfade from the loading indicator to the pager, or show an error and close if any
 * image failed. Ad events from the EventBus and coin refreshes are passed on to the pages once the
 * pager exists.
 */
package com.dorradex.rocks;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.dorradex.rocks.api.model.QuizCategory;
import com.dorradex.rocks.adapter.FragmentSwitcherAdapter;
import com.dorradex.rocks.fragment.BaseGameFragment;
import com.dorradex.rocks.fragment.RoundHistoryFragment;
import com.dorradex.rocks.helper.AdEvents;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.cache.ResultGrid;

import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class RoundHistoryActivity extends BaseActivity {
    @BindView(R.id.pager)
    public ViewPager viewPager;
    @BindView(R.id.loading_indicator)
    public View loadingIndicator;

    private String gameId;
    private int roundIndex;
    private QuizCategory roundData;
    private Gson gson = new Gson();
    private FragmentSwitcherAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered guard keeps onCreate from registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        setContentView(R.layout.activity_round_history);
        ButterKnife.bind(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            gameId = extras.getString("extra_gameID", null);
            roundIndex = extras.getInt("extra_roundIndex", -1);


            // Without a game id or a non-negative round index, no request is made and the loading
            // indicator stays on screen.
            if (gameId != null && roundIndex > -1) {
                AppSetup.api.getGameHistory(gameId, roundIndex).enqueue(new retrofit2.Callback<QuizCategory>() {
                    @Override
                    public void onResponse(Call<QuizCategory> call, Response<QuizCategory> response) {
                        if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_ROUND_HISTORY)) {
                            // An error response is routed through onFailure with a null throwable,
                            // which skips logging but still shows the internet error and closes
                            // the screen.
                            onFailure(null, null);
                        } else {
                            roundData = response.body();

                            // Every image callback shares both counters: imagesLoaded counts
                            // finished fetches of either outcome, errorOccurred only the failures.
                            final AtomicInteger imagesLoaded = new AtomicInteger(0);
                            final AtomicInteger errorOccurred = new AtomicInteger(0);

                            // Shows the pager once every image of the round has been fetched
                            final Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    // The expected total is the quiz count times the image count
                                    // of the first quiz, e.g. 4 quizzes of 3 images give 12, so
                                    // only the twelfth callback acts.
                                    if (imagesLoaded.incrementAndGet() >= roundData.quizzes.length * roundData.quizzes[0].images.length) {
                                        if (errorOccurred.get() > 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UiHelper.showUndefinedError(RoundHistoryActivity.this);
                                                    finish();
                                                }
                                            });
                                        } else {
                                            setupPager();
                                            ViewUtils.crossfade(loadingIndicator, viewPager);
                                        }
                                    }
                                }
                            };

                            for (int i = 0; i < roundData.quizzes.length; i++) {
                                for (String hash : roundData.quizzes[i].images) {
                                    // Each image hash is fetched into Picasso's cache without a
                                    // target; success and error both run r, so failures count
                                    // toward the total too.
                                    AppSetup.picasso.load("https://img.imagehost.example/" + hash + ".webp").fetch(new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            new Thread(r).run();
                                        }

                                        @Override
                                        public void onError() {
                                            errorOccurred.incrementAndGet();
                                            new Thread(r).run();
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<QuizCategory> call, Throwable t) {
                        if (t != null)
                            ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.GET_ROUND_HISTORY);

                        UiHelper.showInternetError(RoundHistoryActivity.this);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Casts the visible page to RoundHistoryFragment and asks it to showSolution; requires
     * setupPager to have run.
     */
    private void reloadCurrentFragment() {
        ((RoundHistoryFragment) pagerAdapter.getFragment(viewPager.getCurrentItem())).showSolution();
    }

    private void setupPager() {
        // setupPager is reached only from the image counter after roundData is set, sizing the
        // adapter to one page per quiz.
        pagerAdapter = new FragmentSwitcherAdapter(getSupportFragmentManager(), null, R.id.pager, roundData.quizzes.length);

        // When the adapter reports it is already attached, no fragments are built here; otherwise
        // each quiz gets a RoundHistoryFragment.
        if (!pagerAdapter.isFirstAttached()) {
            BaseGameFragment[] fragments = new BaseGameFragment[roundData.quizzes.length];
            ResultGrid resultGrid = AppSetup.gameHistoryCache.get(gameId);

            for (int i = 0; i < roundData.quizzes.length; i++) {
                // A cached result row is passed only if the game's result grid exists and has an
                // entry for this round, e.g. a grid of 2 rounds gives null for roundIndex 2.
                fragments[i] = RoundHistoryFragment.newInstance(this, roundData.quizzes[i], gameId, roundIndex, 4, i, roundData.quizzes.length,
                        resultGrid != null && roundIndex < resultGrid.grid.length ? resultGrid.grid[roundIndex][i] : null);
            }

            pagerAdapter.setFragments(fragments);
        }

        // The offscreen limit equals the page count, so all quiz pages are kept alive rather than
        // rebuilt on swipe.
        viewPager.setOffscreenPageLimit(roundData.quizzes.length);
        viewPager.setAdapter(pagerAdapter);
    }

    public void showNextRound() {
        // Clamped to the last page, e.g. with 4 pages a call on index 3 stays on 3.
        viewPager.setCurrentItem(Math.min(viewPager.getCurrentItem() + 1, viewPager.getAdapter().getCount() - 1), true);
    }

    public void showPreviousRound() {
        // Clamped at the first page, so index 0 stays 0.
        viewPager.setCurrentItem(Math.max(viewPager.getCurrentItem() - 1, 0), true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the ids, the round as JSON via Gson and the visible page index.
        outState.putString("gameID", gameId);
        outState.putInt("round", roundIndex);
        outState.putString("data", gson.toJson(roundData));
        outState.putInt("currentItem", viewPager.getCurrentItem());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(AdEvents.AdEvent event) {
        // When unrewarded video becomes unavailable, the video button is disabled on every page
        // shown; pages still loading check the video when tapped. A completed offer reloads only
        // the visible page.
        switch (event.type) {
            case AVAILABILITY:
                // pagerAdapter is null until the images have loaded, so availability events that
                // arrive earlier are dropped.
                if (pagerAdapter != null && event.adType == AdEvents.AdType.UNREWARDED_VIDEO && !event.value) {
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        ((RoundHistoryFragment) pagerAdapter.getFragment(i)).disableVideoButton();
                    }
                }
                break;
            case OFFER_COMPLETE:
                reloadCurrentFragment();
                break;
        }
    }

    @Override
    public void refreshCoins() {
        super.refreshCoins();

        // Pages are skipped while the pager is still loading; the base class refresh runs first
        // regardless.
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ((RoundHistoryFragment) pagerAdapter.getFragment(i)).updateCoins();
            }
        }
    }
}
