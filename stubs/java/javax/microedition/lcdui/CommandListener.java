// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.lcdui.CommandListener (MIDP 2.0).
package javax.microedition.lcdui;

public interface CommandListener {
	void commandAction(Command c, Displayable d);
}
