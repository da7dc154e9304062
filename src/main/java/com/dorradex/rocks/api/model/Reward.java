package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing bonus reward data.
 */
public class Reward {

    /**
     * Filled from the JSON key "bonus", not "bonusName".
     */
    @SerializedName(value = "bonus")
    public String bonusName;

    @SerializedName(value = "amount")
    public int amount;

}
