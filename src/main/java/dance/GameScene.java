/*
 * Runs one rhythm-game session. Each round builds a row of up to ten arrow notes. The player
 * enters the matching direction keys in order, then presses the confirm key as the cursor reaches
 * the judgement mark, and the timing of that press decides cool, good, bad or miss. handleEvent
 * turns key presses, menu commands and network messages into changes to the shared note arrays,
 * score and status fields; paint draws the scene and, once per frame, advances the game clock,
 * beat boundaries, effects and the end sequence. resetRound builds each row, finishRound scores it
 * and grows it, and missNote breaks the combo, while multiplayer rounds are reported through
 * QuadMessage and opponent results arrive as messages.
 */
package dance;

import app.clothing.DownloadScreen;
import app.net.message.LeaderboardMessage;
import app.net.message.NotifyMessage;
import app.net.message.QuadMessage;
import app.net.message.RangeMessage;
import app.net.message.StatusMessage;
import app.net.msg.QuitRequest;
import app.res.GameUtil;
import app.res.SpriteSheet;
import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.OptionMenu;
import app.ui.Painter;
import app.ui.ScrollList;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.Dance;

// 游戏画面
public final class GameScene extends BaseScreen {
    /**
     * Set true at each beat boundary and cleared by finishRound, so the confirm key can score at
     * most one round per beat; the constructor sets it so the first beat can be judged too.
     */
    private boolean ready;
    /**
     * Frames since the local side's status last changed; paint adds one per frame and, once it
     * passes 40, resets that side's status and flag bits to 0. statusFrame1 does the same for the
     * opponent side.
     */
    private int statusFrame0;
    private int statusFrame1;
    /**
     * When set, each finished round is sent out as a QuadMessage; together with remote being
     * false, the opponent's figure, score and RangeMessage updates are also drawn and tracked
     * here.
     */
    private boolean multiplayer;
    private boolean remote;
    /**
     * Set by finishRound; at the next beat boundary, model 1 treats a false value as a beat that
     * ended without a judgement and scores it as a miss.
     */
    private boolean scoreSubmitted;
    /**
     * True once the last note of the row has been entered; the confirm key then judges timing,
     * while confirming before that counts as a miss.
     */
    private boolean sequenceDone;
    /**
     * Key value each slot expects, 0 to keyCount - 1, or -1 for slots past noteCount; only the
     * first noteCount of the 10 slots are used.
     */
    private byte[] noteKinds = new byte[10];
    /**
     * Holds the same value as noteKinds for reversed slots and -1 for plain ones; key handling and
     * drawing treat a slot whose state is 0 or more as reversed.
     */
    private byte[] noteStates = new byte[10];
    /**
     * Hit-effect frame per slot: 0 to 2 is the flash after a correct key, cleared to -1 once it
     * passes 2; 3 and 4 mark a wrong key, and 5 makes advanceHits rebuild the row.
     */
    private byte[] noteStages = new byte[10];
    /**
     * Pending status requests per side as bits 2, 4, 8, 16 and 32; takeStatus turns the
     * highest-priority set bit into a status number and clears it.
     */
    private int[] statusFlags = new int[2];
    private String scoreText = "0";
    private String reverseText;
    /**
     * Reversed-note count received in a StatusMessage; the next multiplayer resetRound moves it
     * into targetCount, and a combo-breaking miss zeroes it.
     */
    private int reverseCount;
    /**
     * Reversed notes placed in the current row, clamped to noteCount by resetRound; 0 means a
     * plain row, and hitCount counts how many of them have been entered.
     */
    private int targetCount;
    /**
     * Judgement image visibility and its frame counter; paint hides it once the counter passes 20.
     * scoreVisible and scoreFrame do the same for the combo number with a limit of 40.
     */
    private boolean resultVisible;
    private int resultFrame;
    private int scoreFrame;
    private boolean scoreVisible;
    /**
     * Number of beats the song is split into; the constructor derives it from musicLevel and
     * musicTime.
     */
    private int teamCount;
    /** 每节的时间 */
    private int beatCount;
    /** 判定时刻,为每节时间的5/6 */
    private int hitWindow;
    /**
     * Wall-clock start of the current beat in milliseconds; the cursor position and the judgement
     * windows are measured from it, and paint moves it forward at each beat boundary.
     */
    private long startTime;
    /** 结束时间 */
    private long endTime;
    /**
     * Set when the wall clock passes endTime; afterwards key input is ignored and paint runs the
     * end sequence instead of the beat logic.
     */
    private boolean timeUp;
    /**
     * Centre of the end image; after time-up paint lowers endY by 4 each frame, so the image
     * starts at the bottom edge, 208, and rises.
     */
    private int endY = 208;
    /**
     * Outcome of the single-player goal check: -1 when the rule is not met, 1 when it is, or the
     * score itself under rule 2.
     */
    private int rankResult;
    private int endX = 88;

    /**
     * Index 0 is the local score; the opponent's score is kept only as text in opponentScoreText.
     */
    private int[] scores = new int[2];

    /** 最后一次的结果 0bad 1good 2cool 3miss */
    private int lastResult;
    public static boolean navigating;
    private Random random = new Random();
    /**
     * Cleared by every missNote call, so the 500-point end bonus needs a run in which missNote
     * never ran and at least one round was judged.
     */
    private boolean firstRound = true;
    /**
     * Y of the first visible note row, set by resetRound so the rows sit centred vertically.
     */
    private int laneTop;
    /**
     * Current status per side: 0 to 4 from takeStatus, or 3 at the single-player end. syncStatus
     * copies index 0 into the figures' palette, and a value of 0 lets trackFrame advance.
     */
    private int[] pendingStatus = new int[2];
    /**
     * Length of the current note row: starts at 1, grows by one per finished round and is capped
     * by resetRound; in model 0 a combo-breaking miss drops it to 0, so the next row has one note.
     */
    private int noteCount;
    /**
     * Reversed notes entered so far in this row; compared with targetCount for the reversed-note
     * bonus and for the outcome sent in QuadMessage.
     */
    private int hitCount;
    private int badCount;
    private int goodCount;
    private int coolCount;
    private int comboCount;
    private int maxCombo;
    /**
     * Misses since the last non-miss round, which finishRound zeroes; every third one raises flag
     * 32 for the local side.
     */
    private int missCounter;
    /**
     * Only incremented, by combo-breaking misses; rank rules 3 to 5 require it to still be 0.
     */
    private int missStreak;
    /**
     * Step through TRACK_PATTERN for the local side; paint advances it while status 0 holds and
     * wraps it at the pattern length, 30. trackFrame2 is the opponent's step.
     */
    private int trackFrame;
    private boolean shakeFlag;
    private int shakeFrame;
    private String opponentScoreText = "0";
    /**
     * Opponent tallies from RangeMessage grades: good and cool counts, current and best hit
     * streak, and the run of misses kept in idleCount.
     */
    private int typeOneCount;
    private int typeTwoCount;
    private int consecutiveHits;
    private int maxConsecutive;
    private int idleCount;
    private int trackFrame2;
    /**
     * Index of the note drawn in the top row; the rows below it are drawn 19 px apart.
     */
    private int firstVisible;
    /**
     * False during the start delay; paint sets it on the seventh frame and starts the beat clock
     * and music at the same time.
     */
    private boolean started;
    /**
     * Cycled by trackFrame and trackFrame2, one entry per frame, while a side's status is 0.
     */
    private static byte[] TRACK_PATTERN = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 0, 0, 0, 6, 6, 6, 5, 5, 5, 4, 4, 4, 0, 0, 0, 0, 0, 0 };
    /** 自动演示时可选的非miss结果 */
    private static byte[] RESULT_CHOICES = new byte[] { 0, 1, 2, 3 };

    //-----资源部分-------
    private Image background;
    private Image[] flameImages;
    private Image[] characterImages;
    private Image noteImage;
    private SpriteSheet ribbonSprite;
    private Image[] boardImages;
    private Image[] trackImages;
    private Image cursorImage;
    private Image handImage;
    private int frameCounter;
    private Image hitImage;
    private SpriteSheet numberSprite;
    /** 音符箭头 */
    private SpriteSheet[] arrowSprites;
    private SpriteSheet hitSprite;
    /**
     * Vertical shift of the note list in pixels; paint lowers it by scrollSpeed per frame and, on
     * reaching -19, resets it to 0 and advances firstVisible by one row.
     */
    private int scrollOffset;
    private int scrollSpeed = 6;
    /**
     * Next note the player must enter; equal to noteCount once the row is complete.
     */
    private int currentIndex;
    private int roundCount;

    private Image[] resultImages; //结果
    private Image endImage;
    /**
     * Bob-animation indices into bobOffsets for four background figures; paint wraps values
     * outside 0 to 5 back to 0, so the -1 and 1 set in the constructor only stagger their start.
     */
    private int laneTickD;
    private int laneTickC;
    private int laneTickB;
    private int laneTickA;

    private SpriteSheet starSprite; //火花
    /**
     * Keeps the demo judgement to one per round; resetRound clears it.
     */
    private boolean bonusTriggered;
    /**
     * Refreshed by paint each frame, so key judgements use the time of the last painted frame
     * rather than the moment of the key press.
     */
    private long currentTime;
    /**
     * Screen flash after all reversed notes are entered: paint blacks out the screen while
     * shakeCounter is 0 or 2 and stops once it passes 3.
     */
    private int shakeCounter;
    private boolean shaking;
    private int shakeOffset;
    /** 待播放的效果,对应结果 0bad 1good 2cool 3miss */
    private int pendingAction = -1;
    /**
     * Frame within the current pendingAction effect; paint resets it to -1 and then increments it,
     * so the next effect starts at frame 0.
     */
    private int actionFrame;
    private Image markImage;
    /**
     * Cursor height captured at judgement time; drawPulse centres its rings there.
     */
    private int cursorY;
    /**
     * Star burst after a cool result; burstFrame ends it after 40 frames even if particles remain
     * on screen.
     */
    private boolean burstActive;
    private int burstFrame;
    /**
     * After a saved miss paint shows resultImages[3] rising 20 px per frame until extraFrame
     * passes 10.
     */
    private boolean extraVisible;
    private int extraFrame;
    /**
     * Saved misses used so far: multiplayer scene 506 allows three and scene 507 one.
     */
    private int specialUses;
    /**
     * Twelve star particles, each stored as {sprite frame, x, y, dx, dy}.
     */
    private int[][] particles;
    /**
     * Taken from DanceCanvas.pendingSceneId, which the constructor then zeroes so a later scene
     * starts from 0; multiplayer scenes 506 and 507 grant saved misses, 508 and 509 play
     * automatically.
     */
    private int sceneId;
    /**
     * Overlay screens such as the pause menu and help; the top entry is mirrored in currentScene,
     * which gets input first and is painted over the game.
     */
    private Vector sceneStack;
    private BaseScreen currentScene;
    /**
     * Battle result from message 1031; once present after time-up, paint forwards it with command
     * 120.
     */
    private LeaderboardMessage battleState;
    private Dance midlet;

    /**
     * Derives beat timing from musicTime, which is in 10 ms units, and musicLevel. With the
     * defaults 6000 and 70: teamCount = 70 * 6000 / 240 / 100 = 17 beats, beatCount = 60000 / 17 =
     * 3529 ms, hitWindow = 3529 * 5 / 6 = 2940 ms, and the song lasts 60000 ms. It then builds the
     * first row and loads every image paint needs, so paint must not run before construction ends.
     */
    public GameScene(Dance midlet, boolean multi, boolean remoteFlag) {
        int[][] danceJunXY = {
                { 140, 128 }, { 152, 128 }, { 166, 130 }, { 174, 142 }, { 177, 157 }, { 177, 170 }, { 177, 181 }, { 173, 193 }, { 166, 204 }, { 154, 206 }, { 142, 207 } };
        int[] danceJunColor = { 0xcd, 0xffff, 0xff7f, 0xff00, 0xffff00, 0xff8c00, 0xb22222, 0xff0000, 0xff00ff, 0x9400d3 };
        pendingAction = -1;
        particles = new int[12][5];
        sceneStack = new Vector();

        laneTickA = -1;
        laneTickB = 1;
        laneTickC = -1;
        laneTickD = -1;
        this.midlet = midlet;
        this.multiplayer = multi;
        this.remote = remoteFlag;
        this.sceneId = DanceCanvas.pendingSceneId;
        DanceCanvas.pendingSceneId = 0;

        // Both soft keys post command 9999, which handleEvent turns into the pause menu.
        setLeftSoftkey(9999, null); //9999 direct to game menu
        setRightSoftkey(9999, null);
        this.lastResult = -1;
        this.noteCount = 1;
        // Single player takes the first entry of the per-song tables; multiplayer keeps whatever
        // musicTime and musicLevel were set before this scene.
        if (!this.multiplayer) {
            DanceCanvas.musicTime = DanceCanvas.musicTimes[0];
            DanceCanvas.musicLevel = DanceCanvas.musicLevels[0];
        }

        // Non-positive values fall back to 6000 and 70; together with the floor of 1 on teamCount
        // this keeps beatCount from dividing by zero.
        if (DanceCanvas.musicTime <= 0) {
            DanceCanvas.musicTime = 6000;
        }
        
        if (DanceCanvas.musicLevel <= 0) {
            DanceCanvas.musicLevel = 70;
        }
        this.teamCount = DanceCanvas.musicLevel * DanceCanvas.musicTime / 240 / 100;
        if (this.teamCount <= 0) {
            this.teamCount = 1;
        }

        this.beatCount = DanceCanvas.musicTime * 10 / this.teamCount;
        System.out.println("Scene ID:" + DanceCanvas.gameSceneId + "\nModel:" + (DanceCanvas.model == 0 ? "Miễn phí" : "Đồng bộ hóa") + "\nPhím số: "
                + DanceCanvas.keyCount);
        System.out.println("musicID = " + DanceCanvas.musicId + ", musicName = " + DanceCanvas.musicName + ",\nmusicLevel = " + DanceCanvas.musicLevel
                + ", musicTime = " + DanceCanvas.musicTime);
        System.out.println("teamNum = " + this.teamCount + ", teamTime=" + this.beatCount);
        this.hitWindow = this.beatCount * 5 / 6;
        // Runs with noteCount 1 and targetCount 0, so the first beat shows a single plain note.
        resetRound();

        this.ready = true;
        loadImages();
        // Shared figure resources stop using their alternate rendering while this scene is active;
        // release switches it back on.
        if (DownloadScreen.leftResources != null) {
            DownloadScreen.leftResources.altRender = false;
        }

        if (DownloadScreen.rightResources != null) {
            DownloadScreen.rightResources.altRender = false;
        }


    }

    /**
     * Fills the background, figure, board, track, cursor, hand, result, mark, hit, digit and step
     * image fields, then the sprite sheets; a failed load leaves a field that paint later
     * dereferences.
     */
    private void loadImages() {
        System.gc();
        background = GameUtil.loadImage("gb");
        flameImages = new Image[3];
        for (int index = 0; index < flameImages.length; ++index) {
            flameImages[index] = GameUtil.loadImage("yinxiang".concat(String.valueOf(index)));
        }

        characterImages = new Image[7];
        for (int index = 0; index < characterImages.length; ++index) {
            characterImages[index] = GameUtil.loadImage("yun".concat(String.valueOf(index)));
        }

        System.gc();
        boardImages = new Image[3];
        for (int index = boardImages.length - 1; index >= 0; --index) {
            boardImages[index] = GameUtil.loadImage("bb".concat(String.valueOf(index)));
        }
        trackImages = new Image[3];
        for (int index = trackImages.length - 1; index >= 0; --index) {
            trackImages[index] = GameUtil.loadImage("trk".concat(String.valueOf(index)));
        }
        cursorImage = GameUtil.loadImage("gbl");
        handImage = GameUtil.loadImage("hl");

        System.gc();
        // 结果
        resultImages = new Image[4];
        for (int index = 0; index < 4; ++index) {
            resultImages[index] = GameUtil.loadImage("r".concat(String.valueOf(index)));
        }

        markImage = GameUtil.loadImage("mk");
        hitImage = GameUtil.loadImage("hit");
        System.gc();
        // 加载数字图片
        numberSprite = new SpriteSheet(GameUtil.loadImage("num0"), 10);
        // Digit i sits at y = i * 16 in the strip, 14 by 16 px, so frame index equals the digit
        // value.
        for (int i = 0; i < 10; ++i) { // 0-9
            numberSprite.addFrame(0, i * 16, 14, 16);
        }

        noteImage = GameUtil.loadImage("taijie");
        loadSprites();
    }

    /**
     * Creates each sheet only while it is still null. arrowSprites[0] draws pending plain notes,
     * [1] entered notes and [2] pending reversed notes; each gets one frame per key value, and
     * frames are only added for keyCount 4 or 8.
     */
    private void loadSprites() {
        if (this.arrowSprites == null) {
            Math.abs(this.random.nextInt());
            int style = 0;
            this.arrowSprites = new SpriteSheet[3];
            for (int i = 0; i < 3; ++i) {
                this.arrowSprites[i] = new SpriteSheet(GameUtil.loadImage("arrow".concat(String.valueOf(style)).concat(String.valueOf(i))), DanceCanvas.keyCount);
                /*x是x原点坐标,y是y原点坐标,w是宽 h是高,direction*/
                if (DanceCanvas.keyCount == 4) {
                    this.arrowSprites[i].addAlphaFrame(0, 36, 18, 18, 3);
                    this.arrowSprites[i].addAlphaFrame(0, 54, 18, 18, 3);
                    this.arrowSprites[i].addAlphaFrame(0, 0, 18, 18, 0);
                    this.arrowSprites[i].addAlphaFrame(0, 18, 18, 18, 0);
                } else if (DanceCanvas.keyCount == 8) {
                    this.arrowSprites[i].addAlphaFrame(0, 36, 18, 18, 3);
                    this.arrowSprites[i].addAlphaFrame(0, 54, 18, 18, 3);
                    this.arrowSprites[i].addAlphaFrame(0, 0, 18, 18, 0);
                    this.arrowSprites[i].addAlphaFrame(0, 18, 18, 18, 0);
                    this.arrowSprites[i].addAlphaFrame(0, 0, 18, 18, 3);
                    this.arrowSprites[i].addAlphaFrame(0, 18, 18, 18, 3);
                    this.arrowSprites[i].addAlphaFrame(0, 36, 18, 18, 0);
                    this.arrowSprites[i].addAlphaFrame(0, 54, 18, 18, 0);
                }
            }
        }

        // Frames 0 to 2 are the flash shown for noteStages 0 to 2, frame 3 the wrong-key mark used
        // for stages 3 and above.
        if (this.hitSprite == null) {
            this.hitSprite = new SpriteSheet(GameUtil.loadImage("har"), 4);
            this.hitSprite.addFrame(0, 0, 27, 13);
            this.hitSprite.addFrame(0, 16, 27, 21);
            this.hitSprite.addFrame(0, 40, 27, 27);
            this.hitSprite.addFrame(0, 70, 27, 23);
        }

        if (this.starSprite == null) {
            this.starSprite = new SpriteSheet(GameUtil.loadImage("star"), 2);
            this.starSprite.addFrame(0, 0, 12, 12);
            this.starSprite.addFrame(12, 0, 5, 5);
        }

        if (this.ribbonSprite == null) {
            this.ribbonSprite = new SpriteSheet(GameUtil.loadImage("starLogo"), 2);
            this.ribbonSprite.addFrame(0, 0, 9, 11);
            this.ribbonSprite.addFrame(10, 0, 9, 11);
        }
    }

    /**
     * Loads the end-of-song image paint draws after time-up; paint skips it while the field is
     * still null.
     */
    private void loadEndImage() {
        System.gc();
        endImage = GameUtil.loadImage("c".concat(String.valueOf(0)));
    }

    /**
     * Copies the local status into the left figure's palette and, in a local multiplayer view,
     * into the right figure's palette too; leftResources is used without a null check, so it must
     * be loaded.
     */
    private void syncStatus() {
        DownloadScreen.leftResources.setPaletteIndex(pendingStatus[0]);
        if (this.multiplayer && !this.remote && DownloadScreen.rightResources != null) {
            DownloadScreen.rightResources.setPaletteIndex(pendingStatus[0]);
        }
    }

    /**
     * An open overlay gets the event first; type 2 is a key press, 4 a soft key, 5 a command and 6
     * a network message. Returns true when consumed, and type 2 is always consumed, even when
     * ignored.
     */
    public final boolean handleEvent(InputEvent event) {
        if (this.currentScene != null && this.currentScene.handleEvent(event)) {
            return true;
        }
        // Keys are ignored while an overlay is open, after time-up and in the automatic demo
        // scenes 508 and 509.
        if (event.type == 2) {
            if (this.currentScene == null && !this.timeUp) {
                if (!this.multiplayer || this.sceneId != 508 && this.sceneId != 509) {
                    InputEvent keyEvent = event;
                    GameScene gameScene = this;

                    // Codes 2, 3/13, 4, 5/15, 7/16, 8, 9/14 and 10 enter note kinds 4, 0, 5, 1, 2,
                    // 6, 3 and 7; 6/17 judges the round and 11 toggles sound. On success an entry
                    // case sets hit stage 0, moves currentIndex on and sets sequenceDone after the
                    // last note.
                    switch (keyEvent.code) {
                        case 2: // '\002'
                            if (gameScene.currentIndex < gameScene.noteCount) {
                                // While fewer reversed notes than targetCount have been entered
                                // and the current slot is reversed, either key of a pair accepts
                                // both states of that pair, but only the key's own value adds to
                                // hitCount. For example, keys 2 and 10 both pass a note in state 4
                                // or 7, yet only key 2 on state 4 counts; any other state is a
                                // wrong key.
                                if (gameScene.hitCount < gameScene.targetCount && gameScene.noteStates[gameScene.currentIndex] >= 0) {
                                    if (gameScene.noteStates[gameScene.currentIndex] == 4 || gameScene.noteStates[gameScene.currentIndex] == 7) {
                                        gameScene.noteStages[gameScene.currentIndex] = 0;
                                        if (gameScene.noteStates[gameScene.currentIndex] == 4) {
                                            ++gameScene.hitCount;
                                        }

                                        ++gameScene.currentIndex;
                                        if (gameScene.currentIndex >= gameScene.noteCount) {
                                            gameScene.sequenceDone = true;
                                        }
                                        break;
                                    }
                                } else if (gameScene.noteKinds[gameScene.currentIndex] == 4) {
                                    gameScene.noteStages[gameScene.currentIndex] = 0;
                                    ++gameScene.currentIndex;
                                    if (gameScene.currentIndex >= gameScene.noteCount) {
                                        gameScene.sequenceDone = true;
                                    }
                                    break;
                                }
                                // Any other key is wrong: skipNotes marks this and every earlier
                                // note with stage 3, and three frames later advanceHits rebuilds
                                // the row with new kinds, so entry restarts at index 0.
                                gameScene.skipNotes();
                            }
                            break;
                        case 3: // '\003'
                        case 13: // '\r'
                            if (gameScene.currentIndex < gameScene.noteCount) {
                                if (gameScene.hitCount < gameScene.targetCount && gameScene.noteStates[gameScene.currentIndex] >= 0) {
                                    if (gameScene.noteStates[gameScene.currentIndex] == 0 || gameScene.noteStates[gameScene.currentIndex] == 3) {
                                        gameScene.noteStages[gameScene.currentIndex] = 0;
                                        if (gameScene.noteStates[gameScene.currentIndex] == 0) {
                                            ++gameScene.hitCount;
                                        }

                                        ++gameScene.currentIndex;
                                        if (gameScene.currentIndex >= gameScene.noteCount) {
                                            gameScene.sequenceDone = true;
                                        }
                                        break;
                                    }
                                } else if (gameScene.noteKinds[gameScene.currentIndex] == 0) {
                                    gameScene.noteStages[gameScene.currentIndex] = 0;
                                    ++gameScene.currentIndex;
                                    if (gameScene.currentIndex >= gameScene.noteCount) {
                                        gameScene.sequenceDone = true;
                                    }
                                    break;
                                }
                                gameScene.skipNotes();
                            }
                            break;
                        case 4: // '\004'
                            if (gameScene.currentIndex < gameScene.noteCount) {
                                if (gameScene.hitCount < gameScene.targetCount && gameScene.noteStates[gameScene.currentIndex] >= 0) {
                                    if (gameScene.noteStates[gameScene.currentIndex] == 6 || gameScene.noteStates[gameScene.currentIndex] == 5) {
                                        gameScene.noteStages[gameScene.currentIndex] = 0;
                                        if (gameScene.noteStates[gameScene.currentIndex] == 5) {
                                            ++gameScene.hitCount;
                                        }

                                        ++gameScene.currentIndex;
                                        if (gameScene.currentIndex >= gameScene.noteCount) {
                                            gameScene.sequenceDone = true;
                                        }
                                        break;
                                    }
                                } else if (gameScene.noteKinds[gameScene.currentIndex] == 5) {
                                    gameScene.noteStages[gameScene.currentIndex] = 0;
                                    ++gameScene.currentIndex;
                                    if (gameScene.currentIndex >= gameScene.noteCount) {
                                        gameScene.sequenceDone = true;
                                    }
                                    break;
                                }
                                gameScene.skipNotes();
                            }
                            break;
                        case 5: // '\005'
                        case 15: // '\017'
                            if (gameScene.currentIndex < gameScene.noteCount) {
                                if (gameScene.hitCount < gameScene.targetCount && gameScene.noteStates[gameScene.currentIndex] >= 0) {
                                    if (gameScene.noteStates[gameScene.currentIndex] == 1 || gameScene.noteStates[gameScene.currentIndex] == 2) {
                                        gameScene.noteStages[gameScene.currentIndex] = 0;
                                        if (gameScene.noteStates[gameScene.currentIndex] == 1) {
                                            ++gameScene.hitCount;
                                        }

                                        ++gameScene.currentIndex;
                                        if (gameScene.currentIndex >= gameScene.noteCount) {
                                            gameScene.sequenceDone = true;
                                        }
                                        break;
                                    }
                                } else if (gameScene.noteKinds[gameScene.currentIndex] == 1) {
                                    gameScene.noteStages[gameScene.currentIndex] = 0;
                                    ++gameScene.currentIndex;
                                    if (gameScene.currentIndex >= gameScene.noteCount) {
                                        gameScene.sequenceDone = true;
                                    }
                                    break;
                                }
                                gameScene.skipNotes();
                            }
                            break;
                        case 6: // '\006'
                        case 17: // '\021'
                            // Needs ready, so only the first confirm in a beat is judged.
                            if (gameScene.ready) {
                                // Confirming before all notes are entered is a miss.
                                if (!gameScene.sequenceDone) {
                                    gameScene.missNote();
                                    // In model 0 the row size drops to 0 here, so finishRound
                                    // below grows it back to one note.
                                    if (DanceCanvas.model == 0) {
                                        gameScene.noteCount = 0;
                                    }
                                    // 设置调色板
                                    if (DownloadScreen.leftResources != null) {
                                        DownloadScreen.leftResources.setPaletteIndex(0);
                                    }
                                } else {
                                    // 设置调色板
                                    if (DownloadScreen.leftResources != null) {
                                        DownloadScreen.leftResources.setPaletteIndex(1);
                                    }

                                    // Windows around startTime + hitWindow: within 100 ms cool,
                                    // within 200 ms good, from 300 ms early to 400 ms late bad,
                                    // otherwise miss. With hitWindow 2940, a confirm 3010 ms into
                                    // the beat is cool (+70), at 3200 ms bad (+260), and at 2500
                                    // ms a miss.
                                    if (gameScene.currentTime >= gameScene.startTime + gameScene.hitWindow - 100L && gameScene.currentTime <= gameScene.startTime + gameScene.hitWindow + 100L) {
                                        // 打击
                                        gameScene.lastResult = 2;
                                        ++gameScene.coolCount;
                                        // Points scale with row length: on a 4-note row a cool
                                        // gives 200, a good 80 and a bad 40.
                                        gameScene.scores[0] += 50 * gameScene.noteCount;
                                        gameScene.scoreHit(0);
                                        gameScene.pendingAction = 2;
                                    } else if (gameScene.currentTime >= gameScene.startTime + gameScene.hitWindow - 200L && gameScene.currentTime <= gameScene.startTime + gameScene.hitWindow + 200L) {
                                    	//两侧延伸100ms
                                        // 打击
                                        gameScene.lastResult = 1;
                                        ++gameScene.goodCount;
                                        gameScene.scores[0] += 20 * gameScene.noteCount;
                                        gameScene.scoreHit(0);
                                        gameScene.pendingAction = 1;
                                    } else if (gameScene.currentTime >= gameScene.startTime + gameScene.hitWindow - 300L && gameScene.currentTime <= gameScene.startTime + gameScene.hitWindow + 400L) {
                                        // 设置本次打击 bad
                                        gameScene.lastResult = 0;
                                        ++gameScene.badCount;
                                        gameScene.scores[0] += 10 * gameScene.noteCount;
                                        gameScene.scoreHit(0);
                                        gameScene.pendingAction = 0;
                                    } else {
                                        // 算miss得了
                                        gameScene.missNote();
                                        if (DownloadScreen.leftResources != null) {
                                            DownloadScreen.leftResources.setPaletteIndex(0);
                                        }
                                    }

                                    // Records where the cursor was at the confirm: with beatCount
                                    // 3529 and 2940 ms elapsed it is 29 + 150 * 2940 / 3529 = 153,
                                    // by the hand marker.
                                    gameScene.cursorY = 29 + (int) (150L * (gameScene.currentTime - gameScene.startTime) / (long) gameScene.beatCount);
                                }

                                // Every judged confirm, hit or miss, closes the round through
                                // finishRound.
                                gameScene.finishRound();
                            }
                            break;
                        case 7: // '\007'
                        case 16: // '\020'
                            if (gameScene.currentIndex < gameScene.noteCount) {
                                if (gameScene.hitCount < gameScene.targetCount && gameScene.noteStates[gameScene.currentIndex] >= 0) {
                                    if (gameScene.noteStates[gameScene.currentIndex] == 1 || gameScene.noteStates[gameScene.currentIndex] == 2) {
                                        gameScene.noteStages[gameScene.currentIndex] = 0;
                                        if (gameScene.noteStates[gameScene.currentIndex] == 2) {
                                            ++gameScene.hitCount;
                                        }

                                        ++gameScene.currentIndex;
                                        if (gameScene.currentIndex >= gameScene.noteCount) {
                                            gameScene.sequenceDone = true;
                                        }
                                        break;
                                    }
                                } else if (gameScene.noteKinds[gameScene.currentIndex] == 2) {
                                    gameScene.noteStages[gameScene.currentIndex] = 0;
                                    ++gameScene.currentIndex;
                                    if (gameScene.currentIndex >= gameScene.noteCount) {
                                        gameScene.sequenceDone = true;
                                    }
                                    break;
                                }
                                gameScene.skipNotes();
                            }
                            break;
                        case 8: // '\b'
                            if (gameScene.currentIndex < gameScene.noteCount) {
                                if (gameScene.hitCount < gameScene.targetCount && gameScene.noteStates[gameScene.currentIndex] >= 0) {
                                    if (gameScene.noteStates[gameScene.currentIndex] == 6 || gameScene.noteStates[gameScene.currentIndex] == 5) {
                                        gameScene.noteStages[gameScene.currentIndex] = 0;
                                        if (gameScene.noteStates[gameScene.currentIndex] == 6) {
                                            ++gameScene.hitCount;
                                        }

                                        ++gameScene.currentIndex;
                                        if (gameScene.currentIndex >= gameScene.noteCount) {
                                            gameScene.sequenceDone = true;
                                        }
                                        break;
                                    }
                                } else if (gameScene.noteKinds[gameScene.currentIndex] == 6) {
                                    gameScene.noteStages[gameScene.currentIndex] = 0;
                                    ++gameScene.currentIndex;
                                    if (gameScene.currentIndex >= gameScene.noteCount) {
                                        gameScene.sequenceDone = true;
                                    }
                                    break;
                                }
                                gameScene.skipNotes();
                            }
                            break;
                        case 9: // '\t'
                        case 14: // '\016'
                            if (gameScene.currentIndex < gameScene.noteCount) {
                                if (gameScene.hitCount < gameScene.targetCount && gameScene.noteStates[gameScene.currentIndex] >= 0) {
                                    if (gameScene.noteStates[gameScene.currentIndex] == 0 || gameScene.noteStates[gameScene.currentIndex] == 3) {
                                        gameScene.noteStages[gameScene.currentIndex] = 0;
                                        if (gameScene.noteStates[gameScene.currentIndex] == 3) {
                                            ++gameScene.hitCount;
                                        }

                                        ++gameScene.currentIndex;
                                        if (gameScene.currentIndex >= gameScene.noteCount) {
                                            gameScene.sequenceDone = true;
                                        }
                                        break;
                                    }
                                } else if (gameScene.noteKinds[gameScene.currentIndex] == 3) {
                                    gameScene.noteStages[gameScene.currentIndex] = 0;
                                    ++gameScene.currentIndex;
                                    if (gameScene.currentIndex >= gameScene.noteCount) {
                                        gameScene.sequenceDone = true;
                                    }
                                    break;
                                }
                                gameScene.skipNotes();
                            }
                            break;
                        case 10: // '\n'
                            if (gameScene.currentIndex < gameScene.noteCount) {
                                if (gameScene.hitCount < gameScene.targetCount && gameScene.noteStates[gameScene.currentIndex] >= 0) {
                                    if (gameScene.noteStates[gameScene.currentIndex] == 4 || gameScene.noteStates[gameScene.currentIndex] == 7) {
                                        gameScene.noteStages[gameScene.currentIndex] = 0;
                                        if (gameScene.noteStates[gameScene.currentIndex] == 7) {
                                            ++gameScene.hitCount;
                                        }

                                        ++gameScene.currentIndex;
                                        if (gameScene.currentIndex >= gameScene.noteCount) {
                                            gameScene.sequenceDone = true;
                                        }
                                        break;
                                    }
                                } else if (gameScene.noteKinds[gameScene.currentIndex] == 7) {
                                    gameScene.noteStages[gameScene.currentIndex] = 0;
                                    ++gameScene.currentIndex;
                                    if (gameScene.currentIndex >= gameScene.noteCount) {
                                        gameScene.sequenceDone = true;
                                    }
                                    break;
                                }
                                gameScene.skipNotes();
                            }
                            break;
                        case 11: // '\013'
                            // Toggles effects and music together; music at level 2 gets volume 2 *
                            // 100 / 3 = 66, and turning sound off stops playback.
                            if (DanceCanvas.sfxVolume > 0) {
                                DanceCanvas.sfxVolume = 0;
                            } else {
                                DanceCanvas.sfxVolume = 2;
                            }

                            if (DanceCanvas.soundIndex > 0) {
                                DanceCanvas.soundIndex = 0;
                                if (DanceCanvas.musicPlayer != null) {
                                    DanceCanvas.musicPlayer.stop();
                                    DanceCanvas.musicPlayer.setVolume(DanceCanvas.soundIndex * 100 / 3);
                                }
                            } else {
                                DanceCanvas.soundIndex = 2;
                                if (DanceCanvas.musicPlayer != null) {
                                    DanceCanvas.musicPlayer.setVolume(DanceCanvas.soundIndex * 100 / 3);
                                    DanceCanvas.musicPlayer.start();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            return true;
        }

        // Soft keys 18 and 19 are re-posted as type 5 commands carrying the stored leftKey or
        // rightKey code, unless that code is -1.
        if (event.type == 4) {
            if (event.code == 18) {
                if (this.leftKey != -1) {
                    postEvent(5, this.leftKey);
                }
            } else if (event.code == 19 && this.rightKey != -1) {
                postEvent(5, this.rightKey);
            }

            return true;
        }

        // Commands from soft keys and overlays; any command clears navigating, and unknown codes
        // return false.
        if (event.type == 5) {
            navigating = false;
            switch (event.code) {
                // Resume restarts the music when sound is on, then falls through to 9995 so the
                // menu is also popped.
                case 9998:
                    if (DanceCanvas.soundIndex != 0 && DanceCanvas.musicPlayer != null) {
                        DanceCanvas.musicPlayer.start(); //音乐恢复
                    }
                    // wakes a Dance.pauseApp that waits for the game to resume
                    this.midlet.resumeGame();
                    // 继续执行,关闭菜单
                case 9995:
                    // 弹出最上层画面
                    if (this.sceneStack.size() > 0) {
                        this.sceneStack.removeElementAt(this.sceneStack.size() - 1);
                        // After popping, currentScene becomes the new top entry or null; with
                        // null, keys and the game loop in paint run again.
                        if (this.sceneStack.size() > 0) {
                            this.currentScene = (BaseScreen) this.sceneStack.elementAt(this.sceneStack.size() - 1);
                        } else {
                            this.currentScene = null;
                        }
                    }

                    System.gc();
                    break;
                // Quit closes the music, frees the shared figure resources, sends QuitRequest in
                // multiplayer and posts command 125.
                case 9996:
                    if (DanceCanvas.musicPlayer != null) {
                        DanceCanvas.musicPlayer.close();
                        DanceCanvas.musicPlayer = null;
                    }
                    DownloadScreen.releaseResources();
                    System.gc();
                    if (this.multiplayer) {
                        QuitRequest quit = new QuitRequest();
                        Dance.getGameCanvas().startSession(quit);
                    }
                    postEvent(5, 125);
                    break;
                // Help text is read from resource "/s" as UTF-8; if reading fails the list shows
                // empty text. Both its soft keys post 9995, which pops it.
                case 9997:
                    ScrollList helpList = new ScrollList();
                    helpList.setHeight(176, 183);
                    helpList.setCaption("Trợ giúp");
                    helpList.setStyle(4);
                    String helpText = "";
                    try {
                        helpText = new String(GameUtil.readResourceBytes("/s", 0), "UTF-8");
                    } catch (Exception e) {
                    }

                    helpList.setText(helpText);
                    helpList.setIcon(DanceCanvas.backImage);
                    helpList.setRightSoftkey(9995, "Trở lại");
                    helpList.setLeftSoftkey(9995, "Trở lại");
                    pushScene(helpList);
                    break;
                case 9999:
                    showMenu();
                    break;
                default:
                    return false;
            }
            return true;
        }

        // Network messages: handled codes return true, others false.
        if (event.type == 6) {
            //  协议
            switch (event.code) {
                // Opponent's round result, processed only in a local multiplayer view; grade 3 is
                // a miss and 0 to 2 a scored round, matching the local lastResult codes.
                case 1028:
                    RangeMessage paramRangeMessage = (RangeMessage) event.data;
                    if (this.multiplayer && !this.remote) {
                        int result = paramRangeMessage.grade;
                        if (result == 3) {
                            this.consecutiveHits = 0;
                            ++this.idleCount;
                            // Every third consecutive opponent miss requests status 2 (flag 32)
                            // for the opponent side.
                            if (this.idleCount % 3 == 0) {
                                this.statusFlags[1] |= 32;
                                this.statusFrame1 = 0;
                                this.pendingStatus[1] = this.takeStatus(1);
                                if (this.pendingStatus[1] == 0) {
                                    this.trackFrame2 = 0;
                                }
                            }
                            // 设置人物状态
                            if (DownloadScreen.rightResources != null) {
                                DownloadScreen.rightResources.setPaletteIndex(0);
                            }
                        } else {
                            if (result == 0) {
                                // scoreHit(1) leaves all state unchanged, since scoreHit only acts
                                // on 0; the palette switch is what marks the hit.
                                this.scoreHit(1);
                                if (DownloadScreen.rightResources != null) {
                                    DownloadScreen.rightResources.setPaletteIndex(1);
                                }
                            } else if (result == 1) {
                                ++this.typeOneCount;
                                this.scoreHit(1);
                                if (DownloadScreen.rightResources != null) {
                                    DownloadScreen.rightResources.setPaletteIndex(1);
                                }
                            } else if (result == 2) {
                                ++this.typeTwoCount;
                                this.scoreHit(1);
                                if (DownloadScreen.rightResources != null) {
                                    DownloadScreen.rightResources.setPaletteIndex(1);
                                }
                            }

                            if (result >= 0 && result != 3) {
                                ++this.consecutiveHits;
                                if (this.consecutiveHits > this.maxConsecutive) {
                                    this.maxConsecutive = this.consecutiveHits;
                                }

                                this.idleCount = 0;
                                // On odd streak lengths the current status requests its successor:
                                // status 0 sets bit 16 (status 0), 2 sets bit 2 (status 4), 3 sets
                                // bit 4 (status 3), 4 sets bit 8 (status 1); status 1 sets bit 1,
                                // which takeStatus does not read. finishRound drives the local
                                // side the same way.
                                if (this.consecutiveHits % 2 == 1) {
                                    if (this.pendingStatus[1] == 0) {
                                        this.statusFlags[1] |= 16;
                                    } else if (this.pendingStatus[1] < 5) {
                                        this.statusFlags[1] |= 1 << this.pendingStatus[1] - 1;
                                    }

                                    result = this.takeStatus(1);
                                    if (result != this.pendingStatus[1]) {
                                        this.statusFrame1 = 0;
                                        this.pendingStatus[1] = result;
                                        if (this.pendingStatus[1] == 0) {
                                            this.trackFrame2 = 0;
                                        }
                                    }
                                }

                                // Every tenth opponent hit in a row requests status 0 through flag
                                // 16; a higher-priority bit still pending wins instead.
                                if (this.consecutiveHits % 10 == 0) {
                                    this.statusFlags[1] |= 16;
                                    this.statusFrame1 = 0;
                                    this.pendingStatus[1] = this.takeStatus(1);
                                    if (this.pendingStatus[1] == 0) {
                                        this.trackFrame2 = 0;
                                    }
                                }
                            }
                        }

                        // The side ahead on score gets flag 8 (status 1), a tie sets nothing; both
                        // statuses are then re-taken, and a side's frame counter resets only when
                        // its value changes.
                        this.opponentScoreText = (new StringBuffer()).append("").append(paramRangeMessage.score).toString();
                        if (this.scores[0] > paramRangeMessage.score) {
                            this.statusFlags[0] |= 8;
                        } else if (this.scores[0] < paramRangeMessage.score) {
                            this.statusFlags[1] |= 8;
                        }

                        result = this.takeStatus(0);
                        if (result != this.pendingStatus[0]) {
                            this.statusFrame0 = 0;
                            this.pendingStatus[0] = result;
                            if (this.pendingStatus[0] == 0) {
                                this.trackFrame = 0;
                            }
                        }

                        result = this.takeStatus(1);
                        if (result != this.pendingStatus[1]) {
                            this.statusFrame1 = 0;
                            this.pendingStatus[1] = result;
                            if (this.pendingStatus[1] == 0) {
                                this.trackFrame2 = 0;
                            }
                        }
                    }

                    return true;
                // Only stores the count; it takes effect at the next resetRound.
                case 1029:
                    StatusMessage paramStatusMessage = (StatusMessage) event.data;
                    this.reverseCount = paramStatusMessage.reverseCount;
                    System.out.println("Thêm đảo ngược arrow:" + paramStatusMessage.reverseCount);
                    return true;
                // Final battle result: clears both statuses, loads the end image for results 0 to
                // 2 and pushes status 0 to the palettes; other results leave endImage null, so
                // paint skips it.
                case 1031:
                    this.battleState = (LeaderboardMessage) event.data;
                    this.pendingStatus[0] = 0;
                    this.pendingStatus[1] = 0;
                    switch (this.battleState.result) {
                    case 0:
                        this.pendingStatus[0] = 0;
                        this.loadEndImage();
                        break;
                    case 1:
                        this.pendingStatus[0] = 0;
                        this.pendingStatus[1] = 0;
                        this.loadEndImage();
                        break;
                    case 2:
                        this.pendingStatus[0] = 0;
                        this.loadEndImage();
                        break;
                    default:
                        break;
                    }

                    this.syncStatus();
                    return true;
                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * Bonus check for argument 0 in a row with reversed notes. Entering all of them flashes the
     * screen, requests status 4 for the local side and adds 50 * targetCount * noteCount, so 2
     * reversed notes in a 6-note row give 600; falling short requests status 3 for the opponent
     * side.
     */
    private void scoreHit(int hitResult) {
        if (hitResult == 0 && this.targetCount > 0) {
            if (this.hitCount >= this.targetCount) {
                this.shaking = true;
                this.statusFlags[0] |= 2;
                this.statusFrame0 = 0;
                this.pendingStatus[0] = this.takeStatus(0);
                if (this.pendingStatus[0] == 0) {
                    this.trackFrame = 0;
                }

                if (this.targetCount > 0 && this.hitCount >= this.targetCount) {
                    this.scores[0] += 50 * this.targetCount * this.noteCount;
                }
            } else {
                this.statusFlags[1] |= 4;
                this.statusFrame1 = 0;
                this.pendingStatus[1] = this.takeStatus(1);
                if (this.pendingStatus[1] == 0) {
                    this.trackFrame2 = 0;
                }
            }
        }
    }

    /**
     * Draws the stage, note row, figures and overlays, then advances the game: start delay, demo
     * moves, beat boundaries, effect timers and the end sequence. Each call is one frame, so every
     * frame-counted duration depends on the paint rate.
     */
    public final void paint(final Graphics graphics) {
        Graphics g1 = graphics;
        GameScene gameScene = this;
        // Screen-pixel layout tables for the 176 by 208 screen: figure positions, four bob curves
        // of six offsets, step images and ribbon sparkles.
        int[][] characterPos = new int[][] { { -11, 208 - gameScene.characterImages[0].getHeight() }, { 0, 0 }, { 50, 18 }, { 30, 14 }, { 30, 80 }, { 80, 135 }, { 105, 90 }, { 111, 68 }, { 129, 109 } };
        int[][] bobOffsets = new int[][] { { -1, -2, -3, -2, -1, 0 }, { -1, -2, -4, -2, -1, 0 }, { -2, -4, -6, -4, -2, 0 }, { -2, -5, -7, -5, -2, 0 }, { -2, -5, -8, -5, -2, 0 } };
        int[][] stepPos = new int[][] { { 15, 15 }, { 24, 10 }, { 30, 23 }, { 35, 39 }, { 66, 162 }, { 76, 155 } };
        int[][] ribbonPos = new int[][] { { 94, 7 }, { 104, 40 }, { 150, 95 }, { 153, 133 }, { 128, 144 }, { 122, 179 }, { 110, 185 } };
        int ribbonFrame = 0;
        int i;
        // Tiles the background downwards; with a 64 px tile, 208 / 64 + 1 = 4 copies cover the
        // screen.
        for (i = 0; i < 208 / gameScene.background.getHeight() + 1; ++i) {
            g1.drawImage(gameScene.background, 0, i * gameScene.background.getHeight(), 20);
        }

        // Even-numbered and odd-numbered ribbons show opposite frames on ticks 1 and 3 of every
        // four, so neighbouring sparkles blink out of step.
        for (i = 0; i < ribbonPos.length; i += 2) {
            if (DanceCanvas.tick % 4 == 1) {
                ribbonFrame = 0;
            }

            if (DanceCanvas.tick % 4 == 3) {
                ribbonFrame = 1;
            }

            gameScene.ribbonSprite.drawFrame(g1, ribbonFrame, ribbonPos[i][0], ribbonPos[i][1]);
        }

        for (i = 1; i < ribbonPos.length; i += 2) {
            if (DanceCanvas.tick % 4 == 1) {
                ribbonFrame = 1;
            }

            if (DanceCanvas.tick % 4 == 3) {
                ribbonFrame = 0;
            }

            gameScene.ribbonSprite.drawFrame(g1, ribbonFrame, ribbonPos[i][0], ribbonPos[i][1]);
        }

        g1.drawImage(gameScene.characterImages[0], characterPos[0][0], characterPos[0][1], 20);
        Painter.drawTransformedImage(g1, gameScene.characterImages[1], characterPos[1][0], characterPos[1][1], 20, 3);
        g1.drawImage(gameScene.characterImages[0], characterPos[2][0], characterPos[2][1], 20);
        g1.drawImage(gameScene.characterImages[1], characterPos[3][0], characterPos[3][1], 20);
        g1.drawImage(gameScene.characterImages[2], characterPos[4][0], characterPos[4][1], 20);
        // Each background figure advances its bob step on ticks divisible by a fresh random 5 to
        // 8, so the four figures drift out of sync.
        if (DanceCanvas.tick % GameUtil.randomInt(5, 8) == 0) {
            ++gameScene.laneTickA;
        }
        if (gameScene.laneTickA >= bobOffsets[0].length || gameScene.laneTickA < 0) {
            gameScene.laneTickA = 0;
        }
        g1.drawImage(gameScene.characterImages[3], characterPos[5][0], characterPos[5][1] + bobOffsets[0][gameScene.laneTickA], 20);
        if (DanceCanvas.tick % GameUtil.randomInt(5, 8) == 0) {
            ++gameScene.laneTickB;
        }
        if (gameScene.laneTickB >= bobOffsets[0].length || gameScene.laneTickB < 0) {
            gameScene.laneTickB = 0;
        }
        g1.drawImage(gameScene.characterImages[4], characterPos[6][0], characterPos[6][1] + bobOffsets[1][gameScene.laneTickB], 20);
        if (DanceCanvas.tick % GameUtil.randomInt(5, 8) == 0) {
            ++gameScene.laneTickC;
        }
        if (gameScene.laneTickC >= bobOffsets[0].length || gameScene.laneTickC < 0) {
            gameScene.laneTickC = 0;
        }
        g1.drawImage(gameScene.characterImages[5], characterPos[7][0], characterPos[7][1] + bobOffsets[2][gameScene.laneTickC], 20);
        if (DanceCanvas.tick % GameUtil.randomInt(5, 8) == 0) {
            ++gameScene.laneTickD;
        }
        if (gameScene.laneTickD >= bobOffsets[0].length || gameScene.laneTickD < 0) {
            gameScene.laneTickD = 0;
        }
        g1.drawImage(gameScene.characterImages[6], characterPos[8][0], characterPos[8][1] + bobOffsets[3][gameScene.laneTickD], 20);
        g1.drawImage(gameScene.flameImages[0], 62, 26, 20);
        g1.drawImage(gameScene.flameImages[1], 70, 46, 20);
        if (DanceCanvas.tick % 10 >= 5) {
            g1.drawImage(gameScene.flameImages[2], 70, 49, 20);
        } else {
            g1.drawImage(gameScene.flameImages[2], 61, 35, 20);
        }

        for (i = 0; i < 4; ++i) {
            g1.drawImage(gameScene.noteImage, stepPos[i][0], stepPos[i][1], 20);
        }

        g1.drawImage(gameScene.noteImage, stepPos[4][0], stepPos[4][1], 20);
        g1.drawImage(gameScene.noteImage, stepPos[5][0], stepPos[5][1], 20);
        // Alternate rendering of the shared figures is switched off again on every frame, not just
        // at construction.
        if (DownloadScreen.leftResources != null && DownloadScreen.leftResources.altRender) {
            DownloadScreen.leftResources.altRender = false;
        }

        if (DownloadScreen.rightResources != null && DownloadScreen.rightResources.altRender) {
            DownloadScreen.rightResources.altRender = false;
        }

        // The side board is drawn with the shake offset, then the cursor track: a cap at y 29,
        // thirteen tiles 10 px apart from 39, and a bottom-anchored cap ending at 179, matching
        // the cursor range 29 to 179.
        drawBoard(graphics, gameScene.shakeOffset);
        graphics.drawImage(gameScene.trackImages[0], 30, 29, 20);

        for (i = 0; i < 13; ++i) {
            graphics.drawImage(gameScene.trackImages[1], 30, 39 + i * 10, 20);
        }

        graphics.drawImage(gameScene.trackImages[2], 30, 179, 36);
        graphics.drawImage(gameScene.handImage, 42, 154, 10);
        // The cursor moves linearly from 29 to 179 over one beat; at hitWindow, 5/6 of the beat,
        // it is 125 px down at 154, level with the hand marker.
        graphics.drawImage(gameScene.cursorImage, 44, 29 + (int) (150L * (gameScene.currentTime - gameScene.startTime) / (long) gameScene.beatCount), 10);
        Painter.setDigitFont(gameScene.numberSprite, 1, 0);
        Painter.drawDigits(graphics, gameScene.scoreText, 155, 80, 8);
        if (gameScene.multiplayer && !gameScene.remote) {
            Painter.setDigitFont(gameScene.numberSprite, 1, 0);
            Painter.drawDigits(graphics, gameScene.opponentScoreText, 150, 128, 4);
        }

        // Plays the effect queued by the last judgement: 0 none, 1 a board bump with rings for two
        // frames, 2 a star burst, 3 a two-frame shake of +4 then -4.
        int action = gameScene.pendingAction;
        if (action >= 0) {
            switch (action) {
            case 0:
                gameScene.actionFrame = -1;
                gameScene.pendingAction = -1;
                break;
            case 1:
                if (gameScene.actionFrame <= 0) {
                    gameScene.drawBoard(graphics, 1);
                    gameScene.drawPulse(graphics, 30);
                    gameScene.drawPulse(graphics, 32);
                } else if (gameScene.actionFrame == 1) {
                    gameScene.drawBoard(graphics, 1);
                    gameScene.drawPulse(graphics, 60);
                } else if (gameScene.actionFrame >= 2) {
                    gameScene.actionFrame = -1;
                    gameScene.pendingAction = -1;
                }
                break;
            // Seeds twelve particles at (88, 104) with velocities from -23 to 23 px per frame; the
            // effect ends next frame while burstActive keeps the particles moving.
            case 2:
                if (gameScene.actionFrame <= 0) {
                    gameScene.burstActive = true;
                    for (int p = gameScene.particles.length - 1; p >= 0; --p) {
                        gameScene.particles[p][0] = Math.abs(gameScene.random.nextInt()) % 2;
                        gameScene.particles[p][1] = 88;
                        gameScene.particles[p][2] = 104;
                        gameScene.particles[p][3] = gameScene.random.nextInt() % 24;
                        gameScene.particles[p][4] = gameScene.random.nextInt() % 24;
                    }
                    break;
                }
                gameScene.actionFrame = -1;
                gameScene.pendingAction = -1;
                break;
            case 3:
                if (gameScene.actionFrame == 0) {
                    gameScene.shakeOffset = 4;
                } else if (gameScene.actionFrame == 1) {
                    gameScene.shakeOffset = -4;
                } else if (gameScene.actionFrame >= 2) {
                    gameScene.shakeOffset = 0;
                    gameScene.actionFrame = -1;
                    gameScene.pendingAction = -1;
                }
                break;
            default:
                break;
            }
            ++gameScene.actionFrame;
        }

        // At most ten rows are drawn starting from firstVisible, each 19 px below the last and
        // shifted by scrollOffset and shakeOffset.
        int visibleEnd = gameScene.firstVisible + 10 >= gameScene.noteCount ? gameScene.noteCount : gameScene.firstVisible + 10;
        for (i = visibleEnd - 1; i >= gameScene.firstVisible; --i) {
            if (gameScene.noteKinds[i] < 0) {
                continue;
            }

            // Notes not yet entered use sheet 2 when reversed and sheet 0 otherwise; entered notes
            // use sheet 1 plus the hit effect.
            if (i >= gameScene.currentIndex) {
                if (gameScene.noteStates[i] >= 0) {
                    gameScene.arrowSprites[2].drawFrame(graphics, gameScene.noteStates[i], 6, gameScene.laneTop + gameScene.scrollOffset + 19 * (i - gameScene.firstVisible) + gameScene.shakeOffset);
                } else {
                    gameScene.arrowSprites[0].drawFrame(graphics, gameScene.noteKinds[i], 6, gameScene.laneTop + gameScene.scrollOffset + 19 * (i - gameScene.firstVisible) + gameScene.shakeOffset);
                }
                continue;
            }

            gameScene.arrowSprites[1].drawFrame(graphics, gameScene.noteKinds[i], 6, gameScene.laneTop + gameScene.scrollOffset + 19 * (i - gameScene.firstVisible) + gameScene.shakeOffset);
            if (gameScene.noteStages[i] >= 0 && gameScene.noteStages[i] < 3) {
                // The effect frame is centred on the 18 px note cell: frame 0 is 27 by 13, giving
                // x = 6 + (18 - 27) / 2 = 2 and a y offset of (18 - 13) / 2 = 2.
                gameScene.hitSprite.drawFrame(graphics, gameScene.noteStages[i], 6 + (18 - gameScene.hitSprite.getFrameWidth(gameScene.noteStages[i])) / 2, gameScene.laneTop + gameScene.scrollOffset + 19 * (i - gameScene.firstVisible) + gameScene.shakeOffset + (18 - gameScene.hitSprite.getFrameHeight(gameScene.noteStages[i])) / 2);
            } else if (gameScene.noteStages[i] >= 3) {
                gameScene.hitSprite.drawFrame(graphics, 3, 6 + (18 - gameScene.hitSprite.getFrameWidth(3)) / 2, gameScene.laneTop + gameScene.scrollOffset + 19 * (i - gameScene.firstVisible) + gameScene.shakeOffset + (18 - gameScene.hitSprite.getFrameHeight(3)) / 2);
            }
        }

        if (!gameScene.timeUp) {
            // Flashes black on even shakeCounter values, covering everything drawn so far.
            if (gameScene.shaking && gameScene.shakeCounter % 2 == 0) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
            }

            if (gameScene.scoreVisible) {
                graphics.drawImage(gameScene.hitImage, 50, 30, 6);
                Painter.drawDigits(graphics, gameScene.reverseText, 53, 52, 4);
            }

            // A local multiplayer view shows the rival marker and both figures, at y 87 and 172;
            // single player shows one figure at 117.
            if (gameScene.multiplayer && !gameScene.remote) {
                graphics.drawImage(gameScene.markImage, 158 + (gameScene.frameCounter % 6 - 3), 60, 10);
                if (gameScene.pendingStatus[0] == 2) {
                    if (DownloadScreen.leftResources != null) {
                        DownloadScreen.leftResources.paint(graphics, 50, 87);
                    }
                } else if (DownloadScreen.leftResources != null) {
                    DownloadScreen.leftResources.paint(graphics, 50, 87);
                }

                if (gameScene.pendingStatus[1] == 2) {
                    if (DownloadScreen.rightResources != null) {
                        DownloadScreen.rightResources.paint(graphics, 50, 172);
                    }
                } else if (DownloadScreen.rightResources != null) {
                    DownloadScreen.rightResources.paint(graphics, 50, 172);
                }
            } else if (gameScene.pendingStatus[0] == 2) {
                if (DownloadScreen.leftResources != null) {
                    DownloadScreen.leftResources.paint(graphics, 50, 117);
                }
            } else if (DownloadScreen.leftResources != null) {
                DownloadScreen.leftResources.paint(graphics, 50, 117);
            }

            if (gameScene.extraVisible) {
                graphics.drawImage(gameScene.resultImages[3], 58, 104 - 20 * gameScene.extraFrame, 6);
            }

            if (gameScene.resultVisible && gameScene.lastResult >= 0) {
                graphics.drawImage(gameScene.resultImages[gameScene.lastResult], 58, 104, 6);
            }
        } else if (gameScene.multiplayer && !gameScene.remote) {
            if (DownloadScreen.leftResources != null) {
                DownloadScreen.leftResources.paint(graphics, 50, 87);
            }

            if (DownloadScreen.rightResources != null) {
                DownloadScreen.rightResources.paint(graphics, 50, 172);
            }

            if (gameScene.endImage != null) {
                graphics.drawImage(gameScene.endImage, gameScene.endX, gameScene.endY, 3);
            }
        } else {
            if (DownloadScreen.leftResources != null) {
                DownloadScreen.leftResources.paint(graphics, 50, 117);
            }

            if (gameScene.endImage != null) {
                graphics.drawImage(gameScene.endImage, gameScene.endX, gameScene.endY, 3);
            }
        }

        // Each live particle is drawn one step ahead and then moved; the burst ends when all have
        // left the 176 by 208 screen or after 40 frames.
        if (gameScene.burstActive) {
            boolean allGone = true;
            for (int p = gameScene.particles.length - 1; p >= 0; --p) {
                if (gameScene.particles[p][1] >= 0 && gameScene.particles[p][1] < 176 && gameScene.particles[p][2] >= 0 && gameScene.particles[p][2] < 208) {
                    gameScene.starSprite.drawFrame(graphics, gameScene.particles[p][0], gameScene.particles[p][1] + gameScene.particles[p][3], gameScene.particles[p][2] + gameScene.particles[p][4]);
                    gameScene.particles[p][1] += gameScene.particles[p][3];
                    gameScene.particles[p][2] += gameScene.particles[p][4];
                    allGone = false;
                }
            }

            ++gameScene.burstFrame;
            if (allGone || gameScene.burstFrame > 40) {
                gameScene.burstActive = false;
                gameScene.burstFrame = 0;
            }
        }

        // With an overlay open the game logic below is skipped, but the clock is wall time, so
        // song time keeps running while a menu is shown.
        if (gameScene.currentScene != null) {
            gameScene.currentScene.paint(graphics);
            return;
        }

        // Start delay: on the seventh frame the beat clock, song end and music start together.
        if (!gameScene.started) {
            ++gameScene.frameCounter;
            if (gameScene.frameCounter > 6) {
                gameScene.started = true;
                gameScene.frameCounter = 0;
                gameScene.currentTime = System.currentTimeMillis();
                gameScene.startTime = gameScene.currentTime;
                // musicTime is in 10 ms units, so 6000 gives a 60 s song.
                gameScene.endTime = gameScene.currentTime + DanceCanvas.musicTime * 10;
                if (DanceCanvas.soundIndex > 0 && DanceCanvas.musicPlayer != null) {
                    DanceCanvas.musicPlayer.setVolume(DanceCanvas.soundIndex * 100 / 3);
                    DanceCanvas.musicPlayer.start();
                }
                return;
            }
        } else {
            if (!gameScene.timeUp) {
                // 自动演示场景
                if (gameScene.multiplayer && (gameScene.sceneId == 508 || gameScene.sceneId == 509)) {
                    if (!gameScene.sequenceDone) {
                        if (gameScene.currentIndex < gameScene.noteCount && gameScene.frameCounter % 3 == 0) {
                            if (gameScene.hitCount < gameScene.targetCount && gameScene.noteStates[gameScene.currentIndex] >= 0) {
                                gameScene.noteStages[gameScene.currentIndex] = 0;
                                ++gameScene.hitCount;
                                ++gameScene.currentIndex;
                                if (gameScene.currentIndex >= gameScene.noteCount) {
                                    gameScene.sequenceDone = true;
                                }
                            } else {
                                gameScene.noteStages[gameScene.currentIndex] = 0;
                                ++gameScene.currentIndex;
                                if (gameScene.currentIndex >= gameScene.noteCount) {
                                    gameScene.sequenceDone = true;
                                }
                            }
                        }
                    } else if (gameScene.ready && !gameScene.bonusTriggered && gameScene.currentTime >= gameScene.startTime + gameScene.hitWindow) {
                        gameScene.bonusTriggered = true;
                        // Roll out of 10000: scene 508 misses below 4000, a 40 % chance, and 509
                        // below 1000, 10 %; otherwise bad, good or cool with equal odds.
                        int roll = Math.abs(gameScene.random.nextInt()) % 10000;
                        if (gameScene.multiplayer && gameScene.sceneId == 508) {
                            if (roll < 4000) {
                                gameScene.lastResult = 3;
                            } else {
                                int choice = Math.abs(gameScene.random.nextInt()) % 3;
                                gameScene.lastResult = RESULT_CHOICES[choice];
                            }
                        } else if (gameScene.multiplayer && gameScene.sceneId == 509) {
                            if (roll < 1000) {
                                gameScene.lastResult = 3;
                            } else {
                                int choice = Math.abs(gameScene.random.nextInt()) % 3;
                                gameScene.lastResult = RESULT_CHOICES[choice];
                            }
                        }

                        if (gameScene.lastResult == 3) {
                            gameScene.missNote();
                            gameScene.pendingAction = 3;
                        } else if (gameScene.lastResult == 0) {
                            gameScene.scores[0] += 10 * gameScene.noteCount;
                            gameScene.scoreHit(0);
                            gameScene.pendingAction = 0;
                        } else if (gameScene.lastResult == 1) {
                            ++gameScene.goodCount;
                            gameScene.scores[0] += 20 * gameScene.noteCount;
                            gameScene.scoreHit(0);
                            gameScene.pendingAction = 1;
                        } else if (gameScene.lastResult == 2) {
                            ++gameScene.coolCount;
                            gameScene.scores[0] += 50 * gameScene.noteCount;
                            gameScene.scoreHit(0);
                            gameScene.pendingAction = 2;
                        }

                        gameScene.cursorY = 29 + (int) (150L * (gameScene.currentTime - gameScene.startTime) / (long) gameScene.beatCount);
                        gameScene.finishRound();
                    }
                }

                // Scrolls the list one row every 19 px once more than ten notes exist and the
                // player is past the sixth.
                if (gameScene.noteCount > 10 && gameScene.currentIndex > 5 && gameScene.firstVisible < gameScene.noteCount - 10) {
                    gameScene.scrollOffset -= gameScene.scrollSpeed;
                    if (-gameScene.scrollOffset >= 19) {
                        gameScene.scrollOffset = 0;
                        ++gameScene.firstVisible;
                    }
                }

                gameScene.currentTime = System.currentTimeMillis();
                // Beat boundary, checked once per frame, so the new beat starts at the current
                // time rather than exactly where the previous one ended.
                if (gameScene.currentTime > gameScene.beatCount + gameScene.startTime) {
                    gameScene.startTime = System.currentTimeMillis();
                    ++gameScene.roundCount;
                    // In model 1 a beat that ended unjudged counts as a miss; multiplayer reports
                    // it first with result 3.
                    if (DanceCanvas.model == 1 && !gameScene.scoreSubmitted) {
                        if (gameScene.multiplayer) {
                            QuadMessage message = new QuadMessage();
                            message.setValues(gameScene.scores[0], gameScene.noteCount, gameScene.targetCount <= 0 ? 2 : (gameScene.hitCount < gameScene.targetCount ? 0 : 1), 3);
                            Dance.getGameCanvas().startSession(message);
                        }
                        gameScene.missNote();
                        gameScene.finishRound();
                    }

                    // Clearing scoreSubmitted after finishRound set it makes the next beat start
                    // unjudged, and ready re-enables the confirm key.
                    gameScene.ready = true;
                    gameScene.scoreSubmitted = false;
                    if (gameScene.currentTime > gameScene.endTime) {
                        gameScene.timeUp = true;
                        gameScene.frameCounter = 0;
                        // 500-point bonus for a song with no missNote call and at least one judged
                        // round.
                        if (gameScene.firstRound && gameScene.lastResult >= 0) {
                            gameScene.scores[0] += 500;
                            gameScene.scoreText = (new StringBuffer()).append(gameScene.scores[0]).append("").toString();
                        }

                        if (DanceCanvas.musicPlayer != null) {
                            DanceCanvas.musicPlayer.close();
                            DanceCanvas.musicPlayer = null;
                        }

                        System.gc();
                        // Single player ends with status 3 and the end image; multiplayer sends
                        // NotifyMessage with value 1 unless message 1031 already arrived.
                        if (!gameScene.multiplayer) {
                            gameScene.pendingStatus[0] = 3;
                            gameScene.loadEndImage();
                            gameScene.syncStatus();
                        } else if (gameScene.battleState == null) {
                            NotifyMessage notify = new NotifyMessage();
                            notify.setValue(1);
                            Dance.getGameCanvas().startSession(notify);
                        }
                    }
                }

                // Frame-counted display timers: the judgement image hides after 20 frames, the
                // combo number after 40, the saved-miss image after 10, and the flags after 3 or
                // 4.
                if (gameScene.resultVisible && gameScene.lastResult >= 0) {
                    ++gameScene.resultFrame;
                    if (gameScene.resultFrame > 20) {
                        gameScene.resultVisible = false;
                        gameScene.resultFrame = 0;
                    }
                }

                if (gameScene.scoreVisible) {
                    ++gameScene.scoreFrame;
                    if (gameScene.scoreFrame > 40) {
                        gameScene.scoreVisible = false;
                        gameScene.scoreFrame = 0;
                    }
                }

                // A status expires 41 frames after its last change: the side returns to status 0
                // with no pending bits.
                ++gameScene.statusFrame0;
                if (gameScene.statusFrame0 > 40) {
                    gameScene.statusFrame0 = 0;
                    gameScene.pendingStatus[0] = 0;
                    gameScene.statusFlags[0] = 0;
                }

                ++gameScene.statusFrame1;
                if (gameScene.statusFrame1 > 40) {
                    gameScene.statusFrame1 = 0;
                    gameScene.pendingStatus[1] = 0;
                    gameScene.statusFlags[1] = 0;
                }

                if (gameScene.pendingStatus[0] == 0) {
                    // The pattern step only moves while the side's status is 0 and restarts at 0
                    // whenever that status is taken again.
                    gameScene.trackFrame = ++gameScene.trackFrame % TRACK_PATTERN.length;
                }

                if (gameScene.multiplayer && !gameScene.remote && gameScene.pendingStatus[1] == 0) {
                    gameScene.trackFrame2 = ++gameScene.trackFrame2 % TRACK_PATTERN.length;
                }

                if (gameScene.shaking) {
                    ++gameScene.shakeCounter;
                    if (gameScene.shakeCounter > 3) {
                        gameScene.shaking = false;
                        gameScene.shakeCounter = 0;
                    }
                }

                if (gameScene.shakeFlag) {
                    ++gameScene.shakeFrame;
                    if (gameScene.shakeFrame > 4) {
                        gameScene.shakeFlag = false;
                        gameScene.shakeFrame = 0;
                    }
                }

                if (gameScene.extraVisible) {
                    ++gameScene.extraFrame;
                    if (gameScene.extraFrame > 10) {
                        gameScene.extraFrame = 0;
                        gameScene.extraVisible = false;
                    }
                }

                // Steps hit effects, which can rebuild the row after a wrong key.
                gameScene.advanceHits();
            } else {
                // End sequence: the end image rises 4 px per frame.
                gameScene.endY -= 4;
                if (!gameScene.multiplayer) {
                    // Single player, at frame 60, checks scoreRules[0] against scoreRankNum[0]: 0
                    // score above, 1 score equal, 2 passes the score through, 3 to 5 require a run
                    // without combo-breaking misses whose only results were bad, good or cool with
                    // comboCount at least that count, 6 combo above the number.
                    if (gameScene.frameCounter == 60) {
                        gameScene.rankResult = -1;
                        if (DanceCanvas.scoreRules[0] == 0) {
                            if (gameScene.scores[0] > DanceCanvas.scoreRankNum[0]) {
                                gameScene.rankResult = 1;
                            }
                        } else if (DanceCanvas.scoreRules[0] == 1) {
                            if (gameScene.scores[0] == DanceCanvas.scoreRankNum[0]) {
                                gameScene.rankResult = 1;
                            }
                        } else if (DanceCanvas.scoreRules[0] == 2) {
                            gameScene.rankResult = gameScene.scores[0];
                        } else if (DanceCanvas.scoreRules[0] == 3) {
                            if (gameScene.comboCount > 0 && gameScene.missStreak <= 0 && gameScene.badCount > 0 && gameScene.goodCount <= 0 && gameScene.coolCount <= 0 && gameScene.comboCount >= gameScene.badCount) {
                                gameScene.rankResult = 1;
                            }
                        } else if (DanceCanvas.scoreRules[0] == 4) {
                            if (gameScene.comboCount > 0 && gameScene.missStreak <= 0 && gameScene.badCount <= 0 && gameScene.goodCount > 0 && gameScene.coolCount <= 0 && gameScene.comboCount >= gameScene.goodCount) {
                                gameScene.rankResult = 1;
                            }
                        } else if (DanceCanvas.scoreRules[0] == 5) {
                            if (gameScene.comboCount > 0 && gameScene.missStreak <= 0 && gameScene.badCount <= 0 && gameScene.goodCount <= 0 && gameScene.coolCount > 0 && gameScene.comboCount >= gameScene.coolCount) {
                                gameScene.rankResult = 1;
                            }
                        } else if (DanceCanvas.scoreRules[0] == 6 && gameScene.comboCount > DanceCanvas.scoreRankNum[0]) {
                            gameScene.rankResult = 1;
                        }

                        // Result data for command 119: good, cool, best combo, score and
                        // rankResult; frameCounter reaches 60 only once here, so it is posted
                        // once.
                        BaseScreen.postEvent(5, 119, new int[] { gameScene.goodCount, gameScene.coolCount, gameScene.maxCombo, gameScene.scores[0], gameScene.rankResult });
                    }

                    ++gameScene.frameCounter;
                    return;
                }

                // Multiplayer forwards the battle result with command 120 once 60 frames have
                // passed and restarts the count; without it, command 125 is posted at frame 300.
                if (gameScene.battleState != null) {
                    if (gameScene.frameCounter > 60) {
                        gameScene.frameCounter = 0;
                        postEvent(5, 120, gameScene.battleState);
                    }
                } else if (gameScene.frameCounter == 300) {
                    postEvent(5, 125);
                }
            }

            ++gameScene.frameCounter;
        }
    }

    /**
     * Draws the side board at x 2 shifted down by paramInt: a top piece, ten middle pieces 17 px
     * apart from y 19, and a bottom-anchored piece ending at 203.
     */
    private void drawBoard(Graphics graphics, int paramInt) {
        graphics.drawImage(boardImages[0], 2, paramInt + 5 + 1, 20);

        for (int i1 = 0; i1 < 10; ++i1) {
            graphics.drawImage(boardImages[1], 2, 19 + i1 * 17 + paramInt, 20);
        }

        graphics.drawImage(boardImages[2], 2, paramInt + 203, 36);
    }

    /**
     * Draws a white ring of diameter size centred at (34, cursorY).
     */
    private void drawPulse(final Graphics graphics, final int size) {
        graphics.setColor(16777215);
        graphics.drawArc(34 - (size >> 1), this.cursorY - (size >> 1), size, size, 0, 360);
    }

    /**
     * Steps hit effects of visible notes once per frame: flashes go 0, 1, 2, then cleared;
     * wrong-key marks go 3, 4, 5. A note found at 5 triggers resetRound and stops the scan, since
     * the row has just been replaced.
     */
    private void advanceHits() {
        int end = this.firstVisible + 10 >= this.noteCount ? this.noteCount : this.firstVisible + 10;
        for (int i = end - 1; i >= this.firstVisible; --i) {
            if (this.noteKinds[i] < 0) {
                continue;
            }

            if (this.noteStages[i] >= 0 && this.noteStages[i] < 3) {
                ++this.noteStages[i];
                if (this.noteStages[i] >= 3) {
                    this.noteStages[i] = -1;
                }
            } else if (this.noteStages[i] >= 3 && this.noteStages[i] < 5) {
                ++this.noteStages[i];
            } else if (this.noteStages[i] >= 5) {
                this.resetRound();
                this.scoreSubmitted = false;
                this.scoreVisible = false;
                break;
            }
        }
    }

    // 处理miss
    private void missNote() {
        // Records a miss for the local side and always queues the shake effect. In multiplayer
        // scenes 506 and 507 the first three or first one misses become bad results; otherwise
        // combo, reversed-note progress and targets are cleared.
        firstRound = false;
        lastResult = 3;
        scoreVisible = false;

        pendingAction = 3;
        boolean shouldContinue = false;
        if (this.multiplayer) {
            if (this.sceneId == 506) {
                if (this.specialUses < 3) {
                    ++this.specialUses;
                    shouldContinue = true;
                    this.extraVisible = true;
                }
            } else if (this.sceneId == 507 && this.specialUses < 1) {
                ++this.specialUses;
                shouldContinue = true;
                this.extraVisible = true;
            }
        }

        // A saved miss scores as a bad: lastResult 0, 10 * noteCount points and the reversed-note
        // check, while firstRound stays cleared.
        if (shouldContinue) {
            this.lastResult = 0;
            ++this.badCount;
            this.scores[0] += 10 * this.noteCount;
            this.scoreHit(0);
        } else {
            // 打断连击
            this.comboCount = 0;
            this.reverseCount = 0;
            this.hitCount = 0;
            this.targetCount = 0;
            // missCounter resets on the next non-miss round; missStreak never resets in this
            // class.
            ++this.missCounter;
            ++this.missStreak;
            // 每miss3次刷新状态
            if (this.missCounter % 3 == 0) {
                statusFlags[0] |= 32;
                statusFrame0 = 0;
                pendingStatus[0] = this.takeStatus(0);
                if (pendingStatus[0] == 0) {
                    this.trackFrame = 0;
                }
            }

            // Model 0 restarts from a one-note row after a miss.
            if (DanceCanvas.model == 0) {
                this.noteCount = 0;
            }
        }
    }

    /**
     * Marks the current and every earlier slot with stage 3, the wrong-key state, which
     * advanceHits turns into a row rebuild three frames later; currentIndex is left unchanged.
     */
    private void skipNotes() {
        for (int i = this.currentIndex; i >= 0; --i) {
            this.noteStages[i] = 3;
        }
    }

    /**
     * Builds a fresh row of noteCount random notes, targetCount of them reversed, in random slots,
     * and resets entry progress; callers set noteCount and targetCount first, and the row is
     * capped to the 10-slot arrays.
     */
    private void resetRound() {
        // 初始化当前小节
        int i;

        for (i = 0; i < 10; ++i) {
            this.noteKinds[i] = -1;
            this.noteStates[i] = -1;
            this.noteStages[i] = -1;
        }

        // Multiplayer targets come from the last StatusMessage and are consumed once.
        if (this.multiplayer && this.reverseCount > 0) {
            this.targetCount = this.reverseCount;
            this.reverseCount = 0;
        }

        // Above 10, model 0 stays at 10 notes and model 1 wraps back to one note.
        if (this.noteCount > 10) {
            if (DanceCanvas.model == 0) {
                this.noteCount = 10;
            } else if (DanceCanvas.model == 1) {
                this.noteCount = 1;
            }
        }

        // Must follow the cap: the placement loop needs a free slot for each reversed note and
        // would never end with more targets than slots.
        if (this.targetCount > this.noteCount) {
            this.targetCount = this.noteCount;
        }

        // Picks random free slots by retrying; a reversed note gets the same random key value as
        // its state and its kind.
        for (i = 0; i < this.targetCount; ++i) {
            int slot;
            do {
                slot = Math.abs(this.random.nextInt()) % this.noteCount;
            } while (this.noteStates[slot] != -1);

            this.noteKinds[slot] = this.noteStates[slot] = (byte) (Math.abs(this.random.nextInt()) % DanceCanvas.keyCount);
        }

        // i continues from targetCount, so this fills exactly noteCount - targetCount more slots,
        // skipping those already holding a reversed note.
        while (i < this.noteCount) {
            int slot;
            do {
                slot = Math.abs(this.random.nextInt()) % this.noteCount;
            } while (this.noteKinds[slot] != -1);

            this.noteKinds[slot] = (byte) (Math.abs(this.random.nextInt()) % DanceCanvas.keyCount);
            ++i;
        }

        this.sequenceDone = false;
        this.bonusTriggered = false;
        this.currentIndex = 0;
        this.hitCount = 0;
        this.firstVisible = 0;
        this.scrollOffset = 0;
        // Centres the rows: (208 - 19 * n) >> 1 gives 9 for ten notes and 94 for one.
        this.laneTop = 208 - 19 * (10 >= this.noteCount ? this.noteCount : 10) >> 1;
    }

    // 打击完成,重置下一小节的状态
    private void finishRound() {
        // Closes a judged round: combo and its bonuses, score text, next reversed-note target,
        // multiplayer report, then a longer row; the order matters because resetRound reads
        // noteCount and targetCount.
        this.ready = false;
        this.sequenceDone = false;
        this.resultVisible = true;
        this.resultFrame = 0;
        // Any result but a miss extends the combo and clears missCounter.
        if (this.lastResult >= 0 && this.lastResult != 3) {
            ++this.comboCount;
            if (this.comboCount > this.maxCombo) {
                this.maxCombo = this.comboCount;
            }

            this.reverseText = (new StringBuffer()).append("").append(this.comboCount).toString();
            this.scoreVisible = true;
            this.scoreFrame = 0;
            this.missCounter = 0;
            // On odd combo lengths the current status requests its successor, by the same mapping
            // used for the opponent in message 1028.
            if (this.comboCount % 2 == 1) {
                if (this.pendingStatus[0] == 0) {
                    this.statusFlags[0] |= 16;
                } else if (this.pendingStatus[0] < 5) {
                    this.statusFlags[0] |= 1 << this.pendingStatus[0] - 1;
                }

                int status = this.takeStatus(0);

                if (status != this.pendingStatus[0]) {
                    this.statusFrame0 = 0;
                    this.pendingStatus[0] = status;
                    if (this.pendingStatus[0] == 0) {
                        this.trackFrame = 0;
                    }
                }
            }

            // Every tenth combo adds 50 * (n - 1) + 100 * n points with n = combo / 10: 100 at
            // combo 10, 250 at 20, 400 at 30.
            if (this.comboCount % 10 == 0) {
                this.scores[0] += 50 * (this.comboCount / 10 - 1) + 100 * (this.comboCount / 10);
                this.statusFlags[0] |= 16;
                this.statusFrame0 = 0;
                this.pendingStatus[0] = this.takeStatus(0);
                if (this.pendingStatus[0] == 0) {
                    this.trackFrame = 0;
                }
            }
        }

        this.scoreText = (new StringBuffer()).append("").append(this.scores[0]).toString();
        // Single player: each third combo step asks for combo / 3 reversed notes in the next row,
        // so combo 6 gives 2; other rounds get none.
        if (!this.multiplayer) {
            this.targetCount = 0;
            if (this.comboCount > 0 && this.comboCount % 3 == 0) {
                this.targetCount = this.comboCount / 3;
            }
        } else {
            // Reports score, row length, reversed outcome (2 none, 0 not all entered, 1 all
            // entered) and lastResult; afterwards targets come only from StatusMessage.
            QuadMessage message = new QuadMessage();
            message.setValues(this.scores[0], this.noteCount, this.targetCount <= 0 ? 2 : (this.hitCount < this.targetCount ? 0 : 1), this.lastResult);
            Dance.getGameCanvas().startSession(message);
            System.out.println((new StringBuffer()).append("Số arrow ngược lại:").append("antiArrowNum=").append(this.targetCount).append("antiArrowIndex=").append(this.hitCount).append("\nReverse mũi tên bên cạnh số:").append(this.reverseCount).toString());
            System.out.println("hoạt động của họ");
            System.out.println("\tĐiểm:" + this.scores[0]);
            System.out.println("\tHành động Cấp:" + this.noteCount);
            System.out.println("\tReverse arrow:" + (this.targetCount <= 0 ? "OBRESULT_NON" : (this.hitCount < this.targetCount ? "OBRESULT_FAIL" : "OBRESULT_SUCCESS")));
            System.out.println("\tKết quả :" + (this.lastResult == 0 ? "BAD" : (this.lastResult == 1 ? "GOOD" : (this.lastResult == 2 ? "COOL" : "MISS"))));
            this.targetCount = 0;
        }
        // 难度增加
        ++this.noteCount;
        // noteCount was raised just above and resetRound caps it; scoreSubmitted then marks this
        // beat as judged.
        this.resetRound();
        this.scoreSubmitted = true;
    }

    /**
     * Consumes one pending bit for the side by priority: 2 gives status 4, 4 gives 3, 8 gives 1,
     * 16 gives 0, 32 gives 2, and none set returns 2. Only the chosen bit is cleared, so flags 2 |
     * 16 yield 4 now and 0 on the next call.
     */
    private int takeStatus(final int paramInt) {
        int status = 0;
        if ((this.statusFlags[paramInt] & 2) != 0) {
            this.statusFlags[paramInt] ^= 2;
            status = 4;
        } else if ((this.statusFlags[paramInt] & 4) != 0) {
            this.statusFlags[paramInt] ^= 4;
            status = 3;
        } else if ((this.statusFlags[paramInt] & 8) != 0) {
            this.statusFlags[paramInt] ^= 8;
            status = 1;
        } else if ((this.statusFlags[paramInt] & 16) != 0) {
            this.statusFlags[paramInt] ^= 16;
            status = 0;
        } else if ((this.statusFlags[paramInt] & 32) != 0) {
            this.statusFlags[paramInt] ^= 32;
            status = 2;
        } else {
            status = 2;
        }

        return status;
    }

    /**
     * Drops image, sprite and array references, empties the overlay stack, closes the music and
     * restores alternate rendering on the shared figures; afterwards paint and handleEvent cannot
     * run, since they read the cleared fields.
     */
    public final void release() {
        this.background = null;

        int i = this.boardImages.length - 1;
        for (;i >= 0; --i) {
            this.boardImages[i] = null;
        }

        this.boardImages = null;
        i = this.trackImages.length - 1;
        for (;i >= 0; --i) {
            this.trackImages[i] = null;
        }

        this.trackImages = null;
        this.cursorImage = null;
        this.handImage = null;
        this.hitImage = null;
        this.numberSprite = null;

        for (i = 0; i < this.flameImages.length; ++i) {
            this.flameImages[i] = null;
        }

        this.flameImages = null;

        for (i = 0; i < this.characterImages.length; ++i) {
            this.characterImages[i] = null;
        }

        this.characterImages = null;
        if (this.noteImage != null) {
            this.noteImage = null;
        }

        if (this.ribbonSprite != null) {
            this.ribbonSprite = null;
        }

        if (this.resultImages != null) {
            i = this.resultImages.length - 1;
            for (;i >= 0; --i) {
                this.resultImages[i] = null;
            }
        }

        this.resultImages = null;
        System.gc();

        if (this.arrowSprites != null) {
            i = this.arrowSprites.length - 1;
            for (;i >= 0; --i) {
                this.arrowSprites[i] = null;
            }

            this.arrowSprites = null;
        }

        if (this.hitSprite != null) {
            this.hitSprite = null;
        }

        this.endImage = null;
        this.scoreText = null;
        this.opponentScoreText = null;
        this.reverseText = null;
        this.noteKinds = null;
        this.noteStates = null;
        this.random = null;
        this.sceneStack.removeAllElements();
        this.sceneStack = null;
        this.currentScene = null;
        if (DanceCanvas.musicPlayer != null) {
            DanceCanvas.musicPlayer.close();
            DanceCanvas.musicPlayer = null;
        }

        System.gc();
        if (DownloadScreen.leftResources != null) {
            DownloadScreen.leftResources.altRender = true;
        }

        if (DownloadScreen.rightResources != null) {
            DownloadScreen.rightResources.altRender = true;
        }

        System.gc();
    }

    /**
     * Keeps the stack top and currentScene in step; command 9995 in handleEvent pops them.
     */
    private void pushScene(final BaseScreen paramBaseScreen) {
        this.sceneStack.addElement(paramBaseScreen);
        this.currentScene = paramBaseScreen;
    }

    /**
     * Opens the pause menu over the game and stops music that is playing; 9998 restarts it, 9997
     * opens help and 9996 quits.
     */
    public final void showMenu() {
        OptionMenu menu = new OptionMenu();
        menu.addItem(9998, "Tiếp tục các trò chơi");
        menu.addItem(9997, " Trợ giúp");
        menu.addItem(9996, "Quay lại menu chính");

        this.pushScene(menu);
        if (DanceCanvas.soundIndex != 0 && DanceCanvas.musicPlayer != null && DanceCanvas.musicPlayer.isPlaying()) {
            DanceCanvas.musicPlayer.stop();
        }
    }
}
