// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.rms.RecordStoreException (MIDP 2.0).
package javax.microedition.rms;

public class RecordStoreException extends Exception {
	public RecordStoreException() {
	}

	public RecordStoreException(String message) {
		super(message);
	}
}
