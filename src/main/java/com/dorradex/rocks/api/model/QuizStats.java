package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing quiz stats data.
 */
public class QuizStats {

    @SerializedName(value = "correct")
    public int correct;

    @SerializedName(value = "wrong")
    public int wrong;

    /**
     * Taken as sent by the server; it is not computed from correct and wrong.
     */
    @SerializedName(value = "average")
    public float average;

}
