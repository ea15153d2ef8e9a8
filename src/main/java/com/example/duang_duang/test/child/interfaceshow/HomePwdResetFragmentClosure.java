/*
 * Click handler that copies the name and ID-number text from the reset fragment's input fields
 * into a new scan fragment's arguments and shows it in the content container.
 */
package com.example.duang_duang.test.child.interfaceshow;

import android.os.Bundle;
import android.view.View;

import com.example.duang_duang.test.R;

public class HomePwdResetFragmentClosure implements View.OnClickListener {
    private final HomePwdResetFragment homePwdResetFragment;

    public HomePwdResetFragmentClosure(HomePwdResetFragment homePwdResetFragment) {
        this.homePwdResetFragment = homePwdResetFragment;
    }


    @Override
    public void onClick(View view) {
        HomePwdResetScanFragment hpf = new HomePwdResetScanFragment();

        Bundle b = new Bundle();
        // Fields are read when the click happens, so an empty field is passed as an empty string.
        b.putString("name", homePwdResetFragment.codeName.getText().toString());
        b.putString("idnum", homePwdResetFragment.codeIdnum.getText().toString());
        // Arguments are set before the fragment is committed.
        hpf.setArguments(b);
        hpf.commitFragment(homePwdResetFragment.getFragmentManager(),
                R.id.fl_content, false);
    }
}
