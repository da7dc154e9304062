/*
 * Groups the quizzes of one category with the time limit that applies to them; the numeric
 * category id is resolved to a Category only when getCategory is called.
 */
package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;
import com.dorradex.rocks.helper.Category;

/**
 * This class is used for parsing quiz category data.
 */
public class QuizCategory {

    @SerializedName(value = "category")
    public final int categoryId;

    @SerializedName(value = "quizzes")
    public final Quiz[] quizzes;

    /**
     * Read from the JSON key "attack" and left mutable, unlike the other fields.
     */
    @SerializedName(value = "attack")
    public TimeLimit timeLimit;

    public QuizCategory(int categoryId, Quiz[] quizzes, TimeLimit timeLimit) {
        this.categoryId = categoryId;
        this.quizzes = quizzes;
        this.timeLimit = timeLimit;
    }

    public Category getCategory() {
        return Category.fromId(categoryId);
    }

}
