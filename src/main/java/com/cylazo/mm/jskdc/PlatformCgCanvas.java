/*
 * Runs the intro sequence for the game: a start screen with a music choice, a timed frame-by-frame
 * animation, a fade, and then either the main canvas or a payment prompt. The constructor reads
 * configuration into the shared statics of GMain and builds the payment record. run() drives
 * repaint() at a fixed frame interval, and paint() advances a state machine held in step. Key and
 * pointer handlers also move step and store the mapped key in GMain.pressedKeyCode, which the
 * later paint states poll. payResult() ends the prompt by moving to a success or failure screen.
 */
package com.cylazo.mm.jskdc;

import cn.cmgame.billing.api.GameInterface;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.meteoroid.core.DeviceManager;
import org.meteoroid.plugin.vd.DefaultVirtualDevice;

public class PlatformCgCanvas extends Canvas implements Runnable {

    /**
     * Only read in keyPressed at step 4, where it must exceed 2, and reset to 0 when leaving the
     * payment screens.
     */
    int introProgress;
    /**
     * Payment-prompt progress shared with drawSMS and run(): 0 means idle, and 1 or more means a
     * send is under way, which shows blinking dots instead of the prompt text.
     */
    static byte forSendingCtr;
    /**
     * Vertical scroll offset of the prompt text in drawSMS, changed by 10 pixels per repaint while
     * a scroll key is held.
     */
    static int scrolly;
    private boolean screenFlipped = false;
    /**
     * Target length of one frame of the run() loop, in milliseconds.
     */
    int frameMillis = 120;
    /**
     * Animation frames, indexed by number; processRes fills slots 0 to 14, and the skip path fills
     * only slot 10.
     */
    public static Image[] imgCg;
    private static final int STATE_RUN = 0;
    private static final int STATE_QUIT = 1;
    private static final int device_keyLeftSoft = -6;
    private static final int device_keyCenterSoft = -5;
    private static final int device_keyRightSoft = -7;
    private Thread thread;
    /**
     * Volatile so that a change made by exit() on another thread is seen by the loop in run().
     */
    private volatile int state;
    /**
     * Current screen of the paint state machine: -2 loads, -3 and -1 are start screens, 0 to 2
     * animate, 4 decides, 5 prompts for payment, 6 and 7 show the payment result.
     */
    byte step = -2;
    public PlatformCgCanvas() {
        // Publishes this canvas through the static instance before the rest of setup.
        instance = this;
        // Fixed logical size of 480 by 320 used by all layout below, not the size reported by the
        // Canvas.
        canvasWidth = 480;
        canvasHeight = 320;
        imgCg = new Image[32];
        // Failures while loading these icons are swallowed, so a missing image leaves its field
        // null and fails later when it is drawn.
        try {
            imgzan = Image.createImage("/zanting.png");
            imgdonghua = Image.createImage("/donghua.png");
            imgsound = new Image[2];		//图标的加载
		    imgsound[0] = Image.createImage("/menu4.png");
		    imgsound[1] = Image.createImage("/menu5.png");
        } catch (Exception e) {
        }

    // Copies every configuration value into GMain statics so that other screens can read them
    // after this canvas is gone.
    FromQY frq = new FromQY("", "");
    GMain.isFreeGame=frq.getIsBBX();
    GMain.logoNum = frq.getLogoNum();
	GMain.isTry=frq.getIsTryPlay();
	GMain.channelId = frq.getChannelID();
	GMain.strDictate = frq.getContentString();
	GMain.strPort = frq.getPortString();
	GMain.isForceSend = frq.getIsForceSend();
    GMain.perPrice = frq.getPerPrice();
    GMain.totPrice = frq.getTotalPrice();
	boolean emulate=false;
	// The first add-string is read as a row of '1' flags: character 0 sets isDouble, 1 sets isUc
	// and 2 sets emulate; for example "101" gives true, false, true.
	if(frq.getAddString(0) != null) {
		System.out.println("charAt 0  " + frq.getAddString(0).charAt(0));
		System.out.println("charAt 1  " + frq.getAddString(0).charAt(1));
		System.out.println("charAt 2  " + frq.getAddString(0).charAt(2));
		GMain.isDouble = (frq.getAddString(0).charAt(0)=='1'?true:false);
		if(frq.getAddString(0).length() > 1) {
				GMain.isUc = (frq.getAddString(0).charAt(1)=='1'?true:false);
		}
		if(frq.getAddString(0).length() > 2) {
			emulate=(frq.getAddString(0).charAt(2)=='1'?true:false);
		}
        // Without the isUc flag, sending is always forced, which overrides the value read from
        // getIsForceSend above.
        if(!GMain.isUc){
        	GMain.isForceSend = true;
        }
		System.out.println("isDouble = " + GMain.isDouble);
		System.out.println("" + GMain.isUc);
		System.out.println("isEmulatorSup = " + emulate);
	}

        // Channel 0 takes the prompt text from a bundled text file and may replace dictate and
        // port with the two strings returned by FromQY.read(); any other channel uses the
        // configured send string.
        if (frq.getChannelID()==0){
            // The number of sends is total price divided by per price, cast to byte; for example 6
            // and 2 give 3 sends. Text is wrapped to canvasWidth-10, which is 470 pixels.
            GMain.sms_start = new SMS("Racer_start", (byte)(int)(GMain.totPrice/GMain.perPrice), (byte)5,
                                      FromQY.parseTxt(FromQY.read("yichaTip.txt"), canvasWidth-10, Font.getFont(64, 0, Font.SIZE_SMALL), 'n'));
            String[] strs = FromQY.read();
            // The stored dictate and port are replaced only when exactly two strings come back;
            // otherwise the configured values stay.
            if (strs != null && strs.length==2) {
                GMain.strDictate = strs[0];
                GMain.strPort = strs[1];
            }
        }else{
        GMain.sms_start = new SMS("Racer_start", (byte)(int)(GMain.totPrice/GMain.perPrice), (byte)5,
                                  FromQY.parseTxt(frq.getSendString(0), canvasWidth-10, Font.getFont(64, 0, Font.SIZE_SMALL), 'n'));
        }
        // Restores the stored send count, so hasSendNum reflects earlier sessions before
        // isComplete() is checked at step 4.
        GMain.sms_start.load();
        System.out.println("sms_start loadRMS = " + GMain.sms_start.hasSendNum);
	}

    Image imgShowframe, imgSp, imgBg, imgYes, imgNo, imgSnd, imgNet;

    /**
     * Draws the payment prompt over a translucent box, scrolls its text by held keys, and keeps
     * the scroll offset in range. Font arguments 64, 0 and 8 are the MIDP proportional face, plain
     * style and small size.
     */
    public static void drawSMS(Graphics g, int x1, int y1, int x2, int y2, String strDes[], int hasSendNum, int needSendNum) {
                Font f = Font.getFont(64, 0, 8);
		g.setFont(f);
		int fontheight = f.getHeight();
		
		// Height of the bottom strip kept free of text: one line plus 3 pixels.
		int h = fontheight + 3;
		g.setClip(0, 0, 360, 360);
		// The top byte 0x75 of the colour is the alpha of the box, so the background stays partly
		// visible.
		Tools.drawAlphaRect(g, 0x75181864, x1, y1, x2, y2, false);
		// Clips the text to the box minus the bottom strip so that scrolled lines do not overlap
		// it.
		g.setClip(x1, y1, x2, y2-h);
		g.setColor(0x00ffffff);
                // While a send is running, the counter grows by one per repaint and the dots
                // blink: blank when the counter is a multiple of 3, dots otherwise.
                if (forSendingCtr>=1) {
                    g.setClip(0, 0, 360, 360);
                    forSendingCtr++;
                    g.drawString(""+(forSendingCtr%3==0? "   ":"..."), 180, 180, Graphics.TOP | Graphics.HCENTER);
                } else {
                    for (int i = 0 ; i < strDes.length ; i++) {
                        // Each line sits one font height below the previous one, starting 42
                        // pixels below the scroll offset.
                        g.drawString(strDes[i], 2, scrolly + 42 + i * fontheight, 0);
                    }
                }
		g.setClip(0, y1+y2-h, x2-x1, h);
		g.setColor(0x00ffff33);
		g.drawString("", x1, y1+y2, Graphics.BOTTOM | Graphics.LEFT);	 		
		g.drawString("", x2-x1, y1+y2, Graphics.BOTTOM | Graphics.RIGHT);
		// Codes 18 or 9 move the text down and 17 or 3 move it up; these are values already mapped
		// by PlatformCanvas.mapKeySymbol in keyPressed.
		if(GMain.pressedKeyCode == 18 || GMain.pressedKeyCode == 9) {
			scrolly += 10;
		} else if(GMain.pressedKeyCode == 17 || GMain.pressedKeyCode == 3) {
			scrolly -= 10;
		}
		// Wraps back to the start when the text has scrolled too far: the lower bound is -50 minus
		// the text height, for example -210 for 10 lines of 16 pixels, and the upper bound is 250.
		if(scrolly < 40 - fontheight * strDes.length - 40 - 10)
			scrolly = 0;
		if(scrolly > 250)
			scrolly = 0;	
		if (hasSendNum!=0 || needSendNum!=0) {
			g.setColor(0xffffff);
			g.setClip(0, y1 + y2 - h, x2 - x1, h);
		}
		// Leaves the clip wide open so the caller's later drawing is not cut off.
		g.setClip(0, 0, 360, 360);
    }

    /**
     * Fade state shared by every drawFade caller: alpha is the current opacity and maxTime is the
     * time accumulated so far.
     */
    private static int alpha = 0;
    public static int maxTime = 0;
    /**
     * Fills the rectangle with one colour at the current alpha and steps the fade once per call,
     * returning true when the time budget is used up. An odd type fades from opaque to clear, an
     * even type from clear to opaque, and a type above 2 uses white instead of black.
     */
    public static boolean drawFade(Graphics g, int type, int imgScrX, int imgScrY, int imgWidth, int imgHeight, int alphaAdd, int maxScrTime, int scrTimeAdd) {
	int pixels[] = new int[imgWidth * imgHeight];
	// The start alpha is set only while maxTime is 0, that is on the first call or after a
	// finished fade; a fade that stops early leaves maxTime, and so the next fade's start, where
	// it was.
	if (maxTime == 0) {
	    if (type % 2 != 0) {
		alpha = 255;
	    } else {
		alpha = 0;
	    }
	}
	int color = 0;
	if (type > 2) {
	    color = 0xffffff;
	}
	for (int i = 0; i < pixels.length; i++) {
	    pixels[i] = (alpha << 24) | color;
	}
	g.drawRGB(pixels, 0, imgWidth, imgScrX, imgScrY, imgWidth, imgHeight, true);
	// With the values used here (budget 1000, step 83), the thirteenth call reaches 1079 and
	// returns true; for an even type the alpha drawn goes 0, 21, up to 252 on that call.
	maxTime += scrTimeAdd;
	if (maxTime >= maxScrTime) {
	    maxTime = 0;
	    return true;
	} else if (type % 2 != 0) {
	    alpha -= alphaAdd;
	} else {
	    alpha += alphaAdd;
	}
	return false;
    }
    public int logtime = 0;
    public Image logo0_1 = null;
    public Image logo0_2 = null;

    Image imgzan, imgdonghua;
    Image imgsound[];

    /**
     * Ends a payment attempt: on success it stores one save per send still missing and shows the
     * success screen; on failure it shows the failure screen. In both cases the dots animation
     * stops.
     */
    public void payResult(boolean ok) {
        System.out.println("payResult = " + ok);
        if (ok) {
            forSendingCtr = 0;
            // The start value is read once; for example a stored count of 1 out of 3 gives two
            // save() calls.
            for (int i=GMain.sms_start.hasSendNum;i<GMain.sms_start.needSendNum ;i++ ) {
                GMain.sms_start.save();
            }
            step = 6;
        } else {
            forSendingCtr = 0;
            step = 7;
        }
    }

    public static boolean sendSuc(String portString, String contentString) {
        return false;
    }

    public int vol = 30;
    public int sound_currentId = -1;
    public int sound_oldId;
    public Player musicPlayer;
    public VolumeControl vc;
    /**
     * Chooses the MIME type for a player from the file extension, defaulting to MIDI.
     */
    public final String sound_Type(String name) {
        String type = "audio/midi";
        if (name.toLowerCase().endsWith("wav")) {
            type = "audio/x-wav";
        } else {
            if (name.toLowerCase().endsWith("")) {
                type = "audio/mpeg";
            }
        }
        return (type);
    }

    /**
     * Builds a realized Player for a resource path; if creation or realize() fails, the exception
     * is swallowed and musicPlayer may be left null or unrealized.
     */
    public void initMusic(String path) {
        musicPlayer = null;
        try {
            musicPlayer = Manager.createPlayer(new DataInputStream(DeviceManager.device.getResourceAsStream(path)), sound_Type(path));
            musicPlayer.realize();
        } catch (Exception ex) {
        }
        try {
            musicPlayer.setLoopCount(0);
        } catch (Exception ex) {

        }
    }

    public static int sound_isOn = 0;
    /**
     * Does nothing when sound is off or the volume is 0. Otherwise it keeps the last VolumeControl
     * among the player's controls, sets the level (on the MMAPI 0 to 100 scale) and starts
     * playback.
     */
    public void playMusic() {
        if ((sound_isOn == 0) || (vol == 0)) {
            return;
        }
        Control[] controls = musicPlayer.getControls();
        for (int i = 0; i < controls.length; i++) {
            if (controls[i] instanceof VolumeControl) {
                vc = (VolumeControl) controls[i];
            }
        }
        vc.setLevel(vol);
        try {
            musicPlayer.start();
        } catch (Exception ex) {
        }
    }

    /**
     * The run() loop sees the change on its next check and stops repainting.
     */
    public void exit() {
        state = STATE_QUIT;
        PlatformSound.stopAllSounds();
    }

    /**
     * Each call starts a fresh thread running run(); the state is set first so the new loop does
     * not exit at once.
     */
    public void start() {
        state = STATE_RUN;
        thread = new Thread(this);
        thread.start();
    }

    public static PlatformCgCanvas instance = null;
    int ctr, ctr2;
    boolean gamego;

    public void run() {
        // Takes the display first, because the loop below keeps going only while this canvas is
        // current.
        if (PlatformMIDlet.display.getCurrent() != this) {
            PlatformMIDlet.display.setCurrent(this);
        }
	// Runs until exit() or until the main canvas takes the display.
	while (state == STATE_RUN && PlatformMIDlet.display.getCurrent() == this) {
	    try {
		long startTime = System.currentTimeMillis();
		// Moves a send counter that has reached 10 on to 11 while the prompt is showing and the
		// game is not paused.
		if (!zantingb && step==5 && forSendingCtr==10) {
		    forSendingCtr = 11;
		}
		repaint();
		// Waits until paint() has finished, so each loop pass draws exactly one frame.
		this.serviceRepaints();
		Thread.yield();
		long endTime = System.currentTimeMillis();
		// Sleeps for the rest of the frame; for example 30 ms of work sleeps 90 ms against the 120
		// ms target.
		if (endTime - startTime < frameMillis) {
		    Thread.sleep(frameMillis - (endTime - startTime));
		}
	    } catch (Exception ex) {
	    }
	}
    }

    /**
     * When is_jifei is off, restores the sound setting saved by hideNotify and restarts sound 0;
     * tempsound is false until the first hideNotify.
     */
    public void showNotify() {
        if (!PlatformMIDlet.is_jifei) {
        Main.soundb = tempsound;
        Main.playSound2(0);
    }
    }
    public boolean tempsound;
    /**
     * When is_jifei is off, remembers whether sound was on before closing the music, so that
     * showNotify can restore it.
     */
    public void hideNotify() {
        if (!PlatformMIDlet.is_jifei) {
        tempsound = Main.soundb;
        Main.closeMusic();
    }
    }

    public void closeMusic() {
        try {
            if (musicPlayer != null) {
                musicPlayer.close();
            }
        } catch (Exception ex) {
        }
    }

    public boolean zantingb;
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Synchronized, so a repaint cannot run while another paint is still changing step or the
     * images. While paused, only the pause image is drawn and the state machine does not advance.
     */
    public synchronized void paint(Graphics g) {
        DefaultVirtualDevice.smoothScale = true;
        if(zantingb){
            try {
                g.setClip(0,0, canvasWidth, canvasHeight);
                g.drawImage(imgzan,0,0,Graphics.LEFT|Graphics.TOP);
            } catch (Exception e) {

            }
        } else {
            try {
                    if (state == STATE_RUN) {
                        if (step == -2) {
                            // load the start screen and apply the music setting
                            imgBg = Image.createImage("/bg1.png");
                            imgSnd = Image.createImage("");
                            imgYes = Image.createImage("/c_yes.png");
                            imgNo = Image.createImage("/c_no.png");
                            step = -3;
                            ctr = 0;
                            // The music setting comes from the billing library's
                            // GameInterface.isMusicEnabled().
                            Main.soundb = GameInterface.isMusicEnabled();
                            if (Main.soundb) {
                                Main.playSound2(0);
                            }
                        } else if (step == -1) {
                            // Start screen with a yes button at bottom left and a no button at
                            // bottom right; the handlers move on to -3 either way.
                            g.setColor(0);
                            g.fillRect(0, 0, canvasWidth, canvasHeight);
                            g.drawImage(imgBg, 0, 0, 0);
                            g.drawImage(imgSnd, canvasWidth / 2,(canvasHeight / 2) - 30, Graphics.HCENTER | Graphics.VCENTER);

                            g.drawImage(imgYes, 0, canvasHeight, Graphics.LEFT | Graphics.BOTTOM);
                            g.drawImage(imgNo, canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);
                            g.setColor(0xffffff);
                            g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", canvasWidth / 2, 217, Graphics.TOP | Graphics.HCENTER);
                        } else if (step == -3) {
                            // Start screen with the animation and sound-toggle icons; icon 1 is
                            // shown when sound is off, icon 0 when it is on.
                            g.setColor(0);
                            g.fillRect(0, 0, canvasWidth, canvasHeight);
                            g.drawImage(imgBg, 0, 0, 0);

                            g.drawImage(imgYes, 0, canvasHeight, Graphics.LEFT | Graphics.BOTTOM);
                            g.drawImage(imgNo, canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);
                            g.drawImage(imgdonghua, canvasWidth / 2, canvasHeight / 2, Graphics.TOP | Graphics.HCENTER);
                            g.drawImage(imgsound[Main.soundb == false ? 1 : 0], 0, canvasHeight / 2, 0);
                        } else if (step == 0) {
                            // First animation scene, counted in frames by ctr; it lasts 46 frames,
                            // about 5.5 s at 120 ms per frame.
                            g.setColor(0x746d80);
                            g.fillRect(0, 0, canvasWidth, canvasHeight);
                            ctr++;
                            if (ctr==2) {
                                // Music starts on the second frame of the scene, and only if
                                // playMusic's sound checks pass.
                                playMusic();
                            }
                            if (ctr<36) {
                                g.drawImage(imgCg[0], 0, 0, 0);
                            } else if (ctr<42) {
                                // The background slides up 28 pixels per frame for ctr 36 to 41
                                // and then holds at -168, which is 6 times 28.
                                g.drawImage(imgCg[0], 0, 0 - (ctr - 36) * 28, 0);
                            } else {
                                g.drawImage(imgCg[0], 0, -168, 0);
                            }
                            // imgCg[2] follows a fixed path for ctr 8 to 18 and is no longer drawn
                            // from 19 on.
                            if (ctr>=8) {
                                if (ctr<11) {
                                    g.drawImage(imgCg[2], 225, 4, 0);
                                } else if (ctr<13) {
                                    g.drawImage(imgCg[2], 193, 22, 0);
                                } else if (ctr<15) {
                                    g.drawImage(imgCg[2], 141, 50, 0);
                                } else if (ctr<17) {
                                    g.drawImage(imgCg[2], 127, 59, 0);
                                } else if (ctr<19) {
                                    g.drawImage(imgCg[2], 94, 76, 0);
                                }
                            }
                            // imgCg[1] shifts a few pixels left and back for ctr 25 to 32, which
                            // gives a small shake.
                            if (ctr<25) {
                                g.drawImage(imgCg[1], 28, 84, 0);
                            } else if (ctr<27) {
                                g.drawImage(imgCg[1], 25, 84, 0);
                            } else if (ctr<29) {
                                g.drawImage(imgCg[1], 28, 84, 0);
                            } else if (ctr<31) {
                                g.drawImage(imgCg[1], 27, 84, 0);
                            } else if (ctr<33) {
                                g.drawImage(imgCg[1], 28, 84, 0);
                            } else {
                                g.drawImage(imgCg[1], 28, 84, 0);
                            }
                            if (ctr>45) {
                                step = 1;
                                ctr = 0;
                            }
                        } else if (step == 1) {
                            // Second scene, drawn over the final pose of the first; its sprites
                            // enter at ctr thresholds 50, 59, 67 and 75.
                            ctr++;
                            g.drawImage(imgCg[0], 0, -168, 0);
                            g.drawImage(imgCg[1], 28, 84, 0);
                            if (ctr<3) {
                                g.drawImage(imgCg[3], -74, 173, 0);
                            } else if (ctr<5) {
                                g.drawImage(imgCg[3], -61, 146, 0);
                            } else if (ctr<7) {
                                g.drawImage(imgCg[3], -50, 150, 0);
                            } else if (ctr<9) {
                                g.drawImage(imgCg[3], -35, 171, 0);
                            } else if (ctr<12) {
                                g.drawImage(imgCg[3], -19, 149, 0);
                            } else if (ctr<15) {
                                g.drawImage(imgCg[3], -7, 147, 0);
                            } else if (ctr<18) {
                                g.drawImage(imgCg[3], 0, 168, 0);
                            } else if (ctr<21) {
                                g.drawImage(imgCg[3], 11, 158, 0);
                            } else if (ctr<24) {
                                g.drawImage(imgCg[3], 22, 148, 0);
                            } else if (ctr<27) {
                                g.drawImage(imgCg[3], 31, 166, 0);
                            } else if (ctr<30) {
                                g.drawImage(imgCg[3], 42, 158, 0);
                            } else if (ctr<33) {
                                g.drawImage(imgCg[3], 51, 148, 0);
                            } else if (ctr<36) {
                                g.drawImage(imgCg[3], 62, 166, 0);
                            } else if (ctr<39) {
                                g.drawImage(imgCg[3], 71, 158, 0);
                            } else if (ctr<42) {
                                g.drawImage(imgCg[3], 82, 148, 0);
                            } else if (ctr<45) {
                                g.drawImage(imgCg[3], 91, 166, 0);
                            } else {
                                g.drawImage(imgCg[3], 91, 166, 0);
                                // From ctr 45 on, imgCg[4] shows only on every fifth frame, so it
                                // blinks.
                                if (ctr%5==0) {
                                    g.drawImage(imgCg[4], 113, 199, 0);
                                }
                            }
                            if (ctr>50) {
                                if (ctr<53) {
                                    g.drawImage(imgCg[5], -28, 246, 0);
                                } else if (ctr<55) {
                                    g.drawImage(imgCg[5], -26, 244, 0);
                                    g.drawImage(imgCg[6], -46, -63, 0);
                                } else if (ctr<57) {
                                    g.drawImage(imgCg[5], -24, 242, 0);
                                    g.drawImage(imgCg[6], -31, -48, 0);
                                } else {
                                    g.drawImage(imgCg[5], -22, 240, 0);
                                    g.drawImage(imgCg[6], -16, -33, 0);
                                }
                            }
                            if (ctr>59) {
                                if (ctr<62) {
                                    g.drawImage(imgCg[7], 350, -70, 0);
                                } else if (ctr<64) {
                                    g.drawImage(imgCg[7], 350, -17, 0);
                                } else if (ctr<66) {
                                    g.drawImage(imgCg[7], 350, -1, 0);
                                } else {
                                    g.drawImage(imgCg[7], 350, -3, 0);
                                }
                                if (ctr>67) {
                                    if (ctr<69) {
                                        g.drawImage(imgCg[8], 280, 308, 0);
                                    } else if (ctr<71) {
                                        g.drawImage(imgCg[8], 280, 179, 0);
                                    } else if (ctr<73) {
                                        g.drawImage(imgCg[8], 280, 175, 0);
                                    } else {
                                        g.drawImage(imgCg[8], 280, 179, 0);
                                    }
                                }
                            }
                            if (ctr>75) {
                                // Two-frame keyframes for ctr 76 to 87 move imgCg[9] and scatter
                                // frames 11 to 14 around it.
                                if (ctr<77) {
                                    g.drawImage(imgCg[9], 37, 270, 0);
                                } else if (ctr<79) {
                                    g.drawImage(imgCg[9], 77, 204, 0);
                                    g.drawImage(imgCg[13], 95, 300, 0);
                                } else if (ctr<81) {
                                    g.drawImage(imgCg[9], 121, 134, 0);
                                    g.drawImage(imgCg[12], 95, 232, 0);
                                    g.drawImage(imgCg[14], 95, 269, 0);
                                    g.drawImage(imgCg[13], 130, 255, 0);
                                    g.drawImage(imgCg[11], 131, 296, 0);
                                } else if (ctr<83) {
                                    g.drawImage(imgCg[9], 163, 68, 0);
                                    g.drawImage(imgCg[14], 95, 175, 0);
                                    g.drawImage(imgCg[13], 125, 175, 0);
                                    g.drawImage(imgCg[13], 100, 200, 0);
                                    g.drawImage(imgCg[12], 120, 240, 0);
                                    g.drawImage(imgCg[13], 150, 245, 0);
                                    g.drawImage(imgCg[12], 180, 260, 0);
                                    g.drawImage(imgCg[13], 200, 200, 0);
                                    g.drawImage(imgCg[11], 103, 280, 0);
                                    g.drawImage(imgCg[13], 135, 275, 0);
                                    g.drawImage(imgCg[14], 170, 295, 0);
                                    g.drawImage(imgCg[11], 220, 265, 0);
                                } else if (ctr<85) {
                                    g.drawImage(imgCg[9], 204, 0, 0);
                                    g.drawImage(imgCg[11], 100, 90, 0);
                                    g.drawImage(imgCg[13], 160, 85, 0);
                                    g.drawImage(imgCg[12], 120, 110, 0);
                                    g.drawImage(imgCg[12], 95, 120, 0);
                                    g.drawImage(imgCg[14], 160, 150, 0);
                                    g.drawImage(imgCg[13], 180, 160, 0);
                                    g.drawImage(imgCg[13], 110, 162, 0);
                                    g.drawImage(imgCg[12], 170, 142, 0);
                                    g.drawImage(imgCg[12], 200, 162, 0);
                                    g.drawImage(imgCg[11], 98, 202, 0);
                                    g.drawImage(imgCg[12], 140, 232, 0);
                                    g.drawImage(imgCg[13], 190, 252, 0);
                                    g.drawImage(imgCg[14], 220, 262, 0);
                                    g.drawImage(imgCg[13], 250, 282, 0);
                                    g.drawImage(imgCg[11], 98, 290, 0);
                                    g.drawImage(imgCg[13], 152, 280, 0);
                                    g.drawImage(imgCg[14], 220, 290, 0);
                                } else if (ctr<88) {
                                    g.drawImage(imgCg[9], 244, -70, 0);
                                    g.drawImage(imgCg[12], 240, 34, 0);
                                    g.drawImage(imgCg[13], 210, 50, 0);
                                    g.drawImage(imgCg[14], 150, 80, 0);
                                    g.drawImage(imgCg[14], 95, 120, 0);
                                    g.drawImage(imgCg[14], 160, 150, 0);
                                    g.drawImage(imgCg[13], 180, 160, 0);
                                    g.drawImage(imgCg[13], 110, 162, 0);
                                    g.drawImage(imgCg[14], 170, 142, 0);
                                    g.drawImage(imgCg[14], 200, 162, 0);
                                    g.drawImage(imgCg[14], 98, 202, 0);
                                    g.drawImage(imgCg[12], 140, 232, 0);
                                    g.drawImage(imgCg[13], 190, 252, 0);
                                    g.drawImage(imgCg[14], 220, 262, 0);
                                    g.drawImage(imgCg[13], 250, 282, 0);
                                    g.drawImage(imgCg[11], 98, 290, 0);
                                    g.drawImage(imgCg[13], 152, 280, 0);
                                    g.drawImage(imgCg[14], 220, 290, 0);
                                    g.drawImage(imgCg[14], 300, 222, 0);
                                    g.drawImage(imgCg[13], 280, 222, 0);
                                    g.drawImage(imgCg[14], 300, 242, 0);
                                    g.drawImage(imgCg[14], 270, 232, 0);
                                    g.drawImage(imgCg[13], 250, 162, 0);
                                    g.drawImage(imgCg[13], 280, 150, 0);
                                    g.drawImage(imgCg[12], 230, 122, 0);
                                    g.drawImage(imgCg[14], 230, 80, 0);
                                    g.drawImage(imgCg[14], 250, 90, 0);
                                }
                            }
                            // From ctr 88 the scene fades to black; drawFade needs 13 calls, so
                            // step 2 begins after ctr 100.
                            if (ctr>87) {
                                if (drawFade(g, 2, 0, 0, canvasWidth, canvasHeight, 21, 1000, 83)) {
                                    step = 2;
                                    ctr = 0;
                                }
                            }
                        } else if (step == 2) {
                            // Third scene: imgCg[10] fades in from black over 11 frames and then
                            // hands over to step 4. Because the fade stops before its budget,
                            // maxTime is left at 913 (11 times 83).
                            g.drawImage(imgCg[10], 0, 0, 0);
                            ctr++;
                            if(ctr<12) {
                                drawFade(g, 1, 0, 0, canvasWidth, canvasHeight, 21, 1000, 83);
                            } else {
                                step = 4;
                                ctr = 0;
                            }
                        } else if (step == 4) {
                            // The gamego flag makes this decision run at most once for the life of
                            // the canvas; later visits to step 4 from paint do nothing, and only
                            // keyPressed can still leave it.
                            if (!gamego) {
                                gamego = true;
                                // Free or trial builds, and players who have already paid in full,
                                // go straight to the main canvas.
                                if (GMain.isFreeGame || GMain.isTry) {
                                    imgBg = null;
                                    Main.playSound2(1);
                                    PlatformMIDlet.instance.startMainCanvas();
                                } else if(GMain.sms_start.isComplete()) {
                                    PlatformMIDlet.instance.startMainCanvas();
                                } else {
                                    // Step 5 draws the payment prompt through drawSMS and polls
                                    // GMain.pressedKeyCode: code 14 starts a send by setting the
                                    // counter to 1, and code 15 cancels back to step 4.
                                    step = 5;
                                }
                            }
                        } else if (step == 5) {                  int key;                                  if (imgBg == null) {      imgBg = Image.createImage("/bg1.png");            }            g.setColor(0x00);            g.fillRect(0, 0, canvasWidth, canvasHeight);            g.drawImage(imgBg, 0, 0, 0);                                                                                                                       key = GMain.pressedKeyCode;            drawSMS(g, 0, 0, canvasWidth, canvasHeight, GMain.sms_start.strDes, GMain.sms_start.hasSendNum, GMain.sms_start.needSendNum);            if (key == 14) {                if (forSendingCtr==0) {                    forSendingCtr = 1;                }            } else if (key == 15) {            	forSendingCtr = 0;                introProgress = 0;                step = 4;            }
                        } else if (step == 6) {
                            // Success screen: it waits for mapped key 14, then drops the
                            // background and opens the main canvas.
                            int key;
                            if (imgBg == null) {
                                imgBg = Image.createImage("/bg1.png");
                            }
                            g.setColor(0);
                            g.fillRect(0, 0, canvasWidth, canvasHeight);
                            g.drawImage(imgBg, 0, 0, 0);

                            
                            g.setColor(0x00ffffff);
                            g.drawString("", canvasWidth >> 1, canvasHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("\u5df2\u4fdd\u5b58\u6570\u636e\u3002", canvasWidth >> 1, (canvasHeight >> 1) + 30, Graphics.TOP | Graphics.HCENTER);
                            g.setColor(0x00ffff33);
                            g.drawString("", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
                            key = GMain.pressedKeyCode;
                            if (key == 14) {
                            	imgBg = null;
                            	PlatformMIDlet.instance.startMainCanvas();
                            }
                        } else if (step == 7) {
                            // Failure screen: both mapped keys 14 and 15 clear the send state and
                            // return to step 4.
                            int key;
                            if (imgBg == null) {
                                imgBg = Image.createImage("/bg1.png");
                            }
                            g.setColor(0);
                            g.fillRect(0, 0, canvasWidth, canvasHeight);
                            g.drawImage(imgBg, 0, 0, 0);

                            g.setColor(0x00ffffff);
                            g.drawString("", canvasWidth >> 1, canvasHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                            g.setColor(0x00ffff33);
                            g.drawString("", 0, canvasHeight, Graphics.BOTTOM | Graphics.LEFT);
                            g.drawString("", canvasWidth, canvasHeight, Graphics.BOTTOM | Graphics.RIGHT);
                            key = GMain.pressedKeyCode;
                            if (key == 14) {
                                forSendingCtr = 0;
                                introProgress = 0;
                                step = 4;
                            } else if (key == 15) {
                                forSendingCtr = 0;
                                introProgress = 0;
                                step = 4;
                            }
                        }
                    }

            } catch (Exception ex) {
                // Any exception while painting, including a failed image load, is logged and the
                // frame is skipped, so the state machine stays on the same step.
                Platform.log("paint cgCanvas err" + ex.toString(), ex);
            }
        }
    }

    /**
     * Returns true as soon as one of three checks succeeds: each of two class lookups counts if
     * the class resolves, with a ClassNotFoundException just moving on, and the last compares the
     * total runtime memory with a fixed byte count.
     */
    public final boolean isEmulator() {
        boolean r = false;
    	if (r == false)
		try {
			if (Class.forName(new String(new byte[]{}
                            	)) != null) {
				r = true;
			}
		} catch (ClassNotFoundException ex) {
		}
	if (r == false)
		try {
			if (Class.forName(new String(new byte[] {}
				)) != null) {
				r = true;
			}
		} catch (ClassNotFoundException ex) {
		}
	if (r == false) {
		if (Runtime.getRuntime().totalMemory() == 8000000L) {
			r = true;
		}
	}
	return r;
    }

    /**
     * Handles raw device key codes for the start screens first, then maps the code and stores it
     * for the polling done in paint().
     */
    public void keyPressed(int keyCode) {
        // The right soft key always asks to exit, even when the branches below also use it on the
        // start screens.
        if(keyCode == device_keyRightSoft) {
            MeteoroidActivity.instance.showExit();
        }

        if (step==-1) {
            if (keyCode==device_keyLeftSoft || keyCode==device_keyCenterSoft) {
                Main.soundb = true;
                Main.playSound2(0);
                step = -3;
            } else if (keyCode==device_keyRightSoft) {
                step = -3;
            }
        } else if (step==-3) {
            if (keyCode==device_keyLeftSoft || keyCode==device_keyCenterSoft) {
                step = 0;

                // Loads the animation frames right after step changes, so the next paint of step 0
                // finds imgCg filled.
                processRes();
            } else if (keyCode==device_keyRightSoft) {
                try {
                    // Skipping loads only frame 10; a failure is ignored.
                    imgCg[10] = Image.createImage("/cg_10.png");
                } catch (Exception e) {
                }
                step = 4;
            }
        } else if (step == 4) {
            if (introProgress > 2) {
                if(GMain.isFreeGame || GMain.isTry) {
                    imgBg = null;
                    PlatformMIDlet.instance.startMainCanvas();
                } else if(GMain.sms_start.isComplete()) {
                    PlatformMIDlet.instance.startMainCanvas();
                } else {
                    step = 5;
                }
                // Zeroing the code here means the mapped value of 0, not the real key, is what the
                // next screen sees.
                keyCode = 0;
                closeMusic();
            }
        }
        // Later states compare GMain.pressedKeyCode with mapped values such as 14 and 15, not with
        // the raw soft-key codes above.
        keyCode = PlatformCanvas.mapKeySymbol(keyCode);
        GMain.pressedKeyCode = keyCode;
    }

    public void keyReleased(int keyCode) {
        // Integer.MIN_VALUE matches no key value tested in paint, so a released key stops
        // scrolling and stops triggering the screens.
        GMain.pressedKeyCode = Integer.MIN_VALUE;
    }

    /**
     * Touch input mirrors keyPressed with 50 by 50 hit boxes at the bottom corners; the pause box
     * runs from x 140 to 335 and y 150 to 205.
     */
    public void pointerPressed(int x, int y) {
        if(zantingb) {
            if(pointed(x, y, 70 * 2, 75 * 2, 195, 55) == true) {
                zantingb = false;
                Main.soundb = tempsound;
                Main.playSound2(0);
            }
        } else {
            if (step==-1) {
                if (pointed(x, y, 0, canvasHeight-50, 50, 50)==true) {
                    Main.soundb = true;
                    Main.playSound2(0);
                    step = -3;
                } else if (pointed(x, y, canvasWidth-50, canvasHeight-50, 50, 50)==true) {
                    step = -3;
                }
            } else if (step==-3) {
                if (pointed(x, y, 0, canvasHeight / 2, 50, 50) == true) {
                    // Toggles sound on the start screen and starts or stops the music to match.
                    Main.soundb = !Main.soundb;
                    if (Main.soundb) {
                        Main.playSound2(0);
                    } else {
                        Main.stopMusic();
                    }
                } else if (pointed(x, y, 0, canvasHeight-50, 50, 50)==true) {
                    step = 0;
                    processRes();
                } else if (pointed(x, y, canvasWidth-50, canvasHeight-50, 50, 50)==true) {
                    try {
                        imgCg[10] = Image.createImage("/cg_10.png");
                    } catch (Exception e) {
                    }
                    step = 4;
                }
            }
        }
    }

    /**
     * Drops the start-screen images so that their memory can be reclaimed, then loads frames 0 to
     * 14. Because the loop is inside one try, the first failed load stops the rest.
     */
    public void processRes() {
        imgBg = null;
        imgSnd = null;
        imgYes = null;
        imgNo = null;
        try {
            for (int i=0; i<15; i++) {
                imgCg[i] = Image.createImage(i+".png");
            }
	} catch(Exception e) {}
    }

    /**
     * Strict bounds: a point on the edge of the box misses; for example x equal to the box's x is
     * outside.
     */
    public boolean pointed(int ex, int ey, int x, int y, int width, int height) {
        return ex > x && ey > y && ex < (x + width) && ey < (y + height);
    }
}
