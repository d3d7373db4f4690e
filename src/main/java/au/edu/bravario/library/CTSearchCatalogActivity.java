/*
 * Runs catalogue searches and lists the results. onCreate reads an optional material code and an
 * optional quick-search term from the launch extras, creates a CTCatalogServices for the base
 * activity's API version and current library code, and registers this activity as its listener.
 * onSearch rejects an empty query, otherwise shows a progress dialog and starts the search; each
 * of the three callbacks cancels that dialog. The adapter is built over the list from
 * getCachedSearchResults and the click handler indexes that same cache, so a row's position must
 * match its place in the cache.
 */
package au.edu.bravario.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import ctsearchmanager.CTCatalogServices;
import ctsearchmanager.CTSearchResult;

import java.util.List;

public class CTSearchCatalogActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesSearchListener{

    /**
     * Owns the cached result list that both the adapter and the click handler read.
     */
    CTCatalogServices catalogServicesManager;
    ListView listView;
    Button btnSearch;
    EditText txtSearchTerms;

    /**
     * Taken from the "MATERIAL" extra, or "" when there are no extras; it is sent with every query
     * and logged with it.
     */
    protected String materialCode;

    /**
     * Wraps the manager's cached list; it is attached to the ListView only when results first
     * arrive.
     */
    CTSearchResultsAdapter searchResultsAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Create the super view before calling the base activity
        setContentView(R.layout.activity_main);
        screenName = "SEARCH CATALOGUE";

        //Do the view stub
        ViewStub stub = findViewById(R.id.includeLayout);
        // The list, button and text field found below exist only after the search layout is
        // inflated into the stub.
        stub.setLayoutResource(R.layout.layout_search);
        stub.inflate();

        //Call the super activity!
        super.onCreate(savedInstanceState);

        //UI
        listView = findViewById(R.id.listView);
        btnSearch = findViewById(R.id.btnSearch);
        txtSearchTerms = findViewById(R.id.txtSearchTerms);

        //Resign with Enter Press and Perform Search
        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search. Returning false means the event is not
                // marked consumed, so the system's default handling for it still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSearch(v);
                }
                return false;
            }
        });

        //Set the Item Click Listener for the List View
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The tapped position indexes the cached results directly. Articles, journals and
            // reference entries (matched ignoring case) open their link in BrowserActivity under
            // "webURL". Any other material is serialised to JSON under "ITEM" for
            // CTItemDetailsActivity.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //Get the item that is clicked from the catalog services manager
                CTSearchResult item = catalogServicesManager.getCachedSearchResults().get(position);

                //Is the item of a linked type (Article, Journal, Reference Entry)
                if((item.material.equalsIgnoreCase("article") || item.material.equalsIgnoreCase("journal") || item.material.equalsIgnoreCase("reference_entry"))) {
                    //Open the URL in the Webview
                    Intent browser = new Intent(CTSearchCatalogActivity.this,BrowserActivity.class);
                    browser.putExtra("webURL", item.link);
                    startActivity(browser);
                }
                else { //open the item details view
                    //Perform Segue
                    Intent intent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
                    intent.putExtra("ITEM", new Gson().toJson(item));
                    startActivity(intent);
                }
            }
        });


        //Get the material type if there is data
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no material filter value, so an empty code is used.
        if(bundle != null) {
            materialCode = bundle.getString("MATERIAL");
        }
        else { //No extras passed
            materialCode = "";
        }

        //Set up the catalog services manager
        catalogServicesManager = new CTCatalogServices(this);
        // The API version and library code come from the base activity and must be set before any
        // query is run.
        catalogServicesManager.setAPIVersion(mApiVersion, currentLibrary.code);
        catalogServicesManager.catalogServicesSearchListener = this;

        //Set up the list view adapper
        searchResultsAdapter = new CTSearchResultsAdapter(CTSearchCatalogActivity.this,R.layout.cell_item,catalogServicesManager.getCachedSearchResults());

        //Search for the terms passed by the quick search
        if(bundle != null && bundle.getString("searchterm") != null) {
            // A quick search from another screen fills the field and searches at once. This
            // happens after the manager, its listener and the adapter exist, because the callbacks
            // use all three.
            txtSearchTerms.setText(bundle.getString("searchterm"));
            onSearch(txtSearchTerms);
        }

        //Create the Google Analytics Hit
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onResume(){
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Search Catalogue");
        bundle.putString("screen_class","Search Catalogue");
        mFirebaseAnalytics.logEvent("screen_view",bundle);
    }

    /**
     * Reached from the search button, the keyboard's Done action and the quick search in onCreate;
     * the view argument is not used.
     */
    public void onSearch(View view) {

        //No search query
        if(txtSearchTerms.getText().toString().length() == 0) {
            // Only a zero-length field is refused; a query made only of spaces has a length above
            // zero and is sent.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle("No Search Terms")
                    .setMessage("You must enter search terms.")
                    .setCancelable(true)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else {

            Bundle bundle = new Bundle();
            bundle.putString("search_query", txtSearchTerms.getText().toString());
            bundle.putString("search_material", materialCode);
            // Logs the query text and material code to Firebase before the search starts.
            mFirebaseAnalytics.logEvent("catalog_search", bundle);

            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Searching");
            pDialog.show();
            // Each search is sent with the current material code and an empty third argument. The
            // results come back through one of the callbacks below.
            catalogServicesManager.executeWithSearchQuery(txtSearchTerms.getText().toString(),materialCode,"");
        }
    }

    @Override
    public void didFailWithError(String description, int statusCode) {
        // Shows a fixed message; the description and status code passed in are not displayed.
        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving events. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void didFailWithoutResults() {
        // Reports a search that completed with nothing found, as distinct from a failed request.
        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("No Results")
                .setMessage("Your search query returned no results")
                .setCancelable(true)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void didReceiveResults(List<CTSearchResult> searchResults) {
        pDialog.cancel();

        // The searchResults argument is not used. The list shows whatever the adapter's backing
        // list, the cache taken in onCreate, holds, and later searches attach the same adapter
        // again.
        searchResultsAdapter.notifyDataSetChanged();
        listView.setAdapter(searchResultsAdapter);
        searchResultsAdapter.notifyDataSetChanged();
    }
}
