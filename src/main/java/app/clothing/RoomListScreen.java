/*
 * Shows a paged table of rooms from the server and turns the player's choices into room requests.
 * Children live in a stack with roomMenu at the bottom; input is offered to them from top to
 * bottom before this screen handles it, and paint draws them from bottom to top. Type 6 events are
 * server replies that fill the table or show result dialogs, and type 5 events are menu commands
 * that change the page, join a room or close a dialog. onExit fetches page 1, and later page
 * changes go through loadRoomPage using currentPage.
 */
package app.clothing;

import app.net.msg.CostRequest;
import app.net.msg.BattleRecordListReply;
import app.net.msg.GiftRequest;
import app.net.msg.ScoreReply;
import app.net.msg.LevelReply;
import app.net.msg.VersionReply2;
import app.avatar.SpriteData;
import app.res.GameUtil;
import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.OptionList;
import app.ui.ProgressBar;
import app.ui.ScrollableTable;
import dance.DanceCanvas;
import midlet.Dance;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RoomListScreen extends BaseScreen {

    private ScrollableTable roomMenu;
    /**
     * Bottom to top, with roomMenu first; popScreen can remove any entry, including roomMenu.
     */
    private Vector childScreens = new Vector();
    /**
     * Starts at 0. It becomes 1 in onExit, and then follows room list replies and the page
     * commands.
     */
    private int currentPage;

    public RoomListScreen() {
        currentPage = 0;
        roomMenu = new ScrollableTable();
        roomMenu.setRowCount(4);
        int[] widths = { 4, 37, 75, 108 };
        roomMenu.setColumns(4, widths);
        roomMenu.setLeftSoftkey(2053, "Tùy chọn");
        roomMenu.setRightSoftkey(2409, "Trở lại");
        roomMenu.marker = 2;
        roomMenu.setHeaders(new String[] { "Phòng", "Nhà nước", "Ngôi sao", "Tên phòng" }, 0x546DFF);
        roomMenu.setPageIds(2051, 2052);
        // The four widths fit within the 176-pixel width set here.
        roomMenu.setSize(176, 114);
        roomMenu.showBorder = false;
        pushScreen(roomMenu);
    }

    public final void onEnter() {
    }

    /**
     * Clears the table and fetches page 1, so each call starts from the first page.
     */
    public final void onExit() {
        roomMenu.clear();
        CostRequest req = new CostRequest();
        currentPage = 1;
        req.page = currentPage;
        Dance.getGameCanvas().send(req);
        ProgressBar.getInstance().start(30000, 130);
    }

    /**
     * Requests whatever page currentPage holds; callers change currentPage before calling.
     */
    public final void loadRoomPage() {
        CostRequest req = new CostRequest();
        req.page = currentPage;
        Dance.getGameCanvas().send(req);
        ProgressBar.getInstance().start(30000, 130);
    }

    public final boolean handleEvent(InputEvent ev) {
        // Children are tried from the newest down, so an open dialog takes input before the table.
        for (int i = childScreens.size() - 1; i >= 0; --i) {
            if (((BaseScreen) childScreens.elementAt(i)).handleEvent(ev)) {
                return true;
            }
        }

        switch (ev.type) {
            case 6: // Server push
                switch (ev.code) {
                    case 518: { // Room list reply
                        BattleRecordListReply rl = (BattleRecordListReply) ev.data;
                        // With no rows the table is left as it was.
                        if (rl.count > 0) {
                            String[] meta = new String[4];
                            roomMenu.clear();

                            for (int i = 0; i < rl.count; i++) {
                                // Shown room number is level plus one: a level of 0 shows "1".
                                meta[0] = "" + (rl.levels[i] + 1);

                                // Status 0 to 3 maps to free, waiting, locked and busy.
                                switch (rl.ids[i]) {
                                    case 0:
                                        meta[1] = "Miễn phí";
                                        break;
                                    case 1:
                                        meta[1] = "Chờ đợi";
                                        break;
                                    case 2:
                                        meta[1] = "Đã bị khoá";
                                        break;
                                    case 3:
                                        meta[1] = "Bận";
                                        break;
                                }

                                // Stars are costs divided by ten with integer division: a cost of
                                // 25 shows 2 stars, and 9 gives 0, which shows the no-stars text.
                                if (rl.costs[i] / 10 == 0) {
                                    meta[2] = "Không có Sao";
                                } else {
                                    meta[2] = "" + rl.costs[i] / 10 + "Sao";
                                }

                                if (rl.names[i].length() == 0) {
                                    meta[3] = "";
                                } else {
                                    meta[3] = rl.names[i];
                                }

                                // Rooms with a power of 0 get the default color, and all others
                                // get red. Every row sends 2055 when picked.
                                if (rl.powers[i] == 0) {
                                    roomMenu.setRow(rl.levels[i], "", meta, 2055, 0x6F00A3);
                                } else {
                                    roomMenu.setRow(rl.levels[i], "", meta, 2055, 0xFF0000);
                                }
                            }

                            // Takes the page number from the reply, so later page commands start
                            // from what the server returned.
                            currentPage = rl.page;
                            roomMenu.setPageInfo(rl.page, rl.pageCount);

                            // The first-time tip is shown once, with its flag saved before the
                            // dialog is pushed.
                            if (!DanceCanvas.unlockFlags[2]) {
                                DanceCanvas.unlockFlags[2] = true;
                                DanceCanvas.writeSaveData();
                                OptionList tip = new OptionList(156);
                                tip.setText(GameUtil.readResourceString("/teach", (byte) 4));
                                tip.addItem(168, "Trở lại");
                                pushScreen(tip);
                            }
                        }
                        ProgressBar.getInstance().reset();
                        return true;
                    }

                    case 520: { // Room join reply
                        VersionReply2 vr = (VersionReply2) ev.data;
                        // Result 1 means full, 2 a failed entry and 3 too little money; that case
                        // offers 166 or cancel. Other results show nothing.
                        switch (vr.result) {
                            case 1:
                                OptionList dlg = new OptionList(146);
                                dlg.setText("phòng này đầy, bạn không thể vào!");
                                dlg.startMode(1, 3, 2059);
                                pushScreen(dlg);
                                break;
                            case 2:
                                OptionList dlg2 = new OptionList(146);
                                dlg2.setText("Bước vào phòng không!");
                                dlg2.startMode(1, 3, 2059);
                                pushScreen(dlg2);
                                break;
                            case 3:
                                OptionList dlg3 = new OptionList(146);
                                dlg3.setText("tiền của bạn là không đủ  G,  vào phòng không thành công!");
                                dlg3.addItem(166, "Bây giờ G nạp tiền xu");
                                dlg3.addItem(2059, "Hủy bỏ");
                                pushScreen(dlg3);
                                break;
                        }
                        ProgressBar.getInstance().reset();
                        return true;
                    }

                    case 534: { // Match reply
                        LevelReply lr = (LevelReply) ev.data;
                        // A found value of 1 sends a GiftRequest for lr.roomIndex; any other value
                        // shows a failure notice.
                        if (lr.found == 1) {
                            GiftRequest gr = new GiftRequest();
                            gr.roomIndex = lr.roomIndex;
                            Dance.getGameCanvas().send(gr);
                        } else {
                            OptionList dlg = new OptionList(146);
                            dlg.setText("Trận đấu không thành công!");
                            dlg.startMode(1, 3, 2059);
                            pushScreen(dlg);
                        }
                        ProgressBar.getInstance().reset();
                        return true;
                    }

                    case 592: { // Create room reply
                        ScoreReply sr = (ScoreReply) ev.data;
                        // A created value of 1 sends a GiftRequest for sr.roomIndex; any other
                        // value shows a failure notice.
                        if (sr.created == 1) {
                            GiftRequest gr = new GiftRequest();
                            gr.roomIndex = sr.roomIndex;
                            Dance.getGameCanvas().send(gr);
                        } else {
                            OptionList dlg = new OptionList(146);
                            dlg.setText("Không thể tạo phòng!");
                            dlg.startMode(1, 3, 2059);
                            pushScreen(dlg);
                        }
                        ProgressBar.getInstance().reset();
                        return true;
                    }
                }
                break;

            case 5: // UI command
                switch (ev.code) {
                    // Closes the top child, such as the tip, without reloading.
                    case 168: // Back
                        popScreen();
                        return true;

                    case 2051: // Previous page
                        // Page 1 is the lowest; there is no upper bound check on the next page.
                        if (currentPage > 1) {
                            currentPage--;
                            loadRoomPage();
                        }
                        return true;

                    case 2052: // Next page
                        currentPage++;
                        loadRoomPage();
                        return true;

                    case 2055: { // Room selected
                        // The picked row's lineStart is its room level, as set by setRow; a
                        // negative value sends nothing.
                        MenuItem item = (MenuItem) ev.data;
                        if (item.lineStart >= 0) {
                            GiftRequest gr = new GiftRequest();
                            gr.roomIndex = item.lineStart;
                            Dance.getGameCanvas().send(gr);
                            ProgressBar.getInstance().start(30000, 130);
                        }
                        return true;
                    }

                    // Closes a result dialog and reloads the current page to refresh the room
                    // states.
                    case 2059: // Cancel
                        popScreen();
                        loadRoomPage();
                        return true;
                }
                break;
        }
        return false;
    }

    public final void paint(Graphics g) {
        // Draws children from the bottom up, so dialogs appear over the table.
        if (childScreens.size() > 0) {
            for (int i = 0; i < childScreens.size(); i++) {
                ((BaseScreen) childScreens.elementAt(i)).paint(g);
            }
        }
    }

    public final void release() {
        // Frees the shared sprite tables before suggesting garbage collection.
        SpriteData.releaseTables();
        System.gc();
    }

    private void pushScreen(BaseScreen screen) {
        childScreens.addElement(screen);
    }

    private void popScreen() {
        // Removes only the top child, and does nothing when the stack is empty.
        if (childScreens.size() > 0) {
            childScreens.removeElementAt(childScreens.size() - 1);
        }
    }
}
