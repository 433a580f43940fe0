/*
 * Drives the computer racers through a road-status state machine and keeps the shared counters
 * that machine uses. `init` places each racer on the grid and sets its aim point and bound radius.
 * `reset` clears the overtake counters, and `start` sets full top speed and puts non-player racers
 * into `RST_STARTING`. `update`, run for the racer held in `Game.racer`, does nothing while a
 * speed change is flagged, changes the drive side once per collision, and otherwise steps that
 * racer's `PRM_ROAD_STATUS`. Each step works from distance to the player, race position,
 * difficulty and frames spent in the status, and sets top speed, boost, bonus or keep-distance.
 * `overtakes`, `overtakes2to1`, `dice` and `zmenaSmeruPriKolizi` are static, so every racer shares
 * them.
 */
package com.cylazo.mm.jskdc;

/**
 * Road-status state machine for the racers.
 */
public class Logic {
	/**
	 * `ACT_` codes are actions passed to `Game.set` with extra arguments: keep-distance takes a
	 * fixed-point distance plus an int, and init-position takes two fixed-point coordinates.
	 */
	public static final int ACT_KEEP_DISTANCE = 100;
	public static final int ACT_INIT_POSITION = 110;
	/**
	 * `PRM_` codes are keys for `Game.get`/`Game.set`. `PRM_BOOST` and `PRM_BONUS` are set with no
	 * value, and `PRM_STATUS_RACERS` is read with a road status as its second argument.
	 */
	public static final int PRM_ROAD_STATUS = 1;
	public static final int PRM_PLAYER_SPEED_PCT = 2;
	public static final int PRM_TOPSPEED_PCT = 3;
	public static final int PRM_DIST_TO_PLAYER = 4;
	public static final int PRM_LEVEL = 5;
	public static final int PRM_AIM_POINT = 6;
	public static final int PRM_STATUS_RACERS = 7;
	public static final int PRM_STATUS_FRAMES = 8;
	public static final int PRM_ROAD_STATUS_PREV = 9;
	public static final int PRM_DRIVE_SIDE = 10;
	public static final int PRM_BOUND_R = 11;
	public static final int PRM_BOOST = 12;
	public static final int PRM_RACE_POS = 13;
	public static final int PRM_BONUS = 14;
	/**
	 * 15 is the union 1|2|4|8 of the four `ST_COL_` bits, so `has(STM_COLLISION)` is true for any
	 * collision flag.
	 */
	public static final int STM_COLLISION = 15;
	public static final int STM_SPEEDCHANGE = 48; // ST_SLOWDOWN | ST_SPEEDUP
        /**
         * 7 covers the fence, racer and hit bits but leaves out `ST_COL_NOROTATE`.
         */
        public static final int STM_COL_ROTATION = 7;
	/**
	 * Road statuses stored in `PRM_ROAD_STATUS` and dispatched on in `update`.
	 */
	public static final int RST_UNSET = 0;
	public static final int RST_STARTING = 1;
	public static final int RST_BEHIND = 2;
	public static final int RST_AHEAD = 3;
	public static final int RST_FIRST_POS = 4;
	public static final int RST_BUZZ_OFF = 5;
	public static final int RST_SPEEDING = 6;
	public static final int RST_BREAKING = 7;
	public static final int RST_FAR_AHEAD = 8;
	public static final int RST_AHEAD_OFF = 9;
	public static final int RST_BEHIND_OFF = 10;
	/**
	 * Compared against `Game.difficulty` in `update`.
	 */
	public static final byte DIF_HARD = 2;
	public static final byte DIF_MEDIUM = 1;
	public static final byte DIF_NORMAL = 0;
	/**
	 * Per-racer count of hard-difficulty overtake rolls, indexed by `Game.racer.id` and capped at
	 * 15. It is allocated only by `reset`, so `reset` must run before `update` reaches a
	 * hard-difficulty branch.
	 */
	public static int overtakes2to1[];
	/**
	 * One count shared by all racers: normal difficulty grants one free second-place boost and
	 * medium grants two; after that, boosts depend on the player's state.
	 */
	public static int overtakes;
	
	public static final int CH_COWGIRL = 0;
	public static final int CH_PIRATE  = 1;
	public static final int CH_FAIRY   = 2;
	public static final int CH_SPACEMAN = 3;
	public static final int CH_VAMP = 4;
	public static final int CH_YETTI = 5;
	
	public static final int DEFAULT_STRENGTH = 3;
	public static final int DEFAULT_BLINK_FRAMES = 1;
	
	public static final int ST_COL_FENCE   = 1 << 0;
	public static final int ST_COL_RACER 	= 1 << 1;
	public static final int ST_COL_HIT 	= 1 << 2;
	public static final int ST_COL_NOROTATE = 1 << 3;
	public static final int ST_SPEEDUP = 1 << 4;
	public static final int ST_SLOWDOWN = 1 << 5;
	
	public static final int ST_LASTPOINT = 1 << 6;
	public static final int ST_FIRSTPOINT = 1 << 7;
	public static final int ST_INVINCIBLE = 1 << 9;
	public static final int ST_JUMPING = 1 << 8;
	public static final int ST_BONUS = 1 << 10;
	public static final int ST_BONUS_DELAYED = 1 << 11;
	public static final int ST_BOOSTING = 1 << 12;
	public static final int ST_DISASTER = 1 << 14;
        public static final int ST_SIDE_CHANGE = 1 << 13;
        /**
         * Per-racer latch indexed by `Game.racer.id`. It is set when the drive side changes on a
         * collision and cleared on the first update without one, so each collision changes the
         * side once.
         */
        private static boolean[] zmenaSmeruPriKolizi = new boolean[8];

	/**
	 * Last 1–6 roll from `Utils.randomInterval`, overwritten by whichever racer rolls next.
	 */
	public static int dice;

	public static final void init(int racerIndex) {
		if (Game.player == Game.racer) {
			Game.set(PRM_AIM_POINT, 4);
			Game.set(ACT_INIT_POSITION, M.fp(4), M.fp(3));
			Game.set(PRM_BOUND_R, M.fp(1));
		} else {
			// `randomBits(10) % 3 + 2` yields 2, 3 or 4 for a non-negative random value.
			Game.set(PRM_AIM_POINT, Utils.randomBits(10) % 3 + 2);
			Game.set(PRM_ROAD_STATUS, RST_UNSET);
			Game.set(PRM_BOUND_R, M.fp(1) / 2);
			if (racerIndex % 2 == 1) {
				// Grid slot x = 4·index + 13 in fixed point; odd indices start at y = −3 and drive
				// side −50, even at y = 3 and +50. Example: index 3 gives x = 25, y = −3.
				Game.set(ACT_INIT_POSITION, M.fp(racerIndex * 4 + 13), M.fp(-3));
				Game.set(PRM_DRIVE_SIDE, -50);
			} else {
				Game.set(ACT_INIT_POSITION, M.fp(racerIndex * 4 + 13), M.fp(3));
				Game.set(PRM_DRIVE_SIDE, 50);
			}
		}

	}

	public static final void reset() {
		overtakes2to1 = new int[6]; 
		overtakes = 0;
	}

	/**
	 * Only computer racers get `RST_STARTING`; the player's road status is left as it was.
	 */
	public static final void start() {
		Game.set(PRM_TOPSPEED_PCT, 100);
		if (Game.racer != Game.player) {
			Game.set(PRM_ROAD_STATUS, RST_STARTING);
		}

	}

	/**
	 * Speed-change flags are checked before collision flags, so a racer that is changing speed and
	 * colliding makes no side change in that frame.
	 */
	public static final void update() {
		if (Game.racer.has(STM_SPEEDCHANGE)) {
			// no decisions while the speed is changing
		} else if (Game.racer.has(STM_COLLISION)) {
			if (!zmenaSmeruPriKolizi[Game.racer.id]) {
                            zmenaSmeruPriKolizi[Game.racer.id] = true;
                                // `smer` is 0 or 1 for a non-negative random value.
                                int smer = Utils.randomBits(10) % 2;
				int side = Game.get(PRM_DRIVE_SIDE);
                                // A non-zero side is either mirrored or centred, e.g. 50 becomes
                                // −50 when `smer` is 1 or 0 when `smer` is 0. A centred racer
                                // moves to −30 or 30.
                                if (side > 0 || side < 0) {
                                    if (smer > 0) {
                                        Game.set(PRM_DRIVE_SIDE, -side);
                                    } else {
                                        Game.set(PRM_DRIVE_SIDE, 0);
                                    }
                                } else if (smer > 0) {
                                    Game.set(PRM_DRIVE_SIDE, -30);
                                } else {
                                    Game.set(PRM_DRIVE_SIDE, 30);
                                }
                        }
		} else {
                    // Clearing the latch lets the next collision change the side again.
                    zmenaSmeruPriKolizi[Game.racer.id] = false;
			switch (Game.get(PRM_ROAD_STATUS)) {
			case RST_UNSET:
			default:
				break;
			case RST_STARTING:
				// Racers in 5th or 6th are held at 96% and stay in `RST_STARTING` until their
				// position changes; every other position switches to `RST_BUZZ_OFF`.
				switch (Game.get(PRM_RACE_POS)) {
				case 5:
				case 6:
					Game.set(PRM_TOPSPEED_PCT, 96);
					break;
				default:
					Game.set(PRM_ROAD_STATUS, RST_BUZZ_OFF);
				}

				return;
			case RST_BEHIND:
				// A negative distance keeps `RST_BEHIND`; zero or positive switches to
				// `RST_AHEAD`.
				if (Game.get(PRM_DIST_TO_PLAYER) < 0) {
					switch (Game.get(PRM_RACE_POS)) {
					case 2:
						switch(Game.difficulty) {
							case DIF_NORMAL:
								// While the shared count is below 1, boost unconditionally.
								// Afterwards, boost only if the player is colliding or under 50%
								// speed; otherwise back off.
								if (overtakes < 1) {
									overtakes++;
									Game.set(PRM_BOOST);
								} else {
									if (Game.player.has(STM_COLLISION) || Game.get(PRM_PLAYER_SPEED_PCT) < 50) {
										Game.set(PRM_BOOST);
									} else {
										Game.set(PRM_ROAD_STATUS, RST_BEHIND_OFF);
									}
								}
								return;
							case DIF_MEDIUM:
								if (overtakes < 2) {
									overtakes++;
									Game.set(PRM_BOOST);
								} else {
									if (Game.player.has(STM_COLLISION) || Game.get(PRM_PLAYER_SPEED_PCT) < 75) {
										Game.set(PRM_BOOST);
									} else {
										Game.set(PRM_ROAD_STATUS, RST_BEHIND_OFF);
									}
								}
								return;
							case DIF_HARD:
								// Up to 15 rolls per racer: 1–2 boost, 3–4 back off, 5–6 bonus and
								// back off. After 15, boost only if the player is colliding or
								// under 99% speed.
								if (overtakes2to1[Game.racer.id] < 15) {
									overtakes2to1[Game.racer.id]++;
									dice = Utils.randomInterval(1, 6);
									switch (dice) {
										case 1:
										case 2:
											Game.set(PRM_BOOST);
											break;
										case 3:
										case 4:
											Game.set(PRM_ROAD_STATUS, RST_BEHIND_OFF);
											break;
										case 5:
										case 6:
											Game.set(PRM_BONUS);
											Game.set(PRM_ROAD_STATUS, RST_BEHIND_OFF);
											break;
									}
								} else {
									if (Game.player.has(STM_COLLISION) || Game.get(PRM_PLAYER_SPEED_PCT) < 99) {
										Game.set(PRM_BOOST);
									} else {
										Game.set(PRM_ROAD_STATUS, RST_BEHIND_OFF);
									}								
								}
								return;
						}
						// Reached only for a difficulty outside the three cases; control then
						// falls to the return below.
						break;
					default:
						if (Game.get(PRM_DIST_TO_PLAYER) > 0) {
							Game.set(PRM_ROAD_STATUS, RST_AHEAD);
						} else {
							// Every frame here requests keep-distance at −10 in fixed point, then
							// backs off after a difficulty-dependent number of status frames: over
							// 42 on normal, 84 on medium, 28 on hard.
							Game.set(ACT_KEEP_DISTANCE, M.fp(-10), 15);
							switch (Game.difficulty) {
							case DIF_NORMAL:
								if (Game.get(PRM_STATUS_FRAMES) > 42) {
									Game.set(PRM_ROAD_STATUS, RST_BEHIND_OFF);
								}
								break;
							case DIF_MEDIUM:
								if (Game.get(PRM_STATUS_FRAMES) > 84) {
									// A roll of 3 grants a bonus and keeps `RST_BEHIND`; since the
									// frame count stays above 84, a new roll follows on the next
									// update.
									dice = Utils.randomInterval(1, 6);
									if (dice == 3) {
										Game.set(PRM_BONUS);
									} else {
										Game.set(PRM_ROAD_STATUS, RST_BEHIND_OFF);
									}
								}
								break;
							case DIF_HARD:
								if (Game.get(PRM_STATUS_FRAMES) > 28) {
									// 1 boosts, 2–4 back off, 5–6 bonus and back off. Once the
									// racer's count reaches 15, it always backs off.
									if (overtakes2to1[Game.racer.id] < 15) {
										overtakes2to1[Game.racer.id]++;
										dice = Utils.randomInterval(1, 6);
										switch (dice) {
											case 1:
												Game.set(PRM_BOOST);
												break;
											case 2:
											case 3:
											case 4:
												Game.set(PRM_ROAD_STATUS, RST_BEHIND_OFF);
												break;
											case 5:
											case 6:
												Game.set(PRM_BONUS);
												Game.set(PRM_ROAD_STATUS, RST_BEHIND_OFF);
												break;
										}
									} else {
										Game.set(PRM_ROAD_STATUS, RST_BEHIND_OFF);
									}
								}
								break;
							}
						}
					}
				} else {
					Game.set(PRM_ROAD_STATUS, RST_AHEAD);
				}

				return;
			case RST_AHEAD:
				// Resets the half bound radius, replacing the quarter radius that `RST_FAR_AHEAD`
				// sets.
				Game.set(PRM_BOUND_R, M.fp(1) / 2);
				if (Game.get(PRM_DIST_TO_PLAYER) < 0) {
					Game.set(PRM_ROAD_STATUS, RST_BEHIND);
				} else {
					switch (Game.difficulty) {
					case DIF_NORMAL:
						// More than 20 units ahead throttles to 60%; closer, full speed, and the
						// racer switches to speeding if the player collided or is under 50%.
						if (Game.get(PRM_DIST_TO_PLAYER) > M.fp(20)) {
							Game.set(PRM_TOPSPEED_PCT, 60);
						} else {
							Game.set(PRM_TOPSPEED_PCT, 100);
							if (Game.player.has(STM_COLLISION) || Game.get(PRM_PLAYER_SPEED_PCT) < 50) {
								Game.set(PRM_ROAD_STATUS, RST_SPEEDING);
							}
						}
						break;
					case DIF_MEDIUM:
						if (Game.get(PRM_DIST_TO_PLAYER) > M.fp(30)) {
							Game.set(PRM_TOPSPEED_PCT, 70);
						} else {
							Game.set(PRM_TOPSPEED_PCT, 100);
							if (Game.player.has(STM_COLLISION) || Game.get(PRM_PLAYER_SPEED_PCT) < 75) {
								Game.set(PRM_ROAD_STATUS, RST_SPEEDING);
							}
						}
						break;
					case DIF_HARD:
						// The hard-difficulty leader runs 110% within 10 units, else 100%. By
						// precedence, the break fires when (not colliding and player at 99%+) or
						// frames ≥ 42, so 120% applies only when the player is colliding or under
						// 99% and fewer than 42 frames have passed.
						switch (Game.get(PRM_RACE_POS)) {
						case 1:
							if (Game.get(PRM_DIST_TO_PLAYER) < M.fp(10)) {
								Game.set(PRM_TOPSPEED_PCT, 110);
							} else {
								Game.set(PRM_TOPSPEED_PCT, 100);
							}
							if (!Game.player.has(STM_COLLISION) && Game.get(PRM_PLAYER_SPEED_PCT) >= 99 || Game.get(PRM_STATUS_FRAMES) >= 42) {
								break;
							}
							Game.set(PRM_TOPSPEED_PCT, 120);
							break;
						default:
							// Other hard-difficulty positions follow the medium pattern with an
							// 80% cap beyond 30 units and a 99% player-speed threshold.
							if (Game.get(PRM_DIST_TO_PLAYER) > M.fp(30)) {
								Game.set(PRM_TOPSPEED_PCT, 80);
							} else {
								Game.set(PRM_TOPSPEED_PCT, 100);
								if (Game.player.has(STM_COLLISION) || Game.get(PRM_PLAYER_SPEED_PCT) < 99) {
									Game.set(PRM_ROAD_STATUS, RST_SPEEDING);
								}
							}						
						}
					}
				}

				return;
			case RST_BUZZ_OFF:
				// Boost and 140% are reapplied every frame; `update` has no exit from this status.
				Game.set(PRM_BOOST);
				Game.set(PRM_TOPSPEED_PCT, 140);
				return;
			case RST_SPEEDING:
				// Holds 120% for 56 status frames, then returns to `RST_AHEAD`.
				if (Game.get(PRM_STATUS_FRAMES) < 56) {
					Game.set(PRM_TOPSPEED_PCT, 120);
				} else {
					Game.set(PRM_ROAD_STATUS, RST_AHEAD);
				}

				return;
			case RST_BREAKING:
				// When no racer is in `RST_AHEAD`, this racer slows to 85% and rejoins `RST_AHEAD`
				// once within 30 units; otherwise it runs at 100%.
				if (Game.get(PRM_STATUS_RACERS, RST_AHEAD) == 0) {
					Game.set(PRM_TOPSPEED_PCT, 85);
					if (Game.get(PRM_DIST_TO_PLAYER) <= M.fp(30)) {
						Game.set(PRM_ROAD_STATUS, RST_AHEAD);
					}
				} else {
					Game.set(PRM_TOPSPEED_PCT, 100);
				}

				return;
			case RST_FAR_AHEAD:
				// Quarter bound radius and keep distance +110 units until get(PRM_STATUS_RACERS, RST_BREAKING) is zero.
				Game.set(PRM_BOUND_R, M.fp(1) / 4);
				Game.set(ACT_KEEP_DISTANCE, M.fp(110), 20);
				// The switch to `RST_BREAKING` happens only when the count of racers in that
				// status reads zero.
				if (Game.get(PRM_STATUS_RACERS, RST_BREAKING) == 0) {
					Game.set(PRM_ROAD_STATUS, RST_BREAKING);
				}

				return;
			case RST_AHEAD_OFF:
				// When the player is above 20% speed, the racer moves to `RST_FAR_AHEAD`, but only
				// if no racer holds that status; at 20% or less, `RST_AHEAD_OFF` is set again.
				if (Game.get(PRM_PLAYER_SPEED_PCT) > 20) {
					if (Game.get(PRM_STATUS_RACERS, RST_FAR_AHEAD) == 0) {
						Game.set(PRM_ROAD_STATUS, RST_FAR_AHEAD);
					}
				} else {
					Game.set(PRM_ROAD_STATUS, RST_AHEAD_OFF);
				}

				return;
			case RST_BEHIND_OFF:
				// After 42 status frames, return to RST_BEHIND once get(PRM_STATUS_RACERS, RST_BEHIND) is zero.
				if (Game.get(PRM_STATUS_FRAMES) > 42) {
					if (Game.get(PRM_STATUS_RACERS, RST_BEHIND) == 0) {
						Game.set(PRM_ROAD_STATUS, RST_BEHIND);
					}
				} else {
					Game.set(PRM_ROAD_STATUS, RST_BEHIND_OFF);
				}
			}
		}
	}
}
