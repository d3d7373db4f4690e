/*
 * Sets up a shared base screen for the library app and offers the button handlers its subclasses
 * wire to their layouts. onCreate reads library.json and androidinterface.json and builds
 * currentLibrary from the first configured library. It then configures the shared account manager,
 * finds the common bar views, styles them in layoutUI and binds a Custom Tabs browser service. The
 * contact, directions, website, social and feedback handlers turn library data into dialogs and
 * outgoing intents. The ISBN handlers start a catalog lookup from a scan or typed entry, keep a
 * progress dialog in pDialog, and receive the outcome through the lookup listener callbacks below.
 */
package au.edu.bravario.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ctaccountsmanager.CTAccountManager;

import ctsearchmanager.CTCatalogServices;
import ctsearchmanager.CTSearchResult;

import ctutilities.CTConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the lookup listener on each CTCatalogServices it creates, so the three
 * callbacks near the end receive every ISBN search this screen starts.
 */
public class CTBaseActivity extends Activity implements CTCatalogServices.CTCatalogServicesISBNLookupListener {
    /**
     * Created just before each ISBN lookup and dismissed by whichever lookup callback fires, so it
     * must be assigned before lookupISBN is called.
     */
    protected ProgressDialog pDialog;
    /**
     * Subclasses assign this before calling super.onCreate; layoutUI copies it into lblTopTitle.
     */
    protected String screenName;
    protected TextView lblTopTitle;
    protected ImageView imgBanner;
    protected LinearLayout bottomToolbar;
    protected LinearLayout topNavBar;
    //Configuration Shit
    CTConfigurationManager configurationManager;
    /**
     * Parsed library.json; supplies apiVersion and the libraries array used to build
     * currentLibrary.
     */
    JSONObject configLibraryInformation;
    /**
     * Parsed androidinterface.json; layoutUI reads its images, barColors and barFont objects.
     */
    JSONObject configInterface;
    CTAccountManager accountManager;

    //Analytics
    protected Tracker mTracker;
    protected String mApiVersion;
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Built from the first entry of the libraries array; the handlers below read its websites,
     * addresses, phones, emails, SMS details and code.
     */
    protected CTLibrary currentLibrary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the app's Application class to be CTApplication.
        mTracker = ((CTApplication) getApplication()).getDefaultTracker();
        configurationManager = new CTConfigurationManager(this);

        // Both configuration files are loaded first because the API version, library record and
        // styling below all come from them.
        configLibraryInformation = configurationManager.JSONConfigurationFileAsObject("library.json");
        configInterface = configurationManager.JSONConfigurationFileAsObject("androidinterface.json");
        try {
            // Only index 0 of libraries is used, so any further entries in the array are ignored.
            mApiVersion = configLibraryInformation.getString("apiVersion");
            JSONArray libraryDetailsArray = configLibraryInformation.getJSONArray("libraries");
            JSONObject libraryDetails = libraryDetailsArray.getJSONObject(0);
            currentLibrary = new CTLibrary(libraryDetails);
        }catch(JSONException e){
            e.printStackTrace();
        }
        // The account manager is shared, so the API version and library code set here also apply
        // to the other screens that use it.
        accountManager = CTAccountManager.sharedInstance(this);
        accountManager.setAPIVersion(mApiVersion, currentLibrary.code);
        // These lookups only succeed if the subclass has already set its content view, which is
        // why subclasses call setContentView before super.onCreate.
        imgBanner = findViewById(R.id.imgBanner);
        bottomToolbar = findViewById(R.id.bottomToolbar);
        topNavBar = findViewById(R.id.topNavBar);
        lblTopTitle = findViewById(R.id.lblTopTitle);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Collection is switched on again each time any screen is created.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Subclasses set screenName before this call, so the top bar shows it.
        layoutUI();

        // Any exception while binding or building the intent is swallowed, in which case
        // customTabsIntent stays null.
        try {
            // Bind and warm up the browser
            mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                    mClient=client;
                    mClient.warmup(0);

                    mCustomTabsSession = mClient.newSession(null);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only the client is cleared on disconnect; mCustomTabsSession keeps its last
                    // value.
                    mClient = null;
                }
            };
            // The connection object is kept in a field so onDestroy can unbind it.
            CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);

            //Build the Intent
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(mCustomTabsSession);
            //Set the toolbar to match the library color
            intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));

            //Show page title
            intentBuilder.setShowTitle(true);

            //Build intent and assign to customTabsIntent
            customTabsIntent = intentBuilder.build();
        } catch(Exception e){
        }
    }
    @Override
    protected void onResume(){
        // Only delegates; there is no extra work on resume.
        super.onResume();
        
    }

    @Override
    protected void onDestroy() {
        // Releases the Custom Tabs connection bound in onCreate.
        unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Clears the listener on the shared account manager so it no longer points at this
        // activity once it stops.
        accountManager.validationListener = null;
        super.onStop();
    }

    /**
     * Uses three separate try blocks, so a missing images, barColors or barFont entry only skips
     * that part and the rest of the styling is still applied.
     */
    protected void layoutUI(){
        //Images
        try {
            JSONObject images = configInterface.getJSONObject("images");
            JSONObject tabletImages = images.getJSONObject("tablet");
            // The configured file name loses its .png suffix and is looked up as a drawable in
            // this package, e.g. "banner.png" becomes the drawable named "banner".
            int bannerID = getResources().getIdentifier(tabletImages.getString("bannerImage").replace(".png", ""), "drawable", getPackageName());
            imgBanner.setImageResource(bannerID);
            imgBanner.setAdjustViewBounds(true);
        } catch(Exception e){
            e.printStackTrace();
        }
        //Colors
        try {
            JSONObject barColors = configInterface.getJSONObject("barColors");
            // Each channel is read as an int in 0–255 and Color.rgb makes it opaque, e.g. red 0,
            // green 51, blue 102 gives an opaque dark blue; both bars get the same colour.
            topNavBar.setBackgroundColor(Color.rgb(barColors.getInt("red"), barColors.getInt("green"), barColors.getInt("blue")));
            bottomToolbar.setBackgroundColor(Color.rgb(barColors.getInt("red"), barColors.getInt("green"), barColors.getInt("blue")));
        } catch(Exception e){
            e.printStackTrace();
        }

        //Font
        try {
            JSONObject barFont = configInterface.getJSONObject("barFont");
            // The title is set inside the font block, so if barFont is missing the lookup above
            // throws first and the title keeps its layout text.
            lblTopTitle.setText(screenName);
            lblTopTitle.setTextColor(Color.rgb(barFont.getInt("red"), barFont.getInt("green"), barFont.getInt("blue")));
        } catch(Exception e){

        }
    }

    //Custom Tabs
    protected static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    /**
     * Set in onCreate and unbound in onDestroy.
     */
    protected CustomTabsServiceConnection mCustomTabsServiceConnection;
    protected CustomTabsClient mClient;
    /**
     * Filled by the connection callback once the service connects; null before that.
     */
    protected CustomTabsSession mCustomTabsSession;
    /**
     * Built once in onCreate with the primary colour toolbar and page titles shown.
     */
    protected CustomTabsIntent customTabsIntent;

    //Helper Functions
    protected String getWebsiteByKey(String key){  //Returns the custom website for the key, or the library website if there is none.
        // Starts with the general library website so that a missing key falls back to it.
        String url = currentLibrary.website;
        try {
            // getString throws JSONException when the key is absent, e.g.
            // getWebsiteByKey("website") with no "website" entry returns currentLibrary.website.
            url = currentLibrary.customWebsites.getString(key);
        } catch(JSONException e){
            Log.e("getWebsiteByKey", "Website Not Found: " + key);
        }
        return url;
    }
    /**
     * Collects the keys in the object's iteration order and logs each one; callers use the list
     * index to map a dialog choice back to its key.
     */
    public ArrayList<String> returnStringKeys(JSONObject jsonObject) {
        ArrayList<String> keysAsArray = new ArrayList<String>();
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Log.e("key", key);
            keysAsArray.add(key);
        }
        return keysAsArray;
    }

    /**
     * With several addresses, the user picks one by key. With exactly one, it is used whatever its
     * key. With none, nothing happens.
     */
    public  void displayDirections(){
        // Keys are address labels and values are the address text.
        final JSONObject addressObject = currentLibrary.addresses;
        if(addressObject.length()>1){
            // Dialog items are built from this same list, so the clicked index `which` picks the
            // matching key.
            final ArrayList addressKeys = returnStringKeys(addressObject);
            CharSequence addressKeysArray[] = (CharSequence[]) addressKeys.toArray(new CharSequence[addressKeys.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle("Select Address");
            builder.setItems(addressKeysArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        String location = (String) addressKeys.get(which);
                        // The address is URI-encoded and passed as the daddr destination of a maps
                        // URL, opened with ACTION_VIEW.
                        Intent directionsIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr="+Uri.encode(addressObject.getString(location))));
                        startActivity(directionsIntent);
                    } catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            });
            builder.show();
        } else if(addressObject.length()==1){
            try {
                // With a single address the first and only key is taken, whatever it is named.
                Intent directionsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(addressObject.getString(addressObject.keys().next()))));
                startActivity(directionsIntent);
            } catch(JSONException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Offers only the channels the library has configured. "Text Us" texts the library's SMS number
     * with its text code.
     */
    public void showContactOptions(View view){
        // Labels are added in a fixed order (call, email, text) and only for channels that are
        // present; the dialog index then maps straight back into this list.
        final ArrayList contactOptions = new ArrayList();
        if(currentLibrary.phones.length()>0){
            contactOptions.add("Call Us");
        }
        if(currentLibrary.emails.length()>0){
            contactOptions.add("Email Us");
        }
        if(currentLibrary.SMSEnabled()==true){
            contactOptions.add("Text Us");
        }
        // If no channel is configured the array is empty and the dialog shows only its title.
        CharSequence contactOptionsArray[] = (CharSequence[]) contactOptions.toArray(new CharSequence[contactOptions.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("Contact the Library");
        builder.setItems(contactOptionsArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Do something with the selection
                String option = (String) contactOptions.get(item);
                // Choices are matched by label text, so these strings must match the ones added
                // above.
                if(option.equalsIgnoreCase("Call Us")){onDial(null);}
                if(option.equalsIgnoreCase("Email Us")){onEmail(null);}
                if(option.equalsIgnoreCase("Text Us")){
                    // smsto opens a messaging app addressed to the library's SMS number, and the
                    // sms_body extra pre-fills the text code.
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + currentLibrary.smsNumber));
                    smsIntent.putExtra("sms_body", currentLibrary.smsTextCode);
                    startActivity(smsIntent);
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    public void onHomeWebsite(View view){
        // Uses the "website" custom link, or the general library website when there is none.
        Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getWebsiteByKey("website")));
        startActivity(websiteIntent);
    }
    public void onConnectWithUs(View view){
        // Opens ConnectActivity inside the app, unlike onSocialMedia, which offers external links
        // in a dialog.
        Intent connectIntent = new Intent(this, ConnectActivity.class);
        startActivity(connectIntent);
    }
    public void onDial(View view){
        // Stays empty if the number lookup fails.
        String uri = "";
        Bundle params = new Bundle();
        params.putString("button_name", "Dial Library");
        // Each tracked handler logs a "user_interaction" event with a button_name parameter to
        // Firebase Analytics.
        mFirebaseAnalytics.logEvent("user_interaction", params);
        final JSONObject phoneObject = currentLibrary.phones;
        if(phoneObject.length()>1){
            // As with addresses, the key list gives both the dialog labels and the index-to-key
            // mapping.
            final ArrayList phoneKeys = returnStringKeys(phoneObject);
            CharSequence phoneKeysArray[] = (CharSequence[]) phoneKeys.toArray(new CharSequence[phoneKeys.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle("Select Phone Number");
            builder.setItems(phoneKeysArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String uri = "";
                    String phoneLocation = (String) phoneKeys.get(which);
                    try {
                        uri = "tel://" + phoneObject.getString(phoneLocation).replace("-", "");
                        Log.e("Phone #", uri);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Do something with the selection
                    try {
                        // ACTION_DIAL only fills in the dialer; the user still places the call.
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                        startActivity(dialIntent);
                    } catch(ActivityNotFoundException ex){
                        Toast.makeText(CTBaseActivity.this, "You have no phone app installed or configured.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.show();
        } else if(phoneObject.length()==1){
            try {
                // With exactly one number, the entry is read from the "main" key.
                uri = "tel://" + phoneObject.getString("main").replace("-", "");
                Log.e("Phone #", uri);
            } catch(JSONException e){
                e.printStackTrace();
            }
            try {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                startActivity(dialIntent);
            } catch(ActivityNotFoundException ex){
                Toast.makeText(CTBaseActivity.this, "You have no phone app installed or configured.", Toast.LENGTH_LONG).show();
            }
        }
    }
    public void onEmail(View view){
        String emailAddress="";
        Bundle params = new Bundle();
        params.putString("button_name", "Email Library");
        mFirebaseAnalytics.logEvent("user_interaction", params);
        try {
            // Always addresses the "main" email entry; the address stays empty if that key is
            // missing.
            emailAddress = currentLibrary.emails.getString("main");
        } catch(JSONException e){
            e.printStackTrace();
        }
        // The recipient goes both in the mailto URI and in EXTRA_EMAIL.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        String subject = "Subject", body = "Body";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ emailAddress });

        // The chooser lets the user pick an email app each time.
        Intent mailer = Intent.createChooser(emailIntent,"Send email");
        startActivity(mailer);
    }
    //Conversions
    public static int densityPixelsToPixels(int densityPixels){
        // Uses the system display density and truncates, e.g. 260 dp at density 2.0 gives 520 px
        // and 60 dp at 1.5 gives 90 px.
        return (int) (densityPixels * Resources.getSystem().getDisplayMetrics().density);
    }
    //Block of common button handlers.
    public void onHome(View view){
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP makes an existing HomeActivity in the task come forward and finishes the
        // screens above it, instead of stacking a new copy.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }
    public void onDigitalLibraryCard(View view){
        Bundle params = new Bundle();
        params.putString("button_name", "Digital Library Card");
        mFirebaseAnalytics.logEvent("user_interaction", params);
        // The card shows the first stored account.
        if(accountManager.numberOfAccounts()==0){
            //No Accounts Configured
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            // Shown when no account is stored, because the card screen needs at least one account.
            builder.setTitle("No Accounts Configured");
            builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        } else if(accountManager.numberOfAccounts()>=1) {
            //Go to digital library card.
            Intent libraryCardIntent = new Intent(this, CTDigitalLibraryCardActivity.class);
            // Reached with one or more accounts; the card screen takes the first one.
            startActivity(libraryCardIntent);
        }
    }
    public void onScanISBN(View view){
        Bundle params = new Bundle();
        params.putString("button_name", "Scan ISBN");
        mFirebaseAnalytics.logEvent("user_interaction", params);
        // With a camera the user chooses between scanning and typing; without one, manual entry
        // opens directly.
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

            // Setting Dialog Title
            alertDialog.setTitle("Scan ISBN");

            // Setting Dialog Message
            alertDialog.setMessage("How would you like to input the ISBN?");

            // Camera button
            alertDialog.setPositiveButton("Camera",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts the barcode scanner for a result; the scanned value comes
                            // back through onActivityResult.
                            IntentIntegrator integrator = new IntentIntegrator(CTBaseActivity.this);
                            integrator.initiateScan();
                        }
                    });
            // Manual entry button
            alertDialog.setNegativeButton("Enter Manually",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            enterManualISBN();
                        }
                    });
            alertDialog.show();
        } else {
            enterManualISBN();
        }
    }
    public void enterManualISBN(){
        Bundle params = new Bundle();
        params.putString("button_name", "Enter ISBN");
        mFirebaseAnalytics.logEvent("user_interaction", params);
        //Alert Dialog init
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("Enter ISBN");
        builder.setMessage("Enter the ISBN you want to search for below.");
        //Layout init
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText ISBN= new EditText(this);
        ISBN.setHint("Enter ISBN Here");
        // Shows a numeric keyboard for the ISBN field.
        ISBN.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(ISBN);

        builder.setView(layout);

        //Cancel, no need to assign
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            // The positive button is labelled Cancel and only closes the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Search", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The entry dialog closes before the search starts, so only the progress dialog is
                // on screen during the lookup.
                dialog.dismiss();
                //Spawn Search.
                CTCatalogServices searchServices= new CTCatalogServices(CTBaseActivity.this);
                searchServices.setAPIVersion(mApiVersion, currentLibrary.code);
                searchServices.catalogServicesISBNLookupListener=CTBaseActivity.this;
                // Shown before lookupISBN so that whichever callback fires has a dialog to
                // dismiss.
                pDialog = new ProgressDialog(CTBaseActivity.this);
                pDialog.setMessage("Searching...");
                pDialog.show();
                // The typed text is passed as is, with no trimming or length check.
                searchServices.lookupISBN(ISBN.getText().toString());
            }
        });
        // builder.show() creates and shows the dialog; the message view exists only after that, so
        // it is centred afterwards.
        Dialog mAlertDialog = builder.show();
        TextView mMessageView = mAlertDialog.findViewById(android.R.id.message);
        mMessageView.setGravity(Gravity.CENTER_HORIZONTAL);
        mAlertDialog.show();
    }
    @Override
    public void didFailWithError(String errorMessage, int errorCode){
        // Only closes the progress dialog; the user is not shown the error message or code.
        pDialog.dismiss();
    }
    @Override
    public void didReceiveISBNResult(CTSearchResult searchResult){
        // The result is turned into JSON with Gson and handed to CTItemDetailsActivity as the
        // "ITEM" string extra.
        pDialog.dismiss();
        Intent itemIntent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
        Gson gson = new Gson();
        String stringItem = gson.toJson(searchResult);
        itemIntent.putExtra("ITEM", stringItem);
        startActivity(itemIntent);
    }
    @Override
    public void lookupError(String error){
        // Closes the progress dialog, then shows the lookup's error text in an "Item not found"
        // dialog.
        pDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("Item not found");
        builder.setMessage(error);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    //ISBN Scanning Result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results not produced by the scanner, and those are
        // passed to the superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String isbn= scanResult.getContents();
            // A cancelled scan yields null contents, in which case nothing happens.
            if(isbn != null) {
                // Starts the same lookup sequence as manual entry, so the results reach the same
                // three callbacks.
                CTCatalogServices searchServices= new CTCatalogServices(CTBaseActivity.this);
                searchServices.setAPIVersion(mApiVersion, currentLibrary.code);
                searchServices.catalogServicesISBNLookupListener=CTBaseActivity.this;
                pDialog = new ProgressDialog(CTBaseActivity.this);
                pDialog.setMessage("Searching...");
                pDialog.show();
                searchServices.lookupISBN(isbn);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onChat(View view){
        Bundle params = new Bundle();
        params.putString("button_name", "Chat With Library");
        mFirebaseAnalytics.logEvent("user_interaction", params);
        // Opens the chat page inside the app's BrowserActivity through the webURL extra.
        Intent browser = new Intent(this, BrowserActivity.class);
        browser.putExtra("webURL", "https://region-au.libanswers.com/chati.php?hash=YOUR_LIBANSWERS_HASH&referer_title=Ask%20Us%20Now%20-%20Ask%20Us%20Now");
        startActivity(browser);
    }
    public void onFeedbackForm(View view){
        Bundle params = new Bundle();
        params.putString("button_name", "Feedback Form");
        mFirebaseAnalytics.logEvent("user_interaction", params);
        // Also opens inside BrowserActivity rather than an external browser.
        Intent browser = new Intent(this, BrowserActivity.class);
        browser.putExtra("webURL", "https://library.example/contacts/feedback-form.html");
        startActivity(browser);
    }
    public void onSocialMedia(View view){
        Bundle params = new Bundle();
        params.putString("button_name", "Social Media");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // A HashMap gives no fixed key order, so the dialog lists the five links in hash order.
        final Map socialMedia = new HashMap();
        socialMedia.put("Facebook", "https://www.facebook.com/examplelibrary/");
        socialMedia.put("Twitter", "https://twitter.com/Example_Library");
        socialMedia.put("YouTube", "https://www.youtube.com/user/ExampleLibrary");
        socialMedia.put("Instagram", "https://www.instagram.com/Example_Library/");
        socialMedia.put("RSS Feed", "https://library.example/about/rss.html");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("Connect With Us");
        // The array fixes one order for both the dialog items and the click lookup, so position
        // maps to the right label.
        final String[] strs = (String[]) socialMedia.keySet().toArray(new String[socialMedia.size()]);
        for (String sr: strs)
            System.out.println(sr);
        builder.setItems(strs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Opens the chosen link externally, then sends a Google Analytics event with the
                // label as its action; any exception from sending is ignored.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) socialMedia.get(strs[position])));
                startActivity(browserIntent);
                try {
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Button Press")
                            .setAction(strs[position])
                            .build());
                } catch(Exception e){

                }
            }
        });
        builder.show();
    }
}
