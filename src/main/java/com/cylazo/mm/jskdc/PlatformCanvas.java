/*
 * Runs a game on a Canvas: start() launches a worker thread that makes this canvas current,
 * creates the application and calls its update in a loop until exit() sets the quit state. Drawing
 * is synchronous: redraw() raises a flag, requests a repaint and waits until paint() has run the
 * application's paint with the current Graphics and cleared that flag. Touches are tested against
 * fixed rectangles for the screen held in Main.actScreen and turned into device key codes, which
 * keyPressed and keyReleased map to Platform symbols for the application. Purchase results come
 * back through sb and cg, which set shop state or unlock content, save two flags in
 * SharedPreferences and then replay showNotify.
 */
package com.cylazo.mm.jskdc;

import android.content.SharedPreferences;
import android.widget.Toast;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.meteoroid.plugin.vd.DefaultVirtualDevice;

public class PlatformCanvas extends Canvas implements Runnable {
	public static final String rs_name = "SIM";
	public static final int DEVICE_WIDTH = 360;
	/**
	 * Negative device key codes: mapKeySymbol turns each into its Platform constant, and the touch
	 * handlers send them to act like hardware keys.
	 */
	private static final int device_keyUpArrow = -1;
	private static final int device_keyDownArrow = -2;
	private static final int device_keyLeftArrow = -3;
	private static final int device_keyRightArrow = -4;
	private static final int device_keyCenterSoft = -5;
	private static final int device_keyLeftSoft = -6;
	private static final int device_keyRightSoft = -7;
	private static final int device_keyClear = -8;
	public static Application application;
	/**
	 * The worker loop in runSafe keeps going for as long as state is not STATE_QUIT.
	 */
	private static final int STATE_RUN = 0;
	private static final int STATE_QUIT = 1;
	public static final int RESUME_SOUND_DELAY = 1500;

	public static final int CANVAS_RESIZE_Y = 0;
	public static final int DEVICE_HEIGHT = 360;
	public static final int CANVAS_RESIZE_X = 0;
	public static int canvasWidth;
	public static int canvasHeight;
	/**
	 * Volatile because exit() writes state on another thread while the worker reads it;
	 * paintRequest is set by the caller of redraw and cleared inside paint.
	 */
	private static volatile int state;
	private static volatile boolean paintRequest;
	private static Thread thread;
	private static final int INTRPT_DELAY_COUNT = 1000;
	/**
	 * Key code the application returns for the last touch on screen 2, which is then forwarded to
	 * keyPressed.
	 */
	int pointerKeyCode;
	/**
	 * Set by hideNotify when the canvas is hidden during a game, and cleared again by showNotify.
	 */
	public boolean laidian;
	/**
	 * Stores itself in the static instance first, so that redraw can reach it. Single images load
	 * only when still null, but the image arrays are rebuilt on each construction. levaelread runs
	 * last and needs MeteoroidActivity.instance to exist already.
	 */
	public PlatformCanvas() {
		instance = this;

		if (Main.imgzanting == null)
			Main.imgzanting = Platform.createImage(0, "/zanting.png");
		// Each array loop builds a file name from a prefix and the index, so i=2 loads
		// "/tongji2.png" and the "/cj2-" loop loads "/cj2-3.png" for i=3.
		Main.imgtongji = new PlatformImage[4];
		for (int i = 0; i < Main.imgtongji.length; i++)
			Main.imgtongji[i] = Platform.createImage(0, "/tongji" + i + ".png");

		Main.imgshangcheng = new PlatformImage[13];
		for (int i = 0; i < Main.imgshangcheng.length; i++)
			Main.imgshangcheng[i] = Platform.createImage(0, "/shangcheng" + i
					+ ".png");
		if (Main.imgcjname == null)
			Main.imgcjname = Platform.createImage(0, "/cjname.png");
		if (Main.imgmoshitishi == null)
			Main.imgmoshitishi = Platform.createImage(0, "/moshitishi.png");
		if (Main.imgcjbg == null)
			Main.imgcjbg = Platform.createImage(0, "/cjbg.png");
		if (Main.imgcjid == null)
			Main.imgcjid = Platform.createImage(0, "/cjid.png");
		Main.imgcj = new PlatformImage[10];
		for (int i = 0; i < Main.imgcj.length; i++)
			Main.imgcj[i] = Platform.createImage(0, "/cj" + i + ".png");
		Main.imgcj2 = new PlatformImage[10];
		for (int i = 0; i < Main.imgcj2.length; i++)
			Main.imgcj2[i] = Platform.createImage(0, "/cj2-" + i + ".png");
		Main.imgcjwc = new PlatformImage[2];
		for (int i = 0; i < Main.imgcjwc.length; i++)
			Main.imgcjwc[i] = Platform.createImage(0, "/cjwc" + i + ".png");
		levaelread();
	}

	/**
	 * Blocks the worker while hidden: it pauses the application, then clears hideNotifySeen and
	 * sleeps in 100 ms steps until showNotifySeen is set. If hideNotifySeen was set again in the
	 * meantime, the outer loop waits once more before resume is called.
	 */
	private void checkPause() {
		if (hideNotifySeen) {
			application.pause();
			while (hideNotifySeen) {
				hideNotifySeen = false;
				do {
					Platform.sleep(100);
				} while (!showNotifySeen);
			}
			application.resume();
		}
	}

	/**
	 * Any code not listed gives -1, and keyPressed passes that value on to the application anyway.
	 */
	public static int mapKeySymbol(int keycode) {
		switch (keycode) {
		case 42:
			return Platform.KEY_STAR;
		case 35:
			return Platform.KEY_POUND;
		case 48:
		case 49: // '1'
		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 57: // '9'
			// Digits 48 to 57 are ASCII '0' to '9', so '7' (55) gives KEY_NUM0 + 7; this assumes
			// the Platform digit constants are consecutive.
			return keycode - 48 + Platform.KEY_NUM0;
		case device_keyClear:
			return Platform.KEY_CLEAR;
		case device_keyLeftSoft:
			return Platform.KEY_LEFT_SOFT;
		case device_keyRightSoft:
			return Platform.KEY_RIGHT_SOFT;
		case device_keyUpArrow:
			return Platform.KEY_UP_ARROW;
		case device_keyDownArrow:
			return Platform.KEY_DOWN_ARROW;
		case device_keyLeftArrow:
			return Platform.KEY_LEFT_ARROW;
		case device_keyRightArrow:
			return Platform.KEY_RIGHT_ARROW;
		case device_keyCenterSoft:
			return Platform.KEY_CENTER_SOFT;
		}
		return -1;
	}

	/**
	 * Waits in 10 ms steps until paint clears paintRequest, so the caller blocks until one frame
	 * has been drawn.
	 */
	public static void redraw() {
		paintRequest = true;
		instance.repaint();
		instance.serviceRepaints();
		while (paintRequest)
			Platform.sleep(10);
	}

	/**
	 * Order matters here: the size is read after the canvas becomes current, and Platform.init
	 * runs before Main is built. An application that already exists is reused. While screenFlipped
	 * is set the loop only redraws every 100 ms; otherwise it runs one update per pass and does no
	 * sleeping of its own.
	 */
	private void runSafe() {
		if (PlatformMIDlet.display.getCurrent() != this)
			PlatformMIDlet.display.setCurrent(this);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		Platform.init();
		if (application == null)
			application = new Main();
		GMain.addDebugWrapper("new Main()");
		application.start();
		while (state != STATE_QUIT) {
			if (screenFlipped) {
				Debug.log(Debug.GENERAL, "Sleep100");
				Platform.redraw();
				Platform.sleep(100);
			} else {
				checkPause();
				application.update();
			}
		}
	}

	/**
	 * Uses strict comparisons, so the edges miss: with _x=0 and w=50, x from 1 to 49 hits, but 0
	 * and 50 do not.
	 */
	public boolean pointed(int x, int y, int _x, int _y, int w, int h) {
		if ((x > _x && y > _y && x < _x + w && y < _y + h)) {
			return true;
		} else
			return false;
	}

	/**
	 * The x of the last press in the game area of screen 3, which pointerDragged compares against.
	 */
	public int pressX;
	@Override
	public void pointerDragged(int x, int y) {
		// On screen 3, a drag more than 5 px from pressX clears every key state: a press at 100
		// and a drag to 106 clears them, a drag to 104 does not.
		if (Main.actScreen == 2) {
			application.pointerDragged(x, y);
		} else
		if (Main.actScreen == 3) {
			// 摇杆
			if (Math.abs(pressX - x) > 5) {
				Game.keyStates = 0; 
			}
		}
	}

	@Override
	public void pointerPressed(int x, int y) {
		// While Main.chengjiub is set, it takes every touch. There are two rows of five 64 px
		// cells on an 85 px pitch, starting at (40,60); i=7 is column 2, row 1, so its cell starts
		// at (210,145). The bottom-left 50 px corner clears the flag.
		if (Main.chengjiub) {
			for (int i = 0; i < 10; i++) {
				if (pointed(x, y, (i % 5) * 85 + 40, (i / 5) * 85 + 60, 64, 64)) {
					Main.cjid = i;
				}
			}
			if (pointed(x, y, 0, canvasHeight - 50, 50, 50)) {
				Main.chengjiub = false;
			}
			return;
		}
		// Only screens 2, 3, 14 and 15 react to presses; any other value is ignored.
		switch (Main.actScreen) {
		case  2:
				pointerKeyCode = application.pointerPressed(x, y);
				keyPressed(pointerKeyCode);
			break;
		case 3:
			int btnY = 10;
			// While GameCommon.press5 is set, a touch anywhere on the canvas counts as the centre
			// soft key.
			if (GameCommon.press5 != null) {
				if (pointed(x, y, 0, 0, canvasWidth, canvasHeight)) {
					keyPressed(device_keyCenterSoft);// 确认
				}
			} else {
				// After a game ends, the button at (170,260) sends the left soft key only if
				// Game.enterPay_bool is set, and the button at (375,210) closes tongjib.
				if (GameCommon.finito) {
					if (pointed(x, y, 170, 260, 141, 63)) {
						if (Game.enterPay_bool)
							keyPressed(-6);
					}
					if (pointed(x, y, 375, 210, 60, 60)) {// x按钮
						if (Game.tongjib == true) {
							Game.tongjib = false;
							keyPressed(device_keyLeftSoft);
						}
					}
				} else {
					pressX = x;
					// The zones are tested in order and the first match wins. The right zone holds
					// the smaller shop button at (430,95); while Main.box is false, that button
					// opens screen 15 with the shop state reset instead of sending the right
					// arrow.
					if (pointed(x, y, 0, 70, 130, 165)) {
						keyPressed(device_keyLeftArrow);
					} else if (pointed(x, y, 350, 70, 130, 165)) {
						if (!Main.box) {
							if(pointed(x, y, 430, 95, 45, 45)){
							Main.shangcheng_state=0;
							Main.shangchengid=0;
							Main.danqimax=false;
							Main.danqitime=0;
							Main.runCmd = 15;
							Main.actScreen = 15;
							Main.ismunushop = false;
							}else{
								keyPressed(device_keyRightArrow);
							}
						} else {
							keyPressed(device_keyRightArrow);
						}
					} else if (pointed(x, y, 0, canvasHeight - 50, 50, 50)) {
						keyPressed(device_keyCenterSoft);
					} else if (pointed(x, y, 435, 270, 40, 40)) {
						keyPressed(device_keyUpArrow);
					} else if (pointed(x, y, 290, 10, 50, 50)) {
						keyPressed(device_keyLeftSoft);
					} else if (pointed(x, y, 220, btnY, 50, 50)) {
						Main.soundb = !Main.soundb;
						if (Main.soundb){
							Main.playSound2(Main.tempsound);
						}else
							Main.stopMusic();
					}
				}
			}
			break;
		// On screen 14, the bottom-left corner toggles sound using track 1, and the bottom-right
		// corner switches to screen 2.
		case 14:
			if (pointed(x, y, 0, canvasHeight - 50, 50, 50)) {
				Main.soundb = !Main.soundb;
				if (Main.soundb)
					Main.playSound2(1);
				else
					Main.stopMusic();
			} else if (pointed(x, y, canvasWidth - 50, canvasHeight - 50, 50, 50)) {

				Main.runCmd = 2;
				Main.actScreen = 2;
			}
			break;
		case 15:
			// The close button returns to screen 2 when the shop was opened from the menu.
			// Otherwise it sends -7, which keyPressed turns into a return to screen 3.
			if (pointed(x, y, 420, 260, 60, 60)){
				if (Main.ismunushop) {
					Main.runCmd = 2;
					Main.actScreen = 2;
					Main.ismunushop = false;
				} else {
					Main.ismunushop = false;
					keyPressed(-7);//关闭
				}
			}else{
				// Buying takes two taps: the first tap on a tile only selects it, and a tap on the
				// tile already selected starts the purchase. Items 0, 2 and 3 need their Main.stop
				// slot to be 0, and they show a toast instead of buying when player_aim_k is 1.
				// Item 1 always buys. smsID is set before buy to record which item it is.
				for (int i=0;i<4;i++) {
					if (pointed(x, y, Main.shangchengxy[i][0], Main.shangchengxy[i][1], 70, 70)){
						if(Main.shangchengid==i){
							switch (i) {
							case 0:
								if (Main.stop[0] == 0) {
									PlatformMIDlet.canvas.smsID = 1;
									if (player_aim_k == 1) {
										Toast.makeText(MeteoroidActivity.instance,  "已开启所有人物",Toast.LENGTH_SHORT).show();  
									}else{
										PlatformMIDlet.instance.buy(
										PlatformMIDlet.canvas
												.str1,
										PlatformMIDlet.canvas.str_GamePay1);
									}
							}
								break;
							case 1:
								PlatformMIDlet.canvas.smsID = 2;
								PlatformMIDlet.instance
										.buy(PlatformMIDlet.canvas.str2,
												PlatformMIDlet.canvas.str_GamePay2);
								break;
							case 2:
								if (Main.stop[1] == 0) {
									PlatformMIDlet.canvas.smsID = 3;
									if (player_aim_k == 1) {
										Toast.makeText(MeteoroidActivity.instance,  "已开启普通难度",Toast.LENGTH_SHORT).show();  
									}else{
										PlatformMIDlet.instance.buy(
											PlatformMIDlet.canvas.str3,
											PlatformMIDlet.canvas.str_GamePay3);
									}
							}
								break;
							case 3:
								if (Main.stop[2] == 0) {
									PlatformMIDlet.canvas.smsID = 4;
									if (player_aim_k == 1) {
										Toast.makeText(MeteoroidActivity.instance,  "已开启困难难度",Toast.LENGTH_SHORT).show();  
									}else{
										PlatformMIDlet.instance.buy(
											PlatformMIDlet.canvas.str4,
											PlatformMIDlet.canvas.str_GamePay4);
									}
							}
								break;
							default:
								break;
							}
						}
						// The selection is updated after the check, so a single tap on a new tile
						// selects it without buying.
						Main.shangchengid=i;
					}
				}
				// In shop state 0, a tap while danqimax is set only clears it. Otherwise the
				// button at (183,207) buys the selected item under the same rules as a second tap.
				if (Main.shangcheng_state==0) {
					if (Main.danqimax) {
						Main.danqimax=false;
						Main.danqitime=0;
					}else{
						if (pointed(x, y, 183, 207, 130, 50)) {
							switch (Main.shangchengid) {
							case 0:
								if (Main.stop[0] == 0) {
									PlatformMIDlet.canvas.smsID = 1;
									if (player_aim_k == 1) {
									Toast.makeText(MeteoroidActivity.instance,  "已开启所有人物",Toast.LENGTH_SHORT).show();  
								}else{
									PlatformMIDlet.instance.buy(
									PlatformMIDlet.canvas
											.str1,
									PlatformMIDlet.canvas.str_GamePay1);
								}
						}
							break;
						case 1:
							PlatformMIDlet.canvas.smsID = 2;
							PlatformMIDlet.instance
									.buy(PlatformMIDlet.canvas.str2,
											PlatformMIDlet.canvas.str_GamePay2);
							break;
						case 2:
							if (Main.stop[1] == 0) {
								PlatformMIDlet.canvas.smsID = 3;
								if (player_aim_k == 1) {
									Toast.makeText(MeteoroidActivity.instance,  "已开启普通难度",Toast.LENGTH_SHORT).show();  
								}else
								{
								PlatformMIDlet.instance.buy(
										PlatformMIDlet.canvas.str3,
										PlatformMIDlet.canvas.str_GamePay3);
								}
						}
							break;
						case 3:
							if (Main.stop[2] == 0) {
								PlatformMIDlet.canvas.smsID = 4;
								if (player_aim_k == 1) {
									Toast.makeText(MeteoroidActivity.instance,  "已开启困难难度",Toast.LENGTH_SHORT).show();  
								}
								else
									{
								PlatformMIDlet.instance.buy(
										PlatformMIDlet.canvas.str4,
										PlatformMIDlet.canvas.str_GamePay4);
									}
						}
							break;
						default:
							break;
						}
						}
					}
				}else if(Main.shangcheng_state>1){
					if (pointed(x, y, 0, 0, canvasWidth, canvasHeight)) {
						Main.shangchengnum = 0;
						Main.shangcheng_state = 0;
					}
				}
			}
			break;
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		// On screen 3, a release in the same zones as the press sends the matching key release. On
		// screen 2, the code the application returns for a release is sent through keyPressed. On
		// other screens, GMain.pressedKeyCode is cleared.
		if (Main.actScreen == 3) {
			if (!GameCommon.finito) {
				if (pointed(x, y, 0, 70, 130, 165)) {
					keyReleased(device_keyLeftArrow);
				} else if (pointed(x, y, 350, 70, 130, 165)) {
					keyReleased(device_keyRightArrow);
				}
				else if (pointed(x, y, 0, canvasHeight - 50, 50, 50)) {
					keyReleased(device_keyCenterSoft);
				} else if (pointed(x, y, 435, 270, 40, 40)) {
					keyReleased(device_keyUpArrow);
				} else if (pointed(x, y, 290, 10, 50, 50)) {
					keyReleased(device_keyLeftSoft);
				}
			}
		} else if (Main.actScreen == 2) {
			pointerKeyCode = application.pointerReleased(x, y);
			keyPressed(pointerKeyCode);
		} else {
			GMain.pressedKeyCode = 0;
		}
	}

	/**
	 * The right soft key gets special handling before forwarding: it shows the exit dialog on the
	 * bare main menu, pauses a running game into the game menu, leaves the shop, and closes any
	 * open overlay flags. Every key is still mapped and passed to the application after that.
	 */
	@Override
	public void keyPressed(int keyCode) {
		if (keyCode == device_keyRightSoft && Main.actScreen == 2 && Main.activeForm == Main.mainMenu
				&& !Main.aboutb && !Main.helpb && !Main.chengjiub && !Main.systemset) {
			MeteoroidActivity.instance.showExit();
		}
		if (keyCode == device_keyRightSoft && Main.actScreen == 3 && !Game.finito) {
			Game.paused = true;
			Main.runCmd = 2;
			Main.gameMenu.reset();
			Main.setActiveForm(Main.gameMenu);
			Main.system = true;
		}
		if (keyCode == device_keyRightSoft) {
			if (Main.actScreen == 15) {
				if (!Main.ismunushop) {
					Main.runCmd = 3;
					Main.actScreen = 3;
				} else {
					Main.runCmd = 2;
					Main.actScreen = 2;
					Main.ismunushop = false;
				}
			}
			if (Main.helpb) {
				Main.helpb = false;
			}
			if (Main.aboutb) {
				Main.aboutb = false;
			}
			if (Main.chengjiub) {
				Main.chengjiub = false;
			}
			if (Main.systemset) {
				Main.systemset = false;
			}
		}
		int code = mapKeySymbol(keyCode);
		application.keyPressed(code);
	}

	@Override
	public void keyReleased(int keyCode) {
		int code = mapKeySymbol(keyCode);
		application.keyReleased(code);
	}

	/**
	 * Both resize offsets are 0, so this gives the full canvas size.
	 */
	public void reinitDimensions() {
		canvasWidth = getWidth() - CANVAS_RESIZE_X;
		canvasHeight = getHeight() - CANVAS_RESIZE_Y;
	}

	/**
	 * state is set before the thread starts, so the loop does not see an old quit value. The sound
	 * flag is copied from PlatformCgCanvas.instance, which must already exist.
	 */
	public void start() {
		state = STATE_RUN;
		thread = new Thread(this);
		thread.start();
		Main.soundb = PlatformCgCanvas.instance.tempsound;
		Main.playSound2(1);
	}

	@Override
	public void run() {
		try {
			runSafe();
		} catch (Exception e) {
			Platform.log("run -platformCanvas--- " + e.toString(), e);
		}
		Platform.log("exit");
		Platform.log("state = " + state);
	}

	/**
	 * The worker leaves its loop only after the update in progress returns.
	 */
	public void exit() {
		state = STATE_QUIT;
		PlatformSound.stopAllSounds();
	}

	/**
	 * Paints that arrive outside a redraw request do nothing. The Graphics is handed to Platform
	 * for the call, and paintRequest is cleared even after an exception so that redraw stops
	 * waiting.
	 */
	@Override
	public synchronized void paint(Graphics g) {
		DefaultVirtualDevice.smoothScale = true;
		if (paintRequest) {
			canvasWidth = getWidth();
			canvasHeight = getHeight();
			Platform.displayGraphics.g = g;
			Platform.g = g;
			try {
				application.paint();
			} catch (Exception e) {
				Platform.log("PlatformCanvas  paint err :" + e.toString(), e);
			}
			paintRequest = false;
		}
	}

	/**
	 * Ignored until the application exists; runSafe reads the size itself at startup.
	 */
	@Override
	protected void sizeChanged(int w, int h) {
		if (application != null) {
			reinitDimensions();
			application.sizeChanged(w, h);
		}
	}

	private boolean screenFlipped = false;
	public static PlatformCanvas instance = null;

	public boolean sound;
	private volatile boolean hideNotifySeen;
	private volatile boolean showNotifySeen;

	public static int smsID;
	private boolean isShown;

	public static boolean isFromMenu;

	public static int TishiTime = 0;

	public static int logtime = 0;
	public static long beginTime2 = 0;
	public static long endTime2 = 308000;
	public static int beginTime_k = 0;

	/**
	 * Does nothing while PlatformMIDlet.is_jifei is set. Otherwise it saves the sound flag, closes
	 * the music and, during a game, pauses into the game menu.
	 */
	@Override
	public void hideNotify() {
		if (!PlatformMIDlet.is_jifei) {
			sound = Main.soundb;
			Main.closeMusic();
			if (Main.actScreen == 3){
				laidian = true;
				Game.paused = true; 
				Main.runCmd = 2;
				Main.gameMenu.reset(); 
				Main.setActiveForm(Main.gameMenu); 
				Main.system = true; 
			}
		}
	}

	/**
	 * Returns early while lraini is set; sb and cg clear it before they call this.
	 */
	@Override
	public void showNotify() {
		if (!PlatformMIDlet.is_jifei) {
			if (PlatformMIDlet.lraini)
				return; // 计费点的返回
			Main.soundb = sound;
			Main.playSound2(Main.tempsound);
			if (laidian) {
				if (!Main.system) {
					Main.system = true;
				}
				laidian = false;
			}
		}
	}

	/**
	 * Reads the preferences file "dddd" in mode 0 (private); both keys default to 0 on a first
	 * run.
	 */
	public static void levaelread() {
		SharedPreferences data = MeteoroidActivity.instance
				.getSharedPreferences("dddd", 0);
		player_aim_k = data.getInt("cun_0", 0);
		player_aim_dq = data.getInt("cun_1", 0);
	}

	public static int player_aim_h = 0;
	public static int player_aim_k = 0;
	public static int player_aim_j = 0;
	public static int player_aim_dq = 0;
	public static int player_aim_lr = 0;

	/**
	 * commit writes synchronously, so the flags are stored before this returns.
	 */
	public static void levelrms() {
		SharedPreferences data = MeteoroidActivity.instance.getSharedPreferences(
				"dddd", 0);
		SharedPreferences.Editor dataEditor = data.edit();
		dataEditor.putInt("cun_0", player_aim_k);
		dataEditor.putInt("cun_1", player_aim_dq);
		dataEditor.commit();

	}

	// 计费失败
	public void sb(int player) {
		// Item 0 sets j and h to 2, and items 1 to 4 set shop state 2, which the next shop touch
		// dismisses. Any other id changes nothing, but lraini is still cleared and showNotify
		// runs.
		switch (player) {
		case 0:
			player_aim_j = 2;
			player_aim_h = 2;
			player_aim_lr = 0;
			break;
		case 1:
			Main.shangcheng_state = 2;
			break;
		case 2:
			Main.shangcheng_state = 2;
			break;
		case 3:
		case 4:
			Main.shangcheng_state = 2;
			break;
		}
		PlatformMIDlet.lraini = false;
		showNotify();
	}

	// 计费成功
	public void cg(int player) {
		// Item 0 sets player_aim_k to 1 and saves it, so the shop shows toasts from then on. It
		// also unlocks every role, every map and the 8×2 mode flags, saves them, and adds 100 to
		// danqinum. Items 1 to 4 only set shop state 1.
		switch (player) {
		case 0:// 全部解锁，送100个氮气
			player_aim_k = 1;
			player_aim_j = 0;
			player_aim_h = 0;
			levelrms();
			for (int i = 0; i < Main.rolesuo.length; i++)
				Main.rolesuo[i] = 1;
			for (int i = 0; i < Main.mapsuo.length; i++)
				Main.mapsuo[i] = 1;
			for (int i = 0; i < 8; i++)
				for (int j = 0; j < 2; j++)
					Main.moshinandu[i][j] = true;
			Main.datasave();
			Main.danqinum += 100;
			Main.save_danqi(Main.danqinum);
			player_aim_lr = 0;
			break;
		case 1:
			Main.shangcheng_state = 1;
			break;
		case 2:
			Main.shangcheng_state = 1;
			break;
		case 3:
			Main.shangcheng_state = 1;
			break;
		case 4:
			Main.shangcheng_state = 1;
			break;
		}
		PlatformMIDlet.lraini = false;
		showNotify();
	}

	/**
	 * Titles and texts handed to buy: str1 goes with smsID 1, str2 with 2, and so on.
	 */
	String str0 = "激活游戏";
	String str1 = "开启锁定人物";
	String str2 = "购买加速氮气";
	String str3 = "开启普通难度";
	String str4 = "开启困难难度";
	String str_GamePay0 = "激活正版游戏，送全部关卡；全部难度；还额外赠送100“加速氮气”。信息费5元，是否确认？";
	String str_GamePay1 = "激活游戏可开启所有难度，解锁所有人物，并赠送100个氮气.";
	String str_GamePay2 = "立即获得1个氮气加速瓶，让你的赛车狂奔起来。信息费0.1元，是否确认？";
	String str_GamePay3 = "激活游戏可开启所有难度，解锁所有人物，并赠送100个氮气.";
	String str_GamePay4 = "激活游戏可开启所有难度，解锁所有人物，并赠送100个氮气.";

}
