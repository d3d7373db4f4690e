/*
 * Posts form-encoded fields to the library web services on a new thread for each call and passes
 * the outcome back on the main thread. The worker thread only collects a status code, a body and
 * an error message. deliver then runs on the main looper and decides whether the Reply gets
 * onSuccess or onFailure.
 */
package ctutilities;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form to the library web services off the main thread, and hands the JSON answer to a
 * Reply on the main thread.
 */
public class CTWebServicesClient {

    public static abstract class Reply {
        /** An answer with status 200; a JSONException it throws is reported as a failure. */
        public abstract void onSuccess(JSONObject response) throws JSONException;

        /** No answer (status 0), another status, or an answer that is not JSON. */
        public abstract void onFailure(String message, int statusCode);
    }

    /**
     * Posts the fields to the web-services address followed by path.
     */
    public static void post(final String path, final Map<String, String> fields, final Reply reply) {
        // The handler is bound to the main looper, not to the calling thread, so replies run on
        // the main thread whichever thread calls post.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int statusCode = 0;
                String body = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(CTConfigurationManager.webServicesURL() + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Uri.Builder percent-encodes every key and value. For example, terms "cats &
                    // dogs" is sent as terms=cats%20%26%20dogs, so an ampersand in a value cannot
                    // split the form.
                    Uri.Builder form = new Uri.Builder();
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        form.appendQueryParameter(field.getKey(), field.getValue());
                    }
                    OutputStream out = connection.getOutputStream();
                    out.write(form.build().getEncodedQuery().getBytes("UTF-8"));
                    out.close();
                    statusCode = connection.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, which can be null.
                    // The body is then empty, fails to parse in deliver, and is reported as
                    // unreadable with that status.
                    InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? "" : CTConfigurationManager.readStream(in);
                } catch (IOException e) {
                    // An IOException before getResponseCode leaves the status at 0; one thrown
                    // after it keeps the real status. In both cases onFailure gets this message.
                    error = "The library web services could not be reached: " + e.getMessage();
                }
                // Copied into final locals so the main-thread Runnable can read them.
                final int status = statusCode;
                final String answer = body;
                final String failure = error;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(reply, status, answer, failure);
                    }
                });
            }
        }).start();
    }

    static void deliver(Reply reply, int statusCode, String body, String error) {
        if (error != null) {
            reply.onFailure(error, statusCode);
            return;
        }
        try {
            JSONObject response = new JSONObject(body);
            // Only 200 counts as success. For example, a 404 with a JSON body goes to onFailure
            // with the body's message, or "HTTP 404" when it has none.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                reply.onSuccess(response);
            } else {
                reply.onFailure(response.optString("message", "HTTP " + statusCode), statusCode);
            }
        } catch (JSONException e) {
            // This catches both a body that is not JSON and a JSONException thrown by onSuccess. A
            // 200 answer missing a key the caller expects therefore arrives at onFailure with
            // status 200.
            reply.onFailure("The library web services gave an answer that could not be read.", statusCode);
        }
    }
}
