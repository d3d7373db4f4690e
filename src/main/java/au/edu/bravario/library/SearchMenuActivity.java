/*
 * Adds handlers to the search menu that either start catalogue searches or open library web pages.
 * A typed search and an eBook search both launch CTSearchCatalogActivity, differing in the
 * searchterm and MATERIAL extras they carry. The cross search opens BrowserActivity at a public
 * page, or, when an account is stored, at a sign-in address with the first account's credentials
 * as POST data. The button handlers log a user_interaction event to Firebase Analytics, except
 * onSearch, and onResume logs a screen view.
 */
package au.edu.bravario.library;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;

import ctaccountsmanager.CTPatronAccount;

public class SearchMenuActivity extends CTSearchMenuActivity {

    /**
     * Looked up only after super.onCreate returns and null before that, so the handlers rely on
     * onCreate having run.
     */
    EditText txtSearchTerms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtSearchTerms = findViewById(R.id.txtSearchTerms);
    }

    /**
     * Searches the catalogue for the entered terms, or warns when none were entered
     */
    public void onSearch(View v) {
        // Only an empty field is rejected: a term of three spaces has length 3 and is sent as
        // typed.
        if (txtSearchTerms.getText().length() < 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle("Invalid Search Terms");
            builder.setMessage("You have not entered any terms to search for.");
            builder.setPositiveButton("Close", null);
            builder.show();
            // Returning here keeps the catalogue search from starting with no term.
            return;
        }

        Intent intent = new Intent(this, CTSearchCatalogActivity.class);
        // The term travels as a plain string, with MATERIAL left empty, whereas onStartEBookSearch
        // sets MATERIAL to eBooks.
        intent.putExtra("searchterm", txtSearchTerms.getText().toString());
        intent.putExtra("MATERIAL", "");
        startActivity(intent);
    }

    @Override
    public void onStartSearch(View v)
    {
       // The parent passes the tapped button's material on.
       super.onStartSearch(v);
    }

    ///////////////////// View Controller Handling ///////////////////

    /**
     * User wants to search the catalogue for eBooks
     */
    public void onStartEBookSearch(View v) {
        Bundle params = new Bundle();
        params.putString("button_name", "eBook Search");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, CTSearchCatalogActivity.class);
        // No searchterm extra is set, so CTSearchCatalogActivity receives only the material.
        intent.putExtra("MATERIAL", "eBooks");

        startActivity(intent);
    }

    /**
     * User wants to begin a cross database search
     */
    public void onCrossSearch(View v) {
        try {
            // Any exception from the tracker, including one from a null mTracker, is caught and
            // dropped so the page still opens. The Firebase call below sits outside this guard.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("CrossSearch")
                    .build());
        } catch (Exception ex) {};

        Bundle params = new Bundle();
        params.putString("button_name", "CrossSearch");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);

        // With no stored account, the public discovery page opens without any sign-in step.
        if (accountManager.numberOfAccounts() == 0) {
            intent.putExtra("webURL", "https://discovery.example/search?#!/search");
        } else {
            // Only the first stored account is used, however many are stored.
            CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
            // The username and password go in the body of a POST, so they stay out of the address.
            String url = "https://login.ezproxy.campus.example/login?auth=ldap&url=https://discovery.ezproxy.campus.example/#!/search?#!/search=";
            intent.putExtra("webURL", url);
            // Uri.encode escapes reserved characters, so a password such as a&b=c is sent as
            // a%26b%3Dc and cannot split the user and pass fields apart.
            intent.putExtra("postData", "user="+Uri.encode(account.username)+"&pass="+ Uri.encode(account.password));
        }

        startActivity(intent);
    }

    /**
     * Open A-Z databases page
     */
    public void onAZDatabases(View v) {
        Bundle params = new Bundle();
        params.putString("button_name", "A to Z Databases");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, DatabasesActivity.class);
        startActivity(intent);
    }

    /**
     * Open the unit of study page
     */
    public void onUnitOfStudy(View v) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Unit of Study")
                    .build());
        } catch (Exception ex) {};

        Bundle params = new Bundle();
        params.putString("button_name", "Unit of Study");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        // The page address comes from getWebsiteByKey under the key unitOfStudy rather than being
        // written in this class.
        intent.putExtra("webURL", getWebsiteByKey("unitOfStudy"));
        startActivity(intent);
    }

    /**
     * Activity Life-cycle control
     */

    /**
     * Screen view report to Firebase Analytics
     */
    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning from a started browser or catalogue search counts
        // as a further view.
        Bundle params = new Bundle();
        params.putString("screen_name", "Search Menu");
        params.putString("screen_class", "Search Menu");
        mFirebaseAnalytics.logEvent("screen_view", params);
    }
}
