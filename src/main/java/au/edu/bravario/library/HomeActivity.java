package au.edu.bravario.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

/*
 * This activity provides menu access to the majority of content which can be
 * accessed on the eLibrary website.
 */

public class HomeActivity extends CTBaseActivity {
    /**
     * Read by onSearch; its text is the search term handed to the catalogue search.
     */
    EditText txtSearchTerms;

    /**
     * Checked and requested together; request code 1 in onCreate is matched in
     * onRequestPermissionsResult.
     */
    String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};

    String chosenLibrary = "";

    @Override
    /**
     * Android lifecycle method.
     * This is the first real entry point into the app. So configure first time
     * app stuff here.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        // The content view and stub are set up before super.onCreate so the base class setup finds
        // the inflated home layout.
        setContentView(R.layout.activity_main);
        // Load the custom layout for this activity into the ViewStub in the parent layout
        ViewStub stub = findViewById(R.id.includeLayout);
        // The stub can only be inflated once; a second inflate on the same stub would throw.
        stub.setLayoutResource(R.layout.layout_home);
        stub.inflate();

        screenName = "HOME"; // TODO make this a resource
        //This call will generate all that beautiful standard stuff.
        super.onCreate(savedInstanceState);

        // if this is the first time the app has lanuched and no accounts exist,
        // launch the account setup page
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is only written to on first launch, but is taken up front.
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        // The account setup page opens only when there are no accounts and the flag is unset, so
        // it shows at most once even if the user leaves without adding an account.
        if ((accountManager.numberOfAccounts() == 0) && !mySharedPreferences.getBoolean("HasLaunchedOnce", false))
        {
            // The flag is stored with commit, synchronously, before leaving, so a quick relaunch
            // cannot show setup twice.
            editor.putBoolean("HasLaunchedOnce", true);
            editor.commit();

            // Launch the Accounts Activity as it's the first time the app has been run.
            Intent accountsIntent = new Intent(this, CTAccountSetupActivity.class);
            // Tells the setup activity it was opened by the first-run path rather than from a
            // menu.
            accountsIntent.putExtra("isFirstSetup", true);
            startActivity(accountsIntent);
        }

        // Setup Google Analytics Tracking.
        // screenName must be set before sending so the screen view hit carries the home name.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Setup Search Edit Text
        txtSearchTerms = findViewById(R.id.txtSearchTerms);
        // Lets the keyboard's Done action run the same search as the button.
        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    HomeActivity.this.onSearch(v);
                // Returning false leaves the default editor handling in place, including after a
                // search starts.
                return false;
            }
        });

        // Request storage and camera permissions
        try
        {
            // Any exception from the check or request is swallowed, so a failure here never stops
            // the home screen from opening.
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }
        } catch (Exception e) {}
    }

    /**
     * Logged on every resume, so returning from another screen counts as a new home view.
     */
    @Override
    public void onResume() {
      super.onResume();
      Bundle params = new Bundle();
      params.putString("screen_name", "Home");
      params.putString("screen_class", "Home");
      mFirebaseAnalytics.logEvent("screen_view", params);
    }

    /**
     * Check if all permissions in the array have been granted.
     * @param context    The Calling Context
     * @param permissions The permissions to check.
     * @return Whether we have the permissions
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // With a null context or null array nothing is checked and the result is true.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission not granted; an empty array also gives true.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Receive the result of the permission request.
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1, raised in onCreate, is handled; other codes are ignored.
        switch (requestCode) {
            // Only the first result is examined, so a granted storage permission with a denied
            // camera permission shows no toast.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "The app was not allowed certain permissions. Some features may not function without these permissions.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Launch the Search Catalogue Activity
     * @param view
     */
    public void onSearch(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Quick Search");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // An empty field shows a dialog instead of starting a search; a field of only spaces has
        // length above zero and is searched.
        if (txtSearchTerms.getText().length() < 1)
        {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            alertBuilder.setTitle("Invalid Search Terms");
            alertBuilder.setMessage("You have not entered any terms to search for.");
            alertBuilder.setPositiveButton("Close", null);
            alertBuilder.show();
            return;
        }

        Intent searchCatalogueIntent = new Intent(this, CTSearchCatalogActivity.class);
        searchCatalogueIntent.putExtra("searchterm", txtSearchTerms.getText().toString());
        //clear MATERIAL var for the search catalog activity
        searchCatalogueIntent.putExtra("MATERIAL", "");
        startActivity(searchCatalogueIntent);
    }

    public void onMyLoans(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "My Loans");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent myLoansIntent = new Intent(this, AccountMenuActivity.class);
        startActivity(myLoansIntent);
    }

    public void onBookings(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Bookings");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent bookingsIntent = new Intent(this, BookingsActivity.class);
        startActivity(bookingsIntent);
    }

    public void onLibraries(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Libraries");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // Opens in a custom tab instead of the in-app browser used by other menu items.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("libraryLocations")));
    }

    /*
     * Launch News and Events Activity.
     */
    public void onNewsEvents(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "News and Events");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent newsEventsIntent = new Intent(this, NewsEventsActivity.class);
        startActivity(newsEventsIntent);
    }

    /*
     * Launch the New Titles Activity.
     */
    public void onNewTitles(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "New Titles");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent newTitlesIntent = new Intent(this, NewsTitlesActivity.class);
        startActivity(newTitlesIntent);
    }

    public void onServices(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Services");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent servicesIntent = new Intent(this, ServicesActivity.class);
        startActivity(servicesIntent);
    }

    public void onFindaPC(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Find a PC");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent browserIntent = new Intent(this, BrowserActivity.class);
        // The URL comes from the website list by key and is opened in the in-app browser.
        browserIntent.putExtra("webURL", getWebsiteByKey("findAPC"));
        startActivity(browserIntent);
    }

    public void onAZDatabases(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "A to Z Databases");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent myIntent = new Intent(this, DatabasesActivity.class);
        startActivity(myIntent);
    }

    public void onStudySpace(View view) {
        // The tracker event is sent inside a try so an analytics failure never blocks opening the
        // page.
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Study Space")
                    .build());
        }
        catch (Exception e) {}

        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Study Space");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent browserIntent = new Intent(this, BrowserActivity.class);
        browserIntent.putExtra("webURL", getWebsiteByKey("rooms"));
        startActivity(browserIntent);
    }

    public void onEquipment(View view) {
        // Same as Study Space: a failed tracker event is ignored and the page still opens.
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Equipment")
                    .build());
        }
        catch (Exception e) {}

        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Equipment");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent browserIntent = new Intent(this, BrowserActivity.class);
        browserIntent.putExtra("webURL", getWebsiteByKey("equipment"));
        startActivity(browserIntent);
    }

}
