/*
 * Shows the signing screen and wires its sign button and back image to separate listener objects,
 * each holding this fragment, which carry out the actual actions.
 */
package com.example.duang_duang.test.child.interfaceshow.hmac;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

public class HmacSignFragment extends BaseFragment {

    public ImageView oldBackImg;
    public Button signBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home_sign, container, false);
        initView(view);
        return view;
    }

    /**
     * Lookups use ids from the inflated layout. A missing view would fail when its listener is
     * set.
     */
    public void initView(View view) {
        oldBackImg = (ImageView) view.findViewById(R.id.old_back_img);
        signBtn = (Button) view.findViewById(R.id.qianming_btn);
        signBtn.setOnClickListener(new HmacSignFragmentClosure(this));
        oldBackImg.setOnClickListener(new HmacSignFragmentClosure2(this));
    }
}
