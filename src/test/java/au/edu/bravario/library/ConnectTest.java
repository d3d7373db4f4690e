/*
 * Drives the contact screen, reached by tapping Contact on the home screen, and checks the intent
 * behind each control. That covers the contact options dialog with its text and email items, the
 * phone and address pickers, the website and the social links, and the toast shown when no phone
 * app resolves. openConnectWith rewrites library.json in the files directory before the screen
 * opens, so the screen sees a changed entry for the first library.
 */
package au.edu.bravario.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import ctutilities.CTConfigurationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Contact (job 16): the contact screen from the bottom bar, and each way to reach the library.
 */
public class ConnectTest extends LibraryTestCase {

    private ConnectActivity openConnect() {
        HomeActivity home = launch(HomeActivity.class, null);
        tap(home, "Contact");
        return follow(home, ConnectActivity.class);
    }

    /** Opens the contact screen after a library.json download that gives the library this entry. */
    private ConnectActivity openConnectWith(String key, JSONObject value) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The current configuration is read through CTConfigurationManager and changed in place.
        // Only the first library's entry is replaced, and the whole object is written back under
        // the same name.
        JSONObject configuration = new CTConfigurationManager(context).JSONConfigurationFileAsObject("library.json");
        configuration.getJSONArray("libraries").getJSONObject(0).put(key, value);
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "library.json"))) {
            out.write(configuration.toString().getBytes("UTF-8"));
        }
        return openConnect();
    }

    /** Picks the dialog's item with this word, and returns what that started. */
    private Intent choose(ConnectActivity connect, String item) {
        // Takes the newest dialog, so this must run after the tap that opened it; indexOf turns
        // the word into the position that clickOnItem needs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(items.indexOf(item));
        return shadowOf(connect).getNextStartedActivity();
    }

    @Test
    public void contactOptionsCallEmailAndText() {
        ConnectActivity connect = openConnect();
        tap(connect, "Contact Options");
        assertEquals(Arrays.asList("Call Us", "Email Us", "Text Us"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        Intent text = choose(connect, "Text Us");
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:0400111222", text.getDataString());
        assertEquals("LIBRARY", text.getStringExtra("sms_body"));

        tap(connect, "Contact Options");
        // Item 1 is Email Us, in the order asserted above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent email = shadowOf(connect).getNextStartedActivity();
        // The started intent is a chooser that wraps the mail intent in its EXTRA_INTENT extra, so
        // the recipient is read from the inner intent.
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("library@library.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void dialPicksAPhoneNumber() {
        ConnectActivity connect = openConnect();
        tap(connect, "Call Us");
        Intent dial = choose(connect, "science");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://0290002000", dial.getDataString());

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no installed app resolves, so dialling now ends in the no-phone-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(connect, "Call Us");
        choose(connect, "science");
        assertEquals("You have no phone app installed or configured.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directionsPickAnAddress() {
        ConnectActivity connect = openConnect();
        tap(connect, "Directions");
        Intent directions = choose(connect, "main");
        // Spaces and the comma in the street address are percent-encoded, as %20 and %2C.
        assertEquals("http://maps.google.com/maps?daddr=1%20University%20Avenue%2C%20Bravario", directions.getDataString());
    }

    @Test
    public void theOnlyAddressAndAHyphenatedEmailAreUsedAsGiven() throws Exception {
        ConnectActivity connect = openConnectWith("addresses", new JSONObject().put("city", "2 Harbour Street, Bravario"));
        // With a single address no choice dialog appears, so the tap itself starts the map intent.
        tap(connect, "Directions");
        assertEquals("http://maps.google.com/maps?daddr=2%20Harbour%20Street%2C%20Bravario", shadowOf(connect).getNextStartedActivity().getDataString());

        connect = openConnectWith("emails", new JSONObject().put("main", "ask-us@library.example"));
        tap(connect, "Contact Options");
        Intent mail = choose(connect, "Email Us").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ask-us@library.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void websiteAndSocialMediaOpen() {
        ConnectActivity connect = openConnect();
        tap(connect, "Library Website");
        // openedAddress drains every started intent and keeps the last address, taken from a
        // webURL extra or from a view intent's data.
        assertEquals("https://library.example/", openedAddress(connect));
        tap(connect, "Social Media");
        assertEquals("https://www.youtube.com/user/ExampleLibrary", choose(connect, "YouTube").getDataString());
    }
}
