package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * FromQY.parseTxt, the wrapping of every text the game shows, on its own (no launch):
 * the width, the break character, a word longer than a line, empty text; and the paragraphs that
 * Main.splitText and GForm.addMultiText hand it.
 */
public class ParseTxtTest extends AppTest {

	@Test
	public void parseTxtWrapsToTheWidthAndBreaksAtTheBreakCharacter() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int wide = 1000;

		// the width: a Latin line breaks at its last space, a Chinese one between characters
		assertArrayEquals(new String[] { "aaa bbb", "ccc" },
				FromQY.parseTxt("aaa bbb ccc", font.stringWidth("aaa bbb"), font, '\n'));
		assertArrayEquals(new String[] { "一二三", "四五六" },
				FromQY.parseTxt("一二三四五六", font.stringWidth("一二三"), font, '\n'));

		// the break character: a real newline, '\' + br, br alone unless it is a letter or digit;
		// a break at the end adds no line
		assertArrayEquals(new String[] { "one", "two" }, FromQY.parseTxt("one\ntwo", wide, font, '\n'));
		assertArrayEquals(new String[] { "nine", "ten" }, FromQY.parseTxt("nine\\nten", wide, font, 'n'));
		assertArrayEquals(new String[] { "a", "b" }, FromQY.parseTxt("a|b|", wide, font, '|'));

		// a word longer than the line is cut between characters, nothing lost
		String word = "abcdefghijklmnop";
		int width = font.stringWidth("abcde");
		String[] cut = FromQY.parseTxt(word, width, font, '\n');
		assertTrue(cut.length >= 3);
		assertEquals(word, String.join("", cut));
		for (String line : cut) {
			assertTrue(line, font.stringWidth(line) <= width);
		}

		// empty text: no lines, never null
		assertEquals(0, FromQY.parseTxt("", wide, font, '\n').length);
		assertEquals(0, FromQY.parseTxt(null, wide, font, '\n').length);
	}

	@Test
	public void aBlankLineOrALeadingBreakDropsNoParagraph() {
		Platform.init();
		Vector<String> lines = new Vector<>();
		Main.splitText("\none\n\ntwo", 0, 1000, lines);
		assertEquals(List.of("one", "two"), lines);
		Main.TXT = new String[][] { {} };
		GForm form = new GForm(1000, 320);
		form.addMultiText("\none\n\ntwo", 0);
		assertEquals(2, form.items.size());
	}
}
