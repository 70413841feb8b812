/*
 * Scrolls queued messages one at a time from right to left across a framed strip. addMessage
 * appends under the Vector's lock. Each paint calls scrollStep, which moves the current message 2
 * pixels left, or takes the next one from the head of the queue. A message is removed only after
 * it has fully left the strip, so the head of the queue is always the message on screen.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TickerBar extends BoundedWidget {
    /**
     * Both addMessage and scrollStep lock this Vector before changing it, because messages may be
     * added while painting runs.
     */
    private Vector messages;
    private String currentText;
    private int textWidth;
    private int scrollX;
    private boolean showing;
    public static boolean visible = true;
    private int panelColor;
    /** the colour of the text, drawn over the panel of panelColor */
    private int textColor = 0x4466BB;

    public TickerBar() {
        super();
        panelColor = 0x4466BB;
        this.messages = new Vector();
    }

    public final void addMessage(String text) {
        synchronized (this.messages) {
            this.messages.addElement(text);
            // When more than 8 messages are queued, the 4 oldest are dropped. For example, a 9th
            // message leaves 5. The current scroll is reset so the next step starts from the new
            // head.
            if (this.messages.size() > 8) {
                int i = 0;
                while (i < 4) {
                    this.messages.removeElementAt(0);
                    ++i;
                }
                this.currentText = null;
                this.showing = false;
            }
        }
    }

    /**
     * Called once per paint. It locks the queue for the whole step.
     */
    private void scrollStep() {
        synchronized (this.messages) {
            if (this.messages.size() > 0) {
                if (!this.showing) {
                    this.currentText = (String) this.messages.elementAt(0);
                    this.textWidth = BaseScreen.smallFont.stringWidth(this.currentText);
                    // A new message starts at the right inner edge, x + width - 4.
                    this.scrollX = this.x + 4 + this.width - 8;
                    this.showing = true;
                } else {
                    this.scrollX = this.scrollX - 2;
                    // A message is finished once its right end has passed the left inner edge x +
                    // 4. For example, with x 0, width 100 and 60-pixel text, it runs from 96 down
                    // to -56, which takes 76 steps.
                    if (this.scrollX <= this.x + 4 - this.textWidth) {
                        this.messages.removeElementAt(0);
                        this.showing = false;
                        // Starts the next message in the same frame, so there is no blank frame
                        // between messages. The recursion goes only one level, because showing is
                        // now false.
                        this.scrollStep();
                    }
                }
            } else {
                this.currentText = null;
                this.showing = false;
            }
        }
    }

    public final void setTextColor(int color) {
        this.textColor = color;
    }

    /** True once the last message has scrolled off. */
    public final boolean isEmpty() {
        return this.messages.isEmpty();
    }

    public final boolean handleEvent(InputEvent ev) {
        return false;
    }

    /**
     * The panel is drawn only while the static visible flag is set, but the text still scrolls and
     * draws when it is clear.
     */
    public final void paint(Graphics g) {
        if (visible) {
            Painter.drawFramedPanel(g, this.x, this.y, this.width, this.height, this.panelColor);
        }
        this.scrollStep();
        if (this.currentText == null) return;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Clips to the inner strip so the text never draws over the frame. The caller's clip is
        // restored afterwards.
        g.setClip(this.x + 4, this.y, this.width - 8, this.height);
        g.setColor(this.textColor);
        // (height - 26) / 2 centres a 26-pixel text row vertically in the bar.
        g.drawString(this.currentText, this.scrollX, this.y + (this.height - 26) / 2 + BaseScreen.textBaseline, 20);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * messages becomes null, so no other method of this instance may be called afterwards.
     */
    public final void release() {
        this.currentText = null;
        this.messages.removeAllElements();
        this.messages = null;
    }
}
