/*
 * Inflates a form with two text fields and a button, binds them to fields, then passes the
 * button's clicks to a HmacRealNameFragmentClosure built with this fragment.
 */
package com.example.duang_duang.test.child.interfaceshow.hmac;

import android.widget.Button;
import android.widget.EditText;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

public class HmacRealNameFragment extends BaseFragment {

    public EditText realnameText;
    public EditText realnameIdunm;
    public Button realnameBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the inflated view is not attached, and the root's XML layout
        // parameters are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_realname,null);

        initView(view);
        // initView has to run first, because initClick uses realnameBtn, which stays null until it
        // is bound.
        initClick(view);

        return view;
    }

    public void initView(View view){
        realnameText = (EditText) view.findViewById(R.id.realname_text);
        realnameIdunm = (EditText) view.findViewById(R.id.realname_idunm);
        realnameBtn = (Button) view.findViewById(R.id.realname_btn_one);
    }

    public void initClick(View view){
        // The listener gets this fragment, so it can reach the fragment's public fields.
        realnameBtn.setOnClickListener(new HmacRealNameFragmentClosure(this));
    }

}
