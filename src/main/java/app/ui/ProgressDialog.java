/*
 * Shows a progress bar whose filled width follows a percent value, with an optional child screen
 * layered on top. Events go to the child first. Either soft key opens a confirmation menu as that
 * child, and choosing its cancel entry removes it again. Any other key press is swallowed while
 * the dialog is showing.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class ProgressDialog extends BaseScreen {
    private int barX;
    private int barY;
    private int barWidth = 80;
    private int percent = 5;
    private BaseScreen dialog;
    public static boolean enabled;

    public ProgressDialog(int p1) {
        super();
        this.setLeftSoftkey(4998, "Bị gián đoạn");
        this.setRightSoftkey(4998, "Bị gián đoạn");
    }

    /**
     * The bar always sits at (50, 184), whatever coordinates are passed.
     */
    public final void setPosition(int x, int y) {
        barX = 50;
        barY = 240 - 56;
    }

    /**
     * Values outside 0..100 are ignored and the previous percent is kept.
     */
    public final void setPercent(int percent) {
        if (percent >= 0 && percent <= 100)
            this.percent = percent;
    }

    public final void paint(Graphics g) {
        g.setColor(0x00FFFFFF);
        // Filled width is barWidth * percent / 100. For example, 50% of 80 gives 40 pixels.
        Painter.drawBottomBar(g, barX, barY, barWidth * this.percent / 100);
        if (dialog != null) dialog.paint(g);
        this.drawSoftkeys(g);
    }

    /**
     * A child screen that handles the event stops it here, so an open menu gets key presses before
     * the dialog does.
     */
    public final boolean handleEvent(InputEvent ev) {
        if (dialog != null) {
            if (dialog.handleEvent(ev)) {
                return true;
            }
        }
        // Other key-down events are consumed so they cannot reach screens underneath.
        if (ev.type == InputEvent.KEY_DOWN) return true;
        if (ev.type == InputEvent.SOFT_KEY) {
            switch (ev.code) {
                case InputEvent.KEY_LEFT_SOFT:
                    if (leftKey > 0) {
                        this.postEvent(InputEvent.BUTTON_PRESSED, leftKey);
                    }
                    return true;
                case InputEvent.KEY_RIGHT_SOFT:
                    if (rightKey > 0) {
                        this.postEvent(InputEvent.BUTTON_PRESSED, rightKey);
                    }
                    return true;
            }
            return true;
        } else if (ev.type == InputEvent.BUTTON_PRESSED) {
            switch (ev.code) {
                // Both soft keys were given code 4998 in the constructor, so either soft key leads
                // here. This builds the menu, whose OK entry posts 4995 and whose cancel entry
                // posts 4999.
                case 4998: {
                    // Ask whether to resume the interrupted download
                    OptionMenu dlg = new OptionMenu();
                    dlg.title = "Bị gián đoạn,tải về?";
                    dlg.showTitle = true;
                    dlg.addItem(4995, "OK");
                    dlg.addItem(4999, "Hủy bỏ");
                    dialog = dlg;
                    return true;
                }
                // Cancelling drops the menu, and the next paint shows only the bar.
                case 4999: {
                    dialog = null;
                    System.gc();
                    return true;
                }
                // Other button codes, including 4995, return false so an outer handler can act on
                // them.
                default: {
                    return false;
                }
            }
        } else if (ev.type != 6) return false;
        // Event type 6 with code 200003 is re-posted as button 4997 and keeps its data.
        switch (ev.code) {
            case 200003: {
                this.postEvent(InputEvent.BUTTON_PRESSED, 4997, ev.data);
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public final void release() {
        System.gc();
    }

    public final void setDialog(BaseScreen dial) {
        dialog = dial;
    }
}
