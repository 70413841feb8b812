package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import app.net.msg.CoinBalance;
import app.net.msg.KeepAliveRequest;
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

    @Test
    public void requestOutReplyInAsEvent() throws Exception {
        Play.start();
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
}
