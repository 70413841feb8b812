/*
 * Runs the lobby as a stack of layered screens whose bottom layer is a tab bar holding three
 * panels. handleEvent offers each input to the topmost layer first. Otherwise it sends UI events
 * to handleUiEvent, which opens menus and input pages and sends requests through the game canvas.
 * Result events go to handleResultEvent, which turns replies into dialogs, chat lines, room entry
 * or download steps. Several flows pass state between a request and its reply through DanceCanvas
 * parameter slots 0 to 2 or through fields such as songId, roomIndex and downloadIndex, so each
 * flow's steps must arrive in order. paint draws every layer from bottom to top.
 */
package dance;

import app.ui.BaseScreen;
import app.ui.CarouselView;
import app.ui.DigitEntryScreen;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.OptionList;
import app.ui.OptionMenu;
import app.ui.ProgressBar;

import app.clothing.ChatRoomScreen;
import app.clothing.CharacterInfoScreen;
import app.clothing.DownloadScreen;
import app.clothing.FriendListScreen;
import app.clothing.MainMenuCanvas;
import app.clothing.RoomListScreen;

import app.net.msg.ChatRequest2;
import app.net.msg.DeviceInfoRequest;
import app.net.msg.FriendReply;
import app.net.msg.GiftRequest;
import app.net.msg.Heartbeat;
import app.net.msg.HeartbeatRequest;
import app.net.msg.ItemUseRequest3;
import app.net.msg.LeaveRoomRequest;
import app.net.msg.LevelResult;
import app.net.msg.LoginRequest2;
import app.net.msg.LogoutRequest3;
import app.net.msg.MapData;
import app.net.msg.MonsterInfoResponse;
import app.net.msg.NoticeResult;
import app.net.msg.PingRequest;
import app.net.msg.PingRequest2;
import app.net.msg.QuitRequest;
import app.net.msg.RegisterRequest2;
import app.net.msg.ScoreResult;
import app.net.msg.ShopItemResponse;
import app.net.msg.TargetRequest;
import app.net.msg.TextRequest;
import app.net.msg.TradeRequest;

import app.request.SendMessageRequest;
import app.request.ChatInfoResponse;
import app.request.NameRequest;
import app.request.CountResponse;

import protocol.basic.PositionRequest;
import protocol.basic.PlayerListReply;

import ui.InputBox;
import ui.InputForm;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class LobbyScreen extends BaseScreen {
    /**
     * Layer stack, bottom first. Index 0 is the tab bar pushed in onEnter. The last element
     * receives input first and is drawn last, so it appears on top.
     */
    private Vector screens;
    private CarouselView tabBar;
    private Dance dance;
    private RoomListScreen roomList;
    private ChatRoomScreen chatPanel;
    private FriendListScreen playerPanel;
    /**
     * Selects how the 100000 result is sent. At 0 it is a throttled one-line lobby chat. Case 2405
     * sets it to 1, which sends a two-field message to a named player.
     */
    public static int chatMode = 0;
    /**
     * Position in DownloadScreen.downloadTasks for the next 2306 reply. It advances by one per
     * successful reply and wraps to 0 after the last task.
     */
    private int downloadIndex = 0;
    /**
     * Time of the last accepted lobby chat line, in milliseconds. It starts at 0, so the first
     * line always passes the five-second check.
     */
    private long lastChatTime;
    /**
     * songId, songName and roomIndex are filled by reply 631 and read again when the download
     * sequence in 2306 completes.
     */
    private int songId;
    private String songName;
    private int roomIndex;

    public LobbyScreen(Dance dance) {
        this.dance = dance;
    }

    /**
     * Builds fresh panels and a new stack on every entry. The tab bar receives the three panels
     * with the ids 1, 6 and 7. Pushing it makes it the only layer, so later menus and dialogs
     * stack above it.
     */
    public final void onEnter() {
        this.screens = new Vector();
        this.roomList = new RoomListScreen();
        this.chatPanel = new ChatRoomScreen(this.dance);
        this.playerPanel = new FriendListScreen();
        this.tabBar = new CarouselView(this.dance);
        this.tabBar.addItem(this.roomList, 1);
        this.tabBar.addItem(this.chatPanel, 6);
        this.tabBar.addItem(this.playerPanel, 7);
        this.tabBar.fillSlots();
        this.pushScreen(this.tabBar);
    }

    /**
     * Sends the logout request and switches the tab bar back to its first slot. The stack and
     * panels stay allocated until release.
     */
    public final void onExit() {
        LogoutRequest3 request = new LogoutRequest3();
        Dance.getGameCanvas().send(request);
        this.tabBar.switchTo(0);
    }

    /**
     * The top layer gets the event first; the switch below runs only when that layer returns
     * false. onEnter must have run, because screens is read before any check.
     */
    public final boolean handleEvent(InputEvent event) {
        if (this.screens.size() > 0 && ((BaseScreen) this.screens.elementAt(this.screens.size() - 1)).handleEvent(event)) {
            return true;
        } else {
            boolean handled;
            switch (event.type) {
            case 2:
                switch (event.code) {
                // Key code 12 of a type-2 event is not handled here. It is re-posted as UI event
                // 2408 so the UI-event path can pick it up.
                case 12:
                    this.postEvent(5, 2408);
                    return true;
                default:
                    return false;
                }
            case 5:
                handled = this.handleUiEvent(event);
                break;
            case 6:
                handled = this.handleResultEvent(event);
                break;
            default:
                return false;
            }

            return handled;
        }
    }

    /**
     * Returns true for every code listed below, including the throttled chat path that returns
     * early, and false through default so the event can go elsewhere.
     */
    private boolean handleUiEvent(InputEvent event) {
        switch (event.code) {
        // Sends the text gathered for a prop action. Slot 0 holds {propId, kind}, set by 195, 196
        // or 197. The kind decides which of the two text arguments event.data fills.
        case 192: {
            Dance.getGameCanvas().showScreen(123);
            RegisterRequest2 request = new RegisterRequest2();
            int[] params = (int[]) DanceCanvas.getParam(0);
            String text;
            // Kinds 1 and 3 put one string in the third argument, kind 5 puts it in the second,
            // and kind 6 fills both from a two-element array. Any other kind sends two empty
            // strings and does not read event.data.
            switch (params[1]) {
            case 1:
            case 3:
                text = (String) event.data;
                request.setProp(params[0], "", text, 1);
                break;
            case 5:
                text = (String) event.data;
                request.setProp(params[0], text, "", 1);
                break;
            case 6:
                String[] texts = (String[]) event.data;
                request.setProp(params[0], texts[0], texts[1], 1);
                break;
            default:
                request.setProp(params[0], "", "", 1);
                break;
            }

            // A send failure is swallowed; both paths break, so 192 still counts as handled.
            try {
                Dance.getGameCanvas().send(request);
                break;
            } catch (Exception ignored) {
                break;
            }
        }
        // Pops the current canvas screen, then opens the input page that matches the kind in slot
        // 0. Slot 1 prefills it. Every page reports back with code 192, so the typed text comes
        // back to the case above.
        case 193: {
            DanceCanvas.popScreen();
            String value = (String) DanceCanvas.getParam(1);
            int[] params = (int[]) DanceCanvas.getParam(0);
            switch (params[1]) {
            case 1:
                DanceCanvas.pauseFrames();
                InputBox contentBox;
                (contentBox = new InputBox(this.dance, "Vui lòng nhập nội dung giới hạn số lượng từ 20 ký tự:", 20, 3, 0, 192)).setString(value);
                this.dance.showPage(contentBox);
                break;
            case 2:
            case 4:
            default:
                // Kinds 2, 4 and any unlisted kind need no text, so 192 is posted at once with no
                // data. Its default branch then sends empty strings.
                this.postEvent(5, 192);
                break;
            case 3:
                DanceCanvas.pauseFrames();
                InputBox roomNameBox;
                (roomNameBox = new InputBox(this.dance, "Vui lòng nhập tên phòng, số lượng giới hạn từ 4 ký tự Trung Quốc hoặc 8 chữ ", 8, 2, 0, 192)).setString(value);
                this.dance.showPage(roomNameBox);
                break;
            case 5:
                DanceCanvas.pauseFrames();
                InputBox nicknameBox;
                (nicknameBox = new InputBox(this.dance, "Vui lòng nhập các biệt hiệu mục tiêu", 8, 2, 0, 192)).setString(value);
                this.dance.showPage(nicknameBox);
                break;
            // The form's two fields produce the String[] that kind 6 reads in 192: first the
            // target name, prefilled from slot 1, then the content.
            case 6:
                DanceCanvas.pauseFrames();
                InputForm form;
                (form = new InputForm(this.dance, "", 2)).addFieldWithValue("Vui lòng nhập các biệt hiệu mục tiêu", 8, 2, 0, value);
                form.addField("Vui lòng nhập  nội dung gửi", 8, 3, 0);
                form.setActionCode(192);
                this.dance.showForm(form);
            }
            break;
        }
        // Prepares prop 518 with kind 6. Slot 0 gets {518, 6}, and slots 1 and 2 get the chosen
        // item's label and message. LeaveRoomRequest carries the same prop id, and a wait message
        // stays up.
        case 195: {
            int[] params;
            (params = new int[2])[0] = 518;
            params[1] = 6;
            DanceCanvas.setParam(0, params);
            this.popScreen();
            DanceCanvas.setParam(1, ((MenuItem) event.data).label);
            DanceCanvas.setParam(2, ((MenuItem) event.data).message);
            LeaveRoomRequest request;
            (request = new LeaveRoomRequest()).setPropId(518);
            Dance.getGameCanvas().send(request);
            DanceCanvas.showMessage("Xin vui lòng chờ!");
            break;
        }
        // Same sequence as 195 with prop 517 and kind 6. The layer is popped before the slots are
        // written, which does not affect the values stored.
        case 196: {
            this.popScreen();
            int[] params = new int[2];
            DanceCanvas.setParam(1, ((MenuItem) event.data).label);
            DanceCanvas.setParam(2, ((MenuItem) event.data).message);
            params[0] = 517;
            params[1] = 6;
            DanceCanvas.setParam(0, params);
            LeaveRoomRequest request;
            (request = new LeaveRoomRequest()).setPropId(517);
            Dance.getGameCanvas().send(request);
            DanceCanvas.showMessage("Xin vui lòng chờ!");
            break;
        }
        // Same sequence with prop 502 and kind 1. When 193 runs for it, kind 1 opens the single
        // content box. An exception from the casts or the send is printed and the event still
        // counts as handled.
        case 197:
            try {
                this.popScreen();
                int[] params = new int[2];
                DanceCanvas.setParam(1, ((MenuItem) event.data).label);
                DanceCanvas.setParam(2, ((MenuItem) event.data).message);
                System.out.println(((MenuItem) event.data).label);
                System.out.println(((MenuItem) event.data).message);
                params[0] = 502;
                params[1] = 1;
                DanceCanvas.setParam(0, params);
                LeaveRoomRequest request;
                (request = new LeaveRoomRequest()).setPropId(502);
                Dance.getGameCanvas().send(request);
                DanceCanvas.showMessage("Xin vui lòng chờ!");
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            break;
        // Pushes the room-list options menu. Each entry posts its own code, and the handlers for
        // 2056, 2057, 2058 and 2060 pop this menu again.
        case 2053: {
            OptionMenu menu;
            (menu = new OptionMenu()).addItem(2056, "Quả các trận đấu");
            menu.addItem(2057, "Vào phòng chỉ định");
            menu.addItem(2058, "Tạo phòng");
            menu.addItem(2060, "Hủy bỏ");
            this.pushScreen(menu);
            break;
        }
        // 2056 and 2058 follow the same pattern: send one request, start the shared progress bar,
        // then pop the options menu. A result handler resets the bar.
        case 2056: {
            HeartbeatRequest request = new HeartbeatRequest();
            Dance.getGameCanvas().send(request);
            ProgressBar.getInstance().start(30000, 130);
            this.popScreen();
            break;
        }
        // Replaces the options menu with a three-digit entry screen. Its OK posts 2062 with the
        // typed text and its cancel posts 2060.
        case 2057: {
            this.popScreen();
            DigitEntryScreen entry;
            (entry = new DigitEntryScreen(141)).setTitle("Vui lòng nhập số phòng:");
            entry.setHint("000", 3);
            entry.addItem(2062, "OK");
            entry.addItem(2060, "Hủy bỏ");
            this.pushScreen(entry);
            break;
        }
        case 2058: {
            PingRequest2 request = new PingRequest2();
            Dance.getGameCanvas().send(request);
            ProgressBar.getInstance().start(30000, 130);
            this.popScreen();
            break;
        }
        case 2060:
            this.popScreen();
            break;
        // The typed number is one-based and roomIndex is zero-based, so "005" parses to 5 and is
        // sent as 4. Null data sends nothing and leaves the entry screen on the stack.
        case 2062: {
            String number;
            if ((number = (String) event.data) != null) {
                GiftRequest request;
                (request = new GiftRequest()).roomIndex = Integer.parseInt(number) - 1;
                Dance.getGameCanvas().send(request);
                this.popScreen();
                ProgressBar.getInstance().start(30000, 130);
            }
            break;
        }
        // Pops the dialog from 631 or 2306 and pushes a song screen. The song screen is entered,
        // paused, has its other entries disabled and gets a back key of 2407. It then sends the
        // song label with TargetRequest.
        case 2063: {
            this.popScreen();
            MenuItem item;
            if ((item = (MenuItem) event.data) != null) {
                SongMenuScreen songScreen;
                (songScreen = new SongMenuScreen(this.dance)).onEnter();
                songScreen.songList.isPaused = true;
                songScreen.menu.markOthersDisabled();
                songScreen.songList.menuList.setRightSoftkey(2407, "Trở lại");
                TargetRequest request;
                (request = new TargetRequest()).setTarget(3, 1, item.label);
                Dance.getGameCanvas().send(request);
                this.pushScreen(songScreen);
                ProgressBar.getInstance().start(30000, 130);
            }
            break;
        }
        // Enters room lineStart. 2064 is posted straight from 631 or 2306 when no dialog was
        // pushed, so it pops nothing. 2065 comes from that dialog and pops it first.
        case 2064: {
            MenuItem item;
            if ((item = (MenuItem) event.data) != null) {
                ItemUseRequest3 request;
                (request = new ItemUseRequest3()).roomIndex = item.lineStart;
                Dance.getGameCanvas().send(request);
                ProgressBar.getInstance().start(30000, 130);
            }
            break;
        }
        case 2065: {
            MenuItem item;
            if ((item = (MenuItem) event.data) != null) {
                ItemUseRequest3 request;
                (request = new ItemUseRequest3()).roomIndex = item.lineStart;
                Dance.getGameCanvas().send(request);
                this.popScreen();
                ProgressBar.getInstance().start(30000, 130);
            }
            break;
        }
        // Sends QuitRequest and frees download resources. It then pops the top layer and reloads
        // the room page, so the list is fresh once the lobby shows again.
        case 2104: {
            QuitRequest request = new QuitRequest();
            Dance.getGameCanvas().send(request);
            DownloadScreen.releaseResources();
            this.popScreen();
            this.roomList.loadRoomPage();
            break;
        }
        // Opens the action menu for a selected player. Each entry carries the player's label as
        // help text. Search (2413) carries null because it asks for a name itself.
        case 2403: {
            MenuItem selected;
            if ((selected = (MenuItem) event.data) != null) {
                OptionMenu menu;
                (menu = new OptionMenu()).clear();
                menu.addItemWithHelp(2405, "Gửi tin nhắn", 0, selected.label);
                menu.addItemWithHelp(2410, "Mời khiêu vũ", 0, selected.label);
                menu.addItemWithHelp(2413, "Tìm người chơi", 0, null);
                menu.addItemWithHelp(2404, "Thêm  bạn bè", 0, selected.label);
                menu.addItemWithHelp(2406, "Xem người chơi", 0, selected.label);
                menu.addItemWithHelp(195, "Gửi hoa hồng", 0, selected.label);
                menu.addItemWithHelp(197, "Trumpet", 0, selected.label);
                menu.addItemWithHelp(196, "Fan miệng", 0, selected.label);
                menu.addItem(2407, "Hủy bỏ");
                this.pushScreen(menu);
                // disableItem runs after the push, and only when the picked entry's lineStart is
                // 0.
                if (selected.lineStart == 0) {
                    menu.disableItem(1);
                }
            }
            break;
        }
        // Opens a named input page for the picked player. Its result returns as 100001, while 2405
        // returns 100000. The menu is popped even when no item came with the event.
        case 2404: {
            MenuItem item;
            if ((item = (MenuItem) event.data) != null) {
                DanceCanvas.pauseFrames();
                this.dance.showNamedScreen(item.label, 100001);
            }

            this.popScreen();
            break;
        }
        case 2405: {
            MenuItem item;
            if ((item = (MenuItem) event.data) != null) {
                DanceCanvas.pauseFrames();
                this.dance.showNamedScreen(item.label, 100000);
                // Switches the shared 100000 handling to the two-field path before the page's
                // result arrives.
                chatMode = 1;
            }

            this.popScreen();
            break;
        }
        // Pops the menu, then pushes a character screen navigated to the picked name, with a
        // visible menu and a back key of 2407. The static renderer is cleared and set to null
        // after navigateTo.
        case 2406: {
            MenuItem item = (MenuItem) event.data;
            this.popScreen();
            if (item != null) {
                CharacterInfoScreen infoScreen;
                this.pushScreen(infoScreen = new CharacterInfoScreen(this.dance));
                infoScreen.menu.visible = true;
                infoScreen.navigateTo(item.label);
                infoScreen.menu.setRightSoftkey(2407, "Trở lại");
                if (CharacterInfoScreen.characterRenderer != null) {
                    CharacterInfoScreen.characterRenderer.clearSprites();
                    CharacterInfoScreen.characterRenderer = null;
                }
            }
            break;
        }
        case 2407:
            this.popScreen();
            break;
        // Hides the chat grid, sends PingRequest, and posts 125 for a handler outside this switch.
        case 2409: {
            ChatRoomScreen.gridVisible = false;
            PingRequest request = new PingRequest();
            Dance.getGameCanvas().send(request);
            this.postEvent(5, 125);
            break;
        }
        case 2410: {
            MenuItem item = (MenuItem) event.data;
            this.popScreen();
            if (item != null) {
                TextRequest request;
                (request = new TextRequest()).setText(item.label);
                Dance.getGameCanvas().send(request);
                ProgressBar.getInstance().start(30000, 130);
            }
            break;
        }
        // Pushes a main menu canvas in mode 2412 with a back key of 2407. Its onExit is called
        // before the push.
        case 2411: {
            MainMenuCanvas mainMenu;
            (mainMenu = new MainMenuCanvas(this.dance)).menu.setRightSoftkey(2407, "Trở lại");
            mainMenu.mode = 2412;
            mainMenu.onExit();
            this.pushScreen(mainMenu);
            break;
        }
        // The moderator entries are appended after the fixed ones, so the disabled position 2 is
        // the same with or without them. It is disabled when the picked name equals
        // Dance.nickname.
        case 2412: {
            MenuItem item;
            if ((item = (MenuItem) event.data) != null) {
                OptionMenu menu;
                (menu = new OptionMenu()).clear();
                menu.addItemWithHelp(2404, "Thêm  bạn bè", 0, item.label);
                menu.addItemWithHelp(2410, "Mời khiêu vũ", 0, item.label);
                menu.addItemWithHelp(2406, "Xem người chơi", 0, item.label);
                menu.addItemWithHelp(2405, "Gửi tin nhắn", 0, item.label);
                menu.addItemWithHelp(195, "Gửi hoa hồng", 0, item.label);
                menu.addItemWithHelp(197, "Trumpet", 0, item.label);
                menu.addItemWithHelp(196, "Fan miệng", 0, item.label);
                if (DanceCanvas.bonusLevel > 0) {
                    menu.addItemWithHelp(2417, "Tạm thời cấm bài", 0, item.label);
                    menu.addItemWithHelp(2418, "GM tuyên truyền", 0, null);
                }

                menu.addItem(2407, "Hủy bỏ");
                this.pushScreen(menu);
                if (item.label.equals(Dance.nickname)) {
                    menu.disableItem(2);
                }
            }
            break;
        }
        // Pops the menu and opens a 16-character name box. The name returns as 2414 through
        // requestCode rather than a constructor action code.
        case 2413: {
            this.popScreen();
            DanceCanvas.pauseFrames();
            InputBox nameBox;
            (nameBox = new InputBox(this.dance, "Vui lòng nhập tên:", 16, 2, 0, null)).requestCode = 2414;
            this.dance.showPage(nameBox);
            break;
        }
        // Sends the searched name. Null data, for example from a cancelled box, sends nothing and
        // starts no progress bar.
        case 2414: {
            String name;
            if ((name = (String) event.data) != null) {
                ChatRequest2 request;
                (request = new ChatRequest2()).setMessage(name);
                Dance.getGameCanvas().send(request);
                ProgressBar.getInstance().start(30000, 130);
            }
            break;
        }
        case 2415: {
            MenuItem selected;
            selected = this.playerPanel.detailTable.getSelected();
            // The search result's own left key: no layer was pushed for it, so none is popped.
            if (selected != null) {
                TextRequest request;
                (request = new TextRequest()).setText(selected.label);
                Dance.getGameCanvas().send(request);
                ProgressBar.getInstance().start(30000, 130);
            }
            break;
        }
        // Pops the menu and pushes a yes/no confirmation for the picked name. "Có" carries the
        // name on to 2419, and "Không" posts 2407, which only pops this dialog.
        case 2417: {
            MenuItem item = (MenuItem) event.data;
            this.popScreen();
            OptionList dialog;
            (dialog = new OptionList(141)).setBackground(DanceCanvas.backImage);
            dialog.setText(new StringBuffer().append("Bạn có muốn").append(item.label).append("Bị cấm tới bài viết đó？").toString());
            dialog.addItem(2419, "Có", item.label);
            dialog.addItem(2407, "Không");
            // Preselects the second entry, so a plain confirm picks 2407 and does nothing.
            dialog.selectSecondItem(1);
            this.pushScreen(dialog);
            break;
        }
        // Pops the menu and opens a 24-character input box whose text returns as 2420.
        case 2418: {
            this.popScreen();
            DanceCanvas.pauseFrames();
            InputBox broadcastBox;
            (broadcastBox = new InputBox(this.dance, "Tuyên truyền nội dung", 24, 3, 0, null)).requestCode = 2420;
            this.dance.showPage(broadcastBox);
            break;
        }
        // Pops the confirmation and sends SendMessageRequest. Its arguments are the picked name, a
        // message built from that name, and 10.
        case 2419: {
            MenuItem item = (MenuItem) event.data;
            this.popScreen();
            SendMessageRequest request;
            (request = new SendMessageRequest()).init(item.label, new StringBuffer().append(item.label).append("Do bị đuổi ra khỏi phòng chat do hành vi cực đoan!").toString(), 10);
            Dance.getGameCanvas().send(request);
            ProgressBar.getInstance().start(30000, 130);
            break;
        }
        // Sends the broadcast text as typed. No progress bar is started, so no reply is waited on
        // here.
        case 2420: {
            String text = (String) event.data;
            NameRequest request;
            (request = new NameRequest()).init(text);
            Dance.getGameCanvas().send(request);
            break;
        }
        // Result of the input page opened by 2405, or of the lobby chat input. chatMode picks the
        // request.
        case 100000:
            if (chatMode == 0) {
                // Example: the last line went out at 10000 and now is 13000. The gap of 3000 is
                // under 5000, so a notice line is logged and lastChatTime stays 10000. A line at
                // 15000 or later is accepted.
                if (System.currentTimeMillis() - this.lastChatTime < 5000L) {
                    this.chatPanel.chatLog.addItem("", 0, "5 giây để nói chuyện với nhân bản", 0, 16776960);
                    return true;
                }

                this.lastChatTime = System.currentTimeMillis();
                String[] texts = (String[]) event.data;
                LoginRequest2 request;
                (request = new LoginRequest2()).setLine(texts[0], Dance.nickname);
                Dance.getGameCanvas().send(request);
                ProgressBar.getInstance().start(30000, 130);
            } else {
                String[] texts;
                if ((texts = (String[]) event.data) != null) {
                    DeviceInfoRequest request;
                    (request = new DeviceInfoRequest()).setMessage(texts[0], texts[1], Dance.nickname);
                    Dance.getGameCanvas().send(request);
                    ProgressBar.getInstance().start(30000, 130);
                }
            }
            break;
        // setTradeInfo takes the second field first: texts[1], then texts[0].
        case 100001: {
            String[] texts;
            if ((texts = (String[]) event.data) != null) {
                TradeRequest request;
                (request = new TradeRequest()).setTradeInfo(texts[1], texts[0]);
                Dance.getGameCanvas().send(request);
                ProgressBar.getInstance().start(30000, 130);
            }
            break;
        }
        default:
            return false;
        }

        return true;
    }

    /**
     * Turns replies into UI. Most cases push a dialog whose single key posts 2407 or 2060 to pop
     * it, and reset the progress bar started when the request went out.
     */
    private boolean handleResultEvent(InputEvent event) {
        switch (event.code) {
        // Levels 0 to 4 each push their own dialog. Any other level pushes nothing, but the bar is
        // still reset below.
        case 547: {
            LevelResult result = (LevelResult) event.data;
            OptionList dialog = new OptionList(141);
            switch (result.level) {
            case 0:
                dialog.setText("Thêm bạn bè thành công!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            case 1:
                dialog.setText("Từ chối, thêm bạn bè không thành công!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            case 2:
                dialog.setText("Người sử dụng không tồn tại hoặc người dùng không trực tuyến, thêm bạn bè không ");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            case 3:
                dialog.setText("Thêm bạn bè không thành công!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            case 4:
                dialog.setText("Người sử dụng không trực tuyến, thêm bạn bè không thành công!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
            }

            ProgressBar.getInstance().reset();
            return true;
        }
        // Scores 1 and 2 push a failure dialog. Any other score is handled silently and only
        // resets the bar.
        case 559: {
            ScoreResult result = (ScoreResult) event.data;
            OptionList dialog = new OptionList(141);
            if (result.score == 1) {
                dialog.setText("Người sử dụng này không tồn tại, gửi tin nhắn không thành công!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
            } else if (result.score == 2) {
                dialog.setText("Gửi tin nhắn không thành công!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
            }

            ProgressBar.getInstance().reset();
            return true;
        }
        // The chat room id is friendCount plus one, floored at 1. A count of 0 gives 1, and -5
        // gives -4, which is raised to 1. The id is sent as a position, then the chat log is
        // pushed inside the chat panel.
        case 571: {
            FriendReply reply = (FriendReply) event.data;
            this.chatPanel.roomId = reply.friendCount + 1;
            PositionRequest request = new PositionRequest();
            if (this.chatPanel.roomId <= 0) {
                this.chatPanel.roomId = 1;
            }

            request.setPosition(this.chatPanel.roomId);
            Dance.getGameCanvas().send(request);
            this.chatPanel.pushScreen(this.chatPanel.chatLog);
            return true;
        }
        // endTime 1 turns the notice into an alert built from content, a separator and title, with
        // startTime as the last argument. Any other value adds a chat line and highlights the tab
        // bar.
        case 572: {
            NoticeResult notice;
            if ((notice = (NoticeResult) event.data).endTime == 1) {
                DanceCanvas.addAlert((byte) 4, new StringBuffer().append(notice.content).append("：").append(notice.title).toString(), notice.startTime);
            } else {
                this.tabBar.highlighted = true;
                if (this.chatPanel.chatLog != null && this.chatPanel.chatLog.items != null) {
                    // An empty content gives a plain line with action 0. A non-empty one is shown
                    // as "content Said: title" with action 2412, tying the line to the player menu
                    // in 2412.
                    if (notice.content.length() == 0) {
                        this.chatPanel.chatLog.addItem(notice.content, 0, notice.title, 0, notice.startTime);
                    } else {
                        this.chatPanel.chatLog.addItem(notice.content, 0, new StringBuffer().append(notice.content).append("Said:").append(notice.title).toString(), 2412, notice.startTime);
                    }
                }

                ProgressBar.getInstance().reset();
            }

            // Auto-scroll keeps the last five lines in view. With size at 12 and firstIndex at 3,
            // firstIndex becomes 7. This runs for alerts too, but only when the chat log and its
            // items exist.
            if (this.chatPanel.chatLog != null && this.chatPanel.chatLog.items != null && this.chatPanel.chatLog.size - 5 > this.chatPanel.chatLog.firstIndex) {
                this.chatPanel.chatLog.firstIndex = this.chatPanel.chatLog.size - 5;
                this.chatPanel.chatLog.selected = 4;
            }

            return true;
        }
        // On success the room fields are kept for reply 2306. If the music is already present,
        // entry goes straight to 2064 with roomIndex in lineStart. The progress bar keeps running
        // on success and is reset only on the failure path.
        case 631: {
            MonsterInfoResponse response;
            if ((response = (MonsterInfoResponse) event.data).result == 0) {
                this.songId = response.songId;
                this.songName = response.songName;
                this.roomIndex = response.roomIndex;
                if (DanceCanvas.indexOfMusic(this.songId) == -1) {
                    OptionList dialog;
                    (dialog = new OptionList(141)).setText(new StringBuffer().append("Bạn không mua hoặc mua nhưng không tải về các thiết lập phòng âm nhạc“").append(this.songName).append("”，Xin vui lòng đến Concert Hall để tải về").toString());
                    dialog.addItem(2063, "Tải nhạc về", this.songName);
                    dialog.addItem(2065, "Silent vào im lặng", this.roomIndex);
                    dialog.addItem(2060, "Trở lại", this.roomIndex);
                    this.pushScreen(dialog);
                } else {
                    MenuItem item;
                    (item = new MenuItem(2064, null)).lineStart = this.roomIndex;
                    this.postEvent(5, 2064, item);
                }
            } else {
                OptionList dialog;
                (dialog = new OptionList(141)).setText("Căn phòng này không tồn tại, bạn không thể vào!");
                dialog.startMode(1, 3, 2060);
                this.pushScreen(dialog);
                ProgressBar.getInstance().reset();
            }

            return true;
        }
        // Joining (519) is answered with the room state: the room screen goes on top of the lobby
        // and shows it. 2104 pops it again.
        case 521: {
            RoomScreen room = new RoomScreen(this.dance);
            this.pushScreen(room);
            return room.handleEvent(event);
        }
        // Status 1 to 4 each push a failure dialog. Any other status, success included, only
        // resets the bar.
        case 674: {
            Heartbeat reply = (Heartbeat) event.data;
            OptionList dialog = new OptionList(141);
            switch (reply.status) {
            case 1:
                dialog.setText("Bên kia từ chối lời mời của bạn!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            case 2:
                dialog.setText("Người sử dụng này không tồn tại, mời thất bại!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            case 3:
                dialog.setText("Mời khiêu vũ không thành công!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            case 4:
                dialog.setText("Người dùng này không trực tuyến, mời thất bại!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            default:
                break;
            }

            ProgressBar.getInstance().reset();
            return true;
        }
        // itemId 0 adds the found player to the player panel. 1 and 2 push dialogs. The bar is not
        // reset in any branch here.
        case 684: {
            ShopItemResponse response = (ShopItemResponse) event.data;
            OptionList dialog = new OptionList(141);
            switch (response.itemId) {
            case 0:
                this.playerPanel.addPlayerEntry(response);
                break;
            case 1:
                dialog.setText("Tìm kiếm người sử dụng không thành công!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            case 2:
                dialog.setText("người sử dụng này hiện tại không online!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
            }

            return true;
        }
        // Codes 0 to 3 push a dialog that names response.text. Any other code pushes nothing, and
        // the bar is reset either way.
        case 790: {
            ChatInfoResponse response = (ChatInfoResponse) event.data;
            OptionList dialog = new OptionList(141);
            switch (response.code) {
            case 0:
                dialog.setText(new StringBuffer().append("Phải").append(response.text).append("Cấm để đăng bài!").toString());
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            case 1:
                dialog.setText(new StringBuffer().append("Thẩm quyền là không đủ! Hãy để").append(response.text).append("Gag không thành công!").toString());
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            case 2:
                dialog.setText(new StringBuffer().append(response.text).append("Không tồn tại! Gag không thành công!").toString());
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            case 3:
                dialog.setText(new StringBuffer().append("Hãy để").append(response.text).append("Gag không thành công!").toString());
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
            }

            ProgressBar.getInstance().reset();
            return true;
        }
        // Results 1 and 2 push a failure dialog. Any other result pushes nothing, and the bar is
        // reset either way.
        case 794: {
            CountResponse response = (CountResponse) event.data;
            OptionList dialog = new OptionList(141);
            switch (response.result) {
            case 1:
                dialog.setText("Không đủ thẩm quyền! Tuyên truyền không thành công!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
                break;
            case 2:
                dialog.setText("Tuyên truyền không thành công!");
                dialog.startMode(1, 3, 2407);
                this.pushScreen(dialog);
            }

            ProgressBar.getInstance().reset();
            return true;
        }
        // Adds a batch of chat lines, then shows the chat log inside the chat panel. Nothing
        // happens when the count is 0 or the log has no items yet.
        case 1302:
            try {
                PlayerListReply reply;
                if ((reply = (PlayerListReply) event.data).count > 0 && this.chatPanel.chatLog != null && this.chatPanel.chatLog.items != null) {
                    // Walks from the last index down to 0. With a count of 3, entries 2, 1 and 0
                    // are added in that order. Lines follow the same empty-code rule as 572.
                    for (int i = reply.count - 1; i >= 0; --i) {
                        if (reply.codes[i].length() == 0) {
                            this.chatPanel.chatLog.addItem(reply.codes[i], 0, reply.names[i], 0, reply.levels[i]);
                        } else {
                            this.chatPanel.chatLog.addItem(reply.codes[i], 0, new StringBuffer().append(reply.codes[i]).append("Said:").append(reply.names[i]).toString(), 2412, reply.levels[i]);
                        }
                    }

                    this.chatPanel.chatLog.visible = true;
                    this.chatPanel.showingMenu = true;
                    this.chatPanel.pushScreen(this.chatPanel.chatLog);
                }
            } catch (Exception ignored) {
                return true;
            }

            return true;
        // One download step. Row downloadIndex of downloadTasks is handled as follows: column 0 is
        // cleared, then saved together with column 1 and the reply data, and column 2 is set to 1
        // on save.
        case 2306: {
            MapData data;
            if ((data = (MapData) event.data).result == 0) {
                DanceCanvas.resetRecords(DownloadScreen.downloadTasks[this.downloadIndex][0]);
                // The required size is the three array lengths plus 8. A payload of 1000 with 40
                // secondary and 60 primary shorts needs 1108, so freeSpace must exceed 1108.
                // Otherwise the record stays cleared and column 2 is left unchanged.
                if (data.payload.length + data.secondaryShorts.length + data.primaryShorts.length + 8 < DanceCanvas.freeSpace) {
                    DanceCanvas.saveRecord(DownloadScreen.downloadTasks[this.downloadIndex][0], DownloadScreen.downloadTasks[this.downloadIndex][1], data.dataLength, data.primaryShorts, data.secondaryShorts, data.payload);
                    DownloadScreen.downloadTasks[this.downloadIndex][2] = 1;
                }

                // The index advances whether or not the record was saved, so each reply consumes
                // one task.
                ++this.downloadIndex;
                if (this.downloadIndex == DownloadScreen.downloadTasks.length) {
                    this.downloadIndex = 0;
                    this.popScreen();
                    // This repeats the check from reply 631 using the songId, songName and
                    // roomIndex stored there. It decides between the silent-entry dialog and
                    // entering directly through 2064.
                    if (DanceCanvas.indexOfMusic(this.songId) == -1) {
                        OptionList dialog;
                        (dialog = new OptionList(141)).setText(new StringBuffer().append("Bạn đã không tải về các thiết lập phòng âm nhạc“").append(this.songName).append("”，Vì vậy, các trò chơi sẽ chạy im lặng.").toString());
                        dialog.addItem(2063, "Tải nhạc về", this.songName);
                        dialog.addItem(2065, "Silent vào im lặng", this.roomIndex);
                        dialog.addItem(2060, "Trở lại", this.roomIndex);
                        this.pushScreen(dialog);
                    } else {
                        MenuItem item;
                        (item = new MenuItem(2064, null)).lineStart = this.roomIndex;
                        this.postEvent(5, 2064, item);
                    }

                    ProgressBar.getInstance().reset();
                }
            } else {
                // A failed reply pops the top layer, pushes an error dialog that pops with 2060,
                // and resets the bar.
                this.popScreen();
                OptionList dialog;
                (dialog = new OptionList(141)).setText("đọc thất bại, bạn không thể nhập!");
                dialog.startMode(1, 3, 2060);
                this.pushScreen(dialog);
                ProgressBar.getInstance().reset();
            }

            return true;
        }
        default:
            return false;
        }
    }

    /**
     * Draws layers from index 0 upward, so the tab bar is drawn first and dialogs are drawn over
     * it.
     */
    public final void paint(Graphics graphics) {
        if (this.screens.size() > 0) {
            for (int i = 0; i < this.screens.size(); ++i) {
                ((BaseScreen) this.screens.elementAt(i)).paint(graphics);
            }
        }

    }

    /**
     * Adds to the top of the stack, which is the layer that gets input first in handleEvent.
     */
    private void pushScreen(BaseScreen screen) {
        this.screens.addElement(screen);
    }

    /**
     * Releases the top layer before removing it. Returns false and does nothing on an empty stack.
     */
    private boolean popScreen() {
        if (this.screens.size() > 0) {
            BaseScreen top;
            if ((top = (BaseScreen) this.screens.elementAt(this.screens.size() - 1)) != null) {
                top.release();
            }

            this.screens.removeElementAt(this.screens.size() - 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the stack entries without calling release on them, then releases the tab bar and the
     * three panels and nulls every field. onEnter must run again before handleEvent or paint,
     * which both read screens.
     */
    public final void release() {
        if (this.screens != null) {
            this.screens.removeAllElements();
            this.screens = null;
        }

        if (this.tabBar != null) {
            this.tabBar.release();
            this.tabBar = null;
        }

        if (this.roomList != null) {
            this.roomList.release();
            this.roomList = null;
        }

        if (this.chatPanel != null) {
            this.chatPanel.release();
            this.chatPanel = null;
        }

        if (this.playerPanel != null) {
            this.playerPanel.release();
            this.playerPanel = null;
        }

        // Asks the VM to collect the objects just dropped.
        System.gc();
    }
}
