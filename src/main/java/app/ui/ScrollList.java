/*
 * Shows word-wrapped text in a framed panel, one page at a time, with an optional caption and a
 * scroll indicator. Callers set the size, then the style and caption, then the text: setCaption
 * measures against width, and setText wraps to a width that depends on both width and style. Page
 * keys move firstVisible by whole pages. paint draws the panel, indicator, caption and visible
 * rows, then redraws the frame outline over the text edges.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollList extends BaseScreen {
    private String[] lines;
    private int itemCount;
    private int width;
    private int height;
    private int style;
    private int tick;
    private int firstVisible;
    private int visibleCount;
    private String caption;
    private int alignMode;
    private Image icon;
    /**
     * gap is the spacing between rows and around the caption row.
     */
    private static byte gap;
    private static int highlightColor;
    private static int lineColor;

    static {
        ScrollList.highlightColor = 0xFFFF40;
        ScrollList.lineColor = 0xFFFFFF;
        ScrollList.gap = 2;
    }

    public ScrollList() {
        super();
    }

    /**
     * Width is fixed at 176. visibleCount is the number of rows that fit below the caption. For
     * example, with a lineHeight of 14, a height of 100 and a caption, (100 - 8 - 18) / 16 gives 4
     * rows.
     */
    public final void setHeight(int w, int h) {
        this.width = 176;
        this.height = h;
        this.visibleCount = (this.height - 8 - (this.alignMode > 0 ? BaseScreen.lineHeight + 2 * ScrollList.gap : 0)) / (BaseScreen.lineHeight + ScrollList.gap);
    }

    /**
     * Always stores style 4, which paint turns into the scroll-icon indicator, and which makes
     * setText leave 4 extra pixels for it.
     */
    public final void setStyle(int mode) {
        this.style = 4;
    }

    /**
     * A caption wider than width - 24 gets alignMode 17, which paint shows as a scrolling strip.
     * Shorter captions are centred.
     */
    public final void setCaption(String caption) {

        this.caption = caption;
        this.alignMode = 1;

        if(BaseScreen.smallFont.stringWidth(caption) > this.width - 16 - 8) {
            alignMode = 17;
        }

        // Recomputed because a caption takes one row plus two gaps from the text area.
        this.visibleCount = (this.height - 8 - (this.alignMode > 0 ? BaseScreen.lineHeight + 2 * ScrollList.gap : 0)) / (BaseScreen.lineHeight + ScrollList.gap);
    }

    public final void setIcon(Image img) {
        this.icon = img;
    }

    /**
     * Wraps to width - 8, or width - 12 when style is above 1, leaving room for the indicator. A
     * null text keeps the previous lines.
     */
    public final void setText(String text) {
        if(text == null) {
            return;
        }
        this.lines = TextWrap.wrapText(text, this.width - 8 - (this.style > 1 ? 4 : 0));
        if(this.lines != null) {
            this.itemCount = this.lines.length;
        }
    }

    public final boolean handleEvent(InputEvent ev) {
        if(ev.type == InputEvent.KEY_DOWN) {
            switch(ev.code) {
                case 3:
                case 13: {
                    // Paging up happens only when a full page exists above. Paging down happens
                    // only while a line lies beyond the current page. For example, with 12 lines
                    // and 5 per page, firstVisible goes 0, 5, 10 and then stops.
                    if(this.firstVisible - this.visibleCount >= 0) {
                        this.firstVisible -= this.visibleCount;
                    }

                    break;
                }
                case 9:
                case 14: {
                    if(this.firstVisible + this.visibleCount < this.itemCount) {
                        this.firstVisible += this.visibleCount;
                    }

                    break;
                }
                default: {
                    break;
                }
            }

            return true;
        } else if(ev.type == InputEvent.SOFT_KEY) {
            // A soft key with code 0 still posts here. Only negative codes are suppressed.
            if(ev.code == InputEvent.KEY_LEFT_SOFT) {
                if(this.leftKey >= 0) {
                    this.postEvent(InputEvent.BUTTON_PRESSED, this.leftKey);
                }

                return true;
            }
            else if(ev.code == InputEvent.KEY_RIGHT_SOFT) {
                if(this.rightKey >= 0) {
                    this.postEvent(InputEvent.BUTTON_PRESSED, this.rightKey);
                }
            }

            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        if(this.icon != null) {
            g.drawImage(this.icon, 0, 0, 20);
        }

        // Style 1 makes the frame 15 pixels taller to hold the arrows drawn below the text.
        Painter.drawFramedPanel(g, 0, 0, this.width, this.style == 1 ? this.height + 15 : this.height, this.backColor);
        switch(this.style) {
            case 1: {
                // The up arrow shows when not on the first page, and the down arrow shows when
                // more lines follow. Their computed values go to setColor as a plain int up to
                // 255, so only the blue channel varies.
                if(this.firstVisible != 0) {
                    Painter.drawDirectionMark(g, 88, 0 + this.height, 2, this.firstVisible + this.visibleCount < this.itemCount ? (this.itemCount - this.firstVisible) * 255 / this.itemCount : 0);
                }

                if(this.firstVisible + this.visibleCount >= this.itemCount) {
                    break;
                }
                Painter.drawDirectionMark(g, 88, 0 + this.height + 5, 0, this.firstVisible + this.visibleCount < this.itemCount ? (this.firstVisible + 1) * 255 / this.itemCount : 255);
                break;
            }
            case 2: {
                g.setColor(0x000000);
                g.drawRect(0 + this.width - 4 - 1, 0 + 4, 4 + 1, this.height + 1);
                g.setColor(16737792);
                // The 25-pixel thumb sits firstVisible * (height - 25) / itemCount down the track,
                // or at the bottom on the last page. For example, with height 100, 20 lines and
                // firstVisible 5, that is 5 * 75 / 20 = 18.
                g.fillRect(0 + this.width - 4, 0 + 5 + (this.firstVisible + this.visibleCount < this.itemCount ? this.firstVisible * (this.height - 25) / this.itemCount : this.height - 25), 4, 25);
                break;
            }
            case 4: {
                // The icon uses the same offset as the style 2 thumb, but starts below the caption
                // row.
                Painter.drawScrollIcon(g, 0 + this.width - 2, 0 + 4 + lineHeight + (this.firstVisible + this.visibleCount < this.itemCount ? this.firstVisible * (this.height - 25) / this.itemCount : this.height - 25), 0);
                break;
            }
        }

        if(this.alignMode > 1) {
            if(this.caption != null) {
                // Long caption: scroll it inside a clipped strip
                g.setColor(ScrollList.highlightColor);
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                g.setClip(0 + 8, 0 + 4, this.width - 8 - 8, 26);
                // Starts one character later every 10 paints. After an empty substring the cycle
                // wraps back to the full caption, so a 20-character caption cycles every 210
                // paints.
                g.drawString(this.caption.substring(this.tick / 10 % (this.caption.length() + 1)), 0 + 8, 0 + 4 + textBaseline, 20);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
        else if(this.alignMode > 0) {
            if(this.caption != null) {
                g.setColor(ScrollList.highlightColor);
                g.drawString(this.caption, 0 + (this.width >> 1), 0 + 4 + textBaseline, 17);
            }
        }

        if(this.lines != null && this.itemCount != 0) {
            int row;
            // Rows are drawn bottom to top, and indices past itemCount are skipped on a partly
            // filled last page.
            for(row = this.firstVisible + this.visibleCount - 1; row >= this.firstVisible; --row) {
                if(row >= this.itemCount) {
                continue;
                }

                g.setColor(ScrollList.lineColor);
                g.drawString(this.lines[row], 4, 0 + 4 + (BaseScreen.lineHeight + ScrollList.gap) * (row - this.firstVisible) + (this.alignMode > 0 ? BaseScreen.lineHeight + 2 * ScrollList.gap : 0), 20);
            }

            // Redraws only the outline (-1 means no fill) so text touching the edges is covered by
            // the frame.
            Painter.drawFramedPanel(g, 0, 0, this.width, this.style == 1 ? this.height + 15 : this.height, -1);
            this.drawSoftkeys(g);
            // tick drives the caption scroll, and it advances only when there are lines to paint.
            ++this.tick;
            return;
        }
    }

    /**
     * Clears every wrapped line and the caption and icon references, and asks for garbage
     * collection.
     */
    public final void release() {
        this.caption = null;

        int i = 0;
        while(i < this.itemCount) {
            this.lines[i] = null;
            ++i;
        }

        this.lines = null;
        this.icon = null;
        System.gc();
    }
}
