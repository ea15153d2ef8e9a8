/*
 * Shows a screen with a back image and a sign button whose taps share one click handler: the image
 * passes the fragment manager to the inherited back method, and the button commits a new
 * HomeSignScanFragment into the fl_content container.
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

public class HomeSignFragment extends BaseFragment implements View.OnClickListener {

    public ImageView oldBackImg;
    public Button signBtn;

    public HomeSignFragment(){

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passing false for attachToRoot returns the view for the fragment system to attach,
        // instead of adding it to container here.
        View view = inflater.inflate(R.layout.activity_home_sign, container, false);

        initView(view);

        return view;
    }

    /**
     * Both views register this fragment as their listener, so onClick tells them apart by view id.
     */
    public void initView(View view){
        oldBackImg = (ImageView) view.findViewById(R.id.old_back_img);
        signBtn = (Button) view.findViewById(R.id.qianming_btn);
        oldBackImg.setOnClickListener(this);
        signBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.old_back_img:
                back(getFragmentManager());
                break;
            case R.id.qianming_btn:
                // Each tap builds a fresh scan fragment instance.
                HomeSignScanFragment homeSignScanFragment = new HomeSignScanFragment();
                homeSignScanFragment.commitFragment(getFragmentManager(), R.id.fl_content, true);
                break;
            default:
                break;
        }
    }
}
