/*
 * Describes one reward and maps it to the Category used to show it as a prize; getType throws if
 * type is not exactly COINS or ITEM.
 */
package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;
import com.dorradex.rocks.helper.Category;

/**
 * This class is used for parsing reward item data.
 */
public class RewardItem {

    @SerializedName(value = "type")
    public String type;

    @SerializedName(value = "item")
    public String item;

    @SerializedName(value = "amount")
    public int amount;

    public RewardType getType() {
        return RewardType.valueOf(type);
    }

    public Category getPrize() {
        if (getType() == RewardType.COINS) {
            // Coin rewards of 30, 50 or 80 get their own category; any other amount, such as 100
            // or 20, falls back to COINS_100.
            return amount == 30 ? Category.COINS_30 : amount == 50 ? Category.COINS_50 : amount == 80 ? Category.COINS_80 : Category.COINS_100;
        } else {
            // Every ITEM reward maps to BONUS regardless of item or amount.
            return Category.BONUS;
        }
    }

    /**
     * The possible reward item types.
     */
    public enum RewardType {
        COINS, ITEM
    }
}
