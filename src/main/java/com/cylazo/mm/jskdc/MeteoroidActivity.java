/*
 * Hosts the Meteoroid runtime as the Android activity that runs a MIDlet through
 * JavaApplicationManager. onCreate stores the static instance, binds this activity to the manager,
 * sets up the window and a running notification, loads features and devices, checks total memory,
 * then requests a MIDlet launcher and initialises GameInterface. Lifecycle and window callbacks
 * forward pause and resume to the manager, and the back key goes through GameInterface.exit to
 * safeExit. A one-boolean record store tracks first run, and the SMS dialogs pause the game until
 * a button is pressed.
 */
package com.cylazo.mm.jskdc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.meteoroid.core.DeviceManager;
import org.meteoroid.core.FeatureManager;
import org.meteoroid.core.JavaApplicationManager;
import org.meteoroid.core.OptionMenuManager;
import org.meteoroid.core.VirtualDeviceManager;
import org.meteoroid.util.AndroidActivityProxy;
import org.meteoroid.util.PlatformRequestListener;

public class MeteoroidActivity extends Activity implements
		PlatformRequestListener, AndroidActivityProxy {

	private static final int MIN_HEAP_SIZE = 12 * 1024 * 1024;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	public static final String LOG_TAG = "Meteoroid";
	public static MeteoroidActivity instance;

	/**
	 * Reads connectivity through the static instance; any exception, including a null instance
	 * before onCreate has run, makes the result false, as does having no active network.
	 */
	public static boolean IsHaveInternet() {
		boolean b = false;
		ConnectivityManager manager = null;
		try {
			manager = (ConnectivityManager) instance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				b = info.isConnected();
			} else {
				b = false;
			}
		} catch (Exception ex) {
			b = false;
		}

		return b;
	}

    /**
     * Builds the launcher's install-shortcut broadcast from this package's launch intent; if the
     * label lookup throws, the shortcut name stays null.
     */
    public static void addShortcut(Context context) {

        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        String title = null;
        try {
            final PackageManager pm = context.getPackageManager();
            title = pm.getApplicationLabel(
                    pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA))
                    .toString();
        } catch (Exception e) {
        }

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra("duplicate", false);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                context, R.drawable.gc_title_arrow);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        context.sendBroadcast(shortcut);
    }

	/**
	 * Counts rows in the launcher favorites provider whose title equals the app label; the
	 * provider URI is picked by SDK level, so SDK 7 queries the older launcher and SDK 8 or later
	 * the launcher2 one.
	 */
	public static boolean hasShortcut(Context context) {
		boolean hasadd = false;
		String title = null;
		try {
			final PackageManager pm = context.getPackageManager();
			title = pm
					.getApplicationLabel(
							pm.getApplicationInfo(
									context.getPackageName(),
									PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
		}

		String uriStr;
		if (android.os.Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		Uri CONTENT_URI = Uri.parse(uriStr);
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, null,
				"title=?", new String[] { title }, null);
		// A null cursor, which the provider returns when it can't be queried, counts as no
		// shortcut.
		if (cursor != null && cursor.getCount() > 0) {
			hasadd = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return hasadd;
	}

	public static boolean hasShortcut_k(Context context) {
		boolean hasadd = false;
		String title = null;
		try {
			final PackageManager pm = context.getPackageManager();
			title = pm
					.getApplicationLabel(
							pm.getApplicationInfo(
									context.getPackageName(),
									PackageManager.GET_META_DATA)).toString();
		} catch (Exception e) {
		}

		String uriStr;
		if (android.os.Build.VERSION.SDK_INT < 8) {
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		Uri CONTENT_URI = Uri.parse(uriStr);
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, null,
				"title=?", new String[] { title }, null);
		if (cursor != null && cursor.getCount() > 0) {
			hasadd = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return hasadd;
	}

	public static final int OPTIONMENU_ABOUT = 0xFAA0;
	public static final int OPTIONMENU_EXIT = 0xFAA1;

	/**
	 * safeExit cancels both this id and the id one below it.
	 */
	public final static int RUNNING_NOTIFICATION_ID = 0xFF;

	private JavaApplicationManager jam = JavaApplicationManager.getInstance();

	@Override
	public void changeContentView(final int resourceId) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MeteoroidActivity.this.setContentView(resourceId);
			}
		});
	}

	/**
	 * Hides the soft keyboard for every EditText given to registerEditText before swapping the
	 * view, then sets and focuses the new view on the UI thread.
	 */
	@Override
	public void changeContentView(final View view) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (EditText text : editTexts) {
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
		}

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MeteoroidActivity.this.setContentView(view);
				view.requestFocus();
			}
		});
	}

	boolean isFirstRun = true;

	/**
	 * Loads the first-run flag, stores it as false, then broadcasts a shortcut that opens this
	 * activity; the flag is written whatever its earlier value.
	 */
	public void createShortcut() {
        // recordStoreName must be set before any rms_player_* call because it names the record store.
        recordStoreName = getString(R.string.app_name);
		rms_player_read();
		isFirstRun = false;
		rms_player_write();
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.gc_title_arrow);
		Intent intent = new Intent(this, MeteoroidActivity.class);
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut
				.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcut);
	}


	public void displayBriefMemory() {
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		// availMem is in bytes, so shifting right by 10 gives kilobytes, e.g. 1048576 bytes logs
		// as 1024k.
		Log.i("我的", "系统剩余内存:" + (info.availMem >> 10) + "k");
		Log.i("我的", "系统是否处于低内存运行：" + info.lowMemory);
		Log.i("我的", "当系统剩余内存低于" + info.threshold + "时就看成低内存运行");
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public AudioManager getAudioManager() {
		return (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	@Override
	public ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

	@Override
	public LocationManager getLocationManager() {
		return (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	@Override
	public String getManifestMetaValue(String key) {
		String value = null;
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				value = appInfo.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(LOG_TAG, e.getMessage());
		}

		return value;
	}

	@Override
	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	}

	// Total memory in MB, read from the first line of /proc/meminfo (given in kB)
	public long getTotalMemory() {
		long size = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String line = br.readLine();
			String[] fields = line.split("\\s+");
			for (String num : fields) {
				Log.i(line, num + "\t");
			}
			size = Long.valueOf(fields[1]);
			size = size << 10;
			br.close();
		} catch (IOException e) {
		}
		return size / 1048576L;
	}

	/**
	 * Posts an ongoing notification that brings this activity to the front, keeps the screen on,
	 * goes fullscreen and drops the title bar; Android only accepts requestWindowFeature before
	 * content is set, which is why this runs in onCreate ahead of any view.
	 */
	@Override
	public void initActivity() {
		Notification mNotif = new Notification(R.drawable.gc_title_arrow,
				null, System.currentTimeMillis());
		PendingIntent mContentIntent = PendingIntent.getActivity(this, 0,
				new Intent().setClassName(getPackageName(), getClass()
						.getName()).setFlags(
						Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), 0);
		mNotif.setLatestEventInfo(this, getText(R.string.app_name),
				getPackageName(), mContentIntent);
		getNotificationManager().notify(RUNNING_NOTIFICATION_ID, mNotif);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		OptionMenuManager.isEmpty();
	}

	@Override
	public void initJAM() {
		jam.setMeteoroidActivity(this);
		Log.i(LOG_TAG, "Bind Activity success.");

		jam.setPlatformRequestListener(this);

		jam.initRMS(this);
		Log.i(LOG_TAG, "RMS initilized complete.");
	}

	/**
	 * Walks the running processes and calls killProcess on each one that is not this process and
	 * whose importance value is above IMPORTANCE_SERVICE.
	 */
	public void killBackgroundProcess() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo ai : list) {
			if (ai.pid != pid && ai.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				android.os.Process.killProcess(ai.pid);
				Log.d(LOG_TAG, "Kill background process:" + ai.processName + " pid:" + ai.pid);
			}
		}
	}

	@Override
	public void makeToast(int text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	/**
	 * Attach and detach mirror onResume and onPause, so the manager can receive a resume or pause
	 * notice more than once per transition.
	 */
	@Override
	public void onAttachedToWindow() {
		jam.notifyResumed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(LOG_TAG, "Configuration changed.");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The order matters: instance must be set before anything that calls IsHaveInternet, the
	 * manager is bound and RMS set up before devices load, and FeatureManager events 0 and 1 fire
	 * after the device and the virtual device are loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		instance = this;
		initJAM();
		initActivity();
		killBackgroundProcess();
		FeatureManager.initFeatures(this);
		DeviceManager.loadDevice(this);
		FeatureManager.onEvent(0);

		VirtualDeviceManager.loadVirtualDevice(this);
		FeatureManager.onEvent(1);
		// At 300 MB or less the notice dialog is shown and onCreate returns, so no MIDlet is
		// launched and GameInterface is never initialised.
		if (getTotalMemory() <= 300) {
			exitWithNotice("尊敬的用户，非常抱歉，您的手机性能暂不支持此游戏。");
			return;
		}
		// A launcher is requested only when the manager has no current MIDlet.
		if (jam.getCurrentMIDlet() == null) {
			jam.requestMIDletLauncher();
		}
		GameInterface.initializeApp(MeteoroidActivity.this, "僵尸大战植物赛车", "Example Studio",
				"000-00000000", null, null);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "OnDestroy.");

	}

	@Override
	public void onDetachedFromWindow() {
		jam.notifyPaused();
	}

	/**
	 * Back is consumed and sent to the GameInterface exit flow; every other key gets the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLowMemory() {
		killBackgroundProcess();
		super.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		OptionMenuManager.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		jam.notifyPaused();
		super.onPause();
		Log.i(LOG_TAG, "OnPause.");

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		OptionMenuManager.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "OnRestart.");

	}

	@Override
	protected void onResume() {
		jam.notifyResumed();
		super.onResume();
		Log.i(LOG_TAG, "OnResume.");

	}

	@Override
	protected void onStart() {
		Log.i(LOG_TAG, "OnStart.");
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "OnStop.");
	}

	@Override
	public boolean platformRequest(String URL)
			throws javax.microedition.io.ConnectionNotFoundException {
		if (URL.startsWith("http://")) {
			Uri uri = Uri.parse(URL);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		} else if (URL.startsWith("tel:")) {
			Uri uri = Uri.parse(URL);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		} else {
			Log.w(LOG_TAG, "Not supported " + URL);
			throw new javax.microedition.io.ConnectionNotFoundException(URL);
		}
		return true;
	}

	/**
	 * Keyboards to hide on view changes; registerEditText keeps entries unique.
	 */
	private ArrayList<EditText> editTexts = new ArrayList<EditText>();

	@Override
	public void registerEditText(EditText editText) {
		if (!editTexts.contains(editText)) {
			editTexts.add(editText);
		}
	}

	/**
	 * Serialises the single record: one boolean written by DataOutputStream, which
	 * rms_player_readData reads back in the same order.
	 */
	public final byte[] rms_player_getData() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeBoolean(isFirstRun);
		return b.toByteArray();
	}

	/**
	 * Deletes the store, ignoring a failure such as its not existing, then writes a fresh record
	 * with isFirstRun true.
	 */
	public final void rms_player_new() {
		try {
			RecordStore.deleteRecordStore(recordStoreName);
		} catch (Exception ex) {
		}
		isFirstRun = true;
		rms_player_write();
	}

	/**
	 * Null until createShortcut sets it to the app name.
	 */
	String recordStoreName;

	/**
	 * The store must exist and hold exactly one record; a missing store, any other count or a read
	 * error closes what was opened and recreates the store through rms_player_new.
	 */
	public final void rms_player_read() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, false);
			if (rs == null)
				throw new Exception();
			if (rs.getNumRecords() != 1)
				throw new Exception();

			byte[] buffer = rs.getRecord(1);
			rms_player_readData(buffer);
			rs.closeRecordStore();
		} catch (Exception ex) {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception exx) {
				}
			}
			rms_player_new();
		}
	}

	public final void rms_player_readData(final byte[] buffer) throws Exception {
		ByteArrayInputStream b = new ByteArrayInputStream(buffer);
		DataInputStream d = new DataInputStream(b);
		isFirstRun = d.readBoolean();

	}

	/**
	 * On a store with no record, addRecord creates the first one, which rms_player_read later
	 * reads as record 1; when one record exists, record 1 is overwritten. Errors are swallowed
	 * after the store is closed.
	 */
	public final void rms_player_write() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(recordStoreName, true);
			byte[] buffer;
			if (rs.getNumRecords() != 1) {
				buffer = rms_player_getData();
				rs.addRecord(buffer, 0, buffer.length);
			} else {
				buffer = rms_player_getData();
				rs.setRecord(1, buffer, 0, buffer.length);
			}

			rs.closeRecordStore();
		} catch (Exception exx) {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * Cancels both notification ids, tears down features, the device, the virtual device and the
	 * option menu, then finishes and ends the process.
	 */
	@Override
	public void safeExit() {
		getNotificationManager().cancel(RUNNING_NOTIFICATION_ID - 1);
		getNotificationManager().cancel(RUNNING_NOTIFICATION_ID);
		FeatureManager.destoryFeatures();
		DeviceManager.device.onDestroy();
		VirtualDeviceManager.virtualDevice.onDestroy();
		OptionMenuManager.recycle();
		System.gc();
		this.finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void showAbout() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
	}

	@Override
	public void showDialog(final String title, final View view) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MeteoroidActivity.this);
				if (title != null) {
					builder.setTitle(title);
				}
				builder.setView(view);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	@Override
	public void showExit() {
		GameInterface.exit(this, exit_callback);
	}

	/**
	 * Lets any thread start the exit flow by posting an empty message to a handler on the main
	 * looper; each call replaces the handler field.
	 */
	public void showExitOnUiThread() {
		// showExit runs from a handler on the UI thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showExit();
			}
		};
		handler.sendEmptyMessage(0);
	}

	/**
	 * isShownExit blocks a second prompt while one is open; each button clears it. The game is
	 * paused and the canvas hidden before the dialog shows. Confirm calls smsBuy(0), back clears
	 * PlatformMIDlet.is_jifei.
	 */
	public void showSMS(final String titles, final String contents) {
		System.out.println("进入showSMS()");
		if (!isShownExit) {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(titles);
			builder2.setMessage(contents);
			builder2.setCancelable(false);
			builder2.setIcon(R.drawable.gc_title_arrow);
			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == AlertDialog.BUTTON_POSITIVE) {
								dialog.dismiss();
								isShownExit = false;
								PlatformMIDlet.instance.smsBuy(0);
							}
						}
					});
			builder2.setNegativeButton("返回",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isShownExit = false;
							PlatformMIDlet.is_jifei = false;
						}
					});

			jam.notifyPaused();
			PlatformMIDlet.canvas.hideNotify();
			AlertDialog dialog2 = builder2.create();
			dialog2.show();
			isShownExit = true;
		}

	}

	/**
	 * Same guard and pausing as showSMS, but confirm passes PlatformCanvas.smsID to smsBuy and
	 * back changes no PlatformMIDlet state.
	 */
	public void showSMS1(final String titles, final String contents) {
		System.out.println("进入showSMS()");
		if (!isShownExit) {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(titles);
			builder2.setMessage(contents);
			builder2.setCancelable(false);
			builder2.setIcon(R.drawable.gc_title_arrow);
			builder2.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == AlertDialog.BUTTON_POSITIVE) {
								dialog.dismiss();
								isShownExit = false;
								PlatformMIDlet.instance
										.smsBuy(PlatformCanvas.smsID);
							}
						}
					});
			builder2.setNegativeButton("返回",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isShownExit = false;
						}
					});

			jam.notifyPaused();
			PlatformMIDlet.canvas.hideNotify();
			AlertDialog dialog2 = builder2.create();
			dialog2.show();
			isShownExit = true;
		}

	}

	/**
	 * A non-cancelable dialog whose only button calls safeExit, so the user can't return to the
	 * activity from it.
	 */
	public void exitWithNotice(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.exit_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == AlertDialog.BUTTON_POSITIVE) {
							safeExit();
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	Handler handler;
	private boolean isShownExit = false;

	/**
	 * Confirming marks the MIDlet destroyed before the process is torn down; cancelling resumes
	 * it.
	 */
	GameInterface.GameExitCallback exit_callback = new GameInterface.GameExitCallback() {
		public void onConfirmExit() {
			jam.notifyDestroyed();
			safeExit();
		}

		public void onCancelExit() {
			jam.notifyResumed();
		}
	};

}
