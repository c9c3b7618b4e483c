package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.android.gms.auth.api.credentials.Credential;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    private LoginActivity login;
    private SharedPreferences prefs;

    @Before
    public void openSignIn() throws Exception {
        startServer();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        prefs = login.getSharedPreferences("user", 0);
    }

    private String askPin(String email) throws InterruptedException {
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        login.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> prefs.contains("login_pin"));
        return prefs.getString("login_pin", "");
    }

    @Test
    public void rightPinSignsInAndOpensProfileAlsoOnTheNextVisit() throws Exception {
        String pin = askPin("ravi@example.org");
        ((EditText) login.findViewById(R.id.etPin)).setText(pin);
        next(login, MyProfileActivity.class);
        assertEquals("ravi@example.org", prefs.getString("user_email", ""));
        assertEquals("mob", prefs.getString("source", ""));
        // the sent PIN is kept for the next visit of the screen
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.etPin)).setText(pin);
        next(again, MyProfileActivity.class);
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        String pin = askPin("asha@example.org");
        ((EditText) login.findViewById(R.id.etPin)).setText(pin.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Invalid pin", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyOrMalformedEmailIsRefused() {
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals("please enter email first", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etEmail)).setText("ravi.example.org");
        login.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Please enter valid email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedGoogleAccountSignsInWithoutPin() {
        Credential credential = new Credential.Builder("ravi@gmail.com").setName("Ravi Kumar").build();
        login.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, credential));
        next(login, MyProfileActivity.class);
        assertEquals("ravi@gmail.com", prefs.getString("user_email", ""));
        assertEquals("gplus_mob", prefs.getString("source", ""));
    }
}
