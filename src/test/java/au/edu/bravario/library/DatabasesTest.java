/*
 * Opens A to Z Databases from the home screen and checks the list's count and its second title. It
 * then checks that tapping that row starts the in-app browser with the database's address in the
 * webURL extra.
 */
package au.edu.bravario.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

/**
 * A to Z databases (job 17): the list from databases.json; a tap opens the database.
 */
public class DatabasesTest extends LibraryTestCase {

    @Test
    public void databasesListAndOpenInTheBrowser() {
        HomeActivity home = launch(HomeActivity.class, null);
        tap(home, "A to Z Databases");
        DatabasesActivity databases = follow(home, DatabasesActivity.class);
        ListView list = databases.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Law Reports Online", list.getAdapter().getItem(1));

        // Position 1 is the row whose title is asserted above.
        shadowOf(list).performItemClick(1);
        BrowserActivity browser = follow(databases, BrowserActivity.class);
        assertEquals("https://databases.library.example/law-reports/", browser.getIntent().getStringExtra("webURL"));
    }
}
