package com.velbeno.alpha.ningxia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.nornezo.stub.PortalServer;
import com.nornezo.stub.PushServer;
import com.nornezo.stub.TvServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app on its host (Robolectric) against the stand-in servers of stubs/.
 * It launches the launcher activity twice (first run, then a later run), follows each screen
 * that is started, prints its name and writes a PNG of it to target/screens/. It asserts
 * nothing and is not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	private int shots;

	@Test
	public void start() throws Exception {
		PortalServer portal = PortalServer.start();
		PushServer push = PushServer.start();
		TvServer tv = TvServer.start("客厅电视");
		portal.set("push", "127.0.0.1:" + push.port());
		System.setProperty("dlna.ssdp.target", tv.ssdpTarget());
		Application app = RuntimeEnvironment.getApplication();
		String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(perms);
		try {
			for (int run = 1; run <= 2; run++) {
				System.out.println("== launch " + run);
				Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
				follow(app, launch);
			}
		} finally {
			portal.stop();
			push.stop();
			tv.stop();
		}
	}

	/** Starts the screen of the intent, then each screen it starts, until one starts none. */
	private void follow(Application app, Intent intent) throws Exception {
		while (intent != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
					intent.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("screen: " + cls.getSimpleName());
			idle(1000);
			shot(screen, cls.getSimpleName());
			intent = null;
			for (int waited = 0; waited < 15000 && intent == null; waited += 100) {
				idle(100);
				intent = shadowOf(app).getNextStartedActivity();
				if (intent == null && waited == 3000) {
					clickFirstButton(screen.getWindow().getDecorView());
				}
			}
			while (intent != null && intent.getComponent() == null) {
				System.out.println("outside the app: " + intent);
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
	}

	/** A screen that waits for a person (the guide) is tapped on its first button. */
	private static boolean clickFirstButton(View v) {
		if (v instanceof android.widget.Button && v.isShown()) {
			System.out.println("tap: " + ((android.widget.Button) v).getText());
			return v.performClick();
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (clickFirstButton(g.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Lets background work post back, and the main looper's clock go on. */
	private static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		int w = 720, h = 1280;
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  png: " + f);
	}
}
