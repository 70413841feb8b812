/*
 * Splits text into lines for drawing and formats prices. splitLines breaks only at newlines, while
 * wrapText also breaks when the small font's measured width passes a limit. Both collect pieces in
 * a Vector and copy them into an array of the counted size. formatPrice renders an integer count
 * of hundredths with a decimal point.
 */
package app.ui;

import java.util.Vector;

public final class TextWrap {
	/**
	 * A trailing newline yields no empty last line, while two newlines in a row yield an empty
	 * one; for example, a\n\nb gives a, an empty line, then b. Empty text gives an empty array.
	 */
	public static final String[] splitLines(String text) {
		int count = 0;
		Vector parts = new Vector();
		int index = 0;
		StringBuffer line = new StringBuffer();

		while (index < text.length()) {
			if (text.charAt(index) == '\n') {
				parts.addElement(line.toString());
				line = new StringBuffer();
				++index;
				++count;
			} else {
				line.append(text.charAt(index));
				BaseScreen.smallFont.stringWidth(line.toString());
				++index;
				if (index == text.length() && line.length() > 0) {
					parts.addElement(line.toString());
					++count;
				}
			}
		}

		String[] result = new String[count];

		for (int i = 0; i < count; ++i) {
			result[i] = (String) parts.elementAt(i);
		}

		return result;
	}

	/**
	 * A line breaks once its width exceeds maxWidth. The character that overflows is taken back
	 * and starts the next line, unless it is alone on its line. The k-th '/' on a line adds 30 * k
	 * px, and the count restarts at each wrap.
	 */
	public static final String[] wrapText(String text, int maxWidth) {
		int count = 0;
		Vector parts = new Vector();
		int index = 0;
		int slashCount = 1;
		StringBuffer line = new StringBuffer();

		while (index < text.length()) {
			// An explicit newline ends the line but does not reset slashCount.
			if (text.charAt(index) == '\n') {
				parts.addElement(line.toString());
				line = new StringBuffer();
				++index;
				++count;
			} else {
				line.append(text.charAt(index));
				int width = BaseScreen.smallFont.stringWidth(line.toString());
				// The slash penalty enters only the width check made as that slash is appended;
				// characters added later are measured without it.
				if (text.charAt(index) == 47) {
					width += slashCount * 30;
					++slashCount;
				}

				++index;
				// Keeping a lone oversized character on its line stops the pushed-back character
				// from being re-read forever.
				if (width > maxWidth && line.length() > 1) {
					line.setLength(line.length() - 1);
					--index;
					parts.addElement(line.toString());
					line = new StringBuffer();
					slashCount = 1;
					++count;
				}

				if (index == text.length() && line.length() > 0) {
					parts.addElement(line.toString());
					++count;
				}
			}
		}

		String[] result = new String[count];

		for (int i = 0; i < count; ++i) {
			result[i] = (String) parts.elementAt(i);
		}

		return result;
	}

	public static final StringBuffer formatPrice(int value) {
		StringBuffer sb = new StringBuffer();
		sb.append(value);

		// Pads to at least three digits so a leading digit and two decimals exist; for example, 5
		// becomes 005 and then 0.05, while 1234 becomes 12.34. Each padding step is logged.
		while (sb.length() < 3) {
			sb.insert(0, 0);
			System.out.println(new StringBuffer().append("money=>")
					.append(sb).toString());
		}

		sb.insert(sb.length() - 2, ".");
		return sb;
	}
}
