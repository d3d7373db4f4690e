/*
 * Shows the bookings screen and sends its two buttons to the in-app browser, each with a URL
 * looked up by key. Each tap sends a tracker event, whose failures are ignored, then a Firebase
 * user_interaction event, and then starts BrowserActivity with the URL in the webURL extra.
 */
package au.edu.bravario.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BookingsActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The content view and the stub's layout are set up before super.onCreate, so the
        // superclass runs with the bookings layout already inflated.
        setContentView(R.layout.activity_main);
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_bookings);  // put the correct layout source into the stub
        stub.inflate();


        // screenName is also assigned before super.onCreate and is then reused for the tracker
        // screen view.
        screenName = "BOOKINGS";
        super.onCreate(savedInstanceState);

        // The tracker screen view is sent once per creation, while the Firebase screen_view in
        // onResume is sent on every return to the screen.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Bookings");
        bundle.putString("screen_class", "Bookings");
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    public void onStudySpace(View v) {
        // Exceptions from the tracker are swallowed, so the Firebase event and the browser launch
        // still happen.
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Study Space")
                    .build());
        } catch (Exception e){
        }
        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Study Space");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent intent = new Intent(this, BrowserActivity.class);
        // The rooms key supplies the study-space booking URL.
        intent.putExtra("webURL", getWebsiteByKey("rooms"));

        startActivity(intent);
    }

    public void onEquipment(View v) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button Press")
                    .setAction("Equipment")
                    .build());
        } catch (Exception e){
        }

        // firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Equipment");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);
        Intent intent = new Intent(this, BrowserActivity.class);
        // The equipment key supplies this button's URL.
        intent.putExtra("webURL", getWebsiteByKey("equipment"));
        startActivity(intent);
    }
}
