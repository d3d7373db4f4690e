package ctutilities;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app's JSON configuration files: the copy last downloaded into the app's files, else the
 * one bundled in the assets.
 */
public class CTConfigurationManager {
    Context context;

    /**
     * The address of the library web services. A run or a test points it elsewhere with the
     * webservices.url system property.
     */
    public static String webServicesURL() {
        // The request path is appended directly, so the address must end with "/", as the default
        // does.
        return System.getProperty("webservices.url", "https://webservices.example/");
    }

    public CTConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the configuration, or null when neither the downloaded copy nor the bundled one parses.
     */
    public JSONObject JSONConfigurationFileAsObject(String fileName) {
        // The downloaded copy is tried first, so it takes the place of the bundled one.
        try {
            // A stored copy that exists but does not parse also falls back to the bundled copy.
            return new JSONObject(readStream(new FileInputStream(new File(context.getFilesDir(), fileName))));
        } catch (IOException | JSONException e) {
            // No usable downloaded copy, so the bundled one is read.
        }
        try {
            return new JSONObject(readStream(context.getAssets().open(fileName)));
        } catch (IOException | JSONException e) {
            Log.e("CTConfigurationManager", "No configuration " + fileName, e);
            // Callers get null and must handle it.
            return null;
        }
    }

    /**
     * Fetches url + fileName in the background. A copy that parses replaces the stored one, which
     * later reads of the configuration return.
     */
    public void downloadConfigurationFromUrl(final String fileName, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name is appended directly, so url must end with "/".
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + fileName).openConnection();
                    String body = readStream(connection.getInputStream());
                    // Parsed only as a check. A body that is not JSON throws here, is never
                    // written, and the stored copy stays.
                    new JSONObject(body);
                    // Written aside and renamed, so a reader never sees half a file.
                    File partFile = new File(context.getFilesDir(), fileName + ".part");
                    FileOutputStream out = new FileOutputStream(partFile);
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    partFile.renameTo(new File(context.getFilesDir(), fileName));
                } catch (IOException | JSONException e) {
                    Log.e("CTConfigurationManager", "Download failed: " + url + fileName, e);
                }
            }
        }).start();
    }

    /**
     * Reads to the end, decodes the bytes as UTF-8 and always closes the stream, even on failure.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
