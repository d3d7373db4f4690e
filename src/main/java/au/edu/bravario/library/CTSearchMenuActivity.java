/*
 * Shows the search menu layout and, when a menu entry is tapped, opens CTSearchCatalogActivity
 * with that view's tag as the material code. The tag sets the catalogue screen's material filter,
 * and onResume logs a Firebase screen view each time the menu returns to the foreground.
 */
package au.edu.bravario.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class CTSearchMenuActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Create the super view before calling the base activity
        setContentView(R.layout.activity_main);
        screenName = "SEARCH CATALOGUE";

        //Do the view stub
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_searchmenu);
        stub.inflate();

        //Call the super activity!
        super.onCreate(savedInstanceState);

        //Create the Google Analytics Hit
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * A view tagged X sends "X" as the material. An untagged view makes getTag() return null, and
     * the caught NullPointerException leaves "", the same value the catalogue screen uses when it
     * gets no extras.
     */
    public void onStartSearch(View view) {
        String materialType = "";

        try {
            materialType = view.getTag().toString();
        }catch (NullPointerException e) {
            //Default case
        }

        //Perform Segue
        Intent intent = new Intent(CTSearchMenuActivity.this, CTSearchCatalogActivity.class);
        intent.putExtra("MATERIAL", materialType);
        startActivity(intent);
    }

    public void onResume(){
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Search Menu");
        bundle.putString("screen_class","Search Menu");
        mFirebaseAnalytics.logEvent("screen_view",bundle);
    }
}
