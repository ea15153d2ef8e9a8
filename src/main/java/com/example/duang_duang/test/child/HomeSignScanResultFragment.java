/*
 * Shows the sign-result screen. When the view is created, its back image and done button are found
 * and each is given its own listener object, built with this fragment, that handles the click.
 */
package com.example.duang_duang.test.child;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

/**
 * 签名结果
 */
public class HomeSignScanResultFragment extends BaseFragment {
    public ImageView oldBackImg;
    public Button doneBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home_sign_result, container, false);
        initView(view);
        return view;
    }

    /**
     * The views must exist in the inflated layout, because the listeners are set right after
     * lookup without a null check.
     */
    public void initView(View view) {
        oldBackImg = (ImageView) view.findViewById(R.id.old_back_img);
        doneBtn = (Button) view.findViewById(R.id.sign_result_done);
        oldBackImg.setOnClickListener(new HomeSignScanResultFragmentClosure(this));
        doneBtn.setOnClickListener(new HomeSignScanResultFragmentClosure2(this));
    }
}
