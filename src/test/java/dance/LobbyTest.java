package dance;

import org.junit.Test;

public class LobbyTest {
    @Test
    public void explore() throws Exception {
        System.setProperty("standin.verbose", "true");
        Play.start();
        Play.login("Mai", "123456");
        Play.command(110, new Integer(16));
        Play.awaitTop(LobbyScreen.class);
        Thread.sleep(3000);
        System.out.println("TOP " + DanceCanvas.currentScreen);
    }
}
