package com.cylazo.mm.jskdc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.meteoroid.core.DeviceManager;

/**
 * The channel settings, read from a text resource with one key=value a line (UTF-8). Lines that are
 * empty, start with '#' or hold no '=' are skipped. In a value, \n stands for a line break and \\ for
 * a backslash. A key the resource does not hold reads as false, 0 or null.
 */
public class FromQY
{
	static final String DEFAULT_PATH = "/qy";

	private final Hashtable<String, String> values = new Hashtable<String, String>();

	/**
	 * An empty path reads /qy. There is one set of settings for every model, so model is not used.
	 */
	public FromQY(String path, String model)
	{
		String text = read(path == null || path.length() == 0 ? DEFAULT_PATH : path);
		if (text == null)
			return;
		int start = 0;
		while (start < text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end).trim();
			start = end + 1;
			int eq = line.indexOf('=');
			if (line.length() == 0 || line.charAt(0) == '#' || eq <= 0)
				continue;
			values.put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1).trim()));
		}
	}

	private static String unescape(String value)
	{
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length())
			{
				char next = value.charAt(i + 1);
				if (next == 'n')
				{
					sb.append('\n');
					i++;
					continue;
				}
				if (next == '\\')
				{
					sb.append('\\');
					i++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private String getString(String key)
	{
		return values.get(key);
	}

	private boolean getBoolean(String key)
	{
		return "true".equals(values.get(key));
	}

	private int getInt(String key)
	{
		try
		{
			return Integer.parseInt(getString(key));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** true: free build, no charge at all. */
	public boolean getIsBBX()
	{
		return getBoolean("isBBX");
	}

	public int getLogoNum()
	{
		return getInt("logoNum");
	}

	public boolean getIsTryPlay()
	{
		return getBoolean("isTryPlay");
	}

	public int getChannelID()
	{
		return getInt("channelID");
	}

	/** The SMS command. */
	public String getContentString()
	{
		return getString("contentString");
	}

	/** The SMS number. */
	public String getPortString()
	{
		return getString("portString");
	}

	public boolean getIsForceSend()
	{
		return getBoolean("isForceSend");
	}

	public int getPerPrice()
	{
		return getInt("perPrice");
	}

	public int getTotalPrice()
	{
		return getInt("totalPrice");
	}

	public String getAddString(int index)
	{
		return getString("addString" + index);
	}

	/** The text of SMS purchase index: 0 start/activation, 1 map unlock, 2 character unlock. */
	public String getSendString(int index)
	{
		return getString("sendString" + index);
	}

	public String getAboutString()
	{
		return getString("aboutString");
	}

	public boolean getIsLink2Wap()
	{
		return getBoolean("isLink2Wap");
	}

	public String getUrlString()
	{
		return getString("urlString");
	}

	public String getExitString()
	{
		return getString("exitString");
	}

	/**
	 * The SMS {command, number} that /qy gives for channel 0 (keys channel0Content and
	 * channel0Port), or null when it gives none.
	 */
	public static String[] read()
	{
		FromQY qy = new FromQY(DEFAULT_PATH, "");
		String content = qy.getString("channel0Content");
		String port = qy.getString("channel0Port");
		if (content == null || port == null)
			return null;
		return new String[] { content, port };
	}

	/**
	 * The whole text resource as UTF-8, or null when there is none or it cannot be read.
	 */
	public static String read(String name)
	{
		InputStream in = null;
		try
		{
			in = DeviceManager.device.getResourceAsStream(name);
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			String text = new String(out.toByteArray(), "UTF-8");
			// A byte order mark is not text.
			return text.length() > 0 && text.charAt(0) == '\uFEFF' ? text.substring(1) : text;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Wraps text into lines no wider than width pixels in font. A real '\n' always breaks (a '\r'
	 * is dropped). The two characters '\\' and br break too; br alone breaks only when it is not a
	 * letter or digit, so with 'n' an ordinary letter n stays text. Break characters are dropped, and
	 * a break at the very end adds no empty line. A line that does not fit is broken at its last
	 * space when the break would otherwise fall inside a Latin word, else between characters; the
	 * spaces at a wrapped break are dropped. A character wider than width gets a line of its own.
	 * Never null; null or empty text gives no lines.
	 */
	public static String[] parseTxt(String text, int width, Font font, char br)
	{
		Vector<String> lines = new Vector<String>();
		if (text != null)
		{
			boolean bareBreak = !Character.isLetterOrDigit(br);
			StringBuffer para = new StringBuffer();
			int len = text.length();
			for (int i = 0; i < len; i++)
			{
				char c = text.charAt(i);
				boolean isBreak = c == '\n' || (bareBreak && c == br);
				if (!isBreak && c == '\\' && i + 1 < len && text.charAt(i + 1) == br)
				{
					isBreak = true;
					i++;
				}
				if (isBreak)
				{
					wrap(para.toString(), width, font, lines);
					para.setLength(0);
				}
				else if (c != '\r')
				{
					para.append(c);
				}
			}
			if (para.length() > 0)
				wrap(para.toString(), width, font, lines);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static boolean isLatin(char c)
	{
		return c > ' ' && c < '\u2E80';
	}

	private static void wrap(String para, int width, Font font, Vector<String> lines)
	{
		int len = para.length();
		if (len == 0)
		{
			lines.addElement("");
			return;
		}
		int start = 0;
		while (start < len)
		{
			int end = start;
			int lastSpace = -1;
			while (end < len && font.stringWidth(para.substring(start, end + 1)) <= width)
			{
				if (para.charAt(end) == ' ')
					lastSpace = end;
				end++;
			}
			if (end == len)
			{
				lines.addElement(para.substring(start));
				return;
			}
			if (end == start)
			{
				end = start + 1;
			}
			else if (lastSpace > start && isLatin(para.charAt(end - 1)) && isLatin(para.charAt(end)))
			{
				end = lastSpace;
			}
			int lineEnd = end;
			while (lineEnd > start + 1 && para.charAt(lineEnd - 1) == ' ')
				lineEnd--;
			lines.addElement(para.substring(start, lineEnd));
			start = end;
			while (start < len && para.charAt(start) == ' ')
				start++;
		}
	}
}
