/*
 * Shows one of three fixed messages picked by the "img_select" argument and wires the done button
 * to a handler built with this fragment.
 */
package com.example.duang_duang.test.child;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

/**
 * A simple {@link android.app.Fragment} subclass.
 */
public class SpTwoYoungFragment extends BaseFragment {

    public TextView spText;
    public Button spDone;
    public SpTwoYoungFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // False leaves attaching to the fragment machinery, which adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.activity_sp_two,
                container, false);
        init(view);
        return view;
    }

    public void init(View view) {
        spText = (TextView) view.findViewById(R.id.sp_text);
        spDone = (Button) view.findViewById(R.id.sp_done);
        //获取传入的参数
        Bundle extras = getArguments();
        String img_select = extras.getString("img_select");
        // A missing key yields null, which like any value besides "1" or "2" selects the last
        // message.
        if ("1".equals(img_select)) {
            spText.setText("该eID卡持有人是男性");
        } else if ("2".equals(img_select)) {
            spText.setText("该eID卡持有人已成年");
        } else {
            spText.setText("该eID卡持有人已结婚还有2个孩子");
        }
        spDone.setOnClickListener(new SpTwoYoungFragmentClosure(this));
    }
}
