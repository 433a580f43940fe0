// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.midlet.MIDlet (MIDP 2.0). The runtime (JavaApplicationManager) calls the
// lifecycle methods; application properties are the manifest's meta-data.
package javax.microedition.midlet;

import javax.microedition.io.ConnectionNotFoundException;

import org.meteoroid.core.JavaApplicationManager;
import org.meteoroid.util.AndroidActivityProxy;
import org.meteoroid.util.PlatformRequestListener;

public abstract class MIDlet {
	protected MIDlet() {
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	// Ends the application through the activity's safeExit, on the UI thread.
	public final void notifyDestroyed() {
		final AndroidActivityProxy proxy = JavaApplicationManager.getInstance().getMeteoroidActivity();
		proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				proxy.safeExit();
			}
		});
	}

	public final String getAppProperty(String key) {
		return JavaApplicationManager.getInstance().getMeteoroidActivity().getManifestMetaValue(key);
	}

	public final boolean platformRequest(String URL) throws ConnectionNotFoundException {
		PlatformRequestListener listener = JavaApplicationManager.getInstance().getPlatformRequestListener();
		if (listener == null) {
			return false;
		}
		return listener.platformRequest(URL);
	}
}
