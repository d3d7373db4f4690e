package au.edu.bravario.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import ctaccountsmanager.CTPatronAccount;

/**
 * Base menu for the account screen; AccountMenuActivity overrides setup and card and adds more
 * buttons.
 */
public class CTAccountMenuActivity extends CTBaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState){

        setContentView(R.layout.activity_main);
        screenName = "MY ACCOUNT";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountmenu);  // put the correct layout source into the stub
        stub.inflate();

        // The content view and stub come before super.onCreate, which mTracker is used after.
        super.onCreate(savedInstanceState);

        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "My Account");
        bundle.putString("screen_class", "My Account");
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    public void onViewRecord(View v) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "View My Record");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // There is no return here, but the count check below fails for zero, so only the dialog
        // appears.
        if (accountManager.numberOfAccounts() == 0) {
            // deal with extra case
            showAccountConfigurationMessage();
        }
        // if there is an account stored, then go straight to the details with the first one
        if (accountManager.numberOfAccounts() >= 1) {
            // just pick the first one from the list
            CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);

            Intent viewRecord = new Intent(this, CTAccountItemsChoiceActivity.class);
            viewRecord.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenAccount));
            startActivity(viewRecord);
        }
    }

    // display the digital library card
    @Override
    public void onDigitalLibraryCard(View v) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Digital Library");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // check if there is an account stored
        if (accountManager.numberOfAccounts() == 0) {
            // deal with extra case
            showAccountConfigurationMessage();
            return;
        }
        // The card activity shows the first stored account, so it is started without any account
        // extra.
        if (accountManager.numberOfAccounts() >= 1) {
            startActivity( new Intent(this, CTDigitalLibraryCardActivity.class));
        }
    }

    // present the configuration dialog for the account(s)
    public void onAccountSetup(View v) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Account Setup");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        startActivity( new Intent(this, CTAccountSetupActivity.class));
    }

    // tell the user that no account is configured
    protected void showAccountConfigurationMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("No Accounts Configured");
        builder.setMessage("You have no accounts configured. You must configure an account before you can access this feature.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {

                    // Cancel closes the dialog and does nothing else, so the user stays on the
                    // menu.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
