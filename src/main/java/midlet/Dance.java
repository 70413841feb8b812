/*
 * MIDlet entry point that keeps app-wide static fields, builds the single DanceCanvas and switches
 * the Display between it and the forms. The constructor loads shared images, creates the canvas
 * and sets DanceCanvas.paused; startApp shows the splash screen until bFirstRun is set, then
 * resumes the game. run is the game loop, stepping the canvas at most once per 80 ms until bQuit,
 * and pauseApp blocks its calling thread over a GameScene until resumeGame wakes it.
 */
package midlet;

import dance.DanceCanvas;
import dance.GameScene;
import dance.SplashCanvas;

import ui.InputBox;
import ui.InputForm;
import ui.LoginForm;
import ui.MessageForm;
import ui.RecordSearchForm;
import ui.SongSearchForm;

import app.res.GameUtil;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;

/**
 *
 * 类名称： Dance 类描述：主类
 * 
 */

public class Dance extends MIDlet implements Runnable {
	/**
	 * Cached in the constructor and used by the show methods; resumeGame asks Display again.
	 */
	private Display activeDisplay;// 显示基类
	public static Object lock = new Object();
	public static String deviceCodeA = "00000000";
	public static String deviceCodeB = "00000000";

	public static int pointBalance = 0;

	public static final short[] keyVector = {31105, 31106, 31107, 31108, 31109, 31110, 31111, 20801};

	public static long curTime;// 当前时间
	public static short maxTime = 240;// 限制的时间
	public static boolean bQuit = false;
	/**
	 * While false, every startApp shows the splash screen; once true, startApp resumes the game
	 * canvas.
	 */
	public static boolean bFirstRun = false;

	/**
	 * The single game canvas, created by a constructor call while null and cleared by destroyApp;
	 * run and resumeGame use it.
	 */
	private static DanceCanvas gameCanvas = null;
	public static String nickname; // the login name
	/** the p= query of an HttpRequest of type 6 */
	public static String queryParam;

    public static byte isEntered = 0;
	public static String password;
	public static String session2;
	public static String session3;
	public static String newPassword;
	public static String newNickname;
	public static String session6;
    public static byte isSubscribed = 0;
    /** 性别 (0/1), set by the forms */
    public static byte gender = 0;

    public static long totalScore = 0;
    public static int topId = 0;	// the worn part of slot 2 (top)
    public static int trousersId = 0;	// the worn part of slot 3 (trousers)
    public static int shoesId = 0;// the worn part of slot 4 (shoes)
    public static int hairId = 0;// the worn part of slot 1 (hair)
    public static int[] gameItem = {
		1001, 1002, 1003,
		1004, 1005, 1006,
		1007, 1008
	};

	/*****************************************************************************************************************************************************
	 * 构造API
	 ***************************************************************************************************************************************************/
	public Dance() {
		System.getProperty("CID");
		activeDisplay = Display.getDisplay(this);	//为设备创建新显示
		if (DanceCanvas.backImage == null) DanceCanvas.backImage = GameUtil.loadImage("back");// loading音乐背景图片
		if (DanceCanvas.boyImage == null)  DanceCanvas.boyImage = GameUtil.loadImage("boy");//人物图片
        if (DanceCanvas.girlImage == null) DanceCanvas.girlImage = GameUtil.loadImage("girl");//人物图片
		if (gameCanvas == null) {
			System.gc();

			gameCanvas = new DanceCanvas(this);// 创建主菜单画布
		}
		// Game updates run only while paused is false. Construction holds them off, and resumeGame
		// releases them.
		DanceCanvas.paused = true;

	}

	protected void startApp() {

		if (bFirstRun == false) activeDisplay.setCurrent(new SplashCanvas(this));
		else resumeGame();
	}

	public final void showScreen(int screenId) {
		activeDisplay.setCurrent(new LoginForm(this, screenId));
	}

	public final void showForm(Form form) {
		activeDisplay.setCurrent(form);
	}

	public final void showNamedScreen(String text, int screenId) {

		activeDisplay.setCurrent(new MessageForm(this, text, screenId));
	}
	/************************************************************************/
	/* 函数:显示关卡页面 */
	/************************************************************************/
	public final void showLevelScreen(int active) {
		activeDisplay.setCurrent(new RecordSearchForm(this, active));
	}
	/************************************************************************/
	/* 函数：loading页面 */
	/************************************************************************/
	public final void showLoadingScreen() {
		activeDisplay.setCurrent(new SongSearchForm(this));
	}
	/************************************************************************/
	/* 函数:画面回退 */
	/************************************************************************/
	public final void resumeGame() {
		// Shows the canvas before clearing paused so updates start on the visible screen, then
		// notifyAll releases a pauseApp blocked in wait on this MIDlet.
		Display.getDisplay(this).setCurrent(gameCanvas);
		DanceCanvas.paused = false;
		// wakes a pauseApp that waits on this MIDlet
		synchronized (this) {
			notifyAll();
		}
	}
	/************************************************************************/
	/* 函数：选择文本编辑框 */
	/************************************************************************/
	public final void showPage(InputBox page) {
		activeDisplay.setCurrent(page);
	}

	public final void showAlert(String title, Screen next) {
		// The title argument becomes the alert body and the heading stays empty; after the alert,
		// the display moves to next.
		Alert alert = new Alert("", title, null, AlertType.INFO);
		activeDisplay.setCurrent(alert, next);
	}

	// 找到主canvas
	public static DanceCanvas getGameCanvas() {
		return gameCanvas;
	}
	/************************************************************************/
	/* 函数:画面跳转 */
	/************************************************************************/
	public final void showSettingsScreen(InputForm inputForm) {
		activeDisplay.setCurrent(inputForm);
	}
	/************************************************************************/
	/* 函数:游戏的暂停 */
	/************************************************************************/
	protected void pauseApp() {
		//判断画布的种类
		Object displayable = DanceCanvas.currentScreen;
		//判断是否是GameCanvas的实例
		if (displayable instanceof GameScene) {
			// 通知gameCanvas暂停游戏
			((GameScene) displayable).showMenu();
		} else {
			// Only a GameScene screen shows its menu and blocks; any other screen returns at once
			// without waiting.
			return;
		}
		try {
			// Blocks the calling thread on this MIDlet's monitor until resumeGame calls notifyAll;
			// an interrupt also ends the wait.
			synchronized (this) {// 同步封锁子
				//操作权释放
				wait();//挂起这个线程
			}
		} catch (InterruptedException e) {
			// The message is built and discarded, so an interrupt has no other effect.
			new StringBuffer().append("pauseApp函数出错").append(e.toString()).toString();
		}
	}
	/************************************************************************/
	/* 函数:游戏销毁函数 */
	/************************************************************************/
	public void destroyApp(boolean unconditional) {
		// Also when the platform destroys the MIDlet: the game loop ends.
		bQuit = true;
		try {
			if (gameCanvas != null) {
				// clearState runs before the field is nulled; run holds its own reference, so a
				// frame already under way can still finish.
				gameCanvas.clearState();
				gameCanvas = null;
			}
		} catch (Exception e) {
			new StringBuffer().append("destroyApp函数出错").append(e.toString()).toString();
		}
	}
	/************************************************************************/
	/* 函数:确定游戏的线程 */
	/************************************************************************/
	public void run() {
		try {
			// A positive accountType shows the main menu before the first frame.
			if (DanceCanvas.accountType > 0) {
				gameCanvas.showMainMenu();
			}
			// 整个游戏的逻辑
			while (!bQuit) {
				// offset first holds the start time, then the update's duration; an update taking
				// 30 ms is followed by a 50 ms sleep, so frames are at least 80 ms apart, while a
				// 100 ms update gets no sleep.
				long offset = System.currentTimeMillis();
				// Updates are skipped while paused is true or after destroyApp has cleared the
				// canvas; the canvas is read once, since destroyApp may clear it on another thread.
				DanceCanvas canvas = gameCanvas;
				if (!DanceCanvas.paused && canvas != null) canvas.updateFrame();
				offset = System.currentTimeMillis() - offset;
				// 每帧至少80毫秒
				if (offset < 80) {
					try {
						Thread.sleep(80 - offset);
					} catch (Exception e1) {
						new StringBuffer().append("sleep函数出错").append(e1.toString()).toString();
					}
				}
			}
			// Reached once bQuit is set; destroyApp clears the canvas if it is still set, and
			// notifyDestroyed tells the platform the MIDlet has ended.
			destroyApp(true);
			notifyDestroyed();
		} catch (Exception e1) {
			// Any exception leaves the loop without calling destroyApp or notifyDestroyed.
			new StringBuffer().append("run函数出错").append(e1.toString()).toString();
		}
	}
}
