package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import app.net.msg.CoinBalance;
import app.net.msg.KeepAliveRequest;
import app.res.GameUtil;
import app.ui.BaseScreen;
import app.ui.InputEvent;
import net2.SocketClient;

/** A request sent through the canvas reaches the stand-in server, and its reply comes back to the screen as a type-6 event. */
public class NetworkTest {

    /** A screen on top of the stack that keeps the replies it is offered. */
    static final class Listener extends BaseScreen {
        final Vector replies = new Vector();

        public boolean handleEvent(InputEvent event) {
            if (event.type != 6) return false;
            replies.addElement(event);
            return true;
        }

        public void paint(Graphics g) {
        }

        public void release() {
        }
    }

    private static boolean started;

    private static void begin() throws Exception {
        if (!started) {
            Play.start();
            started = true;
        }
    }

    @Test
    public void requestOutReplyInAsEvent() throws Exception {
        begin();
        Listener screen = new Listener();
        DanceCanvas.pushScreen(screen);
        Play.canvas().startSession(new KeepAliveRequest());
        Play.await("the reply", () -> !screen.replies.isEmpty());
        InputEvent reply = (InputEvent) screen.replies.elementAt(0);
        assertEquals(596, reply.code);
        assertTrue(reply.data instanceof CoinBalance);
        assertTrue(SocketClient.online);

        // a text request over HTTP (type 6) comes back the same way
        midlet.Dance.queryParam = "a b";
        new net2.HttpRequest(6, "dance.example", "/javadance/dpjavabbs.jsp?").run();
        Play.await("the text", () -> screen.replies.size() > 1);
        assertEquals(200014, ((InputEvent) screen.replies.lastElement()).code);
    }

    /** A frame that comes a byte at a time is read whole; a server that closes the socket shows the broken connection. */
    @Test
    public void frameInPiecesThenTheServerCloses() throws Exception {
        begin();
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final SocketClient client = new SocketClient();
        client.setHost("127.0.0.1:" + server.getLocalPort());
        client.start();
        Socket s = server.accept();
        s.setTcpNoDelay(true);
        byte[] frame = new byte[28];
        GameUtil.writeInt(20, frame, 4);
        GameUtil.writeInt(3, frame, 8);
        GameUtil.writeInt(547, frame, 20);
        GameUtil.writeInt(7, frame, 24);
        for (int i = 0; i < frame.length; i++) {
            s.getOutputStream().write(frame[i]);
            Thread.sleep(20); // each byte a segment of its own
        }
        final java.lang.reflect.Field buffered = SocketClient.class.getDeclaredField("bufferLength");
        buffered.setAccessible(true);
        Play.await("the whole frame", () -> buffered.getInt(client) == 28);
        byte[] packet = client.readPacket();
        assertEquals(547, GameUtil.readInt(packet, 12));
        assertEquals(7, GameUtil.readInt(packet, 16));

        s.close();
        server.close();
        Play.await("the broken connection", () -> DanceCanvas.currentScreen instanceof app.ui.OptionList
                && OptionsTest.dialogText().startsWith("Kết nối bị"));
        assertFalse(SocketClient.online);
        Play.fire();
    }
}
