// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.io.ConnectionNotFoundException (CLDC).
package javax.microedition.io;

import java.io.IOException;

public class ConnectionNotFoundException extends IOException {
	public ConnectionNotFoundException() {
	}

	public ConnectionNotFoundException(String s) {
		super(s);
	}
}
