// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.media.control.VolumeControl (JSR-135).
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
	int setLevel(int level);
}
