/*
 * Shows a centered popup list of up to 10 choices on the 176 by 208 screen. Each add call appends
 * an item and recomputes rowCount, scrolling, size and position, so the popup grows to fit its
 * widest message. Up and down keys move a selection that skips disabled items, wraps around the
 * ends and drags the visible window with it. Select and the soft keys post BUTTON_PRESSED events.
 * The shared MusicPlayer given to setPlayer is started on navigation and selection if it is not
 * already playing.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

import app.res.MusicPlayer;

public final class OptionMenu extends BoundedWidget {
    private MenuItem[] items;
    public byte count;
    private int firstIndex;
    private int selected;
    /**
     * Number of rows shown at once; becomes 6, or 5 with a title row, once the items no longer
     * fit.
     */
    int rowCount;
    
    public String title;
    public boolean showTitle;
    public boolean scrollable;
    private static MusicPlayer player;

    public static void setPlayer(MusicPlayer l) {
        player = l;
    }

    public OptionMenu() {
        this.rowCount = 6;
        this.firstIndex = 0;
        this.selected = 0;
        this.items = new MenuItem[10];
    }

    public final void addItem(int id, String message) {
        if (this.count < 10) {
            this.items[this.count] = new MenuItem(id, message, true);
            ++this.count;
        }

        // More than 6 rows, counting the title row, switch the menu to scrolling. Example: 7 items
        // without a title give rowCount 6 and height 26 * 6 + 24 = 180, so y is 14, while 3 items
        // give height 102 and y 53. showTitle is read on each call, so it has to be set before
        // items are added.
        if (this.count > 6 - (this.showTitle ? 1 : 0)) {
            this.rowCount = 6 - (this.showTitle ? 1 : 0);
            this.scrollable = true;
        }

        this.height = 26 * (this.scrollable ? this.rowCount : this.count + (this.showTitle ? 1 : 0)) + 24;
        int itemWidth;
        // Width grows here to the widest message plus 24 and is never shrunk by this class; the
        // message is measured even when the list is already full.
        if ((itemWidth = smallFont.stringWidth(message) + 24) > this.width) {
            this.width = itemWidth;
        }

        this.x = (176 - this.width) >> 1;
        super.y = (208 - this.height) >> 1;
    }

    /**
     * Uses the same sizing as addItem; the item also gets lineStart 0 and, when helpText is given,
     * helpText as its label.
     */
    public final void addItemWithHelp(int id, String message, int metric, String helpText) {
        if (this.count < 10) {
            this.items[this.count] = new MenuItem(id, message, true);
            this.items[this.count].lineStart = 0;
            if (helpText != null) {
                this.items[this.count].label = helpText;
            }

            ++this.count;
        }

        if (this.count > 6 - (this.showTitle ? 1 : 0)) {
            this.rowCount = 6 - (this.showTitle ? 1 : 0);
            this.scrollable = true;
        }

        this.height = 26 * (this.scrollable ? this.rowCount : this.count + (this.showTitle ? 1 : 0)) + 24;
        int itemWidth;
        if ((itemWidth = smallFont.stringWidth(message) + 24) > this.width) {
            this.width = itemWidth;
        }

        this.x = (176 - this.width) >> 1;
        super.y = (208 - this.height) >> 1;
    }

    public final void setItemText(int index, String text) {
        if (index >= 0 && index < this.count) {
            this.items[index].message = text;
        }

    }

    public final void disableItem(int index) {
        if (index >= 0 && index < this.count) {
            this.items[index].enabled = false;
        }

    }

    public final void enableItem(int index) {
        if (index >= 0 && index < this.count) {
            this.items[index].enabled = true;
        }

    }

    public final void clear() {
        for (int i = 0; i < this.count; ++i) {
            this.items[i] = null;
        }

        this.count = 0;
        this.selected = 0;
        this.firstIndex = 0;
        this.rowCount = 6;
        this.scrollable = false;
        this.showTitle = false;
        System.gc();
    }

    public final boolean handleEvent(InputEvent event) {
        if (event.type == InputEvent.KEY_DOWN) {
            switch (event.code) {
                case 3:
                case 13:
                    if (this.selected != -1) {
                        // Steps over disabled items and wraps from the first item to the last. With
                        // none enabled the selection comes back to where it was.
                        int start = this.selected;
                        do {
                            --this.selected;
                            if (this.selected < 0) {
                                this.selected = this.count - 1;
                            }
                            // Moving above the window scrolls it up one, and wrapping to the last
                            // item jumps the window so that item becomes the bottom row. Example:
                            // with 8 items and rowCount 6, from item 0 the selection goes to 7 and
                            // firstIndex to 2.
                            if (this.selected < this.firstIndex) {
                                --this.firstIndex;
                            } else if (this.selected >= this.firstIndex + this.rowCount) {
                                this.firstIndex = this.selected - this.rowCount + 1;
                            }
                        } while (!this.items[this.selected].enabled && this.selected != start);
                    } else {
                        // With no selection (-1), the first item is selected.
                        this.selected = 0;
                    }
                    startPlayer();
                    break;
                case 6:
                case 17:
                    // A disabled item posts nothing.
                    if (this.selected >= 0 && this.selected < this.count && this.items[this.selected].enabled) {
                        postEvent(InputEvent.BUTTON_PRESSED, this.items[this.selected].id, this.items[this.selected]);
                        startPlayer();
                    }
                    break;
                case 9:
                case 14:
                    if (this.selected != -1) {
                        int start = this.selected;
                        do {
                            ++this.selected;
                            if (this.selected >= this.count) {
                                this.selected = 0;
                            }
                            // Mirrors the up case: the window follows one step at a time and
                            // returns to the top when the selection wraps to 0.
                            if (this.selected >= this.firstIndex + this.rowCount) {
                                ++this.firstIndex;
                            } else if (this.selected < this.firstIndex) {
                                this.firstIndex = this.selected;
                            }
                        } while (!this.items[this.selected].enabled && this.selected != start);
                    } else {
                        this.selected = 0;
                    }
                    startPlayer();
                    break;
                default:
                    break;
            }
            // Every key-down is reported as consumed, including codes that have no action.
            return true;
        }
        if (event.type == InputEvent.SOFT_KEY) {
            if (event.code == InputEvent.KEY_LEFT_SOFT) {
                // A leftKey of 0 or more takes priority; only a negative one posts the selected
                // item instead, whatever its enabled state.
                if (leftKey >= 0) {
                    postEvent(InputEvent.BUTTON_PRESSED, leftKey);
                } else if (this.selected >= 0 && this.selected < this.count) {
                    postEvent(InputEvent.BUTTON_PRESSED, this.items[this.selected].id, this.items[this.selected]);
                }
            } else if (event.code == InputEvent.KEY_RIGHT_SOFT && rightKey >= 0) {
                postEvent(InputEvent.BUTTON_PRESSED, rightKey);
            }
            return true;
        }

        return false;
    }

    public final void paint(Graphics g) {
        Painter.drawFramedPanel(g, super.x, super.y, this.width, this.height, backColor);
        int i;
        if (this.showTitle && this.title != null) {
            g.setColor(16777215);
            g.drawString(this.title, x + (this.width >> 1), super.y + 12, 17);
        }

        // The highlight is shifted down one row when the title is shown.
        if (this.selected >= 0 && this.selected < this.count) {
            Painter.drawBackdrop(g, x + 2, super.y + 12
                    + 26 * (this.selected - this.firstIndex + (this.showTitle ? 1 : 0)), this.width - 4, 26);
        }

        // Without scrolling, every item is drawn; with scrolling, only the rowCount items from
        // firstIndex are drawn.
        for (i = this.firstIndex; i < (this.scrollable ? this.firstIndex
                + this.rowCount : this.count); ++i) {
            // Enabled items are drawn in 16777215 and disabled ones in 8947780.
            if (this.items[i].enabled) {
                g.setColor(16777215);
            } else {
                g.setColor(8947780);
            }

            g.drawString(this.items[i].message, this.x + (this.width >> 1), super.y
                    + 12 + 26 * (i - this.firstIndex + (this.showTitle ? 1 : 0))
                    + this.textBaseline, 17);
        }

        if (this.scrollable && this.count > 0
                && this.selected < this.count - 1) {
            // The mark's gray level follows the selection. Example: item 3 of 8 gives 255 * 3 / 8
            // = 95 in each of red, green and blue, or 0x5F5F5F. The mark is hidden on the last
            // item and drawn just below the last row.
            i = 255 * this.selected / this.count;
            int color = i << 16 | i << 8 | i;
            Painter.drawDirectionMark(g, this.x + (this.width >> 1), 12 + 26
                    * ((this.scrollable ? this.rowCount : this.count)
                    + (this.showTitle ? 1 : 0)) + super.y, 0, color);
        }

        this.drawSoftkeys(g);
    }

    /**
     * One player is shared by every OptionMenu through setPlayer; nothing plays until one is set.
     */
    private static void startPlayer() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }

    }

    /**
     * Nulls the items array, so the menu cannot take new items afterwards.
     */
    public final void release() {
        this.title = null;

        for (int i = this.items.length - 1; i >= 0; --i) {
            this.items[i] = null;
        }

        this.items = null;
        System.gc();
    }
}
