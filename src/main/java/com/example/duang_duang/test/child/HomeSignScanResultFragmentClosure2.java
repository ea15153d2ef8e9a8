/*
 * Click listener that, on each tap of its view, builds a new HomeFragment and commits it into the
 * R.id.fl_content container through the fragment manager of the HomeSignScanResultFragment given
 * at construction.
 */
package com.example.duang_duang.test.child;

import android.view.View;

import com.example.duang_duang.test.HomeFragment;
import com.example.duang_duang.test.R;

public class HomeSignScanResultFragmentClosure2 implements View.OnClickListener {
    public final HomeSignScanResultFragment outer;

    public HomeSignScanResultFragmentClosure2(HomeSignScanResultFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.commitFragment(this.outer.getFragmentManager(), R.id.fl_content, true);
    }
}
