// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.lcdui.AlertType (MIDP 2.0).
package javax.microedition.lcdui;

public class AlertType {
	public static final AlertType INFO = new AlertType();

	protected AlertType() {
	}
}
