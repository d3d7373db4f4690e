/*
 * Starts the app as a launcher tap would: it resolves the package's launch intent to an activity
 * class, loads that class by name and launches it with the intent. The decor view is then measured
 * and laid out by hand at the display's pixel size, so every view has bounds before collectText
 * gathers the visible text and the screen is drawn onto an ARGB_8888 bitmap. collectText walks the
 * tree depth-first in child order, so the printed words follow the layout.
 */
package au.edu.bravario.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn test -Dtest=AppStart): starts the app under Robolectric, against the
 * web-services stand-in, through the manifest's launcher entry; prints what the home screen shows
 * and draws it to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class AppStart extends LibraryTestCase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Activity home = launch((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);

        View screen = home.getWindow().getDecorView();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Exact measure specs of the display size, set by the w360dp-h740dp qualifiers, force the
        // window to that size before anything is read or drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        List<String> words = new ArrayList<String>();
        collectText(screen, words);
        System.out.println("Web services stand-in: " + webServices.url());
        System.out.println("Started " + home.getClass().getSimpleName() + " through " + context.getApplicationContext().getClass().getSimpleName());
        System.out.println("Title: " + ((TextView) home.findViewById(R.id.lblTopTitle)).getText());
        System.out.println("Shows: " + words);

        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must exist or the
        // stream throws IOException.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    /**
     * Keeps only TextViews that are shown and non-empty; buttons count too, since they extend
     * TextView.
     */
    private static void collectText(View view, List<String> words) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            words.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), words);
            }
        }
    }
}
