/*
 * Shows the news and events menu, logging a screen view to the Analytics tracker once per creation
 * and to Firebase on each resume. Each of its two buttons logs a user_interaction event and then
 * opens BrowserActivity with a webURL extra. The news page URL comes from getWebsiteByKey, while
 * the events calendar uses a fixed URL.
 */
package au.edu.bravario.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

public class NewsEventsActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_main);
        // Load the custom layout for this activity into the ViewStub in the parent layout
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_newsevents);
        stub.inflate();

        // screenName is assigned before super.onCreate and is then sent by the tracker below,
        // after the layout and its stub are already in place.
        screenName = "NEWS AND EVENTS"; // TODO make this a resource
        //This call will generate all that beautiful standard stuff.
        super.onCreate(savedInstanceState);

        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
      // onResume runs each time the screen returns to the front, so this Firebase screen_view can
      // repeat while the tracker hit in onCreate does not.
      super.onResume();
      Bundle params = new Bundle();
      params.putString("screen_name", "New And Events");
      params.putString("screen_class", "News And Events");
      mFirebaseAnalytics.logEvent("screen_view", params);
    }


    public void onNews(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "News");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent browserIntent = new Intent(this, BrowserActivity.class);

        browserIntent.putExtra("webURL", getWebsiteByKey("libraryNews"));
        startActivity(browserIntent);
    }

    public void onUpcomingEvents(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("button_name", "Upcoming events");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent browserIntent = new Intent(this, BrowserActivity.class);

        browserIntent.putExtra("webURL", "http://events.example/calendar/library/");
        startActivity(browserIntent);
    }

}
