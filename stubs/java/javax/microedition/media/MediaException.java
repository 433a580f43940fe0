// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.media.MediaException (JSR-135 / MIDP 2.0).
package javax.microedition.media;

public class MediaException extends Exception {
	public MediaException() {
	}

	public MediaException(String reason) {
		super(reason);
	}
}
