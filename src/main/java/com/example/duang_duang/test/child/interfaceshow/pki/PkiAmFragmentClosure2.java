/*
 * Dialog click listener that commits a new InActivityFragment into the fl_content container
 * through the wrapped PkiAmFragment's fragment manager.
 */
package com.example.duang_duang.test.child.interfaceshow.pki;

import android.content.DialogInterface;

import com.example.duang_duang.test.InActivityFragment;
import com.example.duang_duang.test.R;

public class PkiAmFragmentClosure2
        implements DialogInterface.OnClickListener {
    public final PkiAmFragment pkiAmFragment;

    public PkiAmFragmentClosure2(PkiAmFragment pkiAmFragment) {
        this.pkiAmFragment = pkiAmFragment;
    }


        /**
         * Which button was pressed is ignored, so any button of the dialog triggers this switch.
         */
        public void onClick (DialogInterface dialog,int which){
            InActivityFragment inActivityFragment = new InActivityFragment();
            inActivityFragment.commitFragment(pkiAmFragment.getFragmentManager(), R.id.fl_content, false);
        }
    }
