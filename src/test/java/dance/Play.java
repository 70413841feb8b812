package dance;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.ui.BaseScreen;
import midlet.Dance;
import net2.SocketClient;
import standin.GameServer;
import standin.HttpStandIn;

/**
 * Plays the MIDlet as a player does: the stand-ins on loopback ports, midlet.Dance headless under MicroEmulator with
 * the addresses pointed at them, keys into the canvas. Each test class runs in a JVM of its own (pom.xml).
 */
final class Play {

    static GameServer server;
    static HttpStandIn http;

    private Play() {
    }

    /** Starts the stand-ins and the MIDlet, and goes through the splash (sound off) to the pre-login menu. */
    static void start() throws Exception {
        server = new GameServer(0);
        server.start();
        http = new HttpStandIn(0);
        http.start();
        System.setProperty("dance.server", "127.0.0.1:" + server.getPort());
        System.setProperty("dance.proxy", "http://127.0.0.1:" + http.getPort());
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("dance").toString());
        launch();
    }

    /** A start of the MIDlet, as its host does it; the record store is kept in files between starts. */
    static void launch() throws Exception {
        Dance.bQuit = false;
        Dance.bFirstRun = false;
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "midlet.Dance"});
        await("splash", () -> MIDletBridge.getCurrentMIDlet() != null && shown() instanceof SplashCanvas);
        passSplash(-7);
    }

    /** Answers the splash's sound prompt with that soft key, then skips the intro with a key until the canvas shows. */
    static void passSplash(int softKey) throws Exception {
        final SplashCanvas splash = (SplashCanvas) shown();
        final java.lang.reflect.Field state = SplashCanvas.class.getDeclaredField("state");
        state.setAccessible(true);
        await("the sound prompt", () -> state.getInt(splash) == 1);
        splash.keyPressed(softKey);
        await("the canvas", () -> {
            if (shown() == splash) splash.keyPressed(53);
            return shown() instanceof DanceCanvas;
        });
    }

    static Displayable shown() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static DanceCanvas canvas() {
        return Dance.getGameCanvas();
    }

    /**
     * Waits for what the player waits for: a state that still holds once the frame in progress has ended (not one between
     * two steps of a handler); a state that the frame thread is still building counts as not there yet.
     */
    static void await(String what, final Callable<Boolean> done) throws Exception {
        waitFor(what, () -> {
            if (!done.call()) return false;
            settle();
            return done.call();
        });
    }

    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            Exception last = null;
            try {
                if (done.call()) return;
            } catch (Exception e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw (AssertionError) new AssertionError("timed out waiting for " + what + " (shown: " + shown() + ", top: "
                        + DanceCanvas.currentScreen + ")").initCause(last);
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the frame loop has taken the queued events and painted once after them: what a key shows the player. */
    static void settle() throws Exception {
        waitFor("the events taken", () -> BaseScreen.events.isEmpty() || DanceCanvas.paused || canvas() == null);
        final int frame = DanceCanvas.tick;
        waitFor("a frame", () -> DanceCanvas.tick > frame || DanceCanvas.paused || canvas() == null);
    }

    /** Waits until the pre-login menu takes keys (its opening animation has ended). */
    static void menuReady() throws Exception {
        await("pre-login menu", () -> DanceCanvas.currentScreen instanceof MainMenu);
        final java.lang.reflect.Field ready = MainMenu.class.getDeclaredField("ready");
        ready.setAccessible(true);
        await("the menu's opening", () -> ready.getBoolean(DanceCanvas.currentScreen));
    }

    /** Waits until the top of the canvas's stack is of that class. */
    static <T> T awaitTop(final Class<T> type) throws Exception {
        await(type.getName(), () -> type.isInstance(DanceCanvas.currentScreen));
        return type.cast(DanceCanvas.currentScreen);
    }

    /** A key of the phone's keypad: a game action (Canvas.UP ... FIRE) or -6/-7 for the soft keys. */
    static void key(int gameActionOrSoftKey) throws Exception {
        int code = gameActionOrSoftKey < 0 ? gameActionOrSoftKey : canvas().getKeyCode(gameActionOrSoftKey);
        canvas().keyPressed(code);
        settle();
    }

    static void fire() throws Exception {
        key(Canvas.FIRE);
    }

    /** What a screen posts: a command event, as a menu row or a form does. */
    static void command(int code, Object data) throws Exception {
        BaseScreen.postEvent(5, code, data);
        settle();
    }

    /** Fills the LCDUI TextBox or Form that the program shows (its text fields in order) and presses its OK. */
    static void type(String... texts) throws Exception {
        final Displayable form = shown();
        if (form instanceof javax.microedition.lcdui.TextBox) {
            ((javax.microedition.lcdui.TextBox) form).setString(texts[0]);
        } else {
            javax.microedition.lcdui.Form f = (javax.microedition.lcdui.Form) form;
            for (int i = 0, k = 0; i < f.size() && k < texts.length; i++) {
                if (f.get(i) instanceof javax.microedition.lcdui.TextField) {
                    ((javax.microedition.lcdui.TextField) f.get(i)).setString(texts[k++]);
                }
            }
        }
        java.lang.reflect.Field ok = form.getClass().getDeclaredField("okCommand");
        ok.setAccessible(true);
        ((javax.microedition.lcdui.CommandListener) form).commandAction((javax.microedition.lcdui.Command) ok.get(form), form);
        settle();
    }

    /** Logs in with that account through the pre-login menu's quick access and waits for the main menu. */
    static void login(String name, String password) throws Exception {
        menuReady();
        Dance.nickname = name;
        Dance.password = password;
        fire(); // the first entry: quick access
        loggedIn();
    }

    /** The login's wait box has given way to the main menu: the server has answered the login. */
    static void loggedIn() throws Exception {
        await("logged in", () -> DanceCanvas.currentScreen instanceof MainMenu2 && SocketClient.online && !DanceCanvas.offline);
    }
}
