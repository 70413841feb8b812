package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.clothing.DownloadScreen;
import app.ui.MenuList;
import app.ui.OptionList;
import app.ui.OptionMenu;
import midlet.Dance;
import ui.MessageForm;

/** [room-game]: the room, a song started and played in it, and its result; in this order, one JVM. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomGameTest {

    static boolean started;

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = (o instanceof Class ? (Class) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    static Vector lobbyStack() throws Exception {
        return (Vector) field(DanceCanvas.currentScreen, "screens");
    }

    static Vector roomStack() throws Exception {
        return (Vector) field(RoomScreen.class, "screenStack");
    }

    /** Logged in with the room's song stored (the file the song host serves, kept as the song hall keeps it). */
    static void boot() throws Exception {
        if (!started) {
            started = true;
            Play.start();
            Play.login("Mai", "123456");
            InputStream in = new URL("http://127.0.0.1:" + Play.http.getPort() + "/songs/1.mid").openStream();
            ByteArrayOutputStream song = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0;) song.write(b);
            DanceCanvas.saveMusic(1, 0, 0, 2, "Vũ điệu mùa hè", song.toByteArray(), false);
        }
    }

    /** The lobby's "create room", and the room's first-visit tip closed. */
    static RoomScreen enterRoom() throws Exception {
        boot();
        Play.command(110, new Integer(16));
        Play.awaitTop(LobbyScreen.class);
        Play.command(2053, null); // the room list's options
        Play.command(2058, null); // create a room
        Play.await("the room", () -> lobbyStack().lastElement() instanceof RoomScreen);
        if (roomStack().lastElement() instanceof OptionList) { // the first visit's tip from /teach
            Play.key(Canvas.DOWN);
            Play.fire();
        }
        assertEquals(1, roomStack().size());
        return (RoomScreen) lobbyStack().lastElement();
    }

    /** Job 12: the room's state on the room tab and the stage, an owner setting, room chat, leave. */
    @Test
    public void a_room() throws Exception {
        RoomScreen room = enterRoom();
        assertEquals(1, room.roomInfo.playMode); // the owner
        assertEquals(1, room.roomInfo.playerCount);
        assertEquals(4, room.roomInfo.keyCount);
        assertNotNull(DownloadScreen.leftResources); // own avatar on the stage

        Play.key(Canvas.RIGHT); // the room tab
        Play.fire(); // its first row: keys and mode
        assertTrue(roomStack().lastElement() instanceof OptionMenu);
        Play.fire(); // "8 keys"
        Play.await("8 keys", () -> room.roomInfo.keyCount == 8);
        assertEquals(8, DanceCanvas.keyCount);
        assertEquals(1, roomStack().size());

        Play.canvas().keyPressed(Canvas.KEY_POUND); // room chat
        Play.await("the chat form", () -> Play.shown() instanceof MessageForm);
        ((Dance) MIDletBridge.getCurrentMIDlet()).resumeGame();
        Play.command(100000, new String[] {"Xin chào", "Tất cả mọi người"});
        MenuList chat = ((app.clothing.ReportScreen) field(room, "canvas")).reportMenu;
        Play.await("the chat line", () -> chat.size > 0);
        assertTrue(chat.items[0].message.startsWith("MaiSaid:"));
        assertEquals("Mai", chat.items[0].label); // the sender, for the line's player menu

        Play.key(-7); // back: leaves the room
        Play.await("the lobby", () -> lobbyStack().size() == 1);
        assertNull(DownloadScreen.leftResources);
    }

    static GameScene game;

    static int[] keyForKind = {Canvas.UP, Canvas.LEFT, Canvas.RIGHT, Canvas.DOWN};

    /** Job 13: start in the room; the game gets the room's song, keys and mode and plays the song; a bar keyed and judged; a platform pause waits until the pause menu's resume. */
    @Test
    public void b_startAndPlay() throws Exception {
        Play.command(181, null); // the settings: sound on
        Play.fire();
        assertTrue(DanceCanvas.soundIndex > 0);
        Play.command(1009, null);
        enterRoom();
        Play.key(-6); // "Bắt đầu"
        game = Play.awaitTop(GameScene.class);
        assertEquals(4, DanceCanvas.keyCount);
        assertEquals(0, DanceCanvas.model);
        assertEquals(1, DanceCanvas.musicId);
        assertEquals("Vũ điệu mùa hè", DanceCanvas.musicName);
        assertNotNull(DanceCanvas.musicPlayer);
        Play.await("the music", () -> DanceCanvas.musicPlayer.isPlaying());

        long bar = ((Long) field(game, "startTime")).longValue();
        Play.await("a new bar", () -> ((Long) field(game, "startTime")).longValue() != bar);
        byte[] kinds = (byte[]) field(game, "noteKinds");
        int notes = ((Integer) field(game, "noteCount")).intValue();
        for (int i = 0; i < notes; i++) Play.canvas().keyPressed(Play.canvas().getKeyCode(keyForKind[kinds[i]]));
        long judge = ((Long) field(game, "startTime")).longValue() + ((Integer) field(game, "hitWindow")).intValue();
        while (System.currentTimeMillis() < judge - 40) Thread.sleep(5);
        Play.canvas().keyPressed(Play.canvas().getKeyCode(Canvas.FIRE));
        Play.await("the judged bar", () -> ((int[]) field(game, "scores"))[0] > 0);
        assertEquals(1, ((Integer) field(game, "comboCount")).intValue());

        Thread pause = new Thread(() -> MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp());
        pause.start(); // the platform pauses the MIDlet: the game's menu
        Play.await("the pause menu", () -> field(game, "currentScene") instanceof OptionMenu);
        assertFalse(DanceCanvas.musicPlayer.isPlaying());
        Play.fire(); // "Tiếp tục các trò chơi"
        pause.join(3000);
        assertFalse(pause.isAlive());
        assertNull(field(game, "currentScene"));
        assertTrue(DanceCanvas.musicPlayer.isPlaying());
    }

    /** Job 14: the whole song played to its single-player result, shown over the room, then back to the room. */
    @Test
    public void c_result() throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!(roomStack().lastElement() instanceof OptionList)) {
            assertTrue("the result", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        assertTrue(DanceCanvas.currentScreen instanceof LobbyScreen); // the game is closed
        assertNull(DanceCanvas.musicPlayer);
        String[] lines = ((String[][]) field(roomStack().lastElement(), "lines"))[0];
        assertEquals("Điểm: " + ((int[]) field(game, "scores"))[0], lines[lines.length - 1]);
        Play.key(Canvas.DOWN);
        Play.fire(); // "Trở lại"
        assertEquals(1, roomStack().size());
    }

    /** The other dancer: a second client of the stand-in server, logged in, speaking the frames the canvas's socket speaks. */
    static final class Opponent extends Thread {
        final java.net.Socket socket;
        final Vector replies = new Vector();

        Opponent(String name, String password) throws Exception {
            socket = new java.net.Socket("127.0.0.1", Play.server.getPort());
            setDaemon(true);
            start();
            app.net.msg.HandshakeRequest login = new app.net.msg.HandshakeRequest();
            login.setAccount(name, password);
            send(login);
            await(514);
        }

        void send(protocol.Packet p) throws Exception {
            byte[] b = new byte[4096];
            int n = p.serialize(b);
            byte[] f = new byte[8 + n];
            app.res.GameUtil.writeInt(n, f, 4);
            System.arraycopy(b, 0, f, 8, n);
            socket.getOutputStream().write(f);
        }

        byte[] await(int command) throws Exception {
            long end = System.currentTimeMillis() + 90000;
            while (System.currentTimeMillis() < end) {
                synchronized (replies) {
                    for (int i = 0; i < replies.size(); i++) {
                        byte[] r = (byte[]) replies.elementAt(i);
                        if (app.res.GameUtil.readInt(r, 12) == command) {
                            replies.removeElementAt(i);
                            return r;
                        }
                    }
                }
                Thread.sleep(50);
            }
            throw new AssertionError("no reply " + command);
        }

        public void run() {
            try {
                java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
                byte[] head = new byte[8];
                while (true) {
                    in.readFully(head);
                    byte[] payload = new byte[app.res.GameUtil.readInt(head, 4)];
                    in.readFully(payload);
                    replies.addElement(payload);
                }
            } catch (Exception e) {
                // closed
            }
        }
    }

    /** Job 14, two dancers: the other's bar reports reach the game (1027 -> 1028), both songs end (1030), and the outcome (1031) is shown over the room. */
    @Test
    public void d_battle() throws Exception {
        RoomScreen room = (RoomScreen) lobbyStack().lastElement();
        Opponent tuan = new Opponent("Tuan", "123456");
        tuan.send(new app.net.msg.HeartbeatRequest()); // quick match: the one room with a dancer in it
        app.net.msg.ItemUseRequest3 join = new app.net.msg.ItemUseRequest3();
        join.roomIndex = app.res.GameUtil.readInt(tuan.await(534), 16);
        tuan.send(join);
        Play.await("the other dancer", () -> room.roomInfo.playerCount == 2);
        tuan.send(new app.net.msg.EmptyRequest()); // ready
        Play.await("the other dancer ready", () -> room.roomInfo.canStart);
        Play.key(-6); // "Bắt đầu"
        game = Play.awaitTop(GameScene.class);
        assertTrue(((Boolean) field(game, "multiplayer")).booleanValue());
        tuan.await(1026);

        app.net.message.QuadMessage bar = new app.net.message.QuadMessage();
        bar.setValues(100, 1, 2, 2); // score 100, a cool
        tuan.send(bar);
        Play.await("the other's score", () -> "100".equals(field(game, "opponentScoreText")));
        app.net.message.NotifyMessage over = new app.net.message.NotifyMessage();
        over.setValue(1);
        tuan.send(over);

        long end = System.currentTimeMillis() + 90000;
        while (!(roomStack().lastElement() instanceof OptionList)) {
            assertTrue("the outcome", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        assertTrue(DanceCanvas.currentScreen instanceof LobbyScreen);
        assertEquals("Bạn thua!", ((String[][]) field(roomStack().lastElement(), "lines"))[0][0]); // 0 against 100
        assertEquals(0, app.res.GameUtil.readInt(tuan.await(1031), 16)); // the other won
        tuan.socket.close();
        Play.key(Canvas.DOWN);
        Play.fire(); // "Trở lại"
        assertEquals(1, roomStack().size());
    }

    /** The room's refusals: an invitation to a dancer the server doesn't know fails with the room's notice. */
    @Test
    public void f_inviteRefused() throws Exception {
        Play.command(2163, null); // the room tab's "Mời thi đấu" row
        Play.key(Canvas.DOWN);
        Play.fire(); // "Nhập tên của người được mời"
        Play.await("the name form", () -> Play.shown() instanceof MessageForm);
        ((Dance) MIDletBridge.getCurrentMIDlet()).resumeGame();
        Play.command(100002, new String[] {"Khong ai"});
        Play.await("the notice", () -> roomStack().lastElement() instanceof OptionList);
        assertEquals("Mời bạn bè không thành công!", String.join("", ((String[][]) field(roomStack().lastElement(), "lines"))[0]));
    }

    static void set(Object o, String name, Object value) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static int intField(Object o, String name) throws Exception {
        return ((Integer) field(o, name)).intValue();
    }

    /** The key code of each arrow kind (game.md §3.1): up, left, right, down, then the keypad's 1, 3, 7, 9. */
    static final int[] KIND_KEYS = {13, 15, 16, 14, 2, 4, 8, 10};

    /** A bar of a game: its arrows keyed in order (all, or only `keyed` of them), then the judge key at `offset` ms from the judgement point. */
    static void playBar(GameScene g, int keyed, int offset) throws Exception {
        byte[] kinds = (byte[]) field(g, "noteKinds");
        for (int i = 0; i < keyed; i++) g.handleEvent(new app.ui.InputEvent(2, KIND_KEYS[kinds[i]]));
        set(g, "ready", Boolean.TRUE);
        set(g, "startTime", new Long(100000));
        set(g, "currentTime", new Long(100000 + intField(g, "hitWindow") + offset));
        g.handleEvent(new app.ui.InputEvent(2, 17));
    }

    /** The judging rules: cool / good / bad / miss by the distance from the judgement point, points by the bar's arrows, the combo and its reversed arrow; a wrong arrow and an early judge key. */
    @Test
    public void e_judging() throws Exception {
        boot();
        DanceCanvas.model = 0;
        DanceCanvas.keyCount = 4;
        GameScene g = new GameScene((Dance) MIDletBridge.getCurrentMIDlet(), false, false);
        // offset, grade, score, combo: cool 50, good 20, bad 10 per arrow; the third in a row deals a
        // reversed arrow, and keying it adds 50 per arrow
        int[][] bars = {{-90, 2, 50, 1}, {190, 1, 90, 2}, {-290, 0, 120, 3}, {390, 0, 360, 4}, {450, 3, 360, 0}};
        for (int i = 0; i < bars.length; i++) {
            playBar(g, intField(g, "noteCount"), bars[i][0]);
            assertEquals("grade of bar " + i, bars[i][1], intField(g, "lastResult"));
            assertEquals("score of bar " + i, bars[i][2], ((int[]) field(g, "scores"))[0]);
            assertEquals("combo of bar " + i, bars[i][3], intField(g, "comboCount"));
        }
        assertEquals(1, intField(g, "noteCount")); // a miss in the free mode starts again at one arrow

        byte kind = ((byte[]) field(g, "noteKinds"))[0];
        g.handleEvent(new app.ui.InputEvent(2, KIND_KEYS[(kind + 1) % 4])); // a wrong arrow
        assertEquals(3, ((byte[]) field(g, "noteStages"))[0]);
        assertEquals(0, intField(g, "currentIndex"));

        playBar(g, 0, 0); // the judge key before the arrows
        assertEquals(3, intField(g, "lastResult"));
        assertEquals(360, ((int[]) field(g, "scores"))[0]);
        g.release();
    }

    /** The stage's parts for the other dancer (one slot empty) fetched as the server sends them, and again after the stage was dropped. */
    @Test
    public void g_stageAvatarsFetchedAgainAfterTheyWereDropped() throws Exception {
        boot();
        Play.command(125, null);
        Play.awaitTop(MainMenu2.class);
        Opponent tuan = new Opponent("Tuan", "123456");
        app.net.msg.ChannelListRequest ask = new app.net.msg.ChannelListRequest();
        ask.setChannels(new int[] {0, 12102, 0, 0});
        tuan.send(ask);
        app.net.msg.MapData shirt = new app.net.msg.MapData();
        shirt.parse(tuan.await(2306)); // the reply the stage's own request gets
        tuan.socket.close();

        app.net.msg.PlayerProfile room = new app.net.msg.PlayerProfile();
        room.gems = 1; // own slot 0 on the left, the bundled parts
        room.energy = 2; // the other dancer in slot 1: T-shirt 12102, no trousers
        room.slotValues = new int[] {0, 1};
        room.slotLevels = new int[] {1005, 1001};
        room.slotCounts = new int[] {1006, 12102};
        room.slotStars = new int[] {1007, 0};
        room.slotTypes = new int[] {1008, 1004};
        DownloadScreen stage = new DownloadScreen();
        for (int i = 0; i < 2; i++) {
            stage.applySession(room);
            stage.onDataReceived(shirt);
            assertEquals(16, ShopTest.partImage(DownloadScreen.rightResources, 2).getWidth());
            DownloadScreen.releaseResources(); // as a quit to the main menu does
        }
    }
}
