/*
 * Runs a horizontally cycling selector of up to four child screens. It draws the current item's
 * icon in the centre with its neighbours on each side, and forwards input and painting to the
 * current child. Callers add items with addItem, then call fillSlots to pad one or two items out
 * so that both neighbours exist. handleEvent gives the child the first chance at each event before
 * the left/right keys rotate current past disabled slots. paint draws the frame, tabs and icons,
 * nudges the side arrows for one frame after each move, and paints the child on top last. release
 * drops every array, so the view cannot be painted or driven afterwards.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.res.GameUtil;
import dance.DanceCanvas;
import midlet.Dance;

public final class CarouselView extends BaseScreen {
	public boolean highlighted;
	/**
	 * Type id whose neighbour icon blinks with the icons[3] overlay while highlighted is set;
	 * moving off a slot of this type clears highlighted.
	 */
	private byte specialType = 6;
	private BaseScreen[] items;
	private byte[] types;
	private boolean[] disabled;
	private Image[] icons;
	private int current;
	private int count;
	private boolean movingLeft;
	private boolean movingRight;
	private boolean animating;
	private boolean leftActive = true;
	private boolean rightActive;
	/**
	 * Shared by all instances and loaded only when still null; frameHeader's height sets where the
	 * body area starts in paint.
	 */
	private static Image frameImage;
	private static Image frameHeader;
	private int tick;

	public CarouselView(Dance game) {
		if (DanceCanvas.sideImage == null) {
			DanceCanvas.sideImage = GameUtil.loadImage("side");
		}

		items = new BaseScreen[4];
		types = new byte[4];
		disabled = new boolean[4];
		icons = new Image[4];
		if (DanceCanvas.tabImage == null) {
			DanceCanvas.loadTabImages();
		}

		if (frameImage == null) {
			frameImage = GameUtil.loadImage("Cl");
		}

		if (frameHeader == null) {
			frameHeader = GameUtil.loadImage("Cm");
		}

	}

	public final void onEnter() {
	}

	/**
	 * Does nothing once four items are stored. The slot's old icon is dropped and a collection is
	 * requested before loading, so the old image can be freed first. Adding an item of specialType
	 * also loads the blink overlay into icons[3].
	 */
	public final void addItem(BaseScreen screen, int type) {
		if (count < 4) {
			items[count] = screen;
			types[count] = (byte) type;
			icons[count] = null;
			System.gc();
			icons[count] = GameUtil.loadImage(new StringBuffer().append("t")
					.append(type).toString());
			++count;
			if (type == specialType) {
				icons[3] = GameUtil.loadImage("t20");
			}
		}

	}

	/**
	 * Repeats items so the centre always has slots on both sides: one item A becomes A A A (count
	 * 3), and two items A B become A B A B (count 4). Three or four items are left as they are.
	 */
	public final void fillSlots() {
		if (count == 1) {
			count = 3;
			items[1] = items[0];
			items[2] = items[0];
			types[1] = types[0];
			types[2] = types[0];
			icons[1] = icons[0];
			icons[2] = icons[0];
		} else if (count == 2) {
			count = 4;
			items[2] = items[0];
			items[3] = items[1];
			types[2] = types[0];
			types[3] = types[1];
			icons[2] = icons[0];
			icons[3] = icons[1];
		}

	}

	/**
	 * Locks the carousel on the current slot, because the key loops in handleEvent can then only
	 * stop at current.
	 */
	public final void markOthersDisabled() {
		for (int i = 0; i < count; ++i) {
			if (current != i) {
				disabled[i] = true;
			}
		}

	}

	public final void enableAll() {
		for (int i = 0; i < count; ++i) {
			disabled[i] = false;
		}

	}

	/**
	 * Returns the previously current item and makes index current without checking its range. The
	 * guard only tests the old current, so when that was out of range null is returned and nothing
	 * changes.
	 */
	public final BaseScreen switchTo(int index) {
		if (current >= 0 && current < count) {
			BaseScreen old = items[current];
			current = index;
			if (items[current] != null) {
				items[current].onExit();
			}

			return old;
		} else {
			return null;
		}
	}

	/**
	 * Keys 5/15 step left and 7/16 step right, each wrapping around until it reaches a slot that
	 * is not disabled, so at least one slot must be enabled. For example, with count 4 and current
	 * 0, a left step lands on 3.
	 */
	public final boolean handleEvent(InputEvent e) {
		if (current >= 0 && current < count && items[current] != null
				&& items[current].handleEvent(e)) {
			return true;
		} else if (e.type == InputEvent.KEY_DOWN) {
			switch (e.code) {
			case 5:
			case 15:
				this.animating = true;
				this.movingLeft = true;
				this.leftActive = true;
				int old = this.current;

				do {
					--this.current;
					if (this.current < 0) {
						this.current = this.count - 1;
					}
				} while (this.disabled[this.current]);

				// onExit is called on the newly selected child, and only when the selection
				// actually changed.
				if (old != this.current && this.items[this.current] != null) {
					this.items[this.current].onExit();
				}

				if (this.types[old] == this.specialType) {
					this.highlighted = false;
				}

				this.rightActive = false;
				return true;
			case 7:
			case 16:
				this.animating = true;
				this.movingRight = true;
				this.rightActive = true;
				this.leftActive = false;
				old = this.current;

				do {
					++this.current;
					if (this.current >= this.count) {
						this.current = 0;
					}
				} while (this.disabled[this.current]);

				if (old != this.current && this.items[this.current] != null) {
					this.items[this.current].onExit();
				}

				if (this.types[old] == this.specialType) {
					this.highlighted = false;
				}

				return true;
			}
		}

		return false;
	}

	public final void paint(Graphics g) {
		// The screen is 176x208, and the body starts 2 px below the header and leaves 24 px free
		// beneath it. For example, a 30 px header gives bodyTop 32 and bodyHeight 154.
		int headerHeight = frameHeader.getHeight();
		int bodyHeight = 208 - headerHeight - 22 - 2;
		Painter.drawPanelBackground(g, 0, 0, 176, 208, backColor);
		int bodyTop = headerHeight + 2;

		g.setClip(0, bodyTop, 176, bodyHeight);
		if (Painter.backgroundTile != null) {
			// tile the body area with the background pattern
			int i;
			int j;
			for (i = 0; i < bodyHeight - Painter.backgroundTile.getHeight() * i; ++i) {
				for (j = 0; j < 176 - Painter.backgroundTile.getWidth() * j; ++j) {
					g.drawImage(Painter.backgroundTile, j
							* Painter.backgroundTile.getWidth(), bodyTop + i
							* Painter.backgroundTile.getHeight(), 20);
				}
			}

			g.setColor(6887901);
			g.drawRect(0, bodyTop, 175, bodyHeight - 1);
			g.drawImage(Painter.menuBackground, 0, bodyTop, 17);
			g.drawImage(Painter.menuBackground, 176, bodyTop, 17);
			Painter.drawTransformedImage(g, Painter.menuBackground, 0,
					bodyTop + bodyHeight, 33, 3);
			Painter.drawTransformedImage(g, Painter.menuBackground, 176,
					bodyTop + bodyHeight, 33, 3);
		}

		g.setClip(0, 0, 176, 208);
		Painter.drawTiledBar(g, frameImage, frameHeader, 0, 2, 176);
		if (DanceCanvas.tabImage == null) {
			DanceCanvas.loadTabImages();
		}

		// The shift binds after the addition, so y is (2 + header height - tab height) >> 1; for
		// example, (2 + 30 - 20) >> 1 = 6. An active tab jitters by ±2 px, changing side every two
		// ticks.
		g.drawImage(DanceCanvas.tabImage,
				52 + (leftActive ? tick / 2 % 2 == 1 ? 2 : -2 : 0),
				2
						+ (frameHeader.getHeight() - DanceCanvas.tabImage
								.getHeight()) >> 1, 20);
		Painter.drawTransformedImage(g, DanceCanvas.tabImage,
				106 - (rightActive ? tick / 2 % 2 == 1 ? 2 : -2 : 0),
				2
						+ (frameHeader.getHeight() - DanceCanvas.tabImage
								.getHeight()) >> 1, 20, 2);
		if (types != null) {
			// Draws the previous, current and next slots. Neighbours wrap via (slot + count) %
			// count and sit at x = 30 + 58 * ((slot - current + 1) % count), which gives 30 on the
			// left and 146 on the right. The centre icon is at 88, and every icon is anchored
			// bottom-centre at y 34.
			for (int slot = current - 1; slot <= current + 1; ++slot) {
				if (slot == current) {
					g.drawImage(icons[slot], 88, 34, 33);
				} else {
					g.drawImage(icons[(slot + count) % count], 29 + 1 + 58
							* ((slot - current + 1) % count), 34, 33);
				}

				// While highlighted, a neighbour of specialType gets the overlay only on alternate
				// two-tick phases, so it blinks.
				if (types[(slot + count) % count] == specialType && highlighted
						&& slot != current && tick / 2 % 2 == 0) {
					g.drawImage(icons[3], 29 + 1 + 58 * ((slot - current + 1)
							% count), 34, 33);
				}
			}
		}

		g.drawImage(DanceCanvas.sideImage,
				animating && movingLeft ? 3 : 5, 15, 20);
		Painter.drawTransformedImage(g, DanceCanvas.sideImage,
				animating && movingRight ? 173 : 171, 15, 24, 2);
		++tick;
		// A key press sets animating, so the side arrows are drawn 2 px further out for exactly
		// the next frame before the flags are cleared.
		if (animating) {
			animating = false;
			movingLeft = false;
			movingRight = false;
		} else if (movingLeft || movingRight) {
			animating = true;
		}

		if (current >= 0 && current < count && items[current] != null) {
			items[current].paint(g);
		}

	}

	/**
	 * Once the arrays are null, paint and handleEvent would fail, so this must be the last call on
	 * the view.
	 */
	public final void release() {
		for (int i = 0; i < 4; ++i) {
			items[i] = null;
			icons[i] = null;
		}

		icons = null;
		items = null;
		types = null;
		disabled = null;
		System.gc();
	}
}
