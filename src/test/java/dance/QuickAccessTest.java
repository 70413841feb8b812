package dance;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import midlet.Dance;

/**
 * Quick access logs the saved account in; the next start goes straight into the main menu, logged in, also when the
 * last session left a reply unread in the socket's buffer (one that came after its reader stopped).
 */
public class QuickAccessTest {

    @Test
    public void quickAccessThenStartStraightIntoTheMainMenu() throws Exception {
        Play.start();
        Play.login("Tuan", "123456");
        DanceCanvas.running = false; // the reader stops, as on the way out
        java.lang.reflect.Field reader = DanceCanvas.class.getDeclaredField("dispatcher");
        reader.setAccessible(true);
        ((PacketDispatcher) reader.get(Play.canvas())).thread.join(60000);
        Play.canvas().send(new app.net.msg.HeartbeatRequest());
        java.lang.reflect.Field buffered = net2.SocketClient.class.getDeclaredField("bufferLength");
        buffered.setAccessible(true);
        Play.await("a reply left unread", () -> buffered.getInt(DanceCanvas.session) > 0);
        Dance.bQuit = true;
        Play.await("exit", () -> Dance.getGameCanvas() == null);
        DanceCanvas.accountType = 0;
        Dance.nickname = null;

        Play.launch();
        Play.loggedIn();
        assertEquals(1, DanceCanvas.accountType);
        assertEquals("Tuan", Dance.nickname);
    }
}
