/*
 * Listens for the end of a ring animation and only passes the event on to the adapter's default
 * handling. It keeps the ring it was built with, but the end handler does not use it. When $change
 * is set, the call goes to that hook instead.
 */
package com.example.duang_duang.test.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class LVCircularRingClosure2 extends AnimatorListenerAdapter
{
    public static transient volatile IncrementalChange $change;

    LVCircularRing ring;

    public LVCircularRingClosure2(LVCircularRing ring) {
        IncrementalChange incrementalChange = $change;

        this.ring = ring;

        if (incrementalChange != null) {
            incrementalChange.access$dispatch("init$body.(Lcom/example/duang_duang/test/utils/LVCircularRing$2;Lcom/example/duang_duang/test/utils/LVCircularRing;)V", this, ring);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        IncrementalChange incrementalChange = $change;

        if (incrementalChange != null) {
            incrementalChange.access$dispatch("onAnimationEnd.(Landroid/animation/Animator;)V", this, animation);
            return;
        }
        // AnimatorListenerAdapter's own onAnimationEnd does nothing, so the end of the animation
        // triggers no further work here.
        super.onAnimationEnd(animation);
    }

    // Constructor used by Instant Run when the class is reloaded
    LVCircularRingClosure2(Object[] args, InstantReloadException reloadException) {
        String signature = (String) args[0];
        // The first case stores args[1] and falls through to the break. The second case leaves
        // ring null. An unknown hash throws.
        switch (signature.hashCode()) {
            case -478916478:
                this.ring = (LVCircularRing) args[1];
            case 1462549712:
                break;
            default:
                throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", signature, signature.hashCode(), "com/example/duang_duang/test/utils/LVCircularRing$2"));
        }
    }

}
