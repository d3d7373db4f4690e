package au.edu.bravario.library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsService;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import webservices.WebServicesStub;

/**
 * Runs the app under Robolectric against the web-services stand-in, which starts before the
 * application does and gets its data file back before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LibraryTestCase {
    /**
     * This is static, so one server serves every test class in the run.
     */
    static WebServicesStub webServices;

    @BeforeClass
    public static void startWebServices() throws IOException {
        // Only the first class to run starts the server; later classes reuse it, with the port
        // picked free by 0.
        if (webServices == null) {
            webServices = new WebServicesStub(new File("stubs/server/data.json"), 0);
        }
        // Robolectric starts the application per test, after @BeforeClass. The address is
        // therefore set before the app can read it.
        System.setProperty("webservices.url", webServices.url());
    }

    @Before
    public void reloadWebServices() throws IOException {
        // This drops every change the previous test made on the server, so tests do not depend on
        // their order.
        webServices.reload();
    }

    /** Like a device without a Custom Tabs browser: binding to one fails. */
    @Before
    public void haveNoCustomTabsBrowser() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
    }

    /** Runs the main looper, while the background requests finish, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // There are 500 rounds with 20 ms sleeps, so it gives up after about 10 seconds plus the
        // time spent idling.
        for (int i = 0; i < 500; i++) {
            // Idling runs the tasks that background work has posted to the main thread. Only then
            // is the condition checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting");
    }

    /** The dialog with that title, once it shows. */
    static AlertDialog waitForDialog(String title) {
        // String.valueOf turns a null title into "null" instead of throwing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so its views are laid out and
        // clickable.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent with which the activity started that screen, or null. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        // Idling first records the starts that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Intents before the match are consumed and lost, so a later call sees only what started
        // afterwards.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The address that the activity last opened, in the in-app browser or with a view intent. */
    static String openedAddress(Activity from) {
        String address = null;
        // Every started intent is consumed and the last address wins. Unlike started, this does
        // not idle the looper first.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            // The in-app browser intent is recognised by its "webURL" extra, whatever its action.
            if (intent.hasExtra("webURL")) {
                address = intent.getStringExtra("webURL");
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                address = intent.getDataString();
            }
        }
        return address;
    }

    /** Starts the screen that the activity asked for, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = started(from, screen);
        if (intent == null) {
            fail(screen.getSimpleName() + " did not start");
        }
        return launch(screen, intent);
    }

    /** Taps the control that shows this word. */
    static void tap(Activity activity, String word) {
        View view = find(activity.getWindow().getDecorView(), word);
        if (view == null) {
            fail("No control shows " + word);
        }
        view.performClick();
    }

    static View find(View view, String word) {
        // isShown skips hidden views that show the same word. The first match in depth-first order
        // wins.
        if (view instanceof TextView && word.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
