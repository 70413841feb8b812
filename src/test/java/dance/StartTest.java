package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import midlet.Dance;

/** The start as a player runs it: splash, sound on, intro, pre-login menu, exit; a second start reads the settings back. */
public class StartTest {

    /** Starts the MIDlet and goes through the splash with the given soft key, up to the pre-login menu. */
    static void startToMenu(int softKey) throws Exception {
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "midlet.Dance"});
        Play.await("splash", () -> MIDletBridge.getCurrentMIDlet() != null && Play.shown() instanceof SplashCanvas);
        Play.passSplash(softKey);
        Play.menuReady();
    }

    @Test
    public void soundOnIntroMenuExitAndSettingsKept() throws Exception {
        // the record store lives in files under a home of this test's own
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("dance").toString());
        startToMenu(-6);
        assertEquals(3, DanceCanvas.soundIndex);
        DanceCanvas canvas = (DanceCanvas) Play.shown();
        canvas.keyPressed(canvas.getKeyCode(javax.microedition.lcdui.Canvas.UP)); // wraps to the last entry: exit
        canvas.keyPressed(canvas.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        Play.await("exit", () -> Dance.getGameCanvas() == null);
        assertTrue(Dance.bQuit);

        assertNull(DanceCanvas.currentScreen);

        // the second start: the canvas reads the saved sound level back before the splash asks again
        DanceCanvas.soundIndex = 0;
        Dance.bQuit = false;
        Dance.bFirstRun = false;
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "midlet.Dance"});
        Play.await("second splash", () -> Dance.getGameCanvas() != null && Play.shown() instanceof SplashCanvas);
        assertEquals(3, DanceCanvas.soundIndex);
    }
}
