/*
 * Stand-in for the phone's part: its screen, touch, keyboard, Back key, NFC antenna and picture gallery.
 * It starts the app's launcher activity under Robolectric, with the stand-in card (standin.card.StandInCard),
 * then reads one command a line from standard input and after each prints what the screen shows:
 *   tap TEXT     clicks the visible view whose text, description or id name is TEXT (an open dialog first)
 *   type TEXT    types TEXT into the open dialog's field, else the first empty field, else the focused one
 *   card         holds the eID card to the antenna;  card plain  a bank card without the eID application
 *   pick PATH    picks the picture file PATH when the app asks for one
 *   back         the Back key;  look  shows the screen again;  quit  ends
 * Start (README): mvn -q test-compile exec:java
 */
package standin.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.duang_duang.test.MainActivity;
import com.example.duang_duang.test.utils.CustomHttpConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.card.StandInCard;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    public static void main(String[] args) {
        // The stand-in eID server starts first: it sets eid.url to its loopback address, which Config.urlPaht reads.
        out.println("--- stand-in eID server: " + standin.server.EidServer.start());
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone's session, run by Robolectric's runner so the app gets its Android. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private final Deque<Screen> screens = new ArrayDeque<>();
        /** The app's AsyncTasks started and not yet finished (their pool threads outlive them). */
        private final AtomicInteger tasks = new AtomicInteger();
        private int toastsSeen;

        /** One activity on screen, and what it asked for when it was started for a result. */
        private static final class Screen {
            final ActivityController<? extends Activity> controller;
            final Intent request;
            Intent pickRequest;

            Screen(ActivityController<? extends Activity> controller, Intent request) {
                this.controller = controller;
                this.request = request;
            }

            Activity activity() {
                return controller.get();
            }
        }

        @Test
        public void run() throws Exception {
            StandInCard.reset();
            ShadowPausedAsyncTask.overrideExecutor(task -> {
                tasks.incrementAndGet();
                AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        tasks.decrementAndGet();
                    }
                });
            });
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            screens.push(new Screen(Robolectric.buildActivity(MainActivity.class).setup(), null));
            settle(new HashSet<>(Thread.getAllStackTraces().keySet()));
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                out.println("> " + line);
                int space = line.indexOf(' ');
                String command = space < 0 ? line : line.substring(0, space);
                String text = space < 0 ? "" : line.substring(space + 1).trim();
                if (command.equals("quit")) {
                    break;
                }
                Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
                try {
                    if (!perform(command, text)) {
                        out.println("commands: tap TEXT | type TEXT | card | card plain | pick PATH | back | look | quit");
                        continue;
                    }
                } catch (RuntimeException e) {
                    out.println("!! the app failed: " + e);
                }
                settle(before);
                if (screens.isEmpty()) {
                    out.println("--- the app has closed");
                    break;
                }
                show();
            }
            while (!screens.isEmpty()) {
                screens.pop().controller.pause().stop().destroy();
            }
        }

        private boolean perform(String command, String text) {
            Activity activity = screens.peek().activity();
            switch (command) {
                case "tap":
                    tap(text);
                    return true;
                case "type":
                    type(text);
                    return true;
                case "card":
                    if (!text.isEmpty() && !text.equals("plain")) {
                        return false;
                    }
                    // Hands the tag intent straight to the top activity's onNewIntent, whether or
                    // not the app enabled foreground dispatch. On a device, Android routes a
                    // tapped tag through foreground dispatch or the manifest's intent filters.
                    screens.peek().controller.newIntent(StandInCard.tap(text.isEmpty()));
                    return true;
                case "pick":
                    pick(text);
                    return true;
                case "back":
                    Dialog dialog = topDialog();
                    if (dialog != null) {
                        dialog.onBackPressed();
                    } else {
                        activity.onBackPressed();
                    }
                    return true;
                case "look":
                    return true;
                default:
                    return false;
            }
        }

        private void tap(String text) {
            Dialog dialog = topDialog();
            // A dialog that is showing takes every tap, so views on the activity behind it cannot
            // be reached while it is open.
            View root = dialog != null ? dialog.getWindow().getDecorView() : screens.peek().activity().getWindow().getDecorView();
            View target = null;
            for (View v : visibleViews(root)) {
                if (matches(v, text)) {
                    target = clickable(v);
                    if (target != null) {
                        break;
                    }
                }
            }
            if (target == null) {
                out.println("?? nothing to tap called \"" + text + "\"");
                return;
            }
            // Calls performClick directly with no touch events, so onTouchListeners and pressed
            // states never see the tap, as they would with a real finger.
            target.performClick();
        }

        private void type(String text) {
            Dialog dialog = topDialog();
            List<View> views = visibleViews(dialog != null ? dialog.getWindow().getDecorView() : screens.peek().activity().getWindow().getDecorView());
            EditText field = null;
            EditText focused = null;
            for (View v : views) {
                if (v instanceof EditText) {
                    if (field == null && ((EditText) v).getText().length() == 0) {
                        field = (EditText) v;
                    }
                    if (focused == null && v.isFocused()) {
                        focused = (EditText) v;
                    }
                }
            }
            if (field == null) {
                field = focused;
            }
            if (field == null) {
                out.println("?? no field to type into");
                return;
            }
            field.requestFocus();
            // Replaces the field's whole text in one setText call, with no key events or
            // input-method editing as a real keyboard would send; any TextWatcher sees one change.
            field.setText(text);
        }

        private void pick(String path) {
            Screen screen = screens.peek();
            if (screen.pickRequest == null) {
                out.println("?? the app has not asked for a picture");
                return;
            }
            Intent request = screen.pickRequest;
            screen.pickRequest = null;
            // Answers with a file: Uri built from the given path, where a picker app on a device
            // usually returns a content: Uri.
            Intent data = new Intent().setData(Uri.fromFile(new File(path).getAbsoluteFile()));
            shadowOf(screen.activity()).receiveResult(request, Activity.RESULT_OK, data);
        }

        /**
         * Runs the app's posted work, waits for its background work (AsyncTasks, worker threads: requests, card,
         * decoding), follows activities, until no work is left and nothing that work posted is waiting to run.
         */
        private void settle(Set<Thread> before) throws InterruptedException {
            long end = System.currentTimeMillis() + 60000;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                followActivities();
                if (!busy(before) && shadowOf(Looper.getMainLooper()).isIdle()) {
                    break;
                }
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
        }

        private boolean busy(Set<Thread> before) {
            if (tasks.get() > 0) {
                return true;
            }
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t == Thread.currentThread() || !t.isAlive()) {
                    continue;
                }
                if (t instanceof CustomHttpConnection) {
                    return true;
                }
                Thread.State state = t.getState();
                if (!before.contains(t) && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                    return true;
                }
            }
            return false;
        }

        /** Starts the activities the app asked for, and returns finished ones' results to the one below. */
        private void followActivities() {
            while (!screens.isEmpty()) {
                Screen top = screens.peek();
                ShadowActivity shadow = shadowOf(top.activity());
                if (top.activity().isFinishing()) {
                    screens.pop();
                    top.controller.pause().stop().destroy();
                    if (!screens.isEmpty() && top.request != null) {
                        shadowOf(screens.peek().activity()).receiveResult(top.request, shadow.getResultCode(), shadow.getResultIntent());
                    }
                    continue;
                }
                ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
                if (started == null) {
                    return;
                }
                Intent intent = started.intent;
                if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
                    intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                }
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    try {
                        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                        // The new screen's request is the original intent, so for a chooser its
                        // result goes back under the chooser intent. A requestCode below zero
                        // means startActivity was called without a result, and nothing is returned
                        // when that screen finishes.
                        screens.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), started.requestCode >= 0 ? started.intent : null));
                    } catch (ClassNotFoundException e) {
                        out.println("!! no activity " + intent.getComponent().getClassName());
                    }
                } else if (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
                    top.pickRequest = started.intent;
                    out.println("--- the app asks for a picture: pick PATH");
                } else {
                    // No other app is started, so an activity that asked for a result from another
                    // app never receives one.
                    out.println("--- the app asked for another app: " + intent);
                }
            }
        }

        private Dialog topDialog() {
            Dialog top = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    top = d;
                }
            }
            return top;
        }

        private void show() {
            Activity activity = screens.peek().activity();
            android.app.Fragment fragment = activity.getFragmentManager().findFragmentById(com.example.duang_duang.test.R.id.fl_content);
            out.println("--- screen: " + activity.getClass().getSimpleName() + (fragment != null ? " / " + fragment.getClass().getSimpleName() : ""));
            describe(activity.findViewById(android.R.id.content));
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    out.println("--- dialog:");
                    describe(d.findViewById(android.R.id.content));
                }
            }
            if (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
            }
            out.flush();
        }

        private void describe(View root) {
            for (View v : visibleViews(root)) {
                String line = null;
                if (v instanceof EditText) {
                    EditText e = (EditText) v;
                    boolean secret = (e.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    String value = e.getText().length() != 0 ? (secret ? "******" : e.getText().toString()) : e.getHint() != null ? "(" + e.getHint() + ")" : " ";
                    line = "  {" + value + "}" + idName(v, " ");
                } else if (v instanceof TextView) {
                    CharSequence text = ((TextView) v).getText();
                    if (text != null && text.length() > 0) {
                        line = clickable(v) != null || v instanceof Button ? "  [" + text + "]" : "  " + text;
                    }
                } else if ((v.isClickable() || v.hasOnClickListeners()) && !(v instanceof ViewGroup && hasText(v))) {
                    CharSequence desc = v.getContentDescription();
                    line = "  [" + (desc != null ? desc : idName(v, "")) + "]";
                }
                if (line != null) {
                    out.println(line);
                }
            }
        }

        private static boolean hasText(View v) {
            for (View child : visibleViews(v)) {
                if (child instanceof TextView && ((TextView) child).getText().length() > 0) {
                    return true;
                }
            }
            return false;
        }

        private static List<View> visibleViews(View root) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            return views;
        }

        private static void collect(View v, List<View> views) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            views.add(v);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    collect(g.getChildAt(i), views);
                }
            }
        }

        private static boolean matches(View v, String text) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return true;
            }
            if (v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) {
                return true;
            }
            return text.equals(idName(v, ""));
        }

        /** The view a finger on v clicks: v or its nearest clickable parent. */
        private static View clickable(View v) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable() || p.hasOnClickListeners()) {
                    return p.isEnabled() ? p : null;
                }
            }
            return null;
        }

        private static String idName(View v, String prefix) {
            if (v.getId() == View.NO_ID) {
                return "";
            }
            try {
                return prefix + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }
    }
}
