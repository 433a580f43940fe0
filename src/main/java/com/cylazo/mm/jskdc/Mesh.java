/*
 * Package-private data holder for a mesh's geometry, texture and colour variants, and bounds.
 */
package com.cylazo.mm.jskdc;

public class Mesh {
	boolean hFlipped;

	byte sprite;

	short[][] textureVariants;

	byte[][] faces;

	int[][] colorVariants;
	int[] vxUr;
	int boundR;
	int hitBoundR;
}
