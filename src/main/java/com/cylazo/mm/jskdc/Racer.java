/*
 * Simulates and draws one racer: its speed steps, heading and position, a boost with up to three
 * charges, crash timers and a set of sprites scaled by distance. The status bit field is the
 * shared state. Bits 0 to 3 (mask 15) mark a crash or collision, 0x10 and 0x20 hold a temporary
 * topSpeed for speedKeepFrames, and 0x1000 marks a running boost. Bit 256 applies gravity to the
 * heading and hides the shadow, while 1024, 2048 and 16384 switch on bonus drawing.
 * setPlayerSkills must fill the static speeds and accels tables before processSpeed, impactCommon,
 * useBoost or paint read them. processSpeed picks the step whose inertia move uses to blend the
 * heading, and updateDistanceAnim chooses the sprite paths that paint then draws.
 */
package com.cylazo.mm.jskdc;

public class Racer extends WObjectGe {
	public static final int GAME_CAMFOLLOWD = 22000;
	public static final int SPEED_MAX = 140;
	public static final int SPEED_SKILL_MAX = 124;
	public static final int ACCEL_SKILL_MAX = 148;
	public static final int STRENGTH_SKILL_MAX = 2;

	/**
	 * vndir is the wanted heading, which move clamps near the road direction; dir is the
	 * normalized heading the racer actually travels, blended from vndir.
	 */
	final WPoint vndir = new WPoint();
	final WPoint dir = new WPoint();

	int racePos;
	public static byte count;

	public static final byte MASK_STRAIGHT = 0;
	public static final byte MASK_TURN = 1;


	WObject2D3D disaster;

	
	/**
	 * Selects the effect that paint draws: 21 is a laser cone and 18 stacked beams under bit 2048,
	 * and 15 or 22 draw the disaster object under bit 16384. It also indexes Game.instance.roleDT,
	 * whose entry 2 is the beam count and whose entries from index 3 on are the colours.
	 */
	byte bonusDRole;
	byte bonusRole;
	Sprite bonus;
	int bonusFrames;

	public static byte vehiclesSprId;
	public static byte crashesSprId;
	public static byte skinsSPR[];
	public static byte nitrosSprId;
	public static byte smokesSprId;
	Sprite skins[];
	Sprite shadows;
	Sprite vehicles;
	Sprite crashes;
	Sprite nitros;
	Sprite smokes;
	public static int rFINISHSLOWDOWN;
	public static final int PLR_CRASH_START = 0;
	public static final int PLR_CRASH_ROTATION = 1;
	public static final int PLR_CRASH_END = 2;
	/**
	 * Number of sprite paths for each distance band; updateDistanceAnim adds up the entries of the
	 * nearer bands to find the first path of the current band.
	 */
	public static byte[] rcrPATHS;
	public static byte rcrROTFRAMES;
	public static byte[] rACTSKP;
	public static byte rMINSPEEDPCT;
	public static int rSKPCNT;
	public static byte[] rSKTABLE;
	/**
	 * Scratch vector that move reuses, first for the road direction and then for this call's
	 * displacement, so its value does not carry over between calls.
	 */
	private final WPoint tmpRDIR = new WPoint();
	/**
	 * Indexed by distIdx, which can equal Game.roadDIST.length, so it needs one row more than
	 * roadDIST has limits.
	 */
	public static int[][] rcrCOSANGLES;

	int status;
	int rideSide;
	int counterLC;
	int roadStatus;
	int speedKeepFrames;
	int sideKeepFrames;
	int prevSide;
	int camAngleCos;
	int pitFallIdx;
	int counter;
	/**
	 * Countdown set by impactCommon; the two process...Collision methods clear bits 0 to 3 when it
	 * reaches zero.
	 */
	int collisionFrames;
	int cfSet;
	int invincibleFrames;
	boolean turnBack;
	boolean noAngleBonus;

	WObject laserTarget;
	int distIdx;
	int distPX;
	int distToPlayer;

	int speed;
	int rcrAIMPOINT;
	int rcrRSF;
	int rcrRSP;
	int topSpeed;

	int brake;
	/**
	 * Stored boost charge scaled by 65536: 6553600 (100 * 65536) is one full charge and 19660800
	 * is three.
	 */
	int boostPct;
	/**
	 * Level at which the running boost stops: one charge below the value boostPct had when
	 * useBoost ran.
	 */
	int boostPcTo;
	int boostCnt;
	int initX;
	int initY;
	public static final int BOOST_FRAMES = 70;
	public static final int BOOST_COUNT = 3;
	public static final int MIN_JUMP_SPEED_PCT = 15;

	public static final int SKA_ACCEL = 0;
	public static final int SKA_SPEED = 1;
	public static final int SKA_STRENGTH = 2;
	public static final int SKA_CNT = 3;
	public static final int SKP_ADD_SPEED = 5;
	public static final int SKP_ADD_ACCEL = 5;

	public static final int STEER_MAX = 13000;
	private static final int LS_WIDTH = 30;
	private static final int LS_DY = 10;
	private static final int LS_DELTA = 60;
	private static final int LT_WIDTH = 100;
	private static final int LT_DIST = 30;
	private static final int LT_DELTA = 40;


	int stIDX;
	int steerIdx;

	boolean facingLeft;

	boolean wheelMove;

	boolean maxSteering;

	/**
	 * Speed step chosen by processSpeed, together with the accel and inertia read from that step.
	 */
	int spIDX;
	int spACCEL;
	int spINERTIA;

	boolean gasPush;
	boolean sharpSteering;
	int steer;

	public static int[] accels;
	public static int[] speeds;
	public static byte strengths;

	/**
	 * Upper speed limit of each step, in ascending order; index STEPS - 2 is the normal topSpeed
	 * that processSpeed restores.
	 */
	public static final int SPEEDS_DEFAULTS[] = { 196608, 229376, 245760, 262144, 366940
	};

	public static final int ACCELS_DEFAULTS[] = { 6000, 3000, 2000, 1000, 500
	};


	public static final int STEPS = SPEEDS_DEFAULTS.length;

	/**
	 * For each step, gap is M.pct of the default with the skill maximum, minus the default, and it
	 * is split into Game.STARS_ALL equal parts by integer division. A skill of n stars adds n
	 * parts, so the remainder of that division is never reached. A skill of 0 keeps the defaults
	 * exactly.
	 */
	public static void setPlayerSkills(byte speedSkill, byte accelSkill, byte strengthSkill) {
		speeds = new int[STEPS];
		accels = new int[STEPS];
		strengths = strengthSkill;
		for (int i = 0; i < STEPS; ++i) {
			int gap = M.pct(SPEEDS_DEFAULTS[i], SPEED_SKILL_MAX);
			gap -= SPEEDS_DEFAULTS[i];
			int deltaSkill = gap / Game.STARS_ALL;
			speeds[i] = SPEEDS_DEFAULTS[i] + (deltaSkill * speedSkill);
			gap = M.pct(ACCELS_DEFAULTS[i], ACCEL_SKILL_MAX);
			gap -= ACCELS_DEFAULTS[i];
			deltaSkill = gap / Game.STARS_ALL;
			accels[i] = ACCELS_DEFAULTS[i] + (deltaSkill * accelSkill);
		}
	}

	public static int INERTIA_NORMAL = 52428;
	public static int INERTIA_BOOST = 52428;
	public static int ST_NORMAL[] = { 0, 2500, 1250, 1000, 750, 500, 500 };
	public static int ST_BOOST[] = { 0, 2500, 1250, 1000, 750, 250, 250 };
	public static int WT_NORMAL[] = { 2000, 4000, 4000, 4000, 4000, 4000, 4000 };
	public static int WT_BOOST[] = { 1500, 3000, 9000, 4000, 9000, 4000, 6000 };
	/**
	 * Five rows, the same count as INERTIAS, with the last row using the boost tables;
	 * STEER_STEPS_CNT is the length of a row, 7.
	 */
	public static final int[][] STEER_STEPS = { ST_NORMAL, ST_NORMAL, ST_NORMAL, ST_NORMAL, ST_BOOST };
	public static final int STEER_STEPS_CNT = STEER_STEPS[0].length;
	public static final int[][] STEER_WTSTEPS = { WT_NORMAL, WT_NORMAL, WT_NORMAL, WT_NORMAL, WT_BOOST };
	public static final int[][] STEER_CSTEPS = { WT_NORMAL, WT_NORMAL, WT_NORMAL, WT_NORMAL, WT_BOOST };
	public static int INERTIAS[] = { INERTIA_NORMAL, INERTIA_NORMAL, INERTIA_NORMAL, INERTIA_NORMAL, INERTIA_BOOST };


	public static final int BOOST_ADD_PPF = M.fp(2);
	public static int boostFrames = BOOST_FRAMES;
	public static int boostSpeedPct = 140;
	public static int boostADDPF = BOOST_ADD_PPF;
	/**
	 * Drains one charge in about 70 calls: 70 * 93622 = 6553540, which is 60 short of 6553600, so
	 * the 71st call of processBoost drops below boostPcTo and clears 0x1000.
	 */
	public static int boostSUBPPF = 93622;

	public static byte dynaPENALTY;

	public static byte hitPENALTY;

	public static byte laserPENALTY;

	public static byte lightningPENALTY;

	public static byte sabrePENALTY;

	public static byte asteroidPENALTY;

	public static int shrinksCOUNT;

	public static byte shadowsSPR;

	public static byte freezePENALTY;

	public static byte[] rcrSTC = new byte[11];

	/**
	 * Starts with one full charge, so processBoost counts boostCnt as 1 from the start; boundR
	 * 196608 is 3 * 65536.
	 */
	public Racer(byte aRole, byte aId) {
		super();
		role = aRole;
		id = aId;
		topSpeed = 0;
		boostPct = 100 * 65536;
		this.boundR = 196608;
	}

	/**
	 * Fills the quadrilateral between a horizontal segment of width 2*halfWidth at y1 and another
	 * at y2, using two fillTriangle calls on Game.g that share the edge from (x1+halfWidth, y1) to
	 * (x2-halfWidth, y2).
	 */
	private final void paintBeam(int x1, int y1, int x2, int y2, int halfWidth) {
		Game.g.fillTriangle(x1 - halfWidth, y1, x1 + halfWidth, y1, x2 - halfWidth, y2);
		Game.g.fillTriangle(x1 + halfWidth, y1, x2 - halfWidth, y2, x2 + halfWidth, y2);
	}

	/**
	 * Same split into two triangles as paintBeam, but the half width is sx at the y1 end and sy at
	 * the y2 end, so the beam can taper.
	 */
	private final void paintConeBeam(int x1, int y1, int x2, int y2, int sx, int sy) {
		Game.g.fillTriangle(x1 - sx, y1, x1 + sx, y1, x2 - sy, y2);
		Game.g.fillTriangle(x1 + sx, y1, x2 - sy, y2, x2 + sy, y2);
	}

	/**
	 * Rounds boostPct up to the next whole charge. At 9830400 (150) the loop stops at i = 2 and
	 * sets 13107200. Exactly 6553600 also jumps to 13107200, because the test is strict. At three
	 * charges or more nothing changes.
	 */
	public void addBonusBoost() {
		for (int i = 1; i <= BOOST_COUNT; i++) {
			if (this.boostPct < i * 6553600) {
				this.boostPct = i * 6553600;
				break;
			}
		}

	}

	/**
	 * Releases the cache entries taken by setSprites, one for each skin plus five, and then drops
	 * the references, so setSprites must run again before paint, setVisible or updateDistanceAnim.
	 */
	public final void cleanSprites() {
		for (int j = 0; j < shrinksCOUNT; j++) {
			Sprite.release(skins[j].cacheIndex);
		}
		Sprite.release(shadows.cacheIndex);
		Sprite.release(vehicles.cacheIndex);
		Sprite.release(crashes.cacheIndex);
		Sprite.release(nitros.cacheIndex);
		Sprite.release(smokes.cacheIndex);

		skins = null;
		smokes = null;
		nitros = null;
		crashes = null;
		shadows = null;
		vehicles = null;

	}

	/**
	 * True when any bit of anActions is set, so has(15) asks for any crash or collision bit, not
	 * for all of them.
	 */
	public final boolean has(int anActions) {
		return (this.status & anActions) != 0;
	}

	@Override
	public void impactCommon(byte damage) {

		// The impact is ignored while bit 512 is set.
		if (!has(512)) {


			// After the shift right by 16, pctDamage scales both the crash length (times
			// rcrROTFRAMES) and the cut in top speed.
			int pctDamage = 327680 - (M.fp(3) >> 1);
			pctDamage >>= 16;
			int frames = pctDamage * rcrROTFRAMES;
			this.collisionFrames = frames;
			this.speedKeepFrames = frames;
			this.cfSet = frames;
			// Bit 4 shows the crash sprite in paint and makes move follow vndir with no inertia;
			// any running boost is dropped.
			this.status |= 4;
			this.status &= ~0x1000;

			// Only a racer above half its topSpeed loses speed; bit 0x20 makes processSpeed
			// restore the normal cap once speedKeepFrames runs out.
			if (this.speed > this.topSpeed >> 1) {
				// With pctDamage 1, damage 10 and strengths 2, speedPct is 100 - (10 - 2) = 92. A
				// higher strengths value makes the cut smaller, and a cut below 0 is clamped to 0.
				int speedPct = 100 - (pctDamage * damage - strengths);
				if (speedPct < 0) {
					speedPct = 0;
				}
				this.topSpeed = M.pct(speeds[STEPS - 2], speedPct);
				this.status |= 0x20;
				if (this == Game.player) {
					Game.vibez();
				}
			}
		}
	}

	@Override
	public void move() {
		super.fall();

		// Road heading at this racer: the sum of the vectors at index 2 of the previous and next
		// road points, with indices wrapped by Game.roadCNT, normalized in x and y.
		this.tmpRDIR.set(Game.instance.roadPoints[this.prevRPIdx % Game.roadCNT][2]).add(Game.instance.roadPoints[this.nextRPIdx % Game.roadCNT][2])
				.normalizeXY();

		// dot is built from M.mul on the x and y parts of the wanted heading and the road heading,
		// then compared against cosLimit.
		int dot = M.mul(this.vndir.x, this.tmpRDIR.x);
		dot += M.mul(this.vndir.y, this.tmpRDIR.y);

		// cos and sin of about 20 degrees: the heading is clamped to that angle off the road direction
		int cosLimit = 61583;
		if (cosLimit > dot) {

			this.maxSteering = true;
			int x, y;
			// The sign of the cross product picks the side, so the heading is rebuilt as the road
			// heading rotated by the limit angle toward the side it strayed to; steering is zeroed
			// while clamped.
			int cross = tmpRDIR.cross(this.vndir);

			if (cross >= 0) {
				x = M.mul(this.tmpRDIR.x, cosLimit) - M.mul(this.tmpRDIR.y, 22414);
				y = M.mul(this.tmpRDIR.x, 22414) + M.mul(this.tmpRDIR.y, cosLimit);
			} else {
				x = M.mul(this.tmpRDIR.x, cosLimit) - M.mul(this.tmpRDIR.y, -22414);
				y = M.mul(this.tmpRDIR.x, -22414) + M.mul(this.tmpRDIR.y, cosLimit);
			}

			this.vndir.set(x, y, 0);

			this.steerIdx = 0;
			this.steer = 0;
		} else {
			this.maxSteering = false;
		}

		// With bit 256 clear, the vertical part follows the road's z slope times ldy, which has
		// the same form as dot. With bit 256 set, vndir.z drops by WORLD_GRAVITY_Z on each call
		// instead.
		if (!has(256)) {
			int ldy = M.mul(this.vndir.x, this.tmpRDIR.x) - M.mul(this.vndir.y, -this.tmpRDIR.y);
			this.vndir.z = M.mul(this.tmpRDIR.z, ldy);
		} else {
			this.vndir.z -= Game.WORLD_GRAVITY_Z;
		}

		// During a crash or collision the heading jumps straight to vndir. Otherwise the old dir,
		// weighted by spINERTIA from processSpeed, is added to vndir, so turns take effect over
		// several calls.
		if (has(15)) {
			this.dir.set(this.vndir);

			this.steerIdx = 0;
			this.steer = 0;
		} else {
			this.dir.mul(this.spINERTIA).add(this.vndir);
		}

		this.dir.normalize();
		this.tmpRDIR.set(this.dir).mul(this.speed);

		// The extra downward step is four times WORLD_GRAVITY_Z while bit 256 or any crash bit is
		// set (mask 271 = 256 | 15), and once otherwise.
		this.pos.add(tmpRDIR).add(0, 0, has(271) ? -(Game.WORLD_GRAVITY_Z << 2) : -Game.WORLD_GRAVITY_Z);
	}

	@Override
	public void paint(WPoint[] tmpCoords) {

		// Screen anchor taken from scrPos x and z; every layer below is drawn at this point, with
		// later layers drawn over earlier ones.
		int camPos_x = Game.CAMX(this.scrPos.x);
		int camPos_y = Game.CAMY(this.scrPos.z);

		if (has(2048)) {
			switch (bonusDRole) {
			// The laser cone toward laserTarget is drawn before the car, so the car covers its
			// start; counterLC cycles through the roleDT colours.
			case 21:
				int colorsCount = Game.instance.roleDT[bonusDRole].length - 3;
				for (int i = 0; i < Game.instance.roleDT[bonusDRole][2]; i++) {
					this.counterLC = ++this.counterLC % colorsCount;
					int color = Game.instance.roleDT[bonusDRole][counterLC + 3];
					Game.g.setColor(color);
					int tcamPos_x = Game.CAMX(this.laserTarget.scrPos.x);
					int tcamPos_y = Game.CAMY(this.laserTarget.scrPos.z);
					int targetDist = M.abs(this.laserTarget.nearRPIdx - this.nearRPIdx);
					// The random jitter shrinks with distance: the source end is divided by
					// distIdx/2+1 and the target end by half the road index gap plus one.
					int sx = (Utils.randomBits(10) % LS_DELTA - LS_WIDTH) / (this.distIdx / 2 + 1);
					int sy = (Utils.randomBits(10) % LS_WIDTH - LS_WIDTH / 2) / (targetDist / 2 + 1);
					paintConeBeam(camPos_x, camPos_y - (LS_DY - this.distIdx), tcamPos_x, tcamPos_y - (LS_DY - targetDist), sx, sy);
				}
				break;
			}
		}

		if (!has(256)) {
			this.shadows.paint(camPos_x, camPos_y);
		}
		if (has(7)) {
			this.crashes.paint(camPos_x, camPos_y);
		} else {
			this.skins[this.distIdx].paint(camPos_x, camPos_y);
			this.vehicles.paint(camPos_x, camPos_y);
			if (has(4096)) {
				this.nitros.paint(camPos_x, camPos_y);
			} else if (speed > 0 && speed >= speeds[STEPS - 3] || (role == 1 && this.gasPush)) {
				this.smokes.paint(camPos_x, camPos_y);
			}
		}

		if (has(16384)) {
			switch (bonusDRole) {
			case 15:
			case 22:
				// The disaster object has its own world position, so its camera and screen
				// coordinates are computed here before it paints into tmpCoords.
				Game.instance.computeCamCoords(this.disaster.pos, this.disaster.camPos);
				Game.instance.computeScreenPos(this.disaster, tmpCoords);
				this.disaster.paint(tmpCoords);
				break;

			}
		}

		if (has(1024)) {
			this.bonus.paint(camPos_x, camPos_y);
		}
		if (has(2048)) {
			switch (bonusDRole) {
			// Beams run from the top of the screen (y 0) down to the car in three zigzag segments.
			// The first bend is at mdy, which is camPos_y/4 plus a random remainder modulo
			// camPos_y/2. The second bend is at mdy + revY, and the last segment ends at camPos_y.
			case 18:
				int colorsCount = Game.instance.roleDT[bonusDRole].length - 3;
				for (int i = 0; i < Game.instance.roleDT[bonusDRole][2]; i++) {
					int sx = (Utils.randomBits(10) % 40 - 20) / (this.distIdx / 2 + 1);
					int width = 30 / (1 + this.distIdx);

					this.counterLC = ++this.counterLC % colorsCount;
					int color = Game.instance.roleDT[bonusDRole][counterLC + 3];
					Game.g.setColor(color);

					int tx = (Utils.randomBits(10) % 100 - 50) / (this.distIdx / 2 + 1);
					int mdy = Utils.randomBits(10) % (camPos_y >> 1) + (camPos_y >> 2);

					int revY = camPos_y - mdy;
					revY = Utils.randomBits(10) % (revY >> 1) + (revY >> 2);

					int halfWidth = width >> 1;

					paintBeam(camPos_x + sx, 0, camPos_x + sx + tx, mdy, halfWidth);
					paintBeam(camPos_x + sx + tx, mdy, camPos_x + sx - tx, mdy + revY, halfWidth);
					paintBeam(camPos_x + sx - tx, mdy + revY, camPos_x + sx, camPos_y, halfWidth);

					// When the random value is a multiple of 3, the beam also gets a solid
					// vertical bar in the next colour.
					if (Utils.randomBits(10) % 3 == 0) {
						this.counterLC = ++counterLC % colorsCount;
						color = Game.instance.roleDT[bonusDRole][counterLC + 3];
						Game.g.setColor(color);
						Game.g.fillRect((camPos_x + sx) - halfWidth, 0, width, camPos_y);
					}
				}

				break;
			}
		}
	}

	public void processBoost() {
		// While boosting, each call drains boostSUBPPF, and the boost ends once the charge falls
		// below boostPcTo.
		if (has(4096)) {
			this.boostPct -= boostSUBPPF;
			if (this.boostPct < boostPcTo) {
				this.status &= ~0x1000;
			}

		} else {
			// Otherwise the charge refills only with fewer than three charges and no crash bit;
			// the check comes before the add, so the last add can carry boostPct past 19660800.
			if (this.boostCnt < BOOST_COUNT && !has(15)) {
				if (this.boostPct < 19660800) {
					this.boostPct += boostADDPF;
				}
			}
		}
		this.boostCnt = 0;
		// boostCnt counts the whole charges held, from 0 to 3, also while a boost drains them.
		for (int i = 1; i <= BOOST_COUNT; i++) {
			if (this.boostPct >= i * 6553600) {
				this.boostCnt++;
			}
		}
	}

	public final void processOpponentCollision() {
		// Counts down collisionFrames only while a crash bit is set, then clears all four bits
		// together.
		if (has(15) && --this.collisionFrames <= 0) {
			this.status &= ~0xf;
		}
	}

	public final void processPlayerCollision() {
		// Same countdown as processOpponentCollision.
		if (has(15) && --this.collisionFrames <= 0) {
			this.status &= ~0xf;
		}
	}

	public final void processSpeed() {

		// Falls back to the top step when speed is above every limit. With speedSkill 0, a speed
		// of 200000 stops at index 1, the first limit not below it (229376).
		this.spIDX = STEPS - 1;
		for (int i = 0; i < STEPS; i++) {
			if (this.speed <= speeds[i]) {
				spIDX = i;
				break;
			}
		}

		// A timed topSpeed set by useBoost (0x10) or impactCommon (0x20) reverts to speeds[STEPS -
		// 2] when speedKeepFrames runs out, and both bits clear.
		if (has(48)) {
			if (--this.speedKeepFrames <= 0) {
				topSpeed = speeds[STEPS - 2];
				status &= ~0x30;

			}
		}

		this.spACCEL = accels[spIDX];

		this.spINERTIA = INERTIAS[spIDX];
	}

	public final void setSprites() {
		this.skins = new Sprite[shrinksCOUNT];
		for (int i = 0; i < shrinksCOUNT; i++) {
			// Skin ids sit in skinsSPR in blocks of shrinksCOUNT per racer id: id 2 with
			// shrinksCOUNT 3 uses entries 6, 7 and 8. Each new Sprite is paired with a
			// Sprite.acquire that cleanSprites releases.
			byte sid = skinsSPR[this.id * shrinksCOUNT + i];
			this.skins[i] = new Sprite(sid);
			Debug.log(1, "sid = " + sid);
			Sprite.acquire(sid);
		}
		this.shadows = new Sprite(shadowsSPR);
		Sprite.acquire(shadowsSPR);
		this.vehicles = new Sprite(vehiclesSprId);
		Sprite.acquire(vehiclesSprId);
		this.crashes = new Sprite(crashesSprId);
		Sprite.acquire(crashesSprId);
		this.nitros = new Sprite(nitrosSprId);
		Sprite.acquire(nitrosSprId);
		this.smokes = new Sprite(smokesSprId);
		Sprite.acquire(smokesSprId);
	}

	/**
	 * Only the shadow, the vehicle and the skin for the current distIdx change; the crash, nitro
	 * and smoke sprites keep their visibility.
	 */
	public final void setVisible(boolean isVisible) {
		this.shadows.visible = isVisible;
		this.vehicles.visible = isVisible;
		this.skins[distIdx].visible = isVisible;
	}

	@Override
	public void updateDistanceAnim(int distFromPlayer) {
		boolean mirrored = this.facingLeft;
		int orient = (mirrored) ? 1 : 0;
		int dirIdx = 0;

		// Frames are read before any path changes, so each updatePath call receives the frame its
		// sprite was on.
		int crashFrame = this.crashes.getFrame();
		int vehiclesFrame = this.vehicles.getFrame();
		int smokesFrame = this.smokes.getFrame();
		int nitrosFrame = this.nitros.getFrame();
		int bonusFrame = (this.has(1024)) ? bonus.getFrame() : 0;

		// Past every limit, distIdx stays at roadDIST.length. dirIdx adds rcrPATHS for each nearer
		// band, so with limits {a, b} and a distance between them, distIdx is 1 and dirIdx is
		// rcrPATHS[0].
		this.distIdx = Game.roadDIST.length;

		for (int i = 0; i < Game.roadDIST.length; i++) {
			if (distFromPlayer < Game.roadDIST[i]) {
				this.distIdx = i;
				break;
			}
			dirIdx += rcrPATHS[i];
		}

		int cosIdx = 0;
		// cosIdx counts the leading entries of this band's row that camAngleCos is below, and the
		// final path is dirIdx + cosIdx.
		for (int i = 0; i < rcrCOSANGLES[this.distIdx].length && camAngleCos < rcrCOSANGLES[this.distIdx][i]; i++) {

			cosIdx++;
		}

		// A crashed racer moves only its crash sprite, along the band's path.
		if (has(7)) {
			this.updatePath(this.crashes, this.distIdx, crashFrame);
		} else {


			this.nitros.directOrientation = (byte) orient;
			this.smokes.directOrientation = (byte) orient;
			this.shadows.directOrientation = (byte) orient;
			this.skins[this.distIdx].directOrientation = (byte) orient;
			this.vehicles.directOrientation = (byte) orient;

			// Skins already have one sprite per band, so only cosIdx picks their path.
			this.skins[this.distIdx].playPath(cosIdx);
			this.skins[this.distIdx].update();

			if (this.steerIdx != 0) {
				this.vehicles.maskIndex = MASK_TURN;
			} else {
				this.vehicles.maskIndex = MASK_STRAIGHT;
			}

			this.updatePath(this.vehicles, dirIdx + cosIdx, vehiclesFrame);
			if (!wheelMove) {
				this.vehicles.setVariant(dirIdx + cosIdx, 0);

			}
			if (has(4096)) {
				this.updatePath(this.nitros, dirIdx + cosIdx, nitrosFrame);
			} else {
				this.updatePath(this.smokes, dirIdx + cosIdx, smokesFrame);
			}

		}
		if (has(1024)) {
			// With noAngleBonus set, the bonus ignores the camera angle and uses only the band
			// index.
			if (this.noAngleBonus) {

				this.updatePath(this.bonus, this.distIdx, bonusFrame);
			} else {
				this.updatePath(this.bonus, dirIdx + cosIdx, bonusFrame);
			}
		}
		this.shadows.playPath(dirIdx + cosIdx);
		this.shadows.update();
	}

	public void useBoost() {
		// Spends one charge: the boost runs until boostPct drains below boostPcTo, while 0x10
		// holds the raised topSpeed for boostFrames calls of processSpeed.
		this.boostPcTo = this.boostPct - 6553600;
		this.status |= 0x1010;
		this.topSpeed = M.pct(speeds[STEPS - 2], boostSpeedPct);
		// A result above the step 3 default of 262144 is replaced by the top default of 366940.
		if (this.topSpeed > SPEEDS_DEFAULTS[STEPS - 2])
			this.topSpeed = SPEEDS_DEFAULTS[STEPS - 1];
		this.speedKeepFrames = boostFrames;
	}

	public final int versus(Racer opp) {
		// Positive when this racer has the larger prevRPIdx, or on equal indices the larger
		// distPX; zero only when both values match.
		return prevRPIdx - opp.prevRPIdx != 0 ? prevRPIdx - opp.prevRPIdx : distPX - opp.distPX;
	}

}
