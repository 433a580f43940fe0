/*
 * Keeps a vertical list of Items for one screen, tracking a selected item, a window of visible
 * items and the labels of two soft keys. Key codes go to keyPressed, which either moves the
 * selection through scroll or picks a command and passes it to performSKF. performSKF notifies
 * itemListener and may switch the active form through GMain. paint draws the labels, the scroll
 * arrows and then the window's items, starting at paintBegCursor, for paintHeight items.
 * paintBegCursor, paintHeight, selectedItemIndex and selectedItem are kept in step by scroll,
 * reset and setPaintHeight, so paintHeight must be recomputed whenever the window start or the
 * items change.
 */
package com.cylazo.mm.jskdc;

import java.util.Vector;

public final class GForm {

	public int width;
	public int height;
	/**
	 * Anchor value passed to each item's paint or to itemListener.drawItem.
	 */
	public int anchor = 17;
	/**
	 * Origin, in graphics coordinates, from which paint lays out items; fixedPos items are drawn
	 * back at this origin.
	 */
	public int dx0 = 0;
	public int dy0 = 0;
	
	/**
	 * Soft-key commands; performSKF falls back to these when the key itself selected no item
	 * command.
	 */
	public Item selectSoftCmd;	
	public Item backSoftCmd;
	String selectSoftLabel;
	String backSoftLabel;
	/**
	 * -1 means nothing is selected; reset also returns to -1 when the form has no items.
	 */
	public int selectedItemIndex = -1;
	public boolean scrollableLeft;
	public boolean scrollableRight;
	private PlatformImage selectSoftImage;
	private PlatformImage backSoftImage;
	
	/**
	 * Index of the first item shown on screen.
	 */
	private int paintBegCursor;
	/**
	 * Number of items that fit from paintBegCursor; stays -1 until setPaintHeight runs.
	 */
	private int paintHeight = -1;
	/**
	 * When positive, setPaintHeight uses this instead of height as the pixel budget.
	 */
	public int contentHeight = -1;
	
	/**
	 * Bit set of GFormConstants FORM_ flags, tested with & throughout.
	 */
	public int formId;
	
	public Vector[] sections;	
	public int actualSection;
	
	public Item selectedItem;
	
	public Vector items = new Vector();

	/**
	 * When set, receives selection changes and actions and draws every item in place of
	 * Item.paint.
	 */
	public GMain itemListener;
	public boolean drawLabels = true;
	/**
	 * When true, the left and right keys also move the selection, exactly as up and down do.
	 */
	public boolean FEATURE_LEFTUP_MENU;
	public static final boolean FEATURE_CYCLIC_MENU = true;
	
	/**
	 * Word-wraps text into result by pixel width, breaking at spaces. Example with width fitting
	 * "ab cd" but not "ab cd ef": the end grows to 2, then 5, then overflows at 8, so "ab cd" is
	 * added and the next line starts at index 6, past the space.
	 */
	private static void formatText(Vector result, String text, int width, int fontID) {
		if (text != null) {
			boolean more = true;
			boolean isHyphen = false;
			int k = 0;
			int j = -1;
			while (more) {
				int lineWidth = 0;
				int n;
				while (true) {
					n = j;
					int prevWidth;
					// j ran past the end on the previous pass, so the remainder from k is measured
					// as the candidate last line.
					if (n >= text.length()) {
						prevWidth = lineWidth;
						lineWidth = Fonts.getStringWidth(fontID, text.substring(k, n));
						if (lineWidth <= width) {
							more = false;
							break;
						}
						j = text.length();
						n = k;
					} else {
						// Extends the candidate line to the next space, or to the end of the text.
						j = text.indexOf(' ', n + 1);
						if (j < 0) {
							j = text.length();
						}
						prevWidth = lineWidth;
						lineWidth = Fonts.getStringWidth(fontID, text.substring(k, j));
					}
					if (lineWidth <= width) {
						continue;
					}
					// prevWidth of 0 means even the first word overflowed, so the line must be cut
					// inside that word.
					if (prevWidth == 0) {
						n = k;
					}
					if (n <= k) {
						// a single word is too wide: break it at '.', '/' or '@', or at the last fitting character
						int m = text.indexOf('.', n + 1);
						if (m < 0) {
							m = text.indexOf('/', n + 1);
						}
						if (m < 0) {
							m = text.indexOf('@', n + 1);
						}
						// Cuts just after the separator when the text up to it fits; otherwise
						// grows n one character at a time and steps back to the last length that
						// still fits.
						if (m >= 0 && Fonts.getStringWidth(fontID, text.substring(k, m)) <= width) {
							n = m + 1;
						} else {
							do {
								n++;
							} while (Fonts.getStringWidth(fontID, text.substring(k, n)) <= width);
							n--;
						}
						isHyphen = true;
					}
					break;
				}
				// isHyphen lines start the next line at n itself; lines ended at a space skip that
				// space with k++.
				result.addElement(text.substring(k, n));
				k = n;
				if (!isHyphen) {
					k++;
				}
				isHyphen = false;
			}
		}
	}
	
	/**
	 * Returns the label for a soft-key command: string data of a menu item as is, number data of a
	 * menu item or of a form-switch command as an index into GMain.TXT[0]. Any other command, or
	 * null, gives null.
	 */
	private static String getCmdLabel(Item cmd) {
		if (cmd != null) {
			if (cmd.type == Item.TYPE_MENU) {
				if (cmd.dataType == Item.DATA_STRING) {
					return (String)cmd.data;
				}
				if (cmd.dataType == Item.DATA_NUMBER) {
					return GMain.TXT[0][cmd.dataNumber];
				}
			} else if (cmd.type == Item.TYPE_CHANGE_GFORM) {
				return GMain.TXT[0][cmd.dataNumber];
			}
		}
		return null;
	}
	
	/**
	 * Turns '|' into '\n' before handing the text to FromQY.parseTxt with width, '\n' as separator
	 * and the small plain system font.
	 */
	public static String[] processText(String text, int width, int fontID) {
		return FromQY.parseTxt(text.replace('|', '\n'), width, Platform.systemFonts[Platform.FONT_SMALL_PLAIN], '\n');
	}	
	
	public GForm(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * true moves the selection toward index 0 (the up key passes true), false toward the end.
	 * Inactive items are skipped, but the move stops at bound even if that item is inactive.
	 */
	private void scroll(boolean down) {
		if (!items.isEmpty()) {
			Item old = selectedItem;
			if (down) {
				// A normal form lets the selection move only one item above the window; menus may
				// go to the top.
				int bound = Math.max(0, paintBegCursor - 1);
				if ((formId & GFormConstants.FORM_MENU) != 0)
					bound = 0;
				// Wrapping only happens when the selection already sits on bound. It then jumps to
				// the last item and places the window so that this item is on its final page.
				if (selectedItemIndex == bound && (formId & GFormConstants.FORM_NO_CYCLIC_SCROLL) == 0) {
					selectedItemIndex = items.size() - 1;
					selectedItem = item(selectedItemIndex);
					paintBegCursor = items.size() - paintHeight;
					setPaintHeight();
					setLabels();
					if (itemListener != null)
						itemListener.selectionChanged(this, old, selectedItem);
					return;
				}
				while (selectedItemIndex > bound) {
					selectedItemIndex--;
					if (item(selectedItemIndex).isActive())
						break;
				}
				if (selectedItemIndex < paintBegCursor) {
					paintBegCursor = selectedItemIndex;
					setPaintHeight();
				}
			} else {
				// Last visible index; bound allows one step past it, or the whole list in a menu.
				int paintEnd = paintBegCursor + paintHeight - 1;
				int bound = Math.min(items.size() - 1, paintEnd + 1);
				if ((formId & GFormConstants.FORM_MENU) != 0)
					bound = items.size() - 1;
				if (selectedItemIndex == bound && (formId & GFormConstants.FORM_NO_CYCLIC_SCROLL) == 0) {
					selectedItemIndex = 0;
					selectedItem = item(selectedItemIndex);
					paintBegCursor = 0;
					setPaintHeight();
					setLabels();
					if (itemListener != null)
						itemListener.selectionChanged(this, old, selectedItem);
					return;
				}
				while (selectedItemIndex < bound) {
					selectedItemIndex++;
					if (item(selectedItemIndex).isActive())
						break;
				}
				// Advances the window one item at a time, recomputing paintHeight each time
				// because item heights differ. Example: window 0..3 and selection moved to 4 makes
				// paintBegCursor 1, then the visible end is checked again.
				for (; selectedItemIndex > paintEnd; paintEnd = paintBegCursor + paintHeight - 1) {
					paintBegCursor++;
					setPaintHeight();
				}
			}
			selectedItem = item(selectedItemIndex);
			setLabels();
			if (itemListener != null)
				itemListener.selectionChanged(this, old, selectedItem);
		}
	}
	
	/**
	 * Records the item's position in index; keyPressed later reuses index as the current choice
	 * for array-valued menu items.
	 */
	public Item addItem(Item item) {
		item.index = (short)items.size();
		items.addElement(item);
		return item;
	}
	
	public void addMultiText(String text) {
		addMultiText(text, 2);
	}
	
	/**
	 * Adds one text item for each wrapped line of each '\n'-separated segment; these items are
	 * appended directly, so their index is not set as in addItem.
	 */
	public void addMultiText(String text, int fontId) {
		// An empty string still yields one single-space item so that the blank line takes up
		// height.
		if (text.length() == 0) {
			Item item = new Item(Item.TYPE_TEXT, " ");
			item.font = (byte)fontId;
			item.offsetY = Constants.FORM_TEXT_GAP;
			items.addElement(item);
		} else {
			// Example "a\nb": segments [0,1) and [2,3), then nextFeed 4 ends the loop; a trailing
			// '\n' adds no empty line.
			int nextFeed = 0;
			int currentFeed = text.indexOf("\n");
			if (currentFeed < 0)
				currentFeed = text.length();
			while (nextFeed < text.length()) {
				String texts[] = processText(text.substring(nextFeed, currentFeed), width, fontId);
				for (int j = 0; j < texts.length; j++) {
					Item item = new Item(Item.TYPE_TEXT, texts[j]);
					item.font = (byte)fontId;
					item.offsetY = Constants.FORM_TEXT_GAP;
					items.addElement(item);
				}
				nextFeed = currentFeed + 1;
				currentFeed = text.indexOf("\n", nextFeed);
				if (currentFeed < 0)
					currentFeed = text.length();
			}
		}
	}
	
	public boolean isScrollableDown() {
		return paintBegCursor + paintHeight < items.size();
	}
	
	public boolean isScrollableUp() {
		return paintBegCursor > 0;
	}
	
	public final Item item(int itemId) {
		return (Item)items.elementAt(itemId);
	}
	
	public void keyPressed(int keyID) {
		Item cmd = null;
		if (keyID == Platform.KEY_CLEAR) {	
			if (items != null)
				for (int i = 0; i < items.size(); i++) {
					// Picks the first item with one of these dataNumber values, low value 34 or 5,
					// or 5 in its upper 16 bits, as the command.
					if (item(i).dataNumber == 34 || item(i).dataNumber == 5 || (short)(item(i).dataNumber >> 16) == 5) {
						cmd = item(i);
						break;
					}
				}
			// From here the key is handled as the right soft key, so the selected item's back
			// command applies.
			keyID = Platform.KEY_RIGHT_SOFT;
		}
		if (FEATURE_LEFTUP_MENU) {
			if (keyID == Platform.KEY_RIGHT_ARROW || keyID == Platform.KEY_NUM6)
				scroll(true);
			else if (keyID == Platform.KEY_LEFT_ARROW || keyID == Platform.KEY_NUM4) {
				scroll(false);
			} 
		}
		if (keyID == Platform.KEY_DOWN_ARROW || keyID == Platform.KEY_NUM8) 
			scroll(false);
		else if (keyID == Platform.KEY_UP_ARROW || keyID == Platform.KEY_NUM2) 
			scroll(true);
		else if (selectedItem != null && selectedItem.type == Item.TYPE_MENU) {
			// Center or 5 cycles an array-valued menu item forward, and left soft cycles it
			// backward unless the form hides item labels. In both cases the selected item becomes
			// the command.
			boolean moveForward = keyID == Platform.KEY_CENTER_SOFT || keyID == Platform.KEY_NUM5;
			boolean moveBack = keyID == Platform.KEY_LEFT_SOFT && ((formId & GFormConstants.FORM_NO_ITEM_LABELS) == 0);
			if ((moveForward | moveBack)) {
				cmd = selectedItem;
				if (selectedItem.type == Item.TYPE_MENU && (selectedItem.dataType == Item.DATA_ARRAY_NUMBER || selectedItem.dataType == Item.DATA_ARRAY_STRING || selectedItem.dataType == Item.DATA_ARRAY_ITEM)) {
					int len;
					if (selectedItem.dataType == Item.DATA_ARRAY_NUMBER)
						len = ((int[])selectedItem.data).length;
					else
						len = ((Object[])selectedItem.data).length;
					// Cycles with wrap-around. Example with len 3: index 2 forward becomes 0,
					// index 0 backward becomes 2.
					if (moveBack) {
						if (--selectedItem.index < 0)
							selectedItem.index = (short)(len - 1);
					} else {
						if (++selectedItem.index == len)
							selectedItem.index = 0;
					}
				} else if (keyID == Platform.KEY_LEFT_ARROW || keyID == Platform.KEY_RIGHT_ARROW) {
					cmd = null;
				}
			}
		}
		// Always called, so soft-key fallbacks apply even when no item command was chosen.
		performSKF(cmd, keyID);
	}
	
	public final Item lastItem() {
		return item(items.size() - 1);
	}
	
	public void paint(PlatformGraphics g) {
		paintLabels(g);	
		boolean moreDown = isScrollableDown();
		boolean moreUp = isScrollableUp();
		// Arrows are drawn for every active form except the map form.
		if (Main.activeForm != Main.mapForm)
			GMain.instance.drawArrows(this, moreDown, moreUp, scrollableLeft, scrollableRight);
		g.translate(dx0, dy0);
		int height = paintHeight;
		for (int i = paintBegCursor; i < items.size(); i++) {
			Item curItem = item(i);
			// Slot forms always draw menu entries in font 2; other forms switch between the
			// selected and normal fonts.
			if (curItem.type == Item.TYPE_MENU || curItem.type == Item.TYPE_ITEMS) {
				if (i == selectedItemIndex) {
					if ((formId & GFormConstants.FORM_SLOT) != 0)
						curItem.font = 2;
					else
						curItem.font = curItem.fontSelected;
				} else {
					if ((formId & GFormConstants.FORM_SLOT) != 0)
						curItem.font = 2;
					else
						curItem.font = curItem.fontNormal;
				}
			}
			// Clip is reset to the whole canvas in screen terms by undoing the current
			// translation.
			g.setClip(-g.getTranslateX(), -g.getTranslateY(), GMain.canvasWidth, GMain.canvasHeight);
			if (curItem.dataType == Item.DATA_SPRITE) {
				Sprite sprite = (Sprite) curItem.data;	
				// Low byte is the normal sequence and the next byte the selected one. Example:
				// dataNumber 0x0302 plays sequence 2, or 3 when selected.
				int seq = (curItem.dataNumber) & 0xFF;
				int selectedSeq = (curItem.dataNumber >> 8) & 0xFF;
				if (i != selectedItemIndex) {
					selectedSeq = seq;
				}
				sprite.playPath(selectedSeq);
			}
			// Moves back to the form origin so the item is drawn at (dx0, dy0) whatever came
			// before it.
			if (curItem.fixedPos)
				g.translate(dx0 - g.getTranslateX(), dy0 - g.getTranslateY());
			if (itemListener != null)
				itemListener.drawItem(this, curItem, anchor);
			else
				curItem.paint(g, anchor, curItem == selectedItem);
			// Sprites and DATA_IMAGE_FG items take no vertical space; every other item moves the
			// pen down by its height plus offsetY.
			switch (curItem.dataType) {
				case Item.DATA_SPRITE:
					((Sprite)curItem.data).update();
					break;
				case Item.DATA_IMAGE_FG:
					break;
				default:
					g.translate(0, curItem.offsetY + curItem.getHeight());
			}
			// Stops after paintHeight items counted from paintBegCursor.
			if (--height == 0)
				break;
		}
	}
	
	/**
	 * Draws the select label at the bottom left and the back label at the bottom right. An image,
	 * when present, is drawn in place of the text.
	 */
	protected void paintLabels(PlatformGraphics g) {
		if (drawLabels) {
			if (selectSoftLabel != null || backSoftLabel != null) {
				int x1 = -g.getTranslateX() + 1;
				int x2 = g.getTranslateX() + GMain.canvasWidth - 1;
				int y;
				if (selectSoftImage != null) {
					y = GMain.canvasHeight + 1 - selectSoftImage.getHeight();
					g.drawImage(selectSoftImage, x1, y, 36);	
				} else if (selectSoftLabel != null)
					Fonts.drawGraphicString(1, selectSoftLabel, x1, GMain.canvasHeight - 1, 36);
				if (backSoftImage != null) {
					y = GMain.canvasHeight + 1 - backSoftImage.getHeight();
					g.drawImage(backSoftImage, x2, y, 40);
				} else if (backSoftLabel != null)
					Fonts.drawGraphicString(1, backSoftLabel, x2, GMain.canvasHeight - 1, 40);
			}
		}
	}
	
	/**
	 * Chosen item command first, then selectSoftCmd for left soft, center or 5, then backSoftCmd
	 * for right soft unless the selected item blocks back.
	 */
	protected void performSKF(Item cmd, int keyID) {
		if (keyID == Platform.KEY_CLEAR)
			keyID = Platform.KEY_RIGHT_SOFT;
		if (cmd == null && (keyID == Platform.KEY_LEFT_SOFT || keyID == Platform.KEY_CENTER_SOFT || keyID == Platform.KEY_NUM5) && selectSoftCmd != null) {
			cmd = selectSoftCmd;
		}
		if (cmd == null && keyID == Platform.KEY_RIGHT_SOFT && backSoftCmd != null) {
			if (selectedItem == null || !(selectedItem.blockBackCmd)) 
				cmd = backSoftCmd;
		}
		if (cmd != null) {
			if (itemListener != null)
				itemListener.actionPerformed(cmd, this);
			// The listener sees the action before the active form is switched.
			if (cmd.type == Item.TYPE_CHANGE_GFORM) {
				GMain.setActiveForm((GForm)cmd.data);
			}
		}
	}
	
	/**
	 * Scrolls to the top and selects the first active item inside the first window. If none is
	 * active, the last visible item is selected; with no items the index becomes -1 and
	 * selectedItem keeps its old value.
	 */
	public void reset() {
		paintBegCursor = 0;
		selectedItemIndex = -1;
		int len = items.size();
		for (int i = 0; i < len; i++) {
			Item curItem = item(i);
			if (curItem.type == Item.TYPE_MENU) {
				curItem.font = curItem.fontNormal;
			}
		}
		setPaintHeight();
		len = Math.min(paintHeight, items.size());
		while (++selectedItemIndex < len && !item(selectedItemIndex).isActive());
		if (selectedItemIndex == len)
			selectedItemIndex = len - 1;
		Item old = selectedItem;
		if (selectedItemIndex >= 0) {
			selectedItem = item(selectedItemIndex);
		}		
		setLabels();
		// Listeners are only told about a non-null selection.
		if (selectedItem != null && itemListener != null)
			itemListener.selectionChanged(this, old, selectedItem);
	}
	
	/**
	 * The select label comes from an image or text select command, or else from the selected menu
	 * item ("select" for single values without a label, "change" for arrays). Failing those it
	 * comes from selectSoftCmd's own label. FORM_NO_ITEM_LABELS skips the item-based labels.
	 */
	public void setLabels() {
		selectSoftLabel = null;
		backSoftLabel = null;
		if (selectedItem != null && (formId & GFormConstants.FORM_NO_ITEM_LABELS) == 0) {
			if (selectSoftCmd != null && selectSoftCmd.type == Item.TYPE_IMAGE) {
				selectSoftLabel = GMain.TXT[0][Constants.SC_OK];
				selectSoftImage = (PlatformImage)selectSoftCmd.data;
			} else if (selectSoftCmd != null && selectSoftCmd.type == Item.TYPE_TEXT) {
				selectSoftLabel = (String)selectSoftCmd.data;
			} else if (selectedItem.type == Item.TYPE_MENU) {
				if ((selectedItem.dataType == Item.DATA_STRING || selectedItem.dataType == Item.DATA_ITEM || selectedItem.dataType == Item.DATA_NUMBER)
						&& selectedItem.label == -1) {
					selectSoftLabel = GMain.TXT[0][Constants.SC_SELECT];
				} else if (selectedItem.dataType == Item.DATA_ARRAY_ITEM || selectedItem.dataType == Item.DATA_ARRAY_NUMBER || selectedItem.dataType == Item.DATA_ARRAY_STRING)
					selectSoftLabel = GMain.TXT[0][Constants.SC_CHANGE];
			}
		}
		if (selectSoftLabel == null)
			selectSoftLabel = getCmdLabel(selectSoftCmd);
		if (backSoftLabel == null)
			if (selectedItem == null || !(selectedItem.blockBackCmd))
				backSoftLabel = getCmdLabel(backSoftCmd);
	}
		
	/**
	 * Counts how many items from paintBegCursor fit in the height budget. Example: budget 50 with
	 * items of height 20 and offsetY 5 gives 25, then 50, and the third item reaches 70, so
	 * paintHeight is 2.
	 */
	void setPaintHeight() {
		int height = this.height;
		if (contentHeight > 0) {
			height = contentHeight;
		}
		// In this mode the window always spans the entire list from index 0.
		if ((formId & GFormConstants.FORM_PAINT_EVERYTHING) != 0) {
			paintBegCursor = 0;
			paintHeight = items.size();
		} else {
			int h = 0;
			int len = items.size();
			int i = paintBegCursor;
			if (!items.isEmpty()) {
				while (i < len) {
					Item curItem = item(i);
					h += curItem.getHeight();
					if (h > height)
						break;
					// The gap is added after the fit check, so the last counted item's offsetY may
					// exceed the budget.
					h += curItem.offsetY;
					i++;
				}
			}
			paintHeight = i - paintBegCursor;
		}
	}
}
