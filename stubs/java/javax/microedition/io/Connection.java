// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.io.Connection (CLDC).
package javax.microedition.io;

import java.io.IOException;

public interface Connection {
	void close() throws IOException;
}
