// Stand-in for the Meteoroid runtime on Android: loads the device that serves the MIDlet's
// resources.
package org.meteoroid.core;

import android.app.Activity;

public final class DeviceManager {
	public static Device device;

	public static void loadDevice(Activity activity) {
		device = new Device(activity.getAssets());
	}
}
