package se.garberia.audit;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric reads the manifest and creates ApplicationAudit_, the
 * launcher activity starts against the backend stand-in, and what the first screen shows is
 * printed. Not a test (its name keeps it out of the test run).
 */
public class AppStart extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException {
        // The launch intent is resolved from the manifest's launcher entry, so whatever screen the
        // manifest declares is the one started here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("se.garberia.audit");
        // The class is loaded by its name from the intent, so this code needs no compile-time
        // reference to the launcher screen.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its views exist before
        // they are read.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Backend stand-in: " + backend.baseUrl());
        System.out.println("First screen: " + launcher.getSimpleName() + " \"" + screen.getTitle() + "\"");
        // Views that are not visible, and everything under them, are left out of this listing.
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
