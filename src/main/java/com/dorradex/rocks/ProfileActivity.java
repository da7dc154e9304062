/*
 * Shows the signed-in user's name and profile image and links to the avatar editing, stats,
 * ranking and settings screens. onResume shows the loading indicator, renders
 * AppSetup.CachedData.user at once when it is present, and then requests the profile from the API.
 * A successful response replaces the cache and renders again, so the screen updates twice when a
 * cache exists. showProfile is the only place that hides the loading indicator.
 */
package com.dorradex.rocks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.Profile;
import com.dorradex.rocks.helper.ApiErrorHandler;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.view.ProfileImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity{

    @BindView(R.id.profile_image)
    public ProfileImage profileImage;

    @BindView(R.id.profile_name)
    public TextView profileName;

    @BindView(R.id.loading_indicator2)
    public View loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // With no cached user and a failed or error response, nothing hides the indicator again,
        // so it stays visible next to the error.
        loadingIndicator.setVisibility(View.VISIBLE);
        if(AppSetup.CachedData.user != null){
            showProfile(AppSetup.CachedData.user);
        }
        AppSetup.api.getProfile().enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                // On an error response the screen keeps whatever the cache showed.
                if(ApiErrorHandler.hasError(response, ApiErrorHandler.RequestType.GET_MY_USER)){
                    UiHelper.showUndefinedError(ProfileActivity.this);
                }else{
                    AppSetup.CachedData.setUser(response.body());
                    showProfile(response.body());
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                ApiErrorHandler.logFailure(t, ApiErrorHandler.RequestType.GET_MY_USER);
                UiHelper.showInternetError(ProfileActivity.this);
            }
        });
    }

    private void showProfile(Profile profile){
        profileName.setText(profile.username);
        profileName.setVisibility(View.VISIBLE);
        // The image takes a Player, so the profile is converted with Player.fromProfile.
        profileImage.setUser(Player.fromProfile(profile));
        loadingIndicator.setVisibility(View.GONE);
    }

    @OnClick(R.id.edit_avatar)
    public void editProfile(){
        startActivity(new Intent(this, EditAvatarActivity.class));
    }

    @OnClick(R.id.show_stats)
    public void showStats(){
        startActivity(new Intent(this, StatsActivity.class));
    }

    @OnClick(R.id.show_rank)
    public void showRanking(){
        startActivity(new Intent(this, RankingActivity.class));
    }

    @OnClick(R.id.show_app_settings)
    public void showSettings(){
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
