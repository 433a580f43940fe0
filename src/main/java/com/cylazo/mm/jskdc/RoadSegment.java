/*
 * Reads twelve ints from a PlatformResource into p, returning itself.
 */
package com.cylazo.mm.jskdc;

public final class RoadSegment {

		int[]p  = new int[12]; 
public final RoadSegment loadSpec(PlatformResource in) {
	for (int i=0;i<p.length;i++) p[i] = in.readInt();
	return this;
}

}
