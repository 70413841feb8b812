package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.clothing.RechargeScreen;
import app.ui.BaseScreen;
import app.ui.MenuItem;
import app.ui.MenuList;
import app.ui.OptionList;
import midlet.Dance;
import ui.SongSearchForm;

/** The song hall: browse and sort the store, search, buy and download (kept after a restart), my songs, the points area. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SongsTest {

    static SongMenuScreen hall;

    /** The main menu's music entry (two steps right of the first selection), with the store shown. */
    static void openHall() throws Exception {
        if (!(DanceCanvas.currentScreen instanceof MainMenu2)) {
            Play.command(125, null);
            Play.awaitTop(MainMenu2.class);
        }
        Play.key(Canvas.RIGHT);
        Play.key(Canvas.RIGHT);
        Play.fire();
        hall = Play.awaitTop(SongMenuScreen.class);
        // the store is the first tab: the scene starts it
        Play.await("the store", () -> hall.songList.menuList.size > 0);
        if (top(hall.songList, "screenStack") instanceof OptionList) Play.fire(); // the one-time tip
    }

    static BaseScreen top() throws Exception {
        return top(hall, "screenStack");
    }

    /** A screen's own stack (the dialogs a scene shows over its tabs). */
    static Vector stack(Object screen, String field) throws Exception {
        java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (Vector) f.get(screen);
    }

    static BaseScreen top(Object screen, String field) throws Exception {
        return (BaseScreen) stack(screen, field).lastElement();
    }

    /** The text an OptionList shows. */
    static String text(Object dialog) throws Exception {
        java.lang.reflect.Field f = OptionList.class.getDeclaredField("lines");
        f.setAccessible(true);
        StringBuffer sb = new StringBuffer();
        String[][] pages = (String[][]) f.get(dialog);
        for (int i = 0; pages != null && i < pages.length; i++) {
            for (int j = 0; pages[i] != null && j < pages[i].length; j++) sb.append(pages[i][j]);
        }
        return sb.toString();
    }

    static void awaitDialog(final String part) throws Exception {
        Play.await("a dialog with " + part, () -> top() instanceof OptionList && text(top()).indexOf(part) >= 0);
        if (DanceCanvas.currentScreen instanceof OptionList) { // the canvas's once-a-run paid-service notice
            Play.fire();
            Play.await("the notice closed", () -> !(DanceCanvas.currentScreen instanceof OptionList));
        }
    }

    static int rowOf(MenuList list, int id) {
        for (int i = 0; i < list.size; i++) {
            if (list.items[i].lineStart == id && list.items[i].label != null) return i;
        }
        return -1;
    }

    /** Moves the list's highlight to the row of that song id and presses FIRE. */
    static void pick(MenuList list, int id) throws Exception {
        int row = rowOf(list, id);
        assertTrue("song " + id + " listed", row >= 0);
        while (list.firstIndex + list.selected > row) Play.key(Canvas.UP);
        while (list.firstIndex + list.selected < row) Play.key(Canvas.DOWN);
        Play.fire();
    }

    /** Options → search → the search form; the form posts the keyword on OK. */
    static void search(String keyword, java.util.concurrent.Callable<Boolean> shown) throws Exception {
        Play.key(-6);
        Play.fire(); // "Tìm kiếm bài hát"
        Play.await("the search form", () -> Play.shown() instanceof SongSearchForm);
        BaseScreen.postEvent(5, 100102, keyword);
        ((Dance) MIDletBridge.getCurrentMIDlet()).resumeGame();
        Play.await("the result", shown);
    }

    @Test
    public void a_browseBySortAndPage() throws Exception {
        Play.start();
        Play.login("Mai", "123456");
        openHall();
        Play.key(-6); // options
        Play.key(Canvas.DOWN);
        Play.fire(); // "Phân loại": date → name
        Play.key(Canvas.DOWN);
        Play.fire(); // "Trở lại" reloads in that order
        Play.await("by name", () -> hall.songList.menuList.items[1].lineStart == 19); // "Bình minh"
        MenuItem first = hall.songList.menuList.items[0];
        assertEquals("the built-in song is local: red", 0xff0000, first.color);
        assertEquals(0x6F00A3, hall.songList.menuList.items[1].color);

        while (hall.songList.menuList.getSelected().id != 4301) Play.key(Canvas.DOWN); // the "Trang sau" row
        Play.fire();
        Play.await("page 2", () -> hall.songList.menuList.pageIndex == 2);
        assertTrue(hall.songList.menuList.items[0].lineStart != 1028);
    }

    @Test
    public void b_searchBySingerOrTitle() throws Exception {
        search("Nhịp", () -> hall.songList.menuList.items[0].lineStart == 2);
        assertEquals(1, hall.songList.menuList.size);
        search("Nhóm D", () -> hall.songList.menuList.items[0].lineStart == 4); // singer of every 4th song
        assertEquals(6, hall.songList.menuList.size); // all on one page
    }

    @Test
    public void c_buyDownloadAndKeepAfterRestart() throws Exception {
        search("Mưa bay", () -> hall.songList.menuList.size == 1); // song 4, 125 G
        Play.fire();
        awaitDialog("Mưa bay");
        Play.fire(); // "Tải về"
        awaitDialog("Xin chúc mừng! Bạn đã mua");
        assertTrue(text(top()).indexOf("125") >= 0);
        assertTrue(DanceCanvas.indexOfMusic(4) > 0);
        assertEquals(0xff0000, hall.songList.menuList.items[0].color);

        // exit, then a new start as in a fresh JVM: the music slots come back from the record store
        Play.command(7, null);
        Play.await("exit", () -> Dance.getGameCanvas() == null);
        DanceCanvas.firstStart = true;
        DanceCanvas.localMusicNum = 1;
        DanceCanvas.musicSlotIds = new int[] {1028};
        DanceCanvas.musicPops = new int[] {2};
        Play.launch();
        Play.loggedIn();
        openHall();
        assertTrue(DanceCanvas.indexOfMusic(4) > 0);
        Play.key(Canvas.RIGHT); // my songs
        Play.await("my songs", () -> rowOf(SongMenuScreen.sharedMenu.list, 4) >= 0);
    }

    @Test
    public void d_deleteMySongButNotTheBuiltIn() throws Exception {
        pick(SongMenuScreen.sharedMenu.list, 4); // → 4502
        Play.fire(); // delete
        awaitDialog("Chú ý!");
        Play.fire(); // OK
        Play.await("the list without it", () -> SongMenuScreen.sharedMenu.list.size > 0
                && rowOf(SongMenuScreen.sharedMenu.list, 4) < 0);
        assertEquals(-1, DanceCanvas.indexOfMusic(4));

        pick(SongMenuScreen.sharedMenu.list, 1028);
        Play.fire();
        Play.fire();
        awaitDialog("không thể bị xóa");
        assertTrue(DanceCanvas.indexOfMusic(1028) == 0);
        Play.fire(); // any key closes the notice
        Play.await("the notice closed", () -> !(top() instanceof OptionList) || text(top()).indexOf("không thể bị xóa") < 0);
    }

    @Test
    public void e_setStoredSongAsRoomSong() throws Exception {
        // what the room's song row (2153) opens: my songs alone, with "set as the room song"
        final SongMenuScreen roomSongs = new SongMenuScreen((Dance) MIDletBridge.getCurrentMIDlet());
        roomSongs.showMenu(8);
        roomSongs.useMidi = true;
        DanceCanvas.pushScreen(new BaseScreen() { // the room keeps it on a stack of its own
            public boolean handleEvent(app.ui.InputEvent e) {
                return roomSongs.handleEvent(e);
            }

            public void paint(javax.microedition.lcdui.Graphics g) {
                roomSongs.paint(g);
            }

            public void release() {
            }
        });
        Play.await("my songs", () -> rowOf(SongMenuScreen.sharedMenu.list, 1028) >= 0);
        hall = roomSongs;
        pick(SongMenuScreen.sharedMenu.list, 1028);
        Play.fire(); // "Đặt vào âm nhạc hiện hành"
        awaitDialog("Đặt âm nhạc thành công!");

        // a song bought but not stored on the phone must be downloaded again first
        Play.await("the dialog closed", () -> top() == roomSongs.menu);
        pick(SongMenuScreen.sharedMenu.list, 1);
        Play.fire();
        awaitDialog("tải xuống lại?");
        DanceCanvas.popScreen();
    }

    @Test
    public void f_pointsShortOpensThePointsArea() throws Exception {
        openHall();
        search("Đêm sao", () -> hall.songList.menuList.size == 1); // song 3, 199 points
        Play.fire();
        awaitDialog("Đêm sao");
        Play.fire(); // "Tải về"
        awaitDialog("Điểm cân bằng của bạn thiếu");
        Play.fire(); // "Các điểm khu vực"
        Play.await("the points area", () -> top() instanceof SceneManager);
        RechargeScreen recharge = ((SceneManager) top()).resources;
        assertEquals("Tài khoản nạp tiền", recharge.menu.items[0].message);
    }
}
