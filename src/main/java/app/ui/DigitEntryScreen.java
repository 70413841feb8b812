/*
 * Builds and draws a centred dialog for typing a number of at most three digits, stacking a title,
 * an optional wrapped body, an entry box and up to three menu items in 26-pixel rows. The setters
 * recompute height and vertical position from these counts, so the panel re-centres in a
 * 208-pixel-tall area as content is added. handleEvent appends digits to entry and moves the
 * selection; firing posts the selected item's id with the entry string. paint draws the panel and
 * also pages the body every 40 frames, so it must be called each frame for long text to advance.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Numbers-only entry dialog.
 *
 * <p>Shows a title, optional wrapped body text that pages every 40 frames,
 * an entry box and a selectable menu stack.  The entered numeric string is
 * kept in {@link #entry} and posted with the chosen menu item's id on
 * FIRE.</p>
 */
public final class DigitEntryScreen extends BoundedWidget {

    // ── Title & label ────────────────────────────────────────────────────────
    private String   title;
    private int  titleLines;             // 0 = none, 1 = shown
    private int   columns[];            // [labelX, entryX] when split layout
    private String   label     = "";
    private String   entry     = "";
    private int maxEntry   = 3;         // max digits
    private int entryVisible = 1;     // 1 = show entry box

    // ── Body text (scrollable, optional) ─────────────────────────────────────
    private String[] lines;
    /**
     * Half-open range [firstLine, endLine) of the lines drawn; paint advances it by visibleCount
     * while scrolling.
     */
    private int firstLine, endLine;
    private boolean  scrolling;
    /**
     * Body rows shown and counted in the height: the line count, capped at 4.
     */
    private int  visibleCount;

    // ── Menu items ───────────────────────────────────────────────────────────
    private MenuItem[] items;
    /**
     * Starts at 0; the navigation keys treat -1 as no selection.
     */
    private int        selected;
    private byte itemCount;

    // ── Decorations ──────────────────────────────────────────────────────────
    private Image backgroundImg;
    /**
     * Frame counter that times body paging.
     */
    private int tick;

    /**
     * @param width panel width; values below 80 are raised to 80.
     */
    public DigitEntryScreen(int width) {
        // With no content yet, the height counts only the entry box: 1 * 26 + 24 = 50, which gives
        // y = 79. x keeps its default until setTitle, setHint or addItem centres it.
        if (width < 80) width = 80;
        this.width = width;
        items  = new MenuItem[3];
        height = (itemCount + entryVisible + titleLines + visibleCount) * 26 + 24;
        super.y = (208 - height) >> 1;
    }

    public final void setTitle(String s) {
        title      = s;
        titleLines = 1;
        x         = (176 - width) >> 1;
        // For example, a title, 3 body lines and 2 items give (2 + 1 + 1 + 3) * 26 + 24 = 206 and
        // y = 1.
        height     = (itemCount + entryVisible + titleLines + visibleCount) * 26 + 24;
        super.y    = (208 - height) >> 1;
    }

    public final void setBody(String s) {
        lines = TextWrap.wrapText(s, width - 24);
        // wrapText gives an empty array, never null, for text with no lines: the body is then
        // cleared below.
        if (lines == null) return;
        // Up to four lines are all shown; more lines turn on paging with a four-line window that
        // paint advances.
        if (lines.length <= 4) {
            visibleCount = lines.length;
            scrolling    = false;
            firstLine    = 0;
            endLine      = visibleCount;
        } else {
            visibleCount = 4;
            scrolling    = true;
        }
        firstLine = 0;
        endLine   = visibleCount;
        height    = (itemCount + entryVisible + titleLines + visibleCount) * 26 + 24;
        super.y   = (208 - height) >> 1;
    }

    /** Two-column layout: label + entry. */
    public final void setPosition(int labelX, int labelEntryX) {
        // Both offsets are relative to the panel x; a non-null columns array switches paint to the
        // label-and-entry layout.
        columns    = new int[2];
        columns[0] = labelX;
        columns[1] = labelEntryX;
    }

    /** Presets the entry text, keeping at most its first three characters. */
    public final void setHint(String hint, int maxWidth) {
        // maxWidth is not used, and the digit limit is reset to 3.
        maxEntry = 3;
        if (hint.length() > 3) entry = hint.substring(0, 3);
        else entry = hint.substring(0, hint.length());
        x        = (176 - width) >> 1;
        height   = (itemCount + entryVisible + titleLines + visibleCount) * 26 + 24;
        super.y  = (208 - height) >> 1;
    }

    /** Adds a selectable menu row. */
    public final void addItem(int id, String msg) {
        // A fourth item is ignored.
        if (itemCount < 3) {
            items[itemCount] = new MenuItem(id, msg, true);
            itemCount++;
        }
        x       = (176 - width) >> 1;
        height  = (itemCount + entryVisible + titleLines + visibleCount) * 26 + 24;
        super.y = (208 - height) >> 1;
    }

    @Override
    public final boolean handleEvent(InputEvent e) {
        if (e.type == InputEvent.KEY_DOWN) {
            switch (e.code) {
                case 1: case 2: case 3:
                case 4: case 5: case 6:
                case 7: case 8: case 9:
                case 10: {
                    // Codes 1 to 10 map to digits 0 to 9. Once the entry exceeds maxEntry digits,
                    // the oldest digit is dropped, so typing 4 after 123 leaves 234; setHint
                    // instead keeps the leading characters.
                    int digit = e.code - 1;
                    // entry is null only after release; typing then starts a fresh string.
                    if (entry == null) entry = (new StringBuffer()).append("").append(digit).toString();
                    else entry = (new StringBuffer()).append(entry).append(digit).toString();
                    if (entry.length() > maxEntry) entry = entry.substring(entry.length() - maxEntry, entry.length());
                    return true;
                }
                // Codes 13 and 14 move the selection up and down, wrapping at either end and
                // skipping disabled items.
                case 13: {
                    if (itemCount > 0) {
                        if (selected == -1) selected = 0;
                        else do {
                            selected--;
                            if (selected < 0) selected = itemCount - 1;
                        } while (!items[selected].enabled);
                    }
                    return true;
                }
                case 14: {
                    if (itemCount > 0) {
                        if (selected == -1) selected = 0;
                        else do {
                            selected++;
                            if (selected >= itemCount) selected = 0;
                        } while (!items[selected].enabled);
                    }
                    return true;
                }
                case 17:
                {
                    // The event carries the entry string, not the item, alongside the selected
                    // item's id.
                    if (selected >= 0 && selected < itemCount)
                        postEvent(InputEvent.BUTTON_PRESSED, items[selected].id, entry);
                    return true;
                }
            }
            // Every other key-down code is consumed; events that are not key-downs return false.
            return true;
        }
        return false;
    }

    @Override
    public final void paint(Graphics g) {
        Painter.drawFramedPanel(g, x, super.y, width, height, backColor);

        if (title != null && titleLines > 0) {
            g.setColor(0xFFFF00);
            g.drawString(title,
                         x + (width >> 1),
                         super.y + 12,
                         Graphics.HCENTER | Graphics.TOP);
        }

        g.setColor(0xFFFFFF);

        // Scrolling body lines
        if (lines != null && visibleCount > 0) {
            // Rows are placed relative to firstLine, so each page starts just below the title.
            for (int ln = firstLine; ln < endLine; ln++) {
                if (lines[ln] == null) continue;
                g.drawString(lines[ln],
                             x + 12,
                             (26 * (ln + titleLines - firstLine)) + super.y + 12,
                             Graphics.LEFT | Graphics.TOP);
            }
        }

        // Entry box
        if (entryVisible > 0 && entry != null) {
            if (columns == null) {
                // The box fits the entry text centred on 176: a 20-pixel-wide entry gives entryX
                // 78 and a frame starting at 75 spanning 25 pixels, with a grey fill inset by one
                // pixel.
                int entryX     = (176 - smallFont.stringWidth(entry)) >> 1;
                int entryW     = smallFont.stringWidth(entry) + 5;
                int entryY     = (26 * (titleLines + visibleCount)) + super.y + 12;
                int entryH     = 25;

                g.setColor(0x000000);
                g.drawRect(entryX - 3, entryY, entryW, entryH);
                g.setColor(0x666666);
                g.fillRect(entryX - 2, entryY + 1, entryW - 1, entryH - 1);

                g.setColor(0xFFFFFF);

                g.drawString(entry,
                             176 >> 1,
                             (26 * (titleLines + visibleCount)) + super.y + 12 + textBaseline,
                             Graphics.HCENTER | Graphics.TOP);
            } else {
                int boxY = (26 * (titleLines + visibleCount)) + super.y + 12;
                int boxH = 25;
                g.setColor(0x000000);
                // In the split layout the box starts 3 pixels left of columns[1] and ends about
                // columns[0] pixels before the panel's right edge, and the label is drawn at
                // columns[0].
                g.drawRect(x + columns[1] - 3,
                           boxY,
                           width - columns[1] - columns[0] + 5,
                           boxH);
                g.setColor(0x666666);
                g.fillRect(x + columns[1] - 2,
                           boxY + 1,
                           width - columns[1] - columns[0] + 4,
                           boxH - 1);
                g.setColor(0xFFFFFF);
                if (label != null) {
                    g.drawString(label,
                                 x + columns[0],
                                 boxY + textBaseline,
                                 Graphics.LEFT | Graphics.TOP);
                }
                g.drawString(entry,
                             x + columns[1],
                             boxY + textBaseline,
                             Graphics.LEFT | Graphics.TOP);
            }
        }

        // Menu items
        if (itemCount > 0 && items != null) {
            if (selected >= 0 && selected < itemCount) {
                // The highlight row comes after the title, body lines and entry box, matching the
                // item layout below.
                Painter.drawBackdrop(g,
                                     x + 2,
                                     (26 * (selected + titleLines + visibleCount + entryVisible)) + super.y + 12,
                                     width - 4,
                                     26);
            }
            for (int m = 0; m < itemCount; m++) {
                // Enabled items are drawn yellow and disabled ones grey.
                g.setColor(items[m].enabled ? 0xFFFF00 : 0x666666);
                g.drawString(items[m].message,
                             (176 >> 1),
                             (26 * (m + titleLines + visibleCount + entryVisible)) + super.y + 12 + textBaseline,
                             Graphics.HCENTER | Graphics.TOP);
            }
        }

        drawSoftkeys(g);
        // Every 40th frame the window moves on by visibleCount lines, wraps to the start once past
        // the end, and trims endLine for a short last page; 10 lines cycle through 0-3, 4-7, 8-9
        // and back to 0. setBody does not reset tick.
        if (scrolling && tick % 40 == 39) {
            firstLine += visibleCount;
            if (firstLine >= lines.length) firstLine = 0;
            if (firstLine + visibleCount > lines.length) endLine = lines.length;
            else endLine = firstLine + visibleCount;
        }
        tick++;
    }

    @Override
    public final void release() {
        // Clears the items, strings and wrapped lines and drops the references so they can be
        // collected, then requests a collection.
        for (int i = 0; i < itemCount; i++) items[i] = null;
        itemCount = 0; selected = 0; items = null;
        title = null; label = null; entry = null;
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) lines[i] = null;
            lines = null;
        }
        backgroundImg = null;
        System.gc();
    }
}
