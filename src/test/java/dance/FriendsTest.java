package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import app.clothing.CharacterInfoScreen;
import app.clothing.DanceScreen;
import app.clothing.RankListScreen;
import app.net.msg.HandshakeRequest;
import app.res.GameUtil;
import app.ui.CarouselView;
import app.ui.MenuList;
import app.ui.OptionList;
import app.ui.OptionMenu;
import ui.MessageForm;

/** Rankings, friends, mail and the web forum, as a player runs them from the main menu (scenes 21 and 19). */
public class FriendsTest {

    private static boolean started;

    private static void begin() throws Exception {
        if (!started) {
            Play.start();
            Play.login("Mai", "123456");
            started = true;
        }
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The topmost layer of a scene's own stack. */
    static Object top(Object scene, String stack) throws Exception {
        return ((Vector) field(scene, stack)).lastElement();
    }

    /** Waits until the top layer of a scene's own stack is of that class. */
    static <T> T awaitIn(Object scene, String stack, Class<T> type) throws Exception {
        Play.await(type.getName(), () -> type.isInstance(top(scene, stack)));
        return type.cast(top(scene, stack));
    }

    static String text(Object dialog) throws Exception {
        StringBuffer b = new StringBuffer();
        for (String s : ((String[][]) field(dialog, "lines"))[0]) b.append(s);
        return b.toString();
    }

    static String rows(MenuList list) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < list.size; i++) b.append(list.items[i].message).append('|');
        return b.toString();
    }

    /** The MessageForm the program shows: its fields (null keeps what it holds), then its send command. */
    static Form send(String... texts) throws Exception {
        Play.await("the message form", () -> Play.shown() instanceof MessageForm);
        Form f = (Form) Play.shown();
        for (int i = 0; i < texts.length; i++) if (texts[i] != null) ((TextField) f.get(i)).setString(texts[i]);
        ((MessageForm) f).commandAction((Command) field(f, "sendCommand"), f);
        Play.settle();
        return f;
    }

    static String field(Form f, int i) {
        return ((TextField) f.get(i)).getString();
    }

    /** Job 20: categories, a category's list, a player's menu: add friend, view. */
    @Test
    public void rankings() throws Exception {
        begin();
        Play.command(110, new Integer(21));
        FriendScreen scene = Play.awaitTop(FriendScreen.class);
        RankListScreen ranks = scene.rankScreen;
        Play.await("categories", () -> ranks.menu.size == 3);
        assertEquals("Cấp độ|Giàu có|K.nghiệm|", rows(ranks.menu));
        Play.fire();
        Play.await("the ranking", () -> ranks.rankList.size >= 2);
        assertEquals("Mai", ranks.rankList.items[0].label); // level 6 before level 3
        assertEquals("Tuan", ranks.rankList.items[1].label);

        Play.key(Canvas.DOWN);
        Play.fire(); // Tuan: the player menu
        awaitIn(scene, "screens", OptionMenu.class);
        Play.fire(); // add friend
        assertEquals("Tuan", field(send(null, "xin chao"), 0));
        assertEquals("Thêm bạn bè thành công!", text(awaitIn(scene, "screens", OptionList.class)));
        Play.fire(); // closes it
        awaitIn(scene, "screens", CarouselView.class);

        Play.fire();
        awaitIn(scene, "screens", OptionMenu.class);
        Play.key(Canvas.DOWN);
        Play.key(Canvas.DOWN);
        Play.fire(); // view
        CharacterInfoScreen profile = awaitIn(scene, "screens", CharacterInfoScreen.class);
        Play.await("the profile", () -> profile.menu.size > 0);
        assertEquals("Biệt danh:Tuan", profile.menu.items[0].message);
    }

    /** Job 22: the inbox, read, reply, write, delete the selected mail. */
    @Test
    public void mail() throws Exception {
        begin();
        Play.command(110, new Integer(19));
        FriendScreen2 scene = Play.awaitTop(FriendScreen2.class);
        MenuList inbox = scene.messageView.menu;
        Play.key(Canvas.LEFT); // mail
        Play.await("the inbox", () -> inbox.size > 0);
        assertEquals("1. Tuan(Không đọc)|", rows(inbox));

        Play.fire(); // read
        MenuList letter = scene.messageView.replyMenu;
        Play.await("the mail", () -> letter.size == 3);
        assertEquals("Tên người gửi:Tuan", letter.items[1].message);
        assertEquals("Chào Mai!", letter.items[2].message);
        Play.key(-6); // reply
        assertEquals("Tuan", field(send("Cảm ơn"), 1));
        Play.key(-7); // back to the inbox, reloaded
        Play.await("read", () -> "1. Tuan(Đã đọc)|".equals(rows(inbox)));

        Play.key(-6); // options
        awaitIn(scene, "screenStack", OptionMenu.class);
        Play.key(Canvas.DOWN);
        Play.fire(); // write
        send("Ghi nhớ", "Mai");
        Play.key(Canvas.DOWN);
        Play.fire(); // refresh
        Play.await("the new mail", () -> "1. Mai(Không đọc)|2. Tuan(Đã đọc)|".equals(rows(inbox)));
        Play.key(-6);
        awaitIn(scene, "screenStack", OptionMenu.class);
        Play.fire(); // delete the selected one
        Play.await("deleted", () -> "1. Tuan(Đã đọc)|".equals(rows(inbox)));
    }

    /** Job 23: boards, a topic list, post (shown by the auto refresh), a link row, the top list. */
    @Test
    public void forum() throws Exception {
        begin();
        final Vector<String> requests = new Vector<String>();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.add(text);
            }
        });
        DanceScreen forum = openForum();
        MenuList boards = (MenuList) field(forum, "rootMenu");
        assertEquals("Thông báo|Giao lưu|Góc nhảy|Chuyên mục khác|Trang chủ|", rows(boards));

        Play.fire(); // Thông báo
        Play.await("the topics", () -> forum.itemMenu.size > 0);
        assertTrue(rows(forum.itemMenu).startsWith("Hệ thốngSaid:"));
        Play.key(-6); // post
        assertEquals("Tất cả mọi người", field(send("Xin chao"), 1));
        Play.await("the auto refresh", () -> rows(forum.itemMenu).startsWith("MaiSaid:Xin chao|"));

        Play.key(-7); // the boards
        for (int i = 0; i < 4; i++) Play.key(Canvas.DOWN);
        Play.fire(); // the link row
        Play.await("the platform request", () -> requests.toString().indexOf("http://dance.example/javadance/index.jsp") >= 0);

        Play.key(Canvas.UP);
        Play.fire(); // the top list
        Play.await("the top list", () -> "Bài hát|Trang phục|".equals(rows(forum.itemMenu)));
    }

    /** The friends hub's forum tab, once its five boards are listed. */
    static DanceScreen openForum() throws Exception {
        Play.command(110, new Integer(19));
        FriendScreen2 scene = Play.awaitTop(FriendScreen2.class);
        DanceScreen forum = (DanceScreen) field(scene, "searchView");
        MenuList boards = (MenuList) field(forum, "rootMenu");
        Play.await("the boards", () -> boards.size == 5);
        return forum;
    }

    /** The forum's page rows: page 1 of 2 offers the next page (not the previous one), and that row opens page 2. */
    @Test
    public void forumPages() throws Exception {
        begin();
        Play.command(110, new Integer(19));
        FriendScreen2 scene = Play.awaitTop(FriendScreen2.class);
        DanceScreen forum = (DanceScreen) field(scene, "searchView");
        MenuList boards = (MenuList) field(forum, "rootMenu");
        Play.await("the boards", () -> boards.size > 0);
        Play.key(Canvas.DOWN);
        Play.fire(); // Giao lưu: 9 posts, 8 a page
        Play.await("page 1", () -> rows(forum.itemMenu).endsWith("TuanSaid:Bài 2|Trang sau|"));
        assertTrue(rows(forum.itemMenu).indexOf("Trước đó") < 0);
        for (int i = 0; i < 8; i++) Play.key(Canvas.DOWN);
        Play.fire();
        Play.await("page 2", () -> rows(forum.itemMenu).startsWith("TuanSaid:Bài 1|Trước đó|"));
    }

    /** The web host answers the request that `step` sends with this status and body, in the stand-in's place; then the stand-in is back. */
    static void webHostAnswers(String status, String body, java.util.concurrent.Callable<Object> step) throws Exception {
        int port = Play.http.getPort();
        Play.http.stop();
        java.net.ServerSocket host = new java.net.ServerSocket();
        host.setReuseAddress(true);
        host.setSoTimeout(60000);
        for (long end = System.currentTimeMillis() + 10000; !host.isBound(); Thread.sleep(50)) {
            try {
                host.bind(new java.net.InetSocketAddress("127.0.0.1", port)); // once the stand-in's accept has let go
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        try {
            step.call();
            Socket s = host.accept();
            java.io.InputStream in = s.getInputStream();
            for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0;) last = last << 8 | c; // the request's head
            byte[] b = body.getBytes("UTF-8");
            s.getOutputStream().write(("HTTP/1.0 " + status + "\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes("UTF-8"));
            s.getOutputStream().write(b);
            s.close();
        } finally {
            host.close();
            Play.http = new standin.HttpStandIn(port);
            Play.http.start();
        }
    }

    /** The forum's first page fails at the web host: the next visit to the forum asks for it again. */
    @Test
    public void forumAfterAFailedFirstPage() throws Exception {
        begin();
        webHostAnswers("500 Internal Server Error", "", () -> {
            Play.command(110, new Integer(19));
            return null;
        });
        FriendScreen2 scene = Play.awaitTop(FriendScreen2.class);
        MenuList boards = (MenuList) field(field(scene, "searchView"), "rootMenu");
        Play.key(Canvas.LEFT); // mail
        Play.key(Canvas.RIGHT); // the forum again
        Play.await("the boards", () -> boards.size == 5);
    }

    /** A next page of the top list that the web host reports empty: the bar stops, and paging goes on from the page shown. */
    @Test
    public void forumEmptyPage() throws Exception {
        begin();
        DanceScreen forum = openForum();
        for (int i = 0; i < 3; i++) Play.key(Canvas.DOWN);
        Play.fire(); // the top list
        Play.await("the top list", () -> "Bài hát|Trang phục|".equals(rows(forum.itemMenu)));
        webHostAnswers("200 OK", "<page>2</page><allpage>2</allpage><num>0</num>", () -> {
            Play.command(2236, null); // its next page
            return null;
        });
        Play.await("page 1 to page from", () -> ((Integer) field(forum, "currentPage")).intValue() == 1);
        assertEquals(Boolean.TRUE, field(app.ui.ProgressBar.getInstance(), "idle"));
        assertEquals("Bài hát|Trang phục|", rows(forum.itemMenu));
    }

    /** A mail is refused: an empty one by the form, one to a nickname nobody has by the server (its own message). */
    @Test
    public void mailRefused() throws Exception {
        begin();
        Play.command(110, new Integer(19));
        FriendScreen2 scene = Play.awaitTop(FriendScreen2.class);
        Play.key(Canvas.LEFT); // mail
        Play.key(-6); // options
        awaitIn(scene, "screenStack", OptionMenu.class);
        Play.key(Canvas.DOWN);
        Play.fire(); // write
        send("", "Nobody");
        Alert alert = (Alert) Play.shown();
        assertEquals("Không thể gửi một tin nhắn trống!", alert.getString());
        Field dismiss = Alert.class.getDeclaredField("defaultListener");
        dismiss.setAccessible(true);
        ((CommandListener) dismiss.get(null)).commandAction(Alert.DISMISS_COMMAND, alert); // its Done
        send("hello");
        assertEquals("Người sử dụng này không tồn tại, gửi tin nhắn không thành công!", text(awaitIn(scene, "screenStack", OptionList.class)));
    }

    /** The hub let go before it was entered, or a second time, stays let go. */
    @Test
    public void hubReleasedTwice() throws Exception {
        begin();
        FriendScreen2 hub = new FriendScreen2((midlet.Dance) org.microemu.MIDletBridge.getCurrentMIDlet());
        hub.release();
        hub.onEnter();
        hub.release();
        hub.release();
    }

    /** Job 21: invite a friend from the room (its invite opens the friend list), then the friend list: message, remove. */
    @Test
    public void friends() throws Exception {
        begin();
        Socket tuan = online("Tuan");
        try {
            Play.command(110, new Integer(16));
            LobbyScreen lobby = Play.awaitTop(LobbyScreen.class);
            Play.command(2053, null);
            Play.command(2058, null); // create a room
            awaitIn(lobby, "screens", OptionList.class); // the room's song is missing
            Play.key(Canvas.DOWN);
            Play.fire(); // enter without the song
            RoomScreen room = awaitIn(lobby, "screens", RoomScreen.class);
            Play.fire(); // closes the first visit's tip
            Object panel = awaitIn(room, "screenStack", CarouselView.class);
            Play.command(2163, null); // invite
            awaitIn(room, "screenStack", OptionMenu.class);
            Play.fire(); // a friend
            FriendScreen2 list = awaitIn(room, "screenStack", FriendScreen2.class);
            Play.await("the friend list", () -> list.friendView.menu.size > 0);
            assertEquals("1. Tuan on|", rows(list.friendView.menu));
            Play.fire();
            assertTrue(heard(tuan).startsWith("Mai mời bạn vào phòng ")); // Tuan's phone shows the invitation

            Play.command(110, new Integer(19));
            FriendScreen2 scene = Play.awaitTop(FriendScreen2.class);
            Play.key(Canvas.RIGHT); // friends
            Play.await("the friend list", () -> scene.friendView.menu.size > 0);
            Play.key(-6); // options
            awaitIn(scene, "screenStack", OptionMenu.class);
            Play.key(Canvas.DOWN);
            Play.fire(); // message
            assertEquals("Tuan", field(send("hello"), 1));
            assertEquals("hello", heard(tuan)); // and the message

            Play.key(-6);
            awaitIn(scene, "screenStack", OptionMenu.class);
            Play.fire(); // remove
            Play.await("the list reloaded", () -> scene.friendView.menu.size == 0);
        } finally {
            tuan.close();
        }
    }

    /** That player logged in on a phone of his own. */
    static Socket online(String nick) throws Exception {
        Socket s = new Socket("127.0.0.1", Play.server.getPort());
        s.setSoTimeout(20000);
        HandshakeRequest login = new HandshakeRequest();
        login.setAccount(nick, "123456");
        byte[] b = new byte[4096];
        int n = login.serialize(b);
        byte[] head = new byte[8];
        GameUtil.writeInt(n, head, 4);
        s.getOutputStream().write(head);
        s.getOutputStream().write(b, 0, n);
        frame(s); // the reply
        return s;
    }

    static byte[] frame(Socket s) throws Exception {
        java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
        byte[] head = new byte[8];
        in.readFully(head);
        byte[] p = new byte[GameUtil.readInt(head, 4)];
        in.readFully(p);
        return p;
    }

    /** The next line (572) that player's phone shows. */
    static String heard(Socket s) throws Exception {
        byte[] p;
        do {
            p = frame(s);
        } while (GameUtil.readInt(p, 12) != 572);
        return GameUtil.bytesToString(p, 16, 128);
    }
}
