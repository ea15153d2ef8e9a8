/*
 * Hosts the app's fragments in one container, switches them from two tabs, and sends NFC tags that
 * support IsoDep to whichever fragment is showing. Foreground dispatch is turned on in onResume
 * and off in onPause, so tags only reach this screen while it is in front. Tags and the back key
 * are offered to the current BaseFragment first.
 */
package com.example.duang_duang.test;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    public TextView tabHome, tabIn;
    public NfcAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabHome = (TextView) findViewById(R.id.tab_home);
        tabIn = (TextView) findViewById(R.id.tab_in);
        tabHome.setOnClickListener(this);
        tabIn.setOnClickListener(this);
        // This is null on a device without NFC, so every NFC call below checks it first.
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        // After the activity is recreated, the fragment manager restores the old fragment itself,
        // so the home fragment is only added on a first start to avoid stacking a second copy.
        if (savedInstanceState == null) {
            new HomeFragment().commitFragment(getFragmentManager(), R.id.fl_content, false);
        }
    }

    @Override
    public void onClick(View v) {
        BaseFragment fragment;
        switch (v.getId()) {
            case R.id.tab_home:
                fragment = new HomeFragment();
                break;
            case R.id.tab_in:
                fragment = new InActivityFragment();
                break;
            default:
                return;
        }
        // The back stack is cleared before the new tab's fragment is committed, so switching tabs
        // never leaves older screens for back to return to.
        fragment.clearBackStack(getFragmentManager());
        fragment.commitFragment(getFragmentManager(), R.id.fl_content, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // SINGLE_TOP makes a tag's intent reach this running instance through onNewIntent
            // instead of starting a new activity.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
            // The single IsoDep tech list means only tags that offer ISO-DEP (ISO 14443-4) are
            // dispatched here.
            IntentFilter[] filters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
            String[][] techLists = new String[][]{new String[]{IsoDep.class.getName()}};
            mAdapter.enableForegroundDispatch(this, pendingIntent, filters, techLists);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            // Android requires foreground dispatch to be disabled before the activity leaves the
            // foreground, which is why it is paired with onResume.
            mAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent goes only to the fragment now in fl_content, and only if it is a
        // BaseFragment. With any other fragment, the tag is ignored.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fl_content);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onNewIntent(intent, fragment);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fl_content);
        // If the fragment reports that it handled back, nothing else happens. Otherwise a fragment
        // transaction is popped, and with an empty back stack the default behaviour finishes the
        // activity.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
