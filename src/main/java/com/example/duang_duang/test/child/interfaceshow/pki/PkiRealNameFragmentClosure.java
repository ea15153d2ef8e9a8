/*
 * Click listener that reads the name and ID text fields of the given real-name fragment, puts
 * their text into a Bundle under "name" and "idnum", and passes it as arguments to a new scan
 * fragment committed into the fl_content container.
 */
package com.example.duang_duang.test.child.interfaceshow.pki;

import android.os.Bundle;
import android.view.View;

import com.example.duang_duang.test.R;

/**
 * Opens the scan screen with the entered name and ID number.
 */
public class PkiRealNameFragmentClosure implements View.OnClickListener {
    /**
     * The fields are read through this reference when the click happens, so text typed after the
     * listener is built is still captured.
     */
    final PkiRealNameFragment fragment;

    public PkiRealNameFragmentClosure(PkiRealNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PkiRealNameScanFragment scanFragment = new PkiRealNameScanFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", fragment.realnameText.getText().toString());
        bundle.putString("idnum", fragment.realnameIdunm.getText().toString());
        scanFragment.setArguments(bundle);
        scanFragment.commitFragment(fragment.getFragmentManager(), R.id.fl_content, true);
    }
}
