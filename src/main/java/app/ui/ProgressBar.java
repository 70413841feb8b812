/*
 * One shared bar, obtained from getInstance, counts down a timeout and posts actionCode as a
 * BUTTON_PRESSED event when it runs out. start arms it and reset disarms it. All timing is checked
 * in paint, so the bar advances and fires only while it is being painted.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends BaseScreen {
	private static ProgressBar instance = null;
	private int originY;
	private int originX;

	private int barWidth = 70;
	private long lastTick;
	private boolean idle = true;

	private int timeout = 0;
	private int actionCode = 0;
	private long startTime = 0L;
	private int progress = 0;

	public static ProgressBar getInstance() {
		if (instance == null) {
			instance = new ProgressBar(64);
		}
		return instance;
	}

	private ProgressBar(int width) {
		this.originX = 54;
		this.originY = 204;
	}

	public final void start(int timeout, int callback) {
		this.timeout = timeout;
		this.actionCode = callback;
		this.startTime = System.currentTimeMillis();
		this.idle = false;
		this.progress = 0;
	}

	public final void reset() {
		this.progress = 0;
		this.idle = true;
		this.timeout = 0;
		this.actionCode = 0;
		this.startTime = 0L;
	}

	public final void paint(Graphics g) {
		if (!this.idle) {
			if (System.currentTimeMillis() - this.startTime > this.timeout) {
				postEvent(InputEvent.BUTTON_PRESSED, this.actionCode);
				this.reset();
			} else if (System.currentTimeMillis() - this.lastTick > 100L) {
				this.lastTick = System.currentTimeMillis();
				if (this.progress < 100) {
					this.progress += 5;
				} else {
					this.progress = 0;
				}
			}

			g.setColor(16777215);
			// Example: progress 45 fills 70 * 45 / 100 = 31 pixels of the 3-pixel-high bar.
			g.fillRect(this.originX, this.originY, this.barWidth * this.progress / 100, 3);
		}
	}

	public final boolean handleEvent(InputEvent event) {
		return false;
	}

	public final void release() {
		System.gc();
	}
}
