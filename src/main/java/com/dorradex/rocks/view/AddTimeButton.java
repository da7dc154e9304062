/*
 * Draws one of two decoded button images stretched over the view, swapping to the pressed image
 * while a touch is down and graying it out while disabled. The touch handler sets the pressed flag
 * and requests a redraw, and onDraw reads that flag to choose the bitmap. Bitmaps are decoded in
 * the constructors, recycled on detach and decoded again on the next attach, so onDraw relies on
 * the view being attached.
 */
package com.dorradex.rocks.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dorradex.rocks.R;
import com.dorradex.rocks.helper.DrawHelper;

public class AddTimeButton extends ImageView {

	private Bitmap pressedBitmap;
	private Bitmap normalBitmap;
	private Paint paint;
	private ColorFilter disabledFilter;

	private Rect bounds;
	private boolean pressed = false;

	public AddTimeButton(Context context) {

		super(context);
		init();
	}

	public AddTimeButton(Context context, AttributeSet attrs) {

		super(context, attrs);
		init();
	}

	public AddTimeButton(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Called by every constructor and again from onAttachedToWindow, so it rebuilds the paint and
	 * the filter as well as both bitmaps.
	 */
	private void init() {

		this.paint = new Paint();
		this.paint.setAntiAlias(true);

		this.disabledFilter = DrawHelper.grayscaleFilter();
		this.pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.time_button_pressed);
		this.normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.time_button_normal);
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();

		// A view attached again decodes the bitmaps that its detach released.
		if (this.normalBitmap == null) {
			init();
		}
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		// Both bitmaps are released here and decoded again when the view is attached again.
		this.pressedBitmap.recycle();
		this.pressedBitmap = null;

		this.normalBitmap.recycle();
		this.normalBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The destination rectangle is taken from the size at the first draw and kept afterwards.
		if (this.bounds == null) {
			this.bounds = new Rect(0, 0, getWidth(), getHeight());
		}

		this.paint.setColorFilter(isEnabled() ? null : this.disabledFilter);
		canvas.drawBitmap(this.pressed ? this.pressedBitmap : this.normalBitmap, null, this.bounds, this.paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled = super.onTouchEvent(event);

		if (isEnabled()) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				this.pressed = true;
				invalidate();
				// Claiming the down event keeps the up or cancel of the same gesture coming to
				// this view, and that event is what clears the pressed image.
				handled = true;

			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

				this.pressed = false;
				invalidate();
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);
		// Redraws so onDraw picks or drops the grayscale filter for the new state.
		invalidate();
	}
}
