/*
 * Keeps the patron accounts saved on the device and makes the account requests to the library web
 * services for them. All accounts live as one JSON array under the accounts key of a private
 * preferences file; each read parses the whole array and each change rewrites it. Every request
 * goes through post, which builds its path from the API version and library code, so setAPIVersion
 * must be called first. Each answer goes to one of three public listener fields, read when the
 * answer arrives rather than when the request is sent.
 */
package ctaccountsmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import ctutilities.CTWebServicesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The patron accounts stored on this device, and the web-services requests made for them. The
 * screens share one instance; each answer comes to the matching listener field on the main thread.
 */
public class CTAccountManager {

    public interface CTAccountValidationListener {
        void onAccountValidated(CTPatronAccount account);

        /** The web services refused the details, with their reason. */
        void validationFailed(String failureMsg);

        /** The web services refused the details and gave no reason. */
        void validationFailed();

        /** A stored account that the web services no longer accept. */
        void onAccountInvalidated(CTPatronAccount account);

        void didFailWithError(String errorMsg, int statusCode);
    }

    public interface CTAccountItemsListener {
        void didFailWithError(String errorMsg, int statusCode);

        void didReceiveCheckouts(List<CTCheckoutItem> checkoutItems, CTPatronAccount patronAccount);

        void didReceiveReadingHistory(List<CTCheckoutItem> checkoutItems, CTPatronAccount patronAccount);

        void didReceiveHolds(List<CTHoldItem> holdItems, CTPatronAccount patronAccount);

        void didReceiveFinesFees(List<CTFinesItem> finefeeItems, CTPatronAccount patronAccount);

        void didReceiveBlocksMessages(List<CTBlockMessage> blockMessageItems, CTPatronAccount patronAccount);

        void itemActionSuccessful(boolean success, String responseMessage, AccountItemAction actionType);
    }

    public interface CTAccountRequestListener {
        void didFailWithError(String errorDescription, int errorCode);

        void itemRequestSuccessful(boolean status, String message, CTPatronAccount userAccount);
    }

    /**
     * What manageItems does with the ids it is given: record ids of loans or holds, or the barcode
     * of an item to check out.
     */
    public enum AccountItemAction {
        /**
         * The code in brackets is the value sent as the action field to patron/manage.
         */
        kAccountItemActionRenew("renew"),
        kAccountItemActionCancel("cancel"),
        kAccountItemActionFreeze("freeze"),
        kAccountItemActionUnfreeze("unfreeze"),
        kAccountItemActionCheckout("checkout");

        final String code;

        AccountItemAction(String code) {
            this.code = code;
        }
    }

    private static CTAccountManager sharedInstance;

    public CTAccountValidationListener validationListener;
    public CTAccountItemsListener accountItemsListener;
    public CTAccountRequestListener itemRequestListener;

    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private String apiVersion;
    private String libraryCode;

    /**
     * The instance of this application. The accounts are kept in the application's preferences, so
     * they outlive it.
     */
    public static synchronized CTAccountManager sharedInstance(Context context) {
        // Keying the instance on the application context keeps it from holding on to whichever
        // activity asked first.
        Context application = context.getApplicationContext();
        // A different application context replaces the instance, and with it any listeners set on
        // the old one.
        if (sharedInstance == null || sharedInstance.context != application) {
            sharedInstance = new CTAccountManager(application);
        }
        return sharedInstance;
    }

    private CTAccountManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("CTAccountManager", Context.MODE_PRIVATE);
    }

    public void setAPIVersion(String apiVersion, String libraryCode) {
        this.apiVersion = apiVersion;
        this.libraryCode = libraryCode;
    }

    public List<CTPatronAccount> getAllStoredAccounts() {
        // With no accounts key the default "[]" gives an empty list. Wrapping the array in a new
        // ArrayList lets callers add and remove entries; nothing is stored until storeAccounts.
        CTPatronAccount[] accounts = gson.fromJson(preferences.getString("accounts", "[]"), CTPatronAccount[].class);
        return new ArrayList<CTPatronAccount>(Arrays.asList(accounts));
    }

    public int numberOfAccounts() {
        // Each call parses the stored JSON again.
        return getAllStoredAccounts().size();
    }

    public void addAccount(CTPatronAccount account) {
        List<CTPatronAccount> accounts = getAllStoredAccounts();
        // An account whose username is already stored is added as a second entry. updateAccounts
        // then writes fresh details only into the last entry with that username.
        accounts.add(account);
        storeAccounts(accounts);
    }

    public void removeAllAccounts() {
        storeAccounts(new ArrayList<CTPatronAccount>());
    }

    private void storeAccounts(List<CTPatronAccount> accounts) {
        // commit writes before returning, so a read straight afterwards sees the new list.
        preferences.edit().putString("accounts", gson.toJson(accounts)).commit();
    }

    /**
     * Asks the web services whether the id (UniKey or borrower barcode) and password belong to a
     * patron; the answer goes to validationListener.
     */
    public void validateCredentials(final String username, final String password) {
        post("patron/validate", credentials(username, password), new CTWebServicesClient.Reply() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // With no listener the answer is dropped. Validation stores nothing; saving a
                // validated account is left to addAccount.
                if (validationListener == null) {
                    return;
                }
                // If valid is missing, getBoolean throws. CTWebServicesClient then reports this
                // through onFailure with status 200, which reaches didFailWithError.
                if (response.getBoolean("valid")) {
                    validationListener.onAccountValidated(account(response, username, password));
                } else if (response.optString("message").length() > 0) {
                    validationListener.validationFailed(response.getString("message"));
                } else {
                    validationListener.validationFailed();
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                if (validationListener != null) {
                    validationListener.didFailWithError(message, statusCode);
                }
            }
        });
    }

    /**
     * Validates every stored account again and stores the details the web services give now. An
     * account they refuse is reported, and removed only when removeInvalidAccounts is true.
     */
    public void updateAccounts(final boolean removeInvalidAccounts) {
        // One request per stored account, all sent at once, so the answers can come back in any
        // order.
        for (final CTPatronAccount stored : getAllStoredAccounts()) {
            post("patron/validate", credentials(stored.username, stored.password), new CTWebServicesClient.Reply() {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    // The list is read again as each answer arrives, so changes stored by earlier
                    // answers in the same run are kept and not overwritten.
                    List<CTPatronAccount> accounts = getAllStoredAccounts();
                    int index = -1;
                    // The loop does not stop at a match, so the last entry with the username wins.
                    // An index of -1 means the account is no longer stored, and then nothing is
                    // written.
                    for (int i = 0; i < accounts.size(); i++) {
                        if (accounts.get(i).username.equals(stored.username)) {
                            index = i;
                        }
                    }
                    if (response.getBoolean("valid")) {
                        // The stored password is carried into the new details, because account()
                        // takes the credentials from its arguments, not from the answer.
                        CTPatronAccount account = account(response, stored.username, stored.password);
                        if (index >= 0) {
                            accounts.set(index, account);
                            storeAccounts(accounts);
                        }
                        if (validationListener != null) {
                            validationListener.onAccountValidated(account);
                        }
                    } else {
                        // With removeInvalidAccounts false a refused account stays stored; either
                        // way the listener is told, and is handed the stored copy.
                        if (removeInvalidAccounts && index >= 0) {
                            accounts.remove(index);
                            storeAccounts(accounts);
                        }
                        if (validationListener != null) {
                            validationListener.onAccountInvalidated(stored);
                        }
                    }
                }

                @Override
                public void onFailure(String message, int statusCode) {
                    // Each account whose request fails reports separately, so one run can call
                    // didFailWithError several times.
                    if (validationListener != null) {
                        validationListener.didFailWithError(message, statusCode);
                    }
                }
            });
        }
    }

    public void getCheckouts(final CTPatronAccount account) {
        // accountItemsListener is called without a null check, so it must be set before the answer
        // arrives. The same holds for the other item requests and manageItems.
        post("patron/checkouts", credentials(account.username, account.password), new ItemsReply() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                accountItemsListener.didReceiveCheckouts(items(response, CTCheckoutItem[].class), account);
            }
        });
    }

    public void getReadingHistory(final CTPatronAccount account) {
        post("patron/history", credentials(account.username, account.password), new ItemsReply() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                accountItemsListener.didReceiveReadingHistory(items(response, CTCheckoutItem[].class), account);
            }
        });
    }

    public void getHolds(final CTPatronAccount account) {
        post("patron/holds", credentials(account.username, account.password), new ItemsReply() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                accountItemsListener.didReceiveHolds(items(response, CTHoldItem[].class), account);
            }
        });
    }

    public void getFinesFees(final CTPatronAccount account) {
        post("patron/fines", credentials(account.username, account.password), new ItemsReply() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                accountItemsListener.didReceiveFinesFees(items(response, CTFinesItem[].class), account);
            }
        });
    }

    public void getBlocksMessages(final CTPatronAccount account) {
        post("patron/blocks", credentials(account.username, account.password), new ItemsReply() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                accountItemsListener.didReceiveBlocksMessages(items(response, CTBlockMessage[].class), account);
            }
        });
    }

    /**
     * Renews, cancels, suspends or unsuspends the items with these record ids, or checks out the
     * item with this barcode; the web services' message goes to accountItemsListener.
     */
    public void manageItems(List<String> ids, CTPatronAccount account, final AccountItemAction action) {
        Map<String, String> fields = credentials(account.username, account.password);
        fields.put("action", action.code);
        // For example, ids r1 and r2 with kAccountItemActionRenew send action=renew and ids=r1,r2
        // along with the credentials.
        fields.put("ids", TextUtils.join(",", ids));
        post("patron/manage", fields, new ItemsReply() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                // If success or message is missing, the JSONException becomes a failure and
                // reaches accountItemsListener.didFailWithError through ItemsReply.
                accountItemsListener.itemActionSuccessful(response.getBoolean("success"), response.getString("message"), action);
            }
        });
    }

    /**
     * Places a request for the record, to be collected at the pickup location.
     */
    public void requestItem(String recordId, final CTPatronAccount account, String pickupLibraryCode, String volume) {
        Map<String, String> fields = credentials(account.username, account.password);
        fields.put("recordId", recordId);
        fields.put("pickup", pickupLibraryCode);
        fields.put("volume", volume);
        // This answer goes to itemRequestListener, not accountItemsListener, so that field must be
        // set before the request.
        post("patron/request", fields, new CTWebServicesClient.Reply() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                itemRequestListener.itemRequestSuccessful(response.getBoolean("success"), response.getString("message"), account);
            }

            @Override
            public void onFailure(String message, int statusCode) {
                itemRequestListener.didFailWithError(message, statusCode);
            }
        });
    }

    /** An answer for accountItemsListener, whose failures all go to its didFailWithError. */
    private abstract class ItemsReply extends CTWebServicesClient.Reply {
        /**
         * Being an inner class, the reply reads accountItemsListener when the failure arrives,
         * like the success handlers do.
         */
        @Override
        public void onFailure(String message, int statusCode) {
            accountItemsListener.didFailWithError(message, statusCode);
        }
    }

    private <T> List<T> items(JSONObject response, Class<T[]> type) throws JSONException {
        // A missing items array throws JSONException, which the client turns into onFailure; the
        // copy into ArrayList makes the list modifiable.
        return new ArrayList<T>(Arrays.asList(gson.fromJson(response.getJSONArray("items").toString(), type)));
    }

    private CTPatronAccount account(JSONObject response, String username, String password) throws JSONException {
        // Any username or password in the patron object is overwritten below with the credentials
        // that were sent.
        CTPatronAccount account = gson.fromJson(response.getJSONObject("patron").toString(), CTPatronAccount.class);
        account.username = username;
        account.password = password;
        return account;
    }

    private static Map<String, String> credentials(String username, String password) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("username", username);
        fields.put("password", password);
        return fields;
    }

    private void post(String action, Map<String, String> fields, CTWebServicesClient.Reply reply) {
        // For example, with API version v1, library code main and action patron/holds, the path is
        // api/v1/main/patron/holds, appended to the web-services address by CTWebServicesClient.
        CTWebServicesClient.post("api/" + apiVersion + "/" + libraryCode + "/" + action, fields, reply);
    }
}
