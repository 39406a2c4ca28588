/*
 * On a fresh install the start screen shows the version text, then opens LoginActivity flagged
 * with empty_server_info, where a dialog asking for the registration code (注册码) appears.
 */
package com.peldevio.safetymanagement;

import com.peldevio.safetymanagement.activities.LoginActivity;
import com.peldevio.safetymanagement.activities.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** J1: the start screen. */
public class StartTest extends AppTest {

    @Test
    public void newInstallShowsSplashThenLoginWithKeyDialog() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(Screens.texts(start.getWindow().getDecorView()).contains("v2.3.2"));
        LoginActivity login = Screens.next(LoginActivity.class);
        // The extra defaults to false here, so true can only come from the start screen's intent.
        assertTrue(login.getIntent().getBooleanExtra("empty_server_info", false));
        Screens.waitFor(() -> Screens.dialogTexts().contains("注册码"));
    }
}
