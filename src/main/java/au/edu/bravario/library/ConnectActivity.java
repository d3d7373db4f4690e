package au.edu.bravario.library;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Ways to reach the library: website, contact options, phone, email, chat, feedback, social media
 * and directions. The handlers are CTBaseActivity's.
 */
public class ConnectActivity extends CTBaseActivity {

    /**
     * Inflates the connect layout into the stub before the base setup, as the other screens do.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "CONNECT WITH US";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_connect);
        stub.inflate();

        super.onCreate(savedInstanceState);

        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The one handler of this screen's own; it only passes on to displayDirections.
     */
    public void onDirections(View view) {
        displayDirections();
    }
}
