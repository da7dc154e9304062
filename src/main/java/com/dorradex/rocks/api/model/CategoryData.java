package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;

/**
 * This class is used for parsing category data.
 */
public class CategoryData {

    @SerializedName(value = "category")
    public int category;

    /**
     * Game.rounds holds one of these per round; this map keys PlayerData by string.
     */
    @SerializedName(value = "player_data")
    public HashMap<String, PlayerData> playerData;
}
