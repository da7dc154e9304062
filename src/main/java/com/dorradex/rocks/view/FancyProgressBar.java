/*
 * Draws a horizontal progress bar on a 0 to 100 scale. Each frame, it paints a track and a fill
 * into an offscreen track bitmap, then composites a rounded-rectangle mask over it so that only
 * the rounded shape remains. progress moves toward targetProgress by one lerp step per frame, and
 * onDraw keeps invalidating until the two are equal. The fill hue follows the current progress,
 * and both bitmaps are created lazily at the view's size and dropped on a size change or detach.
 */
package com.dorradex.rocks.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.dorradex.rocks.R;
import com.dorradex.rocks.helper.DrawHelper;
import com.dorradex.rocks.helper.UiHelper;

public class FancyProgressBar extends View {

	private float cornerRadius = 0.0f;

	private float progress = 0.0f;
	private float targetProgress = 0.0f;
	private int trackColor = 0;

	private Paint paint;
	private PorterDuffXfermode maskMode;
	private Bitmap maskBitmap;
	private Bitmap trackBitmap;
	private Canvas trackCanvas;

	public FancyProgressBar(Context context) {
		super(context);
		applyAttributes(null);
	}

	public FancyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public FancyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {

		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.maskMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

		// A hardware layer gives the view its own surface, so the DST_IN mask clears only the
		// bar's pixels and not whatever is drawn beneath the view.
		setLayerType(View.LAYER_TYPE_HARDWARE, this.paint);

		if (attrs != null) {

			final TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs, R.styleable.FancyProgressBar, 0, 0);
			try {

				this.trackColor = a.getColor(R.styleable.FancyProgressBar_fpb_trackColor, this.trackColor);
				this.cornerRadius = a.getDimensionPixelSize(R.styleable.FancyProgressBar_fpb_cornerRadius, (int) this.cornerRadius);
				// An initial fpb_progress sets both values, so the bar starts there without
				// animating.
				this.progress = a.getFloat(R.styleable.FancyProgressBar_fpb_progress, this.targetProgress);
				this.targetProgress = this.progress;

			} finally {

				a.recycle();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (this.trackBitmap != null) {

			this.trackBitmap.recycle();
			this.trackBitmap = null;
		}

		if (this.maskBitmap != null) {

			this.maskBitmap.recycle();
			this.maskBitmap = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Whenever the bounds change, recreate the cache bitmaps.
		if (this.trackBitmap != null) {
			this.trackBitmap.recycle();
		}

		if (this.maskBitmap != null) {
			this.maskBitmap.recycle();
		}

		// Nulling both makes onDraw build fresh bitmaps at the new size on the next draw.
		this.trackBitmap = null;
		this.maskBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		//Lerp prog towards target prog.
		this.progress = UiHelper.lerp(this.progress, this.targetProgress, 0.1f);

		// Don't animate to negative values
		if (this.progress < 0) {
			// Resetting the target as well keeps onDraw from easing back toward the negative
			// value.
			this.progress = 0;
			this.targetProgress = 0;
		}

		if (this.progress != this.targetProgress) {

			//A lerp just happened, keep drawing!
			invalidate();
		}

		// Create the bitmaps we need for masking.
		if (this.trackBitmap == null) {

			this.trackBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			this.trackCanvas = new Canvas(this.trackBitmap);
		}

		if (this.maskBitmap == null) {

			this.maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

			final Canvas maskCanvas = new Canvas(this.maskBitmap);
			maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// The mask is opaque inside the rounded shape and transparent in the corners.
			DrawHelper.drawRoundedRect(maskCanvas, 0, 0, getWidth(), getHeight(), this.cornerRadius, this.paint);
		}

		// Draw the track.
		this.trackCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		this.paint.setColor(this.trackColor);
		this.trackCanvas.drawRect(0, 0, getWidth(), getHeight(), this.paint);

		// Draw the fill according to the progress amount.
		this.paint.setColor(progressColor());
		// The fill width scales with progress out of 100; a 200 px bar at 25 fills 50 px.
		this.trackCanvas.drawRect(0, 0, getWidth() * (this.progress / 100), getHeight(), this.paint);
		this.paint.setXfermode(this.maskMode);

		// Draw to the desired surface.
		canvas.drawBitmap(this.trackBitmap, 0, 0, null);
		// DST_IN keeps the track bitmap only where the mask is opaque, which cuts off the corners.
		canvas.drawBitmap(this.maskBitmap, 0, 0, this.paint);
		this.paint.setXfermode(null);
	}

	public void setProgress(float progress, boolean animate) {

		if (!animate) {

			//no animating
			this.progress = progress;
		}

		// With animate set, only the target moves, and onDraw eases toward it frame by frame.
		this.targetProgress = progress;
		invalidate();
	}

	public void snapToProgress() {

		// Stops any easing at the value currently drawn.
		this.targetProgress = this.progress;
	}

	private int progressColor() {

		// Hue runs from 0 (red) at 0% to 130 (green) at 100%, so 50% gives hue 65; saturation and
		// value stay fixed.
		final float[] hsv = new float[]{130 * (this.progress / 100), .74f, .91f};
		return Color.HSVToColor(hsv);
	}
}
