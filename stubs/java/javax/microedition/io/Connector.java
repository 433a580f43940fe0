// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.io.Connector (CLDC). No network here: every connection is refused.
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;

public class Connector {
	private Connector() {
	}

	public static Connection open(String name) throws IOException {
		throw new ConnectionNotFoundException(name);
	}

	public static DataInputStream openDataInputStream(String name) throws IOException {
		throw new ConnectionNotFoundException(name);
	}
}
