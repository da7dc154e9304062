/*
 * Carries the short form of a game, either parsed from the server or derived from a full Game
 * through fromGame. Per-player scores are flattened into a map from player id to score, and status
 * and type are converted to the enums of Game on each call to getStatus and getMode.
 */
package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class is used for parsing summarized game data.
 * <p>
 * scores: the HashMap contains key-value pairs with playerId and score.
 */
public class GameSummary {

    @SerializedName(value = "id")
    public final String gameId;

    @SerializedName(value = "status")
    public final String status;

    @SerializedName(value = "type")
    public final String type;

    @SerializedName(value = "scores")
    public final HashMap<String, Integer> scores;

    @SerializedName(value = "your_turn")
    public final boolean yourTurn;

    @SerializedName(value = "current_round")
    public final int currentRound;

    @SerializedName(value = "winner")
    public final String winner;

    @SerializedName(value = "accepted")
    public final boolean accepted;

    @SerializedName(value = "delete_context")
    public final String deleteContext;

    public GameSummary(String gameId, String status, String type, HashMap<String, Integer> scores, boolean yourTurn, int currentRound, String winner, boolean accepted, String deleteContext) {
        this.gameId = gameId;
        this.status = status;
        this.type = type;
        this.scores = scores;
        this.yourTurn = yourTurn;
        this.currentRound = currentRound;
        this.winner = winner;
        this.accepted = accepted;
        this.deleteContext = deleteContext;
    }

    /**
     * Helper method to create a GameSummary object from a Game object.
     *
     * @param game the full game object
     * @return the game summary
     */
    public static GameSummary fromGame(Game game) {
        // Each player's id maps to its score; if two players share an id, the later one in the
        // array wins, and a null players array throws in the loop.
        HashMap<String, Integer> scores = new HashMap<>();
        for (Player player : game.players) {
            scores.put(player.playerId, player.score);
        }

        // The Game's mode string becomes this summary's type, so getMode decodes it the same way
        // Game.getMode does.
        return new GameSummary(game.gameId, game.status, game.mode, scores, game.yourTurn, game.currentRound, game.winner, game.accepted, game.deleteContext);
    }

    public Game.GameMode getMode() {
        return Game.GameMode.valueOf(type.toUpperCase(Locale.ROOT));
    }

    public Game.GameStatus getStatus() {
        return Game.GameStatus.valueOf(status);
    }

    public int overIndicator() {
        // Returns 1 for a finished game and 0 otherwise, so summing it over a list counts the
        // finished games; like getStatus it throws if status is not an exact enum name.
        return getStatus() == Game.GameStatus.OVER ? 1 : 0;
    }
}
