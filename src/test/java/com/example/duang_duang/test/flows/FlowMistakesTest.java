package com.example.duang_duang.test.flows;

import com.example.duang_duang.test.R;
import com.example.duang_duang.test.child.LoginEidFrament;
import com.example.duang_duang.test.utils.Config;
import com.example.duang_duang.test.utils.CustomHttpClient;
import com.example.duang_duang.test.utils.CustomUtil;
import com.example.duang_duang.test.utils.RequestEntity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.EidServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Error paths of the user flows, with EidServer started and drained by UserSession.
 */
public class FlowMistakesTest extends UserSession {

    @Test
    public void wrongPinIsRefusedByTheCardAndNothingIsSent() {
        tap(R.id.login);
        tap(R.id.eIDLogin);
        card(true);
        pin("000000");
        // The card refusing the PIN produces exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        // An empty decision after the drain in launch() means no request reached EidServer.
        assertEquals("", EidServer.takeDecision());
        assertNull(shownAlert());
        assertTrue(screen() instanceof LoginEidFrament);
    }

    @Test
    public void realNameOfAnotherPersonIsRefused() {
        tap(R.id.tab_in);
        tap(R.id.pki_1);
        // Another person's name is paired with the holder's ID number.
        type(R.id.realname_text, "王小二");
        type(R.id.realname_idunm, HOLDER.idNumber);
        tap(R.id.realname_btn_one);
        card(true);
        pin(HOLDER.pin);
        assertEquals("active/realname/signverify/sync 04", EidServer.takeDecision());
        assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
        // A refused registration must not store a user id.
        assertFalse(activity.getSharedPreferences("user", 0).contains("appidcode"));

        tap(R.id.tab_in);
        tap(R.id.hmac_1);
        type(R.id.realname_text, HOLDER.name);
        // Here the name is the holder's and the ID number is not.
        type(R.id.realname_idunm, "110105199003070000");
        tap(R.id.realname_btn_one);
        // The HMAC path asks for no PIN, so the card tap alone sends the request.
        card(true);
        assertEquals("hmac/realname/signverify/sync 04", EidServer.takeDecision());
        assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerLeavesNoSpinner() throws IOException {
        String url = Config.urlPaht;
        // A free local port is bound and closed at once, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Config.urlPaht = "http://127.0.0.1:" + closed.getLocalPort() + "/authenti-eidapi";
        }
        try {
            tap(R.id.login);
            tap(R.id.eIDLogin);
            card(true);
            pin(HOLDER.pin);
            // The failed connection must not leave the spinner up waiting for a reply.
            assertFalse(spinnerShowing());
            assertNull(shownAlert());
            assertEquals("", EidServer.takeDecision());
            assertTrue(screen() instanceof LoginEidFrament);
        } finally {
            Config.urlPaht = url;
        }
    }

    @Test
    public void serverErrorRepliesGiveTheirConnectionBack() {
        String url = Config.urlPaht + "/asserver/rest/none";
        // All three call forms run three times. If error replies kept their connections, later
        // calls would stall.
        for (int i = 0; i < 3; i++) {
            assertEquals(CustomHttpClient.SERVER_ERROR, CustomHttpClient.get(url));
            assertEquals(CustomHttpClient.SERVER_ERROR, CustomHttpClient.post(url, "{}"));
            assertEquals(CustomHttpClient.SERVER_ERROR, CustomHttpClient.post(url, new RequestEntity()));
        }
    }

    @Test
    public void birthWithALetterIsRefused() {
        // The value has the six-character shape of a birth date, but one character is a letter.
        assertFalse(CustomUtil.correctBirth("9003a7"));
    }
}
