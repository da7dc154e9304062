/*
 * An EditText that gives up focus when the back key is pressed or the Done action is sent, and
 * also hides the soft keyboard on Done.
 */
package com.dorradex.rocks.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorradex.rocks.helper.ViewUtils;

public class FancyEditText extends EditText implements TextView.OnEditorActionListener {

	public FancyEditText(Context context) {

		super(context);
		setOnEditorActionListener(this);
	}

	public FancyEditText(Context context, AttributeSet attrs) {

		super(context, attrs);
		setOnEditorActionListener(this);
	}

	public FancyEditText(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		setOnEditorActionListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is left unconsumed so it reaches the rest of the view hierarchy and the activity.
		return (keyCode == KeyEvent.KEYCODE_BACK) ? false : super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		// Runs before the input method sees the key; returning false still lets the input method
		// close on back.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			clearFocus();
			return false;

		} else {

			return super.onKeyPreIme(keyCode, event);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_DONE) {

			// Requires a context that is an Activity, or the cast fails.
			ViewUtils.hideKeyboard((Activity) getContext(), FancyEditText.this);
			clearFocus();
		}

		return false;
	}
}
