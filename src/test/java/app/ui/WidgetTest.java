package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The widgets alone, drawn into an image on MicroEmulator's device (no MIDlet started). */
public class WidgetTest {

    @BeforeClass
    public static void device() {
        Headless.main(new String[] {"--rms", "memory"});
    }

    static Graphics screen() {
        return Image.createImage(176, 208).getGraphics();
    }

    static int[] pixels(Image img) {
        int[] rgb = new int[img.getWidth() * img.getHeight()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return rgb;
    }

    static Image picture(int w, int h) {
        int[] rgb = new int[w * h];
        for (int i = 0; i < rgb.length; i++) rgb[i] = 0xFF000000 | (i * 40 + 20) << 8 | 0xFF - i * 5;
        return Image.createRGBImage(rgb, w, h, false);
    }

    static int field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    /** A character wider than the line gets a line of its own. */
    @Test(timeout = 10000)
    public void wrapKeepsACharacterWiderThanTheLine() {
        assertArrayEquals(new String[] {"a", "b"}, TextWrap.wrapText("ab", 1));
        assertArrayEquals(new String[] {"/"}, TextWrap.wrapText("/", 20));
    }

    /** A row ending in "/" or "/x" and the compact layout paint. */
    @Test
    public void listsPaintSlashRowsAndTheCompactLayout() {
        MenuList list = new MenuList();
        list.setCapacity(4);
        list.addItem(null, 0, "hi/", 1, 0xFFFFFF);
        list.addItem(null, 0, "a/b", 1, 0xFFFFFF);
        list.paint(screen());
        list.compactLayout = true;
        list.paint(screen());
    }

    /** With every item disabled, up and down keep the cursor where it is. */
    @Test(timeout = 10000)
    public void cursorStaysWhenEveryItemIsDisabled() throws Exception {
        OptionList box = new OptionList(120);
        OptionMenu menu = new OptionMenu();
        for (int i = 0; i < 2; i++) {
            box.addItem(i, "x");
            box.disableItem(i);
            menu.addItem(i, "x");
            menu.disableItem(i);
        }
        for (int code = 13; code <= 14; code++) {
            box.handleEvent(new InputEvent(2, code));
            menu.handleEvent(new InputEvent(2, code));
        }
        assertEquals(0, field(box, "selected"));
        assertEquals(0, field(menu, "selected"));
    }

    /** A menu refilled with fewer items after a scrolling fill paints only them. */
    @Test
    public void refilledMenuPaints() {
        OptionMenu menu = new OptionMenu();
        for (int i = 0; i < 8; i++) menu.addItem(i, "x");
        for (int i = 0; i < 7; i++) menu.handleEvent(new InputEvent(2, 14));
        menu.clear();
        menu.addItem(1, "a");
        menu.addItem(2, "b");
        menu.paint(screen());
    }

    /** A clipped draw shows the same region as drawRegion, for each transform. */
    @Test
    public void clippedDrawShowsTheRegionForEachTransform() {
        Image sheet = picture(8, 6);
        for (int t = 0; t < 8; t++) {
            Image want = Image.createImage(20, 20);
            want.getGraphics().drawRegion(sheet, 2, 1, 3, 2, t, 5, 5, 20);
            Image got = Image.createImage(20, 20);
            Painter.drawClippedImage(got.getGraphics(), sheet, 2, 1, 3, 2, 5, 5, 20, t);
            assertArrayEquals("transform " + t, pixels(want), pixels(got));
        }
    }

    /** A new body starts unscrolled, also after a scrolling one. */
    @Test
    public void newBodyStartsUnscrolled() throws Exception {
        String text = "1\n2\n3\n4\n5\n6\n7\n8";
        ChoiceScreen choice = new ChoiceScreen(0);
        OptionList box = new OptionList(120);
        choice.setBody(text);
        box.setText(text);
        for (int i = 0; i < 60; i++) {
            choice.paint(screen());
            box.paint(screen());
        }
        choice.setBody("short");
        box.setText("short");
        assertEquals(0, field(choice, "scrollOffset"));
        assertEquals(0, field(box, "scrollY"));
    }

    /** The panel holds the body lines and the entry box after setHint. */
    @Test
    public void entryPanelHoldsItsBody() {
        DigitEntryScreen entry = new DigitEntryScreen(141);
        entry.setBody("a\nb\nc");
        entry.setHint("000", 3);
        assertEquals((3 + 1) * 26 + 24, entry.height);
    }

    /** The selected row's picture is drawn where the caller puts it. */
    @Test
    public void iconMenuDrawsTheRowPictureAtItsPosition() {
        IconMenu menu = new IconMenu();
        menu.setCapacity(4);
        Image red = Image.createRGBImage(new int[] {0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000}, 2, 2, false);
        Image blue = Image.createRGBImage(new int[] {0xFF0000FF, 0xFF0000FF, 0xFF0000FF, 0xFF0000FF}, 2, 2, false);
        menu.addImageItem(0, "", "a", 1, 0xFFFFFF, red);
        menu.addImageItemWithData(0, "", "b", 1, 0xFFFFFF, blue, null);
        menu.setImagePosition(150, 20);
        int[] at = new int[1];
        for (int row = 0; row < 2; row++) {
            menu.selected = row;
            Image img = Image.createImage(176, 208);
            menu.paint(img.getGraphics());
            img.getRGB(at, 0, 1, 151, 21, 1, 1);
            assertEquals(row == 0 ? 0xFF0000 : 0x0000FF, at[0] & 0xFFFFFF);
        }
    }

    /** The exit animation's end sends the confirming key once. */
    @Test
    public void buttonBarSendsItsKeyOnce() {
        ButtonBar bar = new ButtonBar();
        bar.addButton(7, "a");
        bar.addButton(8, "b");
        for (int i = 0; i < 20; i++) bar.paint(screen());
        bar.handleEvent(new InputEvent(2, 17));
        BaseScreen.events.removeAllElements();
        for (int i = 0; i < 20; i++) bar.paint(screen());
        assertEquals(1, BaseScreen.events.size());
        InputEvent sent = (InputEvent) BaseScreen.events.elementAt(0);
        assertTrue(sent.type == 2 && sent.code == 6);
    }
}
