/*
 * Drives a ring's rotation from a value animator: each frame turns the animated fraction into an
 * angle, stores it on the ring and redraws. When $change is set, the call goes to that hook
 * instead.
 */
package com.example.duang_duang.test.utils;

import android.animation.ValueAnimator;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class LVCircularRingClosure implements ValueAnimator.AnimatorUpdateListener {
    public static transient volatile IncrementalChange $change;

    LVCircularRing ring;

    public LVCircularRingClosure(LVCircularRing ring) {
        IncrementalChange incrementalChange = $change;
        this.ring = ring;

        if (incrementalChange != null) {
            incrementalChange.access$dispatch("init$body.(Lcom/example/duang_duang/test/utils/LVCircularRing$1;Lcom/example/duang_duang/test/utils/LVCircularRing;)V", this, ring);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        IncrementalChange incrementalChange = $change;

        if (incrementalChange != null) {
            incrementalChange.access$dispatch("onAnimationUpdate.(Landroid/animation/ValueAnimator;)V", this, animation);
        } else {
            // The fraction runs from 0 to 1, so the angle runs from 0 to 360; for example, a
            // fraction of 0.25 gives 90 degrees.
            float value = animation.getAnimatedFraction();
            // Sets the ring's rotation angle
            LVCircularRing.setStartAngle(ring, 360 * value);
            // Invalidating schedules a redraw so the new angle appears on screen.
            ring.invalidate();
        }
    }

    // Constructor used by Instant Run when the class is reloaded
    LVCircularRingClosure(Object[] args, InstantReloadException reloadException) {
        String signature = (String) args[0];
        // Picks the constructor body by the hash of the signature in args[0]. The first case
        // leaves ring null, the second stores args[1], and an unknown hash throws.
        switch (signature.hashCode()) {
            case -1968665286:
                break;
            case -499253853:
                this.ring = (LVCircularRing) args[1];
                break;
            default:
                throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", signature, signature.hashCode(), "com/example/duang_duang/test/utils/LVCircularRing$1"));
        }
    }

}
