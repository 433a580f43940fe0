// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.media.Controllable (JSR-135).
package javax.microedition.media;

public interface Controllable {
	Control[] getControls();
}
