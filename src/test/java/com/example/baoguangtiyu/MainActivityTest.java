/*
 * Checks MainActivity's routing by the token in the loginToken preferences. Without a token it
 * must open LoginBeforeActivity and with one HomeActivity, and in both cases it must be finishing
 * after setup.
 */
package com.example.baoguangtiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.example.baoguangtiyu.home.HomeActivity;
import com.example.baoguangtiyu.login.LoginBeforeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher routes by the saved login token. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The launcher has to finish itself once it has routed, so it does not stay behind the
        // next screen.
        assertTrue(c.get().isFinishing());
        return shadowOf(c.get()).getNextStartedActivity();
    }

    @Test
    public void withoutTokenOpensLoginBefore() {
        assertEquals(LoginBeforeActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void withTokenOpensHome() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Only a stored token is set and no login happens, so the route depends on the stored
        // value alone.
        ctx.getSharedPreferences("loginToken", 0).edit().putString("token", "t1").commit();
        assertEquals(HomeActivity.class.getName(), start().getComponent().getClassName());
    }
}
