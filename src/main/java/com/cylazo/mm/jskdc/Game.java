/*
 * Runs one race: loadGameXml reads the global settings, then loadLevel reads a track's objects,
 * road curve, obstacles and intervals and calls init to build the racers, after which update()
 * advances each frame and draw() paints it. Each frame the player and opponents move, find their
 * bracketing road points and collide, places are assigned, and a ring buffer of road points is
 * slid forward, projected and used to cull and sort obstacles, autonomous objects and racers into
 * a draw list. Much state is static and shared: get and set act on whichever racer the static
 * racer field points to, and init and processRacers point it at each opponent before calling
 * Logic. After the finish, draw() shows either the results or a purchase screen and keyPressed
 * handles both; leaveNotify then frees the level and saves progress.
 */
package com.cylazo.mm.jskdc;

import cn.cmgame.billing.api.GameInterface;

import java.util.Vector;

public class Game extends GameCommon {
	/**
	 * Sentinel held in the touch coordinate fields while no pointer position has been recorded.
	 */
	public static final int TOUCH_NOT = -1;

	/**
	 * Set by draw() on every frame that shows the finished-race purchase screen; keyPressed acts
	 * on key 14 for that screen only while this is true.
	 */
	public static boolean enterPay_bool;
	public static int lastPointerY, dragStepY = 9;
	public static int touchedX_last = TOUCH_NOT, touchedY_last = TOUCH_NOT;
	public static int touchedX_process = TOUCH_NOT, touchedY_process = TOUCH_NOT;
	int hfx1, hfx2;
	byte key_one;
	/**
	 * Frame counters for the purchase-screen animations: draw() increments them and wraps some
	 * back to 0, and keyPressed clears all four when moving from page 0 to page 1, then waits for
	 * pay_c3 to pass 10 before requesting a purchase.
	 */
	public int pay_c1, pay_c2, pay_c3, pay_c4;
	/**
	 * Frames spent on the current purchase page; draw() uses it to time the slide-in of the
	 * heading images, and keyPressed resets it on a page change.
	 */
	int scree1_start;
	public int sctime;
	int tpx, tpy;
	/**
	 * Purchase page drawn by draw(): 0 draws the imgPay1 layout, 1 the imgPay2 layout. It starts
	 * at 1, and keyPressed moves 0 to 1 at most once because key_one is set on that switch.
	 */
	int pay_screen = 1;
	/**
	 * Scratch points reused by findNearPoints (tmpRPI, tmpPPD, tmpPOS) and computeWRPoints (the
	 * three coefficient points), so those per-frame calls allocate nothing; their contents mean
	 * something only within one call.
	 */
	private final WPoint tmpRPI = new WPoint();
	private final WPoint tmpPPD = new WPoint();
	private final WPoint tmpPOS = new WPoint();
	private final WPoint tmpBZC = new WPoint();
	private final WPoint tmpBZB = new WPoint();
	private final WPoint tmpBZA = new WPoint();
	/**
	 * loadImages fills the imgPay2 slots from "/p/p_page2_<i>.png"; draw() reads both arrays by
	 * fixed slot numbers.
	 */
	PlatformImage[] imgPay1 = new PlatformImage[9];
	PlatformImage[] imgPay2 = new PlatformImage[8];

	/**
	 * Puts every mission flag and counter into its satisfied state, with mickeys at the track
	 * total and each counter at missionTodoCount, so the unlockGameContent call that follows in
	 * processCheat treats the missions as done.
	 */
	private void cheatMissions() {
		mHitFence 	= false;
		mWonLaps 	= true;
		mUsedNitro 	= false;
		mickeys 	= Main.mickeysTotalCounts[level];

		mHITCounter = mUFOCounter = mPWCounter = 
			mJPCounter = mSPCounter = missionTodoCount;

		for (int i = 0; i < usedPowerups.length; i++) {
			usedPowerups[i] = true;
		}
	}

	/**
	 * Builds the static 3D objects in objects[0], one per spec row. The row layout as loadSpec
	 * fills it is: [0] an index into meshes, [1..3] the position, [4] the role, [5] the scale, [6]
	 * a colour variant or frame count, and the pairs [8,9], [10,11] and [12,13] used as sine and
	 * cosine terms. Each mesh vertex is turned in the y-z plane, then the x-z plane, then the x-y
	 * plane, then scaled, and the result goes into the object's own vertex array.
	 */
	private void create3DObjects(int[][] specs, Mesh[] meshes) {
		int count = specs.length;
		objects[0] = new WObject[count];
		for (int o = 0; o < count; o++) {
			WObject2D3D obj = (WObject2D3D)(objects[0][o] = new WObject2D3D((byte)0));
			Mesh mesh = meshes[specs[o][0]];
			// vxUr holds x, y and z for each vertex, so the vertex count is its length divided by
			// 3.
			int vCount = mesh.vxUr.length/3;

			obj.vertex = new int[vCount*3];
			obj.pos.x = specs[o][1]; obj.pos.y = specs[o][2]; obj.pos.z = specs[o][3];
			obj.scale = specs[o][5]; obj.role = (byte)specs[o][4];

			for (int v = 0; v < vCount; v++) {
				obj.vertex[v*3] 	= mesh.vxUr[v*3];
				// First turn, in the y-z plane, with [9] as the cosine term and [8] as the sine
				// term; x is left as it is.
				obj.vertex[v*3+1] 	= M.mul(mesh.vxUr[v*3+1], specs[o][9]) - M.mul(mesh.vxUr[v*3+2], specs[o][8]);
				obj.vertex[v*3+2] 	= M.mul(mesh.vxUr[v*3+1], specs[o][8]) + M.mul(mesh.vxUr[v*3+2], specs[o][9]);
												
				// x, y and z are copied into locals first, so the third turn, which overwrites
				// vertex[v*3] and vertex[v*3+1], reads only the results of this second turn in the
				// x-z plane.
				int x = M.mul(obj.vertex[v*3], specs[o][11]) + M.mul(obj.vertex[v*3+2], specs[o][10]);
				int y = obj.vertex[v*3+1];
				int z = -M.mul(obj.vertex[v*3], specs[o][10]) + M.mul(obj.vertex[v*3+2], specs[o][11]);

				// Third turn, in the x-y plane, with [13] and [12]; after it, the scale from spec
				// [5] is applied to all three components.
				obj.vertex[v*3] 	= M.mul(x, specs[o][13]) - M.mul(y, specs[o][12]);
				obj.vertex[v*3+1] 	= M.mul(x, specs[o][12]) + M.mul(y, specs[o][13]);
				obj.vertex[v*3+2] = z;

 				obj.vertex[v*3] 	= M.mul(obj.vertex[v*3], obj.scale);
				obj.vertex[v*3+1] 	= M.mul(obj.vertex[v*3+1], obj.scale);
				obj.vertex[v*3+2] 	= M.mul(obj.vertex[v*3+2], obj.scale);
			}
			obj.faces = mesh.faces;
			int fCount = obj.faces.length;

			// sortedF starts as the identity order 0..fCount-1, and faceAvgY gets one slot per
			// face.
			obj.sortedF = new byte[fCount];
			for (byte f = 0; f < fCount; f++) obj.sortedF[f] = f;
			obj.faceAvgY = new int[fCount];
			obj.hitBoundR = obj.boundR = mesh.boundR;

			// Roles 8 and 13 keep the mesh's whole colorVariants array and take cvFRAMES from spec
			// [6], raised to 1 when it is 0; every other role stores only the single variant that
			// spec [6] selects.
			if (obj.role == 8 || obj.role == 13) {
				obj.colorVariants = mesh.colorVariants;
				obj.cvFRAMES = (byte)specs[o][6];
				if (obj.cvFRAMES == 0) obj.cvFRAMES = 1;
			}
			else obj.colorVariant = mesh.colorVariants[specs[o][6]];
			updateLoad();
		}
	}

	/**
	 * Clears both drop flags and empties the player's bonus slot. It is called when a bonus is
	 * used with a target, or by update() once dropBonus is set and blink 0 has run out.
	 */
	private final void dropBonus() {
		dropWarning = 
		dropBonus = false;
		player.bonusRole = 0;
	}

	/**
	 * Shorthand for get(prop, 0), for properties that ignore p0.
	 */
	public static final int get(int prop) { return get(prop, 0); }

	/**
	 * Reads one property of the racer that the static racer field currently points to, chosen by
	 * prop; unknown props return 0. Speeds come back as whole percentages of
	 * Racer.speeds[STEPS-2]: if that speed is 400, a racer speed of 300 gives 300/(400/100) = 75.
	 * Case 7 reads how many racers are in road status p0, and case 10 turns rideSide back into a
	 * value relative to roadWIDTH, the reverse of set case 10.
	 */
	public static int get(int prop, int p0) {
		int idx = 0;
		switch (prop) {
		case 2: 	idx = racer.speed/(Racer.speeds[Racer.STEPS-2]/100); break;
		case 3: 	idx = racer.topSpeed/(Racer.speeds[Racer.STEPS-2]/100); break;
		case 7: 	idx = Racer.rcrSTC[p0]; break;
		case 1: 	idx = racer.roadStatus; break;
		case 8: 	idx = racer.rcrRSF; break;
		case 9: 	idx = racer.rcrRSP; break;
		case 10:
			idx = M.div(racer.rideSide, M.div(roadWIDTH, 6553600)) >> 16;
			break;
		case 4: 	idx = racer.distToPlayer; break;
		case 14: 	idx = racer.bonusRole; break;
		case 13: 	idx = racer.racePos+1; break;
		case 12: 	idx = racer.boostCnt; break;
		case 5:		idx = level; break;
		case 11:	idx = racer.hitBoundR; break;
		}
		return idx;
	}
	
	/**
	 * Returns the index of the last character before the first locked one, scanning
	 * statsChars[ch][3] from 0. For example, characters 0 to 2 unlocked and 3 locked gives 2; all
	 * unlocked gives Racer.count-1; character 0 locked gives -1. The result is an index, not a bit
	 * mask.
	 */
	public static byte getUnlockedCharsMask() {
		for (byte ch = 0; ch < Racer.count; ch++) 
			if (statsChars[ch][3] == 0) return (byte)(ch-1);
		return (byte)(Racer.count-1);
	}
	
	/**
	 * Returns the index of the first locked track, which equals the number of leading unlocked
	 * tracks. For example, tracks 0 and 1 unlocked and 2 locked gives 2, and all unlocked gives
	 * levelCount.
	 */
	public static byte getUnlockedMapsMask() {
		for (byte map = 0; map < levelCount; map++) 
			if (statsGame[map][0] == 0) return map;
		return (byte)levelCount;
	}

	/**
	 * Puts an interval that has just come into range into each slot whose feature bits it carries:
	 * 0x1 chasm, 0xe stripes, 0x70 edges, 0x380 slopes (the replaced slopes interval moves to
	 * itSlopesPrev), 0x400 stopper, 0x800 background, 0x1000 camFD. An interval already sitting in
	 * a slot is not reassigned to it. When the interval is in progress, it starts at road point
	 * idx, and its end stays open at Integer.MAX_VALUE until update() sees the far end of the road
	 * leave it.
	 */
	private void initIntervals(Interval it, int idx) {
		if ((it.features & 0xe) != 0 && itStripes != it) {
			itStripes = it;
			itStripes.inProgress = true;
		}
		if ((it.features & 0x70) != 0 && itEdges != it) {
			itEdges = it;
			itEdges.inProgress = true;
		}
		if ((it.features & 1) != 0 && itChasm != it) {
			itChasm = it;
			itChasm.inProgress = true;
		}

		if ((it.features & 0x380) != 0 && itSlopes != it) {
			itSlopesPrev = itSlopes;
			itSlopes = it;
			itSlopes.inProgress = true;
		}

		if ((it.features & 0x400) != 0 && itStopper != it) {
			itStopper = it;
			itStopper.inProgress = true;
		}

		if ((it.features & 0x800) != 0 && itBkg != it) {
			itBkg = it;
			itBkg.inProgress = true;
		}

		if ((it.features & 0x1000) != 0 && itCamFD != it) {
			itCamFD = it;
			itCamFD.inProgress = true;
		}

		if (it.inProgress) {
			it.startIdx = idx;
			it.endIdx = Integer.MAX_VALUE;
		}
	}

	/**
	 * Resets progress for a new game: track 0 and characters 0 and 1 are unlocked, star ratings
	 * come from STARS_INIT, gameWon is cleared and best times are restored from the defaults. It
	 * writes into the arrays that newStats allocates, so loadGameXml and newStats must have run
	 * first.
	 */
	public static void initStats() {
		statsGame[0][0] = 1;
		statsChars[0][3] = 1;
		statsChars[1][3] = 1;

		for (int ch = 0; ch < Racer.count; ch++) {
			statsChars[ch][0] = STARS_INIT[ch][0];
			statsChars[ch][1] = STARS_INIT[ch][1];
			statsChars[ch][2] = STARS_INIT[ch][2];
		}
		gameWon = false;
		// bestTimes gets its own array, so beating a time during play leaves bestTimesOriginal
		// intact for the next reset.
		bestTimes = new int[bestTimesOriginal.length];
		Platform.arraycopy(bestTimesOriginal, 0, bestTimes, 0, bestTimesOriginal.length);
	}

	/**
	 * Loads the type-1 meshes whose ids loadLevelInfo collected in exVec2d (tag 23) into extras2d,
	 * which useBonus indexes by roleDT[role][0]. When exVec2d is null, nothing is loaded.
	 */
	private final void loadExtrasObjects() {
		if (exVec2d == null) return;
		for (int i = 0; i < exVec2d.size(); i++) 
			extras2d = loadObjectsMeshes(1, exVec2d);		
	}
	
	/**
	 * Reads the global game settings from rd in a fixed field order, so any change to the data
	 * layout has to be mirrored here field by field. It sets camera and road constants, racer path
	 * tables, sprite ids, star limits, level order, default best times and per-track counts, then
	 * allocates fresh statistics through newStats. It must run before initStats and before any
	 * level loads, since those use Racer.count, levelCount and the road counts set here.
	 */
	public static final void loadGameXml(PlatformResource rd) {
		roadFWDCNT 	= rd.readShort(); 						Debug.log(9, "roadFWDCNT = " + roadFWDCNT);
		roadBACKCNT = rd.readShort(); 						Debug.log(9, "roadBACKCNT = " + roadBACKCNT);
		camWW 		= rd.readInt(); 						Debug.log(9, "camWW = " + camWW);
		camWH 		= rd.readInt(); 						Debug.log(9, "camWH = " + camWH);
		camF2PLR 	= rd.readInt(); 						Debug.log(9, "camF2PLR = " + camF2PLR);
		camF2SCR 	= rd.readInt(); 						Debug.log(9, "camF2SCR = " + camF2SCR);
		// camF2SCRF is 1.5 times camF2SCR; for example, 200 gives 200 + 100 = 300. infrontOfCam
		// compares against it.
		camF2SCRF 	= camF2SCR + (camF2SCR >> 1);
		camELEV 	= rd.readInt(); 						Debug.log(9, "camELEV = " + camELEV);
		camELEVPC 	= rd.readInt(); 						Debug.log(9, "camELEVPC = " + camELEVPC);
		camWPY 		= rd.readInt(); 						Debug.log(9, "camWPY = " + camWPY);
		camHORIZONT = rd.readInt(); 						Debug.log(9, "camHORIZONT = " + camHORIZONT);
		camTGXY 	= rd.readInt(); 						Debug.log(9, "camTGXY = " + camTGXY);
		Main.rewMapsSprId = rd.readByte();	 			Debug.log(9, "Main.rewMapsSprId = " + Main.rewMapsSprId);
		roadTOTALT 	= rd.readInt(); 						Debug.log(9, "roadTOTALT = " + roadTOTALT);
		roadWIDTH 	= rd.readInt(); 						Debug.log(9, "roadWIDTH = " + roadWIDTH);

		Racer.rcrPATHS = Utils.readByteArray(rd); 
		for (int i = 0; i < Racer.rcrPATHS.length; i++) Debug.log(9, "Racer.rcrPATHS[" + i + "]=" + Racer.rcrPATHS[i]);
		// Each rcrPATHS entry fixes the length of one rcrCOSANGLES row read below: an entry of 5
		// reads 4 ints.
		Racer.shrinksCOUNT = Racer.rcrPATHS.length; 		Debug.log(9, "Racer.shrinksCOUNT = " + Racer.shrinksCOUNT);

		// This count is only logged; the number of ints actually read follows rcrPATHS.
		int cnt = rd.readShort(); 							Debug.log(9, "cnt = " + cnt);
		Racer.rcrCOSANGLES = new int[Racer.shrinksCOUNT][];
		for (int i = 0; i < Racer.shrinksCOUNT; i++) {
			int rayC = Racer.rcrPATHS[i]-1;
			Racer.rcrCOSANGLES[i] = new int[rayC];
			for (int j = 0; j < rayC; j++) Racer.rcrCOSANGLES[i][j] = rd.readInt();
		}

		roadDIST = Utils.readIntArray(rd);
		for (int i = 0; i < roadDIST.length; i++) Debug.log(9, "roadDIST = [" + i + "] = " + roadDIST[i]);

		Racer.count = rd.readByte(); 					Debug.log(9, "Racer.count = " + Racer.count);
		Racer.skinsSPR = Utils.readByteArray(rd); 
		for (int i = 0; i < Racer.skinsSPR.length; i++) Debug.log(9, "Racer.skinsSPR = [" + i + "] = " + Racer.skinsSPR[i]);
		Racer.shadowsSPR = rd.readByte(); 					Debug.log(9, "Racer.shadowsSPR = " + Racer.shadowsSPR);
		Racer.rcrROTFRAMES = rd.readByte(); 				Debug.log(9, "Racer.rcrROTFRAMES = " + Racer.rcrROTFRAMES);
		Racer.rSKPCNT = rd.readByte(); 						Debug.log(9, "Racer.rSKPCNT = " + Racer.rSKPCNT);
		Racer.rFINISHSLOWDOWN = rd.readInt(); 				Debug.log(9, "Racer.rFINISHSLOWDOWN = " + Racer.rFINISHSLOWDOWN);
		Racer.rMINSPEEDPCT = rd.readByte(); 			Debug.log(9, "Racer.rMINSPEEDPCT = " + Racer.rMINSPEEDPCT);
		Main.rewPhotosSprId = rd.readByte();	 		Debug.log(9, "Main.rewPhotosSprId = " + Main.rewPhotosSprId);
		Main.mmSpriteIds = Utils.readByteArray(rd); Debug.log(1, "Main.mmSpriteIds.length = " + Main.mmSpriteIds.length);
		for (int i = 0; i < Main.mmSpriteIds.length; i++) Debug.log(1, "Main.mmSpriteIds = [" + i + "] = " + Main.mmSpriteIds[i]);
		Main.loadingSprId = rd.readByte();	 		Debug.log(9, "Main.loadingSprId = " + Main.loadingSprId);
		Main.mapLevelSprId = rd.readByte();	 		Debug.log(9, "Main.mapLevelSprId = " + Main.mapLevelSprId);

		STARS_INIT = new byte[Racer.count][3];
		STARS_MAX = new byte[Racer.count][3];
		// Start values chosen so that the first star maximum read replaces both. Afterwards
		// STARS_MIN and STARS_ALL hold the smallest and the largest value over all characters and
		// all three ratings.
		STARS_MIN = Byte.MAX_VALUE;
		STARS_ALL = Byte.MIN_VALUE;

		// This short, like the one before the STARS_MAX block, is read only to keep the stream
		// aligned for the per-character bytes.
		Debug.log(9, "don't know what = " + rd.readShort());
		for (int ch = 0; ch < Racer.count; ch++) {
			STARS_INIT[ch][0] = rd.readByte();
			STARS_INIT[ch][1] = rd.readByte();
			STARS_INIT[ch][2] = rd.readByte();
		}

		rd.readShort();
		for (int ch = 0; ch < Racer.count; ch++) {
			STARS_MAX[ch][0] = rd.readByte(); 							if (STARS_MAX[ch][0] < STARS_MIN) STARS_MIN = STARS_MAX[ch][0];
																				if (STARS_MAX[ch][0] > STARS_ALL) STARS_ALL = STARS_MAX[ch][0];
			STARS_MAX[ch][1] = rd.readByte(); 							if (STARS_MAX[ch][1] < STARS_MIN) STARS_MIN = STARS_MAX[ch][1];
																				if (STARS_MAX[ch][1] > STARS_ALL) STARS_ALL = STARS_MAX[ch][1];
			STARS_MAX[ch][2] = rd.readByte(); 							if (STARS_MAX[ch][2] < STARS_MIN) STARS_MIN = STARS_MAX[ch][2];
																				if (STARS_MAX[ch][2] > STARS_ALL) STARS_ALL = STARS_MAX[ch][2];
		}

		speedBarId = rd.readByte();
		Main.levelSequence 	= Utils.readByteArray(rd);
		Main.pfPointsSprIds 	= Utils.readByteArray(rd);

		Main.pfIconsSprId 	= rd.readByte();
		Main.pfStarSprId 		= rd.readByte();
		bestTimesOriginal = Utils.readShortArray2Ints(rd);

		Main.mickeysTotalCounts = Utils.readByteArray(rd);
		bgYFix = Utils.readShortArray(rd);
		pxYFix = Utils.readShortArray(rd);

		// levelCount cannot exceed the number of entries in the level order, since loadLevel reads
		// levelSequence[level].
		if (levelCount > Main.levelSequence.length) levelCount = Main.levelSequence.length;
		newStats();
		// rewQ has room for one reward per character, two per track and ten more.
		Main.rewQ = new Integer[Racer.count+levelCount+levelCount+10];

		roadCNT 	= roadFWDCNT + roadBACKCNT;
		// roadDELTAT is the curve-parameter step between road points, where one segment spans
		// 65536. For example, roadTOTALT 655360 with 20 forward points gives 32768, which is two
		// points per segment.
		roadDELTAT	= roadTOTALT/roadFWDCNT;
		if (Racer.rACTSKP == null) Racer.rACTSKP = new byte[Racer.count];
		// This only logs; init still allocates the road point ring with the larger roadCNT.
		if (roadCNT > 32) Debug.log(1, "---ERROR ! TOO MANY ROADPOINTS (" + roadCNT + ") !!! MAX ALLOWED: 32");		
	}
	
	/**
	 * Loads a level's HUD images, calling updateLoad between loads.
	 */
	private final void loadImages() {

		int i,len;
	    for (i = 0, len = imgPay2.length; i < len; i++) {
	    	imgPay2[i] = Platform.createImage(0,"/p/p_page2_"  + i + ".png");
	    }	    
	    imgquanshu = Platform.createImage(0,"/quanshu.png");
	    imgshijian = Platform.createImage(0,"/shijian.png");
	    imgcaidan = Platform.createImage(0,"/caidan.png");
	    imgsc= new PlatformImage[2];
	    imgsc[0] = Platform.createImage(0,"/sc0.png");
	    imgsc[1] = Platform.createImage(0,"/sc1.png");

		
		imgsudu = new PlatformImage[6];
		for (i = 0, len = imgsudu.length; i < len; i++) imgsudu[i] = Platform.createImage(0,"/sudu"  + i + ".png");
		imgdanqi = new PlatformImage[7];
		for (i = 0, len = imgdanqi.length; i < len; i++) imgdanqi[i] = Platform.createImage(0,"/danqi"  + i + ".png");
		imggamemusic = new PlatformImage[2];
		for (i = 0, len = imggamemusic.length; i < len; i++) imggamemusic[i] = Platform.createImage(0,"/gamemusic"  + i + ".png");
		imgjiasu = new PlatformImage[2];
		for (i = 0, len = imgjiasu.length; i < len; i++) imgjiasu[i] = Platform.createImage(0,"/jiasu"  + i + ".png");
		imgRacePos 		= Main.loadSIMG(8);									updateLoad();
		imgDigits 		= Main.loadSIMG(9);
		// imgDigits is split into 12 equal cells, so a strip 120 pixels wide gives cells 10 pixels
		// wide.
		imgDigitsDW = imgDigits.getWidth() / 12;
		updateLoad();
		imgLapDigits 	= Main.loadSIMG(10);								updateLoad();
		imgMickeysDigits= Main.loadSIMG(11);								updateLoad();

		imgBonusBkg 	= Main.loadSIMG(0);									updateLoad();
		imgBonusIcons 	= Main.loadSIMG(1);									updateLoad();
		imgMickeys 		= Main.loadSIMG(2);									updateLoad();
		imgBoostBar 	= Main.loadSIMG(3);									updateLoad();
		imgBoostEmpty 	= Main.loadSIMG(4);									updateLoad();
		imgBoostFull 	= Main.loadSIMG(5);									updateLoad();
		imgBoostDW 		= imgBoostBar.getWidth();
		imgBoostDH 		= imgBoostBar.getHeight();
	}
	
	/**
	 * Allocates zeroed statistics arrays sized from levelCount and Racer.count, so every track,
	 * character and achievement starts locked until initStats sets the starting unlocks.
	 */
	public static void newStats() {
		statsGame = new int[levelCount][5];
		statsChars = new byte[Racer.count][4];
		statsAch = new boolean[10];
		statsAchPwrUsed = new boolean[9];
		statsAchCharWon = new boolean[Racer.count];
		statsTut = new boolean[2];
	}

	/**
	 * Fires the held power-up when the last key code is 1 and the player does not pass has(15).
	 * Use is recorded in usedPowerups at bonusRole-15, so roles 15 to 23 map to slots 0 to 8, the
	 * nine slots that init allocates.
	 */
	private final void playerFires() {
		if (keyLast == 1 && !player.has(15)) {
			tutCancelMsg(0);
			// A bonusRole of 0 means nothing is held.
			if (player.bonusRole != 0) {
				usedPowerups[player.bonusRole-15] = true;
				mPWCounter++;
				useBonus(player);
			}
		}
	}

	/**
	 * Advances one racer's timed effects by a frame. Invincibility (0x200) and the bonus sprite
	 * (0x400) end when their frame counts reach 0. A falling object (0x4000) follows the racer's
	 * x, y and road indices until fall() ends the fall. A countdown (0x800) lands its hit when
	 * counter equals roleDT[role][1] and clears once counter is below 0: starting from 30 with
	 * that entry at 10, the hit lands on the 20th frame and the flag clears on the 31st.
	 */
	private void processBADS(Racer rcr) {
		if (rcr.has(512)) {
			rcr.invincibleFrames--;
			if (rcr.invincibleFrames <= 0) rcr.status &= ~0x200;
		}
		if ((rcr.has(1024))) {
			rcr.bonusFrames--;
			if (rcr.bonusFrames <= 0) {
				rcr.status &= ~0x400;
				rcr.bonus = null;
				rcr.noAngleBonus = false;
			}
		}

		if ((rcr.has(16384))) {
			switch (rcr.bonusDRole) {
			case 15: case 22:
				rcr.disaster.pos.x = rcr.pos.x;
				rcr.disaster.pos.y = rcr.pos.y;
				rcr.disaster.nearRPIdx = rcr.nearRPIdx;
				rcr.disaster.prevRPIdx = rcr.prevRPIdx;
				rcr.disaster.nextRPIdx = rcr.nextRPIdx;
				rcr.disaster.fall();
				if (!rcr.disaster.falling) {
					rcr.disaster = null;
					rcr.status &= ~0x4000;
					if (rcr.bonusDRole == 15) {
						rcr.bonus = new Sprite(roleST[rcr.bonusDRole][0]);
						rcr.bonus.playPath(rcr.vehicles.getPlayPath());
						rcr.bonus.update();
						rcr.impactCommon(Racer.freezePENALTY);
						// The attached sprite lasts speedKeepFrames frames; bit 4 is cleared and
						// bits 0x400 and 0x8 are set, so the 0x400 countdown above later removes
						// the sprite.
						rcr.bonusFrames = rcr.speedKeepFrames;
						rcr.status &= ~4;
						rcr.status |= 0x408;
					}
					else {
						rcr.impactCommon(Racer.asteroidPENALTY);
					}
				}
				break;
			}
		}

		if (rcr.has(2048)) {
			rcr.counter--;
			if (rcr.counter == instance.roleDT[rcr.bonusDRole][1]) {
				switch (rcr.bonusDRole) {
				case 21: 
					// For role 21, the racer holding the countdown is the shooter and the hit goes
					// to laserTarget; only the player's hits on a role-13 object add to
					// mUFOCounter.
					if (rcr == player && rcr.laserTarget.role == 13) instance.mUFOCounter++;
					rcr.laserTarget.impactCommon(Racer.laserPENALTY); 
					break;
				case 18: rcr.impactCommon(Racer.lightningPENALTY); break;
				case 19: rcr.impactCommon(Racer.sabrePENALTY); 
				break;
				default: rcr.impactCommon(Racer.hitPENALTY); break;
				}
			}
			if (rcr.counter < 0) rcr.status &= ~0x800;
		}

	}

	/**
	 * Progress is written only for a career race that was not left with quit status 2.
	 */
	public static void saveGameProgress() { 
		if (!isQuickPlay && quitStatus != 2) Main.instance.saveRms(1); 
	}

	/**
	 * The shorter forms pass 0 for every parameter they omit.
	 */
	public static final void set(int prop) { set(prop, 0, 0, 0); }
	public static final void set(int prop, int p0) { set(prop, p0, 0, 0); }
	public static final void set(int prop, int p0, int p1) { set(prop, p0, p1, 0); }

	/**
	 * Writes one property of the racer that the static racer field points to, chosen by prop;
	 * unknown props do nothing. Cases 1 and 9 keep Racer.rcrSTC as a count of racers per road
	 * status by moving one count from the old status to the new one. update() sets status 9 or 10
	 * when an opponent's nextRPIdx reaches lastRPIdx or backRPIdx. Returning from either to status
	 * 8 or 2 repositions the racer, at the player's speed, near the far or near end of the tracked
	 * road.
	 */
	public static void set(int prop, int p0, int p1, int p2) {
		switch (prop) {
		case 1: 
			if (racer.roadStatus != p0) {
				racer.rcrRSP = racer.roadStatus;
				racer.roadStatus = p0;
				racer.rcrRSF = 0;

				Racer.rcrSTC[racer.rcrRSP]--;
				Racer.rcrSTC[racer.roadStatus]++;

				if ((racer.rcrRSP == 10 || 
					racer.rcrRSP == 9) 
				) 
				{
					if (racer.roadStatus == 8) resetRacer(racer, instance.lastRPIdx - racer.rcrAIMPOINT-1, 0, player.speed);
					else if (racer.roadStatus == 2) resetRacer(racer, instance.backRPIdx+1, 0, player.speed);
				}
			}
			break;
		case 8: racer.rcrRSF = p0; break;
		case 9: if (racer.rcrRSP != p0) {
			Racer.rcrSTC[racer.rcrRSP]--;
			racer.rcrRSP = p0;
			Racer.rcrSTC[racer.rcrRSP]++;
		}
		break;
		case 10: 
			// The value is a percentage of the road width, negative for the other side: p0 = -25
			// gives -M.pct(roadWIDTH, 25).
			racer.rideSide = p0 < 0 ? -M.pct(roadWIDTH, M.abs(p0)) : 
									   M.pct(roadWIDTH, p0); 
									   break;
		case 3: racer.topSpeed = M.pct(Racer.speeds[Racer.STEPS-2], p0); break;
		case 11: racer.hitBoundR = p0; break;
		case 6: racer.rcrAIMPOINT = p0; break;
		case 14: if (!racer.has(15)) instance.useBonus(racer); break;
		case 12: racer.useBoost(); break;

		case 100:
			// An opponent whose distToPlayer exceeds p0 gets (100-p1)% of the player's speed and
			// bit 0x20; otherwise it gets (100+p1)% of the player's top speed and bit 0x10. Both
			// last p2 frames; with p1 = 10 that is 90% or 110%.
			if (racer.distToPlayer > p0) {
				racer.topSpeed = M.pct(player.speed, 100-p1);
				racer.speedKeepFrames = p2;
				racer.status |= 0x20;
			}
			else {
				racer.topSpeed = M.pct(player.topSpeed, 100+p1);
				racer.speedKeepFrames = p2;
				racer.status |= 0x10;
			}
			break;

		case 110:
			// Places the racer on the start grid. It takes the perpendicular of begDir, with the
			// side chosen by the sign of p1, scales it by |p1|, adds begDir scaled by p0, and adds
			// begPos. dir and vndir then point along the start direction.
			if (p1 < 0) racer.pos.set(-begDir.y, begDir.x, begDir.z);
			else racer.pos.set(begDir.y, -begDir.x, begDir.z);
			racer.pos.mul(M.abs(p1));
			racer.dir.set(begDir).mul(p0);
			racer.pos.add(racer.dir).add(begPos);	

			racer.dir.set(begDir);
			racer.vndir.set(begDir).normalizeXY();
			break;
		}
	}
	
	/**
	 * True when t lies in the interval, including intervals that wrap past the lap end, where
	 * tEndParam < tStartParam. For example, with start 600000 and end 50000, t = 620000 and t =
	 * 30000 are inside and t = 300000 is not.
	 */
	private final boolean testInterval(Interval it, int t) {
		return 	(it.tEndParam < it.tStartParam && (t >= it.tStartParam || t <= it.tEndParam)) ||
				(it.tStartParam <= t && t <= it.tEndParam);
	}

	/**
	 * Unlocks a character and queues a reward dialog only the first time, so repeated completions
	 * add no duplicate dialogs.
	 */
	private void unlockCharacter(int ch) {
		if (statsChars[ch][3] == 0) {
			statsChars[ch][3] = 1;
			Main.addRewardDlg((byte)0, ch);
		}
	}
	
	/**
	 * Applies the results of a finished career race. racePos is 0-based, so positions 0 to 2
	 * complete the track. statsGame[level] holds: [0] track state (0 locked, 1 unlocked, 2 raced
	 * without completing, 3 completed), [1] frames of the latest race, [2] best 1-based position,
	 * [3] most mickeys, [4] mission done. Each statsAch entry is granted at most once, with a
	 * reward dialog. Content unlocking runs on every completed race, because unlockTrack and
	 * unlockCharacter ignore items that are already unlocked.
	 */
	private void unlockGameContent() {
		boolean preGameWon = gameWon;
		infLevelCompleted = player.racePos <= 2;
		int[] stat = statsGame[level];
		infPlayerWon = player.racePos == 0;
		stat[1] = raceFrames;
		// A lower frame count is a better time; bestTimes keeps the best per track.
		infBestTime = stat[1] < bestTimes[level];
		if (infBestTime) bestTimes[level] = raceFrames;

		if (infPlayerWon && !statsAch[0]) {
			statsAch[0] = true;
			Main.addRewardDlg((byte)2, 0);
		}

		// The state moves from 1 to 2 or 3, and from 2 to 3 only on a completion, so a completed
		// track never drops back.
		if (stat[0] == 1 || infLevelCompleted && stat[0] == 2) 
			stat[0] = infLevelCompleted ? 3 : 2;

		boolean unlockContent = false;
		if (stat[0] == 3) unlockContent = true;
		if (unlockContent) {
			switch (level) {
			case 0: {
				unlockCharacter(2);
				unlockTrack(1);
				break;
			}
			case 1: {
				// In demo mode, completing track 1 ends the game without unlocking track 2 or
				// character 3.
				if (Main.demoMode){
					gameWon = true;
					break;
				}
				unlockTrack(2);
				unlockCharacter(3);
				break;
			}
			case 2: {
				unlockTrack(3);
				break;
			}
			case 3: {
				unlockTrack(4);
				break;
			}
			case 4: {
				unlockCharacter(4);
				unlockTrack(5);
				break;
			}
			case 5: {
				unlockTrack(6);
				break;
			}
			case 6: {
				unlockCharacter(5);
				unlockTrack(7);
				break;
			}
			case 7: {
				gameWon = true;
				break;
			}
			}
		}
		infMissionCompleted = missionCompleted();
		if (statsGame[level][4] == 0 && infMissionCompleted) statsGame[level][4] = 1;

		if (!statsAch[1]) if (statsGame[level][4] != 0) {
			statsAch[1] = true;
			Main.addRewardDlg((byte)2, 1);
		}

		//missions of all tracks completed
		if (!statsAch[7]) {
			boolean unlock = true;
			for (int i = 0; i < levelCount; i++) 
				if (statsGame[i][4] == 0) { unlock = false; break; }
			if (unlock) {
				statsAch[7] = true;
				Main.addRewardDlg((byte)2, 7);
			}
		}

		//all tracks unlocked
		if (!statsAch[3]) {
			boolean unlock = true;
			for (int i = 0; i < levelCount; i++) 
				if (statsGame[i][0] == 0) { unlock = false; break; }
			if (unlock) {
				statsAch[3] = true;
				Main.addRewardDlg((byte)2, 3);
			}
		}

		//every track finished within its best time
		if (!statsAch[4]) {
			boolean unlock = true;
			for (int i = 0; i < levelCount; i++) 
				if (statsGame[i][1] == 0 || statsGame[i][1] > bestTimes[i]) { unlock = false; break; }
			if (unlock) {
				statsAch[4] = true;
				Main.addRewardDlg((byte)2, 4);
			}
		}

		// racePos is 0-based and stat[2] is 1-based, so an equal or better finish rewrites it, and
		// 0 means no result yet. For example, stat[2] = 3 and racePos 1 stores 2.
		if (player.racePos < stat[2] || stat[2] == 0) stat[2] = player.racePos+1;	

		infAllMickeys = mickeys >= Main.mickeysTotalCounts[level];
		if (mickeys > stat[3]) stat[3] = mickeys;

		if (!statsAch[9]) {
			boolean unlock = true;
			for (int i = 0; i < levelCount; i++) 
				if (statsGame[i][3] < Main.mickeysTotalCounts[i]) { unlock = false; break; }
			if (unlock) {
				statsAch[9] = true;
				Main.addRewardDlg((byte)2, 9);
			}
		}

		if (infPlayerWon) statsAchCharWon[player.id] = true;
		if (!statsAch[5]) {
			boolean unlock = true;
			for (int i = 0; i < Racer.count; i++) 
				if (statsAchCharWon[i] == false) { unlock = false; break; }
			if (unlock) {
				statsAch[5] = true;
				Main.addRewardDlg((byte)2, 5);
			}
		}

		if (!statsAch[2]) {
			boolean unlock = true;
			// Power-up use accumulates across races in statsAchPwrUsed; the achievement needs all
			// nine slots to have been used at some point.
			for (int i = 0; i < statsAchPwrUsed.length; i++) {
				statsAchPwrUsed[i] = statsAchPwrUsed[i] || usedPowerups[i];
				if (statsAchPwrUsed[i] == false) unlock = false;
			}
			if (unlock) {
				statsAch[2] = true;
				Main.addRewardDlg((byte)2, 2);
			}
		}

		if (!statsAch[6]) {
			if (infAllMickeys && infBestTime && infPlayerWon && infMissionCompleted) {
				statsAch[6] = true;
				Main.addRewardDlg((byte)2, 6);
			}
		}

		// Completing a track moves levelNext one track on, wrapping to 0 after the last.
		if (unlockContent) levelNext = (byte)((levelNext+1)%levelCount);

		// The end-of-game dialog appears only on the race that first sets gameWon; demo mode
		// clears the flag again, so the dialog can show again.
		if (!preGameWon && gameWon) {
			Main.showAbout = true;
			Main.addRewardDlg((byte)3, 0);
			if (Main.demoMode){
				gameWon = false;
			}
		}
	}

	/**
	 * Unlocks a track and queues a reward dialog only the first time.
	 */
	private void unlockTrack(int track) {
		if (statsGame[track][0] == 0) {
			statsGame[track][0] = 1;
			Main.addRewardDlg((byte)1, track);
		}
	}

	/**
	 * Triggers rcr's held power-up, chosen by role. Targeted roles pick, through getClosestRacer
	 * with front set, the nearest other racer whose prevRPIdx is at or past the shooter's; when
	 * there is none they set noTarget. Roles 15 and 22 drop a falling object on the target. Role
	 * 21 aims first at a role-13 object. Roles 19 and 18 start a countdown on the target. Roles 17
	 * and 20 give the user invincibility frames and a bonus sprite. Roles 16 and 23 add autonomous
	 * objects.
	 */
	private void useBonus(Racer rcr) {
		boolean noTarget = false;
		Racer target = null;

		switch (rcr.bonusRole) {
		case 15: case 22: {
			Mesh mesh;
			target = getClosestRacer(rcr.id, rcr.pos.x, rcr.pos.y, rcr.prevRPIdx, Integer.MAX_VALUE, true);
			if (target != null) {
				mesh = extras2d[roleDT[rcr.bonusRole][0]];
				WObject2D3D obj = new WObject2D3D((byte)1);
				target.disaster = obj;
				obj.falling = true;

				obj.vertex = mesh.vxUr;
				obj.scale = roleDT[rcr.bonusRole][1];
				// The object starts roleDT[role][2] above the target and copies the target's road
				// indices, so processBADS can keep it with the target.
				obj.pos.set(target.pos); obj.pos.z += roleDT[rcr.bonusRole][2];
				obj.nearRPIdx = target.nearRPIdx;
				obj.prevRPIdx = target.prevRPIdx;
				obj.nextRPIdx = target.nextRPIdx;
				obj.faces = mesh.faces;
				int fCount = obj.faces.length;
				obj.sortedF = new byte[fCount];
				for (byte f = 0; f < fCount; f++) obj.sortedF[f] = f;
				obj.hitBoundR = obj.boundR = mesh.boundR;
				obj.colorVariant = mesh.colorVariants[0];

				// The effect is recorded on the target, and the target's processBADS runs the
				// fall.
				target.bonusDRole = rcr.bonusRole;
				target.status |= 0x4000;
			}
			else noTarget = true;
			break;
		}

		case 21: {
			WObject ufo = aimToUfo();
			if (ufo != null) rcr.laserTarget = ufo;
			else rcr.laserTarget = getClosestRacer(rcr.id, rcr.pos.x, rcr.pos.y, rcr.prevRPIdx, Integer.MAX_VALUE, true);

			if (rcr.laserTarget != null) {
				// The shooter holds the countdown; processBADS lands the hit on laserTarget when
				// counter reaches roleDT[21][1].
				rcr.counter = roleDT[rcr.bonusRole][0];
				rcr.counterLC = 0;
				rcr.status |= 0x800;
				rcr.bonusDRole = rcr.bonusRole;
				break;
			}
			noTarget = true;
			break;
		}

		case 19:
			target = getClosestRacer(rcr.id, rcr.pos.x, rcr.pos.y, rcr.prevRPIdx, Integer.MAX_VALUE, true);
			if (target != null) {
				// 0xc00 sets both the bonus-sprite bit and the countdown bit, so the target shows
				// the sprite for roleDT[19][0] frames and takes sabrePENALTY when counter reaches
				// roleDT[19][1].
				target.bonusFrames = target.counter = roleDT[rcr.bonusRole][0];
				target.status |= 0xc00;
				target.bonusDRole = rcr.bonusRole;
				target.bonus = new Sprite(roleST[rcr.bonusRole][0]);
				break;
			}
			noTarget = true;
			break;

		case 17: 
			rcr.bonus = new Sprite(roleST[rcr.bonusRole][0]);
			rcr.status |= 0x600;
			rcr.invincibleFrames = roleDT[rcr.bonusRole][0];
			rcr.bonusFrames = rcr.invincibleFrames;
			// Role 17 also grants boost through addBonusBoost and blinks element 3, the same
			// element processRacers blinks when the boost count rises.
			rcr.addBonusBoost();
			blink(3); break;

		case 20: 
			rcr.bonus = new Sprite(roleST[rcr.bonusRole][0]);
			rcr.status |= 0x600;
			rcr.invincibleFrames = roleDT[rcr.bonusRole][0];
			rcr.bonusFrames = rcr.invincibleFrames;
			break;

		case 16: {
			WObjectGe ge = new WObjectGe(rcr.bonusRole);
			ge.enrollDyna(rcr);
			autoTPC = Utils.add(autoTPC, autoTPCCnt++, ge); 
			break;
		}

		case 18:
			target = getClosestRacer(rcr.id, rcr.pos.x, rcr.pos.y, rcr.prevRPIdx, Integer.MAX_VALUE, true);
			if (target != null) {
				target.counter = roleDT[rcr.bonusRole][0];
				target.counterLC = 0;
				target.status |= 0x800;
				target.bonusDRole = rcr.bonusRole;
				break;
			}
			noTarget = true;
			break;

		case 23: {
			target = getClosestRacer(rcr.id, rcr.pos.x, rcr.pos.y, rcr.prevRPIdx, Integer.MAX_VALUE, true);
			if (target != null) {
				WObject2D3D obj = new WObject2D3D((byte)1);
				// Unlike roles 15 and 22, this object starts at the shooter's position and road
				// indices and keeps a reference to the target. It joins the autonomous list, whose
				// objects processAutonomous moves each frame.
				obj.target = target;
				obj.role = 23;
				Mesh mesh = extras2d[roleDT[rcr.bonusRole][0]];
				obj.vertex = mesh.vxUr;
				obj.scale = roleDT[rcr.bonusRole][1];
				obj.pos.set(rcr.pos); obj.pos.z += roleDT[rcr.bonusRole][2];
				obj.nearRPIdx = rcr.nearRPIdx;
				obj.prevRPIdx = rcr.prevRPIdx;
				obj.nextRPIdx = rcr.nextRPIdx;
				obj.faces = mesh.faces;
				int fCount = obj.faces.length;
				obj.sortedF = new byte[fCount];
				for (byte f = 0; f < fCount; f++) obj.sortedF[f] = f;
				obj.hitBoundR = obj.boundR = mesh.boundR;
				// A mesh with several colour variants keeps them all with cvFRAMES at 1, as
				// create3DObjects does for roles 8 and 13.
				if (mesh.colorVariants.length > 1) {
					obj.colorVariants = mesh.colorVariants;
					obj.cvFRAMES = 1;
				}
				else obj.colorVariant = mesh.colorVariants[0];
				obj.enroll();
				autoTPC = Utils.add(autoTPC, autoTPCCnt++, obj);
			}
			else noTarget = true;
			break;
		}
		}

		// For the player, a first miss only sets dropWarning, and a second miss sets dropBonus,
		// which update() turns into dropBonus() once blink 0 has run out; a use with a target
		// drops the bonus at once. Opponents lose their bonus whether or not a target was found.
		if (rcr == player) {
			if (noTarget) {
				if (!dropWarning) dropWarning = true;
				else dropBonus = true;
				blink(0);
			}
			else dropBonus();
		}
		else rcr.bonusRole = 0;
	}

	public static final void vibez() {}

	/**
	 * Registers an object that should die when its sprite path ends; pathEnded removes it from
	 * autoTK.
	 */
	public void addAutoKill(WObjectGe ge) { autoTK = Utils.add(autoTK, autoTKCnt++, ge); }

	/**
	 * Returns the first live autonomous object with role 13 whose data[0] is below 2, or null;
	 * role 21 in useBonus prefers it over racers.
	 */
	public final WObject aimToUfo() {
		for (int oa = 0; oa < autoTPCCnt; oa++) {
			WObject o = (WObject)autoTPC[oa];
			if (o.alive && o.role == 13 && o.data[0] < 2) return o;
		}
		return null;
	}

	/**
	 * Updates obFirst and obLast, the inclusive ring range of obstacles whose tParam lies less
	 * than roadTOTALT ahead of t, the curve parameter at the back road point. Distance ahead is
	 * taken around the lap: with a lap of 655360, t = 600000 and tParam 20000 give 20000 + 655360
	 * - 600000 = 75360. The first loop scans forward from the old obFirst to a hit, then back to
	 * the earliest hit; the second loop extends from obLast to the last hit. The scans rely on
	 * obstacles being ordered by tParam. With no hits, both are set to -1.
	 */
	public final void checkObstacles() {
		int t = (roadT-roadBACKCNT*roadDELTAT);
		if (t < 0) t += roadLAPT;
		int o = obFirst, i = 0;
		if (o < 0) { o = 0; obFirst = 0; }
		boolean found = false;

		do {
			int ahead = (obstacles[o].tParam < t ? obstacles[o].tParam + roadLAPT : obstacles[o].tParam) - t;
			if (ahead < roadTOTALT) {
				obFirst = o; found = true;
			}
			else if (found) break;
			if (found) { 
				--o;
				if (o < 0) o = obstacles.length-1;
			}
			else { 
				o++;
				if (o >= obstacles.length) o = 0;
			}
			i++;
		} while (i < obstacles.length);

		if (found) {
			int oLast = obLast;
			if (oLast < 0) {
				oLast = obFirst+1;
				obLast = oLast;
				if (oLast >= obstacles.length) { oLast = 0; obLast = 0; }
			}
			found = false; i = 0;

			do {
				int ahead = (obstacles[oLast].tParam < t ? obstacles[oLast].tParam + roadLAPT : obstacles[oLast].tParam) - t;
				if (ahead < roadTOTALT) {
					obLast = oLast; found = true;
				}
				else if (found) break;
				oLast++;
				if (oLast >= obstacles.length) oLast = 0;
				i++;
			} while (i < obstacles.length && oLast != obFirst);
			if (!found) obLast = obFirst;
		}
		else obFirst = obLast = -1;
	}

	/**
	 * At level exit, releases the level's sprites and drops references to racers, object lists and
	 * HUD images; leaveNotify calls it before saving progress and reacquiring menu sprites.
	 */
	@Override
	protected void cleanLevel() {
		player.cleanSprites(); autoTK = null; autoTPC = null; objTC = null; objTP = null; player = null;
		for (int i = 0; i < opponents.length; i++) {
			opponents[i].cleanSprites(); opponents[i] = null;
		}
		opponents = null;

		for (int role = 0; role < roleST.length; role++) {
			if (roleST[role] != null) {
				for (int i = 0; i < roleST[role].length; i++) {
					Sprite.release(roleST[role][i]);
				}
			}
		}

		if (startSpr != null) { 
			Sprite.release(startSpr.cacheIndex); 
			startSpr = null; 
		}
		if (resultSpr != null) { 
			Sprite.release(resultSpr.cacheIndex); 
			resultSpr = null; 
		}

		for (int o = 0; o < objects[2].length; o++) {
			WObjectGe ge = (WObjectGe)objects[2][o];
			Sprite.release(ge.skinId);
			ge.skin = null;
		}
		imgRacePos = null;
		imgMickeysDigits = null;
		imgBoostFull = null;
		imgBoostEmpty = null;
		imgBoostBar = null;
		imgMickeys = null;
		imgDigits = null;
		imgBonusIcons = null;
		imgBonusBkg = null;
		imgRoadSplinters = null;
		speedBar = null;
		Sprite.release(speedBarId);
	}

	/**
	 * Fills cnt consecutive road-point slots from road index rpIdx onward, starting at curve
	 * parameter t, whose upper 16 bits select the segment and whose lower 16 bits give the
	 * position within it. Each segment's p[0..11] holds four control points, turned into the cubic
	 * coefficients C = 3(P1-P0), B = 3(P2-P1)-C and A = P3-P0-C-B and evaluated as A·d³ + B·d² +
	 * C·d + P0. Slot [0] gets the position, and the previous slot's [2] gets the normalised XY
	 * direction towards it.
	 */
	public void computeWRPoints(int t, int rpIdx, int cnt) {
		int segID = (t >> 16)-1;

		int jj = rpIdx % roadCNT;
		int ii = (rpIdx-1+roadCNT) % roadCNT;

		int fixA, fixB, fixC;

		// Adding 65536 forces the first loop pass to load segment t >> 16, because segID starts
		// one below it. For example, t = 3·65536 + 49152 with roadDELTAT 32768 evaluates segment 3
		// at 49152 and then segment 4 at 16384.
		int dt = (0xffff & t) + 65536;

		RoadSegment seg = roadSegments[0];

		do {
			cnt--;
			if (dt >= 65536) {
				dt -= 65536;
				segID += 1;
				segID %= roadSegments.length;
				// Entering segment 0 records the lap line's road index once, offset by
				// finishOffset; update() resets lapRPIdx to -1 after checking it.
				if (segID == 0 && lapRPIdx < 0) lapRPIdx = finishOffset + rpIdx; 

				seg = roadSegments[segID];
				// 196608 is 3·65536, the factor 3 of the Bézier coefficients at the scale of 65536
				// per segment.
				fixC = 196608;
				tmpBZC.set(seg.p[3], seg.p[4], seg.p[5]).sub(seg.p[0], seg.p[1], seg.p[2]).mul(fixC);
				tmpBZB.set(seg.p[6], seg.p[7], seg.p[8]).sub(seg.p[3], seg.p[4], seg.p[5]).mul(fixC).sub(tmpBZC);
				tmpBZA.set(seg.p[9], seg.p[10], seg.p[11]).sub(seg.p[0], seg.p[1], seg.p[2]).sub(tmpBZC).sub(tmpBZB);
			}
			fixB = M.mul(dt, dt);
			fixA = M.mul(fixB, dt);
			roadPoints[jj][0].set(tmpBZA).mul(fixA).addMul(tmpBZB, fixB).addMul(tmpBZC, dt).add(seg.p[0], seg.p[1], seg.p[2]);
			roadPoints[ii][2].set(roadPoints[jj][0]).sub(roadPoints[ii][0]).normalizeXY();
			ii = jj; jj++; jj %= roadCNT; rpIdx++;
			dt += roadDELTAT;			
		} while (cnt > 0);
		// The last point written has no following point, so it reuses the direction of the point
		// before it.
		jj = (ii-1+roadCNT) % roadCNT;
		roadPoints[ii][2].set(roadPoints[jj][2]);
	}

	/**
	 * Builds 295 one-pixel-high strips from the road texture. Strip s is 10+2s pixels wide and
	 * samples row s mod height, stretching the full texture width across it; for example, strip 0
	 * is 10 wide and strip 294 is 598, which fits the 600-entry line buffer. imgRoad is dropped
	 * afterwards, so this must run after loadLevel loads the texture, and only once per load.
	 */
	public final void createRoadSplinters() {
		int w = imgRoad.getWidth(), h = imgRoad.getHeight();

		int[] line = new int[600];
		imgRoadSplinters = new PlatformImage[295];

		int x, y;
		for (int spl = 0; spl < imgRoadSplinters.length; spl++) {
			x = 10 + spl*2;
			int ratioStep = M.div(w << 16, x << 16);
			y = (spl) % h;
			for (int i = 0; i < x; i++) {
				int k = M.mul(i << 16, ratioStep) >> 16;
				imgRoad.getRGB(line, i, 1, k, y, 1, 1);
			}
			imgRoadSplinters[spl] = Platform.createRGBImage(line, x, 1);
			if (spl % 15 == 0) updateLoad();
		}
		imgRoad = null;
	}

	/**
	 * Paints one frame: background, parallax and road, then HUD items, each gated by blinkPaint
	 * with its own index. Once the race has ended and 30 more frames have passed, it shows the
	 * results when player_aim_k is 1 or GameInterface.getActivateFlag("001") is true, and
	 * otherwise the purchase screen, which returns early and skips the start sprite and tutorials.
	 * Exceptions are logged and cut short only the current frame.
	 */
	@Override
	protected void draw() {
		try {
			int musicIcon=0;
			g = Platform.getDisplayGraphics();
	
			if (press5 != null) { paintPress5(); return; }
			if (paused) return;
			g.setClip(0, 0, deskW, deskH);
	
			paintBackground();
			paintParalax();
			paintRoad();
			if(!finito){
				g.drawImage(imggamemusic[Main.soundb?1:musicIcon], 220, 10, 0);	
			}
	
			if(!finito){
				g.drawImage(imgcaidan,290, 10, 0);
				
				if(!Main.box){
					sctime++;
					// sctime cycles from 0 to 99, and the image flips every 6 frames: frames 0-5
					// show imgsc[0] and 6-11 show imgsc[1].
					if(sctime>99){
						sctime = 0;
					}
					if(sctime/6%2==0){
						g.drawImage(imgsc[0], 430, 95, 0);
					}else{
						g.drawImage(imgsc[1], 430, 95, 0);
					}
				}
			}
	
			if (blinkPaint(5)) paintTime();
			if (blinkPaint(4)) paintLapCount();
			if (!finito) if (blinkPaint(1)) paintMickeys();
			if (!finito) paintBoost();
			paintSpeedBar();
			if (blinkPaint(2)) paintRacePosition();
			if (blinkPaint(0)) paintBonus();
	    	if(finito){
				tongjitime++;
				if(tongjitime>30){		
					PlatformCanvas.levaelread();
					if(PlatformCanvas.player_aim_k==1||GameInterface.getActivateFlag("001")){
						Main.jieshub=true;
						paintStats();
					}else{
						enterPay_bool=true;				
						if(pay_screen==0){
							scree1_start++;
							g.drawImage(imgPay1[0],0,0, 0);
							tpx=97;tpy=156;

							g.setClip(tpx,tpy, 108,105);
							// Each clipped window shows one frame of a horizontal sheet by
							// shifting the image left by the window width. pay_c1 at 1 gives frame
							// 0, 2-3 frame 1, 4-5 frame 2, 6-7 frame 1, and 8 resets to 0 with
							// frame 0. The other three windows repeat this pattern with their own
							// widths and counters.
							pay_c1++;
							if(pay_c1<2){
								g.drawImage(imgPay1[1],tpx,tpy, 0);
							}					
							else if(pay_c1<4){
								g.drawImage(imgPay1[1],tpx-108*1,tpy, 0);
							}
							else if(pay_c1<6){
								g.drawImage(imgPay1[1],tpx-108*2,tpy, 0);
							}
							else if(pay_c1<8){
								g.drawImage(imgPay1[1],tpx-108*1,tpy, 0);
							}else{
								pay_c1=0;
								g.drawImage(imgPay1[1],tpx,tpy, 0);
							}

							tpx=161;tpy=106;
							g.setClip(tpx,tpy, 115,158);
							pay_c2++;
							if(pay_c2<2){
								g.drawImage(imgPay1[2],tpx,tpy, 0);
							}					
							else if(pay_c2<4){
								g.drawImage(imgPay1[2],tpx-115*1,tpy, 0);
							}
							else if(pay_c2<6){
								g.drawImage(imgPay1[2],tpx-115*2,tpy, 0);
							}
							else if(pay_c2<8){
								g.drawImage(imgPay1[2],tpx-115*1,tpy, 0);
							}else{
								pay_c2=0;
								g.drawImage(imgPay1[2],tpx,tpy, 0);
							}

							tpx=218;tpy=142;
							g.setClip(tpx,tpy, 87,124);
							pay_c3++;
							if(pay_c3<2){
								g.drawImage(imgPay1[3],tpx,tpy, 0);
							}					
							else if(pay_c3<4){
								g.drawImage(imgPay1[3],tpx-87*1,tpy, 0);
							}
							else if(pay_c3<6){
								g.drawImage(imgPay1[3],tpx-87*2,tpy, 0);
							}
							else if(pay_c3<8){
								g.drawImage(imgPay1[3],tpx-87*1,tpy, 0);
							}else{
								pay_c3=0;
								g.drawImage(imgPay1[3],tpx,tpy, 0);
							}

							tpx=267;tpy=142;
							g.setClip(tpx,tpy, 99,128);
							pay_c4++;
							if(pay_c4<2){
								g.drawImage(imgPay1[4],tpx,tpy, 0);
							}					
							else if(pay_c4<4){
								g.drawImage(imgPay1[4],tpx-99*1,tpy, 0);
							}
							else if(pay_c4<6){
								g.drawImage(imgPay1[4],tpx-99*2,tpy, 0);
							}
							else if(pay_c4<8){
								g.drawImage(imgPay1[4],tpx-99*1,tpy, 0);
							}else{
								pay_c4=0;
								g.drawImage(imgPay1[4],tpx,tpy, 0);
							}
							g.setClip(0, 0, deskW, deskH);
							// After frame 12 the heading slides in from the left over frames 13 to
							// 16 and the second image comes in from the right over frames 16 to
							// 18; after that the button alternates between two images every frame.
							if(scree1_start>12){
								if (scree1_start<14) {
									g.drawImage(imgPay1[5],-200,10, 0);
								}
								else if (scree1_start<15) {
									g.drawImage(imgPay1[5],-100,10, 0);
								}
								else if (scree1_start<16) {
									g.drawImage(imgPay1[5],-50,10, 0);
								}
								else {
									g.drawImage(imgPay1[5],10,10, 0);
								}
								
								if(scree1_start<16){
									g.drawImage(imgPay1[6],320,40, 0);
								}
								else if(scree1_start<17){
									g.drawImage(imgPay1[6],220,40, 0);
								}
								else if(scree1_start<18){
									g.drawImage(imgPay1[6],110,40, 0);
								}
								else{
									g.drawImage(imgPay1[6],70,40, 0);
									g.setClip(0,0, deskW, deskH);
									int step;

									step=scree1_start;
									if(step%2==0)
										g.drawImage(imgPay1[7],170,260,0);
									else
										g.drawImage(imgPay1[8],170,260,0);
									g.setClip(0,0, deskW, deskH);
								}
							}
						}
						else if(pay_screen==1){
							scree1_start++;
							g.drawImage(imgPay2[0],0,0, 0);
							// The 81-pixel window shows frame 0 of imgPay2[1] on tick 1, frame 1
							// on ticks 2 and 3, then starts over.
							g.setClip(155,14, 81,75);
							pay_c4++;
							if(pay_c4<2){
								g.drawImage(imgPay2[1],155,14, 0);
							}					
							else if(pay_c4<4){
								g.drawImage(imgPay2[1],74,14, 0);
							}
							else{
								pay_c4=0;
								g.drawImage(imgPay2[1],155,14, 0);
							}
							g.setClip(0, 0, deskW, deskH);
							// After frame 6, pay_c3 brings in three text lines, each in two steps,
							// then the panel and the alternating button; keyPressed accepts the
							// purchase key only once pay_c3 passes 10.
							if(scree1_start>6){
								pay_c3++;
								// each line slides in only after the previous one has arrived
								if(pay_c3<2){
									g.drawImage(imgPay2[2],463,32, 0);
									return;
								}
								else if(pay_c3<3){
									g.drawImage(imgPay2[2],305,32, 0);
									return;
								}
								g.drawImage(imgPay2[2],222,32, 0);
								if(pay_c3<4){
									g.drawImage(imgPay2[3],462,74, 0);
									return;
								}
								else if(pay_c3<5){
									g.drawImage(imgPay2[3],293,74, 0);
									return;
								}
								g.drawImage(imgPay2[3],168,74, 0);
								if(pay_c3<6){
									g.drawImage(imgPay2[4],465,109, 0);
									return;
								}
								else if(pay_c3<7){
									g.drawImage(imgPay2[4],273,109, 0);
									return;
								}
								g.drawImage(imgPay2[4],121,109, 0);
								if(pay_c3<8){
									g.setClip(0,138, 299,185);
									g.drawImage(imgPay2[5],-299,138,0);
								}else{
									g.setClip(0,138, 299,185);
									g.drawImage(imgPay2[5],0,138,0);
									g.setClip(0,0, deskW, deskH);
									int step;
									step=pay_c3;
									if(step%2==0)
										g.drawImage(imgPay2[6],170,260,0);
									else
										g.drawImage(imgPay2[7],170,260,0);
								}
							}
						}
						// the payment screen replaces the rest of the frame
						return;
					}
				}
	    	}
			g.setClip(0, 0, deskW, deskH);
			if (startSpr != null && startSpr.visible) {
				if (blinkPaint(6)) startSpr.paint(startSpriteXPos, startSpriteYPos);
			}
			paintTuts();

		}
		catch (Exception e) { Debug.log(1, "GameDrawEx: " + e.getMessage()); }
	}

	/**
	 * Releases the menu sprite ids that leaveNotify later reacquires, then loads the level.
	 */
	@Override
	public void enterNotify() {
		super.enterNotify();
		Sprite.release(Main.rewPhotosSprId);
		Sprite.release(Main.rewMapsSprId);
		Sprite.release(Main.mapLevelSprId);
		markResources(Main.pfPointsSprIds, false);
		Sprite.release(Main.pfIconsSprId);
		Sprite.release(Main.pfStarSprId);
		Sprite.ensureResources();
		loadLevel();
	}

	/**
	 * Updates o's nearest road point and the prevRPIdx/nextRPIdx pair around it. The search starts
	 * 3 points past the previous nearest (capped at lastRPIdx) and steps back while the squared
	 * distance does not grow, stopping at backRPIdx, so it assumes an object moves fewer than
	 * about three points per frame. The sign test works out to the dot product of the road
	 * direction with the offset from the nearest point; negative means the object is still before
	 * that point.
	 */
	public void findNearPoints(WObject o) {
		o.nearRPIdx += 3;
		if (o.nearRPIdx > lastRPIdx) o.nearRPIdx = lastRPIdx;
		tmpRPI.set(roadPoints[o.nearRPIdx % roadCNT][0]).sub(o.pos);
		long min = M.sqrmag(tmpRPI.x, tmpRPI.y, tmpRPI.z);
		long mag;
		while (o.nearRPIdx-1 >= backRPIdx) {
			tmpRPI.set(roadPoints[(o.nearRPIdx-1) % roadCNT][0]).sub(o.pos);
			mag = M.sqrmag(tmpRPI.x, tmpRPI.y, tmpRPI.z);
			if (mag <= min) { o.nearRPIdx--; min = mag; }
			else break;
		}

		int jj = o.nearRPIdx % roadCNT;
		tmpPPD.set(roadPoints[jj][2].y, -roadPoints[jj][2].x, 0);
		tmpPOS.set(o.pos).sub(roadPoints[jj][0]);

		if (M.mul(tmpPPD.x, tmpPOS.y) - M.mul(tmpPPD.y, tmpPOS.x) < 0) {
			o.nextRPIdx = o.nearRPIdx;
			// At either end of the tracked road, both indices collapse onto the same point.
			if (o.nearRPIdx == backRPIdx) o.prevRPIdx = o.nearRPIdx;
			else o.prevRPIdx = o.nearRPIdx-1;
		}
		else {
			o.prevRPIdx = o.nearRPIdx;
			if (o.nearRPIdx == lastRPIdx) o.nextRPIdx = o.nearRPIdx;
			else o.nextRPIdx = o.nearRPIdx+1;
		}
	}

	/**
	 * Returns the nearest non-falling collidable object closer than dist, or null. A negative
	 * result from ref.dist is replaced by Integer.MAX_VALUE-1, so that object can win only when
	 * dist is Integer.MAX_VALUE.
	 */
	public WObject getClosestObstacle(WPoint ref, int dist) {
		WObject closest = null, obj = null;
		int mag;
		int minDist = dist;

		for (int i = 0; i < objTCCnt; i++) {
			obj = (WObject)objTC[i];
			if (!obj.falling) {
				mag = ref.dist(obj.pos);
				if (mag < 0) mag = Integer.MAX_VALUE-1;
				if (mag < minDist) {
					closest = obj;
					minDist = mag;
				}
			}
		}
		return closest;
	}

	/**
	 * Returns the racer, other than id, nearest to (x, y) in the XY plane and closer than minDist,
	 * or null. Opponents count only with roadStatus 2 to 8, the player in any status. With front
	 * set, a candidate also needs prevRPIdx at or past PRPIdx, so only racers level with the
	 * caller or ahead on the road qualify.
	 */
	public Racer getClosestRacer(int id, int x, int y, int PRPIdx, int minDist, boolean front) {
		Racer rRacer = null;
		if (id != player.id) { 
			if (!front || player.prevRPIdx >= PRPIdx) {
				int mag = player.pos.distXY(x, y);
				if (mag < 0) mag = Integer.MAX_VALUE-1;
				if (mag < minDist) { rRacer = player; minDist = mag; }
			}
		}
		for (int i = 0; i < opponents.length; i++) {
			Racer tRacer = opponents[i];
			if (id != tRacer.id) {
				if (tRacer.roadStatus >= 2) {
					if (tRacer.roadStatus < 9) {
						if (!front || tRacer.prevRPIdx >= PRPIdx) {
							int mag = tRacer.pos.distXY(x, y);
							if (mag < 0) mag = Integer.MAX_VALUE-1;
							if (mag < minDist) { rRacer = tRacer; minDist = mag; }
						}
					}
				}
			}
		}
		return rRacer;
	}

	/**
	 * Type 0 objects count as in front while any part of their bounding radius reaches past
	 * camF2SCRF; other types need their centre past it.
	 */
	public final boolean infrontOfCam(WObject whom) {
		boolean ret = true;
		if (whom.mainType == 0) { if (whom.camPos.y + whom.boundR <= camF2SCRF) ret = false; }
		else if (whom.camPos.y <= camF2SCRF) ret = false;
		return ret;
	}

	/**
	 * Resets per-race state and builds the race. It sets the camera constants and a ring of
	 * roadCNT road points, each holding [0] world position, [1] camera coordinates, [2] direction
	 * and [3] screen values. It creates the player and the opponents, calling Logic.init for each
	 * while the static racer field points at it. One processing pass runs before the first frame
	 * so the draw lists are filled, and intervals overlapping the first roadFWDCNT points are
	 * started. It needs loadLevelInfo and loadLevelRestData to have run.
	 */
	public void init() {
		globTicker = 0;
		Logic.reset();
		Main.resetRewards();
		blinkFrames = new byte[7];
		infMissionCompleted = infLevelCompleted = infPlayerWon = infBestTime = infAllMickeys = infPitFall = false;
		levelNext = level;
		prevBestTime = bestTimes[level];
		mUsedNitro = false;
		mHitFence = false;
		mWonLaps = true;
		mHITCounter = mUFOCounter = mPWCounter = mJPCounter = mSPCounter = 0;
		itChasm = itStripes = null;
		usedPowerups = new boolean[9];
		lapsCount = 0;

		roadRW = M.mul(roadWIDTH, ROAD_WIDTH_REAL);
		roadBF = M.mul(roadRW, ROAD_BOUNCE_OFF);

		camWPX = camWW >> 1;
		camW2P = M.div(15728640, camWW);
		camCX = M.mul(camWPX, camW2P) >> 16; camCY = M.mul(camWPY, camW2P) >> 16;
		camCX += 100;
		roadPoints = new WPoint[roadCNT][4];
		shrinkF = new int[roadCNT];

		for (int i = 0; i < roadCNT; i++) {
			roadPoints[i][0] = new WPoint();
			roadPoints[i][1] = new WPoint();
			roadPoints[i][2] = new WPoint();
			roadPoints[i][3] = new WPoint();
		}

		begPos.set(roadSegments[0].p[0], roadSegments[0].p[1], roadSegments[0].p[2]);
		begDir.set(roadSegments[0].p[3], roadSegments[0].p[4], roadSegments[0].p[5]).
		sub(roadSegments[0].p[0], roadSegments[0].p[1], roadSegments[0].p[2]);
		begDir.normalize();

		for (int i = 0; i < Racer.rcrSTC.length; i++) Racer.rcrSTC[i] = 0;
		player = new Racer((byte)1, chosenCharacter);
		player.setSprites();
		racer = player;
		Logic.init(0);
		byte chID = 0;

		// Opponents take characters in order, skipping the player's. For example, with the player
		// on character 1 and four characters, three opponents get 0, 2 and 3.
		for (int o = 0; o < opponents.length; o++) {
			if (chID == player.id) chID = (byte)((chID+1)%Racer.count);
			opponents[o] = new Racer((byte)2, chID);
			Debug.log(64, "INIT OPO." + o + ".1");
			opponents[o].setSprites();
			Debug.log(64, "INIT OPO." + o + ".2");
			chID = (byte)((chID+1)%Racer.count);
			opponents[o].rcrRSF = 0;
			opponents[o].roadStatus = opponents[o].rcrRSP = 0;
			// Every opponent starts in road status 0, so rcrSTC[0] is raised once per opponent.
			Racer.rcrSTC[0]++;
			racer = opponents[o];
			Logic.init(o+1);
		}

		objTP = new WObject[64];
		objTC = new WObject[30];
		autoTPC = new WObject[30];
		autoTK = new WObject[30];
		rcrTC = new Racer[opponents.length+1];

		objTPCnt = autoTPCCnt = autoTKCnt = 0;
		obFirst = obLast = -1;
		firstRPIdx = roadBACKCNT;
		lastRPIdx = (roadCNT)-1;
		lapRPIdx = -1;
		// Starting roadBACKCNT steps before the lap end puts parameter 0, the start of segment 0,
		// at slot roadBACKCNT, which is firstRPIdx.
		computeWRPoints(roadLAPT-roadBACKCNT*roadDELTAT, 0, roadCNT);

		findNearPoints(player);
		initCam(player);
		setCam(player.pos, player.dir);
		setCamAngle(player);
		computeCamCoords(player.pos, player.camPos);
		for (int rcr = 0; rcr < opponents.length; rcr++) {
			findNearPoints(opponents[rcr]);
			setCamAngle(opponents[rcr]);
			computeCamCoords(opponents[rcr].pos, opponents[rcr].camPos);
		}
		setRoadPoints(player);
		roadLastT = roadT+(roadFWDCNT)*roadDELTAT;
		checkObstacles();
		processObstacles();
		processAutonomous();
		processRacers();
		sortObjectsForPaint(0, objTPCnt-1);
		for (int i = 0; i < intervals.length; i++) {
			for (int ii = 0; ii < roadFWDCNT; ii++) {
				Interval it = intervals[i];
				if (testInterval(it, ii*roadDELTAT)) {
					initIntervals(it, ii);
					break;
				}
			}
		}
	}

	@Override
	protected void initSound() { soundEvent = levelMusics[level]; }

	/**
	 * Horizontal view test: the object is in view when |x|/(y+boundR) is within camTGXY, or
	 * failing that, when the same ratio is within it with x moved boundR towards the centre line.
	 */
	public final boolean isInView(WObject o) {
		return M.div(M.abs(o.camPos.x), o.camPos.y + o.boundR) <= camTGXY ? true: M.div(M.abs(o.camPos.x < 0 ? o.camPos.x+o.boundR: o.camPos.x - o.boundR), o.camPos.y + o.boundR) <= camTGXY;
	}


	/**
	 * While the intro text is up, code 1 or 13 dismisses it and every key is swallowed. During the
	 * race, key 14 or 13 pauses. On the purchase screen, key 14 moves page 0 to page 1 once; on
	 * page 1, after its animation, it starts a single purchase request guarded by player_aim_lr.
	 * On the results screen (Main.jieshub), key 14 or code 1 quits and records difficulty
	 * progress. Any other key is stored for update().
	 */
	@Override
	public void keyPressed(int _keyCode) {
		if (keyBlock) return;

		int code = mapKey(_keyCode);
		if (press5 != null) {
			if (code == 1 || code == 13) press5 = null;
			keyStates = keyLast = keyCode = Main.pressedKeyCode = 0; 
			return;
		}
		if (!Main.jieshub) {
			if (tongjitime == 0 && !finito && (_keyCode == 14 || _keyCode == 13)) {
				paused = true;
				keyStates = keyLast = keyCode = Main.pressedKeyCode = 0;
				return;
			}
			if (finito && enterPay_bool && _keyCode == 14) {
				if ((pay_screen==0) && key_one==0) {
					key_one=1;

					pay_screen=1;
					scree1_start=0;
					pay_c1=pay_c2=pay_c3=pay_c4=0;
				} else if ((pay_screen==1) && (pay_c3>10)) {
					if (PlatformCanvas.player_aim_lr==0) {
						PlatformCanvas.player_aim_lr=1;
						PlatformCanvas.smsID = 0;
						PlatformMIDlet.instance.buy(PlatformMIDlet.canvas.str0, PlatformMIDlet.canvas.str_GamePay0);
					}
				}
			}
		}
		
		if (Main.jieshub && (_keyCode == 14 || code == 1)) {
			paused=false;
			Main.jieshub=false;
			quit(1);
			keyStates = keyLast = keyCode = Main.pressedKeyCode = 0;
			tongjitime2=0;
			tongjitime=0;
			// Difficulty 0 with a top-three finish sets moshinandu[level][0]. Difficulty 1 needs
			// that flag and a win, sets [1] and marks the next map in mapsuo. Difficulty 2 needs
			// [1] and a win. Only the first matching branch runs, and datasave is called in every
			// case.
			if (!Main.moshinandu[level][0] && difficulty==0 && player.racePos < 3) {
				Main.moshinandu[level][0]=true;
				Main.jiandanwin=true;
			}
			else if (Main.moshinandu[level][0] && difficulty==1 && player.racePos == 0) {
				Main.moshinandu[level][1]=true;
				Main.mapsuo[level+1]=1;				
				Main.putongwin=true;
			}
			else if (Main.moshinandu[level][1] && difficulty==2 && player.racePos == 0) {
				Main.kunnanwin=true;
			}
			Main.datasave();
		}else{
			keyCode = _keyCode;
			keyLast = code;
			keyStates |= keyLast;
		}
	}

	/**
	 * Tears down the level, saves progress, and reacquires the menu sprites and fonts that
	 * enterNotify released.
	 */
	@Override
	public void leaveNotify() {
		super.leaveNotify();
		cleanLevel();
		saveGameProgress();
		Sprite.acquire(Main.rewPhotosSprId);
		Sprite.acquire(Main.rewMapsSprId);
		Sprite.acquire(Main.mapLevelSprId);
		markResources(Main.pfPointsSprIds, true);
		Sprite.acquire(Main.pfIconsSprId);
		Sprite.acquire(Main.pfStarSprId);
		Fonts.releaseFonts();
		Main.reloadFonts();
		Sprite.ensureResources();
	}

	/**
	 * Loads the current track from resource "/l" plus its levelSequence entry. The stream is read
	 * strictly in order: 3D, 2D and GE object specs, each followed by their meshes, then road
	 * data, then level info, after which it is closed. Later steps depend on earlier ones:
	 * maxVertices, reset to 0 before the loads, sizes spVx afterwards; the road texture must load
	 * before createRoadSplinters consumes it; and init needs the road, racer and interval data.
	 */
	@Override
	public void loadLevel() {
		deskW = GMain.canvasWidth;
		deskH = GMain.canvasHeight;

		// The intro text appears only while RMS_YD is still 0.
		if (Main.RMS_YD == 0) { 
			press5 = GForm.processText(Main.TXT[0][53], deskW-40, 1); 
			Main.RMS_YD = 1;
			Main.rms_yd();
		}
		else press5 = null;

		Racer.setPlayerSkills(statsChars[chosenCharacter][0], statsChars[chosenCharacter][1], 
				statsChars[chosenCharacter][2]);
		PlatformResource in = Platform.getResource("/l" + Main.levelSequence[level]);
		Vector objVX = new Vector();

		maxVertices = 0;
		objects = new WObject[OT_CNT][];

		Debug.log(64, "3D");
		int[][] cache3D = loadLevelObjectsData(0, objVX, in);
		Debug.log(64, "OT_3D count: " + objVX.size());
		Mesh[] obj3D = loadObjectsMeshes(0, objVX); 
		objVX.removeAllElements();
		Debug.log(64, "loaded OT_3D.ok.");
		create3DObjects(cache3D, obj3D);

		Debug.log(64, "2D");
		int[][] cache2D = loadLevelObjectsData(1, objVX, in);
		Debug.log(64, "OT_2D count: " + objVX.size());
		Mesh[] obj2D = loadObjectsMeshes(1, objVX);
		objVX.removeAllElements();
		Debug.log(64, "loaded OT_2D.ok.");
		create2DObjects(cache2D, obj2D);
		Debug.log(64, "GE");
		int[][] cacheGe = loadLevelObjectsData(2, objVX, in);
		Debug.log(64, "OT_GE count: " + objVX.size());
		Mesh[] objGe = loadObjectsMeshes(2, objVX);
		objVX.removeAllElements();
		Debug.log(64, "OT_GE loaded.ok.");
		createGeObjects(cacheGe, objGe);

		Debug.log(64, "REST");
		loadLevelRestData(in);
		Debug.log(64, "LEVELINFO");
		loadLevelInfo(in);
		in.close(); 

		Debug.log(64, "Load EXTRAS Objects");
		loadExtrasObjects();
		updateLoad();
		Debug.log(64, "maxVertices VERTICES cnt: " + maxVertices);
		spVx = new WPoint[maxVertices];
		for (int i = 0; i < maxVertices; i++) spVx[i] = new WPoint();
		Debug.log(64, "ROAD TEXTURE");
		imgRoad = Main.loadTexture(roadIdx);
		updateLoad();
		Debug.log(64, "IMAGES");
		loadImages();
		updateLoad();
		Debug.log(64, "INIT");
		init();
		Debug.log(64, "CREATING SPLINTERS");
		createRoadSplinters();
		Debug.log(64, "SPEEDBAR");
		speedBar = new Sprite(speedBarId);
		speedBar.visible = true;
		Sprite.acquire(speedBarId);

		Debug.log(64, "ENSURE RESOURCES");
		Sprite.ensureResources();
		Debug.log(64, "exiting loadLevel()");
	}

	/**
	 * Reads a level's settings from the level stream. First come fixed fields: road index, edge
	 * mesh, a shared penalty byte, opponent count, availB, lap count, finish offset and racer
	 * sprite ids. Then comes a tagged list in which each tag byte selects one optional field, so
	 * the defaults set before the loop stand for any tag a level omits. It then reads the interval
	 * data and the per-role data and sprite lists, and derives divBG and divPX.
	 */
	public final void loadLevelInfo(PlatformResource in) {
		bgSpeeds = new int[]{65536, 65536*2};
		pxSpeeds = new int[]{65536*4, 65536*8};

		roadIdx = in.readShort(); 						System.out.println("roadIdx = " + roadIdx);

		byte edgeIdx = in.readByte();
		PlatformResource edge = Platform.getResource(Constants.ON_STR[1] + edgeIdx);
		Mesh edgeMesh = new Mesh();
		defEdge = edgeMesh;
		readCreateEdge(edge, edgeMesh); edge.close();

		// One byte sets every penalty; tags 19 to 22, 26 and 27 can override single ones.
		Racer.asteroidPENALTY = 
			Racer.laserPENALTY = 
			Racer.freezePENALTY =
			Racer.sabrePENALTY =
			Racer.dynaPENALTY = 
			Racer.lightningPENALTY = 
			Racer.hitPENALTY = in.readByte();

		byte opponentCount = in.readByte();

		availB = Utils.readByteArray(in);
		totalLapsCount = in.readByte();
		finishOffset = in.readByte();
		Racer.vehiclesSprId = in.readByte();
		Racer.crashesSprId = in.readByte();
		Racer.nitrosSprId = in.readByte();
		Racer.smokesSprId = in.readByte();

		opponents = new Racer[opponentCount];
		plSF = new Racer[opponentCount+1];
		plAH = new Racer[opponentCount];
		plBH = new Racer[opponentCount];

		int c = in.readShort();
		raceFrames = -40;
		framesToStartSpr = -36;
		startSpriteXPos = deskW >> 1;
		startSpriteYPos = deskH >> 1;
		Debug.log(64, "LI 1");
		for (int n = 0; n < c; n++) {
			switch (in.readByte()) {
			case 0: 			background = defBackground = Main.loadTexture(in.readShort()); break;
			case 1: 			paralax = defParalax = Main.loadTexture(in.readShort()); break;
			case 2: 			skyColor = defSkyColor = in.readInt(); 		System.out.println("skyColor = " + skyColor);
			// For road indices 0, 3 and 1, the sky colour read from the file is replaced by a
			// fixed value.
			if (roadIdx == 0) skyColor = defSkyColor = 0xFF4C0A;
			else if (roadIdx == 3) skyColor = defSkyColor = 0x004C61; 
			else if (roadIdx == 1) skyColor = defSkyColor = 0x321EC7;
			break;				
			case 3: 			groundColor = in.readInt(); 				System.out.println("groundColor = " + groundColor);
			if (roadIdx == 3) groundColor = 0x0E4034;
			break;
			case 4: case 5: 	in.readShort(); break;
			case 6: 			bgSpeeds = Utils.readIntArray(in); break;
			case 7: 			pxSpeeds = Utils.readIntArray(in); break;
			case 8: 			gsColors = Utils.readIntArray(in); break;
			case 9: 			raceFrames = -in.readByte(); break;
			case 10: {
				byte sprId = in.readByte();
				startSpr = new Sprite(sprId); Sprite.acquire(sprId); break;
			}
			case 11: 			startSpriteXPos = in.readShort(); break;
			case 12: 			startSpriteYPos = in.readShort(); break;
			case 13: 			framesToStartSpr = -in.readByte(); break;
			case 14: 			in.readBoolean(); break;
														// BOOST
			case 15: 			Racer.boostFrames = in.readShort(); break;
			// boostSpeedPct is capped at 140.
			case 16: 			Racer.boostSpeedPct = in.readShort(); if (Racer.boostSpeedPct > 140) Racer.boostSpeedPct = 140; break;   
			case 17: 			Racer.boostADDPF = in.readInt(); break;

			case 18: 			roadWIDTH = in.readInt(); break;
			case 19: 			Racer.lightningPENALTY = in.readByte(); break;
			case 20: 			Racer.dynaPENALTY = in.readByte(); break;
			case 21: 			Racer.sabrePENALTY = in.readByte(); break;
			case 22: 			Racer.freezePENALTY = in.readByte(); break;
			case 23: {
				exVec2d = new Vector();
				int m = in.readShort();
				Debug.log(64, "exVec2d Length = " + m);

				for (int extra = 0; extra < m; extra++) {
					exVec2d.addElement(new Integer(in.readShort()));
				}
				break;
			}
			case 24: 			missionTodoCount = in.readByte(); break;
			case 25: {
				byte sprId = in.readByte();
				resultSpr = new Sprite(sprId); Sprite.acquire(sprId); break;
			}
			case 26: 			Racer.asteroidPENALTY = in.readByte(); break;
			case 27: 			Racer.laserPENALTY = in.readByte(); break;
			case 28: 			apiRoadColor = in.readInt(); break;
			}
		}

		Debug.log(64, "LI 2");

		// With boostFrames at 50, boostSUBPPF is 6553600/50 = 131072; boostFrames comes from tag
		// 15 or keeps its earlier value.
		Racer.boostSUBPPF = 6553600/Racer.boostFrames;
		bgH = background != null ? background.getHeight() : 0;
		bgW = background != null ? background.getWidth() : 0;
		pxH = paralax != null ? paralax.getHeight() : 0;
		pxW = paralax != null ? paralax.getWidth() : 0;

		// Without tag 8, every road point uses the ground colour.
		if (gsColors == null) {
			gsColors = new int[roadCNT];
			for (int i = 0; i < gsColors.length; i++) gsColors[i] = groundColor;
		}

		Debug.log(64, "INTS ");
		int nInt = in.readShort();
		Interval[] ints = new Interval[nInt];
		for (int i = 0; i < nInt; i++) { Debug.log(64, "reading interval " + i + " of " + nInt); ints[i] = new Interval().loadInfo(in); }
		// Each road interval takes its data from the list just read through its dataIdx, so
		// several intervals can share one data entry.
		for (int i = 0; i < intervals.length; i++) Interval.copyInfo(ints[intervals[i].dataIdx], intervals[i]);

		roleDT = new int[24][];
		roleST = new byte[24][];

		int c1 = in.readShort();
		// For each role, only the first data array and the first sprite list are kept, and that
		// list's sprites are acquired once; later entries for the same role are still read, so the
		// stream stays aligned.
		for (int gi = 0; gi < c1; gi++) {
			byte role = in.readByte();
			int dt[] = Utils.readIntArray(in);
			if (roleDT[role] == null) {
				roleDT[role] = dt;
				for (int pI = 0; pI < roleDT[role].length; pI++) Debug.log(64, "roleDT[" + role + "] [" + pI + "] = " + roleDT[role][pI]);
			}

			int c2 = in.readShort();
			byte[] st; byte res;
			for (int si = 0; si < c2; si++) {
				res = in.readByte();

				Debug.log(64, role + " ROLES type = " + res);
				switch (res) {
				case 0: 
					st = Utils.readByteArray(in);
					if (roleST[role] == null) {
						roleST[role] = st;
						for (int spr = 0; spr < roleST[role].length; spr++) Debug.log(64, "roleST[" + role + "] [" + spr + "] = " + roleST[role][spr]);
						for (int spr = 0; spr < st.length; spr++) Sprite.acquire(st[spr]);
					}
					break;
				}
			}
		}

		// background and paralax scroll steps are scaled against the top speed
		int topSpeedScaled = M.mul(13000, Racer.speeds[Racer.STEPS-1]);
		divBG = M.div(bgSpeeds.length << 16, topSpeedScaled);
		divPX = M.div(pxSpeeds.length << 16, topSpeedScaled);
	}

	/**
	 * Reads a count and that many object specs, replacing each spec's mesh id in [0] with its
	 * index in eVec, which collects each distinct id once. For example, ids 7, 3, 7 give eVec [7,
	 * 3] and indices 0, 1, 0, so loadObjectsMeshes loads each mesh a single time.
	 */
	public int[][] loadLevelObjectsData(int objType, Vector eVec, PlatformResource in) {
		short oCNT;
		int[][] cache = new int[oCNT = in.readShort()][];

		for (int o = 0; o < oCNT; o++) {
			cache[o] = new int[GameConstants.VAR_CNT[objType]];
			loadSpec(objType, cache[o], in);
			Integer meshId = new Integer(cache[o][0]);

			if (!eVec.contains(meshId)) { eVec.addElement(meshId); cache[o][0] = eVec.size()-1; }
			else cache[o][0] = eVec.indexOf(meshId);
			updateLoad();
		}
		return cache;
	}

	/**
	 * Reads the road segments, obstacles and intervals. The local roadCNT hides the field and is
	 * reused as the count for each list. roadLAPT allows 65536 per segment, so 10 segments give
	 * 655360. The last segment's end point is set to the first segment's start so the lap closes.
	 */
	public void loadLevelRestData(PlatformResource in) {
		short roadCNT = in.readShort();
		roadSegments = new RoadSegment[roadCNT];

		for (int rp = 0; rp < roadCNT; rp++) {
			roadSegments[rp] = new RoadSegment().loadSpec(in);
			Debug.log(64, "segment: " + rp + " of " + roadCNT);
		}

		
		for (int rp = 0; rp < roadSegments.length; rp++) {
			for (int rpI = 0; rpI < roadSegments[rp].p.length; rpI++) Debug.log(64, "roadSegments[" + rp + "].p[" + rpI + "]=" + roadSegments[rp].p[rpI]);
		}
		

		roadLAPT = roadCNT << 16;
		roadSegments[roadCNT-1].p[9] = roadSegments[0].p[0];
		roadSegments[roadCNT-1].p[10] = roadSegments[0].p[1];
		roadSegments[roadCNT-1].p[11] = roadSegments[0].p[2];

		roadCNT = in.readShort();									
		obstacles = new Obstacle[roadCNT];

		for (int o = 0; o < roadCNT; o++) {
			obstacles[o] = new Obstacle().loadSpec(in);
		}

		roadCNT = in.readShort();									
		intervals = new Interval[roadCNT];

		for (int i = 0; i < roadCNT; i++) {
			intervals[i] = new Interval().loadSpec(in);
			if (intervals[i].tStartParam >= roadLAPT) intervals[i].tStartParam -= roadLAPT; 		//actually here intervals
			if (intervals[i].tEndParam >= roadLAPT) intervals[i].tEndParam -= roadLAPT; 		//overflows specified roadLapT
			Debug.log(64, "interval: " + i + " of " + roadCNT);
		}
	}

	/**
	 * Loads one mesh per id in vec from a resource named by the prefix Constants.ON_STR[objType]
	 * followed by the id. It keeps vec's order, so the indices stored by loadLevelObjectsData
	 * match.
	 */
	public Mesh[] loadObjectsMeshes(int objType, Vector vec) {
		String fileName;
		int objCnt = vec.size();
		Debug.log(0x400, "lom.objCnt: " + objCnt);
		Mesh[] mesh = new Mesh[objCnt];
		for (int om = 0; om < objCnt; om++) {
			fileName = Constants.ON_STR[objType] + ((Integer)vec.elementAt(om)).toString();	
			System.out.println("LOM.fileName = " + fileName);
			PlatformResource ioStreamItem = Platform.getResource(fileName);

			mesh[om] = new Mesh();
			Debug.log(0x400, "om.reading: " + om + " of " + objCnt);
			readCreateMesh(ioStreamItem, mesh[om], objType);
			ioStreamItem.close();
			updateLoad();
		}
		return mesh;
	}

	/**
	 * Reads one object spec. Types 0 and 1 share the fall-through, so type 0 reads its six
	 * rotation ints and then the type-1 fields, while type 2 reads only the common fields. Fields
	 * are read in stream order, not index order, and the role byte [4] comes last for every type.
	 */
	public void loadSpec(int objType, int[] cache, PlatformResource in) {
		cache[0] = 	in.readShort();
		cache[1] = 	in.readInt();
		cache[2] = 	in.readInt();
		cache[3] = 	in.readInt();

		switch (objType) {
		case 0:
			cache[8] = 	in.readInt();
			cache[9] = 	in.readInt();
			cache[10] = in.readInt();
			cache[11] = in.readInt();
			cache[12] = in.readInt();
			cache[13] = in.readInt();
			// 3D objects also carry the fields read for 2D objects
		case 1:
			cache[6] = 	in.readShort();
			cache[7] = 	in.readShort();
			cache[5] = 	in.readInt();
			break;
		}
		cache[4] = in.readByte();
	}

	/**
	 * Kills the registered object whose sprite finished its path and removes it by moving the last
	 * entry into its place, so autoTK order is not kept.
	 */
	@Override
	public void pathEnded(Sprite spr, int oldPathID, int oldFrameID) {
		WObjectGe ge;
		for (int i = 0; i < autoTKCnt; i++) {
			ge = (WObjectGe)autoTK[i];
			if (ge.skin != spr) continue;
			ge.kill();
			autoTK[i] = autoTK[autoTKCnt-1];
			autoTK[autoTKCnt-1] = null;
			autoTKCnt--;
			return;
		}
	}

	public void pointerDragged(int x, int y) {
	}


	/**
	 * Moves every live autonomous object, then rebuilds autoTPC from the survivors only. Live ones
	 * get their distance animation and road points updated, and join the draw list when visible
	 * and the collision list when their role is not 0. Dead ones are disposed and, if they came
	 * from a static slot, put back into objects so processObstacles handles them again.
	 */
	public final void processAutonomous() {
		WObject wo = null;
		Object[] tempArray = new Object[autoTPC.length];
		int m = 0;
		for (int ao = 0; ao < autoTPCCnt; ao++) {
			wo = (WObject)autoTPC[ao];
			if (wo.alive) {
				wo.move();
				computeCamCoords(wo.pos, wo.camPos); 
			}
			if (wo.alive) {
				int DTFPC = wo.camPos.y-camF2SCR;
				if (DTFPC < 0) DTFPC = 0;
				wo.updateDistanceAnim(DTFPC);
				findNearPoints(wo);
				tempArray = Utils.add(tempArray, m++, wo);
				if (infrontOfCam(wo) && isInView(wo)) objTP = Utils.add(objTP, objTPCnt++, wo);
				if (wo.role != 0) objTC = Utils.add(objTC, objTCCnt++, wo);
			}
			else {
				wo.dispose(); 
				if (wo.objArrayID >= 0) {
					objects[wo.objArrayID][wo.objID] = wo;
					wo.objID = -1; wo.objArrayID = -1;
				}
			}
		}
		autoTPC = tempArray;
		autoTPCCnt = m;
	}

	

	/**
	 * Code 10064 ends the race at once with the player first. Outside quick play it also marks
	 * every mission done before applying the results.
	 */
	@Override
	public void processCheat(int code) {
		switch (code) {
		case 10064://cheat: finish the race
			finito = true; tutCancelMsg();  
			// raceFrames is raised to 1 so a finish during the countdown still records a time
			// above 0.
			if (raceFrames <= 0) raceFrames = 1;
			player.racePos = 0;

			if (!isQuickPlay) {
				cheatMissions();
				unlockGameContent();
			}
			break;
		}
	}

	/**
	 * Walks the obstacle ring from obFirst to obLast inclusive, wrapping at the array end. It
	 * resets the draw and collision counts, so it has to run before processAutonomous and
	 * processRacers, which append to the same lists. An obstacle in front of the camera that
	 * enrolls moves to the autonomous list and leaves a null in its static slot; other obstacles
	 * in front move and are listed when in view; those behind the camera are disposed.
	 */
	public final void processObstacles() {
		int oo = 0;
		WObject pP = null;
		objTCCnt = objTPCnt = 0;

		if (obFirst >= 0) {
			oo = obFirst-1;
			do {
				oo++;
				if (oo >= obstacles.length) oo = 0;
				Obstacle o = obstacles[oo];
				pP = objects[o.objArrayID][o.objID];
				if (pP != null) {
					computeCamCoords(pP.pos, pP.camPos);

					if (infrontOfCam(pP)) {				
						if (!pP.enrolled) {
							pP.nearRPIdx = lastRPIdx-3;
							if (pP.enroll()) {
								autoTPC = Utils.add(autoTPC, autoTPCCnt++, pP);
								pP.objArrayID = o.objArrayID; 
								pP.objID = o.objID; objects[o.objArrayID][o.objID] = null; continue;
							}
							else findNearPoints(pP);
						}

						if (pP.alive) pP.move();
						if (pP.alive) {
							int DTFPC = pP.camPos.y-camF2SCR;
							if (DTFPC < 0) DTFPC = 0;
							pP.updateDistanceAnim(DTFPC);
							if (isInView(pP)) objTP = Utils.add(objTP, objTPCnt++, pP);
							if (pP.role != 0) objTC = Utils.add(objTC, objTCCnt++, pP);
						}
					}
					else pP.dispose();
				}
			} while (oo != obLast);
		}
	}


	/**
	 * Runs per-frame physics and effects for the player and each opponent. An opponent still on
	 * the tracked road (status 8 or less) gets distToPlayer, negative when versus(player) is
	 * negative, plus camera coordinates and visibility, with bit 0x80 at the back end and 0x40 at
	 * the front end of the road. Statuses 9 and 10 get extreme distances instead. Until the
	 * finish, Logic.update runs for each opponent with racer pointing at it. The player is
	 * appended last to both lists.
	 */
	public void processRacers() {
		rcrTCCnt = 0;
		player.processSpeed(); player.processPlayerCollision();
		int prevBoostCnt = player.boostCnt;

		player.processBoost();
		if (player.boostCnt > prevBoostCnt) blink(3); 

		if (player.boostCnt == Racer.BOOST_COUNT) tutMsg(1);

		processBADS(player);

		Racer o=null;
		for (int rcr = 0; rcr < opponents.length; rcr++) {
			o = opponents[rcr];

			// A temporary side change (0x2000) reverts to prevSide once sideKeepFrames runs below
			// 0.
			if (o.has(8192) && --o.sideKeepFrames < 0) {
				o.rideSide = o.prevSide; o.status &= ~0x2000;
			}

			o.processSpeed();
			o.processOpponentCollision();
			o.processBoost(); 
			processBADS(o);

			if (o.roadStatus <= 8) {
				int dist = o.pos.dist(camPoint);
				if (dist < 0) dist = Integer.MAX_VALUE;
				if (o.versus(player) < 0) o.distToPlayer = -(dist);
				else o.distToPlayer = dist;
				computeCamCoords(o.pos, o.camPos);

				if (infrontOfCam(o) && isInView(o)) {
					setCamAngle(o);
					o.setVisible(true);	
					int DTFPC = o.camPos.y-camF2PLR;
					if (DTFPC < 0) DTFPC = 0;
					o.updateDistanceAnim(DTFPC);
					objTP = Utils.add(objTP, objTPCnt++, o);
					rcrTC = Utils.add(rcrTC, rcrTCCnt++, o);
				}
				else o.setVisible(false);

				if (o.prevRPIdx <= backRPIdx) o.status |= 0x80; else o.status &= ~0x80;
				if (o.nextRPIdx >= lastRPIdx) o.status |= 0x40; else o.status &= ~0x40;
			}
			else if(o.roadStatus == 9) { o.distToPlayer = Integer.MIN_VALUE; o.status |= 0x40; }
			else if(o.roadStatus == 10) { o.distToPlayer = Integer.MAX_VALUE; o.status |= 0x80; }
			racer = o;
			racer.rcrRSF++;
			if (!finito) Logic.update();
		}
		objTP = Utils.add(objTP, objTPCnt++, player);
		rcrTC = Utils.add(rcrTC, rcrTCCnt++, player);
		camPoint.dist(player.pos);
		int DTFPC = player.camPos.y-camF2PLR;
		if (DTFPC < 0) DTFPC = 0;
		player.updateDistanceAnim(DTFPC);
	}

	protected void quit(int code) { Game.quitStatus = code; }

	/**
	 * Moves the tracked road window along with the camera and projects it. Every forward point
	 * gets camera coordinates, and firstRPIdx moves to the first point past the near plane
	 * camF2SCR. For each such step, a new point is generated at the far end and roadT moves on by
	 * roadDELTAT, wrapping at the lap. camRPIdx becomes the last point at or before the near
	 * plane, and its screen values are interpolated at the plane crossing.
	 */
	public void setRoadPoints(Racer fromRacer) {
		int k, j;
		int scaleAt, dotAt, prevScreenWidth, nextT;

		int lx = lastRPIdx;
		int fx = firstRPIdx;

		newRPIdx = fromRacer.nearRPIdx;
		int tcnt = roadFWDCNT;

		j = firstRPIdx % roadCNT;
		do { computeCamCoords(roadPoints[j][0], roadPoints[j][1]); j++; j %= roadCNT; } while (--tcnt > 0);
		while (roadPoints[newRPIdx % roadCNT][1].y <= camF2SCR) newRPIdx++;
		j = newRPIdx - firstRPIdx;
		if (j > 0) {
			nextT = roadT+roadFWDCNT*roadDELTAT;
			if (nextT > roadLAPT) nextT -= roadLAPT;

			roadT += roadDELTAT*j;
			if (roadT > roadLAPT) roadT -= roadLAPT;
			firstRPIdx = newRPIdx;
			computeWRPoints(nextT, lastRPIdx+1, j);
			lastRPIdx += j;

			roadLastT = roadT+roadFWDCNT*roadDELTAT;
			if (roadLastT > roadLAPT) roadLastT = roadLastT-roadLAPT;

			j = lx;
			do { 
				j++;
				if (j > lastRPIdx) break;
				k = j % roadCNT;
				computeCamCoords(roadPoints[k][0], roadPoints[k][1]); } while (true);
				backRPIdx = firstRPIdx-roadBACKCNT;
		}

		do {
			fx--;
			if (fx < backRPIdx) break;
			j = fx % roadCNT;
			computeCamCoords(roadPoints[j][0], roadPoints[j][1]);
		} while (true);

		int cnt = roadBACKCNT-1;
		camRPIdx = firstRPIdx-1;
		do {
			if (roadPoints[camRPIdx % roadCNT][1].y <= camF2SCR) break;
			camRPIdx--;
			if (camRPIdx <= backRPIdx) break;
		} while (true);

		int i = (camRPIdx) % roadCNT;
		int ii2 = (camRPIdx+1) % roadCNT;

		int factor;
		factor = M.div(camF2SCR-roadPoints[i][1].y, roadPoints[ii2][1].y-roadPoints[i][1].y);
		int interpolatedX = roadPoints[i][1].x+M.mul(factor, roadPoints[ii2][1].x-roadPoints[i][1].x);
		int interpolatedZ = roadPoints[i][1].z+M.mul(factor, roadPoints[ii2][1].z-roadPoints[i][1].z);
		roadPoints[i][3].x = interpolatedX; roadPoints[i][3].z = interpolatedZ;

		dotAt = M.div(M.mul(camDV.x, roadPoints[i][2].x)+M.mul(camDV.y, roadPoints[i][2].y), cosF);
		roadPoints[i][3].y = prevScreenWidth = M.div(roadWIDTH, dotAt);
		shrinkF[i] = M.div(65536, dotAt);

		// With cnt at 1, only the first point after camRPIdx gets the direction-corrected width,
		// falling back to the plain width if it would exceed the previous one; the rest use
		// roadWIDTH scaled by distance.
		cnt = 1;

		int ij = (lastRPIdx) % roadCNT;
		i = (camRPIdx+1);

		do {
			i %= roadCNT;
			scaleAt = M.div(camF2SCR, roadPoints[i][1].y);
			roadPoints[i][3].x = M.mul(roadPoints[i][1].x, scaleAt);
			roadPoints[i][3].z = M.mul(roadPoints[i][1].z, scaleAt);
			shrinkF[i] = scaleAt;
			cnt--;
			if (cnt >= 0) {
				dotAt = M.div(M.mul(camDV.x, roadPoints[i][2].x)+M.mul(camDV.y, roadPoints[i][2].y), cosF);
				roadPoints[i][3].y = M.mul(M.div(roadWIDTH, dotAt), scaleAt);
				if (roadPoints[i][3].y > prevScreenWidth) roadPoints[i][3].y = M.mul(roadWIDTH, scaleAt);
				prevScreenWidth = roadPoints[i][3].y;
			}
			else {
				roadPoints[i][3].y = M.mul(roadWIDTH, scaleAt);
				prevScreenWidth = roadPoints[i][3].y;
			}
			i++;
		} while (i-1 != ij);
	}

	/**
	 * Quicksort of objTP[left..right] by camPos.y ascending, with objTP[left] as the pivot; keys
	 * equal to the pivot go to the left part.
	 */
	public void sortObjectsForPaint(int left, int right) {
		int i = left, j = right;
		if (right-left < 1) return;
		int pivot = ((WObject)objTP[left]).camPos.y;
		while (j > i) {
			while (((WObject)(objTP[i])).camPos.y <= pivot && i <= right && j > i) i++; 
			while (((WObject)(objTP[j])).camPos.y > pivot && j >= left && j >= i) j--;  
			if (j > i) { Object temp = objTP[i]; objTP[i] = objTP[j]; objTP[j] = temp; }
		}
		Object temp = objTP[left]; objTP[left] = objTP[j]; objTP[j] = temp;
		sortObjectsForPaint(left, j-1); sortObjectsForPaint(j+1, right);
	}

	/**
	 * Quicksort of plSF[left..right] ascending by prevRPIdx, with ties broken by distPX, so the
	 * racer furthest along ends up last; update() numbers places from the end.
	 */
	public void sortPlacing(int left, int right) {
		int i = left, j = right;
		if (right-left < 1) return;
		Racer pivot = plSF[left];
		while (j > i) {
			while ((plSF[i].prevRPIdx-pivot.prevRPIdx != 0 ? plSF[i].prevRPIdx-pivot.prevRPIdx: plSF[i].distPX-pivot.distPX) <= 0 && i <= right && j > i) i++; 
			while ((plSF[j].prevRPIdx-pivot.prevRPIdx != 0 ? plSF[j].prevRPIdx-pivot.prevRPIdx: plSF[j].distPX-pivot.distPX) > 0 && j >= left && j >= i) j--;  
			if (j > i) { Racer temp = plSF[i]; plSF[i] = plSF[j]; plSF[j] = temp; }
		}
		Racer temp = plSF[left]; plSF[left] = plSF[j]; plSF[j] = temp;
		sortPlacing(left, j-1); sortPlacing(j+1, right);
	}

	/**
	 * Runs one race frame. raceFrames counts up from a negative start: the start sprite begins at
	 * framesToStartSpr, and at 0 the race starts with Logic.start for each racer. Then the player
	 * steers, moves and counts laps; opponents move and change road status at the window ends;
	 * racers collide with objects and with each other; and places are assigned. Camera, road
	 * window, obstacles, autonomous objects and racers are refreshed in that order, each using the
	 * previous step's results. Last, intervals start when the far road end enters them and stop
	 * once they pass behind the camera.
	 */
	@Override
	public void update() {
		if (press5 != null) { return; }
		globTicker++;
		if (!finito) {
			if (raceFrames++ <= 0) {
				if (startSpr != null) {
					if (raceFrames == framesToStartSpr) {
						Debug.log(1, "Starting START sprite...");
						startSpr.visible = true; startSpr.playPath(0); startSpr.update();
					}
				}

				if (raceFrames == 0) {
					Debug.log(1, "Race STARTED");
					racer = player;
					player.wheelMove = true;
					Logic.start();
					for (int rcr = 0; rcr < opponents.length; rcr++) {
						racer = opponents[rcr];
						racer.wheelMove = true;
						Logic.start();
					}
				}
				elapsedTime = 0;
			}
			else elapsedTime = getElapsedTime(raceFrames);
		}

		if (startSpr != null && startSpr.visible) {
			startSpr.update();
			if (!startSpr.isPlaying()) startSpr.visible = false;
		}

		playerFires();
		if (dropBonus && blinkFrames[0] <= 0) dropBonus();

		if (!finito) {
				if (raceFrames >= 0) {
					if (player.has(15)) steerCollision(player);
					else if (!player.has(256)) steerHuman(player);
				}
				else player.gasPush = (keyStates & 8) != 0;
		}
		else {
			player.topSpeed = 0;
			// After the finish, the player's speed drops to 90% each frame, for example 200, 180,
			// 162.
			player.speed = M.pct(player.speed, 90);
			steerCollision(player);
		}

		player.move();
		findNearPoints(player);
		roadCollide(player);
		markTo(2);
		// addLap is set while the player is still before the lap point, and a lap counts only when
		// prevRPIdx then reaches it. While lapRPIdx is -1 the first test cannot pass, so no lap is
		// counted.
		if (player.nextRPIdx <= lapRPIdx) addLap = true;
		if (player.prevRPIdx >= lapRPIdx) {
			if (addLap) {
				// startLineCrossed is false on the first crossing, so crossing the start line does not
				// count as a lap.
				if (startLineCrossed) {
					lapsCount++;
					blink(4);
					// The race ends on the lap that takes lapsCount past totalLapsCount-1; with 3
					// laps, the third counted lap makes it 3, and it is set back to 2.
					if (lapsCount > totalLapsCount-1) {
						finito = true;
						
						tutCancelMsg();
						if (!isQuickPlay) unlockGameContent();
						lapsCount--;
						player.spACCEL = M.mul(player.spACCEL, Racer.rFINISHSLOWDOWN);
						for (int i = 0; i < opponents.length; i++) opponents[i].spACCEL 
							= M.mul(opponents[i].spACCEL, Racer.rFINISHSLOWDOWN);
					}
				}
				lastMickeyPos.set(0, 0, 0);
				addLap = false;
				startLineCrossed = true;
				if (mWonLaps && lapsCount > 0 && player.racePos > 0) mWonLaps = false;
			}
			lapRPIdx = -1;
		}

		// plSF collects the racers on the tracked road, starting with the player; plAH and plBH
		// collect opponents in statuses 9 and 10.
		plSF[0] = player;
		plSFCnt = 1;
		plBHCnt = plAHCnt = 0;
		markF(2);

		for (int rcr = 0; rcr < opponents.length; rcr++) {
			Racer o = opponents[rcr];

			if (o.roadStatus <= 8) {
				if (finito) o.topSpeed = 0;
				if (raceFrames > 0) steerAI(o);
				o.move();
				findNearPoints(o);
				racer = o;
				// Opponents leaving either end of the tracked road switch to status 9 or 10
				// through set, which keeps the rcrSTC counts right.
				if (opponents[rcr].nextRPIdx >= lastRPIdx) set(1, 9);
				else if (opponents[rcr].nextRPIdx <= backRPIdx) set(1, 10);
				roadCollide(o);
				plSF[plSFCnt++] = o;
			}
			else if (o.roadStatus == 10) plBH[plBHCnt++] = o;
			else if (o.roadStatus == 9) plAH[plAHCnt++] = o;
		}

		// Each tracked racer is tested against every collidable object, and each pair of racers is
		// tested once.
		for (int ao = 0; ao < rcrTCCnt; ao++) {
			for (int bo = 0; bo < objTCCnt; bo++) checkImpactObstacle((Racer)rcrTC[ao], (WObject)objTC[bo]);
			for (int ro = ao+1; ro < rcrTCCnt; ro++) if (colTestBND((WObject)rcrTC[ao], (WObject)rcrTC[ro])) impactRacers((Racer)rcrTC[ao], (Racer)rcrTC[ro]);
		}

		if (!finito) {
			sortPlacing(0, plSFCnt-1);
		// Places are numbered from the back. For example, one racer behind, three on the road and
		// one ahead give the behind racer 4, the road racers 3, 2 and 1 in sorted order, and the
		// ahead racer 0.
		int i2 = 0, ix = plSFCnt+plAHCnt+plBHCnt-1;
			while (i2 < plBHCnt) { plBH[i2].racePos = ix--; i2++; }
			i2 = 0;
			while (i2 < plSFCnt) {
				plSF[i2].racePos = ix--; i2++;
			}
			i2 = 0;
			while (i2 < plAHCnt) { plAH[i2].racePos = ix--; i2++; }
		}

		setCam(player.pos, player.dir);
		mark(3);
		setRoadPoints(player); markTo(3);

		mark(4);
		checkObstacles(); markTo(4);

		computeCamCoords(player.pos, player.camPos);
		setCamAngle(player);

		mark(5);
		processObstacles(); markTo(5);

		processAutonomous();
		mark(6);
		processRacers(); markTo(6);

		sortObjectsForPaint(0, objTPCnt-1);
		mark(7); 

		for (int i = 0; i < intervals.length; i++) {
			Interval it = intervals[i];
			// Intervals are tested at roadLastT, the curve parameter at the far end of the road
			// window.
			boolean inside = testInterval(it, roadLastT);

			if (!it.inProgress) {
				if (inside) { initIntervals(it, lastRPIdx); }
			}
			else {
				// On the first frame the far end is outside the interval, endIdx is fixed. For a
				// background interval, background, sky and parallax then switch to the defaults or
				// to the interval's own images, as defBkg and defPx select.
				if (!inside && it.endIdx == Integer.MAX_VALUE) {
					it.endIdx = lastRPIdx;
					if ((it.features & 0x800) != 0) { 
						if (it.defBkg) { background = defBackground; skyColor = defSkyColor; } 
						else {
							background = it.background; 
							if (it.skyColor >= 0) skyColor = it.skyColor; 
						} 
						if (it.defPx) paralax = defParalax; else paralax = it.paralax;
						bgH = background != null ? background.getHeight() : 0; 		
						bgW = background != null ? background.getWidth() : 0;
						pxH = paralax != null ? paralax.getHeight() : 0; 			
						pxW = paralax != null ? paralax.getWidth() : 0;
						
					}
				}
				// Once the end index has fallen behind camRPIdx, the interval stops and every slot
				// that still refers to it is cleared.
				if (it.endIdx < camRPIdx) {
					it.inProgress = false;
					if (it == itStripes) itStripes = null; 
					if (it == itEdges) itEdges = null; 
					if (it == itChasm) itChasm = null; 
					if (it == itSlopes) itSlopes = null; 
					if (it == itSlopesPrev) itSlopesPrev = null; 
					if (it == itStopper) itStopper = null; 
					if (it == itBkg) itBkg = null; 
					if (it == itCamFD) itCamFD = null; 
				}
			}
		}
	}
}
