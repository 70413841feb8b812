/*
 * Stand-in for the Nokia UI API's DirectGraphics: only drawImage, which app.ui.Painter calls with a
 * manipulation code (8192 horizontal flip, 16384 vertical flip, plus 90/180/270 degrees counter-clockwise,
 * the rotation taken first). It draws for real through Graphics.drawRegion with the matching Sprite.TRANS_*.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    private static final int FLIP_HORIZONTAL = 8192;
    private static final int FLIP_VERTICAL = 16384;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int degrees = manipulation & 0x1FFF;
        boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
        if ((manipulation & FLIP_VERTICAL) != 0) {
            // a vertical flip is a horizontal one turned by 180 degrees
            mirror = !mirror;
            degrees += 180;
        }
        // rotating counter-clockwise and then mirroring equals mirroring and then rotating clockwise by the same angle
        int clockwise = mirror ? degrees % 360 : (360 - degrees % 360) % 360;
        int transform;
        switch (clockwise) {
            case 90:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
                break;
            case 180:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
                break;
            default:
                transform = mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
