/*
 * Paints its drawable through a bitmap shader clipped to a rounded rectangle inset by a border,
 * then layers up to three overlays: a blurred copy, a black tint and a solid color blend, each
 * with its own alpha. On the first draw it renders the drawable once into sourceBitmap, and every
 * later frame is built from that cache. The blur is computed by a background task that onDraw
 * starts when a blur is requested, and the blur fade-in animator waits until the result arrives.
 * Fades animate only after setAnimateFilters(true) and otherwise jump to their end value. release
 * frees caches and animators and runs on detach.
 */
package com.dorradex.rocks.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorradex.rocks.R;
import com.dorradex.rocks.helper.DrawHelper;

public class FancyImageView extends ImageView {

	private Bitmap blurredBitmap;
	private Shader blurredShader;
	private Paint paint;
	private AsyncTask blurTask;
	/**
	 * Set by fadeInBlur and read by onDraw, which launches at most one blur task while it stays
	 * set.
	 */
	private boolean blurPending;

	private Bitmap sourceBitmap;
	private Shader sourceShader;

	private ValueAnimator blurAnimator;
	private ValueAnimator tintAnimator;

	private float borderRadius = 0.0f;
	private int borderColor = 0;
	private float borderWidth = 0.0f;

	private int colorBlend = 0;
	private float colorBlendAmount = 0.0f;

	private float blurAlpha = 0.0f;
	private float tintAlpha = 0.0f;
	/**
	 * False by default, and set back to false by release.
	 */
	private boolean animateFilters;

	public FancyImageView(Context context) {
		super(context);
		applyAttributes(null);
	}

	public FancyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public FancyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {

		this.paint = new Paint();
		this.paint.setAntiAlias(true);

		if (attrs != null) {

			final TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs, R.styleable.FancyImageView, 0, 0);
			try {

				this.borderRadius = a.getDimensionPixelSize(R.styleable.FancyImageView_fiv_borderRadius, (int) this.borderRadius);
				this.borderColor = a.getColor(R.styleable.FancyImageView_fiv_borderColor, this.borderColor);
				this.borderWidth = a.getDimensionPixelSize(R.styleable.FancyImageView_fiv_borderWidth, (int) this.borderWidth);

			} finally {

				a.recycle();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (this.borderWidth > 0) {

			this.paint.setShader(null);
			this.paint.setColor(this.borderColor);
			// The border is a full-size rounded fill; the image drawn over it, inset by
			// borderWidth, leaves it visible as a ring.
			DrawHelper.drawRoundedRect(canvas, 0, 0, getWidth(), getHeight(), this.borderRadius, this.paint);
		}

		if (this.sourceBitmap == null) {

			// First cache the current bitmap.
			this.sourceBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			// The cache is kept until release, so drawable changes made after the first draw do
			// not show until then.
			super.onDraw(new Canvas(this.sourceBitmap));
			this.sourceShader = new BitmapShader(this.sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}

		if (this.blurPending && this.blurTask == null) {

			// Start by asynchronously blurring the image if not already.
			final Context context = getContext();
			this.blurTask = new AsyncTask<Bitmap, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Bitmap... params) {

					// Runs off the main thread; onPostExecute then hands the result to
					// applyBlurred on the main thread.
					return blurInBackground(params);
				}

				@Override
				protected void onPostExecute(Bitmap result) {

					applyBlurred(result);
				}

				protected Bitmap blurInBackground(Bitmap... params) {

					return DrawHelper.blur(context, params[0], 24.0f);
				}

				protected void applyBlurred(Bitmap result) {

					// Clearing the pending flag and the task reference stops onDraw from starting
					// another blur.
					FancyImageView.this.blurPending = false;
					FancyImageView.this.blurTask = null;
					FancyImageView.this.blurredBitmap = result;
					FancyImageView.this.blurredShader = new BitmapShader(FancyImageView.this.blurredBitmap,
						Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

					if (FancyImageView.this.blurAnimator != null) {
						// Starts the animator that fadeInBlur prepared, so the fade begins only
						// once the blurred image exists.
						FancyImageView.this.blurAnimator.start();
					}
					FancyImageView.this.invalidate();
				}

			}.execute(this.sourceBitmap);
		}

		this.paint.setShader(this.sourceShader);
		DrawHelper.drawRoundedRect(canvas, this.borderWidth, this.borderWidth,
			getWidth() - this.borderWidth, getHeight() - this.borderWidth, this.borderRadius, this.paint);

		if (this.blurAlpha > 0 && this.blurredShader != null) {

			this.paint.setShader(this.blurredShader);
			// A blurAlpha of 0.5 gives alpha 127 over the sharp image.
			this.paint.setAlpha((int) (this.blurAlpha * 255));
			DrawHelper.drawRoundedRect(canvas, this.borderWidth, this.borderWidth,
				getWidth() - this.borderWidth, getHeight() - this.borderWidth, this.borderRadius, this.paint);
		}

		this.paint.setShader(null);

		if (this.tintAlpha > 0) {

			this.paint.setColor(Color.BLACK);
			this.paint.setAlpha((int) (this.tintAlpha * 255));
			DrawHelper.drawRoundedRect(canvas, this.borderWidth, this.borderWidth,
				getWidth() - this.borderWidth, getHeight() - this.borderWidth, this.borderRadius, this.paint);
		}

		// Setting white resets the paint alpha to 255, so the next frame's image draw is opaque
		// even when no border fill resets it.
		this.paint.setColor(Color.WHITE);

		if (this.colorBlendAmount > 0) {

			this.paint.setColor(this.colorBlend);
			this.paint.setAlpha((int) (this.colorBlendAmount * 255));
			DrawHelper.drawRoundedRect(canvas, this.borderWidth, this.borderWidth,
				getWidth() - this.borderWidth, getHeight() - this.borderWidth, this.borderRadius, this.paint);
			this.paint.setAlpha(255);
		}
	}

	public void release() {

		this.animateFilters = false;

		if (this.sourceBitmap != null) {

			// A running blur task still reads the source, which is then left to the collector.
			if (this.blurTask == null) this.sourceBitmap.recycle();
			this.sourceBitmap = null;
			this.sourceShader = null;
		}

		if (this.blurTask != null) {

			// cancel(true) keeps onPostExecute from running, so a blur that finishes later is not
			// applied after release.
			this.blurTask.cancel(true);
			this.blurTask = null;
		}

		if (this.blurredBitmap != null) {

			this.blurredBitmap.recycle();
			this.blurredBitmap = null;
			this.blurredShader = null;
			// Resetting the alpha hides the blur until a new one is requested.
			this.blurAlpha = 0.0f;
		}

		if (this.blurAnimator != null) {

			this.blurAnimator.cancel();
			this.blurAnimator = null;
		}

		if (this.tintAnimator != null) {

			this.tintAnimator.cancel();
			this.tintAnimator = null;
			this.tintAlpha = 0.0f;
		}
	}

	public void animateColorBlend(long duration) {

		// Fades the blend from its current amount, which is 1 right after setColorBlend, down to 0
		// over the given duration.
		ValueAnimator animator = ValueAnimator.ofFloat(this.colorBlendAmount, 0.0f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				FancyImageView.this.colorBlendAmount = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.setDuration(duration);
		animator.start();
	}

	public float getBorderRadius() {
		return this.borderRadius;
	}

	public void setBorderRadius(float borderRadius) {
		// No redraw is requested here, so the new radius shows at the next invalidate.
		this.borderRadius = borderRadius;
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public float getBorderWidth() {
		return this.borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	public int getColorBlend() {
		return this.colorBlend;
	}

	public void setColorBlend(int color) {

		this.colorBlend = color;
		// The blend stays at full strength until animateColorBlend fades it out.
		this.colorBlendAmount = 1.0f;
		invalidate();
	}

	public void fadeInBlur(long duration) {

		// Each call requests a new blur, which onDraw starts on its next pass.
		this.blurPending = true;
		if (this.animateFilters) {

			invalidate();
			if (this.blurAnimator != null) {
				this.blurAnimator.cancel();
			}
			// The animator is built but not started here; applyBlurred starts it when the blur
			// finishes.
			this.blurAnimator = ValueAnimator.ofFloat(this.blurAlpha, 1.0f);
			this.blurAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {

					FancyImageView.this.blurAlpha = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			this.blurAnimator.setDuration(duration);

		} else {

			// Without animation, the blur is drawn fully opaque as soon as the blurred shader
			// exists.
			this.blurAlpha = 1.0f;
			invalidate();
		}
	}

	public void fadeOutBlur(long duration) {

		if (this.blurAlpha != 0.0f) {

			if (this.blurAnimator != null) {
				this.blurAnimator.cancel();
			}

			if (this.animateFilters) {

				this.blurAnimator = ValueAnimator.ofFloat(this.blurAlpha, 0.0f);
				this.blurAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						FancyImageView.this.blurAlpha = (Float) animation.getAnimatedValue();
						invalidate();
					}
				});
				this.blurAnimator.setDuration(duration);
				this.blurAnimator.start();

			} else {

				// Clearing the request keeps onDraw from starting a blur that would no longer be
				// shown.
				blurPending = false;
				this.blurAlpha = 0.0f;
				this.blurAnimator = null;
				invalidate();
			}
		}
	}

	public void fadeInTint(long duration) {

		if (this.animateFilters) {

			if (this.tintAnimator != null) {
				this.tintAnimator.cancel();
			}
			// Starting from the current tint lets a reversed fade continue smoothly.
			this.tintAnimator = ValueAnimator.ofFloat(this.tintAlpha, 1.0f);
			this.tintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {

					FancyImageView.this.tintAlpha = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			this.tintAnimator.setDuration(duration);
			this.tintAnimator.start();

		} else {

			this.tintAlpha = 1.0f;
			invalidate();
		}
	}

	public void fadeOutTint(long duration) {

		if (this.tintAlpha != 0.0f) {

			if (this.tintAnimator != null) {
				this.tintAnimator.cancel();
			}

			if (this.animateFilters) {

				this.tintAnimator = ValueAnimator.ofFloat(this.tintAlpha, 0.0f);
				this.tintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						FancyImageView.this.tintAlpha = (Float) animation.getAnimatedValue();
						invalidate();
					}
				});
				this.tintAnimator.setDuration(duration);
				this.tintAnimator.start();

			} else {

				// Cancelling first and dropping the animator leaves no running animation to
				// overwrite the reset value.
				this.tintAlpha = 0.0f;
				this.tintAnimator = null;
				invalidate();
			}
		}
	}

	/**
	 * Affects only fade calls made afterwards; release sets it back to false.
	 */
	public void setAnimateFilters(boolean animate) {

		this.animateFilters = animate;
	}
}
