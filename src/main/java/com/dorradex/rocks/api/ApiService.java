/*
 * Retrofit builds the implementation of this interface. Each method describes one HTTP request,
 * and the returned Call is executed or enqueued by the caller. @FormUrlEncoded methods send their
 * @Field values as a form body, and the others pass values in the path or the query string.
 * Several endpoints share one path and differ only in a fixed query part such as method=pw or
 * action=accept, or in the HTTP verb.
 */
package com.dorradex.rocks.api;

import com.dorradex.rocks.api.model.Account;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.SyncResponse;
import com.dorradex.rocks.api.model.Leaderboard;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.Profile;
import com.dorradex.rocks.api.model.QuizCategory;
import com.dorradex.rocks.api.model.Reward;
import com.dorradex.rocks.api.model.RewardItem;
import com.dorradex.rocks.api.model.RoundResult;
import com.dorradex.rocks.api.model.Season;
import com.dorradex.rocks.api.model.UserStats;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit definition of the game server API.
 */
public interface ApiService {

	@FormUrlEncoded
	@POST("auth/register")
	Call<Account> register(
			@Field("username") String username,
			@Field("deviceId") String deviceId,
			@Field("language") String language,
			@Field("promo") String promo
	);

	/**
	 * The fixed method=pw query stays in the URL while the credentials go in the form body.
	 */
	@FormUrlEncoded
	@POST("auth/login?method=pw")
	Call<Account> loginWithPassword(
			@Field("username") String username,
			@Field("password") String password
	);

	/**
	 * Same login path as above, chosen by method=fb. The token is sent in the form body.
	 */
	@FormUrlEncoded
	@POST("auth/login?method=fb")
	Call<Account> loginWithFacebook(@Field("token") String fbTokenEncrypted
	);

	/**
	 * Unlike loginWithFacebook, this sends the token as a GET query parameter.
	 */
	@GET("auth/addMethod?method=fb")
	Call<ApiResponse> addFacebookLogin(@Query("token") String fbTokenEncrypted);

	/**
	 * The form field names are pw and email.
	 */
	@FormUrlEncoded
	@POST("auth/addMethod?method=pw")
	Call<ApiResponse> addPasswordLogin(@Field("pw") String password, @Field("email") String email);

	// Game API:

	@POST("games?type=random")
	Call<Game> createRandomGame();

	/**
	 * No body; the game kind is given only by the type query.
	 */
	@POST("games?type=whatsapp")
	Call<Game> createWhatsappGame();

	/**
	 * The friend's id goes in the form field player.
	 */
	@FormUrlEncoded
	@POST("games?type=friend")
	Call<Game> createFriendGame(@Field("player") String id);

	/**
	 * offset selects where the listing starts. updates is sent as "true" or "false".
	 */
	@GET("games")
	Call<SyncResponse> getGames(@Query("offset") int offset, @Query("updates") boolean updates);

	/**
	 * Accept and decline share one path and differ only in action. key identifies the request.
	 */
	@GET("request?action=accept")
	Call<ApiResponse> acceptRequest(@Query("key") String key);

	@GET("request?action=decline")
	Call<ApiResponse> declineRequest(@Query("key") String key);

	/**
	 * Method provides the Game information for a specific game by id.
	 * @param id the id of the game
	 * @return the Game information
	 */
	@GET("games/{id}")
	Call<Game> getGame(@Path("id") String id);

	/**
	 * A GET on the play path returns the current round as a QuizCategory. POSTs to the same path
	 * submit a turn.
	 */
	@GET("games/{id}/play")
	Call<QuizCategory> getGameState(@Path("id") String id);

	/**
	 * For deleting/quitting a game.
	 * @param id the id of the game
	 */
	@DELETE("games/{id}/")
	Call<ApiResponse> deleteGame(@Path("id") String id);

	/**
	 * Dismiss is a GET on its own path, whereas deleteGame issues a DELETE.
	 */
	@GET("games/{id}/dismiss")
	Call<ApiResponse> dismissGame(@Path("id") String id);

	/**
	 * index picks which past round of the game to fetch.
	 */
	@GET("games/{id}/history")
	Call<QuizCategory> getGameHistory(@Path("id") String id, @Query("index") int i);

	/**
	 * Form-encoded variant that sends the chosen category number and whether it was rerolled.
	 * playMove posts a RoundResult body to the same path through the configured converter.
	 */
	@FormUrlEncoded
	@POST("games/{id}/play")
	Call<ApiResponse> playTurn(@Path("id") String id, @Field("category") int category, @Field("rerolled") boolean rerolled);

	// same endpoint as above, with the result sent as the request body
	@POST("games/{id}/play")
	Call<ApiResponse> playMove(@Path("id") String id, @Body RoundResult result);

	@GET("games/{id}/solution")
	Call<ApiResponse> getSolution(@Path("id") String id);

	@GET("games/{id}/roll")
	Call<RewardItem> getRoll(@Path("id") String id);

	/**
	 * All feedback text travels as URL-encoded query parameters on a GET.
	 */
	@GET("games/{id}/feedback")
	Call<ApiResponse> sendFeedback(@Path("id") String id, @Query("issue") String issue,
								   @Query("description") String description, @Query("index") int i);

	/**
	 * Booleans and ints are sent as their string forms, for example video=true and extras=2.
	 */
	@GET("games/{id}/attack")
	Call<ApiResponse> attack(@Path("id") String id, @Query("method") String method, @Query("extras") int extras,
							 @Query("target") String userId, @Query("video") boolean hasVideoMedia);

	@GET("join")
	Call<ApiResponse> joinGame(@Query("key") String key);

	// Player API:

	@GET("users/name/{name}")
	Call<Player> getUserByName(@Path("name") String name);


	@GET("me")
	Call<Profile> getProfile();

	@GET("me/stats")
	Call<UserStats> getStats();

	/**
	 * The games flag is sent as value and the promotions flag as value2.
	 */
	@GET("me/optin")
	Call<ApiResponse> setOptIn(@Query("value") boolean games,
							   @Query("value2") boolean promotions);

	/**
	 * To save the player's language.
	 * @param language the language to save for the player.
	 */
	@GET("me/language")
	Call<ApiResponse> setLanguage(@Query("lang") String language);

	/**
	 * The purchase data and its signature are sent together as form fields, with method=google
	 * fixed in the URL.
	 */
	@FormUrlEncoded
	@POST("me/iap?method=google")
	Call<ApiResponse> verifyPurchase(@Field("data") String data, @Field("signature") String signature);

	@FormUrlEncoded
	@POST("me/buy")
	Call<ApiResponse> buyItem(@Field("item") String productId);

	/**
	 * The code to redeem goes in the key parameter.
	 */
	@GET("me/redeem")
	Call<Reward> redeemCode(@Query("key") String code);

	@GET("setKey?platform=g")
	Call<ApiResponse> setPlatformKey(@Query("key") String platformKey);


	@GET("team/choose")
	Call<ApiResponse> chooseTeam(@Query("team") int teamId);

	@GET("team")
	Call<Season> getTeam();

	/**
	 * navKey is sent under the name key.
	 */
	@GET("me/claimShareBonus")
	Call<ApiResponse> claimShareBonus(@Query("key") int navKey);

	@GET("me/daily")
	Call<ApiResponse> claimDaily();

	@GET("me/claim")
	Call<ApiResponse> claimReward();

	/**
	 * me/friends serves three verbs: GET lists friends, POST adds one by form field, and DELETE
	 * removes one by query parameter.
	 */
	@GET("me/friends")
	Call<List<Player>> getFriends();

	@GET("users/facebook")
	Call<List<Player>> getFacebookFriends(@Query("access_key") String fbToken);

	@FormUrlEncoded
	@POST("me/friends")
	Call<ApiResponse> addFriend(@Field("user_id") String id);

	@DELETE("me/friends")
	Call<ApiResponse> removeFriend(@Query("user_id") String id);

	/**
	 * The int array is the request body, serialized by the configured converter.
	 */
	@POST("me/image")
	Call<ApiResponse> uploadImage(@Body int[] imageData);

	/**
	 * skip carries the cursor for the next page of rankings.
	 */
	@GET("rankings")
	Call<Leaderboard> getRankings(@Query("scope") String scope,
								  @Query("lang") String lang, @Query("skip") int nextCursor);

	/**
	 * The email is passed as a query parameter on a GET.
	 */
	@GET("auth/resetPw")
	Call<ApiResponse> resetPassword(@Query("email") String email);

}
