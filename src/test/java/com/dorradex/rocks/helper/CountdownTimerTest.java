package com.dorradex.rocks.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {

    private boolean finished;
    private long lastTick = -1;

    private final CountdownTimer timer = new CountdownTimer(30000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            lastTick = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    };

    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void extendAddsToTheRunningTime() {
        timer.start();
        advance(25000);
        assertEquals(5000, timer.getRemaining());
        timer.extend(10000);
        assertEquals(15000, timer.getRemaining());
        advance(14900);
        assertFalse(finished);
        assertEquals(100, lastTick);
        advance(100);
        assertTrue(finished);
    }

    @Test
    public void cancelStopsTicksAndKeepsTheRemainingTime() {
        timer.start();
        advance(1000);
        timer.cancel();
        long ticked = lastTick;
        advance(40000);
        assertFalse(finished);
        assertEquals(ticked, lastTick);
        assertEquals(29000, timer.getRemaining());
    }
}
