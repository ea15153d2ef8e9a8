/*
 * Home-hub flows for real-name registration, selective disclosure and password reset, run through
 * UserSession with the enrolled holder's name, id number, card and PIN.
 */
package com.example.duang_duang.test.flows;

import android.app.AlertDialog;
import android.widget.TextView;

import com.example.duang_duang.test.R;
import com.example.duang_duang.test.child.SpFragment;
import com.example.duang_duang.test.child.interfaceshow.HomePwdResetInputFragment;
import com.example.duang_duang.test.child.interfaceshow.HomePwdResetScanFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.EidServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeHubRegistrationDisclosureResetTest extends UserSession {

    @Test
    public void realNameRegistrationStoresTheUserId() {
        tap(R.id.reg_realname);
        type(R.id.realname_text, HOLDER.name);
        type(R.id.realname_idunm, HOLDER.idNumber);
        tap(R.id.realname_btn_one);
        card(true);
        pin(HOLDER.pin);
        // Registration stores the user id under appidcode in preferences user, and the expected
        // decision ends with that same id, which ties what was stored to what the server received.
        String userInfo = activity.getSharedPreferences("user", 0).getString("appidcode", "");
        assertEquals("active/realname/signverify/sync 00 " + userInfo, EidServer.takeDecision());
        assertEquals("注册成功", shadowOf(shownAlert()).getMessage());
    }

    @Test
    public void selectiveDisclosureShowsTheChosenStatement() {
        tap(R.id.sp_pd);
        tap(R.id.sp_btn);
        // Pressing the button with no statement ticked toasts "you have not selected yet" and
        // stays on SpFragment.
        assertEquals("您还未选中", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof SpFragment);

        // Ticking the second statement leads, after the card and PIN, to the text "the holder of
        // this eID card is an adult".
        tap(R.id.collection_all_tick_img_2);
        tap(R.id.sp_btn);
        card(true);
        pin(HOLDER.pin);
        assertEquals("该eID卡持有人已成年", ((TextView) activity.findViewById(R.id.sp_text)).getText().toString());
    }

    @Test
    public void passwordResetGoesOnOnlyForTheHolder() {
        tap(R.id.pwd_reset);
        type(R.id.code_scan_name, HOLDER.name);
        type(R.id.code_scan_idnum, HOLDER.idNumber);
        tap(R.id.code_scan_btn);
        card(true);
        pin(HOLDER.pin);
        assertTrue(screen() instanceof HomePwdResetInputFragment);

        // Returns to the hub to run the reset again with a name that is not the holder's; that run
        // must fail with "registration failed" and stay on the scan screen.
        tap(R.id.tab_home);
        tap(R.id.pwd_reset);
        type(R.id.code_scan_name, "王小二");
        type(R.id.code_scan_idnum, HOLDER.idNumber);
        tap(R.id.code_scan_btn);
        card(true);
        pin(HOLDER.pin);
        assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof HomePwdResetScanFragment);
    }
}
