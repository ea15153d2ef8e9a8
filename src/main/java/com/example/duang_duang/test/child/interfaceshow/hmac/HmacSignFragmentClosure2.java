/*
 * Click listener that calls back on the wrapped HmacSignFragment, passing that fragment's own
 * fragment manager.
 */
package com.example.duang_duang.test.child.interfaceshow.hmac;

import android.view.View;

public class HmacSignFragmentClosure2
        implements View.OnClickListener {
    public final HmacSignFragment hmacSignFragment;

    public HmacSignFragmentClosure2(HmacSignFragment hmacSignFragment) {
        this.hmacSignFragment = hmacSignFragment;
    }


    public void onClick(View view) {
        // The manager is read at click time, not stored.
        hmacSignFragment.back(hmacSignFragment.getFragmentManager());
    }
}
