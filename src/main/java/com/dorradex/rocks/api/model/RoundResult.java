/*
 * Holds one round's result from the server: integer scores, float times, a two-dimensional joker
 * array and whether the round was attacked; the constructor stores the arrays by reference.
 */
package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing the result round data.
 */
public class RoundResult {

    @SerializedName(value = "scores")
    public int[] scores;

    @SerializedName(value = "times")
    public float[] times;

    @SerializedName(value = "jokers")
    public int[][] jokers;

    @SerializedName(value = "attacked")
    public boolean attacked;

    public RoundResult(int[] scores, float[] times, int[][] jokers, boolean attacked) {
        this.scores = scores;
        this.times = times;
        this.jokers = jokers;
        this.attacked = attacked;
    }
}
