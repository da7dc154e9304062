/*
 * Grid of round summaries sized rounds by stones. create allocates the cells but leaves each one
 * null until a summary, such as one from GameState.toSummary, is stored.
 */
package com.dorradex.rocks.helper.cache;

public class ResultGrid {

    public RoundSummary[][] grid;

    public static ResultGrid create(int rounds, int stones) {
        ResultGrid res = new ResultGrid();
        res.grid = new RoundSummary[rounds][stones];

        return res;
    }

    public static class RoundSummary {
        public boolean guessed;
        public String[] chars;
        public int score;
        public int time;
        public boolean gameOver;
    }

}
