package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.clothing.RechargeScreen;
import app.ui.BaseScreen;
import app.ui.DigitEntryScreen;
import app.ui.OptionList;
import app.ui.ScrollList;
import midlet.Dance;
import standin.GameServer;
import standin.HttpStandIn;
import ui.RecordSearchForm;

/** The points area: a recharge ends unpaid, a zero amount is refused, help, and (paid by this test alone) balance and records. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RechargeTest {

    /** The billing stand-in as the tests alone may have it: it pays once a test says so. */
    static final class TestBilling extends GameServer {
        static boolean paid;

        TestBilling() {
            super(0);
        }

        protected boolean charge(String nick, int yuan) {
            return paid;
        }
    }

    static RechargeScreen recharge;

    /** Play.start with the test's billing. */
    static void start() throws Exception {
        Play.server = new TestBilling();
        Play.server.start();
        Play.http = new HttpStandIn(0);
        Play.http.start();
        System.setProperty("dance.server", "127.0.0.1:" + Play.server.getPort());
        System.setProperty("dance.proxy", "http://127.0.0.1:" + Play.http.getPort());
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("dance").toString());
        Play.launch();
    }

    static BaseScreen top() throws Exception {
        return SongsTest.top(recharge, "screens");
    }

    static void awaitText(final String part) throws Exception {
        Play.await("a dialog with " + part, () -> top() instanceof OptionList && SongsTest.text(top()).indexOf(part) >= 0);
    }

    static String scrollText() throws Exception {
        java.lang.reflect.Field f = ScrollList.class.getDeclaredField("lines");
        f.setAccessible(true);
        StringBuffer sb = new StringBuffer();
        String[] lines = (String[]) f.get(top());
        for (int i = 0; i < lines.length; i++) sb.append(lines[i]);
        return sb.toString();
    }

    /** "Tài khoản nạp tiền" (or the dialog's recharge row): the amount, then OK. */
    static void rechargeAmount(int digit) throws Exception {
        Play.fire();
        if (DanceCanvas.currentScreen instanceof OptionList) Play.fire(); // the canvas's paid-service notice
        Play.await("the amount", () -> top() instanceof DigitEntryScreen);
        Play.canvas().keyPressed(Canvas.KEY_NUM0 + digit);
        Play.fire();
    }

    /** The song hall's points area, as the player reaches it: a song priced in points, not enough points. */
    static void openPointsArea() throws Exception {
        SongsTest.openHall();
        SongsTest.search("Đêm sao", () -> SongsTest.hall.songList.menuList.size == 1);
        Play.fire();
        SongsTest.awaitDialog("Đêm sao");
        Play.fire();
        SongsTest.awaitDialog("thiếu");
        Play.fire(); // "Các điểm khu vực"
        Play.await("the points area", () -> SongsTest.top() instanceof SceneManager);
        recharge = ((SceneManager) SongsTest.top()).resources;
    }

    @Test
    public void a_rechargeEndsUnpaid() throws Exception {
        start();
        Play.login("Mai", "123456");
        openPointsArea();
        rechargeAmount(5);
        awaitText("không thành công (mã trạng thái: 1)"); // /error's text for the billing's status: unpaid
        assertEquals(0, Dance.pointBalance);
    }

    @Test
    public void b_zeroAmountIsRefused() throws Exception {
        rechargeAmount(0); // the failure dialog's "Để nạp tiền"
        awaitText("không thể bằng 0");
    }

    @Test
    public void c_pointsHelp() throws Exception {
        Play.await("the menu", () -> top() == recharge.menu);
        for (int i = 0; i < 3; i++) Play.key(Canvas.DOWN);
        Play.fire();
        Play.await("the help", () -> top() instanceof ScrollList);
        assertTrue(scrollText().indexOf("100 điểm") >= 0);
        Play.key(-7);
        Play.key(Canvas.UP);
        Play.key(Canvas.UP);
        Play.key(Canvas.UP);
    }

    @Test
    public void d_paidRechargeShowsThePoints() throws Exception {
        TestBilling.paid = true;
        rechargeAmount(5);
        awaitText("Xin chúc mừng");
        assertTrue(SongsTest.text(top()).indexOf("500") >= 0);
    }

    @Test
    public void e_balance() throws Exception {
        Play.key(Canvas.DOWN);
        Play.fire(); // "Kiểm tra số dư"
        awaitText("hiện cân bằng điểm của bạn là:500");
        assertEquals(500, Dance.pointBalance);
    }

    @Test
    public void f_rechargeRecords() throws Exception {
        Play.key(Canvas.DOWN);
        Play.fire(); // "Thông tin chi tiết yêu cầu"
        awaitText("cân bằng điểm");
        Play.fire(); // "Bản ghi nạp tiền"
        Play.await("the record form", () -> Play.shown() instanceof RecordSearchForm);
        RecordSearchForm form = (RecordSearchForm) Play.shown();
        form.startDate = "0"; // what the form's query sets for "1 - Ngày"
        form.endDate = "0";
        BaseScreen.postEvent(5, 100104, form);
        ((Dance) MIDletBridge.getCurrentMIDlet()).resumeGame();
        Play.await("the records", () -> top() instanceof ScrollList);
        assertTrue(scrollText(), scrollText().indexOf("Phần1Records") >= 0);
        assertTrue(scrollText().indexOf("Nạp tiền điểm:500") >= 0);
        java.lang.reflect.Field left = BaseScreen.class.getDeclaredField("leftKey");
        left.setAccessible(true);
        assertEquals(2914, left.getInt(top())); // one page: the left key is "Trang chủ", not "Trang sau"
    }

    @Test
    public void g_songBoughtWithPointsIsASpendingRecord() throws Exception {
        Play.key(-7); // the records' "Trở lại"
        Play.key(Canvas.DOWN);
        Play.key(Canvas.DOWN);
        Play.fire(); // "Trở lại"
        Play.key(-7); // out of the points area, back to the song found before
        Play.await("the store", () -> SongsTest.top() == SongsTest.hall.menu);
        Play.fire();
        SongsTest.awaitDialog("Đêm sao");
        Play.fire();
        SongsTest.awaitDialog("Các điểm, điểm hiện tại cân bằng số điểm của bạn301");
        assertEquals(301, Dance.pointBalance);

        Play.fire(); // "Quay lại khu vực điểm"
        Play.await("the points area", () -> SongsTest.top() instanceof SceneManager);
        recharge = ((SceneManager) SongsTest.top()).resources;
        Play.key(Canvas.DOWN);
        Play.key(Canvas.DOWN);
        Play.fire(); // "Thông tin chi tiết yêu cầu"
        awaitText("cân bằng điểm");
        Play.key(Canvas.DOWN);
        Play.fire(); // "Hồ sơ các điểm tiêu thụ"
        Play.await("the record form", () -> Play.shown() instanceof RecordSearchForm);
        RecordSearchForm form = (RecordSearchForm) Play.shown();
        form.startDate = "0";
        form.endDate = "0";
        BaseScreen.postEvent(5, 100105, form);
        ((Dance) MIDletBridge.getCurrentMIDlet()).resumeGame();
        Play.await("the records", () -> top() instanceof ScrollList);
        assertTrue(scrollText(), scrollText().indexOf("Mô tả:Đêm sao") >= 0);
        assertTrue(scrollText().indexOf("điểm:199") >= 0);
    }
}
