/*
 * Represents one drawable entry whose payload is an image, a text-table index, a string, a string
 * or index array, a sprite, or nested Items. type decides how the entry is measured and painted
 * and whether it can take focus, while dataType decides how data is cast. getWidth and getHeight
 * recurse into nested and grouped items. paint draws at the current graphics translation, where
 * index selects the element of an array payload and messageTable maps numeric IDs to strings.
 */
package com.cylazo.mm.jskdc;

public final class Item
{
	public static final int TYPE_MENU = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_CHANGE_GFORM = 3;
	public static final int TYPE_IMAGE = 4;
	public static final int TYPE_SPRITE = 6;
	public static final int TYPE_ITEMS = 9;
	public static final int TYPE_SEPARATOR = 10;

	public static final int DATA_NONE = 0;
	public static final int DATA_ITEM = 1;
	public static final int DATA_IMAGE = 2;
	public static final int DATA_NUMBER = 3;
	public static final int DATA_STRING = 4;
	public static final int DATA_ARRAY_ITEM = 5;
	public static final int DATA_ARRAY_NUMBER = 6;
	public static final int DATA_ARRAY_STRING = 7;
	public static final int DATA_SPRITE = 8;
	public static final int DATA_IMAGE_FG = 9;

	/* This fields are not used on methods located in this class */
	/* They must be used & configured on the caller */
	short drawX;
	short drawY;
	short drawWidth;
	short drawHeight;

	byte flags;

	short offsetX, offsetY = 1;

	final byte type;
	int dataNumber;
	byte dataType;
	Object data;
	/**
	 * Numeric payloads and label are indexes into this table.
	 */
	String[] messageTable = Main.TXT[0];

	byte inputConstrain;

	boolean active = true;
	boolean fixedPos = false;

	short index;

	byte font;
	byte fontNormal;
	byte fontLabel = 2;
	byte fontSelected;
	/**
	 * -1 means no label; any other value is a messageTable index drawn above the payload.
	 */
	short label = -1;

	boolean blockBackCmd;

	public Item(int type, PlatformImage data)
	{
		this.type = (byte) type;
		this.data = data;
		dataType = DATA_IMAGE;
		label = -1;

		setType(type);
	}

	public Item(int type, int dataNumber)
	{
		this.type = (byte) type;
		this.dataNumber = dataNumber;
		dataType = DATA_NUMBER;
		label = -1;

		setType(type);
	}

	public Item(int type, String data)
	{
		this.type = (byte) type;
		this.data = data;
		dataType = DATA_STRING;
		label = -1;

		setType(type);
	}

	public Item(int type, int[] txtIDs)
	{
		this.type = (byte) type;
		data = txtIDs;
		dataType = DATA_ARRAY_NUMBER;
		label = -1;

		setType(type);
	}

	public Item(int type, String[] data)
	{
		this.type = (byte) type;
		this.data = data;
		dataType = DATA_ARRAY_STRING;
		label = -1;

		setType(type);
	}

	public Item(int type, Sprite data, int animIndex, int animPlayer, int frame)
	{
		this.type = (byte) type;
		// Packs animIndex into the upper 16 bits, animPlayer into bits 8-15 and frame into bits
		// 0-7, so (2, 1, 3) gives 0x00020103. paint shifts right by 16 to recover animIndex as a
		// caption index. An animIndex of -1 survives the round trip because the shift is
		// arithmetic.
		dataNumber = (animIndex << 16) | ((animPlayer & 0xFF) << 8) | (frame & 0xFF);
		this.data = data;
		dataType = DATA_SPRITE;
		label = -1;

		// Makes the sprite visible, calls playPath with frame and updates it once, so it can be
		// painted right away.
		data.visible = true;
		data.playPath(frame);
		data.update();

		setType(type);
	}

	/**
	 * TYPE_TEXT keeps font 0; every other type uses font 2.
	 */
	private void setType(int type)
	{
		switch (type)
		{
		case TYPE_TEXT:
			break;
		case TYPE_CHANGE_GFORM:
		case TYPE_MENU:
			font = 2;
			break;
		default:
			font = 2;
			break;

		}
	}

	public int getHeight()
	{
		int f = 0;
		// A label adds one line of height, measured in font.
		if (label != -1)
			f += Fonts.getFontHeight(font);
		switch (type)
		{
		case TYPE_MENU:
		case TYPE_TEXT:
		case TYPE_CHANGE_GFORM:
			// Sprite and image payloads overwrite f, which drops the label height for them, while
			// nested items and text add to it.
			if (dataType == DATA_SPRITE)
				f = 0;
			else if (dataType == DATA_ITEM)
				f += ((Item) data).getHeight();
			else if (dataType == DATA_ARRAY_ITEM)
				f += ((Item[]) data)[index].getHeight();
			else if (dataType == DATA_IMAGE || dataType == DATA_IMAGE_FG)
				f = ((PlatformImage) data).getHeight();
			else
				f += Fonts.getFontHeight(font);
			break;
		case TYPE_IMAGE:
		{
			if (dataType == DATA_IMAGE || dataType == DATA_IMAGE_FG)
				f = ((PlatformImage) data).getHeight();
		}
			break;
		case TYPE_SEPARATOR:
			f = 1;
			break;
		// A group is as tall as its tallest child, plus any label line.
		case TYPE_ITEMS:
			int m = 0;
			Item[] items = (Item[]) data;
			for (int j = 0; j < items.length; j++)
			{
				int k = items[j].getHeight();
				if (k > m)
					m = k;
			}
			f += m;
			break;
		default:
			break;
		}
		return f;
	}

	public int getIndex()
	{
		return index;
	}

	public int getWidth()
	{
		int f = 0;
		switch (type)
		{
		case TYPE_TEXT:
		case TYPE_CHANGE_GFORM:
		case TYPE_MENU:
			// Other payloads, such as sprites, images and number arrays, leave f at 0, so only a
			// label can give them width.
			if (dataType == DATA_STRING)
				f = Fonts.getStringWidth(font, (String) data);
			else if (dataType == DATA_ARRAY_STRING)
			{
				String[] g = (String[]) data;
				f = Fonts.getStringWidth(font, g[index]);
			} else if (dataType == DATA_ITEM)
				f = ((Item) data).getWidth();
			else if (dataType == DATA_ARRAY_ITEM)
				f = ((Item[]) data)[index].getWidth();
			else if (dataType == DATA_NUMBER)
				f = Fonts.getStringWidth(font, messageTable[dataNumber]);
			break;
		case TYPE_IMAGE:
		{
			if (dataType == DATA_IMAGE || dataType == DATA_IMAGE_FG)
				f += ((PlatformImage) data).getWidth();
		}
			break;
		case TYPE_SEPARATOR:
			// Separator data is {width, color}. The width sets the line length, while getHeight
			// fixes the height at 1.
			f = ((int[]) data)[0];
			break;
		case TYPE_ITEMS:
			Item[] items = (Item[]) data;
			for (int j = 0; j < items.length; j++)
			{
				f += items[j].getWidth();
			}
			break;
		default:
			break;
		}

		// A label only ever widens the item, and it is measured in font 1.
		if (label != -1)
			f = Math.max(f, Fonts.getStringWidth(1, messageTable[label]));

		return f;
	}

	public boolean isActive()
	{
		// Only menu, change-form and group items can take focus, and only while active.
		return active && (type == TYPE_CHANGE_GFORM || type == TYPE_MENU || type == TYPE_ITEMS);
	}

	public void paint(PlatformGraphics g, int anchor, boolean focus)
	{
		int f = 0;

		if (label != -1)
		{
			f += Fonts.getFontHeight(fontLabel);
			Fonts.drawGraphicString(fontLabel, messageTable[label], offsetX, offsetY, anchor);
			// Moves the origin below the label so the payload draws under it; f keeps the shift so
			// it can be undone at the end.
			g.translate(0, f);
		}

		switch (type)
		{
		case TYPE_MENU:
		case TYPE_CHANGE_GFORM:
			if (dataType == DATA_STRING)
				Fonts.drawGraphicString(font, (String) data, offsetX, offsetY, anchor);
			else if (dataType == DATA_SPRITE)
			{
				Sprite sprite = (Sprite) data;
				int translateX = g.getTranslateX();
				int translateY = g.getTranslateY();
				// Zeroes the translation and passes the former origin as explicit coordinates,
				// raised by the sprite's height. The translation is restored after the caption is
				// drawn.
				g.translate(-translateX, -translateY);

				sprite.paint(translateX, translateY - sprite.getSizeY());

				short msgIndex = (short) (dataNumber >> 16);
				// The caption comes from the upper 16 bits of dataNumber. It shows only while
				// focused and only when that index is not -1.
				if (messageTable != null && focus && msgIndex != -1)
				{
					Fonts.drawGraphicString(font, messageTable[msgIndex], offsetX, offsetY, 0);
				}
				g.translate(translateX, translateY);
			} else if (dataType == DATA_NUMBER)
				Fonts.drawGraphicString(font, messageTable[dataNumber], offsetX, offsetY, anchor);
			else if (dataType == DATA_ITEM)
				((Item) data).paint(g, anchor, focus);
			else if (dataType == DATA_ARRAY_ITEM)
				((Item[]) data)[index].paint(g, anchor, focus);
			else
			{
				if (dataType == DATA_IMAGE || dataType == DATA_IMAGE_FG)
				{
					g.drawImage((PlatformImage) data, offsetX, offsetY, anchor);
				} else if (dataType == DATA_ARRAY_STRING)
				{
					String[] strs = (String[]) data;
					Fonts.drawGraphicString(font, strs[index], offsetX, offsetY, anchor);
				} else if (dataType == DATA_ARRAY_NUMBER)
				{
					int[] txtIDs = (int[]) data;
					Fonts.drawGraphicString(font, messageTable[txtIDs[index]], offsetX, offsetY, anchor);
				}

			}
			break;
		case TYPE_TEXT:
		{
			String txt = (dataType == DATA_STRING ? (String) data : messageTable[dataNumber]);
			Fonts.drawGraphicString(font, txt, offsetX, offsetY, anchor);
		}
			break;
		case TYPE_IMAGE:
			if (dataType == DATA_IMAGE || dataType == DATA_IMAGE_FG)
				g.drawImage((PlatformImage) data, offsetX, offsetY, anchor);
			break;
		case TYPE_SEPARATOR:
			int[] g2 = (int[]) data;
			g.setColor(g2[1]);
			int w = g2[0];
			int xs = 0;
			// anchor bits: 8 = right, 1 = horizontal center
			if ((anchor & 8) != 0)
			{
				// With w = 40, a centered anchor gives xs = -20 and a line from -20 to 20, and a
				// right anchor gives -40 to 0.
				xs -= w;
			} else if ((anchor & 1) != 0)
			{
				xs -= (w >> 1);
			}
			g.drawLine(xs, 0, xs + w, 0);
			break;
		case TYPE_ITEMS:
			Item[] items = (Item[]) data;
			// Children are painted left to right, each shifted by the widths of those before it.
			// The translation is then moved back to tx.
			int tx = g.getTranslateX();
			for (int j = 0; j < items.length; j++)
			{
				Item item = items[j];
				item.paint(g, anchor, focus);
				g.translate(item.getWidth(), 0);
			}
			g.translate(tx - g.getTranslateX(), 0);
			break;
		default:
			break;
		}
		// The label shift is undone except for a menu whose payload is a nested Item or Item
		// array; that case leaves the origin below the label.
		if (type != TYPE_MENU || (dataType != DATA_ITEM && dataType != DATA_ARRAY_ITEM))
			g.translate(0, -f);
	}

	public void setIndex(int index)
	{
		this.index = (short) index;
	}
}
