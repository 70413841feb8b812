/*
 * Builds and draws a centred dialog panel in a 176 by 208 pixel area, stacking table rows, a
 * title, wrapped body text and up to five menu items from top to bottom, each in a 26-pixel row.
 * Every setter and adder recomputes height and vertical position from the current counts, so the
 * panel stays centred as content is added. handleEvent moves the selection and posts button events
 * through postEvent. paint draws the panel and also advances per-frame state: the title marquee,
 * the body scroll and the timeout countdown. paint must therefore be called repeatedly for these
 * to progress.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dialog panel with an optional title, table rows, wrapped body text and a
 * selectable menu.  An optional countdown posts a timeout event when it
 * runs out, and any key pressed while it runs posts that event at once.
 */
public final class ChoiceScreen extends BoundedWidget {

    // ── Title & body ──────────────────────────────────────────────────────────
    private String  title;
    private int titleLines;              // 0 = none, 1 = centred, 17 = scrolling

    // ── Optional tabular rows ────────────────────────────────────────────────
    private int[]   columns;
    /**
     * Holds at most seven table rows; addRow ignores further rows once rowCount reaches 7.
     */
    private String[][] rows     = new String[7][];
    private byte rowCount;

    // ── Body text (wrapped) ───────────────────────────────────────────────────
    private String[][] pages;
    /**
     * Index into pages; setBody creates a single page and sets this to 0.
     */
    private int pageIndex;
    /**
     * True when the wrapped body has more lines than maxLines, which turns on the pixel scroll in
     * paint.
     */
    private boolean paged;
    private boolean active;
    /**
     * Upper bound on visible body lines; setBody lowers it so that items, rows, title and body
     * together take at most 10 rows, and nothing raises it again.
     */
    private int maxLines        = 5;
    /**
     * Body rows counted in the panel height: the wrapped line count, or maxLines when paged.
     */
    private int lineCount;
    private int   innerX;                 // horiz indent for body text
    /**
     * Vertical pixel shift for the body text, changed in paint while the body is paged and reset by
     * setBody.
     */
    private int    scrollOffset;

    // ── Menu items ────────────────────────────────────────────────────────────
    private MenuItem[] items        = new MenuItem[5];
    /**
     * Highlighted item index; it starts at 0, and the key handlers treat -1 as no selection.
     */
    private int        selected;
    private byte itemCount;

    // ── Timed auto-commit ─────────────────────────────────────────────────────
    private int   timed;
    private int   timeoutKey;
    private long       lastTick;
    /**
     * Seconds left; paint decrements it at most once per 1000 ms.
     */
    private int        countdown;
    private boolean    ticking      = true;

    // ── Decorations ───────────────────────────────────────────────────────────
    private Image backgroundImg;
    /**
     * Paint counter that drives the title marquee and the delay before the body scrolls; setBody
     * resets it when the body is paged.
     */
    private int frame;

    /**
     * The argument is not used: width is fixed at 176, and innerX centres the widest run of whole
     * cjkWidth columns that fits in width minus 24. For example, with cjkWidth 12, colW is 152 /
     * 12 = 12 and innerX is (176 - 144) >> 1 = 16; x works out to 0.
     */
    public ChoiceScreen(int x) {
        width    = 176;
        int colW = (width - 24) / cjkWidth;
        innerX   = (width - (colW * cjkWidth)) >> 1;
        this.x   = (176 - width) >> 1;
    }

    public final void setTitle(String s) {
        title      = s;
        titleLines = 1;
        // A title wider than the clipped title box (width minus 32 pixels) gets titleLines 17,
        // that is 1 shifted left by 4 plus 1, and paint draws it as a marquee; otherwise it stays
        // 1 and is centred.
        if (smallFont.stringWidth(s) > width - 24 - 8) {
            titleLines = (byte) (titleLines << 4) + 1;
        }
        // Each content row takes 26 pixels, plus 24 for the frame margins, and the panel is
        // centred in a 208-pixel-tall area; for example, 2 items, a title and 3 body lines give 6
        // * 26 + 24 = 180 and y = 14.
        height  = (itemCount + rowCount + (titleLines > 0 ? 1 : 0) + lineCount) * 26 + 24;
        super.y = (208 - height) >> 1;
    }

    public final void setBody(String s) {
        // A null text leaves any existing body unchanged.
        if (s == null) return;
        pages = new String[1][];
        pages[0] = TextWrap.wrapText(s, width - 24);

        // The cap uses the item and row counts present at this call, so items or rows added later
        // do not change maxLines. For example, 5 items, 1 row and a title leave 10 - 6 = 3 lines;
        // if the other rows fill all 10, it still keeps 1.
        if ((itemCount + rowCount + (titleLines > 0 ? 1 : 0) + maxLines) > 10) {
            maxLines = (byte) (10 - itemCount - rowCount - (titleLines > 0 ? 1 : 0));
            if (maxLines <= 0) maxLines = 1;
        }

        String[][] p = pages;
        if (p == null) return;

        // Short text is shown whole; longer text shows maxLines rows and scrolls in paint, and
        // frame is reset so the scroll starts only after 40 more frames.
        if (p[0].length <= maxLines) {
            lineCount = p[0].length;
            paged     = false;
        } else {
            lineCount = maxLines;
            paged     = true;
            frame     = 0;
        }
        active      = false;
        pageIndex   = 0;
        scrollOffset = 0;

        height  = (itemCount + rowCount + (titleLines > 0 ? 1 : 0) + lineCount) * 26 + 24;
        super.y = (208 - height) >> 1;
    }

    public final void setBackground(Image img) { backgroundImg = img; }

    public final void setColumns(int[] cols) { columns = cols; }

    /** Appends a tabular row when {@link #setColumns} has been called. */
    public final void addRow(String[] cells) {
        // A row is dropped without notice when no columns are set, when it has more cells than
        // there are columns, or when seven rows already exist; the height is recomputed either
        // way.
        if (columns != null && columns.length >= cells.length && rowCount < 7) {
            rows[rowCount] = cells;
            rowCount++;
        }
        height  = (itemCount + rowCount + (titleLines > 0 ? 1 : 0) + lineCount) * 26 + 24;
        super.y = (208 - height) >> 1;
    }

    public final void addItem(int id, String msg) {
        // A sixth item is ignored; every item added here starts enabled.
        if (itemCount < 5) {
            items[itemCount] = new MenuItem(id, msg, true);
            itemCount++;
        }
        height  = (itemCount + rowCount + (titleLines > 0 ? 1 : 0) + lineCount) * 26 + 24;
        super.y = (208 - height) >> 1;
    }

    /** Adds a menu item with id 148 carrying the given value; the id argument is ignored. */
    public final void addItemWithValue(int id, String msg, int value) {
        if (itemCount < 5) {
            items[itemCount] = new MenuItem(148, msg, true);
            // The value is carried in the item's lineStart field, so it reaches the receiver of a
            // fire or soft-key event along with the item.
            items[itemCount].lineStart = value;
            itemCount++;
        }
        height  = (itemCount + rowCount + (titleLines > 0 ? 1 : 0) + lineCount) * 26 + 24;
        super.y = (208 - height) >> 1;
    }

    /** Starts a fixed 10-second countdown that posts event 153; the arguments are ignored. */
    public final void startTimer(int seconds, int timeoutKey, int unused) {
        timed        = 1;
        countdown    = 10;
        this.timeoutKey = 153;
    }

    @Override
    public final boolean handleEvent(InputEvent e) {
        if (e.type == InputEvent.KEY_DOWN) {
            // While the countdown runs, any key press posts the timeout event at once instead of
            // navigating; timed stays 1, so each further key posts it again.
            if (timed == 1) {
                postEvent(InputEvent.BUTTON_PRESSED, timeoutKey);
                return true;
            }
            switch (e.code) {
                // Codes 3 and 13 move up, and 9 and 14 move down, wrapping at either end and
                // skipping disabled items; with three items, moving up from 0 lands on 2.
                case 3:
                case 13: {
                    if (itemCount > 0) {
                        if (selected == -1) { selected = 0; }
                        else do {
                            if (--selected < 0) selected = itemCount - 1;
                        } while (!items[selected].enabled);
                    }
                    return true;
                }
                case 9:
                case 14: {
                    if (itemCount > 0) {
                        if (selected == -1) { selected = 0; }
                        else do {
                            if (++selected >= itemCount) selected = 0;
                        } while (!items[selected].enabled);
                    }
                    return true;
                }
                case 6:
                case 17: {
                    // Fire posts the selected item's id together with the item itself, and only
                    // when the selection is in range and enabled.
                    if (selected >= 0 && selected < itemCount && items[selected].enabled) {
                        postEvent(InputEvent.BUTTON_PRESSED, items[selected].id, items[selected]);
                    }
                    return true;
                }
                // Unhandled key codes return false so the caller can process them.
                default: return false;
            }
        } else if (e.type == InputEvent.SOFT_KEY) {
            if (timed == 1) {
                postEvent(InputEvent.BUTTON_PRESSED, timeoutKey);
                return true;
            }
            if (e.code == InputEvent.KEY_LEFT_SOFT) {
                // A negative soft-key id means that side has no action; otherwise the event
                // carries the selected item, or null when no usable item is selected. Every
                // soft-key event is consumed.
                if (leftKey >= 0) {
                    postEvent(InputEvent.BUTTON_PRESSED, leftKey,
                            (selected >= 0 && selected < itemCount && items[selected].enabled)
                            ? items[selected] : null);
                }
            } else if (e.code == InputEvent.KEY_RIGHT_SOFT) {
                if (rightKey >= 0) {
                    postEvent(InputEvent.BUTTON_PRESSED, rightKey,
                            (selected >= 0 && selected < itemCount && items[selected].enabled)
                            ? items[selected] : null);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void paint(Graphics g) {
        if (backgroundImg != null) {
            int tw = backgroundImg.getWidth();
            int th = backgroundImg.getHeight();
            // One extra tile in each direction covers the remainder of the 176 by 208 area; with a
            // 50-pixel tile, 4 columns span 200 pixels.
            int cols = 176 / tw + 1;
            int rows = 208 / th + 1;
            for (int c = 0; c < cols; c++)
                for (int r = 0; r < rows; r++)
                    g.drawImage(backgroundImg, c * tw, r * th,
                            Graphics.LEFT | Graphics.TOP);
        }

        Painter.drawFramedPanel(g, x, super.y, width, height, backColor);

        // Title
        if (title != null && titleLines > 0) {
            g.setColor(0xFFFF00);
            // The marquee clips to the title box and drops one leading character every 10 frames,
            // reaching the empty string after length steps and then starting over; a 20-character
            // title cycles every 210 frames. The previous clip is restored afterwards.
            if (titleLines > 1 && title != null) {
                int cx = g.getClipX(), cy = g.getClipY();
                int cw = g.getClipWidth(), ch = g.getClipHeight();
                // The title row sits below the table rows, hence the 26 * rowCount offset.
                g.setClip(x + 12 + 4,
                          (26 * rowCount) + super.y + 12,
                          width - 24 - 8,
                          26);
                g.drawString(title.substring(frame / 10 % (title.length() + 1)),
                             x + 12 + 4,
                             (26 * rowCount) + super.y + 12 + textBaseline,
                             Graphics.LEFT | Graphics.TOP);
                g.setClip(cx, cy, cw, ch);
            } else if (titleLines > 0 && title != null) {
                g.drawString(title,
                             x + (width >> 1),
                             (26 * rowCount) + super.y + 12 + textBaseline,
                             Graphics.HCENTER | Graphics.TOP);
            }
        }

        g.setColor(0xFFFFFF);

        // Tabular rows (above the scrolling body)
        if (columns != null && rows != null && rowCount > 0) {
            for (int r = 0; r < rowCount; r++) {
                String[] cells = rows[r];
                if (cells == null) continue;
                // Each cell is right-aligned at its columns entry, used as an absolute x
                // coordinate rather than an offset from the panel x.
                for (int c = cells.length - 1; c >= 0; c--) {
                    g.drawString(cells[c],
                                 columns[c],
                                 (r * 26) + super.y + 12 + textBaseline,
                                 Graphics.RIGHT | Graphics.TOP);
                }
            }
        }

        // Body lines from current page
        if (pages != null && lineCount > 0) {
            int savedX = g.getClipX(), savedY = g.getClipY();
            int savedW = g.getClipWidth(), savedH = g.getClipHeight();
            // The clip is lineCount rows tall less one pixel, so lines scrolled outside the body
            // window are hidden even though every line of the page is drawn.
            g.setClip(x,
                      (26 * (rowCount + (titleLines > 0 ? 1 : 0))) + super.y + 12,
                      width,
                      (26 * lineCount) - 1);
            String[] pg = pages[pageIndex];
            for (int ln = pg.length - 1; ln >= 0; ln--) {
                if (pg[ln] == null) continue;
                g.drawString(pg[ln],
                             x + innerX,
                             (26 * (rowCount + (titleLines > 0 ? 1 : 0) + ln)) + super.y + 12 + textBaseline + scrollOffset,
                             Graphics.LEFT | Graphics.TOP);
            }
            g.setClip(savedX, savedY, savedW, savedH);
        }

        // Menu items
        if (items != null && itemCount > 0) {
            if (selected >= 0 && selected < itemCount) {
                // The highlight row comes after the rows, title and body lines, matching the item
                // layout below.
                Painter.drawBackdrop(g,
                                     x + 2,
                                     (26 * (selected + (titleLines > 0 ? 1 : 0) + rowCount + lineCount)) + super.y + 12,
                                     width - 4,
                                     26);
            }
            for (int m = 0; m < itemCount; m++) {
                // Disabled items are drawn grey.
                g.setColor(items[m].enabled ? 0xFFFFFF : 0x666666);
                g.drawString(items[m].message,
                             x + (width >> 1),
                             (26 * (m + (titleLines > 0 ? 1 : 0) + rowCount + lineCount)) + super.y + 12 + textBaseline,
                             Graphics.HCENTER | Graphics.TOP);
            }
        }

        drawSoftkeys(g);

        // Timed countdown
        if (ticking && timed == 1 && System.currentTimeMillis() - lastTick >= 1000L) {
            lastTick = System.currentTimeMillis();
            countdown--;
            // The timeout is posted once; the countdown then ends.
            if (countdown < 0) { postEvent(InputEvent.BUTTON_PRESSED, timeoutKey); timed = 0; }
        }
        // Body auto-scroll when paged / overflowing
        if (frame > 40 && paged) {
            scrollOffset--;
            if (pages != null && pages[pageIndex] != null
                    && 2 - scrollOffset > (26 * pages[pageIndex].length)) {
                scrollOffset = (26 * maxLines) - 1;
            }
        }
        frame++;
    }

    @Override
    public final void release() {
        // Drops the references held by the panel so they can be collected, then requests a
        // collection.
        title = null; columns = null; rows = null; pages = null;
        items = null; backgroundImg = null;
        System.gc();
    }
}
