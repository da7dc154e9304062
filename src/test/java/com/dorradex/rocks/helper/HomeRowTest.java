/*
 * Builds a HomeRow from a GameSummary that varies only the status and has no players. Status OVER
 * gives a GAME_OVER row, while PLAY and WAITING give an ordinary GAME row.
 */
package com.dorradex.rocks.helper;

import static org.junit.Assert.assertEquals;

import com.dorradex.rocks.api.model.GameSummary;
import com.dorradex.rocks.api.model.Player;

import org.junit.Test;

import java.util.HashMap;

public class HomeRowTest {

    private static HomeRow row(String status) {
        return HomeRow.fromSummary(new GameSummary("g1", status, "random", new HashMap<String, Integer>(),
                true, 0, null, true, null), new HashMap<String, Player>());
    }

    @Test
    public void finishedGamesGetTheGameOverRow() {
        assertEquals(HomeRow.RowType.GAME_OVER, row("OVER").type);
        assertEquals(HomeRow.RowType.GAME, row("PLAY").type);
        assertEquals(HomeRow.RowType.GAME, row("WAITING").type);
    }
}
