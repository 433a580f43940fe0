/*
 * Boots the J2ME-style game on Android and runs in-game purchases. The first construction gets the
 * Display, shows cgcanvas, builds the main PlatformCanvas with its Main application, and starts
 * cgcanvas. startMainCanvas later switches the display to canvas, so it relies on the constructor
 * having run. A purchase goes from buy, through a Handler on a new Looper thread, to smsBuy or
 * showSMS, and GameInterface billing reports back through payCallback to canvas. Meanwhile
 * is_jifei keeps startApp from calling showNotify. One progress value, bw_zc, is saved to and
 * loaded from SharedPreferences.
 */
package com.cylazo.mm.jskdc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.cmgame.billing.api.BillingResult;
import cn.cmgame.billing.api.GameInterface;

import java.util.HashMap;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class PlatformMIDlet extends MIDlet {
	public static PlatformMIDlet instance;
	public static Display display;
	public static PlatformCanvas canvas;
	public static PlatformCgCanvas cgcanvas;

	public static boolean initOK;
	public static String result;
	public static boolean is_jifei = false; // 是否在充值
	public static boolean lraini = false;

	// 当前计费点ID
	public static int smsID = 0;

	public static final String RMS_NAME = "KDC2012";
	// 游戏存档信息
	public static int bw_zc;
	public static int bw_id;

	public static final String MIDLET_NAME = "KDC2012";

	public static final String MIDLET_VERSION = "${MajorVersion}.${MinorVersion}.${buildNumber}";

	public static final String APPID = "YOUR_APP_ID";
	public static final String APPKEY = "YOUR_APP_KEY";

	private IAPHandler iapHandler;
	private ProgressDialog mProgressDialog;

	/**
	 * The dialog is created once, on MeteoroidActivity.instance, and then reused; the isShowing
	 * check stops a second call from showing it again.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(MeteoroidActivity.instance);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public PlatformMIDlet() {

		instance = this;

		// Only the first construction builds the display and canvases; a later construction just
		// reassigns instance and keeps the existing canvases.
		if (PlatformMIDlet.display == null) {
			PlatformMIDlet.display = Display.getDisplay(this);

			cgcanvas = new PlatformCgCanvas();
			cgcanvas.setFullScreenMode(true);

			PlatformMIDlet.display.setCurrent(cgcanvas);
			canvas = new PlatformCanvas();

			PlatformCanvas.application = new Main();
			cgcanvas.start();
		}
	}

	/**
	 * Loads bw_zc from key cun_0 of the _sim preferences file, or 0 when nothing has been saved
	 * yet; MeteoroidActivity.instance must already be set.
	 */
	public static void levaelread() {
		Context context = MeteoroidActivity.instance;
		String fileName = "_sim";
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		bw_zc = pref.getInt("cun_0", 0);
	}

	/**
	 * commit writes synchronously, so the value is stored once this returns; it uses the same file
	 * and key that levaelread reads.
	 */
	public static void levelrms() {
		Context context = MeteoroidActivity.instance;
		String fileName = "_sim";
		SharedPreferences pref = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = pref.edit();
		edt.putInt("cun_0", bw_zc);
		edt.commit();
	}

	/**
	 * Thread.sleep clears the interrupt status when it throws, and the empty catch does not
	 * restore it, so an interrupt just ends the wait early.
	 */
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static void toast(String text) {
		Toast.makeText(MeteoroidActivity.instance, text, Toast.LENGTH_LONG)
				.show();
	}

	String paymentCode;
	String paymentDescription;

	public void buy(String paymentCode, String paymentDescription) {

		// This is set before the thread starts so that startApp skips showNotify while the
		// purchase screen covers the game. The music setting is kept first, as an interruption's
		// hideNotify keeps it, for sb and cg to restore through showNotify.
		canvas.sound = Main.soundb;
		is_jifei = true;

		this.paymentCode = paymentCode;
		this.paymentDescription = paymentDescription;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The Looper must be prepared before the Handler is created so that the Handler
				// binds to this thread's queue. The message queued below is handled once loop
				// starts, and the lines after loop run only after this looper quits.
				Looper.prepare();
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Items 0 and 2 go straight to billing; any other smsID goes to the
						// activity's SMS offer, which is given the stored paymentCode.
						if (PlatformCanvas.smsID == 0
								|| PlatformCanvas.smsID == 2) {
							instance.smsBuy(PlatformCanvas.smsID);
						} else {
							MeteoroidActivity.instance.showSMS(instance.paymentCode,
									"超值特惠周：激活游戏，送全部人物，送简单模式，送困难模式，还额外赠送100个加速氮气,只需4.9元，还等什么，赶快订购吧。");
						}
					}
				};
				// 立即显示
				handler.sendEmptyMessage(0);
				// 启动消息循环
				Looper.loop();
				// 退出消息循环
				handler.getLooper().quit();
				handler = null;
				notifyAll();
			}
		}).start();
		// This is set as soon as the thread is started, not when the purchase finishes.
		lraini = true;

	}

	protected void startApp() {
		// 如果不是在充值界面，则切换到游戏界面的时候，调用恢复事件
		if (!is_jifei && instance != null) {
			canvas.showNotify();
		}

	}

	/**
	 * Pausing always hands off to canvas.hideNotify once the canvas exists, whatever is_jifei
	 * holds.
	 */
	protected void pauseApp() {
		System.out.println("\tPlatformMIDlet.is_jifei =" + is_jifei);
		Debug.log(Debug.GENERAL, "pauseApp event");
		if (canvas != null) {
			Debug.log(Debug.GENERAL, "calling hideNotify");
			canvas.hideNotify();
		}
	}

	/**
	 * The canvas gets to exit before notifyDestroyed ends the MIDlet.
	 */
	protected void destroyApp(boolean unconditional) {
		Platform.log("destroyApp " + System.currentTimeMillis());
		if (canvas != null) {
			canvas.exit();
		}
		notifyDestroyed();
	}

	/**
	 * 移动短信支付
	 */
	public void smsBuy(final int number) {

		PlatformMIDlet.smsID = number;

		// smsID is stored for every number, but only 0 and 2 reach doBilling; 1, 3 and 4 match the
		// case and then call nothing, and other numbers fall outside the switch.
		switch (number) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			if (PlatformMIDlet.smsID == 0) {

				GameInterface.doBilling(MeteoroidActivity.instance, true, false,
						"001", null, payCallback);

			} else if (PlatformMIDlet.smsID == 2) {

				GameInterface.doBilling(MeteoroidActivity.instance, true, true,
						"002", null, payCallback);

			}

			break;
		}

	}

	Handler handler;

	// 付费结果回调
	final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {

		// The callback reads PlatformCanvas.smsID, not the PlatformMIDlet.smsID that smsBuy sets,
		// so that canvas field decides which item gets the result.
		@Override
		public void onResult(int resultCode, String sms, Object arg2) {
			// On any non-success result, is_jifei is cleared and sb runs the billing-failure
			// handling for the item; on success cg grants it once.
			if (resultCode != BillingResult.SUCCESS) {
				is_jifei = false;
				canvas.sb(PlatformCanvas.smsID);
				return;
			}
			String hintString = "购买道具：[" + sms + "] 成功！";
			canvas.cg(PlatformCanvas.smsID);
		}
	};

	public void onBillingFinish(int billingindex, HashMap arg1) {
	}

	public void onQueryFinish(int queryindex, HashMap arg1) {
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void startMainCanvas() {
		canvas.setFullScreenMode(true);
		display.setCurrent(canvas);
		canvas.start();
	}
}
