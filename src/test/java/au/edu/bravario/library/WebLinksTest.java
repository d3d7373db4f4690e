/*
 * Checks where the app's plain links lead. Each row of a table names a screen, the word on a
 * control and the address that the tap must open, and the home menus must start their own screens.
 * Further tests cover a new-titles shelf, the in-app browser loading its webURL, and Cross Search.
 * Cross Search must keep the signed-in patron's password out of the address and post it as form
 * data, which the PostingWebView shadow captures.
 */
package au.edu.bravario.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import ctaccountsmanager.CTAccountManager;
import ctaccountsmanager.CTPatronAccount;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web links (job 15): each button opens its address.
 */
public class WebLinksTest extends LibraryTestCase {

    @Test
    public void eachLinkOpensItsAddress() {
        // Each row holds the screen class, the control's word and the expected address. Each
        // screen is launched with no intent.
        Object[][] links = {
                {HomeActivity.class, "Find a PC", "https://library.example/computers/"},
                {HomeActivity.class, "Study Space", "https://bookings.library.example/rooms/"},
                {BookingsActivity.class, "Equipment", "https://bookings.library.example/equipment/"},
                {NewsEventsActivity.class, "News", "https://library.example/news/"},
                {NewsEventsActivity.class, "Upcoming Events", "http://events.example/calendar/library/"},
                {ServicesActivity.class, "Study Support", "https://library.example/study-support/"},
                {ServicesActivity.class, "Theses", "https://library.example/theses/"},
                {ServicesActivity.class, "Digital Scholarship", "https://library.example/digital-scholarship/"},
                {SearchMenuActivity.class, "Unit of Study", "https://readings.library.example/units/"},
                {SearchMenuActivity.class, "Cross Search", "https://discovery.example/search?#!/search"},
                {AccountMenuActivity.class, "Library Memberships", "https://library.example/memberships/"},
                {ConnectActivity.class, "Chat", "https://region-au.libanswers.com/chati.php?hash=YOUR_LIBANSWERS_HASH&referer_title=Ask%20Us%20Now%20-%20Ask%20Us%20Now"},
                {ConnectActivity.class, "Feedback", "https://library.example/contacts/feedback-form.html"},
        };
        for (Object[] link : links) {
            @SuppressWarnings("unchecked")
            Activity screen = launch((Class<Activity>) link[0], null);
            tap(screen, (String) link[1]);
            // The word is the assertion message, so a failure names the link.
            assertEquals(link[1].toString(), link[2], openedAddress(screen));
        }
    }

    @Test
    public void homeMenusOpenTheirScreens() {
        // The words and screens arrays run in parallel, index by index.
        String[] words = {"Bookings", "News and Events", "New Titles", "Services"};
        Class<?>[] screens = {BookingsActivity.class, NewsEventsActivity.class, NewsTitlesActivity.class, ServicesActivity.class};
        HomeActivity home = launch(HomeActivity.class, null);
        for (int i = 0; i < words.length; i++) {
            tap(home, words[i]);
            @SuppressWarnings("unchecked")
            Activity screen = follow(home, (Class<Activity>) screens[i]);
            assertEquals(screens[i], screen.getClass());
        }
    }

    @Test
    public void newTitlesListsOpenTheChosenShelf() {
        NewsTitlesActivity newTitles = launch(NewsTitlesActivity.class, null);
        tap(newTitles, "eBooks");
        // Item 0 is the first shelf in the dialog, and only the start of the address is checked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(openedAddress(newTitles).startsWith("https://newtitles.example/libraries/newtitles/newtitles.php?name=ebooks_"));
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void crossSearchSignsInWithThePasswordOutOfTheAddress() {
        CTPatronAccount jane = new CTPatronAccount();
        jane.username = "jsmi0042";
        jane.password = "river-stone";
        // The account is added to the shared CTAccountManager before the menu opens, so Cross
        // Search has a patron to sign in with.
        CTAccountManager.sharedInstance(RuntimeEnvironment.getApplication()).addAccount(jane);
        SearchMenuActivity menu = launch(SearchMenuActivity.class, null);
        tap(menu, "Cross Search");
        Intent intent = started(menu, BrowserActivity.class);
        // started returns the browser intent without launching it, so the address is checked
        // before any page loads.
        assertFalse(intent.getStringExtra("webURL").contains("river-stone"));
        BrowserActivity browser = launch(BrowserActivity.class, intent);
        // Because of the Config shadows above, the web view's shadow is a PostingWebView that
        // holds the posted body.
        PostingWebView webView = Shadow.extract(browser.findViewById(R.id.webView));
        assertEquals("user=jsmi0042&pass=river-stone", webView.postData);
        // The shadow's postUrl ends by loading the same address, so the last loaded address must
        // equal the intent's.
        assertEquals(intent.getStringExtra("webURL"), webView.getLastLoadedUrl());
    }

    /** Robolectric's web view, keeping what it was asked to post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Null until postUrl runs; the bytes are decoded with the platform's default charset.
         */
        String postData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postData = new String(data);
            // Calling loadUrl keeps ShadowWebView's record of the last loaded address, which the
            // test compares.
            loadUrl(url);
        }
    }

    @Test
    public void browserLoadsTheAddress() {
        // The browser gets its address directly in the webURL extra, with no screen before it.
        Intent intent = new Intent().putExtra("webURL", "https://library.example/news/");
        BrowserActivity browser = launch(BrowserActivity.class, intent);
        assertEquals("https://library.example/news/", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
