/*
 * Robolectric tests of MainActivity's fragment navigation and of how it handles NFC card intents.
 * Each test builds a resumed activity with NFC declared. It then clicks views through tap(), which
 * idles the main looper so that pending fragment transactions finish before the fragment in
 * fl_content is read. Card taps arrive as new intents on the activity controller, as NFC
 * foreground dispatch would deliver them, and the tests check the dialogs and toasts that follow.
 */
package com.example.duang_duang.test;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.EditText;

import com.example.duang_duang.test.child.LoginEidFrament;
import com.example.duang_duang.test.child.LoginFragment;
import com.example.duang_duang.test.child.LoginOldFragment;
import com.example.duang_duang.test.child.interfaceshow.scan.PkiCodeScanFragment;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.card.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        StandInCard.reset();
        // NFC hardware must be declared before the activity is built, because the launcher test
        // expects NFC foreground dispatch to be enabled by the time setup() returns.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * A click runs its listener at once, but the fragment transactions it commits are posted to
     * the main looper, so the looper must be idled before fl_content is read.
     */
    private Fragment tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.fl_content);
    }

    @Test
    public void launcherShowsHomeHubReachesInterfaceHubAndBackLeavesATile() {
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fl_content) instanceof HomeFragment);
        // getEnabledActivity returns the activity that was passed to enableForegroundDispatch, so
        // this checks that card taps are routed to this activity.
        assertSame(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getEnabledActivity());
        assertTrue(tap(R.id.tab_in) instanceof InActivityFragment);
        assertTrue(tap(R.id.pki_scan_4) instanceof PkiCodeScanFragment);
        assertTrue(tap(R.id.tab_home) instanceof HomeFragment);
        assertTrue(tap(R.id.login) instanceof LoginFragment);
        // Back from the login screen must bring back the home hub, so the login fragment is
        // expected to have been put on the back stack.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fl_content) instanceof HomeFragment);
    }

    @Test
    public void cardTappedOnEidLoginAsksForThePinOrIsRefused() {
        tap(R.id.login);
        assertTrue(tap(R.id.eIDLogin) instanceof LoginEidFrament);
        // newIntent calls onNewIntent as a card tap would; with true the card has the eID
        // application, so a PIN dialog titled "please enter eID signing password" must appear.
        controller.newIntent(StandInCard.tap(true));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pinDialog.isShowing());
        assertEquals("请输入eID签名密码", shadowOf(pinDialog).getTitle());
        pinDialog.dismiss();

        // A card without the eID must not open a second dialog, so the latest dialog is still the
        // dismissed one; it must toast "not an eID card" instead.
        controller.newIntent(StandInCard.tap(false));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(pinDialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("非eID卡", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordLoginNeedsBothFields() {
        tap(R.id.login);
        assertTrue(tap(R.id.oldLogin) instanceof LoginOldFragment);
        // With both fields empty the app toasts "please enter user name"; only after both are
        // filled does it report a successful login.
        tap(R.id.code_scan_btn);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.code_scan_name)).setText("zhangsan");
        ((EditText) activity.findViewById(R.id.code_scan_idnum)).setText("123456");
        tap(R.id.code_scan_btn);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }
}
