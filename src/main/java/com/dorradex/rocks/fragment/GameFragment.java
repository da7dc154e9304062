/*
 * Runs one timed guessing round in which the player spells a hidden word from four images, then
 * scores it and either moves to the next round or submits the game. onCreateView fetches or reuses
 * the GameState held on the host activity, and setupRound builds the keyboard and letter tiles and
 * fetches the images. Once all four images load, startRound animates the board in and starts the
 * timer, whose ticks drive score, hint images, hint letters and distraction timeouts. Key taps and
 * jokers write into gameState.guessedChars and call checkAnswer, which leads to showResult. Joker
 * coins are reserved into gameState.spendCoins until next() submits the game.
 */
package com.dorradex.rocks.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.R;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.QuizCategory;
import com.dorradex.rocks.api.model.TimeLimit;
import com.dorradex.rocks.helper.AdEvents;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.CountdownTimer;
import com.dorradex.rocks.helper.SoundPlayer;
import com.dorradex.rocks.helper.StringUtils;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.helper.cache.GameState;
import com.dorradex.rocks.helper.cache.ResultGrid;
import com.dorradex.rocks.view.AddTimeButton;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.FancyImageView;
import com.dorradex.rocks.view.FancyProgressBar;
import com.dorradex.rocks.view.IntroView;
import com.dorradex.rocks.view.ProfileImage;
import com.github.florent37.viewanimator.ViewAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class GameFragment extends BaseGameFragment implements View.OnClickListener, com.squareup.picasso.Callback {

    /**
     * First hourglass frame, put on all four status icons when a live round starts.
     */
    private static final int HOURGLASS_IMAGE1 = R.drawable.hourglass_1;
    /**
     * Frame last set by the timer, so setImageResource runs only when the computed frame changes;
     * -1 means none yet.
     */
    private int lastHourglassRes = -1;

    @BindView(R.id.points)
    public TextView points;

    @BindView(R.id.category)
    public TextView category;

    @BindView(R.id.time_bar)
    FancyProgressBar timeBar;

    @BindView(R.id.time_text)
    TextView timeText;

    @BindView(R.id.add_time)
    AddTimeButton addTime;

    @BindView(R.id.keyboard_row1)
    LinearLayout keyboardRow1;

    @BindView(R.id.keyboard_row2)
    LinearLayout keyboardRow2;

    @BindView(R.id.word_preview)
    LinearLayout wordPreview;

    @BindView(R.id.loading_indicator)
    public View loadingIndicator;

    @BindView(R.id.load_status_wrapper)
    View loadStatusWrapper;

    @BindView(R.id.load_status)
    TextView loadStatus;

    @BindView(R.id.guess_word_wrapper)
    View guessWordWrapper;

    @BindView(R.id.end_wrapper)
    View endWrapper;

    @BindView(R.id.end_status)
    TextView endStatus;

    @BindView(R.id.won_controls)
    View wonControls;

    @BindView(R.id.lost_controls)
    View lostControls;

    @BindView(R.id.coins_plus)
    TextView coinsPlus;

    @BindView(R.id.points_plus)
    TextView pointsPlus;

    @BindView(R.id.big_image)
    FancyImageView bigImage;

    @BindView(R.id.big_image_desc)
    TextView bigImageDesc;

    @BindView(R.id.coin_amt)
    TextView showSolutionAmount;

    @BindView(R.id.show_solution_coins)
    FancyButton showSolutionCoins;

    @BindView(R.id.show_solution_video)
    FancyButton showSolutionVideo;

    @BindView(R.id.feedback_button)
    ImageView feedbackButton;

    @BindView(R.id.feedback_desc)
    View feedbackDesc;

    @BindView(R.id.distraction_profile)
    ProfileImage distractionProfile;

    @BindView(R.id.distraction_text)
    TextView distractionText;

    @BindView(R.id.distraction_time)
    TextView distractionTime;

    @BindView(R.id.distraction_user)
    TextView distractionUser;

    @BindView(R.id.distraction_text_box)
    View distractionTextBox;

    /**
     * Joker keys in the last slot of keyboard rows one and two, assigned in buildKeyboard and
     * enabled or disabled by updateButtonStates.
     */
    private FancyButton checkButton, deleteButton;
    private CountdownTimer countdownTimer;
    /**
     * Count of non-space characters in the word; also the number of letter tiles at the front of
     * keyViews and the length of guessedChars.
     */
    private int letterCount;
    /**
     * Seconds-left marks at which a letter is revealed automatically; each entry is removed once
     * it fires.
     */
    private ArrayList<Integer> hintTimes;
    /**
     * loadedCount counts image fetch callbacks, success or failure. errorState is 0 for no error,
     * 1 after an image load failure and 2 after a failed game submission; retryOnError branches on
     * it.
     */
    private int loadedCount, errorState = 0;
    /**
     * backPending lets one back press through after goBackOnError; resumeFlag is set once the
     * images have loaded, so onResume may restart an unfinished round.
     */
    private boolean backPending = false, paused = false, resultShown = false, solutionRevealed = false, selectingImage = false, distractionActive = false, hourglassRunning = false, resumeFlag = false;
    /**
     * Per slot, true when a hint or the insert joker placed the letter; such slots ignore taps and
     * draw the fixed background.
     */
    private boolean letterRevealed[];
    /**
     * Letter tiles occupy indices 0 to letterCount - 1, followed by the 14 keyboard buttons in row
     * order, so a tile's index equals its slot in guessedChars.
     */
    private ArrayList<View> keyViews;
    /**
     * Seeded from the game id in setupRound, so filler letters and the shuffle repeat for the same
     * game; the insert joker and distraction rolls also draw from it.
     */
    private Random random;
    private FancyImageView[] imageViews;
    private ImageView[] statusIcons;
    /**
     * Distraction settings taken from quiz.timeLimit; non-null from scheduling until
     * endDistraction.
     */
    private TimeLimit distraction;
    /**
     * Letters typed from the keyboard this round; a posted distraction only fires while this is
     * below min(3, word length / 2).
     */
    private int distractionCount = 0;
    /**
     * Wall-clock start and length of the running distraction, compared on each timer tick; 0 means
     * none is running.
     */
    private long distractionStartTime = 0, distractionDuration = 0;
    /**
     * Armed while more than 3 s remain, so the countdown sound plays once per crossing of the 3 s
     * mark.
     */
    private boolean countdownSoundPlayed;

    public static GameFragment newInstance() {
        return new GameFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setRetainInstance(false);
        // cancel preloading images
        if (AppSetup.picasso != null)
            AppSetup.picasso.cancelTag("game_preload");
        final View rootView = inflater.inflate(R.layout.fragment_game, container, false);
        ButterKnife.bind(this, rootView);
        // set defaults
        timeText.setText(getString(R.string.x_seconds, 30));
        points.setText(getString(R.string.x_points, 20));
        timeBar.setProgress(100f, true);
        addTime.setEnabled(false);
        // Array order matters: index i matches the quiz image i, its alt text, its hint threshold
        // and statusIcons[i].
        imageViews = new FancyImageView[]{(FancyImageView) rootView.findViewById(R.id.img1), (FancyImageView) rootView.findViewById(R.id.img2), (FancyImageView) rootView.findViewById(R.id.img3), (FancyImageView) rootView.findViewById(R.id.img4)};
        statusIcons = new ImageView[]{(ImageView) rootView.findViewById(R.id.img1_status), (ImageView) rootView.findViewById(R.id.img2_status), (ImageView) rootView.findViewById(R.id.img3_status), (ImageView) rootView.findViewById(R.id.img4_status)};
        // create or reuse the game state
        if (gameActivity != null) {
            // gameState lives on the activity and outlives this fragment; null means this round
            // has not been fetched yet.
            if (gameActivity.gameState == null) {
                if (gameActivity.game == null)
                    gameActivity.showFragment(R.string.err_undefined);
                else {
                    // get round details, then set up the round
                    AppSetup.api.getGameState(gameActivity.game.gameId).enqueue(new retrofit2.Callback<QuizCategory>() {
                        @Override
                        public void onResponse(Call<QuizCategory> call, Response<QuizCategory> response) {
                            if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_ROUND))
                                gameActivity.showFragment(R.string.err_undefined);
                            else {
                                // The state must exist before setupRound, which reads the quiz,
                                // word and guessed letters from it.
                                gameActivity.gameState = new GameState(response.body(), 3);
                                setupRound();
                                AnalyticsHelper.logRoundPlay(gameActivity.game.getMode());
                            }
                        }

                        @Override
                        public void onFailure(Call<QuizCategory> call, Throwable t) {
                            // show error
                            ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.GET_ROUND);
                            gameActivity.showFragment(R.string.err_undefined);
                        }
                    });
                }
            } else {
                // set up the round
                setupRound();
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // guessedChars is null until buildWordPreview runs, so taps that arrive before the round
        // is built are ignored.
        if (gameActivity.gameState.gameOver || gameActivity.gameState.guessedChars == null)
            return;
        // A keyboard button's tag is its letter, "_" plus the letter once used, or "insert" /
        // "delete" for the jokers.
        if (view.getId() == R.id.keyboard_key) {
            String tag = (String) view.getTag();
            // key was already used
            if (tag.startsWith("_"))
                return;
            // The letter fills the first empty slot; e.g. guessedChars [A, null, C] receives it at
            // index 1, and the key is then marked used.
            if (tag.length() == 1) {
                // letter key, proceed
                for (int i = 0; i < gameActivity.gameState.guessedChars.length; i++) {
                    if (gameActivity.gameState.guessedChars[i] == null) {
                        // first empty slot
                        distractionCount++;
                        // set letter
                        gameActivity.gameState.guessedChars[i] = tag;
                        setLetterText(i, tag);
                        setKeyState((FancyButton) view, false);
                        checkAnswer();
                        break;
                    }
                }
            } else {
                if (tag.equals("insert")) {
                    // joker, insert missing letter
                    gameActivity.gameState.useJoker(1);
                    // spendCoins only reserves the price and adds it to gameState.spendCoins;
                    // next() settles the total after submission.
                    spendCoins(AppSetup.CachedData.priceList.jokerSetLetterPrice, AnalyticsHelper.SpendType.JOKER_SET);
                    int letterIndex;
                    // Picks random slots until one that is not already revealed, then fillLetter
                    // puts the right letter there.
                    do {
                        letterIndex = random.nextInt(letterRevealed.length);
                    } while (letterRevealed[letterIndex]);
                    fillLetter(letterIndex);
                    checkAnswer();
                    updateButtonStates();
                } else if (tag.equals("delete")) {
                    // joker, remove additional letter
                    gameActivity.gameState.useJoker(0);
                    spendCoins(AppSetup.CachedData.priceList.jokerRemoveLetterPrice, AnalyticsHelper.SpendType.JOKER_REMOVE);
                    // find a letter that is not part of the word
                    String missing = findMissingLetter();
                    if (missing != null) {
                        // find letter in keyboard and disable it
                        if (!moveKey(missing, false)) {
                            // not on the keyboard, remove it from the guess bar
                            for (int i = 0; i < letterCount; i++) {
                                TextView keyView = (TextView) keyViews.get(i);
                                if (keyView.getTag() != null && keyView.getTag().toString().equalsIgnoreCase(missing)) {
                                    // found
                                    gameActivity.gameState.guessedChars[i] = null;
                                    setLetterText(i, null);
                                    break;
                                }
                            }
                        }
                    }
                    updateButtonStates();
                }
            }
        } else if (view.getId() == R.id.key) {
            // removing letter key from guess bar
            int index = keyViews.indexOf(view);
            if (index != -1 && !letterRevealed[index] && gameActivity.gameState.guessedChars[index] != null) {
                String letter = gameActivity.gameState.guessedChars[index];
                // remove letter
                gameActivity.gameState.guessedChars[index] = null;
                setLetterText(index, null);
                moveKey(letter, true);
            }
        }
    }

    @Override
    public void onSuccess() {
        // Picasso fetch callbacks for the round images started in loadRoundImages; both count
        // toward loadedCount.
        onImagesLoaded(true);
    }

    @Override
    public void onError() {
        onImagesLoaded(false);
    }

    @Override
    public boolean onBackPressed() {
        // goBackOnError sets this before calling the activity's back handling, so that press
        // returns false and is not consumed here.
        if (backPending) {
            // handled
            backPending = false;
            return false;
        }
        // Order of checks: image selection first, then the enlarged image, then error or finished
        // game, which go to the activity; a running round swallows the press.
        if (selectingImage) {
            stopImageSelection();
            return true;
        }
        if (bigImage.getVisibility() == View.VISIBLE) {
            // big image is shown. close it, return true that we handled the backbutton
            closeBigImage();
            return true;
        }
        if (errorState != 0 || (gameActivity.gameState != null && gameActivity.gameState.gameOver))
            // error handler, or game results, let main activity handle
            return false;
        // round is running, consume the back press
        return true;
    }

    // GAME MODE ACTIONS //

    @Override
    public void onPause() {
        super.onPause();
        // While paused, startRound does nothing; onResume clears the flag.
        paused = true;
        if (selectingImage)
            stopImageSelection();
        if (countdownTimer != null)
            countdownTimer.cancel();
        // Leaving while the timer runs scores the round as lost: time 30, score 0 and the same
        // recordAnswer(0, 100) that a wrong answer records in showResult, then caches the state.
        if (gameActivity != null && gameActivity.gameState != null && !gameActivity.gameState.gameOver && !gameActivity.gameState.roundEnded && this.hourglassRunning) {
            gameActivity.gameState.time = 30;
            gameActivity.gameState.score = 0;
            gameActivity.gameState.recordAnswer(0, 100);
            saveRound();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is needed for onMessage to receive ad events; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Round finished while away and results not yet shown: startRound takes its game-over
        // branch and redraws the results without rewards.
        if (paused && gameActivity != null && gameActivity.gameState != null && gameActivity.gameState.gameOver && !resultShown) {
            // round ended while we were gone, show the results
            paused = false;
            resultShown = true;
            ViewUtils.fadeOut(guessWordWrapper);
            startRound();
        }
        else if(paused && gameActivity != null && gameActivity.gameState != null && !gameActivity.gameState.gameOver && !resultShown && resumeFlag) {
            // round still running, start it again
            paused = false;
            startRound();
        }
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (countdownTimer != null)
            countdownTimer.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each image view is released when the fragment leaves its activity.
        for (FancyImageView image : imageViews) {
            image.release();
        }

    }

    @OnClick(R.id.add_time)
    public void addTime() {
        // Joker 2 adds 10 000 ms to the countdown; pausing sounds stops the countdown sound if it
        // was already playing. updateAddTimeState enables this button only with 20 s or less left.
        if (gameActivity.gameState.canUseJoker(2)) {
            SoundPlayer.pauseAll();
            countdownTimer.extend(10000);
            gameActivity.gameState.useJoker(2);
            spendCoins(AppSetup.CachedData.priceList.jokerBonusTimePrice, AnalyticsHelper.SpendType.JOKER10S);
            updateButtonStates();
        }
    }

    @OnClick({R.id.img1, R.id.img2, R.id.img3, R.id.img4})
    public void onImageClick(View image) {
        if (bigImage == null || gameActivity.destroyed)
            return;
        // Maps the tapped view id to image index 0 to 3, used for the feedback report and the alt
        // text.
        int index = 0;
        int id = image.getId();
        if (id == R.id.img1) index = 0;
        else if (id == R.id.img2) index = 1;
        else if (id == R.id.img3) index = 2;
        else if (id == R.id.img4) index = 3;
        if (selectingImage) {
            // report the selected image as wrong
            reportWrongImage(index);
        } else {
            if (distractionActive)
                return;
            final FancyImageView tappedImage = (FancyImageView) image;
            // Ignored while the preview is already open or the tile still holds a plain
            // ColorDrawable.
            if (bigImage.getVisibility() == View.VISIBLE || tappedImage.getDrawable() instanceof ColorDrawable)
                // image is already shown. don't animate
                return;
            // The preview first sits exactly over the tapped tile, same screen position, size and
            // scale 1, before it animates.
            bigImage.release(); // reset scale etc
            bigImage.setImageDrawable(tappedImage.getDrawable());
            int[] pos = new int[2];
            image.getLocationOnScreen(pos);
            bigImage.setX(pos[0]);
            bigImage.setY(pos[1]);
            bigImage.setScaleX(1f);
            bigImage.setScaleY(1f);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bigImage.getLayoutParams();
            lp.width = image.getWidth();
            lp.height = image.getHeight();
            bigImage.setLayoutParams(lp);
            bigImage.requestLayout();

            // Target rectangle runs from the top-left of the first image to the bottom-right of
            // the fourth. E.g. tiles of 160 px with the first at (20, 300) and the fourth at (200,
            // 480) give 340 x 340, so scale 340 / 160 = 2.125.
            image = imageViews[0];
            image.getLocationOnScreen(pos);
            float newX = pos[0], newY = pos[1];
            image = imageViews[3];
            image.getLocationOnScreen(pos);
            float width = pos[0] + image.getWidth() - newX;
            float height = pos[1] + image.getHeight() - newY;
            float scaleX = width / tappedImage.getWidth();
            float scaleY = height / tappedImage.getHeight();

            // Pivot at the top-left so the scaled preview grows from the x and y it animates to.
            bigImage.setPivotX(0);
            bigImage.setPivotY(0);
            // Radius and border are divided by the scale so after zooming they match the tapped
            // tile.
            bigImage.setBorderRadius(tappedImage.getBorderRadius() / scaleX);
            bigImage.setBorderWidth(tappedImage.getBorderWidth() / scaleX);
            bigImage.setAlpha(1f);
            bigImage.setVisibility(View.VISIBLE);
            ViewCompat.animate(bigImage).x(newX).y(newY).scaleX(scaleX).scaleY(scaleY);
            // find desc
            String desc = gameActivity.gameState.currentQuestion().imageAlt[index];
            bigImageDesc.setText(desc);
            bigImageDesc.setX(newX);
            bigImageDesc.setY(newY);
            lp = (RelativeLayout.LayoutParams) bigImageDesc.getLayoutParams();
            lp.width = (int) width;
            lp.height = (int) height;
            bigImageDesc.setLayoutParams(lp);
            bigImageDesc.requestLayout();
            ViewUtils.fadeIn(bigImageDesc).setStartDelay(260);
        }
    }

    @OnClick(R.id.big_image)
    public void closeBigImage() {
        // animate, remove on complete
        if (bigImage.getAlpha() > 0.95f) {
            ViewUtils.fadeOut(bigImage);
            bigImageDesc.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.next)
    public void next() {
        if (gameActivity == null || gameActivity.destroyed || gameActivity.gameState == null)
            return;
        // first update the cache
        ResultGrid grid = AppSetup.gameHistoryCache.get(gameActivity.game.gameId);
        if (grid == null || grid.grid == null)
            grid = ResultGrid.create(4, 3);
        grid.grid[gameActivity.game.currentRound][gameActivity.gameState.currentRound] = gameActivity.gameState.toSummary();
        AppSetup.gameHistoryCache.put(gameActivity.game.gameId, grid);
        // The last round submits the whole result; any other round advances the state, caches it
        // and asks the activity for a new game screen.
        if (gameActivity.gameState.isLastRound()) {
            // last round, end the game
            ViewUtils.crossfade(endWrapper, loadingIndicator);
            AppSetup.api.playMove(gameActivity.game.gameId, gameActivity.gameState.toResult()).enqueue(new retrofit2.Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // An error response is handled exactly like a network failure, with a null
                    // throwable.
                    if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.SUBMIT_SOLUTIONS)) {
                        onFailure(call, null);
                        return;
                    }
                    // successfully submitted game
                    // release the reserved coins and book them as spent
                    AppSetup.CachedData.reserveCoins(-gameActivity.gameState.spendCoins, AnalyticsHelper.SpendType.NONE);
                    AppSetup.CachedData.spendCoins(-gameActivity.gameState.spendCoins, AnalyticsHelper.Source.NONE, AnalyticsHelper.SpendType.NONE);
                    // refresh menu
                    gameActivity.refreshCoins();
                    // clear cache and show round results
                    gameActivity.gameState = null;
                    AppSetup.roundCache.remove(gameActivity.game.gameId);
                    AppSetup.clearMemoryCache();
                    gameActivity.loadGame(true, new Runnable() {
                        @Override
                        public void run() {
                            onFailure(null, null);
                        }
                    });
                    AnalyticsHelper.logRoundFinish(gameActivity.game.currentRound, gameActivity.game.getMode());
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    // show error
                    if (t != null)
                        ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.SUBMIT_SOLUTIONS);
                    loadStatus.setText(R.string.err_undefined);
                    ViewUtils.crossfade(loadingIndicator, loadStatusWrapper);
                    // With errorState 2, retryOnError calls next() again and resubmits.
                    errorState = 2; // for retry
                }
            });
        } else {
            // next round, start it immediately
            gameActivity.gameState.nextRound();
            saveRound();
            gameActivity.showGameScreen(true);
        }
    }

    @OnClick(R.id.show_solution_coins)
    public void showSolutionWithCoins() {
        // Blocked when available coins are below the price, unless premium; revealSolution charges
        // the price.
        if (AppSetup.CachedData.getAvailableCoins() < AppSetup.CachedData.priceList.showSolutionPrice && !AppSetup.CachedData.isPremium)
            return;
        revealSolution(false);
    }

    @OnClick(R.id.show_solution_video)
    public void showSolutionWithVideo() {
        if (AppSetup.startupTracker.isVideoAvailable()) {
            // Disabled right away; onMessage re-enables it on availability events and reveals the
            // solution on OFFER_COMPLETE.
            showSolutionVideo.setEnabled(false);
            // show video, the solution is revealed when the offer completes
            AppSetup.startupTracker.showVideo(AnalyticsHelper.Placement.SHOW_SOLUTION);
        }
    }

    @OnClick(R.id.go_back)
    public void goBackOnError() {
        if (errorState != 0) {
            // go back after an error
            backPending = true;
            gameActivity.onBackPressed();
        }
    }

    @OnClick(R.id.retry)
    public void retryOnError() {
        if (errorState != 0) {
            ViewUtils.fadeOut(loadStatusWrapper);
            // errorState 1 fetches the images again (loadRoundImages resets the state); 2 clears
            // it and resubmits through next().
            if (errorState == 1) {
                // error while loading images
                ViewUtils.fadeIn(loadingIndicator);
                loadRoundImages();
            } else if (errorState == 2) {
                // error while submitting game
                errorState = 0;
                next();
            }
        }
    }

    @OnClick(R.id.feedback_button)
    public void giveFeedback() {
        // Feedback is allowed only after the round is over and at most once per state.
        if (!gameActivity.gameState.gameOver || gameActivity.gameState.gaveFeedback)
            return;
        final String[] options = new String[]{getString(R.string.feedback_type_1), getString(R.string.feedback_type_2)};
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.round_feedback);
        dialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0)
                    // wrong image
                    startImageSelection();
                else if (i == 1)
                    // wrong solution
                    showTextFeedbackDialog();
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    private void showTextFeedbackDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.feedback_type_2);
        final EditText input = new EditText(getContext());
        input.setHint(R.string.correct_solution);
        dialog.setView(input);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Input is trimmed and lowercased; empty text or more than 30 characters closes
                // the dialog without sending.
                String solution = input.getText().toString().trim().toLowerCase();
                int length = solution.length();
                if (length <= 0 || length > 30)
                    return;
                // send to api, replace feedback button with add time button
                gameActivity.gameState.gaveFeedback = true;
                addTime.setVisibility(View.VISIBLE);
                feedbackButton.setVisibility(View.GONE);
                feedbackDesc.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.thanks_for_feedback, Toast.LENGTH_SHORT).show();
                // send report
                AppSetup.api.sendFeedback(gameActivity.game.gameId, "WRONG_SOLUTION", solution, gameActivity.gameState.currentRound)
                        .enqueue(new retrofit2.Callback<ApiResponse>() {
                            @Override
                            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            }

                            @Override
                            public void onFailure(Call<ApiResponse> call, Throwable t) {
                                // ignore failure. no worries
                            }
                        });
            }
        });
        dialog.show();
    }

    private void startImageSelection() {
        // While set, the next image tap goes to reportWrongImage instead of opening the preview.
        selectingImage = true;
        // close big dialog if shown
        closeBigImage();
        Toast.makeText(getContext(), getString(R.string.select_image), Toast.LENGTH_LONG).show();
        // One Animation instance drives the shake on all four images.
        Animation wiggleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_infinite);
        for (FancyImageView image : imageViews) {
            image.startAnimation(wiggleAnimation);
        }
    }

    private void stopImageSelection() {
        selectingImage = false;
        for (View image : imageViews) {
            // clearAnimation stops the shake and the rotation is reset to 0.
            image.clearAnimation();
            image.setRotation(0f);
        }
    }

    private void reportWrongImage(int imageNumber) {
        stopImageSelection();
        // Without a state there is nothing to report against, so only the internet error is shown.
        if (gameActivity == null || gameActivity.gameState == null) {
            // invalid state ...
            UiHelper.showInternetError(getContext());
            return;
        }
        gameActivity.gameState.gaveFeedback = true;
        addTime.setVisibility(View.VISIBLE);
        feedbackButton.setVisibility(View.GONE);
        feedbackDesc.setVisibility(View.GONE);
        Toast.makeText(getContext(), R.string.thanks_for_feedback, Toast.LENGTH_SHORT).show();
        // send report
        AppSetup.api.sendFeedback(gameActivity.game.gameId, "WRONG_IMAGE", String.valueOf(imageNumber), gameActivity.gameState.currentRound)
                .enqueue(new retrofit2.Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // ignore failure. no worries
                    }
                });
    }

    // GENERAL GAME FUNCTIONS //

    private void setupRound() {
        // A fixed seed per game id rebuilds the same keyboard whenever this round is set up again.
        this.random = new Random(gameActivity.game.gameId.hashCode());
        // restore a cached state of this game if present
        GameState cachedState = AppSetup.roundCache.get(gameActivity.game.gameId);
        // A state from roundCache replaces the fetched one but takes the freshly fetched quiz.
        if (cachedState != null) {
            // copy quiz
            cachedState.quiz = gameActivity.gameState.quiz;
            gameActivity.gameState = cachedState;
        }
        // build the layout for the guess word and keys.
        buildKeyboard();
        buildWordPreview();
        category.setText(getString(R.string.category_x, getString(gameActivity.gameState.quiz.getCategory().nameRes)));
        // seconds left at which a letter is revealed as a hint (4, 8, 12, 16), depending on word length
        this.hintTimes = new ArrayList<>();
        // Hint count from letter count: 10 or more gives 4, 6 to 9 gives 3, 4 or 5 gives 2, else
        // 1; a 7-letter word gets hints at 4, 8 and 12 seconds left.
        int hintCount = gameActivity.gameState.guessedChars.length >= 10 ? 4 : gameActivity.gameState.guessedChars.length >= 6 ? 3 : gameActivity.gameState.guessedChars.length >= 4 ? 2 : 1;
        for (int i = 1; i <= hintCount; i++)
            hintTimes.add(i * 4);
        // load round images, the round starts once all are loaded
        loadRoundImages();
        // Cleared only after buildWordPreview, which makes a new empty guessedChars while
        // roundEnded is still true.
        gameActivity.gameState.roundEnded = false;
    }

    private void startRound() {
        // onResume starts the round again once the fragment is visible.
        if (paused)
            return;
        if (!gameActivity.gameState.gameOver) {
            this.hourglassRunning = true;
            // All status icons start at the first hourglass frame; loadHintImage hides each one
            // when its image arrives.
            for (int i = 0; i < 4; i++)
                statusIcons[i].setImageResource(HOURGLASS_IMAGE1);
            // After the crossfade, views pop in 50 ms apart starting at 100 ms.
            ViewUtils.crossfade(loadingIndicator, guessWordWrapper)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            int index = 0;
                            for (View view : keyViews) {
                                // extra delay for extra joker keys
                                if (index < (letterCount + 6))
                                    ViewAnimator.animate(view)
                                            .scale(0f, 1f)
                                            .interpolator(new OvershootInterpolator())
                                            .duration(150)
                                            .startDelay((index * 50) + 100)
                                            .start();
                                else
                                    ViewAnimator.animate(view)
                                            .scale(0f, 1f)
                                            .interpolator(new OvershootInterpolator())
                                            .duration(150)
                                            .startDelay((index * 50) + 100 - 200)
                                            .start();
                                index++;
                            }
                        }
                    });
            // Timers start once the last stagger delay has passed; 5 tiles plus 14 keys give 19 *
            // 50 + 100 = 1050 ms.
            guessWordWrapper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // animation finished. update buttons and start timers
                    if (gameActivity == null || gameActivity.destroyed || gameActivity.gameState == null)
                        return;
                    updateButtonStates();
                    startTimer();
                    scheduleDistraction();
                }
            }, keyViews.size() * 50 + 100);
        } else {
            // round was finished when we came back, undo animation and show results
            if (gameActivity.gameState.guessedChars.length >= letterCount)
                for (int i = 0; i < letterCount; i++)
                    setLetterText(i, gameActivity.gameState.guessedChars[i]);
            // show points and credits on top
            points.setText(getString(R.string.x_points, gameActivity.gameState.score));
            // time holds elapsed seconds at this point, since the timer stores 30 minus the
            // seconds left, so 30 - time is the time that was left.
            timeText.setText(getString(R.string.x_seconds, 30 - gameActivity.gameState.time));
            timeBar.setProgress((30 - gameActivity.gameState.time) / 30f * 100f, false);
            // hide retry view if present
            loadStatusWrapper.setVisibility(View.GONE);
            updateButtonStates();
            // showImmediately true redraws the result without sounds, analytics or coin rewards.
            showResult(gameActivity.gameState.guessedWord, true);
            ViewUtils.crossfade(loadingIndicator, endWrapper);
        }
    }

    private void buildKeyboard() {
        // initiate fields
        this.keyViews = new ArrayList<>();
        ArrayList<String> letters = new ArrayList<>();
        // at least 12 letters, built from the round word
        // add correct letters to array
        String word = gameActivity.gameState.currentWord();
        String alphabet = UiHelper.getAlphabet(gameActivity.game.language);
        // Word letters, spaces dropped, are padded with random letters of the game's alphabet up
        // to 12 and shuffled with the seeded random.
        for (char letter : word.toCharArray())
            if (letter != ' ') letters.add(String.valueOf(letter));
        while (letters.size() < 12) {
            char filler = alphabet.charAt(random.nextInt(alphabet.length()));
            letters.add(String.valueOf(filler));
        }
        Collections.shuffle(letters, random);

        // Two rows of seven: positions 0 to 5 take letters[i * 6 + j], so letters 0 to 11 are
        // used, and position 6 is a joker.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 7; j++) {
                LinearLayout parent = i == 0 ? keyboardRow1 : keyboardRow2;
                // inflate view
                FancyButton key = (FancyButton) LayoutInflater.from(getContext()).inflate(R.layout.include_keyboard_button, parent, false);
                parent.addView(key);
                // Keys start at scale 0 and become visible only through the pop-in in startRound.
                key.setScaleX(0f);
                key.setScaleY(0f);
                key.setOnClickListener(this);
                keyViews.add(key);
                // The joker is a fixed 44dp wide with orange fills; row one gets the check icon
                // and the insert tag, row two the trash icon and the delete tag.
                if (j == 6) {
                    // last entry, set joker colors
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) key.getLayoutParams();
                    lp.width = (int) ViewUtils.parseDimension("44dp", getResources().getDisplayMetrics());
                    key.setLayoutParams(lp);
                    key.setFillColors(UiHelper.getColor(R.color.orangePrimary), UiHelper.getColor(R.color.orangeDark));
                    ImageView img = (ImageView) key.findViewById(R.id.img);
                    img.setImageResource(i == 0 ? R.drawable.check : R.drawable.trash);
                    key.setTag(i == 0 ? "insert" : "delete");
                    if(i == 0)
                        checkButton = key;
                    else if(i == 1)
                        deleteButton = key;
                } else {
                    // The uppercased letter is both label and tag; the tag gains a "_" prefix once
                    // the key is used.
                    String letter = StringUtils.toUpper(letters.get(i * 6 + j));
                    key.setTag(letter); // set key value as tag
                    TextView textView = (TextView) key.findViewById(R.id.key);
                    textView.setText(letter);
                }
            }
        }
    }

    private void buildWordPreview() {
        // initiate fields
        String word = gameActivity.gameState.currentWord();
        // counts number of actual word chars (so without spaces)
        letterCount = 0;
        // build the whole word, each letter is a square, and between words can be empty space, like "_____" and "______ __ _____"
        for (int i = 0; i < word.length(); i++) {
            AutofitTextView key = new AutofitTextView(getContext());
            key.setId(R.id.key);
            key.setTextSize(20f);
            key.setTypeface(Typeface.DEFAULT_BOLD);
            key.setTextColor(UiHelper.getColor(R.color.darkTextColor));
            key.setGravity(Gravity.CENTER);
            key.setBackgroundResource(R.drawable.letter_background_dark);
            key.setOnClickListener(this);
            key.setMaxLines(1);
            key.setSingleLine();
            key.setPadding(2, 2, 2, 2);
            key.setScaleX(0f);
            key.setScaleY(0f);
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            // Tiles are at most 28dp wide and shrink to fit: charWidth = (screen width - 28dp) /
            // word length including spaces. E.g. 1080 px at 3x density: (1080 - 84) / 12 = 83, and
            // 84 + 12 > 83, so tiles become 71 px.
            int maxLength = (int) ViewUtils.parseDimension("28dp", getResources().getDisplayMetrics());
            // 4dp safety for separation
            int space = (int) ViewUtils.parseDimension("4dp", getResources().getDisplayMetrics());
            int width = size.x - maxLength;
            float charWidth = (float) width / gameActivity.gameState.currentWord().length();
            if (maxLength + space > charWidth)
                maxLength = (int) (charWidth - space);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(maxLength, ViewGroup.LayoutParams.MATCH_PARENT);
            // The last tile gets no margin; a tile before a space gets 4dp plus half a character
            // width.
            lp.rightMargin = i < word.length() - 1 ? space : 0;
            if (i < word.length() - 1 && word.charAt(i + 1) == ' ') {
                lp.rightMargin += (int) (0.5f * charWidth);
                // make sure we skip the space
                i++;
            }
            key.setLayoutParams(lp);
            wordPreview.addView(key);
            // increase letter count
            keyViews.add(letterCount++, key);
        }
        // A restored guessedChars is kept only if its length matches and the round had not ended;
        // otherwise every slot starts empty.
        if (gameActivity.gameState.guessedChars == null || gameActivity.gameState.guessedChars.length != letterCount || gameActivity.gameState.roundEnded)
            gameActivity.gameState.guessedChars = new String[letterCount];
        // letterRevealed starts all false on each build.
        letterRevealed = new boolean[letterCount];
    }

    private void loadRoundImages() {
        // fetch the round images
        this.loadedCount = 0;
        errorState = 0;
        String[] images = gameActivity.gameState.quiz.quizzes[gameActivity.gameState.currentRound].images;
        // load images into picasso
        for (String img : images)
            AppSetup.picasso.load("https://img.example/" + img + ".webp").tag("game_load").fetch(this);
    }

    private void onImagesLoaded(boolean success) {
        loadedCount++;
        // The first failure sets errorState 1, cancels the remaining fetches and shows the retry
        // panel.
        if (!success) {
            errorState = 1;
            // error loading images. cancel other requests as well.
            AppSetup.picasso.cancelTag("game_load");
            loadStatus.setText(R.string.err_loading_images);
            ViewUtils.crossfade(loadingIndicator, loadStatusWrapper);
            addTime.setEnabled(false);
        } else if (loadedCount == 4) {
            // all four images loaded. start round
            if (errorState == 0) {
                resumeFlag = true; // game can be started
                startRound();
                gameActivity.gameState.preloadImages();
            } else {
                loadStatus.setText(R.string.err_loading_images);
                ViewUtils.crossfade(loadingIndicator, loadStatusWrapper);
                addTime.setEnabled(false);
            }
        }
    }

    private void checkAnswer() {
        // answer given, check if it's right
        String guess = "";
        // Spaces are removed and non-null slots are concatenated, so the lengths match only when
        // every slot is filled. E.g. "ICE CREAM" is compared as "ICECREAM", ignoring case.
        String answer = gameActivity.gameState.currentWord().replace(" ", "");
        for (String letter : gameActivity.gameState.guessedChars)
            if (letter != null) guess += letter;
        if (guess.equalsIgnoreCase(answer)) {
            // right answer, tadaa!
            stopTimer();
            timeBar.snapToProgress();
            // Only a fully filled wrong guess shakes the tiles; partial guesses are left alone.
            showResult(true, false);
        } else if (guess.length() == answer.length()) {
            // wrong answer, shake it
            Animation wiggleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            for (int i = 0; i < letterCount; i++)
                keyViews.get(i).startAnimation(wiggleAnimation);
        }
    }

    private void fillLetter(int index) {
        // get correct letter
        String letter = StringUtils.toUpper(String.valueOf(gameActivity.gameState.currentWord().replace(" ", "").charAt(index)));
        // if already set and is the same, do nothing
        if (letter.equalsIgnoreCase(gameActivity.gameState.guessedChars[index]))
            ;
        else if (gameActivity.gameState.guessedChars[index] != null) {
            // if already set, then:
            // if we have same letter somewhere else, swap it
            boolean swapped = false;
            // If another unrevealed slot holds the needed letter, that slot takes this slot's
            // wrong letter; e.g. word CAT with slots [A, C, empty], filling slot 0 moves A to slot
            // 1 and puts C in slot 0.
            for (int i = 0; i < letterCount; i++) {
                if (i == index || letterRevealed[i])
                    continue;
                if (letter.equalsIgnoreCase(gameActivity.gameState.guessedChars[i])) {
                    // reassign letter
                    String swap = (String) keyViews.get(index).getTag();
                    setLetterText(i, swap);
                    gameActivity.gameState.guessedChars[i] = swap;
                    swapped = true;
                    break;
                }
            }
            // if not, then put old letter in pool and get the character from the pool
            if (!swapped) {
                moveKey(gameActivity.gameState.guessedChars[index], true);
                moveKey(letter, false);
            }
        } else moveKey(letter, false);
        letterRevealed[index] = true;
        gameActivity.gameState.guessedChars[index] = letter;
        setLetterText(index, letter);
    }

    private void startTimer() {
        // set progress bar to correct degrees
        int duration = (30 * 1000);
        // A 30 000 ms countdown ticking every 100 ms; onTick does all per-tick work.
        countdownTimer = new CountdownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (gameActivity == null || gameActivity.destroyed || gameActivity.gameState == null)
                    return;
                // milliseconds to seconds
                gameActivity.gameState.time = Math.round((float) millisUntilFinished / 1000f + 0.49f);
                String secondsString = getString(R.string.x_seconds, gameActivity.gameState.time);
                if (!timeText.getText().equals(secondsString))
                    timeText.setText(secondsString);
                // Percent of time left minus 1; 15 000 ms gives 49.
                timeBar.setProgress((millisUntilFinished / (30f * 1000f) * 100f) - 1f, true);
                // if 30, 26, 22 or 18 seconds left, load new hint image
                gameActivity.gameState.time = 30 - gameActivity.gameState.time;
                // Images 0 to 3 are due at 30, 26, 22 and 18 s left; every threshold passed calls
                // loadHintImage, which loads each image once, and hintImageIndex ends at the
                // highest one passed.
                int[] hintImages = {30 * 1000, 26 * 1000, 22 * 1000, 18 * 1000};
                int hintImageIndex = 0;
                if (millisUntilFinished <= hintImages[0]) {
                    loadHintImage(0);
                }
                if (millisUntilFinished <= hintImages[1]) {
                    loadHintImage(1);
                    hintImageIndex = 1;
                }
                if (millisUntilFinished <= hintImages[2]) {
                    loadHintImage(2);
                    hintImageIndex = 2;
                }
                if (millisUntilFinished <= hintImages[3]) {
                    loadHintImage(3);
                    hintImageIndex = 3;
                }
                // show animated hourglass row
                if (hintImageIndex + 1 < 4) {
                    float diff = 1 - (float) (millisUntilFinished - hintImages[hintImageIndex + 1]) / (hintImages[hintImageIndex] - hintImages[hintImageIndex + 1]);
                    int hourglassRes;
                    if (diff <= 0.25)
                        hourglassRes = R.drawable.hourglass_1;
                    else if (diff <= 0.5f)
                        hourglassRes = R.drawable.hourglass_2;
                    else if (diff <= 0.75f)
                        hourglassRes = R.drawable.hourglass_3;
                    else
                        hourglassRes = R.drawable.hourglass_4;
                    if (lastHourglassRes != hourglassRes) {
                        statusIcons[hintImageIndex + 1].setImageResource(hourglassRes);
                        lastHourglassRes = hourglassRes;
                    }
                }
                // if 25 seconds or more left, then 20 points. otherwise 2 points less every 5 seconds
                int score;
                if (millisUntilFinished >= 25000)
                    score = 20;
                else
                    score = 20 - ((30000 - (int) millisUntilFinished) / 1000 / 5) * 2;
                if (gameActivity.gameState.anyJokerUsed())
                    score -= 5;
                String pointsString = getString(R.string.x_points, score);
                if (!points.getText().equals(pointsString))
                    points.setText(pointsString);
                gameActivity.gameState.score = score;
                // if time matches hint time, reveal one letter
                ArrayList<Integer> iterateHints = new ArrayList<Integer>(hintTimes);
                for (int hintTime : iterateHints) {
                    if (millisUntilFinished <= hintTime * 1000) {
                        // pick a letter to fix ...
                        int letterIndex;
                        do {
                            letterIndex = new Random().nextInt(letterRevealed.length);
                        } while (letterRevealed[letterIndex]);
                        hintTimes.remove(hintTimes.indexOf(hintTime));
                        fillLetter(letterIndex);
                        checkAnswer();
                    }
                }
                // distractions
                if (distractionStartTime > 0 && System.currentTimeMillis() - distractionStartTime >= distractionDuration)
                    endDistraction();
                // countdown sound at 3 secs
                if (millisUntilFinished > 3 * 1000)
                    countdownSoundPlayed = true;
                else if (millisUntilFinished <= 3 * 1000 && countdownSoundPlayed) {
                    SoundPlayer.play("countdown");
                    countdownSoundPlayed = false;
                }
                // enable add time button when at most 20 seconds are left
                updateAddTimeState();
            }

            @Override
            public void onFinish() {
                // A final tick at 0 ms sets the last score and elapsed time before the answer is
                // judged 60 ms later.
                this.onTick(0);
                stopTimer();
                timeBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAnswer();
                        showResult(false, false);
                    }
                }, 60);
            }
        };
        countdownTimer.start();
    }

    private void stopTimer() {
        // Expects startTimer to have run; disables extra time as the round ends.
        countdownTimer.cancel();
        addTime.setEnabled(false);
    }

    private void setLetterText(int index, String text) {
        TextView textView = (TextView) keyViews.get(index);
        textView.setText(text);
        // The tag mirrors the text, because moveKey, fillLetter and findMissingLetter read letters
        // from tags.
        textView.setTag(text);
        // Revealed slots draw the fixed background, filled slots the normal one and empty or null
        // slots the dark one.
        if (letterRevealed[index])
            textView.setBackgroundResource(R.drawable.letter_background_fix);
        else {
            textView.setBackgroundResource(text != null && !text.isEmpty() ? R.drawable.letter_background : R.drawable.letter_background_dark);
        }
    }

    private boolean moveKey(String letter, boolean moveBack) {
        // enable/disable key with the correct letter
        for (int i = letterCount; i < keyViews.size(); i++) {
            FancyButton key = (FancyButton) keyViews.get(i);
            String tag = (String) key.getTag();
            if (tag == null) continue;
            if (tag.equalsIgnoreCase("_" + letter) && moveBack) {
                setKeyState(key, true);
                return true;
            } else if (tag.equalsIgnoreCase(letter) && !moveBack) {
                setKeyState(key, false);
                return true;
            }
        }
        return false;
    }

    private void setKeyState(FancyButton key, boolean turnKeyEnabled) {
        if (turnKeyEnabled) {
            // turn key back on, restore original state
            String originalTag = ((String) key.getTag()).replace("_", "");
            key.setFillColors(Color.WHITE, UiHelper.getColor(R.color.lightGrey));
            key.setTag(originalTag);
            TextView keyText = (TextView) key.findViewById(R.id.key);
            keyText.setText(originalTag);
        } else {
            // disable key
            key.setColors(UiHelper.getColor(R.color.colorAccent3));
            key.setTag("_" + key.getTag());
            TextView keyText = (TextView) key.findViewById(R.id.key);
            keyText.setText("");
        }
    }

    private String findMissingLetter() {
        // get difference between word and the available letters
        // some letters have spaces between, ignore them
        String word = gameActivity.gameState.currentWord();
        // Counts how many of each letter the word needs, lowercased, spaces skipped.
        HashMap<String, Integer> counter = new HashMap<>();
        for (char letter : word.toCharArray()) {
            if (letter == ' ')
                continue;
            // add to counter
            String letterKey = String.valueOf(letter).toLowerCase();
            if (!counter.containsKey(letterKey))
                counter.put(letterKey, 0);
            int count = counter.get(letterKey);
            counter.put(letterKey, count + 1);
        }
        // find the first letter in the key views which is not needed for the word
        // if any letter is found more often than present in the word, it is not needed
        for (int i = 0; i < keyViews.size(); i++) {
            String letter = (String) keyViews.get(i).getTag();
            if (letter == null || letter.length() != 1)
                continue;
            letter = letter.toLowerCase();
            if (!counter.containsKey(letter))
                return letter;
            else {
                // letter is defined, decrease index by one
                int count = counter.get(letter) - 1;
                if (count == 0)
                    counter.remove(letter);
                else
                    counter.put(letter, count);
            }
        }
        return null;
    }

    private void loadHintImage(final int index) {
        // if already loaded, return
        final FancyImageView imageView = imageViews[index];
        // A non-null tag marks an image already requested, so each view loads its image once.
        if (imageView.getTag() != null)
            return;
        imageView.setTag(true);
        imageView.setBorderWidth(ViewUtils.parseDimension("2dp", getResources().getDisplayMetrics()));
        // Loads the round image into the view; on success the view is released, gets the accent
        // color blend animated over 600 ms and its hourglass is hidden.
        AppSetup.picasso.load("https://img.example/" + this.gameActivity.gameState.currentQuestion().images[index] + ".webp")
                .noFade()
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (gameActivity.destroyed)
                            return;
                        imageView.release();
                        imageView.setColorBlend(UiHelper.getColor(R.color.colorAccent2));
                        imageView.animateColorBlend(600L);
                        imageView.setAnimateFilters(true);
                        // hide the hourglass
                        statusIcons[index].setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void updateButtonStates() {
        if (gameActivity == null || gameActivity.destroyed || gameActivity.gameState == null)
            return;
        // Insert needs joker 1 and enough coins; remove also needs joker 0 and a surplus letter on
        // screen.
        boolean canInsert = !gameActivity.gameState.gameOver && gameActivity.gameState.canUseJoker(1) && AppSetup.CachedData.getAvailableCoins() >= AppSetup.CachedData.priceList.jokerSetLetterPrice;
        boolean canRemove = !gameActivity.gameState.gameOver && gameActivity.gameState.canUseJoker(0) && findMissingLetter() != null && AppSetup.CachedData.getAvailableCoins() >= AppSetup.CachedData.priceList.jokerRemoveLetterPrice;
        checkButton.setEnabled(canInsert);
        deleteButton.setEnabled(canRemove);
        updateAddTimeState();
    }

    private void updateAddTimeState() {
        // Extra time needs an unfinished game, joker 2, enough coins and either no timer yet or 20
        // 000 ms or less remaining.
        boolean canAddTime = !gameActivity.gameState.gameOver && ((countdownTimer == null || countdownTimer.getRemaining() <= 20000) && gameActivity.gameState.canUseJoker(2) && AppSetup.CachedData.getAvailableCoins() >= AppSetup.CachedData.priceList.jokerBonusTimePrice);
        addTime.setEnabled(canAddTime);
    }

    // post game functions //

    private void showResult(boolean success, boolean showImmediately) {
        // Ends a running or pending distraction and stops sounds before the result shows.
        if (this.distraction != null)
            endDistraction();
        SoundPlayer.pauseAll();
        // A second live call for a finished game does nothing; only a redisplay passes.
        if (gameActivity.gameState.gameOver && !showImmediately)
            return;
        // show results
        gameActivity.gameState.guessedWord = success;
        this.resultShown = true;
        // Unless feedback was already given, the feedback button replaces extra time once the
        // "eng_joker" intro has been shown, or for premium users.
        if (!gameActivity.gameState.gaveFeedback && (IntroView.isShown("eng_joker") || AppSetup.CachedData.isPremium)) {
            addTime.setVisibility(View.GONE);
            feedbackButton.setVisibility(View.VISIBLE);
            feedbackDesc.setVisibility(View.VISIBLE);
        }
        // make sure all letters are visible
        for (int i = 0; i < this.letterCount; i++) {
            keyViews.get(i).setScaleX(1f);
            keyViews.get(i).setScaleY(1f);
        }
        // load all images
        for (int i = 0; i < 4; i++)
            loadHintImage(i);
        if (success) {
            // Each tile hops twice, 75 ms apart; the second wave starts after the first. With 5
            // letters: 100 to 400 ms, then 500 to 800 ms.
            for (int i = 0; i < letterCount; i++) {
                // letters stomp into place
                ViewAnimator.animate(keyViews.get(i))
                        .translationY(0f, -40f, 0f)
                        .duration(300)
                        .startDelay((i * 75) + 100)
                        .start();
                ViewAnimator.animate(keyViews.get(i))
                        .translationY(0f, -40f, 0f)
                        .duration(300)
                        .startDelay((i * 75) + 200 + (letterCount - 1) * 75)
                        .start();
            }
            if (!showImmediately) {
                SoundPlayer.play("correct");
                AnalyticsHelper.logPlayRound(true);
            }
            gameActivity.gameState.recordAnswer(gameActivity.gameState.score, gameActivity.gameState.time);
            // show controls
            endStatus.setText(R.string.nice);
            wonControls.setVisibility(View.VISIBLE);
            pointsPlus.setText(getString(R.string.x_points, gameActivity.gameState.score));
            int coins;
            // Coins by elapsed seconds: 5 or less gives 20, 10 or less gives 10, otherwise 5. Only
            // a live result credits them; a redisplay just shows the label.
            if (gameActivity.gameState.time <= 5) {
                coins = 20;
                if (!showImmediately)
                    AppSetup.CachedData.addCoins(coins, AnalyticsHelper.Source.GAMEPLAY, AnalyticsHelper.IncomeType.ANSWER_5);
            } else if (gameActivity.gameState.time <= 10) {
                coins = 10;
                if (!showImmediately)
                    AppSetup.CachedData.addCoins(coins, AnalyticsHelper.Source.GAMEPLAY, AnalyticsHelper.IncomeType.ANSWER_10);
            } else {
                coins = 5;
                if (!showImmediately)
                    AppSetup.CachedData.addCoins(coins, AnalyticsHelper.Source.GAMEPLAY, AnalyticsHelper.IncomeType.ANSWER);
            }
            coinsPlus.setText(getString(R.string.plus_x, coins));
            gameActivity.updateCoins(false);
        } else {
            if (!showImmediately) {
                SoundPlayer.play("wrong");
                AnalyticsHelper.logPlayRound(false);
            }
            // A loss records 0 points with the same values onPause uses.
            gameActivity.gameState.score = 0;
            gameActivity.gameState.recordAnswer(0, 100);
            points.setText(getString(R.string.x_points, 0));
            // show controls
            endStatus.setText(R.string.bad);
            lostControls.setVisibility(View.VISIBLE);
            // The coin button is enabled only when available coins cover the solution price.
            if (showSolutionAmount != null && showSolutionCoins != null && AppSetup.CachedData.priceList != null) {
                showSolutionAmount.setText(String.valueOf(AppSetup.CachedData.priceList.showSolutionPrice));
                // disable button without enough coins
                showSolutionCoins.setEnabled(AppSetup.CachedData.getAvailableCoins() >= AppSetup.CachedData.priceList.showSolutionPrice);
            }
            // AppSetup is set up again when its startup tracker is null, because the video checks
            // below use it.
            if (AppSetup.startupTracker == null) {
                AppSetup.init(getContext());
                AppSetup.initTracking(getContext());
            }
            // Premium users see no video button and a free, enabled coin button.
            if (AppSetup.CachedData.isPremium) {
                showSolutionVideo.setVisibility(View.GONE);
                showSolutionAmount.setText("0");
                showSolutionCoins.setEnabled(true);
            } else if (AppSetup.startupTracker.isVideoAvailable()) {
                // video available, queue the intro
                IntroView.Builder introView1 = new IntroView.Builder(gameActivity)
                        .setPreferenceKey("eng_buy_solution")
                        .addRectTarget(lostControls)
                        .setTargetRadius("4dp")
                        .setTitle(R.string.engagement_2_title)
                        .setDescription(R.string.engagement_4_desc);
                // joker intro, followed by the solution intro
                new IntroView.Builder(gameActivity)
                        .setPreferenceKey("eng_joker")
                        .addCircleTarget(addTime)
                        .setTargetRadius("8dp")
                        .setTitle(R.string.engagement_3_title)
                        .setDescription(R.string.engagement_3_desc)
                        .setExtraView(1)
                        .showAfter(introView1)
                        .setDelay(400L)
                        .show();
            }
            showSolutionVideo.setEnabled(AppSetup.startupTracker.isVideoAvailable());
            // Without joker 3 both solution buttons are disabled, overriding the settings above.
            if (!gameActivity.gameState.canUseJoker(3)) {
                showSolutionCoins.setEnabled(false);
                showSolutionVideo.setEnabled(false);
            }
        }
        // save round if needed
        if (!showImmediately) {
            saveRound();
            // animate buttons
            ViewUtils.crossfade(guessWordWrapper, endWrapper);
        }
    }

    private void revealSolution(boolean video) {
        // video finished, or enough coins
        solutionRevealed = true;
        showSolutionCoins.setEnabled(false);
        showSolutionVideo.setEnabled(false);
        if (!AppSetup.CachedData.isPremium) {
            // Each non-premium reveal counts down; at 0 or below the premium box shows, and
            // dismissing it resets the count to 3 and saves.
            AppSetup.CachedData.solutionPremiumCountdown--;
            if (AppSetup.CachedData.solutionPremiumCountdown <= 0) {
                // show premium box
                new IntroView.Builder(gameActivity).addRectTarget(lostControls).setTargetRadius("4dp").setTitle(R.string.engagement_5_title).setDescription(R.string.engagement_5_desc).setOnDismiss(new Runnable() {
                    @Override
                    public void run() {
                        AppSetup.CachedData.solutionPremiumCountdown = 3;
                        AppSetup.CachedData.save();
                    }
                }).show();
            }
        }
        // Only a non-premium coin reveal is charged; video reveals are free.
        if (!AppSetup.CachedData.isPremium && !video) {
            // spend the necessary amount of coins
            spendCoins(AppSetup.CachedData.priceList.showSolutionPrice, AnalyticsHelper.SpendType.SHOW_SOLUTION);
        }
        // fill all letters of word
        String word = gameActivity.gameState.currentWord().replace(" ", "");
        // Every slot gets the word's uppercase letter and loses its revealed mark, so tiles draw
        // the normal filled background; keyboard keys are unchanged.
        for (int i = 0; i < letterCount; i++) {
            letterRevealed[i] = false;
            gameActivity.gameState.guessedChars[i] = StringUtils.toUpper(String.valueOf(word.charAt(i)));
            setLetterText(i, gameActivity.gameState.guessedChars[i]);
        }
        // mark the solution joker as used
        if (video)
            gameActivity.gameState.useJoker(4);
        else
            gameActivity.gameState.useJoker(3);
        // Cached so a restored state shows the revealed word.
        saveRound();
    }

    private void saveRound() {
        // Keyed by game id; setupRound restores from this cache when the round is rebuilt.
        AppSetup.roundCache.put(gameActivity.game.gameId, gameActivity.gameState);
    }

    private void spendCoins(int amount, AnalyticsHelper.SpendType type) {
        // Coins are reserved, not spent; next() books the reserved total after a successful
        // submission.
        gameActivity.gameState.spendCoins += amount;
        AppSetup.CachedData.reserveCoins(amount, type);
        gameActivity.refreshCoins();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(AdEvents.AdEvent event) {
        switch (event.type) {
            case AVAILABILITY:
                // Only the unrewarded video availability toggles the button, and only while the
                // solution is still hidden.
                if (event.adType == AdEvents.AdType.UNREWARDED_VIDEO && !solutionRevealed)
                    showSolutionVideo.setEnabled(event.value);
                break;
            case OFFER_COMPLETE:
                // video completed, reveal solution
                if (event.value)
                    revealSolution(true);
                break;
            default:
                break;
        }
    }

    public void scheduleDistraction() {
        // Guards: no distraction configured, already attacked under this state, already scheduled,
        // or game over.
        if (gameActivity.gameState.quiz.timeLimit == null)
            return;
        if (gameActivity.gameState.attacked)
            return;
        if (distraction != null || gameActivity.gameState.gameOver)
            return;
        // Assigned before the roll, so it stays set even when no attack is posted, and no second
        // one is scheduled.
        distraction = gameActivity.gameState.quiz.timeLimit;
        int round = gameActivity.gameState.currentRound;
        float chance = random.nextFloat();
        // Attack chance by round: 10% in round 0, 50% in round 1, always in round 2.
        if ((round == 0 && chance <= 0.1f) // 10%
                || (round == 1 && chance <= 0.5f) // 50%
                || (round == 2) // 100%
        ) {
            // wait at least 1.4 seconds plus a random part
            timeBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A word of 5 characters allows firing only while fewer than 2 letters have
                    // been typed.
                    if (distractionCount < Math.min(3, gameActivity.gameState.currentWord().length() / 2))
                        triggerDistraction();
                }
            }, ((int) (((round == 2 ? 800 : 2500) * random.nextFloat()) + 1400f)));
        }
    }

    private void triggerDistraction() {
        if (distraction == null)
            return;
        // attacked is kept in the state, blocking further scheduling; start time and duration let
        // the timer end the effect.
        gameActivity.gameState.attacked = true;
        this.distractionStartTime = System.currentTimeMillis();
        this.distractionDuration = distraction.durationMillis();
        distractionActive = true;
        // hide image preview if it's open
        closeBigImage();
        // start the attack
        String message = null;
        switch (distraction.level) {
            case 0:
                String[] messages = new String[]{getString(R.string.distract_message_1), getString(R.string.distract_message_2), getString(R.string.distract_message_3)};
                // Level 0 shows a text message chosen by extra and clamped to the last of three;
                // levels 1 and 2 blur or tint all images.
                message = messages[Math.min(distraction.extra, messages.length - 1)];
                SoundPlayer.play("attack1");
                break;
            case 1:
                message = getString(R.string.distract_blur);
                for (FancyImageView image : imageViews)
                    image.fadeInBlur(800L);
                SoundPlayer.play("attack2");
                break;
            case 2:
                message = getString(R.string.distract_blackout);
                for (FancyImageView image : imageViews)
                    image.fadeInTint(1300L);
                SoundPlayer.play("attack3");
                break;
            default:
                break;
        }
        showDistractionMessage(message, 300);
        ViewUtils.vibrate(getContext(), 400);
        // For levels 1 and 2 the message leaves after 4 s while the image effect lasts until
        // endDistraction.
        if (distraction.level > 0) {
            // hide the message after 4 seconds
            distractionTextBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideDistraction(300);
                }
            }, 4000);
        }
    }

    private void endDistraction() {
        if (distraction == null)
            return;
        hideDistraction(300);
        // drop image filter
        switch (distraction.level) {
            case 1:
                for (FancyImageView image : imageViews)
                    image.fadeOutBlur(800);
                break;
            case 2:
                for (FancyImageView image : imageViews)
                    image.fadeOutTint(1300);
                break;
            default:
                break;
        }
        // Cleared so the tick check stops and image taps open the preview again.
        distractionStartTime = 0;
        distractionDuration = 0;
        distraction = null;
        distractionActive = false;
    }

    private void showDistractionMessage(String message, long duration) {
        float elevation = ViewUtils.parseDimension("12dp", getResources().getDisplayMetrics());
        distractionText.setText(message);
        // The message appears only with at least two players and shows the second one in sorted
        // order, stamped with the current HH:mm.
        if (gameActivity.sortedPlayers().size() >= 2) {
            final Player player2 = gameActivity.sortedPlayers().get(1);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date date = new Date();
            distractionTime.setText(dateFormat.format(date));
            distractionUser.setText(player2.displayName());
            distractionProfile.setUser(player2);
            ViewCompat.setElevation(distractionTextBox, elevation);
            distractionTextBox.setAlpha(0f);
            // Starts above its top margin, fully hidden, and slides to 0 while fading in over the
            // given duration.
            distractionTextBox.setTranslationY(-distractionTextBox.getHeight() - ((RelativeLayout.LayoutParams) distractionTextBox.getLayoutParams()).topMargin);
            distractionTextBox.setVisibility(View.VISIBLE);
            ViewCompat.animate(distractionTextBox)
                    .translationY(0f)
                    .alpha(1f)
                    .setDuration(duration)
                    .setInterpolator(new DecelerateInterpolator());
        }
    }

    private void hideDistraction(long duration) {
        // No-op when already hidden; the end action sets GONE, so repeated calls after it finishes
        // do nothing.
        if (distractionTextBox.getVisibility() != View.VISIBLE)
            return;
        // slide up and fade out
        float translation = -distractionTextBox.getHeight() - ((RelativeLayout.LayoutParams) distractionTextBox.getLayoutParams()).topMargin;
        ViewCompat.animate(distractionTextBox)
                .translationY(translation)
                .alpha(0f)
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        distractionTextBox.setVisibility(View.GONE);
                    }
                });
    }
}
