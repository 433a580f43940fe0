// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.rms.RecordStoreNotOpenException (MIDP 2.0).
package javax.microedition.rms;

public class RecordStoreNotOpenException extends RecordStoreException {
	public RecordStoreNotOpenException() {
	}

	public RecordStoreNotOpenException(String message) {
		super(message);
	}
}
