package it.dorvavik.zushi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import it.dorvavik.zushi.activity.IntroActivity;
import it.dorvavik.zushi.activity.NegoziListActivity;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zushistub.ZushiWebService;

/**
 * Runs the web-service stand-in on the port of ws_url for each test, and joins the app as it joins itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ZushiTestSupport {

	protected ZushiWebService webService;

	@Before
	public void startWebService() throws Exception {
		// The data path is relative, so tests must run with the repository root as the working
		// directory.
		webService = new ZushiWebService(Paths.get("stubs/webservice/data")).start(8089);
	}

	@After
	public void stopWebService() {
		webService.stop();
	}

	protected ZushiApplication app() {
		return (ZushiApplication) RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds, while background tasks run. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before the first sleep, so one already true returns at once;
		// otherwise there are up to 500 rounds of a 10 ms sleep and an idle, about five seconds,
		// before failing.
		boolean done = condition.getAsBoolean();
		for (int i = 0; i < 500 && !done; i++) {
			Thread.sleep(10);
			// Sleeping lets the background threads work; idling runs what they posted to the main
			// looper.
			shadowOf(Looper.getMainLooper()).idle();
			done = condition.getAsBoolean();
		}
		assertTrue("timed out", done);
	}

	/** Starts the launcher and waits for it to load the four lists and open the shop list. */
	protected IntroActivity startApp() throws InterruptedException {
		final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		waitFor(() -> nextActivity(intro, NegoziListActivity.class) != null);
		return intro;
	}

	/** Starts the app, chooses the shop and returns the configuration with it. */
	protected AppConfiguration loggedOutAt(String chiave) throws InterruptedException {
		startApp();
		AppConfiguration conf = app().getAppConfiguration();
		// Sets the shop by key directly, without tapping the list; nobody is logged in.
		conf.setNegozio(chiave);
		return conf;
	}

	/** The intent that from started for the class, or null. */
	protected static Intent nextActivity(Activity from, Class<?> cls) {
		// getNextStartedActivity takes the intent off the queue even when it names another class,
		// so that intent is then lost to later calls.
		Intent i = shadowOf(from).getNextStartedActivity();
		return (i != null && i.getComponent().getClassName().equals(cls.getName())) ? i : null;
	}

	/** The text of the TextView with the id under root (a view, an activity's window or a dialog's). */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	/** Builds, creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}
}
