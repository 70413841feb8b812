/*
 * Stand-in for the game server's data (no real counterpart is rebuilt): the small in-memory state
 * behind GameServer — accounts by nickname (password, gender, profile, G coins, owned songs,
 * clothes and props, friends, mail), the game rooms, the chat rooms, and the catalogues of songs,
 * clothes and props, all generated in code. Points (the real-money balance) stay 0: billing is
 * never paid, so nothing priced only in points can be bought.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class World {

    static final int ROOMS = 30;
    static final int ROOM_PAGE = 10;
    static final int CHAT_ROOMS = 5;
    static final int START_GOLD = 1000;
    /** The song built into the client (its music slot 0): every player has it, and it cannot be deleted. */
    static final int DEFAULT_SONG = 1028;

    static final class Mail {
        int id;
        String from;
        String text;
        String time;
        boolean read;
    }

    static final class Account {
        String nick;
        String password;
        int gender; // 0 female, 1 male (RegistrationForm options)
        String area = "";
        String mood = "";
        String phone = "";
        String partner = "Độc thân";
        int level = 1;
        int exp = 0;
        int gold = START_GOLD; // G coins, the in-game currency
        int points = 0; // real-money points: never credited
        int gmLevel = 0; // above 0: may ban and broadcast (the login reply's last value)
        /** billing records: {date, points} per paid recharge, {date, what, points} per points purchase */
        final List<Object[]> recharges = new ArrayList<Object[]>();
        final List<Object[]> spending = new ArrayList<Object[]>();
        final Set<Integer> songs = new LinkedHashSet<Integer>();
        final Set<Integer> clothes = new LinkedHashSet<Integer>();
        final Map<Integer, Integer> props = new LinkedHashMap<Integer, Integer>();
        final int[] worn = new int[4];
        final List<String> friends = new ArrayList<String>();
        final List<Mail> mail = new ArrayList<Mail>();
        int nextMailId = 1;
        GameServer.Client online;

        String title() {
            return level >= 20 ? "Sao" : level >= 10 ? "Giỏi" : level >= 5 ? "Khá" : "Mới";
        }
    }

    static final class Song {
        int id;
        String name;
        String singer;
        int level;
        int gPrice;
        int pointsPrice;
    }

    static final class Cloth {
        int id;
        String name;
        String code;
        int slot; // 1..4
        int gender;
        int gPrice;
        int pointsPrice;
        int levelReq;
        int days;
    }

    static final class Prop {
        int id;
        String name;
        String feature;
        int category; // input kind: 1 text, 3 room name, 5 nickname, 6 nickname + text, other none
        int gPrice;
        int pointsPrice;
        int days;
        int icon;
    }

    static final class Room {
        final int index;
        GameServer.Client host;
        GameServer.Client guest;
        int hostState = 1; // 1 waiting, 2 ready
        int guestState = 1;
        int keys = 4;
        int sync = 0;
        int bonus = 0;
        boolean locked;
        boolean playing;
        // the game in progress: each player's last reported score, bars in a row without a miss, song over
        int hostScore, guestScore, hostStreak, guestStreak;
        boolean hostDone, guestDone;
        int songId;
        String songName = "";
        int difficulty = 1;

        Room(int index) {
            this.index = index;
        }

        int count() {
            return (host != null ? 1 : 0) + (guest != null ? 1 : 0);
        }
    }

    static final class Line {
        final String sender;
        final String text;
        final int color;

        Line(String sender, String text, int color) {
            this.sender = sender;
            this.text = text;
            this.color = color;
        }
    }

    static final class ChatRoom {
        int id;
        String name;
        final List<GameServer.Client> members = new ArrayList<GameServer.Client>();
        final List<Line> history = new ArrayList<Line>();
    }

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final List<Song> songs = new ArrayList<Song>();
    final List<Cloth> clothes = new ArrayList<Cloth>();
    final List<Prop> props = new ArrayList<Prop>();
    final Room[] rooms = new Room[ROOMS];
    final ChatRoom[] chatRooms = new ChatRoom[CHAT_ROOMS];
    final List<GameServer.Client> clients = new ArrayList<GameServer.Client>();
    private int nextUserId = 100001;

    World() {
        String[] songNames = {"Vũ điệu mùa hè", "Nhịp tim", "Đêm sao", "Mưa bay", "Gió xuân", "Hoa nắng",
            "Bước nhảy", "Tuổi hồng", "Sóng biển", "Phố đêm", "Ánh trăng", "Chạy đi", "Mây trắng",
            "Lời hứa", "Giai điệu", "Ngày mới", "Cầu vồng", "Ngôi sao", "Bình minh", "Hoàng hôn",
            "Dòng sông", "Tiếng cười", "Bầu trời", "Ước mơ"};
        String[] singers = {"Nhóm A", "Ca sĩ B", "Ca sĩ C", "Nhóm D"};
        for (int i = 0; i < songNames.length; i++) {
            Song s = new Song();
            s.id = i + 1;
            s.name = songNames[i];
            s.singer = singers[i % singers.length];
            s.level = 1 + i % 5;
            if (s.id % 3 == 0) {
                s.pointsPrice = 199; // priced in points only: never purchasable here
            } else {
                s.gPrice = 50 + 25 * (i % 4);
            }
            songs.add(s);
        }
        Song builtIn = new Song();
        builtIn.id = DEFAULT_SONG;
        builtIn.name = "Bài hát mặc định";
        builtIn.singer = "Nhóm A";
        builtIn.level = 1;
        songs.add(builtIn);
        String[][] clothNames = {
            {"Tóc xoăn", "Tóc dài", "Tóc ngắn", "Tóc buộc", "Tóc xù", "Tóc mái"},
            {"Áo phông", "Áo khoác", "Áo sơ mi", "Áo len", "Áo hoa", "Áo thun"},
            {"Quần bò", "Váy ngắn", "Quần âu", "Váy dài", "Váy xòe", "Quần đùi"},
            {"Giày vải", "Giày cao", "Dép xăng", "Sneaker", "Ủng", "Giày da"}};
        for (int slot = 1; slot <= 4; slot++) {
            for (int gender = 0; gender <= 1; gender++) {
                for (int n = 1; n <= 6; n++) {
                    Cloth c = new Cloth();
                    // 10000 up: the ids 1001..1008 are the parts bundled with the client
                    c.id = 10000 + 1000 * slot + 100 * gender + n;
                    c.name = clothNames[slot - 1][n - 1];
                    c.code = gender == 0 ? "Nữ" : "Nam";
                    c.slot = slot;
                    c.gender = gender;
                    if (n % 3 == 0) {
                        c.pointsPrice = 300;
                    } else {
                        c.gPrice = 80 + 40 * n;
                    }
                    c.levelReq = 1;
                    c.days = 30;
                    clothes.add(c);
                }
            }
        }
        addProp(502, "Loa", "Gửi lời tới mọi người", 1, 50, 0, 7);
        addProp(517, "Thiệp", "Gửi thiệp tới bạn", 6, 30, 0, 7);
        addProp(518, "Hoa hồng", "Tặng hoa kèm lời nhắn", 6, 20, 0, 7);
        addProp(503, "Đặt tên", "Đặt tên cho phòng", 3, 40, 0, 7);
        addProp(504, "Bó hoa", "Tặng hoa cho bạn", 5, 30, 0, 7);
        addProp(505, "Nhân đôi", "Nhân đôi kinh nghiệm", 2, 0, 99, 1);
        addProp(506, "Vé VIP", "Vào phòng đầy", 2, 0, 199, 30);
        for (int i = 0; i < ROOMS; i++) {
            rooms[i] = new Room(i);
        }
        for (int i = 0; i < CHAT_ROOMS; i++) {
            ChatRoom r = new ChatRoom();
            r.id = i + 1;
            r.name = "Phòng " + (i + 1);
            chatRooms[i] = r;
        }
        // two offline players, so lists, friends and mail have someone to show
        Account a = create("Mai", "123456", 0);
        a.level = 6;
        a.gold = 2300;
        a.gmLevel = 1; // the demo GM
        Account b = create("Tuan", "123456", 1);
        b.level = 3;
        b.gold = 1500;
        // Tuan wears a T-shirt the client has not got, so his profile downloads it
        b.clothes.add(12102);
        b.worn[1] = 12102;
        b.clothes.add(11001); // a women's hair he keeps to give away: a gift of it to him answers "has it"
        a.friends.add(b.nick);
        b.friends.add(a.nick);
        addMail(a, b.nick, "Chào Mai!");
    }

    private void addProp(int id, String name, String feature, int category, int g, int pts, int days) {
        Prop p = new Prop();
        p.id = id;
        p.name = name;
        p.feature = feature;
        p.category = category;
        p.gPrice = g;
        p.pointsPrice = pts;
        p.days = days;
        p.icon = 1 + props.size() % 14;
        props.add(p);
    }

    Account account(String nick) {
        return nick == null ? null : accounts.get(nick);
    }

    Account create(String nick, String password, int gender) {
        Account a = new Account();
        a.nick = nick;
        a.password = password;
        a.gender = gender == 1 ? 1 : 0;
        for (int i = 0; i < 4; i++) {
            a.worn[i] = defaultPart(i + 1, a.gender);
        }
        a.songs.add(1);
        a.songs.add(2);
        a.songs.add(DEFAULT_SONG);
        accounts.put(nick, a);
        return a;
    }

    /** Moves an account to a new nickname (the caller checks that the new one is free). */
    void rename(Account a, String newNick) {
        accounts.remove(a.nick);
        for (Account o : accounts.values()) {
            for (int i = 0; i < o.friends.size(); i++) {
                if (o.friends.get(i).equals(a.nick)) {
                    o.friends.set(i, newNick);
                }
            }
        }
        a.nick = newNick;
        accounts.put(newNick, a);
    }

    int newUserId() {
        return nextUserId++;
    }

    /** The client's bundled part of that slot (1..4): 1001..1004 for men, 1005..1008 for women. */
    static int defaultPart(int slot, int gender) {
        return (gender == 1 ? 1000 : 1004) + slot;
    }

    Song song(int id) {
        for (Song s : songs) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    Cloth cloth(int id) {
        for (Cloth c : clothes) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Prop prop(int id) {
        for (Prop p : props) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    Mail addMail(Account to, String from, String text) {
        Mail m = new Mail();
        m.id = to.nextMailId++;
        m.from = from;
        m.text = text;
        m.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        to.mail.add(0, m);
        if (to.mail.size() > 50) {
            to.mail.remove(to.mail.size() - 1);
        }
        return m;
    }

    /** Today's date as the billing records show it. */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Number of pages of size per for n entries, at least 1. */
    static int pages(int n, int per) {
        return Math.max(1, (n + per - 1) / per);
    }

    /** Clamps a 1-based page number into 1..pages. */
    static int clampPage(int page, int pages) {
        return page < 1 ? 1 : (page > pages ? pages : page);
    }
}
