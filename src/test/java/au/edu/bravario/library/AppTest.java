/*
 * Launches activities directly and asserts on their views, on what they start and on the toast
 * they raise. Covers the first-run setup offer, the permission warning, the shared title and bar
 * colours, and screens that need no account or search.
 */
package au.edu.bravario.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, look and the screens that stand alone (jobs 1, 2 and 18).
 */
public class AppTest extends LibraryTestCase {

    @Test
    public void launcherOpensHomeAndOffersSetupOnceOnFirstRun() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        HomeActivity home = launch(HomeActivity.class, launcher);

        CTAccountSetupActivity setup = follow(home, CTAccountSetupActivity.class);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.txtSkip).getVisibility());
        tap(setup, "Skip");
        assertTrue(setup.isFinishing());

        HomeActivity again = launch(HomeActivity.class, launcher);
        assertNull(started(again, CTAccountSetupActivity.class));
    }

    @Test
    public void refusedPermissionsShowTheToast() {
        HomeActivity home = launch(HomeActivity.class, null);
        // Home asks for permissions as soon as it starts.
        assertNotNull(shadowOf(home).getLastRequestedPermission());
        // Reports the first of the two PERMISSIONS as denied, which is enough to raise the warning
        // toast.
        home.onRequestPermissionsResult(1, home.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed certain permissions."));
    }

    @Test
    public void everyScreenShowsTheInterfaceColoursAndItsName() {
        // screens and names are parallel arrays, pairing index i with its expected title, so both
        // must keep the same length and order.
        Class<?>[] screens = {HomeActivity.class, ServicesActivity.class, NewsEventsActivity.class,
                NewsTitlesActivity.class, BookingsActivity.class, LibrariesActivity.class};
        String[] names = {"HOME", "SERVICES", "NEWS AND EVENTS", "NEW TITLES", "BOOKINGS", "OUR LIBRARIES"};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = launch((Class<Activity>) screens[i], null);
            TextView title = screen.findViewById(R.id.lblTopTitle);
            assertEquals(names[i], title.getText().toString());
            assertEquals(Color.WHITE, title.getCurrentTextColor());
            // The top and bottom bars share rgb(0, 51, 102) on every screen, with white title
            // text.
            assertEquals(Color.rgb(0, 51, 102), ((ColorDrawable) screen.findViewById(R.id.topNavBar).getBackground()).getColor());
            assertEquals(Color.rgb(0, 51, 102), ((ColorDrawable) screen.findViewById(R.id.bottomToolbar).getBackground()).getColor());
            assertNotNull(((ImageView) screen.findViewById(R.id.imgBanner)).getDrawable());
        }
    }

    @Test
    public void standAloneScreensOpen() {
        Activity main = launch(MainActivity.class, null);
        // Loans is searched for anywhere in the view tree, not by id.
        assertNotNull(find(main.getWindow().getDecorView(), "Loans"));
        Activity searchMenu = launch(SearchMenuActivity.class, null);
        assertEquals("SEARCH CATALOGUE", ((TextView) searchMenu.findViewById(R.id.lblTopTitle)).getText().toString());
        // For the libraries screen, the test checks only that it stays open.
        assertFalse(launch(LibrariesActivity.class, null).isFinishing());
    }
}
