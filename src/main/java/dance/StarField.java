/*
 * Draws a blinking sprite that alternates between the two frames of the shared starLogo sheet on
 * each draw call, and can move it to a random point. The sheet is static and is loaded once, by
 * whichever of the constructor or placeRandomly runs first.
 */
package dance;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import app.res.GameUtil;
import app.res.SpriteSheet;

final class StarField {

    int posX = 10;
    int posY = 180;
    static SpriteSheet logo;
    private int frame = 0;
    private static Random random = new Random();

    public StarField() {
        if (logo == null) {
            logo = new SpriteSheet(GameUtil.loadImage("starLogo"), 2);
            logo.addFrame(0, 0, 9, 11);
            logo.addFrame(10, 0, 9, 11);
        }
    }

    public final void draw(Graphics g) {
        ++this.frame;
        logo.drawFrame(g, this.frame % 2, this.posX, this.posY);
    }

    public final void placeRandomly(int centerX, int centerY, int radius) {
        if (logo == null) {
            logo = new SpriteSheet(GameUtil.loadImage("starLogo"), 2);
            logo.addFrame(0, 0, 9, 11);
            logo.addFrame(10, 0, 9, 11);
        }
        int maxY = centerY + radius;
        int minY = centerY - radius;
        int minX = centerX;
        int maxX = centerX;
        this.posX = Math.abs(random.nextInt());
        this.posY = Math.abs(random.nextInt());
        // minX equals maxX, so this is a modulo by 1 that leaves 0, and posX ends at centerX. posY
        // lands between centerY - radius and centerY + radius.
        this.posX %= maxX - minX + 1;
        this.posY %= maxY - minY + 1;
        this.posX += minX;
        this.posY += minY;
    }
}
