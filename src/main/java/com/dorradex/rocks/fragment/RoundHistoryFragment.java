/*
 * Shows one past quiz round, read-only, from a results grid: four images, a row of letter tiles
 * for the solution, and the time and score from the round's stored cell. The host activity
 * supplies the round, the grid position and size, and the cell through newInstance, and it
 * receives the navigation taps. The solution can be revealed three ways: paid with coins through
 * the API, free for premium users, or triggered from outside. Each way ends in showSolution, which
 * fills every tile and writes the cell back into the shared game history cache under the round id,
 * marked game over. showSolution needs bound views; if it is called earlier, it only sets a flag
 * that onResume replays.
 */
package com.dorradex.rocks.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.R;
import com.dorradex.rocks.RoundHistoryActivity;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Quiz;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.StringUtils;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.helper.cache.ResultGrid;
import com.dorradex.rocks.view.AddTimeButton;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.FancyImageView;
import com.dorradex.rocks.view.FancyProgressBar;

import me.grantland.widget.AutofitTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoundHistoryFragment extends BaseGameFragment {

    @BindView(R.id.buy_solution_coins_amt) public TextView buySolutionCoinsAmount;
    @BindView(R.id.buy_solution_coins) public FancyButton buySolutionCoins;
    @BindView(R.id.buy_solution_video) public FancyButton buySolutionVideo;
    @BindView(R.id.points) public TextView points;
    @BindView(R.id.coins) public TextView coins;
    @BindView(R.id.history_wrapper) public View historyWrapper;
    @BindView(R.id.time_bar) public FancyProgressBar timeBar;
    @BindView(R.id.add_time) public AddTimeButton addTime;
    @BindView(R.id.time_text) public TextView timeText;
    @BindView(R.id.word_preview) public LinearLayout wordPreview;
    @BindView(R.id.loading_indicator) public View loadingIndicator;

    private Quiz round;
    private String roundId;
    /**
     * rowIndex and columnIndex address this round's cell inside the cached ResultGrid; gridWidth
     * and gridHeight are used only to create that grid when the cache has none for roundId.
     */
    private int rowIndex;
    private int gridWidth;
    private int columnIndex;
    private int gridHeight;
    /**
     * Stored result for this round; null means no record exists, and showSolution then creates
     * one.
     */
    private ResultGrid.RoundSummary cellState;
    private RoundHistoryActivity activity;
    /**
     * Set when showSolution ran before the views were bound; onResume checks it and reveals the
     * solution then.
     */
    private boolean pendingRefresh;

    /**
     * Fields are assigned directly on the instance rather than through arguments, so they hold
     * only for a fragment created by this method.
     */
    public static RoundHistoryFragment newInstance(RoundHistoryActivity activity, Quiz round, String roundId, int rowIndex, int gridWidth, int columnIndex, int gridHeight, ResultGrid.RoundSummary cellState){
        RoundHistoryFragment fragment = new RoundHistoryFragment();
        fragment.activity = activity;
        fragment.round = round;
        fragment.roundId = roundId;
        fragment.rowIndex = rowIndex;
        fragment.gridWidth = gridWidth;
        fragment.columnIndex = columnIndex;
        fragment.gridHeight = gridHeight;
        fragment.cellState = cellState;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setRetainInstance(false);
        View rootView = inflater.inflate(R.layout.fragment_game, container, false);
        ButterKnife.bind(this, rootView);

        // The add-time button is disabled on this screen.
        addTime.setEnabled(false);

        if (this.cellState == null) {
            timeText.setText(getString(R.string.x_seconds, 0));
            points.setText(getString(R.string.x_points, 0));
            timeBar.setProgress(0,false);
        } else {
            // The shown time is 30 minus the stored time, and the bar shows that share of 30 as a
            // percentage; for example, time 12 gives "18 seconds" and progress (18/30)*100 = 60.
            timeText.setText(getString(R.string.x_seconds, 30 - this.cellState.time));
            points.setText(getString(R.string.x_points, this.cellState.score));
            timeBar.setProgress(((float)(30- this.cellState.time)/30)*100,false);
        }

        loadingIndicator.setVisibility(View.GONE);
        historyWrapper.setVisibility(View.VISIBLE);

        // Premium users see a price of 0 and no video option; buySolutionCoins also skips the coin
        // check for them.
        buySolutionCoinsAmount.setText(String.valueOf(AppSetup.CachedData.isPremium ? 0 : AppSetup.CachedData.priceList.showSolutionPrice));
        buySolutionVideo.setVisibility(AppSetup.CachedData.isPremium ? View.GONE : View.VISIBLE);

        rootView.findViewById(R.id.img1_status).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.img2_status).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.img3_status).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.img4_status).setVisibility(View.INVISIBLE);

        FancyImageView[] views = {
                (FancyImageView)rootView.findViewById(R.id.img1),
                (FancyImageView)rootView.findViewById(R.id.img2),
                (FancyImageView)rootView.findViewById(R.id.img3),
                (FancyImageView)rootView.findViewById(R.id.img4)
        };

        // Each image gets a 2dp border, and release() is called on it before Picasso loads into
        // it.
        for(FancyImageView view : views) {
            view.setBorderWidth(ViewUtils.parseDimension("2dp", getResources().getDisplayMetrics()));
            view.release();
        }

        // round.images must hold at least four ids, one per image view, or the indexing throws.
        AppSetup.picasso.load("https://img.picquiz.example/"+round.images[0]+".webp").noFade().into(views[0]);
        AppSetup.picasso.load("https://img.picquiz.example/"+round.images[1]+".webp").noFade().into(views[1]);
        AppSetup.picasso.load("https://img.picquiz.example/"+round.images[2]+".webp").noFade().into(views[2]);
        AppSetup.picasso.load("https://img.picquiz.example/"+round.images[3]+".webp").noFade().into(views[3]);

        // The tiles must exist before showLetter or showSolution index into wordPreview's
        // children.
        createLetterTiles();

        updateCoins();

        if(cellState != null) {
            // A finished round, guessed or over, shows the full solution and cannot be bought
            // again. Otherwise, only the letters saved in chars are revealed, each at its own tile
            // index, and null entries stay blank.
            if (cellState.guessed || cellState.gameOver) {
                buySolutionCoins.setEnabled(false);
                buySolutionVideo.setEnabled(false);
                showSolution();
            } else {
                if (cellState.chars != null)
                    for (int i = 0; i < cellState.chars.length; i++) {
                        if (cellState.chars[i] != null)
                            showLetter(i, cellState.chars[i]);
                    }
            }
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the activity set by newInstance with the hosting context; a host that is not a
        // RoundHistoryActivity fails here with ClassCastException.
        this.activity = (RoundHistoryActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(pendingRefresh) {
            showSolution();
        }
    }

    /**
     * Builds one tile per solution character, except that a single space gets no tile and instead
     * widens the margin of the tile before it. For "ICE CUBE", the E at index 2 is followed by a
     * space, so i skips it and seven tiles result. That matches the seven characters that
     * showSolution reveals after stripping spaces.
     */
    private void createLetterTiles() {
        final String text = this.round.solution;

        for(int i = 0; i < text.length(); i++) {

            AutofitTextView tile = new AutofitTextView(getContext());
            tile.setId(R.id.key);
            tile.setTextSize(20.0f);
            tile.setTypeface(Typeface.DEFAULT_BOLD);
            tile.setTextColor(UiHelper.getColor(R.color.darkTextColor));
            tile.setGravity(Gravity.CENTER);
            tile.setBackgroundResource(R.drawable.letter_background_dark);
            tile.setMaxLines(1);
            tile.setSingleLine();
            tile.setPadding(2,2,2,2);


            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);

            int tileSize = (int)ViewUtils.parseDimension("28dp", getResources().getDisplayMetrics());
            final int padding = (int)ViewUtils.parseDimension("4dp", getResources().getDisplayMetrics());
            // The target width divides the screen width, less one tile, by the full solution
            // length including spaces. If 28dp is 84 px and 4dp is 12 px on a 1080 px screen, 8
            // characters give (1080-84)/8 = 124.5 and the tile stays 84 px. Twelve characters give
            // 83; because 84+12 exceeds that, the tile shrinks to 71 px.
            float targetWidth = (float)(size.x-tileSize)/this.round.solution.length();

            if(tileSize + padding > targetWidth) {
                tileSize = (int)(targetWidth - padding);
            }

            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(tileSize, ViewGroup.LayoutParams.MATCH_PARENT);
            params.rightMargin = padding;

            if(i < text.length()-1 && text.charAt(i+1) == ' ') {
                // The compound assignment truncates to int; with targetWidth 124.5, the word gap
                // adds 62 px.
                params.rightMargin += (targetWidth * 0.5);
                // Skips the space so it gets no tile, which keeps each tile's child index equal to
                // the letter index used by showLetter.
                ++i;
            }

            tile.setLayoutParams(params);

            wordPreview.addView(tile);
        }
    }

    /**
     * Back closes the activity; forward and backward leave paging between rounds to the activity.
     */
    @OnClick(R.id.history_back)
    public void back() {
        this.activity.finish();
    }

    @OnClick(R.id.forward)
    public void forward() {
        this.activity.showNextRound();
    }

    @OnClick(R.id.backward)
    public void backward() {
        this.activity.showPreviousRound();
    }

    @OnClick(R.id.buy_solution_coins)
    public void buySolutionCoins() {

        // Premium users get the solution at once, with no API call and no coin change. Without
        // enough coins, the tap does nothing.
        if(AppSetup.CachedData.isPremium) {
            showSolution();
        } else if(AppSetup.CachedData.getAvailableCoins() >= AppSetup.CachedData.priceList.showSolutionPrice) {

            // The loading indicator replaces the history view until the request finishes; both
            // outcomes swap the views back.
            ViewUtils.swapViews(historyWrapper, loadingIndicator);

            AppSetup.api.getSolution(roundId).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if(ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.SHOW_SOLUTION)) {
                        // An error response reuses onFailure with null arguments, so nothing is
                        // logged and the internet error is still shown.
                        onFailure(null, null);
                    } else {
                        ViewUtils.swapViews(loadingIndicator, historyWrapper);
                        // Coins are charged only after the server accepts the request: spendCoins
                        // receives the negated price, and then the activity refreshes its coin
                        // display.
                        AppSetup.CachedData.spendCoins(-AppSetup.CachedData.priceList.showSolutionPrice, AnalyticsHelper.Source.GAMEPLAY, AnalyticsHelper.SpendType.SHOW_SOLUTION_HISTORY);
                        activity.refreshCoins();
                        showSolution();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if(t != null) {
                        ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.SHOW_SOLUTION);
                    }

                    ViewUtils.swapViews(loadingIndicator, historyWrapper);
                    UiHelper.showInternetError(getContext());
                }
            });
        }
    }

    @OnClick(R.id.buy_solution_video)
    public void buySolutionVideo() {
        // The button is disabled before the video starts, so a second tap cannot start another
        // video; with no video available, nothing happens.
        if(AppSetup.startupTracker.isVideoAvailable()) {
            buySolutionVideo.setEnabled(false);
            AppSetup.startupTracker.showVideo(AnalyticsHelper.Placement.SHOW_SOLUTION_HISTORY);
        }
    }

    /**
     * i is the tile index among wordPreview's children; the letter is upper-cased, and the lighter
     * background marks the tile as revealed.
     */
    private void showLetter(int i, String chr) {
        TextView view = (TextView) wordPreview.getChildAt(i);
        view.setText(StringUtils.toUpper(chr));
        view.setBackgroundResource(R.drawable.letter_background);
    }

    /**
     * Public so code outside the fragment can turn off the video option.
     */
    public void disableVideoButton() {
        buySolutionVideo.setEnabled(false);
    }

    public void showSolution() {
        // buySolutionCoins is null before binding and after unbind; in that case the stack is
        // printed and the reveal is deferred to onResume.
        if(buySolutionCoins == null) {
            Thread.dumpStack();
            pendingRefresh = true;
        } else {
            buySolutionCoins.setEnabled(false);
            buySolutionVideo.setEnabled(false);

            // Spaces are removed so each remaining character lines up with one tile.
            String solution = round.solution.replace(" ", "");

            for (int i = 0; i < solution.length(); i++) {
                showLetter(i, String.valueOf(solution.charAt(i)));
            }

            ResultGrid roundHistory = AppSetup.gameHistoryCache.get(roundId);

            // With no stored record, a new one is created with time 30, which onCreateView later
            // shows as 0 seconds left.
            if(this.cellState == null) {
                this.cellState = new ResultGrid.RoundSummary();
                this.cellState.time = 30;
            }

            // Setting gameOver makes a later onCreateView for this cell show the solution and
            // disable buying.
            this.cellState.gameOver = true;

            if (roundHistory == null) {
                roundHistory = ResultGrid.create(gridWidth, gridHeight);
            }

            // The cell is written even when it already existed, and the grid is then put back
            // under roundId so the cache holds the update.
            roundHistory.grid[rowIndex][columnIndex] = this.cellState;

            AppSetup.gameHistoryCache.put(roundId, roundHistory);
        }
    }

    public void updateCoins() {
        // coins is null while the views are unbound, and the update is skipped then.
        if(coins != null)
            coins.setText(String.valueOf(AppSetup.CachedData.getAvailableCoins()));
    }
}
