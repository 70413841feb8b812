/*
 * Runs the clothing shop as a stack of screens. The top entry gets input first, and the stack is
 * painted bottom to top. A carousel of three views sits at the base, with dialogs pushed over it.
 * Commands of event type 5 drive buying, try-on, recharge and page changes: they send requests and
 * push wait or result dialogs. Network replies of type 6 go to handleResponse, which pops those
 * dialogs and shows outcomes. Item lists fill the static pageData table, which the buy and try-on
 * branches read by index. Worn or tried parts that are not stored are queued in
 * DownloadScreen.downloadTasks, fetched in order, then drawn through the shared static avatar
 * renderer.
 */
package dance;

import app.avatar.AvatarRenderer;
import app.avatar.SpriteData;
import app.clothing.CharacterInfoScreen;
import app.clothing.DownloadScreen;
import app.clothing.ShopScreen;
import app.net.msg.BalanceReply;
import app.net.msg.ChannelListRequest;
import app.net.msg.ItemListReply;
import app.net.msg.KeyExchangeRequest;
import app.net.msg.LoginRequest3;
import app.net.msg.MapData;
import app.net.msg.PlayerStatsReply;
import app.net.msg.TimeSync;
import app.net.msg.VipResult;
import app.res.ErrorMessages;
import app.session.KeyRequest;
import app.session.ReportResponse;
import app.session.TokenRequest;
import app.ui.BaseScreen;
import app.ui.CarouselView;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.OptionList;
import app.ui.ProgressBar;
import app.ui.TextWrap;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

// 功能：装备商店的主页面，管理三个子视图、加载下载物品和处理购买请求
public final class ClothingShopScreen extends BaseScreen
{

    /**
     * Stack of screens, where the last element is the top. The constructor creates it and release
     * sets it to null, so the static helpers that push onto it need an instance built since the
     * last release.
     */
    private static Vector screenStack;
    /**
     * Carousel holding the views. switchScreen replaces it with a new one each time, and the
     * earlier carousel stays lower on the stack.
     */
    public static CarouselView screenManager;
    private Dance midlet;
    public CharacterInfoScreen clothesView;
    public ShopScreen cartView;
    public clothing.ClothingShopScreen itemView;
    private OptionList messageDialog;
    /**
     * Avatar renderer shared by all the static code here. It stays null until loadResources or the
     * last batch download reply builds it.
     */
    private static AvatarRenderer overlay = null;
    /**
     * Only picks the drawing height in drawOverlay. It is set true when a try-on starts and is
     * never cleared in this class.
     */
    private static boolean overlayVisible = false;
    /**
     * Recharge option from the last 2268 request, kept so the retry item built in case 2271 can
     * carry it.
     */
    private int savedIndex;
    /**
     * Slot 0 holds the item chosen by command 2257. A value of -1 means none, which case 2258
     * checks before sending a purchase.
     */
    private int[] itemIds;
    /**
     * Body slot of the chosen item, used as the part number for the single try-on download.
     */
    private int itemLevel = 0;
    /**
     * Set by 2257 to pick which currency wording the 580 success text uses. It keeps its old value
     * when neither price test in 2257 matches.
     */
    private boolean usesGamePoints = false;

    /**
     * Item index used for the price text, the gender test in try-on and the page number in 2275.
     */
    public static int currentIndex = 0;
    public static int selectedPage = 0;
    /**
     * Row of downloadTasks that the next 2306 reply fills. It is reset to 0 before each download
     * request is sent.
     */
    private static int downloadIndex = 0;
    /**
     * Chooses the 2306 branch: true for a one-item try-on download, false for the batch queued by
     * loadResources.
     */
    private static boolean singleDownload = false;
    /**
     * Price of the chosen item, shown in the 580 success text.
     */
    private int amount = 0;
    private String clothesLabel = "Quần áo";
    //二维数组
    public static int[][] pageData;
    // 总页数，和某一页中的总数量
    public static int totalPages = 0, pageCount = 0;

    /**
     * Names and codes of the current page's items, taken by reference from the 542 reply. Both are
     * cleared in release.
     */
    public static String[] pageTitles;
    public static String[] pageDescriptions;

    public ClothingShopScreen(Dance m)
    {
        // The constructor makes a fresh screen stack and drops any earlier one. It must therefore
        // run before onEnter and before the static helpers push dialogs.
        midlet = m;
        screenStack = new Vector();
    }

    private static void showMessage(String msg)
    {
        // Wait dialog started with 2282 as its code. Case 2282 handles that code by popping the
        // dialog and posting event 130.
        OptionList dlg = new OptionList(154);
        dlg.setText(msg);
        dlg.startMode(2, 60, 2282);
        screenStack.addElement(dlg);
    }

    // 绘制角色
    public static void drawOverlay(Graphics g)
    {
        // Draws the avatar at x 85, 6 pixels higher while the flag is set. Nothing is drawn while
        // overlay is null.
        if (overlayVisible)
        {
            if (overlay != null)
            {
                overlay.paint(g, 85, 122);
            }
        }
        else
        {
            if (overlay != null)
            {
                overlay.paint(g, 85, 128);
            }
        }
    }

    public static void setOverlayVisible(boolean m)
    {
        overlayVisible = m;
    }

    public static void selectOverlayItem(int sub, int part)
    {
        // A sub of -1 means there is no part to load. part picks the body slot handed to
        // loadPartImage.
        if ((overlay != null) && (sub != -1))
        {
            overlay.loadPartImage(sub, part, false);
        }
    }

    /**
     * Builds the three views and the carousel and pushes the carousel as the stack's base. It then
     * checks the four worn parts, which may push a download wait dialog above the carousel.
     */
    public final void onEnter()
    {
        clothesView = new CharacterInfoScreen(midlet);
        cartView = new ShopScreen(midlet);
        itemView = new clothing.ClothingShopScreen(midlet);
        screenManager = new CarouselView(midlet);
        screenManager.addItem(clothesView, 12);
        screenManager.addItem(cartView, 19);
        screenManager.addItem(itemView, 17);
        screenManager.fillSlots();
        // Both ids start at -1, so a buy confirmation that arrives before any item is chosen is
        // ignored by case 2258.
        itemIds = new int[2];
        itemIds[0] = -1;
        itemIds[1] = -1;
        screenStack.addElement(screenManager);
        // Worn parts in slot order: entry k belongs to slot k+1, as loadResources expects.
        int ai[] = new int[4];
        ai[0] = Dance.hairId;
        ai[1] = Dance.topId;
        ai[2] = Dance.trousersId;
        ai[3] = Dance.shoesId;
        ClothingShopScreen.loadResources(ai);

    }

    public final void onExit()
    {
        // Returns the carousel to its first view when leaving.
        screenManager.switchTo(0);
    }

    /**
     * Builds a new carousel for the given action and pushes it on top, leaving the old carousel
     * beneath it. Action 12 builds a new clothesView and reuses the current cartView and itemView.
     * Actions 8 and 16 build one new view and show slot 1. Any other action pushes an empty
     * carousel.
     */
    public final void switchScreen(int action)
    {
        screenManager = new CarouselView(midlet);

        switch (action)
        {

            case 8:
                itemView = new clothing.ClothingShopScreen(midlet);
                screenManager.addItem(itemView, 8);
                screenManager.fillSlots();
                screenManager.switchTo(1);
                break;
            case 12:
                clothesView = new CharacterInfoScreen(midlet);
                screenManager.addItem(clothesView, 12);
                screenManager.addItem(cartView, 16);
                screenManager.addItem(itemView, 8);
                screenManager.fillSlots();
                screenManager.switchTo(0);
                break;
            case 16:
                cartView = new ShopScreen(midlet);
                screenManager.addItem(cartView, 16);
                screenManager.fillSlots();
                screenManager.switchTo(1);
                break;
        }
        // Disables the carousel's other entries. Command 2250 re-enables them through enableAll
        // before popping.
        screenManager.markOthersDisabled();
        screenStack.addElement((Object)screenManager);
    }

    public final boolean handleEvent(InputEvent event)
    {
        boolean result = false;

        // The top screen sees the event first, and only events it leaves unhandled reach the
        // switch below. With an empty stack the switch runs directly.
        if ((screenStack.size() > 0) && ((BaseScreen)screenStack.elementAt(screenStack.size() - 1)).handleEvent(event))
        {
            return true;
        }

        int type = event.type;
        int code = event.code;

        switch (type)
        {
            // Type 4 falls through with result still false.
            case 4:
                break;

            case 5:
                switch(code)
                {
                    case 168:
                        popScreen();
                        result = true;
                        break;

                    case 2250:
                        // Re-enables the carousel entries that switchScreen disabled, then closes
                        // the top dialog.
                        screenManager.enableAll();
                        popScreen();
                        result = true;
                        break;

                    case 2257:
                    {
                        // 购买衣服服装
                        MenuItem menuItem = (MenuItem) event.data;
                        // A new local dialog is built here; the messageDialog field keeps whatever
                        // it held.
                        OptionList messageDialog = new OptionList(141);
                        String text = new String();

                        // The price text is read at currentIndex. A G price alone gives the G
                        // wording, a points price alone gives the points wording, and when both or
                        // neither are set the text stays empty. Example: G 500 and points 0 gives
                        // the G text with 500.
                        if ((pageData[3][currentIndex] == 0) && (pageData[2][currentIndex] > 0))
                        {
                            text = "Mua quần áo trang phục cho nhân vật,cần phải chi tiêu." + pageData[2][currentIndex] + "Tiền G (chơi tiền).";
                            usesGamePoints = false;
                        }

                        if ((pageData[3][currentIndex] > 0) && (pageData[2][currentIndex] == 0))
                        {
                            text = "Mua quần áo trang phục cho nhân vật,cần phải chi tiêu." + pageData[3][currentIndex] + "Game điểm. (Tương đương" + TextWrap.formatPrice(pageData[3][currentIndex]) + "RMB điểm ít hơn số dư mua đạo cụ sẽ được điền tự động với Huafei điểm top-up)";
                            usesGamePoints = true;
                        }

                        messageDialog.setText(text);
                        // Id and slot come from the menu item's lineStart, not from currentIndex.
                        itemIds[0] = pageData[0][menuItem.lineStart];//当前项物品id
                        itemLevel = pageData[5][menuItem.lineStart];//部位

                        if (pageData[2][menuItem.lineStart] != 0)
                        {
                            amount = pageData[2][menuItem.lineStart];//gold
                        }

                        // When both prices are non-zero, the points price wins because it is
                        // checked last.
                        if (pageData[3][menuItem.lineStart] != 0)
                        {
                            amount = pageData[3][menuItem.lineStart];//jf
                        }

                        // Menu choices: 2258 buys, 2259 tries on, 2250 cancels.
                        messageDialog.addItem(2258, "Mua hàng");
                        messageDialog.addItem(2259, "Hãy thử");
                        messageDialog.addItem(2250, "Hủy bỏ");
                        screenStack.addElement((Object)messageDialog);
                        // DanceCanvas.notified makes event 184 go out only once.
                        if (!DanceCanvas.notified)
                        {
                            postEvent(5, 184);
                            DanceCanvas.notified = true;
                        }
                        result = true;
                        break;
                    }

                    case 2258:
                    {
                        // 防止在载入资源界面出现购买提示框
                        if (itemIds[0] != -1)
                        {
                            OptionList messageDialog = new OptionList(141);
                            String text = "Cảm ơn bạn đã hỗ trợ ! Hệ thống ngay lập tức xử lý thông tin của bạn. ";
                            // Purchase request carrying only the item id. The outcome arrives
                            // later as a type 6 reply.
                            KeyExchangeRequest req = new KeyExchangeRequest();
                            req.setItemId(itemIds[0]);
                            Dance.getGameCanvas().send(req);
                            messageDialog.setText(text);
                            messageDialog.startMode(2, 50, 2250);
                            // Pops the buy menu before pushing the thank-you dialog, which is
                            // started with 2250.
                            popScreen();
                            screenStack.addElement((Object)messageDialog);
                        }
                        result = true;
                        break;
                    }

                    case 2259:
                    {
                        // 试穿
                        popScreen();
                        if (overlay != null)
                        {
                            // Raises the avatar's drawing height even when the gender test below
                            // fails.
                            overlayVisible = true;

                            // Try-on goes ahead only when row 6 of the item equals Dance.gender;
                            // otherwise the mismatch dialog below is shown.
                            if (pageData[6][currentIndex] == Dance.gender)
                            {
                                int itemId = itemIds[0];
                                ChannelListRequest req = new ChannelListRequest();
                                req.setChannel(itemId);
                                // Sends the coming 2306 reply down the single-item branch, which
                                // writes row 0 of the sprite tables.
                                ClothingShopScreen.singleDownload = true;

                                if (DownloadScreen.downloadTasks != null)
                                {
                                    DownloadScreen.downloadTasks = null;
                                }

                                // One task holding the slot, the item id and a done flag of 0.
                                DownloadScreen.downloadTasks = new int[1][3];
                                DownloadScreen.downloadTasks[0][0] = itemLevel;//部位
                                DownloadScreen.downloadTasks[0][1] = itemId;//当前项物品id
                                DownloadScreen.downloadTasks[0][2] = 0;
                                ClothingShopScreen.downloadIndex = 0;

                                // The request is sent only after the task is set up, because the
                                // reply handler reads itemLevel and itemIds.
                                Dance.getGameCanvas().send(req);
                                showMessage("Tải tài nguyên , xin vui lòng chờ!");
                                result = true;
                                break;
                            }

                            // Reached only on a gender mismatch, since the matching branch breaks
                            // out earlier.
                            OptionList messageDialog = new OptionList(141);
                            messageDialog.setText("Xin lỗi, bạn không thể thử do khác biệt giới tính.");
                            messageDialog.startMode(1, 3, 2267);
                            screenStack.addElement((Object)messageDialog);
                        }
                        result = true;
                        break;
                    }

                    case 2264:
                    {
                        // Builds the friend screen and sets its right softkey to 2250 so it can be
                        // closed. It then calls onExit before pushing the screen.
                        FriendScreen popup = new FriendScreen(midlet);
                        popup.onEnter();
                        popup.rankScreen.menu.setRightSoftkey(2250, "Trở lại");
                        popup.onExit();
                        screenStack.addElement((Object)popup);
                        result = true;
                        break;
                    }

                    case 2267:
                        popScreen();
                        result = true;
                        break;

                    case 2272:
                    {
                        // 2272 pops the failure menu and then runs the 2268 code below, because
                        // there is no break.
                        popScreen();
                    }
                    // 继续执行 2268：重新请求充值
                    case 2268:
                    {
                        OptionList smenubox;
                        int gamemodeSub;
                        MenuItem menuItem;
                        menuItem = (MenuItem) event.data;
                        // The menu item's lineStart picks the recharge option. It is saved so the
                        // 2271 failure menu can offer the same option again.
                        gamemodeSub = menuItem.lineStart;
                        savedIndex = gamemodeSub;
                        TokenRequest convRequest = new TokenRequest();
                        convRequest.init(gamemodeSub);
                        Dance.getGameCanvas().send(convRequest);
                        smenubox = new OptionList(154);
                        smenubox.setText("Vui lòng đợi ...... có thể nạp lại");
                        // Wait dialog started with 2271, whose handler replaces it with the
                        // failure menu.
                        smenubox.startMode(2, 30, 2271);
                        screenStack.addElement((Object)smenubox);
                        result = true;

                        break;
                    }

                    case 2269:
                    {
                        OptionList  userSelection = null;
                        MenuItem selection = (MenuItem) event.data;

                        // Choice 0 sends the request and keeps the current screens. Choices 1 and
                        // 2 pop, pause the frames and open level screens 100104 and 100105.
                        switch(selection.lineStart)
                        {
                            case 0:
                                KeyRequest request;
                                request = new KeyRequest();
                                Dance.getGameCanvas().send(request);
                                break;

                            case 1:
                                popScreen();
                                DanceCanvas.pauseFrames();
                                midlet.showLevelScreen(100104);
                                break;
                            case 2:
                                popScreen();
                                DanceCanvas.pauseFrames();
                                midlet.showLevelScreen(100105);
                                break;
                        }

                        // The wait dialog is pushed for every choice, including after the frames
                        // are paused.
                        userSelection = new  OptionList(154);
                        userSelection.setText("Nếu có thắc mắc xin vui lòng chờ ......");
                        userSelection.startMode(2, 30, 2271);
                        screenStack.addElement((Object)userSelection);
                        result = true;
                        break;
                    }

                    case 2271:
                    {
                        // Removes the recharge wait dialog and shows retry, points-area and back
                        // choices. The retry item is built with savedIndex.
                        popScreen();
                        OptionList messageDialog = new OptionList(66);
                        messageDialog.setText("Xin lỗi, nạp tiền, hãy thử lại hoặc liên hệ với dịch vụ khách hàng nạp tiền!");
                        messageDialog.addItem(2272, "Để nạp tiền", savedIndex);
                        messageDialog.addItem(2274, "Các điểm khu vực");
                        messageDialog.addItem(2267, "Trở lại");
                        screenStack.addElement((Object)messageDialog);
                        result = true;
                        break;
                    }

                    case 2274:
                    {
                        popScreen();
                        // Opens the points-area screen with a right softkey of 2267, which pops it
                        // again.
                        SceneManager at = new SceneManager(midlet);
                        at.onEnter();
                        at.resources.menu.setRightSoftkey(2267,"Trở lại");
                        screenStack.addElement((Object)at);
                        result = true;
                        break;
                    }

                    case 2275://切换页面
                        // Requests page currentIndex - 1, floored at 0: index 3 requests page 2,
                        // and index 0 requests page 0. The cart view's current selection goes with
                        // it.
                        if (currentIndex > 0)
                        {
                            selectedPage = currentIndex - 1;
                        }
                        else
                        {
                            selectedPage = 0;
                        }

                        ClothingShopScreen.requestUpdate(selectedPage, cartView.selection);
                        result = true;
                        break;

                    case 2276:
                        cartView.resetScreen();
                        result = true;
                        break;

                    case 2282:
                        // 2282 is the code the wait dialogs from showMessage and requestUpdate are
                        // started with. It pops the dialog and posts event 130.
                        popScreen();
                        postEvent(5, 130);
                        result = true;
                        break;

                    default:
                        result = false;
                        break;
                }
                break;

            case 6:
                // Network replies go to handleResponse, whose false return means the code is not
                // one this screen handles.
                result = handleResponse(event);
                break;

            default:
                return false;
        }

        return result;
    }

    /**
     * Finds which of the four parts in ai (slots 1 to 4, in order) are neither saved for their
     * slot nor listed in Dance.gameItem. It queues downloads for those, or builds the avatar at
     * once when there are none.
     */
    public static void loadResources(int[] ai)
    {
        // Counts the entries that need no download.
        int i = 0;
        // Works on a copy so the caller's array is unchanged. Needed parts keep their id in the
        // copy, and all others become 0.
        int ai1[] = new int[ai.length];

        for (int j = 0; j < ai.length; j++)
        {
            ai1[j] = ai[j];
        }

        // 判断基本装备是否已下载
        for (int k=0; k<ai1.length; k++)
        {
            // Slot numbers are 1-based, so entry k is checked against slot k+1. An empty slot (0)
            // needs nothing.
            if (ai1[k] == 0 || ai1[k] == DanceCanvas.loadRecordHeader(k + 1))
            {
                // 已存在-清0
                ai1[k] = 0;
                i++;
            }
            else
            {
                // An id found in Dance.gameItem also counts as present.
                for (int n = 0; n < Dance.gameItem.length; n++)
                {
                    if (ai1[k] == Dance.gameItem[n])
                    {
                        ai1[k] = 0;
                        i++;
                    }
                }
            }
        }

        // 记录中尚未保存的部件需要下载
        if (i < ai1.length)
        {
            // Example: ai is {101, 0, 205, 310}, slot 1's record header is 101 and 205 is in
            // Dance.gameItem. The copy becomes {0, 0, 0, 310}, i is 3, and one task {4, 310, 0} is
            // queued.
            DownloadScreen.downloadTasks = new int[ai1.length - i][3];
            int index = 0;

            for (int m = 0; m < ai1.length; m++)
            {
                if (ai1[m] != 0)
                {
                    // Tasks keep the 1-based slot number, which the 2306 handler passes straight
                    // to resetRecords and saveRecord.
                    DownloadScreen.downloadTasks[index][0] = m + 1;
                    DownloadScreen.downloadTasks[index][1] = ai1[m];
                    DownloadScreen.downloadTasks[index][2] = 0;
                    index++;
                }
            }

            ChannelListRequest rqst;
            rqst = new ChannelListRequest();
            // The request carries the whole copy, zeros included. Replies are matched to tasks
            // purely by arrival order through downloadIndex.
            rqst.setChannels(ai1);
            ClothingShopScreen.singleDownload = false;
            ClothingShopScreen.downloadIndex = 0;
            Dance.getGameCanvas().send(rqst);
            showMessage("Tải tài nguyên , xin vui lòng chờ!");
        }
        else
        {
            // With nothing to fetch, the avatar is built right away from Dance's worn part ids
            // rather than from ai.
            if (overlay == null)
            {
                overlay = new AvatarRenderer();
            }

            overlay.altRender = true;

            overlay.initBodySprite(Dance.gender);
            overlay.loadPartImage(Dance.hairId, 1, false);
            overlay.loadPartImage(Dance.topId, 2, false);
            overlay.loadPartImage(Dance.trousersId, 3, false);
            overlay.loadPartImage(Dance.shoesId, 4, false);
            overlay.setPaletteIndex(2);

        }

    }

    /**
     * Handles reply codes of event type 6, popping wait dialogs and pushing result dialogs.
     * Returns false for any code not listed.
     */
    private boolean handleResponse(InputEvent event)
    {
        boolean result = false;
        int code = event.code;
        Object data = event.data;

        switch (code)
        {

            case 542:
            {
                ItemListReply reply = (ItemListReply) data;

                // A sequence of 0 means the list arrived; any other value shows the failure
                // dialog.
                if (reply.sequence == 0)
                {
                    totalPages = reply.extraCount;
                    System.out.println("fret.iAllPageNo = " + reply.extraCount);  // 总页数
                    pageCount = reply.itemCount;  // 某一页中的总数量
                    // pageData rows per item: 0 id, 1 quantity, 2 G price, 3 points price, 4
                    // rarity, 5 slot, 6 the value compared with Dance.gender, 7 rank. Each reply
                    // array needs at least itemCount entries.
                    pageData = new int[8][pageCount];
                    pageTitles = new String[pageCount];
                    // The field then refers to the reply's own array; pageDescriptions does the
                    // same with reply.codes.
                    pageTitles = reply.itemNames;
                    pageDescriptions = new String[pageCount];
                    pageDescriptions = reply.codes;

                    for (int offset = 0; offset < pageCount; offset++)
                    {
                        pageData[0][offset] = reply.itemIds[offset];    // id
                        pageData[1][offset] = reply.quantities[offset];
                        pageData[2][offset] = reply.levels[offset];     // G币价格
                        pageData[3][offset] = reply.prices[offset];     // 积分价格
                        pageData[4][offset] = reply.rarities[offset];
                        pageData[5][offset] = reply.slots[offset];      // 部位
                        pageData[6][offset] = reply.costs[offset];      // 能否试用
                        pageData[7][offset] = reply.ranks[offset];
                    }

                    // Shows the new list in the cart view, then pops the update wait dialog and
                    // resets the progress bar.
                    cartView.showInventory();
                    popScreen();
                    ProgressBar.getInstance().reset();
                }
                // 名单失败
                else
                {
                    popScreen();
                    ProgressBar.getInstance().reset();
                    messageDialog = new OptionList(141);
                    messageDialog.setText("Danh sách truy cập không thành công!");
                    messageDialog.startMode(1, 3, 2267);
                    screenStack.addElement((Object)messageDialog);
                }

                result = true;
                break;
            }

            case 580:
            {
                TimeSync ts1 = (TimeSync) data;
                // The top screen is popped for every status, before the status is checked.
                popScreen();

                // syncTime carries the purchase status and serverOffset the remaining balance. A
                // status outside 0 to 6 pushes nothing. Example: with usesGamePoints true, amount
                // 300 and serverOffset 1200, the text reports 300 points spent and a balance of
                // 1200.
                if (ts1.syncTime == 0)
                {
                    messageDialog = new OptionList(141);

                    String text = "Xin chúc mừng! Bạn đã mua" + clothesLabel + "1 Props, các loại hình dạng, hoặc là bạn thay đổi.";
                    // 判断消费类型
                    if (usesGamePoints)
                    {
                        text = text + amount + "Các điểm, điểm hiện tại cân bằng số điểm của bạn" + ts1.serverOffset + "Điểm!";
                    }
                    else
                    {
                        text = text + amount + "Tiền G, hiện tại các điểm cân bằng của bạn." + ts1.serverOffset + "tiền G !";
                    }

                    messageDialog.setText(text);
                    messageDialog.addItem(2274, "Các điểm khu vực");
                    messageDialog.addItem(2267, "Trở lại");
                    screenStack.addElement((Object)messageDialog);
                }
                else if (ts1.syncTime == 5)
                {
                    messageDialog = new OptionList(141);
                    messageDialog.setText("Mua không thành công, bạn đã mua");
                    messageDialog.addItem(2274, "Quay lại khu vực điểm");
                    messageDialog.addItem(2267, "Trở lại trò chơi");
                    screenStack.addElement((Object)messageDialog);
                } else if (ts1.syncTime == 6) {
                    messageDialog = new OptionList(141);
                    messageDialog.setText("Mua không thành công, bạn đã mua");
                    messageDialog.addItem(2274, "Quay lại khu vực điểm");
                    messageDialog.addItem(2267, "Trở lại trò chơi");
                    screenStack.addElement((Object)messageDialog);
                }
                else if (ts1.syncTime == 1) {
                    messageDialog = new OptionList(141);
                    // Status 1 looks up a message and uses a fixed failure text when the lookup
                    // returns null.
                    ErrorMessages er = new ErrorMessages();
                    String text = er.getErrorMessage(ts1.syncTime);
                    if (text == null) {
                        text = "Mua quần áo không thành công!";
                    }
                    messageDialog.setText(text);
                    messageDialog.addItem(2274, "Quay lại khu vực điểm");
                    messageDialog.addItem(2267, "Trở lại trò chơi");
                    screenStack.addElement((Object)messageDialog);
                }
                else if (ts1.syncTime == 4) {
                    messageDialog = new OptionList(141);
                    messageDialog.setText("Mua không thành công, trình độ của bạn không đủ.");
                    messageDialog.addItem(2274, "Quay lại khu vực điểm");
                    messageDialog.addItem(2267, "Trở lại trò chơi");
                    screenStack.addElement((Object)messageDialog);
                }
                else if (ts1.syncTime == 2) {
                    messageDialog = new OptionList(141);
                    messageDialog.setText("Mua không, thiếu tiền của bạn.");
                    messageDialog.addItem(2274, "Quay lại khu vực điểm");
                    messageDialog.addItem(2267, "Trở lại trò chơi");
                    screenStack.addElement((Object)messageDialog);
                }
                else if (ts1.syncTime == 3) {
                    messageDialog = new OptionList(141);
                    messageDialog.setText("Không mua hộp lưu trữ của bạn đầy");
                    messageDialog.addItem(2274, "Quay lại khu vực điểm");
                    messageDialog.addItem(2267, "Trở lại trò chơi");
                    screenStack.addElement((Object)messageDialog);
                }

                result = true;
                break;
            }

            case 646:
            {
            	PlayerStatsReply playerStats = (PlayerStatsReply)data;
            	OptionList mode = new OptionList(141);

            	// gold carries the outcome code here. Codes 2 and 3 offer a top-up command (166 or
            	// 167) beside cancel, and the other listed codes show a notice started with 2250.
            	// An unlisted code pushes nothing, but the progress bar is still reset.
            	switch (playerStats.gold) {
            	case 0:
            		mode.setText("Mua quần áo thành công!");
                    mode.startMode(1, 3, 2250);
            		screenStack.addElement((Object)mode);
            		break;
            	case 1:
            		mode.setText("props mua không thành công!");
                    mode.startMode(1, 3, 2250);
            		screenStack.addElement((Object)mode);
            		break;
            	case 2:
            		mode.setText("G là không đủ cho tiền của bạn!");
                    mode.addItem(166, "Bây giờ G nạp tiền xu");
                    mode.addItem(2250, "Hủy bỏ");
            		screenStack.addElement((Object)mode);
            		break;
            	case 3:
                    mode.setText("Tiền M của bạn không đủ!");
                    mode.addItem(167, "M là loại tiền-hàng đầu.");
                    mode.addItem(2250, "Hủy bỏ");
                    screenStack.addElement((Object)mode);
                    break;
                case 4:
                    mode.setText("Bạn đã đạt đến hệ thống giới hạn số đạo cụ!");
                    mode.startMode(1, 3, 2250);
                    screenStack.addElement((Object)mode);
                    break;
                case 5:
                    mode.setText("cấp của bạn quá thấp!");
                    mode.startMode(1, 3, 2250);
                    screenStack.addElement((Object)mode);
                    break;
                case 6:
                    mode.setText("Bạn đã có những đạo cụ!");
                    mode.startMode(1, 3, 2250);
                    screenStack.addElement((Object)mode);
                    break;

            	}
            	ProgressBar.getInstance().reset();
            	result = true;
            	break;
            }
            case 648:
            {
            	VipResult vipResult = (VipResult)data;
            	OptionList mode = new OptionList(141);

            	// vip carries the outcome of a gift request. Here codes 4 and 5 are the G and M
            	// shortfalls that offer top-up commands 166 and 167.
            	switch (vipResult.vip) {
            	case 0: // "0" -- 成功
            		mode.setText("Tặng đạo cụ thành công!");
                    mode.startMode(1, 3, 2250);
                    screenStack.addElement((Object)mode);
            		break;
            	case 1:
            		mode.setText("Tặng đạo cụ không thành công!");
                    mode.startMode(1, 3, 2250);
                    screenStack.addElement((Object)mode);
            		break;
            	case 2: // "2" -- 没有登录
            		mode.setText("Bạn chưa đăng nhập!");
                    mode.startMode(1, 3, 2250);
                    screenStack.addElement((Object)mode);
            		break;
            	case 3: // "3" -- 道具达到上限
            		mode.setText("Số lượng các Item khác đã đạt đến giới hạn và không thể nhận được Item mới!");
                    mode.startMode(1, 3, 2250);
                    screenStack.addElement((Object)mode);
            		break;
            	case 4:
                    mode.setText("G là không đủ cho tiền của bạn!");
                    mode.addItem(166, "Bây giờ G nạp tiền xu");
                    mode.addItem(2250, "Hủy bỏ");
                    screenStack.addElement((Object)mode);
                    break;
                case 5: // "5" -- 金币不足
                    mode.setText("Tiền M của bạn không đủ!");
                    mode.addItem(167, "M là loại tiền-hàng đầu.");
                    mode.addItem(2250, "Hủy bỏ");
                    screenStack.addElement((Object)mode);
                    break;
                case 6:
                    mode.setText("Bạn đã có các đạo cụ, không phải đưa ra các đạo cụ!");
                    mode.startMode(1, 3, 2250);
                    screenStack.addElement((Object)mode);
                    break;
            	}
            	ProgressBar.getInstance().reset();
            	result = true;
            	break;
            }

            case 700:
            {
                BalanceReply balance = (BalanceReply) data;
                OptionList mode = new  OptionList(160);
                String text = new String();

                // A balance of 0 means success; any other value shows the server error text.
                if (balance.balance == 0)
                {
                    text = text + "Thời gian thành công, các loại hình dạng, hoặc là bạn thay đổi.";
                }
                else
                {
                    text = text + "Thông báo, lỗi máy chủ.";
                }

                mode.setText(text);
                mode.startMode(1, 5, 2250);
                screenStack.addElement((Object)mode);
                result = true;
                break;
            }

            // These replies are consumed with no action, so nothing else handles them.
            case 2050:
            case 2054:
            case 2056:
            case 2058:
                result = true;
                break;

            case 2052:
            {
                ReportResponse exchangeResponse = (ReportResponse) data;
                int status = exchangeResponse.status;
                String notice = "";

                // Status 0 reports the purchase, using total as the amount spent and count as the
                // new balance.
                if (status == 0)
                {
                    popScreen();
                    messageDialog = new OptionList(141);
                    String baseText = "Xin chúc mừng! Bạn đã mua" + clothesLabel + "1 Props, các loại hình dạng, hoặc là bạn thay đổi.";
                    String fullText = baseText + exchangeResponse.total + "Các điểm, điểm hiện tại cân bằng số điểm của bạn" + exchangeResponse.count + "Điểm!";
                    messageDialog.setText(fullText);
                    messageDialog.addItem(2274, "Các điểm khu vực");
                    messageDialog.addItem(2267, "Trở lại");
                    screenStack.addElement((Object)messageDialog);
                }
                else
                {
                    popScreen();
                    // A message from ErrorMessages overrides these fixed texts. When neither
                    // applies, for example for status 3 with no lookup text, the dialog text is
                    // empty.
                    if (status == 1)
                    {
                        notice = "Mua quần áo không thành công!";
                    }
                    else if (status == 2)
                    {
                        notice = "Xin lỗi,điểm của bạn  không đủ , hãy đến 【điểm nạp tiền】!";
                    }

                    messageDialog = new OptionList(141);

                    ErrorMessages errorMessages = new ErrorMessages();
                    String errorText = errorMessages.getErrorMessage(status);

                    if (errorText != null)
                    {
                        notice = errorText;
                    }

                    messageDialog.setText(notice);
                    messageDialog.addItem(2274, "Các điểm khu vực");
                    messageDialog.addItem(2267, "Trở lại");
                    screenStack.addElement((Object)messageDialog);
                }

                result = true;
                break;
            }

            case 2306:
            {
                MapData map_resp = (MapData) data;

                // Batch branch: each reply fills task downloadIndex, in the order the tasks were
                // queued.
                if ((map_resp.result == 0) && (!singleDownload))
                {
                    // Clears the stored records for that task's slot before deciding where to keep
                    // the new data.
                    DanceCanvas.resetRecords(DownloadScreen.downloadTasks[downloadIndex][0]);

                    // Saves to storage only when the three array lengths plus 8 are below the free
                    // space. Example: payload 4000, secondary 108 and primary 52 sum to 4168, so
                    // freeSpace must exceed 4168. Otherwise the data stays in SpriteData.
                    if ((map_resp.payload.length + map_resp.secondaryShorts.length + map_resp.primaryShorts.length + 8) < DanceCanvas.freeSpace)
                    {

                        DanceCanvas.saveRecord(DownloadScreen.downloadTasks[downloadIndex][0], DownloadScreen.downloadTasks[downloadIndex][1], map_resp.dataLength, map_resp.primaryShorts, map_resp.secondaryShorts, map_resp.payload);
                        // Marks the task done.
                        DownloadScreen.downloadTasks[downloadIndex][2] = 1;
                        System.out.println("Để lưu trữ" + downloadIndex + "A, ID =" + DownloadScreen.downloadTasks[downloadIndex][1]);
                    }
                    else
                    {
                        // 空间不足，只保存在内存中
                        switch (DownloadScreen.downloadTasks[downloadIndex][0])
                        {
                            case 1:
                                SpriteData.dataA = new byte[map_resp.payload.length];
                                SpriteData.dataA = map_resp.payload;
                                break;

                            case 2:
                                SpriteData.dataB = new byte[map_resp.payload.length];
                                SpriteData.dataB = map_resp.payload;
                                break;

                            case 3:
                                SpriteData.dataC = new byte[map_resp.payload.length];
                                SpriteData.dataC = map_resp.payload;
                                break;

                            case 4:
                                SpriteData.dataD = new byte[map_resp.payload.length];
                                SpriteData.dataD = map_resp.payload;
                                break;
                        }

                        if (SpriteData.dataE == null)
                        {
                            // Made only when null, with one row of 52 per task; an existing table
                            // is reused as it is. primaryShorts may hold at most 52 values here.
                            SpriteData.dataE = new short[DownloadScreen.downloadTasks.length][52];
                        }

                        short[] shorts = map_resp.primaryShorts;

                        int j = 0;
                        while (j < shorts.length)
                        {
                            SpriteData.dataE[downloadIndex][j] = shorts[j];
                            j++;
                        }

                        if (SpriteData.dataF == null)
                        {
                            SpriteData.dataF = new short[DownloadScreen.downloadTasks.length][27][4];
                        }

                        // The copy reads exactly 27 × 4 = 108 values, so secondaryShorts must hold
                        // at least 108.
                        shorts = map_resp.secondaryShorts;
                        int k = 0;
                        for (int m = 0; m < 27; m++)
                        {
                            for (int n = 0; n < 4; n++)
                            {
                                SpriteData.dataF[downloadIndex][m][n] = shorts[k];
                                k++;
                            }
                        }
                    }


                    downloadIndex++;
                    // After the last task, builds the avatar from the worn parts, pops the wait
                    // dialog and resets the progress bar. releaseTables runs last, after
                    // loadPartImage has read the tables.
                    if (downloadIndex == DownloadScreen.downloadTasks.length)
                    {

                        if (ClothingShopScreen.overlay == null)
                        {
                            ClothingShopScreen.overlay = new AvatarRenderer();
                        }

                        ClothingShopScreen.overlay.altRender = true;

                        ClothingShopScreen.overlay.initBodySprite(Dance.gender);
                        ClothingShopScreen.overlay.loadPartImage(Dance.hairId, 1, false);
                        ClothingShopScreen.overlay.loadPartImage(Dance.topId, 2, false);
                        ClothingShopScreen.overlay.loadPartImage(Dance.trousersId, 3, false);
                        ClothingShopScreen.overlay.loadPartImage(Dance.shoesId, 4, false);
                        ClothingShopScreen.overlay.setPaletteIndex(2);
                        popScreen();
                        ProgressBar.getInstance().reset();
                        SpriteData.releaseTables();
                    }
                }
                else if ((map_resp.result == 0) && (singleDownload))
                {
                    // Try-on branch: the payload goes to the slot chosen in 2257, and the shorts
                    // always go to row 0 of the tables.
                    switch (itemLevel)
                    {
                        case 1:
                            SpriteData.dataA = new byte[map_resp.payload.length];
                            SpriteData.dataA = map_resp.payload;
                            break;

                        case 2:
                            SpriteData.dataB = new byte[map_resp.payload.length];
                            SpriteData.dataB = map_resp.payload;
                            break;

                        case 3:
                            SpriteData.dataC = new byte[map_resp.payload.length];
                            SpriteData.dataC = map_resp.payload;
                            break;

                        case 4:
                            SpriteData.dataD = new byte[map_resp.payload.length];
                            SpriteData.dataD = map_resp.payload;
                            break;

                    }

                    if (SpriteData.dataE == null)
                    {
                        SpriteData.dataE = new short[1][52];
                    }

                    short[] shorts;
                    int i = 0;
                    shorts = map_resp.primaryShorts;

                    while (i < shorts.length)
                    {
                        SpriteData.dataE[0][i] = shorts[i];
                        i++;
                    }

                    if (SpriteData.dataF == null)
                    {
                        SpriteData.dataF = new short[1][27][4];
                    }

                    shorts = map_resp.secondaryShorts;
                    int l = 0;
                    for (int m = 0; m < 27; m++)
                    {
                        for (int n = 0; n < 4; n++)
                        {
                            SpriteData.dataF[0][m][n] = shorts[l];
                            l++;
                        }
                    }

                    // Loads the tried item before the tables are released. Case 2259 sends the
                    // request only while overlay exists.
                    overlay.loadPartImage(itemIds[0], itemLevel, false);

                    popScreen();
                    ProgressBar.getInstance().reset();
                    SpriteData.releaseTables();
                }

                else
                {
                    // A non-zero result pops the wait dialog and shows a failure dialog offering
                    // the points area or return. downloadIndex is not advanced.
                    popScreen();
                    ProgressBar.getInstance().reset();

                    messageDialog = new OptionList(141);

                    messageDialog.setText("Truy cập vào tài nguyên không thành công。。。");
                    messageDialog.addItem(2274, "Quay lại khu vực điểm");
                    messageDialog.addItem(2267, "Trở lại trò chơi");

                    screenStack.addElement((Object)messageDialog);
                }

                result = true;
                break;
            }

            default:
                return false;
        }

        return result;
    }

    /**
     * Asks for one page of the list and pushes a wait dialog started with 2282. The 542 reply
     * fills pageData and pops that dialog.
     */
    public static void requestUpdate(int page, int index)
    {
        LoginRequest3 loginRequest = new LoginRequest3();
        loginRequest.configure(0, page, index);
        Dance.getGameCanvas().send(loginRequest);
        OptionList dialog = new OptionList(146);
        dialog.setText("Cập nhật danh sách, xin vui lòng chờ ....");
        dialog.startMode(2, 60, 2282);
        screenStack.addElement((Object)dialog);
    }

    // 绘图
    public final void paint(Graphics g)
    {
        // Paints from the bottom of the stack up, so the top screen is drawn last and appears over
        // the others.
        for (int k = 0; k < screenStack.size(); k++)
        {
            ((BaseScreen)screenStack.elementAt(k)).paint(g);
        }
    }

    /**
     * Releases and removes the top screen. Returns false and does nothing on an empty stack.
     */
    private static boolean popScreen()
    {
        if (screenStack.size() > 0)
        {
            BaseScreen fm;
            fm = (BaseScreen)screenStack.elementAt(screenStack.size() - 1);

            if (fm != null)
            {
                fm.release();
            }

            screenStack.removeElementAt(screenStack.size() - 1);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Drops the static page data, the stack, the carousel and the shared avatar as well as the
     * views. After this the static helpers need a new instance before they can push dialogs.
     */
    public final void release()
    {
        if (itemIds != null)
        {
            itemIds = null;
        }

        if (pageData != null)
        {
            pageData = null;
        }

        if (pageTitles != null)
        {
            pageTitles = null;
        }

        if (pageDescriptions != null)
        {
            pageDescriptions = null;
        }
        if (screenStack != null)
        {
            // Empties and drops the stack. The carousel and the three views get their own release
            // calls below.
            screenStack.removeAllElements();
            screenStack = null;
        }

        if (screenManager != null)
        {
            screenManager.release();
            screenManager = null;
        }

        if (overlay != null)
        {
            if (overlay != null)
            {
                overlay.clearSprites();

                overlay = null;
            }
        }
        if (clothesView != null)
        {
            clothesView.release();
            clothesView = null;
        }

        if (cartView != null)
        {
            cartView.release();
            cartView = null;
        }

        if (itemView != null)
        {
            itemView.release();
            itemView = null;
        }

        // Asks the VM to collect the objects just dropped.
        System.gc();
    }

}
