/*
 * Checks where the splash screen leads, which depends on whether a driver id is stored under
 * UserId in shared preferences. start builds the splash, asserts that it finishes itself, and
 * returns the intent it started.
 */
package com.app.nadergasdriver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void storedDriverOpensTheDashboardAtTheLiveList() {
        // With a stored id, the dashboard opens at route 0, the live list.
        new BaseClass().setSharedPreferance(RuntimeEnvironment.getApplication(), "UserId", "1");
        Intent next = start();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("route", -1));
    }

    @Test
    public void noDriverOpensTheResetPasswordScreen() {
        // Robolectric gives each test a fresh application, so no id is stored here.
        assertEquals(ResetPasswordActivity.class.getName(), start().getComponent().getClassName());
    }
}
