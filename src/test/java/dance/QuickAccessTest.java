package dance;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import midlet.Dance;

/** Quick access logs the saved account in; the next start goes straight into the main menu, logged in. */
public class QuickAccessTest {

    @Test
    public void quickAccessThenStartStraightIntoTheMainMenu() throws Exception {
        Play.start();
        Play.login("Tuan", "123456");
        Dance.bQuit = true;
        Play.await("exit", () -> Dance.getGameCanvas() == null);
        DanceCanvas.accountType = 0;
        Dance.sessiongID = null;

        Play.launch();
        Play.loggedIn();
        assertEquals(1, DanceCanvas.accountType);
        assertEquals("Tuan", Dance.sessiongID);
    }
}
