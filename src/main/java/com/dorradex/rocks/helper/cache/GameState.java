/*
 * Holds the progress of one quiz game of several rounds. scores, times and the per-joker counters
 * are arrays indexed by currentRound, next to flags that describe the round in progress. The
 * caller builds it with a category and round count, records an answer and spends jokers during a
 * round, and calls nextRound to move on. toResult packs the per-round arrays, and toSummary
 * captures the current round for a ResultGrid cell. Fields meant for Gson carry @SerializedName,
 * and quiz and roundEnded are marked @Expose(serialize = false, deserialize = false).
 */
package com.dorradex.rocks.helper.cache;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorradex.rocks.api.model.Quiz;
import com.dorradex.rocks.api.model.QuizCategory;
import com.dorradex.rocks.api.model.RoundResult;
import com.dorradex.rocks.helper.AppSetup;

/**
 * State of a single running game.
 */
public class GameState {

    /**
     * Indexes quiz.quizzes and every per-round array at once.
     */
    @SerializedName("currentRound")
    public int currentRound = 0;

    @Expose(serialize = false, deserialize = false)
    public QuizCategory quiz;

    @SerializedName("quizCount")
    private int quizCount;

    @SerializedName("scores")
    private int[] scores;

    @SerializedName("times")
    private float[] times;

    @SerializedName("guessedWord")
    public boolean guessedWord;

    @SerializedName("guessedChars")
    public String[] guessedChars;

    @SerializedName("isGameOver")
    public boolean gameOver;

    @SerializedName("spendCoins")
    public int spendCoins = 0;

    @SerializedName("jokers")
    private int[][] jokers;

    @SerializedName("attacked")
    public boolean attacked;

    @SerializedName("score")
    public int score = 0;

    @SerializedName("time")
    public int time = 0;

    @SerializedName("gaveFeedback")
    public boolean gaveFeedback;

    @SerializedName("demandedRevenge")
    public boolean demandedRevenge;

    @Expose(serialize = false, deserialize = false)
    public boolean roundEnded = false;

    public GameState(QuizCategory quizCategory, int quizCount) {
        quiz = quizCategory;
        this.quizCount = quizCount;
        // With quizCount 0 or less the arrays stay null, so recordAnswer, the joker methods and
        // toResult then have no arrays to work on.
        if (this.quizCount > 0) {
            scores = new int[quizCount];
            times = new float[quizCount];
            // Five use counters per round, one for each joker index from 0 to 4.
            jokers = new int[quizCount][5];
        }
    }

    public Quiz currentQuestion() {
        // Past the last quiz this returns null, and currentWord would then throw.
        if (currentRound < quiz.quizzes.length)
            return quiz.quizzes[currentRound];
        return null;
    }

    public String currentWord() {
        return currentQuestion().solution;
    }

    /**
     * Stores the values at currentRound and marks the round as over.
     */
    public void recordAnswer(int score, float time) {
        gameOver = true;
        scores[currentRound] = score;
        times[currentRound] = time;
    }

    /**
     * Joker 0 allows up to 4 uses and joker 2 up to 3. Joker 1 allows min(4, trimmed word length /
     * 2), so "granite" (7) allows 3 and a one-letter word allows none. Jokers 3 and 4 exclude each
     * other, and once either is used neither can be used again. Any other index is refused.
     */
    public boolean canUseJoker(int idx) {
        boolean allow = true;
        int[] jokerCounts = jokers[currentRound];
        switch (idx) {
            case 0:
                allow = jokerCounts[0] < 4;
                break;
            case 1:
                allow = jokerCounts[1] < Math.min(4, currentWord().trim().length() / 2);
                break;
            case 2:
                allow = jokerCounts[2] < 3;
                break;
            case 3:
                allow = jokerCounts[3] == 0 && jokerCounts[4] == 0;
                break;
            case 4:
                allow = jokerCounts[3] == 0 && jokerCounts[4] == 0;
                break;
            default:
                allow = false;
        }
        return allow;
    }

    public void useJoker(int idx) {
        // A refused joker is ignored without notice.
        if (canUseJoker(idx))
            jokers[currentRound][idx]++;
    }

    public boolean anyJokerUsed() {
        boolean used = false;
        for (int uses : jokers[currentRound])
            if (uses > 0) {
                used = true;
                break;
            }
        return used;
    }

    /**
     * Clears the per-round flags before advancing. After the final round, currentRound equals
     * quizCount and no longer indexes the arrays.
     */
    public void nextRound() {
        gameOver = false;
        guessedWord = false;
        guessedChars = null;
        score = 0;
        time = 0;
        gaveFeedback = false;
        roundEnded = true;
        currentRound++;
    }

    public boolean isLastRound() {
        // True only on index quizCount - 1: with 3 rounds, it is true when currentRound is 2.
        return currentRound + 1 == quizCount;
    }

    public RoundResult toResult() {
        return new RoundResult(scores, times, jokers, attacked);
    }

    public ResultGrid.RoundSummary toSummary() {
        ResultGrid.RoundSummary summary = new ResultGrid.RoundSummary();
        summary.guessed = this.guessedWord;
        summary.chars = this.guessedChars;
        summary.score = this.score;
        summary.time = this.time;
        // Marked over when joker 3 or 4 was used, not from the gameOver field.
        summary.gameOver = !canUseJoker(3);
        return summary;
    }

    /**
     * Fetches every image of every quiz into Picasso's cache without a target, tagged
     * "game_preload" so the batch can be handled by that tag.
     */
    public void preloadImages() {
        for (int i = 0; i < quiz.quizzes.length; i++)
            for (String filename : quiz.quizzes[i].images) {
                AppSetup.picasso.load("https://images.app.example/" + filename + ".webp")
                        .tag("game_preload")
                        .fetch();
            }
    }
}
