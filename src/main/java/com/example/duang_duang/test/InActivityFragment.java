/*
 * Shows a menu screen of seven clickable rows, three in an hmac group and four in a pki group, and
 * opens a matching screen when one is tapped. initView looks up each row in the inflated layout
 * and registers this fragment as its click listener. onClick then picks a fragment by the tapped
 * row's id and commits it into the fl_content container through the fragment manager.
 */
package com.example.duang_duang.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.duang_duang.test.child.interfaceshow.hmac.HmacAmFragment;
import com.example.duang_duang.test.child.interfaceshow.hmac.HmacRealNameFragment;
import com.example.duang_duang.test.child.interfaceshow.hmac.HmacSignFragment;
import com.example.duang_duang.test.child.interfaceshow.pki.PkiAmFragment;
import com.example.duang_duang.test.child.interfaceshow.pki.PkiRealNameFragment;
import com.example.duang_duang.test.child.interfaceshow.pki.PkiSignFragment;
import com.example.duang_duang.test.child.interfaceshow.scan.PkiCodeScanFragment;

/**
 * Implementing the listener lets one onClick method serve all seven rows, telling them apart by
 * view id.
 */
public class InActivityFragment extends BaseFragment implements  View.OnClickListener {
    public RelativeLayout hmac1;
    public RelativeLayout hmac2;
    public RelativeLayout hmac3;

    public RelativeLayout pki1;
    public RelativeLayout pki2;
    public RelativeLayout pki3;
    public RelativeLayout pki_scan_4;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the root of activity_in are ignored.
        // getActivity() must be non-null here, so this only works while the fragment is attached.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_in, null);
        initView(view);
        return view;
    }

    /**
     * The layout must contain all seven ids, because a missing one makes findViewById return null
     * and the following setOnClickListener call throws.
     */
    public void initView(View view){
        //hmac
        hmac1 = (RelativeLayout) view.findViewById(R.id.hmac_1);
        hmac2 = (RelativeLayout) view.findViewById(R.id.hmac_2);
        hmac3 = (RelativeLayout) view.findViewById(R.id.hmac_3);
        hmac1.setOnClickListener(this);
        hmac2.setOnClickListener(this);
        hmac3.setOnClickListener(this);
        //pki
        pki1 = (RelativeLayout) view.findViewById(R.id.pki_1);
        pki2 = (RelativeLayout) view.findViewById(R.id.pki_2);
        pki3 = (RelativeLayout) view.findViewById(R.id.pki_3);
        pki_scan_4 = (RelativeLayout) view.findViewById(R.id.pki_scan_4);
        pki1.setOnClickListener(this);
        pki2.setOnClickListener(this);
        pki3.setOnClickListener(this);
        pki_scan_4.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A view id that no case matches falls through and nothing happens.
        switch (view.getId()){
            case R.id.hmac_1:
                // Each tap builds a new fragment instance, so tapping the same row twice commits
                // two separate fragments.
                HmacRealNameFragment hmacRealNameFragment = new HmacRealNameFragment();
                // This is the only branch that passes false as the last argument; the other six
                // pass true, and BaseFragment.commitFragment decides what the flag does.
                hmacRealNameFragment.commitFragment(getFragmentManager(), R.id.fl_content, false);
                break;
            case R.id.hmac_2:
                HmacSignFragment hmacSignFragment = new HmacSignFragment();
                hmacSignFragment.commitFragment(getFragmentManager(), R.id.fl_content, true);
                break;
            case R.id.hmac_3:
                HmacAmFragment hmacAmFragment = new HmacAmFragment();
                hmacAmFragment.commitFragment(getFragmentManager(), R.id.fl_content, true);
                break;
            case R.id.pki_1:
                PkiRealNameFragment pkiRealNameFragment = new PkiRealNameFragment();
                pkiRealNameFragment.commitFragment(getFragmentManager(), R.id.fl_content, true);
                break;
            case R.id.pki_2:
                PkiSignFragment pkiSignFragment = new PkiSignFragment();
                pkiSignFragment.commitFragment(getFragmentManager(), R.id.fl_content, true);
                break;
            case R.id.pki_3:
                PkiAmFragment pkiAmFragment = new PkiAmFragment();
                pkiAmFragment.commitFragment(getFragmentManager(), R.id.fl_content, true);
                break;
            // The scan row is handled separately from the numbered pki rows but is committed into
            // the same container in the same way.
            case R.id.pki_scan_4:
                PkiCodeScanFragment pkiCodeScanFragment = new PkiCodeScanFragment();
                pkiCodeScanFragment.commitFragment(getFragmentManager(), R.id.fl_content, true);
                break;
        }
    }
}
