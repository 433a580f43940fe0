/*
 * Shared base of the racing game's frame loop, camera, road painter, mesh loading, collisions and
 * HUD. evolve runs update, plays the queued sound, redraws and sleeps to keep each frame near 71
 * ms, and it reports quit once quitStatus is non-zero. keyPressed and keyReleased fold mapped keys
 * into the static keyStates bitmask that steerHuman reads each frame. setCam and updateCam fill
 * camFP, the yaw and pitch terms and the scroll positions that computeCamCoords, computeScreenPos
 * and the paint methods then use. The track is the ring roadPoints, indexed modulo roadCNT, with
 * Interval ranges marking chasms, slopes, stripes, edges and stoppers; paintRoad walks it from far
 * to near in painter's order.
 */
package com.cylazo.mm.jskdc;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCommon
{
  private static final int MAX_ELAPSED_TIME = 125;
  /**
   * Frame budget in milliseconds. evolve sleeps for what is left of it, and the timer converts
   * frame counts to seconds with it, so 1000 frames count as 71 s.
   */
  public static final int MIN_ELAPSED_TIME = 71;

  /**
   * Matches 1000 / 71 rounded down, which is 14 frames per second.
   */
  public static final int GAME_FPS = 14;
  private static final int MIN_SLEEP = 0;

  /**
   * Single-bit flags that are ORed into keyStates, so several keys can be held at the same time.
   */
  public static final int KEY_FIRE = 1;
  public static final int KEY_LEFT = 2;
  public static final int KEY_RIGHT = 4;
  public static final int KEY_UP = 8;

  public static final int KEY_DOWN = 16;
  public static final int KEY_RSK = 32;
  public static final int KEY_LSK = 64;
  public static final int KEY_STAR = 128;
  public static final int KEY_0 = 256;
  public static final int KEY_POUND = 512;

  /**
   * While this is true, keyPressed ignores every key and keyReleased clears no bits, so keyStates
   * stays as it was.
   */
  static boolean keyBlock = false;
  public static byte[][] STARS_MAX;
  public static byte[][] STARS_INIT;
  public static byte STARS_MIN;
  public static byte STARS_ALL;
  /**
   * When set, paintSoftKey draws the text Main.TXT[0][18] in place of the soft key image.
   */
  static boolean finito;

  /**
   * Mapped flag of the most recent press; it is cleared on pause, hideNotify and showNotify.
   */
  static int keyLast;

  /**
   * evolve returns true as soon as this is non-zero; enterNotify resets it to 0.
   */
  static int quitStatus;
  /**
   * Set by the pause key or by hideNotify. While it is set, evolve still calls update but skips
   * sound, redraw and sleep.
   */
  static boolean paused;

  /**
   * Raw platform code of the last pressed key. keyReleased zeroes it for any key, even while
   * keyBlock is set.
   */
  static int keyCode;

  private long lastTimeUpd = System.currentTimeMillis();
  public static PlatformGraphics g;
  static int deskW;
  static int deskH;
  /**
   * Bitmask of the KEY_* flags currently held, built up by keyPressed and cleared bit by bit in
   * keyReleased.
   */
  static int keyStates;

  /**
   * Largest vertex count readCreateMesh has accepted. computeScreenPos writes one result entry per
   * vertex, so a result array needs at least this many entries.
   */
  protected static int maxVertices;

  public static final int STATS_LENGTH = 5;
  static int levelCount;
  static int level;

  protected static void firstStart()
  {
  }

  protected void cleanLevel()
  {
  }

  /**
   * Truncates Platform.clock() to int. evolve only subtracts two readings, so the difference stays
   * correct across an int wrap as long as a frame is shorter than that range.
   */
  private static int clock()
  {
    return (int) Platform.clock();
  }

  /**
   * Plays at most one sound per frame. The last value written to soundEvent wins, and -1 means
   * nothing is queued.
   */
  private void updateSound()
  {
    if (soundEvent != -1)
    {
      Sound.playSound(soundEvent);
      soundEvent = -1;
    }
  }

  static int soundEvent;

  /**
   * Module ids passed to mark, markTo, markF and markC; paintRoad wraps each road object paint in
   * markF(T_ROADOBJ) and markTo(T_ROADOBJ).
   */
  public static final int T_TICK = 0;
  public static final int T_OBST = 1;
  public static final int T_MOVE = 2;
  public static final int T_SETRP = 3;
  public static final int T_COBST = 4;
  public static final int T_POBST = 5;
  public static final int T_PROCRAC = T_POBST + 1;
  public static final int T_INT = T_PROCRAC + 1;
  public static final int T_PAINT = T_INT + 1;
  public static final int T_BACK = T_PAINT + 1;
  public static final int T_PARALAX = T_BACK + 1;
  public static final int T_ROAD = T_PARALAX + 1;
  public static final int T_ROADOBJ = T_ROAD + 1;
  public static final int T_EDGES = T_ROADOBJ + 1;
  public static final int T_STRIPES = T_EDGES + 1;
  public static final int T_HUD = T_STRIPES + 1;
  public static final int T_REST = T_HUD + 1;

  /**
   * Level ids. missionCompleted switches on them, and levelMusics is indexed by them.
   */
  public static final int L1_FANTASY1 = 0;
  public static final int L2_BIGTM1 = 1;
  public static final int L3_SPACE1 = 2;
  public static final int L4_PIRATES1 = 3;

  public static final int L5_FANTASY2 = 4;
  public static final int L6_SPACE2 = 5;
  public static final int L7_BIGTM2 = 6;
  public static final int L8_PIRATES2 = 7;
  /**
   * Music id for each level, indexed by the L*_ constants.
   */
  public static final int[] levelMusics = new int[]
  {
      1, 2, 4, 3,
      1, 4, 2, 3
  };

  /**
   * The menu frame image is a 3×3 grid of equal tiles, and the MENU_FRAME_* values number its
   * cells row by row.
   */
  private static final int MENU_FRAME_X_COUNT = 3;
  private static final int MENU_FRAME_Y_COUNT = 3;

  private static final int MENU_FRAME_LEFT_TOP = MENU_FRAME_Y_COUNT * 0 + 0;
  private static final int MENU_FRAME_TOP = MENU_FRAME_Y_COUNT * 0 + 1;
  private static final int MENU_FRAME_RIGHT_TOP = MENU_FRAME_Y_COUNT * 0 + 2;
  private static final int MENU_FRAME_LEFT = MENU_FRAME_Y_COUNT * 1 + 0;
  private static final int MENU_FRAME_FILL = MENU_FRAME_Y_COUNT * 1 + 1;
  private static final int MENU_FRAME_RIGHT = MENU_FRAME_Y_COUNT * 1 + 2;
  private static final int MENU_FRAME_LEFT_BOTTOM = MENU_FRAME_Y_COUNT * 2 + 0;
  private static final int MENU_FRAME_BOTTOM = MENU_FRAME_Y_COUNT * 2 + 1;
  private static final int MENU_FRAME_RIGHT_BOTTOM = MENU_FRAME_Y_COUNT * 2 + 2;

  public static String[] press5;

  /**
   * Resets the clip to the whole canvas, then draws a filled frame from GMain.imageCache[id]
   * around the given rectangle.
   */
  private static void drawDialogBackground(int x, int y, int w, int h, int id)
  {
    Platform.getDisplayGraphics().setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
    drawMenuFrameImage(GMain.imageCache[id], x, y, w, h, true);
  }

  /**
   * Nine-slice frame. The center tile is repeated over the w×h rectangle when fil is set, the edge
   * tiles are repeated along its sides, and the corner tiles sit outside its corners, so the frame
   * reaches one tile past the rectangle on every side. Example: a 48×48 image gives 16×16 tiles,
   * so a frame at (20, 20, 100, 60) covers (4, 4) to (136, 96).
   */
  public static void drawMenuFrameImage(final PlatformImage img, final int x, final int y, final int w, final int h, boolean fil)
  {
    Platform.getDisplayGraphics().setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
    final int tileW = img.getWidth() / MENU_FRAME_X_COUNT;
    final int tileH = img.getHeight() / MENU_FRAME_Y_COUNT;

    if (fil)
      Utils.drawPattern(x, y, w, h, img, tileW * 1, tileH * 1, tileW, tileH);
    Utils.drawPattern(x, y - tileH, w, tileH, img, tileW * 1, tileH * 0, tileW, tileH);
    Utils.drawPattern(x, y + h, w, tileH, img, tileW * 1, tileH * 2, tileW, tileH);
    Utils.drawPattern(x - tileW, y, tileW, h, img, tileW * 0, tileH * 1, tileW, tileH);
    Utils.drawPattern(x + w, y, tileW, h, img, tileW * 2, tileH * 1, tileW, tileH);
    Utils.drawRegion(img, tileW * 0, tileH * 0, tileW, tileH, x - tileW, y - tileH, 0x0);
    Utils.drawRegion(img, tileW * 2, tileH * 0, tileW, tileH, x + w, y - tileH, 0x0);
    Utils.drawRegion(img, tileW * 0, tileH * 2, tileW, tileH, x - tileW, y + h, 0x0);
    Utils.drawRegion(img, tileW * 2, tileH * 2, tileW, tileH, x + w, y + h, 0x0);
  }

  /**
   * Transform 2 is MIDP's Sprite.TRANS_MIRROR, which flips the image left to right.
   */
  public static void drawMirrorImage(Graphics g, Image img, int x, int y, int anchor)
  {
    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, x, y, anchor);
  }

  /**
   * Transform 3 is MIDP's Sprite.TRANS_ROT180.
   */
  private void draw180Image(Graphics g, Image img, int x, int y, int anchor)
  {
    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 3, x, y, anchor);
  }

  /**
   * Transform 6 is MIDP's Sprite.TRANS_ROT270.
   */
  private void draw90Image(Graphics g, Image img, int x, int y, int anchor)
  {
    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 6, x, y, anchor);
  }

  /**
   * Transform 5 is MIDP's Sprite.TRANS_ROT90.
   */
  private void draw270Image(Graphics g, Image img, int x, int y, int anchor)
  {
    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 5, x, y, anchor);
  }

  /**
   * img is a strip of ten equal digit cells, 0 to 9. For each character the clip is narrowed to
   * that character's slot, and the whole strip is drawn shifted left by digit × cell width, so
   * only the wanted cell shows. Example: for "37" with 8-pixel cells, digit 3 draws the strip at x
   * − 24, clipped to [x, x + 8). The clip is still narrowed when the method returns.
   */
  public static void drawNumber(Graphics g, String num, Image img, int x, int y)
  {
    int height = img.getHeight();
    int width = img.getWidth() / 10;

    for (int index = 0; index < num.length(); ++index)
    {
      int paintOffset = num.charAt(index) - '0';

      g.setClip(index * width + x, y, width, height);

      g.drawImage(img, (index - paintOffset) * width + x, y, 0);
    }
  }

  /**
   * Slots of blinkFrames. blink(BL_BONUS) also makes paintBonus show random icons until that blink
   * has run out.
   */
  public static final int BL_BONUS = 0;
  public static final int BL_MICKEYS = BL_BONUS + 1;
  public static final int BL_POSITION = BL_MICKEYS + 1;
  public static final int BL_BOOST = BL_POSITION + 1;
  public static final int BL_LAPCOUNT = BL_BOOST + 1;
  public static final int BL_TIME = BL_LAPCOUNT + 1;
  public static final int BL_COUNTDOWN = BL_TIME + 1;
  public static final int BL_COUNT = BL_COUNTDOWN + 1;
  public static byte chosenCharacter;

  public static final byte OT_3D = 0;
  public static final int FALL_GRAVITY_Z = 196608;

  public static boolean gameWon = false;

  public static boolean infLevelCompleted;

  public static boolean infBestTime;

  public static boolean infMissionCompleted;

  protected int lapsCount;

  public static boolean tongjib;

  public static int zanqi;

  int danqit;

  public static final int ACH_WIN = 0;

  public static final int ACH_MISSION = 1;

  public static final int ACH_ALLPOWERUPS = 2;

  public static final int ACH_ALLTRACKS = 3;
  public static final int ACH_ALLBESTTIMES = 4;

  public static final int ACH_ALLWIN = 5;

  public static final int ACH_PERFECTTRACK = 6;

  public static final int ACH_ALLMISSIONS = 7;

  public static final int ACH_MAXCHAR = 8;

  public static final int ACH_ALLMICKEYS = 9;

  public static final int ACH_COUNT = ACH_ALLMICKEYS + 1;

  /**
   * roadCollide respawns a falling racer once it sinks this far below the ground height.
   */
  public static final int CHASM_DEPTH = 0x40000;

  /**
   * cefSpDE grows by CEF_SP_DE per call and stops growing only after it has passed this cap, so it
   * ends at 22932 after 7 steps (6 steps give 19656). updateCam lowers the camera's target height
   * by cefSpDE and the camera itself by a quarter of it.
   */
  public static final int CEF_SP_DEMAX = 21845;

  public static final int CEF_SP_DE = 3276;

  public static final int CEF_SP_DRMAX = 0x20000;

  public static final int CEF_SP_DR = 6553;

  public static final int RES_TRACK = 0;
  public static final int RES_YOURTIME = 1;
  public static final int RES_POSITION = 2;
  public static final int RES_MICKEYS = 3;
  public static final int RES_MISSION = 4;

  public static final int RES_CHAR_OFFSET = 13;

  /**
   * Projection terms. camCX and camCY are the screen point for coordinate 0, camW2P is the scale
   * used by CAMX, CAMY and CAMD, and camF2SCR is the numerator of the depth division in
   * computeScreenPos. camF2PLR and camELEV are the camera's distance behind and height above the
   * followed point.
   */
  public static int camW2P;
  public static int camWH;

  public static int camWW;
  public static int camHORIZONT;
  public static int camCX;
  public static int camCY;
  public static int camWPX;
  public static int camWPY;

  public static int camELEV;
  public static int camELEVPC;
  public static int camTGXY;
  public static int camDISTV;
  public static int camF2PLR;

  public static int camF2SCR;

  public static int camF2SCRF;

  /**
   * Screen x of a projected x. CAMY subtracts instead, so that a larger z lands higher on the
   * screen.
   */
  public final static int CAMX(int x)
  {
    return (GameCommon.camCX + (M.mul(x, GameCommon.camW2P) >> 16));
  }

  public final static int CAMY(int y)
  {
    return (GameCommon.camCY - (M.mul(y, GameCommon.camW2P) >> 16));
  }

  /**
   * Scales a length without the center offset, for widths and heights.
   */
  public final static int CAMD(int d)
  {
    return (M.mul(d, GameCommon.camW2P) >> 16);
  }

  public static final int ROAD_WIDTH_REAL = M.pct(0x10000, 95);

  public static final int ROAD_BOUNCE_OFF = M.pct(0x10000, 90);

  public static final int WORLD_GRAVITY_Z = M.pct(0x10000, 5);
  protected final static int NEAR_POINT_SEARCH = 3;

  /**
   * Default camera follow step. updateCam uses itCamFD.camFollowD in its place while that interval
   * is set.
   */
  public static int camFOLLOWD = Racer.GAME_CAMFOLLOWD;

  /**
   * resetRacer reads the road through this field, so it must be assigned before any racer is
   * reset.
   */
  public static Game instance = null;

  /**
   * Routes to Sprite.acquire or Sprite.release. markResources does the same for every id in r, in
   * array order.
   */
  public static void markResource(int lresourceID, boolean loading)
  {
    if (loading)
      Sprite.acquire(lresourceID);
    else
      Sprite.release(lresourceID);

  }

  private final void paintShadow(WObject obj)
  {
  }

  public static void markResources(byte[] r, boolean loading)
  {
    if (loading)
    {
      for (int index = 0; index < r.length; ++index)
        Sprite.acquire(r[index]);
    } else
      for (int index = 0; index < r.length; ++index)
        Sprite.release(r[index]);
  }

  public final void mark(int module)
  {
  }

  public final void markTo(int module)
  {
  }

  public final void markF(int module)
  {
  }

  public final void markC(int module)
  {
  }

  public static byte difficulty;

  public static int levelNext;

  public final static byte OT_GE = 2;

  public final static byte OT_2D = 1;

  int OT_CNT = OT_GE + 1;

  /**
   * ROAD_MINCNT is half of this, 16.
   */
  public static final int ROAD_MAXCNT = 32;

  public static final int ROAD_MINCNT = ROAD_MAXCNT >> 1;

  /**
   * Bit count passed to Utils.randomBits when a random bonus or a random icon is picked.
   */
  public static final int RANDOM_BITS = 10;

  static final WPoint begPos = new WPoint();

  static final WPoint begDir = new WPoint();

  public static final int R_3D = 0;

  public static final int R_CC = 1;
  public static final int R_TG = 2;
  public static final int R_SP = 3;

  public static final int RACER_AWAY_SPEEDFRAMES = 10;

  public static final int RACER_AWAY_SLOWFRAMES = 60;

  public static final int RACER_AWAY_WAITFRAMES = 50;

  public int apiRoadColor = -1;

  public static final int TUT_BONUS = 0;
  public static final int TUT_BOOST = TUT_BONUS + 1;

  public static final int TUT_COUNT = TUT_BOOST + 1;

  /**
   * camPoint and camDir hold the followed point and heading set by setCam. camFPV is the smoothed
   * offset from camPoint to the camera, camFP the resulting camera position, and camDV its unit
   * view direction.
   */
  final WPoint camPoint = new WPoint();

  final WPoint camDir = new WPoint();

  int camAddSpd;

  final WPoint camFP = new WPoint();

  final WPoint camFPV = new WPoint();
  final WPoint camDV = new WPoint();
  /**
   * camHORIZONT scaled by sinF; paintBackground and paintParalax place the horizon at CAMY(camHz).
   */
  int camHz;
  /**
   * Road index at which paintRoad's far-to-near walk stops; cIdx starts from lastRPIdx − camRPIdx.
   */
  int camRPIdx;
  /**
   * Speed-up camera effects: cefSpDE lowers the camera and cefSpDR pushes camPoint back along the
   * heading. setCam ramps both up and down.
   */
  protected int cefSpDE;
  protected int cefSpDR;
  /**
   * Frame count of the race; paintStats turns it into the minutes and seconds shown as the race
   * time.
   */
  public int raceFrames;

  /**
   * Wrapped lines of the tutorial hint being shown, or null when there is none; tutMsgId names the
   * hint.
   */
  String tutMsg[];

  short tutMsgFrames;

  int tutMsgId = -1;

  /**
   * Number of road strip images in imgRoadSplinters; paintRoad clamps its strip index to SPL_CNT −
   * 1.
   */
  public static final int SPL_CNT = 295;
  public static int splDT;

  PlatformImage background;

  int bgW;
  int bgH;
  PlatformImage paralax;
  PlatformImage defParalax;
  public byte mPWCounter;
  public byte mSPCounter;
  public byte mUFOCounter;
  public byte mHITCounter;
  public byte mJPCounter;

  public static Racer player;

  public static Racer racer;

  public int tongjitime;

  public int tongjitime2;

  /**
   * Names drawn by paintBonus, indexed by icon index − 1.
   */
  public String[] bonusNames = new String[]
  {
      "\u5b9a\u65f6\u70b8\u5f39", "\u95ea\u7535\u653b\u51fb", "\u51b0\u9525\u5760\u843d", "\u957f\u5251\u653b\u51fb",
      "\u65e0\u654c\u9632\u62a4", "\u5f3a\u529b\u6c14\u67aa", "\u8ffd\u8e2a\u5bfc\u5f39", "\u9668\u77f3\u5760\u843d"
  };

  /**
   * lastRPIdx is the farthest road point paintRoad draws, and it caps the AI aim index and the
   * opponent respawn index.
   */
  int lapRPIdx;
  int newRPIdx;
  protected boolean addLap;
  int lastRPIdx;
  int firstRPIdx;
  int backRPIdx;
  int roadLastT;
  WPoint lastMickeyPos = new WPoint();
  public static int globTicker;

  /**
   * Camera yaw terms (cosA, sinA) and pitch terms (cosF, sinF). updateCam computes them, and
   * computeCamCoords and computeScreenPos use them.
   */
  int cosA;
  int sinA;
  int cosF;
  int sinF;

  public static int roadTOTALT;
  public static int roadLAPT;

  /**
   * Vertical offsets added to the horizon for each level, indexed by Main.levelSequence[level].
   */
  public static short[] bgYFix;
  public static short[] pxYFix;

  /**
   * Sideways offset that roadCollide puts a racer back to once it finds the racer past roadRW.
   */
  public static int roadBF;

  /**
   * Scroll positions, kept in the units of M.fp(bgW) and M.fp(pxW); shifting right by 16 gives the
   * pixel x used by paintBackground and paintParalax.
   */
  int bgXPos;

  int bgSpeeds[];
  int pxXPos;
  int pxSpeeds[];

  int pxW;
  int pxH;

  int divBG;
  int divPX;

  int skyColor;

  public boolean[] usedPowerups;
  /**
   * Cell counts of the HUD tile strips. The digit strip holds ten digits, then IMG_DIGITS_SLASH
   * (cell 10) and IMG_DIGITS_SEMICOLON (cell 11).
   */
  protected static final int IMG_BONUSICONS_CNT = 9;
  protected static final int IMG_DIGITS_CNT = 12;
  protected static final int IMG_DIGITS_SLASH = IMG_DIGITS_CNT - 2;
  protected static final int IMG_DIGITS_SEMICOLON = IMG_DIGITS_CNT - 1;
  protected static final int IMG_LAPDIGITS_CNT = 5;
  protected static final int IMG_RACEPOS_CNT = 6;

  /**
   * Packs frames × 71 ms into four decimal digits, so paintTime can take them off with & 0x0f and
   * >>= 4. Example: 1000 frames give 71 s, which is minute tens 0, minute units 1, second tens 1
   * and second units 1, packed as 0x1110.
   */
  public static final int getElapsedTime(int frames)
  {
    int secs = frames * MIN_ELAPSED_TIME / 1000;
    int minTens = secs / 60 / 10;
    int minUnits = secs / 60 % 10;
    int secTens = secs % 60 / 10;
    // one digit per nibble, the leftmost digit in the lowest nibble
    return secs % 60 % 10 << 12 | secTens << 8 | minUnits << 4 | minTens;
  }

  /**
   * Same digits as a string, so 1000 frames give "01:11". Past 99 minutes the minute tens value
   * has two digits, so the string gets longer.
   */
  public static final String getElapsedTimeString(int frames)
  {
    int secs = frames * MIN_ELAPSED_TIME / 1000;
    int sm1 = secs / 60 / 10;
    int ms = secs / 60 % 10;
    int ss1 = secs % 60 / 10;
    int ss2 = secs % 60 % 10;
    return sm1 + "" + ms + ":" + ss1 + "" + ss2;
  }

  public static byte[][] statsChars;

  public static boolean isQuickPlay;
  protected boolean mWonLaps;
  protected boolean mHitFence;
  protected boolean mUsedNitro;
  public static boolean infAllMickeys;
  byte totalLapsCount;
  byte finishOffset = 4;
  int mickeys;
  protected static byte speedBarId;
  protected PlatformImage imgMickeys;
  protected PlatformImage imgDigits;

  /**
   * Width of one digit cell, the x step between digits in paintTime and paintLapCount.
   */
  protected int imgDigitsDW;
  protected PlatformImage[] imgsudu;
  protected PlatformImage[] imgdanqi;
  protected PlatformImage[] imgsc;
  protected PlatformImage[] imgjiasu;
  protected PlatformImage[] imggamemusic;
  protected PlatformImage imgshijian;
  protected PlatformImage imgquanshu;
  protected PlatformImage imgLapDigits;
  protected PlatformImage imgRoad;
  protected PlatformImage[] imgRoadSplinters;
  protected PlatformImage imgRacePos;
  protected PlatformImage imgBoostBar;
  protected PlatformImage imgBoostFull;
  protected PlatformImage imgBoostEmpty;
  protected PlatformImage imgBonusBkg;
  protected PlatformImage imgBonusIcons;
  protected PlatformImage imgMickeysDigits;
  protected PlatformImage imgcaidan;
  protected Sprite speedBar;
  protected Sprite startSpr;
  protected Sprite resultSpr;
  protected int startSpriteXPos;
  protected int startSpriteYPos;
  protected int framesToStartSpr;
  protected int elapsedTime;
  /**
   * Time of the last blink toggle in paintPress5; press5draw flips once more than 500 ms have
   * passed since then.
   */
  private long press5blink;
  private boolean press5draw;
  private String[] stxt1 = null;
  private String[] stxt2 = null;

  /**
   * Scratch points that keep their contents between calls and are overwritten on each use.
   * tmpSteer belongs to steerHuman, stAIP and stPPP to steerCollision, tmpDIST to roadCollide,
   * tmpFPV to updateCam, tmpCAG to setCamAngle, tmpCOLD to colTestBND and tmpRCT2 to colTestRCT.
   */
  private final WPoint tmpSteer = new WPoint();
  private final WPoint stAIP = new WPoint();
  private final WPoint stPPP = new WPoint();
  private final WPoint tmpDIST = new WPoint();
  private final WPoint tmpFPV = new WPoint();
  private final WPoint tmpCAG = new WPoint();
  protected final WPoint tmpCOLD = new WPoint();
  protected final WPoint tmpRCT2 = new WPoint();

  /**
   * Prompt screen: fills the screen, draws GMain.imageCache[3] and Main.imgyingdao at the origin,
   * and shows Main.imgchumo only during every other 500 ms period. The toggle follows wall time,
   * so it keeps its pace when frames are slow.
   */
  protected final void paintPress5()
  {
    g.setClip(0, 0, deskW, deskH);
    g.setColor(0x6839C3);
    g.fillRect(0, 0, deskW, deskH);
    if (System.currentTimeMillis() - press5blink > 500)
    {
      press5blink = System.currentTimeMillis();
      press5draw = !press5draw;
    }
    g.drawImage(GMain.imageCache[3], 0, 0, 0);
    g.drawImage(Main.imgyingdao, 0, 0, 0);
    if (press5draw)
    {
      g.drawImage(Main.imgchumo, deskW / 2, 240, Graphics.HCENTER | Graphics.TOP);
    }
  }

  /**
   * Draws lapsCount from the 5-cell lap strip, then a slash and totalLapsCount from the digit
   * strip. These two are shifted right by one lap-digit width minus 4 pixels and lowered by the
   * lap strip height minus 15.
   */
  protected final void paintLapCount()
  {
    g.setClip(0, 0, deskW, deskH);
    g.drawImage(imgquanshu, 5, 50, 0);
    final int digitWidth = imgLapDigits.getWidth() / IMG_LAPDIGITS_CNT;
    final int digitHeight = imgLapDigits.getHeight();
    Utils.drawTileImage(imgLapDigits, 35 + 10, 50 + 2, IMG_LAPDIGITS_CNT, 1, lapsCount, 0);
    Utils.drawTileImage(imgDigits, 35 + 10 + (digitWidth - 4), 50 + 2 + (digitHeight - IMG_DIGITS_CNT - 3), IMG_DIGITS_CNT, 1, IMG_DIGITS_SLASH, 0);
    Utils.drawTileImage(imgDigits, 35 + 10 + ((digitWidth - 4)) + imgDigitsDW, 50 + 2 + (digitHeight - IMG_DIGITS_CNT - 3), IMG_DIGITS_CNT, 1,
                        totalLapsCount, 0);
  }

  /**
   * Boost HUD: the unit count with a blinking icon, a refill bar while fewer than 3 units remain,
   * and a four-way overlay while the player has ST_BOOSTING.
   */
  protected final void paintBoost()
  {
    g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
    // danqit cycles from 0 to 99 and drives a 3-frames-on, 3-frames-off blink through danqit % 6 <
    // 3.
    danqit++;
    if (danqit > 99)
      danqit = 0;
    g.drawImage(imgdanqi[0], 435, 275, 0);
    if (Main.danqinum > 0)
      if (danqit % 6 < 3)
      {
        g.drawImage(imgdanqi[1], 435, 275, 0);
      }
    g.drawImage(imgdanqi[2], 350, 258, 0);
    drawNumber(g.g, Main.danqinum + "", imgdanqi[4].image, 400, 250);
    // Below 3 units, zanqi advances once per call, and the bar is clipped to zanqi × 71 / 400
    // pixels wide. Once that width passes 71, at zanqi 406, a unit is added and the bar starts
    // again. zanqi is static, so progress survives across Game instances.
    if (Main.danqinum < 3)
    {
      zanqi++;
      if (zanqi * 71 / 400 > 71)
      {
        zanqi = 0;
        Main.danqinum++;
      }
      g.setClip(359, 286, zanqi * 71 / 400, 17);
      g.drawImage(imgdanqi[3], 359, 286, 0);
    } else
    {
      // At 3 units or more, the full bar images are drawn instead.
      g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
      g.drawImage(imgdanqi[5], 359, 286, 0);
      g.drawImage(imgdanqi[6], 359 + 16, 286, 0);
    }
    // While the player is boosting, imgjiasu[0] is drawn plain, mirrored, with transform 6 and
    // with transform 3, anchored at the corners of the four 240×160 quarters of a 480×320 area. On
    // blink frames imgjiasu[1] is drawn the same way on top.
    if (player.has(Logic.ST_BOOSTING))
    {
      g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
      g.setClip(0, 0, 480, 320);
      g.drawImage(imgjiasu[0], 0, 0, 0);
      drawMirrorImage(g.g, imgjiasu[0].image, 240, 0, 0);
      draw90Image(g.g, imgjiasu[0].image, 0, 160, 0);
      draw180Image(g.g, imgjiasu[0].image, 240, 160, 0);
      if (danqit % 6 < 3)
      {
        g.drawImage(imgjiasu[1], 0, 0, 0);
        drawMirrorImage(g.g, imgjiasu[1].image, 240, 0, 0);
        draw90Image(g.g, imgjiasu[1].image, 0, 160, 0);
        draw180Image(g.g, imgjiasu[1].image, 240, 160, 0);
      }
    }
  }

  protected final void paintTuts()
  {
    if (tutMsg != null)
    {
      g.setClip(0, 0, deskW, deskH);
    }
  }

  protected final void paintBonus()
  {
    // bonusRole 0 means the player holds no bonus.
    if (player.bonusRole == 0) return;

    g.setClip(0, 0, deskW, deskH);
    int iconIdx;

    // The condition reduces to dropWarning || blinkFrames[0] <= 0. The held bonus's icon shows
    // unless a pickup blink is running without a drop warning; in that case a random icon is
    // chosen on every call.
    if (dropWarning || (!dropWarning && blinkFrames[0] <= 0))
    {

      switch (player.bonusRole)
      {
        case GameConstants.RT_FREEZE:
          iconIdx = 3;
          break;

        case GameConstants.RT_DYNA:
          iconIdx = 1;
          break;

        case GameConstants.RT_RAGE:
          iconIdx = 0;
          break;

        case GameConstants.RT_LIGHTNING:
          iconIdx = 2;
          break;

        case GameConstants.RT_SABRE:
          iconIdx = 4;
          break;

        case GameConstants.RT_AURA:
          iconIdx = 5;
          break;

        case GameConstants.RT_LASER:
          iconIdx = 6;
          break;

        case GameConstants.RT_ASTEROID:
          iconIdx = 8;
          break;

        case GameConstants.RT_FIREBALL:
          iconIdx = 7;
          break;

        default:
          return;
      }
    } else
    {
      // Random index from 0 to 8, taken from the absolute value of a 10-bit random number.
      iconIdx = M.abs(Utils.randomBits(RANDOM_BITS)) % IMG_BONUSICONS_CNT;
    }
    // bonusNames is indexed by iconIdx - 1, so icon 0 has no name and is shown as icon 1.
    if (iconIdx == 0)
    {
      iconIdx = 1;
    }
    // The name is drawn in black at four one-pixel offsets and then in yellow at the center, which
    // outlines the text.
    g.drawImage(imgBonusBkg, 5, 270, Graphics.TOP | Graphics.LEFT);
    Utils.drawTileImage(imgBonusIcons, 10, 275, IMG_BONUSICONS_CNT, 1, iconIdx, 0);
    g.setColor(0x0);
    g.drawString(bonusNames[iconIdx - 1], 6, 240, 0);
    g.drawString(bonusNames[iconIdx - 1], 4, 240, 0);
    g.drawString(bonusNames[iconIdx - 1], 5, 241, 0);
    g.drawString(bonusNames[iconIdx - 1], 5, 239, 0);
    g.setColor(0xffff00);
    g.drawString(bonusNames[iconIdx - 1], 5, 240, 0);
  }

  protected final void paintSpeedBar()
  {
    g.setClip(0, 0, deskW, deskH);

    // Segments 1 to sId are lit. sId is 0 when speed is not positive and spIDX + 1 otherwise, so
    // spIDX 2 lights three segments, and any value above 5 lights all five.
    final int sId = player.speed > 0 ? player.spIDX + 1 : 0;
    // Top-left corners of segment images 1 to 5, in order.
    final int[][] infoPos = new int[][]
    {
      {386, 72},
      {382, 47},
      {384, 17},
      {402, 6},
      {439, 6},
    };
    g.drawImage(imgsudu[0], 380, 4, 0);
    if (sId > 0)
      g.drawImage(imgsudu[1], infoPos[0][0], infoPos[0][1], 0);
    if (sId > 1)
      g.drawImage(imgsudu[2], infoPos[1][0], infoPos[1][1], 0);
    if (sId > 2)
      g.drawImage(imgsudu[3], infoPos[2][0], infoPos[2][1], 0);
    if (sId > 3)
      g.drawImage(imgsudu[4], infoPos[3][0], infoPos[3][1], 0);
    if (sId > 4)
      g.drawImage(imgsudu[5], infoPos[4][0], infoPos[4][1], 0);
  }

  /**
   * Paints the road from the farthest point lastRPIdx down to camRPIdx + 1, one segment between
   * consecutive points per pass, so nearer segments overdraw farther ones. Each roadPoints entry
   * holds [0] the world center, [1] a point whose y is interpolated as depth, [2] the unit heading
   * and [3] the projected x and z with the half-width in y. Each pass fills the ground beside the
   * road, draws one strip per scanline, paints the edge meshes and then the objTP objects that lie
   * beyond the segment.
   */
  protected final void paintRoad()
  {
    boolean chasmDrawn = false;
    int rw = -1, rx = 0;
    int[] segIdx = new int[2];
    // cIdx picks the ground color by distance. It starts at the segment count, clamped to the last
    // gsColors entry, and drops by one per segment down to 0.
    int cCnt = gsColors.length;
    int cIdx = lastRPIdx - camRPIdx;

    if (cIdx >= cCnt)
      cIdx = cCnt - 1;

    int lrp = lastRPIdx;
    // objTP is consumed from its last entry down. Objects still left after the walk are painted at
    // the end, over the road.
    int idxa = objTPCnt - 1;

    // A stopper at the farthest point is drawn first, as a rectangle scaled by shrinkF and
    // centered on the road, so everything drawn later covers it.
    if (itFits(itStopper, lastRPIdx))
    {
      spVx[1].x = M.mul(shrinkF[lastRPIdx % roadCNT], itStopper.stopperW);
      spVx[1].z = M.mul(shrinkF[lastRPIdx % roadCNT], itStopper.stopperH);
      spVx[0].x = roadPoints[lastRPIdx % roadCNT][3].x - (spVx[1].x >> 1);
      spVx[0].z = roadPoints[lastRPIdx % roadCNT][3].z + spVx[1].z;
      g.setColor(itStopper.stopperColor);
      g.fillRect(CAMX(spVx[0].x), CAMY(spVx[0].z), CAMD(spVx[1].x), CAMD(spVx[1].z));
    }

    do
    {
      // Indices wrap into the roadPoints ring. rp2i is the segment's farther end and rp3i its
      // nearer end.
      int rp2i = (lrp % roadCNT);
      segIdx[1] = rp2i;
      int rp3i = ((lrp - 1) % roadCNT);
      segIdx[0] = rp3i;

      WPoint rPos2 = roadPoints[rp2i][3];
      WPoint rPos3 = roadPoints[rp3i][3];
      int x1 = CAMX(rPos2.x);
      int y1 = CAMY(rPos2.z);
      int y2 = CAMY(rPos3.z);
      int dx = CAMX(rPos3.x) - x1;

      int dy = y2 - y1;

      boolean chasm = itFits(itChasm, lrp);
      boolean stripe = itFits(itStripes, lrp);
      boolean sloped2 = itFits(itSlopes, lrp);
      boolean sloped = itFits(itSlopesPrev, lrp);
      int cCol2 = gsColors[cIdx];
      int cCol = cCol2;
      // Stripe bits override the colors. Bit 2 sets the left color; bits 4 and 8 together set the
      // left color from gsColors and the right from gsColors2; bit 4 alone sets the left and bit 8
      // alone the right. Without a table, groundColor is used (groundColor2 for the right side
      // when both 4 and 8 are set), and a table shorter than cIdx repeats its last entry.
      if (stripe)
      {
        if ((itStripes.features & 2) != 0)
        {
          if (itStripes.gsColors != null)
          {
            if (cIdx < itStripes.gsColors.length)
              cCol = itStripes.gsColors[cIdx];
            else
              cCol = itStripes.gsColors[itStripes.gsColors.length - 1];
          } else
            cCol = itStripes.groundColor;
        }
        if ((itStripes.features & (4 | 8)) == (4 | 8))
        {
          if (itStripes.gsColors != null)
          {
            if (cIdx < itStripes.gsColors.length)
              cCol = itStripes.gsColors[cIdx];
            else
              cCol = itStripes.gsColors[itStripes.gsColors.length - 1];
          } else
            cCol = itStripes.groundColor;
          if (itStripes.gsColors2 != null)
          {
            if (cIdx < itStripes.gsColors2.length)
              cCol2 = itStripes.gsColors2[cIdx];
            else
              cCol2 = itStripes.gsColors2[itStripes.gsColors2.length - 1];
          } else
            cCol2 = itStripes.groundColor2;
        }
        else if ((itStripes.features & 4) != 0)
        {
          if (itStripes.gsColors != null)
          {
            if (cIdx < itStripes.gsColors.length)
              cCol = itStripes.gsColors[cIdx];
            else
              cCol = itStripes.gsColors[itStripes.gsColors.length - 1];
          } else
            cCol = itStripes.groundColor;
        }
        else if ((itStripes.features & 8) != 0)
        {
          if (itStripes.gsColors != null)
          {
            if (cIdx < itStripes.gsColors.length)
              cCol2 = itStripes.gsColors[cIdx];
            else
              cCol2 = itStripes.gsColors[itStripes.gsColors.length - 1];
          } else
            cCol2 = itStripes.groundColor;
        }
      }
      // dy is the segment's height on screen. A segment of zero height only paints slope edges.
      if (dy != 0)
      {
        int stepY = dy > 0 ? 1 : -1;
        int height = M.abs(dy);
        if (!chasm)
        {

          // Slope bits: 0x80 uses one slope mesh on both sides, 0x300 uses slope on the left and
          // slope2 on the right, 0x100 puts a left slope beside a flat fill on the right, and
          // 0x200 a right slope beside a flat fill on the left. Without a slope, both sides are
          // filled flat, with cCol and cCol2 split at x1.
          if (sloped2)
          {

            if ((itSlopes.features & 0x80) != 0)
            {
              paintEdges(itSlopes.startIdx, itSlopes.endIdx, itSlopes.slope, itSlopes.slope, segIdx, lrp, itSlopes.slopeG, cCol, itSlopes.slopeG, cCol2);
            } else if ((itSlopes.features & 0x300) == 0x300)
            {
              paintEdges(itSlopes.startIdx, itSlopes.endIdx, itSlopes.slope, itSlopes.slope2, segIdx, lrp, itSlopes.slopeG, cCol, itSlopes.slopeG2, cCol2);
            } else
            {
              if ((itSlopes.features & 0x100) != 0)
              {
                g.setColor(cCol2);
                g.fillRect(x1, y1 < y2 ? y1 : y2, deskW - x1, height);
                paintEdges(itSlopes.startIdx, itSlopes.endIdx, itSlopes.slope, null, segIdx, lrp, itSlopes.slopeG, cCol, false, 0x0);
              }

              if ((itSlopes.features & 0x200) != 0)
              {
                g.setColor(cCol);
                g.fillRect(0x0, y1 < y2 ? y1 : y2, x1, height);
                paintEdges(itSlopes.startIdx, itSlopes.endIdx, null, itSlopes.slope, segIdx, lrp, false, 0x0, itSlopes.slopeG, cCol2);
              }
            }
          } else if (sloped)
          {
            if ((itSlopesPrev.features & 0x80) != 0)
            {
              paintEdges(itSlopesPrev.startIdx, itSlopesPrev.endIdx, itSlopesPrev.slope, itSlopesPrev.slope, segIdx, lrp, itSlopesPrev.slopeG, cCol, itSlopesPrev.slopeG, cCol2);
            } else if ((itSlopesPrev.features & 0x300) == 0x300)
            {
              paintEdges(itSlopesPrev.startIdx, itSlopesPrev.endIdx, itSlopesPrev.slope, itSlopesPrev.slope2, segIdx, lrp, itSlopesPrev.slopeG, cCol, itSlopesPrev.slopeG2, cCol2);
            } else
            {
              if ((itSlopesPrev.features & 0x100) != 0)
              {
                g.setColor(cCol2);
                g.fillRect(x1, y1 < y2 ? y1 : y2, deskW - x1, height);
                paintEdges(itSlopesPrev.startIdx, itSlopesPrev.endIdx, itSlopesPrev.slope, null, segIdx, lrp, itSlopesPrev.slopeG, cCol, false, 0x0);
              }

              if ((itSlopesPrev.features & 0x200) != 0)
              {
                g.setColor(cCol);
                g.fillRect(0x0, y1 < y2 ? y1 : y2, x1, height);
                paintEdges(itSlopesPrev.startIdx, itSlopesPrev.endIdx, null, itSlopesPrev.slope, segIdx, lrp, false, 0x0, itSlopesPrev.slopeG, cCol2);
              }

            }
          } else
          {
            g.setColor(cCol);
            g.fillRect(0x0, y1 < y2 ? y1 : y2, x1, height);
            g.setColor(cCol2);
            g.fillRect(x1, y1 < y2 ? y1 : y2, deskW - x1, height);
          }

          // Depth values (dirY, camY), center x and half-width start at the far point, each with a
          // per-scanline step toward the near point, so the strips and the object test follow the
          // segment line by line.
          int dirY = getDirY(roadPoints[rp2i][0], roadPoints[rp3i][2].x, roadPoints[rp3i][2].y);
          int dirStep = M.div(dirY - getDirY(roadPoints[rp3i][0], roadPoints[rp3i][2].x, roadPoints[rp3i][2].y),
                              height << 16);
          int camY = roadPoints[rp2i][1].y;
          int camYStep = M.div(camY - roadPoints[rp3i][1].y, height << 16);
          int xStep = M.div(dx << 16, height << 16);
          int xPos = x1 << 16;
          int roadW = roadPoints[rp2i][3].y;
          int roadWStep = M.div(roadPoints[rp3i][3].y - roadW, height << 16);
          // Each scanline draws the strip image anchored at its right edge on xx, and its mirror
          // anchored at its left edge on xx, so the road is symmetric around the center line.
          for (int line = 0; line < height; line++)
          {
            // pick the road strip image matching the on-screen road width
            int splIdx = M.div(M.mul(roadW, camW2P) - (10 << 16), 2 << 16) >> 16;
            // The index is clamped to the last image. A negative index, or a line below deskH,
            // stops this segment's strips.
            if (splIdx >= SPL_CNT)
              splIdx = SPL_CNT - 1;
            int xx = xPos >> 16;
            if (splIdx < 0 || y1 > deskH)
              break;

            g.drawImage(imgRoadSplinters[splIdx], xx, y1, Graphics.TOP | Graphics.RIGHT);
            g.drawRegion(imgRoadSplinters[splIdx], 0, 0, imgRoadSplinters[splIdx].getWidth(), imgRoadSplinters[splIdx].getHeight(),
                         2, xx, y1, Graphics.TOP | Graphics.LEFT);
            xPos += xStep;
            y1 += stepY;
            roadW += roadWStep;
            dirY -= dirStep;
            camY -= camYStep;
          }

          // The left edge always uses defEdge; the right uses itEdges.edge2 only when both 0x20
          // and 0x40 are set. Integer.MIN_VALUE as start and end keeps paintEdges from drawing the
          // single-point cap faces.
          if (itFits(itEdges, lrp))
          {
            Mesh rightEdge = (itEdges.features & 0x60) == 0x60 ? itEdges.edge2 : defEdge;
            paintEdges(Integer.MIN_VALUE, Integer.MIN_VALUE, defEdge, rightEdge,
                       segIdx, lrp, false, 0x0, false, 0x0);
          } else
          {
            paintEdges(Integer.MIN_VALUE, Integer.MIN_VALUE, defEdge, defEdge,
                       segIdx, lrp, false, 0x0, false, 0x0);
          }

          // Objects are painted right after the segment they lie beyond. The scan stops at the
          // first object whose near side, by dirY or by camY, is closer than this segment, so
          // objTP must hold the farthest object at the highest index.
          for (; idxa >= 0; idxa--)
          {
            WObject w = (WObject) objTP[idxa];

            WPoint ndir = roadPoints[rp3i][2];

            if (getDirY(w.pos, ndir.x, ndir.y) - w.boundR < dirY)
              break;
            if (w.camPos.y - w.boundR < camY)
              break;
            markF(T_ROADOBJ);
            computeScreenPos(w, spVx);
            w.paint(spVx);
            markTo(T_ROADOBJ);
          }
        } else
        {
          // Chasm without a gradient: a flat fill in groundColor. It covers the road width
          // measured once at the first chasm point when chasmRWide is set, and the full screen
          // width otherwise.
          if (itChasm.chasmGDist == null)
          {
            g.setColor(itChasm.groundColor);
            if (itChasm.chasmRWide)
            {
              if (rw < 0)
              {
                rw = CAMD(roadPoints[lrp % roadCNT][3].y);
                rx = CAMX(roadPoints[lrp % roadCNT][3].x);
              }
              g.fillRect(rx - rw, y1 < y2 ? y1 : y2, rw << 1, height);
            } else
            {
              g.fillRect(0x0, y1 < y2 ? y1 : y2, deskW, height);
            }
          } else
          {
            // With a gradient, the whole chasm is painted once, on its farthest segment. lsrp
            // walks nearer to the last chasm point, but not past camRPIdx, and that point's screen
            // y, capped at deskH, becomes the lower limit maxy.
            if (!chasmDrawn)
            {
              chasmDrawn = true;
              int lsrp = lrp - 1;
              for (; itFits(itChasm, lsrp); lsrp--)
              {
                if (lsrp <= camRPIdx)
                  break;
              }
              WPoint pos = spVx[0];

              WPoint scp = spVx[1];

              pos.set(roadPoints[lrp % roadCNT][0]);
              int maxy = CAMY(roadPoints[lsrp % roadCNT][3].z);
              if (maxy > deskH)
                maxy = deskH;
              int begY = CAMY(roadPoints[lrp % roadCNT][3].z);
              int crx = CAMX(roadPoints[lrp % roadCNT][3].x);
              rw = CAMD(roadPoints[lrp % roadCNT][3].y);

              int csize = 0;
              // Each step lowers a probe point by chasmGDist[s], projects it with
              // computeCamCoords, and fills the band from the previous y to the new screen y in
              // chasmGCol[s]. A band that reaches maxy is cut there and ends the loop; a gap left
              // below the last band is filled with color 0.
              for (int s = 0; s < itChasm.chasmGDist.length; s++)
              {
                pos.z -= itChasm.chasmGDist[s];
                g.setColor(itChasm.chasmGCol[s]);
                computeCamCoords(pos, scp);
                csize = CAMY(M.mul(M.div(camF2SCR, scp.y), scp.z));

                if (csize < maxy)
                {
                  if (itChasm.chasmRWide)
                    g.fillRect(crx - rw, begY, rw << 1, csize - begY);
                  else
                    g.fillRect(0x0, begY, deskW, csize - begY);
                  begY = csize;
                } else
                {
                  csize = maxy;
                  if (itChasm.chasmRWide)
                    g.fillRect(crx - rw, begY, rw << 1, csize - begY);
                  else
                    g.fillRect(0x0, begY, deskW, csize
                               - begY);
                  break;
                }
              }

              if (csize < maxy)
              {
                g.setColor(0);

                g.fillRect(0x0, csize, deskW, maxy - csize);
              }
            }

          }
        }
      } else
      {
        // Zero-height segments still paint slope edge meshes, but no fills, strips or objects.
        if (!chasm)
        {
          if (sloped2 || sloped)
          {
            if (sloped2)
            {
              if ((itSlopes.features & 0x80) != 0)
              {
                paintEdges(itSlopes.startIdx, itSlopes.endIdx, itSlopes.slope, itSlopes.slope, segIdx, lrp, itSlopes.slopeG, cCol, itSlopes.slopeG, cCol2);
              } else if ((itSlopes.features & 0x300) == 0x300)
              {
                paintEdges(itSlopes.startIdx, itSlopes.endIdx, itSlopes.slope, itSlopes.slope2, segIdx, lrp, itSlopes.slopeG, cCol, itSlopes.slopeG2, cCol2);
              } else
              {
                if ((itSlopes.features & 0x100) != 0)
                  paintEdges(itSlopes.startIdx, itSlopes.endIdx, itSlopes.slope, null, segIdx, lrp, itSlopes.slopeG, cCol, false, 0x0);
                if ((itSlopes.features & 0x200) != 0)
                  paintEdges(itSlopes.startIdx, itSlopes.endIdx, null, itSlopes.slope, segIdx, lrp, false, 0x0, itSlopes.slopeG, cCol2);
              }
            } else if (sloped)
            {
              if ((itSlopesPrev.features & 0x80) != 0)
              {
                paintEdges(itSlopesPrev.startIdx, itSlopesPrev.endIdx, itSlopesPrev.slope, itSlopesPrev.slope, segIdx, lrp, itSlopesPrev.slopeG, cCol, itSlopesPrev.slopeG, cCol2);
              } else if ((itSlopesPrev.features & 0x300) == 0x300)
              {
                paintEdges(itSlopesPrev.startIdx, itSlopesPrev.endIdx, itSlopesPrev.slope, itSlopesPrev.slope2, segIdx, lrp, itSlopesPrev.slopeG, cCol, itSlopesPrev.slopeG2, cCol2);
              } else
              {
                if ((itSlopesPrev.features & 0x100) != 0)
                  paintEdges(itSlopesPrev.startIdx, itSlopesPrev.endIdx, itSlopesPrev.slope, null, segIdx, lrp, itSlopesPrev.slopeG, cCol, false, 0x0);
                if ((itSlopesPrev.features & 0x200) != 0)
                  paintEdges(itSlopesPrev.startIdx, itSlopesPrev.endIdx, null, itSlopesPrev.slope, segIdx, lrp, false, 0x0, itSlopesPrev.slopeG, cCol2);
              }
            }
          }
        }
      }

      // cIdx stops at 0 for the nearest segments.
      if (cIdx > 0)
        cIdx--;
      lrp--;
    } while (lrp > camRPIdx);

    // Objects nearer than every segment are painted last, over the road.
    for (; idxa >= 0; idxa--)
    {
      WObject w = (WObject) objTP[idxa];

      markF(T_ROADOBJ);
      computeScreenPos(w, spVx);
      w.paint(spVx);
      markTo(T_ROADOBJ);
    }
  }

  /**
   * Draws the triangles of a left and a right edge mesh for the segment from segIdx[0] (near
   * point) to segIdx[1] (far point). A negative vertex number takes the near point, a positive one
   * the far point, and abs(n) − 1 indexes vxUr. Faces spanning both points are drawn; faces lying
   * on one point are caps, drawn only when lSegStart equals paintRPIDX (near side) or lSegEnd
   * equals paintRPIDX + 1 (far side). ov_left and ov_right replace the mesh colors with clr_left
   * and clr_right.
   */
  public void paintEdges(int lSegStart, int lSegEnd,
                         Mesh leftEdge, Mesh rightEdge, int[] segIdx, int paintRPIDX, boolean ov_left, int clr_left, boolean ov_right, int clr_right)
  {
    if (leftEdge != null)
      for (int f = leftEdge.faces.length - 1; f >= 0; --f)
      {
        boolean acg = leftEdge.faces[f][0] < 0;
        int rsi1 = segIdx[(leftEdge.faces[f][0] < 0 ? -1 : 0) + 1];
        int rsi2 = segIdx[(leftEdge.faces[f][1] < 0 ? -1 : 0) + 1];
        int rsi3 = segIdx[(leftEdge.faces[f][2] < 0 ? -1 : 0) + 1];

        if (rsi1 != rsi2 || rsi2 != rsi3 || (acg ? (lSegStart == paintRPIDX) : (lSegEnd == paintRPIDX + 1)))
        {
          int vi = M.abs(leftEdge.faces[f][0]) - 1;
          // Left vertices are measured outward from the road's left border. x is the center minus
          // the shrinkF-scaled offset, and minus the half-width pw at projection; z rises by the
          // scaled vertex z.
          int px1 = roadPoints[rsi1][3].x - M.mul(shrinkF[rsi1], leftEdge.vxUr[vi * 3]);
          int pz1 = roadPoints[rsi1][3].z + M.mul(shrinkF[rsi1], leftEdge.vxUr[vi * 3 + 2]);
          int pw1 = roadPoints[rsi1][3].y;
          vi = M.abs(leftEdge.faces[f][1]) - 1;
          int px2 = roadPoints[rsi2][3].x - M.mul(shrinkF[rsi2], leftEdge.vxUr[vi * 3]);
          int pz2 = roadPoints[rsi2][3].z + M.mul(shrinkF[rsi2], leftEdge.vxUr[vi * 3 + 2]);
          int pw2 = roadPoints[rsi2][3].y;
          vi = M.abs(leftEdge.faces[f][2]) - 1;
          int px3 = roadPoints[rsi3][3].x - M.mul(shrinkF[rsi3], leftEdge.vxUr[vi * 3]);
          int pz3 = roadPoints[rsi3][3].z + M.mul(shrinkF[rsi3], leftEdge.vxUr[vi * 3 + 2]);
          int pw3 = roadPoints[rsi3][3].y;
          // Colors cycle through the mesh's variants by road index, so the variants alternate from
          // point to point.
          int faceColor = ov_left ? clr_left : leftEdge.colorVariants[paintRPIDX % leftEdge.colorVariants.length][f];
          g.setColor(faceColor);
          g.fillTriangle(CAMX(px1 - pw1), CAMY(pz1), CAMX(px2 - pw2), CAMY(pz2), CAMX(px3 - pw3), CAMY(pz3));
        }
      }
    // The right side mirrors the left: it adds the offset and the half-width, and walks the faces
    // in the opposite order.
    if (rightEdge != null)
      for (int f = 0; f < rightEdge.faces.length; ++f)
      {
        boolean acg = rightEdge.faces[f][0] < 0;
        int rsi1 = segIdx[(rightEdge.faces[f][0] < 0 ? -1 : 0) + 1];
        int rsi2 = segIdx[(rightEdge.faces[f][1] < 0 ? -1 : 0) + 1];
        int rsi3 = segIdx[(rightEdge.faces[f][2] < 0 ? -1 : 0) + 1];

        if (rsi1 != rsi2 || rsi2 != rsi3 || (acg ? (lSegStart == paintRPIDX) : (lSegEnd == paintRPIDX + 1)))
        {
          int vi = M.abs(rightEdge.faces[f][0]) - 1;
          int px1 = roadPoints[rsi1][3].x + M.mul(shrinkF[rsi1], rightEdge.vxUr[vi * 3]);
          int pz1 = roadPoints[rsi1][3].z + M.mul(shrinkF[rsi1], rightEdge.vxUr[vi * 3 + 2]);
          int pw1 = roadPoints[rsi1][3].y;
          vi = M.abs(rightEdge.faces[f][1]) - 1;
          int px2 = roadPoints[rsi2][3].x + M.mul(shrinkF[rsi2], rightEdge.vxUr[vi * 3]);
          int pz2 = roadPoints[rsi2][3].z + M.mul(shrinkF[rsi2], rightEdge.vxUr[vi * 3 + 2]);
          int pw2 = roadPoints[rsi2][3].y;
          vi = M.abs(rightEdge.faces[f][2]) - 1;
          int px3 = roadPoints[rsi3][3].x + M.mul(shrinkF[rsi3], rightEdge.vxUr[vi * 3]);
          int pz3 = roadPoints[rsi3][3].z + M.mul(shrinkF[rsi3], rightEdge.vxUr[vi * 3 + 2]);
          int pw3 = roadPoints[rsi3][3].y;
          int faceColor = ov_right ? clr_right : rightEdge.colorVariants[paintRPIDX % rightEdge.colorVariants.length][f];
          g.setColor(faceColor);
          g.fillTriangle(CAMX(px1 + pw1), CAMY(pz1), CAMX(px2 + pw2), CAMY(pz2), CAMX(px3 + pw3), CAMY(pz3));
        }
      }
  }

  /**
   * Width that lane-marker percentages are taken of in checkImpactObstacle.
   */
  public static int roadWIDTH;
  /**
   * roadRW is the sideways limit checked in roadCollide. roadCNT is the size of the roadPoints
   * ring, and every road index is reduced modulo roadCNT before use.
   */
  public static int roadRW, roadBACKCNT, roadFWDCNT, roadCNT, roadDELTAT;
  public static int[] roadDIST;

  int roadT;

  protected int imgBoostDW, imgBoostDH;

  byte bstCtr;
  boolean startLineCrossed;
  public static boolean infPlayerWon;
  public static boolean infPitFall;
  /**
   * Bonus roles a pickup can grant; checkImpactObstacle picks one of them at random.
   */
  byte availB[];
  /**
   * dropWarning brings back the held bonus's icon during a pickup blink. The player's bonus pickup
   * clears both flags.
   */
  boolean dropBonus;
  boolean dropWarning;
  int roadIdx;

  int obFirst, obLast;

  WObject[][] objects;
  Obstacle obstacles[];
  public Racer opponents[];
  Object autoTK[];
  int autoTKCnt;
  Object autoTPC[];
  int autoTPCCnt;
  Object rcrTC[];
  int rcrTCCnt;
  Object objTC[];
  int objTCCnt;
  /**
   * Objects to paint this frame, objTPCnt of them, in the order paintRoad relies on.
   */
  Object objTP[];
  int objTPCnt;

  protected Racer[] plAH;
  protected int plAHCnt;
  protected Racer[] plBH;
  protected int plBHCnt;
  protected Racer[] plSF;
  protected int plSFCnt;

  /**
   * Scale for each ring point, applied to edge mesh vertices and to the stopper size.
   */
  int[] shrinkF;

  /**
   * Remaining blink frames for each BL_* slot; blink sets them and blinkPaint counts them down.
   */
  byte blinkFrames[];

  PlatformImage defBackground;

  int defSkyColor, groundColor;

  /**
   * Road ring of roadCNT entries, each holding the four points described at paintRoad.
   */
  WPoint[][] roadPoints;

  /**
   * Ground colors by distance, with index 0 for the nearest segments.
   */
  int[] gsColors;

  /**
   * Current interval of each kind; itFits treats a null interval as absent.
   */
  Interval intervals[];

  Interval itBkg;
  Interval itCamFD;
  Interval itChasm;
  Interval itEdges;
  Interval itSlopes;
  Interval itSlopesPrev;
  Interval itStopper;
  Interval itStripes;

  protected RoadSegment roadSegments[];

  Mesh extras2d[];

  Mesh defEdge;

  Vector exVec2d, exVec3d;

  int[][] roleDT;

  byte[][] roleST;

  byte roadIntervalType;
  byte missionTodoCount = 0;

  /**
   * Reads an edge mesh: a skipped byte, boundR, the vertex count, and an x and a z int for each
   * vertex (y stays 0). Then come the face count with three bytes per face, and the color and
   * texture variant tables with one entry per face. It neither checks the 127 limit, compresses
   * colors nor updates maxVertices.
   */
  public static void readCreateEdge(PlatformResource res, Mesh mesh)
  {
    res.readByte();
    mesh.boundR = res.readInt();
    short vxCnt = res.readShort();
    mesh.vxUr = new int[vxCnt * 3];
    for (int v = 0; v < vxCnt; v++)
    {
      mesh.vxUr[v * 3] = res.readInt();
      mesh.vxUr[v * 3 + 2] = res.readInt();
    }
    short faceCnt = res.readShort();
    mesh.faces = new byte[faceCnt][3];
    for (int f = 0; f < faceCnt; f++)
    {
      for (int fj = 0; fj < 3; fj++)
      {
        mesh.faces[f][fj] = res.readByte();
      }
    }
    short colorCnt = res.readShort();
    mesh.colorVariants = new int[colorCnt][faceCnt];
    for (int c = 0; c < colorCnt; c++)
    {
      for (int f = 0; f < faceCnt; f++)
      {
        mesh.colorVariants[c][f] = res.readInt();
      }
    }
    short textureCnt = res.readShort();
    mesh.textureVariants = new short[textureCnt][faceCnt];
    for (int t = 0; t < textureCnt; t++)
    {
      for (int f = 0; f < faceCnt; f++)
      {
        mesh.textureVariants[t][f] = res.readShort();
      }
    }
  }

  /**
   * Types 0 and 1 read vertex meshes, and type 1 reads only x and y for each vertex, with z set to
   * 0. Any other type reads a sprite id and a tagged property list: tag 0 sets boundR, 1 sets
   * hFlipped and 2 sets hitBoundR, and other tags read no payload. hitBoundR falls back to boundR.
   */
  public void readCreateMesh(PlatformResource res, Mesh mesh, int type)
  {
    if (type != 0 && type != 1)
    {
      mesh.sprite = res.readByte();
      short propCnt = res.readShort();
      boolean hasHitBound = false;
      for (int p = 0; p < propCnt; p++)
      {
        switch (res.readByte())
        {
          case 0:
            mesh.boundR = res.readInt();
            break;
          case 1:
            mesh.hFlipped = res.readBoolean();
            break;
          case 2:
            mesh.hitBoundR = res.readInt();
            hasHitBound = true;
            break;
          default:
            break;
        }
      }
      if (!hasHitBound)
      {
        mesh.hitBoundR = mesh.boundR;
      }
      return;
    }
    res.readByte();
    mesh.boundR = res.readInt();
    short vxCnt = res.readShort();
    // Faces address vertices with signed bytes, so vertex and face counts are held to 127.
    if (vxCnt <= 127)
    {
      if (vxCnt > maxVertices)
      {
        maxVertices = vxCnt;
      }
      mesh.vxUr = new int[vxCnt * 3];
      for (int v = 0; v < vxCnt; v++)
      {
        mesh.vxUr[v * 3] = res.readInt();
        mesh.vxUr[v * 3 + 1] = res.readInt();
        mesh.vxUr[v * 3 + 2] = type == 0 ? res.readInt() : 0;
      }
      short faceCnt = res.readShort();
      if (faceCnt > 127)
      {
        Debug.log(1, "!!!!!!ERROR!!!!!! Object has " + faceCnt + " faces, MAX IS 127 !!!!!.");
        // deliberately abort on oversized mesh data
        int abort = faceCnt / 0;
        return;
      }
      mesh.faces = new byte[faceCnt][3];
      for (int f = 0; f < faceCnt; f++)
      {
        for (int fj = 0; fj < 3; fj++)
        {
          mesh.faces[f][fj] = res.readByte();
        }
      }
      short colorCnt = res.readShort();
      mesh.colorVariants = new int[colorCnt][];
      for (int c = 0; c < colorCnt; c++)
      {
        int[] colors = new int[faceCnt];
        for (int f = 0; f < faceCnt; f++)
        {
          colors[f] = res.readInt();
        }
        // Each color table goes through Utils.compressRGB before it is stored.
        mesh.colorVariants[c] = Utils.compressRGB(colors, colors);
      }
      short textureCnt = res.readShort();
      mesh.textureVariants = new short[textureCnt][faceCnt];
      for (int t = 0; t < textureCnt; t++)
      {
        for (int f = 0; f < faceCnt; f++)
        {
          mesh.textureVariants[t][f] = res.readShort();
        }
      }
      return;
    }
    Debug.log(1, "!!!!!!ERROR!!!!!! Object has " + vxCnt + " vertices, MAX IS 127 !!!!!.");
    // deliberately abort on oversized mesh data
    int abort = vxCnt / 0;
  }

  /**
   * Builds one WObject2D3D per row of di. Column 0 is the mesh index, 1 to 3 the position, 4 the
   * role and 5 the scale. Column 6 is the color variant, or for role 8 the cvFRAMES value (0
   * becomes 1), with all variants kept. Vertex and face arrays are shared with the mesh, and
   * sortedF starts in file order.
   */
  protected void create2DObjects(int[][] di, Mesh[] meshes)
  {
    final int obsLen = di.length;

    objects[OT_2D] = new WObject[obsLen];

    for (int lidx = 0; lidx < obsLen; ++lidx)
    {
      objects[OT_2D][lidx] = new WObject2D3D(OT_2D);

      WObject2D3D dst = (WObject2D3D) objects[OT_2D][lidx];

      Mesh mesh = meshes[di[lidx][0]];
      dst.vertex = mesh.vxUr;

      dst.pos.x = di[lidx][1];
      dst.pos.y = di[lidx][2];
      dst.pos.z = di[lidx][3];

      dst.scale = di[lidx][5];

      dst.role = (byte) di[lidx][4];
      dst.faces = mesh.faces;

      int faceCnt = dst.faces.length;
      dst.sortedF = new byte[faceCnt];

      for (byte ll = 0; ll < faceCnt; ll++)
        dst.sortedF[ll] = ll;

      dst.faceAvgY = null;

      dst.boundR = mesh.boundR;
      dst.hitBoundR = dst.boundR;

      if (dst.role == 8)
      {
        dst.colorVariants = mesh.colorVariants;
        dst.cvFRAMES = (byte) di[lidx][6];
        if (dst.cvFRAMES == 0)
          dst.cvFRAMES = 1;
      } else
      {
        dst.colorVariant = mesh.colorVariants[di[lidx][6]];
      }
      // Refreshes the busy indicator at most every 80 ms while objects are created.
      updateLoad();
    }
  }

  /**
   * Uses the same layout for columns 0 to 4. Each object takes its bounds, sprite and flip from
   * the mesh and acquires the sprite, so N objects of one mesh acquire that sprite N times.
   */
  public final void createGeObjects(int[][] di, Mesh[] meshes)
  {
    final int obsLen = di.length;

    objects[OT_GE] = new WObject[obsLen];

    for (int lidx = 0; lidx < obsLen; ++lidx)
    {
      objects[OT_GE][lidx] = new WObjectGe();

      WObjectGe dst = (WObjectGe) objects[OT_GE][lidx];

      Mesh mesh = meshes[di[lidx][0]];
      dst.pos.x = di[lidx][1];
      dst.pos.y = di[lidx][2];
      dst.pos.z = di[lidx][3];
      dst.role = (byte) di[lidx][4];
      dst.boundR = mesh.boundR;
      dst.hitBoundR = mesh.hitBoundR;
      dst.skinId = mesh.sprite;
      dst.hFlipped = mesh.hFlipped;
      Sprite.acquire(mesh.sprite);
      updateLoad();
    }
  }

  /**
   * Projects an object for painting, with devy = camF2SCR over its depth scaling its screen
   * position. 3D objects bring each vertex into camera space like computeCamCoords and divide
   * those beyond depth camF2SCR. Each face then gets its average depth, or −camDISTV when any
   * vertex is at or before camF2SCR, and qSortFaces reorders them. 2D objects place each vertex as
   * a scaled offset around the object's camera position, all at the object's depth. result needs
   * one entry per vertex.
   */
  public void computeScreenPos(WObject obj, WPoint[] result)
  {
    int devy;

    devy = M.div(camF2SCR, obj.camPos.y);
    obj.scrPos.x = M.mul(devy, obj.camPos.x);
    obj.scrPos.z = M.mul(devy, obj.camPos.z);

    switch (obj.mainType)
    {
      case OT_3D:
      {
        WObject2D3D o3 = (WObject2D3D) obj;
        int m3 = o3.vertex.length / 3;

        for (int index = 0; index < m3; ++index)
        {
          int vx = o3.vertex[index * 3] + o3.pos.x - camFP.x;
          int vy = o3.vertex[index * 3 + 1] + o3.pos.y - camFP.y;
          int vz = o3.vertex[index * 3 + 2] + o3.pos.z - camFP.z;

          int xtmp = M.mul(vx, cosA) - M.mul(vy, sinA);
          int ytmp = M.mul(vx, sinA) + M.mul(vy, cosA);

          result[index].x = xtmp;
          result[index].y = M.mul(ytmp, cosF) - M.mul(vz, sinF);
          result[index].z = M.mul(ytmp, sinF) + M.mul(vz, cosF);

          if (result[index].y > Game.camF2SCR)
          {
            int dv = M.div(camF2SCR, result[index].y);
            result[index].x = M.mul(dv, result[index].x);
            result[index].z = M.mul(dv, result[index].z);
          }
        }

        byte[] fa;

        for (int f = 0; f < o3.sortedF.length; f++)
        {
          fa = o3.faces[o3.sortedF[f]];
          o3.faceAvgY[f] = 0;

          for (int fj = 0; fj < 3; fj++)
          {
            if (result[fa[fj]].y <= Game.camF2SCR)
            {
              o3.faceAvgY[f] = -Game.camDISTV;
              break;
            }
            o3.faceAvgY[f] += result[fa[fj]].y;
          }
          o3.faceAvgY[f] /= 3;
        }

        o3.qSortFaces(0, o3.faces.length - 1);
      }
      break;

      case OT_2D:
      {
        WObject2D3D o3 = (WObject2D3D) obj;
        int m3 = o3.vertex.length / 3;

        for (int index = 0; index < m3; ++index)
        {
          result[index].x = M.mul(devy, o3.camPos.x + M.mul(o3.vertex[index * 3], o3.scale));
          result[index].z = M.mul(devy, o3.camPos.z + M.mul(o3.vertex[index * 3 + 1], o3.scale));
        }
      }
      break;

      default:
    }
  }

  /**
   * Compares how far the racer and the obstacle lie along the heading of the racer's nearest road
   * point. It is true once the racer is within margin of the obstacle along the road or past it,
   * whatever the sideways gap.
   */
  protected final boolean colTestDTG(Racer rcr, WObject obst, int margin)
  {
    int rp = rcr.nearRPIdx % roadCNT;
    WPoint ndir = roadPoints[rp][2];

    int rpz = M.mul(rcr.pos.x, ndir.x) -
        M.mul(rcr.pos.y, -ndir.y);
    int obz = M.mul(obst.pos.x, ndir.x) -
        M.mul(obst.pos.y, -ndir.y);

    return (obz - margin < rpz);
  }

  /**
   * Radius test on the 3D position difference against the sum of both hitBoundR values.
   */
  protected final boolean colTestBND(WObject o1, WObject o2)
  {
    tmpCOLD.set(o1.pos).sub(o2.pos);
    int rr = o1.hitBoundR + o2.hitBoundR;
    return (M.sqrmag(tmpCOLD.x, tmpCOLD.y, tmpCOLD.z) < M.mul(rr, rr));
  }

  /**
   * Rectangle test in the obstacle's road frame: the racer must be less than length before the
   * obstacle along the road and within halfWidth sideways. When prevRPIdx equals nearRPIdx, the
   * direction is taken from the point before.
   */
  protected final boolean colTestRCT(Racer rcr, WObject obst, int length, int halfWidth)
  {
    int rp = obst.prevRPIdx == obst.nearRPIdx ? obst.prevRPIdx - 1 : obst.prevRPIdx;

    rp %= Game.roadCNT;
    WPoint ndir = roadPoints[rp][2];

    tmpRCT2.set(rcr.pos).sub(obst.pos);
    int along = M.mul(tmpRCT2.x, ndir.x) - M.mul(tmpRCT2.y, -ndir.y);
    int side = M.mul(tmpRCT2.x, -ndir.y) + M.mul(tmpRCT2.y, ndir.x);

    if ((along > -length) && (along < 0))
    {
      if (M.abs(side) < halfWidth)
      {
        return (true);
      }
    }
    return (false);
  }

  /**
   * Applies one obstacle's effect to one racer, with a hit test chosen by role. roleDT rows hold
   * the role parameters: row 4 for RT_JI (margin, added z speed), row 5 for RT_JR (length,
   * half-width, added z speed), row 6 for RT_SR (length, half-width, percent bonus, keep frames),
   * and the obstacle's own role row for lane markers.
   */
  public void checkImpactObstacle(Racer racer, WObject obst)
  {
    switch (obst.role)
    {
      case GameConstants.RT_BONUS:
        if (colTestBND(racer, obst))
        {
          obst.kill();
          if (racer == player)
          {
            dropWarning = false;
            dropBonus = false;
            blink(BL_BONUS);
            tutMsg(TUT_BONUS);
          }
          // Any racer touching a bonus gets one. Only the player resets the drop flags, blinks the
          // slot and sees the tutorial hint.
          racer.bonusRole = availB[M.abs(Utils.randomBits(RANDOM_BITS)) % availB.length];
        }
        break;

      case GameConstants.RT_JI:
        // && binds tighter than ||, so the low-speed exemption applies only to the player.
        // ST_JUMPING or a failed test skips any racer.
        if (racer.role == GameConstants.RT_PLAYER && racer.speed < M.pct(Racer.speeds[Racer.STEPS - 2], Racer.MIN_JUMP_SPEED_PCT) || racer.has(Logic.ST_JUMPING)
            || !colTestDTG(racer, obst, roleDT[4][0]))
        {
          break;
        }
        // ST_JUMPING blocks a second launch until roadCollide lands the racer.
        racer.status |= Logic.ST_JUMPING;
        racer.vndir.z += roleDT[4][1];
        break;

      case GameConstants.RT_JR:
        if (racer.role == GameConstants.RT_PLAYER && racer.speed < M.pct(Racer.speeds[Racer.STEPS - 2], Racer.MIN_JUMP_SPEED_PCT) || racer.has(Logic.ST_JUMPING)
            || !colTestRCT(racer, obst, roleDT[5][0], roleDT[5][1]))
        {
          break;
        }
        racer.status |= Logic.ST_JUMPING;
        racer.vndir.z += roleDT[5][2];
        if (racer == player)
        {
          mJPCounter++;
        }
        break;

      case GameConstants.RT_SR:
        // topSpeed becomes the second-to-last speed step raised by roleDT[6][2] percent, capped at
        // the last default speed. ST_SPEEDUP stops the ramp from triggering again while it lasts.
        if (!racer.has(Logic.ST_SPEEDUP) && colTestRCT(racer, obst, roleDT[6][0], roleDT[6][1]))
        {
          racer.status |= Logic.ST_SPEEDUP;
          int pct = roleDT[6][2] + 100;
          racer.topSpeed = M.pct(Racer.speeds[Racer.STEPS - 2], pct);
          if (racer.topSpeed > Racer.SPEEDS_DEFAULTS[Racer.STEPS - 1])
          {
            racer.topSpeed = Racer.SPEEDS_DEFAULTS[Racer.STEPS - 1];
          }
          racer.speedKeepFrames = roleDT[6][3];
          if (racer == player)
          {
            mSPCounter++;
          }
        }
        break;

      case GameConstants.RT_OBST:
        if (colTestBND(racer, obst))
        {
          racer.impactCommon(Racer.hitPENALTY);
        }
        break;

      case GameConstants.RT_UK:
      case GameConstants.RT_EU:
      case GameConstants.RT_US:
        // Lane markers steer only AI racers. The side is a signed percent of roadWIDTH, and
        // negative values pick the other side. A keep time of 0 or less also copies the new side
        // into prevSide.
        if (racer.role != GameConstants.RT_PLAYER && !racer.has(Logic.ST_SIDE_CHANGE) && colTestDTG(racer, obst, roleDT[obst.role][0]))
        {
          int side = roleDT[obst.role][2];
          racer.prevSide = racer.rideSide;
          racer.rideSide = side < 0 ? -M.pct(roadWIDTH, M.abs(side)) : M.pct(roadWIDTH, side);
          racer.sideKeepFrames = roleDT[obst.role][1];
          if (racer.sideKeepFrames <= 0)
          {
            racer.prevSide = racer.rideSide;
          }
          racer.status |= Logic.ST_SIDE_CHANGE;
        }
        break;

      case GameConstants.RT_MICKEY:
        // Only the player collects these. lastMickeyPos keeps a pickup at the same position from
        // being counted twice.
        if (racer == player && colTestBND(racer, obst) && !lastMickeyPos.is(obst.pos))
        {
          lastMickeyPos.set(obst.pos);
          obst.kill();
          mickeys++;
          blink(BL_MICKEYS);
        }
        break;

      case GameConstants.RT_HIT:
        if (colTestBND(racer, obst))
        {
          racer.impactCommon(Racer.hitPENALTY);
          // Hits taken while invincible do not count toward mHITCounter, which missionCompleted
          // caps for L8_PIRATES2.
          if (racer == player && !player.has(Logic.ST_INVINCIBLE))
          {
            mHITCounter++;
          }
        }
        break;

      default:
        break;
    }
  }

  protected WPoint[] spVx;

  /**
   * Moves wp into camera space: subtracts camFP, rotates around the vertical by the yaw terms,
   * then tilts by the pitch terms. y ends up as depth along the view and z as height.
   */
  public final void computeCamCoords(WPoint wp, WPoint result)
  {
    result.set(wp);
    result.sub(camFP);

    int xtmp = M.mul(result.x, cosA) - M.mul(result.y, sinA);
    int ytmp = M.mul(result.x, sinA) + M.mul(result.y, cosA);
    int ztmp = result.z;

    result.x = xtmp;
    result.y = M.mul(ytmp, cosF) - M.mul(ztmp, sinF);
    result.z = M.mul(ytmp, sinF) + M.mul(ztmp, cosF);

  }

  /**
   * Moves the camera offset toward its target, −camDir × camF2PLR raised by camELEV − cefSpDE, by
   * at most camFollowD per call. It then derives camFP, the view terms and the horizon, and
   * scrolls the background and parallax layers.
   */
  protected final void updateCam()
  {
    boolean turnLeft = false;
    tmpFPV.set(camDir);
    tmpFPV.neg();
    tmpFPV.mul(camF2PLR);
    tmpFPV.add(0, 0, camELEV - cefSpDE);
    // The sign of this cross product tells which way the target has turned from the current
    // offset, and the layers scroll that way.
    if (camFPV.cross(tmpFPV) < 0)
    {
      turnLeft = true;
    }
    tmpFPV.sub(camFPV);
    int dist = M.mag(tmpFPV.x, tmpFPV.y, tmpFPV.z);
    int camFollowD;
    if (itCamFD != null)
    {
      camFollowD = itCamFD.camFollowD;
    } else
    {
      camFollowD = camFOLLOWD;
    }
    int bgIdx = bgSpeeds.length - 1;
    int pxIdx = pxSpeeds.length - 1;
    // When the lag is large, the offset moves exactly camFollowD and the fastest scroll step is
    // used.
    if (dist >= camFollowD)
    {
      tmpFPV.div(dist).mul(camFollowD);
    } else
    {
      // scroll speed follows how far the camera lags behind
      bgIdx = M.mul(M.div(M.fp(bgIdx), camFollowD), dist) >> 16;
      pxIdx = M.mul(M.div(M.fp(pxIdx), camFollowD), dist) >> 16;
    }
    camFPV.add(tmpFPV);
    tmpFPV.set(camFPV);
    camFP.set(camPoint);
    camFP.add(tmpFPV);
    // Adds the extra height camELEVPC, less a quarter of the speed-up drop.
    camFP.z += camELEVPC - (cefSpDE >> 2);
    tmpFPV.neg();
    tmpFPV.normalize();
    camDV.set(tmpFPV);
    // cosF is the horizontal length of the unit view direction, and dividing by it gives the yaw
    // sine and cosine; sinF is minus its z.
    cosF = M.mag(camDV.x, camDV.y);
    sinA = M.div(camDV.x, cosF);
    cosA = M.div(camDV.y, cosF);
    sinF = -camDV.z;
    camHz = M.mul(camHORIZONT, sinF);
    if (dist != 0 && background != null)
    {
      // The position wraps into [0, M.fp(bgW)). Java's % keeps the sign, so a negative result is
      // lifted by one width.
      bgXPos = (turnLeft ? bgXPos - bgSpeeds[bgIdx] : bgXPos + bgSpeeds[bgIdx]) % M.fp(bgW);
      if (bgXPos < 0)
      {
        bgXPos += M.fp(bgW);
      }
    }
    if (dist != 0 && paralax != null)
    {
      pxXPos = (turnLeft ? pxXPos - pxSpeeds[pxIdx] : pxXPos + pxSpeeds[pxIdx]) % M.fp(pxW);
      if (pxXPos < 0)
      {
        pxXPos += M.fp(pxW);
      }
    }
  }

  /**
   * While player.has(ST_SPEEDUP) the camera is pushed back along dir by cefSpDR and lowered through
   * cefSpDE, each growing one step per call. Growth stops only once a value has reached its max,
   * so it can overshoot: cefSpDR passes 0x20000 at step 21 and ends at 137613. camDir is negated
   * only to offset camPoint and is then restored to dir.
   */
  protected final void setCam(WPoint pos, WPoint dir)
  {
    camPoint.set(pos);
    camDir.set(dir);
    if (player.has(Logic.ST_SPEEDUP))
    {
      if (cefSpDR < CEF_SP_DRMAX)
      {
        cefSpDR += CEF_SP_DR;
      }
      if (cefSpDE < CEF_SP_DEMAX)
      {
        cefSpDE += CEF_SP_DE;
      }
      camDir.neg();
      camPoint.addMul(camDir, cefSpDR);
      camDir.set(dir);
    } else
    {
      // After the speed-up ends, both effects shrink by one step per call, and the push-back is
      // applied only while cefSpDR is still positive after the step.
      if (cefSpDR > 0)
      {
        cefSpDR -= CEF_SP_DR;
        if (cefSpDR < 0)
        {
          cefSpDR = 0;
        } else
        {
          camDir.neg();
          camPoint.addMul(camDir, cefSpDR);
          camDir.set(dir);
        }
      }
      if (cefSpDE > 0)
      {
        cefSpDE -= CEF_SP_DE;
        if (cefSpDE < 0)
        {
          cefSpDE = 0;
        }
      }
    }
    updateCam();
  }

  /**
   * Stores the cosine between the camera's horizontal view and the racer's heading (divided by
   * cosF because camDV has a z part), and whether the racer faces left as the camera sees it.
   */
  public final void setCamAngle(Racer rcr)
  {
    tmpCAG.set(rcr.vndir);
    rcr.camAngleCos = M.mul(camDV.x, tmpCAG.x) + M.mul(camDV.y, tmpCAG.y);
    rcr.camAngleCos = M.div(rcr.camAngleCos, cosF);
    rcr.facingLeft = camDV.cross(tmpCAG) >= 0;
  }

  protected void draw()
  {
  }

  /**
   * Horizontal dot product of (wp - camFP) with (dirX, dirY): how far wp lies from the camera along
   * that direction.
   */
  public final int getDirY(WPoint wp, int dirX, int dirY)
  {
    int v1x = wp.x - camFP.x,
        v1y = wp.y - camFP.y;

    return (
        M.mul(v1x, dirX)
        + M.mul(v1y, dirY));
  }

  public void enterNotify()
  {
    Debug.log(8, "enterNotify");
    quitStatus = 0;
  }

  /**
   * Starts collision frames for each racer unless it has ST_INVINCIBLE or ST_COL_RACER, so a
   * running collision is not restarted.
   */
  public final void impactRacers(Racer ar1, Racer ar2)
  {
    if (!ar1.has(Logic.ST_INVINCIBLE) &&
        (!ar1.has(Logic.ST_COL_RACER)))
    {

      ar1.cfSet = ar1.collisionFrames = Racer.rcrROTFRAMES;
      ar1.status |= Logic.ST_COL_RACER;
    }

    if (!ar2.has(Logic.ST_INVINCIBLE) &&
        (!ar2.has(Logic.ST_COL_RACER)))
    {

      ar2.cfSet = ar2.collisionFrames = Racer.rcrROTFRAMES;
      ar2.status |= Logic.ST_COL_RACER;
    }
  }

  /**
   * Starts the camera at the offset updateCam aims for with no speed effect, so the first frame
   * starts at rest.
   */
  public final void initCam(Racer player)
  {
    camFPV.set(player.dir);
    camFPV.neg();
    camFPV.mul(camF2PLR);
    camFPV.add(0, 0, camELEV);
  }

  /**
   * Puts rcr at the center of road point nearRPIdx, heading along the road, with no pit fall
   * pending and prev, near and next indices consecutive. It reads the road through Game.instance.
   */
  protected static void resetRacer(Racer rcr, int nearRPIdx, int status, int speed)
  {
    int rp = nearRPIdx % roadCNT;
    rcr.pos.set(Game.instance.roadPoints[rp][0]);
    rcr.dir.set(Game.instance.roadPoints[rp][2]);
    rcr.vndir.set(Game.instance.roadPoints[rp][2]);
    rcr.pitFallIdx = -1;
    rcr.status = status;
    rcr.nearRPIdx = nearRPIdx;
    rcr.prevRPIdx = nearRPIdx;
    rcr.nextRPIdx = nearRPIdx + 1;
    rcr.speed = speed;
  }

  /**
   * Keeps a racer on the road. It measures its along and sideways offset from the prev road point,
   * pushes it back inside the side limit, sets its height from the road slope, and handles falling
   * into and respawning from chasms.
   */
  public final void roadCollide(Racer rcr)
  {
    int rp = rcr.prevRPIdx % roadCNT;
    WPoint ndir = roadPoints[rp][2];
    tmpDIST.set(rcr.pos).sub(roadPoints[rp][0]);
    int along = M.mul(tmpDIST.x, ndir.x) - M.mul(tmpDIST.y, -ndir.y);
    int side = M.mul(tmpDIST.x, -ndir.y) + M.mul(tmpDIST.y, ndir.x);
    // distPX keeps the along distance as it was before any bounce.
    rcr.distPX = along;
    // Past roadRW, the racer is put back at roadBF from the center on its own side, and its along
    // distance is recomputed from the ratio of roadBF to the sideways offset.
    if (M.abs(side) > roadRW)
    {
      int bounce = GameCommon.roadBF;
      along += along - M.mul(M.div(bounce, M.abs(side)), along);
      if (side < 0)
      {
        bounce = -bounce;
      }
      tmpDIST.x = M.mul(along, ndir.x) - M.mul(bounce, ndir.y);
      tmpDIST.y = M.mul(along, ndir.y) + M.mul(bounce, ndir.x);
      // At full steering with status bit 1 clear, this counts as a hit and sets mHitFence for the
      // player, which fails the L1_FANTASY1 mission. Otherwise the racer is turned back along the
      // road, keeping the vertical part of its heading.
      if (rcr.maxSteering && (rcr.status & 1) == 0)
      {
        rcr.impactCommon(Racer.hitPENALTY);
        if (!mHitFence && rcr == player)
        {
          mHitFence = true;
        }
      } else
      {
        int z = rcr.dir.z;
        rcr.dir.set(roadPoints[rcr.nearRPIdx % roadCNT][2]);
        rcr.dir.z = z;
        rcr.dir.normalize();
        rcr.vndir.set(rcr.dir);
      }
    }
    // Road height under the racer: the prev point's height plus the heading's z times the along
    // distance.
    int groundZ = M.mul(ndir.z, along) + roadPoints[rp][0].z;
    tmpDIST.add(roadPoints[rp][0]);
    rcr.pos.set(tmpDIST);
    // Landing checks run only at or below ground height plus WORLD_GRAVITY_Z.
    if (rcr.pos.z <= Game.WORLD_GRAVITY_Z + groundZ)
    {
      if (rcr.pitFallIdx > 0)
      {
        // A falling racer respawns one point past the chasm end once it reaches that index or
        // sinks CHASM_DEPTH below the ground.
        if (rcr.nearRPIdx >= rcr.pitFallIdx || rcr.pos.z < groundZ - CHASM_DEPTH)
        {
          rcr.pitFallIdx++;
          if (rcr == player)
          {
            // Opponents are moved before the player is reset because their offset uses
            // player.nearRPIdx from before the fall. Each keeps its road gap: a player at 40
            // respawning at 51 moves an opponent at 43 to 54, capped at lastRPIdx.
            for (int o = 0; o < opponents.length; o++)
            {
              Racer opp = opponents[o];
              if (opp.roadStatus <= 8 && opp.roadStatus >= 2 && opp.distToPlayer >= 0)
              {
                int idx = player.pitFallIdx + (opp.nearRPIdx - player.nearRPIdx);
                if (idx > lastRPIdx)
                {
                  idx = lastRPIdx;
                }
                resetRacer(opp, idx, opp.status & ~Logic.ST_JUMPING, opp.speed);
              }
            }
          }
          rcr.impactCommon(Racer.hitPENALTY);
          resetRacer(rcr, rcr.pitFallIdx, rcr.status & ~Logic.ST_JUMPING, 0);
          if (rcr == player)
          {
            initCam(player);
            setCam(player.pos, player.dir);
          }
        }
      } else if (itFits(itChasm, rcr.nearRPIdx) && itChasm.endIdx < Integer.MAX_VALUE)
      {
        if (rcr == player)
        {
          infPitFall = true;
        }
        // Entering a chasm that has an end sets the respawn index to that end. A grounded racer
        // starts falling with a vertical speed of −WORLD_GRAVITY_Z.
        rcr.pitFallIdx = itChasm.endIdx;
        if (!rcr.has(Logic.ST_JUMPING))
        {
          rcr.status |= Logic.ST_JUMPING;
          rcr.vndir.z = -Game.WORLD_GRAVITY_Z;
        }
      } else
      {
        // On solid road the racer is set onto the ground, and its jump ends.
        rcr.pos.z = groundZ;
        rcr.status &= ~Logic.ST_JUMPING;
      }
    }
  }

  protected boolean canPause()
  {
    return true;
  }

  public final static int TS_LOCKED = 0;
  public final static int TS_UNLOCKED = TS_LOCKED + 1;
  public final static int TS_UNFINISHED = TS_UNLOCKED + 1;
  public final static int TS_FINISHED = TS_UNFINISHED + 1;

  public static int[][] statsGame;

  public static int[] bestTimes;

  public static int prevBestTime;

  public static int[] bestTimesOriginal;

  public static boolean[] statsTut;
  public static boolean[] statsAch;
  public static boolean[] statsAchPwrUsed;
  public static boolean[] statsAchCharWon;

  /**
   * Pauses and clears all input so no key stays held after hiding; nothing happens when
   * PlatformMIDlet.is_jifei is set.
   */
  protected void hideNotify()
  {
    if (!PlatformMIDlet.is_jifei)
    {
      paused = true;
      keyLast = 0;
      keyCode = 0;
      keyStates = 0;
    }
  }

  /**
   * Clears input, resumes and calls initSound, under the same is_jifei condition.
   */
  protected void showNotify()
  {
    if (!PlatformMIDlet.is_jifei)
    {
      keyLast = 0;
      keyCode = 0;
      keyStates = 0;
      paused = false;
      initSound();
    }
  }

  /**
   * Inclusive range test on absolute road indices; a null interval never matches.
   */
  final boolean itFits(Interval it, int rpIdx)
  {
    return (it != null) && (it.startIdx <= rpIdx) && (rpIdx <= it.endIdx);
  }

  protected void initSound()
  {
  }

  /**
   * Stores the raw code, then either sets the mapped bit or pauses. The left soft key and the
   * clear key pause only when canPause() returns true; otherwise they go through mapKey like any
   * other key.
   */
  public void keyPressed(int keyCode)
  {
    if (!keyBlock)
    {
      GameCommon.keyCode = keyCode;
      if (keyCode != Platform.KEY_LEFT_SOFT && keyCode != Platform.KEY_CLEAR || !canPause())
      {
        keyLast = mapKey(keyCode);
        keyStates |= keyLast;
      } else
      {
        Debug.log(8, "paused");
        paused = true;
        keyStates = 0;
        keyLast = 0;
      }
    }
  }

  public void keyReleased(int key)
  {
    keyCode = 0;
    if (!keyBlock)
    {
      int mapped = mapKey(key);
      keyStates &= ~mapped;
    }
  }

  /**
   * Number-pad keys and arrow or center keys map to the same flags. Any other key, including the
   * soft keys, gives 0, so nothing here produces KEY_RSK, KEY_LSK, KEY_STAR or KEY_0.
   */
  protected int mapKey(int key)
  {
    int mapped;
    switch (key)
    {
      case Platform.KEY_NUM2:
      case Platform.KEY_UP_ARROW:
        mapped = KEY_UP;
        break;
      case Platform.KEY_NUM4:
      case Platform.KEY_LEFT_ARROW:
        mapped = KEY_LEFT;
        break;
      case Platform.KEY_NUM5:
      case Platform.KEY_CENTER_SOFT:
        mapped = KEY_FIRE;
        break;
      case Platform.KEY_NUM6:
      case Platform.KEY_RIGHT_ARROW:
        mapped = KEY_RIGHT;
        break;
      case Platform.KEY_NUM8:
      case Platform.KEY_DOWN_ARROW:
        mapped = KEY_DOWN;
        break;
      case Platform.KEY_POUND:
        mapped = KEY_POUND;
        break;
      default:
        mapped = 0;
        break;
    }
    return mapped;
  }

  public void leaveNotify()
  {
    Debug.log(8, "leaveNotify");
  }

  protected void loadLevel(PlatformResource res)
  {
  }

  /**
   * Calls Main.showBusy at most once every 80 ms, measured from lastTimeUpd.
   */
  public final void updateLoad()
  {
    long now = System.currentTimeMillis();

    if ((now - lastTimeUpd) > 80)
    {
      lastTimeUpd = now;
      Main.showBusy();
    }
  }

  /**
   * Mission test for each level, from the counters gathered during the race. missionTodoCount is a
   * minimum for the counting missions and a maximum for L8_PIRATES2; any other level gives false.
   */
  protected boolean missionCompleted()
  {
    boolean r = false;
    switch (level)
    {
      case L1_FANTASY1:
        r = !mHitFence;
        break;

      case L2_BIGTM1:
        r = mSPCounter >= missionTodoCount;
        break;

      case L3_SPACE1:
        r = mJPCounter >= missionTodoCount;
        break;
      case L4_PIRATES1:
        r = (!mUsedNitro && infPlayerWon);
        break;

      case L5_FANTASY2:
        r = mPWCounter >= missionTodoCount;
        break;

      case L6_SPACE2:
        r = mUFOCounter >= missionTodoCount;
        break;

      case L7_BIGTM2:
        r = mWonLaps;
        break;

      case L8_PIRATES2:
        r = (mHITCounter <= missionTodoCount);

        break;
    }
    return (r);
  }

  public void loadLevel()
  {
  }

  public void pathEnded(Sprite sprite, int i, int j)
  {
  }

  public void processCheat(int i)
  {
  }

  /**
   * Fills the sky above and the ground below the horizon, then tiles the background along it with
   * its bottom on the horizon, starting one width left of the scroll position so no gap opens at
   * the left. Example: bgW 200, x 50 and deskW 480 give copies at −150, 50, 250 and 450.
   */
  public final void paintBackground()
  {
    int horizon = CAMY(camHz) + bgYFix[Main.levelSequence[level]];

    g.setColor(skyColor);
    g.fillRect(0, 0, deskW, horizon);
    g.setColor(groundColor);
    g.fillRect(0, horizon, deskW, deskH - horizon);
    if (background != null)
    {
      int x = bgXPos >> 16;
      if ((x) > 0)
      {
        g.drawImage(background, x - bgW, horizon, Graphics.BOTTOM | Graphics.LEFT);
      }
      while (x < deskW)
      {
        g.drawImage(background, x, horizon, Graphics.BOTTOM | Graphics.LEFT);
        x += bgW;
      }
      g.setColor(groundColor);
    }
  }

  /**
   * Tiles the parallax layer the same way, on its own per-level horizon; nothing is drawn while
   * paralax is null.
   */
  public final void paintParalax()
  {
    if (paralax != null)
    {
      int horizon = CAMY(camHz) + pxYFix[Main.levelSequence[level]];
      int x = pxXPos >> 16;
      if (x > 0)
      {
        g.drawImage(paralax, x - pxW, horizon, Graphics.BOTTOM | Graphics.LEFT);
      }
      while (x < deskW)
      {
        g.drawImage(paralax, x, horizon, Graphics.BOTTOM | Graphics.LEFT);
        x += pxW;
      }
    }
  }

  /**
   * Result screen: race position, best and current time, collected count against the level total
   * and, outside quick play, the mission result. tongjitime2 counts calls; after 22 calls, tongjib
   * is set and image 2 or 3 is drawn, depending on whether racePos is 0.
   */
  final protected void paintStats()
  {
    tongjitime2++;

    int w2 = deskW >> 1;

    g.setClip(0, 0, deskW, deskH);

    g.drawImage(Main.imgtongji[0], 30, 45, 0);
    g.drawImage(Main.imgtongji[1], (deskW / 2), 25,
                Graphics.TOP | Graphics.HCENTER);

    // The wrapped level texts are built on the first call and kept in stxt1 and stxt2.
    if (stxt1 == null)
    {
      stxt1 = GForm.processText(Main.TXT[5][level], deskW, 1);
      stxt2 = GForm.processText(Main.TXT[6][level], deskW, 1);
    }

    int py = 5 + 76;

    Utils.drawTileImage(imgRacePos,
                        w2 - ((imgRacePos.getWidth() / IMG_RACEPOS_CNT) >> 1), py - imgRacePos.getHeight() + 10,
                        IMG_RACEPOS_CNT, 1, player.racePos, 0);

    if (Fonts.getStringWidth(1, Main.TXT[7][2] +
                             " " +
                             getElapsedTimeString(prevBestTime)) > deskW - 10)
      py += Fonts.getFontHeight(1);
    py += 30;

    {
      Fonts.drawGraphicString(1, getElapsedTimeString(prevBestTime),
                              305, 130, Graphics.TOP | Graphics.RIGHT);
    }
    py += Fonts.getFontHeight(1);

    {
      Fonts.drawGraphicString(1, getElapsedTimeString(raceFrames),
                              305, 165, Graphics.TOP | Graphics.RIGHT);
    }
    py += Fonts.getFontHeight(1);

    if (Fonts.getStringWidth(1,
                             Main.TXT[7][4] +
                             mickeys +
                             " " +
                             Main.TXT[7][5] +
                             " " +
                             Main.mickeysTotalCounts[level]) > deskW - 10)
      py += Fonts.getFontHeight(1);

    {
      Fonts.drawGraphicString(1, mickeys +
                              " " +
                              Main.TXT[7][5] +
                              " " +
                              Main.mickeysTotalCounts[level],
                              300, 200, Graphics.TOP | Graphics.RIGHT);
    }
    py += Fonts.getFontHeight(1);

    if (!isQuickPlay)
    {
      // Chooses text TXT[7][7] or TXT[7][8] by the mission outcome.
      int mTS = missionCompleted() ? 7 : 8;

      if (Fonts.getStringWidth(1,
                               Main.TXT[7][6] + Main.TXT[7][mTS]) > deskW - 10)
        py += Fonts.getFontHeight(1);

      {
        Fonts.drawGraphicString(1, Main.TXT[7][mTS], 310, 235, Graphics.TOP | Graphics.RIGHT);
      }
      py += Fonts.getFontHeight(1);
    }

    if (tongjitime2 > 22)
    {
      tongjib = true;
      if (player.racePos == 0)
      {
        g.drawImage(Main.imgtongji[2], 300, 75, 0);
      } else
      {
        g.drawImage(Main.imgtongji[3], 300, 75, 0);
      }
    }
  }

  protected final void paintMickeys()
  {
    g.setClip(0, 0, deskW, deskH);
    g.drawImage(imgMickeys, 140, 10, Graphics.TOP | Graphics.LEFT);
    Utils.drawTileImage(imgMickeysDigits, 140 + 45, 40, IMG_DIGITS_CNT, 1, mickeys, 0);
  }

  protected final void paintRacePosition()
  {
    g.setClip(0, 0, deskW, deskH);
    {
      Utils.drawTileImage(imgRacePos, 415, 45, IMG_RACEPOS_CNT, 1, player.racePos, 0);
      g.drawImage(Main.imgSix, 440, 60, 0);
    }
  }

  /**
   * Draws the packed digits of elapsedTime as minute tens, minute units, separator, second tens
   * and second units. The >>= steps consume elapsedTime and leave it shifted right by 12, so
   * getElapsedTime must set it again before the next call.
   */
  protected final void paintTime()
  {
    g.setClip(0, 0, deskW, deskH);
    g.drawImage(imgshijian, 5, 10, 0);
    Utils.drawTileImage(imgDigits, 35 + 10, 10 + 11, IMG_DIGITS_CNT, 1,
                        elapsedTime & 0x0f, 0);
    Utils.drawTileImage(imgDigits, 35 + 10 + imgDigitsDW, 10 + 11,
                        IMG_DIGITS_CNT, 1, (elapsedTime >>= 4) & 0x0f, 0);
    Utils.drawTileImage(imgDigits, 35 + 10 + (imgDigitsDW << 1), 10 + 11,
                        IMG_DIGITS_CNT, 1, IMG_DIGITS_SEMICOLON, 0);
    Utils.drawTileImage(imgDigits, 35 + 10 + imgDigitsDW * 3, 10 + 11,
                        IMG_DIGITS_CNT, 1, (elapsedTime >>= 4) & 0x0f, 0);
    Utils.drawTileImage(imgDigits, 35 + 10 + imgDigitsDW * 4, 10 + 11,
                        IMG_DIGITS_CNT, 1, (elapsedTime >>= 4) & 0x0f, 0);
  }

  protected final void paintSoftKey()
  {
    if (!finito)
    {
      PlatformImage img = GMain.imageCache[2];
      g.drawImage(img, 0, deskH, Graphics.LEFT | Graphics.BOTTOM);
    } else
    {
      Fonts.drawGraphicString(1, Main.TXT[0][18], 0, deskH, Graphics.LEFT | Graphics.BOTTOM);
    }
  }

  /**
   * Goes through keyReleased, so while keyBlock is set the direction bits stay set.
   */
  public void releaseDirKeys()
  {
    keyReleased(Platform.KEY_RIGHT_ARROW);
    keyReleased(Platform.KEY_LEFT_ARROW);
    keyReleased(Platform.KEY_UP_ARROW);
    keyReleased(Platform.KEY_DOWN_ARROW);
  }

  protected void steerAI(Racer rcr)
  {
    steerCollision(rcr);
  }

  protected void steerCollision(Racer rcr)
  {
    int aim = rcr.nextRPIdx + rcr.rcrAIMPOINT;
    int z = rcr.vndir.z;
    // Speed eases toward topSpeed, up by spACCEL per call and down by twice that, and never
    // crosses it.
    if (rcr.speed < rcr.topSpeed)
    {
      rcr.speed += rcr.spACCEL;
      if (rcr.speed > rcr.topSpeed)
      {
        rcr.speed = rcr.topSpeed;
      }
    } else if (rcr.speed > rcr.topSpeed)
    {
      rcr.speed -= rcr.spACCEL << 1;
      if (rcr.speed < rcr.topSpeed)
      {
        rcr.speed = rcr.topSpeed;
      }
    }
    // Aims rcrAIMPOINT points past the next point, capped at lastRPIdx: next 98 plus 5 with
    // lastRPIdx 100 aims at 100, reduced modulo roadCNT.
    int aimIdx = (aim > lastRPIdx ? lastRPIdx : aim) % Game.roadCNT;
    stAIP.set(roadPoints[aimIdx][0]);
    // rideSide moves the aim sideways along the road's horizontal perpendicular by |rideSide|,
    // using (y, −x) for positive and (−y, x) for negative.
    if (rcr.rideSide > 0)
    {
      stPPP.set(roadPoints[aimIdx][2].y, -roadPoints[aimIdx][2].x, 0);
      stAIP.addMul(stPPP, rcr.rideSide);
    } else if (rcr.rideSide < 0)
    {
      stPPP.set(-roadPoints[aimIdx][2].y, roadPoints[aimIdx][2].x, 0);
      stAIP.addMul(stPPP, -rcr.rideSide);
    }
    // Only the horizontal heading is replaced; the stored vertical speed is put back.
    rcr.vndir.set(stAIP).sub(rcr.pos).normalizeXY();
    rcr.vndir.z = z;
  }

  protected void steerHuman(Racer rcr)
  {
    // Braking works only on the ground. Down cuts speed by 2 × spACCEL per frame, but not below
    // rMINSPEEDPCT percent of the second-to-last speed step.
    if (!rcr.has(Logic.ST_JUMPING) && (Game.keyStates & KEY_DOWN) != 0)
    {
      rcr.speed -= rcr.spACCEL << 1;
      int minSpeed = M.pct(Racer.speeds[Racer.STEPS - 2], Racer.rMINSPEEDPCT);
      if (rcr.speed <= minSpeed)
      {
        rcr.speed = minSpeed;
      }
    } else
    {
      player.gasPush = (Game.keyStates & KEY_UP) != 0;
      // Holding up uses one unit per frame whenever the racer is not boosting, colliding or
      // jumping and a unit is left. Each use marks the boost hint as seen and sets mUsedNitro,
      // which fails the L4_PIRATES1 mission.
      if (player.gasPush && (Game.keyStates & KEY_UP) != 0 && !rcr.has(Logic.ST_BOOSTING) && !rcr.has(Logic.STM_COLLISION) && !rcr.has(Logic.ST_JUMPING)
          && Main.danqinum > 0)
      {
        Main.danqinum--;
        statsTut[TUT_BOOST] = true;
        tutCancelMsg(TUT_BOOST);
        player.useBoost();
        mUsedNitro = true;
      }
      if (rcr.speed < rcr.topSpeed)
      {
        rcr.speed += rcr.spACCEL;
        if (rcr.speed > rcr.topSpeed)
        {
          rcr.speed = rcr.topSpeed;
        }
      } else if (rcr.speed > rcr.topSpeed)
      {
        rcr.speed -= rcr.spACCEL;
        if (rcr.speed < rcr.topSpeed)
        {
          rcr.speed = rcr.topSpeed;
        }
      }
    }
    rcr.turnBack = false;
    // steerIdx moves one step per frame, up to ±(STEER_STEPS_CNT − 1), and picks the per-speed
    // increment. Pressing against the current side sets sharpSteering, which then uses
    // STEER_CSTEPS until no direction is held; steer is clamped to ±STEER_MAX.
    if ((Game.keyStates & KEY_LEFT) != 0)
    {
      if (rcr.steerIdx > 0)
      {
        rcr.sharpSteering = true;
      }
      rcr.steerIdx--;
      if (rcr.steerIdx <= -Racer.STEER_STEPS_CNT)
      {
        rcr.steerIdx = -(Racer.STEER_STEPS_CNT - 1);
      }
      if (!rcr.sharpSteering)
      {
        rcr.steer -= Racer.STEER_STEPS[rcr.spIDX][M.abs(rcr.steerIdx)];
      } else
      {
        rcr.steer -= Racer.STEER_CSTEPS[rcr.spIDX][M.abs(rcr.steerIdx)];
      }
      if (rcr.steer < -Racer.STEER_MAX)
      {
        rcr.steer = -Racer.STEER_MAX;
      }
    } else if ((Game.keyStates & KEY_RIGHT) != 0)
    {
      if (rcr.steerIdx < 0)
      {
        rcr.sharpSteering = true;
      }
      rcr.steerIdx++;
      if (rcr.steerIdx >= Racer.STEER_STEPS_CNT)
      {
        rcr.steerIdx = Racer.STEER_STEPS_CNT - 1;
      }
      if (!rcr.sharpSteering)
      {
        rcr.steer += Racer.STEER_STEPS[rcr.spIDX][M.abs(rcr.steerIdx)];
      } else
      {
        rcr.steer += Racer.STEER_CSTEPS[rcr.spIDX][M.abs(rcr.steerIdx)];
      }
      if (rcr.steer > Racer.STEER_MAX)
      {
        rcr.steer = Racer.STEER_MAX;
      }
    } else
    {
      // With no direction held, steerIdx and steer move back toward 0 by one step per frame, steer
      // through STEER_WTSTEPS, and stop at 0 rather than crossing it.
      rcr.sharpSteering = false;
      rcr.turnBack = true;
      if (rcr.steerIdx != 0)
      {
        if (rcr.steerIdx > 0)
        {
          rcr.steerIdx--;
        } else
        {
          rcr.steerIdx++;
        }
      }
      if (rcr.steer != 0)
      {
        if (rcr.steer > 0)
        {
          rcr.steer -= Racer.STEER_WTSTEPS[rcr.spIDX][M.abs(rcr.steerIdx)];
          if (rcr.steer < 0)
          {
            rcr.steer = 0;
          }
        } else
        {
          rcr.steer += Racer.STEER_WTSTEPS[rcr.spIDX][M.abs(rcr.steerIdx)];
          if (rcr.steer > 0)
          {
            rcr.steer = 0;
          }
        }
      }
    }
    // steer turns vndir by adding a horizontal perpendicular scaled by |steer| and then
    // renormalizing; negative steer turns left.
    if (rcr.speed != 0 && rcr.steer != 0)
    {
      if (rcr.steer < 0)
      {
        tmpSteer.set(-rcr.vndir.y, rcr.vndir.x, 0).mul(-rcr.steer);
      } else
      {
        tmpSteer.set(rcr.vndir.y, -rcr.vndir.x, 0).mul(rcr.steer);
      }
      rcr.vndir.add(tmpSteer).normalizeXY();
    }
  }

  protected final void tutCancelMsg()
  {
    tutMsg = null;
    tutMsgId = -1;
  }

  protected final boolean tutCancelMsg(int id)
  {
    boolean cancelled;
    if (tutMsg != null && tutMsgId == id)
    {
      tutMsg = null;
      tutMsgId = -1;
      cancelled = true;
    } else
    {
      cancelled = false;
    }
    return cancelled;
  }

  /**
   * Each hint shows at most once: statsTut marks it as seen when it first shows, and a seen hint
   * is ignored after that.
   */
  protected final void tutMsg(int tutMsgId)
  {
    if (!statsTut[tutMsgId])
    {
      this.tutMsgId = tutMsgId;
      statsTut[tutMsgId] = true;
      tutMsg = GForm.processText(Main.TXT[17][tutMsgId], deskW - 30, 1);
    }
  }

  public void paint()
  {
    draw();
  }

  /**
   * Starts a 7-frame blink. On its next seven calls blinkPaint returns false, true, false, true,
   * false, true, false (6 frames left down to 0), and true after that.
   */
  protected final void blink(int id)
  {
    blinkFrames[id] = 7;
  }

  protected final boolean blinkPaint(int id)
  {
    boolean b = true;
    if (blinkFrames[id] > 0)
    {
      --blinkFrames[id];
      b = ((blinkFrames[id] % 2) == 1);
    }

    return (b);
  }

  /**
   * Runs one frame. update always runs; when not paused, the queued sound plays, the screen
   * redraws and the thread sleeps for the rest of the 71 ms budget. A frame that took 30 ms sleeps
   * 41 ms, and one that took 80 ms sleeps MIN_SLEEP. Returns true once quitStatus is non-zero.
   */
  public boolean evolve()
  {
    int startTime = clock();

    boolean qQuit = false;
    update();
    if (!paused)
    {
      updateSound();
      Platform.redraw();

      // startTime is reused to hold the time left in the budget.
      if ((startTime = MIN_ELAPSED_TIME - (clock() - startTime)) > 0)
      {
        Platform.sleep(Math.min(MIN_ELAPSED_TIME, startTime));
      } else
      {
        Platform.sleep(MIN_SLEEP);
      }
    }

    if (quitStatus != 0)
    {
      qQuit = true;
    }
    return qQuit;
  }

  /**
   * Per-frame game logic supplied by the subclass; evolve calls it even while paused.
   */
  public abstract void update();

}
