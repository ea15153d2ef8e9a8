/*
 * Dialog button listener that commits a new HomeFragment into R.id.fl_content, using the fragment
 * manager of the separately passed Fragment rather than the stored LoginEidFrament.
 */
package com.example.duang_duang.test.child;

import android.app.Fragment;
import android.content.DialogInterface;

import com.example.duang_duang.test.HomeFragment;
import com.example.duang_duang.test.R;

public class LoginEidFramentClosure2 implements DialogInterface.OnClickListener {
    public final LoginEidFrament outer;

    public final Fragment fragment;

    public LoginEidFramentClosure2(LoginEidFrament outer, Fragment fragment) {
        this.outer = outer;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Neither dialog nor which is read, so any button sharing this listener navigates home.
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.commitFragment(fragment.getFragmentManager(), R.id.fl_content, true);
    }
}
