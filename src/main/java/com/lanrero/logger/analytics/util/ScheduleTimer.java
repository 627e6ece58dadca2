/*
 * Runs a callback repeatedly on a java.util.Timer thread, first after delay milliseconds and then
 * every delay milliseconds. startSchedule cancels any earlier timer, so repeated calls keep only
 * one schedule.
 */
package com.lanrero.logger.analytics.util;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduleTimer {
    // 콜백을 주기적으로 실행할 타이머
    private Timer mTimer;
    private final CallBack mCallback;
    private final long delay;

    public ScheduleTimer(long deleaytime, CallBack callback) {
        this.delay = deleaytime;
        this.mCallback = callback;
    }

    public void startSchedule() {
        stop();
        mTimer = new Timer();
        mTimer.schedule(new SchduleTask(), delay, delay);
    }

    public void stop() {
        if (null != mTimer) mTimer.cancel();
        mTimer = null;
    }

    private class SchduleTask extends TimerTask {
        public void run() {
            // Runs on the timer's own thread, not the caller's.
            if (null != mCallback) mCallback.runScheduleTask();
        }
    }

    public interface CallBack {
        void runScheduleTask();
    }

}
