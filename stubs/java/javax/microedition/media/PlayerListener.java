// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.media.PlayerListener (JSR-135).
package javax.microedition.media;

public interface PlayerListener {
	void playerUpdate(Player player, String event, Object eventData);
}
