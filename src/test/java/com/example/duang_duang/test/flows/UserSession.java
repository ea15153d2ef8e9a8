package com.example.duang_duang.test.flows;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.example.duang_duang.test.MainActivity;
import com.example.duang_duang.test.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Enrolment;
import standin.card.StandInCard;
import standin.server.EidServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A user at the phone: the app started from its launcher, with the stand-in card and server; taps, card, PIN. */
@RunWith(RobolectricTestRunner.class)
public abstract class UserSession {
    static final Enrolment HOLDER = Enrolment.get();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void launch() {
        EidServer.start();
        // Any decision left from an earlier test is discarded, so each test reads only its own.
        EidServer.takeDecision();
        StandInCard.reset();
        // NFC is declared before the activity is built, because setup enables foreground dispatch
        // on the adapter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Taps the view with this id and returns the fragment then on screen. */
    Fragment tap(int id) {
        activity.findViewById(id).performClick();
        settle();
        return screen();
    }

    Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.fl_content);
    }

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Holds the card (with or without the eID) to the phone and waits for what the app does with it. */
    void card(boolean withEid) {
        // The tap is delivered as a new intent to the running activity.
        controller.newIntent(StandInCard.tap(withEid));
        settle();
    }

    /** Types the PIN into the PIN dialog, presses its positive button and waits for the reply. */
    void pin(String pin) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no PIN dialog", dialog);
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Presses the positive button ("完成") of the dialog on screen. */
    void done(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The alert dialog now showing, or null. */
    static AlertDialog shownAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog still returns a dismissed dialog, so only one that is showing
        // counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Whether the loading spinner ("认证中...") is on screen. */
    static boolean spinnerShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The spinner is recognised by its loading_text view, not by its dialog class.
            if (d.isShowing() && d.findViewById(R.id.loading_text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the spinner is gone: the reply of a request on a background thread has been handled. */
    static void settle() {
        // Each round idles first and then checks, because a spinner only appears once posted work
        // runs. The sleep between rounds gives the background request time to answer, up to 30 s
        // in all.
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (!spinnerShowing()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("the spinner is still on screen after 30 s");
    }
}
