/*
 * Game-wide constants: text block ids, state and quit codes, slot indices for per-object variable
 * arrays, role types, track attribute indices with their bit masks, and reward types.
 */
package com.cylazo.mm.jskdc;

public interface GameConstants {
	static final public int ST_FLYING = 0;
	static final public int ST_TICKING = 1;
	/**
	 * Matches the RT_ role values, which run from RT_UNSET 0 to RT_FIREBALL 23.
	 */
	static final public byte ROLES_COUNT = 24;	
	/**
	 * Equals the number of BLOCK_ ids, which run from 0 to 19.
	 */
	static final public int BLOCK_CNT = 20;
	static final public int QUIT_RACED = 1;
	static final public int QUIT_EXIT = 2;
	
	static final public int BLOCK_COMMON = 0;
	static final public int BLOCK_RACER_NAMES = 1;
	static final public int BLOCK_MISSION_NAMES = 2;
	static final public int BLOCK_MISSION_DESCRIPTIONS = 3;
	static final public int BLOCK_REWARDS = 4;
	static final public int BLOCK_TRACK_NAMES = 5;
	static final public int BLOCK_TRACK_NAMES2 = 6;
	static final public int BLOCK_RESULTS_STATS = 7;
	static final public int BLOCK_TRIVIA_BIGTM = 8;
	static final public int BLOCK_TRIVIA_SPACE = 9;
	static final public int BLOCK_TRIVIA_FANTASY = 10;
	static final public int BLOCK_TRIVIA_PIRATES = 11;
	static final public int BLOCK_INGAME = 12;
	static final public int BLOCK_ACHIEVEMENTS_NAMES = 13;
	static final public int BLOCK_ACHIEVEMENTS_DESCRIPTIONS = 14;
	static final public int BLOCK_HELP = 15;
	static final public int BLOCK_HELP_TOUCHSCREENS = 16;
	static final public int BLOCK_TUTORIALS = 17;
	static final public int BLOCK_ABOUT = 18;
	static final public int BLOCK_DEMO = 19;
	
    static final int VISIBLE_INIT_CNT = 64;
    static final int COLLIDE_INIT_CNT = 30;
    
    /**
     * Slot indices into a per-object variable array.
     */
    static final int VAR_DATAID = 0;
    static final int VAR_POSX = 1;
    static final int VAR_POSY = 2;
    static final int VAR_POSZ = 3;
    static final int VAR_ROLE = 4;
    static final int VAR_SCALE = 5;
    static final int VAR_COLOR_VID = 6;
    static final int VAR_TEXTURE_VID = 7;
    static final int VAR_SINA = 8;
    static final int VAR_COSA = 9;
    static final int VAR_SINB = 10;
    static final int VAR_COSB = 11;
    static final int VAR_SING = 12;
    static final int VAR_COSG = 13;
    /**
     * The first entry, 14, equals the number of VAR_ slots, VAR_DATAID 0 through VAR_COSG 13.
     */
    static final byte[] VAR_CNT = { 14, 8, 5 };

	/**
	 * The range 15..23 coincides with RT_FREEZE through RT_FIREBALL.
	 */
	static final public byte USED_BONUS_LAST = 23;
	static final public byte USED_BONUS_FIRST = 15;
    
    static final byte RT_UNSET   =  0;
    static final byte RT_PLAYER  =  1;
    static final byte RT_OPPONENT=  2;
    static final byte RT_BONUS   =  3;
    
    static final byte RT_JI		 =  4;
    static final byte RT_JR		 =  5;
    static final byte RT_SR      =  6;
    static final byte RT_OBST    =  7;
    static final byte RT_AC      =  8;
    static final byte RT_UK	 	 =  9;
    static final byte RT_EU      = 10;
    static final byte RT_US      = 11;
    static final byte RT_MICKEY  = 12;
    static final byte RT_UFO     = 13;
    static final byte RT_HIT     = 14;
    static final byte RT_FREEZE  = 15;
    static final byte RT_DYNA    = 16;
    static final byte RT_RAGE	 = 17;
    static final byte RT_LIGHTNING  = 18;
    static final byte RT_SABRE		= 19;
    static final byte RT_AURA		= 20;
    static final byte RT_LASER		= 21;
    static final byte RT_ASTEROID	= 22;
    static final byte RT_FIREBALL	= 23;
  
    /**
     * Eight entries taken from the four trivia blocks, each block appearing twice.
     */
    static final int[] TRIVIA = { BLOCK_TRIVIA_FANTASY, BLOCK_TRIVIA_BIGTM, BLOCK_TRIVIA_SPACE, BLOCK_TRIVIA_PIRATES, BLOCK_TRIVIA_FANTASY, BLOCK_TRIVIA_SPACE, BLOCK_TRIVIA_BIGTM, BLOCK_TRIVIA_PIRATES };
    

    static final byte ITA_CHASM = 0;
    static final byte ITA_STRIPES = 1;
    static final byte ITA_STRIPESL = 2;
    static final byte ITA_STRIPESR = 3;

    static final byte ITA_EDGES = 4;
    static final byte ITA_EDGEL = 5;
    static final byte ITA_EDGER = 6;

    static final byte ITA_SLOPES = 7;
    static final byte ITA_SLOPEL = 8;
    static final byte ITA_SLOPER = 9;
    
    static final byte ITA_STOPPER = 10;
    
    static final byte ITA_BKG = 11;

    static final byte ITA_CAMFD = 12;
    
    /**
     * Each mask bit is 1 shifted by the matching ITA_ index: chasm bit 0, stripes bits 1-3, edges
     * bits 4-6, slopes bits 7-9. The LR masks leave out the first bit of each group of three.
     */
    static final int ITMASK_CHASM = 1;
    
    static final int ITMASK_STRIPES = 2 + 4 + 8;
    static final int ITMASK_STRIPESLR = 4 + 8;
    
    static final int ITMASK_EDGES = 16 + 32 + 64;
    static final int ITMASK_EDGESLR = 32 + 64;
    
    static final int ITMASK_SLOPES = 128 + 256 + 512;
    static final int ITMASK_SLOPESLR = 256 + 512;

    /**
     * Reward type codes, 0 to 3.
     */
    static final byte REW_CHAR_UNLOCK = 0x00;
    static final byte REW_TRACK_UNLOCK = 0x01;
    static final byte REW_ACHIEVEMENT = 0x02;
    static final byte REW_GAMEWON = 0x03;
    
}
