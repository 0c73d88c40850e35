/*
 * Launches the splash screen through AppStart.launch with the backend running, so its video plays
 * to the end. It then checks that the bottom login bar is visible and that clicking its login
 * button starts LoginActivity.
 */
package com.lorranix;

import android.content.Intent;
import android.view.View;

import com.lorranix.backend.BackendServer;
import com.lorranix.ui.login.LoginActivity;
import com.lorranix.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher comes up, its video ends, the login bar slides in and its log-in button leads on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashShowsLoginBarWhoseLoginButtonOpensLogin() {
		BackendServer.start();
		SplashActivity splash = AppStart.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_bottom_layout).getVisibility());
		splash.findViewById(R.id.splash_login).performClick();
		// Robolectric records started intents instead of running them, so the next recorded intent
		// shows where the click led.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
