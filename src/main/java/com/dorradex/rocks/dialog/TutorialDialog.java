/*
 * Shows the cached user's name and avatar in a dialog without a title bar. no() closes it and logs
 * the tutorial event with true; yes() closes it and starts the tutorial screen from the dialog's
 * context.
 */
package com.dorradex.rocks.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorradex.rocks.TutorialActivity;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.api.model.Profile;
import com.dorradex.rocks.helper.AnalyticsHelper;
import com.dorradex.rocks.helper.AppSetup;
import com.dorradex.rocks.R;
import com.dorradex.rocks.view.ProfileImage;

/**
 * Offers the tutorial to a user who has just been loaded.
 */
public class TutorialDialog extends Dialog {

    TextView username;
    ProfileImage profile;

    public TutorialDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tutorial);
        ButterKnife.bind(this);

        // Reads the cached profile without a null check, so a user must be loaded before the
        // dialog is shown.
        Profile user = AppSetup.CachedData.user;
        username.setText(user.username);
        profile.setUser(Player.fromProfile(user));
    }

    void no() {
        dismiss();
        AnalyticsHelper.logTutorial(true);
    }

    void yes() {
        dismiss();
        getContext().startActivity(new Intent(getContext(), TutorialActivity.class));
    }
}
