/*
 * Follows each route from a channel tap to a player. The routes are the HDPlayer activity, the
 * popup HDPlayerService, a typed link in MainP, and intents to other player apps registered with
 * the package manager. Each test opens Categories on a seeded cache and picks the player through
 * the key_player setting. It then taps a channel and checks the started intent or the requests the
 * StubServer received. Signed links are checked by recomputing their hashes here. The last two
 * tests drive touch gestures and error recovery inside the player classes.
 */
package com.callevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.callevex.tv.config.ConfigManager;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.quarivex.hdplayer.HDPlayerView;
import com.quarivex.hdplayer.player.HdPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import stub.StubServer;

/** Each player path, from a channel tap to the stream or the other app's intent. */
public class PlayTest extends AppTest {
    /**
     * Categories screen opened before each test; every tap and started intent goes through it.
     */
    private Categories categories;

    @Before
    public void openNews() throws Exception {
        seedCache();
        // The intent carries a StreamItem under EXTRA_OBJC and "t" as type, and the screen lists
        // the News channels.
        categories = Robolectric.buildActivity(Categories.class, new Intent().putExtra("EXTRA_OBJC", new StreamItem(0, 1, "News", "", "#000000")).putExtra("type", "t")).setup().get();
        layout(categories);
    }

    /**
     * Stores a player setting in the default preferences, under the key whose name is the given
     * string resource.
     */
    private void setting(int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(categories).edit().putString(categories.getString(key), value).commit();
    }

    /**
     * Taps the card with the given title after a layout, runs posted work, and returns the next
     * started activity, or null if none started.
     */
    private Intent tap(String title) {
        layout(categories);
        card(categories.findViewById(R.id.channel), title).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(categories).getNextStartedActivity();
    }

    /**
     * Waits until the server has received the path, then returns the first such request.
     */
    private StubServer.Received streamRequest(String path) {
        waitFor("the stream request " + path, () -> !server.received(path).isEmpty());
        return server.received(path).get(0);
    }

    @Test
    public void builtInPlayerActivityRequestsTheStreamWithTheChannelHeaders() {
        // Player setting "1" with floating turned off opens HDPlayer as an activity.
        setting(R.string.key_player, "1");
        PreferenceManager.getDefaultSharedPreferences(categories).edit().putBoolean(categories.getString(R.string.key_floating), false).commit();
        Intent intent = tap("NORTH NEWS");
        assertEquals(HDPlayer.class.getName(), intent.getComponent().getClassName());
        HDPlayer player = Robolectric.buildActivity(HDPlayer.class, intent).setup().get();
        StubServer.Received stream = streamRequest("/stream/north-news.ts");
        // The stream request carries the channel's agent and X-Channel headers, and exactly one
        // link lookup comes before it.
        assertEquals("NorthNews-Agent/1.0", stream.headers.getFirst("User-Agent"));
        assertEquals("north-news", stream.headers.getFirst("X-Channel"));
        assertTrue(server.received("/api/link?id=1&quality=0&type=0").size() == 1);
        assertEquals(View.VISIBLE, player.findViewById(R.id.meView).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.clock).getVisibility());
    }

    @Test
    public void popupPlaysOnlyWithOverlayPermission() {
        setting(R.string.key_player, "1");
        // Without overlay permission, the tap starts an intent with no component and no service.
        assertNull(tap("NORTH NEWS").getComponent());
        assertNull(shadowOf(categories).getNextStartedService());

        // Once overlays are allowed, the same tap starts HDPlayerService instead.
        ShadowSettings.setCanDrawOverlays(true);
        tap("NORTH NEWS");
        Intent service = shadowOf(categories).getNextStartedService();
        assertEquals(HDPlayerService.class.getName(), service.getComponent().getClassName());
        HDPlayerService popup = Robolectric.buildService(HDPlayerService.class, service).create().startCommand(0, 1).get();
        assertEquals("NorthNews-Agent/1.0", streamRequest("/stream/north-news.ts").headers.getFirst("User-Agent"));
        popup.onDestroy();
    }

    @Test
    public void typedLinkPlaysInMainPWithAgentAndReferer() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The stream menu item opens the typed-link dialog.
        shadowOf(main).clickMenuItem(R.id.stream);
        AlertDialog dialog = dialog();
        String link = new ConfigManager(main).getBaseUrl(false) + "stream/typed.mp3";
        ((EditText) dialog.findViewById(R.id.InputLink)).setText(link);
        ((CheckBox) dialog.findViewById(R.id.CheckAdvance)).performClick();
        // Ticking the checkbox shows the advanced fields for the user agent and referer.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lytAdvance).getVisibility());
        ((EditText) dialog.findViewById(R.id.InputUA)).setText("Typed-Agent");
        ((EditText) dialog.findViewById(R.id.InputRef)).setText("http://referer.example/");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The link is passed as intent data, and MainP sends the typed agent and referer with its
        // request.
        assertEquals(Uri.parse(link), intent.getData());
        Robolectric.buildActivity(MainP.class, intent).setup();
        StubServer.Received stream = streamRequest("/stream/typed.mp3");
        assertEquals("Typed-Agent", stream.headers.getFirst("User-Agent"));
        assertEquals("http://referer.example/", stream.headers.getFirst("Referer"));
    }

    /**
     * Registers a package with Robolectric's package manager, so the app finds that player
     * installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(categories.getPackageManager()).installPackage(info);
    }

    /**
     * MD5 of the UTF-8 text, as 32 lower-case hex digits or as Base64. %032x keeps leading zeros,
     * so a digest starting with byte 0x0a gives "0a…" rather than "a…".
     */
    private static String md5(String text, boolean hex) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return hex ? String.format("%032x", new BigInteger(1, digest)) : java.util.Base64.getEncoder().encodeToString(digest);
    }

    @Test
    public void mxPlayerGetsTheHdSignedLinkWithHeaders() throws Exception {
        // Setting "2" with the mx_ad package missing: after choosing the HD link, the mx_msg
        // dialog shows instead of an intent.
        setting(R.string.key_player, "2");
        card(categories.findViewById(R.id.category), "SPORTS").performClick();
        tap("NORTH SPORTS");
        pick(0);
        assertEquals(categories.getString(R.string.mx_msg), ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        install(categories.getString(R.string.mx_ad));
        card(categories.findViewById(R.id.category), "SPORTS").performClick();
        tap("NORTH SPORTS");
        pick(0);
        // The intent follows a link lookup over the network, so it is polled.
        waitFor("the MX intent", () -> shadowOf(categories).peekNextStartedActivity() != null);
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(categories.getString(R.string.mx_ad), intent.getPackage());
        Uri link = intent.getData();
        assertTrue(link.toString().startsWith(new ConfigManager(categories).getBaseUrl(false) + "stream/north-sports-hd.ts?hash="));
        String time = link.getQueryParameter("time");
        assertEquals("30", link.getQueryParameter("valid"));
        // The hex hash covers, in this order, the test secret, the client address the server sees,
        // the time taken from the link and the validity of 30.
        assertEquals(md5("hd-secret" + "127.0.0.1" + time + "30", true), link.getQueryParameter("hash"));
        // Headers go as one flat array of alternating names and values.
        assertEquals(Arrays.asList("User-Agent", "Sports-Agent/2.0"), Arrays.asList(intent.getStringArrayExtra("headers")));
    }

    @Test
    public void wmsSignatureIsWowzasAuthSign() throws Exception {
        setting(R.string.key_player, "2");
        install(categories.getString(R.string.mx_pro));
        card(categories.findViewById(R.id.category), "SPORTS").performClick();
        tap("NORTH SPORTS");
        // pick(1) chooses the SD link, sent to the mx_pro package.
        pick(1);
        waitFor("the MX intent", () -> shadowOf(categories).peekNextStartedActivity() != null);
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(categories.getString(R.string.mx_pro), intent.getPackage());
        Uri link = intent.getData();
        assertTrue(link.toString().startsWith(new ConfigManager(categories).getBaseUrl(false) + "stream/north-sports-sd.ts?q=sd&wmsAuthSign="));
        java.util.Map<String, String> signed = new java.util.HashMap<>();
        // wmsAuthSign is Base64 of key=value pairs joined by &. Splitting each pair at its first =
        // keeps any later = inside the value, such as Base64 padding in hash_value.
        for (String part : new String(Base64.decode(link.getQueryParameter("wmsAuthSign"), Base64.DEFAULT)).split("&")) {
            signed.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 1));
        }
        assertEquals("20", signed.get("validminutes"));
        // Here the address comes before the secret, the validity is 20, and the digest is in
        // Base64.
        assertEquals(md5("127.0.0.1" + "wms-secret" + signed.get("server_time") + "20", false), signed.get("hash_value"));
        assertEquals(Arrays.asList("Referer", new ConfigManager(categories).getBaseUrl(false) + "sports"), Arrays.asList(intent.getStringArrayExtra("headers")));
    }

    @Test
    public void xPlayerGetsTheLinkFoundByTheSelfLookup() {
        // Setting "0" with the vp package installed; pick(1) takes the second link, which opens a
        // grid of two players.
        setting(R.string.key_player, "0");
        install(categories.getString(R.string.vp));
        tap("SOUTH NEWS");
        pick(1);
        AlertDialog players = dialog();
        GridView grid = players.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        // The second grid entry sends the intent to the vp2 component.
        grid.performItemClick(null, 1, 1);
        waitFor("the X Player intent", () -> shadowOf(categories).peekNextStartedActivity() != null);
        Intent intent = shadowOf(categories).getNextStartedActivity();
        String base = new ConfigManager(categories).getBaseUrl(false);
        assertEquals(categories.getString(R.string.vp2), intent.getComponent().getClassName());
        // The path came from a lookup: the channel page is fetched with its X-Page header, then
        // its type is posted to /api/find. The intent carries the path and the channel's headers.
        assertEquals(base + "stream/south-news-live.ts", intent.getStringExtra("path"));
        assertEquals(Arrays.asList("User-Agent", "South-Agent/1.0", "Referer", base + "south"), Arrays.asList(intent.getStringArrayExtra("headers")));
        assertEquals("south", server.received("/page/south-news").get(0).headers.getFirst("X-Page"));
        assertTrue(server.received("/api/find").get(0).body.contains("type=south"));
    }

    @Test
    public void vlcAndTheRefusals() {
        // A channel built directly, with three link names.
        Channel channel = new Channel(3, 1, 2, "South News", "News", "Southland", "[\"a\",\"b\",\"c\"]", "t", "yes", "", 0, "[1,0,1]");
        install(categories.getString(R.string.vlc));
        // PlayerLauncher is called directly; with 0 as its fourth argument it starts the vlc2
        // component with the stream URL as data.
        PlayerLauncher.startPlayback(categories, new ConfigManager(categories), channel, 0, 4, 0);
        waitFor("the VLC intent", () -> shadowOf(categories).peekNextStartedActivity() != null);
        Intent intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(categories.getString(R.string.vlc2), intent.getComponent().getClassName());
        assertEquals(new ConfigManager(categories).getBaseUrl(false) + "stream/south-news.ts", intent.getDataString());

        // With 2 as the fourth argument no stream is found, so the no_data_found toast shows and
        // nothing starts.
        PlayerLauncher.startPlayback(categories, new ConfigManager(categories), channel, 2, 4, 0);
        waitFor("the refusal", () -> categories.getString(R.string.no_data_found).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(categories).peekNextStartedActivity() != null);

        // With no active network, a tap gives the no_conn toast before any player starts.
        shadowOf((android.net.ConnectivityManager) categories.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("NORTH NEWS");
        assertEquals(categories.getString(R.string.no_conn), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends one touch event at the given point, then recycles it.
     */
    private static void touch(View view, int action, float x, float y) {
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void gesturesSetVolumeOnTheRightBrightnessOnTheLeftAndToggleControls() {
        MainP player = Robolectric.buildActivity(MainP.class, new Intent().setData(Uri.parse(new ConfigManager(categories).getBaseUrl(false) + "stream/typed.mp3"))).setup().get();
        View view = player.findViewById(R.id.player);
        android.util.DisplayMetrics screen = player.getResources().getDisplayMetrics();
        android.media.AudioManager audio = (android.media.AudioManager) player.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The volume starts at 0, so any rise shows.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
        // Drags run from 90% up to 20% of the screen height: at the right edge for volume, and at
        // x=1 on the left for brightness.
        float right = screen.widthPixels - 2, low = screen.heightPixels * 0.9f, high = screen.heightPixels * 0.2f;
        touch(view, android.view.MotionEvent.ACTION_DOWN, right, low);
        touch(view, android.view.MotionEvent.ACTION_MOVE, right, high);
        touch(view, android.view.MotionEvent.ACTION_UP, right, high);
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > 0);
        // The volume drag leaves the window brightness at its negative default.
        assertTrue(player.getWindow().getAttributes().screenBrightness < 0);

        touch(view, android.view.MotionEvent.ACTION_DOWN, 1, low);
        touch(view, android.view.MotionEvent.ACTION_MOVE, 1, high);
        touch(view, android.view.MotionEvent.ACTION_UP, 1, high);
        // The upward drag on the left sets the brightness above half.
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0.5f);

        View controls = player.findViewById(R.id.btn_playPause);
        assertEquals(View.GONE, controls.getVisibility());
        // A tap without movement shows the hidden playback controls.
        touch(view, android.view.MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, android.view.MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.VISIBLE, controls.getVisibility());

        java.util.List<Boolean> backwards = new java.util.ArrayList<>();
        // This subclass records each seek direction instead of seeking.
        HDPlayerView swiped = new HDPlayerView(player, null) {
            @Override
            public void seek(boolean back) {
                backwards.add(back);
            }
        };
        touch(swiped, android.view.MotionEvent.ACTION_DOWN, 100, low);
        touch(swiped, android.view.MotionEvent.ACTION_MOVE, 400, low);
        touch(swiped, android.view.MotionEvent.ACTION_UP, 400, low);
        touch(swiped, android.view.MotionEvent.ACTION_DOWN, 400, low);
        touch(swiped, android.view.MotionEvent.ACTION_MOVE, 100, low);
        touch(swiped, android.view.MotionEvent.ACTION_UP, 100, low);
        // A swipe right from x=100 to 400 seeks forward, recorded as false; the swipe back seeks
        // backward, recorded as true.
        assertEquals(Arrays.asList(false, true), backwards);
    }

    @Test
    public void afterAnErrorThePlayerResumesWhereItWas() throws Exception {
        HdPlayer player = new HdPlayer(categories);
        player.setListener(new HDPlayerView(categories, null));
        Uri uri = Uri.parse(new ConfigManager(categories).getBaseUrl(false) + "stream/resume.mp3");
        player.setSource(uri, null, new java.util.HashMap<>());
        // The player moves 20000 ms in, fails with a source error, and is given the same source
        // again.
        player.seekBy(20000);
        player.onPlayerError(ExoPlaybackException.createForSource(new java.io.IOException("gone")));
        player.setSource(uri, null, new java.util.HashMap<>());
        java.lang.reflect.Field exo = HdPlayer.class.getDeclaredField("player");
        exo.setAccessible(true);
        // The private ExoPlayer field, read by reflection, must be back at 20000 ms.
        assertEquals(20000, ((com.google.android.exoplayer2.Player) exo.get(player)).getCurrentPosition());
        player.release();
    }
}
