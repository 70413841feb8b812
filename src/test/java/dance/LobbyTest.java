package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.clothing.CharacterInfoScreen;
import app.clothing.ChatRoomScreen;
import app.clothing.FriendListScreen;
import app.clothing.MainMenuCanvas;
import app.clothing.RoomListScreen;
import app.net.msg.AuthRequest2;
import app.net.msg.HandshakeRequest;
import app.net.msg.LoginRequest2;
import app.res.GameUtil;
import app.ui.ButtonBar;
import app.ui.CarouselView;
import app.ui.MenuItem;
import app.ui.MenuList;
import app.ui.OptionList;
import app.ui.OptionMenu;
import app.ui.ScrollableTable;
import app.ui.TickerBar;
import midlet.Dance;
import protocol.Packet;
import protocol.basic.PositionRequest;
import ui.InputForm;
import ui.MessageForm;

/** The lobby as a player runs it: room list, chat rooms, online players, player actions, GM items, leaving. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LobbyTest {

    static boolean started;
    /** "Tuan", online from a second client, so that lists, lines and actions have someone else to show. */
    static Socket tuan;
    static final Vector<Integer> tuanGot = new Vector<Integer>();

    // ---------------------------------------------------------------- helpers

    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The top layer of a screen's own stack. */
    static Object top(Object screen, String stack) throws Exception {
        return ((Vector) get(screen, stack)).lastElement();
    }

    static LobbyScreen lobby;

    static LobbyScreen lobby() {
        return lobby;
    }

    static Object lobbyTop() throws Exception {
        return top(lobby(), "screens");
    }

    static void send(Socket s, Packet p) throws Exception {
        byte[] b = new byte[4096];
        int n = p.serialize(b);
        byte[] f = new byte[8 + n];
        GameUtil.writeInt(n, f, 4);
        System.arraycopy(b, 0, f, 8, n);
        OutputStream out = s.getOutputStream();
        out.write(f);
        out.flush();
    }

    /** Opens the lobby from the main menu as MainMenu2 does, and waits for the first page of rooms. */
    static ScrollableTable openLobby() throws Exception {
        if (!started) {
            started = true;
            Play.start();
            Play.login("Mai", "123456");
            tuan = new Socket("127.0.0.1", Play.server.getPort());
            final DataInputStream in = new DataInputStream(tuan.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    byte[] head = new byte[8];
                    while (true) {
                        in.readFully(head);
                        byte[] p = new byte[GameUtil.readInt(head, 4)];
                        in.readFully(p);
                        tuanGot.addElement(GameUtil.readInt(p, 12));
                    }
                } catch (Exception e) {
                    // the JVM ends
                }
            });
            reader.setDaemon(true);
            reader.start();
            HandshakeRequest login = new HandshakeRequest();
            login.setAccount("Tuan", "123456");
            send(tuan, login);
        }
        if (!(Play.shown() instanceof DanceCanvas)) ((Dance) MIDletBridge.getCurrentMIDlet()).resumeGame();
        Play.command(125, null);
        Play.awaitTop(MainMenu2.class);
        Play.command(110, new Integer(16));
        lobby = Play.awaitTop(LobbyScreen.class);
        ScrollableTable table = (ScrollableTable) get(get(lobby(), "roomList"), "roomMenu");
        Play.await("the rooms", () -> table.size > 0);
        Object tip = top(get(lobby(), "roomList"), "childScreens");
        if (tip instanceof OptionList) {
            firstTip = text(tip);
            Play.fire();
        }
        return table;
    }

    /** The first visit's tip over the room list (read and closed by openLobby). */
    static String firstTip;

    static String cell(ScrollableTable table, int i) throws Exception {
        return ((String[]) get(table, "cells"))[i];
    }

    /** Fills the shown LCDUI form or text box and presses one of its commands, as the player does. */
    static void form(Class<?> type, String text, String command) throws Exception {
        Play.await(type.getSimpleName(), () -> type.isInstance(Play.shown()));
        Displayable shown = Play.shown();
        if (shown instanceof MessageForm && text != null) MessageForm.messageField.setString(text);
        if (shown instanceof TextBox) ((TextBox) shown).setString(text);
        ((CommandListener) shown).commandAction((Command) get(shown, command), shown);
        Play.settle();
    }

    static String text(Object optionList) throws Exception {
        StringBuffer b = new StringBuffer();
        for (String line : ((String[][]) get(optionList, "lines"))[0]) b.append(line);
        return b.toString();
    }

    /** Picks the entry of the OptionMenu on top of the lobby whose command is id. */
    static void pick(int id) throws Exception {
        OptionMenu menu = (OptionMenu) lobbyTop();
        MenuItem[] items = (MenuItem[]) get(menu, "items");
        int i = 0;
        while (items[i].id != id) i++;
        for (int k = 0; k < i; k++) Play.key(Canvas.DOWN);
        Play.fire();
    }

    /** Enters the room offered by the 631 prompt (its song is not stored: enter silently) and waits for the room screen. */
    static void enterSilently() throws Exception {
        Play.await("the song prompt", () -> lobbyTop() instanceof OptionList);
        Play.key(Canvas.DOWN);
        Play.fire();
        Play.await("the room", () -> lobbyTop() instanceof RoomScreen);
    }

    static ChatRoomScreen chatTab() throws Exception {
        Play.key(Canvas.RIGHT);
        return (ChatRoomScreen) get(lobby(), "chatPanel");
    }

    static boolean logHas(MenuList log, String part) {
        for (int i = 0; i < log.size; i++) {
            if (log.items[i].message != null && log.items[i].message.indexOf(part) >= 0) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- the jobs

    /** Job 1: the first visit's tip, paging, picking a room leads into the room screen, and leaving it reloads the list. */
    @Test
    public void job1RoomListPagesAndEntersThePickedRoom() throws Exception {
        ScrollableTable table = openLobby();
        assertTrue(DanceCanvas.unlockFlags[2]);
        assertEquals(GameUtil.readResourceString("/teach", (byte) 4).replace(" ", ""), firstTip.replace(" ", ""));
        assertEquals("1", cell(table, 0));
        assertEquals("Trang sau", table.items[10].message);
        for (int i = 0; i < 10; i++) Play.key(Canvas.DOWN);
        Play.fire();
        Play.await("page 2", () -> "11".equals(cell(table, 0)));
        Play.fire();
        enterSilently();
        Play.command(2104, null); // what the room's "leave the room" answers post
        Play.await("the lobby", () -> lobbyTop() instanceof CarouselView);
    }

    /** Job 2: the chat tab lists the chat rooms; a public line comes back into the log; leave and enter another room, whose log starts at the top. */
    @Test
    public void job2ChatRoomLinesLeaveAndEnter() throws Exception {
        openLobby();
        ChatRoomScreen chat = chatTab();
        ScrollableTable roomList = (ScrollableTable) get(chat, "roomList");
        Play.await("the chat rooms", () -> roomList.size == 5);
        assertEquals("Phòng 2", cell(roomList, 2));
        assertTrue(top(chat, "screenStack") == chat.chatLog);
        Play.canvas().keyPressed(Canvas.KEY_POUND);
        form(MessageForm.class, "Xin chào", "sendCommand");
        Play.await("the line", () -> logHas(chat.chatLog, "MaiSaid:Xin chào"));
        for (int i = 1; i <= 6; i++) tuanSays("Dòng " + i);
        Play.await("the newest lines in view", () -> logHas(chat.chatLog, "Dòng 6") && chat.chatLog.firstIndex > 0);
        Play.key(-7); // leave the chat room
        assertTrue(top(chat, "screenStack") == roomList);
        Play.key(Canvas.DOWN);
        Play.fire(); // "Phòng 2", with no lines yet
        Play.await("back in a room", () -> top(chat, "screenStack") == chat.chatLog && !(DanceCanvas.currentScreen instanceof OptionList));
        assertEquals(0, chat.chatLog.firstIndex); // its log from the top, where its first line will show
    }

    /** Job 3: the online players tab lists who is online (own name red), and a player is found by name. */
    @Test
    public void job3OnlinePlayersAndFindByName() throws Exception {
        openLobby();
        Play.key(Canvas.LEFT);
        FriendListScreen players = (FriendListScreen) get(lobby(), "playerPanel");
        Play.await("the players", () -> players.listTable.size == 2);
        assertEquals("Mai", players.listTable.items[0].label);
        assertEquals(0xFF0000, players.listTable.items[0].color);
        Play.fire(); // the player menu
        pick(2413);
        form(TextBox.class, "Tuan", "okCommand");
        Play.await("the found player", () -> players.detailTable.size == 1);
        assertEquals("Tuan", players.detailTable.items[0].label);
    }

    /** Tuan enters chat room 1 and says a line, which the server has taken once it answers (566). */
    static void tuanSays(String text) throws Exception {
        PositionRequest enter = new PositionRequest();
        enter.setPosition(1);
        send(tuan, enter);
        LoginRequest2 line = new LoginRequest2();
        line.setLine(text, "Tuan");
        tuanGot.clear();
        send(tuan, line);
        Play.await("Tuan's line taken", () -> tuanGot.contains(566));
    }

    /** Tuan says a line in chat room 1, where Mai is; the cursor goes down to it. */
    static void tuanSays(ChatRoomScreen chat, final String text) throws Exception {
        tuanSays(text);
        Play.await("Tuan's line", () -> logHas(chat.chatLog, "TuanSaid:" + text));
        for (int i = 0; i < 22 && !"Tuan".equals(chat.chatLog.getSelected().label); i++) Play.key(Canvas.DOWN);
    }

    /** Job 4: on another player from a chat line: message, invite, add friend, view, and a rose as a gift. */
    @Test
    public void job4PlayerActions() throws Exception {
        openLobby();
        ChatRoomScreen chat = chatTab();
        tuanSays(chat, "Chào cả nhà");
        // a private message, from the line's player menu
        Play.fire();
        pick(2405);
        tuanGot.clear();
        form(MessageForm.class, "Hẹn gặp", "sendCommand");
        Play.await("the message at Tuan", () -> tuanGot.contains(572));
        // an invitation to dance
        tuanGot.clear();
        Play.fire();
        pick(2410);
        Play.await("the invitation at Tuan", () -> tuanGot.contains(572));
        // add friend, from the player menu of the line
        Play.fire();
        pick(2404);
        form(MessageForm.class, null, "sendCommand");
        Play.await("added", () -> lobbyTop() instanceof OptionList);
        assertEquals("Thêm bạn bè thành công!", text(lobbyTop()));
        Play.fire();
        // view
        Play.fire();
        pick(2406);
        CharacterInfoScreen view = (CharacterInfoScreen) lobbyTop();
        Play.await("the profile and outfit", () -> CharacterInfoScreen.characterRenderer != null && DanceCanvas.currentScreen == lobby());
        assertEquals("Biệt danh:Tuan", view.menu.items[0].message);
        Play.key(-7);
        // a rose, bought in the shop beforehand
        AuthRequest2 buy = new AuthRequest2();
        buy.setPropId(518);
        Play.canvas().send(buy); // on the same socket as the gift's prop check, so answered before it
        Play.fire();
        pick(195);
        form(InputForm.class, null, "okCommand");
        Play.await("the gift's result", () -> DanceCanvas.currentScreen instanceof OptionList
                && "Xin chúc mừng! Props cài đặt thành công".equals(text(DanceCanvas.currentScreen)));
    }

    /** Job 5: the room list's back key leaves the lobby for the main menu. */
    @Test
    public void job5LeaveTheLobby() throws Exception {
        openLobby();
        Play.key(-7);
        Play.awaitTop(MainMenu2.class);
    }

    // ---------------------------------------------------------------- rules and error paths

    static void digits(String number) throws Exception {
        for (int i = 0; i < number.length(); i++) {
            Play.canvas().keyPressed(Canvas.KEY_NUM0 + number.charAt(i) - '0');
        }
        Play.settle();
    }

    /** A room number is typed 1-based and sent 0-based (the room list then shows the player in room 7); a number with no room is refused. */
    @Test
    public void ruleRoomByNumberIsOneBasedAndAMissingRoomIsRefused() throws Exception {
        openLobby();
        Play.key(-6);
        pick(2057);
        digits("007");
        Play.fire();
        enterSilently();
        ScrollableTable table = openLobby(); // the player stays in the room on the server
        assertEquals("Chờ đợi", cell(table, 6 * 4 + 1));
        assertEquals("Mai", cell(table, 6 * 4 + 3));
        Play.key(-6);
        pick(2057);
        digits("099");
        Play.fire();
        RoomListScreen rooms = (RoomListScreen) get(lobby(), "roomList");
        Play.await("the refusal", () -> top(rooms, "childScreens") instanceof OptionList);
        assertEquals("Bước vào phòng không!", text(top(rooms, "childScreens")));
    }

    /** Quick match (533/534) and create (591/592) each go on to enter the room they are given. */
    @Test
    public void ruleQuickMatchAndCreateLeadIntoARoom() throws Exception {
        openLobby();
        Play.key(-6);
        pick(2056);
        enterSilently();
        Play.command(2104, null);
        Play.await("the lobby", () -> lobbyTop() instanceof CarouselView);
        Play.key(-6);
        pick(2058);
        enterSilently();
    }

    /** A game room in between keeps the chat room: back on the chat tab, the other's new lines still come in. */
    @Test
    public void ruleAGameRoomKeepsTheChatRoom() throws Exception {
        openLobby();
        ChatRoomScreen chat = chatTab(); // in Phòng 1
        Play.await("in the chat room", () -> top(chat, "screenStack") == chat.chatLog);
        Play.key(Canvas.LEFT);
        Play.key(-6);
        pick(2058); // create a game room
        enterSilently();
        Play.command(2104, null);
        Play.await("the lobby", () -> lobbyTop() instanceof CarouselView);
        Play.key(Canvas.RIGHT);
        tuanSays(chat, "Còn ở đây không?");
    }

    /** Public lines: one per five seconds; a second one within them gets only the local notice. */
    @Test
    public void ruleChatAllowsOneLineInFiveSeconds() throws Exception {
        openLobby();
        ChatRoomScreen chat = chatTab();
        Play.canvas().keyPressed(Canvas.KEY_POUND);
        form(MessageForm.class, "một", "sendCommand");
        Play.await("the line", () -> logHas(chat.chatLog, "MaiSaid:một"));
        Play.canvas().keyPressed(Canvas.KEY_POUND);
        form(MessageForm.class, "hai", "sendCommand");
        Play.await("the notice", () -> logHas(chat.chatLog, "5 giây"));
        Thread.sleep(500);
        assertFalse(logHas(chat.chatLog, "MaiSaid:hai"));
    }

    /** The emote grid: "Expression" opens it, the keys move in it, FIRE appends the code and reopens the line's form. */
    @Test
    public void ruleEmoteGridAppendsTheChosenCode() throws Exception {
        openLobby();
        ChatRoomScreen chat = chatTab();
        Play.canvas().keyPressed(Canvas.KEY_POUND);
        form(MessageForm.class, "Hi", "expressionCommand");
        assertTrue(ChatRoomScreen.gridVisible);
        Play.key(Canvas.RIGHT);
        Play.key(Canvas.DOWN);
        Play.fire();
        Play.await("the form again", () -> Play.shown() instanceof MessageForm);
        assertEquals("Hi/bs", MessageForm.messageField.getString());
        assertTrue(get(lobby(), "chatPanel") == chat); // the keys moved the cursor, not the tabs
        ((Dance) MIDletBridge.getCurrentMIDlet()).resumeGame();
    }

    /** The lines a chat room keeps (1302) arrive while the room list tab is shown: sender first, then the text. */
    @Test
    public void ruleKeptLinesShowTheSenderBeforeTheText() throws Exception {
        openLobby();
        tuanSays("Ai nhảy không?");
        openLobby();
        ChatRoomScreen chat = (ChatRoomScreen) get(lobby(), "chatPanel");
        Play.await("the kept line", () -> logHas(chat.chatLog, "TuanSaid:Ai nhảy không?"));
    }

    /** The lobby's online players, then the player menu's "find player" with that name. */
    static FriendListScreen findPlayer(String name) throws Exception {
        openLobby();
        Play.key(Canvas.LEFT);
        FriendListScreen players = (FriendListScreen) get(lobby(), "playerPanel");
        Play.await("the players", () -> players.listTable.size > 0);
        Play.fire();
        pick(2413);
        form(TextBox.class, name, "okCommand");
        return players;
    }

    /** Find by name: a name nobody has gets the failure dialog. */
    @Test
    public void ruleFindingAnUnknownNameFails() throws Exception {
        FriendListScreen players = findPlayer("Nobody");
        Play.await("the dialog", () -> lobbyTop() instanceof OptionList);
        assertEquals("Tìm kiếm người sử dụng không thành công!", text(lobbyTop()));
    }

    /** The players tab's left key opens the friends list; a friend's row opens the player menu for that friend. */
    @Test
    public void ruleFriendsListOpensThePlayerMenu() throws Exception {
        openLobby();
        Play.key(Canvas.LEFT);
        Play.key(-6);
        MainMenuCanvas friends = (MainMenuCanvas) lobbyTop();
        Play.await("the friends", () -> friends.menu.size > 0);
        assertEquals("Tuan", friends.menu.items[0].label);
        Play.fire();
        OptionMenu menu = (OptionMenu) lobbyTop();
        assertEquals("Tuan", ((MenuItem[]) get(menu, "items"))[0].label);
    }

    /** The colours the canvas paints over the top 26 px, where the world notices' marquee runs. */
    static Set<Integer> topColours() {
        Image screen = Image.createImage(176, 208);
        Play.canvas().paint(screen.getGraphics());
        int[] rgb = new int[176 * 26];
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 26);
        Set<Integer> colours = new HashSet<Integer>();
        for (int c : rgb) colours.add(c & 0xFFFFFF);
        return colours;
    }

    /**
     * The GM entries show for a GM account (Mai on the stand-in: the login reply's value); ban (789/790) and broadcast
     * (793/794): the notice runs over every screen in its own colour on the marquee's panel, which goes with it.
     */
    @Test
    public void ruleGmBanAndBroadcast() throws Exception {
        openLobby();
        Play.key(Canvas.LEFT);
        Play.key(-6);
        MainMenuCanvas friends = (MainMenuCanvas) lobbyTop();
        Play.await("the friends", () -> friends.menu.size > 0);
        Play.fire();
        assertEquals(10, ((OptionMenu) lobbyTop()).count);
        pick(2417);
        Play.key(Canvas.UP);
        Play.fire(); // "Có" (the dialog starts on "Không")
        Play.await("the ban's result", () -> lobbyTop() instanceof OptionList && text(lobbyTop()).startsWith("Phải"));
        assertEquals("PhảiTuanCấm để đăng bài!", text(lobbyTop()));
        Play.fire();
        Play.fire();
        pick(2418);
        TickerBar.visible = true; // the panel, as before a game room hides it
        form(TextBox.class, "Chao moi nguoi", "okCommand");
        Play.await("the notice in red on the panel", () -> topColours().containsAll(Arrays.asList(0xFF0000, PANEL)));
        Play.await("the panel gone with the notice", () -> !topColours().contains(PANEL));
    }

    /** The marquee panel's body colour (TickerBar). */
    static final int PANEL = 0x4466BB;

    /** The found player's own left key invites that player, and the lobby stays as it was. */
    @Test
    public void ruleInvitingTheFoundPlayerKeepsTheLobby() throws Exception {
        FriendListScreen players = findPlayer("Tuan");
        Play.await("the found player", () -> players.detailTable.size == 1);
        tuanGot.clear();
        Play.key(-6);
        Play.await("the invitation at Tuan", () -> tuanGot.contains(572));
        assertTrue(lobbyTop() instanceof CarouselView);
    }

    /** A gift needs the prop: without it the wait box gives way to a notice and no input is asked. */
    @Test
    public void ruleAGiftNeedsTheProp() throws Exception {
        openLobby();
        Play.key(Canvas.LEFT);
        FriendListScreen players = (FriendListScreen) get(lobby(), "playerPanel");
        Play.await("the players", () -> players.listTable.size == 2);
        Play.key(Canvas.DOWN);
        Play.fire();
        pick(197); // the trumpet, never bought
        Play.await("the notice", () -> DanceCanvas.currentScreen instanceof OptionList
                && "Bạn không có đạo cụ này!".equals(text(DanceCanvas.currentScreen)));
        assertTrue(Play.shown() instanceof DanceCanvas);
    }

    /** The chat options bar acts once for a pick: "message" on a line opens the form to its sender, and the chat log stays. */
    @Test
    public void ruleChatOptionsActOnce() throws Exception {
        openLobby();
        ChatRoomScreen chat = chatTab();
        tuanSays(chat, "Có ai không?");
        Play.key(-6);
        Play.await("the options", () -> top(chat, "screenStack") instanceof ButtonBar);
        Object bar = top(chat, "screenStack");
        Play.await("the buttons in place", () -> !((Boolean) get(bar, "entering")).booleanValue());
        Play.key(Canvas.DOWN); // from the first button round to the last: "Gửi tin nhắn"
        Play.fire();
        Play.await("the message form", () -> Play.shown() instanceof MessageForm);
        Thread.sleep(500);
        assertEquals("Tuan", ((TextField) get(Play.shown(), "recipientField")).getString());
        assertTrue(top(chat, "screenStack") == chat.chatLog);
        form(MessageForm.class, null, "backCommand");
    }
}
