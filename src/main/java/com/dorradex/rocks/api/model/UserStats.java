package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

/**
 * This class is used for parsing user stats data.
 *
 * categories: the key equals the category id, the values are {@link QuizStats}.
 */
public class UserStats {

    @SerializedName(value = "rank_points")
    public int rankPoints;

    /**
     * Global and local ranks each come as an overall value and a monthly value.
     */
    @SerializedName(value = "rank_global")
    public int rankGlobal;

    @SerializedName(value = "rank_global_month")
    public int rankGlobalMonth;

    @SerializedName(value = "rank_local")
    public int rankLocal;

    @SerializedName(value = "rank_local_month")
    public int rankLocalMonth;

    @SerializedName(value = "coins_spent")
    public int coinsSpent;

    @SerializedName(value = "coins_earned")
    public int coinsEarned;

    @SerializedName(value = "won")
    public int won;

    @SerializedName(value = "lost")
    public int lost;

    @SerializedName(value = "won_streak")
    public int wonStreak;

    @SerializedName(value = "won_month")
    public int wonMonth;

    /**
     * Gson reads the JSON object's keys as strings and converts them to Integer, so a non-numeric
     * key fails parsing.
     */
    @SerializedName(value = "categories")
    public Map<Integer, QuizStats> categories;

}
