/*
 * Frame table over one image: the constructor fixes the number of slots, addFrame and
 * addAlphaFrame fill them in order, and drawFrame clips to a frame's rectangle and shifts the
 * image so that region lands at the given point, using Painter when the frame has a transform.
 */
package app.res;

import app.ui.Painter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 类名称：SpriteSheet 类描述：精灵图 单纯的帧表,太灵活地自由组合
 * 
 */
public final class SpriteSheet {
	private Image image = null;
	/**
	 * One row per slot: x, y, width, height, transform.
	 */
	private int[][] frames;
	private int currentFrame = 0;
	private int frameCount = 0;

	public SpriteSheet(Image img, int iFrames) {
		frameCount = iFrames;
		frames = new int[frameCount][5];
		currentFrame = 0;
		image = img;
	}


	/**
	 * Returns true while slots remain and false once the table is full, including from the call
	 * that fills it; with 2 slots the first call returns true, the second false. A non-positive
	 * size takes the whole image, or with no image creates a 1x1 image and leaves the row zeroed.
	 */
	public final boolean addFrame(int x, int y, int width, int height) {
		if (currentFrame < frameCount) {
			if (width > 0 && height > 0) {
				frames[currentFrame][0] = x;
				frames[currentFrame][1] = y;
				frames[currentFrame][2] = width;
				frames[currentFrame][3] = height;
				frames[currentFrame][4] = 0;

			} else {
				// 创建空图像
				if (image == null) {
					image = Image.createImage(1, 1);
				} else {
					frames[currentFrame][0] = 0;
					frames[currentFrame][1] = 0;
					frames[currentFrame][2] = image.getWidth();
					frames[currentFrame][3] = image.getHeight();
					frames[currentFrame][4] = 0;
				}
			}
			currentFrame++;
		}
		if (currentFrame >= frameCount) {
			return false;
		}
		return true;
	}

	public final boolean addAlphaFrame(int x, int y, int width, int height, int transform) {
		
		if (currentFrame < frameCount) {
			// Only y and transform come from the arguments; x is set to 0 and the size to 18 by
			// 18.
			frames[currentFrame][0] = 0;
			frames[currentFrame][1] = y;
			frames[currentFrame][2] = 18;
			frames[currentFrame][3] = 18;
			frames[currentFrame][4] = transform;

			currentFrame++;
		}
		if (currentFrame >= frameCount) {
			return false;
		}
		return true;
	}

	public final int getFrameWidth(int frame) {
		// A zero width, left by the 1x1 case, falls back to the image width.
		if (frames[frame][2] == 0)
			return image.getWidth();
		return frames[frame][2];
	}

	public final int getFrameHeight(int frame) {
		if (frames[frame][3] == 0)
			return image.getHeight();
		return frames[frame][3];
	}

	public final void drawFrame(Graphics g, int idx, int x, int y) {
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();

		g.setClip(x, y, frames[idx][2], frames[idx][3]);
		if (frames[idx][4] == 0)
			g.drawImage(image, x - frames[idx][0], y - frames[idx][1],Graphics.TOP | Graphics.LEFT);
		else
			Painter.drawTransformedImage(g, image, x - frames[idx][0], y- frames[idx][1], Graphics.TOP | Graphics.LEFT, frames[idx][4]);
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}
}
