package au.edu.bravario.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Contact (job 16): the contact screen from the bottom bar, and each way to reach the library.
 */
public class ConnectTest extends LibraryTestCase {

    private ConnectActivity openConnect() {
        HomeActivity home = launch(HomeActivity.class, null);
        tap(home, "Contact");
        return follow(home, ConnectActivity.class);
    }

    /** Picks the dialog's item with this word, and returns what that started. */
    private Intent choose(ConnectActivity connect, String item) {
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
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent email = shadowOf(connect).getNextStartedActivity();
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
    }

    @Test
    public void directionsPickAnAddress() {
        ConnectActivity connect = openConnect();
        tap(connect, "Directions");
        Intent directions = choose(connect, "main");
        assertEquals("http://maps.google.com/maps?daddr=1%20University%20Avenue%2C%20Bravario", directions.getDataString());
    }

    @Test
    public void websiteAndSocialMediaOpen() {
        ConnectActivity connect = openConnect();
        tap(connect, "Library Website");
        assertEquals("https://library.example/", openedAddress(connect));
        tap(connect, "Social Media");
        assertEquals("https://www.youtube.com/user/ExampleLibrary", choose(connect, "YouTube").getDataString());
    }
}
