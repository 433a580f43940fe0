// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.media.Control (JSR-135), a marker.
package javax.microedition.media;

public interface Control {
}
