/*
 * Flows of the interface hub, opened through the tab_in tab and run with the UserSession helpers.
 * The pki entries ask for the card and then the PIN, while the hmac entries go on after the card
 * alone. Each test checks the server decision from EidServer.takeDecision, then the result dialog
 * or screen. After its success dialog, pki real-name returns to the home hub, while the hmac
 * entries and pki login return to the interface hub.
 */
package com.example.duang_duang.test.flows;

import android.app.AlertDialog;

import com.example.duang_duang.test.HomeFragment;
import com.example.duang_duang.test.InActivityFragment;
import com.example.duang_duang.test.R;
import com.example.duang_duang.test.child.HomeSignScanResultFragment;
import com.example.duang_duang.test.child.interfaceshow.hmac.HmacSignFragment;
import com.example.duang_duang.test.child.interfaceshow.hmac.HmacSignTwoFragment;

import org.junit.Before;
import org.junit.Test;

import standin.server.EidServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InterfaceHubFlowsTest extends UserSession {

    @Before
    public void openInterfaceHub() {
        tap(R.id.tab_in);
    }

    @Test
    public void pkiRealNameRegistersAndStoresTheUserId() {
        tap(R.id.pki_1);
        type(R.id.realname_text, HOLDER.name);
        type(R.id.realname_idunm, HOLDER.idNumber);
        tap(R.id.realname_btn_one);
        card(true);
        pin(HOLDER.pin);
        // Reads the id that registration stored; the decision must end with it.
        String userInfo = activity.getSharedPreferences("user", 0).getString("appidcode", "");
        assertEquals("active/realname/signverify/sync 00 " + userInfo, EidServer.takeDecision());
        AlertDialog dialog = shownAlert();
        // Registration success is reported in the dialog message, not its title.
        assertEquals("注册成功", shadowOf(dialog).getMessage());
        done(dialog);
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void hmacRealNameIsConfirmedWithoutPin() {
        tap(R.id.hmac_1);
        type(R.id.realname_text, HOLDER.name);
        type(R.id.realname_idunm, HOLDER.idNumber);
        tap(R.id.realname_btn_one);
        // There is no PIN step here: the hmac real-name flow must reach its decision on the card
        // tap alone.
        card(true);
        // Only the prefix of the decision is checked; the rest of it is not compared.
        assertTrue(EidServer.takeDecision().startsWith("hmac/realname/signverify/sync 00 "));
        AlertDialog dialog = shownAlert();
        assertEquals("认证成功", shadowOf(dialog).getMessage());
        done(dialog);
        assertTrue(screen() instanceof InActivityFragment);
    }

    @Test
    public void hmacSigningShowsTheResultScreen() {
        assertTrue(tap(R.id.hmac_2) instanceof HmacSignFragment);
        // Tapping the sign button moves to a second hmac signing screen, which then waits for the
        // card.
        assertTrue(tap(R.id.qianming_btn) instanceof HmacSignTwoFragment);
        card(true);
        assertEquals("hmac/biz/signverify/sync 00", EidServer.takeDecision());
        assertTrue(screen() instanceof HomeSignScanResultFragment);
    }

    @Test
    public void hmacLoginIsConfirmedWithoutPin() {
        tap(R.id.hmac_3);
        card(true);
        assertEquals("hamc/biz/directlogin/sync 00", EidServer.takeDecision());
        AlertDialog dialog = shownAlert();
        assertEquals("认证成功", shadowOf(dialog).getMessage());
        done(dialog);
        assertTrue(screen() instanceof InActivityFragment);
    }

    @Test
    public void pkiSigningShowsTheResultScreen() {
        tap(R.id.pki_2);
        tap(R.id.qianming_btn);
        card(true);
        pin(HOLDER.pin);
        assertEquals("active/biz/signverify/sync 00", EidServer.takeDecision());
        assertTrue(screen() instanceof HomeSignScanResultFragment);
    }

    @Test
    public void pkiLoginShowsSuccessAndReturnsToTheInterfaceHub() {
        tap(R.id.pki_3);
        card(true);
        pin(HOLDER.pin);
        assertEquals("pki/biz/directlogin/sync 00", EidServer.takeDecision());
        AlertDialog dialog = shownAlert();
        assertEquals("安全登录成功", shadowOf(dialog).getTitle());
        done(dialog);
        // pki login ends back on the interface hub, unlike the home-hub login, which returns home.
        assertTrue(screen() instanceof InActivityFragment);
    }
}
