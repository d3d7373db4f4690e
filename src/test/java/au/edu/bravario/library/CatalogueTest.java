/*
 * Runs searches from home, the search menu and the search screen, then opens results, item details
 * and ISBN lookups. results waits for the list's adapter because answers arrive asynchronously,
 * and title reads CTSearchResult items straight from that adapter. Item details are launched with
 * a hand-built CTSearchResult in Gson JSON under ITEM, and shownDetails waits for the HTML loaded
 * into the WebView. An ISBN is either typed into the Enter ISBN dialog, whose field editText finds
 * by walking its views, or handed back by a scanner activity registered with Robolectric's package
 * manager.
 */
package au.edu.bravario.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.applidium.shutterbug.FetchableImageView;
import com.google.gson.Gson;

import ctsearchmanager.CTSearchResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The catalogue (jobs 3, 4, 5 and 7): quick search, the search screen, item details and ISBN.
 */
public class CatalogueTest extends LibraryTestCase {

    /**
     * Waits only until some adapter is set, not for a particular count or for a later search to
     * replace it.
     */
    private static ListView results(CTSearchCatalogActivity search) {
        ListView list = search.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String title(ListView list, int position) {
        // Casts the adapter item to CTSearchResult, so this works only on a list built from search
        // results.
        return ((CTSearchResult) list.getAdapter().getItem(position)).title;
    }

    @Test
    public void quickSearchShowsTheTermsResultsWithCovers() {
        HomeActivity home = launch(HomeActivity.class, null);
        type(home, R.id.txtSearchTerms, "marine biology");
        tap(home, "Search");
        // Marine biology gives three results; the first row's cover loads asynchronously, and a
        // bitmap width of 64 shows the fetched image is in place.
        ListView list = results(follow(home, CTSearchCatalogActivity.class));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Introduction to Marine Biology", title(list, 0));

        // getView builds a fresh row, so the wait watches that row's own FetchableImageView.
        FetchableImageView cover = list.getAdapter().getView(0, null, list).findViewById(R.id.coverImage);
        waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void searchMenuTermsAndMaterialsNarrowTheSearch() {
        SearchMenuActivity menu = launch(SearchMenuActivity.class, null);
        type(menu, R.id.txtSearchTerms, "coral");
        tap(menu, "Search");
        ListView list = results(follow(menu, CTSearchCatalogActivity.class));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Coral Reefs", title(list, 0));

        // buttons and found are parallel: each material button opens a search screen limited to
        // that material, where marine returns the single title at the same index.
        String[] buttons = {"Articles", "eBooks"};
        String[] found = {"Currents and Tides in Marine Biology", "Marine Biology Online"};
        for (int i = 0; i < buttons.length; i++) {
            tap(menu, buttons[i]);
            CTSearchCatalogActivity search = follow(menu, CTSearchCatalogActivity.class);
            type(search, R.id.txtSearchTerms, "marine");
            tap(search, "Search");
            list = results(search);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(found[i], title(list, 0));
        }
    }

    @Test
    public void tappingAResultOpensTheArticleOrTheItemDetails() {
        // With MATERIAL empty, marine gives a list whose third entry is an article that opens its
        // web address and whose first is a catalogue item that opens details.
        Intent intent = new Intent().putExtra("searchterm", "marine").putExtra("MATERIAL", "");
        CTSearchCatalogActivity search = launch(CTSearchCatalogActivity.class, intent);
        ListView list = results(search);
        shadowOf(list).performItemClick(2);
        assertEquals("https://articles.library.example/a3001", openedAddress(search));
        shadowOf(list).performItemClick(0);
        CTItemDetailsActivity details = follow(search, CTItemDetailsActivity.class);
        assertEquals("Introduction to Marine Biology", details.displayItem.title);
    }

    @Test
    public void emptyTermsNoResultsAndErrorsAreSaidAndKeepTheList() {
        // All three entry points refuse empty terms; later, a search with no results shows its
        // dialog but leaves the earlier Coral Reefs list in place.
        HomeActivity home = launch(HomeActivity.class, null);
        tap(home, "Search");
        waitForDialog("Invalid Search Terms");
        tap(launch(SearchMenuActivity.class, null), "Search");
        waitForDialog("Invalid Search Terms");

        CTSearchCatalogActivity search = launch(CTSearchCatalogActivity.class, null);
        tap(search, "Search");
        waitForDialog("No Search Terms");
        type(search, R.id.txtSearchTerms, "coral");
        tap(search, "Search");
        ListView list = results(search);
        type(search, R.id.txtSearchTerms, "volcanoes");
        tap(search, "Search");
        waitForDialog("No Results");
        assertEquals("Coral Reefs", title(list, 0));

        // A local port makes the search request fail so Error shows; the finally block restores
        // the webServices address for the tests that follow.
        System.setProperty("webservices.url", "http://127.0.0.1:1/");
        try {
            tap(search, "Search");
            waitForDialog("Error");
        } finally {
            System.setProperty("webservices.url", webServices.url());
        }
    }

    private static CTItemDetailsActivity details(String recordId, String title, boolean digital, boolean requestable) {
        // Only the fields set here reach the details screen; the other CTSearchResult fields keep
        // their defaults.
        CTSearchResult item = new CTSearchResult();
        item.recordId = recordId;
        item.title = title;
        item.isDigital = digital;
        item.isRequestable = requestable;
        return launch(CTItemDetailsActivity.class, new Intent().putExtra("ITEM", new Gson().toJson(item)));
    }

    private static String shownDetails(CTItemDetailsActivity details) {
        WebView webView = details.findViewById(R.id.webView);
        // The HTML is loaded into the WebView only after the record is fetched, hence the wait for
        // the last loadDataWithBaseURL call.
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void itemDetailsShowTheRecordAndOfferRequest() {
        // A physical, requestable item hides the online link, and Request with no stored account
        // offers setup through the positive button.
        CTItemDetailsActivity details = details("b1002", "Introduction to Marine Biology", false, true);
        String html = shownDetails(details);
        assertTrue(html.contains("<h2>Introduction to Marine Biology</h2>"));
        assertTrue(html.contains("Copies available: 0 of 1"));
        assertEquals(View.GONE, details.findViewById(R.id.layoutViewOnline).getVisibility());

        tap(details, "Request");
        AlertDialog offer = waitForDialog("No Accounts Configured");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(details, CTAccountSetupActivity.class);
    }

    @Test
    public void digitalItemsOpenTheLinkOfTheirDetails() {
        // A digital item that cannot be requested hides Request and opens its link from the
        // details.
        CTItemDetailsActivity details = details("e2001", "Marine Biology Online", true, false);
        shownDetails(details);
        assertEquals(View.GONE, details.findViewById(R.id.layoutRequest).getVisibility());
        tap(details, "View Online");
        assertEquals("https://ebooks.library.example/e2001", openedAddress(details));
    }

    private static void enterISBN(Activity screen, String isbn) {
        tap(screen, "Scan ISBN");
        AlertDialog dialog = waitForDialog("Enter ISBN");
        editText(dialog.getWindow().getDecorView()).setText(isbn);
        // A typed ISBN goes through the dialog's negative button; the scan path uses the positive
        // one.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null if there is none;
     * the loop condition stops at views that are not groups.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void typedISBNOpensTheItemDetails() {
        HomeActivity home = launch(HomeActivity.class, null);
        // The catalogue knows this 13-digit ISBN, and because the lookup is asynchronous the test
        // waits for details to start.
        enterISBN(home, "9780140000042");
        waitFor(() -> started(home, CTItemDetailsActivity.class) != null);
    }

    @Test
    public void unknownISBNIsNotFound() {
        HomeActivity home = launch(HomeActivity.class, null);
        enterISBN(home, "9999999999");
        // The not-found message repeats the ISBN exactly as it was typed.
        assertEquals("No item with ISBN 9999999999 is in the catalogue.", message(waitForDialog("Item not found")));
    }

    @Test
    public void scannedISBNOpensTheItemDetails() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Gives the device a camera and registers an activity for the scanner's SCAN action with
        // the default category, so home offers scanning and its intent resolves.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(packageManager).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);

        HomeActivity home = launch(HomeActivity.class, null);
        tap(home, "Scan ISBN");
        waitForDialog("Scan ISBN").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the scan intent has
        // started before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        // Drains every started intent and keeps the last SCAN one, skipping any others started
        // along the way.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            if ("com.google.zxing.client.android.SCAN".equals(next.getAction())) {
                started = next;
            }
        }
        // The scan result comes back with hyphens, so home must accept the ISBN in that form.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "978-0-14-000005-9"));
        // A one-element array lets the lambda store the intent it finds, since lambdas capture
        // only effectively final locals.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = started(home, CTItemDetailsActivity.class)) != null);
        assertEquals("Organic Chemistry Basics", new Gson().fromJson(opened[0].getStringExtra("ITEM"), CTSearchResult.class).title);
        // Home stays open after the scan opens the details.
        assertFalse(home.isFinishing());
    }
}
