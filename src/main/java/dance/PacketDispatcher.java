/*
 * Runs a polling loop on its own thread that turns raw session bytes into Packet objects for the
 * UI. start joins any earlier loop thread and launches a new one. run first blocks on Dance.lock,
 * then about every 80 ms reads one packet from DanceCanvas.session, takes the module and protocol
 * ids from its header and picks a Packet subclass through one switch per module. Parsed packets go
 * to BaseScreen.postEvent as event 6, while failed header reads and failed parses call resetBuffer
 * on the session. DanceCanvas.running and the thread field together decide when a loop stops.
 */
package dance;

import protocol.Packet;
import app.session.GroupList;
import app.session.ReportResponse;
import app.session.ScoreResponse;
import app.request.ChatInfoResponse;
import app.request.CountResponse;
import app.net.hall.ConfirmReply;
import app.net.hall.LoginReply;
import app.net.hall.PlayerInfo;
import app.net.hall.ProbeReply;
import app.net.hall.ServerInfo;
import app.net.hall.ServerList;
import app.net.hall.TimestampReply;
import app.net.hall.TokenReply;
import app.net.hall.UserInfo;
import app.net.msg.AckReply;
import app.net.msg.AckReply2;
import app.net.msg.AckResponse;
import app.net.msg.BalanceReply;
import app.net.msg.BattleInfoResponse;
import app.net.msg.BattleRecordListReply;
import app.net.msg.CatalogReply;
import app.net.msg.CharacterDetailResponse;
import app.net.msg.CounterReply;
import app.net.msg.ExpResponse;
import app.net.msg.ExpResult;
import app.net.msg.FriendList;
import app.net.msg.FriendListResponse;
import app.net.msg.FriendReply;
import app.net.msg.GiftReply;
import app.net.msg.GoldResult;
import app.net.msg.GuildInfoResponse;
import app.net.msg.Heartbeat;
import app.net.msg.InventoryList;
import app.net.msg.InventoryReply;
import app.net.msg.ItemListReply;
import app.net.msg.ItemTableReply;
import app.net.msg.LevelReply;
import app.net.msg.LevelResponse;
import app.net.msg.LevelResult;
import app.net.msg.MailReply;
import app.net.msg.MailResponse;
import app.net.msg.MapData;
import app.net.msg.MonsterInfoResponse;
import app.net.msg.NameReply;
import app.net.msg.NameReply2;
import app.net.msg.NoticeResult;
import app.net.msg.PlayerInfoResponse;
import app.net.msg.PlayerProfile;
import app.net.msg.ProfileReply;
import app.net.msg.ProfileReply2;
import app.net.msg.ProfileResponse;
import app.net.msg.QuestList;
import app.net.msg.QuestListReply;
import app.net.msg.RangeTableReply;
import app.net.msg.RankNameListReply;
import app.net.msg.RankReply;
import app.net.msg.RankReply2;
import app.net.msg.RankResult;
import app.net.msg.OkResponse;
import app.net.msg.CoinBalance;
import app.net.msg.RewardResponse;
import app.net.msg.PlayerStatsReply;
import app.net.msg.ShopReply;
import app.net.msg.MailList;
import app.net.msg.LevelUpReply;
import app.net.msg.RankingResponse;
import app.net.msg.PurchaseResponse;
import app.net.msg.ResultResponse;
import app.net.msg.ScoreReply;
import app.net.msg.ScoreResult;
import app.net.msg.ServerInfoReply;
import app.net.msg.ServerInfoReply2;
import app.net.msg.ServerListReply;
import app.net.msg.SessionReply;
import app.net.msg.ShopItemResponse;
import app.net.msg.StatsReply;
import app.net.msg.StatusResponse;
import app.net.msg.TicketResponse;
import app.net.msg.TileMapReply;
import app.net.msg.TimeResponse;
import app.net.msg.TimeSync;
import app.net.msg.TitleReply;
import app.net.msg.VersionReply;
import app.net.msg.VersionReply2;
import app.net.msg.VersionReply3;
import app.net.msg.VipResult;
import app.net.message.LeaderboardMessage;
import app.net.message.PongMessage;
import app.net.message.RangeMessage;
import app.net.message.StatusMessage;
import protocol.basic.AccountInfoReply;
import protocol.basic.GoldReply;
import protocol.basic.PlayerListReply;
import protocol.basic.RankListReply;
import protocol.basic.StatusReply;
import app.res.GameUtil;
import app.ui.BaseScreen;
import midlet.Dance;

/**
 * Reads packets from DanceCanvas.session on its own thread, builds the Packet class matching the
 * module and protocol ids, and posts successfully parsed packets to the UI. The owner argument is
 * not stored.
 */
final class PacketDispatcher implements Runnable {

    /**
     * Only the loop whose thread matches this field keeps running; start reassigns it, and a loop
     * that no longer matches returns at its next check. After a loop ends, the field still refers
     * to the finished thread, so the next join returns at once.
     */
    Thread thread;

    PacketDispatcher(DanceCanvas owner) {
    }

    /**
     * The new thread starts reading only on a notify of Dance.lock that arrives after it is
     * waiting; a notify sent earlier finds no waiter and is lost, so start has to come before that
     * signal.
     */
    final void start() {
        if (this.thread != null) {
            try {
                // Blocks the caller until the previous loop thread has ended. That happens only
                // when DanceCanvas.running turns false or the loop throws.
                this.thread.join();
            } catch (InterruptedException e) {
                // go on and start a new thread anyway
            }
        }
        // If join was interrupted, the old loop may still be alive; reassigning the field here is
        // what makes it return at its next identity check.
        this.thread = new Thread(this);
        this.thread.start();
    }

    /*
     * Waits for the start signal, then polls the socket for packets,
     * parses each by module and protocol id and hands it to the UI.
     */
    @Override
    public final void run() {
        try {
            // wait requires holding the monitor of Dance.lock, hence the synchronized block. The
            // lock is released once woken, and the loop below runs without it.
            synchronized (Dance.lock) {
                try {
                    Dance.lock.wait();
                } catch (InterruptedException e) {
                    // an interrupt also counts as the start signal
                }
            }
            // running is read once per pass, so clearing it stops the loop only after the current
            // sleep, read and parse finish.
            while (DanceCanvas.running) {
                // Checked before sleeping and reading, so a superseded loop takes no further
                // packet from the session.
                if (this.thread != Thread.currentThread()) {
                    return;
                }
                try {
                    // Each pass reads at most one packet after this pause, which caps the rate
                    // near 12 packets per second (1000 / 80 = 12.5).
                    Thread.sleep(80L);
                } catch (InterruptedException e) {
                    // keep polling
                }
                // The same array is later passed whole to parse, header included, so the offsets
                // used here and inside parse refer to one buffer.
                byte[] bs = DanceCanvas.session.readPacket();
                // Results under 16 bytes are treated as too short for the header and skipped;
                // unlike a failed header read, this leaves the session buffer alone.
                if (bs == null || bs.length < 16) continue;
                // These zero defaults never reach the switch, because a failed read continues
                // before it.
                int moduleID = 0;
                int protocol = 0;
                try {
                    // header: module id at offset 0, protocol id at offset 12
                    moduleID = GameUtil.readInt(bs, 0);
                    protocol = GameUtil.readInt(bs, 12);
                }
                catch (Exception e) {
                    // A header that cannot be read resets the session buffer, and nothing is
                    // posted for this packet.
                    DanceCanvas.session.resetBuffer();
                    continue;
                }
                // Negative ids are dropped quietly, with no reset and no trace line.
                if (moduleID < 0 || protocol < 0) continue;
                // Cleared each pass so a packet from an earlier pass is never parsed again; it
                // stays null when the module and protocol pair matches no case.
                Packet p = null;
                // The protocol ranges per module here do not overlap (1: 6-80, 3: 514-706, 4:
                // 790-794, 5: 1026-1031, 6: 1282-1302, 7: 2050-2058, 8: 2306-2307). This matters
                // because only the protocol id reaches the UI.
                switch (moduleID) {
                    case 1: {
                        switch (protocol) {
                            case 6: {
                                // The trace line prints before parse, so it appears even when
                                // parsing later fails.
                                System.out.println("注销HALL_PLAYERLOGOUT_RET");
                                p = new ProbeReply();
                                break;
                            }
                            case 8: {
                                System.out.println("Được kết nối");
                                p = new ConfirmReply();
                                break;
                            }
                            case 38: {
                                p = new PlayerInfo();
                                break;
                            }
                            // This is app.net.hall.ServerInfo through the import; module 3
                            // protocol 703 builds a different class with the same simple name.
                            case 70: {
                                p = new ServerInfo();
                                break;
                            }
                            case 72: {
                                p = new TimestampReply();
                                break;
                            }
                            case 74: {
                                p = new TokenReply();
                                break;
                            }
                            case 76: {
                                p = new UserInfo();
                                break;
                            }
                            case 78: {
                                p = new LoginReply();
                                break;
                            }
                            // This is app.net.hall.ServerList; module 7 protocol 2056 builds
                            // app.session.ServerList instead.
                            case 80: {
                                p = new ServerList();
                                break;
                            }
                        }
                        break;
                    }
                    // Module 3 holds most of the mappings. A protocol id not listed here, such as
                    // 515, leaves p null, and the packet is discarded without any reset.
                    case 3: {
                        switch (protocol) {
                            case 514: {
                                p = new ProfileReply2();
                                break;
                            }
                            case 516: {
                                p = new TimeResponse();
                                break;
                            }
                            case 518: {
                                p = new BattleRecordListReply();
                                break;
                            }
                            case 520: {
                                p = new VersionReply2();
                                break;
                            }
                            case 521: {
                                p = new PlayerProfile();
                                break;
                            }
                            case 523: {
                                p = new RankReply2();
                                break;
                            }
                            case 529: {
                                p = new AckReply();
                                break;
                            }
                            case 534: {
                                // This is app.net.msg.LevelReply through the import; module 6
                                // protocol 1284 builds protocol.basic.LevelReply.
                                p = new LevelReply();
                                break;
                            }
                            case 538: {
                                p = new ExpResponse();
                                break;
                            }
                            case 540: {
                                p = new InventoryList();
                                break;
                            }
                            case 542: {
                                // This is app.net.msg.ItemListReply; module 6 protocol 1286 builds
                                // protocol.basic.ItemListReply.
                                p = new ItemListReply();
                                break;
                            }
                            case 544: {
                                p = new TicketResponse();
                                break;
                            }
                            case 545: {
                                p = new NameReply();
                                break;
                            }
                            case 547: {
                                p = new LevelResult();
                                break;
                            }
                            case 548: {
                                p = new ProfileReply();
                                break;
                            }
                            case 550: {
                                p = new AckResponse();
                                break;
                            }
                            case 552: {
                                p = new GiftReply();
                                break;
                            }
                            case 555: {
                                p = new FriendList();
                                break;
                            }
                            case 557: {
                                p = new ServerInfoReply();
                                break;
                            }
                            case 559: {
                                p = new ScoreResult();
                                break;
                            }
                            case 560: {
                                p = new TitleReply();
                                break;
                            }
                            case 562: {
                                p = new OkResponse();
                                break;
                            }
                            case 564: {
                                p = new RangeTableReply();
                                break;
                            }
                            case 566: {
                                p = new ResultResponse();
                                break;
                            }
                            case 571: {
                                p = new FriendReply();
                                break;
                            }
                            case 572: {
                                p = new NoticeResult();
                                break;
                            }
                            case 580: {
                                p = new TimeSync();
                                break;
                            }
                            case 582: {
                                p = new CounterReply();
                                break;
                            }
                            case 584: {
                                p = new RankResult();
                                break;
                            }
                            case 585: {
                                p = new GuildInfoResponse();
                                break;
                            }
                            case 589: {
                                p = new BattleInfoResponse();
                                break;
                            }
                            case 592: {
                                // This is app.net.msg.ScoreReply; module 6 protocol 1292 builds
                                // protocol.basic.ScoreReply.
                                p = new ScoreReply();
                                break;
                            }
                            case 594: {
                                p = new ServerInfoReply2();
                                break;
                            }
                            case 596: {
                                p = new CoinBalance();
                                break;
                            }
                            case 598: {
                                p = new RankReply();
                                break;
                            }
                            case 601: {
                                p = new ProfileResponse();
                                break;
                            }
                            case 607: {
                                p = new QuestListReply();
                                break;
                            }
                            case 611: {
                                p = new InventoryReply();
                                break;
                            }
                            case 613: {
                                p = new CatalogReply();
                                break;
                            }
                            case 615: {
                                p = new CharacterDetailResponse();
                                break;
                            }
                            case 617: {
                                p = new GoldResult();
                                break;
                            }
                            case 626: {
                                p = new VersionReply();
                                break;
                            }
                            case 627: {
                                p = new SessionReply();
                                break;
                            }
                            case 631: {
                                p = new MonsterInfoResponse();
                                break;
                            }
                            case 633: {
                                p = new LevelResponse();
                                break;
                            }
                            case 635: {
                                // This is app.net.msg.StatusResponse; module 7 protocol 2054
                                // builds app.session.StatusResponse.
                                p = new StatusResponse();
                                break;
                            }
                            case 637: {
                                p = new RewardResponse();
                                break;
                            }
                            case 644: {
                                p = new FriendListResponse();
                                break;
                            }
                            case 646: {
                                p = new PlayerStatsReply();
                                break;
                            }
                            case 648: {
                                p = new VipResult();
                                break;
                            }
                            case 654: {
                                p = new ShopReply();
                                break;
                            }
                            case 656: {
                                p = new MailList();
                                break;
                            }
                            case 658: {
                                p = new LevelUpReply();
                                break;
                            }
                            case 668: {
                                p = new RankingResponse();
                                break;
                            }
                            case 672: {
                                p = new QuestList();
                                break;
                            }
                            case 674: {
                                p = new Heartbeat();
                                break;
                            }
                            case 675: {
                                p = new NameReply2();
                                break;
                            }
                            case 677: {
                                p = new MailReply();
                                break;
                            }
                            case 680: {
                                p = new ExpResult();
                                break;
                            }
                            case 684: {
                                p = new ShopItemResponse();
                                break;
                            }
                            case 687: {
                                // This is app.net.msg.ServerListReply; module 6 protocol 1294
                                // builds protocol.basic.ServerListReply.
                                p = new ServerListReply();
                                break;
                            }
                            case 689: {
                                p = new RankNameListReply();
                                break;
                            }
                            case 691: {
                                p = new PlayerInfoResponse();
                                break;
                            }
                            case 696: {
                                p = new ItemTableReply();
                                break;
                            }
                            case 698: {
                                p = new MailResponse();
                                break;
                            }
                            case 700: {
                                p = new BalanceReply();
                                break;
                            }
                            case 702: {
                                p = new StatsReply();
                                break;
                            }
                            case 703: {
                                // Written in full because the simple name ServerInfo is imported
                                // from app.net.hall for module 1 protocol 70.
                                p = new app.net.msg.ServerInfo();
                                break;
                            }
                            case 705: {
                                p = new PurchaseResponse();
                                break;
                            }
                            case 706: {
                                p = new AckReply2();
                                break;
                            }
                        }
                        break;
                    }
                    // Module 4 maps two ids, 790 and 794, to app.request classes.
                    case 4: {
                        switch (protocol) {
                            case 790: {
                                p = new ChatInfoResponse();
                                break;
                            }
                            case 794: {
                                p = new CountResponse();
                                break;
                            }
                        }
                        break;
                    }
                    // Module 5 uses app.net.message messages, 1026 to 1031.
                    case 5: {
                        switch (protocol) {
                            case 1026: {
                                p = new PongMessage();
                                break;
                            }
                            case 1028: {
                                p = new RangeMessage();
                                break;
                            }
                            case 1029: {
                                p = new StatusMessage();
                                break;
                            }
                            case 1031: {
                                p = new LeaderboardMessage();
                                break;
                            }
                        }
                        break;
                    }
                    // Module 6 mixes protocol.basic classes with one app.net.msg class,
                    // VersionReply3 at 1296. Four of its classes share simple names with module 3
                    // classes and so are written in full.
                    case 6: {
                        switch (protocol) {
                            case 1282: {
                                p = new StatusReply();
                                break;
                            }
                            case 1284: {
                                p = new protocol.basic.LevelReply();
                                break;
                            }
                            case 1286: {
                                p = new protocol.basic.ItemListReply();
                                break;
                            }
                            case 1288: {
                                p = new AccountInfoReply();
                                break;
                            }
                            case 1292: {
                                p = new protocol.basic.ScoreReply();
                                break;
                            }
                            case 1294: {
                                p = new protocol.basic.ServerListReply();
                                break;
                            }
                            case 1296: {
                                p = new VersionReply3();
                                break;
                            }
                            case 1298: {
                                p = new RankListReply();
                                break;
                            }
                            case 1300: {
                                p = new GoldReply();
                                break;
                            }
                            case 1302: {
                                p = new PlayerListReply();
                                break;
                            }
                        }
                        break;
                    }
                    case 7: {
                        // Printed for every module 7 packet, including protocols with no case
                        // below, which then leave p null.
                        System.out.println("进入了MSG_MODULE_CHINAMOBILE");
                        switch (protocol) {
                            case 2050: {
                                System.out.println("进入了MSG_GAMEROOM_USERCHARGEUP_RET");
                                // Each module 7 case prints its own trace line too, so a matched
                                // packet produces two lines before parse runs.
                                p = new ScoreResponse();
                                break;
                            }
                            case 2052: {
                                System.out.println("进入了UserBuyProp_Ret");
                                p = new ReportResponse();
                                break;
                            }
                            case 2054: {
                                System.out.println("进入了GetUserQueryPoint_Ret");
                                // Written in full because the simple names StatusResponse and
                                // ServerList are imported from app.net.msg and app.net.hall.
                                p = new app.session.StatusResponse();
                                break;
                            }
                            case 2056: {
                                System.out.println("进入了GetUserQueryRecord_Ret");
                                p = new app.session.ServerList();
                                break;
                            }
                            case 2058: {
                                System.out.println("进入了GetUserQueryConsumptionHistory_Ret");
                                p = new GroupList();
                                break;
                            }
                        }
                        break;
                    }
                    // Module 8 maps the two consecutive ids 2306 and 2307.
                    case 8: {
                        switch (protocol) {
                            case 2306: {
                                p = new MapData();
                                break;
                            }
                            case 2307: {
                                p = new TileMapReply();
                                break;
                            }
                        }
                        break;
                    }
                    // An unknown module prints its id and leaves p null: no event is posted and
                    // the buffer is not reset.
                    default: {
                        System.out.println(new StringBuffer().append("//Parse Default : moduleID = ").append(moduleID).toString());
                        break;
                    }
                }
                // Only a built packet can lead to the reset below; unmatched pairs never touch the
                // session buffer.
                if (p != null) {
                    // The return value of parse alone decides between posting and resetting.
                    if (p.parse(bs)) {
                        // Event 6 carries the protocol id and the packet but not the module id. p
                        // is reassigned on the next pass and no other reference is kept here, so
                        // the receiver of the event holds the packet from then on; continue skips
                        // the reset and the garbage-collection request.
                        BaseScreen.postEvent(6, protocol, p);
                        continue;
                    }
                    // A failed parse calls resetBuffer just as a failed header read does.
                    DanceCanvas.session.resetBuffer();
                    // Only the failure path requests collection; System.gc is a request that the
                    // VM may ignore.
                    System.gc();
                }
            }
            // Reached when DanceCanvas.running turns false. start must be called again to resume
            // reading.
            return;
        }
        catch (Exception e) {
            // any failure ends the dispatcher thread
            return;
        }
    }
}
