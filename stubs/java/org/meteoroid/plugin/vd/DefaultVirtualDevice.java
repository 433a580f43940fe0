// Stand-in for the Meteoroid runtime on Android: the virtual device (the 480x320 screen).
// smoothScale asks for filtered scaling when a Canvas is drawn to its view.
package org.meteoroid.plugin.vd;

import org.meteoroid.core.VirtualDevice;

public class DefaultVirtualDevice implements VirtualDevice {
	public static boolean smoothScale;

	@Override
	public void onDestroy() {
	}
}
