package com.nortazo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nortazo.db.DatabaseManager;
import com.nortazo.server.Server;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BiConsumer;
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

    /** Puts a collection of the sample data into the database, as the syncs leave it. */
    <T> void seed(String key, Class<T[]> type, BiConsumer<DatabaseManager, T> insert) {
        DatabaseManager db = DatabaseManager.getInstance();
        db.openDatabase();
        for (T item : new Gson().fromJson(server.data.get(key), type)) {
            insert.accept(db, item);
        }
        db.closeDatabase();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
    }

    /** Signs in the sample data's user, with a complete profile, as sign-in and registration leave it. */
    void signIn() {
        prefs().edit()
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

    /** Lays a view out on a phone-wide, tall screen, so lists bind all their rows. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the entry of the home screen's left menu. */
    static void tapMenu(HomeActivity home, String entry) {
        ListView menu = home.findViewById(R.id.lvLeftMenu);
        for (int i = 0; i < menu.getCount(); i++) {
            if (entry.equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
    }
}
