package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing the state data of the current season.
 */
public class SeasonState {

    /**
     * Counters come in pairs, with suffix 1 for the first team and 2 for the second.
     */
    @SerializedName(value = "wins_1")
    public int firstTeamWins;

    @SerializedName(value = "wins_2")
    public int secondTeamWins;

    @SerializedName(value = "ref_1")
    public int firstTeamRefs;

    @SerializedName(value = "ref_2")
    public int secondTeamRefs;

}
