package com.nortazo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nortazo.db.DatabaseManager;
import com.nortazo.server.Server;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: one fresh database per test, the stand-in server with the sample data
 * for the tests that start it, and waiting for the app's server calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    Server server;

    void startServer() throws IOException {
        server = Server.start(0, new File("stubs/data/sample.json"));
        System.setProperty("nortazo.server", server.url());
    }

    /** Signs in the sample data's user, with a complete profile, as sign-in and registration leave it. */
    void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("user_id", "501").putString("user_hash", "5f1d3c0a9b7e4d21")
                .putString("user_email", "asha@example.org").putString("user_first_name", "Asha")
                .putString("user_last_name", "Verma").putString("user_country_name", "India")
                .putInt("profile_percentage", 100).apply();
    }

    @After
    public void forgetDatabase() {
        if (server != null) {
            server.stop();
        }
        if (DatabaseManager.instance != null && DatabaseManager.instance.mDatabase != null) {
            DatabaseManager.instance.mDatabase.close();
        }
        DatabaseManager.instance = null;
    }

    /** Runs the main looper until the condition holds, while the app's calls come back. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** The screen that the given one started (system requests passed over), set up as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertTrue("no start of " + expected.getSimpleName() + ": " + intent,
                intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
