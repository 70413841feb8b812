/*
 * Runs the pre-game room screen: it fills two shared AvatarRenderer objects from a PlayerProfile
 * or ServerInfoReply2, fetches any avatar parts it lacks over the network, and draws the animated
 * stage each frame. applySession starts the part check for the left avatar only. The right avatar
 * is checked once the left one is applied, either straight away inside prepareTransfer or after
 * the last left reply in onDataReceived. Replies arrive as MapData events through handleEvent and
 * are matched to rows of downloadTasks or rightSideTasks in order by the static opCounter.
 * applyState skips the check and loads all parts directly.
 */
package app.clothing;

import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.MenuList;
import app.ui.Painter;
import app.ui.TickerBar;

import app.net.msg.ChannelListRequest;
import app.net.msg.MapData;
import app.net.msg.PlayerProfile;
import app.net.msg.ServerInfoReply2;
import app.net.msg.UserIdRequest;

import app.avatar.AvatarRenderer;
import app.avatar.SpriteData;
import app.res.GameUtil;
import app.res.SpriteSheet;

import dance.DanceCanvas;
import dance.RoomScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.Dance;

/**
 * Pre-game room screen. It shows both players' avatars and animated stage graphics, and fetches
 * avatar parts that are neither stored locally nor listed in Dance.gameItem. Transfer state is
 * static and shared, so only one transfer runs at a time.
 */
public final class DownloadScreen extends BaseScreen {
    /**
     * The only screen ever assigned to screen, so it receives each event before this class and is
     * painted first.
     */
    public MenuList menu;
    /**
     * Set to menu in the constructor. When it is null, paint draws nothing and handleEvent goes
     * straight to its own switch.
     */
    private BaseScreen screen;
    private TickerBar panel;
    private Image lightImage;
    /**
     * Index 0 is the top image, drawn at y 35; index 1 is the bottom image; index 2 is the strip
     * that is tiled across the stage. paint reads all three heights without checking, so paint
     * must not run after release.
     */
    private Image[] backgroundImages;
    // avatar shown on the left side
    public static AvatarRenderer leftResources;
    // avatar shown on the right side
    public static AvatarRenderer rightResources;
    /**
     * Holds two 8x7 frames stacked vertically in image "x". Frame 0 is each record marker and
     * frame 1 is the blink frame.
     */
    private SpriteSheet blinker;
    /**
     * Copied from session.gems or state.uptime. With value 1, slot 0 goes to leftResources;
     * otherwise slot 0 goes to rightResources. In both cases paint puts slot 0's avatar at x 24.
     */
    private int mode;

    /**
     * True when slot 0's id is 2, in both branches of applySession and applyState. When false,
     * paint blacks out the left half of the strip.
     */
    private boolean flagA;
    /**
     * True when slot 1's id is 2. When false, paint blacks out the right half of the strip.
     */
    private boolean flagB;

    /**
     * Number of markers drawn in the column at x 55. It is slot 0's extra or port value divided by
     * 10, so 37 gives 3 markers.
     */
    private int recordCountA;
    /**
     * Markers drawn at x 165 for slot 1. It is only updated when a second slot is present, so
     * otherwise it keeps its previous value.
     */
    private int recordCountB;

    /**
     * Incremented on each paint and reset to 0 once it passes 40. Markers blink on the frames
     * where it is a multiple of 20, and the start label is reset on each wrap.
     */
    private int timeCounter;
    /**
     * Every entry is 1, so stepSize is always 1 and the rounding of bar heights to a multiple of
     * stepSize leaves them unchanged.
     */
    private int[] stepSizes = {1, 1, 1, 1, 1, 1};
    private int stepSize;
    // heights of the animated bars
    private int[] barHeights;
    /**
     * Advances once per frame on which DanceCanvas.tick is a multiple of 3. Values 0 to 3 pick a
     * light pattern, values 4 and 5 draw no lights, and any value above 5 wraps to 0 after the
     * draw step.
     */
    private int stepCounter = 0;

    /**
     * Index of the task row the next reply belongs to. It is reset to 0 for each request sent and
     * shared by both sides, so only one table can be filled at a time.
     */
    private static int opCounter = 0;
    /**
     * The right avatar's part ids in the order levels, counts, stars, types, loaded into parts 1
     * to 4. applySession sets it; applyState does not.
     */
    private static int[] currentValuesB;
    /**
     * The same four part ids for the left avatar. These are the values applySession passes to
     * prepareTransfer.
     */
    private static int[] currentValuesA;
    // the part ids last applied to each side's avatar; a new avatar starts them over
    private int[] lastValuesA = new int[4];
    /**
     * Null whenever there is no second slot. It is rebuilt before any right-side comparison.
     */
    private int[] lastValuesB = new int[4];
    /**
     * Chosen when a request is sent. onDataReceived uses it to pick which task table, which avatar
     * and which storage path apply.
     */
    private boolean rightSideTransfer;

    /**
     * One row per part to fetch, holding {part slot 1 to 4, part id, stored flag}. The flag
     * becomes 1 only when the reply is saved to the record store.
     */
    public static int[][] downloadTasks;
    /**
     * Same layout as downloadTasks for the right avatar. Its third column stays 0 because
     * right-side data is only kept in memory.
     */
    public static int[][] rightSideTasks;

    /**
     * Builds a hidden one-entry menu with two soft keys and a hidden ticker at the bottom 33
     * pixels, loads the stage images, and seeds the bar heights.
     */
    public DownloadScreen() {
        menu = new MenuList();
        menu.setCapacity(1);
        menu.setRowCount(4);
        menu.setPageInfo(0, 0);
        menu.setLeftSoftkey(2159, "B\u1eaft \u0111\u1ea7u");
        menu.setRightSoftkey(191, "Tr\u1edf l\u1ea1i");
        menu.visible = false;
        panel = new TickerBar();
        panel.setPosition(0, 147);
        panel.setSize(176, 33);
        TickerBar.visible = false;
        screen = menu;

        backgroundImages = new Image[3];
        backgroundImages[0] = GameUtil.loadImage("roomback00");
        backgroundImages[1] = GameUtil.loadImage("roomback01");
        backgroundImages[2] = GameUtil.loadImage("roomback02");
        lightImage = GameUtil.loadImage("light");
        stepSize = stepSizes[GameUtil.randomInt(0, stepSizes.length - 1)];
        barHeights = new int[11];
        for (int idx = 0; idx < 11; idx++) {
            // Each bar starts between 5 and (h-2)/2-1 for a strip of height h; for example, h 40
            // gives an upper bound of 18.
            barHeights[idx] = GameUtil.randomInt(5, (backgroundImages[2].getHeight() - 2) / 2 - 1);
            if (barHeights[idx] % stepSize != 0) {
                barHeights[idx] -= barHeights[idx] % stepSize;
            }
        }

        this.flagB = false;
        this.flagA = false;
        // Clears the shared avatars so a new screen does not show renderers left from an earlier
        // one. applySession creates fresh ones.
        rightResources = null;
        leftResources = null;
        this.blinker = new SpriteSheet(GameUtil.loadImage("x"), 2);
        for (int idx = 0; idx < 2; idx++) {
            this.blinker.addFrame(0, idx * 7, 8, 7);
        }
        this.recordCountA = 0;
        this.recordCountB = 0;
    }


    /**
     * Fills the avatars from a profile, mapping slots to sides by mode. A second slot counts as
     * present only when energy is above 1. Only the left avatar's parts are checked here; the
     * right side follows once the left is done.
     */
    public final void applySession(PlayerProfile session) {
        mode = session.gems;
        // Marker count from slot 0, for example slotExtras[0] of 25 gives 2 markers.
        recordCountA = session.slotExtras[0] / 10;
        if (session.energy > 1) {
            recordCountB = session.slotExtras[1] / 10;
        }

        // mode 1: own data in slot 0, otherwise in slot 1
        if (mode == 1) {
            if (null == leftResources) {
                leftResources = new AvatarRenderer();
                // A new renderer also gets all-zero last values, so prepareTransfer cannot treat
                // its parts as already applied.
                lastValuesA = new int[4];
            }
            leftResources.initBodySprite(session.slotValues[0]);
            if (currentValuesA != null) {
                currentValuesA = null;
            }
            currentValuesA = new int[4];
            currentValuesA[0] = session.slotLevels[0];
            currentValuesA[1] = session.slotCounts[0];
            currentValuesA[2] = session.slotStars[0];
            currentValuesA[3] = session.slotTypes[0];
            // Palette 0 is set on the body before any part is loaded.
            leftResources.setPaletteIndex(0);

            if (session.slotIds[0] == 2) {
                flagA = true;
            } else {
                flagA = false;
            }

            if (session.energy > 1) {
                if (null == rightResources) {
                    rightResources = new AvatarRenderer();
                    lastValuesB = new int[4];
                }
                // prepareTransfer indexes lastValuesB on the right side, so it must exist before
                // that call.
                if (lastValuesB == null) {
                    lastValuesB = new int[4];
                }
                rightResources.initBodySprite(session.slotValues[1]);
                if (currentValuesB != null) {
                    currentValuesB = null;
                }
                currentValuesB = new int[4];
                currentValuesB[0] = session.slotLevels[1];
                currentValuesB[1] = session.slotCounts[1];
                currentValuesB[2] = session.slotStars[1];
                currentValuesB[3] = session.slotTypes[1];
                if (session.slotIds[1] == 2) {
                    flagB = true;
                } else {
                    flagB = false;
                }
            } else {
                // With no second slot, the right avatar and its last values are dropped and a
                // collection is requested. currentValuesB is kept, but prepareTransfer skips the
                // right side because rightResources is null.
                flagB = false;
                rightResources = null;
                lastValuesB = null;
                System.gc();
            }
            prepareTransfer(currentValuesA, false);
            return;
        }
        // Mode other than 1: slot 1 feeds the left avatar and slot 0 feeds the right. The flags
        // still follow their own slot numbers.
        if (null == leftResources) {
            leftResources = new AvatarRenderer();
            lastValuesA = new int[4];
        }
        leftResources.initBodySprite(session.slotValues[1]);
        if (currentValuesA != null) {
            currentValuesA = null;
        }
        currentValuesA = new int[4];
        currentValuesA[0] = session.slotLevels[1];
        currentValuesA[1] = session.slotCounts[1];
        currentValuesA[2] = session.slotStars[1];
        currentValuesA[3] = session.slotTypes[1];
        leftResources.setPaletteIndex(0);

        if (session.slotIds[1] == 2) {
            flagB = true;
        } else {
            flagB = false;
        }

        if (session.energy > 1) {
            if (null == rightResources) {
                rightResources = new AvatarRenderer();
                lastValuesB = new int[4];
            }
            if (lastValuesB == null) {
                lastValuesB = new int[4];
            }
            rightResources.initBodySprite(session.slotValues[0]);
            if (currentValuesB != null) {
                currentValuesB = null;
            }
            currentValuesB = new int[4];
            currentValuesB[0] = session.slotLevels[0];
            currentValuesB[1] = session.slotCounts[0];
            currentValuesB[2] = session.slotStars[0];
            currentValuesB[3] = session.slotTypes[0];
            if (session.slotIds[0] == 2) {
                flagA = true;
            } else {
                flagA = false;
            }
        } else {
            flagA = false;
            rightResources = null;
            lastValuesB = null;
            System.gc();
        }
        prepareTransfer(currentValuesA, false);
    }

    /**
     * Same slot mapping as applySession, with the second slot present when region is above 1. It
     * loads every part straight away in the order types, levels, players, counts, with no record
     * or transfer check. It leaves currentValues and lastValuesA untouched.
     */
    public final void applyState(ServerInfoReply2 state) {
        mode = state.uptime;
        recordCountA = state.slotPorts[0] / 10;
        if (state.region > 1) {
            recordCountB = state.slotPorts[1] / 10;
        }

        if (mode == 1) {
            if (null == leftResources) {
                leftResources = new AvatarRenderer();
            }
            leftResources.initBodySprite(state.slotPings[0]);
            // The third argument is false for the left avatar and true for the right, matching how
            // prepareTransfer loads each side.
            leftResources.loadPartImage(state.slotTypes[0], 1, false);
            leftResources.loadPartImage(state.slotLevels[0], 2, false);
            leftResources.loadPartImage(state.slotPlayers[0], 3, false);
            leftResources.loadPartImage(state.slotCounts[0], 4, false);
            leftResources.setPaletteIndex(0);

            if (state.slotIds[0] == 2) {
                flagA = true;
            } else {
                flagA = false;
            }

            if (state.region > 1) {
                if (null == rightResources) {
                    rightResources = new AvatarRenderer();
                }
                if (lastValuesB == null) {
                    lastValuesB = new int[4];
                }
                rightResources.initBodySprite(state.slotPings[1]);
                rightResources.loadPartImage(state.slotTypes[1], 1, true);
                rightResources.loadPartImage(state.slotLevels[1], 2, true);
                rightResources.loadPartImage(state.slotPlayers[1], 3, true);
                rightResources.loadPartImage(state.slotCounts[1], 4, true);
                rightResources.setPaletteIndex(0);
                if (state.slotIds[1] == 2) {
                    flagB = true;
                } else {
                    flagB = false;
                }
            } else {
                flagB = false;
                rightResources = null;
                lastValuesB = null;
                System.gc();
            }
            return;
        }
        if (null == leftResources) {
            leftResources = new AvatarRenderer();
        }
        leftResources.initBodySprite(state.slotPings[1]);
        leftResources.loadPartImage(state.slotTypes[1], 1, false);
        leftResources.loadPartImage(state.slotLevels[1], 2, false);
        leftResources.loadPartImage(state.slotPlayers[1], 3, false);
        leftResources.loadPartImage(state.slotCounts[1], 4, false);
        leftResources.setPaletteIndex(0);

        if (state.slotIds[1] == 2) {
            flagB = true;
        } else {
            flagB = false;
        }

        if (state.region > 1) {
            if (null == rightResources) {
                rightResources = new AvatarRenderer();
            }
            if (lastValuesB == null) {
                lastValuesB = new int[4];
            }
            rightResources.initBodySprite(state.slotPings[0]);
            rightResources.loadPartImage(state.slotTypes[0], 1, true);
            rightResources.loadPartImage(state.slotLevels[0], 2, true);
            rightResources.loadPartImage(state.slotPlayers[0], 3, true);
            rightResources.loadPartImage(state.slotCounts[0], 4, true);
            rightResources.setPaletteIndex(0);
            if (state.slotIds[0] == 2) {
                flagA = true;
            } else {
                flagA = false;
            }
        } else {
            flagA = false;
            rightResources = null;
            lastValuesB = null;
            System.gc();
        }
    }

    /**
     * Clears both shared avatars' sprites and drops them. A side that is already null is skipped.
     */
    public static void releaseResources() {
        if (leftResources != null) {
            leftResources.clearSprites();
            leftResources = null;
        }
        if (rightResources != null) {
            rightResources.clearSprites();
            rightResources = null;
        }
    }

    // Requests the parts that are neither stored locally nor bundled, or applies them directly.
    private void prepareTransfer(int[] values, boolean rightSide) {
        // matchCount first counts parts equal to the last applied values and updates those that
        // differ. It keeps the count only when all four match. In that case it starts the next
        // loop at 4, so it can never fall below the length, and the parts are applied without any
        // request.
        int matchCount = 0;
        int[] remainingValues = new int[values.length];
        // Runs four times for either side, using lastValuesA's length, so values must hold at
        // least four entries.
        for (int idx = 0; idx < lastValuesA.length; idx++) {
            if (rightSide) {
                if (lastValuesB[idx] == values[idx]) {
                    matchCount++;
                } else {
                    lastValuesB[idx] = values[idx];
                }
            } else {
                if (lastValuesA[idx] == values[idx]) {
                    matchCount++;
                } else {
                    lastValuesA[idx] = values[idx];
                }
            }
        }
        if (matchCount != 4) {
            matchCount = 0;
        }

        // The copy lets the zeroing below leave currentValuesA or currentValuesB intact, since
        // they are loaded later.
        for (int idx = 0; idx < remainingValues.length; idx++) {
            remainingValues[idx] = values[idx];
        }

        // Zeroes each part that the record header for its slot already holds or that Dance.gameItem
        // lists, and counts an empty slot (0) too. Example: values {7,8,9,10}, slot 1 header 7,
        // and itemIds containing 9 give {0,8,0,10} with matchCount 2.
        for (int idx = 0; idx < remainingValues.length; idx++) {
            if (remainingValues[idx] == 0 || remainingValues[idx] == DanceCanvas.loadRecordHeader(idx + 1)) {
                remainingValues[idx] = 0;
                matchCount++;
            } else {
                for (int jdx = 0; jdx < Dance.gameItem.length; jdx++) {
                    if (remainingValues[idx] == Dance.gameItem[jdx]) {
                        remainingValues[idx] = 0;
                        matchCount++;
                    }
                }
            }
        }

        // One task row per part that is still non-zero. For example, {0,8,0,10} gives rows {2,8,0}
        // and {4,10,0}.
        if (matchCount < remainingValues.length) {
            if (rightSide) {
                rightSideTasks = new int[remainingValues.length - matchCount][3];
                int writeIndex = 0;
                for (int idx = 0; idx < remainingValues.length; idx++) {
                    if (remainingValues[idx] != 0) {
                        rightSideTasks[writeIndex][0] = idx + 1;
                        rightSideTasks[writeIndex][1] = remainingValues[idx];
                        rightSideTasks[writeIndex][2] = 0;
                        writeIndex++;
                    }
                }
                System.out.println("S\u1eb5n s\u00e0ng \u0111\u1ec3 t\u1ea3i v\u1ec1 c\u00e1c ngu\u1ed3n l\u1ef1c kh\u00e1c! ! ! ! ! ! ! ! ");
            } else {
                downloadTasks = new int[remainingValues.length - matchCount][3];
                int writeIndex = 0;
                for (int idx = 0; idx < remainingValues.length; idx++) {
                    if (remainingValues[idx] != 0) {
                        downloadTasks[writeIndex][0] = idx + 1;
                        downloadTasks[writeIndex][1] = remainingValues[idx];
                        downloadTasks[writeIndex][2] = 0;
                        writeIndex++;
                    }
                }

                System.out.println("S\u1eb5n s\u00e0ng \u0111\u1ec3 t\u1ea3i v\u1ec1 t\u00e0i nguy\u00ean c\u1ee7a t\u00f4i! ! ! ! ! ! ! ! ");
            }
            ChannelListRequest request;
            (request = new ChannelListRequest()).setChannels(remainingValues);
            // Replies are matched to task rows in order through opCounter. rightSideTransfer
            // records which table, and which side, the replies belong to.
            opCounter = 0;
            Dance.getGameCanvas().send(request);
            // Set before any reply can be processed, so onDataReceived uses the matching table.
            rightSideTransfer = rightSide;
            RoomScreen.showSyncMessage();
            return;
        }

        // Nothing needs fetching, so the parts are loaded from the current values.
        if (rightSide) {
            rightResources.loadPartImage(currentValuesB[0], 1, true);
            rightResources.loadPartImage(currentValuesB[1], 2, true);
            rightResources.loadPartImage(currentValuesB[2], 3, true);
            rightResources.loadPartImage(currentValuesB[3], 4, true);
            rightResources.setPaletteIndex(0);
            System.out.println("c\u00e1c ngu\u1ed3n l\u1ef1c kh\u00e1c \u0111\u1ec3 l\u01b0u tr\u1eef, kh\u00f4ng c\u1ea7n ph\u1ea3i download");
        } else {
            leftResources.loadPartImage(currentValuesA[0], 1, false);
            leftResources.loadPartImage(currentValuesA[1], 2, false);
            leftResources.loadPartImage(currentValuesA[2], 3, false);
            leftResources.loadPartImage(currentValuesA[3], 4, false);
            leftResources.setPaletteIndex(0);
            System.out.println("ngu\u1ed3n l\u1ef1c c\u1ee7a t\u00f4i \u0111\u1ec3 l\u01b0u tr\u1eef, kh\u00f4ng c\u1ea7n ph\u1ea3i t\u1ea3i v\u1ec1, h\u00e3y ki\u1ec3m tra c\u00e1c ngu\u1ed3n l\u1ef1c");
            // The right side is checked only after the left side has been applied, because both
            // sides share opCounter and rightSideTransfer.
            if (rightResources == null || currentValuesB == null) {
                return;
            }
            System.out.println("Chu\u1ea9n b\u1ecb \u0111\u1ec3 ki\u1ec3m tra c\u00e1c ngu\u1ed3n l\u1ef1c kh\u00e1c");
            // Starts the right-side check the same way. It either sends its own request or applies
            // the right parts at once.
            prepareTransfer(currentValuesB, true);
        }
    }

    /**
     * The active screen gets the event first and stops it if it returns true. Of the remaining
     * events, only types 5 and 6 are handled here; every other type returns false.
     */
    public final boolean handleEvent(InputEvent event) {
        if (screen != null && screen.handleEvent(event)) {
            return true;
        }
        boolean handled;
        switch (event.type)
        {
            case 5:
                handled = this.onStartPressed(event);
                break;
            case 6:
                handled = this.onReplyReceived(event);
                break;
            default:
                return false;
        }
        return handled;
    }

    /**
     * Code 2165 restores the left soft key label. Code 2159 sends a UserIdRequest filled by
     * loadUserId and shows a waiting message.
     */
    private boolean onStartPressed(InputEvent event) {
        switch (event.code) {
            case 2165:
                menu.setLeftSoftkey(2159, "B\u1eaft \u0111\u1ea7u");
                return true;
            case 2159:
                UserIdRequest request;
                (request = new UserIdRequest()).loadUserId();
                Dance.getGameCanvas().send(request);
                DanceCanvas.showMessage("\u0110ang chu\u1ea9n b\u1ecb, xin vui l\u00f2ng ch\u1edd !");
                return true;
            default:
                return false;
        }
    }

    /**
     * Only code 2306 is handled, and its data must be a MapData.
     */
    private boolean onReplyReceived(InputEvent event) {
        switch (event.code) {
            case 2306:
                this.onDataReceived((MapData) event.data);
                return true;
            default:
                return false;
        }
    }

    /**
     * Replies with a non-zero result are ignored. So is a reply when no table exists or opCounter
     * is outside the current table, such as an extra reply after the last row.
     */
    public final void onDataReceived(MapData data) {
        if (data.result == 0) {
            int[][] tasks = rightSideTransfer ? rightSideTasks : downloadTasks;
            if (tasks == null || opCounter < 0 || opCounter >= tasks.length) {
                return;
            }
            if (rightSideTransfer) {
                // Right-side data always goes to the SpriteData tables in memory and never to the
                // record store.
                switch (rightSideTasks[opCounter][0]) {
                    case 1:
                        SpriteData.dataA = new byte[data.payload.length];
                        SpriteData.dataA = data.payload;
                        break;
                    case 2:
                        SpriteData.dataB = new byte[data.payload.length];
                        SpriteData.dataB = data.payload;
                        break;
                    case 3:
                        SpriteData.dataC = new byte[data.payload.length];
                        SpriteData.dataC = data.payload;
                        break;

                    case 4:
                        SpriteData.dataD = new byte[data.payload.length];
                        SpriteData.dataD = data.payload;
                        break;
                    default:
                        break;
                }

                // The tables are sized by the row count on the first reply. Each row holds 52
                // primary shorts, and any beyond 52 are dropped; for example, 60 shorts keep the
                // first 52.
                if (SpriteData.dataE == null) {
                    SpriteData.dataE = new short[rightSideTasks.length][52];
                }
                short[] shortArray = data.primaryShorts;
                for (int idx = 0; idx < shortArray.length && idx < SpriteData.dataE[opCounter].length; idx++) {
                    SpriteData.dataE[opCounter][idx] = shortArray[idx];
                }
                if (SpriteData.dataF == null) {
                    SpriteData.dataF = new short[rightSideTasks.length][27][4];
                }
                shortArray = data.secondaryShorts;
                int index = 0;
                // Copies secondaryShorts row-major into 27x4 cells and drops anything past 108. For
                // example, 10 shorts fill rows 0 and 1 and the first two cells of row 2.
                for (int idx = 0; idx < 27 && index < shortArray.length; idx++) {
                    for (int jdx = 0; jdx < 4 && index < shortArray.length; jdx++) {
                        SpriteData.dataF[opCounter][idx][jdx] = shortArray[index];
                        index++;
                    }
                }
                opCounter++;
                // The right avatar's parts are applied only after every right-side row has been
                // received.
                if (opCounter == rightSideTasks.length) {
                    rightResources.loadPartImage(currentValuesB[0], 1, true);
                    rightResources.loadPartImage(currentValuesB[1], 2, true);
                    rightResources.loadPartImage(currentValuesB[2], 3, true);
                    rightResources.loadPartImage(currentValuesB[3], 4, true);
                    // The tables are released only after the four parts have loaded, because
                    // loadPartImage runs first.
                    SpriteData.releaseTables();
                    RoomScreen.refreshRoom();
                }
                return;

            }
            // Resets the record slot for this row's part before the reply is saved or kept in
            // memory.
            DanceCanvas.resetRecords(downloadTasks[opCounter][0]);
            // store in the record store when it fits, otherwise keep the data in memory
            if (data.payload.length + data.secondaryShorts.length + data.primaryShorts.length + 8 < DanceCanvas.freeSpace) {
                DanceCanvas.saveRecord(downloadTasks[opCounter][0], downloadTasks[opCounter][1], data.dataLength, data.primaryShorts, data.secondaryShorts, data.payload);
                downloadTasks[opCounter][2] = 1;
                System.out.println("\u0110\u1ec3 l\u01b0u tr\u1eef" + opCounter + "A, ID =" + downloadTasks[opCounter][1]);
            } else {
                // Falls back to the same in-memory tables the right side uses, indexed by the same
                // opCounter row.
                switch (downloadTasks[opCounter][0]) {
                    case 1:
                        SpriteData.dataA = new byte[data.payload.length];
                        SpriteData.dataA = data.payload;
                        break;
                    case 2:
                        SpriteData.dataB = new byte[data.payload.length];
                        SpriteData.dataB = data.payload;
                        break;
                    case 3:
                        SpriteData.dataC = new byte[data.payload.length];
                        SpriteData.dataC = data.payload;
                        break;

                    case 4:
                        SpriteData.dataD = new byte[data.payload.length];
                        SpriteData.dataD = data.payload;
                        break;
                    default:
                        break;
                }

                if (SpriteData.dataE == null) {
                    SpriteData.dataE = new short[downloadTasks.length][52];
                }
                short[] shortArray = data.primaryShorts;
                for (int idx = 0; idx < shortArray.length && idx < SpriteData.dataE[opCounter].length; idx++) {
                    SpriteData.dataE[opCounter][idx] = shortArray[idx];
                }
                if (SpriteData.dataF == null) {
                    SpriteData.dataF = new short[downloadTasks.length][27][4];
                }
                shortArray = data.secondaryShorts;
                int index = 0;
                for (int idx = 0; idx < 27 && index < shortArray.length; idx++) {
                    for (int jdx = 0; jdx < 4 && index < shortArray.length; jdx++) {
                        SpriteData.dataF[opCounter][idx][jdx] = shortArray[index];
                        index++;
                    }
                }

            }
            // After the last left row, the left parts are loaded and then the right-side check
            // starts. releaseTables runs last, after the right parts have loaded when the right
            // side had nothing to fetch.
            opCounter++;
            if (opCounter == downloadTasks.length) {
                leftResources.loadPartImage(currentValuesA[0], 1, false);
                leftResources.loadPartImage(currentValuesA[1], 2, false);
                leftResources.loadPartImage(currentValuesA[2], 3, false);
                leftResources.loadPartImage(currentValuesA[3], 4, false);

                if (rightResources != null) {
                    if (currentValuesB != null) {
                        prepareTransfer(currentValuesB, true);
                    }
                }
                RoomScreen.refreshRoom();
                SpriteData.releaseTables();
            }
        }
    }

    /**
     * Draws only while screen is set. It paints the menu and ticker, the stage images and bars,
     * the lights, both avatars and the record markers, in that order, so later items cover earlier
     * ones.
     */
    public final void paint(Graphics g) {
        if (screen != null) {
            screen.paint(g);
            if (screen == menu) {
                TickerBar.visible = false;
                panel.paint(g);
            }
            timeCounter++;
            if (timeCounter > 40) {
                // Restores the start label once every 41 frames, when timeCounter wraps.
                menu.setLeftSoftkey(2159, "B\u1eaft \u0111\u1ea7u");
                timeCounter = 0;
            }
            int bgHeight;
            int bottomY;
            int sy;
            bgHeight = backgroundImages[2].getHeight();

            sy = 147;
            // The bottom image sits so its top is 147 - height + 15. The strip image is centred
            // between the top image and the bottom image. Example: heights 20, 40 and 50 give
            // bottomY 122 and sy = (122-55-50)/2 + 55 = 63.
            bottomY = (sy - backgroundImages[1].getHeight() + 15);
            sy = (bottomY - (35 + backgroundImages[0].getHeight()) - bgHeight) / 2 + 35 + backgroundImages[0].getHeight();
            // light frames: source x, y, width, height, target x, y, transform
            final int[][] lightFrames = {{0, 0, 20, 22, 15, 48, 0}, {0, 0, 20, 22, 143, 48, 1}, {0, 0, 20, 22, 5, 38, 0}, {0, 0, 20, 22, 154, 38, 1}, {20, 0, 25, 22, 2, 38, 0}, {20, 0, 25, 22, 150, 38, 1}};
            // light frames shown at each animation step
            final int[][] lightSteps = {{0}, {0, 1}, {0, 1, 2, 3}, {0, 1, 4, 5}};
            if (backgroundImages[0] != null) {
                g.drawImage(backgroundImages[0], 0, 35, 20);
                // A second copy sits directly after the first, at x equal to the image width,
                // drawn with transform 2.
                Painter.drawTransformedImage(g, backgroundImages[0], backgroundImages[0].getWidth(), 35, 20, 2);
            }
            if (backgroundImages[1] != null) {
                g.drawImage(backgroundImages[1], 0, bottomY, 20);
                Painter.drawTransformedImage(g, backgroundImages[1], backgroundImages[1].getWidth(), bottomY, 20, 2);
            }
            g.setColor(6313680);
            // Fills the band between the top image and the strip. With the example heights 20, 40
            // and 50, it runs from y 55 for 8 pixels.
            g.fillRect(0, 35 + backgroundImages[0].getHeight(), 176, sy - 35 - backgroundImages[0].getHeight());
            // Fills the band between the strip and the bottom image. With the same heights, it
            // runs from y 113 for 9 pixels.
            g.fillRect(0, sy + backgroundImages[2].getHeight(), 176, bottomY - sy - backgroundImages[2].getHeight());

            if (flagA == false) {
                g.setColor(0);
                g.fillRect(0, sy, 88, bgHeight);
            }

            if (flagB == false) {
                g.setColor(0);
                g.fillRect(88, sy, 88, bgHeight);
            }

            if (backgroundImages[2] != null) {
                int idx = 0;
                // Draws one tile more than 176 divided by the width, so the row reaches the right
                // edge; for example, width 50 gives 4 tiles.
                while (idx < 176 / backgroundImages[2].getWidth() + 1) {
                    g.drawImage(backgroundImages[2], idx * backgroundImages[2].getWidth(), sy, 20);
                    idx++;
                }
            }

            // animated bars on the left half
            int i = 0;
            while (i < 11) {
                // A bar above 10 shrinks by stepSize each frame. Otherwise it takes a new random
                // height between 10 and (h-1)/2-1. The two fills leave an open gap of 2*height+3
                // around the middle; for example, h 50 and height 12 give a 12-pixel top fill and
                // a 27-pixel gap.
                if (barHeights[i] > 10) {
                    stepSize = stepSizes[GameUtil.randomInt(0, stepSizes.length - 1)];
                    barHeights[i] -= stepSize;
                } else {
                    barHeights[i] = GameUtil.randomInt(10, (bgHeight - 1) / 2 - 1);
                    if (barHeights[i] % stepSize != 0) {
                        barHeights[i] -= barHeights[i] % stepSize;
                    }
                }
                g.setColor(6313680);
                g.fillRect(i << 3, sy, 8, (bgHeight - 1) / 2 - barHeights[i]);
                g.fillRect(i << 3, sy + (bgHeight - 1) / 2 + 3 + barHeights[i], 8, (bgHeight - 1) / 2 + 1 - barHeights[i]);
                i++;
            }
            // animated bars on the right half
            i = 0;
            // This loop steps the same barHeights array again, so each bar changes twice per frame
            // and the right half shows the value after the second step.
            while (i < 11) {
                if (barHeights[i] > 10) {
                    stepSize = stepSizes[GameUtil.randomInt(0, stepSizes.length - 1)];
                    barHeights[i] -= stepSize;
                } else {
                    barHeights[i] = GameUtil.randomInt(10, (bgHeight - 1) / 2 - 1);
                    if (barHeights[i] % stepSize != 0) {
                        barHeights[i] -= barHeights[i] % stepSize;
                    }
                }
                g.setColor(6313680);
                g.fillRect(88 + (i << 3), sy, 8, (bgHeight - 1) / 2 - barHeights[i]);
                g.fillRect(88 + (i << 3), sy + (bgHeight - 1) / 2 + 3 + barHeights[i], 8, (bgHeight - 1) / 2 + 3 - barHeights[i]);
                i++;
            }

            if ((DanceCanvas.tick % 3) == 0) {
                stepCounter++;
            }
            if (stepCounter < 4) {
                i = 0;
                // Draws the frames listed for the current step. For example, step 2 draws frames 0
                // to 3, four 20x22 crops placed at (15,48), (143,48), (5,38) and (154,38), with
                // transform 1 on the second and fourth.
                while (i < lightSteps[stepCounter].length) {
                    Painter.drawClippedImage(g, lightImage, lightFrames[lightSteps[stepCounter][i]][0], lightFrames[lightSteps[stepCounter][i]][1], lightFrames[lightSteps[stepCounter][i]][2], lightFrames[lightSteps[stepCounter][i]][3], lightFrames[lightSteps[stepCounter][i]][4], lightFrames[lightSteps[stepCounter][i]][5], 20, lightFrames[lightSteps[stepCounter][i]][6]);
                    i++;
                }
            }
            if (stepCounter > 5) {
                stepCounter = 0;
            }
            g.setColor(6313680);
            // The 2-pixel line at sy+(h-1)/2 covers the middle of the strip between the upper and
            // lower bar fills.
            g.fillRect(0, sy + (bgHeight - 1) / 2, 176, 2);

            // Swapping the draw positions when mode is not 1 keeps slot 0's avatar at x 24, under
            // the left marker column, in both modes.
            if (mode == 1) {
                if (leftResources != null) {
                    leftResources.paint(g, 24, 149);
                }
                if (rightResources != null) {
                    rightResources.paint(g, 81, 149);
                }
            } else {
                if (rightResources != null) {
                    rightResources.paint(g, 24, 149);
                }
                if (leftResources != null) {
                    leftResources.paint(g, 80 + 1, 149);
                }
            }

            // Markers stack downward from y 80 in steps of 8. The side with more records draws
            // frame 1 on frames where timeCounter is a multiple of 20, and frame 0 is then drawn
            // at the same spot.
            i = 0;
            while (i < recordCountA) {
                if (recordCountA > recordCountB && timeCounter % 20 == 0) {
                    blinker.drawFrame(g, 1, 55, 80 + (i * 8));
                }
                blinker.drawFrame(g, 0, 55, 80 + (i * 8));
                i++;
            }

            i = 0;
            while (i < recordCountB) {
                if (recordCountB > recordCountA && timeCounter % 20 == 0) {
                    blinker.drawFrame(g, 1, 165, 80 + (i * 8));
                }
                blinker.drawFrame(g, 0, 165, 80 + (i * 8));
                i++;
            }
        }
    }

    /**
     * Drops the stage and light images and requests a collection. The shared avatars are left for
     * releaseResources.
     */
    public final void release() {
        int idx = 0;
        while (idx < backgroundImages.length) {
            backgroundImages[idx] = null;
            idx++;
        }
        if (backgroundImages != null) {
            backgroundImages = null;
        }
        lightImage = null;
        System.gc();
    }
}
