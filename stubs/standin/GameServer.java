/*
 * Stand-in for the game's socket server (the real server is not rebuilt). A plain TCP server on a
 * loopback port that speaks the frames of shared/inventory/net.md §1: the client sends
 * [int32 LE word0][int32 LE len][len payload bytes], payload = module@0, command@12, body from 16;
 * every reply goes back as one frame (word0 = 0) in one write, with the exact payload length the
 * client's reply class accepts in parse(). Frames to one client leave at least PACE_MS apart
 * (the client takes one packet per 80 ms). A client socket is never closed from this side while
 * the client keeps it open (the client takes the end of the stream as a broken connection).
 *
 * handle() is the table: one case per request command, each calling a method that builds the
 * reply (or replies) from the request's own values and the small state in World. Billing
 * (module 7, commands 2049-2058) answers every recharge unpaid: charge() never pays, and no
 * argument or setting changes that (only a test's own subclass overrides it, to try the paid
 * branch); the balance and the records answer from the account (points stay 0, lists empty).
 *
 * Start: java -cp CLASSES standin.GameServer [port]   (default 30001, bound to 127.0.0.1)
 */
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GameServer {

    /** Minimum gap between two frames to one client. */
    static final int PACE_MS = 100;
    /** Largest payload the client can buffer (10240-byte buffer minus the 8-byte frame head). */
    static final int MAX_PAYLOAD = 10232;
    /** Billing answers: every status field carries this failure value. */
    static final int UNPAID = 1;

    static final int M_REQ = 3;     // module of app.net.msg replies
    static final int M_GAME = 5;    // module of the game's events (app.net.message)
    static final int M_CLIENT = 6;  // module of protocol.basic replies
    static final int M_BILL = 7;    // billing
    static final int M_SERVER = 8;  // MapData, TileMapReply

    static final boolean VERBOSE = Boolean.getBoolean("standin.verbose");

    private final int port;
    private final World world = new World();
    private ServerSocket server;
    /** Host and path prefix put into song download links (reply 698); the HTTP stand-in serves any. */
    private String songHost = System.getProperty("standin.songHost", "music.example");
    private byte[] iconSheet;

    public GameServer(int port) {
        this.port = port;
    }

    public int getPort() {
        return server != null ? server.getLocalPort() : port;
    }

    /** Binds 127.0.0.1:port and starts accepting on a daemon thread. */
    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        iconSheet = Media.tiles(154, 44, 0);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "game-accept");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        synchronized (world) {
            for (Client c : new ArrayList<Client>(world.clients)) {
                c.close();
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                final Client c = new Client(s);
                synchronized (world) {
                    world.clients.add(c);
                }
                log("connect " + c.name);
                Thread r = new Thread(new Runnable() {
                    public void run() {
                        readLoop(c);
                    }
                }, "game-read-" + c.name);
                r.setDaemon(true);
                r.start();
                Thread w = new Thread(new Runnable() {
                    public void run() {
                        c.writeLoop();
                    }
                }, "game-write-" + c.name);
                w.setDaemon(true);
                w.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void readLoop(Client c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            byte[] head = new byte[8];
            while (!c.closed) {
                in.readFully(head);
                int len = Wire.getInt(head, 4);
                if (len >= 0 && len <= (1 << 20) && (len < 16 || len > MAX_PAYLOAD)) {
                    log(c.name + ": frame of " + len + " bytes skipped");
                    in.readFully(new byte[len]);
                    continue;
                }
                if (len < 0 || len > (1 << 20)) {
                    // no way to find the next frame: drop what comes until the client closes,
                    // but never close the socket from here
                    log(c.name + ": bad frame length " + len + ", ignoring the rest of this connection");
                    byte[] sink = new byte[4096];
                    while (in.read(sink) >= 0) {
                        // discard
                    }
                    return;
                }
                byte[] p = new byte[len];
                in.readFully(p);
                synchronized (world) {
                    try {
                        handle(c, p);
                    } catch (RuntimeException e) {
                        log(c.name + ": request " + Wire.getInt(p, 12) + " failed: " + e);
                    }
                }
            }
        } catch (EOFException e) {
            log("disconnect " + c.name);
        } catch (IOException e) {
            log("disconnect " + c.name + ": " + e.getMessage());
        } finally {
            synchronized (world) {
                logout(c);
                world.clients.remove(c);
            }
            c.close();
        }
    }

    // ================================================================ the request table

    private void handle(Client c, byte[] p) {
        int module = Wire.getInt(p, 0);
        int cmd = Wire.getInt(p, 12);
        log(c.name + " <- " + module + "/" + cmd + " (" + p.length + " bytes)");
        switch (cmd) {
            // ---- account
            case 513: login(c, p); break;
            case 531: register(c, p); break;
            case 567: registerRenamed(c, p); break;
            case 595: keepAlive(c, p); break;
            case 597: changePassword(c, p); break;
            case 657: rename(c, p); break;
            case 616: editProfile(c, p); break;
            case 614: playerProfile(c, p); break;
            // ---- lobby
            case 517: roomList(c, p); break;
            case 630: enterRoom(c, p); break;
            case 519: joinRoom(c, p); break;
            case 533: quickMatch(c, p); break;
            case 591: createRoom(c, p); break;
            case 1297: chatRoomList(c, p); break;
            case 1299: enterChatRoom(c, p); break;
            case 1301: leaveChatRoom(c); break;
            case 565: publicLine(c, p); break;
            case 558: privateMessage(c, p); break;
            case 667: onlinePlayers(c, p); break;
            case 683: findPlayer(c, p); break;
            case 546: addFriend(c, p); break;
            case 673: invite(c, p); break;
            case 704: propCheck(c, p); break;
            case 573: leaveLobby(c); break;
            case 570: lobbyChatRoom(c); break;
            case 789: gag(c, p); break;
            case 793: broadcast(c, p); break;
            // ---- room / game
            case 526: roomKeys(c, p); break;
            case 535: roomLock(c, p); break;
            case 632: roomSync(c, p); break;
            case 634: roomBonus(c, p); break;
            case 537: roomKick(c, p); break;
            case 1283: roomSong(c, p); break;
            case 583: roomInvite(c, p); break;
            case 543: roomChat(c, p); break;
            case 590: leaveRoom(c); break;
            case 701: roomStart(c, p); break;
            case 528: roomReady(c, p); break;
            case 1027: battleReport(c, p); break;
            case 1030: battleEnd(c, p); break;
            // ---- songs
            case 539: songStore(c, p); break;
            case 697: songLink(c, p); break;
            case 1295: songBuy(c, p); break;
            case 621: songDownloaded(c, p); break;
            case 695: mySongs(c, p); break;
            // ---- shop
            case 541: clothesStore(c, p); break;
            case 2305: partData(c, p); break;
            case 579: buyClothes(c, p); break;
            case 643: propStore(c, p); break;
            case 645: buyProp(c, p); break;
            case 612: myClothes(c, p); break;
            case 1281: setOutfit(c, p); break;
            case 581: giftClothes(c, p); break;
            case 636: sell(c, p); break;
            case 655: propCatalog(c, p); break;
            case 653: useProp(c, p); break;
            case 647: giftProp(c, p); break;
            // ---- friends, ranking, mail
            case 1293: rankCategories(c, p); break;
            case 1285: rankPage(c, p); break;
            case 551: removeFriend(c, p); break;
            case 554: friendList(c, p); break;
            case 563: mailList(c, p); break;
            case 556: readMail(c, p); break;
            case 561: deleteMail(c, p); break;
            // ---- billing: a recharge is never paid
            case 2049: recharge(c, p); break;
            case 2053: balance(c); break;
            case 2055: rechargeRecords(c, p); break;
            case 2057: spendingRecords(c, p); break;
            case 2050: case 2051: case 2052:
            case 2054: case 2056: case 2058:
                billing(c, cmd);
                break;
            default:
                log(c.name + ": no stand-in reply for " + module + "/" + cmd);
                break;
        }
    }

    // ================================================================ account

    /** 513 HandshakeRequest: s@16[16] nick, s@32[16] password -> 514 ProfileReply2. */
    private void login(Client c, byte[] p) {
        String nick = Wire.getStr(p, 16, 16);
        String pwd = Wire.getStr(p, 32, 16);
        World.Account a = world.account(nick);
        if (a == null || !a.password.equals(pwd)) {
            c.send(profileReply(null, 1));
            return;
        }
        attach(c, a);
        c.send(profileReply(a, 0));
    }

    /** 531 FullLoginRequest: i@16 gender, s@32 nick, s@48 pwd, s@64 area, s@80 mood, s@112 phone -> 514. */
    private void register(Client c, byte[] p) {
        String nick = Wire.getStr(p, 32, 16).trim();
        String pwd = Wire.getStr(p, 48, 16);
        if (nick.length() == 0 || world.account(nick) != null) {
            c.send(profileReply(null, 3)); // nickname refused
            return;
        }
        World.Account a = world.create(nick, pwd, Wire.getInt(p, 16));
        a.area = Wire.getStr(p, 64, 16);
        a.mood = Wire.getStr(p, 80, 32);
        a.phone = Wire.getStr(p, 112, 36);
        attach(c, a);
        c.send(profileReply(a, 0));
    }

    /** 567 ExtendedRegisterRequest: i@16 gender, s@32 old nick, s@48 new nick, s@64 pwd -> 514. */
    private void registerRenamed(Client c, byte[] p) {
        String oldNick = Wire.getStr(p, 32, 16);
        String nick = Wire.getStr(p, 48, 16).trim();
        String pwd = Wire.getStr(p, 64, 16);
        World.Account taken = world.account(nick);
        World.Account old = world.account(oldNick);
        if (nick.length() == 0 || (taken != null && taken != old)) {
            c.send(profileReply(null, 3));
            return;
        }
        World.Account a;
        if (old != null && old.password.equals(pwd)) {
            if (!old.nick.equals(nick)) {
                world.rename(old, nick);
            }
            a = old;
        } else {
            a = world.create(nick, pwd, Wire.getInt(p, 16));
        }
        attach(c, a);
        c.send(profileReply(a, 0));
    }

    private byte[] profileReply(World.Account a, int code) {
        byte[] r = Wire.payload(M_REQ, 514, 212);
        Wire.putInt(r, 16, code);
        if (a != null) {
            Wire.putInt(r, 52, (int) (System.currentTimeMillis() / 1000L));
            Wire.putInt(r, 56, a.gold);
            Wire.putInt(r, 60, a.exp);
            Wire.putInt(r, 68, a.level);
            // the gender and the four worn parts, 32 bytes apart
            Wire.putInt(r, 72, a.gender);
            Wire.putInt(r, 76, a.worn[0]);
            Wire.putInt(r, 108, a.worn[1]);
            Wire.putInt(r, 140, a.worn[2]);
            Wire.putInt(r, 172, a.worn[3]);
            Wire.putInt(r, 208, a.gmLevel);
        }
        return r;
    }

    /** 595 KeepAliveRequest (session reset before a login, or the user's logout) -> 596 CoinBalance. */
    private void keepAlive(Client c, byte[] p) {
        int coins = c.account != null ? c.account.gold : 0;
        logout(c);
        byte[] r = Wire.payload(M_REQ, 596, 20);
        Wire.putInt(r, 16, coins);
        c.send(r);
    }

    /** 597 ProfileRequest: s@16 nick, s@32 old password, s@48[24] new password -> 598 RankReply (0 ok, 1 wrong). */
    private void changePassword(Client c, byte[] p) {
        String nick = Wire.getStr(p, 16, 16);
        String oldPwd = Wire.getStr(p, 32, 16);
        String newPwd = Wire.getStr(p, 48, 24);
        World.Account a = world.account(nick);
        int result;
        if (a == null || !a.password.equals(oldPwd) || newPwd.length() == 0) {
            result = 1;
        } else {
            a.password = newPwd;
            result = 0;
        }
        byte[] r = Wire.payload(M_REQ, 598, 28);
        Wire.putInt(r, 16, result);
        c.send(r);
    }

    /**
     * 657 CreateAccountRequest (rename / edit): i@4 gender, s@32 new nick, s@48 password, s@64 area,
     * s@80 mood, s@112 phone -> 658 LevelUpReply (0 ok, 1 nickname taken or wrong password).
     */
    private void rename(Client c, byte[] p) {
        String nick = Wire.getStr(p, 32, 16).trim();
        String pwd = Wire.getStr(p, 48, 16);
        World.Account a = c.account;
        if (a == null) {
            World.Account byNick = world.account(nick);
            a = byNick != null && byNick.password.equals(pwd) ? byNick : null;
        }
        World.Account taken = world.account(nick);
        int result;
        if (a == null || nick.length() == 0 || !a.password.equals(pwd) || (taken != null && taken != a)) {
            result = 1;
        } else {
            if (!a.nick.equals(nick)) {
                world.rename(a, nick);
            }
            a.gender = Wire.getInt(p, 4) == 1 ? 1 : 0;
            String area = Wire.getStr(p, 64, 16);
            String mood = Wire.getStr(p, 80, 32);
            String phone = Wire.getStr(p, 112, 36);
            if (area.length() > 0) {
                a.area = area;
            }
            if (mood.length() > 0) {
                a.mood = mood;
            }
            if (phone.length() > 0) {
                a.phone = phone;
            }
            result = 0;
        }
        byte[] r = Wire.payload(M_REQ, 658, 20);
        Wire.putInt(r, 16, result);
        c.send(r);
    }

    /** 616 LoginRequest (edit profile): s@16 nick, s@32[16] area, s@48[32] mood, i@80 gender -> 617 GoldResult. */
    private void editProfile(Client c, byte[] p) {
        String nick = Wire.getStr(p, 16, 16);
        World.Account a = world.account(nick);
        int result = 1;
        if (a != null && (c.account == null || c.account == a)) {
            a.area = Wire.getStr(p, 32, 16);
            a.mood = Wire.getStr(p, 48, 32);
            a.gender = Wire.getInt(p, 80) == 1 ? 1 : 0;
            result = 0;
        }
        byte[] r = Wire.payload(M_REQ, 617, 20);
        Wire.putInt(r, 16, result);
        c.send(r);
    }

    /** 614 ChatRequest3: s@16 nick -> 615 CharacterDetailResponse (status 0 and the profile, or 1). */
    private void playerProfile(Client c, byte[] p) {
        String nick = Wire.getStr(p, 16, 16);
        World.Account a = world.account(nick);
        byte[] r = Wire.payload(M_REQ, 615, 220);
        if (a == null) {
            Wire.putInt(r, 16, 1);
            c.send(r);
            return;
        }
        Wire.putInt(r, 16, 0);
        Wire.putStr(r, 20, 16, a.nick);
        Wire.putInt(r, 36, a.level);
        Wire.putStr(r, 40, 8, a.title());
        Wire.putInt(r, 48, rankOf(a));
        Wire.putInt(r, 52, a.exp);
        Wire.putInt(r, 56, a.gold);
        Wire.putInt(r, 60, 0);
        for (int i = 0; i < 4; i++) {
            Wire.putInt(r, 64 + 20 * i, a.worn[i]);
        }
        Wire.putStr(r, 144, 16, a.area);
        // the field holds 2 chars: "Nữ" fits, "Nam" is cut to "Na"
        Wire.putStr(r, 160, 4, a.gender == 1 ? "Nam" : "Nữ");
        Wire.putStr(r, 164, 32, a.mood);
        Wire.putStr(r, 204, 16, a.partner);
        c.send(r);
    }

    private void attach(Client c, World.Account a) {
        logout(c);
        if (a.online != null && a.online != c) {
            Client old = a.online;
            leaveRoom(old);
            leaveChatRoom(old);
            old.account = null;
        }
        a.online = c;
        c.account = a;
    }

    private void logout(Client c) {
        leaveRoom(c);
        leaveChatRoom(c);
        if (c.account != null && c.account.online == c) {
            c.account.online = null;
        }
        c.account = null;
    }

    private int rankOf(World.Account a) {
        int rank = 1;
        for (World.Account o : world.accounts.values()) {
            if (o != a && (o.level > a.level || (o.level == a.level && o.gold > a.gold))) {
                rank++;
            }
        }
        return rank;
    }

    // ================================================================ lobby: game rooms

    /** 517 CostRequest: i@16 page -> 518 BattleRecordListReply (rooms of that page). */
    private void roomList(Client c, byte[] p) {
        int pages = World.pages(World.ROOMS, World.ROOM_PAGE);
        int page = World.clampPage(Wire.getInt(p, 16), pages);
        int first = (page - 1) * World.ROOM_PAGE;
        int count = Math.min(World.ROOM_PAGE, World.ROOMS - first);
        byte[] r = Wire.payload(M_REQ, 518, 432);
        Wire.putInt(r, 20, count);
        int o = 24;
        for (int i = 0; i < count; i++) {
            World.Room room = world.rooms[first + i];
            Wire.putInt(r, o, roomStatus(room));
            Wire.putInt(r, o + 4, room.index);
            Wire.putInt(r, o + 8, room.count());
            Wire.putInt(r, o + 12, 0);
            Wire.putInt(r, o + 16, room.bonus > 0 ? 1 : 0);
            Wire.putStr(r, o + 20, 16, room.host != null && room.host.account != null ? room.host.account.nick : "");
            Wire.putInt(r, o + 36, room.count() > 0 ? room.difficulty * 10 : 0);
            o += 40;
        }
        // page and page count in their fixed slot after the tenth entry
        Wire.putInt(r, 424, page);
        Wire.putInt(r, 428, pages);
        c.send(r);
    }

    private static int roomStatus(World.Room room) {
        if (room.count() == 0) {
            return 0;
        }
        if (room.playing || room.count() >= 2) {
            return 3;
        }
        return room.locked ? 2 : 1;
    }

    private World.Room room(int index) {
        return index >= 0 && index < World.ROOMS ? world.rooms[index] : null;
    }

    /** 630 GiftRequest: i@16 room index -> 631 MonsterInfoResponse (ok, with the room's song) or 520 (1 full, 2 fail, 3 G short). */
    private void enterRoom(Client c, byte[] p) {
        World.Room room = room(Wire.getInt(p, 16));
        int fail = enterCheck(c, room);
        if (fail != 0) {
            byte[] r = Wire.payload(M_REQ, 520, 20);
            Wire.putInt(r, 16, fail);
            c.send(r);
            return;
        }
        if (room.count() == 0) {
            pickSong(room, c.account);
        }
        byte[] r = Wire.payload(M_REQ, 631, 60);
        Wire.putInt(r, 16, 0);
        Wire.putInt(r, 20, room.songId);
        Wire.putStr(r, 24, 32, room.songName);
        Wire.putInt(r, 56, room.index); // the flag the client sends back with 519
        c.send(r);
    }

    private int enterCheck(Client c, World.Room room) {
        if (c.account == null || room == null || room.playing) {
            return 2;
        }
        if (room.host == c || room.guest == c) {
            return 0;
        }
        if (room.count() >= 2) {
            return 1;
        }
        if (room.locked && room.count() > 0) {
            return 2;
        }
        if (room.bonus > 0 && c.account.gold < room.bonus) {
            return 3;
        }
        return 0;
    }

    private void pickSong(World.Room room, World.Account a) {
        World.Song s = null;
        if (a != null && !a.songs.isEmpty()) {
            s = world.song(a.songs.iterator().next());
        }
        if (s == null) {
            s = world.songs.get(0);
        }
        room.songId = s.id;
        room.songName = s.name;
        room.difficulty = s.level;
    }

    /** 519 ItemUseRequest3: i@16 room flag (index) -> joins; 521 room state to the joiner, 594 to the other. */
    private void joinRoom(Client c, byte[] p) {
        World.Room room = room(Wire.getInt(p, 16));
        int fail = enterCheck(c, room);
        if (fail != 0) {
            byte[] r = Wire.payload(M_REQ, 520, 20);
            Wire.putInt(r, 16, fail);
            c.send(r);
            return;
        }
        if (room.host != c && room.guest != c) {
            leaveRoom(c);
            if (room.host == null) {
                room.host = c;
                room.hostState = 1;
                room.locked = false;
                room.bonus = 0;
                room.keys = 4;
                room.sync = 0;
                if (room.songId == 0) {
                    pickSong(room, c.account);
                }
            } else {
                room.guest = c;
                room.guestState = 1;
            }
            c.room = room;
        }
        c.send(roomState(521, room, c));
        Client other = room.host == c ? room.guest : room.host;
        if (other != null) {
            other.send(roomState(594, room, other));
        }
    }

    /** 533 HeartbeatRequest (quick match) -> 534 LevelReply: roomIndex = room index, found = 1 found / 0 none. */
    private void quickMatch(Client c, byte[] p) {
        World.Room found = null;
        for (World.Room room : world.rooms) {
            if (room.count() == 1 && !room.locked && !room.playing && enterCheck(c, room) == 0) {
                found = room;
                break;
            }
        }
        if (found == null) {
            found = firstEmptyRoom();
        }
        byte[] r = Wire.payload(M_REQ, 534, 24);
        Wire.putInt(r, 16, found != null ? found.index : 0);
        Wire.putInt(r, 20, found != null && c.account != null ? 1 : 0);
        c.send(r);
    }

    /** 591 PingRequest2 (create room) -> 592 ScoreReply: roomIndex = index of a free room, created = 1 ok / 0 none. */
    private void createRoom(Client c, byte[] p) {
        World.Room free = firstEmptyRoom();
        byte[] r = Wire.payload(M_REQ, 592, 24);
        Wire.putInt(r, 16, free != null ? free.index : 0);
        Wire.putInt(r, 20, free != null && c.account != null ? 1 : 0);
        c.send(r);
    }

    private World.Room firstEmptyRoom() {
        for (World.Room room : world.rooms) {
            if (room.count() == 0) {
                return room;
            }
        }
        return null;
    }

    // ================================================================ lobby: chat rooms, lines, players

    /** 1297 LogoutRequest -> 1298 RankListReply: the chat rooms (id, capacity, level, occupants, name). */
    private void chatRoomList(Client c, byte[] p) {
        byte[] r = Wire.payload(M_CLIENT, 1298, 344);
        int n = Math.min(10, world.chatRooms.length);
        Wire.putInt(r, 16, n);
        Wire.putInt(r, 20, 0);
        int o = 24;
        for (int i = 0; i < n; i++) {
            World.ChatRoom room = world.chatRooms[i];
            Wire.putInt(r, o, room.id);
            Wire.putInt(r, o + 4, 50);
            Wire.putInt(r, o + 8, 1);
            Wire.putInt(r, o + 12, room.members.size());
            Wire.putStr(r, o + 16, 16, room.name);
            o += 32;
        }
        c.send(r);
    }

    /** 1299 PositionRequest: i@16 chat room id -> 1300 GoldReply (0 entered, 1 no such room), then 1302 recent lines. */
    private void enterChatRoom(Client c, byte[] p) {
        int id = Wire.getInt(p, 16);
        World.ChatRoom room = id >= 1 && id <= world.chatRooms.length ? world.chatRooms[id - 1] : null;
        byte[] r = Wire.payload(M_CLIENT, 1300, 20);
        if (room == null || c.account == null) {
            Wire.putInt(r, 16, 1);
            c.send(r);
            return;
        }
        leaveChatRoom(c);
        room.members.add(c);
        c.chat = room;
        Wire.putInt(r, 16, 0);
        c.send(r);
        int n = Math.min(10, room.history.size());
        if (n > 0) {
            byte[] h = Wire.payload(M_CLIENT, 1302, 1580);
            Wire.putInt(h, 16, n);
            int o = 20;
            // newest first: the client adds them from the last to the first
            for (int i = 0; i < n; i++) {
                World.Line line = room.history.get(room.history.size() - 1 - i);
                Wire.putStr(h, o, 128, line.text);
                Wire.putStr(h, o + 128, 20, line.sender);
                Wire.putInt(h, o + 148, line.color);
                Wire.putInt(h, o + 152, 0);
                o += 156;
            }
            c.send(h);
        }
    }

    /** 1301 HeartbeatRequest: leaves the chat room (no reply). */
    private void leaveChatRoom(Client c) {
        if (c.chat != null) {
            c.chat.members.remove(c);
            c.chat = null;
        }
    }

    /** 570 LogoutRequest3 (entering the lobby) -> 571 FriendReply: the 0-based index of a chat room with space. */
    private void lobbyChatRoom(Client c) {
        int index = 0;
        while (index < world.chatRooms.length - 1 && world.chatRooms[index].members.size() >= 50) {
            index++;
        }
        byte[] r = Wire.payload(M_REQ, 571, 20);
        Wire.putInt(r, 16, index);
        c.send(r);
    }

    /** 789 SendMessageRequest (GM gag): s@16[16] nick -> 790 ChatInfoResponse (0 gagged, 1 not a GM, 2 no such player, 3 failed), the nick at 20. */
    private void gag(Client c, byte[] p) {
        String nick = Wire.getStr(p, 16, 16);
        World.Account a = world.account(nick);
        byte[] r = Wire.payload(4, 790, 36);
        Wire.putInt(r, 16, c.account == null || c.account.gmLevel == 0 ? 1 : a == null ? 2 : a == c.account ? 3 : 0);
        Wire.putStr(r, 20, 16, nick);
        c.send(r);
    }

    /** 793 NameRequest (GM broadcast): s@16[48] text -> 794 CountResponse (0 sent, 1 not a GM, 2 failed); the text goes to everyone online as a 572 alert. */
    private void broadcast(Client c, byte[] p) {
        String text = Wire.getStr(p, 16, 48);
        boolean gm = c.account != null && c.account.gmLevel > 0;
        boolean ok = gm && text.length() > 0;
        byte[] r = Wire.payload(4, 794, 20);
        Wire.putInt(r, 16, !gm ? 1 : ok ? 0 : 2);
        c.send(r);
        if (ok) {
            for (Client m : world.clients) {
                if (m.account != null) {
                    m.send(notice(c.account.nick, text, 0xFF0000, true));
                }
            }
        }
    }

    /** 573 PingRequest: leaves the lobby (no reply). */
    private void leaveLobby(Client c) {
        leaveChatRoom(c);
    }

    /**
     * 565 LoginRequest2: s@16[64] line, s@80[20] sender -> 566 ResultResponse 0, and the line as 572
     * NoticeResult to everyone in the sender's chat room (or, outside a room, to everyone online
     * outside the chat rooms and game rooms).
     */
    private void publicLine(Client c, byte[] p) {
        String text = Wire.getStr(p, 16, 64);
        String sender = c.account != null ? c.account.nick : Wire.getStr(p, 80, 20);
        byte[] r = Wire.payload(M_REQ, 566, 20);
        if (text.length() == 0 || c.account == null) {
            Wire.putInt(r, 16, 1);
            c.send(r);
            return;
        }
        Wire.putInt(r, 16, 0);
        c.send(r);
        byte[] line = notice(sender, text, 0xFFFFFF, false);
        if (c.chat != null) {
            c.chat.history.add(new World.Line(sender, text, 0xFFFFFF));
            if (c.chat.history.size() > 30) {
                c.chat.history.remove(0);
            }
            for (Client m : c.chat.members) {
                m.send(line);
            }
        } else {
            for (Client m : world.clients) {
                if (m.account != null && m.chat == null && m.room == null) {
                    m.send(line);
                }
            }
        }
    }

    /** 572 NoticeResult: title = the line, content = the sender ("" for a plain line), start = colour, end = 1 for an alert. */
    private static byte[] notice(String sender, String text, int color, boolean alert) {
        byte[] r = Wire.payload(M_REQ, 572, 172);
        Wire.putStr(r, 16, 128, text);
        Wire.putStr(r, 144, 20, sender);
        Wire.putInt(r, 164, color);
        Wire.putInt(r, 168, alert ? 1 : 0);
        return r;
    }

    /**
     * 558 DeviceInfoRequest: s@24[64] message, s@88[16] recipient, s@104[16] sender -> 559 ScoreResult
     * (0 sent, 1 no such player, 2 failed); the message goes to the recipient's mail and, when
     * online, to the recipient as a 572 line.
     */
    private void privateMessage(Client c, byte[] p) {
        String text = Wire.getStr(p, 24, 64);
        String to = Wire.getStr(p, 88, 16);
        String from = c.account != null ? c.account.nick : Wire.getStr(p, 104, 16);
        World.Account target = world.account(to);
        int score;
        if (target == null) {
            score = 1;
        } else if (text.length() == 0 || from.length() == 0) {
            score = 2;
        } else {
            world.addMail(target, from, text);
            if (target.online != null) {
                target.online.send(notice(from, text, 0xFFFF00, false));
            }
            score = 0;
        }
        byte[] r = Wire.payload(M_REQ, 559, 60);
        Wire.putInt(r, 24, score);
        c.send(r);
    }

    private List<World.Account> onlineAccounts() {
        List<World.Account> list = new ArrayList<World.Account>();
        for (World.Account a : world.accounts.values()) {
            if (a.online != null) {
                list.add(a);
            }
        }
        return list;
    }

    private static int playerState(World.Account a) {
        if (a.online == null || a.online.room == null) {
            return 0;
        }
        return a.online.room.playing ? 2 : 1;
    }

    /** 667 TitleSelectRequest: i@16 page -> 668 RankingResponse (online players of that page). */
    private void onlinePlayers(Client c, byte[] p) {
        List<World.Account> list = onlineAccounts();
        int pages = World.pages(list.size(), 10);
        int page = World.clampPage(Wire.getInt(p, 16), pages);
        byte[] r = Wire.payload(M_REQ, 668, 428);
        int o = 16;
        int n = 0;
        for (int i = (page - 1) * 10; i < list.size() && n < 10; i++, n++) {
            World.Account a = list.get(i);
            Wire.putStr(r, o, 16, a.nick);
            Wire.putInt(r, o + 16, i + 1);
            Wire.putInt(r, o + 20, playerState(a));
            Wire.putStr(r, o + 24, 12, a.title());
            Wire.putInt(r, o + 36, a.gender);
            o += 40;
        }
        Wire.putInt(r, 416, page);
        Wire.putInt(r, 420, pages);
        Wire.putInt(r, 424, n);
        c.send(r);
    }

    /** 683 ChatRequest2: s@16 nick -> 684 ShopItemResponse (0 found online with details, 1 no such player, 2 offline). */
    private void findPlayer(Client c, byte[] p) {
        String nick = Wire.getStr(p, 16, 16);
        World.Account a = world.account(nick);
        byte[] r = Wire.payload(M_REQ, 684, 60);
        if (a == null) {
            Wire.putInt(r, 16, 1);
        } else if (a.online == null) {
            Wire.putInt(r, 16, 2);
        } else {
            Wire.putInt(r, 16, 0);
            Wire.putStr(r, 20, 16, a.nick);
            Wire.putInt(r, 36, onlineAccounts().indexOf(a) + 1);
            Wire.putInt(r, 40, playerState(a));
            Wire.putStr(r, 44, 12, a.title());
            Wire.putInt(r, 56, a.gender);
        }
        c.send(r);
    }

    /** 546 TradeRequest: s@16 nick -> 547 LevelResult (0 added, 2 no such player, 3 failed). */
    private void addFriend(Client c, byte[] p) {
        String nick = Wire.getStr(p, 16, 16);
        World.Account a = world.account(nick);
        int level;
        if (a == null) {
            level = 2;
        } else if (c.account == null || a == c.account) {
            level = 3;
        } else {
            if (!c.account.friends.contains(a.nick)) {
                c.account.friends.add(a.nick);
            }
            level = 0;
        }
        byte[] r = Wire.payload(M_REQ, 547, 20);
        Wire.putInt(r, 16, level);
        c.send(r);
    }

    /** 673 TextRequest: s@16 nick -> 674 Heartbeat (0 sent, 2 no such player, 3 failed, 4 offline). */
    private void invite(Client c, byte[] p) {
        String nick = Wire.getStr(p, 16, 16);
        World.Account a = world.account(nick);
        int status;
        if (a == null) {
            status = 2;
        } else if (a.online == null) {
            status = 4;
        } else if (c.account == null || a == c.account) {
            status = 3;
        } else {
            a.online.send(notice("", c.account.nick + " mời bạn khiêu vũ!", 0x44B3FF, false));
            status = 0;
        }
        byte[] r = Wire.payload(M_REQ, 674, 24);
        Wire.putInt(r, 16, status);
        c.send(r);
    }

    /** 704 LeaveRoomRequest: i@16 prop id -> 705 PurchaseResponse (0 owned / 1 not, amount owned, G balance). */
    private void propCheck(Client c, byte[] p) {
        int id = Wire.getInt(p, 16);
        int owned = 0;
        if (c.account != null && c.account.props.containsKey(id)) {
            owned = c.account.props.get(id);
        }
        byte[] r = Wire.payload(M_REQ, 705, 32);
        Wire.putInt(r, 16, owned > 0 ? 0 : 1);
        Wire.putInt(r, 24, owned);
        Wire.putInt(r, 28, c.account != null ? c.account.gold : 0);
        c.send(r);
    }

    // ================================================================ room / game

    /** The 336-byte room state (521 PlayerProfile / 594 ServerInfoReply2), seen by viewer. */
    private byte[] roomState(int cmd, World.Room room, Client viewer) {
        byte[] r = Wire.payload(M_REQ, cmd, 336);
        Wire.putInt(r, 16, 0);                              // game mode
        Wire.putInt(r, 20, room.locked ? 1 : 0);            // 1: locked (offers "open")
        Wire.putInt(r, 24, room.keys);                      // 4 or 8 keys
        Wire.putInt(r, 28, room.sync);                      // 0 free, 1 sync
        Wire.putInt(r, 32, room.host == viewer ? 1 : 0);    // 1: the viewer owns the room
        Wire.putInt(r, 36, room.count());                   // players
        Wire.putInt(r, 40, room.songId);
        Wire.putStr(r, 44, 32, room.songName);
        Wire.putInt(r, 76, room.difficulty);
        Wire.putInt(r, 80, room.bonus);
        Wire.putInt(r, 84, 0);
        for (int i = 0; i < 2; i++) {
            Client m = i == 0 ? room.host : room.guest;
            if (m == null || m.account == null) {
                continue;
            }
            World.Account a = m.account;
            int o = 88 + 124 * i;
            Wire.putInt(r, o, i == 0 ? room.hostState : room.guestState);
            Wire.putStr(r, o + 4, 16, a.nick);
            Wire.putStr(r, o + 20, 16, a.title());
            Wire.putInt(r, o + 36, a.worn[0]);
            Wire.putInt(r, o + 56, a.worn[1]);
            Wire.putInt(r, o + 76, a.worn[2]);
            Wire.putInt(r, o + 96, a.worn[3]);
            Wire.putInt(r, o + 116, a.gender);
            Wire.putInt(r, o + 120, 0);
        }
        return r;
    }

    /** Sends the room state to every member: 521 to `self` (its request), 594 to the others. */
    private void pushRoom(World.Room room, Client self) {
        if (room.host != null) {
            room.host.send(roomState(room.host == self ? 521 : 594, room, room.host));
        }
        if (room.guest != null) {
            room.guest.send(roomState(room.guest == self ? 521 : 594, room, room.guest));
        }
    }

    /** 526 ItemSellRequest: i@16 key count 4/8 (room owner) -> room state. */
    private void roomKeys(Client c, byte[] p) {
        World.Room room = c.room;
        if (room == null) {
            return;
        }
        int keys = Wire.getInt(p, 16);
        if (room.host == c && (keys == 4 || keys == 8)) {
            room.keys = keys;
        }
        pushRoom(room, c);
    }

    /** 535 SelectRoleRequest: i@16 0 open / 1 lock (room owner) -> room state. */
    private void roomLock(Client c, byte[] p) {
        World.Room room = c.room;
        if (room == null) {
            return;
        }
        if (room.host == c) {
            room.locked = Wire.getInt(p, 16) == 1;
        }
        pushRoom(room, c);
    }

    /** 632 SkillUpgradeRequest: i@16 0 free / 1 sync -> 633 LevelResponse (0 ok, 1 not owner, 2 fail) + room state. */
    private void roomSync(Client c, byte[] p) {
        World.Room room = c.room;
        int mode = Wire.getInt(p, 16);
        int level = room == null || (mode != 0 && mode != 1) ? 2 : (room.host != c ? 1 : 0);
        if (level == 0) {
            room.sync = mode;
        }
        byte[] r = Wire.payload(M_REQ, 633, 20);
        Wire.putInt(r, 16, level);
        c.send(r);
        if (room != null) {
            pushRoom(room, c);
        }
    }

    /** 634 ItemUseRequest2: i@16 bonus G -> 635 StatusResponse (0 ok, 1 not owner, 2 fail, 3 G short) + room state. */
    private void roomBonus(Client c, byte[] p) {
        World.Room room = c.room;
        int bonus = Wire.getInt(p, 16);
        int status;
        if (room == null || bonus < 0) {
            status = 2;
        } else if (room.host != c) {
            status = 1;
        } else if (c.account.gold < bonus) {
            status = 3;
        } else {
            room.bonus = bonus;
            status = 0;
        }
        byte[] r = Wire.payload(M_REQ, 635, 20);
        Wire.putInt(r, 16, status);
        c.send(r);
        if (room != null) {
            pushRoom(room, c);
        }
    }

    /** 537 ToggleRequest (kick the other player) -> 538 ExpResponse: owner 2 done / 1 not owner / 0 nobody; the kicked player gets 3. */
    private void roomKick(Client c, byte[] p) {
        World.Room room = c.room;
        int exp;
        if (room == null || room.guest == null) {
            exp = 0;
        } else if (room.host != c) {
            exp = 1;
        } else {
            Client kicked = room.guest;
            room.guest = null;
            kicked.room = null;
            byte[] k = Wire.payload(M_REQ, 538, 20);
            Wire.putInt(k, 16, 3);
            kicked.send(k);
            exp = 2;
        }
        byte[] r = Wire.payload(M_REQ, 538, 20);
        Wire.putInt(r, 16, exp);
        c.send(r);
        if (room != null && room.count() > 0) {
            pushRoom(room, c);
        }
    }

    /** 1283 ItemRequest: i@16 song id (set the room's song) -> 1284 LevelReply (0 set, 1 no room, 2 song not owned) + room state. */
    private void roomSong(Client c, byte[] p) {
        World.Song s = world.song(Wire.getInt(p, 16));
        int level;
        if (s == null || c.account == null || !c.account.songs.contains(s.id)) {
            level = 2;
        } else if (c.room == null || c.room.host != c) {
            level = 1;
        } else {
            c.room.songId = s.id;
            c.room.songName = s.name;
            c.room.difficulty = s.level;
            level = 0;
        }
        byte[] r = Wire.payload(M_CLIENT, 1284, 20);
        Wire.putInt(r, 16, level);
        c.send(r);
        if (level == 0) {
            pushRoom(c.room, c);
        }
    }

    /** 583 ChatRequest: s@16 nick, i@32 mode -> 584 RankResult (0 invited, 1 failed); the friend gets a 572 line. */
    private void roomInvite(Client c, byte[] p) {
        String nick = Wire.getStr(p, 16, 16);
        World.Account a = world.account(nick);
        int rank = 1;
        if (a != null && a.online != null && c.room != null && a != c.account && a.online.room == null) {
            a.online.send(notice("", c.account.nick + " mời bạn vào phòng " + (c.room.index + 1), 0x44B3FF, false));
            rank = 0;
        }
        byte[] r = Wire.payload(M_REQ, 584, 20);
        Wire.putInt(r, 16, rank);
        c.send(r);
    }

    /** 543 RegisterRequest: s@16[64] line, s@80 sender -> 544 TicketResponse 0 to the sender, 545 NameReply to the room. */
    private void roomChat(Client c, byte[] p) {
        String text = Wire.getStr(p, 16, 64);
        String sender = c.account != null ? c.account.nick : Wire.getStr(p, 80, 16);
        World.Room room = c.room;
        byte[] r = Wire.payload(M_REQ, 544, 20);
        Wire.putInt(r, 16, room == null || text.length() == 0 ? 1 : 0);
        c.send(r);
        if (room == null || text.length() == 0) {
            return;
        }
        byte[] line = Wire.payload(M_REQ, 545, 96);
        Wire.putStr(line, 16, 64, text);
        Wire.putStr(line, 80, 16, sender);
        if (room.host != null) {
            room.host.send(line);
        }
        if (room.guest != null) {
            room.guest.send(line);
        }
    }

    /** 590 QuitRequest: leaves the game room; the other player gets the new state (and the room if alone). */
    private void leaveRoom(Client c) {
        World.Room room = c.room;
        if (room == null) {
            return;
        }
        c.room = null;
        if (room.host == c) {
            room.host = room.guest;
            room.hostState = room.guestState;
            room.guest = null;
        } else if (room.guest == c) {
            room.guest = null;
        }
        room.guestState = 1;
        room.playing = false;
        if (room.host != null) {
            room.host.send(roomState(594, room, room.host));
        } else {
            room.locked = false;
            room.bonus = 0;
            room.songId = 0;
            room.songName = "";
        }
    }

    /** 701 UserIdRequest (start) -> 702 StatsReply: level 0, exp 0 < gold 1 (no penalty prompt), rank 0, power = bonus. */
    private void roomStart(Client c, byte[] p) {
        World.Room room = c.room;
        byte[] r = Wire.payload(M_REQ, 702, 36);
        Wire.putInt(r, 16, room == null ? 1 : 0);
        Wire.putInt(r, 20, 0);
        Wire.putInt(r, 24, 1);
        Wire.putInt(r, 28, 0);
        Wire.putInt(r, 32, room == null ? 0 : room.bonus);
        c.send(r);
    }

    /**
     * 528 EmptyRequest (ready) -> 529 AckReply, and the room state with this player ready; once every
     * player of the room is ready, the game starts instead: 1026 (PongMessage) to each, then the room
     * state (594 to all: no part download under the game) with the players waiting again.
     */
    private void roomReady(Client c, byte[] p) {
        World.Room room = c.room;
        if (room != null) {
            if (room.host == c) {
                room.hostState = 2;
            } else if (room.guest == c) {
                room.guestState = 2;
            }
        }
        c.send(Wire.payload(M_REQ, 529, 32));
        if (room != null) {
            if (room.hostState != 2 || (room.guest != null && room.guestState != 2)) {
                pushRoom(room, c);
            } else {
                room.hostState = 1;
                room.guestState = 1;
                room.playing = room.guest != null;
                room.hostScore = 0;
                room.guestScore = 0;
                room.hostStreak = 0;
                room.guestStreak = 0;
                room.hostDone = false;
                room.guestDone = false;
                for (int i = 0; i < 2; i++) {
                    Client m = i == 0 ? room.host : room.guest;
                    if (m != null) {
                        m.send(Wire.payload(M_GAME, 1026, 20));
                    }
                }
                pushRoom(room, null);
            }
        }
    }

    /**
     * 1027 QuadMessage, a bar's report (i@16 score, i@20 notes, i@24 reversed notes 2 none / 0 failed /
     * 1 all hit, i@28 grade 0 bad / 1 good / 2 cool / 3 miss) -> 1028 RangeMessage (its grade and
     * score) to the other player; every third judged bar in a row sends the other player reversed notes
     * for its next bar, 1029 StatusMessage (reverseCount = that run / 3).
     */
    private void battleReport(Client c, byte[] p) {
        World.Room room = c.room;
        if (room == null) {
            return;
        }
        boolean host = room.host == c;
        int score = Wire.getInt(p, 16);
        int grade = Wire.getInt(p, 28);
        int streak = grade == 3 ? 0 : (host ? room.hostStreak : room.guestStreak) + 1;
        if (host) {
            room.hostScore = score;
            room.hostStreak = streak;
        } else {
            room.guestScore = score;
            room.guestStreak = streak;
        }
        Client other = host ? room.guest : room.host;
        if (other == null) {
            return;
        }
        byte[] r = Wire.payload(M_GAME, 1028, 24);
        Wire.putInt(r, 16, grade);
        Wire.putInt(r, 20, score);
        other.send(r);
        if (streak > 0 && streak % 3 == 0) {
            byte[] s = Wire.payload(M_GAME, 1029, 20);
            Wire.putInt(s, 16, streak / 3);
            other.send(s);
        }
    }

    /**
     * 1030 NotifyMessage (this player's song is over) -> once every player of the room has sent it,
     * 1031 LeaderboardMessage to each: result 0 won (or the other left), 1 draw, 2 lost; the room's state follows.
     */
    private void battleEnd(Client c, byte[] p) {
        World.Room room = c.room;
        if (room == null) {
            return;
        }
        if (room.host == c) {
            room.hostDone = true;
        } else if (room.guest == c) {
            room.guestDone = true;
        }
        if ((room.host != null && !room.hostDone) || (room.guest != null && !room.guestDone)) {
            return;
        }
        room.playing = false;
        for (int i = 0; i < 2; i++) {
            Client m = i == 0 ? room.host : room.guest;
            if (m == null) {
                continue;
            }
            int mine = i == 0 ? room.hostScore : room.guestScore;
            int theirs = i == 0 ? room.guestScore : room.hostScore;
            byte[] r = Wire.payload(M_GAME, 1031, 20);
            Wire.putInt(r, 16, room.count() < 2 || mine > theirs ? 0 : (mine == theirs ? 1 : 2));
            m.send(r);
        }
        pushRoom(room, null);
    }

    // ================================================================ songs

    /**
     * 539 TargetRequest: i@24 sort (the client's sort menu: 0 popular, 1 date = newest first, 2 name,
     * 4 G price, 5 points price, 6 size; 3 = the search, in id order), s@28[32] keyword,
     * i@60 page -> 540 InventoryList (status 0, up to 10 songs, page, pages).
     */
    private void songStore(Client c, byte[] p) {
        final int sort = Wire.getInt(p, 24);
        String keyword = Wire.getStr(p, 28, 32).trim().toLowerCase();
        List<World.Song> list = new ArrayList<World.Song>();
        for (World.Song s : world.songs) {
            if (keyword.length() == 0 || s.name.toLowerCase().indexOf(keyword) >= 0
                    || s.singer.toLowerCase().indexOf(keyword) >= 0) {
                list.add(s);
            }
        }
        if (sort == 1 || sort == 2 || sort == 4 || sort == 5) {
            Collections.sort(list, new Comparator<World.Song>() {
                public int compare(World.Song a, World.Song b) {
                    int x = sort == 1 ? b.id - a.id : sort == 2 ? a.name.compareTo(b.name)
                            : sort == 4 ? b.gPrice - a.gPrice : b.pointsPrice - a.pointsPrice;
                    return x != 0 ? x : a.id - b.id;
                }
            });
        }
        int pages = World.pages(list.size(), 10);
        int page = World.clampPage(Wire.getInt(p, 60), pages);
        byte[] r = Wire.payload(M_REQ, 540, 680);
        Wire.putInt(r, 24, 0);
        int o = 28;
        int n = 0;
        for (int i = (page - 1) * 10; i < list.size() && n < 10; i++, n++) {
            World.Song s = list.get(i);
            Wire.putInt(r, o, s.id);
            Wire.putStr(r, o + 4, 32, s.name);
            Wire.putStr(r, o + 36, 16, s.singer);
            Wire.putInt(r, o + 52, s.level);
            Wire.putInt(r, o + 56, s.gPrice);
            Wire.putInt(r, o + 60, s.pointsPrice);
            o += 64;
        }
        Wire.putInt(r, 668, n);
        Wire.putInt(r, 672, page);
        Wire.putInt(r, 676, pages);
        c.send(r);
    }

    /**
     * 697 MoveRequest: i@16 song id, i@20 0 get link / 1 delete -> 698 MailResponse: the song and
     * its download host/path; flag 0 not owned, 1 owned, 2 deleted, 4 default song, 5 no such song.
     */
    private void songLink(Client c, byte[] p) {
        int id = Wire.getInt(p, 16);
        boolean delete = Wire.getInt(p, 20) == 1;
        World.Song s = world.song(id);
        byte[] r = Wire.payload(M_REQ, 698, 216);
        Wire.putInt(r, 16, id);
        Wire.putInt(r, 24, (int) (System.currentTimeMillis() / 1000L));
        int flag;
        if (s == null) {
            flag = 5;
        } else if (delete) {
            if (id == World.DEFAULT_SONG) {
                flag = 4;
            } else if (c.account == null || !c.account.songs.remove(id)) {
                flag = 3;
            } else {
                flag = 2;
            }
        } else {
            flag = c.account != null && c.account.songs.contains(id) ? 1 : 0;
        }
        if (s != null) {
            Wire.putStr(r, 52, 32, s.name);
            Wire.putStr(r, 84, 64, songHost);
            Wire.putStr(r, 148, 64, "/songs/" + s.id + ".mid");
        }
        Wire.putInt(r, 212, flag);
        c.send(r);
    }

    /**
     * 1295 AuthRequest: i@16 song id -> 1296 VersionReply3: major 1 paid in G coins or owned (the
     * download may start), 0 paid in points (minor = the points left), 3 G short, 4 points short
     * (points come only from a paid recharge, which billing never gives), 5 no such song.
     */
    private void songBuy(Client c, byte[] p) {
        World.Song s = world.song(Wire.getInt(p, 16));
        int major;
        int minor = 0;
        if (s == null || c.account == null) {
            major = 5;
        } else if (c.account.songs.contains(s.id)) {
            major = 1;
        } else if (s.gPrice > 0) {
            if (c.account.gold >= s.gPrice) {
                c.account.gold -= s.gPrice;
                c.account.songs.add(s.id);
                major = 1;
                minor = s.gPrice;
            } else {
                major = 3;
            }
        } else if (c.account.points >= s.pointsPrice) {
            c.account.points -= s.pointsPrice;
            c.account.songs.add(s.id);
            c.account.spending.add(new Object[] {World.today(), s.name, new Integer(s.pointsPrice)});
            major = 0;
            minor = c.account.points;
        } else {
            major = 4;
            minor = s.pointsPrice;
        }
        byte[] r = Wire.payload(M_CLIENT, 1296, 24);
        Wire.putInt(r, 16, major);
        Wire.putInt(r, 20, minor);
        c.send(r);
    }

    /** 621 ActionRequest: i@20 song id, sent after a finished download (no reply). */
    private void songDownloaded(Client c, byte[] p) {
        log(c.name + ": downloaded song " + Wire.getInt(p, 20));
    }

    /** 695 ValueRequest: i@16 page -> 696 ItemTableReply (the player's songs, page, pages). */
    private void mySongs(Client c, byte[] p) {
        List<World.Song> list = new ArrayList<World.Song>();
        if (c.account != null) {
            for (Integer id : c.account.songs) {
                World.Song s = world.song(id.intValue());
                if (s != null) {
                    list.add(s);
                }
            }
        }
        int pages = World.pages(list.size(), 10);
        int page = World.clampPage(Wire.getInt(p, 16), pages);
        byte[] r = Wire.payload(M_REQ, 696, 672);
        Wire.putInt(r, 16, c.account == null ? 1 : 0);
        int o = 20;
        int n = 0;
        for (int i = (page - 1) * 10; i < list.size() && n < 10; i++, n++) {
            World.Song s = list.get(i);
            Wire.putInt(r, o, s.id);
            Wire.putStr(r, o + 4, 32, s.name);
            Wire.putStr(r, o + 36, 16, s.singer);
            Wire.putInt(r, o + 52, s.level);
            Wire.putInt(r, o + 56, s.gPrice);
            Wire.putInt(r, o + 60, 0);
            o += 64;
        }
        Wire.putInt(r, 660, n);
        Wire.putInt(r, 664, page);
        Wire.putInt(r, 668, pages);
        c.send(r);
    }

    // ================================================================ shop: clothes

    /** 541 LoginRequest3: i@20 category (0..3 = slot 1..4, other = all), i@40 page -> 542 ItemListReply. */
    private void clothesStore(Client c, byte[] p) {
        int category = Wire.getInt(p, 20);
        List<World.Cloth> list = new ArrayList<World.Cloth>();
        for (World.Cloth cl : world.clothes) {
            if (category < 0 || category > 3 || cl.slot == category + 1) {
                list.add(cl);
            }
        }
        int pages = World.pages(list.size(), 10);
        int page = World.clampPage(Wire.getInt(p, 40), pages);
        byte[] r = Wire.payload(M_REQ, 542, 672);
        Wire.putInt(r, 16, 0);
        int o = 20;
        int n = 0;
        for (int i = (page - 1) * 10; i < list.size() && n < 10; i++, n++) {
            World.Cloth cl = list.get(i);
            Wire.putInt(r, o, cl.id);
            Wire.putInt(r, o + 4, 1);
            Wire.putStr(r, o + 8, 16, cl.name);
            Wire.putInt(r, o + 24, cl.gPrice);
            Wire.putInt(r, o + 28, cl.pointsPrice);
            Wire.putInt(r, o + 32, cl.levelReq);
            Wire.putStr(r, o + 36, 8, cl.code);
            Wire.putInt(r, o + 44, c.account != null && c.account.clothes.contains(cl.id) ? 1 : 0);
            Wire.putInt(r, o + 48, cl.slot);
            Wire.putInt(r, o + 56, cl.gender);
            Wire.putInt(r, o + 60, cl.days);
            o += 64;
        }
        Wire.putInt(r, 660, n); // never 0: every category has items
        Wire.putInt(r, 664, page);
        Wire.putInt(r, 668, pages);
        c.send(r);
    }

    /** 2306 MapData for one part: result 0, a small PNG as the part image, frame tables that draw it whole. */
    private byte[] partData(int id) {
        int[] argb = new int[16 * 16];
        int color = 0xFF000000 | (int) ((id * 2654435761L) & 0xFFFFFFL);
        for (int i = 0; i < argb.length; i++) {
            argb[i] = color;
        }
        byte[] png = Media.png(16, 16, argb);
        byte[] r = Wire.payload(M_SERVER, 2306, Wire.pad4(344 + png.length));
        Wire.putInt(r, 16, 0);
        Wire.putInt(r, 20, png.length);
        for (int i = 0; i < 13; i++) { // the 13 slices: each the whole 16x16 image
            Wire.putShort(r, 24 + 8 * i + 4, 16);
            Wire.putShort(r, 24 + 8 * i + 6, 16);
        }
        for (int i = 0; i < 27; i++) { // the 27 frames: slice i % 13 just above the anchor
            Wire.putShort(r, 128 + 8 * i, i % 13);
            Wire.putShort(r, 128 + 8 * i + 6, -16);
        }
        System.arraycopy(png, 0, r, 344, png.length);
        return r;
    }

    /** 2305 ChannelListRequest: i@16..28 up to 4 part ids -> one 2306 MapData per non-zero id. */
    private void partData(Client c, byte[] p) {
        for (int i = 0; i < 4; i++) {
            int id = Wire.getInt(p, 16 + 4 * i);
            if (id != 0) {
                c.send(partData(id));
            }
        }
    }

    /** 579 KeyExchangeRequest: i@16 item id -> 580 TimeSync (0 bought / 1 fail / 2 money short / 5 owned, G balance). */
    private void buyClothes(Client c, byte[] p) {
        World.Cloth cl = world.cloth(Wire.getInt(p, 16));
        int status;
        World.Account a = c.account;
        if (cl == null || a == null) {
            status = 1;
        } else if (a.clothes.contains(cl.id)) {
            status = 5;
        } else if (cl.gPrice <= 0 || a.gold < cl.gPrice) {
            status = 2; // points-only items: points are never credited
        } else {
            a.gold -= cl.gPrice;
            a.clothes.add(cl.id);
            status = 0;
        }
        byte[] r = Wire.payload(M_REQ, 580, 24);
        Wire.putInt(r, 16, status);
        Wire.putInt(r, 20, a != null ? a.gold : 0);
        c.send(r);
    }

    /** 612 SlotSelectRequest: i@16 page -> 613 CatalogReply (0 list / 2 empty wardrobe, the player's clothes). */
    private void myClothes(Client c, byte[] p) {
        List<World.Cloth> list = new ArrayList<World.Cloth>();
        if (c.account != null) {
            for (Integer id : c.account.clothes) {
                World.Cloth cl = world.cloth(id.intValue());
                if (cl != null) {
                    list.add(cl);
                }
            }
        }
        int pages = World.pages(list.size(), 10);
        int page = World.clampPage(Wire.getInt(p, 16), pages);
        byte[] r = Wire.payload(M_REQ, 613, 788);
        Wire.putInt(r, 16, list.isEmpty() ? 2 : 0);
        int o = 20;
        int n = 0;
        for (int i = (page - 1) * 10; i < list.size() && n < 10; i++, n++) {
            World.Cloth cl = list.get(i);
            Wire.putInt(r, o, cl.id);
            Wire.putStr(r, o + 4, 32, cl.name + " (" + cl.code + ")");
            Wire.putStr(r, o + 36, 16, cl.name);
            Wire.putInt(r, o + 52, cl.gPrice);
            Wire.putInt(r, o + 56, cl.pointsPrice);
            Wire.putInt(r, o + 60, cl.levelReq);
            Wire.putInt(r, o + 64, cl.slot);
            Wire.putInt(r, o + 68, cl.days);
            Wire.putInt(r, o + 72, cl.gender);
            o += 76;
        }
        Wire.putInt(r, 780, n);
        Wire.putInt(r, 784, pages);
        c.send(r);
    }

    /** 1281 FormationRequest: i@16..28 worn ids by slot (the bundled part or an owned one) -> 1282 StatusReply (0 ok, 2 not owned, 4 wrong gender). */
    private void setOutfit(Client c, byte[] p) {
        int status = c.account == null ? 2 : 0;
        int[] ids = new int[4];
        for (int i = 0; i < 4 && status == 0; i++) {
            ids[i] = Wire.getInt(p, 16 + 4 * i);
            if (ids[i] == 0) {
                continue;
            }
            World.Cloth cl = world.cloth(ids[i]);
            if (ids[i] == World.defaultPart(i + 1, c.account.gender)) {
                continue; // the bundled part: always allowed
            }
            if (cl == null || !c.account.clothes.contains(ids[i]) || cl.slot != i + 1) {
                status = 2;
            } else if (cl.gender != c.account.gender) {
                status = 4;
            }
        }
        if (status == 0) {
            System.arraycopy(ids, 0, c.account.worn, 0, 4);
        }
        byte[] r = Wire.payload(M_CLIENT, 1282, 148);
        Wire.putInt(r, 144, status);
        c.send(r);
    }

    /** 581 TokenRequest: i@16 item id, s@20[16] friend -> 582 CounterReply (0 given, 1 fail, 5 friend has it, 6 wrong gender). */
    private void giftClothes(Client c, byte[] p) {
        int id = Wire.getInt(p, 16);
        String to = Wire.getStr(p, 20, 16);
        World.Account a = c.account;
        World.Account target = world.account(to);
        World.Cloth cl = world.cloth(id);
        int score;
        if (a == null || target == null || cl == null || target == a || !a.clothes.contains(id)) {
            score = 1;
        } else if (target.clothes.contains(id)) {
            score = 5;
        } else if (target.gender != cl.gender) {
            score = 6;
        } else {
            a.clothes.remove(id);
            for (int i = 0; i < 4; i++) {
                if (a.worn[i] == id) {
                    a.worn[i] = World.defaultPart(i + 1, a.gender);
                }
            }
            target.clothes.add(id);
            world.addMail(target, a.nick, "Tặng bạn " + cl.name);
            score = 0;
        }
        byte[] r = Wire.payload(M_REQ, 582, 20);
        Wire.putInt(r, 16, score);
        c.send(r);
    }

    /** 636 ExchangeRequest: i@16 kind (0 clothes, 1 prop), i@20 item id -> 637 RewardResponse (0 sold + G received / 2 not owned). */
    private void sell(Client c, byte[] p) {
        int kind = Wire.getInt(p, 16);
        int id = Wire.getInt(p, 20);
        World.Account a = c.account;
        int result = 2;
        int got = 0;
        if (a != null && kind == 0 && a.clothes.contains(id)) {
            World.Cloth cl = world.cloth(id);
            a.clothes.remove(id);
            for (int i = 0; i < 4; i++) {
                if (a.worn[i] == id) {
                    a.worn[i] = World.defaultPart(i + 1, a.gender);
                }
            }
            got = cl != null ? cl.gPrice / 2 : 0;
            result = 0;
        } else if (a != null && kind == 1 && a.props.containsKey(id)) {
            World.Prop pr = world.prop(id);
            takeProp(a, id);
            got = pr != null ? pr.gPrice / 2 : 0;
            result = 0;
        }
        if (a != null) {
            a.gold += got;
        }
        byte[] r = Wire.payload(M_REQ, 637, 28);
        Wire.putInt(r, 16, result);
        Wire.putInt(r, 20, got);
        c.send(r);
    }

    // ================================================================ shop: props

    /** 2307 TileMapReply: (prop id, icon index) pairs and the icon sheet image. */
    private byte[] propIcons() {
        int n = Math.min(world.props.size(), 42);
        byte[] r = Wire.payload(M_SERVER, 2307, Wire.pad4(192 + iconSheet.length));
        Wire.putInt(r, 16, n);
        Wire.putInt(r, 20, iconSheet.length);
        for (int i = 0; i < n; i++) {
            World.Prop pr = world.props.get(i);
            Wire.putShort(r, 24 + 4 * i, pr.id);
            Wire.putShort(r, 26 + 4 * i, pr.icon);
        }
        System.arraycopy(iconSheet, 0, r, 192, iconSheet.length);
        return r;
    }

    /** 643 MailSendRequest: i@36 page -> 2307 icons, then 644 FriendListResponse (the prop cards). */
    private void propStore(Client c, byte[] p) {
        int pages = World.pages(world.props.size(), 10);
        int page = World.clampPage(Wire.getInt(p, 36), pages);
        byte[] r = Wire.payload(M_REQ, 644, 1192);
        Wire.putInt(r, 16, 0);
        int o = 20;
        int n = 0;
        for (int i = (page - 1) * 10; i < world.props.size() && n < 10; i++, n++) {
            World.Prop pr = world.props.get(i);
            Wire.putInt(r, o, pr.id);
            Wire.putStr(r, o + 4, 16, pr.name);
            Wire.putStr(r, o + 20, 64, pr.feature);
            Wire.putInt(r, o + 84, pr.gPrice);
            Wire.putInt(r, o + 88, pr.pointsPrice);
            Wire.putStr(r, o + 92, 16, "");
            Wire.putInt(r, o + 108, pr.category);
            Wire.putInt(r, o + 112, pr.days);
            o += 116;
        }
        Wire.putInt(r, 1180, n);
        Wire.putInt(r, 1184, pages);
        Wire.putInt(r, 1188, page);
        c.send(propIcons()); // the client reads the icons as it builds the rows
        c.send(r);
    }

    /** 645 AuthRequest2: i@16 prop id -> 646 PlayerStatsReply (0 bought / 2 G short / 3 points short / 1 fail, points, spent). */
    private void buyProp(Client c, byte[] p) {
        World.Prop pr = world.prop(Wire.getInt(p, 16));
        World.Account a = c.account;
        int status;
        int spent = 0;
        if (pr == null || a == null) {
            status = 1;
        } else if (pr.gPrice <= 0) {
            status = 3; // points only: billing never pays
        } else if (a.gold < pr.gPrice) {
            status = 2;
        } else {
            a.gold -= pr.gPrice;
            Integer had = a.props.get(pr.id);
            a.props.put(pr.id, (had != null ? had : 0) + 1);
            spent = pr.gPrice;
            status = 0;
        }
        byte[] r = Wire.payload(M_REQ, 646, 28);
        Wire.putInt(r, 16, status);
        Wire.putInt(r, 20, a != null ? a.points : 0);
        Wire.putInt(r, 24, spent);
        c.send(r);
    }

    /** 655 PositionRequest: i@16 page, i@20 mode -> 2307 icons, then 656 MailList (the player's own props: 0 a page, 1 none). */
    private void propCatalog(Client c, byte[] p) {
        List<World.Prop> own = new ArrayList<World.Prop>();
        for (World.Prop pr : world.props) {
            if (c.account != null && c.account.props.containsKey(pr.id)) {
                own.add(pr);
            }
        }
        int pages = World.pages(own.size(), 10);
        int page = World.clampPage(Wire.getInt(p, 16), pages);
        byte[] r = Wire.payload(M_REQ, 656, 1192);
        Wire.putInt(r, 16, own.isEmpty() ? 1 : 0);
        int o = 20;
        int n = 0;
        for (int i = (page - 1) * 10; i < own.size() && n < 10; i++, n++) {
            World.Prop pr = own.get(i);
            Wire.putInt(r, o, pr.id);
            Wire.putStr(r, o + 4, 16, pr.name);
            Wire.putStr(r, o + 20, 64, pr.feature);
            Wire.putInt(r, o + 84, pr.gPrice);
            Wire.putInt(r, o + 88, pr.pointsPrice);
            Integer owned = c.account != null ? c.account.props.get(pr.id) : null;
            Wire.putStr(r, o + 92, 16, owned != null ? "x" + owned : "");
            Wire.putInt(r, o + 108, pr.category);
            Wire.putInt(r, o + 112, pr.days);
            o += 116;
        }
        Wire.putInt(r, 1180, n);
        Wire.putInt(r, 1184, page);
        Wire.putInt(r, 1188, pages);
        c.send(propIcons());
        c.send(r);
    }

    private static void takeProp(World.Account a, int id) {
        Integer had = a.props.get(id);
        if (had == null || had <= 1) {
            a.props.remove(id);
        } else {
            a.props.put(id, had - 1);
        }
    }

    /**
     * 653 RegisterRequest2: i@20 prop id, s@24[16] first text (a nickname), s@40[48] second text ->
     * 654 ShopReply (0 used / 1 failed, message). The loudspeaker (category 1) sends its text to
     * everyone online; nickname props (5, 6) reach that player as a 572 line and a mail.
     */
    private void useProp(Client c, byte[] p) {
        int id = Wire.getInt(p, 20);
        String first = Wire.getStr(p, 24, 16);
        String second = Wire.getStr(p, 40, 48);
        World.Prop pr = world.prop(id);
        World.Account a = c.account;
        int result = 1;
        String message = "";
        World.Account target = null;
        if (pr == null || a == null) {
            message = "";
        } else if (!a.props.containsKey(id)) {
            message = "Bạn không có đạo cụ " + pr.name;
        } else if ((pr.category == 5 || pr.category == 6) && world.account(first) == null) {
            message = "Không có người chơi " + first;
        } else {
            takeProp(a, id);
            target = world.account(first);
            result = 0;
        }
        byte[] r = Wire.payload(M_REQ, 654, 96);
        Wire.putInt(r, 16, result);
        Wire.putStr(r, 20, 64, message);
        Wire.putInt(r, 84, 0); // 0: paid in G, not in points
        Wire.putInt(r, 88, 0);
        Wire.putInt(r, 92, a != null ? a.points : 0);
        c.send(r);
        if (result != 0) {
            return;
        }
        // the effect follows the reply
        if (pr.category == 1) {
            String text = second.length() > 0 ? second : first;
            for (Client m : world.clients) {
                if (m.account != null) {
                    m.send(notice(a.nick, text, 0xFF8000, true));
                }
            }
        } else if ((pr.category == 5 || pr.category == 6) && target != null) {
            String text = pr.name + (second.length() > 0 ? ": " + second : "");
            world.addMail(target, a.nick, text);
            if (target.online != null) {
                target.online.send(notice(a.nick, text, 0xFF66CC, false));
            }
        }
    }

    /** 647 ItemUseRequest: i@16 prop id, s@20[16] friend -> 648 VipResult (0 given, 1 fail, 2 not logged in, 6 friend has it). */
    private void giftProp(Client c, byte[] p) {
        int id = Wire.getInt(p, 16);
        String to = Wire.getStr(p, 20, 16);
        World.Account a = c.account;
        World.Account target = world.account(to);
        int vip;
        if (a == null) {
            vip = 2;
        } else if (target == null || target == a || !a.props.containsKey(id) || world.prop(id) == null) {
            vip = 1;
        } else if (target.props.containsKey(id)) {
            vip = 6;
        } else {
            takeProp(a, id);
            target.props.put(id, 1);
            world.addMail(target, a.nick, "Tặng bạn " + world.prop(id).name);
            vip = 0;
        }
        byte[] r = Wire.payload(M_REQ, 648, 20);
        Wire.putInt(r, 16, vip);
        c.send(r);
    }

    // ================================================================ ranking, friends, mail

    private static final String[] RANK_KINDS = {"Cấp độ", "Giàu có", "K.nghiệm"};

    /** 1293 SlotRequest: i@16 page -> 1294 ServerListReply (the ranking categories). */
    private void rankCategories(Client c, byte[] p) {
        int pages = World.pages(RANK_KINDS.length, 5);
        int page = World.clampPage(Wire.getInt(p, 16), pages);
        byte[] r = Wire.payload(M_CLIENT, 1294, 128);
        int n = 0;
        for (int i = (page - 1) * 5; i < RANK_KINDS.length && n < 5; i++, n++) {
            Wire.putInt(r, 16 + 20 * n, i + 1);
            Wire.putStr(r, 20 + 20 * n, 16, RANK_KINDS[i]);
        }
        Wire.putInt(r, 116, page);
        Wire.putInt(r, 120, pages);
        Wire.putInt(r, 124, n);
        c.send(r);
    }

    private static int rankValue(World.Account a, int kind) {
        return kind == 2 ? a.gold : kind == 3 ? a.exp : a.level;
    }

    /** 1285 MessageRequest: s@16 nick, i@32 page, i@36 category -> 1286 ItemListReply (rank, name, value, title). */
    private void rankPage(Client c, byte[] p) {
        final int kind = Wire.getInt(p, 36);
        List<World.Account> list = new ArrayList<World.Account>(world.accounts.values());
        Collections.sort(list, new Comparator<World.Account>() {
            public int compare(World.Account a, World.Account b) {
                int x = rankValue(b, kind) - rankValue(a, kind);
                return x != 0 ? x : a.nick.compareTo(b.nick);
            }
        });
        int pages = World.pages(list.size(), 10);
        int page = World.clampPage(Wire.getInt(p, 32), pages);
        byte[] r = Wire.payload(M_CLIENT, 1286, 352);
        Wire.putInt(r, 16, kind >= 1 && kind <= RANK_KINDS.length ? 0 : 1);
        int o = 20;
        int n = 0;
        for (int i = (page - 1) * 10; i < list.size() && n < 10; i++, n++) {
            World.Account a = list.get(i);
            Wire.putInt(r, o, i + 1);
            Wire.putStr(r, o + 4, 16, a.nick);
            Wire.putInt(r, o + 20, rankValue(a, kind));
            Wire.putStr(r, o + 24, 8, a.title());
            o += 32;
        }
        Wire.putInt(r, 340, page);
        Wire.putInt(r, 344, pages);
        Wire.putInt(r, 348, n);
        c.send(r);
    }

    /** 551 NickRequest: s@16 friend -> 552 GiftReply (0 removed, 1 not a friend). */
    private void removeFriend(Client c, byte[] p) {
        String nick = Wire.getStr(p, 16, 16);
        int slot = c.account != null && c.account.friends.remove(nick) ? 0 : 1;
        byte[] r = Wire.payload(M_REQ, 552, 28);
        Wire.putInt(r, 16, slot);
        c.send(r);
    }

    /** 554 LogoutRequest: i@16 page -> 555 FriendList (name, id, level, online state, tag). */
    private void friendList(Client c, byte[] p) {
        List<String> friends = c.account != null ? c.account.friends : new ArrayList<String>();
        int pages = World.pages(friends.size(), 10);
        int page = World.clampPage(Wire.getInt(p, 16), pages);
        byte[] r = Wire.payload(M_REQ, 555, 388);
        int o = 16;
        int n = 0;
        for (int i = (page - 1) * 10; i < friends.size() && n < 10; i++, n++) {
            World.Account f = world.account(friends.get(i));
            Wire.putStr(r, o, 16, friends.get(i));
            Wire.putInt(r, o + 16, i + 1);
            Wire.putInt(r, o + 20, f != null ? f.level : 0);
            Wire.putInt(r, o + 24, f != null && f.online != null ? 1 : 0);
            Wire.putStr(r, o + 28, 8, f != null && f.online != null ? "on" : "off");
            o += 36;
        }
        Wire.putInt(r, 376, n);
        Wire.putInt(r, 380, page);
        Wire.putInt(r, 384, pages);
        c.send(r);
    }

    /** 563 AccountRequest: s@24 nick, i@40 page -> 564 RangeTableReply (the mail of that page). */
    private void mailList(Client c, byte[] p) {
        World.Account a = c.account != null ? c.account : world.account(Wire.getStr(p, 24, 16));
        List<World.Mail> mail = a != null ? a.mail : new ArrayList<World.Mail>();
        int pages = World.pages(mail.size(), 10);
        int page = World.clampPage(Wire.getInt(p, 40), pages);
        byte[] r = Wire.payload(M_REQ, 564, 600);
        Wire.putInt(r, 24, 0);
        int o = 28;
        int n = 0;
        for (int i = (page - 1) * 10; i < mail.size() && n < 10; i++, n++) {
            World.Mail m = mail.get(i);
            Wire.putStr(r, o, 16, m.from);
            Wire.putStr(r, o + 16, 32, m.text);
            Wire.putInt(r, o + 48, m.id);
            Wire.putInt(r, o + 52, m.read ? 1 : 0);
            o += 56;
        }
        Wire.putInt(r, 588, page);
        Wire.putInt(r, 592, pages);
        Wire.putInt(r, 596, n);
        c.send(r);
    }

    private World.Mail findMail(World.Account a, int id) {
        if (a != null) {
            for (World.Mail m : a.mail) {
                if (m.id == id) {
                    return m;
                }
            }
        }
        return null;
    }

    /** 556 ZoneRequest: i@24 mail id -> 557 ServerInfoReply (0 with text, sender, time / 1 no such mail). */
    private void readMail(Client c, byte[] p) {
        World.Mail m = findMail(c.account, Wire.getInt(p, 24));
        byte[] r = Wire.payload(M_REQ, 557, 160);
        if (m == null) {
            Wire.putInt(r, 24, c.account == null ? 2 : 1);
        } else {
            m.read = true;
            Wire.putInt(r, 24, 0);
            Wire.putStr(r, 28, 64, m.text);
            Wire.putStr(r, 92, 16, m.from);
            Wire.putStr(r, 108, 48, m.time);
        }
        c.send(r);
    }

    /** 561 TokenLoginRequest: i@16 0 one / 1 all, i@20 mail id -> 562 OkResponse. */
    private void deleteMail(Client c, byte[] p) {
        if (c.account != null) {
            if (Wire.getInt(p, 16) == 1) {
                c.account.mail.clear();
            } else {
                World.Mail m = findMail(c.account, Wire.getInt(p, 20));
                if (m != null) {
                    c.account.mail.remove(m);
                }
            }
        }
        c.send(Wire.payload(M_REQ, 562, 20));
    }

    // ================================================================ billing (module 7): never paid

    /** The billing service's answer to a charge of that many yuan to the player's phone bill: never paid. */
    protected boolean charge(String nick, int yuan) {
        return false;
    }

    /** 2049 TokenRequest: i@16 yuan -> 2050 ScoreResponse: status 0 paid (100 points a yuan) or UNPAID, i@20 points. */
    private void recharge(Client c, byte[] p) {
        int yuan = Wire.getInt(p, 16);
        byte[] r = Wire.payload(M_BILL, 2050, 24);
        if (c.account != null && charge(c.account.nick, yuan)) {
            c.account.points += yuan * 100;
            c.account.recharges.add(new Object[] {World.today(), new Integer(yuan * 100)});
        } else {
            Wire.putInt(r, 16, UNPAID);
        }
        Wire.putInt(r, 20, c.account == null ? 0 : c.account.points);
        c.send(r);
    }

    /** 2053 KeyRequest -> 2054 StatusResponse: status 0, i@20 the points balance. */
    private void balance(Client c) {
        byte[] r = Wire.payload(M_BILL, 2054, 24);
        Wire.putInt(r, 16, c.account == null ? UNPAID : 0);
        Wire.putInt(r, 20, c.account == null ? 0 : c.account.points);
        c.send(r);
    }

    /**
     * 2055 LoginRequest: i@16 page (0 = 1) -> 2056 ServerList: status 0, 10 rows of 40 bytes from
     * 20 {i index on the page, s32 date, i points}, i@420 count, i@424 page, i@428 pages.
     */
    private void rechargeRecords(Client c, byte[] p) {
        List<Object[]> list = c.account == null ? new ArrayList<Object[]>() : c.account.recharges;
        int pages = World.pages(list.size(), 10);
        int page = World.clampPage(Wire.getInt(p, 16), pages);
        byte[] r = Wire.payload(M_BILL, 2056, 432);
        Wire.putInt(r, 16, c.account == null ? UNPAID : 0);
        int n = 0;
        for (int i = (page - 1) * 10; i < list.size() && n < 10; i++, n++) {
            Object[] e = list.get(i);
            Wire.putInt(r, 20 + n * 40, n);
            Wire.putStr(r, 24 + n * 40, 32, (String) e[0]);
            Wire.putInt(r, 56 + n * 40, ((Integer) e[1]).intValue());
        }
        Wire.putInt(r, 420, n);
        Wire.putInt(r, 424, page);
        Wire.putInt(r, 428, pages);
        c.send(r);
    }

    /**
     * 2057 ChallengeRequest: i@16 page -> 2058 GroupList: status 0, 10 rows of 100 bytes from 20
     * {s32 date, s64 what, i points}, i@1020 count.
     */
    private void spendingRecords(Client c, byte[] p) {
        List<Object[]> list = c.account == null ? new ArrayList<Object[]>() : c.account.spending;
        int page = World.clampPage(Wire.getInt(p, 16), World.pages(list.size(), 10));
        byte[] r = Wire.payload(M_BILL, 2058, 1024);
        Wire.putInt(r, 16, c.account == null ? UNPAID : 0);
        int n = 0;
        for (int i = (page - 1) * 10; i < list.size() && n < 10; i++, n++) {
            Object[] e = list.get(i);
            Wire.putStr(r, 20 + n * 100, 32, (String) e[0]);
            Wire.putStr(r, 52 + n * 100, 64, (String) e[1]);
            Wire.putInt(r, 116 + n * 100, ((Integer) e[2]).intValue());
        }
        Wire.putInt(r, 1020, n);
        c.send(r);
    }

    /** 2051 (the shop's points purchase, 2052 ReportResponse) and replies sent as requests: UNPAID, amounts 0. */
    private void billing(Client c, int cmd) {
        int reply = (cmd & 1) == 1 ? cmd + 1 : cmd;
        byte[] r;
        switch (reply) {
            case 2050: r = Wire.payload(M_BILL, 2050, 24); break;
            case 2052: r = Wire.payload(M_BILL, 2052, 28); break;
            case 2054: r = Wire.payload(M_BILL, 2054, 24); break;
            case 2056: r = Wire.payload(M_BILL, 2056, 432); break;
            default: r = Wire.payload(M_BILL, 2058, 1024); break;
        }
        Wire.putInt(r, 16, UNPAID);
        c.send(r);
    }

    // ================================================================ connection

    static void log(String s) {
        if (VERBOSE) {
            System.out.println("[game] " + s);
        }
    }

    /** One connected client: its socket, its paced outgoing queue and its place in the world. */
    static final class Client {
        final Socket socket;
        final String name;
        private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>(256);
        volatile boolean closed;
        World.Account account;
        World.Room room;
        World.ChatRoom chat;

        Client(Socket socket) {
            this.socket = socket;
            this.name = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        }

        /** Queues one reply payload; the writer sends it as one frame. */
        void send(byte[] payload) {
            if (payload.length > MAX_PAYLOAD) {
                log(name + ": reply " + Wire.getInt(payload, 12) + " too long, dropped");
                return;
            }
            log(name + " -> " + Wire.getInt(payload, 0) + "/" + Wire.getInt(payload, 12) + " (" + payload.length + " bytes)");
            if (!queue.offer(Wire.frame(payload))) {
                log(name + ": send queue full, reply dropped");
            }
        }

        void writeLoop() {
            try {
                OutputStream out = socket.getOutputStream();
                while (!closed) {
                    byte[] f = queue.poll(500, TimeUnit.MILLISECONDS);
                    if (f == null) {
                        continue;
                    }
                    out.write(f);
                    out.flush();
                    Thread.sleep(PACE_MS);
                }
            } catch (IOException e) {
                log(name + ": write failed: " + e.getMessage());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 30001;
        GameServer g = new GameServer(port);
        g.start();
        System.out.println("game server stand-in listening on 127.0.0.1:" + g.getPort());
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }
}
