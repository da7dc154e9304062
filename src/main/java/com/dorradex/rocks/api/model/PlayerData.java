package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing player data.
 */
public class PlayerData {

    @SerializedName(value = "scores")
    public int[] scores;

    @SerializedName(value = "times")
    public int[] times;

    @SerializedName(value = "jokers")
    public boolean[] jokers;

    /**
     * Calculates the total score by adding all quiz scores together
     *
     * @return the total score for this player data
     */
    public int totalScore() {
        // Returns 0 for an empty scores array; a null scores array throws NullPointerException.
        int score = 0;
        for (int quizScore : scores) {
            score += quizScore;
        }
        return score;
    }
}
