package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.avatar.AvatarRenderer;
import app.clothing.CharacterInfoScreen;
import app.net.msg.CatalogReply;
import app.net.msg.MailList;
import app.ui.BaseScreen;
import app.ui.MenuItem;
import app.ui.MenuList;
import app.ui.OptionList;
import midlet.Dance;
import ui.InputBox;

/** The shop scene as Mai plays it: profile and avatar, clothes (with their details), props, wardrobe, own props. One JVM, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    static boolean started;
    ClothingShopScreen shop;

    @Before
    public void logIn() throws Exception {
        if (started) return;
        Play.start();
        Play.login("Mai", "123456");
        started = true;
    }

    /** Main menu -> scene 20; the tab index counts right from the profile (0 profile, 1 shop, 2 wardrobe). */
    void openShop(int tab) throws Exception {
        Play.command(125, null);
        Play.awaitTop(MainMenu2.class);
        Play.command(110, new Integer(20));
        shop = Play.awaitTop(ClothingShopScreen.class);
        Play.await("the avatar", () -> overlay() != null);
        for (int i = 0; i < tab; i++) Play.key(Canvas.RIGHT);
    }

    static Object field(Object o, Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static AvatarRenderer overlay() throws Exception {
        return (AvatarRenderer) field(null, ClothingShopScreen.class, "overlay");
    }

    static final String[] SLOTS = {"One", "Two", "Three", "Four"};

    static int partId(AvatarRenderer r, int slot) throws Exception {
        return ((Integer) field(r, AvatarRenderer.class, "part" + SLOTS[slot - 1] + "Id")).intValue();
    }

    /** The image the renderer draws for that slot: a downloaded part is 16 px wide, the bundled ones are taller strips. */
    static Image partImage(AvatarRenderer r, int slot) throws Exception {
        Object sprite = field(r, AvatarRenderer.class, "part" + SLOTS[slot - 1] + "Sprite");
        if (sprite == null) return null;
        Object frames = field(sprite, app.avatar.AnimatedSprite.class, "frames");
        return (Image) field(frames, app.avatar.Sprite.class, "image");
    }

    static String rows(MenuList menu) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < menu.size; i++) b.append(menu.items[i].message).append('|');
        return b.toString();
    }

    /** The text of the dialog on top of a screen's own stack. */
    static String dialog(BaseScreen screen, String stackField) throws Exception {
        java.util.Vector v = (java.util.Vector) field(screen, screen.getClass(), stackField);
        Object top = v.isEmpty() ? null : v.lastElement();
        return top instanceof OptionList ? text(top) : String.valueOf(top);
    }

    static String text(Object optionList) throws Exception {
        String[][] lines = (String[][]) field(optionList, OptionList.class, "lines");
        StringBuffer b = new StringBuffer();
        for (int i = 0; lines != null && i < lines[0].length; i++) b.append(lines[0][i]);
        return b.toString();
    }

    /** Back at the wardrobe's list once a result dialog has closed and the list has been asked for again. */
    static void listAgain(clothing.ClothingShopScreen w) throws Exception {
        Play.await("the list again", () -> dialog(w, "screenStack").equals(String.valueOf(w.menu)));
    }

    /** What the InputBox posts on OK, and the return to the canvas. */
    static void ok(String text) throws Exception {
        Play.await("the input box", () -> Play.shown() instanceof InputBox);
        InputBox box = (InputBox) Play.shown();
        BaseScreen.postEvent(5, box.requestCode, text);
        ((Dance) MIDletBridge.getCurrentMIDlet()).resumeGame();
        Play.settle();
    }

    @Test
    public void f_ownProfileWithTheWornAvatarAndAnotherPlayersDownloadedParts() throws Exception {
        openShop(0);
        CharacterInfoScreen profile = shop.clothesView;
        Play.await("own profile", () -> profile.menu.size > 0);
        assertTrue(rows(profile.menu), rows(profile.menu).startsWith("Biệt danh:Mai|Giới Tính:Nữ|"));
        for (int slot = 1; slot <= 4; slot++) assertEquals(1004 + slot, partId(overlay(), slot));

        // from the lobby's player menu: "Xem người chơi" Tuan, who wears T-shirt 12102 the phone has not got
        Play.command(125, null);
        Play.command(110, new Integer(16));
        Play.awaitTop(LobbyScreen.class);
        MenuItem tuan = new MenuItem(2406, "Xem người chơi");
        tuan.label = "Tuan";
        Play.command(2406, tuan);
        Play.await("Tuan's avatar", () -> CharacterInfoScreen.characterRenderer != null
                && partId(CharacterInfoScreen.characterRenderer, 4) == 1004 && partImage(CharacterInfoScreen.characterRenderer, 4) != null);
        assertEquals(12102, partId(CharacterInfoScreen.characterRenderer, 2));
        assertEquals(16, partImage(CharacterInfoScreen.characterRenderer, 2).getWidth());
        assertEquals(1001, partId(CharacterInfoScreen.characterRenderer, 1));
    }

    /** The canvas's once-a-run notice before the first paid action (184), closed by the player. */
    static void notice() throws Exception {
        if (DanceCanvas.currentScreen instanceof OptionList) Play.fire();
    }

    /** Moves the selection of a menu down to that row, as the player does with the arrow key. */
    static void down(MenuList menu, int row) throws Exception {
        while (menu.firstIndex + menu.selected > 0) Play.key(Canvas.UP);
        for (int n = 0; n < 12 && menu.getSelected().lineStart != row; n++) Play.key(Canvas.DOWN);
        assertEquals(row, menu.getSelected().lineStart);
    }

    @Test
    public void b_clothesBrowseTryOnBuyAndNotEnoughMoney() throws Exception {
        openShop(1);
        app.ui.IconMenu list = shop.cartView.screen;
        Play.key(Canvas.DOWN); // "Các loại đầu tiên": the hair
        Play.fire();
        Play.await("the hair page", () -> ClothingShopScreen.pageCount == 10 && list.size >= 10);
        assertEquals("Tóc xoăn", ClothingShopScreen.pageTitles[0]);
        Object info = field(shop.cartView, app.clothing.ShopScreen.class, "dialog"); // the selected item's details
        Play.await("the item's period", () -> text(info).replace(" ", "").indexOf("Thờikỳ30Ngày") >= 0);

        Play.fire(); // row 0, a woman's hair for 120 G: buy / try / cancel
        notice();
        Play.key(Canvas.DOWN);
        Play.fire(); // try it on
        Play.await("the tried part", () -> partId(overlay(), 1) == 11001 && partImage(overlay(), 1) != null);
        assertEquals(16, partImage(overlay(), 1).getWidth());

        down(list, 6); // a man's hair: the try-on is refused
        Play.fire();
        Play.key(Canvas.DOWN);
        Play.fire();
        assertEquals("Xin lỗi, bạn không thể thử do khác biệt giới tính.", dialog(shop, "screenStack"));
        Play.await("the refusal closes", () -> !(dialog(shop, "screenStack").startsWith("Xin lỗi")));

        down(list, 0);
        Play.fire();
        Play.fire(); // buy: 2300 - 120 G
        Play.await("the purchase", () -> dialog(shop, "screenStack").startsWith("Xin chúc mừng"));
        assertTrue(dialog(shop, "screenStack"), dialog(shop, "screenStack").endsWith("120Tiền G, hiện tại các điểm cân bằng của bạn.2180tiền G !"));
        Play.key(Canvas.DOWN);
        Play.fire(); // "Trở lại"

        down(list, 2); // priced in points only: billing never pays
        Play.fire();
        Play.fire();
        Play.await("the refusal", () -> dialog(shop, "screenStack").equals("Mua không, thiếu tiền của bạn."));
    }

    @Test
    public void c_propsListAndBuy() throws Exception {
        openShop(1);
        app.clothing.ShopScreen props = shop.cartView;
        Play.fire(); // "Props"
        Play.await("the prop cards and their icons", () -> props.screen.size == 7 && app.clothing.ShopScreen.icon != null);
        for (int i = 0; i < 7; i++) assertTrue("the icon of card " + i, props.screen.icons[i] >= 0);
        for (int n = 0; n < 2; n++) { // two loudspeakers, 50 G each
            Play.fire();
            notice();
            Play.fire(); // OK
            Play.await("the purchase", () -> dialog(props, "stack").startsWith("Xin chúc mừng! Bạn đã muaLoa"));
            Play.key(Canvas.DOWN);
            Play.fire(); // "Trở lại"
            assertEquals("null", dialog(props, "stack"));
        }
        down(props.screen, 505); // points only
        Play.fire();
        Play.fire();
        Play.await("the refusal", () -> dialog(props, "stack").equals("props mua không thành công!"));
    }

    @Test
    public void d_wardrobeWearKeptOverARestartResetGiftAndSell() throws Exception {
        openShop(2);
        clothing.ClothingShopScreen wardrobe = shop.itemView;
        Play.fire(); // "Quần áo": Mai's clothes
        Play.await("the wardrobe", () -> wardrobe.menu.size == 1);
        Play.fire();
        Play.fire(); // "Sử dụng"
        Play.await("worn", () -> Dance.hairId == 11001 && partId(overlay(), 1) == 11001 && partImage(overlay(), 1) != null);

        // a restart: the record store comes back (the worn ids stay in Dance's statics in this JVM); the shop's
        // own download saves the worn part there
        Play.command(7, null);
        Play.await("the end", () -> Dance.getGameCanvas() == null);
        Play.launch();
        Play.loggedIn();
        openShop(0);
        Play.await("the worn part", () -> partId(overlay(), 1) == 11001 && partImage(overlay(), 1) != null && DanceCanvas.loadRecordHeader(1) == 11001);
        assertEquals(16, partImage(overlay(), 1).getWidth());

        clothing.ClothingShopScreen w = shop.itemView;
        Play.key(Canvas.RIGHT);
        Play.key(Canvas.RIGHT);
        Play.fire();
        Play.await("the wardrobe", () -> w.menu.size == 1);
        Play.fire(); // the worn item: default / give / cancel
        Play.fire(); // "Sử dụng mặc định"
        Play.await("the bundled hair", () -> dialog(w, "screenStack").equals("Đặt hình ảnh thành công!"));
        assertEquals(1005, Dance.hairId);
        Play.await("the list", () -> w.menu.size == 1 && dialog(w, "screenStack").equals(String.valueOf(w.menu)));
        Play.fire();
        Play.key(Canvas.DOWN);
        Play.fire(); // "Trình bày": give it to Tuan, who has one
        ok("Tuan");
        Play.await("the answer", () -> dialog(w, "screenStack").equals("Bạn bè đã có trang phục này!"));
        listAgain(w);
        Play.fire();
        Play.key(Canvas.DOWN);
        Play.key(Canvas.DOWN);
        Play.fire(); // "Bán hàng": half the price back
        Play.await("sold", () -> dialog(w, "screenStack").endsWith("60Điểm."));

        openShop(0); // the reset left its download row behind, its bytes released: the bundled image is drawn
        Play.await("the bundled hair", () -> partId(overlay(), 1) == 1005 && partImage(overlay(), 1) != null);
        assertEquals(14, partImage(overlay(), 1).getWidth());
    }

    @Test
    public void e_ownPropsGiveAndUse() throws Exception {
        openShop(2);
        clothing.ClothingShopScreen wardrobe = shop.itemView;
        Play.key(Canvas.DOWN);
        Play.fire(); // "Props": Mai's own
        Play.await("own props", () -> wardrobe.menu.size == 1 && wardrobe.menu.getSelected().lineStart == 502);
        Play.fire();
        Play.key(Canvas.DOWN);
        Play.fire(); // "Trình bày" to a name nobody has: a plain failure
        ok("Khong ai");
        Play.await("refused", () -> dialog(wardrobe, "screenStack").startsWith("Thao tác không thành công"));
        Play.key(Canvas.DOWN);
        Play.fire(); // "Hủy bỏ"
        Play.fire();
        Play.key(Canvas.DOWN);
        Play.fire();
        ok("Tuan");
        Play.await("given", () -> dialog(wardrobe, "screenStack").equals("Cho đạo cụ thành công!"));

        listAgain(wardrobe);
        Play.fire();
        Play.fire(); // "Sử dụng": the loudspeaker asks for its text
        ok("Xin chào");
        Play.await("used", () -> dialog(wardrobe, "screenStack").equals("Xin chúc mừng! Props cài đặt thành công"));
    }

    /** A reply as the server sends it while the wardrobe's wait box is up. */
    static void reply(clothing.ClothingShopScreen w, int command, Object data) throws Exception {
        ((java.util.Vector) field(w, clothing.ClothingShopScreen.class, "screenStack")).addElement(new OptionList(146));
        BaseScreen.postEvent(6, command, data);
        Play.settle();
    }

    /** Replies the stand-in never sends: an owned item priced in G coins and in points, then a page of no own props. */
    @Test
    public void a_wardrobeItemWithBothPricesAndAnEmptyPropPage() throws Exception {
        openShop(2);
        clothing.ClothingShopScreen w = shop.itemView;
        Object info = field(w, clothing.ClothingShopScreen.class, "infoForm");
        CatalogReply clothes = new CatalogReply(); // result 0: a women's hair for 120 G or 300 points
        clothes.entryCount = clothes.flags = 1;
        clothes.names = new String[] {"Tóc xoăn"};
        clothes.tags = new String[] {"Cấp"};
        clothes.ids = new int[] {11001};
        clothes.times = new int[] {120};
        clothes.hitCounts = new int[] {300};
        clothes.ranks = clothes.costs = new int[] {1};
        clothes.sizes = new int[] {30};
        clothes.scores = new int[] {0};
        reply(w, 613, clothes);
        String details = SongsTest.text(info).replace(" ", "");
        assertTrue(details, details.indexOf("Giá:120TiềnxuGhay300Điểm.") >= 0);

        MailList props = new MailList(); // result 0 with no entries
        props.mailIds = props.mailTypes = props.sendTimes = props.readFlags = props.attachments = new int[0];
        props.senders = props.subjects = new String[0];
        props.pageNo = props.pageSize = 1;
        reply(w, 656, props);
        Play.await("the welcome text", () -> SongsTest.text(info).startsWith("Chào mừng"));
    }

    /** The partner row of the own profile opens the partner's: his outfit (one slot empty) downloaded, his fields not editable. */
    @Test
    public void g_partnerRowOpensThePartnersProfile() throws Exception {
        RoomGameTest.Opponent tuan = new RoomGameTest.Opponent("Tuan", "123456");
        protocol.basic.FormationRequest outfit = new protocol.basic.FormationRequest();
        outfit.setFormation(new int[] {1001, 12102, 0, 1004}); // no trousers
        tuan.send(outfit);
        tuan.await(1282);
        tuan.socket.close();

        Play.command(125, null); // closes the profile viewed from the lobby, if one is open
        openShop(0);
        CharacterInfoScreen profile = shop.clothesView;
        Play.await("own profile", () -> rows(profile.menu).startsWith("Biệt danh:Mai|"));
        MenuItem half = new MenuItem(2279, "Half:Tuan"); // the row of a profile whose partner is Tuan
        half.payload = "Tuan";
        Play.command(2279, half);
        Play.await("Tuan's avatar", () -> rows(profile.menu).startsWith("Biệt danh:Tuan|")
                && CharacterInfoScreen.characterRenderer != null && partImage(CharacterInfoScreen.characterRenderer, 4) != null);
        assertEquals(16, partImage(CharacterInfoScreen.characterRenderer, 2).getWidth());
        Play.command(2251, null); // "Diện tích"
        assertFalse(Play.shown() instanceof InputBox);
    }

    /** The details of an item priced both in G and in points name each price by its own currency. */
    @Test
    public void h_detailsOfAnItemPricedInBoth() throws Exception {
        openShop(1);
        app.ui.IconMenu list = shop.cartView.screen;
        Play.key(Canvas.DOWN);
        Play.fire(); // the hair
        Play.await("the hair page", () -> ClothingShopScreen.pageCount == 10 && list.size >= 10);
        ClothingShopScreen.pageData[3][1] = 300; // row 1, 160 G, priced in points as well
        Play.key(Canvas.DOWN);
        Object info = field(shop.cartView, app.clothing.ShopScreen.class, "dialog");
        Play.await("row 1's details", () -> text(info).replace(" ", "").indexOf("Giá:160") >= 0);
        assertTrue(text(info), text(info).replace(" ", "").indexOf("Giá:160TiềnxuGhay300Điểm") >= 0);
    }

    /** A login whose outfit leaves the hair's slot empty, where a hair is saved: the shop builds the avatar, nothing to download. */
    @Test
    public void i_emptySlotOfTheOwnOutfit() throws Exception {
        RoomGameTest.Opponent mai = new RoomGameTest.Opponent("Mai", "123456");
        protocol.basic.FormationRequest outfit = new protocol.basic.FormationRequest();
        outfit.setFormation(new int[] {0, Dance.topId, Dance.trousersId, Dance.shoesId});
        mai.send(outfit);
        mai.await(1282);
        mai.socket.close();
        Play.command(7, null);
        Play.await("the end", () -> Dance.getGameCanvas() == null);
        Play.launch();
        Play.loggedIn();
        assertEquals(0, Dance.hairId);
        assertTrue(DanceCanvas.loadRecordHeader(1) != 0);
        openShop(0);
        Play.await("own profile", () -> rows(shop.clothesView.menu).startsWith("Biệt danh:Mai|"));
        assertEquals(String.valueOf(shop.screenManager), dialog(shop, "screenStack"));
    }
}
