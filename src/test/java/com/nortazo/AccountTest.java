/*
 * Robolectric tests of the account screens: viewing and editing profiles, institute sign-in and
 * its refusals, sending an enquiry and feedback, and the ad dialog on the result screen. A server
 * is started before each test. Most tests type into fields and click buttons, follow the started
 * activity with next, and poll with waitFor until asynchronous work shows. They then assert on the
 * UI, the stored preferences or the records the server holds.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nortazo.classes.SharedData;
import com.nortazo.db.DatabaseManager;
import com.nortazo.model.Ad;
import com.nortazo.model.HomeElement;
import com.nortazo.test.ResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class AccountTest extends AppTest {

    /**
     * Runs before every test, so each test talks to a server started for it.
     */
    @Before
    public void openServer() throws Exception {
        startServer();
    }

    /** The home screen of the signed-in sample user (profile as registration stores it), after a sync. */
    private HomeActivity home() {
        // Signs in first and then stores the profile fields that screens read later, such as the
        // contact number the editor test checks. Home elements are seeded before the activity is
        // built.
        signIn();
        prefs().edit().putString("user_contact_no", "9826012345").putString("user_qual", "12th Grade Passed")
                .putString("stream", "Engineering").putString("role", "Student").putString("user_state_name", "Madhya Pradesh")
                .putString("city_name", "Indore").apply();
        seed("homeElements", HomeElement[].class, DatabaseManager::insertHomeElementData);
        // Robolectric's setup() takes the activity through create, start and resume, so it is
        // ready for menu taps.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The cast assumes the id names an EditText; any other view type throws ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void ownProfileOpensTheEditorThatSendsTheChanges() throws Exception {
        HomeActivity home = home();
        tapMenu(home, "My profile");
        UserProfile profile = next(home, UserProfile.class);
        // The profile data arrives asynchronously, so the test waits until the name field is
        // filled before reading it.
        waitFor(() -> profile.tvUserName.getText().length() > 0);
        assertEquals("Asha Verma", profile.tvUserName.getText().toString());
        profile.findViewById(R.id.ivEditProfile).performClick();
        ViewNEditProfile editor = next(profile, ViewNEditProfile.class);
        assertEquals("9826012345", text(editor, R.id.textcontact));
        type(editor, R.id.etCity, "Bhopal");
        editor.findViewById(R.id.btnSubmitProfile).performClick();
        // The editor finishing marks that the submission completed. The test then checks both the
        // server record of user 501 and the locally stored city, so the editor must update both.
        waitFor(editor::isFinishing);
        next(editor, HomeActivity.class);
        assertEquals("Bhopal", server.find("users", "userId", "501").get("cityName").getAsString());
        assertEquals("Bhopal", prefs().getString("city_name", ""));
    }

    @Test
    public void anotherUsersProfileIsShownWithoutEditing() throws Exception {
        signIn();
        // The profile screen is opened directly with a user_id extra for another user, so the edit
        // control must stay hidden.
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, new Intent().putExtra("user_id", "502")).setup().get();
        waitFor(() -> profile.tvUserName.getText().length() > 0);
        assertEquals("Kiran Joshi", profile.tvUserName.getText().toString());
        assertEquals("NEET batch, City Coaching Centre, Indore", profile.tvUserDetails.getText().toString());
        assertFalse(profile.editProfile.isShown());

        // An unknown id ends in a toast and an empty name field.
        UserProfile unknown = Robolectric.buildActivity(UserProfile.class, new Intent().putExtra("user_id", "999")).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("", unknown.tvUserName.getText().toString());
    }

    @Test
    public void instituteUserSignsInAndReachesHome() throws Exception {
        // A successful sign-in is checked in three steps: the screen finishes, HomeActivity starts
        // and in turn starts SyncActivity, and the returned user id and organisation are saved in
        // preferences.
        CarLiftLogin login = Robolectric.buildActivity(CarLiftLogin.class).setup().get();
        type(login, R.id.loginInputField, "kiran@citycoaching.example");
        type(login, R.id.loginPassword, "lift2026");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        next(next(login, HomeActivity.class), SyncActivity.class);
        assertEquals("502", prefs().getString("user_id", ""));
        assertEquals("City Coaching Centre", prefs().getString("organization", ""));
    }

    @Test
    public void instituteSignInRefusesMissingOrWrongCredentials() throws Exception {
        CarLiftLogin login = Robolectric.buildActivity(CarLiftLogin.class).setup().get();
        // The checks run in order. An empty email is reported before the password, and only when
        // both are filled does a request go out. A wrong password and then an account outside the
        // institute each get their own message, and the screen stays open throughout.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Please enter the email id", ShadowToast.getTextOfLatestToast());
        type(login, R.id.loginInputField, "kiran@citycoaching.example");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());
        type(login, R.id.loginPassword, "lift2025");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "Email and password does not Match".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.loginInputField, "asha@example.org");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "You are not an user of this institute".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void enquiryFromTheSignInScreenIsSent() throws Exception {
        CarLiftLogin login = Robolectric.buildActivity(CarLiftLogin.class).setup().get();
        // A missing query is refused with a toast before any request. Once the query is filled, a
        // dialog marks the reply, and the first stored enquiry must carry the query text.
        login.findViewById(R.id.feedbackText).performClick();
        StudentEnquiryActivity enquiry = next(login, StudentEnquiryActivity.class);
        type(enquiry, R.id.nameEdit, "Rohit Sen");
        type(enquiry, R.id.emailEdit, "rohit@example.org");
        type(enquiry, R.id.mobEdit, "9826099999");
        enquiry.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please enter your query", ShadowToast.getTextOfLatestToast());
        type(enquiry, R.id.queryEdit, "When does the NEET batch start?");
        enquiry.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("When does the NEET batch start?",
                server.list("studentEnquiries").get(0).getAsJsonObject().get("query").getAsString());
    }

    @Test
    public void feedbackFromTheHomeMenuIsSent() throws Exception {
        HomeActivity home = home();
        tapMenu(home, "Feedback");
        StudentFeedback feedback = next(home, StudentFeedback.class);
        // Empty feedback is refused with a toast. Valid feedback finishes the screen, and the
        // stored record must hold the typed message.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("Please type your feedback", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.message, "Please add more NEET tests");
        feedback.findViewById(R.id.submit).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("Your feedback successfully submitted.", ShadowToast.getTextOfLatestToast());
        assertEquals("Please add more NEET tests", server.list("feedback").get(0).getAsJsonObject().get("feedback").getAsString());
    }

    /**
     * Builds a result screen for a small three-question test. The result list is reset first so
     * that state from earlier runs is not carried over. The looper is then idled for three seconds
     * of virtual time so that delayed work runs before the assertions.
     */
    private static ResultActivity result() {
        SharedData.setResultList(new ArrayList<>());
        Intent intent = new Intent().putExtra("test_id", "t30a").putExtra("tot_ques", "3").putExtra("tot_time", "10")
                .putExtra("marks", 4.0).putExtra("activity", "TestListFragment").putExtra("src", "ExamContainer")
                .putExtra("tag", "").putExtra("tot_correct", "1").putExtra("tot_wrong", "0");
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return result;
    }

    @Test
    public void resultScreenShowsAStoredAdWhenThereIsOne() {
        // The first result screen, built before any ad is stored, must show no alert dialog. After
        // an ad is inserted through DatabaseManager, a second result screen must show a dialog
        // titled with that ad.
        result();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Ad ad = new Ad();
        ad.setAdTitle("NEET crash course");
        ad.setAdDetail("Starts on Monday");
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().insertAd(ad);
        result();
        assertEquals("NEET crash course", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
