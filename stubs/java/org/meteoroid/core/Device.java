// Stand-in for the Meteoroid runtime on Android: the device, which serves the MIDlet's jar
// resources from the app's assets.
package org.meteoroid.core;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class Device {
	private AssetManager assets;

	Device(AssetManager assets) {
		this.assets = assets;
	}

	// A name with or without a leading '/' is the asset of that name; null when there is none.
	public InputStream getResourceAsStream(String name) {
		AssetManager a = assets;
		if (a == null || name == null) {
			return null;
		}
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		if (name.length() == 0) {
			return null;
		}
		try {
			return a.open(name);
		} catch (IOException e) {
			return null;
		}
	}

	public void onDestroy() {
		assets = null;
	}
}
