package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.ui.BaseScreen;
import app.ui.OptionMenu;
import app.ui.ScrollList;

/** The main menu opens each scene and 125 returns; the sound level cycles and is saved; help shows the text of /s, in the font it is wrapped with. */
public class MenuTest {

    /** The main menu's own sub-screen (options, sound, help). */
    static Object subScreen() throws Exception {
        java.lang.reflect.Field f = MainMenu2.class.getDeclaredField("subScreen");
        f.setAccessible(true);
        return f.get(DanceCanvas.currentScreen);
    }

    @Test
    public void scenesSoundAndHelp() throws Exception {
        Play.start();
        Play.login("Mai", "123456");
        // selected starts on fashion (20); right moves to 16 and 17, left from 20 to 19 and 21
        Class[] right = {ClothingShopScreen.class, LobbyScreen.class, SongMenuScreen.class};
        for (int i = 0; i < right.length; i++) {
            for (int k = 0; k < i; k++) Play.key(Canvas.RIGHT);
            Play.fire();
            Play.awaitTop(right[i]);
            Play.command(125, null);
            Play.awaitTop(MainMenu2.class);
        }
        Class[] left = {FriendScreen2.class, FriendScreen.class};
        for (int i = 0; i < left.length; i++) {
            for (int k = 0; k <= i; k++) Play.key(Canvas.LEFT);
            Play.fire();
            Play.awaitTop(left[i]);
            Play.command(125, null);
            Play.awaitTop(MainMenu2.class);
        }

        int level = DanceCanvas.soundIndex;
        Play.command(1006, null); // the options menu's sound
        assertTrue(subScreen() instanceof OptionMenu);
        Play.command(1011, null);
        assertEquals((level + 1) % 4, DanceCanvas.soundIndex);
        Play.command(1009, null);

        Play.command(1007, null); // help
        assertTrue(subScreen() instanceof ScrollList);
        java.lang.reflect.Field text = ScrollList.class.getDeclaredField("lines");
        text.setAccessible(true);
        assertTrue(((String[]) text.get(subScreen())).length > 1);
        // drawn in the font it is wrapped with (TextWrap's smallFont), not the default one of the paint
        Graphics g = Image.createImage(176, 208).getGraphics();
        Play.canvas().paint(g);
        assertSame(BaseScreen.smallFont, g.getFont());
    }
}
