/*
 * Dialog button listener attached to HmacRealNameScanFragment that, for any button, swaps
 * R.id.fl_content to a new InActivityFragment through the owning fragment's manager, passing false
 * to commitFragment. Its construction and click flow match the HmacAmFragment listener: the
 * fragment is stored in the constructor, and the static $change hook, when set, receives each call
 * in place of the local body.
 */
package com.example.duang_duang.test.child.interfaceshow.hmac;

import android.content.DialogInterface;

import com.android.tools.fd.runtime.IncrementalChange;
import com.example.duang_duang.test.InActivityFragment;
import com.example.duang_duang.test.R;

public class HmacRealNameScanFragmentClosure implements DialogInterface.OnClickListener {

    public static transient volatile IncrementalChange $change;
    /**
     * Used only to reach getFragmentManager() when a button is clicked.
     */
    public final HmacRealNameScanFragment fragment;

    public HmacRealNameScanFragmentClosure(HmacRealNameScanFragment fragment) {
        IncrementalChange incrementalChange = $change;
        // Assigned from the raw argument ahead of the hook, so an argument rewritten by init$args
        // reaches init$body but not this field.
        this.fragment = fragment;
        HmacRealNameScanFragment initFragment;
        if (incrementalChange != null) {
            // Instant Run: a swapped-in class may rewrite the constructor arguments
            Object[] args = new Object[2];
            args[0] = args;
            args[1] = fragment;
            incrementalChange.access$dispatch("init$args.([Ljava/lang/Object;Lcom/example/duang_duang/test/child/interfaceshow/hmac/HmacRealNameScanFragment;)Ljava/lang/Object;",
                    args);
            initFragment = (HmacRealNameScanFragment) args[1];
        } else {
            initFragment = fragment;
        }
        if (incrementalChange != null) {
            incrementalChange.access$dispatch("init$body.(Lcom/example/duang_duang/test/child/interfaceshow/hmac/HmacRealNameScanFragment$1;Lcom/example/duang_duang/test/child/interfaceshow/hmac/HmacRealNameScanFragment;)V", this, initFragment);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IncrementalChange incrementalChange = $change;

        if (incrementalChange != null) {
            // The button index is boxed into an Integer so it can travel in the Object arguments
            // of access$dispatch.
            incrementalChange.access$dispatch("onClick.(Landroid/content/DialogInterface;I)V",
                    this, dialog, new Integer(which));
            return;
        }
        InActivityFragment inActivityFragment = new InActivityFragment();
        // Each click creates a new InActivityFragment, and neither dialog nor which is read, so
        // every button triggers the same switch.
        inActivityFragment.commitFragment(fragment.getFragmentManager(), R.id.fl_content, false);
    }
}
