package com.callevex.tv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, pointed at it through the Remote
 * Config setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("rc.defaults", server.defaults());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so one test's server address never carries into the next test.
        System.clearProperty("rc.defaults");
    }

    /** Saves the server's data as the app's fresh cache, as Splash does. */
    protected void seedCache() throws Exception {
        String data;
        // A real HTTP fetch from the server's "main" base URL.
        try (java.io.InputStream in = new java.net.URL(new org.json.JSONObject(server.defaults()).getString("main") + "api/data").openStream()) {
            data = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // Drops the fetch above from the log, so assertions count only the app's own requests.
        server.requests.clear();
        // commit() rather than apply(), so the write is stored before an activity reads it. "u" is
        // in seconds, not milliseconds.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit()
                .putString("cache", data).putLong("u", System.currentTimeMillis() / 1000).commit();
    }

    /** The card (or row) whose title text is the given one. */
    protected static View card(View root, String title) {
        View view = find(root, title);
        while (view != null && view.getId() != R.id.card_view && view.getId() != R.id.lyt_parent) view = (View) view.getParent();
        assertTrue("no card " + title, view != null);
        return view;
    }

    protected static View find(View view, String text) {
        // Depth-first search that returns the first exact, case-sensitive text match, or null.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The latest dialog, an AppCompat alert dialog. */
    protected static AlertDialog dialog() {
        // Runs pending main-thread work so that a dialog posted there is showing before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an entry of the latest dialog's list. */
    protected static void pick(int item) {
        AlertDialog dialog = dialog();
        // Clicks by position with no item view; the position is also passed as the id.
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Uses wall time rather than the looper clock, because server calls run on other threads.
        // The loop polls every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays the activity out on a screen tall enough for every row. */
    protected static void layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // 6000 px is tall enough that every row is laid out, so find() and texts() can reach it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    /** The texts of the shown text views under the view with the given id, in layout order. */
    protected static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        collect(view, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        // A hidden view's whole subtree is skipped, so only text that is shown gets collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && view.getId() == id) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }
}
