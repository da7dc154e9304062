package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing data about seasons.
 */
public class Season {

    @SerializedName(value = "my_team")
    public int myTeam;

    /**
     * A raw long from "end_date"; its unit is not interpreted here.
     */
    @SerializedName(value = "end_date")
    public long endDate;

    @SerializedName(value = "current_state")
    public SeasonState currentState;

}
