/*
 * Shows one patron's account list of a chosen kind (loans, reading history, holds, fines or
 * blocks). It lets the user renew selected loans or cancel, suspend or unsuspend selected holds.
 * The intent supplies the kind as a ManageAccountType and the patron as JSON. onCreate picks the
 * backing list and cell layout, registers with accountManager and requests the matching data. The
 * manager answers through the did and itemAction callbacks: these refill a list in place, reattach
 * the adapter and set the count label. Row taps record positions in selectedCheckouts, which the
 * manage actions map back to record ids before asking the manager to act.
 */
package au.edu.bravario.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class CTManageAccountItemsActivity extends CTBaseActivity implements CTAccountManager.CTAccountItemsListener{
    TextView lblFines;
    ListView listView;
    Button btnManage;

    CTPatronAccount chosenPatron;
    public enum ManageAccountType {
        CHECKOUTS,
        HOLDS,
        READINGHISTORY,
        FINES,
        BLOCKSMESSAGES
    }
    ManageAccountType requestType;

    /**
     * Positions of the tapped rows in whichever list is shown, used for every request type.
     * Entries are boxed Integers in tap order.
     */
    ArrayList<Integer> selectedCheckouts = null;

    /**
     * The callbacks clear and refill these lists in place, so the adapter built in onCreate keeps
     * pointing at the live data. Checkouts and reading history share patronCheckouts.
     */
    List<Object> patronCheckouts;
    List<Object> patronFines;
    List<Object> patronHolds;
    List<Object> patronBlocks;

    CTAccountItemsAdapter itemsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing RequestType extra gives null. Null matches no branch below, so it is treated
        // as holds for both the adapter and the request.
        requestType = (ManageAccountType) getIntent().getSerializableExtra("RequestType");
        String itemToJsonString = getIntent().getStringExtra("CHOSENACCOUNT");
        chosenPatron = new Gson().fromJson(itemToJsonString, CTPatronAccount.class);

        //Lists
        patronCheckouts = new ArrayList<Object>();
        patronHolds = new ArrayList<Object>();
        patronBlocks = new ArrayList<Object>();
        patronFines = new ArrayList<Object>();

        selectedCheckouts = new ArrayList<Integer>();

        // Checkouts and reading history share patronCheckouts and the checkout cell. Blocks and
        // fines use the checkout cell with their own lists, and every other value uses the hold
        // cell with patronHolds.
        if (requestType == ManageAccountType.CHECKOUTS) {
            screenName = "VIEW MY RECORD";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_checkout, patronCheckouts);
        } else if (requestType == ManageAccountType.READINGHISTORY){
            screenName = "VIEW MY RECORD";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_checkout, patronCheckouts);
        } else if (requestType == ManageAccountType.BLOCKSMESSAGES){
            screenName = "VIEW MY RECORD";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_checkout, patronBlocks);
        } else if (requestType == ManageAccountType.FINES){
            screenName = "VIEW MY RECORD";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_checkout, patronFines);
        } else {
            screenName = "VIEW MY RECORD";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_hold, patronHolds);

        }

        //Screen
        setContentView(R.layout.activity_main);
        //Background
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_manageaccount);
        stub.inflate();
        // The code after this call uses inherited fields such as accountManager, pDialog and
        // mTracker, so it stays after super.onCreate.
        super.onCreate(savedInstanceState);
        //UI
        listView = findViewById(R.id.listView);
        btnManage = findViewById(R.id.btnManage);
        lblFines = findViewById(R.id.lblFines);

        //Progress Dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        // The listener is attached before the request, so the response reaches this activity's
        // callbacks.
        accountManager.accountItemsListener = this;
        if (requestType == ManageAccountType.CHECKOUTS) {
            accountManager.getCheckouts(chosenPatron);

        } else if (requestType == ManageAccountType.READINGHISTORY) {
            accountManager.getReadingHistory(chosenPatron);

        } else if (requestType == ManageAccountType.BLOCKSMESSAGES) {
            accountManager.getBlocksMessages(chosenPatron);

        } else if (requestType == ManageAccountType.FINES) {
            accountManager.getFinesFees(chosenPatron);

        } else {
                accountManager.getHolds(chosenPatron);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mainLayout is the row's inner layout whose background marks selection and
                // status.
                LinearLayout layout = view.findViewById(R.id.mainLayout);
                // Tapping a selected row deselects it and restores its status colour. Tapping an
                // unselected row selects it and turns it grey.
                if (selectedCheckouts.contains(position)) {
                    // Integer.valueOf forces remove(Object) rather than remove(int index). For
                    // example, with selections [5, 3], tapping position 3 removes the value 3 and
                    // leaves [5]. Removing by index would take out index 3, which does not exist.
                    selectedCheckouts.remove(Integer.valueOf(position));

                    //Check for overdue/ready
                    try {
                        // Overdue checkouts go back to a red tint and ready holds to a green tint.
                        // Everything else, including fines and blocks, goes back to white.
                        if (requestType == ManageAccountType.CHECKOUTS || requestType == ManageAccountType.READINGHISTORY) {
                            CTCheckoutItem checkout = (CTCheckoutItem) patronCheckouts.get(position);
                            if (checkout.isOverdue){
                                layout.setBackgroundColor(Color.parseColor("#FFB2B2"));
                            } else {
                                layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                        } else if (requestType == ManageAccountType.HOLDS){
                            CTHoldItem hold = (CTHoldItem) patronHolds.get(position);
                            if (hold.isReady){
                                layout.setBackgroundColor(Color.parseColor("#c6ffa1"));
                            } else {
                                layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                        } else {
                            layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    } catch (Exception e) {
                        //Not right instance
                        layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                } else {
                    selectedCheckouts.add(Integer.valueOf(position));
                    layout.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }

            }
        });

        // Report screen view.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume()
    {   // Set screen name.
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "View My Account");
        bundle.putString("screen_class", "View My Account");
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    public void onManageSelectedItems(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Manage Selected Items");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        //Nothing selected - warn!
        if (selectedCheckouts.isEmpty()){
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            alertBuilder.setTitle("No Items Selected")
                    .setMessage("You must select items from the list first.")
                    .setCancelable(true)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }
                    );
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
            return;
        }

        //Checkouts - got selections, so what to do
        if (requestType == ManageAccountType.CHECKOUTS) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            alertBuilder.setTitle("Manage Items")
                    .setCancelable(true)
                    .setPositiveButton("Renew",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                    pDialog.setMessage("Renewing...");
                                    pDialog.show();
                                    ArrayList<String> ids = new ArrayList<String>();
                                    // Each selected position is looked up in patronCheckouts to
                                    // collect record ids, in the order the rows were tapped. The
                                    // positions must still match the list, which is why a
                                    // successful action clears them before reloading.
                                    for (int index : selectedCheckouts){
                                        CTCheckoutItem checkout = (CTCheckoutItem) patronCheckouts.get(index);
                                        ids.add(checkout.recordId);
                                    }
                                    // The outcome arrives in itemActionSuccessful, or in
                                    // didFailWithError if the request fails.
                                    accountManager.manageItems(ids, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionRenew);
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
            return;
        }

        //Holds - got selections, so what to do
        if (requestType == ManageAccountType.HOLDS) {
            // The option's index in this list picks the action in the switch below: 0 cancels, 1
            // freezes (suspends) and 2 unfreezes the selected holds.
            ArrayList<String> options = new ArrayList<String>();
            options.add("Cancel Holds");
            options.add("Suspend Holds");
            options.add("Unsuspend Holds");

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            alertBuilder.setTitle("Manage Items")
                    .setCancelable(true)
                    .setItems(options.toArray(new CharSequence[options.size()]),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                    ArrayList<String> ids = new ArrayList<String>();
                                    switch (i) {
                                        case 0:
                                            pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                            pDialog.setMessage("Cancelling...");
                                            pDialog.show();
                                            for (int index : selectedCheckouts){
                                                CTHoldItem hold = (CTHoldItem) patronHolds.get(index);
                                                ids.add(hold.recordId);
                                            }
                                            accountManager.manageItems(ids, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionCancel);
                                            break;

                                        case 1:
                                            pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                            pDialog.setMessage("Suspending...");
                                            pDialog.show();
                                            for (int index : selectedCheckouts){
                                                CTHoldItem hold = (CTHoldItem) patronHolds.get(index);
                                                ids.add(hold.recordId);
                                            }
                                            accountManager.manageItems(ids, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionFreeze);
                                            break;
                                        case 2:
                                            pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                            pDialog.setMessage("Unsuspending...");
                                            pDialog.show();
                                            for (int index : selectedCheckouts){
                                                CTHoldItem hold = (CTHoldItem) patronHolds.get(index);
                                                ids.add(hold.recordId);
                                            }
                                            accountManager.manageItems(ids, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionUnfreeze);
                                            break;
                                    }
                                }
                            }
                    );
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
            return;
        }

    }

    @Override
    public void didFailWithError(String errorMsg, int statusCode) {
        pDialog.cancel();

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertBuilder.setTitle("Error")
                .setMessage("There was an error retrieving account details. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alertDialog = alertBuilder.create();

        alertDialog.show();
    }

    @Override
    public void didReceiveFinesFees(List<CTFinesItem> finefeeItems, CTPatronAccount patronAccount) {
        pDialog.cancel();

        // The list is refilled in place. setAdapter attaches the adapter on the first response;
        // until then the ListView shows nothing.
        patronFines.clear();
        patronFines.addAll(finefeeItems);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        // The label shows the count of received items; for example, three fines give "Fines - 3".
        lblFines.setText("Fines - " + Integer.toString(finefeeItems.size()));
        if (patronCheckouts.size() > 0){
            btnManage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reading history fills the same patronCheckouts list as loans, and the label reads
     * "Favourites - n". When there are entries, the manage button is made invisible.
     */
    public void didReceiveReadingHistory(List<CTCheckoutItem> checkoutItems, CTPatronAccount patronAccount){
        pDialog.cancel();

        patronCheckouts.clear();
        patronCheckouts.addAll(checkoutItems);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        lblFines.setText("Favourites - " + Integer.toString(checkoutItems.size()));
        if (patronCheckouts.size() > 0){
            btnManage.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The manage button is shown only when at least one loan came back. With none, it keeps the
     * visibility set by the layout.
     */
    public void didReceiveCheckouts(List<CTCheckoutItem> checkoutItems, CTPatronAccount patronAccount) {
        pDialog.cancel();

        patronCheckouts.clear();
        patronCheckouts.addAll(checkoutItems);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        lblFines.setText("Loans - " +  Integer.toString(checkoutItems.size()));
        if (patronCheckouts.size() > 0){
            btnManage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds fill patronHolds, and the manage button is shown once at least one hold exists.
     */
    public void didReceiveHolds(List<CTHoldItem> holdItems, CTPatronAccount patronAccount) {
        pDialog.cancel();

        patronHolds.clear();
        patronHolds.addAll(holdItems);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        lblFines.setText("Requests - " + Integer.toString(holdItems.size()));
        if (patronHolds.size() > 0){
            btnManage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void didReceiveBlocksMessages(List<CTBlockMessage> blockMessageItems, CTPatronAccount patronAccount) {
        pDialog.cancel();

        patronBlocks.clear();
        patronBlocks.addAll(blockMessageItems);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();
        lblFines.setText("Blocks - " + Integer.toString(blockMessageItems.size()));
        if (patronHolds.size() > 0){
            btnManage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the manager's response message whether or not the action succeeded, after dismissing
     * the working dialog.
     */
    public void itemActionSuccessful(final boolean success, String responseMessage, CTAccountManager.AccountItemAction actionType){
        pDialog.cancel();

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertBuilder.setTitle("Manage Account")
            .setMessage(responseMessage)
            .setCancelable(true)
            .setPositiveButton("Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // On success the selection is cleared, because the reloaded list may
                            // shift positions. The data is then fetched again: CHECKOUTS reloads
                            // loans, READINGHISTORY reloads history and any other kind reloads
                            // holds. After a failure the selection is kept, so the user can try
                            // again.
                            if (success){
                                selectedCheckouts.clear();
                                pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                                pDialog.setMessage("Loading...");
                                pDialog.show();
                                if (requestType == ManageAccountType.CHECKOUTS) {
                                    accountManager.getCheckouts(chosenPatron);
                                } else if (requestType == ManageAccountType.READINGHISTORY){
                                    accountManager.getReadingHistory(chosenPatron);
                                } else {
                                    accountManager.getHolds(chosenPatron);
                                }
                            }
                        }
                    }
            );
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }
}
