// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.rms.InvalidRecordIDException (MIDP 2.0).
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {
	public InvalidRecordIDException() {
	}

	public InvalidRecordIDException(String message) {
		super(message);
	}
}
