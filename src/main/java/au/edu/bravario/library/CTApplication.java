/*
 * Sets up app-wide state when the process starts: the Google Analytics instance, the library
 * configuration and the account manager. onCreate starts a download of the branches configuration
 * and then reads the library and interface configuration files. It takes the API version and the
 * first listed library from them, hands both to the account manager and refreshes stored accounts.
 * Activities reach currentLibrary and accountManager through the protected fields, and
 * getDefaultTracker creates one shared tracker the first time it is called.
 */
package au.edu.bravario.library;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ctaccountsmanager.CTAccountManager;
import ctaccountsmanager.CTPatronAccount;

import ctutilities.CTConfigurationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CTApplication extends Application {
    CTConfigurationManager configurationManager;
    protected CTLibrary currentLibrary;
    protected CTAccountManager accountManager;
    protected String mApiVersion;
    JSONObject configLibraryInformation, configInterface;

    /**
     * Static, so the analytics instance and tracker are shared by the whole process.
     */
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        sAnalytics = GoogleAnalytics.getInstance(this);

        configurationManager = new CTConfigurationManager(this);
        // Fetches branches.json from the web services base URL plus the library configuration
        // path.
        configurationManager.downloadConfigurationFromUrl("branches.json", CTConfigurationManager.webServicesURL() + "configurations/library/");

        try {
            // Any exception from reading configuration or refreshing accounts is caught here, so
            // app startup continues without them.
            updateAccounts();
        } catch (Exception e) {
        }
    }

    private void updateAccounts() {
        configurationManager = new CTConfigurationManager(this);
        configLibraryInformation = configurationManager.JSONConfigurationFileAsObject("library.json");
        configInterface = configurationManager.JSONConfigurationFileAsObject("androidinterface.json");

        try {
            mApiVersion = configLibraryInformation.getString("apiVersion");
            // Only the first entry of the "libraries" array is used; if parsing fails, the stack
            // trace is printed and these fields keep their previous values.
            currentLibrary = new CTLibrary(configLibraryInformation.getJSONArray("libraries").getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            accountManager = CTAccountManager.sharedInstance(this);
            accountManager.setAPIVersion(mApiVersion, currentLibrary.code);
            // Each callback is empty, so results of this startup refresh are ignored until a
            // screen installs its own listener.
            accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
                @Override
                public void onAccountValidated(CTPatronAccount account) {
                }

                @Override
                public void validationFailed(String failureMsg) {
                }

                @Override
                public void validationFailed() {
                }

                @Override
                public void onAccountInvalidated(CTPatronAccount account) {
                }

                @Override
                public void didFailWithError(String errorMsg, int statusCode){

                }
            };
            accountManager.updateAccounts(false);
        } catch (Exception e) {
        }
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Creates the tracker on first call; synchronized so concurrent callers share one
        // instance. It needs sAnalytics, which onCreate sets.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }
}
