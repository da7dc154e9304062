/*
 * Lets the player start a game with a friend from a contact list, with a random opponent or
 * through WhatsApp, and remove friends. loadContacts rebuilds the list on every onResume, first
 * from AppSetup.CachedData.cachedFriends or a loader row, then from the server's friend list,
 * which it writes back to the cache. All three game-creation paths share createGameCallback. That
 * callback runs the static handleCreateError and, when no error is reported, opens GameActivity
 * with the new game's id.
 */
package com.dorradex.rocks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Game;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.adapter.ContactAdapter;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.ListItem;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.view.DelayedProgressDialog;
import com.dorradex.rocks.view.IntroView;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewGameActivity extends BaseActivity implements ContactAdapter.OnContactActionListener{

    @BindView(R.id.contacts)
    public RecyclerView contactsView;

    private ArrayList<ListItem> contacts;
    private ContactAdapter contactAdapter;

    private DelayedProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game);
        ButterKnife.bind(this);
        loadingDialog = new DelayedProgressDialog(this);

        contacts = new ArrayList<>();
        // The adapter holds the same contacts list that loadContacts clears and refills, so every
        // change is followed by notifyDataSetChanged.
        contactsView.setAdapter(contactAdapter = new ContactAdapter(contacts, false));
        contactsView.setLayoutManager(new LinearLayoutManager(this));
        contactAdapter.setListener(this);

        // The intro is keyed "eng_whatsapp", highlights the WhatsApp game button after 400 ms, and
        // uses extra view action 2 to open HelpActivity at the given help path.
        IntroView.Builder builder = new IntroView.Builder(this)
                .setPreferenceKey("eng_whatsapp")
                .addRectTarget(findViewById(R.id.whatsapp_game))
                .setTitle(R.string.engagement_9_title)
                .setDescription(R.string.engagement_9_desc)
                .setExtraViewAction(2, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(NewGameActivity.this, HelpActivity.class);
                        intent.putExtra("extra_helpurl", "/kb/how-does-the-whatsapp-game-works");
                        NewGameActivity.this.startActivity(intent);
                    }
                })
                .setDelay(400L);

        builder.show();

        // Draws attention to the WhatsApp game button with a repeated animation
        ViewAnimator.animate(new View[]{findViewById(R.id.whatsapp_game)}).pulse().duration(1000L).repeatCount(1).startDelay(1000L).start();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, including the first, so onCreate never loads the list itself.
        loadContacts();
    }

    @Override
    public void onContactClicked(final ListItem contact, View view) {
        // Only contact and add rows react; loader and status rows fall to default and do nothing.
        switch(contact.type){
            case CONTACT:
                loadingDialog.showDelayed(300);
                AppSetup.api.createFriendGame(contact.contact.playerId).enqueue(createGameCallback);
                AnalyticsHelper.logGameStart(Game.GameMode.FRIENDS);
                break;
            case ADD:
                searchPlayer();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onContactLongClicked(final ListItem contact, View view) {
        if(contact.type == ListItem.ItemType.CONTACT){
            // The positive button is labelled cancel and does nothing. The negative button,
            // labelled remove, sends the request.
            new AlertDialog.Builder(this).setPositiveButton(R.string.cancel, null)
                    .setNegativeButton(R.string.remove, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppSetup.api.removeFriend(contact.contact.playerId).enqueue(new Callback<ApiResponse>(){

                                @Override
                                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                                    if(ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.REMOVE_FRIEND)){
                                        UiHelper.showUndefinedError(NewGameActivity.this);
                                    }
                                    // The list is reloaded whether or not hasError reported a
                                    // problem, and runOnUiThread posts the reload to the main
                                    // thread.
                                    runOnUiThread(new Runnable(){
                                        @Override
                                        public void run(){
                                            loadContacts();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Call<ApiResponse> call, Throwable t) {
                                    ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.REMOVE_FRIEND);
                                    UiHelper.showInternetError(NewGameActivity.this);
                                }
                            });
                        }
                    })
                    .setTitle(R.string.remove_friend)
                    .setMessage(getString(R.string.remove_friend_desc, contact.contact.displayName()))
                    .create().show();
            // Returning true consumes the long press; other row types return false.
            return true;
        }
        return false;
    }

    @OnClick(R.id.random_player)
    public void createRandomGame(){
        loadingDialog.showDelayed(300);
        AppSetup.api.createRandomGame().enqueue(createGameCallback);
        AnalyticsHelper.logGameStart(Game.GameMode.RANDOM);
    }

    /**
     * Shared by the friend, random and WhatsApp requests. Both outcomes dismiss the dialog that
     * the caller showed.
     */
    private retrofit2.Callback<Game> createGameCallback = new retrofit2.Callback<Game>() {
        @Override
        public void onResponse(Call<Game> call, Response<Game> response) {
            loadingDialog.dismiss();
            if(!handleCreateError(NewGameActivity.this, response)){
                final Game game = response.body();
                Intent intent = new Intent(NewGameActivity.this, GameActivity.class);
                intent.putExtra("extra_gameID", game.gameId);
                intent.putExtra("extra_startGame", true);
                // The share screen is requested only for WhatsApp games, and mode is checked for
                // null before getMode() is called.
                intent.putExtra("extra_openShare", game.mode != null && game.getMode() == Game.GameMode.WHATSAPP);
                ViewUtils.launchActivity(NewGameActivity.this, intent, false);
            }
        }

        @Override
        public void onFailure(Call<Game> call, Throwable t) {
            ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.CREATE_GAME);
            UiHelper.showInternetError(NewGameActivity.this);
            loadingDialog.dismiss();
        }
    };

    /**
     * Returns true when hasError reports a problem, after showing a buy-premium dialog for HTTP
     * 403 or a generic error for any other code. Returns false when the caller may use the body.
     * It is static and needs only a Context.
     */
    public static boolean handleCreateError(final Context context, Response<Game> response){
        if(ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.CREATE_GAME)){
            if(response.code() == 403){
                new AlertDialog.Builder(context).setPositiveButton(R.string.cancel, null)
                        .setNegativeButton(R.string.buy, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(context, IAPActivity.class));
                            }
                        })
                        .setTitle(R.string.buy_premium)
                        .setMessage(R.string.buy_premium_desc)
                        .create().show();
            }else{
                UiHelper.showUndefinedError(context);
            }
            return true;
        }
        return false;
    }

    @OnClick(R.id.whatsapp_game)
    public void createWhatsAppGame(){
        loadingDialog.showDelayed(300);
        AppSetup.api.createWhatsappGame().enqueue(createGameCallback);
        AnalyticsHelper.logGameStart(Game.GameMode.WHATSAPP);
    }

    @OnClick(R.id.search_player)
    public void searchPlayer(){
        startActivity(new Intent(this, FindPlayerActivity.class));
    }

    private void loadContacts(){
        contacts.clear();
        // A final holder lets the callback see whether cached rows are on screen. It is set before
        // the request is enqueued.
        final AtomicBoolean hasCachedContacts = new AtomicBoolean(false);

        // A cached, non-empty friend array is shown at once; otherwise a single loader row waits
        // for the request. The add row appears only after a successful response.
        if(AppSetup.CachedData.cachedFriends != null && AppSetup.CachedData.cachedFriends.length > 0){
            for(final Player friend : AppSetup.CachedData.cachedFriends){
                contacts.add(ListItem.contactItem(friend));
            }
            contactAdapter.notifyDataSetChanged();
            hasCachedContacts.set(true);
        }else{
            contacts.add(ListItem.loaderItem());
            contactAdapter.notifyDataSetChanged();
        }

        AppSetup.api.getFriends().enqueue(new Callback<List<Player>>() {
            @Override
            public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                if(!ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_FRIENDS)){
                    contacts.clear();
                    // The response is copied into an array and stored as the new cache before the
                    // rows are built, so the next call starts from it.
                    Player[] cachedFriends = new Player[response.body().size()];
                    response.body().toArray(cachedFriends);
                    AppSetup.CachedData.setFriends(cachedFriends);

                    for(Player player : response.body()){
                        contacts.add(ListItem.contactItem(player));
                    }
                    // An empty friend list gets a "no friends" status row, and every successful
                    // load ends with the add row. For example, two friends give three rows and
                    // zero friends give two.
                    if(contacts.size() == 0){
                        contacts.add(ListItem.statusItem(getString(R.string.no_friends)));
                    }
                    contacts.add(ListItem.addItem());
                    contactAdapter.notifyDataSetChanged();
                } else {
                    // An error response takes the failure path with a null throwable, so cached
                    // rows stay and only an uncached list changes to the no-internet row.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<Player>> call, Throwable t) {
                ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.GET_FRIENDS);
                // Cached friends already on screen are kept. Otherwise the loader row is replaced
                // by a no-internet status row.
                if(!hasCachedContacts.get()){
                    contacts.clear();
                    contacts.add(ListItem.statusItem(getString(R.string.no_internet)));
                    contactAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
