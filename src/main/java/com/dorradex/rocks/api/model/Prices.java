/*
 * Holds the integer cost of each purchasable action, one field per JSON key: rerolling, showing
 * the solution, the three jokers, the three attacks and an item image. It arrives nested in
 * UserUpdates.
 */
package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing price data.
 */
public class Prices {

    @SerializedName(value = "reroll")
    public int rerollPrice;

    @SerializedName(value = "show_solution")
    public int showSolutionPrice;

    @SerializedName(value = "joker_remove_letter")
    public int jokerRemoveLetterPrice;

    @SerializedName(value = "joker_set_letter")
    public int jokerSetLetterPrice;

    @SerializedName(value = "joker_bonus_time")
    public int jokerBonusTimePrice;

    @SerializedName(value = "attack_distract")
    public int attackDistractPrice;

    @SerializedName(value = "attack_blur")
    public int attackBlurPrice;

    @SerializedName(value = "attack_blackout")
    public int attackBlackoutPrice;

    @SerializedName(value = "item_image")
    public int itemImagePrice;

}
