package dance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import midlet.Dance;
import net2.SocketClient;
import protocol.Packet;

import app.net.msg.HandshakeRequest;
import app.net.msg.KeepAliveRequest;
import app.net.msg.LevelUpReply;
import app.net.msg.RankReply;
import app.net.msg.ProfileReply2;
import app.res.GameUtil;
import app.res.SpriteSheet;
import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.OptionList;
import app.ui.OptionMenu;
import app.ui.PromoScreen;
import app.ui.ScrollList;
import app.ui.ProgressBar;
import app.ui.TickerBar;
import ui.LoginForm;

/**
 * 主画布: 屏幕栈, 按键转事件, 事件分发, 存档(RMS), 图片.
 * Frame updates come from Dance.run through updateFrame, held off while paused is true.
 */
public final class DanceCanvas extends Canvas {

    // ===== IMAGES =====
    public static Image backImage, boyImage, girlImage, sideImage, tabImage;
    public static Image[] menuImages;
    public static Image noteImage, returnImage, lineImage;
    public static Image[] tubiaoImages;
    public static SpriteSheet titleStrip;
    /** boy and girl x,y in GameUtil.drawBackground */
    public static int[] defaultPositions = {8, 60};
    public static int[] defaultMenuIds = {96, 60};

    // ===== STATE =====
    public static boolean paused;
    public static BaseScreen currentScreen;
    private static final Vector screens = new Vector();
    private static final Object[] params = new Object[3];
    private static TickerBar ticker;
    private static Dance midlet;
    public static int tick, animTick;

    // ===== SAVED SETTINGS =====
    public static int accountType, authMode, loginStep, pendingState;
    public static int soundIndex, sfxVolume;
    public static boolean useM4a;
    public static boolean[] unlockFlags = new boolean[4];

    // ===== LOGIN, SHOP, ROOM =====
    public static boolean connected, offline, loginPending, firstStart = true;
    public static boolean notified;
    public static boolean hasPenalty;
    public static int penaltyCoins, penaltyPoints, penaltyMode, bonusLevel;

    // ===== NETWORK =====
    public static SocketClient session = new SocketClient();
    /** the dispatcher reads while this is true */
    public static boolean running;
    /** from connect() until the socket reports (type 7) */
    private static boolean connecting;
    private final PacketDispatcher dispatcher = new PacketDispatcher(this);

    // ===== RECORD STORE =====
    private static final String SETTINGS = "dance", PART = "part", MUSIC = "music";
    public static int freeSpace;
    /** slot 0 is the built-in song; musicSlotIds[k] is stored in record musicRecords[k] */
    public static int localMusicNum = 1;
    public static int[] musicSlotIds = {1028};
    public static int[] musicPops = {2};
    private static int[] musicRecords = {0};

    public DanceCanvas(Dance m) {
        midlet = m;
        setFullScreenMode(true);
        readSaveData();
        pushScreen(new MainMenu());
    }

    // ===== FRAME =====
    public final void updateFrame() {
        tick++;
        animTick++;
        while (true) {
            InputEvent ev;
            synchronized (BaseScreen.events) {
                if (BaseScreen.events.isEmpty()) break;
                ev = (InputEvent) BaseScreen.events.elementAt(0);
                BaseScreen.events.removeElementAt(0);
            }
            try {
                dispatch(ev);
            } catch (RuntimeException e) {
                // one event's failure does not end the frame loop
                e.printStackTrace();
            }
        }
        repaint();
        serviceRepaints();
    }

    private void dispatch(InputEvent ev) {
        BaseScreen[] stack;
        synchronized (screens) {
            stack = new BaseScreen[screens.size()];
            screens.copyInto(stack);
        }
        for (int i = stack.length - 1; i >= 0; i--) {
            if (stack[i].handleEvent(ev)) return;
        }
        handleEvent(ev);
    }

    /** The events that no screen takes. */
    private void handleEvent(InputEvent ev) {
        switch (ev.type) {
            case 5:
                if (ev.code == 110) openScene(((Integer) ev.data).intValue());
                else handleCommand(ev.code);
                break;
            case 6:
                handleReply(ev.code, ev.data);
                break;
            case 7:
                connecting = false;
                // 10000, 10001 connected: what was queued goes out; the rest is a failed connection
                if (ev.code != 10000 && ev.code != 10001) {
                    closeTip();
                    showMessageWithCode("Kết nối mạng thất bại, xin vui lòng thử lại!", 113, 5);
                }
                break;
        }
    }

    private void handleCommand(int code) {
        switch (code) {
            case 7: // 退出
            case 114: // the exit prompt's other choice
                Dance.bQuit = true;
                break;
            case 171: // 更多游戏
            case 190: { // a soft key on the main menu: the exit prompt, then the more-games link
                PromoScreen promo = new PromoScreen(midlet);
                promo.setMessage(code == 171 ? "Thêm trò chơi?" : "Thoát khỏi trò chơi?");
                pushScreen(promo);
                break;
            }
            case 179: { // 帮助, the text of /s
                ScrollList help = new ScrollList();
                help.setHeight(176, 208);
                help.setCaption("Trợ giúp");
                help.setStyle(4);
                try {
                    help.setText(new String(GameUtil.readResourceBytes("/s", 0), "UTF-8"));
                } catch (Exception e) {
                    help.setText("");
                }
                help.setIcon(backImage);
                help.setLeftSoftkey(1008, null);
                help.setRightSoftkey(1008, null);
                pushScreen(help);
                break;
            }
            case 181: { // 设置: the sound level
                OptionMenu settings = new OptionMenu();
                settings.addItem(1011, "Hiệu ứng âm thanh: [" + MainMenu2.soundLevels[soundIndex] + "]");
                settings.addItem(1009, "Trở lại");
                pushScreen(settings);
                break;
            }
            case 1011:
                soundIndex = (soundIndex + 1) % 4;
                ((OptionMenu) currentScreen).setItemText(0, "Hiệu ứng âm thanh: [" + MainMenu2.soundLevels[soundIndex] + "]");
                break;
            case 1009:
                writeSaveData();
                popScreen();
                break;
            case 1008:
                popScreen();
                break;
            case 166: // 充值 G
            case 188: { // 积分区: the recharge screen over the shop
                SceneManager points = new SceneManager(midlet);
                pushScreen(points);
                points.resources.menu.setRightSoftkey(113, "Trở lại");
                break;
            }
            case 184: // once a run, before the first paid action
                showMessageWithCode("Lưu ý: đây là dịch vụ có tính phí.", 113, 5);
                break;
            case 180: // 长期用户: the portal login (LoginForm mode 5)
                pauseFrames();
                midlet.showScreen(5);
                break;
            case 102: { // 登录
                RegistrationForm form = new RegistrationForm(midlet, 176);
                form.setBackground(backImage);
                pushScreen(form);
                break;
            }
            case 105: { // 注册: the gateway login and the register request need the socket
                RegistrationForm form = new RegistrationForm(midlet, 1);
                form.setBackground(backImage);
                pushScreen(form);
                if (!SocketClient.online && !connecting) connect();
                break;
            }
            case 115: // 快速进入 with the saved account
                if (Dance.nickname == null || Dance.password == null) handleCommand(102);
                else login();
                break;
            case 176: // the login form's submit
                popScreen();
                login();
                break;
            case 113: // 取消 / 返回
                popScreen();
                break;
            case 125: // 返回主菜单
                showMainMenu();
                break;
            case 103: // 连接中断
                closeTip();
                showMessageWithCode("Kết nối bị gián đoạn!", 113, 5);
                break;
            case 123:
            case 130:
            case 134:
            case 135: // a wait dialog timed out
                closeTip();
                break;
        }
    }

    private void handleReply(int code, Object data) {
        switch (code) {
            case 514: { // 登录 / 注册 result
                ProfileReply2 reply = (ProfileReply2) data;
                closeTip();
                if (reply.serverCode == 1) { // wrong nickname or password
                    pauseFrames();
                    midlet.showScreen(2);
                } else if (reply.serverCode == 3) { // the nickname is refused
                    pauseFrames();
                    midlet.showForm(new LoginForm(midlet, Dance.gender, Dance.nickname));
                } else {
                    // the player's gender and the four worn parts
                    Dance.gender = (byte) reply.vip;
                    Dance.hairId = reply.atk;
                    Dance.topId = reply.hp;
                    Dance.trousersId = reply.mp;
                    Dance.shoesId = reply.defense;
                    // above 0 the lobby's player menu offers the GM entries (ban, broadcast)
                    bonusLevel = reply.rank;
                    accountType = 1;
                    authMode = 1;
                    loginStep = 1;
                    offline = false;
                    writeSaveData();
                    MainMenu2.optionsMenu.enableItem(0);
                    MainMenu2.optionsMenu.enableItem(1);
                    MainMenu2.optionsMenu.enableItem(2);
                    showMainMenu();
                }
                break;
            }
            case 596: // the session reset: a login follows it, a user cancel ends there
                if (offline) {
                    HandshakeRequest request = new HandshakeRequest();
                    request.setAccount(Dance.nickname, Dance.password);
                    send(request);
                } else if (loginStep == 0) {
                    session.disconnect();
                    synchronized (screens) {
                        while (!screens.isEmpty()) popScreen();
                        pushScreen(new MainMenu());
                    }
                }
                break;
            case 598: // 修改密码 result: 0 changed, else the old password was wrong
                closeTip();
                if (((RankReply) data).rank == 0) {
                    Dance.password = Dance.newPassword;
                    writeSaveData();
                    showMessageWithCode("Mật khẩu đã được thay đổi!", 113, 3);
                } else {
                    pauseFrames();
                    midlet.showScreen(4);
                }
                break;
            case 658: // 改名 result: 0 renamed, else the nickname is refused
                closeTip();
                if (((LevelUpReply) data).level == 0) {
                    popScreen();
                    Dance.nickname = Dance.newNickname;
                    Dance.password = Dance.newPassword;
                    writeSaveData();
                    showMessageWithCode("Biệt danh đã được thay đổi!", 113, 3);
                } else {
                    showMessageWithCode("Biệt danh này đã được sử dụng!", 113, 3);
                }
                break;
            case 200012: // the portal login's answer (LoginForm mode 5)
                closeTip();
                showMessageWithCode(((String) data).indexOf("hRet=0") >= 0 ? "Đăng nhập thành công!" : "Tên người dùng hoặc mật khẩu không đúng!", 113, 3);
                break;
            case 705: // a gift's prop check (lobby 195-197): owned -> the lobby's 193 asks for the text and closes the wait box
                if (((app.net.msg.PurchaseResponse) data).code == 0) {
                    BaseScreen.postEvent(5, 193);
                } else {
                    closeTip();
                    showMessageWithCode("Bạn không có đạo cụ này!", 113, 3);
                }
                break;
            case 654: { // the gift sent (lobby 192, RegisterRequest2)
                app.net.msg.ShopReply reply = (app.net.msg.ShopReply) data;
                closeTip();
                showMessageWithCode(reply.playerName.length() != 0 ? reply.playerName
                        : reply.playerId == 0 ? "Xin chúc mừng! Props cài đặt thành công" : "Sử dụng đạo cụ không thành công!", 113, 3);
                break;
            }
            case 1026: { // 开始跳舞: everyone in the room is ready; the room state has set the song, keys and mode
                closeTip();
                byte[] song = loadMusic(musicId);
                if (song != null) {
                    musicPlayer = new app.res.MusicPlayer();
                    musicPlayer.playMidi(new ByteArrayInputStream(song), 1);
                }
                pushScreen(new GameScene(midlet, penaltyMode > 1, false));
                break;
            }
        }
    }

    /** The main menu's scenes, each over an empty stack; 125 returns to the main menu. */
    private void openScene(int id) {
        BaseScreen scene;
        switch (id) {
            case 16: scene = new LobbyScreen(midlet); break; // 开始跳舞
            case 17: scene = new SongMenuScreen(midlet); break; // 音乐下载
            case 19: scene = new FriendScreen2(midlet); break; // 好友, 邮件, 论坛
            case 20: scene = new ClothingShopScreen(midlet); break; // 时尚
            case 21: scene = new FriendScreen(midlet); break; // 舞者排行
            default: return;
        }
        synchronized (screens) {
            while (!screens.isEmpty()) popScreen();
            pushScreen(scene);
        }
        // onExit is the screens' activation: the carousel starts its first tab
        scene.onExit();
    }

    /** 登录 with Dance.nickname / password, as LoginForm does: the session is reset, then 596 sends the login. */
    private void login() {
        showTipDialog(123);
        loginStep = 0;
        startSession(new KeepAliveRequest());
        offline = true;
    }

    protected final void paint(Graphics g) {
        BaseScreen[] stack;
        synchronized (screens) {
            stack = new BaseScreen[screens.size()];
            screens.copyInto(stack);
        }
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // the screens wrap their text with smallFont (TextWrap); a screen may leave another font set
        for (int i = 0; i < stack.length; i++) {
            g.setClip(0, 0, 176, 208);
            g.setFont(BaseScreen.smallFont);
            stack[i].paint(g);
        }
        g.setClip(0, 0, 176, 208);
        g.setFont(BaseScreen.smallFont);
        ProgressBar.getInstance().paint(g);
        // the world notices' marquee, while it has a message to show
        if (ticker != null && !ticker.isEmpty()) ticker.paint(g);
    }

    protected final void keyPressed(int key) {
        if (key == -6) BaseScreen.postEvent(4, InputEvent.KEY_LEFT_SOFT);
        else if (key == -7) BaseScreen.postEvent(4, InputEvent.KEY_RIGHT_SOFT);
        else if (key >= KEY_NUM0 && key <= KEY_NUM9) BaseScreen.postEvent(2, key - KEY_NUM0 + 1);
        else if (key == KEY_STAR) BaseScreen.postEvent(2, 11);
        else if (key == KEY_POUND) BaseScreen.postEvent(2, 12);
        else {
            switch (getGameAction(key)) {
                case UP: BaseScreen.postEvent(2, 13); break;
                case DOWN: BaseScreen.postEvent(2, 14); break;
                case LEFT: BaseScreen.postEvent(2, 15); break;
                case RIGHT: BaseScreen.postEvent(2, 16); break;
                case FIRE: BaseScreen.postEvent(2, 17); break;
            }
        }
    }

    // ===== NETWORK =====
    /** Serializes the packet into a zeroed buffer (the fixed-width strings rely on it) and queues it on the socket. */
    public final void send(Packet p) {
        byte[] b = new byte[4096];
        session.send(b, p.serialize(b));
    }

    /** Sends, connecting first when offline; the socket sends what it queued once connected. */
    public final void startSession(Packet p) {
        if (!SocketClient.online && !connecting) connect();
        send(p);
    }

    private void connect() {
        connecting = true;
        // an earlier reader leaves its loop, then the new one waits for the first packet before the socket starts
        running = false;
        synchronized (Dance.lock) {
            Dance.lock.notifyAll();
        }
        dispatcher.start();
        running = true;
        // bytes an earlier connection left unread would frame the new replies wrongly, and the reader's
        // first notify comes only with a buffer holding exactly one whole packet
        session.resetBuffer();
        session.setHost(SocketClient.serverAddress);
        session.start();
    }

    public final void clearState() {
        running = false;
        session.disconnect();
        synchronized (screens) {
            while (!screens.isEmpty()) popScreen();
        }
        releaseImages();
        writeSaveData();
    }

    public final void showMainMenu() {
        synchronized (screens) {
            while (!screens.isEmpty()) popScreen();
            pushScreen(new MainMenu2(midlet));
        }
        // the start straight into the main menu logs the saved account in
        if (!SocketClient.online && !connecting && Dance.nickname != null) login();
    }

    // ===== SCREEN STACK AND DIALOGS =====
    public static void pushScreen(BaseScreen s) {
        synchronized (screens) {
            s.onEnter();
            screens.addElement(s);
            currentScreen = s;
        }
    }

    public static void popScreen() {
        synchronized (screens) {
            if (screens.isEmpty()) return;
            BaseScreen top = (BaseScreen) screens.lastElement();
            screens.removeElementAt(screens.size() - 1);
            top.release();
            currentScreen = screens.isEmpty() ? null : (BaseScreen) screens.lastElement();
        }
    }

    public static void closeTip() {
        if (currentScreen instanceof OptionList) popScreen();
    }

    /** 等待提示框; code is posted when it times out. */
    public final void showTipDialog(int code) {
        OptionList tip = new OptionList(141);
        tip.setText("Xin vui lòng chờ đợi!");
        tip.startMode(2, 30, code);
        pushScreen(tip);
    }

    public final void showScreen(int code) {
        showTipDialog(code);
    }

    public static void showMessage(String text) {
        OptionList tip = new OptionList(141);
        tip.setText(text);
        tip.startMode(2, 30, 130);
        pushScreen(tip);
    }

    public static void showMessageWithCode(String text, int code, int seconds) {
        OptionList tip = new OptionList(141);
        tip.setText(text);
        tip.startMode(1, seconds, code);
        pushScreen(tip);
    }

    /** Frame updates stop while the midlet shows a system Form or TextBox; Dance.resumeGame restarts them. */
    public static void pauseFrames() {
        paused = true;
    }

    public static Object getParam(int i) {
        return params[i];
    }

    public static void setParam(int i, Object o) {
        params[i] = o;
    }

    /** 世界公告: the marquee over the current screen. */
    public static void addAlert(byte kind, String text, int color) {
        if (ticker == null) {
            ticker = new TickerBar();
            ticker.setSize(176, 26);
        }
        ticker.setTextColor(color);
        ticker.addMessage(text);
    }

    // ===== IMAGES =====
    public static void loadImages() {
        if (menuImages != null) return;
        menuImages = new Image[5];
        for (int i = 0; i < menuImages.length; i++) menuImages[i] = GameUtil.loadImage("menu" + i);
        noteImage = GameUtil.loadImage("note");
        returnImage = GameUtil.loadImage("return");
        lineImage = GameUtil.loadImage("line");
        tubiaoImages = new Image[] {GameUtil.loadImage("tubiao0"), GameUtil.loadImage("tubiao1")};
        Image strip = GameUtil.loadImage("title");
        titleStrip = new SpriteSheet(strip, 6);
        int h = strip.getHeight() / 6;
        for (int i = 0; i < 6; i++) titleStrip.addFrame(0, i * h, strip.getWidth(), h);
    }

    public static void releaseImages() {
        menuImages = null;
        noteImage = returnImage = lineImage = null;
        tubiaoImages = null;
        titleStrip = null;
    }

    public static void loadTabImages() {
        tabImage = GameUtil.loadImage("tab");
    }

    // ===== SAVE DATA =====
    private static void readSaveData() {
        byte[] b = readRecord(SETTINGS, 1);
        if (b == null) return;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            accountType = in.readInt();
            authMode = in.readInt();
            loginStep = in.readInt();
            pendingState = in.readInt();
            soundIndex = in.readInt();
            sfxVolume = in.readInt();
            useM4a = in.readBoolean();
            for (int i = 0; i < unlockFlags.length; i++) unlockFlags[i] = in.readBoolean();
            Dance.nickname = readString(in);
            Dance.password = readString(in);
            Dance.gender = in.readByte();
        } catch (Exception e) {
            new StringBuffer().append("readSaveData").append(e.toString()).toString();
        }
    }

    public static void writeSaveData() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(accountType);
            out.writeInt(authMode);
            out.writeInt(loginStep);
            out.writeInt(pendingState);
            out.writeInt(soundIndex);
            out.writeInt(sfxVolume);
            out.writeBoolean(useM4a);
            for (int i = 0; i < unlockFlags.length; i++) out.writeBoolean(unlockFlags[i]);
            out.writeUTF(Dance.nickname == null ? "" : Dance.nickname);
            out.writeUTF(Dance.password == null ? "" : Dance.password);
            out.writeByte(Dance.gender);
            writeRecord(SETTINGS, 1, bytes.toByteArray());
        } catch (Exception e) {
            new StringBuffer().append("writeSaveData").append(e.toString()).toString();
        }
    }

    /** 换帐号: the saved nickname and password are dropped. */
    public static void flushRecords() {
        Dance.nickname = null;
        Dance.password = null;
        writeSaveData();
    }

    private static String readString(DataInputStream in) throws Exception {
        String s = in.readUTF();
        return s.length() == 0 ? null : s;
    }

    // ===== AVATAR PARTS =====
    private static DataInputStream openPart(int type) {
        byte[] b = readRecord(PART + type, 1);
        return b == null ? null : new DataInputStream(new ByteArrayInputStream(b));
    }

    /** The id of the part stored for this type, or -1. */
    public static int loadRecordHeader(int type) {
        try {
            DataInputStream in = openPart(type);
            return in == null ? -1 : in.readInt();
        } catch (Exception e) {
            return -1;
        }
    }

    private static short[] readShorts(DataInputStream in) throws Exception {
        short[] s = new short[in.readInt()];
        for (int i = 0; i < s.length; i++) s[i] = in.readShort();
        return s;
    }

    public static short[] loadShorts(int type, int id, boolean first) {
        try {
            DataInputStream in = openPart(type);
            if (in == null || in.readInt() != id) return new short[0];
            in.readInt();
            short[] a = readShorts(in);
            return first ? a : readShorts(in);
        } catch (Exception e) {
            return new short[0];
        }
    }

    public static byte[] loadBytes(int type, int id) {
        try {
            DataInputStream in = openPart(type);
            if (in == null || in.readInt() != id) return null;
            in.readInt();
            readShorts(in);
            readShorts(in);
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            return png;
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveRecord(int type, int id, int dataLength, short[] a, short[] b, byte[] png) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(id);
            out.writeInt(dataLength);
            out.writeInt(a.length);
            for (int i = 0; i < a.length; i++) out.writeShort(a[i]);
            out.writeInt(b.length);
            for (int i = 0; i < b.length; i++) out.writeShort(b[i]);
            out.writeInt(png.length);
            out.write(png);
            writeRecord(PART + type, 1, bytes.toByteArray());
        } catch (Exception e) {
            new StringBuffer().append("saveRecord").append(e.toString()).toString();
        }
    }

    public static void resetRecords(int type) {
        try {
            RecordStore.deleteRecordStore(PART + type);
        } catch (Exception e) {
            // nothing stored
        }
        updateFreeSpace();
    }

    // ===== MUSIC SLOTS =====
    /** Reads the table of stored songs: each record holds id, sender, send time, type, title and the data. */
    public static void loadMusicList() {
        firstStart = false;
        Vector ids = new Vector();
        try {
            RecordStore rs = RecordStore.openRecordStore(MUSIC, true);
            try {
                javax.microedition.rms.RecordEnumeration en = rs.enumerateRecords(null, null, false);
                while (en.hasNextElement()) {
                    int rec = en.nextRecordId();
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(rec)));
                    int id = in.readInt();
                    in.readInt();
                    in.readInt();
                    ids.addElement(new int[] {id, in.readInt(), rec});
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            new StringBuffer().append("loadMusicList").append(e.toString()).toString();
        }
        localMusicNum = ids.size() + 1;
        musicSlotIds = new int[localMusicNum];
        musicPops = new int[localMusicNum];
        musicRecords = new int[localMusicNum];
        musicSlotIds[0] = 1028;
        musicPops[0] = 2;
        for (int k = 1; k < localMusicNum; k++) {
            int[] row = (int[]) ids.elementAt(k - 1);
            musicSlotIds[k] = row[0];
            musicPops[k] = row[1];
            musicRecords[k] = row[2];
        }
        updateFreeSpace();
    }

    /** Stores a song, or with delete drops the stored song of that id. */
    public static void saveMusic(int id, int senderId, int sendTime, int type, String title, byte[] data, boolean delete) {
        try {
            int slot = indexOfMusic(id);
            RecordStore rs = RecordStore.openRecordStore(MUSIC, true);
            try {
                if (slot > 0) rs.deleteRecord(musicRecords[slot]);
                if (!delete) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    out.writeInt(id);
                    out.writeInt(senderId);
                    out.writeInt(sendTime);
                    out.writeInt(type);
                    out.writeUTF(title == null ? "" : title);
                    out.writeInt(data.length);
                    out.write(data);
                    byte[] b = bytes.toByteArray();
                    rs.addRecord(b, 0, b.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            new StringBuffer().append("saveMusic").append(e.toString()).toString();
        }
        loadMusicList();
    }

    /** Frees a slot to make room: the song stored there is deleted. */
    public static void playMusicSlot(int slot) {
        if (slot > 0 && slot < localMusicNum) saveMusic(musicSlotIds[slot], -1, -1, 0, null, null, true);
    }

    public static int indexOfMusic(int songId) {
        for (int k = 0; k < localMusicNum; k++) {
            if (musicSlotIds[k] == songId) return k;
        }
        return -1;
    }

    // ===== RECORD STORE HELPERS =====
    private static byte[] readRecord(String name, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                return rs.getNumRecords() >= id ? rs.getRecord(id) : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeRecord(String name, int id, byte[] b) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            if (rs.getNumRecords() >= id) rs.setRecord(id, b, 0, b.length);
            else rs.addRecord(b, 0, b.length);
        } finally {
            rs.closeRecordStore();
        }
        updateFreeSpace();
    }

    private static void updateFreeSpace() {
        try {
            RecordStore rs = RecordStore.openRecordStore(SETTINGS, true);
            freeSpace = rs.getSizeAvailable();
            rs.closeRecordStore();
        } catch (Exception e) {
            freeSpace = 0;
        }
    }

    // ===== THE GAME'S SONG AND ROOM SETTINGS =====
    /** GameScene: the song and room settings of the next game; set before it is created. */
    public static int pendingSceneId, gameSceneId, musicId, musicTime, musicLevel, model, keyCount = 4;
    public static String musicName;
    /** single player reads index 0: musicTime in 10 ms, level, result rule and its target */
    public static int[] musicTimes = new int[1], musicLevels = new int[1], scoreRules = new int[1], scoreRankNum = new int[1];
    /** the game's song; GameScene closes it and sets it null */
    public static app.res.MusicPlayer musicPlayer;

    /** The data of the stored MIDI song of that id (the game's music), or null: not stored, the built-in slot 0, or m4a. */
    public static byte[] loadMusic(int songId) {
        int slot = indexOfMusic(songId);
        if (slot <= 0 || musicPops[slot] != 2) return null;
        try {
            RecordStore rs = RecordStore.openRecordStore(MUSIC, false);
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(musicRecords[slot])));
                in.readInt();
                in.readInt();
                in.readInt();
                in.readInt();
                in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return data;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
