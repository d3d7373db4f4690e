/*
 * Shows the action menu for one patron account, received as Gson JSON in the CHOSENACCOUNT extra.
 * Four buttons re-serialize that account and open CTManageAccountItemsActivity with a RequestType
 * of fines, blocks and messages, checkouts or holds, each after logging a Firebase
 * user_interaction event. The view-online button instead builds a browser URL from the first
 * account held by the account manager.
 */
package au.edu.bravario.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import ctaccountsmanager.CTPatronAccount;

public class CTAccountItemsChoiceActivity extends CTBaseActivity {

    /**
     * Set once in onCreate from the intent; Gson returns null here if the extra is absent.
     */
    CTPatronAccount chosenPatron;

    TextView lblPatronName;
    TextView lblViewRecord;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The layout and screenName are set before super.onCreate so the superclass sees them in
        // place.
        setContentView(R.layout.activity_main);
        screenName = "MY ACCOUNT";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountchoice);  // put the correct layout source into the stub
        stub.inflate();

        super.onCreate(savedInstanceState);

        // load the passed-in account
        Intent intent = getIntent();
        String objectData = intent.getStringExtra("CHOSENACCOUNT");
        // The JSON must match CTPatronAccount's fields, since it is produced by Gson in the menu
        // screens.
        chosenPatron = new Gson().fromJson(objectData, CTPatronAccount.class);
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "My Account");
        bundle.putString("screen_class", "My Account");
        mFirebaseAnalytics.logEvent("screen_view", bundle);

    }

    public void onFinesFees(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Fines and Fees");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        // The account goes back out as JSON, together with the enum that puts the item screen in
        // fines mode.
        intent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenPatron));
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.FINES);
        startActivity(intent);
    }

    public void onBlocksMessages(View v) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Blocks and Messages");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        // Same hand-off as fines, in blocks and messages mode.
        intent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenPatron));
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.BLOCKSMESSAGES);
        startActivity(intent);
    }

    public void onCheckouts(View v) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Checkouts");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        // Checkouts mode of the same item screen.
        intent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenPatron));
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.CHECKOUTS);
        startActivity(intent);
    }

    public void onHolds(View v) {
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Holds");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(this, CTManageAccountItemsActivity.class);
        // Holds mode of the same item screen.
        intent.putExtra("CHOSENACCOUNT", new Gson().toJson(chosenPatron));
        intent.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.HOLDS);
        startActivity(intent);
    }

    public void onViewRecordOnline(View v) {
        // This button logs no analytics event, unlike the others.
        Intent intent = new Intent(this, BrowserActivity.class);
        // pull out the first account stored
        CTPatronAccount chosenAccount = accountManager.getAllStoredAccounts().get(0);

        // The URL uses the first stored account rather than chosenPatron, and only the name is
        // percent-encoded: barcode 123 and name Ann Lee give ?code=123&name=Ann%20Lee.
        intent.putExtra("webURL", "https://opac.library.usyd.edu.au/patroninfo" + "?" + "code" + "=" + chosenAccount.barcode + "&" + "name" + "=" + Uri.encode(chosenAccount.name));
        startActivity(intent);
    }


}
