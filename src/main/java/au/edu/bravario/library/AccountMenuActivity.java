/*
 * Handles the account menu's button taps, each of which logs a Firebase user_interaction event and
 * then opens a screen. Buttons that need a patron first check the account manager's count. With
 * none stored, they show the no-accounts dialog and stop. Otherwise they take the first stored
 * account, serialize it to JSON with Gson and pass it as the CHOSENACCOUNT extra. The fines,
 * blocks, checkouts and holds buttons all open CTManageAccountItemsActivity and differ only in the
 * RequestType extra.
 */
package au.edu.bravario.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import ctaccountsmanager.CTPatronAccount;

/**
 * Inherits layout setup, onViewRecord, onDigitalLibraryCard and showAccountConfigurationMessage
 * from CTAccountMenuActivity, and adds the item and membership buttons.
 */
public class AccountMenuActivity extends CTAccountMenuActivity {

    @Override
    public void onAccountSetup(View v){
        // Unlike the inherited version, this override opens the setup screen without logging an
        // Account Setup analytics event.
        startActivity( new Intent(this, CTAccountSetupActivity.class));

    }


    @Override
    public void onResume() {
        // super.onResume already logs a My Account screen_view, so each resume sends two
        // screen_view events, the second named Account Menu.
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Account Menu");
        bundle.putString("screen_class", "Account Menu");
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    public void onMembership(View v) {
        // Any exception from the tracker hit is swallowed, so the Firebase event and the
        // navigation below still run.
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Library Memberships")
                    .build());
        } catch (Exception e){
        }
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Library Membership");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        Intent intent = new Intent(this, BrowserActivity.class);
        // The URL is looked up by the libraryMemberships key, and this button needs no stored
        // account.
        intent.putExtra("webURL",  getWebsiteByKey("libraryMemberships"));
        startActivity(intent);
    }

    public void onFavorites(View v) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Favorites");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // Returning after the dialog keeps the browser from opening when no account exists, even
        // though the URL below does not use the account.
        if (accountManager.numberOfAccounts() == 0) {
            // deal with extra case
            showAccountConfigurationMessage();
            return;
        }

        // take them to Primo's "Favorites" URL
        Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("webURL", " https://sydney.primo.exlibrisgroup.com/discovery/favorites?vid=61USYD_INST%3Asydney&lang=en&section=items");

            startActivity(intent);
    }

    public void onFinesFees(View v) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Fines and Fees");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        if (accountManager.numberOfAccounts() == 0) {
            // deal with extra case
            showAccountConfigurationMessage();
            return;
        }
        // just pick the first one from the list
        CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);


        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        // The account travels as a Gson JSON string, which the receiving screen parses back into
        // CTPatronAccount.
        intent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
        // The enum goes in as a Serializable extra and selects fines mode in the shared item
        // screen.
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.FINES);
        startActivity(intent);
    }

    public void onBlocksMessages(View v) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Block Messages");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        if (accountManager.numberOfAccounts() == 0) {
            // deal with extra case
            showAccountConfigurationMessage();
            return;
        }
        // just pick the first one from the list
        CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);


        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        intent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
        // Same screen and account extra as fines, but in blocks and messages mode.
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.BLOCKSMESSAGES);
        startActivity(intent);

    }

    public void onCheckouts(View v) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Checkouts");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        if (accountManager.numberOfAccounts() == 0) {
            // deal with extra case
            showAccountConfigurationMessage();
            return;
        }
        // just pick the first one from the list
        CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);


        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        intent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
        // Checkouts mode of the shared item screen.
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
        startActivity(intent);
    }

    public void onHolds(View v) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Holds");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        if (accountManager.numberOfAccounts() == 0) {
            // deal with extra case
            showAccountConfigurationMessage();
            return;
        }
        // just pick the first one from the list
        CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);


        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        intent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
        // Holds mode of the shared item screen.
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
        startActivity(intent);
    }

    public void onSelfCheckout(View v) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Self Checkout");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // This check builds its dialog inline instead of calling showAccountConfigurationMessage,
        // so it uses the default theme rather than AlertDialogStyle.
        if (accountManager.numberOfAccounts() == 0) {
            Log.e("viewrecord", "0 accounts");
            // deal with extra case
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Accounts Configured");
            builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            // With no return, control falls through to the next check, which is false for zero
            // accounts, so only the dialog appears.
            alert.show();
        }
        // if there is an account stored, then go straight to the self checkout with the first one
        if (accountManager.numberOfAccounts() >= 1) {
            // just pick the first one from the list
            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);

            Intent intent = new Intent(this, CTSelfCheckoutActivity.class);
            intent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
            // Only the account is passed; the self-checkout screen gets no RequestType.
            startActivity(intent);
        }
    }

}
