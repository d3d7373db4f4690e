package au.edu.bravario.library;

import android.os.Bundle;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;

/**
 * The in-app browser: shows the page of the "webURL" extra, posting the "postData" extra to it
 * when there is one, and the pages it links to.
 */
public class BrowserActivity extends CTBaseActivity {
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stub must be inflated before findViewById can find webView, which lives in
        // layout_browser.
        setContentView(R.layout.activity_main);
        screenName = "LIBRARY";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_browser);
        stub.inflate();

        super.onCreate(savedInstanceState);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links a page follows inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        // With postData the page is fetched by POST with the extra as its body, otherwise by GET.
        if (getIntent().hasExtra("postData")) {
            webView.postUrl(getIntent().getStringExtra("webURL"), getIntent().getStringExtra("postData").getBytes());
        } else {
            webView.loadUrl(getIntent().getStringExtra("webURL"));
        }

        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
