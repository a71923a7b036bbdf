/*
 * Drives Main's radio tab under Robolectric: a card click, the radio service My2 and its bar, the
 * recording service MyService3, and the recordings list in MainRC, against a local server whose
 * received requests the tests read. Robolectric starts no services itself. Each test therefore
 * takes the Intent an activity or service asked to start from its shadow and builds that service
 * with buildService. Later commands reach the same instance as further startCommand calls with
 * rising start ids.
 */
package com.callevex.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;

/** Radio, the radio bar, recording and the recordings list. */
public class RadioTest extends AppTest {
    /**
     * Built in openRadioTab before each test, and read by running, startRadio and the tests, so
     * all of them need that setup to have run first.
     */
    private Main main;

    @Before
    public void openRadioTab() throws Exception {
        seedCache();
        main = Robolectric.buildActivity(Main.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        layout(main);
    }

    /** What the system reports as running, as getRunningServices does. */
    private void running(Class<?>... services) {
        // Each call replaces the whole list, so running() with no arguments makes the system
        // report no services at all.
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(main, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /**
     * Permissions are only granted here, never revoked, so granted false keeps any earlier grant.
     * The volume gets 1000 blocks, freeBlocks of them free and available, so 0 leaves no space.
     */
    private void storage(boolean granted, String state, int freeBlocks) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(state);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, freeBlocks, freeBlocks);
    }

    /**
     * Returns the controller so a test can send further commands to the same My2 or destroy it;
     * the first command has start id 1.
     */
    private ServiceController<My2> startRadio(String title) {
        card(main.findViewById(R.id.home), title).performClick();
        // Runs whatever the click posted to the main looper before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(My2.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(My2.class, start).create().startCommand(0, 1);
    }

    @Test
    public void radioRecordStopAndTheRecordingsList() throws Exception {
        running(My2.class);
        ServiceController<My2> radio = startRadio("NORTH FM");
        StubServer.Received stream = waitForRequest("/stream/north-fm.mp3");
        assertEquals("NorthFM-Agent/1.0", stream.headers.getFirst("User-Agent"));
        assertEquals("north-fm", stream.headers.getFirst("X-Radio"));
        View bar = main.findViewById(R.id.radio_player2);
        // The bar appears asynchronously, so the test waits for it rather than checking once.
        waitFor("the radio bar", () -> bar.getVisibility() == View.VISIBLE);
        // The bar shows "North FM", though the card was found as "NORTH FM".
        assertEquals("North FM", ((TextView) main.findViewById(R.id.rp_title)).getText().toString());

        storage(true, Environment.MEDIA_MOUNTED, 1000);
        main.findViewById(R.id.btn_rp_rec).performClick();
        // The record button starts My2 again rather than the recorder. That Intent reaches the
        // same My2 as command 2, and My2 then starts MyService3, read from My2's own shadow.
        radio.withIntent(shadowOf(main).getNextStartedService()).startCommand(0, 2);
        Intent record = shadowOf(radio.get()).getNextStartedService();
        assertEquals(MyService3.class.getName(), record.getComponent().getClassName());
        ServiceController<MyService3> recorder = Robolectric.buildService(MyService3.class, record).create().startCommand(0, 1);
        File folder = new File(Environment.getExternalStorageDirectory(), MyService3.RECORDING_FOLDER);
        // Waits for exactly one file of more than 3000 bytes, so some of the stream has been
        // written.
        waitFor("recorded bytes", () -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 3000);

        recorder.withIntent(new Intent(main, MyService3.class).setAction("stop")).startCommand(0, 2);
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        recorder.destroy();
        File file = folder.listFiles()[0];
        // The file is read only once recording is false, so the whole recording is in it.
        waitFor("the file to be closed", () -> !recorder.get().recording);
        byte[] bytes = Files.readAllBytes(file.toPath());
        byte[] expected = new byte[bytes.length];
        // The expected bytes repeat the server's 417-byte pattern from offset 0, with the last
        // copy cut short. For 3500 bytes, 8 full copies fill 3336 bytes and the last 164 come from
        // the pattern's start. The file must hold the stream bytes unchanged, beginning on a
        // pattern boundary.
        for (int i = 0; i < expected.length; i += 417) {
            byte[] frame = StubServer.pattern(417);
            System.arraycopy(frame, 0, expected, i, Math.min(417, expected.length - i));
        }
        assertArrayEquals(expected, bytes);
        assertTrue(file.getName().startsWith("North FM_"));

        running(My2.class);
        main.findViewById(R.id.btn_rp_stop).performClick();
        List<String> stopped = new ArrayList<>();
        // Drains every stopped-service Intent; only the last must be My2, so others may be stopped
        // before it.
        for (Intent i = shadowOf(main).getNextStoppedService(); i != null; i = shadowOf(main).getNextStoppedService()) stopped.add(i.getComponent().getClassName());
        assertEquals(My2.class.getName(), stopped.get(stopped.size() - 1));
        running();
        radio.destroy();
        waitFor("the bar to go", () -> bar.getVisibility() == View.GONE);

        // A fresh MainRC must list exactly one recording, named as the file, sized by
        // Utils.formatBytes, and opening the file's Uri on click.
        MainRC list = Robolectric.buildActivity(MainRC.class).setup().get();
        layout(list);
        assertEquals(Arrays.asList(file.getName()), texts(list.findViewById(R.id.channel), R.id.title));
        assertEquals(Utils.formatBytes(list, bytes.length), texts(list.findViewById(R.id.channel), R.id.size).get(0));
        card(list.findViewById(R.id.channel), file.getName()).performClick();
        assertEquals(Uri.fromFile(file), shadowOf(list).getNextStartedActivity().getData());
    }

    private StubServer.Received waitForRequest(String path) {
        waitFor("the request " + path, () -> !server.received(path).isEmpty());
        return server.received(path).get(0);
    }

    @Test
    public void recordingRefusals() {
        Channel channel = new Channel(5, 3, 1, "North FM", "Music", "Northland", "[\"a\"]", "r", "yes", "", 0, "");
        Intent record = new Intent(main, MyService3.class).putExtra("data", channel).putExtra("link", new com.callevex.tv.config.ConfigManager(main).getBaseUrl(false) + "stream/refusals.mp3");
        // No storage call has run yet, so without the permission the service starts MainRC instead
        // of recording.
        MyService3 refused = Robolectric.buildService(MyService3.class, record).create().startCommand(0, 1).get();
        assertEquals(MainRC.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        // Each refusal is checked as the latest toast: storage not mounted, zero free blocks, then
        // an empty link.
        storage(true, Environment.MEDIA_REMOVED, 1000);
        Robolectric.buildService(MyService3.class, record).create().startCommand(0, 1);
        assertEquals("SD card is not ready!", ShadowToast.getTextOfLatestToast());
        storage(true, Environment.MEDIA_MOUNTED, 0);
        Robolectric.buildService(MyService3.class, record).create().startCommand(0, 1);
        assertEquals("SD card does not have sufficient space!", ShadowToast.getTextOfLatestToast());
        storage(true, Environment.MEDIA_MOUNTED, 1000);
        Robolectric.buildService(MyService3.class, new Intent(record).putExtra("link", "")).create().startCommand(0, 1);
        assertEquals("Record failed, please try again.", ShadowToast.getTextOfLatestToast());
        ServiceController<MyService3> twice = Robolectric.buildService(MyService3.class, record).create().startCommand(0, 1);
        // A second command to the same instance while it records is refused.
        twice.startCommand(0, 2);
        assertEquals("Record already started!", ShadowToast.getTextOfLatestToast());
        // The server ends the stream after five seconds, and that ends the recording.
        waitFor("the end of the stream", () -> shadowOf(twice.get()).isStoppedBySelf());
        twice.destroy();

        // Built with no Intent and handed a null one directly, as when the system restarts a
        // service.
        MyService3 restarted = Robolectric.buildService(MyService3.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void radioStoppedBeforeItsLinkArrivesPlaysNothing() {
        // Destroyed right after its first command; two seconds later the server must still have
        // had no stream request.
        startRadio("NORTH FM").destroy();
        long end = System.currentTimeMillis() + 2000;
        waitFor("two seconds", () -> System.currentTimeMillis() > end);
        assertTrue(server.received("/stream/north-fm.mp3").isEmpty());

        My2 restarted = Robolectric.buildService(My2.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void radioStopsOnAFailedLookup() {
        // This test builds My2 by hand rather than through startRadio, after pick(1).
        card(main.findViewById(R.id.home), "SOUTH TALK").performClick();
        pick(1);
        Intent start = shadowOf(main).getNextStartedService();
        My2 radio = Robolectric.buildService(My2.class, start).create().startCommand(0, 1).get();
        waitFor("the stop", () -> shadowOf(radio).isStoppedBySelf());
        assertEquals(main.getString(R.string.no_data_found_tap), ShadowToast.getTextOfLatestToast());
    }
}
