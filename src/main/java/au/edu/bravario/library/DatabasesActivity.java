/*
 * Lists the A to Z databases by name and opens the chosen one in BrowserActivity. The entries come
 * from databases.json through the configuration manager. Gson turns its databases array into
 * CTDatabase objects, and their names feed a plain list adapter in array order.
 */
package au.edu.bravario.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The A to Z databases of databases.json; a tap opens the database in the in-app browser.
 */
public class DatabasesActivity extends CTBaseActivity {
    ListView listView;
    /**
     * Starts as an empty array, so if reading the configuration throws JSONException the loop
     * below adds nothing and the list is simply empty.
     */
    CTDatabase[] databases = new CTDatabase[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        screenName = "A TO Z DATABASES";
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_databases);
        stub.inflate();

        super.onCreate(savedInstanceState);

        try {
            databases = new Gson().fromJson(configurationManager.JSONConfigurationFileAsObject("databases.json").getJSONArray("databases").toString(), CTDatabase[].class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<String> names = new ArrayList<String>();
        for (CTDatabase database : databases) {
            names.add(database.name);
        }

        listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent browser = new Intent(DatabasesActivity.this, BrowserActivity.class);
                // The adapter rows follow the array order, so the tapped position indexes the
                // matching database. Only webURL is set and postData is not, so BrowserActivity
                // loads the link rather than posting to it.
                browser.putExtra("webURL", databases[position].link);
                startActivity(browser);
            }
        });

        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
