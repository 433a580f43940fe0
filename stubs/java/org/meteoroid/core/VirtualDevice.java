// Stand-in for the Meteoroid runtime on Android: the type of VirtualDeviceManager.virtualDevice.
package org.meteoroid.core;

public interface VirtualDevice {
	void onDestroy();
}
