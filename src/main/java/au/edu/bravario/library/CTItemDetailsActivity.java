/*
 * Shows the full details of one catalog search result. The item arrives as JSON in the launching
 * intent, and its isDigital and isRequestable flags decide which of the view-online and request
 * panels stay on screen. onCreate asks CTCatalogServices for the item's detail HTML, with this
 * activity as the listener. didReceiveItemDetails or didFailWithError then closes the loading
 * dialog, and a successful reply fills the WebView and may replace the item's link. The panel
 * buttons either open that link in BrowserActivity or pass the item on to the request screen.
 */
package au.edu.bravario.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import ctsearchmanager.CTCatalogServices;
import ctsearchmanager.CTSearchResult;

public class CTItemDetailsActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesItemDetailsListener {
    WebView webView;
    TextView lblActionTitle;

    CTSearchResult displayItem;
    LinearLayout layoutRequest;
    LinearLayout layoutViewDigitalContent;
    Button btnRequest;

    CTCatalogServices catalogServices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "ITEM DETAILS";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_itemdetails);
        stub.inflate();
        // The code after this call reads inherited state (currentLibrary, mApiVersion, mTracker,
        // accountManager), so it stays after super.onCreate.
        super.onCreate(savedInstanceState);

        webView = findViewById(R.id.webView);
        lblActionTitle = findViewById(R.id.lblActionTitle);
        layoutRequest = findViewById(R.id.layoutRequest);
        layoutViewDigitalContent = findViewById(R.id.layoutViewOnline);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry an ITEM extra holding a CTSearchResult as JSON, the same
        // form onRequestItem builds for the next screen.
        displayItem = new Gson().fromJson(extras.getString("ITEM"), CTSearchResult.class);

        if(displayItem.isDigital == false) {
            //no link - just details, reposition request button
            layoutViewDigitalContent.setVisibility(View.GONE);
            // With the view-online panel gone, the request panel is pinned to the parent's bottom.
            // Its BELOW anchor is cleared, because in RelativeLayout an anchor id of 0 means no
            // rule. If both flags are false, both panels end up hidden.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.BELOW, 0);
            layoutRequest.setLayoutParams(params); //causes layout update

        }
        if(displayItem.isRequestable == false) {
            //Hide request button
            layoutRequest.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutViewDigitalContent.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.BELOW, 0);
            layoutViewDigitalContent.setLayoutParams(params); //causes layout update
        }

        // The API version and library code must be set before retrieveItemDetails. The listener
        // must also be set first, or the reply has nowhere to go.
        catalogServices = new CTCatalogServices(this);
        catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
        catalogServices.catalogServicesItemDetailsListener = this;

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        // The reply arrives later in didReceiveItemDetails or didFailWithError, and each of them
        // cancels pDialog.
        catalogServices.retrieveItemDetails(displayItem.recordId);

        // Report screen view.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume()
    {   // Set screen name.
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Item Details");
        bundle.putString("screen_class", "Item Details");
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    public void onViewItem(View v){
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "View Digital Item");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent i = new Intent(this, BrowserActivity.class);
        if (accountManager.numberOfAccounts() == 0) {
            //no accounts
            i.putExtra("webURL", displayItem.link);
        } else {
            //accounts configured
            i.putExtra("webURL", displayItem.link);
        }
        // The link passed here may already have been replaced by the one returned from the details
        // call.
        startActivity(i);
    }

    public void onTouchItemDetails(View v){
    }

    public void onRequestItem(View v){

        // Requesting needs at least one configured account. With none, the user is offered
        // CTAccountSetupActivity instead.
        if (accountManager.numberOfAccounts() > 0) {
            Intent i = new Intent(this, CTRequestItemActivity.class);
            // The item is serialised again, so the request screen gets any link that
            // didReceiveItemDetails wrote into it.
            i.putExtra("ITEM", new Gson().toJson(displayItem));
            startActivity(i);
        }else{
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            alertBuilder.setTitle("No Accounts Configured")
                    .setMessage("You currently have no accounts configured. Would you like to set one up now?")
                    .setCancelable(true)
                    .setPositiveButton("Configure",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    startActivity(new Intent(CTItemDetailsActivity.this, CTAccountSetupActivity.class));
                                }
                            }
                    )
                    .setNegativeButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }
                    );
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
        }

    }

    /****************************
     * Catalog Services Delegate *
     ****************************/

    public void didFailWithError(String errorMsg, int errorNumber) {
        // On failure only the progress dialog is dismissed, so the WebView stays empty and no
        // message is shown.
        pDialog.cancel();

    }

    public void didReceiveItemDetails(String responseDataFull, String link) {
        pDialog.cancel();

        // Do any potential replacing
        if (link.length() > 0) {
            // A non-empty returned link replaces the search result's link. An empty one keeps the
            // original.
            displayItem.link = link;
        }

        // The HTML string is loaded directly as text/html in UTF-8, with empty base and history
        // URLs.
        webView.loadDataWithBaseURL("", responseDataFull, "text/html", "UTF-8", "");
    }
}
