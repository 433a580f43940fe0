// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.io.InputConnection (CLDC).
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends Connection {
	InputStream openInputStream() throws IOException;
}
