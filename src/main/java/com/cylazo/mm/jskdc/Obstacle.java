/*
 * Holds one obstacle's spec; loadSpec reads byte, short, int in order, returning itself.
 */
package com.cylazo.mm.jskdc;

public final class Obstacle {

	int objArrayID;
	int objID;
	int role;
	int tParam;

	public final Obstacle loadSpec(PlatformResource in) {

		objArrayID = in.readByte();
		objID = in.readShort();
		tParam = in.readInt();

		return this;
	}

}
