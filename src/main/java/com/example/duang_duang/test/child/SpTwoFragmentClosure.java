/*
 * Click listener that forwards a tap to the held SpTwoFragment, calling its back method with that
 * fragment's own manager.
 */
package com.example.duang_duang.test.child;

import android.view.View;

public class SpTwoFragmentClosure implements View.OnClickListener {

    public final SpTwoFragment fragment;

    public SpTwoFragmentClosure(SpTwoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.back(fragment.getFragmentManager());
    }
}
