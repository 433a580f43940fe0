// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.media.Manager (JSR-135). The players it makes play nothing.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {
	private Manager() {
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("stream is null");
		}
		return new SilentPlayer();
	}

	public static void playTone(int note, int duration, int volume) throws MediaException {
	}
}
