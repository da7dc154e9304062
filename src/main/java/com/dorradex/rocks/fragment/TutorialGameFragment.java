package com.dorradex.rocks.fragment;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.florent37.viewanimator.ViewAnimator;
import com.dorradex.rocks.R;
import com.dorradex.rocks.TutorialActivity;
import com.dorradex.rocks.api.model.Quiz;
import com.dorradex.rocks.api.model.QuizCategory;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.Category;
import com.dorradex.rocks.helper.SoundPlayer;
import com.dorradex.rocks.helper.StringUtils;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.helper.cache.GameState;
import com.dorradex.rocks.view.AddTimeButton;
import com.dorradex.rocks.view.FancyButton;
import com.dorradex.rocks.view.FancyImageView;
import com.dorradex.rocks.view.FancyProgressBar;
import com.dorradex.rocks.view.IntroView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

/**
 * game fragment implementation used in the tutorial
 */
public class TutorialGameFragment extends BaseGameFragment implements View.OnClickListener {

    @BindView(R.id.points)
    public TextView points;
    @BindView(R.id.time_text)
    public TextView timeText;
    @BindView(R.id.time_bar)
    public FancyProgressBar timeBar;
    @BindView(R.id.add_time)
    public AddTimeButton addTime;
    @BindView(R.id.word_preview)
    public LinearLayout wordPreview;
    @BindView(R.id.loading_indicator)
    public View loadingIndicator;
    @BindView(R.id.guess_word_wrapper)
    public View guessWordWrapper;
    @BindView(R.id.category)
    public TextView category;
    @BindView(R.id.keyboard_row1)
    public LinearLayout keyboardRow1;
    @BindView(R.id.keyboard_row2)
    public LinearLayout keyboardRow2;
    @BindView(R.id.end_wrapper)
    public View endWrapper;
    @BindView(R.id.end_status)
    public TextView endStatus;
    @BindView(R.id.won_controls)
    public View wonControls;
    @BindView(R.id.points_plus)
    public TextView pointsPlus;
    @BindView(R.id.coins_plus)
    public TextView coinsPlus;
    @BindView(R.id.image_row_1)
    public View imgRow1;
    @BindView(R.id.next)
    public FancyButton next;

    /**
     * Four picture tiles and their status icons, matched by index to the drawables in
     * startTutorial. The loops there assume exactly four.
     */
    private FancyImageView[] imageViews;
    private ImageView[] statusIcons;


    /**
     * One flag per letter slot. A locked slot ignores taps and gets the fixed background. Nothing
     * in this class ever sets a flag to true.
     */
    private boolean[] lockedSlots;
    /**
     * Number of letter slots, which is the number of non-space characters in the word.
     */
    private int letterCount;

    /**
     * Letter slots sit at indices 0 to letterCount-1, with the 14 keyboard buttons after them.
     * Code that searches the keyboard starts at letterCount.
     */
    private ArrayList<View> keyViews;
    private Random random;

    /**
     * Must be set before onCreateView. When it is null the round is never set up, yet the click
     * handlers assume it is non-null.
     */
    public TutorialActivity activity;

    /**
     * instantiates a new TutorialGameFragment
     * @return  TutorialGameFragment
     */
    public static TutorialGameFragment newInstance() {
        return new TutorialGameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(false);
        View v = inflater.inflate(R.layout.fragment_game, container, false);
        ButterKnife.bind(this, v);

        // Fixed values for the demo round. This class never changes the time text or the points
        // text afterwards.
        timeText.setText(getString(R.string.x_seconds, 15));
        points.setText(getString(R.string.x_points, 14));
        timeBar.setProgress(50.0F, false);
        addTime.setEnabled(false);

        imageViews = new FancyImageView[]{
                (FancyImageView) v.findViewById(R.id.img1),
                (FancyImageView) v.findViewById(R.id.img2),
                (FancyImageView) v.findViewById(R.id.img3),
                (FancyImageView) v.findViewById(R.id.img4)
        };

        statusIcons = new ImageView[]{
                (ImageView) v.findViewById(R.id.img1_status),
                (ImageView) v.findViewById(R.id.img2_status),
                (ImageView) v.findViewById(R.id.img3_status),
                (ImageView) v.findViewById(R.id.img4_status)
        };

        // The single tutorial word for each game language. A language outside these seven keys
        // makes get() return null.
        HashMap<String, String> tutorialTerms = new HashMap<>();
        tutorialTerms.put("de", "Haus");
        tutorialTerms.put("en", "House");
        tutorialTerms.put("es", "Casa");
        tutorialTerms.put("fr", "Maison");
        tutorialTerms.put("it", "Casa");
        tutorialTerms.put("pt", "casa");
        tutorialTerms.put("ru", "дом");

        Quiz[] quizArray = {
                new Quiz(0, tutorialTerms.get(AppSetup.Settings.gameLang.toLowerCase()), null, null)
        };

        // Without an activity, no tracker is created and startTutorial is skipped, leaving only
        // the static texts above.
        if (activity != null) {
            activity.tracker = new GameState(
                    new QuizCategory(Category.TERMS.id, quizArray, null),
                    1);

            startTutorial();
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // Once onWordSolved has set gameOver, every tap is ignored.
        if (activity.tracker.gameOver) {
            return;
        }
        if (v.getId() == R.id.keyboard_key) {
            String letter = (String) v.getTag();
            // A leading underscore marks a key already used, and the action keys carry the longer
            // tags "insert" and "delete". Both are rejected.
            if (letter.startsWith("_") || letter.length() != 1) {
                return;
            }
            // The letter goes into the first empty slot. When every slot is filled, the tap does
            // nothing.
            for (int i = 0; i < activity.tracker.guessedChars.length; ++i) {
                if (activity.tracker.guessedChars[i] == null) {
                    activity.tracker.guessedChars[i] = letter;
                    setLetterAt(i, letter);
                    setKeyUsed((FancyButton) v, false);
                    checkAnswer();
                    break;
                }
            }
        } else if (v.getId() == R.id.key) {
            // Letter slots carry the id key and sit at the front of keyViews, so i is a slot index
            // here.
            int i = keyViews.indexOf(v);
            // Empty and locked slots are left alone. Clearing a slot hands its letter back to the
            // first used keyboard key for that letter.
            if (i != -1 && !lockedSlots[i] && activity.tracker.guessedChars[i] != null) {
                String letter = activity.tracker.guessedChars[i];
                activity.tracker.guessedChars[i] = null;
                setLetterAt(i, null);
                markKey(letter, true);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Defers to the activity instead of the base default of false.
        return activity.confirmEndTutorial();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        for (FancyImageView imageView : imageViews) {
            imageView.release();
        }
    }

    @OnClick(R.id.next)
    public void next() {
        // Leaving the tutorial is handled as a back press.
        activity.onBackPressed();
    }

    /**
     * createKeyboard must run before createWordSlots, because the slots are inserted in front of
     * the keyboard buttons in keyViews.
     */
    private void startTutorial() {
        random = new Random(System.currentTimeMillis());

        createKeyboard();
        createWordSlots();

        category.setText(getString(R.string.category_x, getString(activity.tracker.quiz.getCategory().nameRes)));

        int[] images = new int[]{
                R.drawable.tutorial_1,
                R.drawable.tutorial_2,
                R.drawable.tutorial_3,
                R.drawable.tutorial_4
        };

        for (int i = 0; i < 4; ++i) {
            FancyImageView imageView = imageViews[i];
            imageView.setBorderWidth(ViewUtils.parseDimension("2dp", getResources().getDisplayMetrics()));
            imageView.setImageResource(images[i]);
            imageView.release();
            imageView.setColorBlend(UiHelper.getColor(R.color.colorAccent2));
            imageView.animateColorBlend(600);
            imageView.setAnimateFilters(true);

            statusIcons[i].setVisibility(View.GONE);
        }

        ViewUtils.crossfade(loadingIndicator, guessWordWrapper);

        // After 10 seconds, colours the first word-length keyboard keys as a hint. They hold the
        // word's letters in order because createKeyboard places those first. The tutorial words
        // have at most six letters, so all of them sit in row one, before its action key.
        guessWordWrapper.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be gone by then, so stop if the activity or its tracker is
                // unavailable.
                if (activity == null || activity.tracker == null || activity.destroyed)
                    return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = letterCount; i < letterCount + activity.tracker.currentWord().length(); i++) {
                            TextView keyText = (TextView) keyViews.get(i).findViewById(R.id.key);
                            keyText.setTextColor(UiHelper.getColor(R.color.greenDark));
                            ViewAnimator.animate(keyViews.get(i)).tada().interpolator(new LinearInterpolator()).start();
                        }
                    }
                });
            }
        }, 10000);

        // Step 3 is built first and passed to showAfter of the step 2 builder. Only the outer
        // builder's show() is called.
        IntroView.Builder builder = new IntroView.Builder(activity)
                .addRectTarget(guessWordWrapper)
                .addRectTarget(imgRow1)
                .setDescription(R.string.tutorial_step_3_desc);

        builder = new IntroView.Builder(activity)
                .setDescription(R.string.tutorial_step_2_desc)
                .showAfter(builder)
                .setDelay(600);
        builder.show();
    }

    /**
     * Fills two rows of seven keys: six letter keys, then an action key (insert in row one, delete
     * in row two). keyViews gets all 14 buttons, row by row.
     */
    private void createKeyboard() {
        keyViews = new ArrayList<>();

        ArrayList<String> chars = new ArrayList<>();

        String currentWord = activity.tracker.currentWord();
        String alphabet = UiHelper.getAlphabet(activity.gameConfig.language);

        // The word's letters come first, with spaces dropped, so the answer can always be typed.
        for (char c : currentWord.toCharArray()) {
            if (c != ' ') {
                chars.add(String.valueOf(c));
            }
        }

        // Pads with random alphabet letters up to the 12 letter keys, and duplicates are possible.
        // A word longer than 12 letters keeps only its first 12 on the keys. An empty alphabet
        // would make nextInt throw.
        while (chars.size() < 12) {
            int index = random.nextInt(alphabet.length());
            chars.add(String.valueOf(alphabet.charAt(index)));
        }

        FancyButton key;
        ViewGroup parent;

        String letter;

        LinearLayout.LayoutParams params;

        for (int row = 0; row < 2; ++row) {
            for (int col = 0; col < 7; ++col) {

                parent = (row == 0 ? keyboardRow1 : keyboardRow2);
                key = (FancyButton) LayoutInflater.from(getContext()).inflate(R.layout.include_keyboard_button, parent, false);
                parent.addView(key);
                key.setOnClickListener(this);

                keyViews.add(key);

                if (col == 6) {
                    params = (LinearLayout.LayoutParams) key.getLayoutParams();
                    params.width = (int) ViewUtils.parseDimension("44dp", getResources().getDisplayMetrics());
                    key.setLayoutParams(params);
                    key.setFillColors(UiHelper.getColor(R.color.orangePrimary), UiHelper.getColor(R.color.orangeDark));

                    ImageView icon = (ImageView) key.findViewById(R.id.img);
                    icon.setImageResource(row == 0 ? R.drawable.check : R.drawable.trash);
                    key.setTag(row == 0 ? "insert" : "delete");
                    key.setEnabled(false);
                } else {
                    // Each row has six letter keys, so row 1, col 2 reads chars index 8.
                    letter = chars.get(row * 6 + col);
                    // Tags are stored upper-case, and markKey compares them ignoring case.
                    letter = StringUtils.toUpper(letter);
                    key.setTag(letter);
                    ((TextView) key.findViewById(R.id.key)).setText(letter);
                }
            }
        }

    }

    /**
     * Adds one slot per non-space character. A space gets no slot of its own: it widens the
     * previous slot's right margin by half a share and is skipped.
     */
    private void createWordSlots() {
        TextView key;
        String currentWord = activity.tracker.currentWord();
        letterCount = 0;

        for (int i = 0; i < currentWord.length(); ++i) {
            key = new AutofitTextView(getContext());
            key.setId(R.id.key);
            key.setTextSize(20);
            key.setTypeface(Typeface.DEFAULT_BOLD);
            key.setTextColor(UiHelper.getColor(R.color.darkTextColor));
            key.setGravity(Gravity.CENTER);
            key.setBackgroundResource(R.drawable.letter_background_dark);
            key.setOnClickListener(this);
            key.setMaxLines(1);
            key.setSingleLine();
            key.setPadding(2, 2, 2, 2);

            LinearLayout.LayoutParams params;

            Point point = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(point);

            int keyWidth = (int) ViewUtils.parseDimension("28dp", getResources().getDisplayMetrics());
            int keySpacing = (int) ViewUtils.parseDimension("4dp", getResources().getDisplayMetrics());

            // Width share comes from the screen width less one 28dp key, divided by the word
            // length including spaces. Example: a 1080 px screen at density 3 with a 5-letter word
            // gives (1080 - 84) / 5 = 199.2 px, so the 84 px key and 12 px gap fit unchanged.
            float widthForXChars = (float) (point.x - keyWidth) / activity.tracker.currentWord().length();

            // If key plus gap overflows the share, the key shrinks to the share minus the gap. On
            // the same screen, 40 characters give 24.9 - 12, so 12 px keys.
            if (keyWidth + keySpacing > widthForXChars) {
                keyWidth = (int) (widthForXChars - keySpacing);
            }

            params = new LinearLayout.LayoutParams(
                    keyWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            params.rightMargin = keySpacing;

            if (i < currentWord.length() - 1 && currentWord.charAt(i + 1) == ' ') {
                params.rightMargin += (int) (widthForXChars * 0.5f);
                ++i;
            }

            key.setLayoutParams(params);
            wordPreview.addView(key);
            // Inserting at letterCount pushes the keyboard buttons back, keeping the slots at the
            // front of keyViews.
            keyViews.add(letterCount++, key);
        }
        // Earlier guesses are kept only when their count matches the slots and the round has not
        // ended. Otherwise a blank array of letterCount entries is used.
        if (activity.tracker.guessedChars != null && activity.tracker.guessedChars.length == letterCount && !activity.tracker.roundEnded) {
        } else {
            activity.tracker.guessedChars = new String[letterCount];
        }
        lockedSlots = new boolean[letterCount];
    }

    /**
     * Compares the filled letters with the word minus spaces, ignoring case. A match ends the
     * round, a full but wrong row shakes every slot, and a partial row does nothing.
     */
    private void checkAnswer() {
        String guessed = "";
        String current = activity.tracker.currentWord().replace(" ", "");

        for (String c : activity.tracker.guessedChars) {
            if (c != null) guessed += c;
        }

        if (guessed.equalsIgnoreCase(current)) {
            timeBar.snapToProgress();
            onWordSolved();
        } else if (guessed.length() == current.length()) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            for (int i = 0; i < letterCount; i++) {
                keyViews.get(i).startAnimation(animation);
            }
        }
    }

    /**
     * A null letter clears the slot. Locked slots keep the fixed background whatever they hold.
     */
    private void setLetterAt(int index, String letter) {
        TextView key = (TextView) keyViews.get(index);
        key.setText(letter);
        key.setTag(letter);

        if (lockedSlots[index]) {
            key.setBackgroundResource(R.drawable.letter_background_fix);
        } else {
            key.setBackgroundResource(letter == null || letter.isEmpty() ? R.drawable.letter_background_dark : R.drawable.letter_background);
        }
    }

    /**
     * With enabled true, restores the first used key (tag "_" plus the letter). With false, marks
     * the first free key for the letter as used. Only the keyboard buttons are searched, and the
     * method returns false when no key matches.
     */
    private boolean markKey(String letter, boolean enabled) {
        FancyButton button;
        String tag;
        for (int i = letterCount; i < keyViews.size(); ++i) {
            button = (FancyButton) keyViews.get(i);
            tag = (String) button.getTag();

            if (tag == null) {
                continue;
            }
            if (tag.equalsIgnoreCase("_" + letter) && enabled) {
                setKeyUsed(button, true);
                return true;
            } else if (tag.equalsIgnoreCase(letter) && !enabled) {
                setKeyUsed(button, false);
                return true;
            }
        }
        return false;
    }

    /**
     * With enabled false, the key is marked used: the tag gets a "_" prefix and the label is
     * blanked. With true, every "_" is stripped from the tag and the colours and label are
     * restored.
     */
    private void setKeyUsed(FancyButton button, boolean enabled) {
        String originalTag;
        if (enabled) {
            originalTag = (String) button.getTag();
            originalTag = originalTag.replace("_", "");
            button.setFillColors(Color.WHITE, UiHelper.getColor(R.color.lightGrey));
            button.setTag(originalTag);
            ((TextView) button.findViewById(R.id.key)).setText(originalTag);
        } else {
            button.setColors(UiHelper.getColor(R.color.colorAccent3));
            button.setTag("_" + button.getTag());
            ((TextView) button.findViewById(R.id.key)).setText("");
        }
    }

    /**
     * gameOver blocks further input through onClick. The reward numbers shown are fixed.
     */
    private void onWordSolved() {
        SoundPlayer.play("correct");
        AnalyticsHelper.logTutorial(false);

        activity.tutorialCompleted = true;
        activity.tracker.gameOver = true;

        endStatus.setText(R.string.nice);
        wonControls.setVisibility(View.VISIBLE);

        pointsPlus.setText(getString(R.string.x_points, 18));
        coinsPlus.setText(getString(R.string.plus_x, 5));

        ViewUtils.crossfade(guessWordWrapper, endWrapper);

        IntroView.Builder builder = new IntroView.Builder(activity)
                .addRectTarget(next)
                .setTitle(R.string.tutorial_step_5_title)
                .setDescription(R.string.tutorial_step_5_desc)
                .setHeroVisible(false);

        // Step 5 is built first and chained through showAfter of the step 4 builder, which is the
        // one shown.
        builder = new IntroView.Builder(activity)
                .addRectTarget(endWrapper)
                .setTitle(R.string.tutorial_step_4_title)
                .setDescription(R.string.tutorial_step_4_desc)
                .setHeroVisible(false)
                .showAfter(builder);
        builder.show();
    }
}
