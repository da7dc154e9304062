/*
 * Edits a working copy of the cached profile image, one slot per category index holding the number
 * at the end of the chosen part's asset name, and redraws the preview from it at once. The owned
 * set decides whether a tile click selects the part or opens the buy dialog first. After a buy
 * succeeds on the server, the part is added to owned, to the cached inventory and to the coin
 * count, then selected. Save uploads the array and, on success, copies it into the cached profile
 * and closes. The tab highlight and the tile list are rebuilt from this state after every change.
 */
package com.dorradex.rocks;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorradex.rocks.api.model.ApiResponse;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.Profile;
import com.dorradex.rocks.avatar.AvatarCategory;
import com.dorradex.rocks.avatar.AvatarPart;
import com.dorradex.rocks.avatar.AvatarRegistry;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;
import com.dorradex.rocks.view.DelayedProgressDialog;
import com.dorradex.rocks.view.ProfileImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Avatar editor: one part per category, shown live in the preview. Parts the user does not own
 * are bought for coins first; Save uploads the new image.
 */
public class EditAvatarActivity extends BaseActivity {

    /**
     * ARGB: white with alpha 0x55 (85 of 255), used to highlight the selected tab and tile; 0
     * clears the highlight.
     */
    private static final int SELECTED_COLOR = 0x55FFFFFF;

    private ProfileImage preview;
    private LinearLayout categoryTabs;
    private LinearLayout partList;
    private DelayedProgressDialog progress;

    /**
     * Working copy; select edits its image array in place, and that array only reaches the cached
     * profile on a successful save.
     */
    private Player avatar;
    /**
     * Asset names the user can pick without paying, taken from the inventory plus the parts worn
     * now.
     */
    private final Set<String> owned = new HashSet<>();
    private AvatarCategory category = AvatarCategory.BACKGROUND;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_avatar);
        preview = (ProfileImage) findViewById(R.id.avatar_preview);
        categoryTabs = (LinearLayout) findViewById(R.id.avatar_categories);
        partList = (LinearLayout) findViewById(R.id.avatar_parts);
        progress = new DelayedProgressDialog(this);
        findViewById(R.id.avatar_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        Profile user = AppSetup.CachedData.user;
        // Without a cached profile there is nothing to edit, so the screen closes before any tab
        // or preview is built.
        if (user == null) {
            finish();
            return;
        }
        // Pads with zeros or truncates to one slot per category: a stored image of 3 entries with
        // 5 categories gives [a, b, c, 0, 0], and a missing image gives all zeros.
        int[] image = Arrays.copyOf(user.image != null ? user.image : new int[0], AvatarCategory.values().length);
        avatar = new Player(user.profileId, user.username, image, 0, false, user.premium, "");
        if (user.inventory != null) {
            owned.addAll(Arrays.asList(user.inventory));
        }
        // The parts the user wears are owned as well.
        for (AvatarCategory c : AvatarCategory.values()) {
            // Joins the category prefix with the worn index, so a worn part whose asset name has
            // that form counts as owned and is never offered for sale.
            owned.add(AvatarRegistry.categoryPrefix(c.index) + image[c.index]);
        }

        preview.setImmediateRendering(true);
        preview.setUser(avatar);

        int padding = (int) ViewUtils.parseDimension("12dp", getResources().getDisplayMetrics());
        // Tabs are added in enum order, so child i stands for the category at position i;
        // showCategory highlights by that position, which works while each index equals its
        // position in values().
        for (final AvatarCategory c : AvatarCategory.values()) {
            TextView tab = new TextView(this);
            tab.setText(c.titleRes);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategory(c);
                }
            });
            categoryTabs.addView(tab);
        }
        showCategory(category);
    }

    /**
     * Clears and rebuilds the whole tile list each time, so select can call it again to move the
     * highlight to the new choice.
     */
    private void showCategory(AvatarCategory c) {
        category = c;
        for (int i = 0; i < categoryTabs.getChildCount(); i++) {
            categoryTabs.getChildAt(i).setBackgroundColor(i == c.index ? SELECTED_COLOR : 0);
        }

        partList.removeAllViews();
        // Optional categories may stay empty: part index 0.
        if (c.optional) {
            addPartView(null, 0);
        }
        List<AvatarPart> parts = AvatarRegistry.getPartsByCategory(c);
        // Sorting a copy leaves the registry's own list in its order; a null list leaves only the
        // none tile, or no tiles for a required category.
        parts = parts != null ? new ArrayList<>(parts) : new ArrayList<AvatarPart>();
        Collections.sort(parts, new Comparator<AvatarPart>() {
            @Override
            public int compare(AvatarPart p1, AvatarPart p2) {
                // Numeric order, not text order: suffixes _2 and _10 sort as 2 then 10, while text
                // order would put _10 first.
                return partIndex(p1) - partIndex(p2);
            }
        });
        for (AvatarPart part : parts) {
            addPartView(part, partIndex(part));
        }
    }

    private static int partIndex(AvatarPart part) {
        // The number after the last underscore, e.g. a name ending in _12 gives 12. A name without
        // an underscore is parsed whole, and a suffix that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(part.assetName.substring(part.assetName.lastIndexOf('_') + 1));
    }

    private void addPartView(final AvatarPart part, final int index) {
        int size = (int) ViewUtils.parseDimension("72dp", getResources().getDisplayMetrics());
        int padding = (int) ViewUtils.parseDimension("4dp", getResources().getDisplayMetrics());

        LinearLayout tile = new LinearLayout(this);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER_HORIZONTAL);
        tile.setPadding(padding, padding, padding, padding);
        // Highlighted when this index is the one worn in the current category; the none tile uses
        // index 0.
        tile.setBackgroundColor(avatar.image[category.index] == index ? SELECTED_COLOR : 0);

        if (part != null) {
            ImageView icon = new ImageView(this);
            // Parts that go on a face are shown on a head.
            Bitmap bitmap = category.tintable ? part.composeWithHead(this) : part.loadBitmap(this);
            icon.setImageBitmap(bitmap);
            tile.addView(icon, new LinearLayout.LayoutParams(size, size));
        }

        TextView label = new TextView(this);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        if (part == null) {
            label.setText(R.string.avatar_none);
            // Matches the icon size so the empty tile lines up with the icon tiles.
            label.setMinimumHeight(size);
            label.setMinimumWidth(size);
        } else if (!owned.contains(part.assetName)) {
            // Owned parts keep an empty label; unowned ones show the price from the cached price
            // list.
            label.setText(getString(R.string.avatar_price, AppSetup.CachedData.priceList.itemImagePrice));
        }
        tile.addView(label);

        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (part == null || owned.contains(part.assetName)) {
                    select(index);
                } else {
                    confirmBuy(part, index);
                }
            }
        });
        partList.addView(tile);
    }

    private void select(int index) {
        avatar.image[category.index] = index;
        preview.invalidate();
        // Rebuilds the list so the highlight moves to the new tile.
        showCategory(category);
    }

    private void confirmBuy(final AvatarPart part, final int index) {
        // Read once and passed on, so the dialog text, the coin check and the local deduction all
        // use the same price even if the price list changes meanwhile.
        final int price = AppSetup.CachedData.priceList.itemImagePrice;
        // Too few coins opens the coin shop instead of the dialog, e.g. 40 available against a
        // price of 50.
        if (AppSetup.CachedData.getAvailableCoins() < price) {
            startActivity(new Intent(this, IAPActivity.class));
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.avatar_buy_desc, price))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buy(part, index, price);
                    }
                }).show();
    }

    private void buy(final AvatarPart part, final int index, final int price) {
        progress.showDelayed(300);
        AppSetup.api.buyItem(part.assetName).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                progress.dismiss();
                if (failed(response)) {
                    UiHelper.showUndefinedError(EditAvatarActivity.this);
                    return;
                }
                owned.add(part.assetName);
                Profile user = AppSetup.CachedData.user;
                // Arrays.asList returns a fixed-size list, so the inventory is copied into an
                // ArrayList before the new name is appended.
                List<String> inventory = new ArrayList<>(user.inventory != null ? Arrays.asList(user.inventory) : new ArrayList<String>());
                inventory.add(part.assetName);
                user.inventory = inventory.toArray(new String[0]);
                // Negated, as spendCoins expects; its save also writes the cached user with the
                // new inventory to prefs. select then wears the bought part.
                AppSetup.CachedData.spendCoins(-price, AnalyticsHelper.Source.PROFILE, AnalyticsHelper.SpendType.PROFILE_ITEM);
                refreshCoins();
                select(index);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                progress.dismiss();
                UiHelper.showInternetError(EditAvatarActivity.this);
            }
        });
    }

    private void save() {
        progress.showDelayed(300);
        AppSetup.api.uploadImage(avatar.image).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                progress.dismiss();
                if (failed(response)) {
                    UiHelper.showUndefinedError(EditAvatarActivity.this);
                    return;
                }
                Profile user = AppSetup.CachedData.user;
                // A copy, so later edits to the working array cannot change the cached profile.
                user.image = avatar.image.clone();
                AppSetup.CachedData.setUser(user);
                finish();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                progress.dismiss();
                // The screen stays open with its edits, so Save can be pressed again.
                UiHelper.showInternetError(EditAvatarActivity.this);
            }
        });
    }

    private static boolean failed(Response<ApiResponse> response) {
        // A 2xx answer still counts as failed when it has no body or carries an error message.
        return !response.isSuccessful() || response.body() == null || response.body().error != null;
    }
}
