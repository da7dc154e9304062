package com.dorradex.rocks.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorradex.rocks.BaseActivity;
import com.dorradex.rocks.GameActivity;
import com.dorradex.rocks.helper.AppSetup;

/**
 * Shared base for game screens. It handles host wiring, hardware layers during transitions and
 * forwarding of activity results.
 */
public class BaseGameFragment extends Fragment {

    GameActivity gameActivity;

    public void setGameActivity(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a GameActivity host sets gameActivity. Under any other host it stays null.
        if(context instanceof GameActivity) {
            setGameActivity((GameActivity) context);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).initFromView(getView());
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // Falls back to loading the transition's animation resource when the superclass gives
        // none. A nextAnim of 0 means no animation.
        if(anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }

        if(anim != null && getView() != null) {
            // Renders on a hardware layer while animating. The listener drops the layer and
            // removes itself at the end. Any listener already on anim is replaced.
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    animation.setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return anim;
    }

    /**
     * Subclasses override this; the default reports false.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three handlers, in this order, whatever the request code.
        AppSetup.userSession.callbackManager.onActivityResult(requestCode, resultCode, data);
        AppSetup.billingHelper.billing.handleActivityResult(requestCode, resultCode, data);
        AppSetup.startupTracker.onActivityResult(requestCode, resultCode, data);
    }
}
