/*
 * Checks one item out by barcode to the patron account chosen on an earlier screen. The patron
 * arrives as JSON in the CHOSENACCOUNT extra and is rebuilt with Gson. Tapping check out shows a
 * progress dialog, registers this screen as the account manager's items listener and sends a
 * checkout request whose only id is the barcode. The answer comes back to itemActionSuccessful or
 * didFailWithError; each closes the progress dialog and shows an alert. The list callbacks are
 * left empty.
 */
package au.edu.bravario.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import ctaccountsmanager.CTAccountManager;
import ctaccountsmanager.CTBlockMessage;
import ctaccountsmanager.CTCheckoutItem;
import ctaccountsmanager.CTFinesItem;
import ctaccountsmanager.CTHoldItem;
import ctaccountsmanager.CTPatronAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks an item out to the account of the "CHOSENACCOUNT" extra by the item's barcode, and shows
 * the web services' answer.
 */
public class CTSelfCheckoutActivity extends CTBaseActivity implements CTAccountManager.CTAccountItemsListener {
    EditText txtItemBarcode;
    CTPatronAccount chosenPatron;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "SELF CHECKOUT";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_selfcheckout);
        stub.inflate();

        super.onCreate(savedInstanceState);

        txtItemBarcode = findViewById(R.id.txtItemBarcode);
        // Gson fills the whole CTPatronAccount from the JSON, including the username and password
        // that manageItems later sends as credentials.
        chosenPatron = new Gson().fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);

        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onCheckOut(View v) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Checking out...");
        pDialog.show();
        ArrayList<String> ids = new ArrayList<String>();
        // The barcode is sent as typed; with a one-element list, the ids field that manageItems
        // builds is just this barcode, with no commas.
        ids.add(txtItemBarcode.getText().toString());
        // The manager hands each answer to whatever accountItemsListener holds when the answer
        // arrives, so this screen registers itself right before asking.
        accountManager.accountItemsListener = this;
        accountManager.manageItems(ids, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionCheckout);
    }

    @Override
    public void itemActionSuccessful(boolean success, String responseMessage, CTAccountManager.AccountItemAction actionType) {
        pDialog.cancel();
        // The field is cleared only after a successful checkout, so a refused barcode stays in
        // place to be corrected and tried again.
        if (success) {
            txtItemBarcode.setText("");
        }
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(success ? "Checked Out" : "Unable to Check Out")
                .setMessage(responseMessage)
                .setPositiveButton("Close", null)
                .show();
    }

    @Override
    public void didFailWithError(String errorMsg, int statusCode) {
        // Every failure of the request ends up here: no connection, a status other than 200, a
        // body that is not JSON, or a success body without success or message. The message and
        // status code passed in are not shown; the patron sees one fixed text.
        pDialog.cancel();
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle("Error")
                .setMessage("There was an error connecting to the system. Please try again later.")
                .setPositiveButton("Close", null)
                .show();
    }

    // This screen asks for no item lists.
    @Override
    public void didReceiveCheckouts(List<CTCheckoutItem> checkoutItems, CTPatronAccount patronAccount) {
    }

    @Override
    public void didReceiveReadingHistory(List<CTCheckoutItem> checkoutItems, CTPatronAccount patronAccount) {
    }

    @Override
    public void didReceiveHolds(List<CTHoldItem> holdItems, CTPatronAccount patronAccount) {
    }

    @Override
    public void didReceiveFinesFees(List<CTFinesItem> finefeeItems, CTPatronAccount patronAccount) {
    }

    @Override
    public void didReceiveBlocksMessages(List<CTBlockMessage> blockMessageItems, CTPatronAccount patronAccount) {
    }
}
