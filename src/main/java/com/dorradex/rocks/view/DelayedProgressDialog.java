/*
 * Shows an indeterminate, non-cancelable loading dialog only if dismiss() has not been called
 * before the delay runs out, so short operations never show it. showDelayed() posts a show task,
 * and dismiss() hides the dialog and removes that task.
 */
package com.dorradex.rocks.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.dorradex.rocks.BaseActivity;
import com.dorradex.rocks.R;

public class DelayedProgressDialog {

    private ProgressDialog dialog;
    private Handler handler;
    private Runnable showRunnable;

    public DelayedProgressDialog(final Context context) {
        this.dialog = new ProgressDialog(context);
        dialog.setTitle("");
        dialog.setMessage(context.getString(R.string.loading));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        handler = new Handler();
        showRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips showing when the context is a BaseActivity that is finishing or has its
                // destroyed flag set; any other context shows the dialog.
                if (!(context instanceof BaseActivity) || (!((BaseActivity) context).isFinishing() && !((BaseActivity) context).destroyed)) {
                    dialog.show();
                }
            }
        };
    }

    public void showDelayed(int delayMillis) {
        handler.postDelayed(showRunnable, delayMillis);
    }

    public void dismiss() {
        dialog.dismiss();
        handler.removeCallbacks(showRunnable);
    }

}
