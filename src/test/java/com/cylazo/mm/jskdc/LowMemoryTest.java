/*
 * Launches the app on a phone that reports 300 total memory, then checks that only an alert dialog
 * shows, with no MIDlet created and the negative button hidden. It also checks that the positive
 * button ends the app, which Start.exited records.
 */
package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: a phone with 300 MB or less gets the exit-only dialog instead of the game. */
@Config(shadows = LowMemoryTest.ShadowSmallPhone.class)
public class LowMemoryTest extends AppTest {

	/** A phone whose /proc/meminfo says 300 MB. */
	@Implements(MeteoroidActivity.class)
	public static class ShadowSmallPhone extends ShadowActivity {
		/**
		 * Robolectric runs this in place of MeteoroidActivity.getTotalMemory, so every launch in
		 * this class sees 300.
		 */
		@Implementation
		public long getTotalMemory() {
			return 300;
		}
	}

	@Test
	public void aSmallPhoneGetsOnlyTheExitDialog() {
		Start.launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(PlatformMIDlet.instance);
		// With the negative button gone, the positive exit button is the only way out.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals(Start.controller.get().getString(R.string.exit_ok),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertFalse(Start.exited);
		Start.play("dialog 1");
		assertTrue(Start.exited);
	}
}
