/*
 * Abstract game controller that runs a two-field state machine: update() acts on runCmd each tick,
 * and paint() draws according to actScreen (the SC_ codes mostly mirror the RUN_ codes, so one
 * number can move between them). On RUN_INITIAL it checks whether record 0 exists. RUN_LOAD then
 * reads saved records, language packs, title images, sound, sprites and strings, builds the main
 * menu and first form, and switches to RUN_MENU. In the menu, keys stored in pressedKeyCode are
 * routed to activeForm. enterGame/leaveGame hand ticks to a GameCommon. A trial gate and the pay
 * screens share pressedKeyCode, oldState, introProgress and PlatformCgCanvas.forSendingCtr with
 * the SMS objects. Subclasses supply the forms, the game and record encoding through abstract
 * methods and empty hooks.
 */
package com.cylazo.mm.jskdc;

import javax.microedition.lcdui.Image;

/**
 * Most state is static so that statics such as setActiveForm and updateProgress, and code that
 * reads the same fields through Main, all see one copy; instance points at the single constructed
 * object.
 */
public abstract class GMain extends Application {

    /**
     * Values for runCmd; update() switches on them to pick what one tick does.
     */
    protected static final int RUN_INITIAL = 0;
    protected static final int RUN_LOAD = 1;
    protected static final int RUN_MENU = 2;
    protected static final int RUN_GAME = 3;
    protected static final int RUN_QUIT = 4;
    protected static final int RUN_BLOCK = 5;
    protected static final int RUN_LOGO = 6;
    protected static final int RUN_STARTPAY = 7;
    protected static final int RUN_PAYSUC = 8;
    protected static final int RUN_PAYFAIL = 9;
    protected static final int RUN_CONTINUEPAY = 10;
    protected static final int RUN_MAPPAY = 11;
    protected static final int RUN_CHARPAY = 12;
    protected static final int RUN_LINK2WAP = 13;
    protected static final int RUN_SET = 14;
    protected static final int RUN_SHANGCHENG = 15;

    /**
     * SC_BUSY reuses 4 (RUN_QUIT's value) and SC_SET equals RUN_SET; paint() only tests actScreen,
     * so the collision matters only for that field.
     */
    protected static final int SC_BUSY = 4;
    protected static final int SC_SET = 14;

    /**
     * These equal their RUN_ twins, which is why code such as payResult can assign an SC_ constant
     * to runCmd and the update() switch still matches the RUN_ case.
     */
    protected static final int SC_INITIAL = RUN_INITIAL;
    protected static final int SC_LOAD = RUN_LOAD;
    protected static final int SC_MENU = RUN_MENU;
    protected static final int SC_GAME = RUN_GAME;
    protected static final int SC_BLOCK = RUN_BLOCK;
    protected static final int SC_LOGO = RUN_LOGO;
    protected static final int SC_PAYSUC = RUN_PAYSUC;
    protected static final int SC_PAYFAIL = RUN_PAYFAIL;
    protected static final int SC_CONTINUEPAY = RUN_CONTINUEPAY;
    protected static final int SC_MAPPAY = RUN_MAPPAY;
    protected static final int SC_CHARPAY = RUN_CHARPAY;
    protected static final int SC_STARTPAY = RUN_STARTPAY;
    protected static final int SC_LINK2WAP = RUN_LINK2WAP;
    protected static final int SC_SHANGCHENG = RUN_SHANGCHENG;

    public static final String VERSION = "V1.0.0";

    public static final String NAME = "Racer";
    public static final int MENU_FPS = 14;
    public static final int RESUME_SOUND_DELAY = 1500;

    /**
     * Outside the game keyPressed stores the code here and keyReleased clears it; update() and the
     * pay screens in paint() poll it, and RUN_MENU zeroes it once consumed. Codes 14, 15, 16 and 6
     * are compared directly.
     */
    public static int pressedKeyCode;
    /**
     * Written by update(), paint() and the pay callbacks without locking; keeping them in step is
     * the caller's job.
     */
    protected /*volatile*/ static int runCmd = RUN_INITIAL;
    protected /*volatile*/ static int actScreen = SC_INITIAL;
    /**
     * Bumped by updateLoad() and by each SC_CONTINUEPAY paint, and reset to 0 on pay
     * cancel/failure; RUN_CONTINUEPAY needs it above 4.
     */
    static int introProgress;
    private static final int BLOCK_FONT = 2;
    private static final int BLOCK_HEIGHT = 0;
    private static final int BLOCK_WIDTH = 0;
    /**
     * Filled once, on the first key press, by keyPressed.
     */
    static boolean guidDirty;
    static long guidFirstLaunch;
    static int guidFirstPressedKey;
    static int guidRandomValue;
    public static GameCommon game;
    public static boolean demoMode;
    public static GForm activeForm;
    public static int canvasWidth;
    public static int canvasHeight;
    /**
     * Four slots allocated in the constructor; loadTitle fills them and then replaces slot 3 with
     * "/bg1.png".
     */
    public static PlatformImage[] imageCache;
    public static byte[] imageColorVariantsCnt;
    public static int channelId;
    public static String[][] TXT;
    public static GForm mainMenu;
    protected static GForm gameMenu;
    protected static GForm helpForm;
    protected static GForm aboutForm;
    protected GForm gameStats;
    final static int[] STRINGS_OFF_ON = new int[]{
        36,
        35
    };
    /**
     * Set by the constructor; createMenuForm uses it as item listener and updateProgress calls
     * updateLoad through it.
     */
    public static GMain instance = null;
    public static boolean firstStart = false;
    /**
     * -1 until loadLang runs; afterwards the count of language codes whose "/l18n__" pack was
     * found.
     */
    public static int numbersLang = -1;
    public static String[] langCodes;
    public static PlatformImage[] imageCacheL18N;
    public static byte[] imageColorVariantsCntL18N;
    public static int langIndex = -1;

    /**
     * When cheatProcess is true, the next RUN_MENU or RUN_GAME tick clears it and passes cheatCode
     * to processCheat and, if a game exists, to game.processCheat, so each request is handled
     * once.
     */
    private int cheatCode;
    private boolean hideNotifySeen;
    /**
     * pause() sets hideNotifySeen and resume() sets showNotifySeen; RUN_MENU does nothing until
     * both are set, then clears both.
     */
    private boolean showNotifySeen;
    boolean cheatEnable;
    private boolean cheatProcess;
    public static boolean MRCEnabled = false;
    public PlatformImage imgTitle;
    public static String strDictate;
    public static String strPort;
    public static String mrcURL;
    public static String[] rStrings;
    public static Image quitConfirmImage;
    public static int logoNum;
    /**
     * Shop state: 0 idle, 1 purchase counting in update(), 2 or 3 show an overlay in paint() until
     * update() returns it to 0.
     */
    public static int shangcheng_state;
    /**
     * Selected shop entry 0–3; indexes shangchengxy and picks the granted item.
     */
    public static int shangchengid;
    /**
     * Tick counter shared by the shop states: more than 3 ticks ends state 1, more than 100 ends
     * states 2 and 3.
     */
    public static int shangchengnum;
    /**
     * Cursor position for each shop entry; shangchengid selects the row, so only ids 0–3 are
     * valid.
     */
    public static int[][] shangchengxy = {{0x45, 0x7b}, {0x9f, 0x7b}, {0xfb, 0x7b}, {0x156, 0x7b}};
    public static boolean isFreeGame;
    String strAbout;
    String strHelp;
    String strAddString;
    String strExitString;
    String strUrl;
    public static boolean isTry;
    public static boolean isForceSend;
    public static boolean isUc;
    long firstEnterGameTime;
    public boolean hasTried;
    public static boolean isDouble;
    public static int totPrice;
    public static int perPrice;
    public static int danqinum;
    /**
     * Counts paint calls while danqimax is shown; past 50 both reset and the overlay stops.
     */
    public static int danqitime;
    public static boolean danqimax;
    /**
     * Sound option saved by createSoundEnableForm before it mutes sound; -1 until then.
     */
    protected static byte prevSndOpt = -1;
    public SMS sms_map;
    public SMS sms_char;
    public static SMS sms_start;
    /**
     * Indexes into options; the static block sizes that array to 7, one byte per option id 0–6.
     */
    public static final int OPT_VIBRATION = 0;
    public static final int OPT_VOLUME = 1;
    public static final int OPT_SOUND = 2;
    public static final int OPT_SHOW_TEXTS_AND_ANIMATIONS = 3;
    public static final int OPT_DIFFICULTY_HARD = 4;
    public static final int OPT_SHOW_HINTS = 5;
    public static final int OPT_SHOW_TUTORIAL = 6;
    protected static byte[] options;
    /**
     * Sentinel for keyTS meaning no key has been timed.
     */
    final int TS_NO_KEY_PRESSED = -999999;
    int keyTS = TS_NO_KEY_PRESSED;

    /**
     * Defaults exist before any instance, so getOption works during class setup; hints start on.
     */
    static
    {
        options = new byte[7];
        options[OPT_SHOW_HINTS] = 1;
    }

    public String[] tempStr;
    boolean isLink2Wap;
    protected int oldState;

    /**
     * Records launch time for the guid fields and turns hints and the tutorial on; setOption is
     * safe here as neither id triggers the sound branch.
     */
    public GMain()
    {
        instance = this;
        guidFirstLaunch = Platform.clock();
        setOption(OPT_SHOW_HINTS, 1);
        setOption(OPT_SHOW_TUTORIAL, 1);
        imageCache = new PlatformImage[4];
        imageColorVariantsCnt = new byte[4];
    }

    /**
     * Type 3 item whose data carries the form to return to; the command id tells the listener what
     * the back action means.
     */
    public static Item createBackItem(int cmdId, GForm form)
    {
        Item item = new Item(3, cmdId);
        item.data = form;
        return item;
    }

    /**
     * Menu forms are 50 px narrower than the canvas, start 90 px down, are positioned from the
     * horizontal centre (dx0 = width/2) and report the current instance as item listener.
     */
    public static GForm createMenuForm()
    {
        int height = Utils.getFormHeight(90, 40);
        GForm form = new GForm(canvasWidth - 50, height);
        form.dx0 = canvasWidth / 2;
        form.dy0 = 90;
        form.contentHeight = form.height;
        form.anchor = 17;
        form.formId = GFormConstants.FORM_MENU;
        form.itemListener = instance;
        return form;
    }

    /**
     * Image menu item; cmdId is not stored, so the item is told apart by its image. Menu items use
     * font 2 normally and font 1 when selected.
     */
    public static Item createMenuItem(int cmdId, PlatformImage img)
    {
        Item item = new Item(0, img);
        item.fontNormal = 2;
        item.fontSelected = 1;
        return item;
    }

    /**
     * Text is looked up through messageTable with cmdId, so the table must be set before the item
     * is drawn.
     */
    public static Item createMenuItem(int cmdId, String messages[])
    {
        Item item = new Item(0, cmdId);
        item.fontNormal = 2;
        item.fontSelected = 1;
        item.messageTable = messages;
        return item;
    }

    public static Item createMenuItem(String str)
    {
        Item item = new Item(0, str);
        item.fontNormal = 2;
        item.fontSelected = 1;
        return item;
    }

    /**
     * Type 1 item showing messages[textIndex] in the given font.
     */
    public static Item createTextItem(int textIndex, byte font, String messages[])
    {
        Item item = new Item(1, textIndex);
        item.font = font;
        item.messageTable = messages;
        return item;
    }

    /**
     * Form-style encoding: space becomes '+', ASCII letters, digits and "-_." are kept, and every
     * other char becomes '%' plus Utils.itoa(code, 16). For "a b/c" the output is "a+b%" +
     * itoa(47,16) + "c".
     */
    private static String encodeURL(String textURL)
    {
        StringBuffer out = new StringBuffer();
        for(int pos = 0; pos < textURL.length(); pos++)
        {
            char ch = textURL.charAt(pos);
            if(ch == ' ')
            {
                out.append("+");
            } else
            if(ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z')
            {
                out.append(ch);
            } else
            if(ch == '-' || ch == '_' || ch == '.')
            {
                out.append(ch);
            } else
            {
                out.append("%");
                out.append(Utils.itoa(ch, 16));
            }
        }

        return out.toString();
    }

    protected static void enterForm(GForm form)
    {
    }

    protected static void leaveForm(GForm form)
    {
    }

    public static final int getImageHeight(int index)
    {
        return imageCache[index].getHeight();
    }

    public static final int getImageWidth(int index)
    {
        return imageCache[index].getWidth();
    }

    public static final byte getOption(int optionId)
    {
        return options[optionId];
    }

    /**
     * Names not starting with "jad:" are returned as given. "jad:Id" or "jad:Id|" with a blank
     * tail returns manifest property Id. "jad:Id|Base" returns Base + "&url=" + encoded value of
     * Id, or the raw value when the combined text exceeds 128 chars, and null when Id is not in
     * the manifest. lastIndexOf means only the last '|' splits.
     */
    private static String getPropertyURL(String propertyName)
    {
        if(!propertyName.startsWith("jad:"))
        {
            return propertyName;
        }
        String jad = propertyName.substring("jad:".length());
        int dzIndex = jad.lastIndexOf('|');
        String id;
        if(dzIndex == -1 || jad.substring(dzIndex + 1).trim().length() == 0)
        {
            String jadId = dzIndex == -1 ? jad : jad.substring(0, dzIndex);
            return Platform.getManifestProperty(jadId);
        }
        id = jad.substring(0, dzIndex);
        String baseURL = jad.substring(dzIndex + 1);
        String jadURL = Platform.getManifestProperty(id);
        if(jadURL == null)
        {
            return null;
        }
        String fullURL = baseURL + "&url=" + encodeURL(jadURL);
        return fullURL.length() > 128 ? jadURL : fullURL;
    }

    /**
     * Identity mapping; key codes pass through unchanged.
     */
    public static int mapLogicalKey(int keyCode)
    {
        return keyCode;
    }

    /**
     * Left soft key answers yes (1), right soft key no (-1), any other key 0 so callers can ignore
     * it.
     */
    public static int mapYesNoKey(int keyCode)
    {
        switch(keyCode)
        {
        default:
            return 0;

        case Platform.KEY_LEFT_SOFT:
            return 1;

        case Platform.KEY_RIGHT_SOFT:
            return -1;
        }
    }

    public static void reloadFonts()
    {
    }

    /**
     * Choosing gameMenu sets Main.system even when it is already active. Re-selecting the current
     * form returns before leave/enter hooks run. activeForm is null while leaveForm runs. A
     * non-null form shown during SC_GAME moves actScreen to SC_MENU so paint draws the form; null
     * only clears the form.
     */
    public static void setActiveForm(GForm newForm)
    {
        if(newForm == gameMenu)
        {
            Main.system = true;
        }
        if(activeForm == newForm)
        {
            return;
        }
        GForm prevForm = activeForm;
        activeForm = null;
        if(prevForm != null)
        {
            leaveForm(prevForm);
        }
        if(newForm != null)
        {
            enterForm(newForm);
            activeForm = newForm;
            if(actScreen == SC_GAME)
            {
                actScreen = SC_MENU;
            }
            activeForm.setLabels();
        }
    }

    /**
     * Value is truncated to a byte. Changing OPT_SOUND also stops sound (0) or starts track 0 (any
     * other value) at once.
     */
    public static void setOption(int optionId, int value)
    {
        byte oldValue = options[optionId];
        options[optionId] = (byte)value;
        if(optionId == OPT_SOUND)
        {
            if(value == 0)
            {
                Sound.stopSound();
            } else
            {
                Sound.playSound(0);
            }
        }
    }

    /**
     * actScreen is switched to SC_BUSY only around Platform.redraw so paint() draws the busy
     * screen for that call, then the previous screen is restored.
     */
    protected static void showBusy()
    {
        int state = actScreen;
        actScreen = SC_BUSY;
        Platform.redraw();
        actScreen = state;
    }

    static void tickDebugWrapper()
    {
    }

    /**
     * With an existing table the strings are copied into the same array, so every holder of that
     * reference sees the new language; lengths must match, as the assertion checks. With null the
     * newly read array is returned.
     */
    public static String[] updateLanguage(String messages[], PlatformResource res)
    {
        String newMessages[] = Utils.readStrings(res);
        if(messages == null)
        {
            messages = newMessages;
        } else
        {
            Platform.assertTrue(messages.length == newMessages.length, "illegal messages" + ": old=" + messages.length + " new=" + newMessages.length);
            for(int i = 0; i < newMessages.length; i++)
            {
                messages[i] = newMessages[i];
            }

        }
        return messages;
    }

    /**
     * Only forwards progress while loading; during any other runCmd the call is ignored.
     */
    public static void updateProgress()
    {
        if(instance != null && runCmd == RUN_LOAD)
        {
            instance.updateLoad();
        }
    }

    protected abstract void actionPerformed(Item item, GForm gform);

    protected void changSpriteExceptCacheIndex(Sprite spr1, Sprite spr2)
    {
        int index2 = spr2.cacheIndex;
        int index1 = spr1.cacheIndex;
        spr1.cacheIndex = index2;
        spr1.cacheIndex = index1;
    }

    @Override
    public void characterTyped(char character)
    {
    }

    /**
     * Forms without sections get every key. With sections, left/right (arrows or 4/6) page
     * instead: with 3 sections at index 0, right moves to 1 with scrollableRight still true, and
     * right again reaches 2 = length-1 and clears it. Items are swapped to the current section and
     * the form reset even when the flag blocked the move.
     */
    protected void controlActiveForm(GForm form, int keyCode)
    {
        if(form != null)
        {
            if(form.sections == null)
            {
                form.keyPressed(keyCode);
            } else
            if(keyCode != Platform.KEY_RIGHT_ARROW && keyCode != Platform.KEY_LEFT_ARROW && keyCode != Platform.KEY_NUM4 && keyCode != Platform.KEY_NUM6)
            {
                form.keyPressed(keyCode);
            } else
            {
                if(keyCode == Platform.KEY_RIGHT_ARROW || keyCode == Platform.KEY_NUM6)
                {
                    if(form.scrollableRight)
                    {
                        form.scrollableLeft = true;
                        if(++form.actualSection == form.sections.length - 1)
                        {
                            form.scrollableRight = false;
                        } else
                        {
                            form.scrollableRight = true;
                        }
                    }
                } else
                if(form.scrollableLeft)
                {
                    form.scrollableRight = true;
                    if(--form.actualSection == 0)
                    {
                        form.scrollableLeft = false;
                    } else
                    {
                        form.scrollableLeft = true;
                    }
                }
                form.items = form.sections[form.actualSection];
                form.reset();
            }
        }
    }

    protected abstract GForm createAboutForm();

    /**
     * Like an info dialog but in font 0, 5 px from the top, with a back item (command 10) only
     * when backForm is given; reset again because dy0 changed after createInfoForm's reset.
     */
    protected GForm createBrowserForm(Item selectSoftCmd, GForm backForm, String text)
    {
        GForm form = createInfoForm(text, selectSoftCmd, backForm == null ? null : createBackItem(10, backForm), 0);
        form.dy0 = 5;
        form.reset();
        return form;
    }

    protected GameCommon createGame()
    {
        return null;
    }

    protected abstract GForm createHelpForm();

    protected Item createImageItem(GForm gform, int imageWidth)
    {
        return null;
    }

    protected final GForm createInfoForm(String text, Item selectSoftCmd, Item backSoftCmd)
    {
        return createInfoForm(text, selectSoftCmd, backSoftCmd, 2);
    }

    /**
     * The dialog flag is ORed into whatever formId GForm starts with; the form is reset after its
     * text and soft commands are set so layout covers them.
     */
    protected GForm createInfoForm(String text, Item selectSoftCmd, Item backSoftCmd, int fontSelected)
    {
        int height = canvasHeight;
        GForm form = new GForm(canvasWidth - 50, height);
        form.formId |= GFormConstants.FORM_DIALOG;
        form.dx0 = canvasWidth >> 1;
        form.dy0 = 80;
        form.anchor = 17;
        form.addMultiText(text, fontSelected);
        form.selectSoftCmd = selectSoftCmd;
        form.backSoftCmd = backSoftCmd;
        form.reset();
        form.itemListener = this;
        return form;
    }

    protected GForm createInitialProfileForm()
    {
        return getInitialForm();
    }

    /**
     * One item per language code, an image from "/lp__" + code or the code text when no image
     * loads; inputConstrain stores the code's index as a byte, so indexes above 127 wrap. The
     * "/lpok" image is used as the select soft key.
     */
    protected GForm createLangForm()
    {
        Debug.log(128, "LangForm1");
        int height = Utils.getFormHeight(90, 40);
        Debug.log(128, "LangForm2");
        GForm form = new GForm(canvasWidth - 50, height);
        form.formId |= GFormConstants.FORM_LANGUAGE_SELECTION | GFormConstants.FORM_MENU;
        form.anchor = 20;
        form.dx0 = canvasWidth / 8;
        form.dy0 = 90;
        int maxLangH = 0;
        for(int i = 0; i < langCodes.length; i++)
        {
            Item item;
            Debug.log(128, "LangForm img: " + "/lp__".concat(langCodes[i]));
            PlatformImage imLang = Platform.createImage(0, "/lp__".concat(langCodes[i]));
            Debug.log(128, "LangForm img: " + (imLang != null ? "OK" : "ERR!"));
            Platform.assertTrue(imLang != null, "GMain.createLangForm");
            if(imLang != null)
            {
                maxLangH = Math.max(maxLangH, imLang.getHeight());
                item = form.addItem(new Item(0, imLang));
            } else
            {
                item = form.addItem(new Item(0, langCodes[i]));
            }
            item.inputConstrain = (byte)i;
        }

        Debug.log(128, "LangForm lpok");
        PlatformImage lpok = Platform.createImage(0, "/lpok");
        Item selectSoftCmd = new Item(4, lpok);
        Debug.log(128, "LangForm lpok: " + (lpok != null ? "OK" : "ERR"));
        form.selectSoftCmd = selectSoftCmd;
        form.itemListener = this;
        form.reset();
        return form;
    }

    protected abstract GForm createMainMenu();

    /**
     * Sound is muted while the question is shown and the prior option kept in prevSndOpt; select
     * sends command 14 with inputConstrain 1 and back is command 17 through createYesNoForm; the
     * dialog is then moved to mid-screen.
     */
    protected GForm createSoundEnableForm(GForm backForm)
    {
        prevSndOpt = getOption(OPT_SOUND);
        setOption(OPT_SOUND, 0);
        Item selectSoftCmd = createBackItem(14, backForm);
        selectSoftCmd.inputConstrain = 1;
        GForm form = createYesNoForm(selectSoftCmd, backForm, TXT[0][27]);
        form.formId |= GFormConstants.FORM_SOUND_ENABLE;
        form.dy0 = canvasHeight / 2;
        return form;
    }

    /**
     * formId is assigned, not ORed, so only the no-cyclic-scroll and text flags remain; the form
     * sits 20 px from the left and 70 px from the top.
     */
    protected GForm createTextForm()
    {
        int height = Utils.getFormHeight(70, 50);
        GForm form = new GForm(canvasWidth - 40, height);
        form.formId = GFormConstants.FORM_NO_CYCLIC_SCROLL | GFormConstants.FORM_TEXT;
        form.anchor = 20;
        form.dx0 = 20;
        form.dy0 = 70;
        return form;
    }

    /**
     * Back item (command 17) exists only when a form to return to is given.
     */
    protected GForm createYesNoForm(Item selectSoftCmd, GForm backForm, String text)
    {
        Item backSoftCmd = backForm != null ? createBackItem(17, backForm) : null;
        return createInfoForm(text, selectSoftCmd, backSoftCmd);
    }

    @Override
    public void destroy()
    {
    }

    /**
     * A negative contentHeight marks a form whose content is not laid out yet, so it is
     * initialised before drawing. Main.mapIForm is never painted here. Translation is undone
     * afterwards so later drawing starts at the origin.
     */
    protected void drawActiveForm(GForm form)
    {
        if(form.contentHeight < 0)
        {
            initFormContent(form);
        }
        drawFormBackground(form);
        PlatformGraphics gc = Platform.getDisplayGraphics();
        gc.setClip(0, 0, canvasWidth, canvasHeight);
        if(form != Main.mapIForm)
        {
            form.paint(gc);
        }
        gc.translate(-gc.getTranslateX(), -gc.getTranslateY());
    }

    public void drawArrows(GForm form, boolean left, boolean up, boolean right, boolean down)
    {
    }

    protected void drawBusy()
    {
    }

    protected void drawFormBackground(GForm form)
    {
    }

    protected void drawItem(GForm form, Item item, int y)
    {
    }

    protected void drawLoad()
    {
    }

    protected void drawLogo()
    {
    }

    /**
     * Black fill, optional menu background, then the start-payment SMS panel with sms_start's
     * description and sent/needed counts.
     */
    protected void drawStartPay()
    {
        PlatformGraphics gc = Platform.getDisplayGraphics();
        gc.setColor(0);
        gc.fillRect(0, 0, canvasWidth, canvasHeight);
        if(Main.menuBg != null)
        {
            gc.drawImage(Main.menuBg, 0, 0, 0);
        }
        PlatformCgCanvas.drawSMS(gc.g, 0, 0, canvasWidth, canvasHeight, sms_start.strDes, sms_start.hasSendNum, sms_start.needSendNum);
    }

    /**
     * Order matters: the form is cleared first so paint stops drawing menus, the busy screen shows
     * while the game is built, and createGame must return a game here. runCmd/actScreen switch
     * before the stock and record 3 load. firstEnterGameTime starts the 30 000 ms trial window
     * checked in update().
     */
    protected void enterGame()
    {
        setActiveForm(null);
        showBusy();
        Sound.stopSound();
        game = createGame();
        game.enterNotify();
        game.showNotify();
        Debug.log(1, "Going to game...");
        runCmd = RUN_GAME;
        actScreen = SC_GAME;
        danqinum = Main.load_danqi();
        if(Main.danqinum < 3)
        {
            Main.danqinum = 0;
            Game.zanqi = 0;
        }
        Main.playSound2(Game.level + 2);
        loadRms(3);
        System.out.println("hasTried = " + hasTried);
        firstEnterGameTime = Platform.clock();
        Debug.log(1, "Going to game 2 ...");
    }

    protected abstract GForm getInitialForm();

    /**
     * Read again before every load and logo paint, so those screens follow the current display
     * size.
     */
    public void initDimensions()
    {
        canvasWidth = Platform.getDisplayWidth();
        canvasHeight = Platform.getDisplayHeight();
    }

    /**
     * Default layout: content fills the form height.
     */
    protected void initFormContent(GForm form)
    {
        form.contentHeight = form.height;
        form.reset();
    }

    protected void initMenu()
    {
    }

    /**
     * The first key press ever seeds the guid fields once (guidFirstPressedKey becomes the
     * non-zero clock value). During the game keys go straight to the game; otherwise they wait in
     * pressedKeyCode for update().
     */
    @Override
    public void keyPressed(int keyCode)
    {
        if(guidFirstPressedKey == 0)
        {
            guidDirty = true;
            guidFirstPressedKey = (int)Platform.clock();
            guidRandomValue = Utils.randomBits(32);
        }
        if(actScreen == SC_GAME)
        {
            game.keyPressed(keyCode);
        } else
        {
            pressedKeyCode = keyCode;
        }
    }

    /**
     * Outside the game any release clears pressedKeyCode, so update() only sees a key it reads
     * before that key's release.
     */
    @Override
    public void keyReleased(int keyCode)
    {
        if(actScreen == SC_GAME)
        {
            game.keyReleased(keyCode);
        } else
        {
            pressedKeyCode = 0;
        }
    }

    /**
     * runCmd/actScreen move to the menu before game.leaveNotify, then the game reference is
     * dropped and menu track 0 restarts.
     */
    protected void leaveGame()
    {
        Debug.log(8, "leaveGame()");
        Sound.stopSound();
        runCmd = RUN_MENU;
        actScreen = SC_MENU;
        game.leaveNotify();
        game = null;
        Sound.playSound(0);
    }

    protected void loadCommon()
    {
    }

    protected void loadLogo()
    {
    }

    // EnableMRC = ON 打开mrc
    protected boolean loadMRC()
    {
        Debug.log(1, "EnableMRC: " + Platform.getManifestProperty("EnableMRC"));
        MRCEnabled = "ON".equals(Platform.getManifestProperty("EnableMRC"));
        MRCEnabled = MRCEnabled && mrcURL != null;
        boolean mrcResult = false;
        if(MRCEnabled)
        {
            Debug.log(1, "MRCEnabled");
            String result = Platform.getMRCResponse(mrcURL + "&subNo=" + Platform.getManifestProperty("CarrierDeviceId"));
            if(result.trim().equals("valid"))
            {
                mrcResult = true;
                Platform.alert("" + result);
            } else
            {
                if(result.trim().equals("expired"))
                {
                    Platform.alert("" + result);
                }
                mrcResult = false;
            }
            if(!mrcResult)
            {
                Platform.exit();
                return false;
            }
        }
        return true;
    }

    /**
     * An absent record makes readRms receive a null buffer, so readRms must handle null.
     */
    public void loadRms(int index)
    {
        byte regdata[] = Platform.readRecord(index);
        ByteArrayBuffer in = null;
        if(regdata != null)
        {
            in = new ByteArrayBuffer();
            in.set(regdata, 0, regdata.length);
        }
        readRms(index, in);
    }

    /**
     * "/spr" layout: short image count, fragments, short sprite count, then one definition per
     * sprite. At least 71 sprites are needed, because slots 17–61 then copy from 62–70 in five
     * runs of nine: slot 17 + 9k + j copies 62 + j, so slot 35 copies 62 and slot 61 copies 70.
     */
    protected void loadSprites()
    {
        PlatformResource in = Platform.getResource("/spr");
        short spriteImageCount = in.readShort();
        Debug.log(2, "spriteImageCount=" + spriteImageCount);
        Sprite.initImageCache(spriteImageCount);
        Sprite.readFragments(in);
        short spriteCount = in.readShort();
        Debug.log(2, "spriteCount=" + spriteCount);
        Sprite.initDefCache(spriteCount);
        Sprite preloadedEmptySprite = null;
        for(int i = 0; i < spriteCount; i++)
        {
            Debug.log(2, "GMain.loadSprites: i=" + i);
            Sprite spr = new Sprite();
            spr.cacheIndex = i;
            spr.readDef(in);
            // Every sprite with no paths after the first is replaced by that first empty instance.
            // Those slots share one object whose cacheIndex is the first one's. Slots 17–61 keep
            // their own, as each is filled below by a copy.
            if(spr.getPathsCount() == 0 && (i < 17 || i > 61))
            {
                if(preloadedEmptySprite == null)
                {
                    preloadedEmptySprite = spr;
                } else
                {
                    spr = preloadedEmptySprite;

                }
            }
            Sprite.sprites[i] = spr;
            Debug.log(2, "GMain.loadSprites: DONE i=" + i);
        }

        in.close();
        Debug.log(2, "loadSprites DONE");
        Sprite.sprites[17].copy(Sprite.sprites[62]);
        Sprite.sprites[18].copy(Sprite.sprites[63]);
        Sprite.sprites[19].copy(Sprite.sprites[64]);
        Sprite.sprites[20].copy(Sprite.sprites[65]);
        Sprite.sprites[21].copy(Sprite.sprites[66]);
        Sprite.sprites[22].copy(Sprite.sprites[67]);
        Sprite.sprites[23].copy(Sprite.sprites[68]);
        Sprite.sprites[24].copy(Sprite.sprites[69]);
        Sprite.sprites[25].copy(Sprite.sprites[70]);
        Sprite.sprites[26].copy(Sprite.sprites[62]);
        Sprite.sprites[27].copy(Sprite.sprites[63]);
        Sprite.sprites[28].copy(Sprite.sprites[64]);
        Sprite.sprites[29].copy(Sprite.sprites[65]);
        Sprite.sprites[30].copy(Sprite.sprites[66]);
        Sprite.sprites[31].copy(Sprite.sprites[67]);
        Sprite.sprites[32].copy(Sprite.sprites[68]);
        Sprite.sprites[33].copy(Sprite.sprites[69]);
        Sprite.sprites[34].copy(Sprite.sprites[70]);
        Sprite.sprites[35].copy(Sprite.sprites[62]);
        Sprite.sprites[36].copy(Sprite.sprites[63]);
        Sprite.sprites[37].copy(Sprite.sprites[64]);
        Sprite.sprites[38].copy(Sprite.sprites[65]);
        Sprite.sprites[39].copy(Sprite.sprites[66]);
        Sprite.sprites[40].copy(Sprite.sprites[67]);
        Sprite.sprites[41].copy(Sprite.sprites[68]);
        Sprite.sprites[42].copy(Sprite.sprites[69]);
        Sprite.sprites[43].copy(Sprite.sprites[70]);
        Sprite.sprites[44].copy(Sprite.sprites[62]);
        Sprite.sprites[45].copy(Sprite.sprites[63]);
        Sprite.sprites[46].copy(Sprite.sprites[64]);
        Sprite.sprites[47].copy(Sprite.sprites[65]);
        Sprite.sprites[48].copy(Sprite.sprites[66]);
        Sprite.sprites[49].copy(Sprite.sprites[67]);
        Sprite.sprites[50].copy(Sprite.sprites[68]);
        Sprite.sprites[51].copy(Sprite.sprites[69]);
        Sprite.sprites[52].copy(Sprite.sprites[70]);
        Sprite.sprites[53].copy(Sprite.sprites[62]);
        Sprite.sprites[54].copy(Sprite.sprites[63]);
        Sprite.sprites[55].copy(Sprite.sprites[64]);
        Sprite.sprites[56].copy(Sprite.sprites[65]);
        Sprite.sprites[57].copy(Sprite.sprites[66]);
        Sprite.sprites[58].copy(Sprite.sprites[67]);
        Sprite.sprites[59].copy(Sprite.sprites[68]);
        Sprite.sprites[60].copy(Sprite.sprites[69]);
        Sprite.sprites[61].copy(Sprite.sprites[70]);

    }

    /**
     * "/l" holds an unsigned byte image count, the images, sound data and then data read by
     * loadTitle(in), in that order. All slots filled by colour variants must fit the four
     * imageCache slots; slot 3 is then replaced by "/bg1.png".
     */
    protected void loadTitle()
    {
        PlatformResource in = Platform.getResource("/l");
        int imageCount = in.readByte() & 0xff;
        Debug.log(2, "imageCount=" + imageCount);
        int i = 0;
        while(i < imageCount)
        {
            Debug.log(8, "img " + i);
            Utils.readDiffImage(in, imageCache, imageColorVariantsCnt, i, -1);
            Debug.log(1, "GMain.loadTitle: i=" + i + " variants=" + imageColorVariantsCnt[i]);
            int imageColorNumber = imageColorVariantsCnt[i] & Utils.IMG_TOTAL_COLOR_VARIANT_MASK;
            // An image with n colour variants takes n slots, all built from its one record. At
            // i = 1 with 3 variants, the next i is 4.
            i += Math.max(1, imageColorNumber);

            updateLoad();
        }
        imageCache[3] = null;
        imageCache[3] = Platform.createImage(0, "/bg1.png");
        Debug.log(2, "loading sound");
        Sound.readSnd(in);
        Debug.log(2, "loading title");
        loadTitle(in);
        in.close();
    }

    protected void loadTitle(PlatformResource pfresource)
    {
    }

    /**
     * RUN_QUIT makes update() do nothing further; the main menu is set first so it shows if the
     * app stays visible.
     */
    protected void openURL(String url)
    {
        Platform.openURL(url);
        Sound.playSound(0);
        setActiveForm(mainMenu);
        runCmd = RUN_QUIT;
    }

    @Override
    public void paint()
    {
        PlatformGraphics gc = Platform.getDisplayGraphics();

        if(Main.is_back)
        {
            try
            {
                if(quitConfirmImage == null)
                {
                    quitConfirmImage = Image.createImage("/backbg.png");
                }
            } catch(Exception e)
            {
            }
            gc.g.drawImage(quitConfirmImage, 0, 0, 0);
            return;
        }
        if(Main.helpb)
        {
            gc.setClip(0, 0, canvasWidth, canvasHeight);
            gc.drawImage(Main.imgyingdao, 0, 0, 0);
        } else
        if(Main.aboutb)
        {
            if(Main.menuBg == null)
            {
                Main.menuBg = Platform.createImage(0, "/bg1.png");
            }
            // Text is drawn centred on x = 240 at y 10, 50 and 75, with the return image in the
            // bottom-right corner.
            gc.setClip(0, 0, canvasWidth, canvasHeight);
            gc.drawImage(Main.menuBg, 0, 0, 0);
            gc.setColor(-1);
            gc.drawString("\u8fd0\u8425\u5546\uFF1AExample Studio", 240, 10, 17);
            gc.drawString("\u5BA2\u670D\u7535\u8BDD\uFF1A000-00000000", 240, 50, 17);
            gc.drawString("\u5BA2\u670D\u90AE\u7BB1\uFF1Aservice@mail.example", 240, 75, 17);
            gc.drawImage(Main.imgfanhui, canvasWidth - Main.imgfanhui.getWidth(), canvasHeight - Main.imgfanhui.getHeight(), 0);
        } else
        if(Main.systemset)
        {
            if(Main.menuBg == null)
            {
                Main.menuBg = Platform.createImage(0, "/bg1.png");
            }
            gc.drawImage(Main.menuBg, 0, 0, 0);
            gc.setColor(-1);
            gc.drawString("\u5F53\u524D\u58F0\u97F3\uFF1A" + (Main.soundb ? "\u5f00" : "\u5173"), canvasWidth / 2, canvasHeight / 2, 17);
            gc.drawString("\u8BBE\u7F6E", 5, canvasHeight - 5, 36);
            gc.drawString("\u8FD4\u56DE", canvasWidth - 5, canvasHeight - 5, 40);
        } else
        if(Main.chengjiub)
        {
            gc.drawImage(Main.imgcjbg, 0, 0, 0);
            gc.drawImage(Main.imgcjname, canvasWidth / 2, 2, 17);
            // Ten cells, five per row, 85 px apart from (40, 60): cell 7 lands at (2*85+40, 85+60)
            // = (210, 145). Cell 3 follows Main.mapsuo[7] instead of its stored flag, and paint
            // writes the result back to Game.statsAch[3].
            for(int i = 0; i < 10; i++)
            {
                gc.drawImage(Main.imgcj2[i], i % 5 * 85 + 40, i / 5 * 85 + 60, 0);

                if(Game.statsAch[i] && i != 3)
                {
                    gc.drawImage(Main.imgcj[i], i % 5 * 85 + 40, i / 5 * 85 + 60, 0);
                }
                if(i == 3 && Main.mapsuo[7] == 1)
                {
                    Game.statsAch[3] = true;
                    gc.drawImage(Main.imgcj[i], i % 5 * 85 + 40, i / 5 * 85 + 60, 0);
                } else if(i == 3 && Main.mapsuo[7] != 1)
                {
                    Game.statsAch[3] = false;
                }
            }
            // Cursor sits 2 px left and 1 px up of its cell; the status image and text below
            // describe Main.cjid.
            gc.drawImage(Main.imgcjid, Main.cjid % 5 * 85 + 38, Main.cjid / 5 * 85 + 59, 0);
            gc.drawImage(Main.imgcjwc[Game.statsAch[Main.cjid] ? 1 : 0], canvasWidth / 2, canvasHeight / 2 + 80, 17);
            gc.setColor(-1);
            gc.drawString(Main.Str_cj[Main.cjid], canvasWidth / 2, canvasHeight / 2 + 105, 17);
            gc.drawImage(Main.imgfanhui, 5, canvasHeight - 5, 36);
        } else
        {
            switch(actScreen)
            {
            case SC_LOAD:
                initDimensions();
                drawLoad();
                break;

            case SC_LOGO:
                initDimensions();
                drawLogo();
                break;

            case SC_MENU:
                drawActiveForm(activeForm);
                break;

            case SC_GAME:
                // When player_aim_j is 2 and the system menu is not up, this frame pauses the game
                // and opens gameMenu instead of painting the game.
                if(PlatformCanvas.player_aim_j == 2 && !Main.system)
                {
                    Game.paused = true;
                    Main.runCmd = RUN_MENU;
                    Main.gameMenu.reset();
                    Main.setActiveForm(Main.gameMenu);
                    Main.system = true;
                } else
                {
                    game.paint();
                }
                break;

            // Background, cursor at the selected entry, image 11 over each entry whose Main.stop
            // flag is 1, then image shangchengid + 7 (ids 0–3 use images 7–10).
            case SC_SHANGCHENG:
                gc.drawImage(Main.imgshangcheng[0], 0, 0, 0);
                gc.drawImage(Main.imgshangcheng[1], shangchengxy[shangchengid][0], shangchengxy[shangchengid][1], 0);
                gc.drawImage(Main.imgshangcheng[2], 178, 201, 0);
                if(Main.stop[0] == 1)
                {
                    gc.drawImage(Main.imgshangcheng[11], 66, 120, 0);
                }
                if(Main.stop[1] == 1)
                {
                    gc.drawImage(Main.imgshangcheng[11], 250, 120, 0);
                }
                if(Main.stop[2] == 1)
                {
                    gc.drawImage(Main.imgshangcheng[11], 340, 120, 0);
                }
                gc.drawImage(Main.imgshangcheng[Main.shangchengid + 7], canvasWidth / 2, 265, 17);
                // The danqimax notice shows only while entry 1 is selected and counts frames;
                // after 50 it turns itself off.
                if(danqimax)
                {
                    if(Main.shangchengid == 1)
                    {
                        danqitime++;
                        if(danqitime > 50)
                        {
                            danqitime = 0;
                            danqimax = false;
                        } else
                        {
                            gc.drawImage(Main.imgshangcheng[12], canvasWidth / 2 - 20, canvasHeight / 2 - 70, 17);
                        }
                    }
                }

                // States 2 and 3 draw a panel (image 3) with image 5 or 6 on it; other states add
                // nothing.
                switch(shangcheng_state)
                {
                default:
                    break;

                case 2: // '\002'
                    gc.drawImage(Main.imgshangcheng[3], 43, 88, 0);
                    gc.drawImage(Main.imgshangcheng[5], 64, 116, 0);
                    break;

                case 3: // '\003'
                    gc.drawImage(Main.imgshangcheng[3], 43, 88, 0);
                    gc.drawImage(Main.imgshangcheng[6], 53, 131, 0);
                    break;
                }
                gc.drawImage(Main.imgfanhui, canvasWidth - Main.imgfanhui.getWidth(), canvasHeight - Main.imgfanhui.getHeight(), 0);
                break;

            case SC_SET:
                if(Main.menuBg == null)
                {
                    Main.menuBg = Platform.createImage(0, "/bg1.png");
                }
                gc.drawImage(Main.menuBg, 0, 0, 0);
                gc.setColor(-1);
                gc.drawString("\u5F53\u524D\u58F0\u97F3\uFF1A" + (Main.soundb ? "\u5f00" : "\u5173"), canvasWidth / 2, canvasHeight / 2, 17);
                gc.drawString("\u8BBE\u7F6E", 5, canvasHeight - 5, 36);
                gc.drawString("\u8FD4\u56DE", canvasWidth - 5, canvasHeight - 5, 40);
                break;

            case SC_BLOCK:
            default:
                break;

            case SC_BUSY:
                drawBusy();
                break;

            // Keys 14, or 16/6 unless isUc, arm sending by moving forSendingCtr from 0 to 1 (never
            // from other values); key 15 cancels to the fail screen, recording RUN_STARTPAY in
            // oldState for update().
            case SC_STARTPAY:
                drawStartPay();
                if(pressedKeyCode == 14 || !isUc && (pressedKeyCode == 16 || pressedKeyCode == 6))
                {
                    if(PlatformCgCanvas.forSendingCtr == 0)
                    {
                        PlatformCgCanvas.forSendingCtr = 1;
                    }
                } else
                if(pressedKeyCode == 15)
                {
                    oldState = runCmd;
                    introProgress = 0;
                    runCmd = SC_PAYFAIL;
                    actScreen = SC_PAYFAIL;
                }
                break;

            case SC_PAYSUC:
            case SC_PAYFAIL:
                gc.setColor(0);
                gc.fillRect(0, 0, canvasWidth, canvasHeight);
                if(Main.menuBg != null)
                {
                    gc.drawImage(Main.menuBg, 0, 0, 0);
                }
                gc.setColor(-1);
                gc.drawString("\u64cd\u4f5c" + (actScreen == SC_PAYSUC ? "\u6210\u529f\uFF01" : "\u5931\u8d25\uFF01"), canvasWidth >> 1, canvasHeight / 2, 17);
                if(actScreen == SC_PAYSUC)
                {
                    gc.drawString("\u5DF2\u4FDD\u5B58\u6570\u636E\uFF01", canvasWidth >> 1, canvasHeight / 2 + 30, 17);
                }
                gc.setColor(0xffff33);
                gc.drawString("\u786E\u5B9A", 0, canvasHeight, 36);
                break;

            // Each frame bumps introProgress and shifts the prompt 0–2 px (introProgress % 3).
            case SC_CONTINUEPAY:
                introProgress++;
                gc.setColor(0);
                gc.fillRect(0, 0, canvasWidth, canvasHeight);
                gc.drawImage(imgTitle, 0, 0, 0);
                gc.setColor(-1);
                gc.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", (canvasWidth >> 1) + (introProgress % 3), canvasHeight - 30, 17);
                break;

            // actScreen picks sms_map or sms_char. Keys behave as on the start-pay screen, except
            // key 15 returns straight to the menu and clears the key.
            case SC_MAPPAY:
            case SC_CHARPAY:
                gc.setColor(0);
                gc.fillRect(0, 0, canvasWidth, canvasHeight);
                if(Main.menuBg != null)
                {
                    gc.drawImage(Main.menuBg, 0, 0, 0);
                }
                if(actScreen == RUN_MAPPAY)
                {
                    PlatformCgCanvas.drawSMS(gc.g, 0, 0, canvasWidth, canvasHeight, sms_map.strDes, sms_map.hasSendNum, sms_map.needSendNum);
                } else
                {
                    PlatformCgCanvas.drawSMS(gc.g, 0, 0, canvasWidth, canvasHeight, sms_char.strDes, sms_char.hasSendNum, sms_char.needSendNum);
                }
                if(pressedKeyCode == 14 || !isUc && (pressedKeyCode == 16 || pressedKeyCode == 6))
                {
                    if(PlatformCgCanvas.forSendingCtr == 0)
                    {
                        PlatformCgCanvas.forSendingCtr = 1;
                    }
                } else
                if(pressedKeyCode == 15)
                {
                    oldState = runCmd;
                    introProgress = 0;
                    pressedKeyCode = 0;
                    runCmd = SC_MENU;
                    actScreen = SC_MENU;
                }
                break;

            // tempStr lines are stacked 23 px apart starting 30 px above centre, with the two
            // soft-key labels in the bottom corners.
            case SC_LINK2WAP:
                gc.setColor(0);
                gc.fillRect(0, 0, canvasWidth, canvasHeight);
                if(Main.menuBg != null)
                {
                    gc.drawImage(Main.menuBg, 0, 0, 0);
                }
                gc.setColor(-1);
                for(int i = 0; i < tempStr.length; i++)
                {
                    gc.drawString(tempStr[i], canvasWidth >> 1, canvasHeight / 2 - 30 + i * 23, 17);
                }

                gc.setColor(0xffff33);
                gc.drawString("\u8bbf\u95ee", 0, canvasHeight, 36);
                gc.drawString("\u9000\u51fa", canvasWidth, canvasHeight, 40);
                break;
            }
        }
    }

    void paintDebugWrapper(PlatformGraphics gc)
    {
    }

    public void pathEnded(Sprite spr, int isPluginImage, int i)
    {
    }

    /**
     * Records the pause so RUN_MENU waits for resume; an active game is told it is hidden.
     */
    @Override
    public void pause()
    {
        hideNotifySeen = true;
        if(game != null)
        {
            game.hideNotify();
        }
    }

    /**
     * Saves the flow being left in oldState so RUN_PAYSUC/RUN_PAYFAIL know what to grant or where
     * to go, and resets the send counter either way.
     */
    public void payResult(boolean isSuccess)
    {
        System.out.println("payResult = " + isSuccess);
        if(isSuccess)
        {
            PlatformCgCanvas.forSendingCtr = 0;
            oldState = runCmd;
            runCmd = SC_PAYSUC;
            actScreen = SC_PAYSUC;
        } else
        {
            PlatformCgCanvas.forSendingCtr = 0;
            oldState = runCmd;
            introProgress = 0;
            runCmd = SC_PAYFAIL;
            actScreen = SC_PAYFAIL;
        }
    }

    @Override
    public void pointerDragged(int x, int y)
    {
    }

    @Override
    public int pointerPressed(int x, int y)
    {
        return 0;
    }

    @Override
    public int pointerReleased(int x, int y)
    {
        return 0;
    }

    /**
     * Base version ignores the code; subclasses may act on it.
     */
    protected boolean processCheat(int cheatCode)
    {
        return true;
    }

    protected void readMessages(PlatformResource pfresource)
    {
    }

    /**
     * Hook for decoding record index; buffer is null when the record is absent.
     */
    protected void readRms(int index, ByteArrayBuffer buffer)
    {
    }

    protected void releaseLoad()
    {
    }

    @Override
    public void resume()
    {
        showNotifySeen = true;
    }

    protected void resumeGame()
    {
        setActiveForm(null);
        game.showNotify();
        runCmd = RUN_GAME;
        actScreen = SC_GAME;
    }

    /**
     * Encodes into a 1024-byte buffer and stores only the bytes writeRms wrote (getPosition), so
     * each record must fit in 1024 bytes.
     */
    public void saveRms(int index)
    {
        ByteArrayBuffer out = new ByteArrayBuffer();
        byte buff[] = new byte[1024];
        out.set(buff, 0, buff.length);
        writeRms(index, out);
        Platform.writeRecord(index, buff, out.getPosition());
    }

    protected abstract void selectionChanged(GForm gform, Item item, Item item1);

    /**
     * aboutForm must already exist; updateLanguage(PlatformResource) builds it during loading.
     */
    protected void showAbout(Item backItem)
    {
        Platform.assertTrue(aboutForm != null);
        aboutForm.backSoftCmd = backItem;
        setActiveForm(aboutForm);
    }

    public void showGameMenu()
    {
    }

    protected GForm showHelp(Item backItem)
    {
        Platform.assertTrue(helpForm != null);
        helpForm.backSoftCmd = backItem;
        setActiveForm(helpForm);
        return helpForm;
    }

    @Override
    public void sizeChanged(int w, int h)
    {
    }

    @Override
    public void start()
    {
    }

    /**
     * One tick of the state machine; most pay and shop states end with Platform.redraw because
     * their drawing and some key handling live in paint().
     */
    @Override
    public void update()
    {
        switch(runCmd)
        {
        default:
            break;

        // A first start is detected by record 0 being absent.
        case RUN_INITIAL:
            Debug.log(4, "firststart:");
            addDebugWrapper("firststart");
            firstStart = Platform.readRecord(0) == null;
            Debug.log(4, firstStart ? "YES" : "NO");
            runCmd = RUN_LOAD;
            actScreen = SC_LOAD;
            break;

        // Saved settings (record 0) load before languages; loadMRC can end startup here. The
        // waiting loop polls updateLoad every 200 ms until it returns true, which the base version
        // does at once.
        case RUN_LOAD:
        {
            if(!firstStart)
            {
                loadRms(0);
            }
            addDebugWrapper("loadRms");
            boolean loadLang = loadLang();
            addDebugWrapper("loadLang");
            if(loadMRC())
            {
                Console.debug("LangIndex: " + langIndex);
                updateLoad();
                Debug.log(4, "loading title bundle " + introProgress);
                loadTitle();
                updateLoad();
                addDebugWrapper("loadTitle");
                Debug.log(4, "loading sprites " + introProgress);
                loadSprites();
                addDebugWrapper("loadSprites");
                Debug.log(4, "loading fonts " + introProgress);
                updateLoad();
                addDebugWrapper("loadFonts");
                Debug.log(4, "update language " + introProgress);
                updateLanguage();
                Debug.log(4, "updateLoad1");
                updateLoad();
                Debug.log(4, "loading game " + introProgress);
                loadCommon();
                addDebugWrapper("loadCommon");
                Debug.log(4, "wait " + introProgress);
                do
                {
                    if(updateLoad())
                    {
                        break;
                    }
                    Platform.sleep(200);
                } while(true);
                Debug.log(4, "done " + introProgress);
                releaseLoad();
                Debug.log(4, "creating main menu");
                mainMenu = createMainMenu();
                Debug.log(4, "loading done");
                // The language form is shown only on a first start with more than one language
                // pack; otherwise the subclass's initial form.
                if(firstStart)
                {
                    Debug.log(4, "FirstStart ");
                    if(loadLang)
                    {
                        Debug.log(4, "changeLang : " + langIndex);
                        setActiveForm(createLangForm());
                    } else
                    {
                        setActiveForm(getInitialForm());
                    }
                } else
                {
                    setActiveForm(getInitialForm());
                }
                initMenu();
                addDebugWrapper("initMenu");
                // A first start initialises stats and writes records 0, 2 and 1; later starts read
                // 2 and 1, so both paths leave all three in step.
                if(firstStart)
                {
                    Debug.log(4, "saving RMS");
                    Game.initStats();
                    saveRms(0);
                    saveRms(2);
                    saveRms(1);
                    Debug.log(4, "saving RMS DONE");
                } else
                {
                    Debug.log(4, "loading RMS");
                    loadRms(2);
                    loadRms(1);
                    Debug.log(4, "loading RMS done");
                }
                runCmd = RUN_MENU;
                actScreen = SC_MENU;
                pressedKeyCode = 0;
            }
        }
        break;

        // After a pause nothing runs until resume is seen; then a stale key is dropped and menu
        // music restarts when no game exists.
        case RUN_MENU:
        {
            addDebugWrapper("RUN_MENU");
            if(hideNotifySeen)
            {
                if(!showNotifySeen)
                {
                    return;
                }
                pressedKeyCode = 0;
                hideNotifySeen = false;
                showNotifySeen = false;
                if(game == null)
                {
                    Sound.playSound(0);
                }
            }
            if(cheatProcess)
            {
                cheatProcess = false;
                processCheat(cheatCode);
                if(game != null)
                {
                    game.processCheat(cheatCode);
                }
            }
            // The key is cleared before it is handled so it acts once; if the action changed
            // runCmd, this tick ends without the menu frame delay.
            int keyCode = pressedKeyCode;
            if(keyCode != 0)
            {
                pressedKeyCode = 0;
                controlActiveForm(activeForm, keyCode);
                if(runCmd != RUN_MENU)
                {
                    return;
                }
            }
            updateMenu();
        }
        break;

        // A paused game hands control to gameMenu with sound stopped; the menu background is
        // loaded first because later screens draw it.
        case RUN_GAME:
            if(GameCommon.paused)
            {
                Debug.log(4, "paused");
                runCmd = RUN_MENU;
                gameMenu.reset();
                if(Main.menuBg == null)
                {
                    Main.menuBg = Platform.createImage(0, "/bg1.png");
                }
                setActiveForm(gameMenu);
                Main.system = true;
                if(0 == 0)
                {
                    Sound.stopSound();
                }
            } else
            {
                if(cheatProcess)
                {
                    cheatProcess = false;
                    processCheat(cheatCode);
                    if(game != null)
                    {
                        game.processCheat(cheatCode);
                    }
                }
                // Trial gate: unless the game is free or start payment is complete, 30 000 ms
                // after enterGame (or at once once tried) the game is hidden and the start-pay
                // screen opens. hasTried is saved to record 3 the first time only. game.evolve
                // still runs for this tick.
                if(!isFreeGame && !sms_start.isComplete())
                {
                    if((Platform.clock() - firstEnterGameTime > 30000L || hasTried))
                    {
                        if(Main.menuBg == null)
                        {
                            Main.menuBg = Platform.createImage(0, "/bg1.png");
                        }
                        game.hideNotify();
                        if(!hasTried)
                        {
                            hasTried = true;
                            saveRms(3);
                        }
                        runCmd = RUN_STARTPAY;
                        actScreen = SC_STARTPAY;
                        PlatformCgCanvas.scrolly = 0;
                        PlatformCgCanvas.forSendingCtr = 0;
                        System.out.println("Enter-StartPay in game");
                    }
                }
                if(game.evolve())
                {
                    leaveGame();
                }
            }
            break;

        case RUN_BLOCK:
        case RUN_QUIT:
            break;

        case RUN_LOGO:
            updateLoad();
            break;

        // Each pay screen moves forSendingCtr from 10 to 11 and redraws; other values are left to
        // PlatformCgCanvas.
        case RUN_MAPPAY:
            if(PlatformCgCanvas.forSendingCtr == 10)
            {
                PlatformCgCanvas.forSendingCtr = 11;
            }
            Platform.redraw();
            break;

        case RUN_CHARPAY:
            if(PlatformCgCanvas.forSendingCtr == 10)
            {
                PlatformCgCanvas.forSendingCtr = 11;
            }
            Platform.redraw();
            break;

        case RUN_STARTPAY:
            if(PlatformCgCanvas.forSendingCtr == 10)
            {
                PlatformCgCanvas.forSendingCtr = 11;
            }
            Platform.redraw();
            break;

        // In state 1 the counter passes 3 on the fourth tick, then the entry is granted: 0 unlocks
        // six roles, 1 adds one to danqinum, 2 and 3 set column 0 or 1 of moshinandu for eight
        // rows. Each grant saves its data and moves to state 3, which clears after more than 100
        // further ticks.
        case RUN_SHANGCHENG:
            if(shangcheng_state == 1)
            {
                shangchengnum++;
                if(shangchengnum > 3)
                {
                    shangchengnum = 0;
                    switch(shangchengid)
                    {
                    case 0: // '\0'
                        for(int i = 0; i < 6; i++)
                        {
                            Main.rolesuo[i] = 1;
                        }

                        Main.stop[0] = 1;
                        Main.datasave();
                        shangcheng_state = 3;
                        break;

                    case 1: // '\001'
                        danqinum++;
                        Main.save_danqi(danqinum);
                        shangcheng_state = 3;
                        break;

                    case 2: // '\002'
                        for(int i = 0; i < 8; i++)
                        {
                            Main.moshinandu[i][0] = true;
                        }

                        Main.stop[1] = 1;
                        Main.datasave();
                        shangcheng_state = 3;
                        break;

                    case 3: // '\003'
                        for(int i = 0; i < 8; i++)
                        {
                            Main.moshinandu[i][1] = true;
                        }

                        Main.stop[2] = 1;
                        Main.datasave();
                        shangcheng_state = 3;
                        break;
                    }
                }
            } else if(shangcheng_state > 1)
            {
                shangchengnum++;
                if(shangchengnum > 100)
                {
                    shangchengnum = 0;
                    shangcheng_state = 0;
                }
            }
            Platform.redraw();
            break;

        case RUN_SET:
            Platform.redraw();
            break;

        // Keys 14, 16 or 6 open strUrl and exit; 15 exits without opening.
        case RUN_LINK2WAP:
            if(pressedKeyCode == 14 || pressedKeyCode == 16 || pressedKeyCode == 6)
            {
                Platform.openURL(strUrl);
                Platform.exit();
            } else if(pressedKeyCode == 15)
            {
                Platform.exit();
            }
            Platform.redraw();
            break;

        // Key 14 confirms. The map flow marks Game.statsGame[level][0]; the character flow marks
        // statsChars[chosenCharacter][3]. Both save record 1 and return to the menu.
        case RUN_PAYSUC:
            switch(oldState)
            {
            case RUN_MAPPAY:
                if(pressedKeyCode == 14)
                {
                    pressedKeyCode = 0;
                    Game.statsGame[Game.level][0] = 1;
                    saveRms(1);
                    System.out.println("run_paysuc of maypay : sms_start.hasSendNum = " + (int)sms_start.hasSendNum);
                    runCmd = RUN_MENU;
                    actScreen = SC_MENU;
                }
                break;

            case RUN_CHARPAY:
                if(pressedKeyCode == 14)
                {
                    pressedKeyCode = 0;
                    Game.statsChars[Game.chosenCharacter][3] = 1;
                    saveRms(1);
                    runCmd = RUN_MENU;
                    actScreen = SC_MENU;
                }
                break;

            case RUN_STARTPAY:
                if(pressedKeyCode == 14)
                {
                    // i starts at hasSendNum, so save runs needSendNum - hasSendNum times: sent 1
                    // of 3 gives two calls. The game then resumes from the trial gate.
                    for(int i = sms_start.hasSendNum; i < sms_start.needSendNum; i++)
                    {
                        sms_start.save();
                    }
                    resumeGame();
                    Main.menuBg = null;
                }
                break;
            }
            Platform.redraw();
            break;

        // On key 14 a failed map payment returns to the menu; a failed start payment leaves the
        // game when isUc, otherwise shows the title screen. introProgress is 0 here, so the
        // fall-through check below cannot fire on this screen.
        case RUN_PAYFAIL:
            switch(oldState)
            {
            case RUN_MAPPAY:
                if(pressedKeyCode == 14)
                {
                    pressedKeyCode = 0;
                    introProgress = 0;
                    runCmd = RUN_MENU;
                    actScreen = SC_MENU;
                }
                break;

            case RUN_STARTPAY:
                if(pressedKeyCode == 14)
                {
                    if(isUc)
                    {
                        leaveGame();
                    } else
                    {
                        Main.menuBg = null;
                        imgTitle = Platform.createImage(0, "/title.png");
                        pressedKeyCode = 0;
                        runCmd = RUN_CONTINUEPAY;
                        actScreen = SC_CONTINUEPAY;
                    }
                }
                break;
            }
            Platform.redraw();
            // falls through

        case RUN_CONTINUEPAY:
            // A key counts only after more than four SC_CONTINUEPAY frames have been painted since
            // introProgress was reset; it then reopens the start-pay screen with the scroll and
            // send counter reset.
            if(pressedKeyCode != 0 && introProgress > 4)
            {
                imgTitle = null;
                if(Main.menuBg == null)
                {
                    Main.menuBg = Platform.createImage(0, "/bg1.png");
                }
                runCmd = RUN_STARTPAY;
                actScreen = SC_STARTPAY;
                PlatformCgCanvas.scrolly = 0;
                PlatformCgCanvas.forSendingCtr = 0;
                System.out.println("Enter-StartPay");
            }
            Platform.redraw();
            break;
        }
    }

    /**
     * Always reads the "/l18n__us" pack, whatever langIndex holds, then relabels the active form
     * so soft keys show the new strings.
     */
    protected void updateLanguage()
    {
        Debug.log(4, "GMain.updateLanguage: " + "/l18n__us");
        PlatformResource langres = Platform.getResource("/l18n__us");
        Debug.log(4, "langres: " + langres);
        updateLanguage(langres);
        Debug.log(4, "GMain.updateLang:dinclose");
        langres.close();
        Debug.log(4, "GMain.updateLang:dinclosed");
        GForm form = GMain.activeForm;
        if(form != null)
        {
            Debug.log(4, "GMain.updateLang:setlabels");
            form.setLabels();
            Debug.log(4, "GMain.updateLang:setlabelsDone");
        }
        Debug.log(4, "GMain.updateLang:ending");
    }

    /**
     * Pack layout: a skipped short, an unsigned-short image count, the images, another skipped
     * short, then messages. The arrays are sized by the first pack read and reused later, so cnt
     * must not exceed that size. Help and about forms are rebuilt last because they use the new
     * messages.
     */
    protected void updateLanguage(PlatformResource in)
    {
        in.readShort();
        int cnt = in.readUnsignedShort();
        Debug.log(4, "GMain.updateLang.cnt: " + cnt);
        if(imageCacheL18N == null)
        {
            imageCacheL18N = new PlatformImage[cnt];
            imageColorVariantsCntL18N = new byte[cnt];
        }
        for(int i = 0; i < cnt; i++)
        {
            imageCacheL18N[i] = null;
            imageColorVariantsCntL18N[i] = 0;
        }

        Debug.log(4, "GMain.updateLang:readimages");
        Utils.readImages(in, imageCacheL18N, imageColorVariantsCntL18N, cnt);
        Debug.log(4, "GMain.updateLang:done");
        in.readShort();
        Debug.log(4, "GMain.updateLang:readmessages");
        readMessages(in);
        Debug.log(4, "GMain.updateLang:done msgs");
        helpForm = createHelpForm();
        Debug.log(4, "GMain.updateLang:helpFormDone");
        aboutForm = createAboutForm();
        Debug.log(4, "GMain.updateLang:ABOUTFormDone");
    }

    /**
     * Base progress step: one tick and report done, so the RUN_LOAD waiting loop exits at once
     * unless overridden.
     */
    protected boolean updateLoad()
    {
        introProgress++;
        return true;
    }

    /**
     * Paces menu frames to about 71 ms (about 14 per second): a 20 ms redraw leaves 51 ms to
     * sleep, while a 65 ms redraw leaves 6, below the 11 ms threshold, so no sleep. The sleep
     * never exceeds 100 ms.
     */
    protected void updateMenu()
    {
        int s1 = (int)Platform.clock();
        Platform.redraw();
        int s2 = (int)Platform.clock();
        int toWait = 71 - (s2 - s1);
        if(toWait > 10)
        {
            Platform.sleep(Math.min(100, toWait));
        }
    }

    protected void writeRms(int index, ByteArrayBuffer out)
    {
    }

    /**
     * When Fonts.initFont returns true, the old fonts are released and reloadFonts runs; false
     * means the loaded fonts are kept.
     */
    protected static void loadFonts()
    {
        if(!Fonts.initFont())
        {
            Debug.log(4, "compatible fonts already loaded");
            return;
        } else
        {
            Fonts.releaseFonts();
            reloadFonts();
            return;
        }
    }

    /**
     * Codes whose "/l18n__" pack exists are packed to the front and counted in numbersLang. For
     * [a, b, c] with b's pack absent this leaves [a, c, c] and numbersLang = 2. Returns true only
     * when more than one language is usable; no "/lang" resource gives null codes and 0.
     */
    private boolean loadLang()
    {
        boolean result = false;
        PlatformResource lp = Platform.getResource("/lang");
        if(lp != null)
        {
            langCodes = Utils.readStrings(lp);
            numbersLang = 0;
            for(int i = 0; i < langCodes.length; i++)
            {
                Platform.assertTrue(langCodes[i] != null, "invalid langCodes");
                String resName = "/l18n__".concat(langCodes[i]);
                PlatformResource lres = Platform.getResource(resName);
                if(lres == null)
                {
                    Debug.log(4, "checkResource: missing " + resName);
                    langCodes[i] = null;
                } else
                {
                    langCodes[numbersLang] = langCodes[i];
                    lres.close();
                    numbersLang++;
                }
            }

            lp.close();
            result = numbersLang > 1;
        } else
        {
            numbersLang = 0;
            langCodes = null;
        }
        return result;
    }

    public static void addDebugWrapper(String s)
    {
    }
}
