/*
 * Shows a list of library branches read from branches.json, with each branch's name, address,
 * notes and today's hours. Tapping a row's links opens directions, an Ask Us Now page or a virtual
 * tour. onCreate binds a LibraryAdapter to the libraries list and then fills that same list
 * through loadLibraries, so the rows come from the parsed JSON. The adapter tags each row's link
 * layouts with the row position, and the three show handlers read that tag back as an index into
 * libraries.
 */
package au.edu.bravario.library;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

import ctutilities.CTConfigurationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibrariesActivity extends CTBaseActivity {

    /**
     * Backing list shared with arrayAdapter; loadLibraries clears and refills it, and the click
     * handlers index into it by row position.
     */
    ArrayList<CTLibraries> libraries = null;

    LibraryAdapter arrayAdapter;

    CTConfigurationManager configurationManager;

    private List<CTLibraries> librariesList;

    JSONObject librariess;

    ListView lvLibraries;

    protected CTLibraries currentLibrary;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_main);
        // Load the custom layout for this activity into the ViewStub in the parent layout
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_branchview);
        stub.inflate();

        screenName = "OUR LIBRARIES";
        //This call will generate all that beautiful standard stuff.
        super.onCreate(savedInstanceState);



        lvLibraries = findViewById(R.id.listView);

        libraries = new ArrayList<CTLibraries>();

        Log.d("Libraries Size", String.valueOf(libraries.size()));

        // The adapter is given libraries itself, so entries that loadLibraries adds below become
        // the list's rows.
        arrayAdapter = new LibraryAdapter(this, R.layout.cell_lib, libraries);
        lvLibraries.setAdapter(arrayAdapter);

        loadLibraries();

        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        params.putString("screen_name", "Our Libraries");
        params.putString("screen_class", "Our Libraries");
        mFirebaseAnalytics.logEvent("screen_view", params);
    }

    /**
     * Parses the "libraries" array into CTLibraries objects. Each entry needs name, hours, phone,
     * virtualTour, askUsNow, notes and address strings. A missing one throws JSONException, which
     * is only printed, so entries before the bad one stay in the list and the rest are skipped.
     */
    private void loadLibraries()
    {
        configurationManager = new CTConfigurationManager(this);

        // Reads branches.json through the configuration manager; branches.length is called
        // without a null check.
        JSONObject branches = configurationManager.JSONConfigurationFileAsObject("branches.json");

        Log.d("Lib Size", String.valueOf(branches.length()));

        librariesList = new ArrayList<CTLibraries>();

        try
        {
            JSONArray lib = branches.getJSONArray("libraries");
            Log.d("X Size", String.valueOf(branches.getJSONArray("libraries").length()));

            // Clearing first means a second call replaces the list rather than appending
            // duplicates.
            libraries.clear();

            for (int i = 0; i < lib.length(); i++)
            {
                CTLibraries currentLibrary = new CTLibraries();
                JSONObject currentLibraryData = lib.getJSONObject(i);

                currentLibrary.name = currentLibraryData.getString("name");
                Log.d("NAME: ", currentLibraryData.getString("name"));
                // The "hours" string is the general hours text shown in the row's days field,
                // while hours below holds only today's value.
                currentLibrary.hoursText = currentLibraryData.getString("hours");
                currentLibrary.phone = currentLibraryData.getString("phone");
                currentLibrary.virtualTour = currentLibraryData.getString("virtualTour");
                currentLibrary.askusNow = currentLibraryData.getString("askUsNow");
                currentLibrary.notes = currentLibraryData.getString("notes");
                currentLibrary.address = currentLibraryData.getString("address");

                if (currentLibraryData.has("days"))
                {
                    // Today's English weekday name must match a key in "days", e.g. "Monday"; a
                    // missing key throws and stops loading.
                    // Today's weekday name is the key into the "days" object
                    String dayName = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
                    currentLibrary.hours = currentLibraryData.getJSONObject("days").getString(dayName);
                }
                else
                {
                    // Without a "days" object the row reads "Hours Today: Open 24Hrs".
                    currentLibrary.hours = "Open 24Hrs";
                }

                // variations and variationTitle are optional and stay null when absent; the
                // adapter hides the variation views on null.
                if (currentLibraryData.has("variations"))
                {
                    currentLibrary.variations = currentLibraryData.getString("variations");
                }

                if (currentLibraryData.has("variationTitle"))
                {
                    currentLibrary.variationTitle = currentLibraryData.getString("variationTitle");
                }

                libraries.add(currentLibrary);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The sender's tag is the Integer row position set by LibraryAdapter, unboxed by the cast to
     * pick the branch.
     */
    public void showDirections(View sender)
    {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Library Directions");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        CTLibraries currentLibrary = libraries.get((int) sender.getTag());

        // Spaces in the address become plus signs for the daddr value, e.g. "1 High St" gives
        // daddr=1+High+St.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/?saddr&daddr="+currentLibrary.address.replace(" ", "+")+"&directionsmode=driving"));
        startActivity(intent);
    }

    public void showAskUsNow(View sender)
    {

        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Ask Us Now");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        CTLibraries currentLibrary = libraries.get((int) sender.getTag());
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(currentLibrary.askusNow));
        startActivity(intent);
    }

    public void showVirtualTour(View sender)
    {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Virtual Tour");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        CTLibraries currentLibrary = libraries.get((int) sender.getTag());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentLibrary.virtualTour));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Pinning the package makes Chrome open the tour when it is installed; otherwise
        // startActivity throws ActivityNotFoundException and the catch below retries.
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            intent.setPackage(null);
            startActivity(intent);
        }
    }
}
