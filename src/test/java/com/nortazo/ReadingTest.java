/*
 * Exercises the reading screens: the knowledge zone, article lists that page through the test
 * server, vocabulary, current affairs, FAQs, explanatory PDFs and school test explanations. Setup
 * starts the server, signs in and copies the server's home elements, exams and readings into the
 * local database, so screens that read locally find that data. Small helpers build a screen from
 * an intent, wait for a list to reach a row count, tap a row, and pick up the article or web page
 * the tap opened. Most tests chain them as start, loaded, tap, then read or loadedUrl.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.AppReading;
import com.nortazo.model.Exam;
import com.nortazo.model.HomeElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ReadingTest extends AppTest {

    @Before
    public void signedInAndSynced() throws Exception {
        startServer();
        signIn();
        // Each seed call pairs a server collection with a model array type and the DatabaseManager
        // method that inserts it.
        seed("homeElements", HomeElement[].class, DatabaseManager::insertHomeElementData);
        seed("exams", Exam[].class, DatabaseManager::insertExam);
        seed("readings", AppReading[].class, DatabaseManager::insertAppReadingData);
    }

    /**
     * Points the caller's intent at the screen class with setClass, so tests can build intents
     * from extras alone, then runs the activity through setup.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Intent for a knowledge container: category picks the list to show, exam_name carries the
     * display name, and src marks the knowledge zone as the caller.
     */
    private static Intent knowledge(String category, String examName) {
        return new Intent().putExtra("category", category).putExtra("exam_name", examName).putExtra("src", "Knowledge");
    }

    /**
     * Returns the list once its adapter exists and reports exactly rows items. Waiting on the
     * exact count lets callers see a second page arrive, for example 50 and then 55 after
     * scrolling.
     */
    private static RecyclerView loaded(Activity screen, int id, int rows) throws InterruptedException {
        RecyclerView list = screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * scrollToPosition only requests a layout, so the main looper is idled to lay the row out
     * before its view holder is fetched; without that step, findViewHolderForAdapterPosition can
     * return null for rows that were off screen. The card is clicked when it has its own listener
     * and the row otherwise, which covers adapters that listen on either.
     */
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View card = row.findViewById(R.id.cv_list_item);
        (card != null && card.hasOnClickListeners() ? card : row).performClick();
    }

    /**
     * Takes the Content screen the tap started and waits until its article text is filled in,
     * because the text arrives after the screen is built.
     */
    private static Content read(Activity from) throws InterruptedException {
        Content content = next(from, Content.class);
        waitFor(() -> text(content, R.id.tvContent).length() > 0);
        return content;
    }

    /**
     * Takes the WebArticle screen the tap started and returns the last URL loaded into its web
     * view.
     */
    private static String loadedUrl(Activity from) {
        return shadowOf(next(from, WebArticle.class).webView).getLastLoadedUrl();
    }

    @Test
    public void knowledgeZoneOpensTheListOfEachCategory() {
        KnowledgeActivity zone = start(KnowledgeActivity.class, new Intent());
        assertEquals("Knowledge Zone", text(zone, R.id.center_text2));
        // The zone lists four categories; each of the first three opens KnowledgeContainer hosting
        // a different fragment in frame_container.
        assertEquals(4, zone.recyclerView.getAdapter().getItemCount());
        tap(zone.recyclerView, 0);
        assertTrue(hosted(next(zone, KnowledgeContainer.class)) instanceof ContentListFragment);
        tap(zone.recyclerView, 1);
        assertTrue(hosted(next(zone, KnowledgeContainer.class)) instanceof ContentListWsFragment);
        tap(zone.recyclerView, 2);
        assertTrue(hosted(next(zone, KnowledgeContainer.class)) instanceof WordFragment);
        // Position 3 starts ContentListActivity directly instead of the container, passing its
        // category.
        tap(zone.recyclerView, 3);
        assertEquals("FINANCIAL_AFFAIRS", next(zone, ContentListActivity.class).getIntent().getStringExtra("category"));
    }

    /**
     * Returns the fragment now in the container's frame_container, which shows which list the
     * container chose.
     */
    private static Fragment hosted(KnowledgeContainer container) {
        return container.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void articleListPagesFiftyAtATimeAndOpensItsArticles() throws Exception {
        ContentListActivity list = start(ContentListActivity.class,
                new Intent().putExtra("category", "FINANCIAL_AFFAIRS").putExtra("activity", "KnowledgeActivity"));
        // The first page holds 50 rows; scrolling to the last of them, row 49, asks for the next
        // page, and the total becomes 55.
        RecyclerView rows = loaded(list, R.id.recyclerView, 50);
        rows.scrollToPosition(49);
        loaded(list, R.id.recyclerView, 55);
        tap(rows, 0);
        Content article = read(list);
        assertEquals("Repo rate is the rate at which the central bank lends short-term money to commercial banks against government securities.",
                text(article, R.id.tvContent));
        // This article has a picture, so iv_post is visible.
        assertEquals(View.VISIBLE, article.findViewById(R.id.iv_post).getVisibility());
        // Row 2 opens in WebArticle rather than Content and loads the article's web address.
        tap(rows, 2);
        assertEquals("https://en.wikipedia.org/wiki/Reserve_requirement", loadedUrl(list));
    }

    @Test
    public void articleListStopsItsSpinnersWhenTheServerAnswersWithAnErrorOrNothing() throws Exception {
        server.on("getListData", null); // no such endpoint: the server answers 404
        ContentListActivity failed = start(ContentListActivity.class,
                new Intent().putExtra("category", "FINANCIAL_AFFAIRS").putExtra("activity", "KnowledgeActivity"));
        // Both the avi progress indicator and the pull-to-refresh spinner must stop after the
        // failed request; if either kept running, this wait would not be met.
        waitFor(() -> failed.avi.getVisibility() == View.GONE && !failed.swipeRefreshRecycler.isRefreshing());
        // A handler that answers JSON null repeats the same check for an empty reply on a second,
        // fresh screen.
        server.on("getListData", form -> JsonNull.INSTANCE);
        ContentListActivity empty = start(ContentListActivity.class,
                new Intent().putExtra("category", "FINANCIAL_AFFAIRS").putExtra("activity", "KnowledgeActivity"));
        waitFor(() -> empty.avi.getVisibility() == View.GONE && !empty.swipeRefreshRecycler.isRefreshing());
    }

    @Test
    public void serverListOfASubcategoryPagesThroughThatSubcategoryOnly() throws Exception {
        // Adds 52 copies of the article at index 62, each with its own hash and the idioms
        // subcategory, so that subcategory alone fills more than one page.
        for (int i = 0; i < 52; i++) {
            JsonObject idiom = server.data.getAsJsonArray("articles").get(62).getAsJsonObject().deepCopy();
            idiom.addProperty("hash", "idiom" + i);
            idiom.addProperty("subcategory", "idioms");
            server.data.getAsJsonArray("articles").add(idiom);
        }
        KnowledgeContainer tips = start(KnowledgeContainer.class, knowledge("english_tips", "English Tips"));
        // commitNow attaches the idioms list at once, replacing the container's default fragment
        // before the list is awaited.
        tips.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,
                ContentListWsFragment.newInstance("english_tips", "idioms", "article", "Idioms", "KnowledgeContainer")).commitNow();
        RecyclerView rows = loaded(tips, R.id.recycler_view, 50);
        rows.scrollToPosition(49);
        // The second page must bring the count to exactly 52, the idioms only; any other
        // english_tips article in the list would push the count past 52 and the wait would not
        // match.
        loaded(tips, R.id.recycler_view, 52);
    }

    @Test
    public void serverListInTheKnowledgeZonePagesOnFullPages() throws Exception {
        // Each copy gets a distinct hash and an addDate whose minutes field counts up with i, for
        // example i = 7 gives minutes 07, so no two copies share a date.
        for (int i = 0; i < 52; i++) {
            JsonObject tip = server.data.getAsJsonArray("articles").get(62).getAsJsonObject().deepCopy();
            tip.addProperty("hash", "tip" + i);
            tip.addProperty("addDate", String.format("2026-01-01 00:%02d:00", i));
            server.data.getAsJsonArray("articles").add(tip);
        }
        KnowledgeContainer tips = start(KnowledgeContainer.class, knowledge("english_tips", "English Tips"));
        // Only 50 of the category's articles come on the first page, and the rows tapped below are
        // at the top of that page.
        RecyclerView rows = loaded(tips, R.id.recycler_view, 50);
        tap(rows, 2);
        assertEquals("It's means it is; its shows belonging.", text(read(tips), R.id.tvContent));
        tap(rows, 0);
        assertEquals("https://en.wikipedia.org/wiki/Preposition_and_postposition", loadedUrl(tips));
        rows.scrollToPosition(49);
        // Scrolling to row 49 fetches the next page, which the test expects to bring the total to
        // 55.
        loaded(tips, R.id.recycler_view, 55);
    }

    @Test
    public void vocabularyStripFiltersByLetterAndAnArticlePagesThroughTheWords() throws Exception {
        KnowledgeContainer vocabulary = start(KnowledgeContainer.class, knowledge("VOCAB", "Vocabulary"));
        RecyclerView words = loaded(vocabulary, R.id.recycler_view, 2);
        RecyclerView letters = vocabulary.findViewById(R.id.wordRecyclerAlpha);
        // The letter strip above the word list holds four letters; tapping the second one filters
        // the list, which again shows two words.
        assertEquals(4, letters.getAdapter().getItemCount());
        letters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view_word).performClick();
        words = loaded(vocabulary, R.id.recycler_view, 2);
        tap(words, 1);
        // Row 1 opens as a Content article whose next and previous buttons step through
        // neighbouring words on the same screen. Each step arrives asynchronously, hence the
        // waits.
        Content article = read(vocabulary);
        assertEquals("Brevity: the use of few words.", text(article, R.id.tvContent));
        article.findViewById(R.id.next).performClick();
        waitFor(() -> text(article, R.id.tvContent).equals("Candid: honest and direct."));
        article.findViewById(R.id.previous).performClick();
        waitFor(() -> text(article, R.id.tvContent).equals("Brevity: the use of few words."));
        // The header matches the exam_name given to the container.
        assertEquals("Vocabulary", text(article, R.id.center_text2));
    }

    @Test
    public void articleReadsAreCountedWithoutAccessAndAMissingOneIsReported() throws Exception {
        SharedPreferences prefs = prefs();
        // The article is opened from an exam container with an exam id, and this first open
        // without access raises exam_app_reading_count from 0 to 1.
        Intent fromExam = new Intent().putExtra("id", "r1").putExtra("info_title", "Articles").putExtra("exam_id", "30")
                .putExtra("category", "exam").putExtra("type", "article").putExtra("src", "ExamContainer");
        Content article = start(Content.class, fromExam);
        waitFor(() -> prefs.getInt("exam_app_reading_count", 0) == 1);
        // Reads opened this way hide the next button.
        assertEquals(View.GONE, article.findViewById(R.id.next).getVisibility());
        // With allow_access set to 1 the same article opens again, and the test waits for the avi
        // spinner to hide so the load has finished before the count is checked.
        prefs.edit().putString("allow_access", "1").apply();
        View busy = start(Content.class, fromExam).findViewById(R.id.avi);
        waitFor(() -> busy.getVisibility() == View.GONE);
        // An id the server does not have, opened from the FAQ list, ends in the No data available
        // toast.
        start(Content.class, new Intent().putExtra("id", "gone").putExtra("info_title", "").putExtra("src", "FaqListActivity"));
        waitFor(() -> "No data available".equals(ShadowToast.getTextOfLatestToast()));
        // The count is still 1, so neither the read with access nor the missing article added to
        // it.
        assertEquals(1, prefs.getInt("exam_app_reading_count", 0));
    }

    @Test
    public void articleWithANullImageShowsItsTextWithoutAPicture() throws Exception {
        // The handler answers raw bytes with flag 1, the content, and an image field that is
        // present but JSON null.
        server.on("fetchData", form -> "{\"flag\":\"1\",\"content\":\"Repo rate, explained.\",\"image\":null}".getBytes());
        Content article = start(Content.class, new Intent().putExtra("id", "fa02").putExtra("info_title", "Financial Affairs"));
        waitFor(() -> text(article, R.id.tvContent).equals("Repo rate, explained."));
        // A null image hides iv_post instead of loading a picture.
        assertEquals(View.GONE, article.findViewById(R.id.iv_post).getVisibility());
    }

    @Test
    public void currentAffairsLoadOlderOnesAndOpenAtTheItemSteppingToItsNeighbours() throws Exception {
        KnowledgeContainer affairs = start(KnowledgeContainer.class, knowledge("CA_ENG", "Current Affairs"));
        // the synced one, then those the server has from before it, newest first
        RecyclerView rows = loaded(affairs, R.id.recycler_view, 5);
        // Collects the hashes of the fragment's list to check their order: the synced r6 first,
        // then ca04 down to ca01.
        List<String> hashes = new ArrayList<>();
        ((ContentListFragment) hosted(affairs)).appReadingList.forEach(reading -> hashes.add(reading.getHash()));
        assertEquals(List.of("r6", "ca04", "ca03", "ca02", "ca01"), hashes);
        // Row 3 holds ca02; the position shown to the user counts from one, so it reads 4 of 5.
        tap(rows, 3);
        CurrentAffairViewActivity affair = next(affairs, CurrentAffairViewActivity.class);
        assertEquals("ca02", affair.getIntent().getStringExtra("hash"));
        assertEquals("ISRO launched a weather satellite from Sriharikota on Monday.", text(affair, R.id.tvContent));
        assertEquals("4 of 5", text(affair, R.id.tvPositionInfo));
        // next moves to the last row and shows 5 of 5; the two previous taps below go back to row
        // 2 and show 3 of 5.
        affair.findViewById(R.id.next).performClick();
        assertEquals("The Reserve Bank of India kept the repo rate at 6.5 percent in its December review.", text(affair, R.id.tvContent));
        assertEquals("5 of 5", text(affair, R.id.tvPositionInfo));
        affair.findViewById(R.id.previous).performClick();
        affair.findViewById(R.id.previous).performClick();
        assertEquals("The sports ministry announced this year's national sports awards.", text(affair, R.id.tvContent));
        assertEquals("3 of 5", text(affair, R.id.tvPositionInfo));
        // Opens the local database to check that all five current affairs, the four older ones
        // from the server included, are stored under CA_ENG, and closes it again after the query.
        DatabaseManager.getInstance().openDatabase();
        assertEquals(5, DatabaseManager.getInstance().getCurrentAffairsByCategory("CA_ENG").size());
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void faqsOfAnExamOpenAsArticlesOrDocuments() throws Exception {
        // category carries the exam id for the FAQ list, and the header shows that exam's name.
        FaqListActivity faqs = start(FaqListActivity.class, new Intent().putExtra("activity", "CareerQueryResponse").putExtra("category", "40"));
        RecyclerView rows = loaded(faqs, R.id.recycler_view, 3);
        assertEquals("JEE Main", text(faqs, R.id.center_text2));
        tap(rows, 0);
        Content article = read(faqs);
        assertEquals("JEE Main may be taken in three consecutive years, twice a year.", text(article, R.id.tvContent));
        assertEquals("JEE Main", text(article, R.id.center_text2));
        // Row 2 is a document, opened in WebArticle through the document viewer with the file's
        // address embedded in the URL.
        tap(rows, 2);
        assertEquals("https://docs.google.com/viewer?embedded=true&url=https://jeemain.nta.nic.in/information-bulletin.pdf", loadedUrl(faqs));
    }

    @Test
    public void explanatoryPdfOpensInTheDocumentViewer() throws Exception {
        ExplanatoryActivity explanatory = start(ExplanatoryActivity.class, new Intent().putExtra("title", "Explanatory"));
        RecyclerView rows = loaded(explanatory, R.id.recycler_view, 2);
        // The PDF card on row 1 opens the file from the server's s3 path inside the document
        // viewer.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cv_pdf).performClick();
        assertEquals("https://docs.google.com/viewer?embedded=true&url=" + server.url() + "s3/explanatory/jee-main-2026-paper1.pdf",
                loadedUrl(explanatory));
        // a row that hid its empty description, reused for a row with one, shows it again
        RecyclerView.Adapter adapter = rows.getAdapter();
        // Creates a holder of row 1's view type by hand and binds row 1 and then row 0 into it, so
        // the reuse happens without relying on RecyclerView's own recycling.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tvDescription).getVisibility());
    }

    @Test
    public void aboutTheExamShowsItsDescription() throws Exception {
        AboutAppExamActivity about = start(AboutAppExamActivity.class, new Intent());
        // The description arrives asynchronously and begins with the exam name, then a blank line,
        // then the text.
        waitFor(() -> text(about, R.id.tvAboutExam).startsWith("JEE Main\n\nThe Joint Entrance Examination (Main)"));
        assertEquals("About the Exam", text(about, R.id.center_text2));
    }

    /**
     * Types both codes and presses the result button; callers pass empty or short values to reach
     * each check.
     */
    private static void ask(SchoolTestCodeActivity screen, String school, String test) {
        ((EditText) screen.findViewById(R.id.etSchoolCode)).setText(school);
        ((EditText) screen.findViewById(R.id.etTestCode)).setText(test);
        screen.findViewById(R.id.btnResult).performClick();
    }

    @Test
    public void schoolTestExplanationOpensInTheViewer() throws Exception {
        SchoolTestCodeActivity codes = start(SchoolTestCodeActivity.class, new Intent());
        // A lower-case institute code and a test code padded with spaces are expected to still
        // find the explanation, and the viewer title shows the test code trimmed.
        ask(codes, "ccc01", " T100 ");
        // Waits until a screen has been started, because the explanation is fetched before
        // HtmlTextViewer opens.
        waitFor(() -> shadowOf(codes).peekNextStartedActivity() != null);
        HtmlTextViewer viewer = next(codes, HtmlTextViewer.class);
        assertEquals("T100 Test Explanation", text(viewer, R.id.center_text2));
        assertTrue(text(viewer, R.id.tvContent).startsWith("Unit test T100: Physics\n\nQ1. (b) 9.8 m/s2"));
    }

    @Test
    public void schoolTestCodeAsksForBothCodesAndReportsAnUnknownTest() throws Exception {
        SchoolTestCodeActivity codes = start(SchoolTestCodeActivity.class, new Intent());
        // The checks run on the click in this order: missing test code, then a test code under
        // four characters (T10 has three), then a missing institute code. Each toast is read at
        // once.
        ask(codes, "CCC01", "");
        assertEquals("Please enter test code", ShadowToast.getTextOfLatestToast());
        ask(codes, "CCC01", "T10");
        assertEquals("Test code should be at least 4 characters", ShadowToast.getTextOfLatestToast());
        ask(codes, "", "T100");
        assertEquals("Please enter institute code", ShadowToast.getTextOfLatestToast());
        // Valid-looking codes for an institute the server has no explanation for give the
        // not-found toast only after the server answers, hence the wait.
        ask(codes, "OTHER", "T100");
        waitFor(() -> "No explanation result found for this test.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
