/*
 * Static wrappers that turn game events into GameAnalytics resource and design events, and for
 * some milestones also send AppsFlyer and Branch events. Coin flows pass through recordIncome,
 * recordCoinSource and recordCoinSpend, which skip NONE values and log absolute amounts under the
 * "COINS" resource. Design event IDs are built by joining parts with colons, with game modes
 * lowercased. Most AppsFlyer calls are skipped when AppSetup.getAppContext() returns null, while
 * the GameAnalytics and Branch calls next to them still run.
 */
package com.dorradex.rocks.helper;

import com.appsflyer.AppsFlyerLib;
import com.dorradex.rocks.api.model.Game;
import com.gameanalytics.sdk.GAResourceFlowType;
import com.gameanalytics.sdk.GameAnalytics;

import io.branch.referral.Branch;

public class AnalyticsHelper {

    /**
     * IncomeType and SpendType names become the lowercased reason of a resource event, for example
     * SHOW_SOLUTION becomes "show_solution"; NONE suppresses the event.
     */
    public enum IncomeType {IAP, FACEBOOK, PASSWORD, REFER, DAILY, WHEEL, ACHIEVEMENT, ANSWER_5, ANSWER_10, ANSWER, VIDEO, LIKE_FB, LIKE_YT, LIKE_TWITTER, BONUS_CODE, NONE}
    public enum SpendType {CHANGE_CATEGORY, SHOW_SOLUTION, SHOW_SOLUTION_HISTORY, JOKER_REMOVE, JOKER_SET, JOKER10S, ATTACK_DISTRACT, ATTACK, ATTACK_BLUR, ATTACK_BLACKOUT, PROFILE_ITEM, NONE}
    /**
     * Source names are sent unchanged, in upper case, as the item type.
     */
    public enum Source {IAP, GAMEPLAY, BONUS, PROFILE, VIDEO_AD, NONE}
    public enum Placement {GAME_OVER_ROLL("RerollAfterGameVideo"), GET_COINS("ShopVideo"), SHOW_SOLUTION("SolutionIngameVideo"), SHOW_SOLUTION_HISTORY("SolutionHistoryVideo"), ATTACK_DISTRACT("AttackVideo");

        /**
         * This field hides Enum.name() for field access: GET_COINS.name is "ShopVideo", while
         * GET_COINS.name() is "GET_COINS".
         */
        public String name;

        Placement(String name) {
            this.name = name;
        }
    }
    public enum Method {FACEBOOK, PASSWORD, NONE}

    /**
     * Tracks coins received in the game.
     * @param amount amount received (logged as a positive value)
     * @param source where the coins came from
     * @param reason why the coins were received
     */
    public static void recordIncome(int amount, Source source, IncomeType reason) {
        // Both source and reason must be non-NONE; for example recordIncome(-40, Source.BONUS,
        // IncomeType.DAILY) logs 40 coins with the reason "daily".
        if (source != Source.NONE && reason != IncomeType.NONE)
            recordCoinSource(amount < 0 ? -amount : amount, source, reason.toString());
    }

    /**
     * Takes a free-form reason, which must be non-null because it is lowercased; the amount is
     * made positive here too, so direct callers get the same sign handling.
     */
    public static void recordCoinSource(int amount, Source source, String reason) {
        if (source != Source.NONE)
            GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Source, "COINS", amount < 0 ? -amount : amount, source.toString(), reason.toLowerCase());
    }

    /**
     * Tracks coins spent in the game.
     * @param amount amount spent (logged as a positive value)
     * @param destination where the coins were spent
     * @param reason what the coins were spent on
     */
    public static void recordCoinSpend(int amount, Source destination, SpendType reason) {
        if (destination != Source.NONE && reason != SpendType.NONE) {
            // A Sink event, the counterpart of recordCoinSource's Source events;
            // recordCoinSpend(-30, Source.GAMEPLAY, SpendType.JOKER_SET) logs 30 coins with the
            // reason "joker_set".
            GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Sink, "COINS", amount < 0 ? -amount : amount, destination.toString(), reason.toString().toLowerCase());
        }
    }

    public static void logVideo(Placement placement) {
        // Only the shop video also counts as a 50-coin income from VIDEO_AD.
        if (placement == Placement.GET_COINS) {
            recordIncome(50, Source.VIDEO_AD, IncomeType.VIDEO);
        }

        // Uses the placement's own label, so GET_COINS logs "video:shopvideo".
        GameAnalytics.addDesignEventWithEventId("video:" + placement.name.toLowerCase());
    }

    public static void logOfferwallOpen() {
        GameAnalytics.addDesignEventWithEventId("offerwall:open");
    }

    public static void logAttack(int came, int earned) {
        // earned comes before came in the ID: logAttack(3, 120) logs "attack:120:3".
        GameAnalytics.addDesignEventWithEventId("attack:" + earned + ":" + came);
    }

    public static void logPlayRound(boolean right) {
        if (right)
            GameAnalytics.addDesignEventWithEventId("play_round:right");
        else
            GameAnalytics.addDesignEventWithEventId("play_round:wrong");
    }

    public static void logView(String view) {
        GameAnalytics.addDesignEventWithEventId("view:" + view);
    }

    public static void logPremiumPurchase(String productId) {
        GameAnalytics.addDesignEventWithEventId("iap:premium:" + productId);
    }

    /**
     * Game creation is reported to all three services, with the AppsFlyer call skipped when there
     * is no app context.
     */
    public static void logGameStart(Game.GameMode gameMode) {
        if (AppSetup.getAppContext() != null)
            AppsFlyerLib.getInstance().trackEvent(AppSetup.getAppContext(), "create_game", null);
        Branch.getInstance().userCompletedAction("create_game");
        GameAnalytics.addDesignEventWithEventId("game:start:" + gameMode.toString().toLowerCase());
    }

    public static void logGameJoin(Game.GameMode gameMode) {
        GameAnalytics.addDesignEventWithEventId("game:join:" + gameMode.toString().toLowerCase());
    }

    public static void logAcceptGame() {
        GameAnalytics.addDesignEventWithEventId("game:acceptGame");
    }

    public static void logDeclineGame() {
        GameAnalytics.addDesignEventWithEventId("game:decline");
    }

    public static void logRoundPlay(Game.GameMode gameMode) {
        GameAnalytics.addDesignEventWithEventId("round:play:" + gameMode.toString().toLowerCase());
    }

    public static void logRoundFinish(int round, Game.GameMode gameMode) {
        // For round 2 this sends "round_2" to AppsFlyer and Branch, plus "round:finish:<mode>" and
        // "round:finish_index:2:<mode>" to GameAnalytics.
        if (AppSetup.getAppContext() != null)
            AppsFlyerLib.getInstance().trackEvent(AppSetup.getAppContext(), "round_" + round, null);
        Branch.getInstance().userCompletedAction("round_" + round);
        GameAnalytics.addDesignEventWithEventId("round:finish:" + gameMode.toString().toLowerCase());
        GameAnalytics.addDesignEventWithEventId("round:finish_index:" + round + ":" + gameMode.toString().toLowerCase());
    }

    public static void logGameWon(Game.GameMode gameMode) {
        GameAnalytics.addDesignEventWithEventId("game:over:win:" + gameMode.toString().toLowerCase());
        // Each finished game therefore produces two design events, the win or loss event and the
        // shared "game:over:finished" event.
        logGameFinished(gameMode);
    }

    public static void logGameLost(Game.GameMode gameMode) {
        GameAnalytics.addDesignEventWithEventId("game:over:lose:" + gameMode.toString().toLowerCase());
        logGameFinished(gameMode);
    }

    private static void logGameFinished(Game.GameMode gameMode) {
        if (AppSetup.getAppContext() != null)
            AppsFlyerLib.getInstance().trackEvent(AppSetup.getAppContext(), "game_finished", null);
        Branch.getInstance().userCompletedAction("game_finished");
        GameAnalytics.addDesignEventWithEventId("game:over:finished:" + gameMode.toString().toLowerCase());
    }

    public static void logRegistration(Method method) {
        if (AppSetup.getAppContext() != null) {
            AppsFlyerLib.getInstance().trackEvent(AppSetup.getAppContext(), "registration", null);
        }
        Branch.getInstance().userCompletedAction("registration");
        GameAnalytics.addDesignEventWithEventId("reg:finish:" + method.toString().toLowerCase());

        // NONE adds no income; a Facebook registration records a 25-coin bonus and a password
        // registration a 15-coin bonus.
        switch (method) {
            case FACEBOOK:
                recordIncome(25, Source.BONUS, IncomeType.FACEBOOK);
                break;
            case PASSWORD:
                recordIncome(15, Source.BONUS, IncomeType.PASSWORD);
                break;
        }
    }

    public static void logLogin(Method method) {
        GameAnalytics.addDesignEventWithEventId("reg:login:" + method.toString().toLowerCase());
    }

    public static void logInvalidUsername() {
        GameAnalytics.addDesignEventWithEventId("reg:invalid_username");
    }

    public static void logResetPassword() {
        GameAnalytics.addDesignEventWithEventId("reg:resetpw");
    }

    public static void logTutorial(boolean skipped) {
        // The skipped flag picks between the "tutorial" and "tutorial_skip" event sets, and each
        // set goes to all three services.
        if (!skipped) {
            if (AppSetup.getAppContext() != null)
                AppsFlyerLib.getInstance().trackEvent(AppSetup.getAppContext(), "tutorial", null);
            Branch.getInstance().userCompletedAction("tutorial");
            GameAnalytics.addDesignEventWithEventId("tutorial:finish");
        } else {
            if (AppSetup.getAppContext() != null)
                AppsFlyerLib.getInstance().trackEvent(AppSetup.getAppContext(), "tutorial_skip", null);
            Branch.getInstance().userCompletedAction("tutorial_skip");
            GameAnalytics.addDesignEventWithEventId("tutorial:skip");
        }
    }

    public static void logAppOpen() {
        String code = ViewUtils.getLocale().toLowerCase();
        // Only the language part of the locale is kept: "en_us" becomes "en" and sends "open_en",
        // and a code without an underscore is used whole.
        String lang = code.contains("_") ? code.split("_")[0] : code;
        AppsFlyerLib.getInstance().trackEvent(AppSetup.getAppContext(), "open_" + lang, null);
    }

}
