/*
 * Shows a paged leaderboard. Flag buttons pick a language, with "gl" meaning the global list, and
 * category buttons pick total or month. setLanguage and updateCategoryButtons both lead to
 * reloadRankings, which clears the list, crossfades to the loading indicator and calls loadPage;
 * scrolling to the end calls loadPage again with a placeholder row. loadPage and its callbacks
 * share the loading flag, pageOffset and entries. loading blocks overlapping requests and ignores
 * language or category changes, and a pageOffset of -1 marks the end. The first page fills the
 * top-three podium and the own-rank row rather than list rows.
 */
package com.dorradex.rocks;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.api.model.Leaderboard;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.Profile;
import com.dorradex.rocks.adapter.RankingAdapter;
import com.dorradex.rocks.dialog.ParticipateDialog;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.ProfileImage;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankingActivity extends BaseActivity {
    /**
     * Indices 0 and 1 are used for the global list, and index + 2 for a single language. For
     * example, categoryIndex 1 with a language other than "gl" gives "local_month".
     */
    private static final String[] categories = {
            "global",
            "global_month",
            "local",
            "local_month"
    };
    @BindView(R.id.ranking_wrapper) public View rankingWrapper;
    @BindView(R.id.rankings) public LinearLayout rankings;
    @BindView(R.id.ranking) public RecyclerView ranking;
    @BindView(R.id.loading_indicator) public View loadingIndicator;
    @BindView(R.id.first_place_wrapper) public View firstPlaceWrapper;
    @BindView(R.id.second_place_wrapper) public View secondPlaceWrapper;
    @BindView(R.id.third_place_wrapper) public View thirdPlaceWrapper;
    @BindView(R.id.own_rank) public View ownRank;
    @BindView(R.id.first_profile) public ProfileImage firstProfile;
    @BindView(R.id.first_name) public TextView firstName;
    @BindView(R.id.first_points) public TextView firstPoints;
    @BindView(R.id.second_profile) public ProfileImage secondProfile;
    @BindView(R.id.second_name) public TextView secondName;
    @BindView(R.id.second_points) public TextView secondPoints;
    @BindView(R.id.third_profile) public ProfileImage thirdProfile;
    @BindView(R.id.third_name) public TextView thirdName;
    @BindView(R.id.third_points) public TextView thirdPoints;
    @BindView(R.id.pre_month) public FancyButton preMonthButton;
    @BindView(R.id.friends) public FancyButton friendsButton;
    private RankingAdapter adapter;
    /**
     * Flag views in display order, each tagged "lang_<code>", so setLanguage can tint them by
     * comparing tags.
     */
    private ArrayList<ImageView> languageViews = new ArrayList<>();
    /**
     * Selected language code, set first by the setLanguage call in onCreate. The value "gl" means
     * the global list.
     */
    private String language;
    /**
     * Indexes both the four category buttons in updateCategoryButtons and, below 2, the categories
     * array.
     */
    private int categoryIndex = 0;
    /**
     * Offset sent with each rankings request. It grows by the number of rows each page returns,
     * and -1 means no more pages should be requested.
     */
    private int pageOffset = 0;
    /**
     * True while a rankings request is in flight. loadPage, setLanguage and changeCategory all
     * return early while it is set.
     */
    private boolean loading = false;
    /**
     * Rows backing the adapter, possibly ending in a loading placeholder that the scroll listener
     * appends.
     */
    private ArrayList<RankingAdapter.RankingEntry> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        ButterKnife.bind(this);

        // A duration of 0 applies the raised z position to the button container at once instead of
        // animating it.
        ViewCompat.animate(findViewById(R.id.button_container)).translationZ(10).setDuration(0);

        // Without the cached language list no flags can be built, so the screen closes with an
        // internet error and returns before touching the null list.
        if(AppSetup.CachedData.languageList == null) {
            finish();
            UiHelper.showInternetError(this);
            return;
        }

        int margin = (int)ViewUtils.parseDimension("8dp", getResources().getDisplayMetrics());
        int size = (int)ViewUtils.parseDimension("32dp", getResources().getDisplayMetrics());
        int i = 0;
        // The list is copied so that inserting "gl" does not change the cached language list.
        ArrayList<String> languages = new ArrayList<>(AppSetup.CachedData.languageList);

        languages.add(0, "gl");
        for(String language : languages) {
            ImageView img = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);

            // Only the first flag has no left margin; every later one gets 8dp.
            params.leftMargin = i++ > 0 ? margin : 0;
            img.setLayoutParams(params);
            img.setImageResource(UiHelper.getFlagResource(language));
            // The "lang_" prefix is what onClick looks for, and the part after the underscore is
            // the code that setLanguage compares.
            img.setTag("lang_" + language);
            img.setOnClickListener(this);
            rankings.addView(img);
            languageViews.add(img);
        }
        String devLang = ViewUtils.getDeviceLanguage();

        // The device language is used if the list has it, otherwise the global list. load is false
        // because updateCategoryButtons(true) on the next line does the first reload.
        setLanguage(AppSetup.CachedData.languageList.contains(devLang) ? devLang : "gl", false);
        updateCategoryButtons(true);

        // The adapter is created only after updateCategoryButtons has started the first reload,
        // which is why reloadRankings checks it for null.
        ranking.setAdapter(adapter = new RankingAdapter(entries));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ranking.setLayoutManager(layoutManager);
        ranking.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last item is visible. For example, 10 children with the first
                // visible at 15 and 25 items gives 25 >= 25. pageOffset >= 0 stops it after the
                // end, and the layout check avoids changing the adapter mid-layout.
                if(layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount() && !loading && !ranking.isComputingLayout() && pageOffset >= 0) {
                    // The placeholder is appended before the request and removed by the callback
                    // on both success and failure.
                    final RankingAdapter.RankingEntry entry = RankingAdapter.RankingEntry.loadingEntry();

                    entries.add(entry);
                    adapter.notifyItemInserted(entries.size() - 1);
                    loadPage(new Runnable() {
                        @Override
                        public void run() {
                            entries.remove(entry);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        // The cached user is fetched if absent, because loadPage builds the own-rank row from
        // AppSetup.CachedData.user.
        if(AppSetup.CachedData.user == null) {
            AppSetup.api.getProfile().enqueue(new Callback<Profile>() {
                @Override
                public void onResponse(Call<Profile> call, Response<Profile> response) {
                    if(!ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_MY_USER))
                        AppSetup.CachedData.setUser(response.body());
                }

                @Override
                public void onFailure(Call<Profile> call, Throwable t) {
                    ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.GET_MY_USER);
                }
            });
        }

        preMonthButton.setOnlyRenderEnabledState(true);
        friendsButton.setOnlyRenderEnabledState(true);
        preMonthButton.setEnabled(false);
        friendsButton.setEnabled(false);
        // A CycleInterpolator with 500 cycles over 2,000,000 ms makes the giftbox pulse between
        // scales 0.95 and 0.9 about every 4,000 ms.
        ViewAnimator.animate(new View[]{findViewById(R.id.giftbox)}).scale(0.95f, 0.9f).duration(2000000L).interpolator(new CycleInterpolator(500)).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only flag views carry tags starting with "lang". Other clicks are handled by the super
        // call.
        String tag = (String)v.getTag();

        if(tag != null && tag.startsWith("lang"))
            setLanguage(tag.split("_")[1], true);
    }

    @OnClick({R.id.total, R.id.month, R.id.pre_month, R.id.friends})
    public void changeCategory(View v) {
        // newIndex starts at 0, so total, pre_month and friends all map to the total category.
        // Clicking pre_month while on month therefore switches back to total and also shows the
        // toast.
        int newIndex = 0;

        // Category changes are ignored while a page is loading, so a change cannot mix with an
        // earlier request's results.
        if(loading) return;
        switch(v.getId()) {
            case R.id.month:
                newIndex = 1;
                break;
            case R.id.pre_month:
                Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
                break;
            case R.id.friends:
                Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
                break;
        }
        // A reload happens only when the index actually changes. Repeated taps on the active
        // button do nothing.
        if(categoryIndex != newIndex) {
            categoryIndex = newIndex;
            updateCategoryButtons(true);
        }
    }

    @OnClick(R.id.participate)
    public void participate() {
        new ParticipateDialog(this).show();
    }

    private void setLanguage(String lang, boolean load) {
        // The equality check also stops a reload when the already selected flag is tapped again.
        if(loading || lang.equals(language)) return;

        for(ImageView view : languageViews) {
            // The selected flag gets a fully transparent filter, which leaves it untinted. Every
            // other flag is darkened with a 0xbb-alpha black.
            view.setColorFilter(view.getTag().toString().split("_")[1].equals(lang) ? 0x00ffffff : 0xbb000000);
        }
        language = lang;
        if(load) reloadRankings();
    }

    private void updateCategoryButtons(boolean load) {
        // The array order must match categoryIndex: total is 0 and month is 1.
        View[] views = new View[]{ findViewById(R.id.total), findViewById(R.id.month), findViewById(R.id.pre_month), findViewById(R.id.friends) };

        for(View v : views)
            ((FancyButton)v).setForcedClicked(false);
        ((FancyButton)views[categoryIndex]).setForcedClicked(true);

        if(load) reloadRankings();
    }

    private void reloadRankings() {
        // Resetting the offset to 0 also clears a -1 end marker, so scrolling can load pages
        // again.
        pageOffset = 0;
        entries.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        // The list is faded out first. After the fade ends it scrolls to the top and loads the
        // first page, whose callback fades the list back 600 ms later.
        ViewUtils.crossfade(rankingWrapper, loadingIndicator).withEndAction(new Runnable() {
            @Override
            public void run() {
                ranking.scrollToPosition(0);
                loadPage(new Runnable() {
                    @Override
                    public void run() {
                        rankingWrapper.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewUtils.crossfade(loadingIndicator, rankingWrapper);
                            }
                        }, 600);
                    }
                });
            }
        });
    }

    private void loadPage(final Runnable callback) {
        String category;

        if(loading) return;
        loading = true;

        // For categories 2 and up no request is made and the callback is not run.
        if(categoryIndex >= 2) {
            loading = false;
            return;
        }
        // This caps paging. With 20-row pages, offsets 0, 20, 40, 60 and 80 load 100 rows, and the
        // next call at 100 sets -1 and runs the callback so the placeholder is removed.
        if(pageOffset > 80) {
            pageOffset = -1;
            loading = false;
            if(callback != null) callback.run();
            return;
        }
        // The global list uses the first two categories and sends no language; any other language
        // uses the local ones and sends its code.
        category = language.equals("gl") ? categories[categoryIndex] : categories[categoryIndex + 2];
        AppSetup.api.getRankings(category, language.equals("gl") ? null : language, pageOffset).enqueue(new Callback<Leaderboard>() {
            @Override
            public void onResponse(Call<Leaderboard> call, Response<Leaderboard> response) {
                if(ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_RANKINGS)) {
                    // Calling onFailure with a null throwable routes an API error to the
                    // undefined-error branch and still clears loading and runs the callback.
                    onFailure(null, null);
                    return;
                }

                Player[] rankings = response.body().ranks;

                // Only the first page fills the podium. A place with no player is made invisible
                // rather than gone, so the layout keeps its shape.
                if(pageOffset == 0) {
                    if(rankings.length > 0) {
                        firstProfile.setUser(rankings[0]);
                        firstName.setText(rankings[0].displayName());
                        firstPoints.setText(String.valueOf(rankings[0].score));
                        firstPlaceWrapper.setVisibility(View.VISIBLE);
                    } else {
                        firstPlaceWrapper.setVisibility(View.INVISIBLE);
                    }
                    if(rankings.length > 1) {
                        secondProfile.setUser(rankings[1]);
                        secondName.setText(rankings[1].displayName());
                        secondPoints.setText(String.valueOf(rankings[1].score));
                        secondPlaceWrapper.setVisibility(View.VISIBLE);
                    } else {
                        secondPlaceWrapper.setVisibility(View.INVISIBLE);
                    }
                    if(rankings.length > 2) {
                        thirdProfile.setUser(rankings[2]);
                        thirdName.setText(rankings[2].displayName());
                        thirdPoints.setText(String.valueOf(rankings[2].score));
                        thirdPlaceWrapper.setVisibility(View.VISIBLE);
                    } else {
                        thirdPlaceWrapper.setVisibility(View.INVISIBLE);
                    }

                    int rank = response.body().myRank;
                    Player player = Player.fromProfile(AppSetup.CachedData.user);

                    // the own rank is only known for the global list and the game language
                    if(!language.equals("gl") && !language.equals(AppSetup.Settings.gameLang))
                        rank = -1;
                    player.score = response.body().myScore;
                    // The rank is incremented before display, so the -1 marker becomes 0 and, for
                    // example, a myRank of 4 shows as 5.
                    RankingAdapter.bind(ownRank, new RankingAdapter.RankingEntry(++rank, player));
                }

                // the last entry is the loading placeholder, so continue after the one before it
                int start = entries.size() > 1 ? (entries.get(entries.size() - 2)).rank + 1 : 1;

                // On the first page, entries is empty, so start is 1 and the loop begins at 3,
                // which numbers list rows from 4. On later pages a last real rank of 20 gives
                // start 21 and i from 0.
                for(int i = pageOffset == 0 ? 3 : 0; i < rankings.length; ++i) {
                    // The current user is left out of the list because the own-rank row shows
                    // them. Numbering still uses start + i, so the other ranks keep their
                    // positions.
                    if(!AppSetup.isCurrentUser(rankings[i]))
                        entries.add(new RankingAdapter.RankingEntry(start + i, rankings[i]));
                }
                adapter.notifyDataSetChanged();
                loading = false;
                System.out.println(pageOffset);
                // The offset moves on by the rows received. A short page, such as 12 rows, marks
                // the end with -1, which the scroll listener checks.
                pageOffset += rankings.length;
                if(rankings.length < 20) pageOffset = -1;
                // The callback runs after loading is cleared, so the crossfade or placeholder
                // removal it performs cannot be blocked by the flag.
                if (callback != null) callback.run();
            }

            @Override
            public void onFailure(Call<Leaderboard> call, Throwable t) {
                if (t != null) {
                    ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.GET_RANKINGS);
                    UiHelper.showInternetError(RankingActivity.this);
                } else {
                    UiHelper.showUndefinedError(RankingActivity.this);
                }
                // loading is cleared so a later scroll or reload can retry, and the callback clears
                // the placeholder or indicator.
                loading = false;
                if (callback != null) callback.run();
            }
        });
    }
}
