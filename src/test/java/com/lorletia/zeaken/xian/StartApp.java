/*
 * Runs the app by hand inside a test, without asserting anything. It builds a launcher intent, or
 * one for the screen named by a system property. Then it repeatedly sets up the screen an intent
 * names, stops the one before, and runs the looper until the new screen starts another. The guide
 * is paged and its start button tapped, because it waits for input. The last screen's visible
 * texts are printed and its view is drawn to a PNG, which relies on native graphics mode.
 */
package com.lorletia.zeaken.xian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * Starts the app (mvn -q test -Dtest=StartApp): the backend stand-in comes up, the launcher opens
 * as Android opens it and the screens hand over (the guide by its start button) until one stays;
 * its texts are printed and its picture is saved to target/start.png. -Dstart.activity=<class>
 * opens that screen instead, with a string extra for each -Dstart.extra.<name>=<value>.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String name = System.getProperty("start.activity");
		// Only the default start gets CATEGORY_LAUNCHER; a named screen is opened with ACTION_MAIN
		// alone.
		if (name == null) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			name = StartActivity.class.getName();
		}
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("start.extra.")) {
				// The prefix is stripped, so -Dstart.extra.id=s001 becomes the string extra id
				// with value s001; every extra is a string.
				intent.putExtra(key.substring("start.extra.".length()), System.getProperty(key));
			}
		}
		// The package is fixed, so start.activity must be a full class name inside the app.
		intent.setComponent(new ComponentName("com.lorletia.zeaken.xian", name));

		ActivityController<? extends Activity> shown = null;
		while (intent != null) {
			// The class is loaded from the intent's component; a name that is not an Activity
			// makes asSubclass throw.
			ActivityController<? extends Activity> next = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			// The new screen is set up before the old one is paused and stopped.
			next.setup();
			if (shown != null) {
				shown.pause().stop();
				// A stopped screen is destroyed only if it finished itself; others stay stopped.
				if (shown.get().isFinishing()) {
					shown.destroy();
				}
			}
			shown = next;
			intent = run(shown.get());
			// A null intent means nothing was started within 6 s, which ends the loop unless the
			// screen is the guide.
			if (intent == null && shown.get() instanceof GuidanceActivity) {
				// the guide waits for its user: page to the end and tap the start button
				ViewPager pager = (ViewPager) shown.get().findViewById(R.id.welcomgimg_vp);
				// Moving to the last page makes the start button appear before it is clicked.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				shown.get().findViewById(R.id.start_Button).performClick();
				intent = run(shown.get());
			}
		}

		Activity activity = shown.get();
		View screen = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName());
		printTexts(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// Creates target first if it is missing.
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + png.getAbsolutePath());
	}

	/**
	 * Runs the main looper and the app's own threads side by side, 100 ms at a time, until the
	 * screen opens another (returned) or 6 s have passed.
	 */
	private static Intent run(Activity activity) throws InterruptedException {
		// 60 rounds of 100 ms idle plus 100 ms sleep give the 6 s limit.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// getNextStartedActivity removes the intent it returns, so each started screen is seen
			// once.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static void printTexts(View view) {
		// Hidden views and their subtrees are skipped, and empty texts are not printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
