/*
 * Click listener that shows a HomeFragment in the fl_content container, using the fragment manager
 * of the held SpTwoYoungFragment.
 */
package com.example.duang_duang.test.child;

import android.view.View;

import com.example.duang_duang.test.HomeFragment;
import com.example.duang_duang.test.R;

public class SpTwoYoungFragmentClosure implements View.OnClickListener {

    public final SpTwoYoungFragment fragment;

    public SpTwoYoungFragmentClosure(SpTwoYoungFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Each click builds a new HomeFragment, so repeated taps commit separate instances rather
        // than reusing one.
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.commitFragment(fragment.getFragmentManager(), R.id.fl_content, true);
    }
}
