/*
 * Shows a player's profile as a list of text rows and, when the profile belongs to another player,
 * draws that player's outfit. navigateTo sends a request for a name and sets isOwnProfile and
 * remoteMode. The reply (event type 6, code 615) rebuilds the menu rows and, in remote mode,
 * passes the equipped ids to applyOutfit. applyOutfit either renders at once from local data or
 * records the missing parts in DownloadScreen.downloadTasks and sends one request. Each 2306 reply
 * then fills one row of the SpriteData tables at pendingIndex until every row is in, and the
 * renderer is built. Popups pushed on the static stack take input before the menu and paint over
 * it.
 */
package app.clothing;

import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.MenuList;
import app.ui.OptionList;
import app.ui.ProgressBar;
import app.avatar.AvatarRenderer;
import app.avatar.SpriteData;
import app.net.msg.ChannelListRequest;
import app.net.msg.CharacterDetailResponse;
import app.net.msg.ChatRequest3;
import app.net.msg.MapData;
import app.net.msg.LoginRequest;
import ui.InputBox;
import dance.ClothingShopScreen;
import dance.DanceCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class CharacterInfoScreen extends BaseScreen {
    public MenuList menu; // 页面列表
    private BaseScreen rootMenu; // 根节点View
    private Dance midlet;
    private String tagText;
    private String statusText;
    private boolean isOwnProfile; // 是否查看自己的信息
    private boolean isReady; // 是否可操作
    /**
     * Static, so it is shared by every instance: handleEvent offers input to the last element
     * first, command code 0 pops it, and paint draws every element from bottom to top after the
     * menu.
     */
    private static Vector stack = new Vector(); // 菜单视图
    /**
     * Also chosen in paint: true draws the downloaded avatar, false draws the shop overlay.
     */
    public static boolean remoteMode; // 渲染模式 true:指定ID模式 false:默认模式
    private static int textColor; // 默认文字颜色
    /**
     * Static so the static applyOutfit and the download handler can build it; navigateTo and
     * release clear its sprites and drop it.
     */
    public static AvatarRenderer characterRenderer = null;
    /**
     * Row of downloadTasks that the next 2306 reply fills; applyOutfit sets it to 0 before sending
     * its request.
     */
    private static int pendingIndex = 0;      // 当前下载的包裹索引
    /**
     * Full copy of the equipped ids, including those found locally, so the first four can be
     * loaded once the downloads finish.
     */
    private static int[] selectedItems;// 记录组件
    /**
     * Body index for initBodySprite; the 615 handler sets it before calling applyOutfit, which
     * reads it.
     */
    private static int genderIndex;

    /**
     * Starts hidden, with the menu as the root that gets input before the local switch; edits stay
     * disabled until onExit has run.
     */
    public CharacterInfoScreen(Dance midlet) {
        this.midlet = midlet;

        this.menu = new MenuList();
        this.menu.setCapacity(20);
        this.menu.setPageInfo(0, 0);
        this.menu.setLeftSoftkey(0, "");
        this.menu.setRightSoftkey(125, "Trở lại");
        this.menu.marker = 2;
        this.menu.visible = false;
        // Static, so building another screen resets the colour for every instance.
        textColor = 6624477;
        this.rootMenu = this.menu;
        this.isOwnProfile = false;
        this.isReady = false;
        remoteMode = false;
    }

    /**
     * Loads the local player's own profile and only then marks the screen ready, so edit commands
     * 2251 and 2253 are ignored before this call.
     */
    public void onExit() {
        // 打开自己信息
        this.navigateTo(Dance.nickname);
        this.isReady = true;
        ClothingShopScreen.setOverlayVisible(false);
    }

    /**
     * 发送人物信息请求
     *
     */
    public void navigateTo(String signature) {
        // Any name other than Dance.nickname, null included, selects remote mode, which makes the
        // 615 reply download and draw an outfit.
        if (Dance.nickname.equals(signature)) {
            // 查看人物信息
            this.isOwnProfile = true;
            remoteMode = false;
        } else {
            this.isOwnProfile = false;
            remoteMode = true;
        }
        // Dropping the old renderer before the request means paint shows no avatar until the new
        // reply builds one.
        if (characterRenderer != null) {
            characterRenderer.clearSprites();
            characterRenderer = null;
        }
        ChatRequest3 request = new ChatRequest3();
        request.setMessage(signature);
        Dance.getGameCanvas().send(request);
    }

    /**
     * Input goes first to the topmost popup, then to the root menu; only events neither handles
     * reach the switch, where type 5 carries menu commands and type 6 carries server replies.
     */
    public boolean handleEvent(InputEvent event) {
        if (stack.size() > 0 && ((BaseScreen) stack.elementAt(stack.size() - 1)).handleEvent(event)) {
            return true;
        }
        if (this.rootMenu != null && this.rootMenu.handleEvent(event)) {
            return true;
        }

        switch (event.type) {
            case 5: // Command事件
                switch (event.code) {
                    // Releases the topmost popup before removing it; with an empty stack the
                    // command is still consumed.
                    case 0:
                        // 关闭窗口
                        if (stack.size() > 0) {
                            BaseScreen view;
                            if ((view = (BaseScreen) stack.elementAt(stack.size() - 1)) != null) {
                                view.release();
                            }
                            stack.removeElementAt(stack.size() - 1);
                        }
                        return true;
                    case 2251:
                        // 输入新的 tagText
                        if (this.isOwnProfile && this.isReady) {
                            // The input page's requestCode 2252 makes the entered text come back
                            // to this handler under that code, where it is sent to the server.
                            DanceCanvas.pauseFrames();
                            InputBox request = new InputBox(this.midlet, "Diện tích:", 8, 3, 0, null);
                            request.requestCode = 2252;
                            this.midlet.showPage(request);
                        }
                        return true;
                    case 2253:
                        // 输入新的 statusText
                        if (this.isOwnProfile && this.isReady) {
                            DanceCanvas.pauseFrames();
                            InputBox request = new InputBox(this.midlet, "Trạng thái:", 16, 3, 0, null);
                            request.requestCode = 2254;
                            this.midlet.showPage(request);
                        }
                        return true;
                    case 2254:
                        // 提交新的 statusText
                        String text;
                        // The new status is sent with the stored tagText, so the tag keeps the
                        // value from the last 615 reply; null data sends nothing.
                        if ((text = (String) event.data) != null) {
                            LoginRequest update = new LoginRequest();
                            update.setProfile(Dance.nickname, this.tagText, text, Dance.gender);
                            Dance.getGameCanvas().send(update);
                        }
                        return true;

                    // Consumed with no action.
                    case 2255:
                        return true;

                    case 2252:
                        // 提交新的 tagText
                        if ((text = (String) event.data) != null) {
                            LoginRequest update = new LoginRequest();
                            update.setProfile(Dance.nickname, text, this.statusText, Dance.gender);
                            Dance.getGameCanvas().send(update);
                        }
                        return true;

                    // 查看 Half 对象信息
                    case 2279:
                        // payload holds the partner name set on the "Half" row. It is opened as
                        // another player's profile, so the partner's outfit is downloaded.
                        MenuItem menuItem = (MenuItem) event.data;
                        this.navigateTo((String) menuItem.payload);
                        return true;
                }
                break;
            // 信息返回事件
            case 6:
                switch (event.code) {
                    case 615:
                        // Every reply replaces all rows; status 0 lists the profile, and any other
                        // value pushes an error popup instead.
                        CharacterDetailResponse response = (CharacterDetailResponse) event.data;
                        this.menu.clear();
                        if (response.status == 0) {
                            this.menu.addItem("", 0, "Biệt danh:" + response.name, 0, textColor);
                            this.menu.addItem("", 0, "Giới Tính:" + response.language, 0, textColor);
                            this.menu.addItem("", 0, "Cấp:" + response.level, 0, textColor);
                            this.menu.addItem("", 0, "Tiêu đề:" + response.code, 0, textColor);
                            int color = textColor;
                            if (this.isOwnProfile) {
                                // Only on the own profile do the Half, ranking, tag and status
                                // rows use this colour; otherwise they keep textColor.
                                color = 0x44B3FF;
                            }
                            // A value equal to "Độc thân" gets a plain row. Any other value, null
                            // included, gets a row carrying that value as payload, so selecting it
                            // sends 2279 and opens that profile.
                            if (response.motto != null && response.motto.equals("Độc thân")) {
                                this.menu.addItem("", 0, "Half:" + response.motto, 0, color);
                            } else {
                                this.menu.addItemWithData("", 0, "Half:" + response.motto, 2279, color, response.motto);
                            }

                            this.menu.addItem("", 0, "Xếp hạng:" + response.exp, 2264, color);
                            this.menu.addItem("", 0, "Điểm:" + response.gold, 0, textColor);
                            this.menu.addItem("", 0, "Giàu có:" + response.diamond + "Tiền xu G", 0, textColor);
                            // Tag and status rows send 2251 and 2253 only on the own profile;
                            // elsewhere their code is 0.
                            this.menu.addItem("", 0, "Diện tích:" + response.avatar, this.isOwnProfile ? 2251 : 0, color);
                            this.menu.addItem("", 0, "Trạng thái:" + response.signature, this.isOwnProfile ? 2253 : 0, color);
                            // Kept so that editing one field can resend the other unchanged in the
                            // LoginRequest.
                            this.tagText = response.avatar;
                            this.statusText = response.signature;

                            // Only "Na" (the two characters the field holds of "Nam") selects
                            // body 1; any other value selects 0. A null language throws here.
                            if (response.language.equals("Na")) {
                                genderIndex = 1;
                            } else {
                                genderIndex = 0;
                            }
                            for (int i = 0; i < response.equipIds.length; i++) {
                                System.out.println("gur.characterID[" + i + "] = " + response.equipIds[i]);
                            }
                            // 如果是远程模式 走适配衣服下载部分
                            if (remoteMode) {
                                ProgressBar.getInstance().reset();
                                applyOutfit(response.equipIds);
                            } else {
                                ProgressBar.getInstance().reset();
                            }
                        } else {
                            // 角色无效
                            OptionList menu = new OptionList(146);
                            menu.setText("Người sử dụng cho người dùng không thể truy cập trái phép.");
                            stack.addElement(menu);
                            ProgressBar.getInstance().reset();
                            menu.startMode(1, 5, 0);
                        }
                        return true;

                    case 617:
                        // Resets the progress bar and reloads the own profile, which switches back
                        // to local mode.
                        ProgressBar.getInstance().reset();
                        this.navigateTo(Dance.nickname);
                        return true;

                    case 2306:// 下载包返回
                        // Each reply is stored for the task at pendingIndex, so replies must
                        // arrive in the order of the downloadTasks rows. Column 0 of that task is
                        // the slot number from 1 to 4 set in applyOutfit, and it selects the
                        // SpriteData array that gets the payload.
                        MapData download = (MapData) event.data;
                        if (download.result == 0) {
                            switch (DownloadScreen.downloadTasks[pendingIndex][0]) {
                                case 1:
                                    SpriteData.dataA = new byte[download.payload.length];
                                    SpriteData.dataA = download.payload;
                                    break;
                                case 2:
                                    SpriteData.dataB = new byte[download.payload.length];
                                    SpriteData.dataB = download.payload;
                                    break;
                                case 3:
                                    SpriteData.dataC = new byte[download.payload.length];
                                    SpriteData.dataC = download.payload;
                                    break;
                                case 4:
                                    SpriteData.dataD = new byte[download.payload.length];
                                    SpriteData.dataD = download.payload;
                                    break;
                            }
                            // Created once and sized by the task count, with one row of 52 shorts
                            // per task; primaryShorts must not hold more than 52 values.
                            if (SpriteData.dataE == null) {
                                SpriteData.dataE = new short[DownloadScreen.downloadTasks.length][52];
                            }
                            int k = 0;
                            short[] dataBuf1 = download.primaryShorts;
                            for (int i = 0; i < dataBuf1.length; i++) {
                                SpriteData.dataE[pendingIndex][i] = dataBuf1[i];
                            }
                            if (SpriteData.dataF == null) {
                                SpriteData.dataF = new short[DownloadScreen.downloadTasks.length][27][4];
                            }
                            // secondaryShorts is read as 108 values, filling the 27 by 4 table of
                            // this task row by row.
                            short sArray[] = download.secondaryShorts;
                            k = 0;
                            for (int i = 0; i < 27; i++) {
                                for (int j = 0; j < 4; j++) {
                                    SpriteData.dataF[pendingIndex][i][j] = sArray[k];
                                    k++;
                                }
                            }
                            // After the last task is filled, the renderer is built from all four
                            // selectedItems, the download screen is popped and the shared tables
                            // are released. With two tasks, replies at pendingIndex 0 and 1 bring
                            // it to 2 and reach this branch.
                            if (++pendingIndex == DownloadScreen.downloadTasks.length) {
                                // 下载完成
                                if (characterRenderer == null)
                                    characterRenderer = new AvatarRenderer();
                                characterRenderer.altRender = true;
                                characterRenderer.initBodySprite(genderIndex);
                                characterRenderer.loadPartImage(selectedItems[0], 1, false);
                                characterRenderer.loadPartImage(selectedItems[1], 2, false);
                                characterRenderer.loadPartImage(selectedItems[2], 3, false);
                                characterRenderer.loadPartImage(selectedItems[3], 4, false);
                                characterRenderer.setPaletteIndex(2);
                                DanceCanvas.popScreen();
                                ProgressBar.getInstance().reset();
                                SpriteData.releaseTables();
                            }
                        } else {
                            // Any non-zero result ends the whole outfit download: the download
                            // screen is popped, the tables are released and an error popup is
                            // pushed.
                            DanceCanvas.popScreen();
                            ProgressBar.getInstance().reset();
                            SpriteData.releaseTables();
                            OptionList menu = new OptionList(146);
                            menu.setText("Dress thông tin của người dùng và lỗi không thể truy cập.");
                            stack.addElement(menu);
                            menu.startMode(1, 5, 0);
                        }
                        return true;
                }
                break;
        }
        return false;
    }

    /**
     * Decides for each equipped id whether it is available without a download, then either renders
     * now or queues downloads. It reads genderIndex, so the caller sets that first, and it needs
     * at least four ids, since slots 0 to 3 are loaded.
     */
    private static void applyOutfit(int[] equipIds) {
        // 记录选择的物品
        int localCount = 0;
        // itemIds is a working copy whose entries are zeroed once they are found locally, leaving
        // only the ids to fetch; selectedItems keeps the full list for use after the download.
        int[] itemIds = new int[equipIds.length];
        selectedItems = new int[equipIds.length];
        for (int i = 0; i < equipIds.length; i++) {
            itemIds[i] = equipIds[i];
            selectedItems[i] = equipIds[i];
        }
        // 查询本地是否已有
        for (int i = 0; i < itemIds.length; i++) {
            // Slot i is compared with the stored record header i + 1. An empty slot (0) needs
            // nothing.
            if (itemIds[i] == 0 || itemIds[i] == DanceCanvas.loadRecordHeader(i + 1)) {
                // 本地有, 不用下载
                itemIds[i] = 0;
                localCount++;
            } else {
                // A match in Dance.gameItem also counts the slot as local and zeroes its entry.
                for (int k = 0; k < Dance.gameItem.length; k++) {
                    if (itemIds[i] == Dance.gameItem[k]) {
                        // 本列表里有, 不用下载
                        itemIds[i] = 0;
                        localCount++;
                    }
                }
            }
        }
        // 全部可以本地直接渲染
        if (localCount >= itemIds.length) {
            if (characterRenderer == null)
                characterRenderer = new AvatarRenderer();
            characterRenderer.altRender = true;
            characterRenderer.initBodySprite(genderIndex);
            characterRenderer.loadPartImage(equipIds[0], 1, false);
            characterRenderer.loadPartImage(equipIds[1], 2, false);
            characterRenderer.loadPartImage(equipIds[2], 3, false);
            characterRenderer.loadPartImage(equipIds[3], 4, false);
            characterRenderer.setPaletteIndex(2);
        } else {
            // 剔出需要下载的部分
            DownloadScreen.downloadTasks = new int[itemIds.length - localCount][3];
            for (int i = 0, j = 0; i < itemIds.length; i++) {
                if (itemIds[i] != 0) {
                    DownloadScreen.downloadTasks[j][0] = i + 1;
                    DownloadScreen.downloadTasks[j][1] = itemIds[i];
                    DownloadScreen.downloadTasks[j][2] = 0;
                    j++;
                }
            }
            // 查询
            ChannelListRequest request = new ChannelListRequest();
            // The request carries itemIds with its zeroed entries in place.
            request.setChannels(itemIds);
            // Reset before sending so the first 2306 reply fills task 0.
            pendingIndex = 0;
            Dance.getGameCanvas().send(request);
            DanceCanvas.showMessage("Cập nhật trang phục, xin vui lòng chờ!");
        }
    }

    /**
     * Draws in this order: menu, popups from bottom to top, then the avatar at 80, 128 in remote
     * mode or the shop overlay otherwise, so the character appears over the popups.
     */
    public void paint(Graphics g) {
        if (this.rootMenu != null) {
            this.rootMenu.paint(g);
        }

        for (int i = 0; i < stack.size(); i++) {
            ((BaseScreen) stack.elementAt(i)).paint(g);
        }
        // 显示角色展示
        if (remoteMode) {
            if (characterRenderer != null) {
                characterRenderer.paint(g, 80, 128);
            }
        } else {
            ClothingShopScreen.drawOverlay(g);
        }
    }

    /**
     * Clears the renderer's sprites before dropping it; the static stack and the SpriteData tables
     * are not touched here.
     */
    public void release() {
        this.menu = null;
        if (characterRenderer != null) {
            characterRenderer.clearSprites();
            characterRenderer = null;
        }
        System.gc();
    }

}
