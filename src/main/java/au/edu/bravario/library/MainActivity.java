package au.edu.bravario.library;

import android.os.Bundle;
import android.view.ViewStub;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Layout is put in the stub before super.onCreate, as in the other activities.
        setContentView(R.layout.activity_main);
        // Load the custom layout for this activity into the ViewStub in the parent layout
        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountchoice);
        stub.inflate();

        //This call will generate all that beautiful standard stuff.
        super.onCreate(savedInstanceState);
    }
}
