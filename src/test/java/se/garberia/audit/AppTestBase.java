package se.garberia.audit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.garberia.audit.activities.ActivityMain_;
import se.garberia.audit.activities.ActivityWorkplace_;
import se.garberia.audit.helpers.ImageHelper_;
import se.garberia.audit.helpers.ValidationHelper_;
import se.garberia.audit.model.RetrofitBean_;
import se.garberia.audit.service.CheckingRecordService_;
import se.garberia.audit.service.LoginService_;
import standin.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in: the app's base URL points at the
 * stand-in, which starts from its seed for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The app keeps its Retrofit in a singleton, so every test of a class reuses the first port. */
    private static int port;
    protected BackendStandIn backend;

    /**
     * The app keeps its beans and database helper in static fields, bound to the application they
     * were first made for; they are dropped after each test, so the next test's application makes
     * its own.
     */
    @After
    public void forgetSingletons() throws ReflectiveOperationException {
        // Each of these classes keeps its instance in a static field named instance_. A new bean
        // class of the same kind has to be added here, or it stays bound to the first test's
        // application.
        for (Class<?> singleton : new Class<?>[] { RetrofitBean_.class, LoginService_.class, CheckingRecordService_.class, ImageHelper_.class, ValidationHelper_.class }) {
            Field instance = singleton.getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Clearing the shared helper makes the next getHelper call build a helper for the new
        // test's application.
        OpenHelperManager.setHelper(null);
    }

    @Before
    public void startBackend() throws IOException {
        // The first test of a class passes 0. Every later test passes the port the first backend
        // ended up on.
        backend = new BackendStandIn(port, BackendStandIn.SEED);
        // The port is read back from the URL, so the port the backend actually bound is the one
        // remembered.
        port = new URL(backend.baseUrl()).getPort();
        // This is set before the test body runs, so anything the test's application builds from
        // this property points at this backend.
        System.setProperty("audit.baseUrl", backend.baseUrl());
    }

    @After
    public void stopBackend() {
        // The backend is stopped after every test, which frees its port for the next test's
        // backend on the same port.
        backend.stop();
    }

    /** Logs in through the app's own login service, as the login screen does. */
    public static void loginAs(String username, String password) {
        // This goes through the service rather than the login screen, so tests that start deeper
        // screens still have a session.
        LoginService_.getInstance_(RuntimeEnvironment.getApplication()).login(username, password);
    }

    /** Logs in as the seeded user and picks an object of its customer, as a user would. */
    public static ActivityMain_ openObject(String objectName) {
        // The seeded user belongs to the customer whose unit is listed next.
        loginAs("anna@example.com", "hemligt1");
        ActivityWorkplace_ workplaces = Robolectric.buildActivity(ActivityWorkplace_.class).setup().get();
        View list = workplaces.findViewById(R.id.recyclerview);
        // The list loads in the background, so clicking before it shows would find nothing.
        waitUntil("the workplace list", () -> find(list, "Förskolan Solbacka") != null);
        click(list, "Förskolan Solbacka");
        // After the unit is clicked, its objects appear in the same recycler view.
        waitUntil("the unit's objects", () -> find(list, objectName) != null);
        click(list, objectName);
        // The workplace screen starts the main screen for a result. Robolectric only records that
        // intent, so the main screen is built here from it.
        Intent main = shadowOf(workplaces).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ActivityMain_.class, main).setup().get();
    }

    public static void idle() {
        // This runs only tasks already queued on the main looper. It does not wait for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and waits until the condition holds, while background work goes on. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The limit is 20 s. With a 20 ms sleep between polls, that allows at most about 1000
        // checks.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so a condition that holds after the
            // last idle still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start that screen and gives its intent, passing over those for others. */
    public static Intent nextStarted(Class<? extends Activity> screen) {
        // A lambda cannot assign a local variable, so the match is kept in a one-element array.
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName() + " to start", () -> {
            Intent intent;
            // getNextStartedActivity removes each intent it returns, so intents for other screens
            // are dropped for good. The loop stops at the match, which leaves later intents
            // queued.
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component are passed over.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The screen the app asked for, started as Android would start it. */
    public static <T extends Activity> T startNext(Class<T> screen) {
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }

    /** Clicks the nearest clickable view around the first view that shows the text. */
    public static void click(View root, String text) {
        // The match is the first one found depth-first. Subtrees that are not visible are skipped.
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\" in " + texts(root));
        }
        // The climb stops at the root, whose parent is not a View. If no view on the way has a
        // listener, the root gets the click.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The view with the id in the same row as the view that shows the text. */
    public static View inRow(View list, String text, int id) {
        // The text must be shown, and the id must sit in one of its ancestors. The climb has no
        // other stop.
        View row = find(list, text);
        // The first ancestor that contains the id is taken as the row, so the id is found next to
        // that text and not in another row.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    /** The dialog shown last, as the app's support AlertDialogs are. */
    public static AlertDialog latestAlert() {
        // This gives null when no dialog has been shown. The cast assumes the latest dialog is a
        // support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static View find(View view, String text) {
        // Both invisible and gone views are skipped, together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match, not part of it. contentEquals compares characters, so styled
        // text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text (or, where empty, hint) shown in a view tree, in layout order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (view instanceof TextView) {
            // A TextView with no text and no hint adds nothing.
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null) {
                result.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
