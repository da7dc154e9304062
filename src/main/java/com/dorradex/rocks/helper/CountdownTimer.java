/*
 * Runs a countdown by posting a tick to a main-thread handler. Time left comes from an absolute
 * end time on the elapsed-realtime clock, not from summing intervals. While running, endTime holds
 * the state; while stopped, remaining does, and getRemaining reads whichever applies.
 */
package com.dorradex.rocks.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown like android.os.CountDownTimer whose running time can be extended. Callbacks run on
 * the main thread.
 */
public abstract class CountdownTimer {

    private final long millisInFuture;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining;
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Keeps a tick that runs after the timer has stopped from calling back.
            if (!running) return;
            long left = getRemaining();
            if (left <= 0) {
                running = false;
                remaining = 0;
                onFinish();
            } else {
                onTick(left);
                // The delay is clipped to the time left so the last tick lands on the end. With
                // interval 1000 and 2500 ms to go, ticks come at 2500, 1500 and 500, and onFinish
                // follows 500 ms later.
                handler.postDelayed(this, Math.min(interval, left));
            }
        }
    };

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.remaining = millisInFuture;
        this.interval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts, or starts again, the full countdown.
     */
    public CountdownTimer start() {
        // Drops any pending tick first, so a restart never runs two tick chains at once.
        handler.removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + millisInFuture;
        running = true;
        handler.post(tick);
        return this;
    }

    public void cancel() {
        if (running) {
            // Freezes the time left, so getRemaining and extend keep working on it after the
            // handler stops.
            remaining = getRemaining();
            running = false;
        }
        handler.removeCallbacks(tick);
    }

    public void extend(long millis) {
        if (running) {
            // Moving the end time lengthens the live countdown without restarting it.
            endTime += millis;
        } else {
            remaining += millis;
        }
    }

    public long getRemaining() {
        return running ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : remaining;
    }
}
