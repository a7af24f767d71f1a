package com.belravel.gameday.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.nba.allstar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.ContentServer;

/**
 * The host's part, and no more: starts the stand-in content server, lets Robolectric create the
 * Application the manifest names and start the launcher activity as Android would, runs the looper
 * through the splash and the loads, then prints what the screen shows and draws the window into
 * target/start.png. Run it with the README's start command; tests use its launch().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	public static ContentServer server;

	/** Started before Robolectric creates the Application, whose config loads go out at once. */
	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) server = new ContentServer(new File("stubs/content"));
	}

	/** Starts the launcher activity of the manifest and waits until the splash is gone and the first tab shows its rows. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		final Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		idleUntil(() -> activity.getActionBar().isShowing() && rows(activity).size() > 0, 20000);
		return activity;
	}

	/** Runs the main looper until the condition holds, or fails after the time given. */
	public static void idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the screen");
			Thread.sleep(50);
		}
	}

	/** The texts of every row in every list on screen. */
	public static List<String> rows(Activity activity) {
		List<String> ret = new ArrayList<String>();
		collectRows(activity.getWindow().getDecorView(), ret);
		return ret;
	}

	private static void collectRows(View view, List<String> rows) {
		if (view instanceof ListView && view.isShown()) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				List<String> texts = new ArrayList<String>();
				collectTexts(list.getAdapter().getView(i, null, list), texts);
				rows.add(String.join(" | ", texts));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectRows(((ViewGroup) view).getChildAt(i), rows);
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString().replace('\n', ' '));
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The action bar's tab titles, in order. */
	public static List<String> tabs(Activity activity) {
		List<String> ret = new ArrayList<String>();
		ActionBar bar = activity.getActionBar();
		for (int i = 0; i < bar.getTabCount(); i++)
			ret.add(((TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString());
		return ret;
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println("Screen: " + activity.getClass().getName());
		System.out.println("Tabs: " + tabs(activity) + ", selected: " + activity.getActionBar().getSelectedNavigationIndex());
		for (String row : rows(activity))
			System.out.println("  " + row);

		View decor = activity.getWindow().getDecorView();
		// A device's renderer stamps each frame with the clock's time, which running animations
		// read; the window drawn here by hand is stamped the same way.
		Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		Object info = attachInfo.get(decor);
		Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
		drawingTime.setAccessible(true);
		drawingTime.setLong(info, SystemClock.uptimeMillis());
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window drawn into " + png);
	}
}
