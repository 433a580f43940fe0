// Stand-in for the Meteoroid runtime on Android: the options menu of the runtime (empty here).
package org.meteoroid.core;

import android.view.Menu;
import android.view.MenuItem;

public final class OptionMenuManager {
	public static boolean isEmpty() {
		return true;
	}

	public static boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	public static boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	public static void recycle() {
	}
}
