// Stand-in for the Meteoroid runtime on Android: the Java application manager, which binds the
// activity, launches the MIDlet named by the manifest's MIDlet-1 meta-data and passes the
// activity's lifecycle on to it.
package org.meteoroid.core;

import android.content.Context;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.meteoroid.util.AndroidActivityProxy;
import org.meteoroid.util.PlatformRequestListener;

public final class JavaApplicationManager {
	private static final JavaApplicationManager instance = new JavaApplicationManager();

	private volatile AndroidActivityProxy activity;
	private volatile PlatformRequestListener platformRequestListener;
	private volatile File rmsFolder;
	private volatile MIDlet currentMIDlet;
	// MIDP's states: startApp moves a paused MIDlet to active, pauseApp an active one to paused.
	private boolean active;
	// MIDP shows no Displayable before its MIDlet has been started.
	private volatile boolean started;

	private JavaApplicationManager() {
	}

	public static JavaApplicationManager getInstance() {
		return instance;
	}

	public void setMeteoroidActivity(AndroidActivityProxy activity) {
		this.activity = activity;
	}

	public AndroidActivityProxy getMeteoroidActivity() {
		return activity;
	}

	public void setPlatformRequestListener(PlatformRequestListener listener) {
		this.platformRequestListener = listener;
	}

	public PlatformRequestListener getPlatformRequestListener() {
		return platformRequestListener;
	}

	// RecordStore keeps its stores in this folder.
	public void initRMS(Context context) {
		File folder = new File(context.getFilesDir(), "rms");
		folder.mkdirs();
		rmsFolder = folder;
	}

	public File getRMSFolder() {
		return rmsFolder;
	}

	public MIDlet getCurrentMIDlet() {
		return currentMIDlet;
	}

	// MIDlet-1 is either the class name or J2ME's "Name,icon,class".
	public void requestMIDletLauncher() {
		String value = activity.getManifestMetaValue("MIDlet-1");
		String className = value.substring(value.lastIndexOf(',') + 1).trim();
		try {
			currentMIDlet = (MIDlet) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (InvocationTargetException e) {
			rethrow(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		notifyResumed();
	}

	public synchronized void notifyResumed() {
		if (!active) {
			active = true;
			call("startApp");
			started = true;
		}
	}

	public boolean isStarted() {
		return started;
	}

	public synchronized void notifyPaused() {
		if (active) {
			active = false;
			call("pauseApp");
		}
	}

	public void notifyDestroyed() {
		call("destroyApp");
		currentMIDlet = null;
		active = false;
	}

	// The lifecycle methods are protected in MIDlet, so the runtime calls them by reflection.
	private void call(String name) {
		MIDlet midlet = currentMIDlet;
		if (midlet == null) {
			return;
		}
		try {
			Method method;
			if (name.equals("destroyApp")) {
				method = MIDlet.class.getDeclaredMethod(name, boolean.class);
				method.setAccessible(true);
				method.invoke(midlet, true);
			} else {
				method = MIDlet.class.getDeclaredMethod(name);
				method.setAccessible(true);
				method.invoke(midlet);
			}
		} catch (InvocationTargetException e) {
			if (!(e.getCause() instanceof MIDletStateChangeException)) {
				rethrow(e.getCause());
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static void rethrow(Throwable t) {
		if (t instanceof RuntimeException) {
			throw (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		throw new RuntimeException(t);
	}
}
