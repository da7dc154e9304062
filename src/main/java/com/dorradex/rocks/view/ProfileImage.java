/*
 * An ImageView for a player's avatar that draws in one of two ways. Normally setUser hands loading
 * to AvatarCache, and onDraw draws the image, grayed while grayscale is on, then a spinning arc
 * once startSpin has run. With immediate rendering on, onDraw skips the ImageView drawing and has
 * AvatarRenderer paint the user's image and premium flag straight onto the canvas. imageResourceId
 * remembers a resource image so that setUser does not clear it when it loads nothing.
 */
package com.dorradex.rocks.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.dorradex.rocks.R;
import com.dorradex.rocks.api.model.Player;
import com.dorradex.rocks.helper.AvatarCache;
import com.dorradex.rocks.helper.DrawHelper;
import com.dorradex.rocks.helper.AvatarRenderer;
import com.dorradex.rocks.helper.UiHelper;

public class ProfileImage extends ImageView {

    private ColorFilter grayFilter;
    private boolean grayscale = false;
    private boolean immediateRendering = false;
    private boolean spinning = false;
    private Paint borderPaint;
    private float spinAngle = 0f;
    private int imageResourceId = -1;

    private Player user;

    public ProfileImage(Context context) {
        super(context);
        initPaints();
    }

    public ProfileImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ProfileImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        // Zero saturation turns every color to gray.
        grayFilter = new ColorMatrixColorFilter(matrix);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.FILL);
        // Fill paint used for the spinning arc in onDraw.
        borderPaint.setColor(UiHelper.getColor(R.color.fancyImageBorder));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (immediateRendering) {
            // Draws straight from the user's fields; without a user nothing is drawn.
            if (user != null)
                AvatarRenderer.instance.draw(getContext(), canvas, user.image, user.premium, null);
        } else {
            // The filter is set only for this draw and removed right after super.onDraw, so
            // between draws the drawable carries no filter.
            if (getDrawable() != null && grayscale) {
                getDrawable().setColorFilter(grayFilter);
            }

            super.onDraw(canvas);

            if (getDrawable() != null) {
                getDrawable().setColorFilter(null);
            }

            if (spinning) {
                // Arc thickness scales with the larger side: 4 px at 300 px, 8 px at 600 px.
                float border = 4f * (Math.max(getWidth(), getHeight()) / 300f);
                DrawHelper.drawArc(canvas, getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - border, getWidth() / 2, 0, spinAngle, borderPaint);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Any drawable set directly drops the remembered resource id.
        imageResourceId = -1;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Recorded so that a setUser call that loads nothing keeps this resource image.
        imageResourceId = resId;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled view is drawn gray.
        setGrayFilter(!enabled);
    }

    public Player getUser() {
        return user;
    }

    public void setUser(Player user) {
        this.user = user;

        // A null user, or immediate rendering, clears the drawable unless a resource image was set
        // through setImageResource.
        if (this.user != null && !immediateRendering) {
            AvatarCache.load(getContext(), this.user, this);
        } else if (imageResourceId == -1) {
            setImageDrawable(null);
        }
        // an immediately rendered avatar draws the new user
        invalidate();
    }

    public void setGrayFilter(boolean enabled) {
        grayscale = enabled;
        invalidate();
    }

    public void setImmediateRendering(boolean immediateRendering) {
        this.immediateRendering = immediateRendering;
        invalidate();
    }

    public void startSpin() {
        spinning = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        // Each call starts a new 2 s animator that sweeps spinAngle from 0 to 360, easing at both
        // ends. spinning stays true after it ends, so the full arc keeps being drawn.
        animator.setDuration(2000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spinAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

}
