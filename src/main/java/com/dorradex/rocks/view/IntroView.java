/*
 * Builds a full-screen tutorial overlay in the activity's decor view that dims the window, cuts
 * rectangular or round holes around target views, and shows a hero figure with a speech bubble
 * holding a title and description. A Builder fills the fields, then show() posts a delayed task
 * that adds the overlay, sets overlayActive so onDraw paints, and fades it in. onLayout places the
 * hero, bubble and extra view, and a touch-up fades the overlay out, removes it and runs the
 * dismiss action. With a preference key it appears once; an already-seen overlay runs the dismiss
 * action at once, so showAfter chains continue.
 */
package com.dorradex.rocks.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorradex.rocks.R;
import com.dorradex.rocks.helper.DrawHelper;
import com.dorradex.rocks.helper.UiHelper;
import com.dorradex.rocks.helper.ViewUtils;

import java.util.ArrayList;

public class IntroView extends RelativeLayout implements View.OnClickListener {

    /**
     * Shared by all instances and null until initPreferences() runs, so until then isShown()
     * answers false, setShown() does nothing, and keyed intros show every time.
     */
    private static SharedPreferences preferences = null;

    private Activity activity;
    private Paint clearPaint;
    private Paint strokePaint;
    private Runnable dismissAction = null;
    /**
     * When null the overlay shows on every show() call and nothing is recorded.
     */
    private String preferenceKey = null;
    private ArrayList<Target> targets = new ArrayList<>();

    private String description = null;
    private String titleText = null;
    private boolean heroVisible = true;
    private boolean bubbleVisible = true;
    /**
     * 0 means no extra view; 1 and 2 pick extraView1 or extraView2 in onLayout, so no other value
     * may be set.
     */
    private int extraViewIndex = 0;
    private Runnable extraViewAction = null;

    @BindView(R.id.speechbubble) public View speechBubble;
    @BindView(R.id.title) public TextView title;
    @BindView(R.id.desc) public TextView desc;
    @BindView(R.id.hero) public View hero;
    @BindView(R.id.extra_view_1) public View extraView1;
    @BindView(R.id.extra_view_2) public View extraView2;

    /**
     * Checks only that the key exists, not its stored value.
     */
    public static boolean isShown(String key) {
        return preferences != null && preferences.contains(key);
    }

    public static void setShown(String key) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, true).apply();
        }
    }

    public static void initPreferences(Context context) {
        preferences = context.getSharedPreferences("introPrefs", Context.MODE_PRIVATE);
    }

    private IntroView(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // The cast holds because the constructor is private and Builder, its only caller, passes
        // an Activity.
        activity = (Activity) context;
        addView(LayoutInflater.from(context).inflate(R.layout.dialog_intro, this, false));
        ButterKnife.bind(this);

        // A ViewGroup skips onDraw unless this flag is cleared, and onDraw paints the dim layer
        // and the holes.
        setWillNotDraw(false);
        setVisibility(INVISIBLE);
        // A software layer gives the overlay its own bitmap, so the CLEAR paint in onDraw erases
        // only this view's dim color and lets the window beneath show through the holes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setFocusableInTouchMode(true);
        requestFocus();

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.WHITE);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Keeps the default fill style, so the bubble's pointer path in onDraw is filled, not
        // outlined.
        strokePaint.setColor(Color.WHITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applied here rather than in the constructor because Builder sets titleText and
        // description after the view is created.
        title.setText(titleText);
        desc.setText(description);
        // Without a title, the title view is removed and the description may take three lines.
        if (titleText == null) {
            title.setVisibility(GONE);
            desc.setMaxLines(3);
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (heroVisible) {
            hero.setVisibility(VISIBLE);

            // The hero is half the view width and keeps a 550:660 ratio. At 1080 px wide it is 540
            // px wide, scale 540/550 ≈ 0.98, and 648 px tall.
            // The params are set only when they change, as each set asks for another layout.
            float heroScale = (getMeasuredWidth() / 2f) / 550f;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hero.getLayoutParams();
            if (params.width != getMeasuredWidth() / 2) {
                params.width = getMeasuredWidth() / 2;
                params.height = (int) (heroScale * 660f);
                hero.setLayoutParams(params);
            }
        }

        if (bubbleVisible) {
            float spacing = ViewUtils.parseDimension("24dp", getResources().getDisplayMetrics());
            // The bubble's right edge sits on the hero's horizontal center but not closer than
            // 24dp to the left side. A 540 px hero at x 540 has its center at 810, so a 600 px
            // bubble goes to x 210. The bubble's bottom sits one hero height above the overlay's
            // bottom.
            speechBubble.setX(Math.max(spacing, hero.getX() + hero.getMeasuredWidth() / 2f - speechBubble.getMeasuredWidth()));
            speechBubble.setY(getMeasuredHeight() - hero.getMeasuredHeight() - speechBubble.getMeasuredHeight());
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) speechBubble.getLayoutParams();
            // Guarded like the hero params, so the rule is added once.
            if (params.getRules()[RelativeLayout.CENTER_HORIZONTAL] == 0) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                speechBubble.setLayoutParams(params);
            }

            if (targets.size() > 0) {
                int[] loc = new int[2];
                // Only the first target's top edge decides; its height is not used.
                targets.get(0).view.getLocationOnScreen(loc);
                int targetY = loc[1];
                // place the bubble in the free space above or below the first target
                if (targetY > getMeasuredHeight() / 2f) {
                    // Target in the lower half: the bubble is centered halfway down to the target,
                    // so height 2000 and target y 1200 give a center of 600.
                    speechBubble.setY(targetY / 2f - speechBubble.getMeasuredHeight() / 2f);
                } else {
                    // Target in the upper half: the center is halfway between targetY plus one
                    // bubble height and the bottom. With target y 400, a 300 px bubble and height
                    // 2000 it is 700 + 650 = 1350.
                    float centerY = targetY + speechBubble.getMeasuredHeight() + (getMeasuredHeight() - (targetY + speechBubble.getMeasuredHeight())) / 2f;
                    speechBubble.setY(centerY - speechBubble.getMeasuredHeight() / 2f);
                }
            } else {
                speechBubble.setY(getMeasuredHeight() / 2f - speechBubble.getMeasuredHeight() / 2f);
            }
        }

        if (extraViewIndex > 0) {
            View[] extraViews = new View[]{extraView1, extraView2};
            View extraView = extraViews[extraViewIndex - 1];

            extraView.setVisibility(VISIBLE);
            // Centered horizontally on the midpoint between the overlay's left edge and the hero's
            // left edge, and vertically on the hero's middle; hero x 540 puts the view's center at
            // x 270.
            extraView.setX(hero.getX() / 2f - extraView.getMeasuredWidth() / 2f);
            extraView.setY(hero.getY() + hero.getMeasuredHeight() / 2f - extraView.getMeasuredHeight() / 2f);
            // The listener is attached only when there is an action. The clickable extra view then
            // takes its own taps, which run the action instead of reaching onTouchEvent and
            // dismissing the overlay.
            if (extraViewAction != null) {
                extraView.setOnClickListener(this);
            }
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // False until show() has added the overlay, so nothing is painted before then.
        if (overlayActive) {
            canvas.drawColor(0xBB000000);

            // cut holes into the dimmed overlay for every target
            for (Target target : targets) {
                int[] loc = new int[2];
                target.view.getLocationOnScreen(loc);
                int width = target.view.getWidth();
                int height = target.view.getHeight();

                if (target.shape == Target.RECT) {
                    Rect targetRect = new Rect(loc[0], loc[1], loc[0] + width, loc[1] + height);
                    // A negative inset grows the rectangle by radius on each side: a 100×50 view
                    // at (10,20) with radius 8 clears (2,12)-(118,78).
                    targetRect.inset((int) -target.radius, (int) -target.radius);
                    canvas.drawRect(targetRect, clearPaint);
                } else if (target.shape == Target.CIRCLE) {
                    // The circle covers half the larger side plus the padding: 100×50 with radius
                    // 8 gives 58.
                    float size = Math.max(width, height) / 2f;
                    float radius = size + target.radius;
                    DrawHelper.drawCircle(canvas, loc[0] + width / 2f, loc[1] + height / 2f, radius, clearPaint);
                }
            }

            if (bubbleVisible) {
                // The pointer is a triangle starting at the hero's left edge level with the
                // bubble's bottom: right 45dp, down 74dp, then back to the start.
                float lineLength = ViewUtils.parseDimension("45dp", getResources().getDisplayMetrics());
                float lineDiff = ViewUtils.parseDimension("74dp", getResources().getDisplayMetrics());

                Path path = new Path();
                path.moveTo(hero.getX(), speechBubble.getY() + speechBubble.getMeasuredHeight());
                path.rLineTo(lineLength, 0);
                path.rLineTo(0, lineDiff);
                path.rLineTo(-lineLength, -lineDiff);

                canvas.drawPath(path, strokePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so nothing below the overlay reacts; lifting the finger fades
        // the overlay out.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    private boolean overlayActive = false;

    @Override
    public void onClick(View v) {
        if (extraViewAction != null) {
            extraViewAction.run();
        }
    }

    private void dismiss() {
        // Only after the fade ends is the overlay removed from the decor view, and the dismiss
        // action runs after that.
        ViewUtils.fadeOut(this).withEndAction(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).removeView(IntroView.this);
                if (dismissAction != null) {
                    dismissAction.run();
                }
            }
        });
    }

    public static class Builder {

        private IntroView view;
        private long delay = 0;

        public Builder(Activity activity) {
            view = new IntroView(activity);
        }

        public Builder setPreferenceKey(String key) {
            view.preferenceKey = key;
            return this;
        }

        public Builder addRectTarget(View target) {
            view.targets.add(new Target(target, Target.RECT));
            return this;
        }

        public Builder addCircleTarget(View target) {
            view.targets.add(new Target(target, Target.CIRCLE));
            return this;
        }

        public Builder setTargetRadius(String radius) {
            // Applies to the most recently added target, so it must follow addRectTarget or
            // addCircleTarget, and with no target it does nothing. The string is parsed as a
            // dimension into pixels.
            if (view.targets.size() > 0) {
                view.targets.get(view.targets.size() - 1).radius = ViewUtils.parseDimension(radius, UiHelper.resources.getDisplayMetrics());
            }
            return this;
        }

        public Builder setDescription(String desc) {
            view.description = desc;
            return this;
        }

        public Builder setTitle(int res) {
            view.titleText = UiHelper.getString(res);
            return this;
        }

        public Builder setDescription(int res) {
            view.description = UiHelper.getString(res);
            return this;
        }

        public Builder setHeroVisible(boolean heroVisible) {
            view.heroVisible = heroVisible;
            // Hiding the hero also hides the bubble; a later setBubbleVisible(true) turns the
            // bubble back on, so the order of calls matters.
            if (!view.heroVisible) {
                view.bubbleVisible = false;
            }
            return this;
        }

        public Builder setBubbleVisible(boolean bubbleVisible) {
            view.bubbleVisible = bubbleVisible;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setOnDismiss(Runnable action) {
            view.dismissAction = action;
            return this;
        }

        public Builder setExtraView(int which) {
            view.extraViewIndex = which;
            return this;
        }

        public Builder setExtraViewAction(int which, Runnable action) {
            // which must be 1 or 2, and it overwrites any index set by setExtraView; the action
            // runs when the chosen extra view is clicked.
            view.extraViewIndex = which;
            view.extraViewAction = action;
            return this;
        }

        public Builder showAfter(final Builder previous) {
            // Replaces any earlier dismiss action. Once this intro is dismissed, or skipped as
            // already seen, previous.show() runs.
            setOnDismiss(new Runnable() {
                @Override
                public void run() {
                    previous.show();
                }
            });
            return this;
        }

        public IntroView show() {
            // Posted through the window, which is attached: a view not yet attached would hold
            // the runnable until it is.
            view.activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The key is stored as shown when the overlay appears, not when it is
                    // dismissed.
                    if (view.preferenceKey == null || !isShown(view.preferenceKey)) {
                        if (view.preferenceKey != null) {
                            setShown(view.preferenceKey);
                        }
                        ((ViewGroup) view.activity.getWindow().getDecorView()).addView(view);
                        view.overlayActive = true;
                        ViewUtils.fadeIn(view);
                    } else {
                        if (view.dismissAction != null) {
                            view.dismissAction.run();
                        }
                    }
                }
            }, delay);
            // Returned at once, before the delayed task has added it.
            return view;
        }

    }

    /**
     * One view to cut out of the dim layer: shape is RECT or CIRCLE, and radius is extra padding
     * in pixels around the view.
     */
    private static class Target {

        public static final int RECT = 0;
        public static final int CIRCLE = 1;

        public final View view;
        public final int shape;
        public float radius = 0f;

        public Target(View view, int shape) {
            this.view = view;
            this.shape = shape;
        }

    }

}
