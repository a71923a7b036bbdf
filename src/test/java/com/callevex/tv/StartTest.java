package com.callevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        waitFor("Splash to open Main", splash::isFinishing);
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
        assertEquals(1, server.received("/api/data").size());

        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, toMain).setup();
        Main main = controller.get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        String[][] expected = {
                {"Categories", "Countries", "Southland"},
                {"Categories", "Countries", "Southland"},
                {"Categories", "Countries", "Eastland"}};
        String[][] channels = {{"NORTH NEWS", "NORTH SPORTS", "SOUTH NEWS"}, {"NORTH FM", "SOUTH TALK"}, {"OLD MOVIE", "EAST SERIES"}};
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
}
