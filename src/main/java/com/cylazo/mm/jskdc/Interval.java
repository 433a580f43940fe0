/*
 * Stores the settings of one interval, filled from binary resources. loadInfo reads a list of
 * option bits into the features mask, then reads a counted list of tagged records. Each tag
 * selects which field its payload fills, including meshes and textures loaded from further
 * resources. loadSpec reads the two int parameters and the data index, and copyInfo carries the
 * tagged settings from one instance to another.
 */
package com.cylazo.mm.jskdc;

public final class Interval
{
	int startIdx, endIdx;
	boolean inProgress;

	/** Flags */
	int features;

	/**
	 * These are read by loadSpec, never by loadInfo, and copyInfo leaves them untouched.
	 */
	int tStartParam, tEndParam, dataIdx;

	int curbID;
	int groundColor, groundColor2;
	int[] gsColors, gsColors2;
	int speedMulFactor;
	Mesh edge;
	Mesh edge2;
	Mesh slope;
	Mesh slope2;
	int stopperW, stopperH, stopperColor;
	boolean defBkg = false, defPx = false;
	PlatformImage background, paralax;
	/**
	 * Stays -1 unless a tag 17 record supplies a value.
	 */
	int skyColor = -1;
	boolean slopeG, slopeG2;
	int[] chasmGCol, chasmGDist;
	boolean chasmRWide = false;
	int camFollowD;

	public Interval()
	{
	}

	public final Interval loadInfo(PlatformResource res)
	{
		// Each option byte n sets bit n of features, so options {0, 3} give 0b1001 = 9. Java masks
		// the shift count to five bits, so n = 33 sets bit 1.
		byte options[] = Utils.readByteArray(res);
		for (int i = 0; i < options.length; i++)
			features |= 1 << options[i];
		// Number of tagged records that follow; each starts with a one-byte tag, and the size of
		// its payload depends on the tag.
		int tmp = res.readShort();

		for (int i = 0; i < tmp; i++)
		{
			switch (res.readByte())
			{
			case 1:
				groundColor = res.readInt();
				break;
			case 5:
				groundColor2 = res.readInt();
				break;
			case 4:
				gsColors2 = Utils.readIntArray(res);
				break;
			case 21:
				chasmGCol = Utils.readIntArray(res);
				break;
			case 20:
				chasmGDist = Utils.readIntArray(res);
				break;
			case 2:
				gsColors = Utils.readIntArray(res);
				break;
			case 0:
				curbID = res.readByte();
				break;
			case 6:
				int edgesID = res.readByte();
				// The new mesh is stored in the field before it is filled. Its data is read from a
				// separate resource named by the shared prefix plus the ID, and that resource is
				// closed at once. Tags 7 to 9 repeat this pattern for edge2, slope and slope2.
				Mesh mesh0 = edge = new Mesh();
				PlatformResource mRes = Platform.getResource(Constants.ON_STR[1] + edgesID);
				Game.readCreateEdge(mRes, mesh0);
				mRes.close();
				break;
			case 7:
				int edgesI = res.readByte();
				mesh0 = edge2 = new Mesh();
				mRes = Platform.getResource(Constants.ON_STR[1] + edgesI);
				Game.readCreateEdge(mRes, mesh0);
				mRes.close();
				break;
			case 8:
				int slopesID = res.readByte();
				mesh0 = slope = new Mesh();
				mRes = Platform.getResource(Constants.ON_STR[1] + slopesID);
				Game.readCreateEdge(mRes, mesh0);
				mRes.close();
				break;
			case 9:
				int slopesI = res.readByte();
				mesh0 = slope2 = new Mesh();
				mRes = Platform.getResource(Constants.ON_STR[1] + slopesI);
				Game.readCreateEdge(mRes, mesh0);
				mRes.close();
				break;
			case 3:
				speedMulFactor = res.readInt();
				break;
			case 10:
				slopeG = res.readBoolean();
				break;
			case 11:
				slopeG2 = res.readBoolean();
				break;
			case 12:
				stopperColor = res.readInt();
				break;
			case 13:
				defBkg = res.readBoolean();
				break;
			case 14:
				defPx = res.readBoolean();
				break;
			case 15:
				int bkgID = res.readShort();
				background = Main.loadTexture(bkgID);
				break;
			case 16:
				int pxID = res.readShort();
				paralax = Main.loadTexture(pxID);
				break;
			case 17:
				skyColor = res.readInt();
				break;
			case 18:
				stopperW = res.readInt();
				break;
			case 19:
				stopperH = res.readInt();
				break;
			case 22:
				camFollowD = res.readInt();
				break;
			case 23:
				chasmRWide = res.readBoolean();
				break;
			}
		}

		return this;
	}

	/**
	 * Copies field by field. Arrays, meshes and images are assigned rather than cloned, so both
	 * instances share the same objects. startIdx, endIdx, inProgress and the loadSpec fields are
	 * not copied.
	 */
	public static final void copyInfo(Interval src, Interval dst)
	{
		dst.features = src.features;
		dst.curbID = src.curbID;
		dst.groundColor = src.groundColor;
		dst.groundColor2 = src.groundColor2;
		dst.gsColors = src.gsColors;
		dst.gsColors2 = src.gsColors2;
		dst.speedMulFactor = src.speedMulFactor;
		dst.edge = src.edge;
		dst.edge2 = src.edge2;
		dst.slope = src.slope;
		dst.slope2 = src.slope2;
		dst.slopeG = src.slopeG;
		dst.slopeG2 = src.slopeG2;
		dst.stopperW = src.stopperW;
		dst.stopperH = src.stopperH;
		dst.stopperColor = src.stopperColor;
		dst.defBkg = src.defBkg;
		dst.defPx = src.defPx;
		dst.background = src.background;
		dst.paralax = src.paralax;
		dst.skyColor = src.skyColor;
		dst.chasmGCol = src.chasmGCol;
		dst.chasmGDist = src.chasmGDist;
		dst.camFollowD = src.camFollowD;
		dst.chasmRWide = src.chasmRWide;
	}

	public final Interval loadSpec(PlatformResource res)
	{
		tStartParam = res.readInt();
		tEndParam = res.readInt();
		dataIdx = res.readByte();
		return this;
	}
}
