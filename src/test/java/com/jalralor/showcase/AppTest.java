package com.jalralor.showcase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.showcase.db.DatabaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The host's part: the stand-in on a data folder (by default a copy of stubs/data), the app's activities and services. */
public abstract class AppTest {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected File data;
	private Process server;
	protected Activity front;
	protected final List<Intent> outside = new ArrayList<>();

	protected File dataFolder() throws Exception {
		File copy = Files.createTempDirectory("eventhost").toFile();
		// -rT copies the contents of stubs/data into the temp dir itself, not into a subfolder.
		// waitFor ensures the copy is complete before the server starts.
		new ProcessBuilder("cp", "-rT", "stubs/data", copy.getPath()).start().waitFor();
		// Each test starts with no kept.json, so kept() shows only what that test sent.
		new File(copy, "kept.json").delete();
		return copy;
	}

	@Before
	public void startServer() throws Exception {
		data = dataFolder();
		server = new ProcessBuilder("python3", "stubs/eventhost.py", "target/eventhost", data.getPath())
				.redirectError(new File(data, "eventhost.log")).start();
		// This blocks until the server prints its first line, which is taken as ready. End of
		// stream means the process exited, and its log says why.
		if (new BufferedReader(new InputStreamReader(server.getInputStream())).readLine() == null)
			throw new IllegalStateException("the stand-in did not start, see " + data + "/eventhost.log");
	}

	@After
	public void stopServer() throws InterruptedException {
		// Waiting for the exit ensures the server is gone before the next test starts its own.
		server.destroy();
		server.waitFor();
	}

	protected static Intent launcher(String showKey, String userKey, String sessionKey) {
		return new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra(LauncherActivity.SHOW_KEY, showKey)
				.putExtra(LauncherActivity.USER_KEY, userKey).putExtra(LauncherActivity.SESSION_KEY, sessionKey);
	}

	/** Starts the app as the README's start does, until it opens another screen or shows its error. */
	protected void start(String showKey, String userKey, String sessionKey) throws Exception {
		launch(launcher(showKey, userKey, sessionKey));
		// This stops once another activity is in front, or once the launcher shows text other than
		// its Loading or Syncing progress, such as an error.
		runUntil(() -> !(front instanceof LauncherActivity) || (!texts().isEmpty()
				&& !texts().get(0).startsWith("Loading") && !texts().get(0).equals("Syncing")));
	}

	protected void runUntil(BooleanSupplier done) throws Exception {
		// The limit is 60 seconds, with 20 ms between turns of the main looper.
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; screen: " + texts());
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			// Every activity the app started is launched in turn, so front follows its navigation.
			for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; )
				launch(started);
		}
	}

	protected void runFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		runUntil(() -> System.currentTimeMillis() > end);
	}

	@SuppressWarnings("unchecked")
	protected void launch(Intent intent) throws Exception {
		// Intents with no component or for another package are recorded in outside and never
		// started.
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName()))
			outside.add(intent);
		else {
			// the services that onCreate starts handle their intents before the main looper turns (their create() would turn it),
			// so a switch comes before a sync
			var controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).create();
			// Services are drained after create() and before start().
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
				Robolectric.buildIntentService((Class<? extends IntentService>) Class.forName(service.getComponent().getClassName()), service)
						.startCommand(0, 1);
			front = controller.start().postCreate(null).resume().visible().get();
		}
	}

	/** Taps the first shown text that starts with text, on the screen or else on the latest dialog. */
	protected void tap(String text) throws Exception {
		// If neither the screen nor the latest dialog has the text, the tap ends in a
		// NullPointerException.
		View view = find(front.getWindow().getDecorView(), text);
		(view != null ? view : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)).performClick();
		// This gives the tap's effects 300 ms to run.
		runFor(300);
	}

	/** The first shown text view that starts with a String, or of a class. */
	protected static TextView find(View root, Object textOrClass) {
		for (TextView view : shown(root, new ArrayList<>()))
			if (textOrClass.equals(view.getClass()) || view.getText().toString().startsWith(textOrClass.toString()))
				return view;
		return null;
	}

	private static List<TextView> shown(View view, List<TextView> views) {
		if (view instanceof TextView && view.isShown())
			views.add((TextView) view);
		// Children of a hidden group are never visited.
		for (int index = 0; view instanceof ViewGroup && view.isShown() && index < ((ViewGroup) view).getChildCount(); index++)
			shown(((ViewGroup) view).getChildAt(index), views);
		return views;
	}

	/** Each text shown on the screen in front, in order. */
	protected List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (TextView view : front == null ? List.<TextView>of() : shown(front.getWindow().getDecorView(), new ArrayList<>()))
			if (view.getText().length() > 0)
				texts.add(view.getText().toString());
		return texts;
	}

	protected String kept() throws IOException {
		File kept = new File(data, "kept.json");
		// This is "" while the server has recorded nothing.
		return kept.exists() ? Files.readString(kept.toPath()) : "";
	}

	protected List<String> query(String sql) {
		return DatabaseHelper.getInstance(app).queryStrings(sql);
	}
}
