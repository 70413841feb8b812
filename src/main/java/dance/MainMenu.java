/*
 * Shows an eight-entry menu on a 176-pixel-wide screen as a window of three label rows over a box
 * tiled from two images. paint runs a ten-frame opening animation that grows the clip and spreads
 * the rows apart, and handleEvent ignores all input until that animation sets ready. Codes that
 * move the selection update selected and scrollTop with wraparound. Codes 6 and 17 post event 5
 * with the id from menuIds at the selected index. The first entry switches between two label/id
 * pairs depending on online state.
 */
package dance;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.res.GameUtil;
import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.Painter;
import net2.SocketClient;

public final class MainMenu extends BaseScreen {

    private Image[] menuBoxes;
    private Image arrowImage;
    private String[] menuLabels;
    /**
     * Parallel to menuLabels: the id at index i is posted when label i is chosen, so both arrays
     * must change together.
     */
    private short[] menuIds;
    private int selected;
    /**
     * Index of the label shown in the top row; the rows show scrollTop to scrollTop+2, which keeps
     * it between 0 and itemCount-3 (5).
     */
    private int scrollTop;
    private int itemCount;
    /**
     * Counts paints from 0 up to animMax and drives both the clip height and the row spread.
     */
    private int animStep;
    private int animMax;
    private boolean ready;
    private int baseY;
    private int itemHeight;
    private int startX;
    private int startY;
    /**
     * Counts the middle tiles drawn between the two end caps, not menu rows.
     */
    private int visibleCount;
    private int clipTop;
    private int spacing;

    public MainMenu() {
        this.menuBoxes = new Image[2];
        this.menuLabels = new String[]{"Truy cập nhanh", "Các điểm khu vực", "Landing game", "Đăng ký tài khoản", "Thêm trò chơi", "Game đặt", "Giúp đỡ", "Thoát khỏi trò chơi"};
        this.menuIds = new short[]{115, 180, 102, 105, 171, 181, 179, 7};
        this.selected = 0;
        this.scrollTop = 0;
        this.itemCount = 8;
        this.animMax = 10;
        this.itemHeight = 0;
        this.startY = 100;
        this.visibleCount = 30;
        this.spacing = 20;
        for (int i = 0; i < menuBoxes.length; ++i) {
            this.menuBoxes[i] = GameUtil.loadImage("menubox" + i);
        }
        // Sets entry 0 from online state and authMode before the rest of the layout is computed.
        this.onExit();
        // Half the box height, so startY + itemHeight is the vertical middle of the box.
        this.itemHeight = this.menuBoxes[1].getHeight() >> 1;
        this.arrowImage = GameUtil.loadImage("sanjiao");
        // The middle label row starts half a text line above the box middle, so its text sits
        // centred in the box.
        this.baseY = this.startY + this.itemHeight - (BaseScreen.lineHeight >> 1);
        // Subtraction binds tighter than the shift, so this is (176 - box width) / 2, which
        // centres the box; with tiles 2 wide and caps 8 wide it gives (176 - 60 - 16) >> 1 = 50.
        this.startX = 176 - this.visibleCount * this.menuBoxes[1].getWidth() - (this.menuBoxes[0].getWidth() << 1) >> 1;
        // Top label row and base of the highlight bar, one spacing (20) above baseY.
        this.clipTop = this.baseY - this.spacing;
        // Unlike onExit, this ignores authMode, so online alone gives the return entry until the
        // next onEnter re-evaluates it.
        if (SocketClient.online) {
            this.menuLabels[0] = "Trở lại trò chơi";
            this.menuIds[0] = 125;
        }
    }

    @Override
    public final boolean handleEvent(InputEvent event) {
        try {
            // Every event is swallowed until the opening animation has finished.
            if (!this.ready) {
                return true;
            }
            // Type 4 is consumed without action; any type other than 2 and 4 is passed on by
            // returning false.
            if (event.type == 4) {
                return true;
            }
            if (event.type != 2) {
                return false;
            }
            switch (event.code) {
                case 3:
                case 7:
                case 13:
                case 16: {
                    // Wrapping from the first to the last entry sets scrollTop to 5, so rows 5, 6
                    // and 7 show with the selection at the bottom.
                    if (this.selected == 0) {
                        this.scrollTop = this.itemCount - 1 - 2;
                        this.selected = this.itemCount - 1;
                        break;
                    }
                    // The selection is already in the top row, so the window moves up with it.
                    if (this.selected - this.scrollTop == 0) {
                        --this.scrollTop;
                    }
                    --this.selected;
                    break;
                }
                case 5:
                case 9:
                case 14:
                case 15: {
                    // Wrapping from the last entry back to the first also returns the window to
                    // the top.
                    if (this.selected == this.itemCount - 1) {
                        this.scrollTop = this.selected = 0;
                    } else {
                        ++this.selected;
                    }
                    // Keeps the selection within three rows: with scrollTop 0, moving from 2 to 3
                    // gives an offset of 3, so scrollTop becomes 1.
                    if (this.selected - this.scrollTop < 1 + 2) {
                        break;
                    }
                    ++this.scrollTop;
                    break;
                }
                case 6:
                case 17: {
                    postEvent(5, this.menuIds[this.selected]);
                    break;
                }
                default: {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            new StringBuffer().append("Lỗi CMD").append(e.toString()).toString();
            return false;
        }
    }

    @Override
    public final void paint(Graphics g) {
        try {
            g.setFont(BaseScreen.boldFont);
            GameUtil.drawBackground(g, 1);
            try {
                // The clip is centred on the box middle and grows 12 pixels per frame; at animStep
                // 0 nothing of the box shows, and at 10 it is 120 pixels tall, starting 60 above
                // the middle.
                g.setClip(this.startX, this.startY + this.itemHeight - (this.animStep * 6), this.visibleCount * this.menuBoxes[1].getWidth() + (this.menuBoxes[0].getWidth() << 1), this.animStep * 12);
                // Anchor 20 is TOP|LEFT; the left cap is followed by the tiles and a transformed
                // copy of the same cap on the right.
                g.drawImage(this.menuBoxes[0], this.startX, this.startY, 20);
                for (int j = 0; j < this.visibleCount; ++j) {
                    g.drawImage(this.menuBoxes[1], this.startX + j * this.menuBoxes[1].getWidth() + this.menuBoxes[0].getWidth(), this.startY, 20);
                }
                Painter.drawTransformedImage(g, this.menuBoxes[0], this.visibleCount * this.menuBoxes[1].getWidth() + this.startX + this.menuBoxes[0].getWidth(), this.startY, 20, 3);
                // Restores the full 176x208 clip so the arrows and labels drawn next are not cut
                // to the box animation.
                g.setClip(0, 0, 176, 208);
            } catch (Exception ex) {
                new StringBuffer().append("Lỗi render").append(ex.toString()).toString();
            }
            if (this.ready) {
                Painter.drawTransformedImage(g, this.arrowImage, 176 - this.arrowImage.getWidth() >> 1, this.startY + 10, 20, 4);
                Painter.drawTransformedImage(g, this.arrowImage, 176 - this.arrowImage.getWidth() >> 1, this.startY + (this.itemHeight << 1) - 2, 33, 7);
                // The highlight bar for row r = selected - scrollTop (0 to 2) sits at clipTop +
                // r*20, on the same tops as the three labels. drawRGB needs bgPixels to hold at
                // least (lineHeight+5)*176 plus the box width values; otherwise it throws, and the
                // outer catch skips the labels.
                g.drawRGB(Painter.bgPixels, 0, 176, this.startX, this.clipTop + (this.selected - this.scrollTop) * this.spacing, this.visibleCount * this.menuBoxes[1].getWidth() + (this.menuBoxes[0].getWidth() << 1), BaseScreen.lineHeight + 6, true);
            }
            if (this.selected == this.scrollTop) {
                // Row 0 slides up from baseY by 2 per frame (baseY-10 at animStep 5) and ends at
                // baseY-20, matching spacing. Anchor 17 is TOP|HCENTER at x 88, the screen centre;
                // the selected row is drawn shadowed in the highlight colour.
                Painter.drawShadowedText(g, this.menuLabels[this.scrollTop], 88, this.baseY - ((this.animStep == this.animMax) ? this.spacing : (this.animStep << 1)), 17, 0, 16776960);
            } else {
                Painter.drawCenteredText(g, this.menuLabels[this.scrollTop], 88, this.baseY - ((this.animStep == this.animMax) ? this.spacing : (this.animStep << 1)), 17);
            }
            if (this.selected == this.scrollTop + 1) {
                // The middle row stays at baseY throughout the animation.
                Painter.drawShadowedText(g, this.menuLabels[(this.scrollTop + 1 == this.itemCount) ? 0 : (this.scrollTop + 1)], 88, this.baseY, 17, 0, 16776960);
            } else {
                Painter.drawCenteredText(g, this.menuLabels[(this.scrollTop + 1 == this.itemCount) ? 0 : (this.scrollTop + 1)], 88, this.baseY, 17);
            }
            if (this.selected == this.scrollTop + 2) {
                // Row 2 mirrors row 0, moving down to baseY+20.
                Painter.drawShadowedText(g, this.menuLabels[(this.scrollTop + 2 == this.itemCount) ? 0 : (this.scrollTop + 2)], 88, this.baseY + ((this.animStep == this.animMax) ? this.spacing : (this.animStep << 1)), 17, 0, 16776960);
            } else {
                Painter.drawCenteredText(g, this.menuLabels[(this.scrollTop + 2 == this.itemCount) ? 0 : (this.scrollTop + 2)], 88, this.baseY + ((this.animStep == this.animMax) ? this.spacing : (this.animStep << 1)), 17);
            }
            // animStep reaches 10 after the tenth paint, so ready is set on the eleventh, and
            // input is accepted only from then on.
            if (this.animStep >= this.animMax) {
                this.ready = true;
            } else {
                ++this.animStep;
            }
        } catch (Exception e) {
            new StringBuffer().append("mainmenu错误").append(e.toString()).toString();
        }
    }

    @Override
    public final void onEnter() {
        // Re-runs the entry 0 choice on each visit, so a change in online state or authMode shows
        // up here.
        this.onExit();
    }

    @Override
    public final void onExit() {
        // The first entry becomes the return item (id 125) only when online and DanceCanvas.authMode is
        // 1. Otherwise it reverts to id 115. onEnter calls this, so each visit re-evaluates the
        // entry.
        if (SocketClient.online && DanceCanvas.authMode == 1) {
            this.menuLabels[0] = "Trở lại trò chơi";
            this.menuIds[0] = 125;
        } else {
            this.menuLabels[0] = "Truy cập nhanh";
            this.menuIds[0] = 115;
        }
    }

    @Override
    public final void release() {
        // Only the image references are dropped; the label and id arrays stay.
        for (int i = 0; i < this.menuBoxes.length; ++i) {
            this.menuBoxes[i] = null;
        }
        this.menuBoxes = null;
        this.arrowImage = null;
    }

}
