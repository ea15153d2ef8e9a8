/*
 * Click listener that creates a new HmacSignTwoFragment and commits it into the fl_content
 * container through the fragment manager of the wrapped HmacSignFragment.
 */
package com.example.duang_duang.test.child.interfaceshow.hmac;

import android.view.View;

import com.example.duang_duang.test.R;

public class HmacSignFragmentClosure
        implements View.OnClickListener {

    /**
     * Kept only so its fragment manager can be read at click time.
     */
    public final HmacSignFragment hmacSignFragment;

    public HmacSignFragmentClosure(HmacSignFragment hmacSignFragment) {
        this.hmacSignFragment = hmacSignFragment;
    }


    public void onClick(View view) {
        HmacSignTwoFragment hmacSignTwoFragment = new HmacSignTwoFragment();
        hmacSignTwoFragment.commitFragment(hmacSignFragment.getFragmentManager(), R.id.fl_content, false);
    }
}
