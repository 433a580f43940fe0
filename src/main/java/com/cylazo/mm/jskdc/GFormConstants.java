/*
 * Bit flags stored in GForm.formId and read there with &, plus small state codes for main-menu and
 * map buttons.
 */
package com.cylazo.mm.jskdc;

public interface GFormConstants {

	static public final int MMB_UNSEL = 0;
	static public final int MMB_SEL = 1;
	
	/**
	 * Bit 0 marks the active variants and bit 1 the selected ones, so ACT_SEL is 3 = ACT |
	 * UNA_SEL.
	 */
	static public final int MAPB_UNA = 0;
	static public final int MAPB_UNA_SEL = 2;
	static public final int MAPB_ACT = 1;
	static public final int MAPB_ACT_SEL = 3;	

	/**
	 * Each value from FORM_LOGO to FORM_UNUSED_FLAG2 is a distinct power of two (1 up to 0x10000),
	 * so a formId may combine any of them with | without collisions.
	 */
	static public final int FORM_LOGO = 1;
	static public final int FORM_SLOT = 2;
	static public final int FORM_LOAD_LEVEL = 4;
	static public final int FORM_TEXT = 8;
	static public final int FORM_DIALOG = 16;
	static public final int FORM_MENU = 32;
	static public final int FORM_SYNCHRONIZED_PAINT = 64;
	static public final int FORM_NO_MENU_SPRITE = 128;
	static public final int FORM_NO_CYCLIC_SCROLL = 256;
	static public final int FORM_PAINT_EVERYTHING = 512;
	static public final int FORM_NO_SPLASH = 1024;
	static public final int FORM_LANGUAGE_SELECTION = 0x800;
	static public final int FORM_SOUND_ENABLE = 0x1000;
	static public final int FORM_NO_ITEM_LABELS = 0x2000;
	static public final int FORM_UNUSED_FLAG0 = 0x4000;
	static public final int FORM_UNUSED_FLAG1 = 0x8000;
	static public final int FORM_UNUSED_FLAG2 = 0x10000;	
}
