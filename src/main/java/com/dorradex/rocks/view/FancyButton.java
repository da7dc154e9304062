/*
 * Turns the two-tone panel into a pressable button whose lip depth is bottomInset. A press
 * animates that depth from the raised to the pressed value over 160 ms while topInset grows by the
 * same amount and the children shift down, so the face appears to sink under up to 14% black dim;
 * release animates back. The button can also enable itself from EditText validators: as the
 * TextWatcher of each registered field, it re-runs every validator on each text change and toggles
 * setEnabled.
 */
package com.dorradex.rocks.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dorradex.rocks.R;

import java.util.HashSet;
import java.util.Set;

public class FancyButton extends FancyBackground implements TextWatcher {

	private float raisedDepth;
	private float pressedDepth;
	private ValueAnimator depthAnimator;
	private Set<Pair<EditText, Validator>> validators;

	private boolean forcedClicked = false;

	public FancyButton(Context context) {

		super(context);

		// The superclass constructor has already run FancyBackground's own attribute setup, so
		// bottomInset is set before the clamp below.
		applyAttributes(null);
	}

	public FancyButton(Context context, AttributeSet attrs) {

		super(context, attrs);

		applyAttributes(attrs);
	}

	public FancyButton(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {

		setWillNotDraw(false);

		this.validators = new HashSet<>();
		this.pressedDepth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		this.raisedDepth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		if (attrs != null) {

			final TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs, R.styleable.FancyButton, 0, 0);
			try {

				this.pressedDepth = a.getDimensionPixelSize(R.styleable.FancyButton_fb_pressedDepth, (int) this.pressedDepth);
				this.raisedDepth = a.getDimensionPixelSize(R.styleable.FancyButton_fb_raisedDepth, (int) this.raisedDepth);

			} finally {

				a.recycle();
			}
		}

		// The raised depth cannot exceed the lip drawn by the background; for example, 13 px
		// raised against a 10 px bottomInset gives 10 px.
		this.raisedDepth = Math.min(this.raisedDepth, this.bottomInset);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled = super.onTouchEvent(event);

		// While forced clicked, touches no longer move the face, so it stays down until
		// setForcedClicked(false).
		if (isEnabled() && isClickable() && !this.forcedClicked) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				animateDepth(this.pressedDepth, true);
				handled = true;

			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

				animateDepth(this.raisedDepth, false);
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Taking the down event from child views lets the press animation run when a child is
		// touched; the up event is taken even when disabled.
		return (isEnabled() && ev.getAction() == MotionEvent.ACTION_DOWN)
			|| (ev.getAction() == MotionEvent.ACTION_UP);
	}

	@Override
	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);

		if (this.depthAnimator != null) {

			this.depthAnimator.cancel();
			this.depthAnimator = null;
		}

		this.dimAmount = 0;
		// A disabled button is shown sunk: with a raised depth of 13 px and a pressed depth of 5
		// px, bottomInset becomes 5 and both topInset and the child offset become 8.
		this.bottomInset = enabled ? this.raisedDepth : this.pressedDepth;
		this.topInset = hasLip() ? (this.raisedDepth - this.bottomInset) : 0;
		updateChildOffsets();
	}

	private void animateDepth(float target, final boolean pressed) {

		// Checks enabledState rather than isEnabled, so a button that only renders as disabled
		// does not animate.
		if (this.enabledState) {

			if (this.depthAnimator != null) {
				this.depthAnimator.cancel();
			}

			// Starting from the current depth lets a release during a press reverse smoothly from
			// wherever the press stopped.
			this.depthAnimator = ValueAnimator.ofFloat(this.bottomInset, target);
			this.depthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {

					final float amount = animation.getAnimatedFraction();
					FancyButton.this.bottomInset = (Float) animation.getAnimatedValue();
					FancyButton.this.topInset = FancyButton.this.raisedDepth - (Float) animation.getAnimatedValue();

					if (!hasLip()) {
						FancyButton.this.topInset = 0;
					}

					// Pressing only raises the dim and releasing only lowers it, so an interrupted
					// animation never jumps; halfway through a release the dim is at most 0.07.
					FancyButton.this.dimAmount = pressed ? Math.max(amount * 0.14f, FancyButton.this.dimAmount) : Math.min((1.0f - amount) * 0.14f, FancyButton.this.dimAmount);
					updateChildOffsets();
					invalidate();
				}
			});
			this.depthAnimator.setDuration(160);
			this.depthAnimator.start();
		}
	}

	private void updateChildOffsets() {

		if (hasLip()) {

			for (int i = 0; i < getChildCount(); i += 1) {
				getChildAt(i).setTranslationY(this.raisedDepth - this.bottomInset);
			}
		}
	}

	private boolean hasLip() {

		// A single-color panel has no visible lip, so it keeps topInset at 0 and leaves its
		// children unshifted.
		return this.bottomInset > 0 && this.innerColor != this.outerColor;
	}

	public void setForcedClicked(boolean forceClicked) {

		this.forcedClicked = forceClicked;

		if (this.forcedClicked) {

			animateDepth(this.pressedDepth, true);

		} else {

			animateDepth(this.raisedDepth, false);
		}
	}

	/*======================= EDITTEXT VALIDATION =======================*/

	public static abstract class Validator {

		public abstract boolean validate(EditText input);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		boolean enabled = true;

		for (Pair<EditText, Validator> pair : this.validators) {

			if (!pair.second.validate(pair.first)) {

				enabled = false;
				break;
			}
		}

		// setEnabled is called only on a change, because it cancels the animation and resets the
		// depth.
		if (isEnabled() != enabled) {
			setEnabled(enabled);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public void addValidator(EditText input, Validator validator) {

		this.validators.add(new Pair<>(input, validator));
		input.addTextChangedListener(this);
		// Runs the validators at once so the button's state matches the current field contents;
		// the arguments are ignored.
		onTextChanged(null, 0, 0, 0);
	}
}
