/*
 * Extends the scrolling menu with a four-row look, an optional picture per row and optional icons
 * cut from the shared ShopScreen.icon sheet. Rows are added through the MenuList add methods,
 * which fill items and size. Each add method here then files its image or icon at the index of the
 * last row just written. paint draws the visible window of rows, then draws the picture of the
 * selected row at imageX, imageY.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.clothing.ShopScreen;

public final class IconMenu extends MenuList {
	private Image[] itemImages;
	private int imageX;
	private int imageY;

	public IconMenu() {
		this.imageX = 130;
		this.imageY = 78;
		this.rowCount = 4;
		// Images and icons are sized for 14 rows, matching the size > 14 checks in the add
		// methods; a later setCapacity replaces icons with an array of the capacity's length.
		this.itemImages = new Image[14];
		this.icons = new short[14];
		this.hasIcons = false;
	}

	public final void setImagePosition(int x, int y) {
		this.imageX = x;
		this.imageY = y;
	}

	/**
	 * Rows added here always carry id 2261 and are drawn in color.
	 */
	public final void addImageItem(int value, String title, String message, int id, int color, Image img) {
		super.addItem(title, value, message, 2261, color);
		if (super.size > 14) {
			return;
		}

		// A wrapped message becomes several rows, and the image lands on the last of them only.
		this.itemImages[super.size - 1] = img;
	}

	public final void addImageItemWithData(int value, String title, String message, int id, int color, Image img,
			Object data) {
		super.addItemWithData(title, value, message, id, color, data);
		if (super.size > 14) {
			return;
		}

		this.itemImages[super.size - 1] = img;
	}

	public final void addIconItem(int value, String title, String message, int id, int color, short icon,
			Object data) {
		super.addItemWithData(title, value, message, id, color, data);
		if (super.size > 14) {
			return;
		}

		// Setting hasIcons turns on icon drawing for every row in paint; rows added without an
		// icon keep 0, which draws nothing.
		this.hasIcons = true;
		this.icons[super.size - 1] = icon;
	}

	public final void paint(Graphics g) {
		int numVisible = super.size - super.firstIndex;

		int i;
		for (i = 0; i < this.rowCount; ++i) {
			Painter.drawTopBar(g, this.x + 5, this.y + 7 + 24 * i, 106);
		}

		if (numVisible > this.rowCount) {
			numVisible = this.rowCount;
		}

		for (i = 0; i < numVisible; ++i) {
			// The selected row gets the bottom bar drawn over its top bar, and its text is
			// indented 3 pixels further; rows are 24 pixels apart.
			if (super.selected == i) {
				Painter.drawBottomBar(g, this.x + 5, this.y + 7 + 24 * i,
						106);
				g.setColor(super.items[super.firstIndex + i].color);
				g.drawString(super.items[super.firstIndex + i].message, this.x + 15,
						this.y + 7 + 24 * i + super.textBaseline, 20);
			} else {
				g.setColor(super.items[super.firstIndex + i].color);
				g.drawString(super.items[super.firstIndex + i].message, this.x + 12,
						this.y + 7 + 24 * i + super.textBaseline, 20);
			}

			if (super.hasIcons) {
				short icon = super.icons[super.firstIndex + i];
				if (ShopScreen.icon != null && icon > 0) {
					// Icon values are 1-based. For example, 10 becomes 9, which gives column 2 and
					// row 1, so the 22-pixel source square starts at 44, 22.
					icon = (short) (icon - 1);
					// Icons are laid out seven to a row in the sheet
					int x = icon % 7;
					short y = 0;
					// Each branch yields icon / 7, since 7 / 7 is 1 and values below 7 give 0.
					if (icon > 7) {
						y = (short) (icon / 7);
					} else if (icon == 7) {
						y = 1;
					}

					Painter.drawClippedImage(g, ShopScreen.icon, x * 22, y * 22, 22, 22, this.x + 5 + 100 - 4
							+ 10, this.y + 7 + 24 * i, 20, 0);
				}
			}
		}

		super.drawSoftkeys(g);
		Painter.drawTopBar(g, 50, 184, 76);
		// The marker's y steps by the midFill height for each selected position and is raised by
		// half the amount midFill is taller than scrollIcon.
		this.paintMarker(g, Painter.midFill.getHeight()
				* (super.selected + 1)
				+ this.y
				- (Painter.midFill.getHeight() - Painter.scrollIcon
						.getHeight() >> 1));
		if (this.itemImages[super.firstIndex + super.selected] != null) {
			g.drawImage(this.itemImages[super.firstIndex + super.selected], this.imageX, this.imageY, 20);
		}

	}

	public final void release() {
		super.release();
		if (this.itemImages != null) {
			for (int i = this.itemImages.length - 1; i >= 0; --i) {
				this.itemImages[i] = null;
			}

			this.itemImages = null;
		}

		// Resets the window after the base release, which clears rows but leaves the selection
		// offsets as they were.
		super.selected = 0;
		super.firstIndex = 0;
	}
}
