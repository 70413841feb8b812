package dance;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import midlet.Dance;
import app.clothing.CharacterInfoScreen;
import app.ui.MenuItem;

public class ShopTest {
    static void dump(String what) {
        ClothingShopScreen s = (ClothingShopScreen) DanceCanvas.currentScreen;
        System.out.println("== " + what);
        CharacterInfoScreen c = s.clothesView;
        if (c != null && c.menu != null) for (int i = 0; i < c.menu.size; i++) System.out.println("  row " + c.menu.items[i].message);
    }
    @Test
    public void explore() throws Exception {
        System.setProperty("standin.verbose", "true");
        Play.start();
        Play.login("Mai", "123456");
        Dance.score = 1005; Dance.curGameLevel = 1006; Dance.curGameLives = 1007; Dance.curGameJewels = 1008;
        Play.command(110, new Integer(20));
        ClothingShopScreen shop = Play.awaitTop(ClothingShopScreen.class);
        Thread.sleep(1000);
        Play.key(Canvas.RIGHT);
        Thread.sleep(500);
        Play.key(Canvas.LEFT);
        Thread.sleep(1500);
        dump("profile");
        Play.key(Canvas.RIGHT);
        Thread.sleep(800);
        Play.key(Canvas.DOWN);
        Play.fire();
        Thread.sleep(1500);
        System.out.println("pageCount " + ClothingShopScreen.pageCount + " titles " + java.util.Arrays.toString(ClothingShopScreen.pageTitles));
        Play.fire();
        Thread.sleep(800);
        Play.key(Canvas.DOWN);
        Play.fire(); // try
        Thread.sleep(1500);
        System.out.println("after try stack top " + DanceCanvas.currentScreen);
        Play.fire(); // buy dialog
        Thread.sleep(500);
        Play.fire(); // buy
        Thread.sleep(1500);
        Play.fire(); // close result (2274 points area?)
        Thread.sleep(500);
        Play.key(-7);
        Thread.sleep(500);
        Play.key(Canvas.RIGHT); // wardrobe
        Thread.sleep(1500);
        Play.fire(); // clothes
        Thread.sleep(1500);
        Play.fire(); // row -> options
        Thread.sleep(500);
        Play.fire(); // use
        Thread.sleep(2500);
        System.out.println("worn " + Dance.score + " rms1 " + DanceCanvas.loadRecordHeader(1));
        Play.key(Canvas.LEFT);
        Thread.sleep(2500);
        System.out.println("worn " + Dance.score + " rms1 " + DanceCanvas.loadRecordHeader(1));
    }
}
