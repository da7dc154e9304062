package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing server data with games, players and user updates.
 */
public class SyncResponse {

    @SerializedName(value = "count")
    public int count;

    @SerializedName(value = "updates")
    public UserUpdates updates;

    @SerializedName(value = "players")
    public Player[] players;

    @SerializedName(value = "games")
    public GameSummary[] games;
}
