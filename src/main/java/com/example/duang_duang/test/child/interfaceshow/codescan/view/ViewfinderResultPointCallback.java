/*
 * Forwards each candidate point that the ZXing decoder reports while scanning to a ViewfinderView,
 * so the view can draw it. The callback keeps one view reference, set at construction, and holds
 * no other state. Each entry point first checks the static $change hook, and when a replacement is
 * installed it hands the call to that replacement instead of running the local body.
 */
package com.example.duang_duang.test.child.interfaceshow.codescan.view;

import com.android.tools.fd.runtime.IncrementalChange;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

    /**
     * Replacement implementation read at the top of each method, and null means the code below
     * runs as written. Because the field is static and volatile, one assignment redirects all
     * instances and is visible to every thread.
     */
    public static transient volatile IncrementalChange $change;
    private ViewfinderView viewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {

        IncrementalChange incrementalChange = $change;

        if (incrementalChange != null) {
            // Instant Run: a swapped-in class may rewrite the constructor arguments
            Object[] args = new Object[2];
            args[0] = args;
            args[1] = viewfinderView;
            incrementalChange.access$dispatch(
                    "init$args.([Ljava/lang/Object;Lcom/example/duang_duang/test/child/interfaceshow/codescan/view/ViewfinderView;)Ljava/lang/Object;",
                    args);
            // The hook may swap the view argument, so the value read back here, not the caller's,
            // is what the rest of the constructor uses.
            viewfinderView = (ViewfinderView) args[1];
        }

        if (incrementalChange != null) {
            incrementalChange.access$dispatch(
                    "init$body.(Lcom/example/duang_duang/test/child/interfaceshow/codescan/view/ViewfinderResultPointCallback;Lcom/example/duang_duang/test/child/interfaceshow/codescan/view/ViewfinderView;)V",
                    this, viewfinderView);
            // Returning here leaves viewfinderView unset unless the replacement body assigns it.
            return;
        }

        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {

        IncrementalChange incrementalChange = $change;

        if (incrementalChange != null) {
            incrementalChange.access$dispatch(
                    "foundPossibleResultPoint.(Lcom/google/zxing/ResultPoint;)V", this, point);
            return;
        }
        // The decoder calls this for each candidate point, and a null view passed to the
        // constructor makes this line throw a NullPointerException.
        viewfinderView.addPossibleResultPoint(point);
    }
}
