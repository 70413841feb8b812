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

    /** Logged in with the room's song stored (the file the song host serves, kept as the song hall keeps it); then the lobby's "create room" and the room's first-visit tip closed. */
    static RoomScreen enterRoom() throws Exception {
        if (!started) {
            started = true;
            Play.start();
            Play.login("Mai", "123456");
            InputStream in = new URL("http://127.0.0.1:" + Play.http.getPort() + "/songs/1.mid").openStream();
            ByteArrayOutputStream song = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0;) song.write(b);
            DanceCanvas.saveMusic(1, 0, 0, 2, "Vũ điệu mùa hè", song.toByteArray(), false);
        }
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
}
