/*
 * Paints a rounded, two-tone panel behind its children: the outer color fills from topInset to the
 * bottom, and the inner color is drawn over it ending bottomInset pixels higher, leaving a strip
 * of outer color as a lower edge. Optional left and right strips of their own colors are painted
 * the same way on top, then a black overlay scaled by dimAmount. topInset, bottomInset,
 * innerColor, outerColor, dimAmount and enabledState are package-visible so a subclass can change
 * them between draws. A false enabledState draws everything through a desaturating filter.
 */
package com.dorradex.rocks.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dorradex.rocks.R;
import com.dorradex.rocks.helper.DrawHelper;

public class FancyBackground extends FancyRelativeLayout {

	float topInset;
	float bottomInset;
	int innerColor = Color.WHITE;
	int outerColor = Color.BLACK;
	float dimAmount = 0;

	boolean enabledState = true;
	private boolean renderEnabledOnly;
	private Paint paint;
	private ColorFilter grayFilter;

	private int leftInnerColor = Color.WHITE;
	private int rightInnerColor = Color.WHITE;
	private int leftOuterColor = Color.BLACK;
	private int rightOuterColor = Color.BLACK;

	/**
	 * -1 squares neither side of the main panel; 0 squares its left corners and 1 its right
	 * corners.
	 */
	private int edgeMode = -1;
	private float cornerRadius = 0.0F;
	private float leftWidth = 0;
	private float rightWidth = 0;

	public FancyBackground(Context context) {

		super(context);

		applyAttributes(null);
	}

	public FancyBackground(Context context, AttributeSet attrs) {

		super(context, attrs);

		applyAttributes(attrs);
	}

	public FancyBackground(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {

		// Clears the will-not-draw flag so onDraw is called for this container.
		setWillNotDraw(false);

		// Default lip height of 5 dp in pixels; an fbg_bottomInset attribute replaces it.
		this.bottomInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.WHITE);

		final ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		this.grayFilter = new ColorMatrixColorFilter(matrix);

		if (attrs != null) {

			final TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs, R.styleable.FancyBackground, 0, 0);
			try {

				// Defaults pass through an int cast, so a fractional pixel default is truncated;
				// for example, 13.125 px becomes 13.
				this.cornerRadius = a.getDimensionPixelSize(R.styleable.FancyBackground_fbg_cornerRadius, (int) this.cornerRadius);
				this.bottomInset = a.getDimensionPixelSize(R.styleable.FancyBackground_fbg_bottomInset, (int) this.bottomInset);
				this.innerColor = a.getColor(R.styleable.FancyBackground_fbg_innerColor, this.innerColor);
				// An unset outer color falls back to the inner color just read, giving a panel
				// with no visible lip; the side outer colors fall back to their inner colors the
				// same way.
				this.outerColor = a.getColor(R.styleable.FancyBackground_fbg_outerColor, this.innerColor);
				this.leftWidth = a.getDimensionPixelSize(R.styleable.FancyBackground_fbg_leftWidth, (int) this.leftWidth);
				this.rightWidth = a.getDimensionPixelSize(R.styleable.FancyBackground_fbg_rightWidth, (int) this.rightWidth);

				this.leftInnerColor = a.getColor(R.styleable.FancyBackground_fbg_leftInnerColor, this.leftInnerColor);
				this.rightInnerColor = a.getColor(R.styleable.FancyBackground_fbg_rightInnerColor, this.rightInnerColor);
				this.leftOuterColor = a.getColor(R.styleable.FancyBackground_fbg_leftOuterColor, this.leftInnerColor);
				this.rightOuterColor = a.getColor(R.styleable.FancyBackground_fbg_rightOuterColor, this.rightInnerColor);

				this.edgeMode = a.getInteger(R.styleable.FancyBackground_fbg_edgeMode, this.edgeMode);

			} finally {

				a.recycle();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		this.paint.setColorFilter(this.enabledState ? null : this.grayFilter);

		drawEdges(canvas, this.innerColor, this.outerColor, 0,
			getWidth(), this.edgeMode == 0, this.edgeMode == 1);

		// Side strips are squared on the edge facing the middle, so they join the main panel
		// without a rounded notch.
		if (this.leftWidth > 0) {

			drawEdges(canvas, this.leftInnerColor,
				this.leftOuterColor, 0, this.leftWidth, false, true);
		}

		if (this.rightWidth > 0) {

			drawEdges(canvas, this.rightInnerColor,
				this.rightOuterColor, getWidth() - this.rightWidth, getWidth(), true, false);
		}

		if (this.dimAmount > 0) {

			this.paint.setColor(Color.BLACK);
			// dimAmount runs from 0 to 1, so 0.14 gives alpha 35; alpha is reset to 255 afterwards
			// so later fills are opaque.
			this.paint.setAlpha((int) (this.dimAmount * 255));
			DrawHelper.drawRoundedRect(canvas, 0, this.topInset, getWidth(), getHeight(), this.cornerRadius, this.paint);
			this.paint.setAlpha(255);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {

		// With renderEnabledOnly set, the view stays enabled and keeps taking input, while
		// enabledState alone decides the gray look.
		super.setEnabled(this.renderEnabledOnly ? true : enabled);
		this.enabledState = enabled;
		invalidate();
	}

	public void setOnlyRenderEnabledState(boolean renderEnabledOnly) {

		this.renderEnabledOnly = renderEnabledOnly;

		// Turning the option off applies the last requested state to the view itself; turning it
		// on takes effect only at the next setEnabled call.
		if (!this.renderEnabledOnly) {
			setEnabled(this.enabledState);
		}
	}

	private void drawEdges(Canvas canvas, int innerColor, int outerColor,
						   float left, float right, boolean squareLeft, boolean squareRight) {

		// Each square-corner rectangle covers cornerRadius pixels, hiding the rounding on that
		// side; the inner pass repeats them because its own rounded rectangle would round those
		// corners again.
		this.paint.setColor(outerColor);
		DrawHelper.drawRoundedRect(canvas, left, this.topInset, right, getHeight(), this.cornerRadius, this.paint);

		if (squareLeft) {

			canvas.drawRect(left, this.topInset, left + this.cornerRadius, getHeight(), this.paint);
		}

		if (squareRight) {

			canvas.drawRect(right - this.cornerRadius, this.topInset, right, getHeight(), this.paint);
		}

		this.paint.setColor(innerColor);
		DrawHelper.drawRoundedRect(canvas, left, this.topInset, right, getHeight() - this.bottomInset,
			this.cornerRadius, this.paint);

		if (squareLeft) {

			canvas.drawRect(left, this.topInset, left + this.cornerRadius, getHeight() - this.bottomInset, this.paint);
		}

		if (squareRight) {

			canvas.drawRect(right - this.cornerRadius, this.topInset, right, getHeight() - this.bottomInset, this.paint);
		}
	}

	public void setColors(int color) {

		// One color for inner and outer gives a flat panel without a lip.
		setFillColors(color, color);
	}

	public void setFillColors(int inner, int outer) {

		this.innerColor = inner;
		this.outerColor = outer;
		invalidate();
	}

	public void setLeftColors(int inner, int outer) {

		this.leftInnerColor = inner;
		this.leftOuterColor = outer;
		invalidate();
	}

	public boolean getEnabledState() {
		return this.enabledState;
	}
}
