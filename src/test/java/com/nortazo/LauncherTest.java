/*
 * Checks that opening the home screen with no signed-in user finishes it at once and hands over to
 * the sign-in screen, with its email field and sign-in button showing.
 */
package com.nortazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {

    @Test
    public void launcherWithoutUserOpensSignIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no user stored, the home screen is already finishing right after setup instead of
        // staying open.
        assertTrue(home.isFinishing());
        LoginActivity login = next(home, LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.etEmail).getVisibility());
        assertTrue(login.findViewById(R.id.btnSignIn).isShown());
    }
}
