/*
 * Exercises the first-run sync and the later background syncs against the fake server. The
 * launcher sends a new install to SyncActivity, which stores home elements, exams, tests and
 * readings in the local database and preferences. The tests then cover the home screen, the expiry
 * page, reset, registration and the no-network path. rows() counts a table so each test can
 * compare stored data with the server's lists, and launchAndSync() returns the sync screen once
 * its app-config progress reaches 100.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortazo.classes.BackgroundSync;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.HomeElement;
import com.nortazo.model.TestRepo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

public class HomeSyncTest extends AppTest {

    @Before
    public void serverAndUser() throws Exception {
        startServer();
        signIn();
    }

    static long rows(String table) {
        // Counts through DatabaseManager's opened database, so waitFor can poll a table until the
        // sync's rows are in.
        return DatabaseUtils.queryNumEntries(DatabaseManager.getInstance().openDatabase(), table);
    }

    /** The launcher as the system starts it, on an app that has not synced yet: the sync screen, synced. */
    private SyncActivity launchAndSync() throws InterruptedException {
        // A fresh install has not synced, so the launched HomeActivity hands straight on to
        // SyncActivity.
        SyncActivity sync = next(Robolectric.buildActivity(HomeActivity.class).setup().get(), SyncActivity.class);
        // Progress 100 on the app-config bar marks the end of the sync run this helper waits for.
        waitFor(() -> sync.cpbAppConfig.getProgress() == 100);
        return sync;
    }

    @Test
    public void launcherSyncsThenHomeShowsTheElementsThatOpenTheirScreens() throws Exception {
        SyncActivity sync = launchAndSync();
        // Each server list lands row for row in its table.
        assertEquals(server.list("homeElements").size(), rows("home_element"));
        assertEquals(server.list("exams").size(), rows("exam"));
        assertEquals("1", prefs().getString("allow_access", ""));
        assertEquals("active", prefs().getString("account_status", ""));
        sync.findViewById(R.id.btnContinue).performClick();
        HomeActivity home = next(sync, HomeActivity.class);
        RecyclerView tiles = home.findViewById(R.id.recycler_view);
        layout(tiles);
        // findViewHolderForAdapterPosition needs the layout above; position 0 is the first tile.
        RecyclerView.ViewHolder first = tiles.findViewHolderForAdapterPosition(0);
        assertEquals("Exams", ((TextView) first.itemView.findViewById(R.id.tvTitle1)).getText().toString());
        first.itemView.performClick();
        next(home, ExamActivity.class);
    }

    @Test
    public void afterASyncThatStoredAPassedExpiryDateTheLauncherOpensTheExpiryPage() throws Exception {
        // A past expiry date from the server is stored during the sync and checked when the home
        // screen starts.
        server.data.getAsJsonObject("app").addProperty("expiryDate", "2020-01-31");
        SyncActivity sync = launchAndSync();
        sync.findViewById(R.id.btnContinue).performClick();
        HomeActivity home = next(sync, HomeActivity.class);
        // Home finishes at once and shows the server's expiry message instead of its tiles.
        assertTrue(home.isFinishing());
        AppExpiredActivity expired = next(home, AppExpiredActivity.class);
        assertEquals("App expired", text(expired, R.id.tvTitle));
        assertEquals(server.data.getAsJsonObject("app").get("expiryMessage").getAsString(), text(expired, R.id.tvDesc));
    }

    @Test
    public void homeRunsTheDueSyncsAndOffersTheLeadInstitutes() throws Exception {
        seed("homeElements", HomeElement[].class, DatabaseManager::insertHomeElementData);
        // With a city stored, creating home starts the due syncs in the background; the wait ends
        // once the lead data pref and both ads are stored.
        prefs().edit().putString("city_name", "Indore").apply();
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> prefs().contains("inst_lead_data") && rows("ad") == 2);
        assertTrue(prefs().getBoolean("is_lead_institute", false));

        // A second home screen is built after the lead flag is stored; its left menu ends with the
        // item that opens the lead-institute dialog.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.lvLeftMenu);
        int last = menu.getAdapter().getCount() - 1;
        assertEquals("Ask your doubts", menu.getAdapter().getItem(last));
        menu.performItemClick(null, last, 0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView institute = ShadowDialog.getLatestDialog().findViewById(R.id.tv_institute_name);
        assertEquals("City Coaching Centre", institute.getText().toString());
    }

    @Test
    public void resetWipesTheSyncedDataAndSyncsAgain() throws Exception {
        SyncActivity sync = launchAndSync();
        // An extra test row, a non-zero sync id and one fewer home element on the server let the
        // checks tell a wiped and re-synced state from the old one.
        DatabaseManager.getInstance().insertTestData(new TestRepo.TestData());
        prefs().edit().putLong("max_test_sync_id", 4).apply();
        server.list("homeElements").remove(0);
        sync.findViewById(R.id.btnReset).performClick();
        waitFor(() -> rows("home_element") == server.list("homeElements").size() && sync.cpbAppConfig.getProgress() == 100);
        // Reset empties the test table and sets the stored test sync id back to 0, and the server
        // records a reset date on user 501.
        assertEquals(0, rows("test"));
        assertEquals(0, prefs().getLong("max_test_sync_id", -1));
        assertTrue(server.find("users", "userId", "501").has("syncResetDate"));
    }

    @Test
    public void refusedResetKeepsTheData() throws Exception {
        // The server refuses the reset for this stored hash, while the sync itself still completes
        // with it.
        prefs().edit().putString("user_hash", "0000").apply();
        SyncActivity sync = launchAndSync();
        sync.findViewById(R.id.btnReset).performClick();
        waitFor(() -> "Something went wrong, Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused reset leaves the earlier home_element rows in place.
        assertEquals(server.list("homeElements").size(), rows("home_element"));
    }

    @Test
    public void syncRegistersFirstWhenNoUserIdIsStored() throws Exception {
        // An empty user_id with the profile fields filled sends SyncActivity through registration
        // before the app config.
        prefs().edit().putString("user_id", "").putString("user_email", "ravi@example.org").putString("user_first_name", "Ravi")
                .putString("user_contact_no", "9826011111").putString("city_name", "Indore").apply();
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        waitFor(() -> sync.cpbAppConfig.getProgress() == 100);
        assertEquals(100, sync.cpbRegister.getProgress());
        // The stored user_id is the id the server assigned to the registered email.
        assertEquals(server.find("users", "email", "ravi@example.org").get("userId").getAsString(), prefs().getString("user_id", ""));
    }

    @Test
    public void withoutNetworkBackLeavesTheSyncScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the sync cannot run, yet back must still leave each sync screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        sync.onBackPressed();
        assertTrue(sync.isFinishing());
        TargetSyncActivity target = Robolectric.buildActivity(TargetSyncActivity.class).setup().get();
        target.onBackPressed();
        assertTrue(target.isFinishing());
    }

    @Test
    public void readingsThatFailToStoreAreAskedForAgain() throws Exception {
        JsonObject reading = server.list("readings").get(0).getAsJsonObject();
        // Without its status field, the first reading is not stored, although the sync date pref
        // is still written.
        JsonElement status = reading.remove("status");
        BackgroundSync.syncAppReading(RuntimeEnvironment.getApplication());
        waitFor(() -> prefs().contains("app_reading_sync_date"));
        CountDownLatch stored = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so once this task counts down,
        // any storing task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(stored::countDown);
        stored.await();
        assertEquals(0, rows("app_reading"));
        // With the status restored, a second sync stores all the readings, so the stored sync date
        // did not make it skip the one that failed.
        reading.add("status", status);
        BackgroundSync.syncAppReading(RuntimeEnvironment.getApplication());
        waitFor(() -> rows("app_reading") == server.list("readings").size());
    }

    @Test
    public void targetSyncStoresTestsThenReadingsAndLetsGoWhenNothingIsNew() throws Exception {
        TargetSyncActivity target = Robolectric.buildActivity(TargetSyncActivity.class).setup().get();
        waitFor(() -> target.cpbTestSync.getProgress() == 100 && target.cpbAppReading.getProgress() == 100);
        assertEquals(server.list("tests").size(), rows("test"));
        assertEquals(server.list("readings").size(), rows("app_reading"));
        long maxSyncId = 0;
        // The stored max_test_sync_id must equal the largest syncId among the server's tests.
        for (JsonElement test : server.list("tests")) {
            maxSyncId = Math.max(maxSyncId, test.getAsJsonObject().get("syncId").getAsLong());
        }
        assertEquals(maxSyncId, prefs().getLong("max_test_sync_id", 0));
        target.onBackPressed();
        assertTrue(target.isFinishing());

        // A second run finds nothing new, still reaches 100 on both bars, lets back leave, and
        // adds no duplicate test rows.
        TargetSyncActivity again = Robolectric.buildActivity(TargetSyncActivity.class).setup().get();
        waitFor(() -> again.cpbTestSync.getProgress() == 100 && again.cpbAppReading.getProgress() == 100);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(server.list("tests").size(), rows("test"));
    }
}
