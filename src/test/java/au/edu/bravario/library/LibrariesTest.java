/*
 * Checks the libraries list built from the downloaded branches.json: its count, the law branch's
 * name and today's hours, and the row's hours label. It also checks the row's address, ask-us and
 * tour links, the visibility of the variation label, and that the list still fills under a German
 * default locale. A second test checks that Libraries on the home screen opens the locations site
 * rather than this list.
 */
package au.edu.bravario.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The libraries (job 14): the branches downloaded at start, with today's hours and their links.
 */
public class LibrariesTest extends LibraryTestCase {

    @Test
    public void librariesShowTheDownloadedBranchesWithTodaysHours() {
        File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "branches.json");
        // The screen is launched only after the background download has written this file, with
        // waitFor idling the main looper until then.
        waitFor(downloaded::exists);
        LibrariesActivity libraries = launch(LibrariesActivity.class, null);
        ListView list = libraries.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());

        CTLibraries law = (CTLibraries) list.getAdapter().getItem(2);
        assertEquals("Law Library", law.name);
        // The day name is formatted in the current default locale, before the switch to Germany
        // below. On a Sunday the branch is expected to show Closed.
        String today = new SimpleDateFormat("EEEE").format(new Date());
        assertEquals(today.equals("Sunday") ? "Closed" : "8am - 9pm", law.hours);

        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Hours Today: " + law.hours, ((TextView) row.findViewById(R.id.tvHours)).getText().toString());
        row.findViewById(R.id.ll_address).performClick();
        // This map address encodes spaces as + and keeps the comma, unlike the %20 form used on
        // the contact screen.
        assertEquals("http://maps.google.com/?saddr&daddr=9+Justice+Lane,+Bravario&directionsmode=driving", openedAddress(libraries));
        row.findViewById(R.id.ll_askusnow).performClick();
        assertEquals("https://library.example/ask/", openedAddress(libraries));
        row.findViewById(R.id.ll_virtualtour).performClick();
        assertEquals("https://library.example/tour/law/", openedAddress(libraries));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvVariation).getVisibility());
        // Passing row back as the view to reuse checks that the first branch, which has no
        // variation, hides the label that the law row showed.
        assertEquals(View.GONE, list.getAdapter().getView(0, row, list).findViewById(R.id.tvVariation).getVisibility());

        Locale locale = Locale.getDefault();
        // Day names differ in German, yet all three branches must still be listed. The finally
        // block restores the locale so later tests run with the original.
        Locale.setDefault(Locale.GERMANY);
        try {
            ListView german = launch(LibrariesActivity.class, null).findViewById(R.id.listView);
            assertEquals(3, german.getAdapter().getCount());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void homeLibrariesOpensTheLocationsSite() {
        HomeActivity home = launch(HomeActivity.class, null);
        tap(home, "Libraries");
        assertEquals(Uri.parse("https://library.example/locations/").toString(), openedAddress(home));
    }
}
