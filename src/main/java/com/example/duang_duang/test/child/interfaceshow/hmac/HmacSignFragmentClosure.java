package com.example.duang_duang.test.child.interfaceshow.hmac;

import android.view.View;

import com.example.duang_duang.test.R;

public class HmacSignFragmentClosure
        implements View.OnClickListener {

    public final HmacSignFragment hmacSignFragment;

    public HmacSignFragmentClosure(HmacSignFragment paramHmacSignFragment) {
        this.hmacSignFragment = paramHmacSignFragment;
    }


    public void onClick(View paramView) {
        HmacSignTwoFragment fragmentPrivate = new HmacSignTwoFragment();
        fragmentPrivate.commitFragment(hmacSignFragment.getFragmentManager(), R.id.fl_content, false);
    }
}
