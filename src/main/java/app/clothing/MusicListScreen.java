/*
 * Shows a paged, sortable song list fetched from the server and lets the player open an options
 * menu, search, cycle the sort order and pick a song to play or download. Screens sit on a stack
 * with the song table at the bottom: paint draws the stack from bottom to top, and input goes
 * first to the top screen through currentScreen. Each page request sends a TargetRequest built
 * from the static sortMode, a page number and searchKeyword. The 540 reply refills the table and
 * colors rows whose ids match a DanceCanvas local music slot. onExit makes the first request, and
 * only once.
 */
package app.clothing;

import app.net.msg.InventoryList;
import app.net.msg.MoveRequest;
import app.net.msg.TargetRequest;
import app.res.GameUtil;
import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.MenuList;
import app.ui.OptionList;
import app.ui.OptionMenu;
import app.ui.ProgressBar;
import app.ui.ScrollableTable;
import app.ui.TextWrap;
import dance.DanceCanvas;
import dance.SceneManager;
import midlet.Dance;
import protocol.basic.ItemRequest;
import protocol.basic.LevelReply;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MusicListScreen extends BaseScreen {

    // Color constants
    private static int redColor = 0xff0000; // red
    /**
     * Color for rows that are not stored locally; setItemAction also resets a row to this color.
     */
    private static int defaultColor = 0x6F00A3;

    // Sort modes
    private static int sortMode = 1;
    /**
     * Parallel to sortLabels, so a position in this array picks the label shown in the options
     * menu. The value 3, which a search sets, is not in this array.
     */
    private static int[] sortModes = { 0, 1, 2, 4, 5, 6 };
    private static String[] sortLabels = { "Theo phổ biến", "Theo ngày", "Theo Hán Việt",
                                           "Tiền tệ của nước đá", "Bởi tiền pha lê", "Theo quy mô" };

    /**
     * Child screens, bottom to top; menuList is pushed first and popScreen never removes it.
     */
    private Vector screenStack = new Vector();
    /**
     * When true before the first onExit, the initial list request is skipped; when true as a list
     * arrives, postEvent(2, 17) is raised.
     */
    public boolean isPaused = false;
    /**
     * Makes onExit act only on its first call.
     */
    private boolean started;
    /**
     * Page number of the last list reply, used to reload the same page when the options menu
     * closes.
     */
    private int currentPage;
    public ScrollableTable menuList;
    /**
     * Empty until a search result arrives; from then on it is sent with every page request.
     */
    private String searchKeyword = "";
    /**
     * Top of screenStack; the only child that handleEvent offers input to.
     */
    private BaseScreen currentScreen;
    private Dance midlet;

    public MusicListScreen(Dance dance) {
        midlet = dance;
        menuList = new ScrollableTable();
        menuList.setBorderColor(backColor);
        // Column widths for the three columns set by setHeaders.
        int[] widths = { 5, 85, 145 };
        menuList.setColumns(3, widths);
        menuList.marker = 2;
        menuList.setHeaders(new String[] { "Hoạt động làm việc", "Khó khăn", "Ca sĩ" }, 0xFFBB40);
        // These ids come back as the 4300 and 4301 commands that handleEvent turns into previous
        // and next page requests.
        menuList.setPageIds(4300, 4301);
        // The left softkey sends 4306, which opens the options menu.
        menuList.setLeftSoftkey(4306, "Tùy chọn");
        menuList.setRightSoftkey(125, "Trở lại");
        menuList.showBorder = false;
        // The table is the bottom of the stack, so popScreen can never remove it.
        pushScreen(menuList);
    }

    /**
     * Requests page 1 on the first call only; later calls do nothing. If isPaused is already true,
     * the flag is still set, so no request is made at all.
     */
    public final void onExit() {
        if (!started) {
            started = true;
            if (isPaused) {
                return;
            }
            requestSongList(1);
        }
    }

    /**
     * Finds the row whose lineStart equals uid and resets its command to 4002 and its color to
     * defaultColor. When no row matches, the loop ends with i equal to size and the range check
     * skips the update.
     */
    public final void setItemAction(int uid) {
        if (menuList == null) {
            return;
        }
        int i;
        // The loop leaves i at the first matching row, or at size when there is none.
        for (i = 0; i < menuList.size; i++) {
            if (menuList.items != null && uid == menuList.items[i].lineStart) {
                break;
            }
        }
        // Update the matching row's id, command and color
        int pos = i, id = uid;
        MenuList ml = menuList;
        int color = defaultColor;
        int command = 4002;
        // Guards against the no-match case, where pos equals ml.size.
        if (pos >= 0 && pos < ml.size) {
            if (id >= 0) {
                ml.items[pos].lineStart = id;
            }
            ml.items[pos].id = command;
            if (color >= 0) {
                ml.items[pos].color = color;
            }
        }
    }

    /**
     * Searches the rows for uid and, when it is present, sets redColor on the row returned by
     * getSelected.
     */
    public final void highlightItem(int uid) {
        if (menuList == null) {
            return;
        }
        int i;
        for (i = 0; i < menuList.size; i++) {
            if (menuList.items != null && uid == menuList.items[i].lineStart) {
                break;
            }
        }
        // Color the selected row red when the id is in the list
        if (i < menuList.size) {
            menuList.getSelected().color = redColor;
        }
    }

    /**
     * Offers the event to the top child first, then treats type 5 as a UI command and type 6 as a
     * server reply. It returns true when the event was consumed.
     */
    public final boolean handleEvent(InputEvent ev) {
        // Child screens first
        if (currentScreen != null && currentScreen.handleEvent(ev)) {
            return true;
        }

        if (ev.type != 5) {
            if (ev.type == 6) {
                return handleServerResponse(ev);
            }
            return false;
        }

        switch (ev.code) {
            case 4300: // Previous page
                // Page 1 has no previous page, so nothing is requested there.
                if (menuList.pageIndex > 1) {
                    requestSongList(menuList.pageIndex - 1);
                }
                break;

            case 4301: // Next page
                // The next page is requested without checking a page count; the reply decides what
                // is shown.
                if (menuList.pageIndex >= 0) {
                    requestSongList(menuList.pageIndex + 1);
                }
                break;

            case 4303: // Back
                popScreen();
                break;

            case 4304: // Exit
                DanceCanvas.pauseFrames();
                midlet.showLoadingScreen();
                break;

            case 4305: // Back alt
                popScreen();
                break;

            // Builds the options menu with search at index 0, sort at index 1 and back at index 2;
            // case 4308 relies on index 1.
            case 4306: { // Options menu
                OptionMenu opt = new OptionMenu();
                opt.addItem(4307, "Tìm kiếm bài hát");

                int idx = 0;
                // Finds where sortMode sits in sortModes. If it is absent, as after a search sets
                // 3, idx stays 0 and sortMode is reset to sortModes[0], which is 0.
                for (int i = sortModes.length - 1; i >= 0; --i) {
                    if (sortModes[i] == sortMode) {
                        idx = i;
                        break;
                    }
                }
                sortMode = sortModes[idx];
                opt.addItem(4308, "Phân loại: [" + sortLabels[idx] + "]");
                opt.addItem(4309, "Trở lại");
                pushScreen(opt);
                break;
            }

            case 4307: // Search
                popScreen();
                DanceCanvas.pauseFrames();
                midlet.showLoadingScreen();
                break;

            // Cycles to the next sort mode with wraparound: sortMode 6 sits at index 5, (5 + 1) %
            // 6 = 0, so it becomes 0. If sortMode is not found, it stays unchanged and the label
            // for index 0 is shown. The cast expects the options menu to be on top.
            case 4308: { // Toggle sort mode
                int idx = 0;
                for (int i = sortModes.length - 1; i >= 0; --i) {
                    if (sortModes[i] == sortMode) {
                        idx = (i + 1) % sortModes.length;
                        sortMode = sortModes[idx];
                        break;
                    }
                }
                ((OptionMenu) currentScreen).setItemText(1, "Phân loại: [" + sortLabels[idx] + "]");
                break;
            }

            // Reloads the current page so a sort change takes effect, then closes the menu.
            case 4309: // Back from options
                requestSongList(currentPage);
                popScreen();
                break;

            // Replaces the top child with a new SceneManager, which is entered first so that its
            // menu exists before the softkey is set.
            case 4312: // Scene manager
                popScreen();
                SceneManager sm = new SceneManager(midlet);
                sm.onEnter();
                sm.resources.menu.setRightSoftkey(4303, "Trở lại");
                pushScreen(sm);
                break;

            // Each local slot whose id matches the selected row is checked. Pop value 1 needs
            // useM4a to be true and pop value 2 needs it to be false, before an ItemRequest is
            // sent. A mismatch shows a format notice that closes with 4305. Other pop values do
            // nothing.
            case 4503: { // Song selected for play
                MenuItem item = menuList.getSelected();
                OptionList opt = new OptionList(132);
                boolean found = false;

                if (item != null) {
                    for (int i = 0; i < DanceCanvas.localMusicNum; i++) {
                        if (item.lineStart == DanceCanvas.musicSlotIds[i]) {
                            found = true;
                            switch (DanceCanvas.musicPops[i]) {
                                case 1:
                                    if (DanceCanvas.useM4a) {
                                        ItemRequest req = new ItemRequest();
                                        req.setItemId(item.lineStart);
                                        Dance.getGameCanvas().send(req);
                                        ProgressBar.getInstance().start(30000, 130);
                                    } else {
                                        opt.setText("định dạng nhạc không phù hợp, hãy vào cài đặt âm nhạc để thay đổi");
                                        opt.startMode(1, 3, 4305);
                                        pushScreen(opt);
                                    }
                                    break;
                                case 2:
                                    if (DanceCanvas.useM4a) {
                                        opt.setText("định dạng nhạc không phù hợp, hãy vào cài đặt âm nhạc,thay đổi các định dạng MID");
                                        opt.startMode(1, 3, 4305);
                                        pushScreen(opt);
                                    } else {
                                        ItemRequest req = new ItemRequest();
                                        req.setItemId(item.lineStart);
                                        Dance.getGameCanvas().send(req);
                                        ProgressBar.getInstance().start(30000, 130);
                                    }
                                    break;
                            }
                        }
                    }
                    // No local copy exists, so a MoveRequest with setSong(id, 0) is sent and a
                    // notice about re-downloading is pushed.
                    if (!found) {
                        MoveRequest mr = new MoveRequest();
                        mr.setSong(item.lineStart, 0);
                        Dance.getGameCanvas().send(mr);
                        opt.setText("Bởi vì không gian lưu trữ có hạn, các file bài hát được xóa.Phải tải xuống lại");
                        pushScreen(opt);
                        ProgressBar.getInstance().start(30000, 130);
                    }
                }
                break;
            }

            // A search switches sortMode to 3 and restarts at page 1 with the new keyword.
            case 100102: // Search result
                searchKeyword = (String) ev.data;
                sortMode = 3;
                requestSongList(1);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Handles server replies. 540 fills the song table, and 1284 confirms a settings change when
     * its level is 0. Both replies reset the progress bar.
     */
    private boolean handleServerResponse(InputEvent ev) {
        switch (ev.code) {
            case 540: { // Song list reply
                InventoryList list = (InventoryList) ev.data;
                // Only a total of 0 is acted on; any other total just resets the progress bar.
                switch (list.total) {
                    case 0:
                        if (list.itemCount > 0) {
                            String[] columns = new String[3];
                            menuList.clear();

                            for (int i = 0; i < list.itemCount; i++) {
                                // Per-row meta holds the id, difficulty, price and currency flag.
                                String[] meta = new String[4];
                                columns[0] = list.names[i];
                                columns[1] = "" + list.levels[i];
                                columns[2] = "" + list.descs[i];

                                meta[0] = String.valueOf(list.ids[i]);
                                meta[1] = columns[1];

                                String desc;

                                // A nonzero price sets meta[3] to "0" with the price in meta[2].
                                // Otherwise the count is used with meta[3] set to "1". For
                                // example, prices[i] = 0 and counts[i] = 50 give meta[2] = "50"
                                // and meta[3] = "1".
                                if (list.prices[i] != 0) {
                                    desc = "Tải về (" + columns[0] + ")Đã gửi một món quà bí ẩn, đi" + list.prices[i] + "Tiền tệ Ice.";
                                    meta[2] = String.valueOf(list.prices[i]);
                                    meta[3] = String.valueOf(0);
                                } else {
                                    desc = "Tải về (" + columns[0] + ")Đã gửi một món quà bí ẩn, đi" +
                                           list.counts[i] + "Điểm A, trò chơi. (Tương đương" +
                                           TextWrap.formatPrice(list.counts[i]) +
                                           "RMB điểm ít hơn số dư mua đạo cụ sẽ được điền tự động với Huafei điểm top-up)";
                                    meta[2] = String.valueOf(list.counts[i]);
                                    meta[3] = String.valueOf(1);
                                }

                                boolean inLocal = false;
                                // A song id found among the local slots gets a redColor row; every
                                // other song gets a defaultColor row below.
                                if (DanceCanvas.musicSlotIds != null) {
                                    for (int j = 0; j < DanceCanvas.localMusicNum; j++) {
                                        if (list.ids[i] == DanceCanvas.musicSlotIds[j]) {
                                            menuList.setRow(list.ids[i], desc, columns, 4002, redColor, meta);
                                            inLocal = true;
                                        }
                                    }
                                }

                                if (!inLocal) {
                                    menuList.setRow(list.ids[i], desc, columns, 4002, defaultColor, meta);
                                }
                            }

                            currentPage = list.pageNo;
                            menuList.setPageInfo(list.pageNo, list.pageSize);

                            // The first-time tip is shown once: the flag is saved before the
                            // dialog is pushed.
                            if (!DanceCanvas.unlockFlags[1]) {
                                DanceCanvas.unlockFlags[1] = true;
                                DanceCanvas.writeSaveData();
                                OptionList tip = new OptionList(156);
                                tip.setText(GameUtil.readResourceString("/teach", (byte) 3));
                                tip.addItem(4303, "Trở lại");
                                pushScreen(tip);
                            }

                            if (isPaused) {
                                postEvent(2, 17);
                            }
                        } else {
                            // An empty list leaves the previous rows in place and shows a notice.
                            OptionList dlg = new OptionList(141);
                            dlg.setText("Không đủ điều kiện bài hát!");
                            dlg.startMode(1, 3, 4305);
                            pushScreen(dlg);
                        }
                        break;
                    default:
                        break;
                }
                ProgressBar.getInstance().reset();
                break;
            }

            case 1284: // Settings reply
                LevelReply lr = (LevelReply) ev.data;
                if (lr.level == 0) {
                    OptionList dlg = new OptionList(141);
                    dlg.setText("Thiết lập thành công");
                    dlg.startMode(1, 3, 4305);
                    pushScreen(dlg);
                }
                ProgressBar.getInstance().reset();
                break;

            default:
                return false;
        }
        return true;
    }

    public final void paint(Graphics g) {
        // Draws from the bottom up, so the top child is painted last, over the table.
        for (int i = 0; i < screenStack.size(); i++) {
            ((BaseScreen) screenStack.elementAt(i)).paint(g);
        }
    }

    /**
     * The pushed screen becomes the input target at once.
     */
    private void pushScreen(BaseScreen screen) {
        currentScreen = screen;
        screenStack.addElement(screen);
    }

    /**
     * Removes the top child, but never the table at the bottom, and calls onEnter on the new top.
     * It returns false when only the table remains.
     */
    private boolean popScreen() {
        if (screenStack.size() > 1) {
            screenStack.removeElementAt(screenStack.size() - 1);
            if (screenStack.size() > 0) {
                currentScreen = (BaseScreen) screenStack.elementAt(screenStack.size() - 1);
                currentScreen.onEnter();
            } else {
                currentScreen = null;
            }
            return true;
        }
        return false;
    }

    public final void release() {
        System.gc();
    }

    /**
     * Every list request uses the current static sortMode and searchKeyword, and starts the
     * progress bar; the reply handler resets it.
     */
    private void requestSongList(int page) {
        TargetRequest req = new TargetRequest();
        req.setTarget(sortMode, page, searchKeyword);
        Dance.getGameCanvas().send(req);
        ProgressBar.getInstance().start(30000, 130);
    }
}
