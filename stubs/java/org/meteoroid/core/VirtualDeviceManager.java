// Stand-in for the Meteoroid runtime on Android: loads the virtual device (the 480x320 screen;
// nothing to set up here, the Canvas stand-in holds the screen).
package org.meteoroid.core;

import android.app.Activity;

import org.meteoroid.plugin.vd.DefaultVirtualDevice;

public final class VirtualDeviceManager {
	public static VirtualDevice virtualDevice;

	public static void loadVirtualDevice(Activity activity) {
		virtualDevice = new DefaultVirtualDevice();
	}
}
