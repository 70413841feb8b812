/*
 * Runs the main menu screen: a six-entry carousel whose highlighted entry is drawn with sliding
 * images, a title strip with twitching arrows and a shadowed caption, and a musical note trailed
 * by particles. The constructor loads the shared images through DanceCanvas and lays out the note
 * before the first paint. handleEvent moves the selection, launches the chosen entry, and answers
 * the type-5 events whose codes match the item ids of this screen's own menus. Those second-level
 * menus sit on a private stack whose top, subScreen, gets events first and is painted instead of
 * the carousel. The shared options menu and sound labels are built once in the static initializer,
 * and release tears everything down.
 */
package dance;

import net2.SocketClient;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

import app.net.msg.KeepAliveRequest;

import app.res.GameUtil;

import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.OptionList;
import app.ui.OptionMenu;
import app.ui.Painter;
import app.ui.PromoScreen;
import app.ui.ScrollList;

public final class MainMenu2 extends BaseScreen {
    /**
     * Pixels per frame that the two sliding menu images move before they settle at their resting
     * x.
     */
    private int slideStep = 16;
    /**
     * Top-left points of the menu images: row 0 for menuImages[0], row 1 where the image sliding
     * in from the right stops, row 2 where the image sliding in from the left stops, row 3 for the
     * transformed copy of menuImages[1].
     */
    private int[][] imagePositions = {
            { 1, 83 }, { 18, 117 }, { 97, 99 }, { 121, 88 }
    };
    /**
     * Base point of the note for each carousel entry, indexed directly by selected, so it needs
     * one row for each of the six entries.
     */
    private int[][] notePositions = {
            { 1, 83 }, { 18, 117 }, { 17, 22 }, { 78, 0 }, { 97, 99 },
            { 121, 88 }
    };
    /**
     * Current x of menuImages[4] as it slides right from off the left edge; paint advances it each
     * frame until it reaches imagePositions[2][0].
     */
    private int slideInX = -70;
    /**
     * Current x of menuImages[1] as it slides left from past the right edge; paint decreases it
     * each frame until it reaches imagePositions[1][0].
     */
    private int slideOutX = 240;
    /**
     * Indexed by selected, so it holds one caption per carousel entry.
     */
    private static String[] captions = new String[] { "Top vũ công đối thủ", "Thông báo thế giới không có giấc ngủ đêm nay", "Xây dựng thiết bị thời trang của bạn", "Bắt đầu hành trình của bạn nhảy", "Âm nhạc tải hàng đầu của giai điệu", "Cài đặt hệ thống" };
    /**
     * Top y of the title strip; the arrows, caption and line image in drawTitle are all placed
     * relative to it.
     */
    private int titleY = 158;
    /**
     * Per-entry horizontal offset of the note from its base point, set by layoutNotes.
     */
    private int noteOffsetX;
    private int noteOffsetY;
    /**
     * Direction of the last selection move; drawTitle uses it to pick which arrow twitches.
     */
    private boolean forward;
    private Dance midlet;
    private boolean pending = false;
    /**
     * Number of particles spawned by layoutNotes and then moved and drawn by paint; all three use
     * this same count.
     */
    private int particleCount = 4;
    /**
     * Horizontal step subtracted from each particle per animated frame: 6 moves particles left, -6
     * moves them right, chosen by layoutNotes.
     */
    private int driftX = 6;
    /**
     * Frames left in the note-and-particle animation; layoutNotes resets it to 3 on each selection
     * change.
     */
    private int animFrames = 3;
    /**
     * Horizontal shift the note has built up since the last layoutNotes, subtracted from its x in
     * paint.
     */
    private int noteShiftX;
    private Vector particles = new Vector();
    /**
     * Vertical shift the note has built up since the last layoutNotes, added to its y in paint.
     */
    private int noteShiftY;
    private int frameCount;
    /**
     * Static, so shared by every instance; handleEvent acts only when it is 1, and paint draws the
     * carousel for 1 and two fixed images for 0.
     */
    private static byte state;
    /**
     * Labels for DanceCanvas.soundIndex; four entries to match the modulo-4 cycle in event 1011.
     */
    static final String[] soundLevels;
    /**
     * Highlighted carousel entry, kept in 0..5 by the key handling; starts on entry 2.
     */
    private int selected = 2;
    /**
     * Top of screenStack, or null when the stack is empty; pushScreen2 and popScreen2 keep the two
     * in step.
     */
    private BaseScreen subScreen;
    /**
     * Created by onEnter, so it exists only after the constructor runs; release sets it back to
     * null.
     */
    private Vector screenStack;
    /**
     * One static menu shared by all instances; its first three items are disabled again by events
     * 1001, 1002 and 1005.
     */
    static OptionMenu optionsMenu;

    /**
     * Replaces the stack with an empty one, dropping any open second-level screens, then loads the
     * images that layoutNotes and paint read.
     */
    public final void onEnter() {
        screenStack = new Vector();
        DanceCanvas.loadImages();
    }

    /**
     * onEnter must run before layoutNotes, because layoutNotes measures images that only exist
     * once DanceCanvas.loadImages has run.
     */
    public MainMenu2(Dance midlet) {
        state = 1;
        this.midlet = midlet;
        onEnter();
        // Both softkeys carry code 100 with no label.
        setLeftSoftkey(100, null);
        setRightSoftkey(100, null);
        // Places the note and spawns particles for the starting entry 2.
        layoutNotes();
    }

    /**
     * Returns true when the event was consumed; nothing is handled unless state is 1.
     */
    public final boolean handleEvent(InputEvent event) {
        if (state == 1) {
            // màn hình con đang mở được xử lý sự kiện trước
            if (screenStack.size() > 0 && subScreen != null && subScreen.handleEvent(event)) {
                return true;
            }

            // lựa chọn keystroke
            if (event.type == 2) {
                // Codes 3, 7, 13 and 16 step forward and wrap from 5 to 0; codes 5, 9, 14 and 15
                // step back and wrap from 0 to 5. Each move reruns layoutNotes so the note and
                // particles restart at the new entry.
                switch (event.code) {
                    case 3:
                    case 7:
                    case 13:
                    case 16:
                        forward = true;
                        if (selected < 5) {
                            selected++;
                        } else {
                            selected = 0;
                        }
                        layoutNotes();
                        break;
                    case 5:
                    case 9:
                    case 14:
                    case 15:
                        forward = false;
                        if (selected > 0) {
                            selected--;
                        } else {
                            selected = 5;
                        }
                        layoutNotes();
                        break;
                    // Code 17 confirms the highlighted entry.
                    case 17:
                        try {
                            // On first start the music list is loaded before any entry is opened.
                            if (DanceCanvas.firstStart) {
                                DanceCanvas.loadMusicList();
                            }

                            // Entries 0 to 4 each post a type-5 event with code 110 and a distinct
                            // Integer argument for another handler to act on; entry 5 opens the
                            // shared options menu as a second-level screen.
                            switch (selected) {
                                case 0:
                                    postEvent(5, 110, new Integer(21));
                                    break;
                                case 1:
                                    postEvent(5, 110, new Integer(19));
                                    break;
                                case 2:
                                    postEvent(5, 110, new Integer(20));
                                    break;
                                case 3:
                                    postEvent(5, 110, new Integer(16));
                                    break;
                                case 4:
                                    postEvent(5, 110, new Integer(17));
                                    break;
                                case 5:
                                    pushScreen2(optionsMenu);
                                    break;
                                case 6:
                                    postEvent(5, 110, new Integer(22));
                                    break;
                                case 7:
                                    PromoScreen promoscreen = new PromoScreen(
                                            midlet);
                                    promoscreen.setMessage("Thoát khỏi trò chơi?"); // Thoát game?
                                    pushScreen2(promoscreen);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception ex) {
                        }
                        break;
                    // Unhandled keys return false so the caller can still use them.
                    default:
                        return false;
                }

                return true;
            }

            // Sự kiện người dùng tùy chỉnh được sử dụng để liên kết một số hoạt động
            if (event.type == 5) {
                switch (event.code) {
                    // Pauses frames, switches the midlet to screen 1 and closes the open menu,
                    // then saves; when online the account items are disabled. Either way it leaves
                    // authMode at 1 and loginStep at 2.
                    case 1001:
                        DanceCanvas.pauseFrames();
                        midlet.showScreen(1);
                        popScreen2();
                        DanceCanvas.authMode = 0;
                        DanceCanvas.flushRecords();
                        if (SocketClient.online) {
                            DanceCanvas.authMode = 1;
                            optionsMenu.disableItem(0);
                            optionsMenu.disableItem(1);
                            optionsMenu.disableItem(2);
                        }
                        DanceCanvas.authMode = 1;
                        DanceCanvas.loginStep = 2;
                        break;
                    // The registration form goes on DanceCanvas's stack, not screenStack, so it is
                    // shown outside this menu; the connection flags are then cleared and the
                    // session is pointed at the server address and disconnected.
                    case 1002:
                        popScreen2();
                        RegistrationForm form = new RegistrationForm(midlet, 1);
                        form.setBackground(DanceCanvas.backImage);
                        DanceCanvas.pushScreen(form);
                        DanceCanvas.authMode = 1;
                        DanceCanvas.loginStep = 2;
                        DanceCanvas.flushRecords();
                        DanceCanvas.connected = false;
                        SocketClient.online = false;
                        DanceCanvas.loginPending = false;
                        DanceCanvas.session.setHost(SocketClient.serverAddress);
                        DanceCanvas.session.disconnect();
                        optionsMenu.disableItem(0);
                        optionsMenu.disableItem(1);
                        optionsMenu.disableItem(2);
                        break;
                    case 1003: /* 1003 - đổi tên */
                        popScreen2();
                        // Mode 3 form prefilled with the stored nickname, password and gender; the
                        // last three fields are null.
                        form = new RegistrationForm(midlet, 3);
                        form.setValues(
                                Dance.nickname, Dance.password, Dance.gender,
                                null, null, null);
                        form.setBackground(DanceCanvas.backImage);
                        DanceCanvas.pushScreen(form);
                        break;
                    case 1004: // 1004 - mật khẩu thay đổi
                        // Pauses frames and switches the midlet to screen 3 before closing the
                        // menu.
                        DanceCanvas.pauseFrames();
                        midlet.showScreen(3);
                        popScreen2();
                        break;
                    case 1005: /* 1005 - hủy bỏ của người dùng */
                        popScreen2();
                        // Offline, this event only closes the menu; online, it shows a wait
                        // message, sends a keep-alive request, zeroes the account and login
                        // fields, saves and disables the account items.
                        if (SocketClient.online) {
                            OptionList optionlist = new OptionList(141);
                            optionlist.setText("Gửi một tin nhắn, xin vui lòng chờ đợi!");
                            optionlist.startMode(2, 120, 130);
                            DanceCanvas.pushScreen(optionlist);
                            DanceCanvas.offline = false;
                            KeepAliveRequest keepalivereq = new KeepAliveRequest();
                            Dance.getGameCanvas().send(keepalivereq);
                            DanceCanvas.authMode = 0;
                            DanceCanvas.loginStep = 0;
                            DanceCanvas.accountType = 0;
                            DanceCanvas.pendingState = 0;
                            DanceCanvas.writeSaveData();
                            optionsMenu.disableItem(0);
                            optionsMenu.disableItem(1);
                            optionsMenu.disableItem(2);
                        }
                        break;
                    case 1006: // 1006 - âm thanh
                        // A fresh sound menu is built each time; the sound entry must stay item 0
                        // because event 1011 rewrites item 0 of subScreen.
                        OptionMenu optionmenu = new OptionMenu();

                        optionmenu.addItem(1011, "Hiệu ứng âm thanh: [" + soundLevels[DanceCanvas.soundIndex] + "]");
                        optionmenu.addItem(1009, "Trở lại");

                        pushScreen2(optionmenu);
                        break;
                    case 1007: // 1007 - trợ giúp
                        ScrollList scrolllist1 = new ScrollList();
                        scrolllist1.setHeight(176, 208);
                        scrolllist1.setCaption("Trợ giúp");
                        scrolllist1.setStyle(4);
                        String text = "";
                        try {
                            text = new String(GameUtil.readResourceBytes("/s", 0), "UTF-8");
                        } catch (Exception exception) {
                        }
                        scrolllist1.setText(text);
                        scrolllist1.setIcon(DanceCanvas.backImage);
                        scrolllist1.setRightSoftkey(1008, null);
                        scrolllist1.setLeftSoftkey(1008, null);
                        pushScreen2(scrolllist1);
                        break;
                    // There is no break after 1012 or 1009: 1012 posts event 133, then saves, then
                    // closes; 1009 saves and closes; 1008 only closes. Adding a break would skip
                    // the save or the close.
                    case 1012:
                        BaseScreen.postEvent(5, 133);
                    case 1009: // back
                        DanceCanvas.writeSaveData();
                    case 1008: // back
                        // hide the form
                        popScreen2();
                        // Asks for collection after the closed screen is dropped.
                        System.gc();
                        break;
                    case 1011: /* 1011 - Hiệu ứng âm thanh */
                        // Cycles the level 0, 1, 2, 3, 0; for example index 3 becomes 4 % 4 = 0,
                        // which shows soundLevels[0].
                        DanceCanvas.soundIndex++;
                        DanceCanvas.soundIndex %= 4;
                        ((OptionMenu) subScreen).setItemText(0,
                                "Hiệu ứng âm thanh: [" + soundLevels[DanceCanvas.soundIndex] + "]"
                        );
                        break;
                    case 1013: /* 1013 - Thiết lập các định dạng âm nhạc */
                        // Builds a two-choice list for the music format; its back softkey posts
                        // 1008, which just closes it.
                        OptionList optionlist1 = new OptionList(166);
                        optionlist1.setTitle("Thiết lập các định dạng âm nhạc");
                        optionlist1
                                .setText("Nếu bạn đang sử dụng âm thanh trong vũ im lặng, sau đó đổi sang định dạng MID");
                        optionlist1.addItem(1014, "Sử dụng nhạc nền");
                        optionlist1.addItem(1015, "Sử dụng nhạc MID");
                        optionlist1.setRightSoftkey(1008, "Trở lại");

                        pushScreen2(optionlist1);
                        break;
                    case 1014: /* 1014 - sử dụng nhạc nền */
                        // Records the choice, closes the list and persists it at once.
                        DanceCanvas.useM4a = true;

                        popScreen2();
                        DanceCanvas.writeSaveData();
                        break;
                    case 1015: /* 1015 - sử dụng nhạc mid*/
                        // Records the choice, closes the list and persists it at once.
                        DanceCanvas.useM4a = false;

                        popScreen2();
                        DanceCanvas.writeSaveData();
                        break;
                    default:
                        return false;
                }

                return true;
            }

            // Type-4 events are reposted as type-5 code 190 and counted as handled.
            if (event.type == 4) {
                postEvent(5, 190);
                return true;
            }

            if (event.type == 6) {
                return false;
            }
            return false;
        }

        // Outside state 1 no event is consumed.
        return false;
    }

    /* pushScreen2: chuyển sang một giao diện điều khiển khác
     * điều này phù hợp nhất cho menu cấp thứ hai
     */
    private void pushScreen2(BaseScreen form) {
        // onEnter runs before the screen is pushed, so the new top is set up by the time it next
        // gets an event or paint.
        subScreen = form;
        if (subScreen != null) {
            subScreen.onEnter();
        }
        screenStack.addElement(form);
    }

    /* popScreen2: bỏ màn hình con hiện tại */
    private boolean popScreen2() {
        // Returns false on an empty stack, so callers may close without checking first; when a
        // screen is revealed beneath, its onEnter runs again.
        if (screenStack.size() > 0) {
            screenStack.removeElementAt(screenStack.size() - 1);
            if (screenStack.size() > 0) {
                subScreen = (BaseScreen) screenStack.elementAt(screenStack.size() - 1);
            } else {
                subScreen = null;
            }
            if (subScreen != null) {
                subScreen.onEnter();
            }
            return true;
        }
        return false;
    }

    private void drawTitle(Graphics graphics) {
        // Left arrow sits 10 px left of a centred block of title frame 1 plus one arrow. Example:
        // frame width 100 and arrow width 10 give ((176 - 100 - 10) >> 1) - 10 = 23, before the
        // twitch.
        graphics.drawImage(
                DanceCanvas.tubiaoImages[0],
                ((176
                 - DanceCanvas.titleStrip.getFrameWidth(1)
                 - DanceCanvas.tubiaoImages[0].getWidth()) >> 1)
                 - 10
                 + (forward ? 0 : -((DanceCanvas.animTick % 4))), // mũi tên chuyển động.
                titleY
                + ((DanceCanvas.titleStrip.getFrameHeight(0)
                   - DanceCanvas.tubiaoImages[0].getHeight()) >> 1),
                Graphics.TOP | Graphics.LEFT);

        // Right arrow is right-anchored, mirroring the left one; with the same sizes its right
        // edge lands at ((176 + 100 + 10) >> 1) + 10 = 153, and both use the left arrow's size.
        graphics.drawImage(
                DanceCanvas.tubiaoImages[1],
                ((176
                 + DanceCanvas.titleStrip.getFrameWidth(1)
                 + DanceCanvas.tubiaoImages[0].getWidth()) >> 1)
                 + 10
                 + (forward ? DanceCanvas.animTick % 4 : 0), titleY
                + ((DanceCanvas.titleStrip.getFrameHeight(0)
                   - DanceCanvas.tubiaoImages[0].getHeight()) >> 1),
                Graphics.TOP | Graphics.RIGHT);

        // Tạo văn bản đen làm bóng
        graphics.setColor(0x000000);
        // The black copy is one pixel left of and one above the white copy drawn next, so it shows
        // as a shadow.
        graphics.drawString(
                captions[selected],
                87,
                titleY + DanceCanvas.titleStrip.getFrameHeight(2) + 2 + 4, Graphics.TOP
                | Graphics.HCENTER);

        // văn bản trắng
        graphics.setColor(0xffffff);
        graphics.drawString(captions[selected], 88, titleY
                + DanceCanvas.titleStrip.getFrameHeight(2)
                + 2 + 5, Graphics.TOP
                | Graphics.HCENTER);
        // Anchor 0x11 is TOP | HCENTER, centring the line at x 88 just under the title strip.
        graphics.drawImage(
                DanceCanvas.lineImage,
                88, titleY + DanceCanvas.titleStrip.getFrameHeight(2)
                + 2, 0x11);
    }

    /**
     * Vẽ các hoạt ảnh ạnh chính.
     *
     * @param graphics đối tượng
     */
    public final void paint(Graphics graphics) {
        try {
            // The background is drawn first so every state paints over it.
            GameUtil.drawBackground(graphics, 1);

            Graphics g = graphics;
            switch (state) {
                case 0:

                    // Anchor 0x10 | 4 is TOP | LEFT.
                    g.drawImage(DanceCanvas.menuImages[2],
                            DanceCanvas.defaultMenuIds[0],
                            DanceCanvas.defaultMenuIds[1], 0x10 | 4);

                    g.drawImage(DanceCanvas.menuImages[3],
                            DanceCanvas.defaultPositions[0],
                            DanceCanvas.defaultPositions[1], 0x10 | 4);
                    break;
                case 1:
                    // While a second-level screen is open it replaces the whole carousel, and the
                    // slides, note animation and frame counter stay frozen.
                    if ((screenStack.size() > 0) && (subScreen != null)) {

                        subScreen.paint(graphics);
                        break;
                    }
                    // Until the check passes, the ternary draws the freshly decreased x: from 240
                    // in steps of 16 the image is at 16 on the fourteenth frame, then fixed at 18.
                    g.drawImage(
                            DanceCanvas.menuImages[1],
                            (slideOutX <= imagePositions[1][0]) ? imagePositions[1][0] : (slideOutX -= slideStep),
                            imagePositions[1][1], Graphics.TOP | Graphics.LEFT);
                    // Same scheme rightwards: from -70 in steps of 16 the image is at 106 on the
                    // eleventh frame, then fixed at 97.
                    g.drawImage(
                            DanceCanvas.menuImages[4],
                            (slideInX >= imagePositions[2][0]) ? imagePositions[2][0] : (slideInX += slideStep),
                            imagePositions[2][1], Graphics.TOP | Graphics.LEFT);
                    g.drawImage(DanceCanvas.menuImages[0], imagePositions[0][0], imagePositions[0][1],
                            Graphics.TOP | Graphics.LEFT);
                    // Draws the copy of menuImages[1] at row 3 with transform argument 2 passed to
                    // Painter.
                    Painter.drawTransformedImage(g, DanceCanvas.menuImages[1], imagePositions[3][0], imagePositions[3][1], Graphics.TOP | Graphics.LEFT, 2);
                    // Anchored so the image's bottom-right corner meets the corner of the 176 by
                    // 208 area.
                    g.drawImage(DanceCanvas.returnImage,
                            176 - DanceCanvas.returnImage.getWidth(),
                            208 - DanceCanvas.returnImage.getHeight(),
                            Graphics.TOP | Graphics.LEFT);

                    // Entries 0, 1 and 4 redraw their own image on top, mapping selected to
                    // imagePositions rows 0, 1 and 2; every entry then draws its title frame and
                    // drawTitle.
                    switch (selected) {
                        case 0:
                        case 1:
                        case 4:
                            g.drawImage(
                                    DanceCanvas.menuImages[selected],
                                    imagePositions[(selected > 1) ? selected - 2 : selected][0],
                                    imagePositions[(selected > 1) ? selected - 2 : selected][1],
                                    Graphics.TOP | Graphics.LEFT);
                            // (176 - frame width) >> 1 centres the frame; for a 100 px frame that
                            // is x 38.
                            DanceCanvas.titleStrip.drawFrame(g, selected, (176 - DanceCanvas.titleStrip.getFrameWidth(selected)) >> 1, titleY);
                            drawTitle(g);
                            break;
                        case 2:
                            DanceCanvas.titleStrip.drawFrame(g, 2, (176 - DanceCanvas.titleStrip.getFrameWidth(2)) >> 1, titleY);
                            drawTitle(g);
                            break;
                        case 3:
                            DanceCanvas.titleStrip.drawFrame(g, 3, (176 - DanceCanvas.titleStrip.getFrameWidth(3)) >> 1, titleY);
                            drawTitle(g);
                            break;
                        case 5:
                            // Entry 5 redraws the transformed copy at row 3 as its highlight.
                            Painter.drawTransformedImage(g, DanceCanvas.menuImages[1], imagePositions[3][0], imagePositions[3][1], Graphics.TOP | Graphics.LEFT, 2);
                            DanceCanvas.titleStrip.drawFrame(g, selected, (176 - DanceCanvas.titleStrip.getFrameWidth(selected)) >> 1, titleY);
                            drawTitle(g);
                            break;
                        default:
                            break;
                    }

                    // particle systems
                    try {
                        // For the three frames after each layoutNotes, the note moves 2 px
                        // sideways and 1 px down per frame, and the particles move and are drawn;
                        // afterwards only the note is drawn, at its final spot.
                        if (animFrames > 0) {
                            animFrames--;
                            if (selected > 2) {
                                // For entries above 2 noteShiftX grows, so the note moves left,
                                // the same way driftX 6 moves the particles.
                                noteShiftX += 2;
                                noteShiftY++;
                                Painter.drawTransformedImage(g, DanceCanvas.noteImage, notePositions[selected][0] + noteOffsetX - noteShiftX, notePositions[selected][1] - DanceCanvas.noteImage.getHeight() - noteOffsetY + noteShiftY, Graphics.TOP | Graphics.LEFT, 2);

                                moveParticles(particles, particleCount);
                            } else {
                                // For entries 0 to 2 noteShiftX shrinks below zero, so the note
                                // moves right, matching driftX -6.
                                noteShiftX -= 2;
                                noteShiftY++;
                                g.drawImage(DanceCanvas.noteImage, notePositions[selected][0] + noteOffsetX - noteShiftX, notePositions[selected][1] - DanceCanvas.noteImage.getHeight() - noteOffsetY + noteShiftY, Graphics.TOP | Graphics.LEFT);

                                moveParticles(particles, particleCount);
                            }

                            // Draws exactly particleCount elements, which relies on layoutNotes
                            // having spawned that many.
                            for (int idx = 0; idx < particleCount; idx++) {
                                ((StarField) particles.elementAt(idx)).draw(g);
                            }
                        } else {
                            // Once animFrames reaches 0 the note is redrawn at its final spot each
                            // frame and the particles are no longer shown.
                            if (selected > 2) {
                                Painter.drawTransformedImage(g, DanceCanvas.noteImage, notePositions[selected][0] + noteOffsetX - noteShiftX, notePositions[selected][1] - DanceCanvas.noteImage.getHeight() - noteOffsetY + noteShiftY, Graphics.TOP | Graphics.LEFT, 2);
                            } else {
                                g.drawImage(DanceCanvas.noteImage, notePositions[selected][0] + noteOffsetX - noteShiftX, notePositions[selected][1] - DanceCanvas.noteImage.getHeight() - noteOffsetY + noteShiftY, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    } catch (Exception exception) {
                        System.out.println("select  G  \u9519\u8bef" + exception.toString());
                    }
                    frameCount++;
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * sắp xếp nốt nhạc và các hạt cho mục đang chọn
     */
    private void layoutNotes() {
        // Errors while measuring images are caught and printed, so a selection change never throws
        // out of the key handler.
        try {
            if (particles.size() > 0) {
                // Clearing first keeps the vector at exactly particleCount after the spawn below.
                particles.removeAllElements();
            }
            switch (selected) {
                case 0:
                    noteOffsetY = 10;
                    noteOffsetX = (DanceCanvas.menuImages[((selected == 5) ? 0 : selected)].getWidth() >> 1);
                    noteOffsetX += 10;
                    break;
                case 1:
                    noteOffsetY = 10;
                    noteOffsetX = (DanceCanvas.menuImages[((selected == 5) ? 0 : selected)].getWidth() >> 1);
                    break;
                case 2:
                    noteOffsetY = -10;
                    // Entries 2 and 3 measure boyImage and girlImage instead of a menu image.
                    noteOffsetX = (DanceCanvas.boyImage.getWidth() >> 1);
                    noteOffsetX += 15;
                    break;
                case 3:
                    noteOffsetY = -20;
                    noteOffsetX = (DanceCanvas.girlImage.getWidth() >> 1);
                    noteOffsetX -= 40;
                    break;
                case 4:
                    noteOffsetY = 0;
                    noteOffsetX = (DanceCanvas.menuImages[((selected == 5) ? 0 : selected)].getWidth() >> 1);
                    noteOffsetX -= 20;
                    break;
                case 5:
                    noteOffsetY = 10;
                    // For entry 5 the index expression picks menuImages[0], so the offset comes
                    // from that image's half width.
                    noteOffsetX = (DanceCanvas.menuImages[((selected == 5) ? 0 : selected)].getWidth() >> 1);
                    noteOffsetX -= 20;
                    break;
                default:
                    break;
            }
            // Entries above 2 start the note shifted right and spawn particles to its right; the
            // rest mirror this. Example for entry 2: offset is half the boy image width + 15 - 20,
            // and with noteShiftX -2 the note starts 2 px further right than base 17 plus that
            // offset.
            if (selected > 2) {
                noteShiftY = 2;
                noteShiftX = 2;
                driftX = 6;
                animFrames = 3;

                noteOffsetX += 20;

                // Particles start 20 px right of the note's starting x, at the note's top edge.
                spawnParticles(particles, particleCount, notePositions[selected][0] + noteOffsetX + 20, notePositions[selected][1] - DanceCanvas.noteImage.getHeight() - noteOffsetY, 5, true);
            } else {
                noteShiftY = 2;
                noteShiftX = -2;
                driftX = -6;
                animFrames = 3;

                noteOffsetX -= 20;
                spawnParticles(particles, particleCount, notePositions[selected][0] + noteOffsetX - 10, notePositions[selected][1] - DanceCanvas.noteImage.getHeight() - noteOffsetY, 5, false);
            }
        } catch (Exception exception) {
            System.out.println("select\u9519\u8bef" + exception.toString());
        }
    }

    /**
     * Even indices form an upper row 5 px above startY and odd indices a lower row 5 px below,
     * spaced 8 px per index. With count 4 going forward the upper row is at x offsets 0 and 16 and
     * the lower at 8 and 24.
     */
    private static void spawnParticles(Vector particles, int count, int startX, int startY, int size, boolean forward) {
        int sx = startX;
        int sy = startY;
        if (forward) {
            for (int idx = 0; idx < count; idx += 2) {
                StarField particle = new StarField();
                particle.placeRandomly(sx + (idx << 3), sy - 5, 5);
                particles.addElement(particle);
            }

            for (int idx = 1; idx < count; idx += 2) {
                StarField particle = new StarField();
                particle.placeRandomly(sx + (idx << 3), sy + 5, 5);
                particles.addElement(particle);
            }
        } else {
            for (int idx = 0; idx < count; idx += 2) {
                StarField particle = new StarField();
                // The backward case places the same pattern leftwards, at negative multiples of 8.
                particle.placeRandomly(sx + idx * -8, sy - 5, 5);
                particles.addElement(particle);
            }

            for (int idx = 1; idx < count; idx += 2) {
                StarField particle = new StarField();
                particle.placeRandomly(sx + idx * -8, sy + 5, 5);
                particles.addElement(particle);
            }
        }
    }

    /**
     * Requires at least count particles in the vector; each one is placed again driftX px sideways
     * and 2 px down, with 2 as the third argument.
     */
    private void moveParticles(Vector particles, int count) {
        for (int idx = 0; idx < count; idx++) {
            StarField particle = (StarField) particles.elementAt(idx);
            particle.placeRandomly(particle.posX - driftX, particle.posY + 2, 2);
            particles.setElementAt(particle, idx);
        }
    }

    /**
     * Must be the last call on this screen: afterwards screenStack is null and the shared images
     * are gone.
     */
    public final void release() {
        // Releases the images that onEnter loaded.
        DanceCanvas.releaseImages();
        if (screenStack != null) {
            screenStack.removeAllElements();
            screenStack = null;
        }
        // particle shared images
        StarField.logo = null;

        // danh sách hiện tại
        subScreen = null;

        // Asks for collection once the images and screens are dropped.
        System.gc();
    }

    static {
        // The options menu item ids 1003 to 1008 are the event codes handleEvent answers for
        // rename, password change, account cancel, sound, help and back.
        soundLevels = new String[] { "Off", "Thấp",
                "Trong", "Cao" };
        optionsMenu = new OptionMenu();
        MainMenu2.optionsMenu.addItem(1003, "Thay đổi tên hiệu"); // đổi tên
        MainMenu2.optionsMenu.addItem(1004, "Thay đổi mật khẩu của bạn"); // đổi mật khẩu
        MainMenu2.optionsMenu.addItem(1005, "Hủy bỏ của người dùng");
        MainMenu2.optionsMenu.addItem(1006, "Âm thanh");
        MainMenu2.optionsMenu.addItem(1007, "Trợ giúp");
        MainMenu2.optionsMenu.addItem(1008, "Trở lại");

        // Rename, password change and account cancel start disabled.
        MainMenu2.optionsMenu.disableItem(0);
        MainMenu2.optionsMenu.disableItem(1);
        MainMenu2.optionsMenu.disableItem(2);

    }

}
