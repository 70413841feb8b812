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
        SplashCanvas splash = (SplashCanvas) shown();
        Thread.sleep(1000);
        splash.keyPressed(-7);
        long end = System.currentTimeMillis() + 20000;
        while (shown() == splash && System.currentTimeMillis() < end) {
            splash.keyPressed(53);
            Thread.sleep(300);
        }
        await("the canvas", () -> shown() instanceof DanceCanvas);
    }

    static Displayable shown() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static DanceCanvas canvas() {
        return Dance.getGameCanvas();
    }

    static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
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
        Thread.sleep(200);
    }

    static void fire() throws Exception {
        key(Canvas.FIRE);
    }

    /** What a screen posts: a command event, as a menu row or a form does. */
    static void command(int code, Object data) throws Exception {
        BaseScreen.postEvent(5, code, data);
        Thread.sleep(200);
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
        Thread.sleep(200);
    }

    /** Logs in with that account through the pre-login menu's quick access and waits for the main menu. */
    static void login(String name, String password) throws Exception {
        await("pre-login menu", () -> DanceCanvas.currentScreen instanceof MainMenu);
        Dance.sessiongID = name;
        Dance.session1 = password;
        Thread.sleep(1500); // the menu's opening animation
        fire(); // the first entry: quick access

        awaitTop(MainMenu2.class);
        await("online", () -> SocketClient.online);
    }
}
