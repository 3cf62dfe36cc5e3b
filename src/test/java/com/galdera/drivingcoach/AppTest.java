package com.galdera.drivingcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdera.drivingcoach.Utils.Webutils;

import com.google.gson.JsonParser;

import java.net.BindException;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in server in-process on 127.0.0.1:1530 with the data a test
 * gives, AsyncTasks run on the calling thread, and helpers that drive the real screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class,
		ShadowRealTabHost.ShadowRealTabActivity.class })
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Starts the stand-in server with this JSON data on the port the app is set to; while another
	 * run on this machine holds that port, waits for it (up to two minutes).
	 */
	protected StubServer startServer(String json) throws Exception {
		int port = URI.create(Webutils.NEW_WEB_URL).getPort();
		for (int tries = 0;; tries++) {
			try {
				server = StubServer.start(port, JsonParser.parseString(json).getAsJsonObject());
				return server;
			} catch (BindException e) {
				if (tries == 600) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** From now on the server answers these paths with 404 Not Found, as it does a path it doesn't know. */
	protected void notFound(String... paths) {
		for (String path : paths) {
			server.route(path, null);
		}
	}

	/** The request just made failed: its spinner is gone and the toast says so. */
	protected static void spinnerGone(String toast) {
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(toast, toast());
	}

	/** Builds and brings up the activity that {@code from} started last; it must be a {@code cls}. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		return started(from, cls).get();
	}

	/** As {@link #next}, but hands back the controller, for a test that then leaves the screen and returns. */
	protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Taps a bottom button of the home screen and returns the screen its tab then shows. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(ActivityGroup home, int buttonId) {
		home.findViewById(buttonId).performClick();
		idle();
		return (T) home.getLocalActivityManager().getCurrentActivity();
	}

	/** Types phone and password on the real login screen and taps 登录. */
	protected static LoginActivity login(String phone, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.Login_Phone_EditText)).setText(phone);
		((EditText) a.findViewById(R.id.Login_Pwd_EditText)).setText(password);
		a.findViewById(R.id.Login_button).performClick();
		idle();
		return a;
	}
}
