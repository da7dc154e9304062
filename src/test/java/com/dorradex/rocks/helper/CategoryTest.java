/*
 * Checks Category lookups by server id, through QuizCategory and fromId; fromId gives null for an
 * unknown id such as 9999. It also checks lookups by wheel index through fromIndex. Every reward
 * parsed from JSON, whether coins or an item, must map to a prize whose index lies between BONUS
 * and COINS_100 and that fromIndex maps back to the same prize.
 */
package com.dorradex.rocks.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorradex.rocks.api.model.QuizCategory;
import com.dorradex.rocks.api.model.RewardItem;
import com.google.gson.Gson;

import org.junit.Test;

public class CategoryTest {

    @Test
    public void roundCategoryIsFoundByServerId() {
        QuizCategory quiz = new QuizCategory(Category.TERMS.id, null, null);
        assertEquals(Category.TERMS, quiz.getCategory());
        // the wheel fills its even slots with values()[0]; half of the spins must stop on TERMS
        assertEquals(Category.TERMS, Category.values()[0]);
        assertNull(Category.fromId(9999));
    }

    @Test
    public void everyRewardLandsOnTheBonusWheel() {
        Gson gson = new Gson();
        String[] rewards = {"{type:'COINS',amount:30}", "{type:'COINS',amount:50}", "{type:'COINS',amount:80}",
                "{type:'COINS',amount:120}", "{type:'ITEM',item:'hair_3'}"};
        for (String json : rewards) {
            Category prize = gson.fromJson(json, RewardItem.class).getPrize();
            // GameOverFragment puts fromIndex(BONUS.index .. COINS_100.index) on its wheel
            assertTrue(prize.index >= Category.BONUS.index && prize.index <= Category.COINS_100.index);
            assertEquals(prize, Category.fromIndex(prize.index));
        }
    }
}
