// Stand-in for the Meteoroid runtime on Android: optional runtime features (none here).
package org.meteoroid.core;

import android.app.Activity;

public final class FeatureManager {
	public static void initFeatures(Activity activity) {
	}

	public static void onEvent(int event) {
	}

	public static void destoryFeatures() {
	}
}
