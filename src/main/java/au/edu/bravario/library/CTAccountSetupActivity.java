/*
 * Lets the user link a library account by UniKey or borrower barcode and then keeps it as the only
 * stored account. onCreate picks a layout and sets up the views and screen tracking. onResume
 * installs a validation listener on the inherited account manager. onValidate checks the input,
 * starts validation and shows a progress dialog. Each listener callback closes that dialog and
 * reports the result, and only a successful validation closes the screen.
 */
package au.edu.bravario.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import ctaccountsmanager.CTAccountManager;
import ctaccountsmanager.CTPatronAccount;

public class CTAccountSetupActivity extends CTBaseActivity {
    /**
     * Barcode and password are one credential pair, and UniKey and UniKey password are the other;
     * onValidate sends only one pair.
     */
    EditText txtBarcode;
    EditText txtPassword;
    EditText txtUniKeyPass;
    EditText txtUnikey;

    TextView txtSkip;

    /**
     * The layout depends only on whether the launching intent carried any extras at all, not on
     * their values.
     */
    public void onCreate(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setContentView(R.layout.dialog_accountsetup);
        } else {
            setContentView(R.layout.dialog_accountsetupsecondary);
        }

		// The base onCreate runs after setContentView, so the layout views already exist when it
		// runs.
		super.onCreate(savedInstanceState);

        txtBarcode = findViewById(R.id.txtBarcode);
        txtPassword = findViewById(R.id.txtPassword);
        txtUniKeyPass = findViewById(R.id.txtUniKeyPass);
        txtUnikey = findViewById(R.id.txtUniKeyID);

        txtSkip = findViewById(R.id.txtSkip);

        // Skip shows only when extras exist and "isFirstSetup" is true; a missing key defaults to
        // false, so Skip stays invisible.
        if (extras != null) {
            if (extras.getBoolean("isFirstSetup", false)) {
                txtSkip.setVisibility(View.VISIBLE);
            } else {
                txtSkip.setVisibility(View.INVISIBLE);
            }
        } else {
            txtSkip.setVisibility(View.INVISIBLE);
        }

        // Blurs whatever is behind this window, which suits the dialog-style layouts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        // screenName is an inherited field, set here before the screen view is sent with it.
        screenName = "ACCOUNT SETUP";

        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onResume() {
        super.onResume();

        // Assigning validationListener replaces any listener set earlier, such as the empty one
        // the application installs. Setting it on each resume puts this screen's handlers back
        // after another screen has changed it.
        accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
            @Override
            public void onAccountValidated(final CTPatronAccount account) {
                pDialog.cancel();
                // Clearing the list before adding leaves exactly one stored account after each
                // successful validation.
                accountManager.removeAllAccounts();
                accountManager.addAccount(account);

                 AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this, R.style.AlertDialogStyle);
                 // Only this Close button finishes the activity; the failure and error dialogs
                 // just dismiss themselves and leave the form open.
                 builder.setTitle("Success").setMessage("This account has been authenticated successfully and is now available for use.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                               dialog.cancel();
                               finish();
                 }
                 });
                 AlertDialog alert = builder.create();
                 alert.show();
            }

            @Override
            public void validationFailed(String errorMsg) {
                pDialog.cancel();
                 AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this);
                 builder.setTitle("Invalid Information").setMessage("The information provided is incorrect. Please try again.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                               dialog.cancel();
                 }
                 });
                 AlertDialog alert = builder.create();
                 alert.show();
            }

            @Override
            public void validationFailed() {
                pDialog.cancel();
                 AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this, R.style.AlertDialogStyle);
                 builder.setTitle("Invalid Information").setMessage("The information provided is incorrect. Please try again.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                               dialog.cancel();
                 }
                 });
                 AlertDialog alert = builder.create();
                 alert.show();
            }

            @Override
            public void onAccountInvalidated(final CTPatronAccount account) {
                // Invalidation only dismisses the progress dialog and shows the user nothing.
                pDialog.cancel();
            }

            @Override
            public void didFailWithError(String errorMsg, int statusCode){
                // Used for connection or server failures; errorMsg and statusCode are ignored, and
                // a generic message is shown.
                pDialog.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(CTAccountSetupActivity.this, R.style.AlertDialogStyle);
                builder.setTitle("Error").setMessage("There was an error connecting to the system. Please try again later.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        };

        // Logs the screen view to Firebase on every resume, separate from the tracker hit sent
        // once in onCreate.
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Account Setup");
        bundle.putString("screen_class", "Account Setup");
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    public void showBarcodeLogin(View v) {
        // Reveals the barcode and password fields, which stay hidden until this click handler
        // runs.
        findViewById(R.id.barcodeLayout).setVisibility(View.VISIBLE);
    }

    public void onSkip(View v) {
        finish();
    }

    public void onValidate(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Validate Account");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // Fails only when both IDs are empty; passwords are not checked here. If the alert shows,
        // the early return means no request and no progress dialog.
        if(txtBarcode.getText().toString().length()==0&&txtUnikey.getText().toString().length()==0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle("Missing Information").setMessage("You must provide a borrower ID or UniKey ID.").setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        } else {
            if(txtPassword.getText().toString().length()==0&&currentLibrary.requiresPassword) {
                txtPassword.setText("");
            }
            // UniKey wins when filled in. For example, UniKey "abc" and barcode "123" send "abc"
            // with the UniKey password, and the barcode is ignored.
            if(txtUnikey.length()>0) {
                accountManager.validateCredentials(txtUnikey.getText().toString(), txtUniKeyPass.getText().toString());
            } else {
                accountManager.validateCredentials(txtBarcode.getText().toString(), txtPassword.getText().toString());
            }

        }
        // A new progress dialog is created for each attempt; the listener callbacks cancel it
        // through the shared pDialog field.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("Authenticating...");
        pDialog.show();
    }
}
