/*
 * A static facade that maps the game's portable calls onto MIDP APIs: images through Image, text
 * metrics through the systemFonts table, saves through RMS record stores, network reads through
 * Connector, and sound through Sound_MM_API. init must run before any font query, because
 * systemFonts stays null until then. Screen size and redraws go to PlatformCanvas statics, while
 * exit, openURL and manifest lookups go through PlatformMIDlet.instance. Most failures are caught
 * and turned into a null or default result rather than thrown.
 */
package com.cylazo.mm.jskdc;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.meteoroid.core.DeviceManager;

public class Platform
{

	/**
	 * Prefix joined with the numeric record id to name a store, so id 3 becomes "RMS3"; it also
	 * serves as the log tag for RMS errors.
	 */
	static final String RMS_NAME = "RMS";

	public static final boolean ASSERT = false;
	public static final boolean DEBUG = false;
	public static final boolean LOG = true;
	
	public static void assertFalse(boolean condition)
    {
        assertTrue(!condition, null);
    }
    
    public static void assertFalse(boolean condition, String msg)
    {
        assertTrue(!condition, msg);
    }

	public static void assertTrue(boolean condition) {
		assertTrue(condition, null);
	}
	
    public static void assertTrue(boolean condition, String msg)
    {
    }
    

	// shows a licence alert and blocks until the canvas is current again
	    public static void alert(String licence)
    {
        Alert alert = new Alert("License:");
        alert.setString(licence);
        alert.setType(AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        // The listener reacts to any command on the alert by putting the canvas back, and the
        // polling loop below waits for exactly that.
        alert.setCommandListener(new CommandListener() {
            @Override
            public void commandAction(Command arg0, Displayable arg1) {
				PlatformMIDlet.display.setCurrent(PlatformMIDlet.canvas);
            }
        });
        Display d = PlatformMIDlet.display;
        d.setCurrent(alert);
		
		// Polls once a second and compares the current displayable with the canvas by reference,
		// so the caller stays blocked until the alert is dismissed; an exception such as an
		// interrupt also ends the wait.
		for (;;) {
			try {
				Thread.sleep(1000);
				Displayable a= d.getCurrent();
				Displayable b=PlatformMIDlet.canvas;
				if (a == b)
					break;
			} catch(Exception e) {
				break;
			}			
		}
    }
    
	 static void log(String tag, Throwable t) {
    }
    

	// returns the system clock in milliseconds
	public static long clock() 
    {
		return System.currentTimeMillis();
	}
		
	// loads an image from the resources; the format is ignored
	public static PlatformImage createImage(int format, String url)
	{		
		Image img = loadSingleImage(url);
		// Null when the resource is missing or fails to decode, because loadSingleImage swallows
		// both cases.
		return img == null ? null : new PlatformImage(img);
	}
    
	// creates an image from encoded bytes; the format is ignored
	public static PlatformImage createImage(int format, byte buf[], int offset, int length)
	{
		Image img;

		// Undecodable bytes make Image.createImage throw IllegalArgumentException, which is not
		// caught here and reaches the caller.
		img = Image.createImage(buf, offset, length);
		return new PlatformImage(img);
	}

	// create a blank mutable image
	public static PlatformImage createOffscreenImage(int width, int height)
	{
		// Image.createImage(width, height) yields a mutable image filled with white; the flag
		// records that mutability on the wrapper.
		PlatformImage image=new PlatformImage(Image.createImage(width, height));
		image.mutable=true;
		return image;
	}


	// use this method to make an image from RGB[] with alpha
    public static PlatformImage createRGBImage(int[] rgb, int width, int height)
    {
        // processAlpha is true, so the top byte of each ARGB pixel is kept; 0x80FF0000, for
        // example, stays half-transparent red.
        return new PlatformImage( Image.createRGBImage( rgb, width, height, true) );
    }

	// the sound format is defined in the SOUND_FORMAT_ constants.
    public static PlatformSound createSound(int soundFormat, String url)
    {
        return new Sound_MM_API(soundFormat, url);
    }

	// the sound format is defined in the SOUND_FORMAT_ constants.
    public static PlatformSound createSound(int soundFormat, byte[] sound)
    {
        return new Sound_MM_API(soundFormat, sound);
    }

	// create a mirrored copy of the given image; the transform type is ignored
	public static PlatformImage createTransformImage(PlatformImage i, int transformType)
	{

		// Copies the whole image with TRANS_MIRROR, a left-right flip, whatever transformType was
		// passed.
		return new PlatformImage(Image.createImage(i.image, 0, 0, i.getWidth(), i.getHeight(), Sprite.TRANS_MIRROR));
	}

    /**
     * Destroys the MIDlet and stops the canvas.
     */
	public static void exit() {
		// The MIDlet is destroyed first and the canvas stopped afterwards.
		PlatformMIDlet.instance.destroyApp(true);
		PlatformCanvas.instance.exit();
	}
		
	public static void gc() {
		System.gc();
        Thread.yield();
	}
		
	// load a file from the system resources
	// url is the filename (with path/ or not)
	public static PlatformResource getResource(String name) {
		try {
			// A missing resource or any exception while opening it gives null.
			InputStream in = DeviceManager.device.getResourceAsStream( name );
			if (in != null) {
				return new PlatformResource(new DataInputStream(in));
			} 
		}
		catch (Exception e) {
		}		
		return null;
	}
	
	// get the width of the display in pixels
	public static int getDisplayWidth() {
		return PlatformCanvas.canvasWidth;
	}

	// get the height of the display in pixels
	public static int getDisplayHeight() {
		return PlatformCanvas.canvasHeight;
	}

	// get a graphics context for the real display
	public static PlatformGraphics getDisplayGraphics() {
		return displayGraphics;
	}
	
	public static int getFontAscent(int font) {
		// font must be one of the FONT_ constants (0 to 5), and init must have run, or the array
		// access fails.
		return systemFonts[font].getBaselinePosition();
	}
	
	public static int getFontDescent(int font) {
		// Descent is height minus baseline; a font 16 pixels high with its baseline at 13 gives 3.
		Font _font = systemFonts[font];
		return _font.getHeight() - _font.getBaselinePosition();
	}

	public static int getFontHeight(int font) {
		return systemFonts[font].getHeight();
	}

	public static int getFontTextWidth(int font, String text) {
		return systemFonts[font].stringWidth(text);
	}

	public static int getFontTextWidth(int font, char[] text, int offset, int len) {
		return systemFonts[font].charsWidth(text, offset, len);
	}

	public static String getLocale() {
		// Null when the device does not define the property.
		return System.getProperty("microedition.locale");
	}

    /**
     * Reads up to 10 characters of the response at the given url.
     *
     * @param url
     * @return the trimmed response, or "connection failed" on error
     */
    public static String getMRCResponse(String url)
    {
        String ret = null;
        try
        {
            HttpConnection hc = (HttpConnection) Connector.open(url);
            InputStream con = hc.openInputStream();


            byte[] b = new byte[10]; // at most 10 bytes are read

            int chars_read = 0;
            int inc = 0;

            // Stops at end of stream or once 10 bytes are stored, whichever comes first.
            while ((inc = con.read()) != -1 && chars_read < 10)
            {
                b[chars_read++] = (byte) inc;
            }
            // Decodes with the platform default encoding and trims surrounding whitespace, so
            // "OK\r\n" becomes "OK".
            ret = (new String(b, 0, chars_read)).trim();

            con.close();
            hc.close();

        }
        catch (Exception ex)
        {
            // Any failure, including a URL that does not open as HTTP, yields this fixed text
            // instead of null.
            ret = "connection failed";
        }

        return ret;
    }
		
		
	static void init() {
		// One slot for each FONT_ constant, filled with the system face in three sizes, each plain
		// and bold.
		systemFonts = new Font[6];
		
		systemFonts[FONT_SMALL_PLAIN] = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		systemFonts[FONT_SMALL_BOLD] = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
		systemFonts[FONT_MEDIUM_PLAIN] = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
		systemFonts[FONT_MEDIUM_BOLD] = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		systemFonts[FONT_LARGE_PLAIN] = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE);
		systemFonts[FONT_LARGE_BOLD] = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
	}
		
	// get an application (or manifest) property
	public static String getManifestProperty(String key) {
		// getAppProperty returns null for a key absent from the descriptor and manifest.
		return PlatformMIDlet.instance.getAppProperty(key);
	}
    
	public static void deleteRecordStore(int recordID)
	{
		deleteRecordStore(RMS_NAME + recordID);
	}

	private static void deleteRecordStore(String recordStoreName)
	{
		try
		{
			// A missing store throws RecordStoreNotFoundException, a RecordStoreException, so it
			// is caught and logged like other failures.
			RecordStore.deleteRecordStore(recordStoreName);
		}
		catch (RecordStoreException ex)
		{
			log(RMS_NAME, ex);
		}
	}
		
	public static void openURL(String url) {
		// Sounds are stopped before the platform handles the URL, and the MIDlet is destroyed
		// afterwards even when platformRequest throws.
		PlatformSound.stopAllSounds();
		try {
			PlatformMIDlet.instance.platformRequest(url);
		} 
		catch (Exception e) {
		}
		PlatformMIDlet.instance.destroyApp(true);
	}
		
	public static byte[] readRecord(int recordID)
	{
		// Position 0 maps to record ID 1, the first record in the store.
		byte[] bytes = readRecordStore(RMS_NAME + recordID, 0);
		return bytes;
	}

	private static byte[] readRecordStore(String recordStoreName, int pos)
	{
		RecordStore recordStore = null;
		byte[] bytes = null;
		try
		{
			// Opened with create set to false, so a missing store throws before recordStore is
			// assigned; the error then goes unlogged and null is returned.
			recordStore = RecordStore.openRecordStore(recordStoreName, false);

			int numRecords = recordStore.getNumRecords();
			// RMS record IDs start at 1, so position pos needs at least pos + 1 records; pos 0
			// needs one.
			if (numRecords >= pos + 1)
			{
				bytes = recordStore.getRecord(pos + 1);
			}
		}
		catch (Exception ex)
		{
			if (recordStore != null)
			{
				log(RMS_NAME, ex);
			}

		}
		finally
		{
			// Closing in finally releases the store even when getRecord fails.
			if (recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (RecordStoreException ex2)
				{
				}
			}
		}

		return bytes;
	}

	public static void redraw() {
		PlatformCanvas.redraw();
	}

	public static void setLabels(String leftLabel, String rightLabel) {
		
	}
	
	public static void sleep(int milliseconds) {
		// Zero or negative durations only yield; an interrupt cuts a real sleep short without any
		// report.
		if (milliseconds <= 0) {
			Thread.yield();
		}
		else {
			try {
				Thread.sleep(milliseconds);
			}catch (InterruptedException ex) {
			}
		}
	}
	
	// vibrate for a number of milliseconds
	public static void vibrate(int time) {
		// Display.vibrate returns false on devices without vibration, and that result is dropped
		// here.
		PlatformMIDlet.display.vibrate(time);
	}
	
	public static void writeRecord(int recordID, byte[] bytes, int length)
	{
		try
		{
			// Always position 0, so each store holds a single record that every write overwrites.
			writeRecordStore(RMS_NAME + recordID, 0, bytes, length);
		}
		catch (Exception ex)
		{
			log(RMS_NAME, ex);

		}
	}

	private static void writeRecordStore(String recordStoreName, int pos, byte[] bytes, int len)
	{
		RecordStore recordStore = null;
		try
		{
			// create is true, so the first write for an id creates its store.
			recordStore = RecordStore.openRecordStore(recordStoreName, true);

			int numRecords = recordStore.getNumRecords();
			if (numRecords < pos + 1)
			{
				// if there are not enough records on the record store yet
				// add enough record to yield pos elements
				int fill = pos + 1 - numRecords;
				// With pos 0 on an empty store fill is 1, so this loop adds nothing and one record
				// of len bytes follows. For pos 2, two one-byte filler records copied from
				// bytes[0] come first and the data lands at ID 3.
				for (int i = 0; i < fill - 1; i++)
				{
					recordStore.addRecord(bytes, 0, 1);
				}
				recordStore.addRecord(bytes, 0, len);
			}
			else
			{
				// if there are enough record, set the value at pos+1 record location, this makes rms index starting with 1
				recordStore.setRecord(pos + 1, bytes, 0, len);
			}
		}
		catch (Exception ex)
		{
			log(RMS_NAME, ex);

		}
		finally
		{
			if (recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (RecordStoreException ex2)
				{
				}
			}
		}
	}

    private static Image loadSingleImage(String url) {
        InputStream in = null;
        Image img = null;
        try {
            in = DeviceManager.device.getResourceAsStream(url);
            // A missing resource returns null without attempting a decode.
            if (in != null) {
                img = loadSingleImage(in);
            }
        } catch (Exception e) {}
        return img;
    }

    private static Image loadSingleImage(InputStream in)
    {
        Image m = null;
		
        try
        {
			// Decode errors are logged below and give null, and the finally block closes the
			// stream in both cases.
			m = Image.createImage(in);
			com.cylazo.mm.jskdc.Platform.sleep(50);
		}
		catch (Exception e)
        {
			log("IMAGE", e);

		}
		finally
		{
			try
			{
				in.close();
			}
			catch (Exception ex)
			{
			}

		}
        return m;
    }


    /**
     * Filled by init and indexed by the FONT_ constants.
     */
    static Font[] systemFonts;
    static Graphics g;
    /**
     * Manager.playTone takes MIDI note numbers, and note 69 is A4 at 440 Hz.
     */
    private static final int BEEP_NOTE = 69;

    /**
     * One shared instance, returned by every getDisplayGraphics call.
     */
    static final PlatformGraphics displayGraphics = new PlatformGraphics();

	public static void arraycopy(Object src, int src_position,
			Object dst, int dst_position, int length) {
		System.arraycopy(src, src_position, dst, dst_position, length);
	}

	public static PlatformResource openConnection(String url) {
        PlatformResource src = null;
        try {
			// Any Throwable, including one raised while wrapping the stream, is logged through
			// Debug and leaves the result null.
			DataInputStream in = Connector.openDataInputStream(url);
            src = new PlatformResource(in);
        }catch (Throwable e) {
        	Debug.log(Debug.GENERAL, "openConnectionEx: " + e.getMessage());
        }

        return src;
	}
	
	public static void beep() {
		try {
			// Plays for 500 ms at volume 100, the top of the 0 to 100 range.
			Manager.playTone(BEEP_NOTE, 500, 100);
		} catch (Exception e) {
		}
	}

	public static int getAction(int keyCode) {
		// Key codes pass through unchanged, with no mapping to game actions.
		return keyCode;
	}

    /**
     * Log a message to the standard output.
     * @param message
     */
	public static void log(String message) {
		System.out.println(message);
	}

	public static final int TRANSFORM_NONE = 0;

    /**
     * Twenty distinct codes, numbered 1 to 20.
     */
    public static final int KEY_NUM0 = 1;
    public static final int KEY_NUM1 = 2;
    public static final int KEY_NUM2 = 3;
    public static final int KEY_NUM3 = 4;
    public static final int KEY_NUM4 = 5;
    public static final int KEY_NUM5 = 6;
    public static final int KEY_NUM6 = 7;
    public static final int KEY_NUM7 = 8;
    public static final int KEY_NUM8 = 9;
    public static final int KEY_NUM9 = 10;
    public static final int KEY_STAR = 11;
    public static final int KEY_POUND = 12;
    public static final int KEY_CLEAR = 13;
    public static final int KEY_LEFT_SOFT = 14;
    public static final int KEY_RIGHT_SOFT = 15;
    public static final int KEY_CENTER_SOFT = 16;
    public static final int KEY_UP_ARROW = 17;
    public static final int KEY_DOWN_ARROW = 18;
    public static final int KEY_LEFT_ARROW = 19;
    public static final int KEY_RIGHT_ARROW = 20;
	
	
	
	/**
	 * These values index systemFonts, so they must stay within 0 to 5 to match the six slots built
	 * in init.
	 */
	public static final int FONT_SMALL_PLAIN = 0;
	public static final int FONT_SMALL_BOLD = 1;
	public static final int FONT_MEDIUM_PLAIN = 2;
	public static final int FONT_MEDIUM_BOLD = 3;
	public static final int FONT_LARGE_PLAIN = 4;
	public static final int FONT_LARGE_BOLD = 5;

	public static final int IMAGE_FORMAT_PNG = 0;
	
	public static final int SOUND_FORMAT_MIDI = 0;
	public static final int SOUND_FORMAT_WAV = 1;
    
	/**
	 * The bits combine: flipping on both axes equals a half turn, so TRANS_ROTATE_180 is 0x1 | 0x2
	 * = 0x3.
	 */
	public static final int TRANS_FLIP_Y       = 0x00000001;
    public static final int TRANS_FLIP_X       = 0x00000002;
    public static final int TRANS_ROTATE_180   = 0x00000003;
    public static final int TRANS_ROTATE_90    = 0x00000005;
    public static final int TRANS_ROTATE_270   = 0x00000006;

}
