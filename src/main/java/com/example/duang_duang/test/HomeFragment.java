/*
 * Home menu screen: inflates a layout of seven clickable rows and, when one is tapped, opens the
 * matching screen in the fl_content container. init finds each row and registers this fragment as
 * its click listener, so every tap reaches onClick. onClick switches on the tapped view's id,
 * builds a new child fragment and passes it to commitFragment with this fragment's manager and the
 * same container id.
 */
package com.example.duang_duang.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.duang_duang.test.child.HomeInfoLockFragment;
import com.example.duang_duang.test.child.HomeSignFragment;
import com.example.duang_duang.test.child.LoginFragment;
import com.example.duang_duang.test.child.RealNameFragment;
import com.example.duang_duang.test.child.SpFragment;
import com.example.duang_duang.test.child.interfaceshow.HomePwdResetFragment;
import com.example.duang_duang.test.child.interfaceshow.pki.PkiRealNameFragment;
import com.example.duang_duang.test.child.interfaceshow.scan.PkiCodeScanFragment;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled in by init; each stays null until onCreateView has run.
     */
    public LinearLayout realname,login,splayout,infoLock,homeSign,codeScan,pwd_reset;
    /**
     * Holds only the LoginFragment from the latest tap on the login row; each tap replaces it.
     */
    public LoginFragment loginFragment;
    public RealNameFragment realNameFragment;

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself; passing true would attach it twice.
        View view = inflater.inflate(R.layout.activity_home, container,false);
        init(view);
        return view;
    }

    /**
     * Needs the inflated view. Each cast assumes the id is a LinearLayout in activity_home, and a
     * missing id gives null, which makes the following setOnClickListener call throw.
     */
    public void init(View view){
        realname=(LinearLayout)view.findViewById(R.id.reg_realname);
        login=(LinearLayout)view.findViewById(R.id.login);
        homeSign=(LinearLayout)view.findViewById(R.id.home_sign);
        infoLock=(LinearLayout)view.findViewById(R.id.info_lock);
        splayout=(LinearLayout)view.findViewById(R.id.sp_pd);
        codeScan=(LinearLayout)view.findViewById(R.id.code_scan);
        pwd_reset=(LinearLayout)view.findViewById(R.id.pwd_reset);

        realname.setOnClickListener(this);
        login.setOnClickListener(this);
        homeSign.setOnClickListener(this);
        infoLock.setOnClickListener(this);
        splayout.setOnClickListener(this);
        codeScan.setOnClickListener(this);
        pwd_reset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case builds a fresh instance, so tapping the same row twice creates two separate
        // fragments.
        switch (v.getId()){
            // The reg_realname row opens PkiRealNameFragment, not the RealNameFragment type of the
            // field above.
            case R.id.reg_realname:
                PkiRealNameFragment pkiRealNameFragment = new PkiRealNameFragment();
                pkiRealNameFragment.commitFragment(getFragmentManager(),R.id.fl_content,true);
                break;
            case R.id.login:
                loginFragment = new LoginFragment();
                loginFragment.commitFragment(getFragmentManager(),R.id.fl_content,true);
                break;
            case R.id.home_sign:
                HomeSignFragment homeSignFragment = new HomeSignFragment();
                homeSignFragment.commitFragment(getFragmentManager(),R.id.fl_content,true);
                break;
            case R.id.info_lock:
                HomeInfoLockFragment homeInfoLockFragment = new HomeInfoLockFragment();
                homeInfoLockFragment.commitFragment(getFragmentManager(),R.id.fl_content,true);
                break;
            case R.id.code_scan:
                PkiCodeScanFragment pkiCodeScanFragment = new PkiCodeScanFragment();
                pkiCodeScanFragment.commitFragment(getFragmentManager(),R.id.fl_content,true);
                break;
            // sp_pd is the id of the splayout row.
            case R.id.sp_pd:
                SpFragment spFragment = new SpFragment();
                spFragment.commitFragment(getFragmentManager(),R.id.fl_content,true);
                break;
            case R.id.pwd_reset:
                HomePwdResetFragment homePwdResetFragment = new HomePwdResetFragment();
                homePwdResetFragment.commitFragment(getFragmentManager(),R.id.fl_content,true);
                break;
            // Only the seven rows above register this listener, so no other id is expected here.
            default:
                break;


        }

    }
}
