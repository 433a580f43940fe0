// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.lcdui.Canvas (MIDP 2.0), a 480x320 screen. Once the MIDlet has been
// started, serviceRepaints() runs paint() on the calling thread into the canvas's frame bitmap
// and copies it, under a lock, to the screen bitmap that the canvas's view shows scaled to its
// size. As a phone's screen refreshes 60 times a second, a frame is shown at most once per
// 1/60 s: serviceRepaints() waits for the next refresh before it shows the frame and returns.
// The view passes touches (in screen coordinates) and keys (as MIDP/Nokia key codes) to the
// canvas on the UI thread.
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.meteoroid.core.JavaApplicationManager;
import org.meteoroid.plugin.vd.DefaultVirtualDevice;

public abstract class Canvas extends Displayable {
	// paint() draws into frame; the view draws screen.
	private final Bitmap frame = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
	private final Bitmap screen = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
	private final android.graphics.Canvas screenCanvas = new android.graphics.Canvas(screen);
	private static final long REFRESH_NANOS = 1000000000L / 60;
	private long shownAt;
	private volatile boolean repaintRequested;
	private volatile ScreenView view;

	protected Canvas() {
		frame.eraseColor(Color.BLACK);
		screen.eraseColor(Color.BLACK);
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	public void setFullScreenMode(boolean mode) {
	}

	public final void repaint() {
		repaintRequested = true;
	}

	public final void serviceRepaints() {
		if (!repaintRequested || !JavaApplicationManager.getInstance().isStarted()) {
			return;
		}
		synchronized (frame) {
			repaintRequested = false;
			paint(new Graphics(frame));
			long wait = shownAt + REFRESH_NANOS - System.nanoTime();
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				} catch (InterruptedException e) {
				}
			}
			shownAt = System.nanoTime();
			synchronized (screen) {
				screenCanvas.drawBitmap(frame, 0, 0, null);
			}
		}
		View v = view;
		if (v != null) {
			v.postInvalidate();
		}
	}

	// The view that shows this canvas, made on first use (Display.setCurrent, on the UI thread).
	View getView(Context context) {
		if (view == null) {
			view = new ScreenView(context);
		}
		return view;
	}

	// The key codes PlatformCanvas.mapKeySymbol expects; 0 for a key the canvas does not take.
	static int keyCodeOf(int androidKeyCode) {
		switch (androidKeyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return -7;
		case KeyEvent.KEYCODE_CLEAR:
			return -8;
		case KeyEvent.KEYCODE_STAR:
			return 42;
		case KeyEvent.KEYCODE_POUND:
			return 35;
		}
		if (androidKeyCode >= KeyEvent.KEYCODE_0 && androidKeyCode <= KeyEvent.KEYCODE_9) {
			return '0' + androidKeyCode - KeyEvent.KEYCODE_0;
		}
		return 0;
	}

	private final class ScreenView extends View {
		private final Paint paint = new Paint();
		private final Rect bounds = new Rect();

		ScreenView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		protected void onDraw(android.graphics.Canvas c) {
			paint.setFilterBitmap(DefaultVirtualDevice.smoothScale);
			bounds.set(0, 0, getWidth(), getHeight());
			synchronized (screen) {
				c.drawBitmap(screen, null, bounds, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int) (event.getX() * SCREEN_WIDTH / getWidth());
			int y = (int) (event.getY() * SCREEN_HEIGHT / getHeight());
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pointerReleased(x, y);
				break;
			}
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			int code = keyCodeOf(keyCode);
			if (code == 0) {
				return super.onKeyDown(keyCode, event);
			}
			if (event.getRepeatCount() == 0) {
				keyPressed(code);
			}
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			int code = keyCodeOf(keyCode);
			if (code == 0) {
				return super.onKeyUp(keyCode, event);
			}
			keyReleased(code);
			return true;
		}
	}
}
