/*
 * Shared helpers for drawing, resource reading and byte packing. drawBackground tiles and scrolls
 * DanceCanvas.backImage with two static offsets that advance on each call, then draws the boy and
 * girl images, loading them into the DanceCanvas fields on first use. The resource readers parse
 * length-prefixed data with big-endian shorts, while readShort, readInt, writeInt, toBytes and
 * bytesToString use little-endian order. Loaders and decoders return null instead of throwing on
 * most failures.
 */
package app.res;

import dance.DanceCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * 类名称：GameUtil
 * 类描述：工具类
 * 
 */

public final class GameUtil 
{
	/**
	 * Scroll offsets persist between calls; each call adds 2 and resets to 0 once the offset is at
	 * least width-1, so a 32-pixel-wide image gives 0, 2, …, 30, 32, then 0.
	 */
	private static int iPointX = 0;
	private static int iPointY = 0;
	private static Random random = new Random(System.currentTimeMillis());
	/************************************************************************/
	/* 函数: 滚动背景及人物绘制 */
	/************************************************************************/
	public static void drawBackground(Graphics g, int type) 
	{
		try {
			if (DanceCanvas.backImage != null) {
				if (iPointX < DanceCanvas.backImage.getWidth() - 1) iPointX += 2;
				else iPointX = 0;

				if (iPointY < DanceCanvas.backImage.getHeight() - 1) iPointY += 2;
				else iPointY = 0;

				// Two extra rows and columns beyond what fits in 176 by 208 keep that area covered
				// while the grid is shifted left and up; with a 64-pixel-high tile, 208/64 + 2
				// gives 5 rows.
				for (int js = 0; js < 208 / DanceCanvas.backImage.getHeight() + 2; js++) {
					for (int is = 0; is < 176 / DanceCanvas.backImage.getWidth() + 2; is++)
						g.drawImage(DanceCanvas.backImage, is * DanceCanvas.backImage.getWidth() - iPointX, js * DanceCanvas.backImage.getHeight() - iPointY, 20);
				}
			}
			//人物图片显示
			if (DanceCanvas.boyImage == null) {
				DanceCanvas.boyImage = loadImage("boy");
			}

			if (DanceCanvas.girlImage == null) {
				DanceCanvas.girlImage = loadImage("girl");
			}
			g.drawImage(DanceCanvas.boyImage, DanceCanvas.defaultPositions[0], DanceCanvas.defaultPositions[1], 20);
			g.drawImage(DanceCanvas.girlImage, DanceCanvas.defaultMenuIds[0], DanceCanvas.defaultMenuIds[1], 20);
		} catch (Exception e) {
			// Any exception, such as a null image, ends this frame's drawing with no other effect.
			e.toString();
		}
	}
	/************************************************************************/
	/* 函数: 文本读取函数 */
	/************************************************************************/
	public static String readResourceString(String UrlPath, byte pos) {
		String s = null;
		DataInputStream dis = null;
		try {
			InputStream is = GameUtil.class.getResourceAsStream(UrlPath);
			dis = new DataInputStream(is);
			// Entry pos's big-endian short holds the absolute offset of a length-prefixed UTF-8
			// string. For pos 3, bytes 6-7 are read; if they hold 40, another 40-8=32 bytes are
			// skipped and the length at 40 is read. Any failure returns null.
			dis.skip(pos << 1);
			short iSize = dis.readShort();
			dis.skip(iSize - (2 + (pos << 1)));
			iSize = dis.readShort();
			byte[] utf8 = new byte[iSize];
			dis.read(utf8);
			s = new String(utf8, "UTF-8");
		} catch (Exception e) {
		} finally {
			try {
				if (dis != null) dis.close();
			} catch (IOException e) {
			}
		}
		return s;
	}

	public static final int randomInt(int a, int b) 
	{
		// Masking with MAX_VALUE clears the sign bit so the remainder is never negative, giving a
		// to b inclusive; for a=3, b=5 the remainder by 3 yields 3, 4 or 5.
		return (a + (random.nextInt() & Integer.MAX_VALUE) % (b - a + 1));
	}
	/**
	 * The pos argument is not used: a big-endian short length is read from the first two bytes and
	 * that many bytes follow.
	 */
	public static final byte[] readResourceBytes(String UrlPath, int pos) {
		byte[] utf8 = null;

		InputStream is = GameUtil.class.getResourceAsStream(UrlPath);
		DataInputStream dis = new DataInputStream(is);
		try {
			dis.skip(0);
			int iSize = dis.readShort();
			utf8 = new byte[iSize];
			dis.read(utf8);
		} catch (IOException e) {
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
			}
		}
		return utf8;
	}

	public static final short readShort(byte[] b, int pos) {
		// Little-endian: {0x34, 0x12} gives 0x1234; the cast to short makes {0xFF, 0xFF} give -1.
		short a = (short) ((b[pos++] & (0x000000ff)) | ((b[pos] << 8) & (0x0000ff00)));
		return a;
	}

	public static final int readInt(byte[] b, int pos) {
		int a = (b[pos++] & (0x000000ff)) | ((b[pos++] << 8) & (0x0000ff00)) | ((b[pos++] << 16) & (0x00ff0000))
				| ((b[pos] << 24) & (0xff000000));
		return a;
	}

	public static final void writeInt(int a, byte[] b, int pos) {
		// Lowest byte first, so 0x12345678 is stored as 78 56 34 12 and readInt reverses it.
		b[pos++] = (byte) (a & 0xff);
		b[pos++] = (byte) ((a >> 8) & 0xff);
		b[pos++] = (byte) ((a >> 16) & 0xff);
		b[pos] = (byte) ((a >> 24) & 0xff);
	}
	/************************************************************************/
	/* 函数: img加载 */
	/************************************************************************/
	public static final Image loadImage(String name) {
		Image img = null;
		try {
			img = Image.createImage(new StringBuffer("/image/").append(name).append(".png").toString());
		} catch (IOException exception) {
		}
		return img;
	}

	public static final Image loadImageFromBytes(byte[] imgData) {
		Image img = null;
		try {
			img = Image.createImage(imgData, 0, imgData.length);
		} catch (Exception exception) {
		}
		return img;
	}
	/************************************************************************/
	/* 函数: 文本---->byte[] */
	/************************************************************************/
	public static final byte[] toBytes(String str) {
		// Each char becomes two bytes, low byte first, matching bytesToString; null becomes one
		// zero char, which bytesToString reads back as an empty string.
		if (str == null) return new byte[] { (byte) 0, (byte) 0 };
		char[] chars = str.toCharArray();
		byte[] bytes = new byte[chars.length << 1];
		for (int i = 0, t = 0, strLen = chars.length; i < strLen; i++) {
			bytes[t++] = (byte) chars[i];
			bytes[t++] = (byte) ((chars[i] >> 8) & 0xff);
		}
		return bytes;
	}
	/************************************************************************/
	/* 函数: byte[]---->文本 */
	/************************************************************************/
	public static final String bytesToString(byte[] bytes, int off, int len) 
	{
		if (bytes == null) return null;
		// len counts bytes, so it is halved to a char count; decoding stops at the first zero
		// char.
		len = len >> 1;
		char[] str = new char[len];
		for (int i = 0; i < len; i++) {
			str[i] = (char) ((bytes[off++] & 0xff) | ((bytes[off++] << 8) & 0xff00));
			if (str[i] == 0) return new String(str, 0, i);
		}
		return new String(str);
	}

	public static final String readNameField(byte[] bytes, int off, int len) {
		char chars[] = new char[len];
		int offset = off;
		int i;
		byte ch;
		for (i = 0; i < len && (ch = bytes[offset + i]) != 0; i++) {
			chars[i] = (char) ch;
		}
		return new String(chars, 0, i);
	}
	/************************************************************************/
	/* 函数: urldecode */
	/************************************************************************/
	public static final String urlDecode(String s, String enc) {
		// Each input char yields at most one byte, so the input length bounds the buffer and j
		// counts the bytes used.
		byte decoded[] = new byte[s.length()];
		char chars[] = s.toCharArray();
		int j = 0;
		for (int k = 0; k < s.length(); k++) {
			switch (chars[k]) {
			case '+':
				decoded[j] = 32;
				break;

			case '%':
				try {
					// The two hex digits after % become one byte and are skipped; non-hex digits
					// raise IllegalArgumentException. "a%20b" decodes to bytes 61 20 62.
					decoded[j] = (byte) Integer.parseInt(s.substring(k + 1, k + 3), 16);
					k += 2;
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException();
				}
				break;

			default:
				decoded[j] = (byte) chars[k];
				break;
			}
			j++;
		}
		String s1 = null;
		try {
			s1 = new String(decoded, 0, j, enc);
		} catch (Exception e) {
		}
		return s1;
	}
}
