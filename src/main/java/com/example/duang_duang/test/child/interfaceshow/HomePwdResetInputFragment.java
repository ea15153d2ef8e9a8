/*
 * Inflates the code-scan layout as this fragment's view, then runs the view and click setup hooks
 * on it. Each method first reads the shared static $change and, when it is set, hands the call
 * with its arguments to that object instead of running its own body.
 */
package com.example.duang_duang.test.child.interfaceshow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.tools.fd.runtime.IncrementalChange;
import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

public class HomePwdResetInputFragment
        extends BaseFragment {

    /**
     * Static, so one value serves all instances; volatile, so each call sees the latest
     * assignment.
     */
    public static transient volatile IncrementalChange $change;

    public HomePwdResetInputFragment() {
        IncrementalChange change = $change;
        if (change != null) {

            change.access$dispatch("init$body.(Lcom/example/duang_duang/test/child/interfaceshow/HomePwdResetInputFragment;)V", new Object[]{ this });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        IncrementalChange change = $change;
        if (change != null) {

            // The descriptor string names the method and its signature so the receiver can pick
            // the body to run; its result is cast back to View.
            return (View)change.access$dispatch("onCreateView.(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", new Object[]{ this, inflater, container, savedInstanceState });
        }
        // Passing false leaves attaching to the fragment host, which adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_code_scan, container, false);
        // View setup runs before click setup, both on the freshly inflated view before it is
        // returned.
        initView(rootView);
        initClick();
        return rootView;
    }

    public void initView(View parentView){

        IncrementalChange change = $change;
        if (change != null) {

            change.access$dispatch("initView.(Landroid/view/View;)V", new Object[]{ this, parentView });

        }

    }

    public void initClick(){

        IncrementalChange change = $change;
        if (change != null) {

            change.access$dispatch("initClick.()V", new Object[]{ this });

        }

    }
}
