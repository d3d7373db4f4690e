/*
 * Shows the first stored patron account as a digital library card, with its barcode number, name,
 * expiry date and a Code 128 barcode image. It sets up its layout before the base class runs, then
 * fills the views and records the screen in both Google Analytics and Firebase Analytics. The
 * barcode bitmap is drawn from a one-row ZXing matrix, with each column stretched to the requested
 * height.
 */
package au.edu.bravario.library;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import ctaccountsmanager.CTPatronAccount;

import java.util.Arrays;

public class CTDigitalLibraryCardActivity extends CTBaseActivity {
    TextView lblPatronBarcode, lblPatronName, lblPatronExpiration;
    ImageView imgBarcode, imgLibraryCard;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view, stub inflation and screenName all come before super.onCreate so the
        // base class finds its bar views and shows this title.
        setContentView(R.layout.activity_main);
        screenName = "DIGITAL LIBRARY CARD";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_digitalcard);
        stub.inflate();
        super.onCreate(savedInstanceState);
        //Outlets.
        lblPatronBarcode = findViewById(R.id.lblBarcode);
        lblPatronName = findViewById(R.id.lblName);
        lblPatronExpiration = findViewById(R.id.lblExpiration);
        imgLibraryCard = findViewById(R.id.imgLibraryCard);
        imgBarcode = findViewById(R.id.imgBarcode);
        //Initialize
        CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
        String barcode = account.barcode;
        // Barcodes of zero or one character are replaced with "0", which is then both shown and
        // encoded.
        if(barcode.length()<=1){
            barcode="0";
        }
        try {
            lblPatronBarcode.setText(barcode);
            lblPatronName.setText(account.name);
            lblPatronExpiration.setText("Expires: " + account.expirationDate);
            // The image is asked for at 260 × 60 dp, converted to pixels for the current density.
            imgBarcode.setImageBitmap(createBarcodeBitmap(barcode, densityPixelsToPixels(260), densityPixelsToPixels(60)));
        } catch(WriterException e){
            e.printStackTrace();
        }
        //Google Analytics
        mTracker.setScreenName(screenName);
        // Sends a Google Analytics screen view under screenName; onResume also logs a Firebase
        // screen_view each time the screen returns.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Digital Library Card");
        bundle.putString("screen_class", "Digital Library Card");
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    /**
     * Encodes with a height of 1, so the matrix is a single row of bars. The bitmap width comes
     * from the matrix, which can differ from x, and each column is filled down all y pixels.
     */
    private Bitmap createBarcodeBitmap(String barcodeValue, int x, int y) throws WriterException {
        com.google.zxing.Writer codeWriter = new MultiFormatWriter();
        // The value is URI-encoded before encoding, so a space, for example, is drawn as "%20".
        BitMatrix bitMatrix = codeWriter.encode(Uri.encode(barcodeValue), BarcodeFormat.CODE_128, x, 1);
        int width = bitMatrix.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, y, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < width; i++) {
            int[] column = new int[y];
            // A set module becomes a black column and an unset one a white column, the full height
            // of the bitmap.
            Arrays.fill(column, bitMatrix.get(i, 0) ? Color.BLACK : Color.WHITE);
            bitmap.setPixels(column, 0, 1, i, 0, 1, y);
        }
        return bitmap;
    }
}
