// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.lcdui.Display (MIDP 2.0). A Canvas is shown as the activity's content view
// (AndroidActivityProxy.changeContentView), an Alert as a dialog over it.
package javax.microedition.lcdui;

import android.app.Activity;

import javax.microedition.midlet.MIDlet;

import org.meteoroid.core.JavaApplicationManager;
import org.meteoroid.util.AndroidActivityProxy;

public class Display {
	private static Display display;

	private volatile Displayable current;

	private Display() {
	}

	public static synchronized Display getDisplay(MIDlet m) {
		if (display == null) {
			display = new Display();
		}
		return display;
	}

	public Displayable getCurrent() {
		return current;
	}

	// hideNotify/showNotify run on the calling thread; the view changes on the UI thread.
	public void setCurrent(Displayable nextDisplayable) {
		if (nextDisplayable == null) {
			return;
		}
		Displayable old;
		synchronized (this) {
			old = current;
			if (old == nextDisplayable) {
				return;
			}
			current = nextDisplayable;
		}
		if (old instanceof Alert) {
			((Alert) old).hide();
		}
		if (old instanceof Canvas) {
			((Canvas) old).hideNotify();
		}
		if (nextDisplayable instanceof Alert) {
			((Alert) nextDisplayable).show(this, old);
			return;
		}
		final Canvas canvas = (Canvas) nextDisplayable;
		canvas.showNotify();
		final AndroidActivityProxy proxy = JavaApplicationManager.getInstance().getMeteoroidActivity();
		final Activity activity = proxy.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				proxy.changeContentView(canvas.getView(activity));
			}
		});
	}

	// Nothing to vibrate.
	public boolean vibrate(int duration) {
		return false;
	}
}
