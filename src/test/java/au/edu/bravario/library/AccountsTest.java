/*
 * Drives the account screens end to end through Robolectric. A patron is first signed in on the
 * setup screen, and the menu, list, card, checkout and request screens are then opened with
 * intents that carry the stored account as Gson JSON under CHOSENACCOUNT. Each test reads what the
 * app stored through CTAccountManager's shared instance, so whatever signIn or addAccount leaves
 * there is what later screens see. The helpers build on each other: signInJane waits for Success
 * before the store is read, openList signs in and then waits for the list's count label, and
 * manage runs one selection through the Manage Items and Manage Account dialogs.
 */
package au.edu.bravario.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import ctaccountsmanager.CTAccountManager;
import ctaccountsmanager.CTCheckoutItem;
import ctaccountsmanager.CTHoldItem;
import ctaccountsmanager.CTPatronAccount;
import ctsearchmanager.CTSearchResult;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The patron's account (jobs 6 and 8 to 13): setup, the account menu, the item lists and their
 * management, the digital card, requests and self checkout.
 */
public class AccountsTest extends LibraryTestCase {

    /**
     * Reads through the application's shared CTAccountManager, the same one the screens use, so
     * each call sees what they last stored; the tests treat element 0 as the account the screens
     * pick first.
     */
    private static List<CTPatronAccount> storedAccounts() {
        return CTAccountManager.sharedInstance(RuntimeEnvironment.getApplication()).getAllStoredAccounts();
    }

    /** Signs in on the setup screen, as a first run opens it. */
    private static CTAccountSetupActivity signIn(String uniKey, String password) {
        // The isFirstSetup extra opens the first-run form, whose fields are txtUniKeyID and
        // txtUniKeyPass; launched without it, the screen takes txtBarcode and txtPassword instead.
        CTAccountSetupActivity setup = launch(CTAccountSetupActivity.class, new Intent().putExtra("isFirstSetup", true));
        type(setup, R.id.txtUniKeyID, uniKey);
        type(setup, R.id.txtUniKeyPass, password);
        // Returns straight after the tap, before any answer arrives, so callers must wait for the
        // dialog they expect.
        tap(setup, "Sign In");
        return setup;
    }

    /**
     * Blocks until the Success dialog shows, so the account is stored before the caller reads
     * storedAccounts(); the dialog is left open.
     */
    private static void signInJane() {
        signIn("jsmi0042", "river-stone");
        waitForDialog("Success");
    }

    /**
     * A second sign-in from the menu replaces the first account rather than adding to it:
     * afterwards the store holds one account, keyed by the barcode that was typed.
     */
    @Test
    public void setupStoresTheOneAccountThatSignedIn() {
        CTAccountSetupActivity setup = signIn("jsmi0042", "river-stone");
        // Confirming Success is what closes the first-run screen, so the test waits for
        // isFinishing before it reads the store.
        waitForDialog("Success").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(setup::isFinishing);
        assertEquals("Jane Smith", storedAccounts().get(0).name);

        CTAccountSetupActivity fromMenu = launch(CTAccountSetupActivity.class, null);
        type(fromMenu, R.id.txtBarcode, "2100077002");
        type(fromMenu, R.id.txtPassword, "blue-harbour");
        tap(fromMenu, "Sign In");
        waitForDialog("Success");
        assertEquals(1, storedAccounts().size());
        assertEquals("Sam Lee", storedAccounts().get(0).name);
        assertEquals("2100077002", storedAccounts().get(0).username);
    }

    /**
     * Three failures in turn (a wrong password, empty fields and a lost connection), and none of
     * them may leave an account stored.
     */
    @Test
    public void setupSaysWhatWentWrong() {
        signIn("jsmi0042", "wrong");
        waitForDialog("Invalid Information");
        signIn("", "");
        waitForDialog("Missing Information");
        // Points the web services at a local port so the sign-in request fails and the generic
        // Error dialog shows; the finally block puts back the webServices address so later tests
        // reach it again.
        System.setProperty("webservices.url", "http://127.0.0.1:1/");
        try {
            signIn("jsmi0042", "river-stone");
            waitForDialog("Error");
        } finally {
            System.setProperty("webservices.url", webServices.url());
        }
        assertTrue(storedAccounts().isEmpty());
    }

    @Test
    public void accountsOutliveARestartAndAreRefreshed() {
        signInJane();
        CTAccountManager accounts = CTAccountManager.sharedInstance(RuntimeEnvironment.getApplication());
        // Rebuilds the store with a copy that has an out-of-date name, so only a refresh from the
        // web services can bring the right name back.
        CTPatronAccount stale = storedAccounts().get(0);
        stale.name = "J. Smith";
        accounts.removeAllAccounts();
        accounts.addAccount(stale);

        // Running the application's onCreate again acts as a restart; the wait then passes only
        // once the stored name has been refreshed.
        RuntimeEnvironment.getApplication().onCreate();
        waitFor(() -> "Jane Smith".equals(storedAccounts().get(0).name));
        HomeActivity home = launch(HomeActivity.class, null);
        // With an account stored, home must not open setup the way it does on a first run.
        assertNull(started(home, CTAccountSetupActivity.class));
    }

    @Test
    public void withoutAnAccountTheAccountScreensSaySo() {
        AccountMenuActivity menu = launch(AccountMenuActivity.class, null);
        // Each of these buttons needs an account, so with an empty store each one shows No
        // Accounts Configured; dismissing that dialog lets the next tap show a fresh one.
        String[] buttons = {"Loans", "View My Record", "Digital Library Card", "Self Checkout"};
        for (String button : buttons) {
            tap(menu, button);
            AlertDialog dialog = waitForDialog("No Accounts Configured");
            dialog.dismiss();
        }
        // The home screen's Card button goes through the same check.
        tap(launch(HomeActivity.class, null), "Card");
        waitForDialog("No Accounts Configured");
    }

    @Test
    public void accountMenuOpensTheRecordAndItsLinks() {
        // From a signed-in home, follows each menu entry in turn; Favourites and View Record
        // Online open web addresses rather than screens.
        signInJane();
        HomeActivity home = launch(HomeActivity.class, null);
        tap(home, "My Loans");
        AccountMenuActivity menu = follow(home, AccountMenuActivity.class);
        tap(menu, "Favourites");
        assertTrue(openedAddress(menu).contains("/discovery/favorites?"));
        tap(menu, "Account Setup");
        follow(menu, CTAccountSetupActivity.class);
        tap(menu, "Digital Library Card");
        follow(menu, CTDigitalLibraryCardActivity.class);
        tap(menu, "Requests");
        CTManageAccountItemsActivity holds = follow(menu, CTManageAccountItemsActivity.class);
        // The requests list loads asynchronously, so the test waits until the three holds it
        // expects have arrived.
        waitFor(() -> holds.patronHolds.size() == 3);

        tap(menu, "View My Record");
        CTAccountItemsChoiceActivity record = follow(menu, CTAccountItemsChoiceActivity.class);
        assertEquals("Jane Smith", record.chosenPatron.name);
        tap(record, "View Record Online");
        // The record link carries the patron's barcode and the URL-encoded name, with the space
        // written as %20.
        assertTrue(openedAddress(record).endsWith("/patroninfo?code=2100042001&name=Jane%20Smith"));
    }

    @Test
    public void withTwoAccountsTheMenuUsesTheFirst() {
        // A second account is added by hand after sign-in, so the signed-in one stays first; every
        // account screen opened from the menu or home must use that first account.
        signInJane();
        CTPatronAccount sam = new CTPatronAccount();
        sam.username = "2100077002";
        sam.password = "blue-harbour";
        sam.name = "Sam Lee";
        CTAccountManager.sharedInstance(RuntimeEnvironment.getApplication()).addAccount(sam);
        AccountMenuActivity menu = launch(AccountMenuActivity.class, null);
        tap(menu, "Self Checkout");
        assertEquals("Jane Smith", follow(menu, CTSelfCheckoutActivity.class).chosenPatron.name);
        tap(menu, "View My Record");
        assertEquals("Jane Smith", follow(menu, CTAccountItemsChoiceActivity.class).chosenPatron.name);
        tap(menu, "Digital Library Card");
        // For the card, the test checks only that the screen starts.
        assertNotNull(started(menu, CTDigitalLibraryCardActivity.class));
        HomeActivity home = launch(HomeActivity.class, null);
        tap(home, "Card");
        assertNotNull(started(home, CTDigitalLibraryCardActivity.class));
    }

    /** The list screen that the record screen's button opens, once its items arrive. */
    private static CTManageAccountItemsActivity openList(String button, String label) {
        // Signs in again on every call; because a new sign-in replaces the store, repeated calls
        // still leave a single account.
        signInJane();
        // The record screen gets the stored account as Gson JSON under CHOSENACCOUNT, the same
        // form the other account screens read.
        CTAccountItemsChoiceActivity record = launch(CTAccountItemsChoiceActivity.class,
                new Intent().putExtra("CHOSENACCOUNT", new Gson().toJson(storedAccounts().get(0))));
        tap(record, button);
        CTManageAccountItemsActivity list = follow(record, CTManageAccountItemsActivity.class);
        // lblFines holds the list heading with its count, for example Loans - 2, so matching the
        // whole label waits for both the right list and the loaded count.
        waitFor(() -> label.equals(((TextView) list.findViewById(R.id.lblFines)).getText().toString()));
        return list;
    }

    /**
     * Builds a fresh row view for the position and reads the background of its mainLayout, which
     * must be a ColorDrawable or the cast fails.
     */
    private static int rowColour(CTManageAccountItemsActivity list, int position) {
        ListView listView = list.findViewById(R.id.listView);
        View row = listView.getAdapter().getView(position, null, listView);
        return ((ColorDrawable) row.findViewById(R.id.mainLayout).getBackground()).getColor();
    }

    /**
     * The first loan, the overdue one that the renewal test renews, is tinted #FFB2B2 while the
     * second is white; the first two holds carry two different tints.
     */
    @Test
    public void listsShowThePatronsItemsWithTheirCounts() {
        CTManageAccountItemsActivity loans = openList("Loans", "Loans - 2");
        assertEquals(Color.parseColor("#FFB2B2"), rowColour(loans, 0));
        assertEquals(Color.WHITE, rowColour(loans, 1));
        // btnManage is the Manage Selected Items button that manage taps, so it must be visible on
        // the loans list.
        assertEquals(View.VISIBLE, loans.findViewById(R.id.btnManage).getVisibility());

        CTManageAccountItemsActivity holds = openList("Requests", "Requests - 3");
        assertEquals(Color.parseColor("#c6ffa1"), rowColour(holds, 0));
        assertEquals(Color.parseColor("#cfdeff"), rowColour(holds, 1));

        openList("Fines and Fees", "Fines - 1");
        openList("Blocks and Messages", "Blocks - 1");
    }

    @Test
    public void aListTheWebServicesRefuseSaysError() {
        // An account whose stored password no longer matches makes the FINES request fail and show
        // Error; no sign-in happens, so the account is built by hand.
        CTPatronAccount changed = new CTPatronAccount();
        changed.username = "jsmi0042";
        changed.password = "an-old-password";
        launch(CTManageAccountItemsActivity.class, new Intent().putExtra("CHOSENACCOUNT", new Gson().toJson(changed))
                .putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.FINES));
        waitForDialog("Error");
    }

    @Test
    public void readingHistoryListsPastLoans() {
        signInJane();
        Intent intent = new Intent().putExtra("CHOSENACCOUNT", new Gson().toJson(storedAccounts().get(0)))
                .putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.READINGHISTORY);
        // READINGHISTORY reuses the list screen: its label reads Favourites with the count, and
        // its items sit in patronCheckouts as CTCheckoutItem.
        CTManageAccountItemsActivity history = launch(CTManageAccountItemsActivity.class, intent);
        waitFor(() -> "Favourites - 1".equals(((TextView) history.findViewById(R.id.lblFines)).getText().toString()));
        assertEquals("River Ecology", ((CTCheckoutItem) history.patronCheckouts.get(0)).title);
    }

    /** Selects the row, chooses the action and closes the answer; returns the answer. */
    private static String manage(CTManageAccountItemsActivity list, int position, int option) {
        // An option below zero presses the dialog's positive button, which the loans test uses to
        // renew; zero or more picks that entry of the Manage Items list, which the holds test uses
        // as 0 cancel, 1 suspend and 2 unsuspend.
        ListView listView = list.findViewById(R.id.listView);
        // Clicking with a fresh row view for the position selects that row through the list's item
        // click handling.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        tap(list, "Manage Selected Items");
        AlertDialog choice = waitForDialog("Manage Items");
        if (option < 0) {
            choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            shadowOf(choice).clickOnItem(option);
        }
        AlertDialog answer = waitForDialog("Manage Account");
        // The answer is read before confirming, because confirming dismisses the dialog.
        String message = message(answer);
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    @Test
    public void renewingAnOverdueLoanGivesANewDueDate() {
        CTManageAccountItemsActivity loans = openList("Loans", "Loans - 2");
        // The message ends with a new due date, so only its fixed start is matched; once the list
        // reloads, the first loan is no longer overdue.
        assertTrue(manage(loans, 0, -1).startsWith("Renewed 1 item(s) until "));
        waitFor(() -> !((CTCheckoutItem) loans.patronCheckouts.get(0)).isOverdue);
    }

    @Test
    public void holdsAreCancelledSuspendedAndUnsuspended() {
        // Indexes shift after each action: cancelling the third of three holds leaves two, then
        // the first is suspended and the second unsuspended, each checked through isFrozen once
        // the list reloads.
        CTManageAccountItemsActivity holds = openList("Requests", "Requests - 3");
        assertEquals("Cancelled 1 request(s).", manage(holds, 2, 0));
        waitFor(() -> holds.patronHolds.size() == 2);
        assertEquals("Suspended 1 request(s).", manage(holds, 0, 1));
        waitFor(() -> ((CTHoldItem) holds.patronHolds.get(0)).isFrozen);
        assertEquals("Unsuspended 1 request(s).", manage(holds, 1, 2));
        waitFor(() -> !((CTHoldItem) holds.patronHolds.get(1)).isFrozen);
    }

    @Test
    public void managingNothingWarns() {
        CTManageAccountItemsActivity loans = openList("Loans", "Loans - 2");
        // Tapping manage with no row selected warns before any Manage Items dialog appears.
        tap(loans, "Manage Selected Items");
        waitForDialog("No Items Selected");
    }

    @Test
    public void digitalCardShowsThePatronAndABarcode() {
        signInJane();
        HomeActivity home = launch(HomeActivity.class, null);
        tap(home, "Card");
        CTDigitalLibraryCardActivity card = follow(home, CTDigitalLibraryCardActivity.class);
        assertEquals("Jane Smith", ((TextView) card.findViewById(R.id.lblName)).getText().toString());
        assertEquals("2100042001", ((TextView) card.findViewById(R.id.lblBarcode)).getText().toString());
        assertEquals("Expires: 2027-12-31", ((TextView) card.findViewById(R.id.lblExpiration)).getText().toString());
        // A nonzero bitmap width shows that a barcode image was drawn; the image's content is not
        // checked.
        assertTrue(((BitmapDrawable) ((ImageView) card.findViewById(R.id.imgBarcode)).getDrawable()).getBitmap().getWidth() > 0);
    }

    @Test
    public void selfCheckoutAddsTheLoan() {
        // Item 39001001 is already on loan, so checkout is refused; 39001007 succeeds and then
        // shows as the third loan, after the two the patron already had.
        signInJane();
        AccountMenuActivity menu = launch(AccountMenuActivity.class, null);
        tap(menu, "Self Checkout");
        CTSelfCheckoutActivity checkout = follow(menu, CTSelfCheckoutActivity.class);
        type(checkout, R.id.txtItemBarcode, "39001001");
        tap(checkout, "Check Out");
        assertEquals("The item 39001001 is already on loan.", message(waitForDialog("Unable to Check Out")));
        type(checkout, R.id.txtItemBarcode, "39001007");
        tap(checkout, "Check Out");
        assertTrue(message(waitForDialog("Checked Out")).startsWith("Coral Reefs is checked out until "));

        // openList signs in again and reopens the list, which now counts three loans.
        CTManageAccountItemsActivity loans = openList("Loans", "Loans - 3");
        assertEquals("Coral Reefs", ((CTCheckoutItem) loans.patronCheckouts.get(2)).title);
    }

    @Test
    public void requestingAnItemPlacesAHoldOnce() {
        // The first Request asks for a pickup location because none is chosen yet; picking entry 1
        // places the hold, and a repeat request for the same record is refused.
        signInJane();
        CTSearchResult item = new CTSearchResult();
        item.recordId = "b1007";
        item.title = "Coral Reefs";
        item.isRequestable = true;
        CTItemDetailsActivity details = launch(CTItemDetailsActivity.class, new Intent().putExtra("ITEM", new Gson().toJson(item)));
        tap(details, "Request");
        CTRequestItemActivity request = follow(details, CTRequestItemActivity.class);
        // The account spinner starts on the name of the only stored account.
        assertEquals("Jane Smith", ((Spinner) request.findViewById(R.id.accountSpinner)).getSelectedItem());

        tap(request, "Request");
        waitForDialog("Pickup Location");
        Spinner pickup = request.findViewById(R.id.pickupSpinner);
        // Entry 1 is the first real location; while the spinner is still on its starting entry,
        // Request only asks for a pickup.
        assertEquals("Central Library", pickup.getAdapter().getItem(1));
        pickup.setSelection(1);
        tap(request, "Request");
        assertEquals("Coral Reefs is requested for collection at Central Library.", message(waitForDialog("Request Successful")));
        tap(request, "Request");
        assertEquals("You have already requested Coral Reefs.", message(waitForDialog("Unable to Request")));
    }

    @Test
    public void requestingWithoutAnAccountSaysSo() {
        CTSearchResult item = new CTSearchResult();
        item.recordId = "b1007";
        // The pickup is chosen first, so the only thing missing is an account, and that is what
        // the check reports.
        CTRequestItemActivity request = launch(CTRequestItemActivity.class, new Intent().putExtra("ITEM", new Gson().toJson(item)));
        ((Spinner) request.findViewById(R.id.pickupSpinner)).setSelection(1);
        tap(request, "Request");
        waitForDialog("No Accounts Configured");
    }
}
