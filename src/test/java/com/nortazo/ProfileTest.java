/*
 * Fills in the profile screen for a user known only by email, submits it to the test server, and
 * checks where the screen goes next and what it stores in shared preferences. Setup starts the
 * server and stores the email and a source value but no user id, so the registration answer is
 * what supplies the user id. Each test builds its screen through filledProfile and varies only the
 * contact number or the server's data and answer.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    @Before
    public void signedInByEmail() throws Exception {
        startServer();
        prefs().edit().putString("user_email", "ravi@example.org").putString("source", "mob").apply();
    }

    /**
     * Builds the profile screen and types a value into each named field. Field names are resolved
     * to view ids at runtime through getIdentifier, so the table must use the view names exactly
     * as declared. Every view is cast to TextView, which also covers edit fields because EditText
     * extends it.
     */
    private MyProfileActivity filledProfile(String contact) {
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        String[][] fields = {{"etFname", "Ravi"}, {"etLname", "Kumar"}, {"tvQualification", "Graduate"},
                {"tvStream", "Engineering"}, {"textcontact", contact}, {"tvRole", "Student"}, {"tvCountry", "India"},
                {"tvState", "Madhya Pradesh"}, {"etCity", "Indore"}};
        for (String[] field : fields) {
            int id = profile.getResources().getIdentifier(field[0], "id", profile.getPackageName());
            ((TextView) profile.findViewById(id)).setText(field[1]);
        }
        return profile;
    }

    @Test
    public void completedProfileRegistersAndOpensHome() throws Exception {
        MyProfileActivity profile = filledProfile("9826011111");
        profile.findViewById(R.id.btnSubmitProfile).performClick();
        // Registration answers asynchronously, so the test waits for a non-empty user_id before
        // looking for the started home screen.
        waitFor(() -> !prefs().getString("user_id", "").isEmpty());
        next(profile, HomeActivity.class);
        assertEquals("Ravi", prefs().getString("user_first_name", ""));
        // With all nine fields filled, the stored profile percentage is expected to reach 100.
        assertEquals(100, prefs().getInt("profile_percentage", 0));
        assertFalse(prefs().getString("user_hash", "").isEmpty());
    }

    @Test
    public void emptyAnswerToTheRegistrationShowsTheError() throws Exception {
        // The registration handler answers null, so the screen gets an empty reply; it should show
        // the error_msg string and stay open.
        server.on("registerUser", form -> null);
        MyProfileActivity profile = filledProfile("9826011111");
        profile.findViewById(R.id.btnSubmitProfile).performClick();
        String error = profile.getString(R.string.error_msg);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(profile.isFinishing());
    }

    @Test
    public void indianNumberNeedsTenDigits() {
        // An eight-digit number with India as the country is rejected on the click, before any
        // request is sent, so the toast is read at once.
        MyProfileActivity profile = filledProfile("98260111");
        profile.findViewById(R.id.btnSubmitProfile).performClick();
        assertEquals(" Please enter correct 10 digit mobile number ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredAppOpensTheExpiryScreen() throws Exception {
        // A past expiry date in the server's app data is expected to send the registration result
        // to the expiry screen instead of home.
        server.data.getAsJsonObject("app").addProperty("expiryDate", "2020-01-31");
        MyProfileActivity profile = filledProfile("9826011111");
        profile.findViewById(R.id.btnSubmitProfile).performClick();
        waitFor(profile::isFinishing);
        AppExpiredActivity expired = next(profile, AppExpiredActivity.class);
        assertEquals(server.data.getAsJsonObject("app").get("expiryMessage").getAsString(),
                text(expired, R.id.tvDesc));
        // No user id is stored when the app has expired.
        assertEquals("", prefs().getString("user_id", ""));
    }
}
