package dance;

import org.junit.Test;

public class RoomGameTest {
    @Test
    public void explore() throws Exception {
        System.setProperty("standin.verbose", "true");
        Play.start();
        Play.login("Mai", "123456");
        DanceCanvas.saveMusic(1, 0, 0, 2, "Vu dieu mua he", new byte[]{77,84,104,100}, false);
        Play.command(110, new Integer(16));
        Play.awaitTop(LobbyScreen.class);
        Thread.sleep(2000);
        Play.command(2053, null);
        Play.command(2058, null);
        Thread.sleep(4000);
        System.out.println("TOP " + DanceCanvas.currentScreen);
        Thread.sleep(3000);
    }
}
