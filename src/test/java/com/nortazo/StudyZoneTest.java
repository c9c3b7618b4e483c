/*
 * Tests the study zone and education news screens, which are reached from HomeActivity tiles and
 * filled from the local server's sample data. The setup signs in, writes two home elements into
 * the local database and builds HomeActivity afterwards, so its tile list contains them. tapTile
 * opens a tile, studyZone waits until both tabs exist, and page selects a tab and returns its
 * laid-out list. search types into that page's SearchView and waits for the filtered count. Tests
 * that need empty data replace the server's arrays before tapping a tile.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.HomeElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Study zone: magazines (search, open, download), video groups and videos, education news. */
public class StudyZoneTest extends AppTest {

    private HomeActivity home;

    @Before
    public void signedInHome() throws Exception {
        startServer();
        signIn();
        // Inserts are wrapped in openDatabase and closeDatabase calls.
        DatabaseManager.getInstance().openDatabase();
        int[] ids = {373, 444};
        String[] titles = {"Study Zone", "Education News"};
        for (int i = 0; i < ids.length; i++) {
            HomeElement element = new HomeElement();
            element.setHomeElementId(ids[i]);
            element.setStatus(1);
            element.setTitle1(titles[i]);
            // Sequence numbers 1 and 2 put "Study Zone" at tile 0 and "Education News" at tile 1,
            // which tapTile(0) and tapTile(1) rely on.
            element.setSeqNo(i + 1);
            DatabaseManager.getInstance().insertHomeElementData(element);
        }
        DatabaseManager.getInstance().closeDatabase();
        // Built after the inserts, so the tiles are read from the rows just written.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps the home tile at position, as a user opens its screen. */
    private void tapTile(int position) {
        RecyclerView tiles = home.findViewById(R.id.recycler_view);
        // A RecyclerView creates its child views only when laid out; without this, getChildAt
        // would return null.
        layout(tiles);
        tiles.getChildAt(position).performClick();
    }

    private StudyZoneContainer studyZone() throws Exception {
        tapTile(0);
        StudyZoneContainer studyZone = next(home, StudyZoneContainer.class);
        // The tabs (Magazine and Video) appear only once the data has loaded, so their count marks
        // the screen as ready.
        waitFor(() -> studyZone.tabLayout.getTabCount() == 2);
        return studyZone;
    }

    /** The list of the tab's page (0 Magazine, 1 Video), laid out. */
    private static RecyclerView page(StudyZoneContainer studyZone, int tab) {
        studyZone.tabLayout.getTabAt(tab).select();
        // Idling runs the page change that select() queued, before the fragment is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem returns the fragment of that page.
        Fragment page = (Fragment) studyZone.adapter.instantiateItem(studyZone.viewPager, tab);
        layout(studyZone.getWindow().getDecorView());
        return page.getView().findViewById(R.id.recycler_view);
    }

    private static RecyclerView search(StudyZoneContainer studyZone, String query, int expected) throws Exception {
        RecyclerView magazines = page(studyZone, 0);
        ((SearchView) ((View) magazines.getParent().getParent()).findViewById(R.id.search)).setQuery(query, false);
        // Filtering may finish later, so the test waits for the exact filtered count before laying
        // the list out again.
        waitFor(() -> magazines.getAdapter().getItemCount() == expected);
        layout(studyZone.getWindow().getDecorView());
        return magazines;
    }

    @Test
    public void magazinesAreSearchedAndOpened() throws Exception {
        StudyZoneContainer studyZone = studyZone();
        assertEquals("Study Zone", text(studyZone, R.id.center_text2));
        // The unfiltered sample data holds 18 magazines.
        assertEquals(18, page(studyZone, 0).getAdapter().getItemCount());
        // "maths" matches 2 magazines, and the test opens the second of them.
        RecyclerView found = search(studyZone, "maths", 2);
        found.getChildAt(1).performClick();

        WebArticle article = next(studyZone, WebArticle.class);
        // The expected URL is the server's base URL plus the magazine's path.
        assertEquals(server.url() + "s3/magazines/maths-monthly-feb.pdf", article.getIntent().getStringExtra("url"));
        assertEquals("Maths Monthly February", article.getIntent().getStringExtra("info_title"));
    }

    @Test
    public void magazineDownloadsOnceStorageIsAllowed() throws Exception {
        StudyZoneContainer studyZone = studyZone();
        search(studyZone, "career", 1).getChildAt(0).findViewById(R.id.tvDownload).performClick();
        // The first tap on download only asks for storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(studyZone).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(studyZone.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is set on the shadow, and then the result is delivered by hand with request
        // code 111, since Robolectric shows no permission dialog.
        studyZone.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) studyZone.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertEquals(1, queued.getCount());
        queued.moveToFirst();
        // The space in the file name is encoded as %20 in the queued URI, while the toast shows it
        // unencoded.
        assertEquals(server.url() + "s3/magazines/Career%20Guide%202026.pdf",
                queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals("Downloading Career Guide 2026.pdf", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoOfAGroupIsPlayed() throws Exception {
        StudyZoneContainer studyZone = studyZone();
        RecyclerView groups = page(studyZone, 1);
        // Row 1 is "Mathematics", but row 0 is the group that gets opened.
        assertEquals("Mathematics", ((TextView) groups.getChildAt(1).findViewById(R.id.tvTitle1)).getText().toString());
        groups.getChildAt(0).findViewById(R.id.cv_list_item).performClick();
        // Idling commits the fragment transaction that puts the videos into frame_container.
        shadowOf(Looper.getMainLooper()).idle();

        VideoFragment videos = (VideoFragment) studyZone.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        layout(studyZone.getWindow().getDecorView());
        assertEquals(3, videos.recyclerView.getAdapter().getItemCount());
        videos.recyclerView.getChildAt(1).performClick();
        // Playing a video starts an ACTION_VIEW intent on its YouTube URL rather than playing it
        // inside the app.
        Intent play = shadowOf(studyZone).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/watch?v=Wq7Ep4Rt9Zs", play.getDataString());

        studyZone.onBackPressed();
        // Back removes the video list, which leaves the back stack empty again.
        assertEquals(0, studyZone.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void newsVideoIsPlayed() throws Exception {
        tapTile(1);
        EduNewsActivity news = next(home, EduNewsActivity.class);
        waitFor(() -> news.recyclerView.getAdapter() != null);
        layout(news.recyclerView);
        assertEquals(3, news.recyclerView.getAdapter().getItemCount());
        // Row 2 is the third of the three news videos.
        news.recyclerView.getChildAt(2).performClick();
        assertEquals("https://www.youtube.com/watch?v=En1Px7Cq3Wd", shadowOf(news).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyStudyZoneAndNewsSayNoRecord() throws Exception {
        // Replacing the three arrays with empty ones before any screen opens makes both screens
        // load no records.
        server.data.add("pdfs", new JsonArray());
        server.data.add("videoGroups", new JsonArray());
        server.data.add("eduNews", new JsonArray());
        tapTile(0);
        StudyZoneContainer studyZone = next(home, StudyZoneContainer.class);
        waitFor(() -> studyZone.noRecord.getVisibility() == View.VISIBLE);
        // With no data, the study zone creates no tabs at all.
        assertEquals(0, studyZone.tabLayout.getTabCount());
        tapTile(1);
        EduNewsActivity news = next(home, EduNewsActivity.class);
        waitFor(() -> news.noRecord.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, news.recyclerView.getVisibility());
    }
}
