// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.io.HttpConnection (MIDP 2.0), only as the type the callers cast to
// (MIDP's StreamConnection/ContentConnection layers are left out).
package javax.microedition.io;

public interface HttpConnection extends InputConnection {
}
