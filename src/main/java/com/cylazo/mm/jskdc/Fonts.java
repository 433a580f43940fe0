/*
 * Draws and measures game text and loads bitmap-font metrics. Drawing and string widths use the
 * platform's small plain system font, with the colour chosen by font index, while getCharWidth
 * reads per-glyph widths that readFontGraphics loads from a font resource. readFontGraphics calls
 * initFont first, which picks the font file name and the upper- and lower-case letter ranges from
 * the current language; those ranges decide how getCharWidth and toUpperCase index glyphs.
 * wrapSystemText splits text into lines at spaces using system-font widths.
 */
package com.cylazo.mm.jskdc;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Fonts {

    public static int fontsCnt;
    public static String fontName;

    /**
     * Scratch buffer shared by drawNumber and toTextBuffer; toTextBuffer grows it when a string is
     * longer.
     */
    private static char[] textBuffer = new char[64];

    private static PlatformImage[] imageCache;
    private static byte[] imageColorVariantsCnt;

    /**
     * baseDiacritics and baseLetters are parallel: the character at position i of baseDiacritics
     * is measured as the character at position i of baseLetters.
     */
    private static String baseLetters;
    private static String baseDiacritics;

    public static final int DIACRITIC_SHIFT_X = 0; // diacritic shift
    public static final int DIACRITIC_SHIFT_Y = 0;

    private static String[] fontChars;
    private static byte[] fontH;
    private static byte[] fontW;
    public static byte[] spaceW;
    private static byte[] spaceLetterW;

    private static byte[] baseDecodes;

    // letters parameters field names
    private static final int FRG_OFFSET_X_INDEX = 0;
    private static final int FRG_OFFSET_Y_INDEX = 1;
    private static final int FRG_W_INDEX = 2;
    private static final int FRG_H_INDEX = 3;
    private static final int FRG_BASE_LINE_INDEX = 4;
    /**
     * Each glyph takes FRG_INFO_CNT bytes in lettersProp, so glyph n's width is at n * 5 + 2.
     */
    private static final int FRG_INFO_CNT = 5;

    /**
     * Per font, the packed glyph records: upper-case letters first, then lower-case letters unless
     * the font is upper-only, then the characters of fontChars.
     */
    private static byte[][] lettersProp;

    private static byte[] diacriticXShift;
    private static byte[] diacriticYShift;
    private static byte[] diacriticYUpShift;

    private static final int SPACE = 0x0020;
    private static final int NO_BREAK_SPACE = 0x00A0;

    /**
     * Marks fonts that hold only upper-case letters; their glyph indices skip the lower-case
     * block.
     */
    private static boolean[] upperLetters;
    private static boolean[] inverseFont;

    // latin letters character codes
    private static final int UPPER_START_LA = 0x0041;
    private static final int UPPER_END_LA = 0x005A;
    private static final int LOWER_START_LA = 0x0061;
    private static final int LOWER_END_LA = 0x007A;

    // greek letters character codes
    private static final int UPPER_START_GR = 0x0391;
    private static final int UPPER_END_GR = 0x03a9;
    private static final int LOWER_START_GR = 0x03B1;
    private static final int LOWER_END_GR = 0x03C9;

    // russian letters character codes
    private static final int UPPER_START_RU = 0x0410;
    private static final int UPPER_END_RU = 0x042F;
    private static final int LOWER_START_RU = 0x0430;
    private static final int LOWER_END_RU = 0x044F;

    /**
     * Active letter ranges, reset by initFont for the current language.
     */
    private static int UPPER_START = UPPER_START_LA;
    private static int UPPER_END = UPPER_END_LA;
    private static int LOWER_START = LOWER_START_LA;
    private static int LOWER_END = LOWER_END_LA;

    /**
     * These counts are end minus start, one less than the number of letters: 25 for Latin.
     */
    private static int N_UPPER = UPPER_END - UPPER_START;
    private static int N_LOWER = LOWER_END - LOWER_START;

    private static int N_BASE_LETTERS = N_UPPER + N_LOWER;

    public static void drawGraphicString(int fontIdx, String string, int x, int y, int anchor)
    {
        PlatformGraphics g = Platform.getDisplayGraphics();
        g.setColor(0xFFFFFF);
        // fontIdx 1, 7 and 8 pick their own colour. Other indices leave the colour from g.setColor(0xFFFFFF).
        g.g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (fontIdx == 1)
        {
            g.g.setColor(0xFFFF33);
        }
        else if (fontIdx == 8)
        {
            g.g.setColor(0xC4A605);
        }
        else if (fontIdx == 7)
        {
            g.g.setColor(0x07F845);
        }
        g.g.drawString(string, x, y, anchor);
    }

    public static void drawGraphicString(int fontIdx, char[] chars, int offset, int len, int x, int y, int anchor)
    {
        PlatformGraphics g = Platform.getDisplayGraphics();
        String str = new String(chars, offset, len);
        // Every string is drawn in white; with fontIdx 3 it is drawn again in yellow at the same
        // spot.
        g.setColor(0xFFFFFF);
        g.drawString(str, x, y, anchor);
        if (fontIdx == 3)
        {
            g.setColor(0xFFFF33);
            g.drawString(str, x, y, anchor);
        }

    }

    public static void drawNumber(int fontId, int number, int x, int y, int anchor)
    {
        // Utils.itoa writes the base-10 digits into textBuffer and returns their count.
        int len = Utils.itoa(number, 10, textBuffer, 0);
        drawGraphicString(fontId, textBuffer, 0, len, x, y, anchor);
    }

    public static int getCharWidth(int fontIdx, char chr)
    {
        // Returns -1 when no metrics are loaded or fontIdx is beyond them.
        if (lettersProp == null || fontIdx >= lettersProp.length)
        {
            return -1;
        }
        int chrIndex = 0;
        boolean isUpper = upperLetters[fontIdx];
        boolean isUppercase = (chr >= UPPER_START && chr <= UPPER_END);
        // In upper-only fonts lower-case letters are not taken as such, so they go through the
        // diacritic lookup and the case fold below.
        boolean isLowercase = !isUppercase && !isUpper && (chr >= LOWER_START && chr <= LOWER_END);
        if (!isUppercase && !isLowercase)
        {
            // A character found in baseDiacritics is replaced by the letter at the same position
            // in baseLetters, so an accented letter measures as its base letter.
            for (int i = 0, n = baseDiacritics.length(); i < n; i++)
            {
                if (baseDiacritics.charAt(i) == chr)
                {
                    chr = baseLetters.charAt(i);
                    break;
                }
            }
        }

        if (isUpper
                && (((chr >= UPPER_START && chr <= UPPER_END) || (chr >= LOWER_START && chr <= LOWER_END) || (LOWER_START != LOWER_START_LA && chr >= 'a' && chr <= 'z'))))
        {
            chr = toUpperCase(chr);
        }
        // Glyph index layout for Latin: 'A' to 'Z' are 0 to 25, 'b' is 1 + 1 + 25 = 27, and the
        // i-th fontChars character is 50 + i + 2 = 52 + i. In an upper-only font lower-case
        // indices drop by 26, and fontChars starts at 50 + i - 25 + 1 = 26 + i.
        if (chr >= UPPER_START && chr <= UPPER_END)
        {
            chrIndex = chr - UPPER_START;
        }
        else if (chr >= LOWER_START && chr <= LOWER_END)
        {
            chrIndex = chr - LOWER_START + 1 + N_UPPER;
            if (isUpper)
            {
                chrIndex -= N_UPPER + 1;
            }
        }
        else
        {
            // Spaces have no glyph; their width is spaceW plus spaceLetterW.
            if (chr == SPACE || chr == NO_BREAK_SPACE)
            {
                return spaceW[fontIdx] + spaceLetterW[fontIdx];
            }
            // A character not found here keeps index 0 and measures as the first glyph.
            for (int i = 0, n = fontChars[fontIdx].length(); i < n; i++)
            {
                if (fontChars[fontIdx].charAt(i) == chr)
                {
                    if (isUpper)
                    {
                        chrIndex = N_BASE_LETTERS + i - N_LOWER + 1;
                    }
                    else
                    {
                        chrIndex = N_BASE_LETTERS + i + 1 + 1;
                    }

                    break;
                }
            }
        }
        // Every glyph width gets the font's spaceW added as spacing.
        return lettersProp[fontIdx][chrIndex * FRG_INFO_CNT + FRG_W_INDEX] + spaceW[fontIdx];

    }

    /**
     * fontId is not used; every font reports the height of the small plain proportional system
     * font.
     */
    public static final int getFontHeight(int fontId)
    {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
    }

    /**
     * The characters themselves do not matter: each counts as the width of the same fixed glyph
     * plus 1 pixel, so 4 characters with a 12-pixel glyph measure 52.
     */
    public static int getStringWidth(int fontIdx, String string)
    {
        int width = 0;

        int strLen = string.length();
        for (int i = 0; i < strLen; i++)
        {
            width += Platform.systemFonts[Platform.FONT_SMALL_PLAIN].charWidth('我') + 1;
        }
        return width;

    }

    public static int getStringWidth(int fontIdx, char[] chars, int offset, int len)
    {
        int width = 0;
        int charLen = chars.length;
        int i = offset;
        if (i <= charLen)
        {
            // Counts len characters from offset. Returns 0 when offset is past the end of the array.
            for (i = offset; i < offset + len; i++)
            {
                width += Platform.systemFonts[Platform.FONT_SMALL_PLAIN].charWidth('我') + 1;
            }
            Debug.log(1, "Platform.systemFonts[Platform.FONT_SMALL_PLAIN].charWidth('我') = "
                    + Platform.systemFonts[Platform.FONT_SMALL_PLAIN].charWidth('我'));
            return width;

        }
        else
        {
            return 0;
        }

    }

    public static boolean initFont()
    {
        // The language code picks the font: "el" uses the Greek ranges, "ru" the Russian ranges,
        // anything else the Latin ranges and /font.
        String lang = GMain.langCodes[GMain.langIndex].toLowerCase();
        String newName = "";
        if (lang.equals("el"))
        {
            newName = "/font__el";
            UPPER_START = UPPER_START_GR;
            UPPER_END = UPPER_END_GR;
            LOWER_START = LOWER_START_GR;
            LOWER_END = LOWER_END_GR;
        }
        else if (lang.equals("ru"))
        {
            newName = "/font__ru";
            UPPER_START = UPPER_START_RU;
            UPPER_END = UPPER_END_RU;
            LOWER_START = LOWER_START_RU;
            LOWER_END = LOWER_END_RU;
        }
        else
        {
            newName = "/font";
            UPPER_START = UPPER_START_LA;
            UPPER_END = UPPER_END_LA;
            LOWER_START = LOWER_START_LA;
            LOWER_END = LOWER_END_LA;
        }

        // Recomputed here because getCharWidth's glyph indices depend on these counts.
        N_UPPER = UPPER_END - UPPER_START;
        N_LOWER = LOWER_END - LOWER_START;
        N_BASE_LETTERS = N_UPPER + N_LOWER;

        // Cached images are cleared only when the font name changes; the return value tells the
        // caller whether that happened.
        boolean changed = !newName.equals(fontName);
        if (changed)
        {
            if (imageCache != null && imageCache.length > 0)
            {
                for (int i = imageCache.length - 1; i > -1; i--)
                {
                    imageCache[i] = null;
                }
            }
        }
        fontName = newName;
        return changed;
    }

    public static void readFontGraphics(PlatformResource resource)
    {
        // initFont runs first so the letter ranges match the language before any metrics are read.
        initFont();
        // Read order: font count, font images, diacritic and base-letter strings, a
        // length-prefixed decode table, two shorts that are read and dropped, then one record per
        // font.
        fontsCnt = resource.readShort();
        imageCache = new PlatformImage[fontsCnt];
        imageColorVariantsCnt = new byte[fontsCnt];

        // readDiffImage stores at i how many colour variants share this image, with the mirror
        // flag in its top bit. That count must be at least 1 or the loop never advances.
        for (int i = 0; i < fontsCnt; i += imageColorVariantsCnt[i] & Utils.IMG_TOTAL_COLOR_VARIANT_MASK)
        {
            Utils.readDiffImage(resource, imageCache, imageColorVariantsCnt, i, -1);
        }

        baseDiacritics = resource.readUTF();
        baseLetters = resource.readUTF();
        baseDecodes = new byte[resource.readShort()];
        if (baseDecodes.length > 0)
        {
            resource.readFully(baseDecodes);
        }

        resource.readShort();

        // read print data
        fontChars = new String[fontsCnt];
        fontH = new byte[fontsCnt];
        fontW = new byte[fontsCnt];
        diacriticXShift = new byte[fontsCnt];
        diacriticYShift = new byte[fontsCnt];
        diacriticYUpShift = new byte[fontsCnt];

        upperLetters = new boolean[fontsCnt];
        inverseFont = new boolean[fontsCnt];

        lettersProp = new byte[fontsCnt][];
        spaceW = new byte[fontsCnt];
        spaceLetterW = new byte[fontsCnt];

        resource.readShort();
        // Each font record is a fontChars string followed by a count of tagged properties, each a
        // tag byte and its value.
        for (int i = 0; i < fontsCnt; i++)
        {
            int imgCount = imageColorVariantsCnt[i];
            fontChars[i] = resource.readUTF();
            upperLetters[i] = false;
            lettersProp[i] = null;
            spaceW[i] = 0;
            for (int j = resource.readShort(); --j >= 0;)
            {
                switch (resource.readByte())
                {
                    case 0:
                        upperLetters[i] = resource.readBoolean();
                        break;
                    case 1:
                        int ln = resource.readShort();
                        lettersProp[i] = new byte[ln];
                        if (ln > 0)
                        {
                            resource.readFully(lettersProp[i]);
                        }
                        // Tag 1 also sets fontH from the first glyph's baseline plus height; a tag
                        // 4 read later overrides it.
                        fontH[i] = (byte) (lettersProp[i][FRG_BASE_LINE_INDEX] + lettersProp[i][FRG_H_INDEX]);
                        break;
                    case 2:
                        spaceW[i] = resource.readByte();
                        break;
                    case 3:
                        diacriticYUpShift[i] = resource.readByte();
                        break;
                    case 4:
                        fontH[i] = resource.readByte();
                        break;
                    case 5:
                        diacriticXShift[i] = resource.readByte();
                        break;
                    case 6:
                        diacriticYShift[i] = resource.readByte();
                        break;
                    case 7:
                        inverseFont[i] = resource.readByte() != 0;
                        break;
                    case 8:
                        spaceLetterW[i] = resource.readByte();
                        break;
                }
            }

            // no space width given: use the first glyph's width
            if (spaceLetterW[i] <= 0)
            {
                spaceLetterW[i] = lettersProp[i][FRG_W_INDEX];
            }

            // Colour variants that share this image get the same metrics, and i skips past them;
            // they all point at the one lettersProp array.
            for (int k = 1; k < imgCount; k++)
            {
                i++;
                fontChars[i] = fontChars[i - 1];
                fontH[i] = fontH[i - 1];
                fontW[i] = fontW[i - 1];
                upperLetters[i] = upperLetters[i - 1];
                lettersProp[i] = lettersProp[i - 1];
                spaceW[i] = spaceW[i - 1];
                spaceLetterW[i] = spaceLetterW[i - 1];
                diacriticXShift[i] = diacriticXShift[i - 1];
                diacriticYShift[i] = diacriticYShift[i - 1];
                diacriticYUpShift[i] = diacriticYUpShift[i - 1];
                inverseFont[i] = inverseFont[i - 1];
            }
        }
        // The decoded images are not kept once the metrics are read.
        imageCache = null;
    }

    public static void releaseFont(int fontIdx)
    {
        imageCache[fontIdx] = null;
    }

    public static void releaseFonts()
    {
        for (int i = 0; i < fontsCnt; i++)
        {
            imageCache[i] = null;
        }
    }

    /**
     * Copies str into textBuffer, growing it if needed, and returns the length.
     */
    private static int toTextBuffer(String str)
    {
        int len = str.length();
        if (textBuffer.length < len)
        {
            textBuffer = new char[len];
        }
        str.getChars(0, len, textBuffer, 0);
        return len;
    }

    /**
     * Outside the upper range a character is shifted by the distance between the active lower and
     * upper ranges; Greek final sigma 0x03C2 maps to capital sigma 0x03A3, which that shift would
     * not give.
     */
    public static char toUpperCase(char c)
    {
        if (c < UPPER_START || c > UPPER_END)
        {
            if (c == 0x03C2)
            {
                c = 0x03A3;
            }
            else
            {
                c = (char) (UPPER_START + c - LOWER_START);
            }
        }
        return c;
    }

    public static String[] wrapSystemText(int fontId, String text, int maxWidth)
    {

        // Text that fits is returned as a single line.
        if (Platform.getFontTextWidth(fontId, text) <= maxWidth)
        {
            return new String[] { text };
        }
        int lineStart = 0;
        int pos = 0;
        Vector lines = new Vector();

        // pos is the end of the candidate line, moving from space to space; lastBraceIndex is the
        // previous candidate end.
        pos++;
        int lastBraceIndex = pos;
        // For "aa bb cc" with 1-pixel characters and maxWidth 5, "aa bb" reaches 5 and breaks at
        // index 2, then "bb cc" breaks at index 5, and "cc" ends the text, giving "aa", "bb" and
        // "cc".
        while (lineStart < pos)
        {
            String substring = text.substring(lineStart, pos);
            int lineWidth = Platform.getFontTextWidth(fontId, substring);
            // When the candidate reaches maxWidth, the line ends at the previous candidate, moved
            // back one character at a time until it is narrower than maxWidth; a space at the
            // break is left out and the next line starts after it.
            if (lineWidth >= maxWidth)
            {
                while (true)
                {
                    lineWidth = Platform.getFontTextWidth(fontId, text.substring(lineStart, lastBraceIndex));

                    if (lineWidth < maxWidth)
                    {
                        break;
                    }
                    lastBraceIndex--;
                }
                if (text.charAt(lastBraceIndex) == ' ')
                {
                    lines.addElement(text.substring(lineStart, lastBraceIndex));
                }
                else
                {
                    lines.addElement(text.substring(lineStart, lastBraceIndex + 1));
                }
                lineStart = lastBraceIndex + 1;
            }
            else if (pos == text.length())
            {
                // The remaining text fits, so it becomes the final line.
                lines.addElement(text.substring(lineStart, pos));
                break;
            }
            lastBraceIndex = pos;
            pos = text.indexOf(' ', pos + 1);
            if (pos == -1)
            {
                pos = text.length();
            }

        }
        String[] resultLines = new String[lines.size()];
        lines.copyInto(resultLines);
        lines = null;
        return resultLines;
    }
}
