/*
 * Drives the career screens under Robolectric. Each test starts the server with the sample data
 * and signs in, seeds the database with the collections a screen reads, builds the screen, taps
 * its rows and follows the activities it starts with next. Server-side effects are checked by
 * reading or extending the server's JSON lists, whose added entries the app's later calls then
 * see. Asynchronous calls are awaited with waitFor. The helpers item, comment and conversation
 * build on AppTest's layout and seeding; tests call comment before seed when the added comment
 * must already be stored locally.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nortazo.db.DatabaseManager;
import com.nortazo.edudiscussion.CareerExpertProfile;
import com.nortazo.edudiscussion.UniProfileActivity;
import com.nortazo.model.AppReading;
import com.nortazo.model.CareerComment;
import com.nortazo.model.Exam;
import com.nortazo.model.HomeElement;
import com.nortazo.model.MenuElement;
import com.nortazo.model.TestRepo;
import com.nortazo.test.StartTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CareerTest extends AppTest {

    /**
     * Database handle taken once per test; each use opens and closes it around a single query.
     */
    private DatabaseManager db;

    /**
     * Starts the server and signs in before every test. The one test that points nortazo.server
     * elsewhere overrides the property after startServer has set it here.
     */
    @Before
    public void signedIn() throws Exception {
        startServer();
        signIn();
        db = DatabaseManager.getInstance();
    }

    /** The laid-out item view of a list at a position. */
    private static View item(RecyclerView list, int position) {
        // Runs pending main-looper work first so the adapter has its data, then lays the list out
        // tall enough that findViewByPosition finds bound rows; for a position with no row it
        // returns null and the caller's performClick would throw.
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Reduces readings to their titles so assertions compare ordered lists of plain strings.
     */
    private static List<String> titles(List<AppReading> readings) {
        List<String> titles = new ArrayList<>();
        readings.forEach(r -> titles.add(r.getTitle()));
        return titles;
    }

    /**
     * Reduces comments to their ids, in list order, for the same kind of comparison.
     */
    private static List<String> ids(List<CareerComment> comments) {
        List<String> ids = new ArrayList<>();
        comments.forEach(c -> ids.add(c.getCommentId()));
        return ids;
    }

    /**
     * Clones the server's first career comment so every other field keeps a valid sample value,
     * and replaces only id, author, type and key. The deep copy keeps the first entry untouched,
     * and the returned object stays in the server list, so a test can still change it, as the
     * deletion test does.
     */
    private JsonObject comment(String id, String postUserId, String type, String key) {
        JsonObject comment = server.list("careerComments").get(0).getAsJsonObject().deepCopy();
        comment.addProperty("commentId", id);
        comment.addProperty("postUserId", postUserId);
        comment.addProperty("commentType", type);
        comment.addProperty("commentKey", key);
        server.list("careerComments").add(comment);
        return comment;
    }

    @Test
    public void careerOptionShowsTheReadingsOfItsSubCategory() {
        seed("readings", AppReading[].class, DatabaseManager::insertAppReadingData);
        CareerOptionCategoryListActivity options = Robolectric.buildActivity(CareerOptionCategoryListActivity.class).setup().get();
        // Position 0 is Engineering, which the clicks below rely on.
        assertEquals(List.of("Engineering", "Medical"), options.categoryList);
        item(options.recyclerView, 0).performClick();
        CareerOptionActivity option = next(options, CareerOptionActivity.class);
        // The option screen hosts its list as a fragment in content_frame; the cast fails if
        // another fragment sits there.
        ContentListFragment list = (ContentListFragment) option.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(List.of("Engineering: what it takes"), titles(list.appReadingList));
        item(list.recyclerView, 0).performClick();
        assertEquals("r3", next(option, Content.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void askedQuestionShowsInTheConversationWithTheServersId() throws Exception {
        AskCareerQuestion ask = Robolectric.buildActivity(AskCareerQuestion.class).setup().get();
        ((EditText) ask.findViewById(R.id.message)).setText("Which stream suits a maths lover?");
        // Keeps the server's list and its size, so the new question is the entry at index before
        // once it arrives.
        JsonArray stored = server.list("careerComments");
        int before = stored.size();
        ask.findViewById(R.id.submit).performClick();
        // Polls the database for a stored comment id above zero, the sign that the submit's reply
        // was saved locally, opening and closing the database around each poll.
        waitFor(() -> {
            db.openDatabase();
            long id = db.getLastCommentId();
            db.closeDatabase();
            return id > 0;
        });
        JsonObject question = stored.get(before).getAsJsonObject();
        assertEquals("Career Lift", question.get("commentTag").getAsString());
        // The conversation must show exactly the one question, under the id the server gave it.
        CareerQueryResponse conversation = next(ask, CareerQueryResponse.class);
        assertEquals(List.of(question.get("commentId").getAsString()), ids(conversation.careerCommentList));
        assertEquals("Which stream suits a maths lover?", conversation.careerCommentList.get(0).getComment());

        ((EditText) conversation.findViewById(R.id.etAddComment)).setText("And for biology?");
        // A follow-up adds a second server entry; the screen's second comment must then come to
        // carry that server id.
        conversation.findViewById(R.id.ibCommentSubmit).performClick();
        waitFor(() -> stored.size() == before + 2);
        String answerId = stored.get(before + 1).getAsJsonObject().get("commentId").getAsString();
        waitFor(() -> answerId.equals(conversation.careerCommentList.get(1).getCommentId()));
    }

    @Test
    public void conversationSyncsNewerCommentsAndDeletions() throws Exception {
        // Comment 2 is seeded into the database and then marked deleted on the server; 1005 by the
        // user and 1006 by another user exist only on the server.
        JsonObject old = comment("2", "501", "", "");
        seed("careerComments", CareerComment[].class, DatabaseManager::insertCareerComment);
        old.addProperty("deleteStatus", 1);
        comment("1005", "501", "", "");
        comment("1006", "777", "", "");
        CareerQueryResponse conversation = Robolectric.buildActivity(CareerQueryResponse.class, new Intent()
                .putExtra("tag", "General").putExtra("src", "CareerQueryInstListActivity")).setup().get();
        // The sync must drop 2, add the user's own 1005 and leave out 1006, leaving the sample's
        // comment 1 first.
        waitFor(() -> ids(conversation.careerCommentList).equals(List.of("1", "1005")));
        db.openDatabase();
        // The same sync also stores institute inst1 in the database.
        assertNotNull(db.getCareerInstitute("inst1"));
        db.closeDatabase();
    }

    @Test
    public void twoCommentsSentQuicklyKeepTheirOwnIds() throws Exception {
        CareerQueryResponse conversation = conversation("CareerQueryInstListActivity");
        JsonArray stored = server.list("careerComments");
        int before = stored.size();
        // Both comments are submitted back to back with no wait between them.
        for (String text : new String[]{"Is a gap year wise?", "Which board is easier?"}) {
            ((EditText) conversation.findViewById(R.id.etAddComment)).setText(text);
            conversation.findViewById(R.id.ibCommentSubmit).performClick();
        }
        waitFor(() -> stored.size() == before + 2);
        // The ids the server assigned, in the order its list received the two comments.
        List<String> sent = List.of(stored.get(before).getAsJsonObject().get("commentId").getAsString(),
                stored.get(before + 1).getAsJsonObject().get("commentId").getAsString());
        waitFor(() -> ids(conversation.careerCommentList).containsAll(sent));
        List<String> texts = new ArrayList<>();
        // Collects, in screen order, the texts of the comments carrying those two ids; with both
        // ids shown, the texts must come out in the order typed, one per id.
        conversation.careerCommentList.forEach(c -> texts.add(sent.contains(c.getCommentId()) ? c.getComment() : null));
        texts.removeIf(t -> t == null);
        assertEquals(List.of("Is a gap year wise?", "Which board is easier?"), texts);
    }

    @Test
    public void commentOnAPushOpenedConversationWhoseSyncFailedIsShown() throws Exception {
        // Overrides the address set in signedIn with a local one where the sync fails, as the
        // awaited error toast confirms.
        System.setProperty("nortazo.server", "http://127.0.0.1:1/");
        CareerQueryResponse conversation = conversation("gcm");
        waitFor(() -> "Something went wrong, Please try again".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) conversation.findViewById(R.id.etAddComment)).setText("Is a gap year wise?");
        conversation.findViewById(R.id.ibCommentSubmit).performClick();
        // Checked with no wait: the typed comment must appear at once as the list's first row even
        // though the screen's sync failed.
        assertEquals("Is a gap year wise?", conversation.careerCommentList.get(0).getComment());
    }

    @Test
    public void testCommentStartsItsTestWithItsQuestionCount() throws Exception {
        // A comment of type test keyed t30a; the tests collection is seeded so the key can be
        // found locally.
        comment("2", "501", "test", "t30a");
        seed("careerComments", CareerComment[].class, DatabaseManager::insertCareerComment);
        seed("tests", TestRepo.TestData[].class, DatabaseManager::insertTestData);
        CareerQueryResponse conversation = conversation("CareerQueryInstListActivity");
        // Position 1 is the added comment, after the sample's own comment.
        item(conversation.recyclerView, 1).performClick();
        // The test screen is started after an asynchronous step, so the check waits for any
        // started activity before taking it.
        waitFor(() -> shadowOf(conversation).peekNextStartedActivity() != null);
        Intent test = shadowOf(conversation).getNextStartedActivity();
        assertEquals(StartTestActivity.class.getName(), test.getComponent().getClassName());
        // The question extra carries the test's question count as a string, 3 for t30a in the
        // sample data.
        assertEquals("3", test.getStringExtra("question"));
    }

    /**
     * Opens the General conversation as if reached from the given source screen; the tests pass
     * CareerQueryInstListActivity or gcm.
     */
    private static CareerQueryResponse conversation(String src) {
        return Robolectric.buildActivity(CareerQueryResponse.class, new Intent()
                .putExtra("tag", "General").putExtra("src", src)).setup().get();
    }

    @Test
    public void tappingACommentOpensWhatItsTypeNames() {
        // Two added comments after the sample's first: position 1 is the faq comment keyed FE_USA,
        // position 2 the inst comment keyed inst1.
        comment("2", "501", "faq", "FE_USA");
        comment("3", "501", "inst", "inst1");
        seed("careerComments", CareerComment[].class, DatabaseManager::insertCareerComment);
        CareerQueryResponse conversation = Robolectric.buildActivity(CareerQueryResponse.class, new Intent()
                .putExtra("tag", "General").putExtra("src", "CareerQueryInstListActivity")).setup().get();
        item(conversation.recyclerView, 1).performClick();
        // The key travels as the category extra for a faq comment and as inst_id for an inst
        // comment.
        Intent faq = shadowOf(conversation).getNextStartedActivity();
        assertEquals(FaqListActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("FE_USA", faq.getStringExtra("category"));
        item(conversation.recyclerView, 2).performClick();
        Intent inst = shadowOf(conversation).getNextStartedActivity();
        assertEquals(UniProfileActivity.class.getName(), inst.getComponent().getClassName());
        assertEquals("inst1", inst.getStringExtra("inst_id"));
    }

    @Test
    public void tagListOpensItsConversationAndTheExpertProfile() throws Exception {
        // Tagging the added comment Career Lift keeps it out of the General row, which with the
        // sample comment alone reads 1 comment.
        comment("2", "501", "", "").addProperty("commentTag", "Career Lift");
        seed("careerComments", CareerComment[].class, DatabaseManager::insertCareerComment);
        seed("homeElements", HomeElement[].class, DatabaseManager::insertHomeElementData);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opens the screen through the home screen's openScreen with the entry's id and title
        // instead of tapping the menu.
        home.openScreen(233, "Ask a Question");
        CareerQueryInstListActivity tags = next(home, CareerQueryInstListActivity.class);
        View general = item(tags.recyclerView, 0);
        assertEquals("General", ((TextView) general.findViewById(R.id.tvInstName)).getText().toString());
        assertEquals("1 comment", ((TextView) general.findViewById(R.id.tvCommentCount)).getText().toString());
        general.performClick();
        assertEquals("General", next(tags, CareerQueryResponse.class).tag);
        // The create-post button goes to the expert's profile, not to a question form.
        tags.findViewById(R.id.ibCreatePost).performClick();
        next(tags, CareerExpertProfile.class);
    }

    @Test
    public void foreignEducationOpensTheReadingsOfItsCategory() {
        seed("exams", Exam[].class, DatabaseManager::insertExam);
        seed("readings", AppReading[].class, DatabaseManager::insertAppReadingData);
        ForeignEducationActivity countries = Robolectric.buildActivity(ForeignEducationActivity.class).setup().get();
        // The first country row opens a container whose content list shows only the readings of
        // that country's category.
        item(countries.findViewById(R.id.recycler_view), 0).performClick();
        ForeignEducationContainer container = next(countries, ForeignEducationContainer.class);
        ContentListFragment list = (ContentListFragment) container.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(List.of("Studying in the USA"), titles(list.appReadingList));
    }

    @Test
    public void universityShowsItsAboutTextReadingsAndItsOwnSolvedPapers() throws Exception {
        seed("readings", AppReading[].class, DatabaseManager::insertAppReadingData);
        UniversityActivity universities = Robolectric.buildActivity(UniversityActivity.class).setup().get();
        item(universities.recyclerView, 0).performClick();
        UniversityContainer university = next(universities, UniversityContainer.class);
        // A third tab appears only once the university's papers have come back, so the wait is on
        // the tab count.
        waitFor(() -> university.tabList.size() == 3);
        List<String> papers = new ArrayList<>();
        university.adapter.pdfList.forEach(p -> papers.add(p.getTitle()));
        // Only this university's two papers are listed.
        assertEquals(List.of("RGPV B.Tech 2025 Solved Paper", "RGPV MCA 2024 Solved Paper"), papers);
        AboutUsFragment about = fragment(university, AboutUsFragment.class);
        waitFor(() -> about.tvAboutUs.getText().toString().startsWith("The technological university of Madhya Pradesh"));
        assertEquals(List.of("RGPV: courses and admissions"), titles(fragment(university, ContentListFragment.class).appReadingList));
        // The papers fragment exists only after its page is selected; it must report downloads
        // back to the container.
        university.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(university, fragment(university, SolvedPapersPdfFragment.class).downloadListener);

        // a university with no papers of its own gets no such tab
        item(universities.recyclerView, 1).performClick();
        UniversityContainer other = next(universities, UniversityContainer.class);
        AboutUsFragment otherAbout = fragment(other, AboutUsFragment.class);
        waitFor(() -> otherAbout.tvAboutUs.getText().toString().startsWith("The state university of Indore"));
        // Gives any late papers reply time to add a tab before the tab list is checked, since
        // waitFor cannot wait for something that must not happen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("About Us", "Articles"), other.tabList);
    }

    /**
     * Finds the first attached fragment of the type; get() throws when none is attached yet.
     */
    private static <T> T fragment(UniversityContainer university, Class<T> type) {
        return type.cast(university.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void collegeListOpensItsArticles() {
        seed("menuElements", MenuElement[].class, DatabaseManager::insertMenuData);
        UniversityAndCollegeActivity colleges = Robolectric.buildActivity(UniversityAndCollegeActivity.class).setup().get();
        // Position 1 of the college list opens the medical colleges' articles, as the category
        // extra shows.
        item(colleges.recyclerView, 1).performClick();
        ContentListActivity list = next(colleges, ContentListActivity.class);
        assertEquals("MEDICAL_COLLEGES", list.getIntent().getStringExtra("category"));
    }
}
