/*
 * Checks push handling, the notices that Main shows from cached app data, and ad placement, all on
 * a cache seeded from the StubServer. Each test edits fields of the cached JSON through data()
 * before building the activity that reads them. It then inspects the latest dialog, the shown
 * notifications, the started intents or the stored preferences.
 */
package com.callevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callevex.tv.gcm.MessagingService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Push messages, the notices shown on resume, and the ads. */
public class MessagesTest extends AppTest {
    /**
     * The data preferences, which hold the cache and values the app stores, such as reg_id,
     * message_seen, up and rew.
     */
    private SharedPreferences prefs;

    @Before
    public void cache() throws Exception {
        seedCache();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
    }

    /** Sets one value of the cached data's object at the given path, such as "app", "status". */
    private void data(String object, String key, Object value) throws Exception {
        // Reads the whole cache, walks down from its data object, sets the key, then commits
        // synchronously so the next activity sees the change at once.
        JSONObject root = new JSONObject(prefs.getString("cache", ""));
        JSONObject target = root.getJSONObject("data");
        // Each slash-separated part must name an existing object, or JSONException is thrown; for
        // example, "admob/banner" walks data, then admob, then banner.
        for (String part : object.split("/")) target = target.getJSONObject(part);
        target.put(key, value);
        prefs.edit().putString("cache", root.toString()).commit();
    }

    private void push(Intent intent) {
        // Starting the service with this intent delivers it the way Firebase messaging would; the
        // intent's action decides between a new token and a message.
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void newTokenIsRegisteredAndMessagesAreShownThenJoined() {
        push(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "tok-1"));
        // The user id u1 arrives asynchronously, so the test waits for it before checking that the
        // token was saved as reg_id.
        waitFor("the user id", () -> "u1".equals(PlayerPrefs.getUserId(RuntimeEnvironment.getApplication())));
        assertEquals("tok-1", prefs.getString("reg_id", ""));
        // Registering the token must also subscribe to the global topic.
        assertTrue(FirebaseMessaging.c().topics.contains("global"));

        push(new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("gcm.notification.title", "Hello").putExtra("gcm.notification.body", "First"));
        // One notification-style message and one data message with a JSON payload; the last shown
        // notification carries the later text.
        push(new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("data", "{\"title\":\"News\",\"message\":\"Second\",\"image\":\"\"}"));
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("Second", shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // Tapping a notification opens Main.
        assertEquals(Main.class.getName(), open.getComponent().getClassName());

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TextView text = dialog().findViewById(android.R.id.message);
        // Main shows the pending messages newest first, joined by a dashed separator, and stores
        // message_seen as "yes".
        assertEquals("Second\n\n----------------------------\n\nFirst", text.getText().toString());
        assertEquals("yes", prefs.getString("message_seen", ""));
        dialog().dismiss();
        // MainS shows no new notice afterwards, so the latest dialog is still the dismissed one.
        Robolectric.buildActivity(MainS.class).setup();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void blockingNoticeOffersOnlyTheContactLink() throws Exception {
        // Status 2 with a message gives a notice with no positive button; its neutral button opens
        // the base URL plus "contact" and finishes Main.
        data("app", "status", 2);
        data("app", "message", "Closed for now");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        androidx.appcompat.app.AlertDialog notice = dialog();
        assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("the contact link", main::isFinishing);
        assertEquals(new com.callevex.tv.config.ConfigManager(main).getBaseUrl(false) + "contact", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateIsOfferedWhenDueAndPutOffByTheDismissButton() throws Exception {
        // With version_code 2 and status 1, the update notice has no negative button.
        data("app", "version_code", 2);
        data("app", "status", 1);
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog().dismiss();

        // With status 0 the negative button puts the update off and stores the current time, in
        // seconds, as up.
        data("app", "status", 0);
        data("app", "link", "http://update.example/app");
        Robolectric.buildActivity(Main.class).setup();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the dismissal", () -> prefs.getLong("up", 0) > 0);
        // Clearing the recorded dialogs makes the check below see only what the next Main shows.
        ShadowDialog.reset();
        Robolectric.buildActivity(Main.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // Once up is moved 7300 seconds back the offer returns; its positive button opens the link
        // and finishes Main.
        prefs.edit().putLong("up", System.currentTimeMillis() / 1000 - 7300).commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the update link", main::isFinishing);
        assertEquals("http://update.example/app", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void adsFollowTheFlagsAndTheActionContinuesOnce() throws Exception {
        // A one-element array lets the lambdas count calls.
        int[] runs = {0};
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the default flags Main shows meView and stores a nonzero rew.
        assertEquals(View.VISIBLE, main.findViewById(R.id.meView).getVisibility());
        assertTrue(prefs.getLong("rew", 0) > 0);
        AdManager ads = new AdManager(main);
        ads.setCallback(() -> runs[0]++);
        ads.showInterstitial();
        // Each showInterstitial call must run the callback exactly once, so the counter rises by
        // one in each of the three setups.
        assertEquals(1, runs[0]);

        // Empty ad ids and sa flags of "1" make showBanner add a Banner view from the com.startapp
        // package, and it makes a GONE container visible.
        data("admob/interstitial", "id", "");
        data("admob/banner", "id", "");
        data("sa", "int", "1");
        data("sa", "ban", "1");
        ads = new AdManager(main);
        ads.setCallback(() -> runs[0]++);
        ads.showInterstitial();
        assertEquals(2, runs[0]);
        RelativeLayout container = new RelativeLayout(main);
        container.setVisibility(View.GONE);
        ads.showBanner(container);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(com.startapp.android.publish.ads.banner.Banner.class, container.getChildAt(0).getClass());
        assertEquals(View.VISIBLE, container.getVisibility());

        // With app l set to "1", showBanner adds nothing and isBannerShown is false, while the
        // callback still runs.
        data("app", "l", "1");
        ads = new AdManager(main);
        ads.setCallback(() -> runs[0]++);
        ads.showInterstitial();
        assertEquals(3, runs[0]);
        RelativeLayout premium = new RelativeLayout(main);
        ads.showBanner(premium);
        assertEquals(0, premium.getChildCount());
        assertFalse(AdManager.isBannerShown(main));
    }

    @Test
    public void applicationCreatesTheMessageChannel() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the application registers the notification channel named by
        // notification_channel_id.
        assertNotNull(manager.getNotificationChannel(RuntimeEnvironment.getApplication().getString(R.string.notification_channel_id)));
    }
}
