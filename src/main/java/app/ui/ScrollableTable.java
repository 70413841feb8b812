/*
 * Displays a menu list as a grid, where each row is an item of the inherited list plus one text
 * per column. The texts are stored flat in cells at row * columns + column. setColumns must come
 * first, because it sizes cells for 14 rows and fixes the column x offsets, and setHeaders turns
 * on compactLayout, which reserves the top row for headers. Scrolling moves selected within the
 * visible page and slides firstIndex once the page edge is reached. tick drives the scrolling of
 * over-wide text in the selected row and is reset on every scroll.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class ScrollableTable extends MenuList {
	private int columns;
	private String[] cells;
	private int[] columnX;
	private String[] headers;
	public boolean showBorder = true;
	private int tick;

	public ScrollableTable() {
		setCapacity(16);
	}

	public final void setColumns(int count, int[] xPositions) {
		columns = count;
		cells = new String[14 * columns];
		columnX = new int[columns];
		for (int i = 0; i < columns; ++i) {
			columnX[i] = xPositions[i];
		}

	}

	public final void setHeaders(String[] names, int color) {
		compactLayout = true;
		headers = new String[columns];
		for (int i = 0; i < columns; ++i) {
			headers[i] = names[i];
		}

		headerColor = color;
	}

	/**
	 * Cells go into the row numbered by size before the add call; for example, with 3 columns and
	 * size 2 they fill cells 6 to 8. If cellTexts has the wrong length, the row keeps its old
	 * cells but the item is still added. This overload passes 4002 in place of id.
	 */
	public final void setRow(int value, String label, String[] cellTexts, int id, int color, Object data) {
		if (columns > 0) {
			if (cellTexts.length == columns) {
				for (int i = 0; i < cellTexts.length; ++i) {
					cells[size * columns + i] = cellTexts[i];
				}
			}

			addItemWithData(label, value, null, 4002, color, data);
		}

	}

	public final void setRow(int value, String label, String[] cellTexts, int id, int color) {
		if (columns > 0) {
			if (cellTexts.length == columns) {
				for (int i = 0; i < cellTexts.length; ++i) {
					cells[size * columns + i] = cellTexts[i];
				}
			}

			addItem(label, value, null, id, color);
		}

	}

	/**
	 * Passes message with 2403 in place of id; paint uses the message to tell paging rows from
	 * data rows.
	 */
	public final void setRow(int value, String label, String[] cellTexts, int id, int color, String message) {
		if (columns > 0) {
			if (cellTexts.length == columns) {
				for (int i = 0; i < cellTexts.length; ++i) {
					cells[size * columns + i] = cellTexts[i];
				}
			}

			addItem(label, value, message, 2403, color);
		}

	}

	public final void scrollUp() {
		if (firstIndex >= 0) {
			if (selected > 0) {
				--selected;
			} else if (firstIndex > 0) {
				--firstIndex;
			}
		}

		tick = 0;
	}

	/**
	 * A page holds lastRow rows in compact layout and rowCount rows otherwise. Above the page's
	 * last row the highlight moves; on the last row the window slides instead. For example,
	 * rowCount 5, size 8, selected 4 and firstIndex 0 give firstIndex 1.
	 */
	public final void scrollDown() {
		if (firstIndex < size) {
			if (selected < (compactLayout ? lastRow : rowCount) - 1) {
				if (selected < size - firstIndex - 1) {
					++selected;
				}
			} else if (firstIndex + (compactLayout ? lastRow : rowCount) < size) {
				++firstIndex;
			}
		}

		tick = 0;
	}

	public final void paint(Graphics g) {
		int visibleRows;
		int ox;
		if (showBorder) {
			Painter.drawFramedPanel(g, x, y, width, height, borderColor);
		}

		visibleRows = size - firstIndex;
		if (visibleRows > (compactLayout ? lastRow : rowCount)) {
			visibleRows = compactLayout ? lastRow : rowCount;
		}

		if (compactLayout) {
			g.setColor(headerColor);
			for (ox = 0; ox < columns; ox++) {
				Painter.drawOutlinedText(g, headers[ox], x + columnX[ox],
						y + 8 + BaseScreen.textBaseline, 111, 0, 163, 255, 255,
						225);
			}
		}

		Painter.drawBackdrop(g, x + 2, y + 8 + 26 * (selected + (compactLayout ? 1 : 0)), width - 4, 26);
		for (int r = 0; r < columns; ++r) {
			ox = g.getClipX();
			int oy = g.getClipY();
			int ow = g.getClipWidth();
			int oh = g.getClipHeight();
			// Each column is clipped to end 2 px before the next column's x, and the last column
			// runs to width - 3, so long text cannot spill into its neighbour.
			int cellWidth = r + 1 >= columns ? width - 3 : columnX[r + 1];
			g.setClip(x + columnX[r], y + 8 + 26 * (compactLayout ? 1 : 0), cellWidth - columnX[r] - 2, 130);

			// Paging rows are matched by reference against the string constants, and the loop
			// stops at the first one, so paging rows must follow all data rows.
			for (int i = 0; i < visibleRows && items[firstIndex + i].message != "Trước đó" && items[firstIndex + i].message != "Trang sau"; ++i) {
				// Cells of items coloured white are drawn in 7274659 instead.
				if (items[firstIndex + i].color == 16777215) {
					g.setColor(7274659);
				} else {
					g.setColor(items[firstIndex + i].color);
				}

				String s = cells[(firstIndex + i) * columns + r];
				int cellIndex;
				// In the selected row (selected counts from firstIndex), text wider than its
				// column scrolls. One more leading character is dropped every 10 ticks, cycling
				// through length + 1 offsets, so a 4-character cell repeats every 50 ticks.
				if (BaseScreen.smallFont.stringWidth(s) > (r + 1 >= columns ? width - 3 : columnX[r + 1]) - columnX[r]) {
					cellIndex = (firstIndex + i) * columns + r;
					// the selected row scrolls text that is wider than its column
					if (selected == i) {
						g.drawString(cells[cellIndex].substring(tick / 10 % (cells[cellIndex].length() + 1)), x + columnX[r], y + 8 + 26 * (i + (compactLayout ? 1 : 0)) + BaseScreen.textBaseline, 20);
					} else {
						g.drawString(cells[cellIndex], x + columnX[r], y + 8 + 26 * (i + (compactLayout ? 1 : 0)) + BaseScreen.textBaseline, 20);
					}
				} else {
					g.drawString(cells[(firstIndex + i) * columns + r], x + columnX[r], y + 8 + 26 * (i + (compactLayout ? 1 : 0)) + BaseScreen.textBaseline, 20);
				}
			}

			g.setClip(ox, oy, ow, oh);
		}

		// Walks the visible rows from the bottom and draws the paging rows' messages indented 20
		// px, stopping at the first data row.
		for (ox = visibleRows - 1; ox >= 0; --ox) {
			g.setColor(items[firstIndex + ox].color);
			if (items[firstIndex + ox].message != "Trước đó" && items[firstIndex + ox].message != "Trang sau") {
				break;
			}
			g.drawString(items[firstIndex + ox].message, x + 20, y + 8 + 26 * (ox + (compactLayout ? 1 : 0)) + BaseScreen.textBaseline, 20);
		}

		drawSoftkeys(g);
		Painter.drawTopBar(g, 50, 184, 76);
		// The marker is placed in proportion to the 1-based position. For example, rowCount 5 with
		// position 3 of 6 gives y + 8 + 122 * 3 / 6 = y + 69.
		int position = selected + firstIndex + 1;
		int total = size > 0 ? size : selected + firstIndex + 1;
		paintMarker(g, y + 8 + (26 * rowCount - 8) * position / total);
		++tick;
	}

	public final void clear() {
		for (int i = 0; i < capacity; ++i) {
			items[i] = null;
		}

		for (int i = cells.length - 1; i >= 0; --i) {
			cells[i] = null;
		}

		selected = 0;
		firstIndex = 0;
		size = 0;
	}

	public final void release() {
		super.release();
		if (cells != null) {
			for (int i = cells.length - 1; i >= 0; --i) {
				cells[i] = null;
			}

			cells = null;
		}

		selected = 0;
		firstIndex = 0;
	}
}
