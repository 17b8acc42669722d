package com.minevel.ads.common;

import android.os.Handler;

/**
 * Runs doWork() on the handler's thread, at once and then every interval, until stopped. Once
 * disposed it does not start again.
 */
public abstract class RepeatingHandlerRunnable implements Runnable {

    private final Handler mHandler;
    private long mIntervalMs;
    private boolean mIsRunning = false;
    private boolean mIsDisposed = false;

    public RepeatingHandlerRunnable(Handler handler) {
        mHandler = handler;
    }

    public abstract void doWork();

    @Override
    public void run() {
        if (mIsRunning) {
            doWork();
            mHandler.postDelayed(this, mIntervalMs);
        }
    }

    public void startRepeating(long intervalMs) {
        if (mIsDisposed) {
            return;
        }
        mIntervalMs = intervalMs;
        mHandler.removeCallbacks(this);
        mIsRunning = true;
        mHandler.post(this);
    }

    public void stop() {
        mIsRunning = false;
        mHandler.removeCallbacks(this);
    }

    public void dispose() {
        stop();
        mIsDisposed = true;
    }
}
