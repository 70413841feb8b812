/*
 * Runs the startup sequence on its own thread: logo, sound on/off prompt, banner, an optional
 * bounce animation and a sprite-based dance intro, after which it frees its images and hands
 * control back to the midlet. run() advances a state machine once per frameDelay milliseconds and
 * then forces a repaint. paint() only draws according to state and subState, and keyPressed only
 * sets flags those fields are read against. Both threads share state, subState, startRequested and
 * exitReady, and each phase times itself from phaseStart, which it resets on entry. The ice
 * variant swaps banners and skips the bounce step.
 */
package dance;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.res.GameUtil;
import app.res.MusicPlayer;
import app.ui.Painter;
import midlet.Dance;

public final class SplashCanvas extends Canvas
        implements Runnable {

    private Dance midlet;
    private Image banner;
    private Image spriteImage;
    private Image iceSparImage;
    private Image sparkImage;
    private Image[] logoImages = new Image[2];
    private boolean exitReady;
    private boolean iceVersion;
    /**
     * How long state 2 shows its banner before moving on: 2000 ms for the ice variant, 500 ms
     * otherwise, chosen when leaving state 1.
     */
    private long phaseDelay;
    /**
     * Set only in subState 7; the run loop checks it at the top of each pass and, once true,
     * leaves the loop to free resources and hand over.
     */
    private boolean stopped = false;
    /**
     * Set by either soft key in state 1; run() polls it to leave the prompt.
     */
    private boolean startRequested;
    // 0 logo, 1 sound prompt, 2 splash banner, 3 bounce animation, 4 dance intro
    private int state = 0;
    /**
     * Step within state 4: 0 and 4 animate the primary sprites, 5, 3 and 1 add the secondary and
     * falling sets, 2 slides the falling sprites, and 6 and 7 wind down after a key press.
     */
    private int subState;
    private long phaseStart;
    /**
     * Milliseconds to wait before respawnOne re-places another sprite; can be negative, in which
     * case the next elapsed-time check passes at once.
     */
    private long beatDelay;
    private int frameCount;
    private Vector danceSprites = new Vector();
    private int secondaryCount = 6;
    private int primaryCount = 4;
    /**
     * Base points handed to StarSprite.randomizePosition, one row per sprite index, so each table
     * needs at least as many rows as the count used with it.
     */
    private int[][] primaryPositions = {
        {44, 126}, {62, 180}, {120, 146}, {138, 162}};
    private int[][] secondaryPositions = {
        {44, 126}, {62, 180}, {160, 146}, {138, 162},
        {36, 155}, {84, 135}};
    private int primaryStyle = 5;
    private int secondaryStyle = 15;
    private Vector fallingSprites = new Vector();
    private int fallingCount = 4;
    /**
     * Changed in place: subState 2 adds fallStep to every x each 300 ms, and the intro ends when
     * the first x passes 250. From -30 that takes ten moves, since -30 + 10 * 30 = 270.
     */
    private int[][] fallingPositions = {
        {-30, 170}, {-20, 180}, {-10, 175}, {0, 185}};
    private int fallStep = 30;
    private int fallStyle = 10;
    private int fadeAlpha = 0;
    private static MusicPlayer soundPlayer;
    private int logoPadding = 28;
    private int logoX;
    private int logoY = 60;
    /**
     * The three bouncing pieces of state 3, created one after another in run() and advanced by
     * paint(); slot 1 is drawn in the left column, slot 0 in the middle and slot 2 on the right.
     */
    private BounceMotion[] particles = new BounceMotion[3];
    private int danceX;
    private int danceY = 106;
    /**
     * Sleep between passes of the run loop; static, and set back to 100 on entering state 4.
     */
    static int frameDelay = 100;

    public SplashCanvas(Dance midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        for (int i = 0; i < logoImages.length; i++) {
            logoImages[i] = GameUtil.loadImage(new StringBuffer().append("DParty_logo").append(i).toString());
        }
        // Any 20801 in Dance.keyVector selects the ice variant, which uses white backgrounds and
        // its own banner and skips the bounce animation.
        for (int i = 0; i < Dance.keyVector.length; i++) {
            if (20801 == Dance.keyVector[i]) {
                banner = GameUtil.loadImage("molelogo");
                iceVersion = true;
            }
        }
        // Centers the logo row on the 176-pixel-wide screen, with a width of one logoImages[1]
        // plus two logoImages[0] minus twice logoPadding of overlap. Subtraction binds tighter
        // than the shift, so the whole difference is halved; with widths 60 and 50, (176 - (50 +
        // 120 - 56)) >> 1 = 31. danceX takes the same value so the state 4 title bar lines up with
        // the logo.
        danceX = logoX = 176 - (logoImages[1].getWidth() + (logoImages[0].getWidth() << 1) - (logoPadding << 1)) >> 1;
        soundPlayer = new MusicPlayer();
        // soundPlayer.start() is called later, in state 2, and only when DanceCanvas.soundIndex >
        // 0.
        soundPlayer.playMidiResource("/snd/logo.mid", 1);
        // Starting the thread last means run() begins with every field above already set.
        new Thread(this).start();
    }

    /**
     * Runs on the UI thread; it only writes fields and flags that run() acts on in its next pass.
     */
    protected final void keyPressed(int keyCode) {
        if (state == 1) {
            // Left soft key turns sound on, right soft key turns it off.
            switch (keyCode) {
                case -6:
                    // run() starts the music in state 2 only when DanceCanvas.soundIndex > 0. Setting it to 0
                    // leaves the intro silent.
                    DanceCanvas.soundIndex = 3;
                    DanceCanvas.sfxVolume = 3;
                    startRequested = true;
                    break;
                // The right soft key mutes both music and effects; either key sets startRequested,
                // which is what ends the prompt.
                case -7:
                    DanceCanvas.soundIndex = 0;
                    DanceCanvas.sfxVolume = 0;
                    startRequested = true;
                    break;
            }
        }
        // Once the intro has finished, any key moves to subState 6, which run() turns into 7 and
        // then stops; the check against 7 keeps a repeated key from restarting that wind-down.
        if (exitReady && subState != 7) {
            subState = 6;
        }
    }

    /**
     * Clears the whole 176x208 screen, then draws either the centered ice banner or the three-part
     * logo at logoX, logoY, with the second copy of logoImages[0] placed 82 pixels to the right.
     */
    private void drawLogo(Graphics g) {
        if (iceVersion) {
            g.setColor(16777215);
            g.fillRect(0, 0, 176, 208);
            if (banner != null) {
                g.drawImage(banner, 88, 104, 3);
            }
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(logoImages[0], logoX, logoY, 20);
            Painter.drawTransformedImage(g, logoImages[0], logoX + 82, logoY, 20, 2);
            g.drawImage(logoImages[1], logoX + 16, logoY + 10, 20);
        }
    }

    private void drawSplash(Graphics g) {
        if (iceVersion) {
            g.setColor(16777215);
        } else {
            g.setColor(0);
        }
        g.fillRect(0, 0, 176, 208);
        // run() clears banner before loading the next image, so a paint arriving in between can
        // find it null.
        if (banner != null) {
            g.drawImage(banner, 88, 104, 3);
        }
    }

    /**
     * Same three-part layout as drawLogo, placed at danceX, danceY over the state 4 background.
     */
    private void drawTitleBar(Graphics g) {
        g.drawImage(logoImages[0], danceX, danceY, 20);
        Painter.drawTransformedImage(g, logoImages[0], danceX + 82, danceY, 20, 2);
        g.drawImage(logoImages[1], danceX + 16, danceY + 10, 20);
    }

    /**
     * Draws only the first count entries, so the Vector must already hold that many; the size
     * check covers frames painted before spawnSprites has run.
     */
    private void drawSprites(Graphics g, int count) {
        if (danceSprites != null && danceSprites.size() > 0) {
            for (int i = 0; i < count; i++) {
                ((StarSprite) danceSprites.elementAt(i)).render(g);
            }
        }
    }

    /**
     * Called through repaint/serviceRepaints from run(); it reads state and subState as they
     * stand, without locking.
     */
    protected final void paint(Graphics g) {
        switch (state) {
            case 0:
                drawLogo(g);
                return;

            case 1:
                drawLogo(g);
                if (iceVersion) {
                    g.setColor(0);
                } else {
                    g.setColor(16777215);
                }
                // The prompt sits centered near the bottom, and the yes and no labels are anchored
                // to the bottom-left and bottom-right corners above the soft keys they match.
                g.drawString("Mở âm thanh", 88, 178, 33);
                g.drawString("Có", 4, 204, 36);
                g.drawString("Không", 172, 204, 40);
                return;

            case 2:
                drawSplash(g);
                return;

            case 3:
                // The bounce motion advances here, once per paint, so its speed follows the loop's
                // frameDelay.
                for (int i = 0; i < 3; i++) {
                    if (particles[i] != null) {
                        particles[i].step();
                    }
                }
                drawSplash(g);
                // Restricts drawing to a 45-pixel band starting 20 below BounceMotion.maxHeight,
                // wide enough for the right column at offset 114 plus one sprite.
                g.setClip(BounceMotion.startDelay, BounceMotion.maxHeight + 20, 114 + spriteImage.getWidth(), 45);
                g.setColor(16579836);
                if (particles[1] != null) {
                    g.fillRect(BounceMotion.startDelay, BounceMotion.groundY, spriteImage.getWidth() - 1, 45);
                }
                if (particles[0] != null) {
                    g.fillRect(61 + BounceMotion.startDelay - 8, BounceMotion.groundY, spriteImage.getWidth() - 1, 45);
                }
                if (particles[2] != null) {
                    g.fillRect(114 + BounceMotion.startDelay - 8, BounceMotion.groundY, spriteImage.getWidth() - 1, 45);
                }
                if (particles[1] != null) {
                    // Slots 1 and 2 switch to their spark images once crashed; slot 0 always keeps
                    // the plain sprite.
                    g.drawImage(particles[1].crashed ? sparkImage : spriteImage, 8 + BounceMotion.startDelay - 8, particles[1].position, 20);
                }
                if (particles[0] != null) {
                    g.drawImage(spriteImage, 61 + BounceMotion.startDelay - 8, particles[0].position, 20);
                }
                if (particles[2] != null) {
                    g.drawImage(particles[2].crashed ? iceSparImage : spriteImage, 114 + BounceMotion.startDelay - 8, particles[2].position, 20);
                }
                return;

            // SubStates 0, 4 and 5 show only the primary sprites; 1, 3, 2 and 7 add the title bar
            // and six sprites.
            case 4:
                GameUtil.drawBackground(g, 1);
                switch (subState) {
                    case 0:
                    case 4:
                    case 5:
                        drawSprites(g, primaryCount);
                        return;

                    case 1:
                    case 3:
                        drawTitleBar(g);
                        drawSprites(g, secondaryCount);
                        return;

                    case 2:
                        drawTitleBar(g);
                        drawSprites(g, secondaryCount);
                        // Before exitReady the falling sprites are drawn; after it, a line of text
                        // replaces them near the bottom.
                        if (!exitReady) {
                            if (fallingSprites != null && fallingSprites.size() > 0) {
                                for (int i = 0; i < fallingCount; i++) {
                                    ((StarSprite) fallingSprites.elementAt(i)).render(g);
                                }
                            }
                            return;
                        } else {
                            g.setColor(16777215);
                            g.drawString("Chào mừng các bạn đến với game Audition Việt hoá bởi Lumora", 88, 188, 17);
                            return;
                        }

                    case 7:
                        drawTitleBar(g);
                        drawSprites(g, secondaryCount);
                        return;
                }
                return;
        }
    }

    /**
     * Appends count new sprites, each placed from its row in positions, without clearing the
     * Vector; the subState 5 call therefore adds six after the four primary sprites already
     * present.
     */
    private static void spawnSprites(Vector sprites, int count, int[][] positions, int style) {
        for (int i = 0; i < count; i++) {
            StarSprite s = new StarSprite();
            s.randomizePosition(positions[i][0], positions[i][1], style);
            sprites.addElement(s);
        }
    }

    // Picks a random delay for the next beat and re-places one random sprite.
    private void respawnOne(Vector sprites, int count, int[][] positions, int style) {
        // nextInt() can be negative, so the remainder ranges from -4 to 4 and the delay from -1200
        // to 1200 ms; for example -7 % 5 = -2 gives -600, which the next check passes immediately.
        beatDelay = (StarSprite.random.nextInt() % 5) * 300;
        phaseStart = System.currentTimeMillis();
        // Taking the absolute value after the remainder keeps the index within 0 to count - 1.
        int i = Math.abs(StarSprite.random.nextInt() % count);
        StarSprite s = (StarSprite) sprites.elementAt(i);
        s.randomizePosition(positions[i][0], positions[i][1], style);
        sprites.setElementAt(s, i);
    }

    /**
     * Re-places every sprite from its current row and restarts the phase timer; subState 2 relies
     * on this to pick up the shifted falling positions.
     */
    private void resetSprites(Vector sprites, int count, int[][] positions, int style) {
        phaseStart = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            StarSprite s = (StarSprite) sprites.elementAt(i);
            s.randomizePosition(positions[i][0], positions[i][1], style);
            sprites.setElementAt(s, i);
        }
    }

    /**
     * Polls and advances the state machine, repaints, then sleeps; the loop ends only through
     * stopped, and the cleanup and handover follow it.
     */
    public final void run() {
        phaseStart = System.currentTimeMillis();
        do {
            if (stopped) {
                break;
            }
            switch (state) {
                case 0:
                    // The logo stays up for at least 500 ms before the sound prompt appears.
                    if (System.currentTimeMillis() - phaseStart >= 500) {
                        state = 1;
                    }
                    break;

                case 1:
                    if (startRequested) {
                        // The old banner is dropped before the next one loads, and the timer
                        // restarts only after loading so the delay counts display time.
                        banner = null;
                        state = 2;
                        if (iceVersion) {
                            banner = GameUtil.loadImage("icelogo");
                            phaseDelay = 2000;
                        } else {
                            banner = GameUtil.loadImage("donghua");
                            phaseDelay = 500;
                        }
                        System.gc();
                        phaseStart = System.currentTimeMillis();
                    }
                    break;

                case 2:
                    if (System.currentTimeMillis() - phaseStart >= phaseDelay) {
                        if (DanceCanvas.soundIndex > 0) {
                            soundPlayer.start();
                        }
                        // The ice variant jumps straight to state 4 and clears the images that
                        // state 3 would have needed.
                        if (iceVersion) {
                            state = 4;
                            banner = null;
                            spriteImage = null;
                            iceSparImage = null;
                            sparkImage = null;
                            System.gc();
                            frameCount = 0;
                            frameDelay = 100;
                            phaseStart = System.currentTimeMillis();
                        } else {
                            System.gc();
                            iceSparImage = GameUtil.loadImage("icespar");
                            sparkImage = GameUtil.loadImage("sp");
                            spriteImage = GameUtil.loadImage("yidong");
                            particles[0] = new BounceMotion();
                            // Only once its images are there, since paint draws state 3 with them.
                            state = 3;
                        }
                        frameCount = 0;
                        phaseStart = System.currentTimeMillis();
                    }
                    break;

                case 3:
                    // Each next particle starts once the previous one's velocity exceeds its
                    // gravity, staggering the three drops; slot 0 was created on leaving state 2.
                    if (particles[0] != null && particles[0].velocity > particles[0].gravity && particles[1] == null) {
                        particles[1] = new BounceMotion();
                    }
                    if (particles[1] != null && particles[2] == null && particles[1].velocity > particles[1].gravity) {
                        particles[2] = new BounceMotion();
                    }
                    // The bounce lasts 4000 ms from entering state 3, then its images are freed
                    // before the dance intro.
                    if (System.currentTimeMillis() - phaseStart >= 4000) {
                        state = 4;
                        banner = null;
                        spriteImage = null;
                        iceSparImage = null;
                        sparkImage = null;
                        System.gc();
                        frameCount = 0;
                        frameDelay = 100;
                        phaseStart = System.currentTimeMillis();
                    }
                    break;

                case 4:
                    switch (subState) {
                        // Places the primary sprites once, then moves on to the beat-driven
                        // respawns of subState 4.
                        case 0:
                            spawnSprites(danceSprites, primaryCount, primaryPositions, primaryStyle);
                            subState = 4;
                            frameCount = 0;
                            break;

                        case 4:
                            // After five respawns (frameCount 1 through 5), all primary sprites
                            // are re-placed before the secondary set is added.
                            if (frameCount > 4) {
                                resetSprites(danceSprites, primaryCount, primaryPositions, primaryStyle);
                                frameCount = 0;
                                subState = 5;
                            } else if (System.currentTimeMillis() - phaseStart > beatDelay) {
                                frameCount++;
                                respawnOne(danceSprites, primaryCount, primaryPositions, primaryStyle);
                            }
                            break;

                        case 5:
                            spawnSprites(danceSprites, secondaryCount, secondaryPositions, secondaryStyle);
                            subState = 3;
                            break;

                        // Lasts a single pass before subState 1, with at most one respawn if the
                        // beat has elapsed.
                        case 3:
                            subState = 1;
                            if (System.currentTimeMillis() - phaseStart > beatDelay) {
                                respawnOne(danceSprites, secondaryCount, secondaryPositions, secondaryStyle);
                            }
                            break;

                        case 1:
                            spawnSprites(fallingSprites, fallingCount, fallingPositions, fallStyle);
                            subState = 2;
                            break;

                        case 2:
                            if (System.currentTimeMillis() - phaseStart > beatDelay) {
                                respawnOne(danceSprites, secondaryCount, secondaryPositions, secondaryStyle);
                            }
                            // The intro ends once the falling sprites have moved off screen.
                            if (fallingPositions[0][0] > 250) {
                                exitReady = true;
                            } else if (System.currentTimeMillis() - phaseStart > 300) {
                                phaseStart = System.currentTimeMillis();
                                for (int i = 0; i < fallingCount; i++) {
                                    fallingPositions[i][0] += fallStep;
                                }
                                resetSprites(fallingSprites, fallingCount, fallingPositions, fallStyle);
                            }
                            break;

                        case 6:
                            fadeAlpha = 255;
                            subState = 7;
                            break;

                        case 7:
                            if (System.currentTimeMillis() - phaseStart > beatDelay) {
                                respawnOne(danceSprites, secondaryCount, secondaryPositions, secondaryStyle);
                            }
                            // subState 6 is only reachable after exitReady, so stopped is set on
                            // the first pass here and the loop exits at the top of the next pass.
                            if (exitReady) {
                                stopped = true;
                                fadeAlpha -= 20;
                            }
                            break;
                    }
                    break;
            }
            // serviceRepaints makes the paint finish before the sleep, so each pass draws exactly
            // once with the state it just set.
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(frameDelay);
            } catch (Exception _ex) {
            }
        } while (true);
        // Drops every image and sprite reference, including the shared StarSprite.logo, before
        // handing over; an exception anywhere here is swallowed and skips the remaining steps,
        // including the handover.
        try {
            for (int i = 0; i < logoImages.length; i++) {
                logoImages[i] = null;
            }
            logoImages = null;
            if (danceSprites.size() > 0) {
                danceSprites.removeAllElements();
            }
            danceSprites = null;
            if (fallingSprites.size() > 0) {
                fallingSprites.removeAllElements();
            }
            fallingSprites = null;
            StarSprite.logo = null;
            for (int i = 0; i < particles.length; i++) {
                particles[i] = null;
            }
            particles = null;
            System.gc();
            // Starts the midlet's own Runnable on a fresh thread, sets the first-run flag, then
            // resumes the game.
            new Thread(midlet).start();
            Dance.bFirstRun = true;
            midlet.resumeGame();
        } catch (Exception _ex) {
        }
    }
}
