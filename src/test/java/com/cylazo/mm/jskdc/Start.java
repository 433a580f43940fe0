package com.cylazo.mm.jskdc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the phone's part and no more. It starts MeteoroidActivity under Robolectric,
 * keeps the main looper turning while the game's own threads run in real time, and replays the
 * steps of the system property "steps" (separated by ';'):
 * wait MS | tap X Y | drag X1 Y1 X2 Y2 | key NAME | pause | resume | dialog N | shot NAME.
 * X and Y are in the 480x320 screen's coordinates.
 */
@RunWith(MidpRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	static ActivityController<MeteoroidActivity> controller;
	/** Set when the app itself calls System.exit; the exit is refused and the run ends. */
	static volatile boolean exited;
	static Dialog lastDialog;
	static Toast lastToast;
	/** A dialog's buttons 1, 2 and 3, as the steps and the report number them. */
	static final int[] BUTTONS = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };

	/** Where the start keeps the app's data between its runs (target/start-app). */
	static final String APP_DATA = "start-app";

	@Test
	public void start() {
		restoreAppData(APP_DATA);
		launch();
		try {
			play(System.getProperty("steps", "wait 2000; shot start"));
		} finally {
			keepAppData(APP_DATA);
		}
	}

	/** Starts the activity as a phone would: create, start, resume, visible. */
	public static MeteoroidActivity launch() {
		trapExit();

		exited = false;
		controller = Robolectric.buildActivity(MeteoroidActivity.class).setup();
		turn(50);
		return controller.get();
	}

	/** Replays the steps; stops early when the app exits. */
	public static void play(String steps) {
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.length() == 0) {
				continue;
			}
			if (exited) {
				break;
			}
			System.out.println("> " + step);
			try {
				step(step.split("\\s+"));
			} catch (SecurityException e) {
				// The app's own System.exit, refused by trapExit.
			}
			report();
		}
		if (exited) {
			System.out.println("The app exited.");
		}
	}

	static void step(String[] s) {
		MeteoroidActivity activity = controller.get();
		switch (s[0]) {
		case "wait":
			turn(Integer.parseInt(s[1]));
			break;
		case "tap":
			touch(MotionEvent.ACTION_DOWN, s[1], s[2]);
			turn(150);
			touch(MotionEvent.ACTION_UP, s[1], s[2]);
			turn(100);
			break;
		case "drag":
			int x1 = Integer.parseInt(s[1]), y1 = Integer.parseInt(s[2]);
			int x2 = Integer.parseInt(s[3]), y2 = Integer.parseInt(s[4]);
			touch(MotionEvent.ACTION_DOWN, s[1], s[2]);
			for (int i = 1; i <= 5; i++) {
				turn(60);
				touch(MotionEvent.ACTION_MOVE, "" + (x1 + (x2 - x1) * i / 5), "" + (y1 + (y2 - y1) * i / 5));
			}
			turn(100);
			touch(MotionEvent.ACTION_UP, s[3], s[4]);
			turn(100);
			break;
		case "key":
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + s[1].toUpperCase());
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			turn(150);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			turn(100);
			break;
		case "pause":
			controller.pause();
			turn(100);
			break;
		case "resume":
			controller.resume();
			turn(100);
			break;
		case "dialog":
			Button button = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTONS[Integer.parseInt(s[1]) - 1]);
			button.performClick();
			turn(100);
			break;
		case "shot":
			shot(s[1]);
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + s[0]);
		}
	}

	/** Lets real time pass while the main looper runs what the game's threads post to it. */
	public static void turn(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		} while (!exited && System.currentTimeMillis() < end);
	}

	/** The view the J2ME display shows, the one the touches go to. */
	public static View screen() {
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		return content.getChildAt(0);
	}

	static void touch(int action, String x, String y) {
		View view = screen();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, Integer.parseInt(x) * view.getWidth() / 480f,
				Integer.parseInt(y) * view.getHeight() / 320f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Saves the activity's window as target/NAME.png. */
	public static Bitmap shot(String name) {
		View decor = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.out.println("  saved " + file);
		return bitmap;
	}

	/** Prints a dialog that has appeared (title, message, buttons) and a new toast's text. */
	static void report() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != lastDialog && dialog instanceof AlertDialog && dialog.isShowing()) {
			AlertDialog alert = (AlertDialog) dialog;
			StringBuilder line = new StringBuilder("  dialog: ");
			line.append(shadowOf(alert).getTitle()).append(" | ").append(shadowOf(alert).getMessage());
			for (int i = 1; i <= 3; i++) {
				Button button = alert.getButton(BUTTONS[i - 1]);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					line.append(" | [").append(i).append("] ").append(button.getText());
				}
			}
			System.out.println(line);
			lastDialog = dialog;
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			lastToast = toast;
		}
	}

	/**
	 * Saves the app's data (files and preferences) to target/NAME, as a phone keeps them when the
	 * app closes. A test method with another configuration gets a new sandbox, that is a fresh app,
	 * and restoreAppData(NAME) puts the data back before its launch.
	 */
	static void keepAppData(String name) {
		copy(RuntimeEnvironment.getApplication().getDataDir(), new File("target", name), true);
	}

	/** Puts back the app's data kept in target/NAME, if there is any; says whether there was. */
	static boolean restoreAppData(String name) {
		File kept = new File("target", name);
		if (kept.isDirectory()) {
			copy(kept, RuntimeEnvironment.getApplication().getDataDir(), false);
		}
		return kept.isDirectory();
	}

	private static void copy(File from, File to, boolean fresh) {
		try {
			if (fresh && to.exists()) {
				try (Stream<Path> old = Files.walk(to.toPath())) {
					old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			}
			try (Stream<Path> files = Files.walk(from.toPath())) {
				for (Path p : (Iterable<Path>) files::iterator) {
					Path q = to.toPath().resolve(from.toPath().relativize(p).toString());
					if (Files.isDirectory(p)) {
						Files.createDirectories(q);
					} else {
						Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Refuses a System.exit that comes from the app, so that it ends the run, not the JVM. */
	static void trapExit() {
		if (System.getSecurityManager() != null) {
			return;
		}
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().startsWith("com.cylazo.mm.jskdc.") && !e.getClassName().startsWith(Start.class.getName())) {
						exited = true;
						throw new SecurityException("exit " + status);
					}
				}
			}
		});
	}
}
