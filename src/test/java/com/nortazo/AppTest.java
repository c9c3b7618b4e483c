package com.nortazo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nortazo.db.DatabaseManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: one fresh database per test, and waiting for the app's server calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void forgetDatabase() {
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

    /** The activity that the given one started, set up as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no start of " + expected.getSimpleName() + ": " + intent,
                intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
