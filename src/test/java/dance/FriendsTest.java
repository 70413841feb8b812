package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.clothing.RankListScreen;
import app.ui.BaseScreen;
import app.ui.MenuItem;
import app.ui.MenuList;
import app.ui.OptionList;

/** Rankings, friends, mail and the web forum, as a player runs them from the main menu. */
public class FriendsTest {

    private static boolean started;

    private static void begin() throws Exception {
        if (!started) {
            System.setProperty("standin.verbose", "true");
            Play.start();
            Play.login("Mai", "123456");
            started = true;
        }
    }

    static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The topmost overlay of a scene's own stack. */
    static Object top(Object scene, String stack) throws Exception {
        Vector v = (Vector) field(scene, stack);
        return v.lastElement();
    }

    static String text(OptionList dialog) throws Exception {
        String[][] lines = (String[][]) field(dialog, "lines");
        StringBuffer b = new StringBuffer();
        for (String s : lines[0]) b.append(s);
        return b.toString();
    }

    static String rows(MenuList list) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < list.size; i++) b.append(list.items[i].message).append('|');
        return b.toString();
    }

    /** Fills the MessageForm the program shows and presses its send command. */
    static void send(String... texts) throws Exception {
        Play.await("the message form", () -> Play.shown() instanceof ui.MessageForm);
        javax.microedition.lcdui.Form f = (javax.microedition.lcdui.Form) Play.shown();
        for (int i = 0; i < texts.length; i++) ((javax.microedition.lcdui.TextField) f.get(i)).setString(texts[i]);
        ((ui.MessageForm) f).commandAction((javax.microedition.lcdui.Command) field(f, "sendCommand"), f);
        Thread.sleep(200);
    }

    @Test
    public void rankings() throws Exception {
        begin();
        Play.command(110, new Integer(21));
        FriendScreen scene = Play.awaitTop(FriendScreen.class);
        RankListScreen ranks = scene.friendList;
        Play.key(Canvas.RIGHT);
        Play.await("categories", () -> ranks.menu.size > 0);
        System.out.println("CATS " + rows(ranks.menu));
        Play.fire();
        Play.await("rank table", () -> ranks.rankList.size > 0);
        assertEquals("Tuan", ranks.rankList.items[1].label);
        Play.key(Canvas.DOWN);
        Play.fire(); // Tuan's row: the player menu
        Play.fire(); // add friend
        send("Tuan", "xin chao");
        Play.await("the result", () -> top(scene, "screens") instanceof OptionList);
        System.out.println("DIALOG " + text((OptionList) top(scene, "screens")));
    }

    @Test
    public void hub() throws Exception {
        begin();
        Play.command(110, new Integer(19));
        FriendScreen2 scene = Play.awaitTop(FriendScreen2.class);
        Play.key(Canvas.RIGHT); // friends
        Play.await("friends", () -> scene.chatView.menu.size > 0);
        System.out.println("FRIENDS " + rows(scene.chatView.menu));
        Play.key(Canvas.RIGHT); // mail
        Play.await("mail", () -> scene.friendList.menu.size > 0);
        System.out.println("MAIL " + rows(scene.friendList.menu));
        Play.fire();
        Play.await("mail text", () -> scene.friendList.replyMenu.size > 0);
        System.out.println("TEXT " + rows(scene.friendList.replyMenu));
        Play.key(Canvas.RIGHT); // forum
        MenuList boards = (MenuList) field(field(scene, "searchView"), "rootMenu");
        Play.await("boards", () -> boards.size > 0);
        System.out.println("BOARDS " + rows(boards));
        Play.fire();
        Play.await("topics", () -> ((app.clothing.DanceScreen) field(scene, "searchView")).itemMenu.size > 0);
        System.out.println("TOPICS " + rows(((app.clothing.DanceScreen) field(scene, "searchView")).itemMenu));
    }

    @Test
    public void forum() throws Exception {
        begin();
        Play.command(110, new Integer(19));
        FriendScreen2 scene = Play.awaitTop(FriendScreen2.class);
        app.clothing.DanceScreen forum = (app.clothing.DanceScreen) field(scene, "searchView");
        Play.key(Canvas.LEFT); // mail
        Play.key(Canvas.RIGHT); // forum
        MenuList boards = (MenuList) field(forum, "rootMenu");
        Play.await("boards", () -> boards.size > 0);
        System.out.println("BOARDS " + rows(boards));
        Play.key(Canvas.DOWN);
        Play.fire(); // Giao luu
        Play.await("topics", () -> forum.itemMenu.size > 0);
        System.out.println("TOPICS " + rows(forum.itemMenu));
        Play.key(-6);
        send("Xin chao");
        Thread.sleep(3000);
        System.out.println("TOPICS2 " + rows(forum.itemMenu));
        Play.key(-7);
        Play.key(Canvas.DOWN);
        Play.key(Canvas.DOWN);
        Play.key(Canvas.DOWN);
        Play.fire(); // link
        Play.key(Canvas.UP);
        Play.fire(); // top list
        Thread.sleep(1000);
        System.out.println("TOP " + rows(forum.itemMenu));
        Thread.sleep(20000);
        System.out.println("TOPICS3 " + rows(forum.itemMenu));
    }
}
