package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import midlet.Dance;

/** The start as a player runs it: splash, sound on, intro, pre-login menu, exit; a second start reads the settings back. */
public class StartTest {

    static Displayable shown() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static void await(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Starts the MIDlet and goes through the splash with the given soft key, up to the pre-login menu. */
    static void startToMenu(int softKey) throws Exception {
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "midlet.Dance"});
        await("splash", () -> MIDletBridge.getCurrentMIDlet() != null && shown() instanceof SplashCanvas);
        SplashCanvas splash = (SplashCanvas) shown();
        Thread.sleep(1000);
        splash.keyPressed(softKey);
        long end = System.currentTimeMillis() + 20000;
        while (!(shown() instanceof DanceCanvas) && System.currentTimeMillis() < end) {
            splash.keyPressed(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == splash ? 53 : 0);
            Thread.sleep(300);
        }
        await("pre-login menu", () -> shown() instanceof DanceCanvas && DanceCanvas.currentScreen instanceof MainMenu);
    }

    @Test
    public void soundOnIntroMenuExitAndSettingsKept() throws Exception {
        // the record store lives in files under a home of this test's own
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("dance").toString());
        startToMenu(-6);
        assertEquals(3, DanceCanvas.soundIndex);
        DanceCanvas canvas = (DanceCanvas) shown();
        Thread.sleep(1500); // the menu's opening animation
        canvas.keyPressed(canvas.getKeyCode(javax.microedition.lcdui.Canvas.UP)); // wraps to the last entry: exit
        canvas.keyPressed(canvas.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        await("exit", () -> Dance.getGameCanvas() == null);
        assertTrue(Dance.bQuit);

        assertNull(DanceCanvas.currentScreen);

        // the second start: the canvas reads the saved sound level back before the splash asks again
        DanceCanvas.soundIndex = 0;
        Dance.bQuit = false;
        Dance.bFirstRun = false;
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "midlet.Dance"});
        await("second splash", () -> Dance.getGameCanvas() != null && shown() instanceof SplashCanvas);
        assertEquals(3, DanceCanvas.soundIndex);
    }
}
