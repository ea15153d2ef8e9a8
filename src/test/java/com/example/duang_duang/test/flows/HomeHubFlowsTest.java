/*
 * Home-hub flows driven through the UserSession helpers: eID login, signing and the information
 * lock, each with the eID card and the enrolled holder's PIN. After the PIN, each test reads the
 * server's last decision with EidServer.takeDecision. It then checks the screen, dialog or stored
 * preference that the app shows.
 */
package com.example.duang_duang.test.flows;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.duang_duang.test.HomeFragment;
import com.example.duang_duang.test.R;
import com.example.duang_duang.test.child.HomeInfoLockFragment;
import com.example.duang_duang.test.child.HomeInfoLockResultFragment;
import com.example.duang_duang.test.child.HomeSignScanResultFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.EidServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeHubFlowsTest extends UserSession {

    @Test
    public void eidLoginShowsSuccessAndReturnsToHome() {
        tap(R.id.login);
        tap(R.id.eIDLogin);
        card(true);
        pin(HOLDER.pin);
        // The login must produce exactly this decision string from the server.
        assertEquals("pki/biz/directlogin/sync 00", EidServer.takeDecision());
        AlertDialog dialog = shownAlert();
        assertEquals("安全登录成功", shadowOf(dialog).getTitle());
        // Pressing the positive button of the success dialog must bring back the home hub.
        done(dialog);
        assertTrue(screen() instanceof HomeFragment);
    }

    @Test
    public void signingShowsTheResultScreen() {
        tap(R.id.home_sign);
        tap(R.id.qianming_btn);
        card(true);
        pin(HOLDER.pin);
        assertEquals("active/biz/signverify/sync 00", EidServer.takeDecision());
        assertTrue(screen() instanceof HomeSignScanResultFragment);
    }

    @Test
    public void informationLockLocksPersistsAndUnlocks() {
        tap(R.id.info_lock);
        tap(R.id.lock_yes_btn);
        card(true);
        pin(HOLDER.pin);
        assertEquals("pki/biz/directlogin/sync 00", EidServer.takeDecision());
        assertTrue(screen() instanceof HomeInfoLockResultFragment);
        assertEquals("恭喜您上锁成功", ((TextView) activity.findViewById(R.id.lock_text)).getText().toString());
        assertLockImage(R.mipmap.lock_yes);
        // The lock state is kept under the key lock_yes in preferences ljq: "1" after locking and
        // "2" after unlocking. The empty default makes a missing key fail the assertion.
        SharedPreferences ljq = activity.getSharedPreferences("ljq", 0);
        assertEquals("1", ljq.getString("lock_yes", ""));

        tap(R.id.lock_done);
        assertTrue(tap(R.id.info_lock) instanceof HomeInfoLockFragment);
        assertLockImage(R.mipmap.lock_yes);
        // While the card is locked, locking again is refused with "please unlock first" before any
        // card is asked for.
        tap(R.id.lock_yes_btn);
        assertEquals("请先解锁", ShadowToast.getTextOfLatestToast());

        tap(R.id.lock_no_btn);
        card(true);
        pin(HOLDER.pin);
        assertEquals("恭喜您解锁成功", ((TextView) activity.findViewById(R.id.lock_text)).getText().toString());
        assertLockImage(R.mipmap.lock_no);
        assertEquals("2", ljq.getString("lock_yes", ""));
    }

    /**
     * Compares the resource id that Robolectric records for the drawable the ImageView was given.
     */
    private void assertLockImage(int mipmap) {
        assertEquals(mipmap, shadowOf(((ImageView) activity.findViewById(R.id.lock_img)).getDrawable()).getCreatedFromResId());
    }
}
