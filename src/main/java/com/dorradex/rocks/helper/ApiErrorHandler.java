/*
 * Turns a Retrofit response into a yes/no error verdict. Each failure writes one log line, tagged
 * with the request type so the line names the call that failed.
 */
package com.dorradex.rocks.helper;

import android.util.Log;

import com.dorradex.rocks.api.model.ApiResponse;

import retrofit2.Response;

/**
 * Checks the answers of the game server API. It only logs; callers show their own messages.
 */
public class ApiErrorHandler {

    private static final String TAG = "API";

    /**
     * Only used as a log label: its name starts each line, e.g. GET_GAME: HTTP 404.
     */
    public enum RequestType {
        ACCEPT_DECLINE_REQUEST, ADD_FRIEND, ATTACK, CHOOSE_CATEGORY, CHOOSE_TEAM, CLAIM_DAILY,
        CLAIM_REFERRALS, CLAIM_SHARE_BONUS, CREATE_GAME, DISMISS_GAME, FIND_USER, GET_FACEBOOK_FRIENDS,
        GET_FRIENDS, GET_GAME, GET_GAMES, GET_MY_STATS, GET_MY_USER, GET_RANKINGS, GET_ROUND,
        GET_ROUND_HISTORY, GET_TEAM_RESPONSE, JOIN_GAME, LOGIN_FACEBOOK, LOGIN_USERNAME,
        OPT_IN_SWEEPSTAKE, REDEEM_BONUS, REGISTER_USER, REMOVE_FRIEND, REMOVE_GAME, RESET_PASSWORD,
        ROLL_BONUS, SECURE_FACEBOOK, SECURE_PASSWORD, SET_LANGUAGE, SET_REG_KEY, SHOW_SOLUTION,
        SUBMIT_SOLUTIONS
    }

    /**
     * Returns true when the response is an error: not 2xx, without a body (callers read body()
     * when this returns false), or an ApiResponse that carries an error message.
     */
    public static boolean hasError(Response<?> response, RequestType type) {
        // Checked first, so the body checks below never see null.
        if (!response.isSuccessful() || response.body() == null) {
            Log.w(TAG, type + ": HTTP " + response.code());
            return true;
        }
        // Only ApiResponse bodies are inspected; a 2xx answer with any other body type passes.
        if (response.body() instanceof ApiResponse && ((ApiResponse) response.body()).error != null) {
            Log.w(TAG, type + ": " + ((ApiResponse) response.body()).error);
            return true;
        }
        return false;
    }

    /**
     * t may be null: callers route their own errors into onFailure(call, null).
     */
    public static void logFailure(Throwable t, RequestType type) {
        // With t null, Log.e writes the message alone, without a stack trace.
        Log.e(TAG, type + ": request failed", t);
    }
}
