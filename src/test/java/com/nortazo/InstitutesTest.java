/*
 * Drives the institute features against the fake server. These cover finding institutes by course
 * and place, sending institute and coaching enquiries with SMS OTP checks, institute profiles,
 * lead institutes, and the admin's notifications and photo gallery. pickJeeInIndore() fills the
 * search spinners in their dependent order, findJeeInstitutesInIndore() submits them to reach the
 * result list, and enquire() opens the enquiry screen for a course and a list of ids. OTPs go out
 * through the server's smsOutbox, which lastSms() reads and receiveSms() replays as an SMS
 * Retriever broadcast.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nortazo.adapter.HorizontalGalleryAdapter;
import com.nortazo.classes.InstituteUtils;
import com.nortazo.db.DatabaseManager;
import com.nortazo.edudiscussion.CreateAppPost;
import com.nortazo.edudiscussion.FullScreenImage;
import com.nortazo.edudiscussion.UniProfileActivity;
import com.nortazo.model.HomeElement;
import com.nortazo.model.LeadData;
import com.nortazo.model.Post;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class InstitutesTest extends AppTest {

    @Before
    public void start() throws Exception {
        startServer();
        signIn();
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        // Lays the list out so its rows exist as children for getChildAt.
        RecyclerView list = activity.findViewById(id);
        layout(list);
        return list;
    }

    private InstituteDetailListActivity findJeeInstitutesInIndore() throws Exception {
        InstituteNearByActivity near = pickJeeInIndore();
        near.submitBtn.performClick();
        // peekNextStartedActivity leaves the started intent in place, so next() can still take it
        // after the wait.
        waitFor(() -> shadowOf(near).peekNextStartedActivity() != null);
        return next(near, InstituteDetailListActivity.class);
    }

    private InstituteNearByActivity pickJeeInIndore() throws Exception {
        InstituteNearByActivity near = Robolectric.buildActivity(InstituteNearByActivity.class,
                new Intent().putExtra("src", HomeActivity.TAG)).setup().get();
        // Course options load from the server, so a selection made before courseList is set would
        // have nothing to pick.
        waitFor(() -> near.courseList != null);
        // Each spinner's choice feeds the next one, so the looper is idled after each selection to
        // let the dependent list fill before the next is set.
        near.courseSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        near.countrySpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        near.multiStateSelectionSpinner.performClick();
        // States come as a multi-choice dialog: row 1 is ticked and the positive button confirms
        // it.
        AlertDialog states = (AlertDialog) ShadowDialog.getLatestDialog();
        states.getListView().performItemClick(states.getListView().getChildAt(1), 1, 1);
        states.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        near.citySpinner.setSelection(1);
        // The joined selections confirm that course, country, state and city ended up as expected,
        // in that order.
        assertEquals("JEE Main|India|Madhya Pradesh|Indore", near.courseSpinner.getSelectedItem() + "|"
                + near.countrySpinner.getSelectedItem() + "|" + near.multiStateSelectionSpinner.getSelectedItem()
                + "|" + near.citySpinner.getSelectedItem());
        return near;
    }

    private InstituteEnquire enquire(String course, String ids) throws Exception {
        InstituteEnquire enquire = Robolectric.buildActivity(InstituteEnquire.class,
                new Intent().putExtra("course", course).putExtra("institute_ids", ids)).setup().get();
        // Only course 1 waits for its question list; the course 2 screens are used with the
        // free-text query instead.
        if (course.equals("1")) {
            waitFor(() -> enquire.recyclerView.getAdapter() != null);
        }
        return enquire;
    }

    private String lastSms() {
        JsonArray outbox = server.data.getAsJsonArray("smsOutbox");
        // The newest outgoing SMS is the last element, so a resent code is read from there once
        // its message has arrived.
        return outbox.get(outbox.size() - 1).getAsJsonObject().get("message").getAsString();
    }

    private static void receiveSms(String message) {
        Bundle extras = new Bundle();
        // A SUCCESS status and the message text in the retriever's extras make the broadcast look
        // like a received SMS; idling lets the receiver fill the OTP field.
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void makeAdmin() {
        // Both sides are set because the local flag alone is refused by the server, as
        // notificationsAreOnlyCreatedByAdminsWithACompleteProfile shows.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("admin", true);
        prefs().edit().putBoolean("is_admin", true).apply();
    }

    @Test
    public void institutesOfCourseAndCityAreListedAndTheTickedOnesEnquired() throws Exception {
        InstituteDetailListActivity list = findJeeInstitutesInIndore();
        RecyclerView rows = laidOut(list, R.id.recycler_view);
        // The search returns two institutes, and row 1 is Bright Future Academy.
        assertEquals(2, rows.getChildCount());
        assertEquals("Bright Future Academy", ((TextView) rows.getChildAt(1).findViewById(R.id.tvInstituteName)).getText());
        rows.getChildAt(0).findViewById(R.id.cbInstitute).performClick();
        rows.getChildAt(1).findViewById(R.id.cbInstitute).performClick();
        list.findViewById(R.id.btnEnquire).performClick();
        InstituteEnquire enquire = next(list, InstituteEnquire.class);
        assertEquals("1", enquire.getIntent().getStringExtra("course"));
        // Ticked rows pass their ids comma-joined in row order, together with course 1 from the
        // search.
        assertEquals("101,102", enquire.instituteIds);
    }

    @Test
    public void enquiryIsSentOnceTheSmsOtpVerifiesTheNumber() throws Exception {
        InstituteEnquire enquire = enquire("1", "101,102");
        RecyclerView questions = laidOut(enquire, R.id.questionRecyclerView);
        // Course 1 has three questions; ticking row 1 selects question id 2, as sent below.
        assertEquals(3, questions.getChildCount());
        questions.getChildAt(1).findViewById(R.id.questionCheckbox).performClick();
        // The name field is filled from the stored profile.
        assertEquals("Asha Verma", enquire.etNameTxt.getText().toString());
        enquire.etContactTxt.setText("9826012345");
        enquire.verifyBtn.performClick();
        // strOtp is set once the server has answered the verify request and put the code in the
        // outbox.
        waitFor(() -> enquire.strOtp != null);
        receiveSms(lastSms());
        // The replayed SMS puts exactly the expected code into the OTP field.
        assertEquals(enquire.strOtp, enquire.etVerifyOtp.getText().toString());
        enquire.submitBtn.performClick();
        waitFor(enquire::isFinishing);
        assertEquals(enquire.getString(R.string.enquiry_submitted), ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.list("instituteEnquiries").get(0).getAsJsonObject();
        // The server receives the ticked institutes, question 2, the typed number and course 1.
        assertEquals("101,102|2|9826012345|1", sent.get("instituteIds").getAsString() + "|" + sent.get("questionIds").getAsString()
                + "|" + sent.get("mobileNo").getAsString() + "|" + sent.get("courseId").getAsString());
    }

    @Test
    public void wrongOtpStopsTheEnquiryAndTheResentOtpVerifies() throws Exception {
        InstituteEnquire enquire = enquire("2", "104");
        enquire.etContactTxt.setText("9826012345");
        // Course 2 shows no questions, so a submit without a query shows the enter_your_query
        // toast.
        enquire.submitBtn.performClick();
        assertEquals(enquire.getString(R.string.enter_your_query), ShadowToast.getTextOfLatestToast());
        enquire.etOtherTxt.setText("Is there a NEET crash course?");
        enquire.verifyBtn.performClick();
        waitFor(() -> enquire.strOtp != null);
        // Picks whichever of two fixed codes differs from the real one, so the entry never
        // matches.
        enquire.etVerifyOtp.setText(enquire.strOtp.equals("000000") ? "111111" : "000000");
        enquire.submitBtn.performClick();
        assertEquals(enquire.getString(R.string.verify_mobile_no), ShadowToast.getTextOfLatestToast());
        // A wrong OTP shows the verify_mobile_no toast and sends nothing.
        assertEquals(0, server.list("instituteEnquiries").size());

        assertFalse(enquire.resendBtn.isEnabled());
        // Resend stays disabled while the countdown runs; 121 seconds of idling takes it past its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(enquire.resendBtn.isEnabled());
        int sent = server.list("smsOutbox").size();
        enquire.resendBtn.performClick();
        waitFor(() -> server.list("smsOutbox").size() > sent);
        // The resent code is read from characters 3 to 8 of the newest SMS, six characters in all.
        enquire.etVerifyOtp.setText(lastSms().substring(3, 9));
        enquire.submitBtn.performClick();
        waitFor(enquire::isFinishing);
        assertEquals("Is there a NEET crash course?", server.list("instituteEnquiries").get(0).getAsJsonObject().get("query").getAsString());
    }

    @Test
    public void changedCourseAndCountryAskForTheStateAgain() throws Exception {
        InstituteNearByActivity near = pickJeeInIndore();
        // Changing the course and picking the country again clears the state, which leaves the
        // city spinner disabled.
        near.courseSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        near.countrySpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(near.citySpinner.isEnabled());
        near.submitBtn.performClick();
        assertEquals("Please select State", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any delayed navigation time to happen before the check that none
        // was started.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(near).peekNextStartedActivity());
    }

    @Test
    public void leavingAnEnquiryStopsItsOtpCountdown() throws Exception {
        ActivityController<InstituteEnquire> enquiry = Robolectric.buildActivity(InstituteEnquire.class,
                new Intent().putExtra("course", "2").putExtra("institute_ids", "104")).setup();
        ActivityController<CoachingEnquiryActivity> coaching = Robolectric.buildActivity(CoachingEnquiryActivity.class,
                new Intent().putExtra("course", "1").putExtra("institute_id", "102")).setup();
        enquiry.get().etContactTxt.setText("9826012345");
        enquiry.get().verifyBtn.performClick();
        coaching.get().etContactTxt.setText("9826012345");
        coaching.get().verifyBtn.performClick();
        waitFor(() -> enquiry.get().strOtp != null && coaching.get().strOtp != null);
        // Both screens are destroyed while their OTP countdowns are still running.
        enquiry.pause().stop().destroy();
        coaching.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        // After the countdown would have ended, resend is still disabled, so destroying each
        // screen stopped its countdown.
        assertFalse(enquiry.get().resendBtn.isEnabled());
        assertFalse(coaching.get().resendBtn.isEnabled());
    }

    @Test
    public void enquiriesTakeANameOfTwentyLettersAndAnEmailOfAnyDomain() throws Exception {
        // A user outside India skips the OTP, and the email has mixed case and a multi-part
        // domain.
        prefs().edit().putString("user_country_name", "UAE").putString("user_email", "Asha.Verma@mail.Example.co.in").apply();
        InstituteEnquire enquire = enquire("2", "105");
        CoachingEnquiryActivity coaching = Robolectric.buildActivity(CoachingEnquiryActivity.class,
                new Intent().putExtra("course", "1").putExtra("institute_id", "105")).setup().get();
        for (Activity screen : new Activity[]{enquire, coaching}) {
            ((TextView) screen.findViewById(R.id.nameTxt)).setText("Asha Rani Srivastava");
            ((TextView) screen.findViewById(R.id.etContact)).setText("+971501234567");
            ((TextView) screen.findViewById(R.id.otherTxt)).setText("Is there a weekend batch?");
            screen.findViewById(R.id.btnEnquire).performClick();
            waitFor(screen::isFinishing);
        }
        // The coaching enquiry kept the whole name, and the institute enquiry kept the email as
        // typed.
        assertEquals("Asha Rani Srivastava|Asha.Verma@mail.Example.co.in", server.list("coachingEnquiries").get(0).getAsJsonObject()
                .get("name").getAsString() + "|" + server.list("instituteEnquiries").get(0).getAsJsonObject().get("email").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryRowReboundToAPostWithoutAPhotoShowsNone() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The server answers the image path with an 8×8 PNG.
        server.on("red.png", form -> png.toByteArray());
        List<Post> posts = List.of(new Post(), new Post());
        posts.get(0).setPostImage("red.png");
        posts.get(1).setPostImage("");
        HorizontalGalleryAdapter adapter = new HorizontalGalleryAdapter(posts, false, RuntimeEnvironment.getApplication());
        HorizontalGalleryAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // Binding the row to the photo post loads the image; rebinding the same row to the post
        // with an empty image must clear it rather than keep the old drawable.
        adapter.onBindViewHolder(row, 0);
        waitFor(() -> row.image.getDrawable() != null);
        adapter.onBindViewHolder(row, 1);
        assertNull(row.image.getDrawable());
    }

    @Test
    public void reusedLeadRowShowsItsLeadsAndDialsWithoutADialerApp() {
        JsonArray institutes = server.list("leadInstitutes");
        // The second institute gets an empty leads list.
        institutes.get(1).getAsJsonObject().add("leads", new JsonArray());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        InstituteUtils.LeadInstituteAdapter adapter = new InstituteUtils.LeadInstituteAdapter(home,
                Arrays.asList(new Gson().fromJson(institutes, LeadData[].class)));
        InstituteUtils.LeadInstituteAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        adapter.onBindViewHolder(row, 0);
        // Binding row 1 hides the lead list; binding row 0 again shows it and leaves a single item
        // decoration rather than one per bind.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.leadRecyclerView.getVisibility());
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.leadRecyclerView.getVisibility());
        assertEquals(1, row.leadRecyclerView.getItemDecorationCount());

        // checkActivities(true) makes startActivity throw when no activity handles the intent, as
        // happens with no dialer installed, and the adapter shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        layout(row.itemView);
        row.leadRecyclerView.getChildAt(0).findViewById(R.id.ll_lead).performClick();
        assertEquals("No dialer app found ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userOutsideIndiaEnquiresWithoutVerification() throws Exception {
        prefs().edit().putString("user_country_name", "UAE").apply();
        InstituteEnquire enquire = enquire("1", "105");
        // Outside India the verify button is hidden, and the number is sent with its country code.
        assertEquals(View.GONE, enquire.verifyBtn.getVisibility());
        enquire.etContactTxt.setText("+971501234567");
        enquire.submitBtn.performClick();
        // Course 1 still requires at least one ticked question.
        assertEquals(enquire.getString(R.string.select_one_question), ShadowToast.getTextOfLatestToast());
        laidOut(enquire, R.id.questionRecyclerView).getChildAt(0).findViewById(R.id.questionCheckbox).performClick();
        enquire.submitBtn.performClick();
        waitFor(enquire::isFinishing);
        // No SMS was ever sent, so the server has no smsOutbox entry at all.
        assertNull(server.data.get("smsOutbox"));
        assertEquals("105", server.list("instituteEnquiries").get(0).getAsJsonObject().get("instituteIds").getAsString());
    }

    @Test
    public void coachingEnquiryOfAListedInstituteIsSent() throws Exception {
        InstituteDetailListActivity list = findJeeInstitutesInIndore();
        // Row 1 is institute 102, whose coaching-enquiry button opens the coaching form.
        laidOut(list, R.id.recycler_view).getChildAt(1).findViewById(R.id.btnCoachingEnquiry).performClick();
        CoachingEnquiryActivity coaching = next(list, CoachingEnquiryActivity.class);
        coaching.etContactTxt.setText("9826012345");
        coaching.etOtherTxt.setText("Is there a weekend batch?");
        coaching.verifyBtn.performClick();
        waitFor(() -> coaching.strOtp != null);
        // The code is taken from characters 3 to 8 of the SMS, as in the resend test.
        coaching.etVerifyOtp.setText(lastSms().substring(3, 9));
        coaching.submitBtn.performClick();
        waitFor(coaching::isFinishing);
        JsonObject sent = server.list("coachingEnquiries").get(0).getAsJsonObject();
        assertEquals("102|1|Is there a weekend batch?", sent.get("instituteId").getAsString() + "|"
                + sent.get("courseId").getAsString() + "|" + sent.get("query").getAsString());
    }

    @Test
    public void profileOfAListedInstituteShowsItsTabsAndEnquires() throws Exception {
        InstituteDetailListActivity list = findJeeInstitutesInIndore();
        RecyclerView rows = laidOut(list, R.id.recycler_view);
        rows.getChildAt(0).findViewById(R.id.btnProfile).performClick();
        UniProfileActivity profile = next(list, UniProfileActivity.class);
        // careerInstitute is set once the profile has loaded.
        waitFor(() -> profile.careerInstitute != null);
        assertEquals("City Coaching Centre", profile.instName.getText().toString());
        assertEquals("Coaching, Indore", profile.instDetails.getText().toString());
        assertEquals(2, profile.tabLayout.getTabCount());
        assertEquals("Courses", profile.tabLayout.getTabAt(1).getText());
        profile.btnEnquire.performClick();
        // The profile's enquire button opens InstituteEnquire for institute 101 only.
        assertEquals("101", next(profile, InstituteEnquire.class).instituteIds);

        // an institute without a profile
        rows.getChildAt(1).findViewById(R.id.btnProfile).performClick();
        UniProfileActivity none = next(list, UniProfileActivity.class);
        // Row 1 has no profile, so the screen shows a toast and hides its enquire button.
        waitFor(() -> "No institute available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, none.btnEnquire.getVisibility());
    }

    @Test
    public void adminCreatesAndDeletesANotification() throws Exception {
        makeAdmin();
        InstituteNotification notifications = Robolectric.buildActivity(InstituteNotification.class).setup().get();
        waitFor(() -> notifications.postList != null);
        // The server starts with one institute post.
        assertEquals(1, notifications.postList.size());
        notifications.createNotification.performClick();
        CreateAppPost create = next(notifications, CreateAppPost.class);
        create.title.setText("Exam results on Monday");
        create.description.setText("Collect them from the office.");
        create.postButton.performClick();
        waitFor(create::isFinishing);
        // Posting finishes the create screen and returns to a fresh notification list with the new
        // post first.
        InstituteNotification again = next(create, InstituteNotification.class);
        waitFor(() -> again.postList != null);
        assertEquals("Exam results on Monday|Holiday on Friday", again.postList.get(0).getPostTitle() + "|"
                + again.postList.get(1).getPostTitle());
        RecyclerView rows = laidOut(again, R.id.recycler_view);
        rows.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        // Delete asks for confirmation; btnexitDone confirms it, and the server goes back to one
        // post.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnexitDone).performClick();
        waitFor(() -> server.list("institutePosts").size() == 1);
        assertEquals(1, again.postList.size());
        assertEquals("Holiday on Friday", server.list("institutePosts").get(0).getAsJsonObject().get("postTitle").getAsString());
    }

    @Test
    public void notificationsAreOnlyCreatedByAdminsWithACompleteProfile() throws Exception {
        InstituteNotification notifications = Robolectric.buildActivity(InstituteNotification.class).setup().get();
        waitFor(() -> notifications.postList != null);
        // Without admin rights, both the create button and each row's delete button are hidden.
        assertEquals(View.GONE, notifications.createNotification.getVisibility());
        View row = laidOut(notifications, R.id.recycler_view).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.btnDelete).getVisibility());

        // performClick fires even on the hidden button; with profile_percentage 80, the tap shows
        // a dialog and opens no create screen.
        prefs().edit().putInt("profile_percentage", 80).apply();
        notifications.createNotification.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(notifications).getNextStartedActivity());

        // an admin flag that the server does not know is refused
        prefs().edit().putBoolean("is_admin", true).apply();
        CreateAppPost create = Robolectric.buildActivity(CreateAppPost.class,
                new Intent().putExtra("post_type", "notification").putExtra("src", "InstituteNotification")).setup().get();
        create.title.setText("Not an admin");
        // The server refuses the post because its record for the user is not admin, so the screen
        // stays open and the post count stays at 1.
        create.postButton.performClick();
        waitFor(() -> "Something went wrong... Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        assertEquals(1, server.list("institutePosts").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void adminAddsAGalleryPhotoThatOpensFullScreenAndStudentsSeeAndDeletesIt() throws Exception {
        makeAdmin();
        seed("homeElements", HomeElement[].class, DatabaseManager::insertHomeElementData);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.lvLeftMenu);
        // For an admin, the gallery is the last item in the left menu.
        int gallery = menu.getCount() - 1;
        assertEquals("Institute gallery", menu.getItemAtPosition(gallery));
        menu.performItemClick(null, gallery, gallery);
        InstituteProfileActivity profile = next(home, InstituteProfileActivity.class);
        // the institute's notice is no photo
        waitFor(() -> profile.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);

        profile.findViewById(R.id.fab).performClick();
        CreateAppPost create = next(profile, CreateAppPost.class);
        create.title.setText("Annual day");
        // Storage permission is granted before the upload button is tapped, and item 1 of its
        // chooser dialog is then picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        create.imageUploadButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        // A 40×30 solid red JPEG is written to app storage to serve as the picked photo.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked file comes back through onActivityResult with the screen's request code, and
        // the screen then starts the cropper for a result.
        create.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(create).peekNextStartedActivityForResult().intent;
        // The real crop screen is built from that intent, and its result code and data are fed
        // back as the crop result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        String picked = create.encodedImage;
        create.onActivityResult(203, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // encodedImage changes once the cropped image has been encoded, which must finish before
        // posting.
        waitFor(() -> !create.encodedImage.equals(picked));
        create.postButton.performClick();
        waitFor(create::isFinishing);

        InstituteProfileActivity again = next(create, InstituteProfileActivity.class);
        waitFor(() -> again.recyclerView.getAdapter() != null);
        RecyclerView photos = laidOut(again, R.id.recycler_view);
        assertEquals(1, photos.getChildCount());
        photos.getChildAt(0).performClick();
        FullScreenImage full = next(again, FullScreenImage.class);
        ImageView image = full.findViewById(R.id.ivFullScreen);
        waitFor(() -> image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The full-screen image keeps the 40-pixel width, and its centre pixel (20, 15) is still
        // red within JPEG error.
        assertEquals(40, shown.getWidth());
        assertTrue(Color.red(shown.getPixel(20, 15)) > 240 && Color.green(shown.getPixel(20, 15)) < 15);

        // With admin turned off, a student sees the same photo but no add button, and a long click
        // opens no delete dialog.
        prefs().edit().putBoolean("is_admin", false).apply();
        InstituteProfileActivity student = Robolectric.buildActivity(InstituteProfileActivity.class).setup().get();
        waitFor(() -> student.recyclerView.getAdapter() != null);
        assertEquals(1, student.recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, student.findViewById(R.id.fab).getVisibility());
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        laidOut(student, R.id.recycler_view).getChildAt(0).performLongClick();
        assertEquals(shownBefore, ShadowDialog.getLatestDialog());

        // Back on the admin's screen, a long click and a confirm delete the photo.
        photos.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnexitDone).performClick();
        waitFor(() -> "This post has been deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, photos.getAdapter().getItemCount());
        // The server keeps only the institute's notice, and no gallery post remains in the local
        // database.
        assertEquals(1, server.list("institutePosts").size());
        DatabaseManager.getInstance().openDatabase();
        assertEquals(0, DatabaseManager.getInstance().getGalleryPostCount());
        DatabaseManager.getInstance().closeDatabase();
    }
}
