package dance;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import midlet.Dance;
import ui.LoginForm;

/** Register through the gateway login and the register request; a refused nickname asks for another one; a gateway without a userId fails. */
public class RegisterTest {

    /** Nickname, password, and the gender row turned to "Handsome" (male), then submit. */
    static void fill(String name, String password) throws Exception {
        Play.fire();
        Play.type(name);
        Play.key(Canvas.DOWN);
        Play.fire();
        Play.type(password);
        Play.key(Canvas.DOWN);
        Play.fire();
        Play.key(-6);
    }

    @Test
    public void registerWithNicknameRetry() throws Exception {
        Play.start();
        Play.menuReady();
        for (int i = 0; i < 3; i++) Play.key(Canvas.DOWN);
        Play.fire(); // 注册
        Play.awaitTop(RegistrationForm.class);
        fill("Mai", "abc123"); // taken
        Play.await("the nickname form", () -> Play.shown() instanceof LoginForm);

        Play.type("Lan", "abc123");
        Play.awaitTop(MainMenu2.class);
        assertEquals("Lan", Dance.nickname);
        assertEquals(1, DanceCanvas.accountType);
        assertEquals(1, Dance.gender); // the retry kept the gender: the server's login reply gives it back

        // a gateway that never gives a userId: the login task gives up and says so
        Play.http.gatewayAnswer = "hRet=1\r\nstatus=1\r\n";
        new net2.LoginTask().start(10001);
        Play.await("the failure", () -> DanceCanvas.currentScreen instanceof app.ui.OptionList
                && OptionsTest.dialogText().startsWith("Kết nối mạng"));
    }
}
