/*
 * Holds a full game as sent by the server, with Gson filling each field from the JSON key named in
 * its annotation, or built directly through the constructor. Status and mode stay raw strings and
 * become the nested enums only when getStatus or getMode is called, so an unknown value fails at
 * that call rather than while parsing. GameSummary.fromGame reads the players, scores and flags
 * from here to build the lighter summary.
 */
package com.dorradex.rocks.api.model;

import com.google.gson.annotations.SerializedName;
import java.util.Locale;

/**
 * This class is used to parse the full game data from the server.
 */
public class Game {

    @SerializedName(value = "id")
    public final String gameId;

    @SerializedName(value = "status")
    public String status;

    @SerializedName(value = "type")
    public final String mode;

    @SerializedName(value = "key")
    public final String key;

    @SerializedName(value = "lang")
    public final String language;

    @SerializedName(value = "player_count")
    public final int playerCount;

    @SerializedName(value = "players")
    public final Player[] players;

    @SerializedName(value = "winner")
    public final String winner;

    @SerializedName(value = "rp_given")
    public final int rpGiven;

    @SerializedName(value = "rounds")
    public final CategoryData[] rounds;

    @SerializedName(value = "your_turn")
    public final boolean yourTurn;

    @SerializedName(value = "current_round")
    public int currentRound;

    @SerializedName(value = "accepted")
    public final boolean accepted;

    @SerializedName(value = "can_attack")
    public boolean canAttack;

    @SerializedName(value = "delete_context")
    public final String deleteContext;

    /**
     * Not set by the constructor, so a Game built that way keeps 0 here.
     */
    @SerializedName(value = "ttl")
    public int timeToLive;

    public Game(String gameId, String status, String mode, String key, String language, int playerCount, Player[] players, String winner, int rpGiven, CategoryData[] rounds, boolean yourTurn, int currentRound, boolean accepted, boolean canAttack, String deleteContext) {
        this.gameId = gameId;
        this.status = status;
        this.mode = mode;
        this.key = key;
        this.language = language;
        this.playerCount = playerCount;
        this.players = players;
        this.winner = winner;
        this.rpGiven = rpGiven;
        this.rounds = rounds;
        this.yourTurn = yourTurn;
        this.currentRound = currentRound;
        this.accepted = accepted;
        this.canAttack = canAttack;
        this.deleteContext = deleteContext;
    }

    public GameStatus getStatus() {
        // Matches the string exactly, so it must already be upper case, e.g. "OVER"; any other
        // text throws IllegalArgumentException and null throws NullPointerException.
        return GameStatus.valueOf(status);
    }

    public GameMode getMode() {
        // Upper-cases with Locale.ROOT so "friends" becomes FRIENDS whatever the device locale is;
        // text outside the three constants still throws.
        return GameMode.valueOf(mode.toUpperCase(Locale.ROOT));
    }

    public enum GameStatus {
        WAITING,
        WAITING_ACCEPT,
        WAITING_RANDOM,
        PLAY,
        CATEGORY,
        OVER
    }

    public enum GameMode {
        WHATSAPP,
        FRIENDS,
        RANDOM
    }
}
