/*
 * Holds one quiz as an immutable record: its numeric id, the solution text and two string arrays
 * for images and their alternate text, kept by reference as passed in.
 */
package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used for parsing quiz data.
 */
public class Quiz {

    @SerializedName(value = "id")
    public final int quizId;

    @SerializedName(value = "solution")
    public final String solution;

    @SerializedName(value = "images")
    public final String[] images;

    @SerializedName(value = "image_alt")
    public final String[] imageAlt;

    public Quiz(int quizId, String solution, String[] images, String[] imageAlt) {
        this.quizId = quizId;
        this.solution = solution;
        this.images = images;
        this.imageAlt = imageAlt;
    }
}
