package com.lorranix.jobs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorranix.R;
import com.lorranix.backend.BackendServer;
import com.lorranix.service.HomeMusicService;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.login.LoginActivity;
import com.lorranix.util.VerifyUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: an account on the backend replacement, logging in, waiting for the app. */
public final class JobSupport {

	private JobSupport() {
	}

	/**
	 * Registers an account with the backend replacement as another device would (the app's own
	 * register screen is the register job's), with a mobile number so its first login needs no profile.
	 */
	public static void register(String name, String password) throws Exception {
		BackendServer.start();
		String form = "flag=fast&platform=android&clienttoken=device&mobile=13800138000&username="
				+ URLEncoder.encode(name, "UTF-8") + "&password=" + VerifyUtil.md5(password);
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.service.example/api/user/register")
				.openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		assertEquals(200, connection.getResponseCode());
		connection.getInputStream().close();
	}

	/** Registers an account, types it into the login screen and returns the screen the login opens. */
	public static Intent logIn(String name, String password) throws Exception {
		register(name, password);
		final LoginActivity login = Robolectric
				.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class))
				.setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login_in).performClick();
		return nextStarted(login);
	}

	/** Opens the main screen a login led to, doing the device's part: its music service binds. */
	public static CircleMainActivity mainScreen(Intent intent) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), HomeMusicService.class),
				Robolectric.buildService(HomeMusicService.class).create().get().onBind(intent));
		return Robolectric.buildActivity(CircleMainActivity.class, intent).setup().get();
	}

	/** Waits, running the main looper, for the app's background requests until the activity starts another. */
	public static Intent nextStarted(final Activity activity) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs the main looper while the app's executor works, until the condition holds (30 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 600; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting for the app");
	}
}
