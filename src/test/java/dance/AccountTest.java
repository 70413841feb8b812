package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import midlet.Dance;
import net2.SocketClient;
import ui.LoginForm;

/** Log in through the pre-login menu's login form: an empty field is refused, a wrong password shows the form again, the right one reaches the main menu. */
public class AccountTest {

    @Test
    public void loginForm() throws Exception {
        Play.start();
        Play.menuReady();
        Play.key(Canvas.DOWN);
        Play.key(Canvas.DOWN);
        Play.fire(); // 登录
        RegistrationForm form = Play.awaitTop(RegistrationForm.class);
        Play.key(-6);
        assertTrue(DanceCanvas.currentScreen == form);
        assertFalse(SocketClient.online);

        Play.fire(); // closes the notice
        Play.fire();
        Play.type("Mai");
        Play.key(Canvas.DOWN);
        Play.fire();
        Play.type("wrong");
        Play.key(-6);
        Play.await("the login form", () -> Play.shown() instanceof LoginForm);

        Play.type("Mai", "123456");
        Play.awaitTop(MainMenu2.class);
        assertEquals(1, DanceCanvas.accountType);
        assertEquals("Mai", Dance.nickname);
    }
}
