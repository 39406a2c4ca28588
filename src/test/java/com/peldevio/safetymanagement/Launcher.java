package com.peldevio.safetymanagement;

import android.Manifest;
import android.app.Activity;

import com.peldevio.safetymanagement.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, as Android would: BaseApplication, then the launcher
 * activity, then each screen it opens; prints what each screen shows. Run it with the README's
 * command (mvn -q test -Dtest=Launcher -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // As an install that was given its permissions: the app's own permission checks pass.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        print(screen);
        for (int i = 0; i < 2; i++) {
            try {
                screen = Screens.next(null);
            } catch (AssertionError e) {
                break;
            }
            Screens.run(3000);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName());
        System.out.print(Screens.texts(screen.getWindow().getDecorView()));
        String dialog = Screens.dialogTexts();
        if (!dialog.isEmpty()) {
            System.out.println("--- dialog");
            System.out.print(dialog);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
