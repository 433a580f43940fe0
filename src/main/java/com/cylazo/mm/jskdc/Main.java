/*
 * Runs the menu side of a game with maps and characters. It builds the GForm screens (main menu,
 * map and character pickers, difficulty choice, options, rewards, about, help, achievements,
 * in-game menu) and draws the active one every frame, loading images lazily into fields.
 * actionPerformed is the one listener that moves between forms, starts races through enterGame and
 * returns through leaveGame. Touches on the map and character screens go to the two DraggedImage
 * strips in dragged; pointerPressed and pointerReleased return -6 to trigger the current selection
 * and -7 to go back. Unlock arrays go to the "jskdc" store through datasave/dataload, and other
 * saved data through readRms/writeRms in matching order.
 */
package com.cylazo.mm.jskdc;

import android.content.SharedPreferences;

import cn.cmgame.billing.api.GameInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.meteoroid.core.DeviceManager;

public class Main extends GMain {
	public static final int ABOUT_SPR_LEFT = 190;
	public static final int ABOUT_SPR_TOP = -30;
	public static final int ACHIEV_SPR_LEFT = 270;
	public static final int ACHIEV_SPR_TOP = 110;
	/**
	 * processCheat compares the cheat sum against this value; a match flips quickselect_hack,
	 * which makes the difficulty buttons in quick play open quickStartForm instead of picking a
	 * random completed level.
	 */
	public static final int CHEAT_ENABLE_LEVELS = 10280;
	public static final int CHEAT_GAME_WIN = 10064;
	public static final int UNDEF = 0;
	/**
	 * States of the branding sequence that updateLoad steps through while runCmd is 1. INITIAL
	 * goes straight to SPLASH. LOGO waits BRANDING_LOGO_TIME and then loads the splash image.
	 * SPLASH ends loading once BRANDING_SPLASH_TIME has passed. Both times are compared against
	 * differences of Platform.clock() readings.
	 */
	private static final int BRANDING_INITIAL = 0;
	private static final int BRANDING_SPLASH = 2;
	private static final int BRANDING_LOGO = 1;
	private static final int BRANDING_SPLASH_TIME = 1000;
	private static final int BRANDING_LOGO_TIME = 1000;
	/**
	 * Starts at 0, which is BRANDING_INITIAL, so the first updateLoad call with runCmd 1 switches
	 * to the splash state and restarts the timer.
	 */
	private int brandingState;
	/**
	 * Number of pixel rows drawGauge fills; the black frame around them is two rows taller.
	 */
	public static final int CONSOLE_GAUGE_H = 3;
	public static final int HELP_SPR_LEFT = 110;
	public static final int HELP_SPR_TOP = 110;
	/**
	 * Fill colour used when menuBg is not loaded, and the first fill in drawBusy before the
	 * background image is drawn over it.
	 */
	public static final int MENU_BACKGROUND_COLOR = 6830531;
	public static final int MM_ABOUT = 4;
	public static final int MM_ACHV = 2;
	public static final int MM_HELP = 3;
	public static final int MM_MENU_LEN = 6;
	public static final int MM_OPTS = 1;
	public static final int MM_QUIT = 5;
	public static final int MM_START = 0;
	public static final int MM_TITLEFT = 180;
	public static final int MM_TITTOP = 0;
	public static final int PROFILE_COUNT = 3;
	public static final int PROGRESS_MAX = 20;
	/**
	 * Clock reading taken when the current branding phase began; updateLoad subtracts it from
	 * Platform.clock() to get the elapsed time.
	 */
	private int loadTime;
	private static PlatformImage imgup;
	private static PlatformImage imgdown;
	private Item demoContinueCmd;
	private Item moreGamesContinueCmd;
	private Item demoContinueNoBackCmd;
	private Item welcomeExitCmd;
	public static Item restartCmd;
	public static Item yesQuitGameCmd;
	private Item yesExitGameCmd;
	private Item yesRestartCmd;
	private Item yesMainMenuCmd;
	private Item quickPlayCmd;
	private Item optionsCmd;
	private Item achievementsCmd;
	private Item helpCmd;
	private Item itmAboutMenu;
	private Item itmAbout;
	private Item itmTermsOfUse;
	private Item exitCmd;
	private Item optionsCmdGM;
	public static Item helpCmdGM;
	private Item continueUpgradeCmd;
	private boolean optionsChanged;
	private GForm optionsMenuMain;
	private GForm optionsMenuGame;
	private Item termsContinueCmd;
	private Item optResetGame;
	private Item optResetGameYes;
	private Item optDoneCmd;
	private Item backMainMenuCmd;
	private Item backGameMenuCmd;
	private Item geToMainMenu;
	private Item nextMainMenuCmd;
	private Item difficultyCmd;
	private Item selectLocationCmd;
	/**
	 * Map pictures handed to dragged[0]. They are loaded once by refreshMapForm and kept
	 * afterwards.
	 */
	Image[] imgmap;
	/**
	 * Character pictures handed to dragged[1]. They are loaded once by refreshCharForm.
	 */
	Image[] imgrole;
	/**
	 * Index returned by the character strip when a touch is released; -1 means the release did not
	 * land on a picture.
	 */
	public static int roleid = 0;
	/**
	 * Index returned by the map strip when a touch is released; pointerReleased accepts it only
	 * when it is above -1 and mapsuo for it is 1. The back zone on the map screen resets it to 0.
	 */
	public static int mapid = 0;
	private Item startNormalCmd;
	private Item startMediumCmd;
	private Item startHardCmd;
	private Item startMapCmd;
	public static Item resumeGameCmd;
	public static Item quitGameCmd;
	public static final int TOUCH_SCREEN_JOYSTICK_HEIGHT = 0;
	public static final int TOUCH_SCREEN_JOYSTICK_CONTROLS_VERTICAL_GAP = 4;
	public static final int TOUCH_SCREEN_JOYSTICK_CONTROLS_GAP = 4;
	private boolean isOver;
	private Item optSound;
	private Item optChangeLang;
	private Item optShowHints;
	private Item optVolume;
	private Item optVibration;

	/**
	 * One menu item per level; the position of an item in this array is the level that
	 * actionPerformed enters when quickselect_hack is on.
	 */
	private Item quickStartItems[];

	/**
	 * The single shared player. playSound2 closes it and creates a new one through initMusic each
	 * time, and stopMusic only pauses it.
	 */
	public static Player musicPlayer;

	/**
	 * One byte kept as record 1 of the "jsyd" store. The constructor reads it, falling back to
	 * UNDEF, and rms_yd writes it back.
	 */
	public static byte RMS_YD;

	public static final boolean VERIZON_WAP = true;

	/** level moves list **/
	public static byte[] levelSequence;
	public static byte loadingSprId;
	public static byte demoMaxMoves;

	/** map icons sprite index **/
	public static byte mapLevelSprId;

	/** platform sprite indices **/
	public static byte pfIconsSprId;
	public static byte pfStarSprId;
	public static byte[] pfPointsSprIds;

	/** reward dialog sprite index **/
	public static byte rewMapsSprId;
	public static byte rewPhotosSprId;

	/** main menu sprite indices **/
	public static byte[] mmSpriteIds;

	public static byte[] mickeysTotalCounts;

	public static GForm mapForm;
	public static GForm mapIForm;
	private GForm charForm;
	private GForm rewForm;
	private GForm aboutMenuForm;
	private GForm achForm;
	private GForm browserForm;
	private String browserURL;

	private Item rewNextCmd;
	private Item rewBackCmd;
	private GForm gameModeMenu;
	private GForm quickStartForm;

	private Item aboutCmd;
	private Item communityLinkCmd;
	private Item portalCmd;
	private Item visitDisneyCmd;
	GForm diffForm;

	/** small font used while writting unlock clues **/
	static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static boolean systemset = false;
	/**
	 * Last track number passed to playSound2, stored even when sound is off, so the in-game sound
	 * button can start the same track again.
	 */
	public static int tempsound;
	byte RMS_DANQI;

	/**
	 * True while the in-game system overlay is up. drawActiveForm then draws imgsystem over the
	 * form, and when PlatformCanvas.player_aim_j reaches 2 it ends the race and leaves the game.
	 */
	public static boolean system = false;
	/**
	 * True while the map sprite plays a slide path. New slide keys are ignored until pathEnded
	 * clears the flag and moves Game.level by one.
	 */
	private boolean mapIconsMoving;
	boolean mapIconsMove2R;
	public static boolean cjb = false;
	/**
	 * Per-map unlock values for the eight maps. A value of 1 lets pointerReleased accept that map.
	 * dataload fills them, the constructor forces entry 0 to 1, and datasave stores them.
	 */
	public static int[] mapsuo = new int[8];
	/**
	 * Per-character unlock values for the six characters, used like mapsuo. drawCharForm copies
	 * them into DraggedImage.rolekai, and pointerReleased accepts a character only when its value
	 * is 1.
	 */
	public static int[] rolesuo = new int[6];
	/**
	 * Two flags per map: [level][0] enables the medium row of the difficulty screen and [level][1]
	 * the hard row. Easy is always accepted. drawDiffForm puts a lock image over each row whose
	 * flag is false.
	 */
	public static boolean moshinandu[][] = new boolean[8][2];
	/**
	 * Checked right after dataload in the constructor; when set, every map, character and
	 * difficulty flag is opened in memory instead of only the first ones.
	 */
	public static boolean box = false;
	/**
	 * Read by leaveGame in this order: jiandanwin reopens the difficulty form, putongwin goes
	 * straight to Game.levelNext on difficulty 0, and kunnanwin returns to the map form. Each flag
	 * is cleared when used.
	 */
	public static boolean jiandanwin = false;
	public static boolean putongwin = false;
	public static boolean kunnanwin = false;
	/**
	 * Toggled by the cheat code; see processCheat and the difficulty handling in actionPerformed.
	 */
	public static boolean quickselect_hack = false;
	/**
	 * Set by the second button of the main menu. While it is set, pointerPressed handles only the
	 * bottom-right 60x60 corner, which sends key -7.
	 */
	public static boolean aboutb = false;
	public static boolean rightb = false;
	public static boolean leftb = false;
	/**
	 * Set by the third button of the main menu; pointerPressed only sets it.
	 */
	public static boolean chengjiub = false;
	public static boolean showAbout = false;
	/**
	 * Set by the help buttons; the next touch on screen 2 only clears it and does nothing else.
	 */
	public static boolean helpb;
	public static boolean chumob;
	public static boolean jieshub;
	/**
	 * Music on/off. The main-menu and in-game sound buttons flip it, and drawMMForm picks menu
	 * image 4 when on and 5 when off.
	 */
	public static boolean soundb;
	/**
	 * Index into rewQ of the reward dialog on screen. rewBackCmd lowers it but not below 0, and
	 * rewNextCmd raises it and leaves the dialogs once it reaches rewQCnt.
	 */
	public static int rewAct;

	public static boolean kaib = false;

	public static boolean keyb = false;

	public static int cjid;
	public static int mapstrid = 0;
	/**
	 * Three ints saved and loaded with the unlock arrays in the "jskdc" record, after mapsuo.
	 */
	public static int[] stop = new int[3];
	/**
	 * Cleared at the end of pointerReleased, and also returned as its result there.
	 */
	public static int p_keyCode;

	/**
	 * Same TXT[0] indices that createMainMenu passes for the easy, medium and hard items, in that
	 * order.
	 */
	static final int[] STRINGS_DIFFY = new int[] { 19, 21, 20 };

	public static String[] Str_cj = new String[] {
			"\u80dc\u5229\u8005\uff1a\u8d62\u5f97\u4e00\u573a\u6bd4\u8d5b",
			"\u5c0f\u8bd5\u8eab\u624b\uff1a\u5b8c\u6210\u4e00\u4e2a\u4efb\u52a1",
			"\u6a2a\u51b2\u76f4\u95ef\uff1a\u4f7f\u7528\u8fc7\u6240\u6709\u53ef\u4ee5\u83b7\u5f97\u7684\u9053\u5177",
			"\u62d3\u8352\u8005\uff1a\u5f00\u901a\u6240\u6709\u8d5b\u9053",
			"\u6781\u901f\u72c2\u98d9\uff1a\u6240\u6709\u8d5b\u9053\u90fd\u6311\u6218\u6700\u5feb\u65f6\u95f4\u6210\u529f",
			"\u7528\u8c01\u90fd\u4e00\u6837\uff1a\u7528\u6240\u6709\u7684\u89d2\u8272\u90fd\u8d62\u5f97\u8fc7\u6bd4\u8d5b",
			"\u5927\u5e08\u7ea7\u522b\uff1a\u6536\u96c6\u6240\u6709\u5409\u7965\u7269\u5e76\u7b2c\u4e00\u540d\u5b8c\u6210",
			"\u4efb\u52a1\u72c2\u4eba\uff1a\u5b8c\u6210\u6240\u6709\u8d5b\u9053\u7684\u4efb\u52a1",
			"\u7a81\u7834\u6781\u9650\uff1a\u4f7f\u7528\u4e00\u4e2a\u89d2\u8272\u8fbe\u5230\u6700\u9ad8\u6781\u9650",
			"\u65e0\u5c3d\u7684\u5409\u7965\uff1a\u6536\u96c6\u5b8c\u6e38\u620f\u4e2d\u6240\u6709\u7684\u5409\u7965\u7269" };

	/** filled balls per character for the three stats rows **/
	public static int[][] qiunum = new int[][] { { 2, 2, 2 }, { 1, 3, 2 },
			{ 4, 3, 1 }, { 2, 5, 2 }, { 4, 3, 4 }, { 4, 3, 6 } };

	/**
	 * Incremented once per drawActiveForm call that is not a leave. drawItem uses bit value 4 to
	 * blink the selected language item: it is drawn on frames 4 to 7, 12 to 15 and so on.
	 */
	static int currentFrame;
	/**
	 * Lines built by prepareLoadingInfoText: the wrapped level text, an empty line, then one
	 * wrapped trivia entry.
	 */
	private static String[] loadingInfo;

	public static PlatformImage[] M_charSmall;
	private static PlatformImage bubbleCorners;
	private static PlatformImage charArrows;
	private static PlatformImage defaultBg;
	private static PlatformImage soundIcon;
	public static PlatformImage imgMore;
	public static PlatformImage[] imgN2;
	public static PlatformImage imgSix;
	public static PlatformImage imgchumo;
	public static PlatformImage[] imgcj;
	public static PlatformImage[] imgcj2;
	public static PlatformImage imgcjbg;
	public static PlatformImage imgcjid;
	public static PlatformImage imgcjname;
	public static PlatformImage[] imgcjwc;
	public static PlatformImage imgfanhui;
	public static PlatformImage imgjiazai;
	public static PlatformImage imgmapdi;
	public static PlatformImage[] imgmenu;
	public static PlatformImage imgmenuK;
	public static PlatformImage imgmoshitishi;
	public static PlatformImage imgps;
	public static PlatformImage imgqueding;
	public static PlatformImage imgroledi;
	public static PlatformImage[] imgshangcheng;
	public static Image[] imgsuo;
	public static PlatformImage imgsystem;
	public static PlatformImage imgtitle;
	public static PlatformImage[] imgtongji;
	public static PlatformImage imgyingdao;
	public static PlatformImage imgzanting;
	public static PlatformImage menuBg;
	Image[] imgqiu;

	private PlatformImage[] MM_add;
	private PlatformImage MM_bg;
	private PlatformImage MM_bg_small;
	private PlatformImage[] MM_itemImg;
	private PlatformImage MM_person;
	private PlatformImage MM_pointer;
	PlatformImage M_achvNo;
	PlatformImage M_achvYes;
	private PlatformImage M_cancel;
	private PlatformImage M_confirm;
	private PlatformImage M_diffEasy;
	private PlatformImage M_diffHard;
	private PlatformImage M_diffNormal;
	private PlatformImage M_formFrame;
	private PlatformImage M_formFrame2;
	private PlatformImage M_formFrame3;
	private PlatformImage M_formFrame_b;
	private PlatformImage M_formTitle;
	private PlatformImage M_no;
	private PlatformImage M_yes;
	private PlatformImage brandingImage1;
	private PlatformImage brandingImage2;
	private PlatformImage imgtishimap;

	private int chfACCEL;
	private int chfICONS;
	private boolean chfIconsMoving;
	private int chfNAME;
	private int chfSPEED;
	private int chfSTRENGTH;
	private Sprite chfStarSpr;
	private boolean chfUpgrading;
	private boolean fullACC;
	private boolean fullSPD;
	private boolean fullSTR;
	private int gameSelected;
	public boolean mapb;
	public int mapx0;
	int mapxx;
	int mapxx2;
	public int mapy0;
	int moveMx;
	public boolean roleb;
	int rolexx;
	int rolexx2;
	public boolean shengjirole;

	/**
	 * Two drag strips: [0] for maps, [1] for characters. refreshMapForm and refreshCharForm
	 * rebuild them, and the pointer handlers route events to one of them depending on the active
	 * form.
	 */
	DraggedImage[] dragged = new DraggedImage[2];
	private int initialSoundVolume = 1;
	private GForm victoryForm = new GForm(0, 0);
	int[] ghostCtr = new int[3];
	int[] ghostCtr1 = new int[3];

	/**
	 * Eight names indexed by DraggedImage.index; drawMapForm draws the one for the map in the
	 * centre of the strip.
	 */
	public String[] mapname = { "\u9065\u8fdc\u51b0\u5c71",
			"\u9ec4\u660f\u4e18\u9675", "\u7cbe\u7075\u68ee\u6797",
			"\u6697\u591c\u7267\u573a", "\u51b0\u6cb3\u4e16\u7eaa",
			"\u5e7d\u51a5\u68ee\u6797", "\u5bc2\u9759\u4e18\u9675",
			"\u6050\u6016\u575f\u573a" };
	/**
	 * Eight rows of four text lines per map. drawMapForm appends the best time to column 1 and
	 * draws the four lines only for maps whose unlock value is not 0.
	 */
	public String[][] spr_map = {
			{ "\u4f4d\u7f6e\uff1a1", "\u6700\u5feb\u65f6\u95f4\uff1a",
					"\u4efb\u52a1\uff1a\u201c\u8fdc\u79bb\u8def\u754c\u201d",
					"\u6ca1\u78b0\u8fc7\u4e00\u6b21\u8def\u754c\u5b8c\u6210\u6bd4\u8d5b" },
			{ "\u4f4d\u7f6e\uff1a2", "\u6700\u5feb\u65f6\u95f4\uff1a",
					"\u4efb\u52a1\uff1a\u201c\u52a0\u901f\u8fbe\u4eba\u201d",
					"\u6ca1\u6709\u9519\u8fc7\u4efb\u4f55\u4e00\u4e2a\u52a0\u901f\u5e73\u53f0" },
			{ "\u4f4d\u7f6e\uff1a3", "\u6700\u5feb\u65f6\u95f4\uff1a",
					"\u4efb\u52a1\uff1a\u201c\u98de\u7684\u66f4\u9ad8\u201d",
					"\u89e6\u53d1\u4e86\u6240\u6709\u7684\u8df3\u8dc3\u5e73\u53f0" },
			{ "\u4f4d\u7f6e\uff1a4", "\u6700\u5feb\u65f6\u95f4\uff1a",
					"\u4efb\u52a1\uff1a\u201c\u4f4e\u8c03\u7684\u516c\u5e73\u201d",
					"\u4e0d\u4f7f\u7528\u6c2e\u6c14\u4e14\u83b7\u5f97\u7b2c\u4e00\u540d" },
			{ "\u4f4d\u7f6e\uff1a5", "\u6700\u5feb\u65f6\u95f4\uff1a",
					"\u4efb\u52a1\uff1a\u201c\u9053\u5177\u72c2\u4eba\u201d",
					"\u5bf9\u5bf9\u624b\u4f7f\u7528\u4e867\u6b21\u8da3\u5473\u9053\u5177" },
			{ "\u4f4d\u7f6e\uff1a6", "\u6700\u5feb\u65f6\u95f4\uff1a",
					"\u4efb\u52a1\uff1a\u201c\u963b\u51fb\u5916\u5730\u5165\u4fb5\u201d",
					"\u81f3\u5c11\u4e24\u6b21\u7528\u95ea\u7535\u51fb\u4e2d\u5bf9\u624b" },
			{ "\u4f4d\u7f6e\uff1a7", "\u6700\u5feb\u65f6\u95f4\uff1a",
					"\u4efb\u52a1\uff1a\u201c\u53ea\u8981\u7b2c\u4e00\u540d\u201d",
					"\u6bcf\u5708\u90fd\u7b2c\u4e00\u540d\u5b8c\u6210\u6bd4\u8d5b" },
			{ "\u4f4d\u7f6e\uff1a8", "\u6700\u5feb\u65f6\u95f4\uff1a",
					"\u4efb\u52a1\uff1a\u201c\u6c38\u4e0d\u51cf\u901f\u201d",
					"\u6ca1\u649e\u5230\u8fc7\u969c\u788d\u5bfc\u81f4\u51cf\u901f" } };

	/**
	 * Builds the shared state before any form exists. The music player is prepared first, then
	 * dataload reads the unlock record, and only then are the default unlocks applied so they add
	 * to what was saved.
	 */
	public Main() {

		// Supplies the about text, the exit text, the URL, the link flag and the two send strings
		// used below.
		FromQY fromQY = new FromQY("/qy", "n73");
		initMusic(0);
		dataload();
		// With box set, every character, map and both difficulty flags of all eight maps are
		// opened in memory; datasave would store them on its next call.
		if (box) {
			for (int i = 0; i < rolesuo.length; i++) {
				rolesuo[i] = 1;
			}
			for (int i = 0; i < mapsuo.length; i++) {
				mapsuo[i] = 1;
			}
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 2; j++) {
					moshinandu[i][j] = true;
				}
			}

		} else {
			// Otherwise only the first character and the first map are forced open, plus the first
			// difficulty flag of map 2, on top of whatever dataload read.
			rolesuo[0] = 1;
			mapsuo[0] = 1;
			moshinandu[2][0] = true;
		}
		strAbout = fromQY.getAboutString();
		strHelp = "菜单界面\n触摸左下角：确定，触摸右下角：返回\n触摸菜单选项进行相应操作\n游戏中\n触摸屏幕左侧：车向左移动\n触摸屏幕右侧：车向右移动\n当吃到道具后，触摸道具释放\n当有足够的氮气时，触摸车加速\n";

		// A missing store or record raises a RecordStoreException, which leaves RMS_YD at UNDEF
		// (0).
		try {
			RecordStore rs = RecordStore.openRecordStore("jsyd", false);
			RMS_YD = rs.getRecord(1)[0];
			rs.closeRecordStore();
		} catch (RecordStoreException rse) {
			RMS_YD = UNDEF;
		}
		isLink2Wap = fromQY.getIsLink2Wap();
		strUrl = fromQY.getUrlString();
		strExitString = fromQY.getExitString();
		// Each SMS object gets its send string wrapped to 350 pixels in the small proportional
		// font, with 'n' passed as the break character.
		sms_map = new SMS("Racer_map", (byte) 1, (byte) 11, FromQY.parseTxt(
				fromQY.getSendString(1), 350, Font.getFont(
						Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
						Font.SIZE_SMALL), 'n'));
		sms_char = new SMS("Racer_char", (byte) 1, (byte) 12, FromQY.parseTxt(
				fromQY.getSendString(2), 350, Font.getFont(
						Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
						Font.SIZE_SMALL), 'n'));

		// Each image is created only while its static field is null, so building Main again reuses
		// the ones already loaded.
		if (imgfanhui == null)
			imgfanhui = Platform.createImage(0, "/fanhui.png");
		if (imgqueding == null)
			imgqueding = Platform.createImage(0, "/queding.png");
		if (imgjiazai == null)
			imgjiazai = Platform.createImage(0, "/jiazai.png");
		if (imgchumo == null)
			imgchumo = Platform.createImage(0, "/chumo.png");
		if (imgyingdao == null)
			imgyingdao = Platform.createImage(0, "/yingdao.png");
		// The ball and lock images are plain lcdui images that drawCharForm and drawDiffForm draw
		// through g2d.g. A failed load is swallowed, and later entries stay null.
		try {
			imgqiu = new javax.microedition.lcdui.Image[2];
			imgqiu[0] = javax.microedition.lcdui.Image.createImage("/qiu0.png");
			imgqiu[1] = javax.microedition.lcdui.Image.createImage("/qiu1.png");
			imgsuo = new javax.microedition.lcdui.Image[3];
			imgsuo[0] = javax.microedition.lcdui.Image.createImage("/suo0.png");
			imgsuo[1] = javax.microedition.lcdui.Image.createImage("/suo1.png");
			imgsuo[2] = javax.microedition.lcdui.Image.createImage("/suo2.png");
		} catch (Exception e) {
		}
	}

	/**
	 * Handles the three about-menu items and returns false for anything else, which lets
	 * actionPerformed go on with its own checks. The back command is chosen by whether the item
	 * came from the in-game menu.
	 */
	private boolean actionPerformedAboutMenu(Item itm, GForm form) {
		boolean actionHandled;
		{
			actionHandled = true;
			if (itm == itmAboutMenu) {
				updateAboutMenuForm(form != gameMenu ? backMainMenuCmd
						: backGameMenuCmd);
				setActiveForm(aboutMenuForm);
			} else if (itm == itmAbout) {
				setActiveForm(refreshAboutForm(createBackItem(10,
						aboutMenuForm)));
			} else if (itm == itmTermsOfUse) {
				browserURL = "http://license.example/license/en";
				// Opens a browser form for the fixed address in browserURL; termsContinueCmd is
				// its forward command and aboutMenuForm its back target.
				browserForm = createBrowserForm(termsContinueCmd, aboutMenuForm,
						"Proceeding will end the application.");
				setActiveForm(browserForm);
			} else {
				actionHandled = false;
			}
		}
		return actionHandled;
	}

	int oldLevel = 0;
	public static int rewQCnt;
	public static Object[] rewQ;

	/**
	 * Queues one reward dialog, packing the data index above the low byte and the type in the low
	 * byte. For type 2 and index 5 this gives 5 << 8 | 2 = 1282, and refreshRewForm unpacks it as
	 * 1282 & 0xFF = 2 and 1282 >> 8 = 5. rewQCnt is used as the insert position and then
	 * incremented.
	 */
	public static void addRewardDlg(byte type, int dataIx) {
		rewQ = Utils.add(rewQ, rewQCnt++, new Integer(dataIx << 8 | type));
	}

	/**
	 * Change labels on character form depending on chosen character
	 */
	private void changeCharSprites() {
		// Called from pathEnded after the character changes. Each stat row gets the points sprite
		// matching that character's maximum stars, and the three rows are stacked from the font
		// height. With a height of 20, speedY is 172 and the sprites sit at y 188, 228 and 268,
		// the same rows refreshCharForm uses.
		final byte ch = Game.chosenCharacter;
		// Only the non-upgrade build of charForm has a name item at chfNAME, so the name is
		// re-centred only outside upgrade mode.
		if (!chfUpgrading) {
			// set name
			Item char_name = (Item) charForm.items.elementAt(chfNAME);
			char_name.dataNumber = ch;
			String n = TXT[1][ch];
			char_name.offsetX = (short) ((canvasWidth - Fonts.getStringWidth(
					3, n)) / 2);
		}

		// set speed
		Sprite sSpeed = (Sprite) ((Item) charForm.items.elementAt(chfSPEED)).data;
		sSpeed.init(pfPointsSprIds[Game.STARS_MAX[ch][0] - Game.STARS_MIN]);
		short speedY = (short) (152 + Fonts.getFontHeight(3));
		sSpeed.posX = 245;
		sSpeed.posY = speedY + 16;
		sSpeed.update();

		Sprite sAcceleration = (Sprite) ((Item) charForm.items.elementAt(chfACCEL)).data;
		sAcceleration.init(pfPointsSprIds[Game.STARS_MAX[ch][1] - Game.STARS_MIN]);
		short accelY = (short) (speedY + 20 + Fonts.getFontHeight(3));
		sAcceleration.posX = 245;
		sAcceleration.posY = accelY + 16;
		sAcceleration.update();

		// set sStrength
		Sprite sStrength = (Sprite) ((Item) charForm.items.elementAt(chfSTRENGTH)).data;
		sStrength.init(pfPointsSprIds[Game.STARS_MAX[ch][2] - Game.STARS_MIN]);
		short strengthY = (short) (accelY + 20 + Fonts.getFontHeight(3));
		sStrength.posX = 245;
		sStrength.posY = strengthY + 16;
		sStrength.update();
	}

	/**
	 * Closes the player but keeps the reference; playSound2 replaces it right after through
	 * initMusic.
	 */
	public static void closeMusic() {
		System.out.println("4444444444444444");
		if (musicPlayer != null) {
			try {
				musicPlayer.close();
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * Fills a fixed 480 by 320 area whatever the canvas size.
	 */
	public static void cls(PlatformGraphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 480, 320);
	}

	private void createAboutMenuForm() {
		itmAboutMenu = createMenuItem("About");
		itmAbout = createMenuItem("关于");
		itmTermsOfUse = createMenuItem("停止使用");
		termsContinueCmd = createMenuItem("继续");
		// Bit 1 of formId makes drawFormBackground call drawMenuTitle. The items made above stay
		// out of the form until updateAboutMenuForm adds itmAbout.
		aboutMenuForm = createMenuForm();
		aboutMenuForm.formId |= 1;
		aboutMenuForm.itemListener = this;
	}

	/**
	 * Creates map text item.
	 */
	private Item createMapText(String text) {
		Item mapText = new Item(1, text);
		mapText.font = 2;
		mapText.offsetY = 3;
		return mapText;
	}

	/**
	 * Creates form with settings buttons such as "reset game", "done" and "sound
	 * on"/"sound off" button.
	 */
	private GForm createOptionsForm(boolean inGame) {
		// The in-game variant holds only the sound item. The main-menu variant adds the language
		// item (and flag 0x40) when more than one language exists, plus the reset item. Both share
		// the one optDoneCmd as their back command, created on first use.
		GForm optionsForm = createMenuForm();

		optionsForm.formId |= GFormConstants.FORM_MENU;

		optionsForm.addItem(optSound);
		if (!inGame && numbersLang > 1) {
			optionsForm.addItem(optChangeLang);
			optionsForm.formId |= 0x40;
		}
		if (!inGame) {
			optionsForm.addItem(optResetGame);
		}
		if (optDoneCmd == null) {
			optDoneCmd = new Item(0, 10);
		}

		optionsForm.backSoftCmd = optDoneCmd;
		optionsForm.itemListener = this;
		optionsForm.reset();

		return optionsForm;
	}

	public static GForm createSpriteMenuForm() {
		// Full-canvas form whose listener is the GMain instance. formId 544 is the default, which
		// charForm (528) and rewForm (529) overwrite; rewForm keeps bit 1, so its title background
		// is drawn.
		GForm spriteMenuForm = new GForm(canvasWidth, canvasHeight);
		spriteMenuForm.contentHeight = spriteMenuForm.height;
		spriteMenuForm.anchor = 17;
		spriteMenuForm.formId = 544;
		spriteMenuForm.itemListener = GMain.instance;

		return spriteMenuForm;
	}

	/**
	 * Record id in "jskdc" that dataload found or added; datasave writes to it only when the
	 * reopened store already holds records.
	 */
	static int rsId;
	static RecordStore rs;
	/**
	 * Passed as the hardware id by createCommunityLinkURL; it stays -1 unless assigned elsewhere.
	 */
	static int hiscoreDeluxe = -1;

	/**
	 * Writes the unlock state as one record: 16 booleans of moshinandu, then 6 ints of rolesuo, 8
	 * ints of mapsuo and 3 ints of stop. That is 16 + 24 + 32 + 12 = 84 bytes, read back by
	 * dataload in the same order. Because the store is deleted first, the reopened store is
	 * normally empty and the record is added anew; the setRecord branch with rsId runs only when
	 * the delete failed.
	 */
	public static void datasave() {
		try {
			RecordStore.deleteRecordStore("jskdc");
		} catch (RecordStoreException rse) {
		}

		RecordStore localRecordStore = null;
		try {
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream localDataOutputStream = new DataOutputStream(
					localByteArrayOutputStream);

			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 2; j++) {
					localDataOutputStream.writeBoolean(moshinandu[i][j]);
				}
			}
			for (int i = 0; i < 6; i++) {
				localDataOutputStream.writeInt(rolesuo[i]);
			}
			for (int i = 0; i < 8; i++) {
				localDataOutputStream.writeInt(mapsuo[i]);
			}
			for (int i = 0; i < 3; i++) {
				localDataOutputStream.writeInt(stop[i]);
			}

			localRecordStore = RecordStore
					.openRecordStore("jskdc", true);
			byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
			if (localRecordStore.getNumRecords() == 0) {
				rsId = localRecordStore.addRecord(arrayOfByte, 0,
						arrayOfByte.length);
			} else {
				localRecordStore.setRecord(rsId, arrayOfByte, 0,
						arrayOfByte.length);
			}
			localRecordStore.closeRecordStore();
			localDataOutputStream.close();
			localByteArrayOutputStream.close();
		} catch (Exception localException) {
			// Closes the store if it was opened; when it was never opened, the resulting exception
			// is swallowed as well.
			try {
				localRecordStore.closeRecordStore();
			} catch (Exception localException1) {
			}
		}
	}

	/**
	 * Line spacing of the four map detail lines in drawMapForm.
	 */
	final int fontHeight = smallFont.getHeight();

	/**
	 * Redrawn every frame while charForm is active. Every character is marked as unlocked in
	 * Game.statsChars, while the strip takes its lock state from rolesuo through
	 * DraggedImage.rolekai.
	 */
	private final void drawCharForm() {
		int i;
		for (i = 0; i < 6; i++) {
			Game.statsChars[i][3] = 1;
			DraggedImage.rolekai[i] = rolesuo[i];
		}

		if (M_formTitle == null) {
			M_formTitle = Platform.createImage(0, "/formTitle.png");
		}
		if (M_formFrame2 == null) {
			M_formFrame2 = Platform.createImage(0, "/showframe2.png");
		}
		if (imgroledi == null) {
			imgroledi = Platform.createImage(0, "/roledi.png");
		}
		if (imgup == null) {
			imgup = Platform.createImage(0, "/up.png");
		}
		if (imgdown == null) {
			imgdown = Platform.createImage(0, "/down.png");
		}

		// As in drawMapForm: the portraits sprite runs a key slide; pathEnded ends it.
		if (chfIconsMoving) {
			((Sprite) ((Item) charForm.items.elementAt(chfICONS)).data).update();
		}

		drawFormBackground(charForm);
		PlatformGraphics g2d = Platform.getDisplayGraphics();
		g2d.setClip(0, 0, canvasWidth, canvasHeight);

		moveMx = 0;
		g2d.drawImage(imgdown, canvasWidth / 2 - 10, 40, 17);

		// Clipped to x 80 to 409 and y 50 to 154 so the character strip does not draw outside its
		// band.
		g2d.setClip(80, 50, 330, 105);
		dragged[1].drawFullDragged(g2d.g, 1);

		g2d.drawImage(imgroledi, canvasWidth / 2, 155, 17);

		// Six empty balls per row at x = 175 + 20 * i (175 to 275) on rows y 180, 220 and 260. The
		// loops after this paint filled balls over them from qiunum for the character in the
		// centre of the strip. For index 2 the counts {4, 3, 1} fill four, three and one slots.
		for (i = 0; i < 6; i++) {
			g2d.g.drawImage(imgqiu[0], i * 20 + 175, 180, 0);
			g2d.g.drawImage(imgqiu[0], i * 20 + 175, 220, 0);
			g2d.g.drawImage(imgqiu[0], i * 20 + 175, 260, 0);
		}

		for (i = 0; i < qiunum[DraggedImage.index][0]; i++) {
			g2d.g.drawImage(imgqiu[1], i * 20 + 175, 180, 0);
		}
		for (i = 0; i < qiunum[DraggedImage.index][1]; i++) {
			g2d.g.drawImage(imgqiu[1], i * 20 + 175, 220, 0);
		}
		for (i = 0; i < qiunum[DraggedImage.index][2]; i++) {
			g2d.g.drawImage(imgqiu[1], i * 20 + 175, 260, 0);
		}

		g2d.setClip(0, 0, canvasWidth, canvasHeight);
		g2d.drawImage(imgfanhui, 5, canvasHeight - 5, 36);
	}

	/**
	 * Redrawn every frame while diffForm is active. The three difficulty images go at x 0 and y
	 * 50, 98 and 152. The lock images sit on the rows pointerPressed tests (140 to 185 for medium,
	 * 190 to 235 for hard), and Game.level picks the row of moshinandu.
	 */
	private final void drawDiffForm() {
		if (M_formTitle == null) {
			M_formTitle = Platform.createImage(0, "/formTitle.png");
		}

		if (M_diffEasy == null) {
			M_diffEasy = Platform.createImage(0, "/m_easy.png");
		}
		if (M_diffNormal == null) {
			M_diffNormal = Platform.createImage(0, "/m_normal.png");
		}
		if (M_diffHard == null) {
			M_diffHard = Platform.createImage(0, "/m_hard.png");
		}

		drawFormBackground(diffForm);

		int x[] = new int[3];
		int y[] = { 50, 98, 152 };

		PlatformGraphics g2d = Platform.getDisplayGraphics();

		g2d.drawImage(M_diffEasy, x[0], y[0], 0);
		g2d.drawImage(M_diffNormal, x[1], y[1], 0);
		g2d.drawImage(M_diffHard, x[2], y[2], 0);

		// lock icons over the difficulties not yet unlocked for this level
		if (!moshinandu[Game.level][0]) {
			g2d.g.drawImage(imgsuo[2], canvasWidth / 2, 140, 17);
		}
		if (!moshinandu[Game.level][1]) {
			g2d.g.drawImage(imgsuo[2], canvasWidth / 2, 190, 17);
		}
		g2d.drawImage(imgmoshitishi, canvasWidth / 2, canvasHeight
				- imgmoshitishi.getHeight() - 5, 17);

		g2d.drawImage(imgfanhui, 5, canvasHeight - 5, 36);
	}

	/**
	 * Draws a simple gauge centered at <code>xCenter</code>, just above
	 * <code>yCenter</code>, <code>size</code> wide and filled up to
	 * <code>progress</code>.
	 */
	public static void drawGauge(int xCenter, int yCenter, int size,
			int progress) {
		PlatformGraphics g = Platform.getDisplayGraphics();
		g.setClip(0, 0, canvasWidth, canvasHeight);

		int gw = size + 2;
		int x = xCenter - gw / 2, y = yCenter - CONSOLE_GAUGE_H - 2;
		g.setColor(0x000000);
		g.fillRect(x - 1, y - 1, size + 2, CONSOLE_GAUGE_H + 2);
		for (int i = 0; i < CONSOLE_GAUGE_H; i++) {
			if (progress > 1) {
				g.setColor(-1);
				g.drawLine(x, y, x + progress - 1, y);
			}
			if (progress < size) {
				g.setColor(0x000000);
				g.drawLine(x + progress, y, x + size - 1, y);
			}
			y++;
		}
	}

	/**
	 * True while the leave-game confirmation is up in the game menu. It blocks the main-menu sound
	 * button and is cleared each time drawActiveForm draws the main menu.
	 */
	public static boolean menusondlr = false;

	/**
	 * Loads its images on first use, then draws the title and the buttons. The three right-hand
	 * buttons at x 355 and y 155, 215 and 275 and the left ones at (10, 215) and (10, 270) line up
	 * with the 112x43 and 46x46 rectangles pointerPressed tests. Slot 4 or 5 shows the sound
	 * state.
	 */
	private final void drawMMForm() {
		if (menuBg == null) {
			// Uses the same cached image that drawBusy and drawMenuTitle draw.
			menuBg = imageCache[3];
		}
		if (imgtitle == null) {
			imgtitle = Platform.createImage(0, "/cg_10.png");
		}

		if (imgmenu == null) {
			imgmenuK = Platform.createImage(0, "/menuk.png");
			imgmenu = new PlatformImage[6];
			for (int i = 0; i < imgmenu.length; i++) {
				imgmenu[i] = Platform.createImage(0, "/menu" + i + ".png");
			}
		}
		if (imgMore == null) {
			imgMore = Platform.createImage(0, "/more.png");
		}

		if (MM_itemImg == null) {
			MM_itemImg = new PlatformImage[12];
			for (int i = 0; i < MM_itemImg.length; i++) {
				MM_itemImg[i] = Platform.createImage(0, "/mm" + i + ".png");
			}

		}
		if (MM_add == null) {
			MM_add = new PlatformImage[4];
			for (int i = 0; i < MM_add.length; i++) {
				MM_add[i] = Platform.createImage(0, "/mm_a" + i + ".png");
			}
		}
		if (MM_pointer == null) {
			MM_pointer = Platform.createImage(0, "/mmp.png");
		}
		if (MM_person == null) {
			MM_person = Platform.createImage(0, "/mm_p.png");
		}
		if (M_confirm == null) {
			M_confirm = Platform.createImage(0, "/c_confirm.png");
		}
		if (M_cancel == null) {
			M_cancel = Platform.createImage(0, "/c_cancel.png");
		}
		if (M_yes == null) {
			M_yes = Platform.createImage(0, "/c_yes.png");
		}
		if (M_no == null) {
			M_no = Platform.createImage(0, "/c_no.png");
		}
		if (imgps == null) {
			imgps = Platform.createImage(0, "/ps.png");
		}

		drawFormBackground(mainMenu);
		PlatformGraphics g = Platform.getDisplayGraphics();
		g.drawImage(imgtitle, 0, 0, 0);
		g.drawImage(imgmenu[0], 355, 155, 0);
		g.drawImage(imgmenu[1], 355, 215, 0);
		g.drawImage(imgmenu[2], 355, 275, 0);

		g.drawImage(imgmenu[3], 10, 215, 0);

		g.drawImage(imgMore, 20, 70, 0);

		g.drawImage(imgmenu[soundb ? 4 : 5], 10, 270, 0);
	}

	/**
	 * Tracks 0 and 1 map to "/0.mid" and "/1.mid"; any larger number maps to "/2.mid". The second
	 * try block is separate, so a failed load still attempts setLoopCount; -1 makes the player
	 * loop without end.
	 */
	public static void initMusic(int i) {
		try {
			if (i < 2) {
				musicPlayer = Manager.createPlayer(DeviceManager.device
						.getResourceAsStream("/" + i + ".mid"), "audio/midi");
			} else {
				musicPlayer = Manager.createPlayer(DeviceManager.device
						.getResourceAsStream("/2.mid"), "audio/midi");
			}
			musicPlayer.realize();
		} catch (Exception e) {
		}
		try {
			musicPlayer.setLoopCount(-1);
		} catch (Exception e2) {
		}
	}

	/**
	 * The resource "i" + imgId holds one byte that is skipped, a short length and that many image
	 * bytes. A zero length leaves imageCache[index] unchanged.
	 */
	public static void loadImage(int index, int imgId) {
		PlatformResource res = Platform.getResource("i" + imgId);
		res.readByte();

		short imgLen = res.readShort();
		if (imgLen != 0) {
			byte[] imgData = new byte[imgLen];
			res.readFully(imgData);
			imageCache[index] = Platform.createImage(0, imgData, 0,
					imgData.length);
		}
	}

	/**
	 * Loads a resource named "/im" plus the id, with no file extension added.
	 */
	public static final PlatformImage loadSIMG(int id) {
		return Platform.createImage(0, "/im" + id);
	}

	public static final PlatformImage loadTexture(int id) {
		return Platform.createImage(0, "/tx" + id);
	}

	/**
	 * Reads the counter kept under key "dqcun_0" in the private preferences file "danqi_num", 0
	 * when absent; save_danqi writes the same key.
	 */
	public static int load_danqi() {
		SharedPreferences rp = MeteoroidActivity.instance.getSharedPreferences(
				"danqi_num", 0);
		return rp.getInt("dqcun_0", 0);
	}

	/**
	 * The track number is recorded even when sound is off. When on, the old player is closed and a
	 * new one built, since a closed player cannot be started again.
	 */
	public static void playSound2(int type) {
		tempsound = type;
		if (soundb) {
			closeMusic();
			initMusic(type);
			try {
				musicPlayer.start();
			} catch (Exception ee) {
			}
		}

	}

	/**
	 * Prepares the text shown while a level loads. The level text is wrapped only when wider than
	 * canvasWidth - 40; then come an empty line and one random entry from the trivia table chosen
	 * by GameConstants.TRIVIA for the level. introProgress is reset so the busy bar in drawBusy
	 * starts empty.
	 */
	public static void prepareLoadingInfoText() {
		int triviaIx = GameConstants.TRIVIA[Game.level];
		int triviaItemIx = M.abs(Utils.randomBits(10)) % TXT[triviaIx].length;
		Vector textLines = new Vector();
		if (Fonts.getStringWidth(0, TXT[5][Game.level]) > canvasWidth - 40) {
			splitText(TXT[5][Game.level], 0, canvasWidth - 40, textLines);
		} else {
			textLines.addElement(TXT[5][Game.level]);
		}
		textLines.addElement("");
		splitText(TXT[triviaIx][triviaItemIx], 0, canvasWidth - 40, textLines);

		loadingInfo = new String[textLines.size()];
		for (int i = 0; i < textLines.size(); i++) {
			loadingInfo[i] = (String) textLines.elementAt(i);
		}
		introProgress = 0;
	}

	public static void resetRewards() {
		rewAct = rewQCnt = 0;
	}

	/**
	 * Deletes and recreates "jsyd" with a single one-byte record. In a fresh store the first
	 * record id is 1, which is the id the constructor reads.
	 */
	public static void rms_yd() {

		try {
			RecordStore.deleteRecordStore("jsyd");
		} catch (RecordStoreException rse) {
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("jsyd", true);
			byte[] dat = new byte[] { RMS_YD, };

			rs.addRecord(dat, 0, dat.length);

			rs.closeRecordStore();
		} catch (RecordStoreException rse) {
		}
	}

	/**
	 * commit() writes synchronously, so the value is stored when leaveGame returns.
	 */
	public static void save_danqi(int slotnumber) {
		SharedPreferences rp = MeteoroidActivity.instance.getSharedPreferences(
				"danqi_num", 0);
		SharedPreferences.Editor ed = rp.edit();
		ed.putInt("dqcun_0", slotnumber);
		ed.commit();
	}

	/**
	 * Cuts text at each '\n' and wraps each piece to width with GForm.processText, appending the
	 * lines to textLines. For "ab\ncd" the pieces are "ab" and "cd". A trailing newline adds no
	 * empty piece, because index then equals the length, and an empty text adds nothing.
	 */
	public static void splitText(String text, int fontId, int width,
			Vector textLines) {
		int index = 0;
		int nextLineIx = text.indexOf("\n");
		if (nextLineIx < 0) {
			nextLineIx = text.length();
		}
		while (index < text.length()) {
			String[] splits = GForm.processText(text.substring(index,
					nextLineIx), width, fontId);
			for (int i = 0; i < splits.length; i++) {
				textLines.addElement(splits[i]);
			}
			index = nextLineIx + 1;
			nextLineIx = text.indexOf("\n", index);
			if (nextLineIx < 0) {
				nextLineIx = text.length();
			}
		}
	}

	/**
	 * Stops playback but keeps the player, so playSound2 later closes and replaces it.
	 */
	public static void stopMusic() {
		if (musicPlayer != null) {
			try {
				musicPlayer.stop();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Rebuilds the about menu with the about item alone and sets the back command chosen by the
	 * caller.
	 */
	private void updateAboutMenuForm(Item backSoftCmd) {
		aboutMenuForm.items.removeAllElements();
		aboutMenuForm.addItem(itmAbout);
		aboutMenuForm.backSoftCmd = backSoftCmd;
		aboutMenuForm.reset();
	}

	/**
	 * Sets the option selectors to the stored settings before an options form is shown.
	 */
	private void updateOptions() {
		if (optChangeLang != null) {
			optChangeLang.setIndex(langIndex);
		}

		optSound.setIndex(GMain.getOption(OPT_SOUND));
	}

	/**
	 * True while the in-game leave confirmation is up; pointerPressed then tests only its two
	 * corner zones.
	 */
	public static boolean is_back = false;

	/**
	 * Set when the shop is opened from the main-menu corner.
	 */
	public static boolean ismunushop = false;

	/**
	 * Process various form events (button pressed, item changed value
	 * etc.)
	 * 
	 * @param itm
	 *            which item generated event
	 * @param form
	 *            which form contains item which generated event
	 */
	@Override
	public void actionPerformed(Item itm, GForm form) {
		// A null item means no action, so nothing happens.
		if (itm == null) {
			return;
		}
		if ((form.formId & GFormConstants.FORM_LANGUAGE_SELECTION) != 0) {

			// The chosen language is saved first. updateLanguage and loadFonts must run before
			// langChangedUpdate so the rebuilt menu items pick up the new texts.
			langIndex = itm.inputConstrain;

			saveRms(Constants.RMS_OPTIONS);
			updateLanguage();
			loadFonts();
			langChangedUpdate();
			setActiveForm(getInitialForm());

		} else if ((form.formId & GFormConstants.FORM_SOUND_ENABLE) != 0) {

			pressedKeyCode = 0;
			// A positive input value turns sound on; any other value leaves the stored option as
			// it is.
			boolean soundEnable = itm.inputConstrain > 0;
			Debug.log(4, "soundEnable=" + soundEnable);
			if (soundEnable) {
				GMain.setOption(OPT_SOUND, 1);
			}
			soundIcon = null;
		} else if (itm == resumeGameCmd) {
			resumeGame();
		} else {
			// This check has no else, but no later branch matches welcomeExitCmd.
			if (itm == welcomeExitCmd) {
				Platform.exit();
			}
			if (itm == rewBackCmd) {
				if (--rewAct < 0) {
					rewAct = 0;
				}
				setActiveForm(refreshRewForm(rewAct));
			} else if (itm == rewNextCmd) {
				if (++rewAct >= rewQCnt) {
					if (showAbout) {
						showAbout = false;
						if (!demoMode) {
							setActiveForm(refreshAboutForm(nextMainMenuCmd, null));
						}
					} else {
						setActiveForm(refreshMapForm());
					}
				} else {
					setActiveForm(refreshRewForm(rewAct));
				}
			} else if (itm == aboutCmd) {
				// The back command returns to the in-game menu when the item came from it,
				// otherwise to the main menu.
				Item backSoftCmd = form != gameMenu ? backMainMenuCmd
						: backGameMenuCmd;
				MM_bg = null;
				if (menuBg == null) {
					menuBg = imageCache[3];
				}
				setActiveForm(refreshAboutForm(backSoftCmd));
			} else if (!actionPerformedAboutMenu(itm, form)) {
				if (itm == helpCmd || itm == helpCmdGM) {
					Item backSoftCmd = form != gameMenu ? backMainMenuCmd
							: backGameMenuCmd;
					MM_bg = null;
					if (menuBg == null) {
						menuBg = imageCache[3];
					}
					setActiveForm(refreshHelpForm(backSoftCmd));
				} else if (itm == exitCmd) {
					GForm yesNoForm = createYesNoForm(yesExitGameCmd, mainMenu,
							TXT[0][30]);
					MM_bg = null;
					if (menuBg == null) {
						menuBg = imageCache[3];
					}
					setActiveForm(yesNoForm);
				} else if (itm == yesExitGameCmd) {

					// When linking out is enabled, the exit text is wrapped to the canvas and
					// screen 13 is started instead of exiting at once.
					if (isLink2Wap) {
						tempStr = FromQY.parseTxt(strExitString,
								canvasWidth - 10, Font.getFont(
										Font.FACE_PROPORTIONAL,
										Font.STYLE_PLAIN, Font.SIZE_SMALL),
								'\n');
						actScreen = 13;
						runCmd = 13;
					} else {
						Platform.exit();
					}

				} else if (itm == quitGameCmd) {
					GForm yesNoForm = createYesNoForm(yesQuitGameCmd, gameMenu,
							TXT[0][Game.isQuickPlay ? 32 : 31]);
					setActiveForm(yesNoForm);
				} else if (itm == yesQuitGameCmd) {
					Game.instance.quit(2);
					// Setting quick play makes leaveGame go to the main menu instead of the map or
					// difficulty form.
					Game.isQuickPlay = true;
					leaveGame();
				} else if (itm == optResetGame) {
					GForm confirmationForm = createYesNoForm(optResetGameYes,
							optionsMenuMain, TXT[0][52]);
					confirmationForm.dy0 = canvasHeight / 3;
					setActiveForm(confirmationForm);
				} else {
					// After the reset is saved, itm is replaced with optionsCmd so the options
					// branch below shows the options form again.
					if (itm == optResetGameYes) {
						optionsChanged = true;
						Game.newStats();
						Game.initStats();
						saveRms(Constants.RMS_PROGRESS);
						itm = optionsCmd;
					}
					if (itm == optionsCmd || itm == optionsCmdGM) {
						updateOptions();
						optionsChanged = false;
						// A null game means the call came from the main menu, so the main-menu
						// options form is shown; otherwise the in-game one.
						if (game == null) {
							MM_bg = null;
							if (menuBg == null) {
								menuBg = imageCache[3];
							}
							setActiveForm(optionsMenuMain);
						} else {
							setActiveForm(optionsMenuGame);
						}
					} else if (itm == optVolume) {
						optionsChanged = true;
						GMain.setOption(OPT_VOLUME, optVolume.getIndex());
					} else if (itm == optSound) {
						System.out.println("311111");
						optionsChanged = true;
						GMain.setOption(OPT_SOUND, optSound.getIndex());
					} else if (itm == optShowHints) {
						optionsChanged = true;
						GMain.setOption(OPT_SHOW_HINTS, optShowHints.getIndex());
					} else if (itm == optDoneCmd) {
						// Options are written only when a setting changed while the form was open.
						if (optionsChanged) {
							saveRms(Constants.RMS_OPTIONS);
						}
						if (optChangeLang != null) {
							optChangeLang.offsetY = 0;

						}
						if (game == null) {
							menuBg = null;
							MM_cnt = 0;
							setActiveForm(mainMenu);
						} else {
							setActiveForm(gameMenu);
						}
					} else if (itm == geToMainMenu) {
						leaveGame();
					} else if (itm == achievementsCmd) {
						MM_bg = null;
						if (menuBg == null) {
							menuBg = imageCache[3];
						}
						setActiveForm(refreshAchievementsForm());
					} else if (itm == restartCmd) {
						setActiveForm(createYesNoForm(yesRestartCmd, gameMenu,
								TXT[0][50]));
					} else if (itm == yesRestartCmd) {
						// The level is cleaned and both references dropped, so enterGame builds a
						// new Game through createGame. hasTried is stored once, with RMS id 3.
						game.cleanLevel();
						Game.instance = null;
						game = null;
						if (!hasTried) {
							hasTried = true;
							saveRms(3);
						}
						prepareLoadingInfoText();
						enterGame();
					} else if (itm == continueUpgradeCmd) {
						// The max-character achievement is granted when any character has all
						// three stats at their maximum. A type 2 reward dialog is queued, so the
						// rewards are shown before the map form.
						if (!Game.statsAch[Game.ACH_MAXCHAR]) {
							boolean allInOne = false;
							for (int i = 0; i < Racer.count; i++) {
								if (Game.statsChars[i][1] >= Game.STARS_MAX[i][1]
										&& Game.statsChars[i][0] >= Game.STARS_MAX[i][0]
										&& Game.statsChars[i][2] >= Game.STARS_MAX[i][2]) {
									allInOne = true;
									break;
								}
							}
							if (allInOne) {
								Game.statsAch[Game.ACH_MAXCHAR] = true;
								addRewardDlg((byte) 2, Game.ACH_MAXCHAR);
							}
						}
						saveRms(Constants.RMS_PROGRESS);
						if (rewQCnt > 0) {
							setActiveForm(refreshRewForm(rewAct));
						} else {
							setActiveForm(refreshMapForm());
						}
					} else if (itm == quickPlayCmd) {
						Game.isQuickPlay = true;
						// isFullThrottle sets the full flags that refreshCharForm reads.
						isFullThrottle();
						setActiveForm(refreshCharForm(false));
					} else if (itm == startMapCmd) {
						Game.isQuickPlay = false;
						MM_bg = null;
						MM_bg_small = null;
						if (menuBg == null) {
							menuBg = imageCache[3];
						}
						setActiveForm(refreshMapForm());
					} else if (itm == difficultyCmd) {
						System.out.println("33333333");
						setActiveForm(createDifficultyForm());
					} else if (form == mapForm) {
						// Any other item from the map form opens the character form, but only for
						// a level whose statsGame[level][0] is not 0; drawMapForm sets that value
						// to 1 for all eight maps on every frame.
						if (Game.statsGame[Game.level][0] != 0) {
							isFullThrottle();
							setActiveForm(refreshCharForm(false));
						}
					} else if (itm == startNormalCmd || itm == startMediumCmd
							|| itm == startHardCmd) {
						if (itm == startNormalCmd) {
							Game.difficulty = 0;
						}
						if (itm == startMediumCmd) {
							Game.difficulty = 1;
						}
						if (itm == startHardCmd) {
							Game.difficulty = 2;
						}

						// Quick play picks a random level among those with a nonzero
						// statsGame[i][0]. With levels 0, 2 and 5 marked the count is 3, and a
						// random value of 7 gives 7 % 3 = 1, which is level 2.
						if (Game.isQuickPlay) {
							if (quickselect_hack) {
								setActiveForm(quickStartForm);
								return;
							}
							Object[] completedLevels = new Object[Game.levelCount];
							int completedLevelIx = 0;
							for (int i = 0; i < Game.levelCount; i++) {
								if (Game.statsGame[i][0] != 0) {
									completedLevels = Utils.add(completedLevels,
											completedLevelIx++, new Integer(i));
								}
							}
							int ix = Utils.randomBits(10) % completedLevelIx;
							Game.level = ((Integer) completedLevels[ix]).intValue();
						} else {
							// In campaign play the chosen character and difficulty are saved
							// before the race starts.
							saveRms(Constants.RMS_SELECTIONS);
						}

						prepareLoadingInfoText();
						enterGame();
						if (imgSix == null) {
							imgSix = Platform.createImage(0, "/six.png");
						}

						if (imgN2 == null) {
							imgN2 = new PlatformImage[2];
							imgN2[0] = Platform.createImage(0, "/dq0.png");
							imgN2[1] = Platform.createImage(0, "/dq1.png");
						}

						// The main-menu images are released once the race is entered; the lazy
						// loaders bring them back when the menus are drawn again.
						releaseMMRes();

					} else if (quickselect_hack) {
						// With the cheat on, the position of the chosen quick-start item is the
						// level to enter.
						for (int i = 0; i < quickStartItems.length; i++) {
							if (itm == quickStartItems[i]) {
								Game.level = i;
								prepareLoadingInfoText();
								enterGame();
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Fills a stats panel. A level counts as won when statsGame[level][1] is not 0, and only then
	 * are column 2, the time from column 1 and column 3 out of mickeysTotalCounts[level] added.
	 * The best time is always listed, the status label is TXT[7][7] or TXT[7][8] depending on
	 * column 4, then two text rows for the level follow.
	 */
	protected void addStatsInfo(GForm form, int level) {
		boolean won = Game.statsGame[level][1] != 0;
		if (won) {
			form.addMultiText(TXT[7][0] + ": " + Game.statsGame[level][2], 0);
		}
		// time best
		form.addMultiText(TXT[7][2] + ": "
				+ Game.getElapsedTimeString(Game.bestTimes[level]), 0);
		if (won) {
			form.addMultiText(TXT[7][3] + ": "
					+ Game.getElapsedTimeString(Game.statsGame[level][1]), 0);
			form.addMultiText(TXT[7][4] + ": " + Game.statsGame[level][3]
					+ " " + TXT[7][5] + " " + mickeysTotalCounts[level], 0);
		}
		// status
		int id = Game.statsGame[level][4] != 0 ? 7 : 8;
		form.addMultiText(TXT[7][6] + ": " + TXT[7][id], 0);

		form.addMultiText(TXT[7][6] + ": " + TXT[2][level], 0);
		form.addMultiText(TXT[3][level], 0);
	}

	@Override
	protected void controlActiveForm(GForm form, int keyCode) {
		// Reward dialogs take only soft keys; key 13 on the sound prompt exits.
		if (form == rewForm) {
			rewForm.performSKF(null, keyCode);
		} else if ((form.formId & GFormConstants.FORM_SOUND_ENABLE) != 0 && keyCode == 13) {

			Platform.exit();

		} else if (form == charForm) {

			int curItIx = charForm.selectedItemIndex;
			// In upgrade mode one extra star, added to speed by refreshCharForm, moves with the
			// selected row: leaving a row takes a star off it and entering a row adds one, except
			// for rows already at their maximum. Keys 3 and 17 go strength, then acceleration,
			// then speed, then back to strength.
			if (chfUpgrading
					&& (curItIx == chfSPEED || curItIx == chfACCEL || curItIx == chfSTRENGTH)) {
				switch (keyCode) {
				case 3:
				case 17:
					// switch between speed, acceleration and strength
					if (charForm.selectedItemIndex == chfSTRENGTH) {
						charForm.selectedItemIndex = chfACCEL;
						if (!fullSTR) {
							Game.statsChars[Game.chosenCharacter][2]--;
						}
						if (!fullACC) {
							Game.statsChars[Game.chosenCharacter][1]++;
						}
						updateCharForm();
					} else if (charForm.selectedItemIndex == chfACCEL) {
						if (!fullACC) {
							Game.statsChars[Game.chosenCharacter][1]--;
						}
						if (!fullSPD) {
							Game.statsChars[Game.chosenCharacter][0]++;
						}
						charForm.selectedItemIndex = chfSPEED;
						updateCharForm();
					} else if (charForm.selectedItemIndex == chfSPEED) {
						if (!fullSPD) {
							Game.statsChars[Game.chosenCharacter][0]--;
						}
						if (!fullSTR) {
							Game.statsChars[Game.chosenCharacter][2]++;
						}
						charForm.selectedItemIndex = chfSTRENGTH;
						updateCharForm();
					}
					charForm.selectedItem = (Item) (charForm.items
							.elementAt(charForm.selectedItemIndex));
					break;
				// Keys 9 and 18 go the other way: speed, then acceleration, then strength, then
				// back to speed, moving the extra star the same way.
				case 9:
				case 18:
					// switch between speed, acceleration and strength
					if (charForm.selectedItemIndex == chfSPEED) {
						charForm.selectedItemIndex = chfACCEL;
						if (!fullSPD) {
							Game.statsChars[Game.chosenCharacter][0]--;
						}
						if (!fullACC) {
							Game.statsChars[Game.chosenCharacter][1]++;
						}
						updateCharForm();
					} else if (charForm.selectedItemIndex == chfACCEL) {
						charForm.selectedItemIndex = chfSTRENGTH;
						if (!fullACC) {
							Game.statsChars[Game.chosenCharacter][1]--;
						}
						if (!fullSTR) {
							Game.statsChars[Game.chosenCharacter][2]++;
						}
						updateCharForm();
					} else if (charForm.selectedItemIndex == chfSTRENGTH) {
						charForm.selectedItemIndex = chfSPEED;
						if (!fullSTR) {
							Game.statsChars[Game.chosenCharacter][2]--;
						}
						if (!fullSPD) {
							Game.statsChars[Game.chosenCharacter][0]++;
						}

						updateCharForm();
					}

					charForm.selectedItem = (Item) (charForm.items
							.elementAt(charForm.selectedItemIndex));
					break;
				default: {
					// Other keys reach the form only when no slide is playing and the character is
					// unlocked.
					boolean unlocked = Game.statsChars[Game.chosenCharacter][3] != 0;
					if (!chfIconsMoving && unlocked) {
						charForm.performSKF(null, keyCode);
					}
					break;
				}
				}
			} else if (Game.statsChars[Game.chosenCharacter][3] == 0
					&& !isFreeGame && sms_start.isComplete()
					&& (keyCode == 16 || keyCode == 14 || keyCode == 6)) {
				System.out.println("enter charpay");
				PlatformCgCanvas.scrolly = 0;
				PlatformCgCanvas.forSendingCtr = 0;
				actScreen = 12;
				runCmd = 12;
			} else if (!chfUpgrading && charForm.selectedItemIndex == chfICONS) {
				Sprite sIcons = (Sprite) (charForm.selectedItem.data);
				switch (keyCode) {
				case 3:
				case 17: {
					boolean unlocked = Game.statsChars[Game.chosenCharacter][3] != 0;
					if (chfUpgrading && !chfIconsMoving && unlocked
							&& charForm.selectedItemIndex == chfICONS) {
						charForm.selectedItemIndex = chfSTRENGTH;

						charForm.selectedItem = (Item) (charForm.items
								.elementAt(charForm.selectedItemIndex));
					}

					break;
				}
				case 5:
				case 19:
					if (!chfIconsMoving) {
						isOver = false;
						mapIconsMove2R = false;
						sIcons.playPath(Game.chosenCharacter + Racer.count);
						chfIconsMoving = true;
					}
					break;
				case 7:
				case 20:
					if (!chfIconsMoving) {
						mapIconsMove2R = true;
						isOver = false;
						sIcons.playPath(Game.chosenCharacter);
						chfIconsMoving = true;
					}
					break;
				default:
					if (!chfIconsMoving) {
						charForm.performSKF(null, keyCode);
					}
					break;
				}
			}
		} else if (form == mapForm) {

			Sprite sMap = (Sprite) mapForm.item(0).data;

			// A locked level sends keys 16, 14 and 6 to screen 11 under the same conditions as the
			// character screen.
			if (Game.statsGame[Game.level][0] == 0
					&& (keyCode == 16 || keyCode == 14 || keyCode == 6)
					&& !isFreeGame && sms_start.isComplete()) {

				System.out.println("enter mappay");
				PlatformCgCanvas.scrolly = 0;
				PlatformCgCanvas.forSendingCtr = 0;
				actScreen = 11;
				runCmd = 11;
			} else {
				switch (keyCode) {
				case 3:
				case 9:
				case 17:
				case 18:
					// Keys 3, 9, 17 and 18 are passed to the stats panel so it can scroll.
					super.controlActiveForm(mapIForm, keyCode);
					break;
				case 5:
				case 19:
					if (!mapIconsMoving) {
						// next level
						oldLevel = Game.level;
						// The path id is level + levelCount, which pathEnded maps to the previous
						// level. With levelCount 8 and level 0, path 8 is played and the level
						// becomes (0 - 1 + 8) % 8 = 7.
						sMap.playPath(Game.level + Game.levelCount);
						System.out.println("Game.level = " + Game.level);
						isOver = false;
						mapIconsMove2R = false;
						mapIconsMoving = true;
					}
					break;
				case 7:
				case 20:
					if (!mapIconsMoving) {
						// previous level
						oldLevel = Game.level;
						// The path id is the level itself, below levelCount, which pathEnded maps
						// to the next level.
						sMap.playPath(Game.level);
						System.out.println("Game.level = " + Game.level);
						mapIconsMove2R = true;
						isOver = false;
						mapIconsMoving = true;

					}
					break;
				default:
					super.controlActiveForm(mapForm, keyCode);
				}
			}
		} else {
			super.controlActiveForm(form, keyCode);
		}
	}

	@Override
	protected GForm createAboutForm() {
		GForm form = createTextForm();
		form.addMultiText(strAbout, 0);
		return form;
	}

	/**
	 * The three guid values are copied into HighscoreAlgorithm's static fields before the call.
	 * The hardware id is hiscoreDeluxe, which is -1 unless set elsewhere.
	 */
	public String createCommunityLinkURL() {
		int hardwareId = Main.hiscoreDeluxe;

		String langCode = GMain.langCodes[GMain.langIndex];
		HighscoreAlgorithm.guidFirstLaunch = guidFirstLaunch;
		HighscoreAlgorithm.guidFirstPressedKey = guidFirstPressedKey;
		HighscoreAlgorithm.guidRandomValue = guidRandomValue;
		return HighscoreAlgorithm.createCommunityLinkURL(hardwareId,
				langCode);
	}

	public GForm createDemoWelcomeForm(GForm cameFrom) {
		// Falls back to TXT[0][55] when TXT[19][1] is null; the exit item is created once and
		// reused.
		String s = TXT[19][1];
		if (s == null) {
			s = TXT[0][55];
		}
		if (welcomeExitCmd == null) {
			welcomeExitCmd = createMenuItem(5, TXT[0]);
		}
		GForm form = createInfoForm(s, createBackItem(18, cameFrom),
				welcomeExitCmd, 0);
		form.reset();
		return form;
	}

	/**
	 * Items are added as easy, medium and hard, so Game.difficulty (0 to 2) is also the index of
	 * the item selected here. Back returns to charForm, and the form is stored in diffForm for
	 * drawing and touches.
	 */
	protected GForm createDifficultyForm() {
		GForm form = createMenuForm();
		form.formId |= GFormConstants.FORM_MENU;
		form.FEATURE_LEFTUP_MENU = true;
		if (M_formTitle == null) {
			M_formTitle = Platform.createImage(0, "/formTitle.png");
		}
		if (M_diffEasy == null) {
			M_diffEasy = Platform.createImage(0, "/m_easy.png");
		}
		if (M_diffNormal == null) {
			M_diffNormal = Platform.createImage(0, "/m_normal.png");
		}
		if (M_diffHard == null) {
			M_diffHard = Platform.createImage(0, "/m_hard.png");
		}

		form.addItem(startNormalCmd);
		form.addItem(startMediumCmd);
		form.addItem(startHardCmd);
		form.selectSoftCmd = createMenuItem(0, M_confirm);
		form.backSoftCmd = createBackItem(10, charForm);
		form.itemListener = this;
		form.reset();

		form.selectedItemIndex = Game.difficulty;
		System.out.println("form.selectedItemIndex = "
				+ form.selectedItemIndex);
		System.out.println("Game.difficulty = " + Game.difficulty);
		form.selectedItem = (Item) form.items
				.elementAt(form.selectedItemIndex);

		diffForm = form;
		return diffForm;
	}

	@Override
	protected GameCommon createGame() {
		charArrows = null;
		soundIcon = null;
		menuBg = null;
		M_diffHard = null;
		M_diffNormal = null;
		M_diffEasy = null;
		Game.instance = new Game();
		return Game.instance;
	}

	@Override
	protected GForm createHelpForm() {
		GForm form = createTextForm();
		form.addMultiText("", 0);
		return form;
	}

	@Override
	protected GForm createInitialProfileForm() {
		return getInitialForm();
	}

	@Override
	protected GForm createLangForm() {
		// Bit 1 makes drawFormBackground call drawMenuTitle for the language form.
		GForm form = super.createLangForm();
		form.formId |= 1;
		return form;
	}

	@Override
	protected GForm createMainMenu() {
		imgSix = null;
		imgN2 = null;
		GForm form = createMenuForm();
		MM_cnt = 0;
		form.formId |= GFormConstants.FORM_MENU;
		form.FEATURE_LEFTUP_MENU = true;

		selectLocationCmd = createMenuItem(16, TXT[0]);
		difficultyCmd = createMenuItem(18, TXT[0]);
		startNormalCmd = createMenuItem(19, TXT[0]);
		startMediumCmd = createMenuItem(21, TXT[0]);
		startHardCmd = createMenuItem(20, TXT[0]);

		continueUpgradeCmd = createMenuItem(18, TXT[0]);

		rewNextCmd = createMenuItem(23, TXT[0]);
		rewBackCmd = createMenuItem(10, TXT[0]);
		optionsCmdGM = createMenuItem(24, TXT[0]);
		helpCmdGM = createMenuItem(3, TXT[0]);
		form.backSoftCmd = exitCmd;
		moreGamesContinueCmd = createMenuItem(18, TXT[0]);
		updateMainMenuItems(form);

		resumeGameCmd = createMenuItem(34, TXT[0]);
		restartCmd = createMenuItem(43, TXT[0]);
		quitGameCmd = createMenuItem(5, TXT[0]);
		// Each yes item is its own object with the same label, so actionPerformed tells them apart
		// by identity.
		yesQuitGameCmd = new Item(0, 14);
		yesExitGameCmd = new Item(0, 14);

		yesMainMenuCmd = new Item(0, 14);
		yesRestartCmd = new Item(0, 14);
		backMainMenuCmd = createBackItem(10, form);
		nextMainMenuCmd = createBackItem(23, form);

		gameMenu = createMenuForm();
		gameMenu.formId |= 8;

		// The order resume, restart, options, help, quit makes resume index 0, which the touch
		// handler selects.
		gameMenu.addItem(resumeGameCmd);
		gameMenu.addItem(restartCmd);
		gameMenu.addItem(optionsCmdGM);
		gameMenu.addItem(helpCmdGM);
		gameMenu.addItem(quitGameCmd);
		gameMenu.reset();

		backGameMenuCmd = createBackItem(10, gameMenu);

		gameModeMenu = createMenuForm();

		gameModeMenu.formId |= 1;
		gameModeMenu.backSoftCmd = backMainMenuCmd;
		gameModeMenu.itemListener = this;

		optionsMenuGame = createOptionsForm(true);

		// Rebuilt here with its back command pointing at the new form, replacing the one that
		// updateMainMenuItems built with the mainMenu field as the back target.
		quickStartForm = createMenuForm();
		quickStartForm.formId |= 1;

		quickStartItems = new Item[GameCommon.levelCount];
		for (int i = 0; i < GameCommon.levelCount; ++i) {
			quickStartItems[i] = createMenuItem(TXT[7][1] + " " + (i + 1));
			quickStartForm.addItem(quickStartItems[i]);
		}
		quickStartForm.backSoftCmd = createBackItem(10, form);
		quickStartForm.selectSoftCmd = null;
		quickStartForm.itemListener = this;
		quickStartForm.reset();

		victoryForm.selectSoftCmd = backMainMenuCmd;
		form.reset();
		form.selectedItem = startMapCmd;
		form.selectedItemIndex = form.items.indexOf(startMapCmd);
		return form;
	}

	/**
	 * Opens or creates "jskdc". The record id is the next free id minus one, which is the last one
	 * added: a store whose next id is 2 gives record 1. An empty store gets a four-byte zero
	 * record and nothing is read. Otherwise the fields are read in the order datasave writes them,
	 * and an exception leaves any remaining ones as they were.
	 */
	public void dataload() {
		byte b[] = new byte[4];
		for (int i = 0; i < b.length; i++) {
			b[i] = 0;
		}
		try {
			rs = RecordStore.openRecordStore("jskdc", true);
			rsId = rs.getNextRecordID();
			if (rsId > 0)
				rsId--;
			if (rs.getNumRecords() == 0) {
				rsId = rs.addRecord(b, 0, b.length);
			} else {
				byte[] record = rs.getRecord(rsId);
				ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(
						record);
				DataInputStream localDataInputStream = new DataInputStream(
						localByteArrayInputStream);
				for (int i = 0; i < 8; i++) {
					for (int j = 0; j < 2; j++) {
						moshinandu[i][j] = localDataInputStream.readBoolean();
					}
				}
				for (int i = 0; i < 6; i++) {
					rolesuo[i] = localDataInputStream.readInt();
				}
				for (int i = 0; i < 8; i++) {
					mapsuo[i] = localDataInputStream.readInt();
				}
				for (int i = 0; i < 3; i++) {
					stop[i] = localDataInputStream.readInt();
				}

				localDataInputStream.close();
				localByteArrayInputStream.close();
			}
			rs.closeRecordStore();
		} catch (Exception localException) {
			try {
				rs.closeRecordStore();
			} catch (Exception localException1) {
			}
		}
	}

	@Override
	protected void drawActiveForm(GForm form) {
		// When the overlay is up and PlatformCanvas.player_aim_j reaches 2, the flag is set back
		// to 1 and the race ends with quit(2), quick play set and leaveGame. The first two cases
		// also unpause and close the overlay.
		if (PlatformCanvas.player_aim_j == 2 && system == true) {
			PlatformCanvas.player_aim_j = 1;
			if (PlatformCanvas.player_aim_h == 1) {
				GameCommon.paused = false;
				Game.instance.quit(2);
				Game.isQuickPlay = true;
				leaveGame();
				system = false;
			} else if (PlatformCanvas.player_aim_h == 2) {
				GameCommon.paused = false;
				Game.instance.quit(2);
				Game.isQuickPlay = true;
				leaveGame();
				system = false;
			} else {
				Game.instance.quit(2);
				Game.isQuickPlay = true;
				leaveGame();
			}
		} else {

			currentFrame++;

			if (form != null) {
				PlatformGraphics g2d = Platform.getDisplayGraphics();
				g2d.setClip(0, 0, Main.canvasWidth, Main.canvasHeight);

				if (form == charForm) {
					drawCharForm();
				} else if (form == mapForm) {
					// The start time is taken once, when player_aim_j is 0 and beginTime_k has not
					// been set.
					if (PlatformCanvas.player_aim_j == 0
							&& PlatformCanvas.beginTime_k == 0) {
						PlatformCanvas.beginTime_k = 1;
						PlatformCanvas.beginTime2 = System.currentTimeMillis();
					}
					drawMapForm();
					// The stats panel is drawn over the map screen by the base class.
					super.drawActiveForm(mapIForm);
				} else if (form == mainMenu && system == false) {

					cls(g2d, 0);
					drawMMForm();
					GameCommon.paused = false;
					system = false;
					menusondlr = false;
				} else if (form == diffForm) {
					drawDiffForm();
				} else if (form == achForm) {
					super.drawActiveForm(form);
				}
				// The overlay is drawn last, over whatever form was drawn. With sound off, the off
				// icon goes at (377, 86) on the fixed 480 by 320 layout.
				if (system == true) {
					if (imgsystem == null)
						imgsystem = Platform.createImage(0, "/system.png");
					g2d.setClip(0, 0, canvasWidth, canvasHeight);
					g2d.drawImage(imgsystem, 0, 0, 0);
					if (!soundb)
						g2d.drawImage(imgmenu[5], 480 - 103, 320 - 234, 0);
				}
			}

		}
	}

	@Override
	public void drawArrows(GForm form, boolean down, boolean up, boolean left,
			boolean right) {
		if (down || up || left || right) {
			// The vertical arrows image holds two frames stacked, hence height / 2. For mapIForm
			// with dy0 199, contentHeight 85 and a frame height of 10, the down arrow lands at y
			// 199 + 85 + 5 = 289 and the up arrow at 199 - 5 - 2 = 192.
			final PlatformImage arrowUD = imageCache[Constants.IMG_ARROWS];
			int arrowWidth = arrowUD.getWidth();
			int arrowHeight = arrowUD.getHeight() / 2;
			int upDownx = canvasWidth / 2 - arrowWidth / 2;
			int upDowny = 0;
			if (down) {
				if (form == mapIForm) {
					upDowny = form.dy0 + form.contentHeight + arrowHeight / 2;
				} else {
					upDowny = form.dy0 + form.contentHeight + 2 * arrowHeight;
				}
				upDowny += TOUCH_SCREEN_JOYSTICK_HEIGHT;
				Utils.drawTileImage(arrowUD, upDownx, upDowny, 1, 2, 0, 1);
			}
			if (up) {
				if (form == mapIForm) {
					upDowny = form.dy0 - arrowHeight / 2;
				} else {
					upDowny = form.dy0 - arrowHeight - arrowHeight / 2;
				}
				upDowny -= 2;
				Utils.drawTileImage(arrowUD, upDownx, upDowny, 1, 2, 0, 0);
			}

			// Draw left/right arrows
			final PlatformImage arrowLR = imageCache[Constants.IMG_ARROWS_HORIZONTAL];
			int arrowLWidth = arrowLR.getWidth() / 2;
			if (left) {
				Utils.drawTileImage(arrowLR, upDownx - arrowLWidth - arrowLWidth,
						upDowny, 2, 1, 0, 0);
			}
			if (right) {
				Utils.drawTileImage(arrowLR, upDownx + arrowLWidth, upDowny, 2, 1,
						1, 0);
			}
		}
	}

	/**
	 * Draws small arrows image in right or left position (depending on
	 * <code>flip</code>).
	 * 
	 * @param x
	 *            position of arrows on X axis
	 * @param y
	 *            position of arrows on Y axis
	 * @param flip
	 *            which arrow to show
	 */
	public final void drawArrowsLR(int x, int y, boolean flip) {
		drawArrowsLR(imageCache[Constants.IMG_ARROWS_HORIZONTAL], x, y, flip);
	}

	/**
	 * The frame is centred on y. With flip, the second frame starts at x; otherwise the first
	 * frame, half the image width, ends at x.
	 */
	public void drawArrowsLR(PlatformImage arrows, int x, int y, boolean flip) {
		int yOffset = y - (arrows.getHeight() >> 1);
		if (flip) {
			Utils.drawTileImage(arrows, x, yOffset, 2, 1, 1, 0);
		} else {
			Utils.drawTileImage(arrows, x - (arrows.getWidth() >> 1), yOffset, 2,
					1, 0, 0);
		}
	}

	/**
	 * Draws small arrows image in top or bottom position (depending on
	 * <code>flip</code>).
	 * 
	 * @param x
	 *            position of arrows on X axis
	 * @param y
	 *            position of arrows on Y axis
	 * @param flip
	 *            which arrow to show
	 */
	public void drawArrowsTD(int x, int y, boolean flip) {
		final PlatformImage arrows = imageCache[Constants.IMG_ARROWS];
		// The frame is centred on x. With flip, the lower frame starts at y; otherwise the upper
		// frame ends at y.
		int xOffset = x - (arrows.getWidth() >> 1);

		if (flip) {
			Utils.drawTileImage(arrows, xOffset, y, 1, 2, 0, 1);
		} else {
			Utils.drawTileImage(arrows, xOffset, y - (arrows.getHeight() >> 1),
					1, 2, 0, 0);
		}
	}

	/** Draw labels for buttons on the bottom of the screen. */
	public void drawBottomButton(PlatformGraphics g2d, int which, boolean flip) {
		// which is 0 for both buttons, 1 for confirm only and 2 for cancel only. Nothing is drawn
		// unless the images needed are loaded. Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so
		// flip swaps the two corners.
		if ((which == 0) ? (M_confirm == null || M_cancel == null)
				: (which == 1) ? M_confirm == null : M_cancel == null)
			return;
		if (flip) {
			if (which == 0) {
				g2d.drawImage(M_cancel, 0, canvasHeight, 36);
				g2d.drawImage(M_confirm, canvasWidth, canvasHeight, 40);
				return;
			}
			if (which == 1) {
				g2d.drawImage(M_confirm, canvasWidth, canvasHeight, 40);
				return;
			}
			if (which == 2) {
				g2d.drawImage(M_cancel, 0, canvasHeight, 36);
			}
		} else {
			if (which == 0) {
				g2d.drawImage(M_confirm, 0, canvasHeight, 36);
				g2d.drawImage(M_cancel, canvasWidth, canvasHeight, 40);
				return;
			}
			if (which == 1) {
				g2d.drawImage(M_confirm, 0, canvasHeight, 36);
				return;
			}
			if (which == 2) {
				g2d.drawImage(M_cancel, canvasWidth, canvasHeight, 40);
			}
		}
	}

	@Override
	protected void drawBusy() {
		PlatformGraphics g2d = Platform.getDisplayGraphics();
		g2d.setColor(MENU_BACKGROUND_COLOR);
		g2d.fillRect(0, 0, canvasWidth, canvasHeight);
		int w = GMain.canvasWidth;
		final int h = GMain.canvasHeight;
		final PlatformImage im = GMain.imageCache[3];
		g2d.setClip(0, 0, w, h);
		g2d.drawImage(im, 0, 0, 0);
		g2d.setColor(-1);
		g2d.drawImage(imgjiazai, w / 2, h / 2, 17);
		introProgress++;
		g2d.setColor(0x00000000);
		g2d.fillRect(0, h - 30, w, 5);
		g2d.setColor(-1);
		g2d.fillRect(0, h - 30 + 1, introProgress << 2, 3);
	}

	/**
	 * Reset to 0 whenever the main menu is built, rebuilt or returned to.
	 */
	private int MM_cnt = 0;

	@Override
	protected void drawFormBackground(GForm form) {

		PlatformGraphics g2d = Platform.getDisplayGraphics();

		g2d.setClip(0, 0, canvasWidth, canvasHeight);

		if (form == mainMenu) {
			if (menuBg != null) {
				g2d.drawImage(menuBg, 0, 0, 0);
			} else {
				g2d.setColor(MENU_BACKGROUND_COLOR);
				g2d.fillRect(0, 0, canvasWidth, canvasHeight);
			}
			drawGhost(g2d, 0, 20, 20);
			drawGhost(g2d, 1, 175, 30);
			drawGhost(g2d, 2, 99, 275);
		} else if (form == mapIForm || form == charForm || form == diffForm) {
			if (menuBg == null) {
				menuBg = imageCache[3];
			}
			if (form == charForm || form == diffForm) {
				g2d.setColor(MENU_BACKGROUND_COLOR);
				if (menuBg != null) {
					g2d.drawImage(menuBg, 0, 0, 0);
				} else {
					g2d.fillRect(0, 0, canvasWidth, canvasHeight);
				}
				if (M_formTitle != null) {
					g2d.drawImage(M_formTitle, canvasWidth >> 1, 5, 17);
				}
				if (form == charForm) {
					g2d.setColor(0xFFDC22);
					g2d.drawString("选择人物", canvasWidth >> 1, 7, 17);
				} else if (form == diffForm) {
					g2d.setColor(0xFFDC22);
					g2d.drawString("难度选择", canvasWidth >> 1, 7, 17);
				}
			}

			drawGhost(g2d, 0, 10, 10);
			drawGhost(g2d, 1, 205, 30);

			// The bubble body spans from the screen centre minus 88 for 177 pixels (152 to 328 on
			// a 480 canvas) and from y 160 to 282. The corner image holds a left and a right half;
			// transform 1 (TRANS_MIRROR_ROT180) flips them for the bottom corners.
			if (bubbleCorners != null) {
				final int screenCenterX = canvasWidth >> 1;
				final int bubbleMinY = 160;
				final int bubbleMaxY = 282;
				final int bubbleHeight = 122;// bubbleMaxY - bubbleMinY;
				final int cornerWidth = bubbleCorners.getWidth() / 2;
				final int cornerHeight = bubbleCorners.getHeight();
				final int bubbleMinX = screenCenterX - 88;
				final int bubbleMaxX = bubbleMinX + 177 - 1;
				final int bubbleWidth = 177;// bubbleMaxX - bubbleMinX;
				g2d.setColor(0xF7E865);
				g2d.fillRect(bubbleMinX, bubbleMinY, bubbleWidth,
						bubbleHeight);
				g2d.fillRect(bubbleMinX, bubbleMinY - cornerHeight + 1,
						bubbleWidth, cornerHeight - 1);
				g2d.fillRect(bubbleMinX, bubbleMaxY, bubbleWidth,
						cornerHeight - 1);

				g2d.setColor(0xF2D14C);
				g2d.drawLine(bubbleMinX, bubbleMinY - cornerHeight, bubbleMaxX,
						bubbleMinY - cornerHeight);
				g2d.drawLine(bubbleMinX, bubbleMaxY + cornerHeight - 1,
						bubbleMaxX, bubbleMaxY + cornerHeight - 1);

				g2d.setColor(0xF7E865);
				g2d.fillRect(bubbleMinX + bubbleWidth, bubbleMinY,
						cornerWidth - 3, bubbleHeight);
				g2d.fillRect(bubbleMinX - cornerWidth + 3, bubbleMinY,
						cornerWidth - 3, bubbleHeight);
				g2d.setColor(0xF2D14C);
				g2d.drawLine(bubbleMinX + bubbleWidth + cornerWidth - 1,
						bubbleMinY, bubbleMinX + bubbleWidth + cornerWidth - 1,
						bubbleMinY + bubbleHeight - 1);
				g2d.drawLine(bubbleMinX - cornerWidth, bubbleMinY, bubbleMinX
						- cornerWidth, bubbleMinY + bubbleHeight - 1);
				g2d.setColor(0xF8E983);
				g2d.fillRect(bubbleMinX + bubbleWidth + cornerWidth - 3,
						bubbleMinY, 2, bubbleHeight);
				g2d.fillRect(bubbleMinX - cornerWidth + 1, bubbleMinY, 2,
						bubbleHeight);

				g2d.drawRegion(bubbleCorners, 0, 0, cornerWidth, cornerHeight, 0,
						bubbleMinX - cornerWidth, bubbleMinY - cornerHeight, 20);
				g2d.drawRegion(bubbleCorners, cornerWidth, 0, cornerWidth,
						cornerHeight, 0, bubbleMinX + bubbleWidth, bubbleMinY
								- cornerHeight, 20);
				g2d.drawRegion(bubbleCorners, cornerWidth, 0, cornerWidth,
						cornerHeight, 1, bubbleMinX + bubbleWidth, bubbleMaxY, 20);
				g2d.drawRegion(bubbleCorners, 0, 0, cornerWidth, cornerHeight, 1,
						bubbleMinX - cornerWidth, bubbleMaxY, 20);
			}

			if (form == mapIForm) {
				if (M_formTitle != null) {
					g2d.drawImage(M_formTitle, canvasWidth >> 1, 5, 17);
				}
				g2d.setColor(0xFFDC22);
				g2d.drawString("场景选择", canvasWidth >> 1, 7, 17);
			}
		} else {

			g2d.setColor(MENU_BACKGROUND_COLOR);
			if (menuBg != null) {
				g2d.drawImage(menuBg, 0, 0, 0);
			} else {
				g2d.fillRect(0, 0, canvasWidth, canvasHeight);
			}
		}
		if ((form.formId & 1) != 0) {
			drawMenuTitle(form);
		}
		// The about, help and achievements forms get their heading from TXT[0] drawn at x 20, one
		// font height down.
		if (form == aboutForm) {
			int h = Fonts.getFontHeight(1);
			Fonts.drawGraphicString(1, TXT[0][4], 20, h, 20);
		}
		if (form == helpForm) {
			int h = Fonts.getFontHeight(1);
			Fonts.drawGraphicString(1, TXT[0][3], 20, h, 20);
			g2d.drawImage(imgyingdao, 0, 0, 0);
		}
		if (form == achForm) {
			int h = Fonts.getFontHeight(1);
			Fonts.drawGraphicString(1, TXT[0][2], 20, h, 20);
		}
	}

	void drawGhost(PlatformGraphics g2d, int id, int x, int y) {
	}

	@Override
	protected void drawItem(GForm form, Item item, int idx) {
		PlatformGraphics g2d = Platform.getDisplayGraphics();
		boolean activeItem = (form.formId & GFormConstants.FORM_MENU) != 0
				&& form.selectedItem == item;
		if ((form.formId & GFormConstants.FORM_LANGUAGE_SELECTION) != 0) {
			// selected language item blinks
			if (!activeItem || (currentFrame & 4) != 0) {
				System.out.println("11");
				item.paint(g2d, idx, activeItem);
			}
		} else {
			item.paint(g2d, idx, activeItem);
		}
	}

	@Override
	protected void drawLoad() {
		PlatformGraphics g2d = Platform.getDisplayGraphics();

		if (imgps == null) {
			imgps = Platform.createImage(0, "/ps.png");
		}
		g2d.setClip(0, 0, canvasWidth, canvasHeight);
		g2d.setColor(0x000000);
		g2d.fillRect(0, 0, canvasWidth, canvasHeight);
		g2d.g.drawImage(PlatformCgCanvas.imgCg[10], 0, 0, 0);
		g2d.setColor(0x0);
		g2d.fillRect(0, canvasHeight - 30, canvasWidth, 5);
		g2d.setColor(-1);
		g2d.fillRect(0, canvasHeight - 30 + 1, introProgress << 4, 5 - 2);
	}

	@Override
	protected void drawLogo() {
		if (brandingImage1 != null) {

			PlatformGraphics g = Platform.getDisplayGraphics();

			g.setColor(0xFFFFFF);
			g.setClip(0, 0, canvasWidth, canvasHeight);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			if (logoNum == 1) {
				g.setColor(0xFFFFFF);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				g.drawImage(brandingImage1, canvasWidth / 2, canvasHeight / 2, 3);
				drawGauge(canvasWidth / 2, canvasHeight - CONSOLE_GAUGE_H, 5,
						introProgress);
				Debug.log(1, "drawLogo1 = " + introProgress);
				if (introProgress > 30) {
					runCmd = 1;
					actScreen = 1;
					introProgress = 0;
				}

			} else if (logoNum == 2) {
				if (introProgress < 30) {
					g.drawImage(brandingImage1, canvasWidth / 2,
							canvasHeight / 2, 3);
				} else {
					g.setColor(0x000000);
					g.setClip(0, 0, canvasWidth, canvasHeight);
					g.fillRect(0, 0, canvasWidth, canvasHeight);
					g.drawImage(brandingImage2, canvasWidth / 2,
							canvasHeight / 2, 3);
				}
				if (introProgress > 60) {
					runCmd = 1;
					actScreen = 1;
					introProgress = 0;
				}
			}
		}
	}

	/**
	 * Redrawn every frame while the map form is active. Every level is marked as available in
	 * Game.statsGame, while the strip's lock state comes from mapsuo through DraggedImage.mapkai.
	 */
	public final void drawMapForm() {
		for (int i = 0; i < 8; i++) {
			Game.statsGame[i][0] = 1;
			DraggedImage.mapkai[i] = mapsuo[i];
		}
		if (M_formTitle == null) {
			M_formTitle = Platform.createImage(0, "/formTitle.png");
		}
		if (imgtishimap == null) {
			imgtishimap = Platform.createImage(0, "/tishimap.png");
		}
		if (M_formFrame2 == null) {
			M_formFrame2 = Platform.createImage(0, "/showframe2.png");
		}
		if (imgmapdi == null) {
			imgmapdi = Platform.createImage(0, "/mapdi.png");
		}
		drawFormBackground(mapForm);
		PlatformGraphics g2d = Platform.getDisplayGraphics();
		g2d.setClip(0, 0, canvasWidth, canvasHeight);
		Item mapItem = mapForm.item(0);

		// Undoes any leftover translation so the strip and texts are placed in screen coordinates.
		g2d.translate(-g2d.getTranslateX(), -g2d.getTranslateY());
		g2d.setClip(0, 0, canvasWidth, canvasHeight);
		if (mapIconsMoving) {
			((Sprite) mapItem.data).update();
		}

		dragged[0].drawFullDragged(g2d.g, 0);

		g2d.setClip(0, 0, canvasWidth, canvasHeight);

		g2d.drawImage(imgmapdi, canvasWidth / 2, 170, 17);
		g2d.setColor(-1);

		int shown = DraggedImage.index;
		g2d.drawString(mapname[shown], canvasWidth / 2, 190, 17);

		// Unlocked maps show four detail lines from x 125 and y 205, spaced by fontHeight, with
		// the best time appended to the second line; locked ones show the hint image instead.
		if (DraggedImage.mapkai[shown] != 0) {
			g2d.drawString(spr_map[shown][0], 125, 205, 0);
			g2d.drawString(
					spr_map[shown][1]
							+ Game.getElapsedTimeString(Game.bestTimes[shown]),
					125, 205 + fontHeight, 0);
			g2d.drawString(spr_map[shown][2], 125, 205 + fontHeight * 2, 0);
			g2d.drawString(spr_map[shown][3], 125, 205 + fontHeight * 3, 0);

		} else {
			g2d.drawImage(imgtishimap, canvasWidth / 2, 250, 17);
		}
		g2d.drawImage(imgfanhui, 5, canvasHeight - 5, 36);
	}

	protected void drawMenuTitle(GForm form) {

		PlatformGraphics g2d = Platform.getDisplayGraphics();

		g2d.setClip(0, 0, canvasWidth, canvasHeight);
		g2d.drawImage(imageCache[3], 0, 0, 0);
	}

	@Override
	protected GForm getInitialForm() {
		// Always returns the main menu, after copying the sound state from
		// PlatformCgCanvas.sound_isOn into the options and releasing the cut-scene images.
		GForm form = mainMenu;

		MM_cnt = 0;
		if (PlatformCgCanvas.sound_isOn == 1) {
			setOption(OPT_SOUND, 1);
		} else {
			setOption(OPT_SOUND, 0);
		}

		PlatformCgCanvas.imgCg = null;

		return form;
	}

	@Override
	protected void initMenu() {
	}

	public boolean isFullThrottle() {
		// Each flag is true once the chosen character's stat reaches its STARS_MAX entry; for
		// example, 5 stars against a maximum of 5 sets it. refreshCharForm, updateCharForm and the
		// upgrade keys read these flags, so this must be called when the character changes.
		final int ch = Game.chosenCharacter;
		fullSPD = Game.statsChars[ch][0] >= Game.STARS_MAX[ch][0];
		fullACC = Game.statsChars[ch][1] >= Game.STARS_MAX[ch][1];
		fullSTR = Game.statsChars[ch][2] >= Game.STARS_MAX[ch][2];
		return fullSPD && fullACC && fullSTR;
	}

	protected void langChangedUpdate() {
		// updateMainMenuItems builds a new options form and language item, so the selection is
		// moved back onto the language item there.
		if (mainMenu != null) {
			updateMainMenuItems(mainMenu);
			updateOptions();
			optionsMenuMain.selectedItem = optChangeLang;
			optionsMenuMain.selectedItemIndex = optionsMenuMain.items
					.indexOf(optChangeLang);
		}
	}

	@Override
	public void leaveGame() {
		super.leaveGame();
		Game.instance = null;
		if (!hasTried) {
			hasTried = true;
			saveRms(Constants.RMS_HASTRIED);
		}
		charArrows = loadSIMG(6);
		system = false;
		save_danqi(danqinum);
		Game.finito = false;
		if (Game.isQuickPlay) {
			setActiveForm(mainMenu);
		} else {
			if (!jiandanwin && !putongwin && !kunnanwin) {
				setActiveForm(refreshMapForm());
			} else {
				if (jiandanwin) {
					jiandanwin = false;
					setActiveForm(createDifficultyForm());
				} else if (putongwin) {
					putongwin = false;
					// After this kind of win, the next level starts at once on easy without
					// passing through a menu.
					Game.level = Game.levelNext;
					Game.difficulty = 0;
					prepareLoadingInfoText();
					enterGame();
				} else if (kunnanwin) {
					kunnanwin = false;
					setActiveForm(refreshMapForm());
				}
			}
		}
	}

	@Override
	protected void loadCommon() {
		// Every sprite is marked as needed before ensureResources loads the marked set.
		Sprite.acquire(rewPhotosSprId);
		Sprite.acquire(rewMapsSprId);
		Sprite.acquire(mapLevelSprId);
		Game.markResources(pfPointsSprIds, true);
		Sprite.acquire(pfIconsSprId);
		Sprite.acquire(pfStarSprId);

		Sprite.ensureResources();
	}

	@Override
	protected void loadLogo() {
		// A logoNum of 1 loads only "/net", and 2 or more also loads "/sp"; the clock reading
		// starts the logo timer.
		if (logoNum > 0) {
			brandingImage1 = Platform.createImage(0, "/net");
		}
		if (logoNum > 1) {
			brandingImage2 = Platform.createImage(0, "/sp");
		}
		loadTime = (int) Platform.clock();
	}

	@Override
	protected void loadTitle(PlatformResource rsc) {
		// Reads the level count byte, the game data, then a short that is skipped, in the order
		// they appear in the resource.
		GameCommon.levelCount = rsc.readByte();
		Debug.log(4, "GameCommon.levelCount = " + GameCommon.levelCount);
		Game.loadGameXml(rsc);
		charArrows = loadSIMG(6);

		rsc.readShort();
	}

	@Override
	public void pathEnded(Sprite spr, int pathId, int param) {
		if (charForm != null) {
			Item chPortraits = (Item) charForm.items.elementAt(chfICONS);
			if (chPortraits.dataType == Item.DATA_SPRITE && spr == (Sprite) chPortraits.data) {
				chfIconsMoving = false;

				// select character
				if (pathId < Racer.count) {
					Game.chosenCharacter = (byte) ((Game.chosenCharacter + 1) % Racer.count);
				} else {
					Game.chosenCharacter = (byte) ((Game.chosenCharacter - 1 + Racer.count) % Racer.count);
				}
				DraggedImage.index = Game.chosenCharacter;

				// save changed profile data
				if (!chfUpgrading) {
					saveRms(Constants.RMS_SELECTIONS);
				}
				// adjust sprite to show progress correctly
				spr.playPath(Game.chosenCharacter);
				spr.update();
				changeCharSprites();
				updateCharForm();
			}
		}

		if (mapForm != null) {
			Item mapItem = mapForm.item(0);
			if (mapItem.dataType == Item.DATA_SPRITE && spr == (Sprite) mapItem.data) {
				mapIconsMoving = false;

				// select next level
				if (pathId < Game.levelCount) {
					Game.level = (byte) ((Game.level + 1) % Game.levelCount);
				} else {
					Game.level = (byte) ((Game.level - 1 + Game.levelCount) % Game.levelCount);
				}
				DraggedImage.index = Game.level;

				spr.playPath(Game.level);
				spr.update();
				refreshMILF(Game.level);
				refreshStartLevel(mapForm, Game.level);
				mapForm.setLabels();

			}
		}

	}

	/**
	 * Both bounds are exclusive, so (355, 155, 112, 43) hits x 356..466 and y 156..197.
	 */
	public boolean pointed(int x, int y, int x1, int y1, int width, int height) {
		if (x > x1 && y > y1) {
			if (x < x1 + width && y < y1 + height) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void pointerDragged(int x, int y) {
		// Drags are ignored in the game menu and otherwise go to the strip of the map or character
		// screen.
		if (activeForm != gameMenu) {

			if (activeForm == mapForm) {
				dragged[0].pointerDraggedFull(x, y);

			} else if (activeForm == charForm) {

				dragged[1].pointerDraggedFull(x, y);
			}

		}
	}

	@Override
	public int pointerPressed(int x, int y) {

		if (actScreen == 2) {
			if (helpb) {
				helpb = false;

			} else if (aboutb) {
				if (pointed(x, y, 420, 260, 60, 60)) {
					keyPressed(-7);

					return -7;
				}
			} else {

				if (activeForm == mainMenu) {
					// The more-games zone and the shop zone are tested alone and do not return, so
					// a touch there still goes on to the checks below.
					if (pointed(x, y, 20, 70, 60, 67)) {
						GameInterface.viewMoreGames(MeteoroidActivity.instance);
					}
					// shop
					if (pointed(x, y, 0, 0, 64, 64)) {
						shangcheng_state = 0;
						shangchengid = 0;
						danqimax = false;
						danqitime = 0;
						runCmd = 15;
						actScreen = 15;
						ismunushop = true;
					}
					// start
					if (pointed(x, y, 355, 155, 112, 43)) {
						// Returning -6 lets the caller act on startMapCmd; refreshMapForm builds
						// the drag strip of the maps.
						mainMenu.selectedItemIndex = 0;
						mainMenu.selectedItem = startMapCmd;
						return -6;
					}
					if (pointed(x, y, 355, 215, 112, 43)) {
						aboutb = true;
					} else if (pointed(x, y, 355, 275, 112, 43)) {
						chengjiub = true;

					} else if (pointed(x, y, 10, 215, 46, 46)) {
						helpb = true;
					} else if (pointed(x, y, 10, 270, 46, 46) && !menusondlr) {
						// The sound button is ignored while the leave-game confirmation is marked
						// up.
						soundb = soundb ? false : true;
						if (soundb)
							playSound2(1);
						else
							stopMusic();

					}
				} else if (mainMenu.selectedItem == achievementsCmd
						|| mainMenu.selectedItem == helpCmd) {
					if (pointed(x, y, 130, 5, 200, 70)) {
						return -1;
					} else if (pointed(x, y, 130, 260, 200, 50)) {
						return -2;
					} else if (pointed(x, y, canvasWidth - 50, canvasHeight - 50,
							50, 50)) {
						return -7;
					}
				} else if (mainMenu.selectedItem == optionsCmd
						|| mainMenu.selectedItem == aboutCmd
						|| mainMenu.selectedItem == exitCmd) {
					if (pointed(x, y, 0, canvasHeight - 50, 50, 50)) {
						return -6;
					} else if (pointed(x, y, canvasWidth - 50, canvasHeight - 50,
							50, 50)) {
						return -7;
					}
				} else if (activeForm == mapForm) {
					dragged[0].pointerPressedFull(x, y);
					// Back from the map screen also resets the drag state, mapxx and mapxx2, and
					// the chosen map index.
					if (pointed(x, y, 0, canvasHeight - 50, 50, 50)) {
						mapid = mapxx2 = mapxx = 0;
						return -7;
					}
				} else if (activeForm == charForm) {

					dragged[1].pointerPressedFull(x, y);

				} else if (activeForm == diffForm) {
					// Touches over the rows of a locked difficulty fall through and return 0.
					if (pointed(x, y, 0, 90, 480, 45)) {
						diffForm.selectedItem = startNormalCmd;
						return -6;
					} else if (pointed(x, y, 0, 140, 480, 45)) {
						if (moshinandu[Game.level][0]) {
							diffForm.selectedItem = startMediumCmd;
							return -6;
						}
					} else if (pointed(x, y, 0, 190, 480, 45)) {
						if (moshinandu[Game.level][1]) {
							diffForm.selectedItem = startHardCmd;
							return -6;
						}
					}
				} else if (activeForm == gameMenu) {
					if (!is_back) {
						// Resume and restart zones also close the overlay and unpause. Restart
						// selects yesRestartCmd directly, so no confirmation form is shown.
						if (pointed(x, y, 110, 177, 64, 64)) {
							gameMenu.selectedItemIndex = 0;
							gameMenu.selectedItem = resumeGameCmd;
							GameCommon.paused = false;
							system = false;
							return -6;
						}
						if (pointed(x, y, 215, 177, 64, 64)) {
							gameMenu.selectedItem = yesRestartCmd;
							GameCommon.paused = false;
							system = false;
							return -6;
						}
						if (pointed(x, y, 315, 85, 50, 50)) {
							helpb = true;

						} else if (pointed(x, y, 375, 85, 50, 50)) {
							soundb = soundb ? false : true;
							if (soundb)
								playSound2(tempsound);
							else
								stopMusic();

						} else {
							// Any touch outside the leave button returns 0 here; the leave button
							// marks the confirmation as up.
							if (!pointed(x, y, 315, 177, 64, 64)) {
								return 0;
							}
							is_back = true;
						}
					}
					// confirm dialog for leaving the game
					if (is_back) {
						menusondlr = true;
						if (pointed(x, y, 0, 240, 80, 80)) {
							gameMenu.selectedItem = yesQuitGameCmd;
							GameCommon.paused = false;
							is_back = false;
							return -6;
						}
						if (pointed(x, y, 400, 240, 80, 80)) {
							is_back = false;
							return 0;
						}
					}
				} else if (gameMenu.selectedItem == restartCmd
						|| gameMenu.selectedItem == quitGameCmd) {
					if (pointed(x, y, 0, canvasHeight - 50, 50, 50)) {
						return -6;
					} else if (pointed(x, y, canvasWidth - 50, canvasHeight - 50,
							50, 50)) {
						system = true;
						return -7;
					}
				} else if (gameMenu.selectedItem == helpCmdGM) {
					if (pointed(x, y, 130, 5, 200, 50)) {
						return -1;
					} else if (pointed(x, y, 130, 260, 200, 50)) {
						return -2;
					} else if (pointed(x, y, canvasWidth - 50, canvasHeight - 50,
							50, 50)) {
						system = true;
						return -7;
					}
				}
				// All other forms share the generic corner zones.
				if (activeForm != mainMenu && activeForm != mapForm
						&& activeForm != charForm && activeForm != diffForm
						&& activeForm != gameMenu) {

					if (pointed(x, y, 0, canvasHeight - 50, 50, 50)) {
						return -6;
					} else if (pointed(x, y, canvasWidth - 50, canvasHeight - 50,
							50, 50)) {
						return -7;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public int pointerReleased(int x, int y) {
		roleb = false;
		mapb = false;
		mapy0 = mapx0 = 0;
		if (activeForm == gameMenu) {
			return 0;
		} else if (activeForm == mapForm) {
			mapid = dragged[0].pointerReleasedFull(x, y);
			// A map is taken only when the drag ended on a picture (mapid > -1) and mapsuo for it
			// is 1. Taking it sets Game.level; refreshCharForm builds the character strip.
			if (DraggedImage.anb && mapid > -1 && mapsuo[mapid] == 1) {
				Game.level = mapid;
				return -6;
			}
		} else if (activeForm == charForm) {

			roleid = dragged[1].pointerReleasedFull(x, y);
			if (pointed(x, y, 0, canvasHeight - 50, 50, 50)) {
				return -7;
			}
			if (DraggedImage.anb && roleid > -1 && rolesuo[roleid] == 1) {
				Game.chosenCharacter = (byte) roleid;
				setActiveForm(createDifficultyForm());

			}
		} else if (activeForm == diffForm) {
			if (pointed(x, y, 0, canvasHeight - 50, 50, 50)) {
				return -7;
			}
		}
		p_keyCode = 0;
		return p_keyCode;
	}

	@Override
	protected boolean processCheat(int cheatsum) {
		boolean cheatRecognized = true;
		switch (cheatsum) {
		case CHEAT_ENABLE_LEVELS:
			quickselect_hack = (quickselect_hack ? false : true);
			break;
		default:
			cheatRecognized = false;
		}

		return cheatRecognized;
	}

	@Override
	protected void readMessages(PlatformResource rsc) {
		if (TXT == null) {
			TXT = new String[20][];
		}
		for (int i = 0; i < TXT.length; i++) {
			TXT[i] = updateLanguage(TXT[i], rsc);
		}

		browserForm = null;
	}

	@Override
	protected void readRms(int id, ByteArrayBuffer bab) {
		// A null buffer means nothing was stored, so the defaults stay.
		if (bab == null) {
			return;
		}
		switch (id) {
		case Constants.RMS_OPTIONS:
			// Options layout: the options bytes, the language byte, one long and two ints, as
			// writeRms writes them.
			bab.read(options, 0, options.length);
			langIndex = bab.readByte();
			guidFirstLaunch = bab.readLong();
			guidFirstPressedKey = bab.readInt();
			guidRandomValue = bab.readInt();
			break;
		case Constants.RMS_PROGRESS:
			// Progress layout: levelCount x 5 ints, Racer.count x 4 bytes, four boolean tables,
			// one int per best time, then gameWon. With 8 levels and 6 characters the first two
			// parts take 160 and 24 bytes.
			for (int i = 0; i < Game.levelCount; i++) {
				for (int j = 0; j < 5; j++) {
					Game.statsGame[i][j] = bab.readInt();
				}
			}
			for (int i = 0; i < Racer.count; i++) {
				for (int j = 0; j < 4; j++) {
					Game.statsChars[i][j] = bab.readByte();
				}
			}
			for (int i = 0; i < Game.statsAch.length; i++) {
				Game.statsAch[i] = bab.readBoolean();
			}
			for (int i = 0; i < Game.statsAchPwrUsed.length; i++) {
				Game.statsAchPwrUsed[i] = bab.readBoolean();
			}
			for (int i = 0; i < Game.statsAchCharWon.length; i++) {
				Game.statsAchCharWon[i] = bab.readBoolean();
			}
			for (int i = 0; i < Game.statsTut.length; i++) {
				Game.statsTut[i] = bab.readBoolean();
			}
			Game.bestTimes = new int[Game.bestTimesOriginal.length];
			for (int i = 0; i < Game.bestTimesOriginal.length; i++) {
				Game.bestTimes[i] = bab.readInt();
			}
			Game.gameWon = bab.readBoolean();
			break;
		case Constants.RMS_SELECTIONS:
			// Both bytes are read to keep the stream in step, and the character is then set to 0,
			// so only the difficulty comes from storage.
			Game.chosenCharacter = bab.readByte();
			Game.chosenCharacter = 0;
			Game.difficulty = bab.readByte();
			break;
		case Constants.RMS_HASTRIED:
			hasTried = bab.readBoolean();
			break;
		default:
			break;
		}
	}

	protected GForm refreshAboutForm(Item backSoftCmd) {
		return refreshAboutForm(null, backSoftCmd);
	}

	/**
	 * Builds a new about form on each call with the given soft commands.
	 */
	protected GForm refreshAboutForm(Item selectSoftCmd,
			Item backSoftCmd) {
		aboutForm = createTextForm();
		aboutForm.backSoftCmd = backSoftCmd;
		aboutForm.selectSoftCmd = selectSoftCmd;
		aboutForm.itemListener = this;
		aboutForm.addMultiText(strAbout, 0);
		aboutForm.reset();
		return aboutForm;
	}

	protected GForm refreshAchievementsForm() {
		// For each achievement it adds the title, an empty line, the status label in font 7 when
		// achieved or 8 when not, an extra empty line when achieved, then the description.
		achForm = createTextForm();
		achForm.backSoftCmd = backMainMenuCmd;
		achForm.selectSoftCmd = null;
		achForm.itemListener = this;

		for (int i = 0; i < Game.ACH_COUNT; i++) {
			int id = Game.statsAch[i] ? 7 : 8;
			achForm.addMultiText(TXT[13][i], 2);
			achForm.addMultiText("", 2);
			achForm.addMultiText(TXT[7][id], Game.statsAch[i] ? 7 : 8);
			if (Game.statsAch[i]) {
				achForm.addMultiText("", 7);
			}
			achForm.addMultiText(TXT[14][i], 0);
		}
		achForm.reset();
		return achForm;
	}

	/**
	 * Builds the character screen from scratch. With upgrade false it shows the name and starts on
	 * the portraits. With upgrade true it shows the upgrade title, starts on speed and adds one
	 * star to speed. The stored indices chfNAME, chfSPEED, chfACCEL, chfSTRENGTH and chfICONS are
	 * what key handling and updateCharForm rely on.
	 */
	protected GForm refreshCharForm(boolean upgrade) {
		final byte ch = Game.chosenCharacter;

		// The full flags from the last isFullThrottle call clamp each stat to its maximum before
		// the rows are built.
		if (fullSPD) {
			Game.statsChars[ch][0] = Game.STARS_MAX[ch][0];
		}
		if (fullACC) {
			Game.statsChars[ch][1] = Game.STARS_MAX[ch][1];
		}
		if (fullSTR) {
			Game.statsChars[ch][2] = Game.STARS_MAX[ch][2];
		}

		try {
			if (imgrole == null) {
				imgrole = new javax.microedition.lcdui.Image[6];
				for (int i = 0; i < imgrole.length; i++) {
					imgrole[i] = javax.microedition.lcdui.Image
							.createImage("/role" + i + ".png");
				}
			}
		} catch (Exception e) {
		}
		// The drag strip of the characters, for touches and keys, shows the chosen one.
		dragged[1] = new DraggedImage(imgrole, 240, 160, 20, ch, 3, true, true);

		Item it;
		charForm = createSpriteMenuForm();
		charForm.formId = 528;
		if (M_formTitle == null) {
			M_formTitle = Platform.createImage(0, "/formTitle.png");
		}
		if (M_charSmall == null) {
			M_charSmall = new PlatformImage[6];
			for (int i = 0; i < M_charSmall.length; i++) {
				M_charSmall[i] = Platform.createImage(0,
						"/s" + (i + 55) + "1.png");
			}
		}
		if (!upgrade) {
			String n = TXT[1][ch];
			Item char_name = createTextItem(ch, (byte) 3, TXT[1]);
			char_name.offsetX = (short) ((canvasWidth - Fonts
					.getStringWidth(3, n)) / 2);
			char_name.offsetY = 43;
			charForm.addItem(char_name);

			chfNAME = charForm.items.size() - 1;
		}
		if (upgrade) {
			Item upgradeTitle = createTextItem(4, (byte) 1, TXT[4]);
			// A title wider than the canvas is split into centred lines stacked one font height
			// apart from y 40.
			if (Fonts.getStringWidth(1, TXT[4][4]) > canvasWidth) {
				String[] fittedTitle = GForm.processText(TXT[4][4],
						canvasWidth, 1);
				short offsetY = 40;
				for (int i = 0; i < fittedTitle.length; i++) {
					Item titleLine = createTextItem(i, (byte) 1, fittedTitle);
					titleLine.offsetX = (short) ((canvasWidth - Fonts
							.getStringWidth(1, fittedTitle[i])) / 2);
					titleLine.offsetY = offsetY;
					charForm.addItem(titleLine);
					offsetY += Fonts.getFontHeight(1);
				}
			} else {
				upgradeTitle.offsetX = (short) ((canvasWidth - Fonts
						.getStringWidth(1, TXT[4][4])) / 2);
				upgradeTitle.offsetY = 40;
				charForm.addItem(upgradeTitle);
			}
		}

		Item speedTitle = createTextItem(13, (byte) 3, TXT[7]);

		speedTitle.offsetX = 3;
		speedTitle.offsetY = 177;
		charForm.addItem(speedTitle);
		// Rows follow the same arithmetic as changeCharSprites: with a font height of 20, offsetY
		// starts at 172, giving sprites at y 188, 228 and 268 and titles at 217 and 257.
		short offsetY = (short) (152 + Fonts.getFontHeight(speedTitle.font));
		Item speedBox = new Item(0,
				new Sprite(pfPointsSprIds[Game.STARS_MAX[ch][0]
						- Game.STARS_MIN]), 0, 1, 0);
		Sprite itemData = (Sprite) speedBox.data;
		itemData.posX = 245;
		itemData.posY = offsetY + 16;
		speedBox.messageTable = null;
		speedBox.offsetY = 0;
		speedBox.offsetX = 0;
		charForm.addItem(speedBox);
		chfSPEED = charForm.items.size() - 1;
		offsetY += 20;

		Item accelTitle = createTextItem(14, (byte) 3, TXT[7]);
		accelTitle.offsetX = 3;
		accelTitle.offsetY = (short) (offsetY + 25);
		charForm.addItem(accelTitle);
		offsetY += Fonts.getFontHeight(accelTitle.font);
		Item accelBox = new Item(0,
				new Sprite(pfPointsSprIds[Game.STARS_MAX[ch][1]
						- Game.STARS_MIN]), 0, 1, 0);
		itemData = (Sprite) accelBox.data;
		itemData.posX = 245;
		itemData.posY = offsetY + 16;
		accelBox.messageTable = null;
		accelBox.offsetY = 0;
		accelBox.offsetX = 0;
		charForm.addItem(accelBox);
		chfACCEL = charForm.items.size() - 1;
		offsetY += 20;

		Item sStrengthTitle = createTextItem(15, (byte) 3, TXT[7]);
		sStrengthTitle.offsetX = 3;
		sStrengthTitle.offsetY = (short) (offsetY + 25);

		charForm.addItem(sStrengthTitle);
		offsetY += Fonts.getFontHeight(sStrengthTitle.font);

		Item sStrengthBox = new Item(0,
				new Sprite(pfPointsSprIds[Game.STARS_MAX[ch][2]
						- Game.STARS_MIN]), 0, 1, 0);
		itemData = (Sprite) sStrengthBox.data;
		itemData.posX = 245;
		itemData.posY = offsetY + 16;
		sStrengthBox.messageTable = null;
		sStrengthBox.offsetY = 0;
		sStrengthBox.offsetX = 0;
		charForm.addItem(sStrengthBox);
		chfSTRENGTH = charForm.items.size() - 1;

		// The portrait sprite is added last, so chfICONS is the last item index. Its mask comes
		// from the unlocked characters and its path from the chosen one.
		Sprite sIcons = new Sprite(pfIconsSprId);
		sIcons.posX = canvasWidth >> 1;

		sIcons.posY = 50 + (upgrade ? -3 : 0);
		it = new Item(0, sIcons, 0, 0, 0);
		sIcons.maskIndex = Game.getUnlockedCharsMask();
		sIcons.playPath(ch);
		sIcons.setVariant(ch, 0);
		it.messageTable = null;
		it.offsetY = 0;
		it.offsetX = 0;
		charForm.addItem(it);

		chfICONS = charForm.items.size() - 1;

		charForm.reset();
		chfIconsMoving = false;

		// The assignment inside the test also records the mode in chfUpgrading.
		if ((chfUpgrading = upgrade) == true) {
			charForm.selectedItemIndex = chfSPEED;
			Game.statsChars[ch][0]++;
			chfStarSpr = new Sprite(pfStarSprId);
			chfStarSpr.playPath(0);
		} else {
			charForm.selectedItemIndex = chfICONS;
			chfStarSpr = null;
		}
		charForm.selectedItem = (Item) (charForm.items
				.elementAt(charForm.selectedItemIndex));

		updateCharForm();
		return charForm;
	}

	protected GForm refreshHelpForm(Item backSoftCmd) {
		helpForm = createTextForm();
		helpForm.backSoftCmd = backSoftCmd;
		helpForm.selectSoftCmd = null;
		helpForm.itemListener = this;
		helpForm.addMultiText("", 0);
		helpForm.reset();
		return helpForm;
	}

	/**
	 * Rebuilds the stats panel at (123, 199), 85 pixels tall, for the given level.
	 */
	protected GForm refreshMILF(int level) {
		mapIForm = new GForm(Constants.MILF_WIDTH, 85);
		mapIForm.dx0 = 123;
		mapIForm.dy0 = 199;
		mapIForm.contentHeight = mapIForm.height;
		mapIForm.anchor = 20;
		mapIForm.formId = 264;
		mapIForm.itemListener = GMain.instance;
		addStatsInfo(mapIForm, level);
		mapIForm.reset();
		return mapIForm;
	}

	/**
	 * Builds the map screen for Game.level: the map strip, the level sprite masked by unlocked
	 * maps, back to the main menu, plus the stats panel and a select command that exists only for
	 * available levels.
	 */
	protected GForm refreshMapForm() {
		try {
			if (imgmap == null) {
				imgmap = new javax.microedition.lcdui.Image[8];
				for (int i = 0; i < imgmap.length; i++) {
					imgmap[i] = javax.microedition.lcdui.Image
							.createImage("/map" + i + ".png");
				}
			}
		} catch (Exception e) {
		}
		// The drag strip of the maps, for touches and keys, shows the chosen one.
		dragged[0] = new DraggedImage(imgmap, 240, 160, 20, Game.level, 3, true, true);
		mapForm = createSpriteMenuForm();

		if (M_formTitle == null) {
			M_formTitle = Platform.createImage(0, "/formTitle.png");
		}
		if (M_formFrame2 == null) {
			M_formFrame2 = Platform.createImage(0, "/showframe2.png");
		}
		Sprite sMap = new Sprite(mapLevelSprId);
		sMap.posX = canvasWidth >> 1;
		sMap.posY = 50;
		Item mapItem = new Item(0, sMap, 0, 0, 0);
		sMap.maskIndex = Game.getUnlockedMapsMask();
		sMap.playPath(Game.level);
		sMap.setVariant(Game.level, 0);
		mapItem.messageTable = null;
		mapItem.offsetY = 0;
		mapItem.offsetX = 0;
		isOver = true;
		mapForm.addItem(mapItem);

		mapForm.backSoftCmd = createBackItem(10, mainMenu);
		mapForm.reset();

		mapForm.selectedItemIndex = 0;
		mapForm.selectedItem = mapForm.item(0);

		refreshMILF(Game.level);
		refreshStartLevel(mapForm, Game.level);
		mapForm.setLabels();

		return mapForm;
	}

	/**
	 * Shows the dialog at position ix of the reward queue. Type 0 shows a photo sprite with a
	 * character name, 1 a map sprite with its text, 2 an achievement title and description, and 3
	 * three fixed texts. Titles are pinned at y 105, sprites at 193 and captions at 248. Back is
	 * hidden on the first dialog.
	 */
	protected GForm refreshRewForm(int ix) {
		rewForm = createSpriteMenuForm();
		rewForm.width = canvasWidth;
		rewForm.formId = 529;
		rewForm.dx0 = canvasWidth >> 1;
		rewForm.dy0 = 0;

		// low byte holds the reward type, the rest its data index
		int dataIx = ((Integer) rewQ[ix]).intValue();
		int type = dataIx & 0xFF;
		dataIx >>= 8;
		switch (type) {
		case 0:
			rewForm.addMultiText(TXT[4][2], 1);
			rewForm.item(0).fixedPos = true;
			rewForm.item(0).offsetY = 105;
			Sprite sPhoto = new Sprite(rewPhotosSprId);
			sPhoto.playPath(dataIx);
			sPhoto.update();
			sPhoto.posX = 0;
			sPhoto.posY = 193;
			Item photo = new Item(0, sPhoto, 0, dataIx, dataIx);
			photo.messageTable = null;
			photo.offsetY = 0;
			photo.offsetX = 0;
			rewForm.addItem(photo);
			rewForm.lastItem().fixedPos = true;
			rewForm.addMultiText(TXT[1][dataIx], 1);
			rewForm.lastItem().fixedPos = true;
			rewForm.lastItem().offsetY = 248;
			break;
		case 1:

			rewForm.addMultiText(TXT[4][1], 1);
			rewForm.item(0).fixedPos = true;
			rewForm.item(0).offsetY = 105;
			Sprite sMaps = new Sprite(rewMapsSprId);
			sMaps.playPath(dataIx);
			sMaps.update();
			sMaps.posX = 0;
			sMaps.posY = 193;
			Item maps = new Item(0, sMaps, 0, dataIx, dataIx);
			maps.messageTable = null;
			maps.offsetY = 0;
			maps.offsetX = 0;
			rewForm.addItem(maps);
			rewForm.lastItem().fixedPos = true;
			int idx = rewForm.items.size();
			rewForm.addMultiText(TXT[6][dataIx], 1);
			rewForm.item(idx).fixedPos = true;
			rewForm.item(idx).offsetY = 248;
			break;
		case 2:

			rewForm.addMultiText(TXT[4][3], 1);
			rewForm.item(0).fixedPos = true;
			rewForm.item(0).offsetY = 105;

			idx = rewForm.items.size();
			rewForm.addMultiText(TXT[13][dataIx], 1);
			rewForm.addMultiText("", 0);
			rewForm.lastItem().offsetY = -10;
			rewForm.addMultiText(TXT[14][dataIx], 0);
			rewForm.item(idx).fixedPos = true;
			rewForm.item(idx).offsetY = 160;
			break;
		case 3:
			rewForm.addMultiText(TXT[7][17], 1);
			rewForm.item(0).fixedPos = true;
			rewForm.item(0).offsetY = 105;
			rewForm.addMultiText(TXT[7][18], 1);
			rewForm.addMultiText("", 0);
			rewForm.addMultiText(TXT[7][19], 0);

			break;
		default:
			break;
		}
		rewForm.selectSoftCmd = rewNextCmd;
		rewForm.backSoftCmd = ix == 0 ? null : rewBackCmd;
		rewForm.reset();
		return rewForm;
	}

	final protected void refreshStartLevel(GForm form, int idx) {
		// A level whose statsGame[idx][0] is 0 gets no select command, so it cannot be started by
		// key.
		if (Game.statsGame[idx][0] == 0) {
			form.selectSoftCmd = null;
		} else {
			form.selectSoftCmd = selectLocationCmd;
		}
	}

	@Override
	protected void releaseLoad() {
		brandingImage1 = null;
		brandingImage2 = null;
	}

	public void releaseMMRes() {
		// Nulls the main-menu images so they can be reclaimed during a race; the lazy loaders in
		// drawMMForm and updateMainMenuItems reload them on the next menu draw.
		if (MM_itemImg != null) {
			for (int i = 0; i < MM_itemImg.length; i++) {
				MM_itemImg[i] = null;
			}
		}
		MM_itemImg = null;
		if (MM_add != null) {
			for (int i = 0; i < MM_add.length; i++) {
				MM_add[i] = null;
			}
		}
		MM_add = null;

		MM_itemImg = null;
		MM_pointer = null;
		MM_bg = null;
		MM_person = null;
		MM_bg_small = null;

		M_yes = null;
		M_no = null;
		menuBg = null;
		M_formTitle = null;
		M_charSmall = null;
		M_formFrame = null;
		M_formFrame2 = null;
		M_formFrame3 = null;
		M_formFrame_b = null;
	}

	@Override
	protected void selectionChanged(GForm form, Item oldChoice,
			Item newChoice) {
	}

	/**
	 * Sets each stat row's frame from the current star count, clamped to the last path: with 6
	 * paths and 7 stars, path 5 is shown. During an upgrade, mask 1 marks the selected row unless
	 * it is full. The soft commands depend on the mode: in upgrade mode there is no back and no
	 * continue on a full row; otherwise there is a difficulty select for unlocked characters and
	 * back to the main menu or the map form.
	 */
	protected void updateCharForm() {
		final byte ch = Game.chosenCharacter;
		boolean unlocked = Game.statsChars[ch][3] != 0;
		final int id = charForm.selectedItemIndex;
		Item statItem;
		Sprite sw;
		int stars;

		statItem = (Item) (charForm.items.elementAt(chfSPEED));
		sw = (Sprite) statItem.data;
		stars = Game.statsChars[ch][0];
		sw.playPath(stars >= sw.getPathsCount() ? sw.getPathsCount() - 1 : stars);
		sw.update();
		sw.maskIndex = (byte) (chfUpgrading && unlocked && id == chfSPEED
				&& !fullSPD ? 1 : 0);

		statItem = (Item) (charForm.items.elementAt(chfACCEL));

		sw = (Sprite) statItem.data;
		stars = Game.statsChars[ch][1];

		sw.playPath(stars >= sw.getPathsCount() ? sw.getPathsCount() - 1 : stars);
		sw.update();

		sw.maskIndex = (byte) (chfUpgrading && unlocked && id == chfACCEL
				&& !fullACC ? 1 : 0);
		statItem = (Item) (charForm.items.elementAt(chfSTRENGTH));
		sw = (Sprite) statItem.data;
		stars = Game.statsChars[ch][2];
		sw.playPath(stars >= sw.getPathsCount() ? sw.getPathsCount() - 1 : stars);
		sw.update();
		sw.maskIndex = (byte) (chfUpgrading && unlocked && id == chfSTRENGTH
				&& !fullSTR ? 1 : 0);

		if (chfUpgrading) {

			charForm.backSoftCmd = null;
			boolean maxed = charForm.selectedItemIndex == chfSPEED && fullSPD
					|| charForm.selectedItemIndex == chfACCEL && fullACC
					|| charForm.selectedItemIndex == chfSTRENGTH && fullSTR;
			charForm.selectSoftCmd = maxed ? null : continueUpgradeCmd;
		} else {
			charForm.selectSoftCmd = unlocked ? difficultyCmd : null;
			charForm.backSoftCmd = createBackItem(10,
					Game.isQuickPlay ? mainMenu : mapForm);
		}
		charForm.setLabels();
	}

	@Override
	protected boolean updateLoad() {
		boolean ended = false;
		int elapsed = ((int) Platform.clock()) - loadTime;

		if (runCmd == 1) {

			switch (brandingState) {
			case BRANDING_INITIAL:
				Debug.log(4, "Main.updLoad: " + brandingState);
				brandingState = Main.BRANDING_SPLASH;
				Platform.redraw();
				loadTime = (int) Platform.clock();
				break;
			case BRANDING_LOGO:
				Debug.log(4, "Waitinnn");
				Platform.redraw();
				if (elapsed > BRANDING_LOGO_TIME) {
					Debug.log(4, "Brandlogo time expired");
					Platform.redraw();
					// The splash image replaces the branding images only when langIndex is a valid
					// index into langCodes.
					if ((langCodes != null) && (langIndex >= 0)
							&& (langIndex < langCodes.length)) {
						brandingImage1 = null;
						brandingImage2 = null;
						Debug.log(4, "Main.updLoad:loadingSplash");
						brandingImage1 = Platform.createImage(0, "/sp");
						Debug.log(4, "Main.updLoad:SplashLoaded");
					}
					brandingState = Main.BRANDING_SPLASH;
					Platform.redraw();
					loadTime = (int) Platform.clock();
				}
				break;
			case BRANDING_SPLASH:
				introProgress++;
				Platform.redraw();
				if (elapsed > BRANDING_SPLASH_TIME) {
					Debug.log(4, "Branding time elapsed");
					ended = true;
				}
				break;
			default:
				ended = true;
				break;
			}
		} else if (runCmd == 6) {
			introProgress++;
			Platform.redraw();
			ended = true;
		} else {
			introProgress++;
			ended = true;
		}
		return ended;
	}

	/**
	 * Rebuilds the main menu items and the option items.
	 */
	public void updateMainMenuItems(GForm form) {
		// Rebuilds the main menu with start, options, achievements, help, about and exit in that
		// order, with start selected. It then recreates the reset items, the language selector
		// (one entry per language, each labelled 42), the main options form and the quick-start
		// form. The sound selector is created only once but always synced to the stored option.
		if (form != null) {

			form.items.removeAllElements();
			if (MM_itemImg == null) {
				MM_itemImg = new PlatformImage[12];
				for (int i = 0; i < MM_itemImg.length; i++) {
					MM_itemImg[i] = Platform.createImage(0, "/mm" + i + ".png");
				}
			}
			if (MM_add == null) {
				MM_add = new PlatformImage[4];
				for (int i = 0; i < MM_add.length; i++) {
					MM_add[i] = Platform.createImage(0, "/mm_a" + i + ".png");
				}
			}
			if (MM_pointer == null) {
				MM_pointer = Platform.createImage(0, "/mmp.png");
			}
			if (MM_person == null) {
				MM_person = Platform.createImage(0, "/mm_p.png");
			}
			if (M_confirm == null) {
				M_confirm = Platform.createImage(0, "/c_confirm.png");
			}
			if (M_cancel == null) {
				M_cancel = Platform.createImage(0, "/c_cancel.png");
			}
			if (M_yes == null) {
				M_yes = Platform.createImage(0, "/c_yes.png");
			}
			if (M_no == null) {
				M_no = Platform.createImage(0, "/c_no.png");
			}
			quickPlayCmd = createMenuItem(1, TXT[0]);

			startMapCmd = createMenuItem(0, TXT[0]);
			achievementsCmd = createMenuItem(2, TXT[0]);
			optionsCmd = createMenuItem(24, TXT[0]);
			helpCmd = createMenuItem(3, TXT[0]);
			aboutCmd = createMenuItem(4, TXT[0]);
			exitCmd = createMenuItem(5, TXT[0]);

			form.addItem(startMapCmd);
			form.addItem(optionsCmd);
			form.addItem(achievementsCmd);
			form.addItem(helpCmd);
			createAboutMenuForm();
			form.addItem(aboutCmd);
			form.addItem(exitCmd);

			form.reset();
			form.selectedItem = startMapCmd;
			form.selectedItemIndex = form.items.indexOf(startMapCmd);

			optResetGame = createMenuItem(51, TXT[0]);
			optResetGameYes = createMenuItem(14, TXT[0]);

			if (optSound == null) {
				optSound = new Item(0, new int[] { 36, 35 });
				optSound.label = 25;
				optSound.fontNormal = 2;
				optSound.fontSelected = 1;
			}
			optSound.setIndex(GMain.getOption(OPT_SOUND));
			if (numbersLang > 1) {
				int[] langLabels = new int[numbersLang];
				for (int i = 0; i < numbersLang; i++) {
					langLabels[i] = 42;
				}
				optChangeLang = new Item(0, langLabels);
				optChangeLang.label = 41;
				optChangeLang.fontNormal = 2;
				optChangeLang.fontSelected = 1;
			}

			optionsMenuMain = createOptionsForm(false);

			quickStartForm = createMenuForm();
			quickStartForm.formId |= 1;
			quickStartItems = new Item[GameCommon.levelCount];
			for (int i = 0; i < GameCommon.levelCount; ++i) {
				quickStartItems[i] = createMenuItem(TXT[7][1] + " " + (i + 1));
				quickStartForm.addItem(quickStartItems[i]);
			}
			quickStartForm.backSoftCmd = createBackItem(10, mainMenu);
			quickStartForm.selectSoftCmd = null;
			quickStartForm.itemListener = this;
			quickStartForm.reset();
		}

	}

	@Override
	protected void writeRms(int id, ByteArrayBuffer bab) {
		switch (id) {
		case Constants.RMS_OPTIONS:
			bab.write(options, 0, options.length);
			bab.writeByte(langIndex);
			guidDirty = false;
			bab.writeLong(guidFirstLaunch);
			bab.writeInt(guidFirstPressedKey);
			bab.writeInt(guidRandomValue);
			break;
		case Constants.RMS_PROGRESS:
			for (int i = 0; i < Game.levelCount; i++) {
				for (int j = 0; j < 5; j++) {
					bab.writeInt(Game.statsGame[i][j]);
				}
			}
			for (int i = 0; i < Racer.count; i++) {
				for (int j = 0; j < 4; j++) {
					bab.writeByte(Game.statsChars[i][j]);
				}
			}
			for (int i = 0; i < Game.statsAch.length; i++) {
				bab.writeBoolean(Game.statsAch[i]);
			}
			for (int i = 0; i < Game.statsAchPwrUsed.length; i++) {
				bab.writeBoolean(Game.statsAchPwrUsed[i]);
			}
			for (int i = 0; i < Game.statsAchCharWon.length; i++) {
				bab.writeBoolean(Game.statsAchCharWon[i]);
			}
			for (int i = 0; i < Game.statsTut.length; i++) {
				bab.writeBoolean(Game.statsTut[i]);
			}
			for (int i = 0; i < Game.bestTimesOriginal.length; i++) {
				bab.writeInt(Game.bestTimes[i]);
			}
			bab.writeBoolean(Game.gameWon);
			break;
		case Constants.RMS_SELECTIONS:
			bab.writeByte(Game.chosenCharacter);
			bab.writeByte(Game.difficulty);

			break;
		case Constants.RMS_HASTRIED:
			bab.writeBoolean(hasTried);

			break;
		default:
			break;
		}
	}
}
