// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.midlet.MIDletStateChangeException (MIDP 2.0).
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {
	public MIDletStateChangeException() {
	}

	public MIDletStateChangeException(String s) {
		super(s);
	}
}
