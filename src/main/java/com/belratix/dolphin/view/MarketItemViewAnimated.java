package com.belratix.dolphin.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.List;

/**
 * Market tile of an item that animates on the board: its picture pulses once per cycle of the
 * item's animation, whose length is the last of its cumulative timings (seconds).
 */
public class MarketItemViewAnimated extends MarketItemView {
    public MarketItemViewAnimated(Context context) {
        super(context);
    }

    @Override
    public void setup(Object object) {
        super.setup(object);
        if (item != null) {
            List<?> timings = (List<?>) item.animationTimings;
            double cycleSeconds = ((Number) timings.get(timings.size() - 1)).doubleValue();
            ScaleAnimation pulse = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Half a cycle out, half back.
            pulse.setDuration((long) (cycleSeconds * 500));
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Animation.INFINITE);
            itemButton.startAnimation(pulse);
        }
    }
}
