/*
 * Keeps a fixed-capacity array of MenuItem rows and shows a window of them. firstIndex is the
 * first row on screen and selected is the highlighted position inside that window, so the chosen
 * row is items[firstIndex + selected]. Adding a message wraps it into one row per line, and when
 * the array would overflow, the oldest rows are shifted out. Key events move the window through
 * scrollUp and scrollDown and post BUTTON_PRESSED events for the chosen row. paint has a compact
 * form with a title row and a full form with a tiled background and inline emote codes; both end
 * with the softkeys and a position marker.
 */
package app.ui;

import java.util.Vector;

import app.clothing.ChatRoomScreen;
import dance.ClothingShopScreen;
import javax.microedition.lcdui.Graphics;

public class MenuList extends BoundedWidget {
	public boolean hasIcons = false;
	
	/**
	 * When set, the first screen row holds the title, so paint and scrollDown use lastRow rows for
	 * items instead of rowCount.
	 */
	public boolean compactLayout;

	public int pageIndex;

	public int rowCount = 5;
	/**
	 * Set to rowCount - 1 by the constructor and setRowCount; assigning rowCount directly leaves
	 * it as it was.
	 */
	public int lastRow;

	private int textWrapWidth;
	private int nextPageId;
	private int prevPageId;

	public byte marker;

	public boolean visible = true;

	/**
	 * Shared by every MenuList and rebuilt while painting each row that holds a slash.
	 */
	private static String[] splitParts;

	private String title;

	public short[] icons;
	public int size;
	public int capacity;
	public MenuItem[] items;
	private int pageCount;
	public int firstIndex;
	public int selected;

	public int borderColor;
	public int headerColor;

	public MenuList() {
		// Uses the default rowCount of 5, so lastRow starts at 4.
		lastRow = rowCount - 1;
		this.size = 0;
		this.pageIndex = 0;
		this.prevPageId = 0;
		this.nextPageId = 0;
		this.pageCount = 0;
		this.firstIndex = 0;
		this.textWrapWidth = 164;
		this.selected = 0;
		this.borderColor = backColor;
		super.setPosition(0, 35);
		super.setSize(176, 149);
		this.hasIcons = false;
		compactLayout = false;
	}

	/**
	 * Must run before rows are added or cleared, since items stays null until it does; it also
	 * gives icons a fresh array of the same length.
	 */
	public final void setCapacity(int capacity) {
		this.capacity = capacity;
		this.items = new MenuItem[this.capacity];
		if (this.icons != null) {
			this.icons = null;
		}

		this.icons = new short[capacity];
	}

	public final void setRowCount(int rows) {
		rowCount = rows;
		lastRow = rowCount - 1;
	}

	public final void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		// Mirrors the color into the inherited backColor as well.
		this.backColor = this.borderColor;
	}

	/**
	 * Each wrapped line becomes its own row carrying the same id, value (stored as lineStart),
	 * title (as label) and color. A null or empty message adds one row with no text. Nothing is
	 * added once size reaches capacity.
	 */
	public final void addItem(String title, int value, String message, int id, int color) {
		if (this.size < this.capacity) {
			if (message == null) {
				this.items[this.size] = new MenuItem(id, null, true);
				this.items[this.size].lineStart = value;
				this.items[this.size].label = title;
				this.items[this.size].color = color;
				++this.size;
			} else {
				if (message.length() == 0) {
					this.items[this.size] = new MenuItem(id, null, true);
					this.items[this.size].lineStart = value;
					this.items[this.size].label = title;
					this.items[this.size].color = color;
					++this.size;
				} else {
					String[] wrappedLines = TextWrap.wrapText(message, this.textWrapWidth);
					// Makes room by dropping the oldest rows. Example: with capacity 10, size 9
					// and 3 lines, rows 3 to 8 move down to 0 to 5, size becomes 6 and the window
					// moves up 3; the new lines then fill rows 6 to 8.
					if (this.capacity <= this.size + wrappedLines.length) {
						if (this.size > wrappedLines.length) {
							System.arraycopy(this.items, wrappedLines.length, this.items, 0,
								this.size - wrappedLines.length);
							this.size -= wrappedLines.length;
							this.firstIndex -= wrappedLines.length;
							if (this.firstIndex < 0) {
								this.firstIndex = 0;
							}
						} else {
							// When there are no more old rows than new lines, size drops to
							// capacity minus the line count, but not below 0, and lines past
							// capacity are cut off by the loop below. Example: capacity 10 and 12
							// lines gives size 0 and keeps the first 10 lines.
							this.size = this.capacity - wrappedLines.length;
							if (this.size < 0) {
								this.size = 0;
							}
						}
					}

					for (int i = 0; i < wrappedLines.length; ++i) {
						if (this.size >= this.capacity) {
							return;
						}

						this.items[this.size] = new MenuItem(id, wrappedLines[i], true);
						this.items[this.size].lineStart = value;
						this.items[this.size].label = title;
						this.items[this.size].color = color;
						++this.size;
					}
				}
			}
		}

	}

	/**
	 * Works like addItem, but every row it creates also carries data as its payload.
	 */
	public final void addItemWithData(String title, int value, String message, int id, int color, Object data) {
		if (this.size < this.capacity) {
			if (message == null) {
				this.items[this.size] = new MenuItem(id, null, true);
				this.items[this.size].lineStart = value;
				this.items[this.size].label = title;
				this.items[this.size].color = color;
				this.items[this.size].payload = data;
				++this.size;
			} else {
				if (message.length() == 0) {
					this.items[this.size] = new MenuItem(id, null, true);
					this.items[this.size].lineStart = value;
					this.items[this.size].label = title;
					this.items[this.size].color = color;
					this.items[this.size].payload = data;
					++this.size;
				} else {
					String[] wrappedLines = TextWrap.wrapText(message, this.textWrapWidth);
					if (this.capacity <= this.size + wrappedLines.length) {
						if (this.size > wrappedLines.length) {
							System.arraycopy(this.items, wrappedLines.length, this.items, 0,
								this.size - wrappedLines.length);
							this.size -= wrappedLines.length;
							this.firstIndex -= wrappedLines.length;
							if (this.firstIndex < 0) {
								this.firstIndex = 0;
							}
						} else {
							this.size = this.capacity - wrappedLines.length;
							if (this.size < 0) {
								this.size = 0;
							}
						}
					}

					for (int i = 0; i < wrappedLines.length; ++i) {
						if (this.size >= this.capacity) {
							return;
						}

						this.items[this.size] = new MenuItem(id, wrappedLines[i], true);
						this.items[this.size].lineStart = value;
						this.items[this.size].label = title;
						this.items[this.size].color = color;
						this.items[this.size].payload = data;
						++this.size;
					}
				}
			}
		}

	}

	/**
	 * Returns null when the window position falls outside the filled rows, as on an empty list.
	 */
	public final MenuItem getSelected() {
		return this.firstIndex + this.selected < 0
			|| this.firstIndex + this.selected >= this.size ? null : this.items[this.firstIndex + this.selected];
	}

	public final void setPageIds(int prevId, int nextId) {
		this.prevPageId = prevId;
		this.nextPageId = nextId;
	}

	/**
	 * Appends a previous-page row when currentPage is above 1, and a next-page row when totalPages
	 * is above currentPage, using the ids from setPageIds. There is no capacity check, so up to
	 * two slots past size must be free.
	 */
	public final void setPageInfo(int currentPage, int totalPages) {
		this.pageIndex = currentPage;
		this.pageCount = totalPages;
		if (this.pageIndex > 1) {
			this.items[this.size] = new MenuItem(this.prevPageId, "Trước đó", true);
			this.items[this.size].color = 7274659;
			++this.size;
		}

		if (this.pageCount > this.pageIndex) {
			this.items[this.size] = new MenuItem(this.nextPageId, "Trang sau", true);
			this.items[this.size].color = 7274659;
			++this.size;
		}

	}

	/**
	 * Moves the highlight up inside the window; at the top row the window itself scrolls up one,
	 * stopping at the first row.
	 */
	public void scrollUp() {
		if (this.firstIndex >= 0) {
			if (this.selected > 0) {
				--this.selected;
			} else if (this.firstIndex > 0) {
				--this.firstIndex;
			}

		}
	}

	/**
	 * Moves the highlight down to the last window row, then scrolls the window. Example with
	 * rowCount 5 and 10 rows: selected goes from 0 to 4, then firstIndex goes from 1 to 5, where
	 * firstIndex + rowCount equals size. The compact branch does the same with lastRow in place of
	 * rowCount, matching the rows it paints.
	 */
	public void scrollDown() {
		if (compactLayout) {
			if (this.firstIndex < this.size) {
				if (this.selected < lastRow - 1) {
					// Also stops at the last filled row when there are fewer rows than the window
					// holds.
					if (this.selected < this.size - this.firstIndex - 1) {
						++this.selected;
					}
				} else if (this.firstIndex + lastRow < this.size) {
					++this.firstIndex;
				}
			}
		} else if (this.firstIndex < this.size) {
			if (this.selected < this.rowCount - 1) {
				if (this.selected < this.size - this.firstIndex - 1) {
					++this.selected;
				}
			} else if (this.firstIndex + this.rowCount < this.size) {
				++this.firstIndex;
			}
		}

	}

	/**
	 * Needs items to have been allocated by setCapacity.
	 */
	public void clear() {
		for (int i = 0; i < this.capacity; ++i) {
			this.items[i] = null;
		}

		this.selected = 0;
		this.firstIndex = 0;
		this.size = 0;
	}

	@Override
	public boolean handleEvent(InputEvent ev) {
		MenuList menu = this;
		boolean consumed = false;
		switch (ev.type) {
			case InputEvent.KEY_DOWN:
				// While ChatRoomScreen.gridVisible is set, key presses are ignored and reported as
				// not consumed.
				if (!ChatRoomScreen.gridVisible) {
					switch (ev.code) {
						case 3:
						case 13:
							menu.scrollUp();
							consumed = true;
							break;
						case 6:
						case 17:
							// Posts the row's id together with the row itself, and records the
							// row's absolute index in ClothingShopScreen.currentIndex.
							if (menu.firstIndex + menu.selected >= 0
								&& menu.firstIndex + menu.selected < menu.size) {
								postEvent(InputEvent.BUTTON_PRESSED, menu.items[menu.firstIndex + menu.selected].id,
									menu.items[menu.firstIndex + menu.selected]);
								ClothingShopScreen.currentIndex = menu.firstIndex + menu.selected;
							}
							consumed = true;
							break;
						case 9:
						case 14:
							menu.scrollDown();
							consumed = true;
							break;
						default:
							break;
					}
				}
				break;
			// Soft keys are always reported as consumed. The left key sends leftKey with the
			// chosen row and the right key sends rightKey alone; a key value of 0 or less sends
			// nothing.
			case InputEvent.SOFT_KEY:
				switch (ev.code) {
					case InputEvent.KEY_LEFT_SOFT:
						if (leftKey > 0) {
							postEvent(InputEvent.BUTTON_PRESSED, leftKey, items[firstIndex + selected]);
						}
						break;
					case InputEvent.KEY_RIGHT_SOFT:
						if (rightKey > 0) {
							postEvent(InputEvent.BUTTON_PRESSED, rightKey);
						}
						break;
					default:
						break;
				}
				consumed = true;
				break;
			default:
				break;
		}

		return consumed;
	}

	/**
	 * Marker 1 draws at the left edge and marker 2 at the right edge of the 176-pixel screen; any
	 * other value draws nothing.
	 */
	public final void paintMarker(Graphics g, int y) {
		if (this.marker == 1) {
			Painter.drawScrollIcon(g, 0, y, 1);
		} else if (this.marker == 2) {
			Painter.drawScrollIcon(g, 176, y, 0);
		}

	}

	public void paint(Graphics g) {
		if (this.compactLayout) {
			if (this.visible) {
				Painter.drawFramedPanel(g, this.x, this.y, this.width, this.height, this.borderColor);
			}

			int numVisible;
			int i;
			// Only lastRow item rows fit, because the title takes the first row and items are
			// drawn from row i + 1.
			if ((numVisible = this.size - this.firstIndex) > this.lastRow) {
				numVisible = this.lastRow;
			}

			g.setColor(this.headerColor);
			if (this.title != null) {
				g.drawString(this.title, this.x + 8, this.y + 8 + this.textBaseline, 20);
			}

			for (i = 0; i < numVisible; ++i) {
				if (this.selected == i) {
					Painter.drawBackdrop(g, this.x + 2, this.y + 26 * (i + 1) + 8,
						this.width - 4, 26);
				}

				if (this.items[this.firstIndex + i].message != null) {
					g.setColor(this.items[this.firstIndex + i].color);
					// Compared by reference: string literals are interned, so this matches the
					// very strings setPageInfo stores, and those rows are indented further.
					if (this.items[this.firstIndex + i].message == "Trước đó"
						|| this.items[this.firstIndex + i].message == "Trang sau") {
						g.drawString(this.items[this.firstIndex + i].message, this.x + 20,
							this.y + 8 + (i + 1) * 26 + this.textBaseline, 20);
					} else {
						g.drawString(this.items[this.firstIndex + i].message, this.x + 8,
							this.y + 8 + (i + 1) * 26 + this.textBaseline, 20);
					}
				}
			}

			drawSoftkeys(g);
			Painter.drawTopBar(g, 50, 184, 76);
			// Falls back to the selected position plus one when the list is empty, which keeps the
			// divisor at 1 or more while firstIndex and selected are 0.
			i = this.size > 0 ? this.size
				: this.firstIndex + this.selected + 1;
			// Places the marker in proportion to the chosen row. Example: with rowCount 5, 10 rows
			// and row 4 chosen, 122 * 5 / 10 is 61, so the marker sits at y + 69.
			this.paintMarker(g, (26 * this.rowCount - 8) * (this.firstIndex + this.selected + 1) / i
				+ this.y + 8);
		} else {
			if (this.visible) {
				{
					// Clips to the panel plus 3 px above it so the tiles and corner images stay
					// inside. The setClip after the corners restores the full 176x208 screen.
					g.setClip(this.x, this.y - 3, this.width, this.height + 3);
					if (Painter.backgroundTile != null) {
						for (int j = 0; j < this.height + 3 - Painter.backgroundTile.getHeight() * j; ++j) {
							for (int i = 0; i < this.width - Painter.backgroundTile.getWidth() * i; ++i) {
								g.drawImage(Painter.backgroundTile, this.x
										+ i * Painter.backgroundTile.getWidth(), this.y - 3
										+ j * Painter.backgroundTile.getHeight(), 20);
							}
						}

						// Outlines the tiled area in 6887901, then centers the corner image on
						// each corner: anchor 17 is top-centered and 32 | 1 is bottom-centered.
						int darkX = this.x;
						int darkY = this.y - 3;
						int borderW = this.width;
						int borderH = this.height + 3;
						g.setColor(6887901);
						g.drawRect(darkX, darkY, borderW - 1, borderH - 1);
						
						int i = this.x;
						int j = this.y - 3;
						g.drawImage(Painter.menuBackground, i, j, 17);
						g.drawImage(Painter.menuBackground, i + this.width, j, 17);
						Painter.drawTransformedImage(g, Painter.menuBackground, i, j + this.height + 3, 32 | 1,
							3);
						Painter.drawTransformedImage(g, Painter.menuBackground, i + this.width, j + this.height + 3,
							32 | 1, 3);
					}

					g.setClip(0, 0, 176, 208);
				}
			}

			int numVisible;
			int i;
			// The full layout reserves no title row, so rowCount item rows are shown.
			if ((numVisible = this.size - this.firstIndex) > this.rowCount) {
				numVisible = this.rowCount;
			}

			int xOffset = 0;
			for (i = 0; i < numVisible; ++i) {
				if (this.selected == i) {
					Painter.drawBackdrop(g, this.x + 2, i * 26 + this.y + 8,
						this.width - 4, 26);
				}

				if (this.items[this.firstIndex + i].message != null) {
					// Rows with color 16777215 are drawn in 7274659, the color setPageInfo gives
					// page rows.
					if (this.items[this.firstIndex + i].color == 16777215) {
						g.setColor(7274659);
					} else {
						g.setColor(this.items[this.firstIndex + i].color);
					}

					if (this.items[this.firstIndex + i].message == "Trước đó"
						|| this.items[this.firstIndex + i].message == "Trang sau") {
						g.drawString(this.items[this.firstIndex + i].message, this.x + 20,
							this.y + 8 + i * 26 + this.textBaseline, 20);
					} else if (this.items[this.firstIndex + i].message.indexOf("/") != -1) {
						// Split the text into plain runs and three-character "/" emote codes
						int start;
						start = 0;
						int pos;
						Vector result = new Vector();
						// Each "/" starts a 3-character code that includes the slash, cut short at
						// the end of the text. For example, "hi/ab yo" gives "hi", "/ab", " yo". The
						// next search resumes after the code.
						for (pos = this.items[this.firstIndex + i].message.indexOf("/");
							pos < this.items[this.firstIndex
								+ i].message.length()
								&& pos != -1; pos = this.items[this.firstIndex
										+ i].message.indexOf("/", pos + 3)) {
							String part = this.items[this.firstIndex + i].message.substring(start, pos);
							// An empty run, such as before a leading slash or between two
							// back-to-back codes, becomes one space so that it still adds width.
							if (part.length() < 1) {
								part = new StringBuffer().append(part).append(' ').toString();
							}

							result.addElement(part);
							start = pos + 3;
							result.addElement(this.items[this.firstIndex + i].message.substring(pos,
								Math.min(pos + 3, this.items[this.firstIndex + i].message.length())));
						}

						if (start < this.items[this.firstIndex + i].message.length()) {
							result.addElement(this.items[this.firstIndex + i].message.substring(start));
						}

						// Copies the parts into the static array, which is then drawn from left to
						// right.
						splitParts = new String[result.size()];
						pos = 0;

						for (pos = 0; pos < result.size(); ++pos) {
							splitParts[pos] = (String) result.elementAt(pos);
						}

						for (pos = 0; pos < splitParts.length; ++pos) {
							// Only a part that starts with a slash and that
							// ChatRoomScreen.emoteIndex recognizes is drawn as an emote, taking 30
							// pixels. Anything else is drawn as text and advances by its smallFont
							// width.
							if (splitParts[pos].indexOf("/") == 0
								&& ChatRoomScreen.emoteIndex(splitParts[pos]) != -1) {
								ChatRoomScreen.drawEmote(g, this.x + 8 + xOffset,
									this.y + 8 + i * 26 + this.textBaseline, splitParts[pos]);
								xOffset += 30;
							} else {
								g.drawString(splitParts[pos], this.x + 8 + xOffset, this.y + 8
									+ i * 26 + this.textBaseline, 20);
								xOffset += smallFont.stringWidth(splitParts[pos]);
							}
						}
					} else {
						g.drawString(this.items[this.firstIndex + i].message, this.x + 8, i * 26 + this.y
								+ 8 + this.textBaseline, 20);
					}
				}

				// Each row starts its text again at the left edge.
				xOffset = 0;
			}

			drawSoftkeys(g);
			Painter.drawTopBar(g, 50, 184, 76);
			i = this.size > 0 ? this.size
				: this.firstIndex + this.selected + 1;
			this.paintMarker(g, (26 * this.rowCount - 8) * (this.firstIndex + this.selected + 1) / i
				+ this.y + 8);
		}
	}

	/**
	 * Drops every row and the array itself, so setCapacity is needed before the list is used
	 * again; firstIndex and selected are kept.
	 */
	public void release() {
		this.title = null;

		for (int i = this.items.length - 1; i >= 0; --i) {
			this.items[i] = null;
		}

		this.items = null;
		this.size = 0;
		System.gc();
	}
}
