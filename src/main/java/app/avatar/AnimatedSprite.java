/*
 * Animates one sprite made of image parts. loadFrames fills the Sprite's flat rect list (offsets,
 * four shorts per rect), its per-frame box list (frameBounds) and its per-frame part list
 * (frameTable) from one of three sources: stored records, downloaded tables, or the Sprite's
 * built-in tables. Each draw call renders the current frame from those arrays, then advances a
 * tick counter that steps through the active sequence. setSequence picks the sequence and its
 * speed, and reset restarts the count. draw and drawFlipped read frameIndex, offsets and
 * frameTable, so those must hold matching data before drawing.
 */
package app.avatar;

import app.clothing.DownloadScreen;
import app.ui.Painter;
import dance.DanceCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import midlet.Dance;

public final class AnimatedSprite {

    /**
     * Holds the image and every table this class reads. loadFrames replaces its offsets,
     * frameBounds and frameTable arrays.
     */
    private Sprite frames;
    /**
     * Row of frames.frameTable drawn next. It starts at 0 and changes only when a tick step calls
     * getTile.
     */
    private int frameIndex;

    /**
     * Only element 0 is read. When true, frames are mirrored horizontally about the draw x.
     */
    private boolean[] flags;
    /**
     * Number of draw calls that each sequence step lasts. setSequence sets it to 2 for sequence 0
     * and to 3 for any other.
     */
    private byte ticksPerFrame = 2;
    /**
     * Row of frames.partIds being played.
     */
    private int sequence;
    /**
     * Position within partIds[sequence]. It wraps to 0 after the row's last entry.
     */
    private int frameStep;
    private byte tickCount;

    /**
     * Starts on sequence 0 with no mirroring, so the first frame drawn is frameTable row 0.
     */
    public AnimatedSprite(Image image) {
        frames = new Sprite(image);
        flags = new boolean[4];
        sequence = 0;
        frameStep = 0;
        tickCount = 0;
    }

    /**
     * frameIndex is left alone, so the frame last chosen stays on screen until the next step.
     */
    public final void reset() {
        this.frameStep = 0;
        this.tickCount = 0;
    }

    /**
     * The speed is set before both early returns. A repeated or out-of-range seq still changes
     * ticksPerFrame, but it keeps the current step.
     */
    public final void setSequence(int seq) {
        if (seq == 0) {
            ticksPerFrame = 2;
        } else {
            ticksPerFrame = 3;
        }
        if (seq >= this.frames.partIds.length) {
            return;
        }
        // Re-selecting the active sequence does not restart it, so calling this every update is
        // harmless.
        if (sequence == seq) {
            return;
        }
        sequence = seq;
        frameStep = 0;
        tickCount = 0;
    }

    /**
     * Builds fresh arrays on every call, so nothing from an earlier load survives. Any path that
     * copies nothing leaves them all zero.
     */
    public final void loadFrames(byte type, int id, boolean useRightSideTasks, int gender) {
        boolean useBuiltInTables = true;

        // Four shorts per rect, so rect i occupies offsets[4i] to offsets[4i+3]. Each frameTable
        // row has exactly four shorts, so after a load each frame draws a single part.
        frames.offsets = new short[frames.rects.length << 2];
        frames.frameBounds = new byte[frames.anchors.length << 2];
        frames.frameTable = new short[frames.anchors.length][4];

        // 27 * 4 = 108. Only its length is used, as the size a stored frame table must have.
        final short[] temp = new short[27 * 4]; // Mảng mẫu để so kích thước frameTable đã lưu

        // The flag picks which download list to search. A null list leaves tasks null, and the
        // download branch is then skipped.
        int[][] tasks = null;
        if (useRightSideTasks) {
            if (DownloadScreen.rightSideTasks != null) {
                tasks = DownloadScreen.rightSideTasks;
            }
        } else if (DownloadScreen.downloadTasks != null) {
            tasks = DownloadScreen.downloadTasks;
        }

        // Stored records are used only when the header saved for this type matches id.
        // Otherwise the download tables are searched, and the built-in tables are used last.
        if (id == DanceCanvas.loadRecordHeader(type)) { // Đọc dữ liệu từ RMS
            //Phần offsets
            if (DanceCanvas.loadShorts(type, id, true).length == frames.offsets.length) {
                // Stored offsets are kept only when their count equals rects.length * 4. Otherwise
                // the zero-filled array from above remains.
                frames.offsets = DanceCanvas.loadShorts(type, id, true);
            } else {
                useBuiltInTables = true;
                // Discards the stored records for this type so they are not read again.
                DanceCanvas.resetRecords(type);
            }
            //Phần frameBounds
            for (int i = 0; i < frames.anchors.length << 2; i++) {
                frames.frameBounds[i] = 0;
            }
            //Phần frameTable
            if (DanceCanvas.loadShorts(type, id, false).length == temp.length) {
                // Reads four shorts per frame in order, so frame i takes a[4i] to a[4i+3]. Only
                // this frame-table check decides whether the built-in tables are skipped.
                short[] a = DanceCanvas.loadShorts(type, id, false);
                for (int i = 0, k = 0; i < frames.anchors.length; i++) {
                    for (int j = 0; j < 4; j++) {
                        frames.frameTable[i][j] = a[k];
                        k++;
                    }
                }
                useBuiltInTables = false;
            } else {
                useBuiltInTables = true;
                DanceCanvas.resetRecords(type);
            }
            System.out.println("Đọc phần từ các dữ liệu RMS - type = " + type + " ID =" + id);
        } else if (tasks != null && id != -1) {
            for (int i = 0; i < tasks.length; i++) {
                // A row matches when column 1 equals id, column 2 is 0 and the tables are there. The row's
                // position i selects the dataE and dataF entries.
                if (id == tasks[i][1] && tasks[i][2] == 0 && Sprite.dataE != null) {
                    if (i < Sprite.dataE.length) {
                        // 52 shorts fill 13 rects of four values each.
                        for (int j = 0; j < 52; j++) {
                            frames.offsets[j] = Sprite.dataE[i][j];
                        }
                    }
                    for (int j = 0; j < frames.partTwoAnchors[Dance.gender].length << 2; j++) {
                        frames.frameBounds[j] = 0;
                    }
                    // Frame i of the new table takes the four shorts of dataF[i][a] for the
                    // matching task row i.
                    for (int a = 0; a < frames.partTwoAnchors[Dance.gender].length; a++) {
                        for (int b = 0; b < 4; b++) {
                            frames.frameTable[a][b] = Sprite.dataF[i][a][b];
                        }
                    }
                    // dò tiếp từ chỉ số 11
                    i = 10;
                    useBuiltInTables = false;
                    System.out.println("Đọc dữ liệu từ chip nhớ - type = " + type + " ID =" + id);
                }
            }
        }

        // Reached only when neither stored nor downloaded data set the frame table. Type 0 uses
        // the shared rects/anchors and ignores gender. Types 1–4 read that gender's table pair
        // for that type. Any other type leaves the new arrays all zero.
        if (useBuiltInTables) { // Đọc dữ liệu từ địa phương
            // Types 1–4 index their tables by gender first. Each copy loop runs over rects.length
            // and anchors-table lengths, so those tables need at least that many rows.
            switch (type) {
                case 0:
                    // Flattens rects row by row. For example, rects[2] lands in offsets[8] to
                    // offsets[11].
                    for (int i = 0, k = 0; i < frames.rects.length; i++) {
                        for (int j = 0; j < 4; j++) {
                            frames.offsets[k] = frames.rects[i][j];
                            k++;
                        }
                    }
                    // frameBounds is cleared on every path, so the green outline in draw has zero
                    // size at (x, y).
                    for (int i = 0; i < frames.anchors.length << 2; i++) {
                        frames.frameBounds[i] = 0;
                    }
                    for (int i = 0; i < frames.anchors.length; i++) {
                        for (int j = 0; j < 4; j++) {
                            frames.frameTable[i][j] = frames.anchors[i][j];
                        }
                    }
                    break;
                case 1:
                    // Same flattening as type 0, but from this gender's first part table.
                    for (int i = 0, k = 0; i < frames.rects.length; i++) {
                        for (int j = 0; j < 4; j++) {
                            frames.offsets[k] = frames.partOneRects[gender][i][j];
                            k++;
                        }
                    }
                    for (int i = 0; i < frames.partOneAnchors[gender].length << 2; i++) {
                        frames.frameBounds[i] = 0;
                    }
                    for (int i = 0; i < frames.partOneAnchors[gender].length; i++) {
                        for (int j = 0; j < 4; j++) {
                            frames.frameTable[i][j] = frames.partOneAnchors[gender][i][j];
                        }
                    }
                    break;
                case 2:
                    for (int i = 0, k = 0; i < frames.rects.length; i++) {
                        for (int j = 0; j < 4; j++) {
                            frames.offsets[k] = frames.partTwoRects[gender][i][j];
                            k++;
                        }
                    }
                    for (int i = 0; i < frames.partTwoAnchors[gender].length << 2; i++) {
                        frames.frameBounds[i] = 0;
                    }
                    for (int i = 0; i < frames.partTwoAnchors[gender].length; i++) {
                        for (int j = 0; j < 4; j++) {
                            frames.frameTable[i][j] = frames.partTwoAnchors[gender][i][j];
                        }
                    }
                    break;
                case 3:
                    for (int i = 0, k = 0; i < frames.rects.length; i++) {
                        for (int j = 0; j < 4; j++) {
                            frames.offsets[k] = frames.partThreeRects[gender][i][j];
                            k++;
                        }
                    }
                    for (int i = 0; i < frames.partThreeAnchors[gender].length << 2; i++) {
                        frames.frameBounds[i] = 0;
                    }
                    for (int i = 0; i < frames.partThreeAnchors[gender].length; i++) {
                        for (int j = 0; j < 4; j++) {
                            frames.frameTable[i][j] = frames.partThreeAnchors[gender][i][j];
                        }
                    }
                    break;
                case 4:
                    for (int i = 0, k = 0; i < frames.rects.length; i++) {
                        for (int j = 0; j < 4; j++) {
                            frames.offsets[k] = frames.partFourRects[gender][i][j];
                            k++;
                        }
                    }
                    for (int i = 0; i < frames.partFourAnchors[gender].length << 2; i++) {
                        frames.frameBounds[i] = 0;
                    }
                    for (int i = 0; i < frames.partFourAnchors[gender].length; i++) {
                        for (int j = 0; j < 4; j++) {
                            frames.frameTable[i][j] = frames.partFourAnchors[gender][i][j];
                        }
                    }
                    break;
            }
            System.out.println("Từ địa phương để đọc dữ liệu lát - type = " + type + " ID =" + id);
        }
    }

    public final void draw(Graphics g, int x, int y) {
        try {
            boolean mirrored = flags[0];
            if (frames.image != null) {
                // each part: rect index, flip bits, offset x, offset y
                short[] parts = frames.frameTable[frameIndex];
                // The clip is saved so it can be put back after the parts are drawn. This keeps
                // any clip set while drawing a part from lasting beyond this call.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                for (int p = 0; p < parts.length; p += 4) {
                    // Only the low byte of the first short is used, times four, to find the rect.
                    // For example, 3 reads offsets[12] to offsets[15].
                    int rect = (parts[p] & 0xff) << 2;
                    int partFlags = parts[p + 1] & 0xff;
                    short srcX = frames.offsets[rect];
                    short srcY = frames.offsets[rect + 1];
                    short w = frames.offsets[rect + 2];
                    short h = frames.offsets[rect + 3];
                    // Mirroring inverts the part's own horizontal flip bit. Bit 1 gives a vertical
                    // flip and is not affected by mirroring.
                    boolean flipX = mirrored ^ ((partFlags & 1) != 0);
                    boolean flipY = (partFlags & 2) != 0;
                    int px;
                    // Example with x = 100, offset 10, w = 20. Unmirrored, px = 110 and the part
                    // spans 110..130. Mirrored, px = 90, and subtracting w below gives 70..90, its
                    // reflection about 100.
                    if (mirrored) {
                        px = x - parts[p + 2];
                    } else {
                        px = x + parts[p + 2];
                    }
                    int py = y + parts[p + 3];
                    px = px - (flipX ? w : (short) 0);
                    py = py - (flipY ? h : (short) 0);
                    int transform = Sprite.combineFlags(flipX, flipY);
                    // Parts that end above or left of the origin are skipped. Parts off the right
                    // or bottom edge are still passed on.
                    if (py + h >= 0 && px + w >= 0) {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (px, py) is the part's
                        // top-left corner.
                        Painter.drawClippedImage(g, frames.image, srcX, srcY, w, h, px, py, 20, transform);
                    }
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            g.setColor(0x00ff00);
            if (flags[0]) {
                // When mirrored, the box's left edge is x minus the right bound, and its width is
                // unchanged.
                g.drawRect(x - frames.frameBounds[(frameIndex << 2) + 2], y + frames.frameBounds[(frameIndex << 2) + 1], frames.frameBounds[(frameIndex << 2) + 2] - frames.frameBounds[frameIndex << 2], frames.frameBounds[(frameIndex << 2) + 3] - frames.frameBounds[(frameIndex << 2) + 1]);
            } else {
                g.drawRect(x + frames.frameBounds[frameIndex << 2], y + frames.frameBounds[(frameIndex << 2) + 1], frames.frameBounds[(frameIndex << 2) + 2] - frames.frameBounds[frameIndex << 2], frames.frameBounds[(frameIndex << 2) + 3] - frames.frameBounds[(frameIndex << 2) + 1]);
            }

            // Counting happens after drawing, so a new frame first appears on the following call.
            // An exception above ends the call before this count.
            tickCount++;

            if (tickCount < ticksPerFrame) {
                return;
            }

            frameStep++;

            // Example with ticksPerFrame 2 and a three-entry sequence: calls 2, 4 and 6 move the
            // step to 1, 2 and back to 0.
            if (frameStep > frames.partIds[sequence].length - 1) {
                frameStep = 0;
            }

            // The step is mapped through getTile to a frameTable row, so a sequence may reuse or
            // reorder rows.
            frameIndex = frames.getTile(sequence, frameStep);
            tickCount = 0;

        } catch (final Exception e) {
            // Errors are printed and swallowed, so a bad table index drops only the rest of that
            // call.
            e.printStackTrace();
        }
    }

    /**
     * Works like draw, but with the x and y roles exchanged for a rotated image. It also uses the
     * same tick stepping, so calling both draw and drawFlipped in one update advances the
     * animation twice.
     */
    final void drawFlipped(Graphics g, int x, int y) {
        try {
            boolean mirrored = flags[0];
            if (frames.image != null) {
                // each part: rect index, flip bits, offset x, offset y
                short[] parts = frames.frameTable[frameIndex];
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                for (int p = 0; p < parts.length; p += 4) {
                    int rect = (parts[p] & 0xff) << 2;
                    int partFlags = parts[p + 1] & 0xff;
                    short srcX = frames.offsets[rect];
                    short srcY = frames.offsets[rect + 1];
                    short w = frames.offsets[rect + 2];
                    short h = frames.offsets[rect + 3];
                    boolean flipX = mirrored ^ ((partFlags & 1) != 0);
                    boolean flipY = (partFlags & 2) != 0;
                    int px;
                    if (mirrored) {
                        // The part's x offset plus its width is measured from y, and its y offset
                        // from x. The skip test below uses these pre-swap values.
                        px = y - (parts[p + 2] + w);
                    } else {
                        px = y + (parts[p + 2] + w);
                    }
                    int py = x + parts[p + 3];
                    px = px - (flipX ? w : (short) 0);
                    py = py - (flipY ? h : (short) 0);
                    int transform = Sprite.combineFlags(flipX, flipY);
                    if (py + h >= 0 && px + w >= 0) {
                        // swap axes for the rotated drawing
                        int destY = y - px + y;
                        int destX = py + x;
                        // A combineFlags result of 1 selects transform 7. Every other result,
                        // including no flip, uses 6.
                        if (transform == 1) {
                            Painter.drawClippedImage(g, frames.image, srcX, srcY, w, h, destX, destY, 20, 7);
                        } else {
                            Painter.drawClippedImage(g, frames.image, srcX, srcY, w, h, destX, destY, 20, 6);
                        }
                    }
                }
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            g.setColor(0x00ff00);
            // The outline uses the unswapped coordinates, exactly as draw does.
            if (flags[0]) {
                g.drawRect(x - frames.frameBounds[(frameIndex << 2) + 2], y + frames.frameBounds[(frameIndex << 2) + 1], frames.frameBounds[(frameIndex << 2) + 2] - frames.frameBounds[frameIndex << 2], frames.frameBounds[(frameIndex << 2) + 3] - frames.frameBounds[(frameIndex << 2) + 1]);
            } else {
                g.drawRect(x + frames.frameBounds[frameIndex << 2], y + frames.frameBounds[(frameIndex << 2) + 1], frames.frameBounds[(frameIndex << 2) + 2] - frames.frameBounds[frameIndex << 2], frames.frameBounds[(frameIndex << 2) + 3] - frames.frameBounds[(frameIndex << 2) + 1]);
            }

            tickCount++;

            if (tickCount < ticksPerFrame) {
                return;
            }

            frameStep++;

            // Wraps exactly as in draw, using the same shared frameStep and tickCount.
            if (frameStep > frames.partIds[sequence].length - 1) {
                frameStep = 0;
            }

            frameIndex = frames.getTile(sequence, frameStep);
            tickCount = 0;

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
