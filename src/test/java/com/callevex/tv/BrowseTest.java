/*
 * Drives the browse screens on data from a cache seeded with the StubServer's data. Main opens
 * Categories from a category card and Countries from a country row's more button. MainS filters
 * channels by a typed query, its spinners and its tabs. A long press on any channel card opens the
 * favourite and report options. Each test starts from the same seeded cache and a freshly built
 * Main, so every screen lists the same channels. The report tests then check the requests the
 * server recorded and the latest toast.
 */
package com.callevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Categories, Countries and MainS, with favourites and reports, on the stand-in data. */
public class BrowseTest extends AppTest {
    /**
     * Main activity built and laid out before each test; the tests click its cards to start the
     * other screens.
     */
    private Main main;

    @Before
    public void openMain() throws Exception {
        // The cache is written before Main is built, so the activity already has the server's data
        // when it is created.
        seedCache();
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Laying out on the tall screen binds every row, so card() can also find titles far down
        // the list.
        layout(main);
    }

    /**
     * Titles of the visible channel rows on a screen. The screen is laid out again first, so a
     * filter change is bound before the titles are read.
     */
    private List<String> channels(View screen) {
        layout((android.app.Activity) screen.getContext());
        return texts(screen.findViewById(R.id.channel), R.id.title);
    }

    @Test
    public void categoryScreenFiltersByCountryAndQuality() {
        // Robolectric only records started activities, so the recorded intent is replayed into a
        // new Categories activity.
        card(main.findViewById(R.id.home), "NEWS").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Categories categories = Robolectric.buildActivity(Categories.class, intent).setup().get();
        View screen = categories.findViewById(android.R.id.content);
        assertEquals(Arrays.asList("NORTH NEWS", "SOUTH NEWS"), channels(screen));
        Spinner country = categories.findViewById(R.id.spinnerC);
        // The country spinner holds "All (Country)" and two countries, three entries in all;
        // position 2 keeps only the southern channel.
        assertEquals("All (Country)", country.getAdapter().getItem(0));
        assertEquals(3, country.getAdapter().getCount());
        categories.onItemSelected(country, null, 2, 2);
        assertEquals(Arrays.asList("SOUTH NEWS"), channels(screen));
        // The country goes back to All first, so only the quality filter applies; quality position
        // 1 keeps just NORTH NEWS.
        categories.onItemSelected(country, null, 0, 0);
        categories.onItemSelected(categories.findViewById(R.id.spinnerQ), null, 1, 1);
        assertEquals(Arrays.asList("NORTH NEWS"), channels(screen));
        // Quality position 3 matches no channel, so the tv_msg view shows.
        categories.onItemSelected(categories.findViewById(R.id.spinnerQ), null, 3, 3);
        assertEquals(View.VISIBLE, categories.findViewById(R.id.tv_msg).getVisibility());

        // Switching to SPORTS keeps the quality filter until it is reset to position 0.
        card(screen.findViewById(R.id.category), "SPORTS").performClick();
        categories.onItemSelected(categories.findViewById(R.id.spinnerQ), null, 0, 0);
        assertEquals(Arrays.asList("NORTH SPORTS"), channels(screen));

        // A country that the new category leaves out gives way to "All".
        card(screen.findViewById(R.id.category), "NEWS").performClick();
        // Here the country is chosen through the spinner itself, not by calling the listener
        // directly.
        country.setSelection(2);
        assertEquals(Arrays.asList("SOUTH NEWS"), channels(screen));
        // SPORTS has only the northern channel, so the southern choice cannot stay and the spinner
        // falls back to All.
        card(screen.findViewById(R.id.category), "SPORTS").performClick();
        assertEquals(Arrays.asList("NORTH SPORTS"), channels(screen));
        assertEquals("All (Country)", country.getSelectedItem());
    }

    @Test
    public void countryScreenFromMoreAndStrip() {
        // The row holding the Southland heading is two parents above the heading's text view; the
        // row's more button opens Countries for that country.
        View row = (View) find(main.findViewById(R.id.home), "Southland").getParent().getParent();
        row.findViewById(R.id.btn_more).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Countries countries = Robolectric.buildActivity(Countries.class, intent).setup().get();
        View screen = countries.findViewById(android.R.id.content);
        assertEquals(Arrays.asList("SOUTH NEWS"), channels(screen));
        // Only the current country's card shows its indicator; the others keep it INVISIBLE.
        assertEquals(View.VISIBLE, card(screen.findViewById(R.id.category), "SOUTHLAND").findViewById(R.id.indicator).getVisibility());
        assertEquals(View.INVISIBLE, card(screen.findViewById(R.id.category), "EASTLAND").findViewById(R.id.indicator).getVisibility());

        // Choosing NORTHLAND in the strip reloads the list with that country's two channels.
        card(screen.findViewById(R.id.category), "NORTHLAND").performClick();
        assertEquals(Arrays.asList("NORTH NEWS", "NORTH SPORTS"), channels(screen));
        Spinner category = countries.findViewById(R.id.spinnerC);
        // The category spinner lists All, then only the categories that the current country has.
        assertEquals(Arrays.asList("All (Category)", "News", "Sports"), Arrays.asList(category.getAdapter().getItem(0), category.getAdapter().getItem(1), category.getAdapter().getItem(2)));
        countries.onItemSelected(category, null, 2, 2);
        assertEquals(Arrays.asList("NORTH SPORTS"), channels(screen));
        // A category that the quality or the new country leaves out gives way to "All".
        countries.onItemSelected(countries.findViewById(R.id.spinnerQ), null, 1, 1);
        // Quality position 1 leaves only NORTH NEWS, so the Sports choice cannot stay and the
        // spinner falls back to All.
        assertEquals(Arrays.asList("NORTH NEWS"), channels(screen));
        assertEquals("All (Category)", category.getSelectedItem());
        countries.onItemSelected(countries.findViewById(R.id.spinnerQ), null, 0, 0);
        category.setSelection(2);
        assertEquals(Arrays.asList("NORTH SPORTS"), channels(screen));
        // SOUTHLAND has no Sports channel, so changing country also resets the category to All.
        card(screen.findViewById(R.id.category), "SOUTHLAND").performClick();
        assertEquals(Arrays.asList("SOUTH NEWS"), channels(screen));
        assertEquals("All (Category)", category.getSelectedItem());
    }

    @Test
    public void searchMatchesTitleOrDescriptionAndHdxListsHidden() {
        // MainS starts with no intent; the query is typed into the SearchView of its toolbar menu.
        MainS search = Robolectric.buildActivity(MainS.class).setup().get();
        View screen = search.findViewById(android.R.id.content);
        androidx.appcompat.widget.SearchView query = (androidx.appcompat.widget.SearchView)
                ((androidx.appcompat.widget.Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // The lower-case query finds both channels whose titles the report test sends in mixed
        // case, such as South News, so the match ignores case.
        query.setQuery("north", false);
        assertEquals(Arrays.asList("NORTH NEWS", "NORTH SPORTS"), channels(screen));
        Spinner category = search.findViewById(R.id.spinnerCat);
        // For the northern results the spinner holds All plus two categories.
        assertEquals(3, category.getAdapter().getCount());
        search.onItemSelected(category, null, 2, 2);
        assertEquals(Arrays.asList("NORTH SPORTS"), channels(screen));
        // The southern results have no Sports channel, so the category resets to All.
        query.setQuery("south", false);
        assertEquals(Arrays.asList("SOUTH NEWS"), channels(screen));
        assertEquals("All (Category)", category.getSelectedItem());
        search.onItemSelected(category, null, 0, 0);
        query.setQuery("news", false);
        assertEquals(Arrays.asList("NORTH NEWS", "SOUTH NEWS"), channels(screen));
        // The news results span one category but two countries: two category entries and three
        // country entries, each counting All.
        assertEquals(2, category.getAdapter().getCount());
        assertEquals(3, ((Spinner) search.findViewById(R.id.spinnerCou)).getAdapter().getCount());
        // The HDX query returns HIDDEN FEED, which none of the other queries here lists.
        query.setQuery("HDX", false);
        assertEquals(Arrays.asList("HIDDEN FEED"), channels(screen));
        query.setQuery("CLASSIC", false);
        ((com.google.android.material.tabs.TabLayout) search.findViewById(R.id.tabLayout)).getTabAt(2).select();
        assertEquals(Arrays.asList("OLD MOVIE"), channels(screen));
    }

    @Test
    public void favouriteFollowsTheHeartAndSurvivesRestart() {
        View home = main.findViewById(R.id.home);
        // The long press opens an options list whose first entry adds the channel to favourites.
        card(home, "SOUTH NEWS").performLongClick();
        assertEquals(main.getString(R.string.add_favr_opt), dialog().getListView().getAdapter().getItem(0));
        pick(0);
        assertEquals(main.getString(R.string.add_favr), ShadowToast.getTextOfLatestToast());
        // A new Main reads the favourites back, so the favInd marker shows after a restart.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        layout(again);
        assertEquals(View.VISIBLE, card(again.findViewById(R.id.home), "SOUTH NEWS").findViewById(R.id.favInd).getVisibility());
        // The same first entry now removes the favourite, and favInd is GONE after relayout.
        card(again.findViewById(R.id.home), "SOUTH NEWS").performLongClick();
        pick(0);
        layout(again);
        assertEquals(View.GONE, card(again.findViewById(R.id.home), "SOUTH NEWS").findViewById(R.id.favInd).getVisibility());
    }

    @Test
    public void reportSendsEncodedFieldsWithTheUserId() {
        // The stored user id is sent as user_id with the report.
        PlayerPrefs.putStringPref(main, "user_id", "u7");
        card(main.findViewById(R.id.home), "SOUTH NEWS").performLongClick();
        // Entry 1 of the options list opens the report form.
        pick(1);
        AlertDialog form = dialog();
        Spinner quality = form.findViewById(R.id.spinner);
        // The quality spinner shows because this channel has link names; position 2 is sent as
        // "Link 3".
        assertEquals(View.VISIBLE, quality.getVisibility());
        quality.setSelection(2);
        ((EditText) form.findViewById(R.id.InputDialog)).setText("No sound & echo");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the report", () -> !server.received("/api/report").isEmpty());
        // The fields are form-encoded: spaces become + and & becomes %26. "No sound & echo"
        // therefore arrives as No+sound+%26+echo and cannot split the query.
        assertEquals("/api/report?user_id=u7&ch_id=3&ch_title=South+News&quality=Link+3&message=No+sound+%26+echo",
                server.received("/api/report").get(0).path);
        // The answer arrives after a network round trip, so the toast is polled.
        waitFor("the answer", () -> "Report on \"South News\" received.".equals(ShadowToast.getTextOfLatestToast()));

        // With no active network NetworkUtils reports offline, and the report is refused with the
        // no_conn toast.
        shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        layout(main);
        card(main.findViewById(R.id.home), "SOUTH NEWS").performLongClick();
        pick(1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the no-connection toast", () -> main.getString(R.string.no_conn).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportOfAChannelWithoutLinkNamesSendsNoQuality() {
        android.content.SharedPreferences prefs = main.getSharedPreferences("data", 0);
        // In the cache the link names sit as a JSON string inside the data, so the pattern must
        // match the backslash-escaped quotes. Replacing the list with [] leaves the channel
        // without link names. If the cache format changes, the replace silently does nothing.
        prefs.edit().putString("cache", prefs.getString("cache", "").replace("[\\\"Link 1\\\",\\\"Link 2\\\",\\\"Link 3\\\"]", "[]")).commit();
        // A new Main is built so the edited cache is read.
        Main home = Robolectric.buildActivity(Main.class).setup().get();
        layout(home);
        card(home.findViewById(R.id.home), "SOUTH NEWS").performLongClick();
        // The same report is sent from Main, Categories, Countries and MainS, four screens with
        // separate long-press handling.
        sendReport();
        card(home.findViewById(R.id.home), "NEWS").performClick();
        Categories categories = Robolectric.buildActivity(Categories.class, shadowOf(home).getNextStartedActivity()).setup().get();
        layout(categories);
        card(categories.findViewById(R.id.channel), "SOUTH NEWS").performLongClick();
        sendReport();
        layout(home);
        View row = (View) find(home.findViewById(R.id.home), "Southland").getParent().getParent();
        row.findViewById(R.id.btn_more).performClick();
        Countries countries = Robolectric.buildActivity(Countries.class, shadowOf(home).getNextStartedActivity()).setup().get();
        layout(countries);
        card(countries.findViewById(R.id.channel), "SOUTH NEWS").performLongClick();
        sendReport();
        MainS search = Robolectric.buildActivity(MainS.class).setup().get();
        layout(search);
        card(search.findViewById(R.id.channel), "SOUTH NEWS").performLongClick();
        sendReport();
        // Each of the four reports must end with an empty quality and the typed message.
        waitFor("four reports", () -> server.received("/api/report").size() == 4);
        for (int i = 0; i < 4; i++) {
            assertTrue(server.received("/api/report").get(i).path.endsWith("&ch_id=3&ch_title=South+News&quality=&message=gone"));
        }
    }

    /**
     * Expects the long-press options list to be the latest dialog: picks the report entry, types
     * "gone" and sends.
     */
    private void sendReport() {
        pick(1);
        ((EditText) dialog().findViewById(R.id.InputDialog)).setText("gone");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void tapOnSeveralLinksOffersTheLinkChooser() {
        // NORTH SPORTS has two links, so a tap opens a chooser listing HD then SD instead of
        // playing.
        card(main.findViewById(R.id.home), "NORTH SPORTS").performClick();
        AlertDialog chooser = dialog();
        assertEquals("HD", chooser.getListView().getAdapter().getItem(0));
        assertEquals("SD", chooser.getListView().getAdapter().getItem(1));
    }
}
