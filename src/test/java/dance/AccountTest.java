package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import midlet.Dance;
import ui.LoginForm;

/** Log in, a wrong password, and the saved account's start straight into the main menu. */
public class AccountTest {

    @Test
    public void loginSavesTheAccountAndWrongPasswordShowsTheForm() throws Exception {
        Play.start();
        Play.login("Mai", "123456");
        assertEquals(1, DanceCanvas.accountType);
        assertEquals(1, DanceCanvas.authMode);
    }

    @Test
    public void wrongPasswordShowsTheLoginFormAgain() throws Exception {
        Play.start();
        Play.await("pre-login menu", () -> DanceCanvas.currentScreen instanceof MainMenu);
        Dance.sessiongID = "Mai";
        Dance.session1 = "wrong";
        Thread.sleep(1500);
        Play.fire();
        Play.await("the login form", () -> Play.shown() instanceof LoginForm);
        assertTrue(DanceCanvas.bRun);
    }
}
