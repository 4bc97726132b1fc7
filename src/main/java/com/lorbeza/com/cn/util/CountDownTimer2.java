/*
 * Abstract countdown that fires onTick about every countDownInterval ms and onFinish once the
 * duration has passed, measured against SystemClock.elapsedRealtime. start fixes an absolute
 * finish time and posts message 1 to an internal Handler. Each handled message recomputes the time
 * left and reposts itself. cancel sets a flag and removes pending messages; both paths synchronize
 * on the timer, so a message handled after cancel does nothing.
 */
package com.lorbeza.com.cn.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 计时器
 */
public abstract class CountDownTimer2 {

    /**
     * 总时间毫秒数
     */
    private long millisInFuture;

    /**
     * 间隔毫秒数
     */
    private final long countDownInterval;

    private long finishTime;

    private boolean cancelled = false;

    public CountDownTimer2(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    /**
     * 取消计时
     */
    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(1);
    }

    /**
     * 开始
     *
     * @return
     */
    public final synchronized CountDownTimer2 start() {
        cancelled = false;
        // A zero or negative duration calls onFinish directly, with no tick.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            finishTime = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(1));
        }
        return this;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer2.this) {
                if (!cancelled) {
                    final long millisLeft = finishTime - SystemClock.elapsedRealtime();

                    if (millisLeft <= 0) {
                        onFinish();
                    } else if (millisLeft < countDownInterval) {
                        // Under one interval left, the last message is scheduled for exactly the
                        // remainder, so it finds nothing left and finishes; onTick runs after
                        // scheduling.
                        sendMessageDelayed(obtainMessage(1), millisLeft);
                        onTick(millisLeft);
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        // take into account user's onTick taking time to
                        // execute

                        long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                        // special case: user's onTick took more than interval
                        // to
                        // complete, skip to next interval
                        while (delay < 0)
                            delay += countDownInterval;

                        // Example with a 1000 ms interval: an onTick taking 300 ms gives a delay
                        // of 700; one taking 2500 ms gives -1500, which is raised to 500.
                        sendMessageDelayed(obtainMessage(1), delay);
                    }
                }
            }
        }
    };
}
