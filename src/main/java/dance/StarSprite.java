package dance;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import app.res.GameUtil;
import app.res.SpriteSheet;

/**
 * Animated star sprite drawn at a random position.
 */
final class StarSprite {

	private int posX = 10;
	private int posY = 180;
	/**
	 * Shared by all stars; the first constructor loads it and later ones reuse it.
	 */
	static SpriteSheet logo;
	private int frame = 0;
	static Random random = new Random();

	public StarSprite() {
		if (logo == null) {
			logo = new SpriteSheet(GameUtil.loadImage("starLogo"), 2);
			logo.addFrame(0, 0, 9, 11);
			logo.addFrame(10, 0, 9, 11);
		}
	}

	public final void render(Graphics g) {
		// Alternates frames 0 and 1 on each render.
		frame++;
		logo.drawFrame(g, frame % 2, posX, posY);
	}

	/**
	 * centerX and centerY are the centres. For centerX=100 and range=10, posX falls in 90..110 (mod
	 * 21, plus 90).
	 */
	public final void randomizePosition(int centerX, int centerY, int range) {
		int maxX = centerX + range;
		int minX = centerX - range;
		int maxY = centerY + range;
		int minY = centerY - range;

		posX = Math.abs(random.nextInt());
		posY = Math.abs(random.nextInt());
		posX %= maxX - minX + 1;
		posY %= maxY - minY + 1;
		posX += minX;
		posY += minY;
	}
}
