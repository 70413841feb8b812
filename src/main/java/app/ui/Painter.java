/*
 * Static drawing helpers for the UI, built on MIDP Graphics and the Nokia DirectGraphics extension
 * for flipped and rotated images. The class initializer loads the bar, scroll and background
 * images and fills two 176x26 ARGB pixel bands, so the first use of any method pays that cost.
 * Panels are drawn as colour bands plus a two-ring outline. Bars are built from a flipped cap,
 * repeated tiles and an unflipped cap. Several methods draw at fixed screen coordinates and ignore
 * some of their arguments. releaseImages drops the shared bitmaps once they are no longer needed.
 */
package app.ui;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.res.GameUtil;
import app.res.SpriteSheet;

public final class Painter {
    public static Image midFill;
    private static Image railFill;
    private static Image leftCap;
    private static Image rightCap;
    public static Image scrollIcon;
    public static Image backgroundTile;
    public static Image menuBackground;
    /**
     * 4576 is 176 * 26: one band 176 pixels wide and 26 rows tall, blitted by drawRGB with a scan
     * length of 176.
     */
    public static int[] bgPixels = new int[4576];
    private static int[] bgPixelsAlt;
    private static SpriteSheet digitFont;
    private static int digitBase;
    private static int digitGap;

    static {
        int i;
        // Every pixel gets the same ARGB value. drawRGB is called with processAlpha true, so the
        // top byte controls how much of what lies underneath shows through.
        for(i = Painter.bgPixels.length - 1; i >= 0; --i) {
            Painter.bgPixels[i] = 0x88C383FF;
        }

        Painter.leftCap = GameUtil.loadImage("br");
        Painter.midFill = GameUtil.loadImage("bm");
        GameUtil.loadImage("sl");
        Painter.rightCap = GameUtil.loadImage("sr");
        Painter.railFill = GameUtil.loadImage("sm");

        Painter.scrollIcon = GameUtil.loadImage("scroll");
        Painter.backgroundTile = GameUtil.loadImage("back1");
        Painter.menuBackground = GameUtil.loadImage("menubackround");

        // A second band of the same size in another colour, used only by drawHeaderBand.
        Painter.bgPixelsAlt = new int[4576];
        i = Painter.bgPixelsAlt.length - 1;
        while(i >= 0) {
            Painter.bgPixelsAlt[i] = 0x8886B9FF;
            --i;
        }
    }

    /**
     * Blits the band starting 2 pixels in from x and 4 pixels narrower than w. Its height is
     * always 26 rows, so h has no effect. A negative width skips the draw.
     */
    public static final void drawBackdrop(Graphics g, int x, int y, int w, int h) {
        if(w >= 0) {
            g.drawRGB(Painter.bgPixels, 0, 176, x + 2, y, w - 4, 26, true);
        }
    }

    /**
     * Draws the string once in shadowColor, 1 pixel to the left, and then in textColor at the
     * exact spot, so the shadow shows only along the left edge.
     */
    public static void drawShadowedText(Graphics g, String s, int x, int y, int anchor, int shadowColor, int textColor) {
        g.setColor(shadowColor);
        g.drawString(s, x - 1, y, anchor);
        g.setColor(textColor);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Always uses anchor 17 (TOP|HCENTER) with a black shadow and white text, whatever anchor the
     * caller passes.
     */
    public static void drawCenteredText(Graphics g, String s, int x, int y, int anchor) {
        Painter.drawShadowedText(g, s, x, y, 17, 0, 0x00FFFFFF);
    }

    /**
     * Derives lighter and darker shades by adding to or subtracting from each channel and clamping
     * to 0..255. It paints a full 176x208 fill in argb. A negative argb skips drawing altogether.
     */
    public static final void drawPanelBackground(Graphics g, int x, int y, int w, int h, int argb) {
        if(argb >= 0) {
            int r = argb >> 16 & 0x000000FF;
            int gCol = argb >> 8 & 0x000000FF;
            int b = 0x000000FF & argb;
            g.setColor(r + 16 > 255?255:r + 16, gCol + 50 > 255?255:gCol + 50, b + 38 > 255?255:b + 38);
            g.fillRect(0, 0, 176, 0);
            g.setColor(r + 5 > 255?255:r + 5, gCol + 33 > 255?255:gCol + 33, b + 17 > 255?255:b + 17);
            g.fillRect(0, 0, 176, 0);
            g.setColor(argb);
            g.fillRect(0, 0, 176, 208);
            g.setColor(r - 5 < 0 ? 0 : r - 5, gCol - 17 < 0 ? 0 : gCol - 17, b - 17 < 0 ? 0 : b - 17);
            g.fillRect(0, 0 + 208, 176, 0);
            g.setColor(r - 16 < 0?0:r - 16, gCol - 34 < 0?0:gCol - 34, b - 34 < 0?0:b - 34);
            g.fillRect(0, 0 + 208, 176, 0);
        }
    }

    /**
     * Resets the clip to the full 240x320 area first, so any clip the caller set does not limit
     * the frame.
     */
    public static final void drawFramedPanel(Graphics g, int x, int y, int w, int h, int fillArgb) {
        int r;
        g.setClip(0,0, 240, 320);

        // Panels smaller than 4x4 would give negative inset lengths, so nothing is drawn.
        if(w < 4 || h < 4) {
            return;
        } else {
            // A negative fillArgb skips the bands and draws only the outline. ScrollList relies on
            // this to redraw the frame over its text.
            if(fillArgb >= 0) {
                r = fillArgb >> 16 & 0x000000FF;
                int gCol = fillArgb >> 8 & 0x000000FF;
                int b = fillArgb & 0x000000FF;
                // Worked example for 0x4466BB: the channels are 68, 102 and 187. The top band
                // becomes (84, 152, 225) and the next band (73, 135, 204). The bottom bands become
                // (63, 85, 170) and then (52, 68, 153).
                g.setColor(r + 16 > 255?255:r + 16, gCol + 50 > 255?255:gCol + 50, b + 38 > 255?255:b + 38);
                g.fillRect(x + 3, y + 3, w - 6, 2);
                g.setColor(r + 5 > 255?255:r + 5, gCol + 33 > 255?255:gCol + 33, b + 17 > 255?255:b + 17);
                g.fillRect(x + 3, y + 5, w - 6, 3);
                g.setColor(fillArgb);
                g.fillRect(x + 3, y + 8, w - 6, h - 4 - 12);
                g.setColor(r - 5 < 0?0:r - 5, gCol - 17 < 0?0:gCol - 17, b - 17 < 0?0:b - 17);
                g.fillRect(x + 3, y + h - 10, w - 6, 4);
                g.setColor(r - 16 < 0?0:r - 16, gCol - 34 < 0?0:gCol - 34, b - 34 < 0?0:b - 34);
                g.fillRect(x + 3, y + h - 6, w - 6, 3);
            }

            // Outer ring: straight edges start 3 pixels in from each corner, and short diagonals
            // cut the corners. The inner ring below repeats this 1 pixel further in, making a
            // two-pixel rounded border.
            g.setColor(0x7F4FFF);
            g.drawLine(x + 3, y, x + w - 4, y);
            g.drawLine(x + 3, y + h - 1, x + w - 4, y + h - 1);
            g.drawLine(x, y + 3, x, y + h - 4);
            g.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 4);
            g.drawLine(x + 1, y + 2, x + 2, y + 1);
            g.drawLine(x + w - 3, y + 1, x + w - 2, y + 2);
            g.drawLine(x + 2, y + h - 2, x + 1, y + h - 3);
            g.drawLine(x + w - 3, y + h - 2, x + w - 2, y + h - 3);
            g.setColor(0x7F4FFF);
            g.drawLine(x + 4, y + 1, x + w - 5, y + 1);
            g.drawLine(x + 4, y + h - 2, x + w - 5, y + h - 2);
            g.drawLine(x + 1, y + 4, x + 1, y + h - 5);
            g.drawLine(x + w - 2, y + 4, x + w - 2, y + h - 5);
            g.drawLine(x + 1, y + 3, x + 3, y + 1);
            g.drawLine(x + w - 4, y + 1, x + w - 2, y + 3);
            g.drawLine(x + 3, y + h - 2, x + 1, y + h - 4);
            g.drawLine(x + w - 4, y + h - 2, x + w - 2, y + h - 4);
            return;
        }
    }

    /**
     * Blits the second band at the fixed spot (0, 158), 176x26, whatever coordinates are passed.
     */
    public static final void drawHeaderBand(Graphics g, int x, int y, int w, int h) {
        g.drawRGB(Painter.bgPixelsAlt, 0, 176, 0, 158, 176, 26, true);
    }

    /**
     * Draws the string in eight 1-pixel offsets to build an outline, then draws it once more on
     * top. It always uses a top-left anchor and these fixed colours, whatever mode, colour and
     * anchor arguments are passed.
     */
    public static final void drawOutlinedText(Graphics g, String s, int x, int y, int mode, int outlineColor, int leftColor, int rightColor, int style, int anchor) {
        g.setColor(111,0,163);
        /*
        * layer 1 / outline
        * */
        g.drawString(s, x - 1, y - 1, 20);
        g.drawString(s, x + 1, y - 1, 20);
        g.drawString(s, x - 1, y + 1, 20);
        g.drawString(s, x + 1, y + 1, 20);
        g.drawString(s, x - 1, y, 20);
        g.drawString(s, x + 1, y, 20);
        g.drawString(s, x, y - 1, 20);
        g.drawString(s, x, y + 1, 20);
        /*
         * layer 2 / text
         * */
        g.setColor(255,255,225);
        g.drawString(s, x, y, 20);
    }

    /**
     * Centres the icon vertically on y. Mode 0 draws it horizontally flipped and right-anchored at
     * x. Mode 1 draws it as-is and left-anchored. Any other mode draws nothing.
     */
    public static final void drawScrollIcon(Graphics g, int x, int y, int mode) {
        switch(mode) {
            case 0: {
                Painter.drawTransformedImage(g, Painter.scrollIcon, x, y - Painter.scrollIcon.getHeight() / 2, 24, 2);
                return;
            }
            case 1: {
                g.drawImage(Painter.scrollIcon, x, y - Painter.scrollIcon.getHeight() / 2, 20);
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Draws four lines, each 2 pixels shorter than the last, forming a small triangle. Direction 0
     * points down, 1 right, 2 up and 3 left. For example, direction 0 draws from width 7 at y-1
     * down to a single pixel at y+2.
     */
    public static final void drawDirectionMark(Graphics g, int x, int y, int direction, int color) {
        g.setColor(color);
        int arrOfsx = 0;
        while(arrOfsx < 4) {
            switch(direction) {
                case 0: {
                    g.drawLine(x - 3 + arrOfsx, y - 1 + arrOfsx, x + 3 - arrOfsx, y - 1 + arrOfsx);
                    break;
                }
                case 1: {
                    g.drawLine(x - 1 + arrOfsx, y - 3 + arrOfsx, x - 1 + arrOfsx, y + 3 - arrOfsx);
                    break;
                }
                case 2: {
                    g.drawLine(x - 3 + arrOfsx, y + 1 - arrOfsx, x + 3 - arrOfsx, y + 1 - arrOfsx);
                    break;
                }
                case 3: {
                    g.drawLine(x + 1 - arrOfsx, y - 3 + arrOfsx, x + 1 - arrOfsx, y + 3 - arrOfsx);
                    break;
                }
            }

            ++arrOfsx;
        }
    }

    /**
     * Must be called before drawDigits, which draws nothing while digitFont is null.
     */
    public static final void setDigitFont(SpriteSheet font, int baseFrame, int spacing) {
        Painter.digitBase = 0;
        Painter.digitFont = font;
        Painter.digitGap = 1;
    }

    /**
     * Each character selects frame digitBase + (char - '0'). x stays fixed, so the digits stack
     * vertically, one frame height plus digitGap apart.
     */
    public static final void drawDigits(Graphics g, String s, int x, int y, int align) {
        if(Painter.digitFont == null || s == null) {
            return;
        } else if(align == 8) {
            int i = s.length() - 1;
            while(i >= 0) {
                Painter.digitFont.drawFrame(g, Painter.digitBase + s.charAt(i) - 48, x, y + (i - s.length()) * (Painter.digitFont.getFrameHeight(Painter.digitBase) + Painter.digitGap));
                --i;
            }

            return;
        } else if(align == 4) {
            int j = s.length() - 1;
            while(j >= 0) {
                Painter.digitFont.drawFrame(g, Painter.digitBase + s.charAt(j) - 48, x, y + j * (Painter.digitFont.getFrameHeight(Painter.digitBase) + Painter.digitGap));
                --j;
            }

            return;
        } else {
            // Mode 1 centres the stack on y. For "123", length >> 1 is 1, giving steps -1, 0 and
            // 1. Any other mode draws nothing.
            if(align != 1) {
                return;
            } else {
                int k = s.length() - 1;
                while(k >= 0) {
                    Painter.digitFont.drawFrame(g, Painter.digitBase + s.charAt(k) - 48, x, y + (k - (s.length() >> 1)) * (Painter.digitFont.getFrameHeight(Painter.digitBase) + Painter.digitGap));
                    --k;
                }

                return;
            }
        }
    }

    public static final void drawTransformedImage(Graphics g, Image img, int x, int y, int anchor, int transform) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Map the local transform code to the DirectGraphics flip/rotate value
        switch(transform) {
            case 1: {
                transform = 16384;
                break;
            }
            case 2: {
                transform = 8192;
                break;
            }
            case 3: {
                transform = 180;
                break;
            }
            case 4: {
                transform = 8462;
                break;
            }
            case 5: {
                transform = 270;
                break;
            }
            case 6: {
                transform = 90;
                break;
            }
            case 7: {
                transform = 8282;
                break;
            }
            default:
                break;
        }
        // Transform 0 uses plain Graphics.drawImage, so no DirectGraphics transform is applied.
        if(transform == 0) {
            g.drawImage(img, x, y, anchor);
            return;
        }
        dg.drawImage(img, x, y, anchor, transform);
    }


    /**
     * Draws only the region (sx, sy, w, h) of img at (dx, dy). It clips to the destination and
     * offsets the whole image so the region lands inside the clip. The caller's clip is saved
     * first and restored at the end.
     */
    public static final void drawClippedImage(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy, int anchor, int transform) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        // Transforms 4 to 7 rotate by 90 or 270 degrees, so the destination box swaps width and
        // height.
        if(transform < 4) {
            g.setClip(dx, dy, w, h);
            g.clipRect(dx, dy, w, h);
       } else {
           g.setClip(dx, dy, h, w);
           g.clipRect(dx, dy, h, w);
       }

        switch(transform) {
            case 0: {
                // Untransformed example: with sx=10 and sy=5, the image is drawn at (dx-10, dy-5),
                // so source pixel (10,5) lands at (dx,dy).
                g.drawImage(img, dx - sx, dy - sy, 20);
                break;
            }
            case 1: {
                // After a vertical flip, the region's top row sits img.getHeight() - sy - h from
                // the top of the flipped image. The other cases measure the flipped axes the same
                // way.
                dg.drawImage(img, dx - sx, dy - (img.getHeight() - sy - h), 20, 16384);
                break;
            }
            case 2: {
                dg.drawImage(img, dx - (img.getWidth() - sx - w), dy - sy, 20, 8192);
                break;
            }
            case 3: {
                dg.drawImage(img, dx - (img.getWidth() - sx - w), dy - (img.getHeight() - sy - h), 20, 180);
                break;
            }
            case 4: {
                dg.drawImage(img, dx - sy, dy - sx, 20, 8462);
                break;
            }
            case 5: {
                dg.drawImage(img, dx - (img.getHeight() - sy - h), dy - sx, 20, 270);
                break;
            }
            case 6: {
                dg.drawImage(img, dx - sy, dy - (img.getWidth() - sx - w), 20, 90);
                break;
            }
            case 7: {
                dg.drawImage(img, dx - (img.getHeight() - sy - h), dy - (img.getWidth() - sx - w), 20, 8282);
                break;
            }
        }

        // Restores the clip saved on entry, so later drawing is not limited to the image box.
        g.setClip(cx, cy, cw, ch);
        g.clipRect(cx, cy, cw, ch);
    }

    /**
     * Draws the left cap as a horizontally flipped startImg at x. Whole tiles follow, then one
     * right-anchored tile and the unflipped cap ending at x + barWidth. Example: with a 4-pixel
     * cap, 6-pixel tiles and barWidth 30, count is 22 / 6 = 3, so tiles cover x+4..x+22. The extra
     * tile covers x+20..x+26 to fill the gap, and the cap covers x+26..x+30.
     */
    public static final void drawTiledBar(Graphics g, Image startImg, Image tileImg, int x, int y, int barWidth) {
        Painter.drawTransformedImage(g, startImg, x, y, 20, 2);
        int capWidth = startImg.getWidth();
        int tileWidth = tileImg.getWidth();
        int count = (barWidth - capWidth * 2) / tileWidth;
        // A bar too short for two caps and one tile gets just the flipped cap and one unflipped
        // cap, the second ending at x + 2 * capWidth.
        if(barWidth < capWidth * 2 + tileWidth) {
            g.drawImage(startImg, x + capWidth * 2, y, 24);
            return;
        }

        for(int i = 0; i < count; i++) {
            g.drawImage(tileImg, x + i * tileWidth + capWidth, y, 20);
        }

        g.drawImage(tileImg, x + barWidth - capWidth, y, 24);
        g.drawImage(startImg, x + barWidth, y, 24);
    }


    /**
     * Uses the cap image from "br" and the tile from "bm".
     */
    public static final void drawTopBar(Graphics g, int x, int y, int barWidth) {
        Painter.drawTiledBar(g, Painter.leftCap, Painter.midFill, x, y, barWidth);
    }

    /**
     * Uses the cap image from "sr" and the tile from "sm". ProgressDialog draws its fill with this
     * bar.
     */
    public static final void drawBottomBar(Graphics g, int x, int y, int barWidth) {
        Painter.drawTiledBar(g, Painter.rightCap, Painter.railFill, x, y, barWidth);
    }

    /**
     * Drops the bitmaps and the first pixel band. After this, drawBackdrop, drawTopBar and
     * drawBottomBar have nothing to draw with, so call it only once they are no longer needed.
     */
    public static final void releaseImages() {
        Painter.bgPixels = null;
        Painter.leftCap = null;
        Painter.midFill = null;
        Painter.rightCap = null;
        Painter.railFill = null;
        System.gc();
    }
}
