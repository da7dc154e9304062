/*
 * Shows players the user can add or remove as friends. When the session has an API key, the list
 * is filled first from the user's friends request; a name search later replaces it with that
 * search's result. Every request writes to the one contacts list that the adapter renders, and
 * each change is followed by notifyDataSetChanged so the RecyclerView matches. A loader item sits
 * in the list while a request runs, and the searching flag lets only one name search run at a
 * time. Tapping a contact queues an add or remove request and flips its friend flag at once,
 * without waiting for the reply.
 */
package com.dorradex.rocks;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.adapter.ContactAdapter;
import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.ListItem;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindPlayerActivity extends BaseActivity implements ContactAdapter.OnContactActionListener {

    @BindView(R.id.contacts)
    public RecyclerView contentView;
    @BindView(R.id.search)
    public EditText searchBar;

    /**
     * Items handed to the adapter when it is created. Code here changes the list in place and then
     * calls notifyDataSetChanged, instead of passing the adapter a new list.
     */
    private ArrayList<ListItem> contacts;
    private ContactAdapter adapter;
    /**
     * True from the start of a name search until its response or failure arrives. While it is set,
     * search() returns early, so a second Enter or button press cannot start an overlapping
     * request.
     */
    private boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_player);
        ButterKnife.bind(this);

        contacts = new ArrayList<>();
        contentView.setAdapter(adapter = new ContactAdapter(contacts, true));
        contentView.setLayoutManager(new LinearLayoutManager(this));
        // The listener is set after the adapter is attached, and row clicks come back to
        // onContactClicked and onContactLongClicked.
        adapter.setListener(this);

        // Without an API key the friends request is skipped and the list stays empty, so focus
        // goes straight to the search bar.
        if (!AppSetup.userSession.hasApiKey()) {
            searchBar.requestFocus();
        } else {
            // A loader row shows while the friends request runs, and both callbacks clear it.
            contacts.add(ListItem.loaderItem());
            adapter.notifyDataSetChanged();

            AppSetup.api.getFacebookFriends(AppSetup.userSession.getUserId()).enqueue(new Callback<List<Player>>() {
                @Override
                public void onResponse(Call<List<Player>> call, Response<List<Player>> response) {
                    // A true result from hasError means the response is an error. It is
                    // routed into onFailure with a null Throwable, so onFailure must accept null
                    // and skips logging in that case.
                    if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_FACEBOOK_FRIENDS)) {
                        onFailure(null, null);
                    } else {
                        contacts.clear();
                        // An empty friend list leaves the list empty and moves focus to the search
                        // bar, as in the no-key path.
                        if (response.body().size() > 0) {
                            for (Player p : response.body()) {
                                // Friends are added as highlighted items, while a search result at
                                // the end of search() uses a plain contact item.
                                contacts.add(ListItem.highlightedContactItem(p));
                            }
                        } else {
                            searchBar.requestFocus();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<List<Player>> call, Throwable t) {
                    if (t != null) {
                        ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.GET_FACEBOOK_FRIENDS);
                    }
                    // On a network failure or an error response the loader is removed and the list
                    // is left empty, with no message shown.
                    contacts.clear();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A search starts on either a hardware Enter key event or the keyboard's Done
                // action. keyEvent may be null, as for keyboard actions, which is why it is
                // checked first. Returning false leaves the event unconsumed.
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    search();
                }
                return false;
            }
        });
    }

    @Override
    public void onContactClicked(ListItem item, View view) {
        // Only contact rows respond; loader and status rows are ignored.
        if (item.type != ListItem.ItemType.CONTACT) return;

        // The current friend flag picks the request: a friend is removed, and anyone else is
        // added.
        if (item.contact.friend) {
            AppSetup.api.removeFriend(item.contact.playerId).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.REMOVE_FRIEND)) {
                        UiHelper.showUndefinedError(FindPlayerActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.REMOVE_FRIEND);
                    UiHelper.showInternetError(FindPlayerActivity.this);
                }
            });
        } else {
            AppSetup.api.addFriend(item.contact.playerId).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.ADD_FRIEND)) {
                        UiHelper.showUndefinedError(FindPlayerActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.ADD_FRIEND);
                    UiHelper.showInternetError(FindPlayerActivity.this);
                }
            });
        }

        // The flag is flipped right after the request is queued, not in a callback, so the row
        // updates at once. A failed request shows an error dialog but leaves the flag as flipped.
        item.contact.friend = !item.contact.friend;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onContactLongClicked(ListItem item, View view) {
        // Long clicks are not consumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the activity closes.
        ViewUtils.hideKeyboard(this, searchBar);
        super.onBackPressed();
    }

    @OnClick(R.id.search_button)
    public void search() {
        // The query is trimmed and lower-cased, so "  Rock " becomes "rock".
        String query = searchBar.getText().toString().trim().toLowerCase();
        ViewUtils.hideKeyboard(this, searchBar);
        // An empty query, the user's own display name, or a search already running ends the call
        // here. The keyboard has already been hidden by this point.
        if (query.isEmpty() || query.equals(AppSetup.userSession.getDisplayName()) || searching) return;

        // The old list is replaced by a single loader row until the reply comes.
        searching = true;
        contacts.clear();
        contacts.add(ListItem.loaderItem());
        adapter.notifyDataSetChanged();

        AppSetup.api.getUserByName(query).enqueue(new Callback<Player>() {
            @Override
            public void onResponse(Call<Player> call, Response<Player> response) {
                searching = false;
                contacts.clear();
                // An error response shows a single status row with the no-result text instead of a
                // contact.
                if (ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.FIND_USER)) {
                    contacts.add(ListItem.statusItem(getString(R.string.no_search_result)));
                } else {
                    contacts.add(ListItem.contactItem(response.body()));
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<Player> call, Throwable t) {
                // searching is reset in both callbacks, so a new search is allowed after a success
                // and after a network failure alike.
                ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.FIND_USER);
                searching = false;
                contacts.clear();
                contacts.add(ListItem.statusItem(getString(R.string.no_internet)));
                adapter.notifyDataSetChanged();
            }
        });
    }
}
