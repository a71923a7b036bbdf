/*
 * Tests the app's start against the local server, counting the requests it receives. Robolectric
 * opens no activity itself, so each step builds the next activity from the Intent the previous one
 * started, taken from its shadow: tv, then Splash, then Main. Other tests cover a seeded cache, a
 * stopped server and the age of the cache. That age is kept in the "data" preferences under "u",
 * in seconds. The last test calls Main.buildRows directly on JSON.
 */
package com.callevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * The start, as a user sees it: tv hands over to Splash, Splash loads the data and opens Main, and
 * Main shows the data's rows on each tab. Run alone, it is the README's start command.
 */
public class StartTest extends AppTest {

    @Test
    public void startsFromTvThroughSplashToMain() {
        tv launcher = Robolectric.buildActivity(tv.class).setup().get();
        Intent toSplash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Splash.class.getName(), toSplash.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        Splash splash = Robolectric.buildActivity(Splash.class, toSplash).setup().get();
        // Splash loads the data asynchronously, so the test waits for it to finish.
        waitFor("Splash to open Main", splash::isFinishing);
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
        // Exactly one data request was made on the way to Main.
        assertEquals(1, server.received("/api/data").size());

        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, toMain).setup();
        Main main = controller.get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Row titles per tab in order; only the third tab's last row differs, Eastland instead of
        // Southland.
        String[][] expected = {
                {"Categories", "Countries", "Southland"},
                {"Categories", "Countries", "Southland"},
                {"Categories", "Countries", "Eastland"}};
        String[][] channels = {{"NORTH NEWS", "NORTH SPORTS", "SOUTH NEWS"}, {"NORTH FM", "SOUTH TALK"}, {"OLD MOVIE", "EAST SERIES"}};
        // Rows must match exactly and in order, while cards need only include the listed titles,
        // so a tab may show more.
        for (int t = 0; t < 3; t++) {
            tabs.getTabAt(t).select();
            layout(main);
            List<String> rows = texts(main.findViewById(R.id.home), R.id.itemTitle);
            List<String> shown = texts(main.findViewById(R.id.home), R.id.title);
            System.out.println("Tab " + tabs.getTabAt(t).getText() + ": rows " + rows + ", cards " + shown);
            assertEquals(Arrays.asList(expected[t]), rows);
            assertTrue(shown.containsAll(Arrays.asList(channels[t])));
        }
        assertEquals("Welcome to the stand-in server", texts(main.findViewById(R.id.home), R.id.itemNews).get(0));
    }

    @Test
    public void freshCacheOpensMainWithoutARequest() throws Exception {
        seedCache();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // With a fresh cache Splash finishes during setup itself, with no wait and no request.
        assertTrue(splash.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void serverDownWithoutCacheSaysSoAndStays() {
        server.stop();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TextView message = splash.findViewById(R.id.tv_msg);
        waitFor("the error", () -> message.getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.conn_error), message.getText().toString());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void cacheExpiresAfterTwoHoursAndAnOldOneIsKeptWhenTheLoadFails() throws Exception {
        seedCache();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
        // Stored in seconds: 7100 seconds old is under two hours (7200), so Splash finishes at
        // once; 7300 is past it.
        long now = System.currentTimeMillis() / 1000;
        prefs.edit().putLong("u", now - 7100).commit();
        Splash fresh = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(fresh.isFinishing());
        prefs.edit().putLong("u", now - 7300).commit();
        // With no active network the expired Splash shows no_conn yet still finishes and makes no
        // request, keeping the old cache.
        shadowOf((ConnectivityManager) fresh.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash expired = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(expired.getString(R.string.no_conn), ((TextView) expired.findViewById(R.id.tv_msg)).getText().toString());
        assertTrue(expired.isFinishing());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void rowsFollowTheHomeListAndEmptyOnesAreLeftOut() throws Exception {
        // For "t" the rows are A and C: B's only t channel has status hide, D is absent, and the
        // empty type 4 entry is left out. For "r" the rows are B, C and D. D carries category 9,
        // the only category of type r.
        JSONObject data = new JSONObject("{\"home\":[{\"type\":4,\"title\":\"\"},{\"type\":3,\"title\":\"A\",\"id\":1},"
                + "{\"type\":3,\"title\":\"B\",\"id\":2},{\"type\":5,\"title\":\"C\"},{\"type\":2,\"title\":\"D\"}],"
                + "\"country\":[{\"id\":1,\"title\":\"X\"}],\"categories\":[{\"id\":9,\"title\":\"K\",\"type\":\"r\"}],"
                + "\"channels\":[" + channel(1, "t", "yes") + "," + channel(2, "t", "hide") + "," + channel(2, "r", "yes") + "]}");
        List<Country> rows = Main.buildRows(data, "t");
        assertEquals(Arrays.asList("A", "C"), Arrays.asList(rows.get(0).getName(), rows.get(1).getName()));
        assertEquals(2, rows.size());
        // Row A holds only country 1's visible t channel.
        assertEquals(1, rows.get(0).getChannels().size());
        List<Country> radio = Main.buildRows(data, "r");
        assertEquals(Arrays.asList("B", "C", "D"), Arrays.asList(radio.get(0).getName(), radio.get(1).getName(), radio.get(2).getName()));
        assertEquals(9, radio.get(2).getCategories().get(0).getCategoryId());
    }

    /**
     * The country number serves as both the channel id and its cou_id.
     */
    private static String channel(int country, String type, String status) {
        return "{\"id\":" + country + ",\"cat_id\":1,\"cou_id\":" + country + ",\"title\":\"t\",\"cat_title\":\"c\",\"cou_title\":\"o\","
                + "\"quality\":\"[]\",\"type\":\"" + type + "\",\"status\":\"" + status + "\",\"logo\":\"\",\"views\":0}";
    }
}
