/*
 * Shows the services screen, whose buttons each open one library web page. onCreate fills the
 * shared activity_main frame with layout_services and sends a tracker screen view, and onResume
 * logs a Firebase screen view on each return. Each handler logs the press, gets its page from
 * getWebsiteByKey under its own key, and opens it. Most pass the result to BrowserActivity as
 * webURL. The research data management and digital scholarship handlers send no tracker event, and
 * digital scholarship hands its page to an outside app through ACTION_VIEW.
 */
package au.edu.bravario.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class ServicesActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The frame is set and the stub inflated before super.onCreate, so the services views
        // already exist when the base class's setup runs.
        setContentView(R.layout.activity_main);

        ViewStub stub = findViewById(R.id.includeLayout);
        // layout_services takes the place of the includeLayout stub, and after this call the stub
        // cannot be inflated again.
        stub.setLayoutResource(R.layout.layout_services);
        stub.inflate();

        // Set before super.onCreate so any use of screenName during the base setup already reads
        // SERVICES.
        screenName = "SERVICES";
        super.onCreate(savedInstanceState);


        // Sent once per creation, unlike the Firebase screen_view in onResume, which repeats on
        // every return.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including the return from any page opened by the handlers below.
        Bundle params = new Bundle();
        params.putString("screen_name", "Services");
        params.putString("screen_class", "Services");
        mFirebaseAnalytics.logEvent("screen_view", params);
    }

    /**
     * Opens up the web browser with study support url
     */
    public void onStudySupport(View v) {
        // Any exception from the tracker is swallowed so a reporting failure cannot block the
        // page. Each guarded handler below repeats this same try block with its own action text.
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Study Support")
                    .build());
        } catch (Exception ex) {};

        // button_name repeats the tracker action text, so both reports name the press in the same
        // way.
        Bundle params = new Bundle();
        params.putString("button_name", "Study Support");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        // Each handler in this class passes a different key, and the key alone decides which page
        // BrowserActivity is given.
        intent.putExtra("webURL", getWebsiteByKey("studySupport"));
        startActivity(intent);
    }

    /**
     * Opens up the web browser with Online training url
     */
    public void onOnlineTraining(View v) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Online Training")
                    .build());
        } catch (Exception ex) {};

        Bundle params = new Bundle();
        params.putString("button_name", "Online Training");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        // Apart from the key, only the tracker action and button_name differ from onStudySupport;
        // the order of tracker, then Firebase, then browser is the same.
        intent.putExtra("webURL", getWebsiteByKey("onlineTraining"));
        startActivity(intent);
    }

    /**
     * Opens up the web browser with Subject guides url
     */
    public void onSubjectGuides(View v) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Subject Guides")
                    .build());
        } catch (Exception ex) {};

        Bundle params = new Bundle();
        params.putString("button_name", "Subject Guides");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        // Same three steps as the handlers above; only this key selects the subject guides page.
        intent.putExtra("webURL", getWebsiteByKey("subjectGuides"));
        startActivity(intent);
    }

    /**
     * Opens up the web browser with Teaching support url
     */
    public void onTeachingSupport(View v) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Teaching Support")
                    .build());
        } catch (Exception ex) {};

        Bundle params = new Bundle();
        params.putString("button_name", "Teaching Support");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        // The teaching support page opens inside the app's own BrowserActivity rather than an
        // outside browser.
        intent.putExtra("webURL", getWebsiteByKey("teachingSupport"));
        startActivity(intent);
    }

    /**
     * Opens up the web browser with Research Data Management url
     */
    public void onResearchDataManagement(View v) {
        // No tracker event is sent here, so presses of this button are reported only to Firebase
        // Analytics.
        Bundle params = new Bundle();
        params.putString("button_name", "Research Data Management");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("webURL", getWebsiteByKey("researchDataManagement"));
        startActivity(intent);
    }

    /**
     * Opens up the web browser with Repository url
     */
    public void onRepository(View v) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Repository")
                    .build());
        } catch (Exception ex) {};

        Bundle params = new Bundle();
        params.putString("button_name", "Repository");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        // Like the other BrowserActivity handlers, the result of getWebsiteByKey is passed
        // unchanged as the webURL extra.
        intent.putExtra("webURL", getWebsiteByKey("repository"));
        startActivity(intent);
    }

    /**
     * Opens up the web browser with Open access url
     */
    public void onOpenAccess(View v) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Open Access")
                    .build());
        } catch (Exception ex) {};

        Bundle params = new Bundle();
        params.putString("button_name", "Open Access");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        // The open access page follows the same tracker, Firebase and in-app browser sequence as
        // onRepository above.
        intent.putExtra("webURL", getWebsiteByKey("openAccess"));
        startActivity(intent);
    }

    /**
     * Opens up the web browser with Sydney scholarship url
     */
    public void onSydneyScholarship(View v) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Sydney Scholarship")
                    .build());
        } catch (Exception ex) {};

        Bundle params = new Bundle();
        params.putString("button_name", "Sydney Scholarship");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        // The logged action and button_name match this method's tracker action exactly, which
        // keeps the two analytics reports aligned.
        intent.putExtra("webURL", getWebsiteByKey("sydneyScholarship"));
        startActivity(intent);
    }

    /**
     * Opens up the web browser with Digital Scholarship url
     */
    public void onDigitalScholarship(View v) {
        Bundle params = new Bundle();
        params.putString("button_name", "Digital Scholarship");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // ACTION_VIEW with a parsed Uri lets Android choose an app to show the page instead of
        // BrowserActivity. If no installed app can handle it, startActivity throws
        // ActivityNotFoundException, and this method does not catch it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getWebsiteByKey("digitalScholarship")));
        startActivity(intent);
    }

    /**
     * Opens up the web browser with Research support url
     */
    public void onResearchSupport(View v) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Research Support")
                    .build());
        } catch (Exception ex) {};

        Bundle params = new Bundle();
        params.putString("button_name", "Research Support");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        // Opened in BrowserActivity, unlike the digital scholarship page just above, which leaves
        // the app.
        intent.putExtra("webURL", getWebsiteByKey("researchSupport"));
        startActivity(intent);
    }

    /**
     * Opens up the web browser with theses url
     */
    public void onTheses(View v) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Theses")
                    .build());
        } catch (Exception ex) {};

        Bundle params = new Bundle();
        params.putString("button_name", "Theses");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        // The theses page is looked up under its own key and shown in the in-app browser like the
        // others.
        intent.putExtra("webURL", getWebsiteByKey("theses"));
        startActivity(intent);
    }

    /**
     * Opens up the web browser with disability support url
     */
    public void onDisabilitySupport(View v) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Disability Support")
                    .build());
        } catch (Exception ex) {};

        Bundle params = new Bundle();
        params.putString("button_name", "Disability Support");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        // Tracker, Firebase and browser steps run in the same fixed order as every guarded handler
        // in this class.
        intent.putExtra("webURL", getWebsiteByKey("disabilitySupport"));
        startActivity(intent);
    }

    /**
     * Opens up the web browser with appointments url
     */
    public void onAppointments(View v) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Appointments")
                    .build());
        } catch (Exception ex) {};

        Bundle params = new Bundle();
        params.putString("button_name", "Appointments");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent intent = new Intent(this, BrowserActivity.class);
        // Last handler in the class, following the same pattern of a guarded tracker event, an
        // unguarded Firebase event and an in-app browser page.
        intent.putExtra("webURL", getWebsiteByKey("appointments"));
        startActivity(intent);
    }
}
