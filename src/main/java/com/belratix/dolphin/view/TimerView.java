package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;

/**
 * Counts down to the end of an offer in days, hours, minutes and seconds (game time, as
 * GameContext.now). It ticks every second until the end is reached or cleanup() stops it.
 */
public class TimerView extends LinearLayout {
    private static final int[] UNITS = { StringUtil.DAY, StringUtil.HOUR, StringUtil.MINUTE, 1 };

    private TextView[] numberLabels;
    private int expiredTime;

    private final Runnable tick = new Runnable() {
        public void run() {
            update();
        }
    };

    public TimerView(Context context) {
        super(context);
        init();
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.timer_view, this, true);
        numberLabels = new TextView[] {
            (TextView) findViewById(R.id.timer_number_label1),
            (TextView) findViewById(R.id.timer_number_label2),
            (TextView) findViewById(R.id.timer_number_label3),
            (TextView) findViewById(R.id.timer_number_label4) };
    }

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
        cleanup();
        update();
    }

    /**
     * Stops the countdown; the owner calls it when it goes away.
     */
    public void cleanup() {
        removeCallbacks(tick);
    }

    private void update() {
        // An end already passed shows zeros and stops the countdown.
        int timeLeft = Math.max(expiredTime - GameContext.instance().now(), 0);
        for (int i = 0; i < UNITS.length; i++) {
            numberLabels[i].setText(String.format("%02d", timeLeft / UNITS[i]));
            timeLeft %= UNITS[i];
        }
        if (expiredTime > GameContext.instance().now()) {
            postDelayed(tick, 1000);
        }
    }
}
