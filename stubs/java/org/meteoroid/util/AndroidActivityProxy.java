// Stand-in for the Meteoroid runtime on Android: the activity as the runtime sees it
// (MeteoroidActivity implements every method).
package org.meteoroid.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

public interface AndroidActivityProxy {
	void changeContentView(int resourceId);

	void changeContentView(View view);

	Activity getActivity();

	AudioManager getAudioManager();

	ConnectivityManager getConnectivityManager();

	LocationManager getLocationManager();

	String getManifestMetaValue(String key);

	NotificationManager getNotificationManager();

	TelephonyManager getTelephonyManager();

	void initActivity();

	void initJAM();

	void makeToast(int text, int duration);

	void registerEditText(EditText editText);

	void safeExit();

	void showAbout();

	void showDialog(String title, View view);

	void showExit();
}
