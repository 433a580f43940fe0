// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.lcdui.Displayable (MIDP 2.0). The screen is 480x320.
package javax.microedition.lcdui;

public abstract class Displayable {
	static final int SCREEN_WIDTH = 480;
	static final int SCREEN_HEIGHT = 320;

	CommandListener commandListener;

	Displayable() {
	}

	public int getWidth() {
		return SCREEN_WIDTH;
	}

	public int getHeight() {
		return SCREEN_HEIGHT;
	}

	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}

	protected void sizeChanged(int w, int h) {
	}
}
