/*
 * Shows the new-titles screen and turns each of its two buttons into a picker of lists. onCreate
 * fills the shared activity_main frame with the new-titles layout and sends a tracker screen view.
 * onResume logs a Firebase screen view each time the screen returns. onPrintBooks and onEbooks
 * each build a label-to-URL map and show its labels in an AlertDialog. When a row is tapped,
 * BrowserActivity opens at the matching URL through the webURL extra, and each press rebuilds its
 * map from scratch.
 */
package au.edu.bravario.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;
import java.util.Map;

public class NewsTitlesActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set first, because findViewById can only find the includeLayout stub
        // once activity_main is the content view.
        setContentView(R.layout.activity_main);

        ViewStub stub = findViewById(R.id.includeLayout);
        // setLayoutResource has to come before inflate, and inflate swaps the stub out for
        // layout_newtitles, so this stub reference cannot be inflated a second time.
        stub.setLayoutResource(R.layout.layout_newtitles);
        stub.inflate();

        // Assigned before super.onCreate, so any use of screenName inside the base class's
        // onCreate already reads this value.
        screenName = "NEW TITLES";
        super.onCreate(savedInstanceState);


        // mTracker is inherited from CTBaseActivity. This classic hit is sent once per creation,
        // while onResume's Firebase event fires on every return to the screen, so the two counts
        // can differ.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume on each resume, including coming back from BrowserActivity,
        // and logs screen_view with a fixed name and class.
        Bundle params = new Bundle();
        params.putString("screen_name", "New Titles");
        params.putString("screen_class", "New Titles");
        mFirebaseAnalytics.logEvent("screen_view", params);
    }

    /**
     * Print Books button pressed
     */
    public void onPrintBooks(View v) {

        // Logged before the dialog is built, so a press counts as an interaction even when the
        // user then closes the list without choosing.
        Bundle params = new Bundle();
        params.putString("button_name", "Print Books");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // Maps each label shown to the user to the page BrowserActivity will load. Labels must be
        // unique: a repeated put would replace the earlier URL and leave only one row.
        Map<String, String> listLinks = new HashMap<String, String>();
        listLinks.put("All", "https://newtitles.example/libraries/newtitles/newtitles.php?name=all&type=bookshelf");
        listLinks.put("Architecture", "https://newtitles.example/libraries/newtitles/newtitles.php?name=architecture&type=bookshelf");
        listLinks.put("Conservatorium of Music", "https://newtitles.example/libraries/newtitles/newtitles.php?name=conservatorium&type=bookshelf");
        listLinks.put("Dentistry Library", "https://newtitles.example/libraries/newtitles/newtitles.php?name=dentistry&type=bookshelf");
        listLinks.put("Fisher Library", "https://newtitles.example/libraries/newtitles/newtitles.php?name=fisher_all&type=bookshelf");
        listLinks.put("Fisher Library - Curriculum collection", "https://newtitles.example/libraries/newtitles/newtitles.php?name=fisher_cu&type=bookshelf");
        listLinks.put("Fisher Library - East Asian collection", "https://newtitles.example/libraries/newtitles/newtitles.php?name=fisher_ea&type=bookshelf");
        listLinks.put("Fisher Library - Rare Books", "https://newtitles.example/libraries/newtitles/newtitles.php?name=fisher_rb");
        listLinks.put("Health Sciences Library", "https://newtitles.example/libraries/newtitles/newtitles.php?name=healthsci&type=bookshelf");
        listLinks.put("Law Library", "https://newtitles.example/libraries/newtitles/newtitles.php?name=law&type=bookshelf");
        listLinks.put("Nursing Library", "https://newtitles.example/libraries/newtitles/newtitles.php?name=nursing&type=bookshelf");
        listLinks.put("SciTech Library", "https://newtitles.example/libraries/newtitles/newtitles.php?name=scitech&type=bookshelf");
        listLinks.put("SciTech Library - Medical and Health Sciences", "https://newtitles.example/libraries/newtitles/newtitles.php?name=scitech_med&type=bookshelf");
        listLinks.put("SciTech Library - Pharmacology", "https://newtitles.example/libraries/newtitles/newtitles.php?name=scitech_pharm&type=bookshelf");
        listLinks.put("Sydney College of the Arts Library", "https://newtitles.example/libraries/newtitles/newtitles.php?name=sca&type=bookshelf");

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("Print Books");

        // strs fixes one ordering of the keys, and the dialog rows and the listener both index
        // this same array, so row i always resolves to the URL of the label drawn at row i. The
        // order follows the HashMap's key set, not the order of the put calls above.
        final String[] strs = listLinks.keySet().toArray(new String[listLinks.size()]);

        for (String item: strs) {
            System.out.println(item);
        }
        // The listener reads listLinks and strs after this method has returned; both are locals
        // that are never reassigned, which is what lets the anonymous class capture them.
        builder.setItems(strs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(NewsTitlesActivity.this, BrowserActivity.class);
                // which is the tapped row index. Tapping the first row gives which = 0, so the
                // label in strs[0] is looked up and its URL is passed on as webURL.
                intent.putExtra("webURL", listLinks.get(strs[which]));
                startActivity(intent);
            }
        });
        // show returns at once and the URL is picked later in onClick. Pressing back or tapping
        // outside just closes the dialog without starting any activity.
        builder.show();
    }

    /**
     * Ebook button pressed
     */
    public void onEbooks(View v) {
        // Same flow as onPrintBooks, with only the logged button name, the map entries and the
        // dialog title changed.
        Bundle params = new Bundle();
        params.putString("button_name", "eBooks");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // Keys double as the dialog's row text, so these long combined labels appear in the list
        // exactly as written.
        Map<String, String> listLinks = new HashMap<String, String>();
        listLinks.put("All", "https://newtitles.example/libraries/newtitles/newtitles.php?name=ebooks_all&type=bookshelf");
        listLinks.put("Computer science, Information & General works", "https://newtitles.example/libraries/newtitles/newtitles.php?name=ebooks_callnum_000s&type=bookshelf");
        listLinks.put("Philosophy & Psychology", "https://newtitles.example/libraries/newtitles/newtitles.php?name=ebooks_callnum_100s&type=bookshelf");
        listLinks.put("Religious Studies", "https://newtitles.example/libraries/newtitles/newtitles.php?name=ebooks_callnum_200s");
        listLinks.put("Social Sciences", "https://newtitles.example/libraries/newtitles/newtitles.php?name=ebooks_callnum_300s&type=bookshelf");
        listLinks.put("Languages & Linguistics", "https://newtitles.example/libraries/newtitles/newtitles.php?name=ebooks_callnum_400s&type=bookshelf");
        listLinks.put("Sciences", "https://newtitles.example/libraries/newtitles/newtitles.php?name=ebooks_callnum_500s&type=bookshelf");
        listLinks.put("Technology, Medicine & health, Management, Engineering & Construction", "https://newtitles.example/libraries/newtitles/newtitles.php?name=ebooks_callnum_600s&type=bookshelf");
        listLinks.put("Arts & Recreation", "https://newtitles.example/libraries/newtitles/newtitles.php?name=ebooks_callnum_700s&type=bookshelf");
        listLinks.put("Literature", "https://newtitles.example/libraries/newtitles/newtitles.php?name=ebooks_callnum_800s&type=bookshelf");
        listLinks.put("History, Geography, Travel", "https://newtitles.example/libraries/newtitles/newtitles.php?name=ebooks_callnum_900s&type=bookshelf");

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("eBooks");

        // Because the rows are built from this same array, which always falls within 0 to
        // strs.length - 1 when onClick looks it up.
        final String[] strs = listLinks.keySet().toArray(new String[listLinks.size()]);

        for (String item: strs) {
            System.out.println(item);
        }
        builder.setItems(strs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NewsTitlesActivity.this is needed because a plain this here would be the
                // listener, not a Context.
                Intent intent = new Intent(NewsTitlesActivity.this, BrowserActivity.class);
                intent.putExtra("webURL", listLinks.get(strs[which]));
                startActivity(intent);
            }
        });
        builder.show();
    }
}
