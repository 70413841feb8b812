package dance;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.ui.PromoScreen;
import midlet.Dance;

/** A soft key on the main menu asks to exit; its OK shows the more-games text, whose OK opens the link and ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitPromptOpensTheLinkAndEnds() throws Exception {
        Play.start();
        Play.login("Mai", "123456");
        Play.key(-7);
        Play.awaitTop(PromoScreen.class);
        Play.key(-7); // 取消
        Play.awaitTop(MainMenu2.class);

        Play.key(-7);
        Play.awaitTop(PromoScreen.class);
        Play.key(-6); // OK: the more-games text
        Play.key(-6); // OK: the link, then the end
        Play.await("the end", () -> Dance.getGameCanvas() == null);
        assertTrue(Dance.bQuit);
    }
}
