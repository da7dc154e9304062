/*
 * Collects the account state the server sends inside a sync response: points, coins, team, premium
 * flag, achievements, the nested Prices, sale, language settings, referrals, opt-in flags, daily
 * availability and local rank.
 */
package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;
import java.util.List;

/**
 * This class is used to parse user update data.
 */
public class UserUpdates {

    @SerializedName(value = "rp")
    public int rewardPoints;

    @SerializedName(value = "coins")
    public int coins;

    @SerializedName(value = "team")
    public int team;

    @SerializedName(value = "premium")
    public boolean premium;

    @SerializedName(value = "achievements")
    public int[] achievements;

    @SerializedName(value = "prices")
    public Prices prices;

    @SerializedName(value = "sale")
    public int sale;

    @SerializedName(value = "language")
    public String language;

    @SerializedName(value = "languages")
    public List<String> languages;

    @SerializedName(value = "referrals")
    public String[] referrals;

    @SerializedName(value = "opt_in")
    public boolean optIn;

    /**
     * Read from the JSON key "opt_in2"; it is a separate flag beside optIn, filled independently.
     */
    @SerializedName(value = "opt_in2")
    public boolean optInAlt;

    @SerializedName(value = "daily_available")
    public boolean dailyAvailable;

    @SerializedName(value = "rank_local")
    public int rankLocal;

    /**
     * Maps a string key to the Actor whose actor_name the server sent.
     */
    @SerializedName(value = "requests")
    public HashMap<String, Actor> requests;
}
