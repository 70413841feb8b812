package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.ui.OptionList;
import midlet.Dance;
import ui.LoginForm;

/** The account options after login: rename, change password (a wrong old one is refused), edit the profile, user cancel; then the long-time HTTP login. */
public class OptionsTest {

    /** The first text line of the dialog on top. */
    static String dialogText() throws Exception {
        java.lang.reflect.Field lines = OptionList.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return ((String[][]) lines.get(DanceCanvas.currentScreen))[0][0];
    }

    static String rows(app.ui.MenuList menu) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < menu.size; i++) sb.append(menu.items[i].message).append('|');
        return sb.toString();
    }

    @Test
    public void renameChangePasswordCancelAndPortalLogin() throws Exception {
        Play.start();
        Play.login("Tuan", "123456");

        Play.command(1003, null); // 改名
        Play.awaitTop(RegistrationForm.class);
        Play.fire();
        Play.type("Tuan2");
        Play.key(-6);
        Play.await("renamed", () -> "Tuan2".equals(Dance.nickname));

        Play.command(1004, null); // 修改密码
        Play.await("the password form", () -> Play.shown() instanceof LoginForm);
        Play.type("000000", "abc123");
        Play.await("the wrong-password form", () -> Play.shown() instanceof LoginForm && DanceCanvas.paused);
        Play.type("123456", "abc123");
        Play.await("changed", () -> "abc123".equals(Dance.password));

        // 编辑资料: the own profile (the shop scene's first tab), fire on its status row, then 616 -> 617 reloads it
        Play.command(110, new Integer(20));
        final ClothingShopScreen shop = Play.awaitTop(ClothingShopScreen.class);
        final app.ui.MenuList profile = shop.clothesView.menu;
        Play.await("the own profile", () -> rows(profile).indexOf("Biệt danh:Tuan2") >= 0);
        for (int n = 0; n < 12 && !profile.getSelected().message.startsWith("Trạng thái:"); n++) Play.key(Canvas.DOWN);
        Play.fire();
        Play.await("the status box", () -> Play.shown() instanceof ui.InputBox);
        Play.type("vui");
        Play.await("the new status", () -> rows(shop.clothesView.menu).indexOf("Trạng thái:vui") >= 0);
        Play.command(125, null);
        Play.awaitTop(MainMenu2.class);

        Play.command(1005, null); // 用户注销
        Play.menuReady();
        assertEquals(0, DanceCanvas.accountType);

        Play.command(180, null); // 长期用户: the portal login
        Play.await("the portal form", () -> Play.shown() instanceof LoginForm);
        Play.type("user1", "pw");
        Play.await("the answer", () -> DanceCanvas.currentScreen instanceof OptionList && dialogText().startsWith("Đăng nhập thành"));
        assertTrue(Play.shown() instanceof DanceCanvas);
        assertTrue(Play.http.loginQuery, Play.http.loginQuery == null || Play.http.loginQuery.indexOf("pw") < 0);
    }
}
