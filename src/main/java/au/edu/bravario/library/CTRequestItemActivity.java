/*
 * Shows a request form for one catalogue item passed in as JSON and submits a request for it
 * through the shared account manager. onCreate fills two spinners: stored patron account names, in
 * the order getAllStoredAccounts returns them, and the keys of the "pickupLocations" object in the
 * library configuration, with "None" placed first. onRequestItem checks both choices, shows a
 * progress dialog, registers this activity as the manager's listener and calls requestItem. One of
 * the two callbacks then closes that dialog and shows the outcome.
 */
package au.edu.bravario.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import ctaccountsmanager.CTAccountManager;
import ctaccountsmanager.CTPatronAccount;

import ctsearchmanager.CTSearchResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CTRequestItemActivity extends CTBaseActivity implements CTAccountManager.CTAccountRequestListener{
    /**
     * The item being requested, decoded in onCreate from the "ITEM" extra; its recordId labels the
     * analytics event and identifies the item in the request.
     */
    CTSearchResult displayItem;
    SharedPreferences preferences;
    JSONArray jsonItems=null;
    Spinner spnrAccounts;
    Spinner spnrLocation;
    Spinner spnrVolumes;
    TextView txtTitle;
    WebView webView;
    Button btnRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The shared layout is set and the form inflated into its stub before super.onCreate runs,
        // the same order the other screens built on the base activity use.
        setContentView(R.layout.activity_main);
        screenName = "REQUEST ITEM";

        //Do fancy stub stufff
        ViewStub stub = findViewById(R.id.includeLayout);
        // The spinners looked up below exist only after inflate() has replaced the stub with the
        // request layout.
        stub.setLayoutResource(R.layout.dialog_requestitem);
        stub.inflate();

        super.onCreate(savedInstanceState);

        //Connect the properties and set up the spinners
        spnrAccounts = findViewById(R.id.accountSpinner);
        spnrLocation = findViewById(R.id.pickupSpinner);
        spnrVolumes = findViewById(R.id.volumeSpinner);


        //Get the bundle (passed from the last activity)
        Bundle bundle = getIntent().getExtras();
        // The activity must be started with extras holding the item as a JSON string under "ITEM";
        // without extras getExtras() returns null and this call throws.
        String displayString = bundle.getString("ITEM");

        //Alloc and init our search result item
        displayItem = new Gson().fromJson(displayString,CTSearchResult.class);


        //Pickup locations array
        ArrayList<String> pickupLocationNames = new ArrayList<String>();
        //Accounts Array
        ArrayList<String> accountNames = new ArrayList<String>();
        // Account names are added in stored order, so spinner position i stands for the i-th
        // stored account, which onRequestItem relies on.
        List<CTPatronAccount> accounts = accountManager.getAllStoredAccounts();
        for (CTPatronAccount account : accounts) {
            accountNames.add(account.name);
        }

        //Add all the codes to the pickup location names array
        try {
            // Each key of "pickupLocations" is a display name shown in the spinner and later used
            // to look up its library code. If the configuration has no such object, getJSONObject
            // throws, the catch leaves the list empty, and only "None" is offered.
            for(int i=0;i<configLibraryInformation.getJSONObject("pickupLocations").names().length();i++) {
                pickupLocationNames.add(configLibraryInformation.getJSONObject("pickupLocations").names().getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Add a none option to pickup locations
        pickupLocationNames.add(0, "None");

        //Set up the Adapter for the Accounts spinner
        ArrayAdapter<String> accountsAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, accountNames);
        accountsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // With no stored accounts this adapter is empty and getSelectedItemPosition returns -1,
        // which onRequestItem checks.
        spnrAccounts.setAdapter(accountsAdapter);

        //Set up the Adapter for the Pickups Spinner
        ArrayAdapter<String> pickupsAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, pickupLocationNames);
        // "None" sits at index 0 and a spinner starts on position 0, so a request is refused until
        // the user picks a real location.
        pickupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrLocation.setAdapter(pickupsAdapter);

        //Create the Google Analytics Hit
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Logs a Firebase screen view on every return to the foreground, whereas the Analytics hit in
     * onCreate is sent once per creation.
     */
    public void onResume(){
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Request Item");
        bundle.putString("screen_class","Request Item");
        mFirebaseAnalytics.logEvent("screen_view",bundle);
    }


    public void onRequestItem(View view) {
        // Any exception while building or sending the hit is ignored, so tracking never stops the
        // request from going ahead.
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Request Item")
                    .setLabel(displayItem.recordId)
                    .build());
        }catch(Exception ignored) {

        }

        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Request Item");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The location is checked before the account. The match ignores case, so any entry reading
        // "None" in any case is treated as no choice.
        if(spnrLocation.getSelectedItem().toString().equalsIgnoreCase("None")) {
            //No selected pickup location
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle("Pickup Location")
                    .setMessage("You must select a pickup location.")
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
        else if(spnrAccounts.getSelectedItemPosition() < 0) {
            //No stored account to request with
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            // A null button listener still dismisses the dialog when the button is tapped.
            builder.setTitle("No Accounts Configured")
                    .setMessage("You have no accounts configured. You must configure an account before you can access this feature.")
                    .setCancelable(true)
                    .setPositiveButton("Close", null);
            builder.create().show();
        }
        else {
            //Show the dialog
            pDialog = new ProgressDialog(CTRequestItemActivity.this);
            pDialog.setMessage("Requesting...");
            // The dialog is kept in the inherited pDialog field so that whichever callback arrives
            // can cancel it.
            pDialog.show();

            //Prepare the request
            String pickupLibraryCode = "";
            // Looks up the code stored under the chosen display name, e.g. choosing key K sends
            // the value of pickupLocations[K]. On a JSONException the code stays "" and the
            // request is still sent.
            try {
                pickupLibraryCode = configLibraryInformation.getJSONObject("pickupLocations").getString(spnrLocation.getSelectedItem().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The stored accounts are fetched again and indexed by spinner position, so their
            // count and order must match those used in onCreate.
            CTPatronAccount requestingAccount = accountManager.getAllStoredAccounts().get(spnrAccounts.getSelectedItemPosition());

            // The listener is set just before the call so that the manager's callbacks reach this
            // activity; the last argument is passed as an empty string.
            accountManager.itemRequestListener = this;
            accountManager.requestItem(displayItem.recordId,requestingAccount,pickupLibraryCode,"");
        }
    }

    /** Callback Methods for the Item Request */
    @Override
    public void didFailWithError(String errorDescription, int errorCode) {
        // Closes the progress dialog and shows the manager's error description; the error code is
        // not displayed.
        pDialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("Error Requesting Item")
                .setMessage(errorDescription)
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

    /**
     * Called whether or not the request was accepted: status only chooses the title, and the
     * manager's message is shown as the body.
     */
    @Override
    public void itemRequestSuccessful(boolean status, String message, CTPatronAccount userAccount) {
        pDialog.cancel();

        String title;
        if(status) {
            title = "Request Successful";
        }
        else {
            title = "Unable to Request";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(title)
                .setMessage(message)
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
}
