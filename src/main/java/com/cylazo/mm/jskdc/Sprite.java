/*
 * Draws and animates sprites assembled from rectangular fragments of shared atlas images. Each
 * variant (frame) holds a type byte, a four-byte collision box and a list of four-byte parts, and
 * each part places one fragment at a signed offset. Static state links these: fragmentCache gives
 * each fragment's source rectangle and atlas slot, imageCache holds the atlases and their colour
 * copies, and per-template and per-image reference counts decide what ensureResources loads or
 * frees. Setup order matters: initImageCache must run before readFragments, and readFragments
 * before readDef, because computeBounds reads fragment sizes. Instances share a template's arrays
 * through init or createSprite, then update steps the playing path each tick and paint draws the
 * current variant.
 */
package com.cylazo.mm.jskdc;

public final class Sprite {

    /**
     * These values are the pos argument to getCollision, which adds 1 to skip the type byte, so X1
     * reads byte 1, Y1 byte 2, X2 byte 3 and Y2 byte 4 of a variant.
     */
    public static final int COLLISION_X1 = 0;
    public static final int COLLISION_X2 = 2;
    public static final int COLLISION_Y1 = 1;
    public static final int COLLISION_Y2 = 3;
    
    private static final boolean DEBUG_IMG_PART = false;
    private static final boolean DEBUG_READING = false;
    
    /**
     * Bit 15 of a part's 16-bit fragment reference; when set it flips the part's transform in
     * paint, and it is masked off before the reference is used as a fragment number.
     */
    public static final int FRAGMENT_INDEX_MASK = 1 << 15;
    
    /**
     * Bytes at the start of every variant array (type byte, then box values at 1..4); parts start
     * at index 5, which the loops in computeBounds, paint and markResourcesVariant assume.
     */
    private static final int FRAME_PARAMETER_SIZE = 5;
    
    private static final int PART_FRAGMENT_INDEX_0 = 2;
    private static final int PART_FRAGMENT_INDEX_1 = 3;
    private static final int PART_OFFSET_X = 0;

    private static final int PART_OFFSET_Y = 1;
    /**
     * Bytes per part (x, y, fragment high byte, fragment low byte); readDef also uses it as the
     * number of shorts per frame in paths that are not variant sequences.
     */
    private static final int PART_PARAMETER_SIZE = 4;
    private static final byte PATH_MODE_ABSOLUTE_DIR = 0;

    private static final byte PATH_MODE_ABSOLUTE_POS = 2;
    private static final byte PATH_MODE_INCLUDE_VARIANT = 16;
    
    private static final byte PATH_MODE_MOVING = 16;
    private static final byte PATH_MODE_RELATIVE_DIR = 1;

    private static final byte PATH_MODE_RELATIVE_POS = 3;
    /**
     * Paths in this mode store two shorts per frame (duration, variant); any other mode stores
     * four (duration, dx, dy, variant) and moves the sprite by dx, dy on each update.
     */
    private static final byte PATH_MODE_VARIANT_SEQUENCE = 4;
    
    /**
     * Path header: index 0 is the mode, 1 the loop count, 2 the end action passed to pathEnded,
     * and frame data starts at 3.
     */
    private static final byte PATH_OFFSET_DATA = 3;
    private static final byte PATH_OFFSET_ENDACTION = 2;
    
    private static final byte PATH_OFFSET_LOOP = 1;
    private static final byte PATH_OFFSET_MODE = 0;
    
    public static final byte ROT_L = (byte) 1;
    public static final byte ROT_R = (byte) 0;
    
    public static final long SPRITE_FEATURE_LONG_MASK = 2;
    public static final long SPRITE_FEATURE_MASK_REVERSED = 4;
    public static final long SPRITE_FEATURE_MULTIPLE_COLLISION_BOXES = 8;
    
    public static final long SPRITE_FEATURE_USE_FRAME_MASKS = 1;
    private static final int SPRITE_TYPE_1_ORIENTATION = 1;
    
    private static final int SPRITE_TYPE_HORIZONTAL = 2;

    private static final int VARIANTS_OFFSET_SIZE_X = 1;
    private static final int VARIANTS_OFFSET_SIZE_X2 = 3;
    private static final int VARIANTS_OFFSET_SIZE_Y = 2;

    private static final int VARIANTS_OFFSET_SIZE_Y2 = 4;

    private static final int VARIANTS_OFFSET_SPRITE_TYPE = 0;
    /**
     * Five bytes per fragment: source x, source y, width and height, all read unsigned, then the
     * imageCache slot of the atlas the fragment is cut from.
     */
    public static byte[] fragmentCache;

    /**
     * A base slot at index i is followed by its colour copies, so slot i + colorVariant holds the
     * copy drawn for that colour.
     */
    public static PlatformImage[] imageCache;
    /**
     * True for slots named by a fragment group in readFragments; ensureResources loads and frees
     * only these.
     */
    private static boolean[] imageCacheBase;
    /**
     * Changed by markResourcesVariant for each part of an acquired variant; ensureResources frees
     * slots whose count is zero and loads slots whose count is above zero.
     */
    private static int[] imageCacheRefcount;
    /**
     * Low 7 bits give how many colour slots start at each base slot; ensureResources resets the
     * value to zero when it frees the slot.
     */
    private static byte[] imageColorVariantsCnt;

    /**
     * Stack of released instances reused by createSprite; poolSize is the number of filled
     * entries.
     */
    private static Sprite[] pool;
    private static int poolSize;
    /**
     * Template sprites indexed by id; their counts in spritesRefcount are only ever 0 or 1, since
     * acquire increments only from 0.
     */
    static Sprite[] sprites;
    
    private static int[] spritesRefcount;
    
    /**
     * Drawn extent of every variant, four shorts each (min x, min y, max x, max y), filled by
     * computeBounds.
     */
    private short[] bounds;
    /**
     * When it holds one of the values tested in paint, parts are drawn from a fixed image slot
     * chosen by that value instead of the fragment's own slot; init copies it but copy does not.
     */
    public int cacheIndex;
    public byte colorVariant;

    /**
     * Optional draw masks indexed by variant and then maskIndex; each bit, lowest first, enables
     * one part. Stays null when no frame carries masks.
     */
    private long[][] masks;

    private short[][] paths;
    public int posX;

    public int posY;
    public boolean visible = true;
    
    private byte[][] variants;
    /**
     * A negative value means every part is drawn.
     */
    public byte maskIndex = (byte) -1;
    
    /**
     * Non-zero mirrors the sprite horizontally: the x size getters negate and swap the edges, and
     * paint and isVisible mirror variants whose type bits equal 2.
     */
    public byte directOrientation = (byte) 0;
    private short variant = (short) 0;
    public short playingPath = (short) -1;

    /**
     * Index in the playing path of the next frame to read: 3 is the first frame, path.length is
     * the end, and -1 means stopped.
     */
    private short updateCursor = (short) -1;
    /**
     * Ticks left for the current frame, counted down by update.
     */
    private short updateDuration;
    private short updateLoopCount;
    /**
     * Leaves variants and paths null, so init must run before the sprite is used; createSprite
     * does this.
     */
    public Sprite() {
    }
    /**
     * sprites[index] must already hold a template; its arrays are shared, not duplicated.
     */
    public Sprite(int index) {
	init(sprites[index]);
    }
    public Sprite(Sprite base) {
	init(base);
    }
    /**
     * Only the first acquire of a template counts: its count goes from 0 to 1 and every variant's
     * atlas gains one reference. Later calls while it is held do nothing, so one release undoes
     * any number of acquires.
     */
    public static void acquire(int index) {
	if (spritesRefcount[index] == 0) {
	    logDebug("acq.spr." + index);
	    spritesRefcount[index]++;
	    sprites[index].markResourcesAll(1);
	}
    }
    /**
     * Same rule, but only the variants shown by the given path are counted; release with the same
     * path undoes it, while release(index) would subtract from every variant's atlas instead.
     */
    public static void acquire(int index, int path) {
	if (spritesRefcount[index] == 0) {
	    Debug.log(32, "Sprite.acquire: spriteId=" + index);
	    spritesRefcount[index]++;
	    sprites[index].markResourcesPath(path, 1);
	}
    }
    /**
     * x2 and y2 are the rectangle's width and height. Touching edges count as a collision.
     */
    public static boolean collide(Sprite a, int xa, int ya, int x1, int y1, int x2, int y2) {
	boolean collision;
	// a's box follows directOrientation through the size getters; the rectangle spans x1..x1+x2
	// and y1..y1+y2.
	int aLeft = a.posX + xa + a.getSizeX();
	int aRight = (a.posX + xa) + a.getSizeX2();
	int aTop = (a.posY + ya) + a.getSizeY();
	int aBottom = a.posY + ya + a.getSizeY2();
	if (aRight >= x1 && aLeft <= x1 + x2 && aBottom >= y1 && aTop <= y1 + y2) {
	    collision = true;
	} else {
	    collision = false;
	}
	return collision;
    }
    /**
     * Each box is moved by its sprite's position plus the extra offset. Equal edges collide: a
     * spanning 0..10 and b spanning 10..20 collide, but b at 11..21 does not.
     */
    public static boolean collide(Sprite a, int xa, int ya, Sprite b, int xb, int yb) {
	boolean collision;
	int aLeft = a.posX + xa + a.getSizeX();
	int aRight = (a.posX + xa) + a.getSizeX2();
	int aTop = (a.posY + ya) + a.getSizeY();
	int aBottom = a.posY + ya + a.getSizeY2();
	int bTop = (b.posY + yb) + b.getSizeY();
	int bBottom = b.posY + yb + b.getSizeY2();
	int bLeft = b.posX + xb + b.getSizeX();
	int bRight = b.posX + xb + b.getSizeX2();
	if (aRight >= bLeft && aLeft <= bRight && aBottom >= bTop && aTop <= bBottom) {
	    collision = true;
	} else {
	    collision = false;
	}
	return collision;
    }
    /**
     * Writes one four-short block per variant; must run after readFragments because it reads
     * fragment sizes.
     */
    private void computeBounds() {
	int variantIndex;
	int nVariants = variants.length;
	int boundIndex = 0;
	short[] sb = new short[(nVariants * 4)];
	for (variantIndex = 0; variantIndex < nVariants; variantIndex++) {
	    computeBounds(variantIndex, sb, boundIndex);
	    boundIndex += 4;
	}
	bounds = sb;
    }
    /**
     * Scans the parts of variant i and writes into a[j..j+3] the smallest part offset and the
     * largest offset plus fragment size on each axis. Example: parts at (-4,-10) sized 8x10 and at
     * (2,0) sized 6x3 give -4, -10, 8, 3. A variant with no parts keeps the start values, which
     * truncate to short as -1, -1, 1, 1.
     */
    private void computeBounds(int i, short[] a, int j) {
	int fragIdx;
	int fragBoundsIdx;
	int fragXOff;
	int fragYOff;
	int frag_width = 0;
	int frag_height = 0;
	int y = Integer.MAX_VALUE;
	int x = Integer.MAX_VALUE;
	int x2 = -Integer.MAX_VALUE;
	int y2 = -Integer.MAX_VALUE;
	byte[] data = variants[i];
	int minYSlot = j + 1;
	int maxYSlot = j + 3;
	int minXSlot = j + 0;
	int maxXSlot = j + 2;
	int index = 5;
	while (index < data.length) {
	    // Offsets are signed bytes; the fragment number is two bytes, high first, read unsigned.
	    fragXOff = data[index];
	    index++;
	    fragYOff = data[index];
	    index++;
	    fragIdx = (data[index] & 255) << 8;
	    index++;
	    fragIdx |= data[index] & 255;
	    index++;
	    // The flip bit is dropped so only the fragment number indexes fragmentCache; width and
	    // height are bytes 2 and 3 of its entry.
	    if ((FRAGMENT_INDEX_MASK & fragIdx) != 0) {
		fragBoundsIdx = fragIdx & 32767;
	    } else {
		fragBoundsIdx = fragIdx;
	    }
	    fragBoundsIdx *= 5;
	    frag_width = fragmentCache[fragBoundsIdx + 2] & 255;
	    frag_height = fragmentCache[fragBoundsIdx + 3] & 255;
	    x = Math.min(x, fragXOff);
	    y = Math.min(y, fragYOff);
	    x2 = Math.max(x2, fragXOff + frag_width);
	    y2 = Math.max(y2, fragYOff + frag_height);
	}
	a[minXSlot] = (short) x;
	a[minYSlot] = (short) y;
	a[maxXSlot] = (short) x2;
	a[maxYSlot] = (short) y2;
    }
    /**
     * Takes the most recently released instance when the pool has one, else allocates; init then
     * overwrites every field from the template, so nothing from an earlier use survives.
     */
    public static Sprite createSprite(int index) {
	Sprite ret;
	if (poolSize > 0) {
	    Sprite[] spriteArr = pool;
	    int i = poolSize - 1;
	    poolSize = i;
	    ret = spriteArr[i];
	} else {
	    ret = new Sprite();
	}
	ret.init(sprites[index]);
	return ret;
    }
    /**
     * Makes three passes over the slots: free unreferenced base images along with their colour
     * slots, load referenced base images not yet loaded, then log any referenced base image still
     * missing. Call it after acquire and release so the loaded set matches the counts.
     */
    public static void ensureResources() {
	int loaded;
	int i;
	int j;
	int colorCnt;
	int N = imageCacheRefcount.length;
	i = 0;
	while (i < N) {
	    if (!(!imageCacheBase[i] || imageCacheRefcount[i] != 0 || imageCache[i] == null)) {
		imageCache[i] = null;
		colorCnt = imageColorVariantsCnt[i] & 127;
		imageColorVariantsCnt[i] = (byte) 0;
		// j starts at 0, so slots i through i+colorCnt-1 are cleared, the base slot included.
		for (j = 0; j < colorCnt; j++) {
		    imageCache[i + j] = null;
		}
	    }
	    i++;
	}
	loaded = 0;
	i = 0;
	while (i < N) {
	    if (!(!imageCacheBase[i] || imageCacheRefcount[i] <= 0 || imageCache[i] != null)) {
		logDebug("SPR:LOADING imageCache[" + i + "] !");
		// Slots 22, 63 and 68 are not loaded here; they still count toward progress but stay null,
		// so the final pass reports them.
		if (!(i == 22 || i == 63 || i == 68)) {

		    imageCache[i] = Platform.createImage(0,"/s" + i + ".png");
		    System.out.println("loadImage /s" + i + ".png");
		}
		loaded++;
		// Progress is reported after every fourth load (4, 8, 12 and so on).
		if ((loaded & 3) == 0) {
		    GMain.updateProgress();
		}
	    }
	    i++;
	}
	Debug.log(8, "DONE sprite total progress: " + loaded);
	for (i = 0; i < N; i++) {
	    if (imageCacheBase[i] && imageCacheRefcount[i] > 0 && imageCache[i] == null) {
		Debug.log(8, "cannot load image " + i);
	    }
	}
	Debug.log(8, "sprite resources DONE");
    }
    public static void initDefCache(int noSprites) {
	sprites = new Sprite[noSprites];
	spritesRefcount = new int[noSprites];
    }
    /**
     * Must run before readFragments, which sets imageCacheBase.
     */
    public static void initImageCache(int len) {
	imageCache = new PlatformImage[len];
	imageCacheBase = new boolean[len];
	imageCacheRefcount = new int[len];
	imageColorVariantsCnt = new byte[len];
    }
    private void markResourcesAll(int delta) {
	for (int i = 0; i < variants.length; i++) {
	    markResourcesVariant(i, delta);
	}
    }
    /**
     * Adds delta to the atlas counts of each frame's variant in the path. The variant is the last
     * short of a frame: frame 1 of a four-short path occupies 7..10, so its variant is at 10.
     */
    private void markResourcesPath(int pathidx, int delta) {
	short[] path = paths[pathidx];
	int nframes = getFramesCount(pathidx);
	int i;
	if (path[0] != PATH_MODE_VARIANT_SEQUENCE) {
	    for (i = 0; i < nframes; i++) {
		markResourcesVariant(path[(i * 4) + 3 + PATH_OFFSET_DATA], delta);
	    }
	    return;
	}
	for (i = 0; i < nframes; i++) {
	    markResourcesVariant(path[(i * 2) + 1 + PATH_OFFSET_DATA], delta);
	}
    }
    /**
     * For each part, adds delta to the count of the atlas slot its fragment names.
     */
    private void markResourcesVariant(int variant, int delta) {
	byte[] v = variants[variant];
	int j = 5;
	while (j < v.length) {
	    // skip the fragment's x/y offsets
	    j += 2;
	    int j2 = j + 1;
	    short fragId = v[j];
	    j = j2 + 1;
	    fragId = (short) ((short) (fragId << 8) | (v[j2] & 255));
	    if ((FRAGMENT_INDEX_MASK & fragId) != 0) {
		fragId = (short) (fragId & Short.MAX_VALUE);
	    }
	    int frag_idx = fragId;
	    // The slot is read before the rewrite below, so the count change goes to the slot the
	    // entry held on entry; the rewrite affects later readers of this entry.
	    int image_idx = fragmentCache[(frag_idx * 5) + 4] & 255;
	    // For the listed cacheIndex values, the fragment's atlas slot is overwritten with a fixed
	    // slot per value, the same pairing paint uses when drawing.
	    if (cacheIndex == 17 || cacheIndex == 18) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 24;
	    } else if (cacheIndex == 19 || cacheIndex == 20) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 25;
	    } else if (cacheIndex == 21 || cacheIndex == 22) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 26;
	    } else if (cacheIndex == 23 || cacheIndex == 24) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 27;
	    } else if (cacheIndex == 25) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 28;
	    } else if (cacheIndex == 62 || cacheIndex == 63) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 49;
	    } else if (cacheIndex == 64 || cacheIndex == 65) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 50;
	    } else if (cacheIndex == 66 || cacheIndex == 67) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 51;
	    } else if (cacheIndex == 68 || cacheIndex == 69) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 52;
	    } else if (cacheIndex == 70) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 53;
	    } else if (cacheIndex == 26 || cacheIndex == 27) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 29;
	    } else if (cacheIndex == 28 || cacheIndex == 29) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 30;
	    } else if (cacheIndex == 30 || cacheIndex == 31) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 31;
	    } else if (cacheIndex == 32 || cacheIndex == 33) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 32;
	    } else if (cacheIndex == 34) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 33;
	    } else if (cacheIndex == 35 || cacheIndex == 36) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 34;
	    } else if (cacheIndex == 37 || cacheIndex == 38) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 35;
	    } else if (cacheIndex == 39 || cacheIndex == 40) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 36;
	    } else if (cacheIndex == 41 || cacheIndex == 42) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 37;
	    } else if (cacheIndex == 43) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 38;
	    } else if (cacheIndex == 44 || cacheIndex == 45) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 39;
	    } else if (cacheIndex == 46 || cacheIndex == 47) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 40;
	    } else if (cacheIndex == 48 || cacheIndex == 49) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 41;
	    } else if (cacheIndex == 50 || cacheIndex == 51) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 42;
	    } else if (cacheIndex == 52) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 43;
	    } else if (cacheIndex == 53 || cacheIndex == 54) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 44;
	    } else if (cacheIndex == 55 || cacheIndex == 56) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 45;
	    } else if (cacheIndex == 57 || cacheIndex == 58) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 46;
	    } else if (cacheIndex == 59 || cacheIndex == 60) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 47;
	    } else if (cacheIndex == 61) {
		fragmentCache[(frag_idx * 5) + 4] = (byte) 48;
	    }
	    imageCacheRefcount[image_idx] = imageCacheRefcount[image_idx] + delta;
	}
    }
    /**
     * Reads a fragment total, then groups of fragments sharing one atlas. Each group gives its
     * fragment count and atlas slot, and each fragment gives four bytes (x, y, width, height)
     * after which the slot is stored as the fifth. Fragments fill the cache in file order.
     */
    public static void readFragments(PlatformResource r) {
	int j;
	int i;
	short noFragments = r.readShort();
	Debug.log(32, "fragmentCount = " + noFragments);
	fragmentCache = new byte[(noFragments * 5)];
	int pos = 0;
	short noFragmentFiles = r.readShort();
	Debug.log(32, " noFragmentFiles =" + noFragmentFiles);
	for (i = noFragmentFiles; i > 0; i--) {
	    int n_frags = r.readShort();
	    int image_idx = r.readUnsignedByte();
	    for (j = n_frags; j > 0; j--) {
		r.readFully(fragmentCache, pos, 4);
		pos += 4;
		fragmentCache[pos] = (byte) image_idx;
		pos++;
		// Marks the slot so ensureResources manages it.
		imageCacheBase[image_idx] = true;
		// fixed fragment entries that override the loaded data
		fragmentCache[2222] = 52;
		fragmentCache[2223] = 23;
		fragmentCache[2225] = 52;
		fragmentCache[2227] = 52;
		fragmentCache[2228] = 25;
		fragmentCache[2230] = 104;
		fragmentCache[2232] = 41;
		fragmentCache[2233] = 26;
		fragmentCache[2236] = 30;
		fragmentCache[2237] = 38;
		fragmentCache[2238] = 28;
		fragmentCache[2245] = 52;
		fragmentCache[2246] = 30;
		fragmentCache[2247] = 42;
		fragmentCache[2248] = 30;
		fragmentCache[2255] = 107;
		fragmentCache[2256] = 38;
		fragmentCache[2257] = 18;
		fragmentCache[2258] = 17;
		fragmentCache[2082] = 37;
		fragmentCache[2083] = 18;
		fragmentCache[2085] = 35;
		fragmentCache[2087] = 35;
		fragmentCache[2088] = 19;
		fragmentCache[2090] = 72;
		fragmentCache[2092] = 33;
		fragmentCache[2093] = 20;
		fragmentCache[2095] = 105;
		fragmentCache[2097] = 36;
		fragmentCache[2098] = 23;
		fragmentCache[2101] = 25;
		fragmentCache[2102] = 37;
		fragmentCache[2103] = 21;
		fragmentCache[2130] = 37;
		fragmentCache[2131] = 30;
		fragmentCache[2132] = 30;
		fragmentCache[2133] = 15;
		fragmentCache[2135] = 67;
		fragmentCache[2136] = 29;
		fragmentCache[2137] = 30;
		fragmentCache[2138] = 16;
		fragmentCache[2140] = 97;
		fragmentCache[2141] = 29;
		fragmentCache[2142] = 29;
		fragmentCache[2143] = 17;
		fragmentCache[2145] = 126;
		fragmentCache[2146] = 31;
		fragmentCache[2147] = 29;
		fragmentCache[2148] = 17;
		fragmentCache[2150] = 0;
		fragmentCache[2151] = 46;
		fragmentCache[2152] = 31;
		fragmentCache[2153] = 18;
		fragmentCache[2180] = 31;
		fragmentCache[2181] = 51;
		fragmentCache[2182] = 23;
		fragmentCache[2183] = 11;
		fragmentCache[2185] = 54;
		fragmentCache[2186] = 50;
		fragmentCache[2187] = 21;
		fragmentCache[2188] = 13;
		fragmentCache[2190] = 75;
		fragmentCache[2191] = 51;
		fragmentCache[2192] = 23;
		fragmentCache[2193] = 14;
		fragmentCache[2210] = 103;
		fragmentCache[2211] = 49;
		fragmentCache[2212] = 14;
		fragmentCache[2213] = 7;
		fragmentCache[2215] = 103;
		fragmentCache[2216] = 58;
		fragmentCache[2217] = 17;
		fragmentCache[2218] = 10;
	    }
	}
	if (Debug.on(32)) {
	    Platform.log("fragmetny nacteny " + fragmentCache.length);
	}
    }
    /**
     * Ignores ids past the table and templates not held; otherwise it drops the hold and subtracts
     * one from every variant's atlas.
     */
    public static void release(int index) {
	Debug.log(32, "Sprite.release: spriteId=" + index);
	if (index < sprites.length && spritesRefcount[index] > 0) {
	    spritesRefcount[index] = spritesRefcount[index] - 1;
	    sprites[index].markResourcesAll(-1);
	}
    }
    /**
     * Pairs with acquire(index, path) called with the same path.
     */
    public static void release(int index, int path) {
	Debug.log(32, "Sprite.release: spriteId=" + index);
	if (index < sprites.length && spritesRefcount[index] > 0) {
	    spritesRefcount[index] = spritesRefcount[index] - 1;
	    sprites[index].markResourcesPath(path, -1);
	}
    }
    /**
     * Pushes the instance for createSprite to reuse; the pool starts at 16 entries and doubles
     * when full. Duplicates are not checked, so releasing an instance twice lets two createSprite
     * calls return the same object.
     */
    public static void releaseSprite(Sprite s) {
	if (pool == null) {
	    pool = new Sprite[16];
	} else if (poolSize == pool.length) {
	    Sprite[] spriteArr = new Sprite[(pool.length * 2)];
	    Platform.arraycopy(pool, 0, spriteArr, 0, pool.length);
	    pool = spriteArr;
	}
	Sprite[] spriteArr2 = pool;
	int i = poolSize;
	poolSize = i + 1;
	spriteArr2[i] = s;
    }
    private static final void logDebug(String s) {
	Debug.log(64, s);
    }
    /**
     * Like init but leaves cacheIndex unchanged; the definition arrays are shared with orig.
     */
    public void copy(Sprite orig) {
	masks = orig.masks;
	paths = orig.paths;
	variants = orig.variants;
	bounds = orig.bounds;
	posX = orig.posX;
	posY = orig.posY;
	visible = orig.visible;
	maskIndex = orig.maskIndex;
	colorVariant = orig.colorVariant;
	directOrientation = orig.directOrientation;
	variant = orig.variant;
	playingPath = orig.playingPath;
	updateCursor = orig.updateCursor;
	updateDuration = orig.updateDuration;
	updateLoopCount = orig.updateLoopCount;
    }
    /**
     * pos 0..3 selects min x, min y, max x or max y of the current variant's drawn extent; unlike
     * the size getters, it ignores directOrientation.
     */
    public int getBounds(int pos) {
	return bounds[(this.variant * 4) + pos];
    }
    /**
     * Raw box value of the current variant, with orientation ignored.
     */
    public int getCollision(int pos) {
	return variants[variant][pos + 1];
    }
    /**
     * Largest colour count among the atlases used by the current variant's parts; 0 for a variant
     * without parts.
     */
    public int getColorsCount() {
	int fragment_idx;
	byte x;
	byte y;
	int image_idx;
	short n_colors = 0;
	byte[] v = variants[this.variant];
	int j = 5;
	while (j < v.length) {
	    int j2 = j + 1;
	    x = v[j];
	    int j3 = j2 + 1;
	    y = v[j2];
	    j = j3 + 1;
	    // Bytes 2 and 3 of the part, high then low; j now points at the low byte, and the
	    // increment below moves it to the next part.
	    fragment_idx = (short) ((short) (((short) (v[j3] & 255)) << 8) | (v[j] & 255));
	    if ((FRAGMENT_INDEX_MASK & fragment_idx) != 0) {
		fragment_idx &= Short.MAX_VALUE;
	    }
	    fragment_idx *= 5;
	    image_idx = fragmentCache[fragment_idx + 4] & 255;
	    j++;
	    n_colors = (short) Math.max(n_colors, imageColorVariantsCnt[image_idx] & 127);
	}
	return n_colors;
    }
    /**
     * id is a part number of the current variant; its entry starts at 5 + 4*id (part 2 starts at
     * byte 13), and the fragment number sits two bytes further. Fills bounds with the fragment's
     * source x, y, width and height.
     */
    public void getFragmentBounds(int id, int[] bounds) {
	byte[] v = variants[variant];
	id = (id * 4) + 5;
	Platform.assertTrue(id > 0 && id < v.length, "illegal fragmentId " + v.length);
	id += 2;
	int j = id + 1;
	short fragId = v[id];
	id = j + 1;
	fragId = (short) ((short) (fragId << 8) | (v[j] & 255));
	if ((FRAGMENT_INDEX_MASK & fragId) != 0) {
	    fragId = (short) (fragId & Short.MAX_VALUE);
	}
	int fragBaseIdx = fragId * 5;
	bounds[0] = fragmentCache[fragBaseIdx] & 255;
	bounds[1] = fragmentCache[fragBaseIdx + 1] & 255;
	bounds[2] = fragmentCache[fragBaseIdx + 2] & 255;
	bounds[3] = fragmentCache[fragBaseIdx + 3] & 255;
    }
    /**
     * Same lookup, but returns the colour copy of the fragment's atlas; it asserts that the atlas
     * has colour slots and that colorVariant is below their count, and it does not apply the
     * cacheIndex override.
     */
    public PlatformImage getFragmentImage(int id) {
	byte[] v = variants[variant];
	id = (id * 4) + 5;
	Platform.assertTrue(id > 0 && id < v.length, "illegal fragmentId " + v.length);
	id += 2;
	int j = id + 1;
	short fragId = v[id];
	id = j + 1;
	fragId = (short) ((short) (fragId << 8) | (v[j] & 255));
	if ((FRAGMENT_INDEX_MASK & fragId) != 0) {
	    fragId = (short) (fragId & Short.MAX_VALUE);
	}
	int fragBaseIdx = fragId * 5;
	int imgIdx = fragmentCache[fragBaseIdx + 4] & 255;
	int colors = imageColorVariantsCnt[imgIdx] & 127;
	Platform.assertTrue(colors > 0 && colorVariant < colors, "Sprite.getFragmentImage");
	return imageCache[imgIdx + colorVariant];
    }
    /**
     * Derives the frame last read from the cursor: after the first four-short frame the cursor is
     * 7, so (7-3)/4 - 1 = 0. Returns -1 when nothing is playing.
     */
    public int getFrame() {
	int frm = -1;
	if (isPlaying()) {
	    frm = paths[playingPath][0] != PATH_MODE_VARIANT_SEQUENCE ? (updateCursor - 3) / 4 : (updateCursor - 3) / 2;
	    frm--;
	}
	return frm;
    }
    public int getFramesCount() {
	return playingPath >= 0 ? getFramesCount(playingPath) : 0;
    }
    /**
     * Subtracts the 3-short header from the length: a four-short path of length 11 holds 2 frames.
     */
    public int getFramesCount(int pathIdx) {
	short[] path = paths[pathIdx];
	int len = path.length;
	return path[0] != PATH_MODE_VARIANT_SEQUENCE ? (len - 3) / 4 : (len - 3) / 2;
    }
    public int getHeight() {
	return getSizeY2() - getSizeY();
    }
    public int getMasksCount() {
	return masks == null ? 0 : masks.length;
    }
    public int getPathsCount() {
	return paths.length;
    }
    public int getPlayPath() {
	return playingPath;
    }
    /**
     * When mirrored, the left edge is the negated right edge, so a box spanning 2..10 becomes
     * -10..-2; this applies whatever the type byte says. An out-of-range variant logs and returns
     * 0.
     */
    public int getSizeX() {
	if (variant >= variants.length) {
	    Platform.log("ASSERT: spatne zvolena varianta " + variant);
	    return 0;
	}
	if (directOrientation != (byte) 0) {
	    return -variants[variant][3];
	}
	return variants[variant][1];
    }
    public int getSizeX2() {
	if (variant >= variants.length) {
	    Platform.log("ASSERT: spatne zvolena varianta " + variant);
	    return 0;
	}
	if (directOrientation != (byte) 0) {
	    return -variants[variant][1];
	}
	return variants[variant][3];
    }
    /**
     * Vertical edges are not affected by orientation.
     */
    public int getSizeY() {
	if (variant >= variants.length) {
	    Platform.log("ASSERT: spatne zvolena varianta " + variant);
	    return 0;
	}
	return variants[variant][2];
    }
    public int getSizeY2() {
	if (variant >= variants.length) {
	    Platform.log("ASSERT: spatne zvolena varianta " + variant);
	    return 0;
	}
	return variants[variant][4];
    }
    public int getWidth() {
	return getSizeX2() - getSizeX();
    }
    public void init(int i) {
	init(sprites[i]);
    }
    /**
     * Copies every field from orig; the arrays are shared, so changes to them show in every sprite
     * made from the same template.
     */
    public void init(Sprite orig) {
	cacheIndex = orig.cacheIndex;
	masks = orig.masks;
	paths = orig.paths;
	variants = orig.variants;
	bounds = orig.bounds;
	posX = orig.posX;
	posY = orig.posY;
	visible = orig.visible;
	maskIndex = orig.maskIndex;
	colorVariant = orig.colorVariant;
	directOrientation = orig.directOrientation;
	variant = orig.variant;
	playingPath = orig.playingPath;
	updateCursor = orig.updateCursor;
	updateDuration = orig.updateDuration;
	updateLoopCount = orig.updateLoopCount;
    }
    /**
     * False after stop, and once a path with a loop limit has finished, since both set the cursor
     * to -1.
     */
    public boolean isPlaying() {
	return playingPath >= 0 && updateCursor > 0;
    }
    /**
     * Tests the variant's drawn extent (not its collision box), moved by position and offset,
     * against the rectangle. Mirrored horizontal-type variants negate and swap their x edges, so
     * -4..8 becomes -8..4.
     */
    public boolean isVisible(int offX, int offY, int rx, int ry, int rx2, int ry2) {
	boolean inside = false;
	if (this.visible && this.variant != -1) {
	    int x = this.posX + offX;
	    int y = this.posY + offY;
	    int boundsOffset = this.variant * 4;
	    int boundsLeft = this.bounds[boundsOffset + 0];
	    short boundsTop = this.bounds[boundsOffset + 1];
	    int boundsRight = this.bounds[boundsOffset + 2];
	    short boundsBottom = this.bounds[boundsOffset + 3];
	    if ((this.variants[this.variant][0] & 3) == SPRITE_TYPE_HORIZONTAL && this.directOrientation != (byte) 0) {
		int tmp = boundsLeft;
		boundsLeft = -boundsRight;
		boundsRight = -tmp;
	    }
	    inside = Utils.intersectsBoxBox(boundsLeft + x, boundsTop + y, boundsRight + x, boundsBottom + y, rx, ry, rx2, ry2);
	}
	return inside;
    }
    /**
     * Draws each enabled part of the current variant at (x+posX, y+posY) plus the part's offset.
     */
    public void paint(int x, int y) {
	if (visible && variant != -1) {
	    int drawX = x + posX;
	    int drawY = y + posY;
	    byte[] v = variants[variant];
	    int orientation = 0;
	    // Mirroring applies only to variants whose low two type bits equal 2.
	    if ((v[0] & 3) == SPRITE_TYPE_HORIZONTAL && directOrientation != (byte) 0) {
		orientation = 2;
	    }
	    long mask = -1L;
	    // The mask is used only when maskIndex and the variant's mask list are both valid;
	    // otherwise -1 enables every part.
	    if (!(maskIndex < 0 || masks == null || masks[variant] == null || maskIndex >= masks[variant].length)) {
		mask = masks[variant][maskIndex];
	    }
	    PlatformGraphics gr = Platform.getDisplayGraphics();
	    int j = 5;
	    while (j < v.length) {
		// A part whose mask bit is 0 is skipped by advancing four bytes; the mask shifts once per
		// part either way.
		if ((1 & mask) == 0) {
		    j += 4;
		} else {
		    int transform = orientation;
		    int j2 = j + 1;
		    byte x2 = v[j];
		    int j3 = j2 + 1;
		    byte y2 = v[j2];
		    int j4 = j3 + 1;
		    short fragId = v[j3];
		    j = j4 + 1;
		    fragId = (short) ((short) (fragId << 8) | (v[j4] & 255));
		    // Bit 15 of the fragment index flips this part's transform between 0 and 2. The low 15
		    // bits index the fragment.
		    if ((FRAGMENT_INDEX_MASK & fragId) != 0) {
			fragId = (short) (fragId & Short.MAX_VALUE);
			if (transform == 2) {
				transform = 0;
			} else {
				transform = 2;
			}
		    }
		    int frag_idx = fragId * 5;
		    int frag_srcX = fragmentCache[frag_idx] & 255;
		    int frag_srcY = fragmentCache[frag_idx + 1] & 255;
		    int frag_width = fragmentCache[frag_idx + 2] & 255;
		    int frag_height = fragmentCache[frag_idx + 3] & 255;
		    int atlasPos = frag_idx + 4;
		    int atlasImageIdx = fragmentCache[atlasPos] & 255;
		    // fragments stored in this part of the cache are drawn at a fixed vertical offset
		    if (atlasPos >= 4195 && atlasPos <= 4254) {
			y2 = (byte) -13;
		    }
		    // The colour copy is used only when the atlas has that many colour slots; otherwise
		    // the base slot is used.
		    int idx = atlasImageIdx + (colorVariant < (imageColorVariantsCnt[atlasImageIdx] & 127) ? colorVariant : (byte) 0);
		   
		    // For the listed cacheIndex values, the slot just chosen is replaced by a fixed one
		    // per value, ignoring colorVariant and the fragment's own atlas.
		    if (cacheIndex == 17 || cacheIndex == 18) {
			idx = 24;
		    } else if (cacheIndex == 19 || cacheIndex == 20) {
			idx = 25;
		    } else if (cacheIndex == 21 || cacheIndex == 22) {
			idx = 26;
		    } else if (cacheIndex == 23 || cacheIndex == 24) {
			idx = 27;
		    } else if (cacheIndex == 25) {
			idx = 28;
		    } else if (cacheIndex == 62 || cacheIndex == 63) {
			idx = 49;
		    } else if (cacheIndex == 64 || cacheIndex == 65) {
			idx = 50;
		    } else if (cacheIndex == 66 || cacheIndex == 67) {
			idx = 51;
		    } else if (cacheIndex == 68 || cacheIndex == 69) {
			idx = 52;
		    } else if (cacheIndex == 70) {
			idx = 53;
		    } else if (cacheIndex == 26 || cacheIndex == 27) {
			idx = 29;
		    } else if (cacheIndex == 28 || cacheIndex == 29) {
			idx = 30;
		    } else if (cacheIndex == 30 || cacheIndex == 31) {
			idx = 31;
		    } else if (cacheIndex == 32 || cacheIndex == 33) {
			idx = 32;
		    } else if (cacheIndex == 34) {
			idx = 33;
		    } else if (cacheIndex == 35 || cacheIndex == 36) {
			idx = 34;
		    } else if (cacheIndex == 37 || cacheIndex == 38) {
			idx = 35;
		    } else if (cacheIndex == 39 || cacheIndex == 40) {
			idx = 36;
		    } else if (cacheIndex == 41 || cacheIndex == 42) {
			idx = 37;
		    } else if (cacheIndex == 43) {
			idx = 38;
		    } else if (cacheIndex == 44 || cacheIndex == 45) {
			idx = 39;
		    } else if (cacheIndex == 46 || cacheIndex == 47) {
			idx = 40;
		    } else if (cacheIndex == 48 || cacheIndex == 49) {
			idx = 41;
		    } else if (cacheIndex == 50 || cacheIndex == 51) {
			idx = 42;
		    } else if (cacheIndex == 52) {
			idx = 43;
		    } else if (cacheIndex == 53 || cacheIndex == 54) {
			idx = 44;
		    } else if (cacheIndex == 55 || cacheIndex == 56) {
			idx = 45;
		    } else if (cacheIndex == 57 || cacheIndex == 58) {
			idx = 46;
		    } else if (cacheIndex == 59 || cacheIndex == 60) {
			idx = 47;
		    } else if (cacheIndex == 61) {
			idx = 48;
		    }
		
		    PlatformImage img = imageCache[idx];
		    int partX;
		    // With transform 2 the offset is reflected around the sprite origin: a part at x 5
		    // that is 10 wide moves from 5..15 to -15..-5.
		    if (transform == 2) {
			partX = (-x2) - frag_width;
		    } else {
			partX = x2;
		    }
		    gr.drawRegion(img, frag_srcX, frag_srcY, frag_width, frag_height, transform, partX + drawX, y2 + drawY, 20);
		    // Drawn once per drawn part: the collision box from the size getters and a cross at
		    // the sprite origin.
		    if (Debug.on(32)) {
			gr.setColor(16711680);
			int boxX1 = getSizeX();
			int boxX2 = getSizeX2();
			int boxY1 = getSizeY();
			int boxY2 = getSizeY2();
			gr.drawRect(x + boxX1 + posX, y + boxY1 + posY, boxX2 - boxX1, boxY2 - boxY1);
			gr.setColor(0);
			gr.drawLine((posX + x) - 3, (posY + y) - 1, posX + x + 3, (posY + y) - 1);
			gr.drawLine((posX + x) - 3, posY + y + 1, posX + x + 3, posY + y + 1);
			gr.drawLine((posX + x) - 1, (posY + y) - 3, (posX + x) - 1, posY + y + 3);
			gr.drawLine(posX + x + 1, (posY + y) - 3, posX + x + 1, posY + y + 3);
			gr.setColor(16776960);
			gr.drawLine((posX + x) - 3, posY + y, posX + x + 3, posY + y);
			gr.drawLine(posX + x, (posY + y) - 3, posX + x, posY + y + 3);

		    }
		}
		// mask is a long, so the shift is arithmetic: starting from -1, every later part stays
		// enabled.
		mask >>= 1;
	    }
	}
    }
    /**
     * Restarts only when switching paths or when stopped; calling it every tick with the current
     * path keeps that path running.
     */
    public void playPath(int i) {
	if (playingPath != i || updateCursor == -1) {
	    startPath(i);
	}
    }
    /**
     * Reads one template: version and feature flags, then the variants, then the paths, and
     * finally computes bounds, so readFragments must already have run.
     */
    public void readDef(PlatformResource r) {
	int i;
	int j;
	short majorVersion = r.readShort();
	short minorVersion = r.readShort();
	long featuresFlags = r.readLong();
	Debug.log(32, new StringBuilder("Sprite.readDef: majorVersion=").append(majorVersion).append(" minorVersion=").append(minorVersion).append("features ").append(featuresFlags).toString());

	// Bit 1 means each frame carries a mask list between its box and its parts; bit 2 stores those
	// masks as 64-bit values instead of 32-bit ones.
	boolean hasMask = (1 & featuresFlags) != 0;
	boolean maskInt64 = (2 & featuresFlags) != 0;
	
	short noFrames = r.readShort();
	Debug.log(32, new StringBuilder("Sprite.readDef: noFrames=").append(noFrames).toString());
	variants = new byte[noFrames][];
	for (i = 0; i < noFrames; i++) {
	    short noFragments = r.readShort();
	    Debug.log(32, new StringBuilder("Sprite.readDef: frame =").append(i).append(" noFragments ").append(noFragments).toString());
	    // 5 header bytes plus 4 per part.
	    byte[] frame = new byte[((noFragments * 4) + FRAME_PARAMETER_SIZE)];
	    if (hasMask) {
		// With masks, the header and the parts are read separately because the mask list sits
		// between them in the stream.
		frame[0] = (byte) r.readUnsignedByte();
		r.readFully(frame, 1, 4);
		short noMasks = r.readShort();
		if (noMasks > 0) {
		    // Allocated on the first frame that has masks; frames without masks keep a null entry,
		    // which paint checks.
		    if (masks == null) {
			masks = new long[noFrames][];
		    }
		    masks[i] = new long[noMasks];
		    for (j = 0; j < noMasks; j++) {
			if (maskInt64) {
			    masks[i][j] = r.readLong();
			} else {
			    // The int widens to long with sign extension, so a 32-bit mask with its top bit
			    // set gets all upper bits set.
			    masks[i][j] = r.readInt();
			}
		    }
		}
		if (noFragments > 0) {
		    r.readFully(frame, FRAME_PARAMETER_SIZE, frame.length - FRAME_PARAMETER_SIZE);
		    for (j = FRAME_PARAMETER_SIZE; j < frame.length; j += PART_PARAMETER_SIZE) {
		    }
		}
		System.out.println("hasMask ");
	    } else {
		// Without masks, the header and parts are contiguous and read in one call.
		r.readFully(frame);
		System.out.println("No Mask ");
		for (j = FRAME_PARAMETER_SIZE; j < frame.length; j += PART_PARAMETER_SIZE) {
		}
	    }
	    variants[i] = frame;
	}
	short noPaths = r.readShort();
	Debug.log(32, "pathsLen = " + noPaths);
	paths = new short[noPaths][];
	for (i = 0; i < paths.length; i++) {
	    short length = r.readShort();
	    byte mode = r.readByte();
	    // Loop count and end action are single bytes widened to short; frames follow as shorts,
	    // two or four per frame.
	    short[] path = new short[((mode == PATH_MODE_VARIANT_SEQUENCE ? 2 : PART_PARAMETER_SIZE) * length) + 3];
	    path[0] = mode;
	    path[1] = r.readByte();
	    path[2] = r.readByte();
	    for (j = 3; j < path.length; j++) {
		path[j] = r.readShort();
	    }
	    paths[i] = path;
	}
	computeBounds();
    }
    /**
     * Jumps to frame externalCursor, showing its variant and setting the cursor to the next frame:
     * frame 2 of a four-short path starts at 11, its variant is at 14, and the cursor becomes 15.
     * The remaining duration and loop count stay as they were.
     */
    public void setVariant(int pathIdx, int externalCursor) {
	int pos;
	short[] path = paths[pathIdx];
	if (path[0] != PATH_MODE_VARIANT_SEQUENCE) {
	    pos = (externalCursor * 4) + 3;
	} else {
	    pos = (externalCursor * 2) + 1;
	}
	variant = path[pos + 3];
	updateCursor = (short) ((pos + 3) + 1);
    }
    /**
     * Starts at the first frame with zero duration left, so the next update reads frame 0 at once.
     */
    public void startPath(int i) {
	playingPath = (short) i;
	updateCursor = (short) 3;
	updateDuration = (short) 0;
	updateLoopCount = (short) 0;
    }
    public void stop() {
	playingPath = (short) -1;
	updateCursor = (short) -1;
    }
    /**
     * Advances the playing path by one tick. A frame with duration d stays for d ticks, and one
     * with duration 0 is passed over in the same tick. For duration 2, the loop test leaves 1
     * after reading, the next tick leaves 0, and the third tick reads the next frame.
     */
    public void update() {
	if (playingPath != -1 && updateCursor != -1) {
	    short[] path = paths[playingPath];
	    if (path != null) {
		// step through every frame whose duration has run out
		while (--updateDuration == (short) -1) {
		    // At the end, passes are counted. A loop count of 0 or less repeats forever;
		    // otherwise, after that many passes the path stops and pathEnded receives the end
		    // action.
		    if (updateCursor == path.length) {
			updateLoopCount++;
			if (updateLoopCount >= path[1] && path[1] > 0) {
			    updateCursor = (short) -1;
			    GameCommon game = GMain.game;
			    if (game != null) {
				// GMain.game takes precedence, and Main.instance is notified only when game is
				// null; the cursor is already -1, so the callback sees the sprite as stopped.
				game.pathEnded(this, playingPath, path[PATH_OFFSET_ENDACTION]);
				return;
			    }
			    if (Main.instance != null) {
				Main.instance.pathEnded(this, playingPath, path[PATH_OFFSET_ENDACTION]);
			    }
			    return;
			}
			// Resetting the duration to 0 makes the loop test read the first frame again in this
			// same tick.
			updateCursor = (short) 3;
			updateDuration = (short) 0;
		    } else {
			// Reads the duration, skips dx and dy in four-short modes, then takes the variant; the
			// cursor ends at the next frame.
			updateDuration = path[updateCursor];
			updateCursor++;
			if (path[0] != PATH_MODE_VARIANT_SEQUENCE) {
			    updateCursor++;
			    updateCursor++;
			}
			variant = path[updateCursor];
			updateCursor++;
		    }
		}
		// The current frame's move sits three and two shorts before the cursor and is added on
		// every tick, not only when the frame changes, so a frame with duration 3 and dx 2 moves
		// the sprite 6.
		if (path[0] != PATH_MODE_VARIANT_SEQUENCE) {
		    int dx = path[updateCursor - 3];
		    int dy = path[updateCursor - 2];
		    posX += dx;
		    posY += dy;
		}
	    }
	}
    }
}
