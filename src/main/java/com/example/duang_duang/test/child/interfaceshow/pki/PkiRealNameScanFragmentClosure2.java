/*
 * Dialog button listener that builds a new home fragment and commits it into the fl_content
 * container, using the fragment manager of the supplied fragment.
 */
package com.example.duang_duang.test.child.interfaceshow.pki;

import android.app.Fragment;
import android.content.DialogInterface;

import com.example.duang_duang.test.HomeFragment;
import com.example.duang_duang.test.R;

/**
 * Returns to the home screen.
 */
public class PkiRealNameScanFragmentClosure2 implements DialogInterface.OnClickListener {
    final PkiRealNameScanFragment scanFragment;
    final Fragment fragment;

    public PkiRealNameScanFragmentClosure2(PkiRealNameScanFragment scanFragment, Fragment fragment) {
        this.scanFragment = scanFragment;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.commitFragment(fragment.getFragmentManager(), R.id.fl_content, false);
    }
}
