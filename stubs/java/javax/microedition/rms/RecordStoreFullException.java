// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.rms.RecordStoreFullException (MIDP 2.0).
package javax.microedition.rms;

public class RecordStoreFullException extends RecordStoreException {
	public RecordStoreFullException() {
	}

	public RecordStoreFullException(String message) {
		super(message);
	}
}
