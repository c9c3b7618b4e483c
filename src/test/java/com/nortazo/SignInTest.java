/*
 * Tests the sign-in screen against a local test server started before each test. It covers the
 * email-then-PIN flow, a wrong PIN, a failing PIN request, email validation and sign-in with a
 * picked Google credential. The setup builds a fresh LoginActivity and reads the "user"
 * preferences that it writes. askPin requests a PIN and reads it from the server's "pinMails"
 * records, and typePin submits a PIN on whichever screen it is given. Some tests build a second
 * LoginActivity to check what carries over to the next visit of the screen.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.android.gms.auth.api.credentials.Credential;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

public class SignInTest extends AppTest {

    private LoginActivity login;
    private SharedPreferences prefs;

    @Before
    public void openSignIn() throws Exception {
        startServer();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Mode 0 is MODE_PRIVATE; the test reads the same file the activity writes so it can check
        // what was stored.
        prefs = login.getSharedPreferences("user", 0);
    }

    private String askPin(String email) throws InterruptedException {
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        login.findViewById(R.id.btnSignIn).performClick();
        // The PIN reaches the test only through the server's record of sent mails, so the test
        // polls until the request has arrived; the lookup is then repeated to read the value.
        waitFor(() -> server.find("pinMails", "email", email) != null);
        return server.find("pinMails", "email", email).get("pin").getAsString();
    }

    /**
     * Takes the screen as a parameter so that a newly built LoginActivity can be used instead of
     * the one from setup.
     */
    private void typePin(LoginActivity screen, String pin) {
        ((EditText) screen.findViewById(R.id.etPin)).setText(pin);
        screen.findViewById(R.id.btnSignIn).performClick();
    }

    @Test
    public void rightPinSignsInAndOpensProfileAlsoOnTheNextVisit() throws Exception {
        String pin = askPin("ravi@example.org");
        // the PIN stays on the server: the app neither gets nor stores it
        waitFor(() -> login.findViewById(R.id.etPin).isEnabled());
        // No stored preference value may equal the PIN.
        assertFalse(prefs.getAll().containsValue(pin));
        typePin(login, pin);
        // A finishing login screen is the sign of success; next is then expected to find
        // MyProfileActivity started.
        waitFor(login::isFinishing);
        next(login, MyProfileActivity.class);
        assertEquals("ravi@example.org", prefs.getString("user_email", ""));
        // "mob" marks a PIN sign-in, as opposed to "gplus_mob" for a Google account.
        assertEquals("mob", prefs.getString("source", ""));
        // the sent PIN is kept for the next visit of the screen
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the PIN is typed here, so the new screen must take the address from what the first
        // visit left behind.
        typePin(again, pin);
        waitFor(again::isFinishing);
        next(again, MyProfileActivity.class);
    }

    @Test
    public void anotherAddressTypedOnTheNextVisitGetsItsOwnPin() throws Exception {
        askPin("ravi@example.org");
        waitFor(() -> login.findViewById(R.id.etPin).isEnabled());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String pin = askPin("asha@example.org");
        // The stored address switching to the second one shows that the new request replaced the
        // first.
        waitFor(() -> "asha@example.org".equals(prefs.getString("user_email", "")));
        // Asking for a PIN alone must not close the screen.
        assertFalse(login.isFinishing());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typePin(again, pin);
        waitFor(again::isFinishing);
        next(again, MyProfileActivity.class);
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        String pin = askPin("asha@example.org");
        waitFor(() -> login.findViewById(R.id.etPin).isEnabled());
        // Always types a PIN that differs from the real one: "1111" if the real one is "0000",
        // otherwise "0000".
        typePin(login, pin.equals("0000") ? "1111" : "0000");
        waitFor(() -> "Invalid pin".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void failedPinRequestLetsTheUserTryAgain() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 uses the default.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            // Length -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        down.start();
        // The test relies on the app taking its server address from this property.
        System.setProperty("nortazo.server", "http://127.0.0.1:" + down.getAddress().getPort() + "/");
        ((EditText) login.findViewById(R.id.etEmail)).setText("ravi@example.org");
        login.findViewById(R.id.btnSignIn).performClick();
        // Any toast counts here; its text is not checked.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        down.stop(0);
        // The button must still be clickable after the failure so that the user can retry.
        assertTrue(login.findViewById(R.id.btnSignIn).isClickable());
    }

    @Test
    public void emptyOrMalformedEmailIsRefused() {
        // The email field is still empty here; "ravi.example.org" below has no '@' and gets the
        // second message.
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals("please enter email first", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etEmail)).setText("ravi.example.org");
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedGoogleAccountSignsInWithoutPin() {
        Credential credential = new Credential.Builder("ravi@gmail.com").setName("Ravi Kumar").build();
        // Calls onActivityResult directly with the result a credential picker would return, so no
        // picker UI runs.
        login.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, credential));
        next(login, MyProfileActivity.class);
        assertEquals("ravi@gmail.com", prefs.getString("user_email", ""));
        assertEquals("gplus_mob", prefs.getString("source", ""));
    }
}
