package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing leaderboard data.
 */
public class Leaderboard {

    @SerializedName(value = "ranks")
    public Player[] ranks;

    /**
     * The user's own rank and score, given apart from the ranks array.
     */
    @SerializedName(value = "my_rank")
    public int myRank;

    @SerializedName(value = "my_score")
    public int myScore;

}
