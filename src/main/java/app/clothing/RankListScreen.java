/*
 * Shows a paged list of ranking categories and, once one is chosen, a paged ranking table for it.
 * onExit requests the first category page if no ranking has loaded yet. The code 1294 reply fills
 * the menu, and the code 1286 reply fills the table and switches base to it. base decides which of
 * the two lists gets input first and gets painted. page is shared by both lists, so choosing a
 * category resets it to 1.
 */
package app.clothing;

import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.MenuList;
import app.ui.ProgressBar;
import app.ui.ScrollableTable;
import protocol.basic.ItemListReply;
import protocol.basic.MessageRequest;
import protocol.basic.ServerListReply;
import protocol.basic.SlotRequest;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class RankListScreen extends BaseScreen {
    public MenuList menu; // 界面菜单列表
    public ScrollableTable rankList; // 排行列表
    /**
     * Whichever of menu or rankList is showing; it gets each event before this screen's switch
     * does.
     */
    private BaseScreen base; // 最上层Base
    /**
     * Set only when a ranking page loads with selectedId 0; once true, onExit no longer requests
     * categories.
     */
    private boolean hasRank; // 是否查询过信息
    /**
     * One counter for both category pages (2308/2309) and ranking pages (2301/2302); each reply
     * overwrites it with the page the server reports.
     */
    private int page; // 当前页码
    private int typeId; // 分类ID

    public RankListScreen(Dance midlet) {
        this.hasRank = false;
        this.page = 0;

        // 初始化菜单列表
        this.menu = new MenuList();
        this.menu.setCapacity(8);
        this.menu.setPageInfo(0, 0);
        this.menu.setLeftSoftkey(0, "");
        this.menu.setRightSoftkey(125, "Trở lại");
        this.menu.setBorderColor(0x4169E1);
        this.menu.marker = 2;
        // The menu's page codes 2308 and 2309 are handled below as category page requests.
        this.menu.setPageIds(2308, 2309);

        // 初始化排行列表
        this.rankList = new ScrollableTable();
        this.rankList.setCapacity(14);
        this.rankList.setColumns(4, new int[]{3, 38, 99, 129});
        this.rankList.setLeftSoftkey(0, "");
        this.rankList.setRightSoftkey(2311, "Trở lại");
        this.rankList.marker = 2;
        this.rankList.setHeaders(new String[]{"Xếp hạng", "Tên", "Tiêu đề", "Điểm"}, 0xFFBB40);
        this.rankList.setPageIds(2301, 2302);
        this.rankList.showBorder = false;

        // 默认显示分类菜单
        this.base = this.menu;
        this.hasRank = false;
    }

    public void onExit() {
        // 初始化请求
        if (!this.hasRank) {
            SlotRequest query = new SlotRequest();
            this.page = 1;
            query.setPage(this.page);
            Dance.getGameCanvas().send(query);
            ProgressBar.getInstance().start(30000, 130);
        }
    }

    /**
     * 查询排行榜内容
     */
    private void requestPage() {
        // Sends the nickname, page and typeId; typeId stays 0 until a 2310 selection sets it.
        MessageRequest request = new MessageRequest();
        request.setMessage(Dance.nickname, this.page, this.typeId);
        Dance.getGameCanvas().send(request);
        ProgressBar.getInstance().start(30000, 130);
    }

    public boolean handleEvent(InputEvent event) {
        if (this.base != null && this.base.handleEvent(event)) {
            return true;
        }

        switch (event.type) {
            case 5:
                switch (event.code) {
                    case 2301:
                        // 上一页查询
                        if (this.page > 1) {
                            this.page = this.page - 1;
                        }
                        this.requestPage();
                        return true;

                    case 2302:
                        // 下一页查询
                        this.page = this.page + 1;
                        this.requestPage();
                        return true;
                    case 2308:
                        // 上一页查询
                        if (this.page > 1) {
                            this.page = this.page - 1;
                        }
                        // 发送请求更新页
                        SlotRequest query = new SlotRequest();
                        query.setPage(this.page);
                        Dance.getGameCanvas().send(query);
                        ProgressBar.getInstance().start(30000, 130);
                        return true;

                    case 2309:
                        // 下一页查询
                        this.page = this.page + 1;
                        // 发送请求更新页
                        SlotRequest query1 = new SlotRequest();
                        query1.setPage(this.page);
                        Dance.getGameCanvas().send(query1);
                        ProgressBar.getInstance().start(30000, 130);
                        return true;
                    // 点击排行选项类目
                    case 2310:
                        MenuItem menuItem = (MenuItem) event.data;
                        if (menuItem != null) {
                            // The lineStart of the selected row becomes the category id, and
                            // paging starts again at 1.
                            this.typeId = menuItem.lineStart;
                            this.page = 1;

                            this.requestPage();
                        }
                        return true;

                    // 2311 is the table's back softkey; it returns to the category menu without
                    // sending a request.
                    case 2311:
                        // 排行榜返回选择分类
                        this.base = this.menu;
                        return true;
                }
                break;
            case 6:// 信息返回事件
                switch (event.code) {
                    case 1294:
                        // 查询选项返回结果
                        ServerListReply optionData = (ServerListReply) event.data;
                        this.menu.clear();
                        // An empty reply clears the menu and leaves page as it was.
                        if (optionData.count > 0) {
                            int typeIdx = 0;
                            while (typeIdx < optionData.count) {
                                this.menu.addItem(null, optionData.ids[typeIdx], optionData.names[typeIdx], 2310, 0x6F00A3);
                                typeIdx++;
                            }
                            // revision serves as both the menu's current page and this screen's
                            // page, so paging continues from the server's value.
                            this.menu.setPageInfo(optionData.revision, optionData.flags);
                            this.page = optionData.revision;
                        }
                        ProgressBar.getInstance().reset();
                        return true;

                    case 1286:
                        // 查询排行返回结果
                        ItemListReply data = (ItemListReply) event.data;
                        // A non-zero selectedId keeps the old rows, yet the table is still shown.
                        if (data.selectedId == 0) {
                            this.rankList.clear();
                            this.page = data.typeCount;
                            String[] rowValue = new String[4];
                            for (int i = 0; i < data.itemCount; i++) {
                                rowValue[0] = "" + data.ids[i];
                                rowValue[1] = data.names[i];
                                rowValue[2] = data.codes[i];
                                rowValue[3] = "" + data.stamps[i];
                                // Each row is keyed by the player's name and sends click code
                                // 2303.
                                this.rankList.setRow(0, data.names[i], rowValue, 2303, 0xff0000);
                            }
                            this.rankList.setPageInfo(data.typeCount, data.groupCount);
                            this.hasRank = true;
                        }
                        this.base = this.rankList;
                        ProgressBar.getInstance().reset();
                        return true;
                }
                break;
        }

        return false;
    }

    public void paint(Graphics g) {
        if (this.base != null) {
            this.base.paint(g);
        }
    }

    /**
     * Only the table is dropped; the menu and base are kept.
     */
    public void release() {
        this.rankList = null;
        System.gc();
    }
}
