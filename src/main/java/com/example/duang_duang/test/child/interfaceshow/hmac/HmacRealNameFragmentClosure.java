/*
 * Click listener that collects the name and ID number typed into the owning HmacRealNameFragment
 * and opens a HmacRealNameScanFragment with them as arguments. onClick reads the two text fields
 * at click time, packs them under the keys "name" and "idnum", and commits the new fragment into
 * R.id.fl_content. The static $change hook can replace either the constructor body or the click
 * handling.
 */
package com.example.duang_duang.test.child.interfaceshow.hmac;

import android.os.Bundle;
import android.view.View;

import com.android.tools.fd.runtime.IncrementalChange;
import com.example.duang_duang.test.R;

public class HmacRealNameFragmentClosure implements View.OnClickListener {

    public static transient volatile IncrementalChange $change;
    public final HmacRealNameFragment fragment;

    public HmacRealNameFragmentClosure(HmacRealNameFragment fragment) {
        IncrementalChange incrementalChange = $change;
        // The field is set from the caller's argument before any hook runs, and initFragment only
        // feeds init$body.
        this.fragment = fragment;
        HmacRealNameFragment initFragment;
        if (incrementalChange != null) {
            // Instant Run: a swapped-in class may rewrite the constructor arguments
            Object[] args = new Object[2];
            args[0] = args;
            args[1] = fragment;
            incrementalChange.access$dispatch("init$args.([Ljava/lang/Object;Lcom/example/duang_duang/test/child/interfaceshow/hmac/HmacRealNameFragment;)Ljava/lang/Object;",
                    args);
            initFragment = (HmacRealNameFragment) args[1];
        } else {
            initFragment = fragment;
        }
        if (incrementalChange != null) {
            incrementalChange.access$dispatch("init$body.(Lcom/example/duang_duang/test/child/interfaceshow/hmac/HmacRealNameFragment$1;Lcom/example/duang_duang/test/child/interfaceshow/hmac/HmacRealNameFragment;)V", this, initFragment);
        }
    }

    @Override
    public void onClick(View view) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange.access$dispatch("onClick.(Landroid/view/View;)V", this, view);
            return;
        }
        // A fresh fragment is built on every click, so repeated taps each commit another instance.
        HmacRealNameScanFragment hmacRealNameScanFragment = new HmacRealNameScanFragment();
        Bundle bundle = new Bundle();
        // Values are read when the click happens, so edits made to the fields afterwards do not
        // reach the bundle already handed over.
        bundle.putString("name", fragment.realnameText.getText().toString());
        bundle.putString("idnum", fragment.realnameIdunm.getText().toString());
        // Arguments are attached before commitFragment so they are in place when the new fragment
        // is added.
        hmacRealNameScanFragment.setArguments(bundle);
        // The true passed here differs from the false used by the dialog listeners that open
        // InActivityFragment.
        hmacRealNameScanFragment.commitFragment(fragment.getFragmentManager(), R.id.fl_content, true);
    }
}
