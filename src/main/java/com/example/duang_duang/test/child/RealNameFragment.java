/*
 * Inflates a real-name form layout, binds its three text fields and button to fields, then
 * attaches a click listener to the button; binding must happen before the listener is set.
 */
package com.example.duang_duang.test.child;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

public class RealNameFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is returned rather than attached here, since the fragment host adds it to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_realname, container, false);
        // initData reads realnameBtn, so it stays null and throws unless initView runs first.
        initView(view);
        initData();
        return view;
    }

    public void initData() {
        realnameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private EditText nickname;
    EditText realnameText;
    EditText realnameIdNum;
    private Button realnameBtn;

    /**
     * Each cast throws ClassCastException if the layout gives that id a different widget type.
     */
    public void initView(View view) {
        nickname = (EditText)view.findViewById(R.id.nickname);
        realnameText = (EditText)view.findViewById(R.id.realname_text);
        realnameIdNum = (EditText)view.findViewById(R.id.realname_idunm);
        realnameBtn = (Button)view.findViewById(R.id.realname_btn_one);
    }
}
