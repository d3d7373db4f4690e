/*
 * Checks which branches.json CTConfigurationManager parses. Once the app has written its
 * downloaded copy to the files directory, that copy is read. After the copy is overwritten with
 * text that does not parse, a list of two libraries comes back instead of three. A name with no
 * configuration file gives null.
 */
package au.edu.bravario.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import ctutilities.CTConfigurationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The configuration files that every job starts from: the downloaded copy, else the bundled one.
 */
public class ConfigurationManagerTest extends LibraryTestCase {

    @Test
    public void downloadedCopyIsReadUnlessItDoesNotParse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File downloaded = new File(context.getFilesDir(), "branches.json");
        // The download runs in the background, so waitFor idles the main looper every 20 ms, up to
        // 500 times, until the file exists.
        waitFor(downloaded::exists);
        CTConfigurationManager configuration = new CTConfigurationManager(context);
        assertEquals(3, configuration.JSONConfigurationFileAsObject("branches.json").getJSONArray("libraries").length());

        try (FileOutputStream out = new FileOutputStream(downloaded)) {
            // The unclosed array makes this copy invalid JSON, so the count of two below shows
            // that another file was read.
            out.write("{\"libraries\": [".getBytes("UTF-8"));
        }
        assertEquals(2, configuration.JSONConfigurationFileAsObject("branches.json").getJSONArray("libraries").length());
    }

    @Test
    public void noConfigurationGivesNull() throws IOException {
        assertNull(new CTConfigurationManager(RuntimeEnvironment.getApplication()).JSONConfigurationFileAsObject("missing.json"));
    }
}
