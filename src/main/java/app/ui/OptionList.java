/*
 * A centered dialog box laid out in 26-pixel rows: an optional title row, wrapped text lines, an
 * optional progress bar row for modes 2 and 3, then item rows. Each setter recomputes height as
 * rows times 26 plus 24 and recenters y in 208 pixels. When the rows would exceed eight, it calls
 * relayout, which splits the space between text and items. paint draws the box and also advances
 * the countdown, the progress percentage and the text and title scrolling, so time only moves
 * while it is being painted. Choices and timeouts go out as BUTTON_PRESSED events on the shared
 * queue, and clear returns the list to its defaults for reuse.
 */
package app.ui;

import app.res.GameUtil;
import app.res.SpriteSheet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionList extends BoundedWidget {
    // ===== TITLE AREA =====
    private String title;            // 选项列表标题
    /**
     * setTitle stores 1 when the title fits and 17 when it is wider than the row; paint treats any
     * value above 1 as a scrolling title.
     */
    private int titleLines;          // 标题显示方式(0-无标题, 1-居中显示, >1-过宽时滚动显示)
    // ===== TEXT LINE AREA =====
    private String[][] lines;        // 文本行内容. 文本行数组, 可存放多页文本
    /**
     * setText creates a single page, so this index stays 0 in the code here.
     */
    private int pageIndex;           // 当前页号下标
    private boolean paged;           // 是否需要多页显示
    private boolean dirty;
    private int visibleLines;        // 当前页显示的行数
	/**
	 * Half the space left over after the text width is rounded down to whole CJK glyphs, so
	 * wrapped lines sit centered.
	 */
	private int textIndent;          // 文本左缩进
	
	/**
	 * Zero or negative pixel shift applied to every text line; paint lowers it by one per frame
	 * for paged text and wraps it back below the box.
	 */
	private int scrollY;             // 文本滚动偏移
	
    /**
     * Upper bound on visible text rows; relayout and setSingleLine lower it, and clear restores 5.
     */
    private int maxLines = 5;        // 一页多少行
    // ===== ITEM AREA =====
    private MenuItem[] items;        // 选项数组
    private int selected = 0;        // 光标所指向的当前菜单页面的选项下标号(从上到下,从左到右)
    private byte itemCount;          // 选项总的数量
    /**
     * Rows given to items; relayout can reduce it, and once itemCount exceeds it the list scrolls
     * via topItem.
     */
    private int visibleItems = 9;    // 一屏幕可显示的菜单选项数量
    private int topItem = 0;         // 当前显示的第一个菜单选项的下标号
    private boolean overflow;        // 菜单选项是否大于一屏幕所能显示个数
    /**
     * Set by startMode and never cleared here; it is public for outside code to read.
     */
    public boolean changed;          // 菜单选项是否有所变更
    // ===== PROGRESS BAR AREA =====
    private int mode;                // 菜单列表显示模式 0-普通菜单, 1-倒计时菜单, 2-过场动画进度条, 3 - 水平进度条
    /**
     * Percentage from 0 to 100, computed by paint in mode 2 and reset to 0 by startMode.
     */
    private int progress;            // 进度条长度
    private int exitCode;            // 事件命令代号
    // ===== TIMER AREA =====
    private long tickStart;          // 计时起点(毫秒)
    private int countdown;           // 倒计时计数器
    private int totalTime;           // 时间间隔总长度
    /**
     * Counts paint calls and is never reset by clear. The title scroll uses it, and text scrolling
     * starts once it passes 40.
     */
    private int scrollTick;			//动画计数器
    
    private Image background;
    private static SpriteSheet frameSheet;
    // ===== CONSTRUCTOR =====
    public OptionList(int width) {
        // Widths below 114 are raised to 114.
        if (width < 114) width = 114;
        this.width = width;
        // With width 114 and 12-pixel CJK glyphs, (114 - 24) / 12 = 7 glyphs, giving 84 pixels of
        // text and an indent of 15.
        int rowWidth = ((this.width-24) / cjkWidth) * cjkWidth;//标题区消息映像区内文本宽度
        textIndent = (this.width - rowWidth) >> 1;
        items = new MenuItem[9];
        if (frameSheet == null) {
            // Loaded once and shared: frames 0 to 2 are 3 by 9 cells from y 8, and frames 3 to 5
            // are 3 by 8 cells from y 0. paint uses them as the bar's left cap, middle and right
            // cap, then the fill's start, segment and end.
            frameSheet = new SpriteSheet(GameUtil.loadImage("g"), 6);
            for (int i = 0; i < 3; i++) frameSheet.addFrame(i * 3, 8, 3, 9);
            for (int i = 0; i < 3; i++) frameSheet.addFrame(i * 3, 0, 3, 8);
        }
        // Centers the box horizontally in 176 pixels; width 114 gives x 31.
        x = ((240 - 64) - this.width) >> 1;
    }

    // ===== PUBLIC API =====
    // 设置居中显示的标题文本
    public final void setTitle(String text) {
        title = text;
        titleLines = 1;
        // The title scrolls when it is wider than the 28-pixel inset row.
        if (smallFont.stringWidth(text) > width - 24 - 4) titleLines = 17;
        if ((titleLines > 0 && (overflow ? visibleItems : itemCount) > ((8) - (titleLines > 0 ? 1 : 0) - visibleLines - ((mode == 2 || mode == 3) ? 1 : 0)))) {
            relayout();
        }
        // Example: a title, two text lines, three items and mode 0 give (3 + 1 + 2) * 26 + 24 =
        // 180, so y = (208 - 180) / 2 = 14.
        height = ((overflow ? visibleItems : itemCount) + (titleLines > 0 ? 1 : 0) + visibleLines + ((mode == 2 || mode == 3) ? 1 : 0)) * 26 + 12 * 2;
		y=((208-height)>>1);
    }
    
    /**
     * The argument is ignored; setting maxLines to 1 only affects text set later.
     */
    public final void setSingleLine(int values){
    	maxLines=1;
    }

    // 设置告示文本内容
    public final void setText(String text) {
        if (text == null) { return; }//说明没有消息区文本显示
        lines = new String[1][];
        // Wraps at the inner width into one page; the line count then decides between showing
        // every line and paging with maxLines rows.
        lines[0] = TextWrap.wrapText(text, width - 24);
        if (lines == null) return;
        if (lines[0].length <= maxLines) { visibleLines = lines[0].length; paged = false; }
        else { visibleLines = maxLines; paged = true; scrollTick=0; }//分页显示告示信息 
        dirty = false;
        pageIndex = 0;//当分页显示时,初始显示下标置零
        scrollY = 0;
        if (visibleLines > 0 && (overflow ? visibleItems : itemCount) > (8-(titleLines > 0 ? 1 : 0) - visibleLines - ((mode == 2 || mode == 3) ? 1 : 0))) {
            relayout();
        }
        height = ((overflow ? visibleItems : itemCount) + (titleLines > 0 ? 1 : 0) + visibleLines + ((mode == 2 || mode == 3) ? 1 : 0)) * 26 + 12 * 2;
		y=((208-height)>>1);
    }

    // 设置选项栏的背景图片(可以为空)
    public final void setBackground(Image image) { background = image; }

    // 在选项栏添加一个菜单项
    public final void addItem(int id, String text) {
        // Items beyond nine are dropped, but the height is still recomputed. overflow turns on
        // once the count passes the visible rows.
        if (itemCount < 9) { items[itemCount] = new MenuItem(id, text, true);itemCount++; }
        if (itemCount > 0) {
            if (itemCount > visibleItems) overflow = true;
            if ((overflow ? visibleItems : itemCount) > (8-(titleLines > 0 ? 1 : 0) - visibleLines - ((mode == 2 || mode == 3) ? 1 : 0))) {
                relayout();
            }
        }
        height = ((overflow ? visibleItems : itemCount) + (titleLines > 0 ? 1 : 0) + visibleLines + ((mode == 2 || mode == 3) ? 1 : 0)) * 26 + 12 * 2;
		y=((208-height)>>1);
    }

    // 在选项栏添加一个带整数附加值的菜单项
    public final void addItem(int id, String labelText, int lineStart) {
        // Same as the two-argument form, but the integer is stored in the item's lineStart.
        if (itemCount < 9) { items[itemCount] = new MenuItem(id, labelText, true);items[itemCount].lineStart = lineStart;itemCount++; }
        if (itemCount > 0) {
            if (itemCount > visibleItems) overflow = true;
            if ((overflow ? visibleItems : itemCount) > (8-(titleLines > 0 ? 1 : 0) - visibleLines - ((mode == 2 || mode == 3) ? 1 : 0))) {
                relayout();
            }
        }
        height = ((overflow ? visibleItems : itemCount) + (titleLines > 0 ? 1 : 0) + visibleLines + ((mode == 2 || mode == 3) ? 1 : 0)) * 26 + 12 * 2;
		y=((208-height)>>1);
    }

    // 在选项栏添加一个带消息文本的菜单项
    public final void addItem(int id, String labelText, String message) {
        // Same as the two-argument form, but message is stored in the item's label.
        if (itemCount < 9) { items[itemCount] = new MenuItem(id, labelText, true);items[itemCount].label = message;itemCount++; }
        if (itemCount > 0) {
            if (itemCount > visibleItems) overflow = true;
            if ((overflow ? visibleItems : itemCount) > (8-(titleLines > 0 ? 1 : 0) - visibleLines - ((mode == 2 || mode == 3) ? 1 : 0))) {
                relayout();
            }
        }
        height = ((overflow ? visibleItems : itemCount) + (titleLines > 0 ? 1 : 0) + visibleLines + ((mode == 2 || mode == 3) ? 1 : 0)) * 26 + 12 * 2;
		y=((208-height)>>1);
    }

    // 使一个菜单项失效(选项颜色由黑色变为灰色)
    public final void disableItem(int index) {
        // A disabled item is drawn gray, is skipped by the cursor, and is not confirmed by key 6
        // or 17.
        if (index >= 0 && index < itemCount) items[index].enabled = false;
    }

    /**
     * The argument is ignored: the cursor moves to the second item when there are at least two.
     */
    public final void selectSecondItem(int index) {
        if (1 < itemCount) selected = 1;
    }
	
    // 释放占用的内存
    public final void clear() {
        // Background, width, position, softkey settings, scrollTick and changed are left as they
        // were; the items array itself is kept for reuse.
        title = null;
        titleLines = 0;
        if (lines != null) {
            for (int i = lines.length - 1; i >= 0; i--) {
                if (lines[i] != null) {
                    for (int j = lines[i].length - 1; j >= 0; j--) {
                        lines[i][j] = null;
                    }
                    lines[i] = null;
                }
            }
        }
        maxLines = 5;
        lines = null;
        paged = false;
        dirty = false;
        pageIndex = 0;
        scrollY=0;
        visibleLines = 0;
        if (items != null) {
            for (int i = 0; i < itemCount; i++) items[i] = null;
        }
        itemCount = 0;
        selected = 0;
        visibleItems = 9;
        topItem = 0;
        overflow = false;
        mode = 0;
        progress = 0;
        exitCode = 0;
        tickStart = 0;
        countdown = 0;
        totalTime = 0;
        System.gc();
    }

    // 设置提示框的显示时间长度(单位: 秒)
    public final void startMode(int mode, int seconds, int exitEventCode) {
        // Modes 2 and 3 add a progress bar row.
        this.mode = mode;
        changed = true;
		if (mode == 2 || mode == 3) {
			// Widths under 110 are raised to 120 and x is recentered, so the bar drawn about 110
			// pixels wide fits the box.
			if(width < 99+11){ width = 120; x = ((240 - 64) - this.width) >> 1; }
			if ((overflow ? visibleItems : itemCount) > ((8) - (titleLines > 0 ? 1 : 0) - visibleLines - ((mode == 2 || mode == 3) ? 1 : 0))) {
				relayout();
			}
			height = ((overflow ? visibleItems : itemCount) + (titleLines > 0 ? 1 : 0) + visibleLines + ((mode == 2 || mode == 3) ? 1 : 0)) * 26 + 12 * 2;
			y=((208-height)>>1);
		}
        tickStart = 0;
        countdown = seconds;
        totalTime = seconds;
        progress = 0;
        // A negative code keeps the previous exitCode.
        if (exitEventCode >= 0) exitCode = exitEventCode;
    }

    // 事件处理
    public final boolean handleEvent(InputEvent event) {
        // 按下按键
        if (event.type == InputEvent.KEY_DOWN) {
            // In countdown mode any key ends the dialog at once with exitCode.
            if (mode ==1) {postEvent(InputEvent.BUTTON_PRESSED, exitCode); return true; }
            switch (event.code) {
                case 3:
                case 13: // 光标上移
                    if (itemCount > 0) {
                        if (selected == -1) selected = 0;
                        else {
                            // Disabled items are skipped, wrapping from the first item to the
                            // last; with none enabled the cursor comes back to where it was.
                            int start = selected;
                            // Moving up from the top item wraps to the last one and scrolls
                            // topItem so it sits on the bottom row: with 9 items and 5 rows, 0
                            // becomes 8 and topItem becomes 8 - 5 + 1 = 4. Disabled items are
                            // skipped, and if none is enabled the cursor returns to where it
                            // started.
                            do {
                                selected--;
                                if (selected < 0) selected = itemCount - 1;
                                if (selected < topItem) topItem--;
                                else if (selected >= topItem + visibleItems) topItem = selected - visibleItems + 1;
                            } while (!items[selected].enabled && selected != start);
                        }
                    }
                    break;
                case 9:
                case 14: // 光标下移
                    if (itemCount > 0) {
                        if (selected == -1) selected = 0;
                        else {
                            int start = selected;
                            // Passing the bottom row advances topItem by one; wrapping from the
                            // last item to 0 resets topItem to 0.
                            do {
                                selected++;
                                if (selected >= itemCount) selected = 0;
                                if (selected >= topItem + visibleItems) topItem++;
                                else if (selected < topItem) topItem = selected;
                            } while (!items[selected].enabled && selected != start);
                        }
                    }
                    break;
                case 6:
                case 17: // 确认选择
                    // Only an enabled item in range is posted, with the item itself as data.
                    if (selected < 0 || selected >= itemCount || !items[selected].enabled) break;
                    postEvent(InputEvent.BUTTON_PRESSED, items[selected].id, items[selected]);
                    break;
            }
            return true;
        }
        // 按下软按钮
        if (event.type == InputEvent.SOFT_KEY) {
            // As with keys, mode 1 makes either soft key end the dialog with exitCode.
            if(mode == 1){postEvent(InputEvent.BUTTON_PRESSED, exitCode); return true; }
            // The left soft key posts leftKey when one is set, and otherwise confirms the
            // selection without checking whether it is enabled.
            if (event.code == InputEvent.KEY_LEFT_SOFT) {
                if (leftKey >= 0) postEvent(InputEvent.BUTTON_PRESSED, leftKey);
                else if (selected < 0 || selected >= itemCount) return true;
                else postEvent(InputEvent.BUTTON_PRESSED, items[selected].id, items[selected]);
            }
            else if (event.code == InputEvent.KEY_RIGHT_SOFT) { if (rightKey >= 0) postEvent(InputEvent.BUTTON_PRESSED, rightKey); }
            return true;
        }
        // Returning false tells the caller the event type was not handled here.
        return false;
    }

    public final void paint(Graphics g) {
        // 绘制背景
        int i;
        if (background != null) {
            // Tiles the image over the 176 by 208 screen, with one extra tile to cover the
            // remainder.
            int cols = 176 / background.getWidth() + 1;
            // One extra row and column of tiles cover the part of the screen left after whole
            // tiles.
            int rows = 208 / background.getHeight() + 1;
            for (int c = 0; c < cols; c++)
                for (int r = 0; r < rows; r++)
                    g.drawImage(background, c * background.getWidth(), r * background.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        // 绘制一个菜单框背景
        Painter.drawFramedPanel(g, x, y, width, height, backColor);
        // 绘制标题
        if (titleLines > 1) {
            if (title != null) {
                g.setColor(0xFFFF00);
                int oldx = g.getClipX(), oldy = g.getClipY(), oldw = g.getClipWidth(), oldh = g.getClipHeight();
                g.setClip(x + 12 + 4, y + 12, width - 12 - 12 - 8, 26);
                // The start index rises every 10 frames and wraps over length + 1 values, so a
                // 20-character title loses one leading character every 10 frames and restarts
                // after 210 frames. The clip keeps it inside the title row.
                g.drawString(title.substring((scrollTick / 10) % (title.length() + 1)),
                						  x + 12 + 4, y + 12 + textBaseline, Graphics.LEFT | Graphics.TOP);
                g.setClip(oldx, oldy, oldw, oldh);
            }
        }
        else if (titleLines > 0) { if (title != null) { g.setColor(0xFFFF00); g.drawString(title, x + (width >> 1), y + 12 + textBaseline, Graphics.HCENTER | Graphics.TOP); } }
        // 绘制文本
        if (lines != null && visibleLines > 0) {
            int oldx = g.getClipX(), oldy = g.getClipY(), oldw = g.getClipWidth(), oldh = g.getClipHeight();
            // The clip covers exactly the visible text rows, hiding lines shifted out by scrollY.
            g.setClip(x, y + 12 + (titleLines > 0 ? 26 : 0), width, 26 * visibleLines - 1);
            g.setColor(0xFFFFFF);
            for (i = lines[pageIndex].length-1; i >= 0; i--) if (lines[pageIndex][i] != null) { g.drawString(lines[pageIndex][i], x + textIndent, y + 12 + (i + (titleLines > 0 ? 1 : 0)) * 26 + textBaseline + scrollY, Graphics.LEFT | Graphics.TOP); }
            g.setClip(oldx, oldy, oldw, oldh);
        }
        if (mode == 2 || mode == 3) {	//绘制进度条
        		// Subtraction binds before the shift, so the bar starts (width - 110) / 2 pixels
        		// in, 8 pixels below the last text row.
        		frameSheet.drawFrame(g, 0, x + (width - 99-11 >> 1), y + 12 + ((titleLines > 0 ? 1 : 0) + visibleLines) * 26 + 8);
        		// 35 middle cells of 3 pixels between the caps form the track.
        		for (i = 0; i < 35; i++) {
        			frameSheet.drawFrame(g, 1, x + (width - 99-11 >> 1) + 3 + i * 3, y + 12 + ((titleLines > 0 ? 1 : 0) + visibleLines) * 26 + 8);
        		}
        		frameSheet.drawFrame(g, 2, x + width - (width - 99-11 >> 1) - 3, y + 12 + ((titleLines > 0 ? 1 : 0) + visibleLines) * 26 + 8);
        		if(progress>=0)frameSheet.drawFrame(g, 3, x + (width - 99-11 >> 1) + 1, y + 12 + ((titleLines > 0 ? 1 : 0) + visibleLines) * 26 + 8);
        		if(progress>2 && progress<=100){
	        		// The fill draws len + 1 segments: progress 50 gives len 17, so 18 segments
	        		// from 4 to 55 pixels past the bar start.
	        		int len = (progress + 1) / 3;
	        		for (i = len; i >= 0; i--) {
	        			frameSheet.drawFrame(g, 4, x + (width - 99-11 >> 1) + 4 + i * 3, y + 12 + ((titleLines > 0 ? 1 : 0) + visibleLines) * 26 + 8);
	        		}
        		}
        		// The fill's end piece appears only at 99 or 100 percent.
        		if(progress>98 && progress<=100)frameSheet.drawFrame(g, 5, x + (width + 99+11 >> 1) - 4, y + 12 + ((titleLines > 0 ? 1 : 0) + visibleLines) * 26 + 8);
        }
        // 绘制项
        if (selected >= 0 && selected < itemCount) Painter.drawBackdrop(g, x + 2, y + 12 + ((selected - topItem) + (titleLines > 0 ? 1 : 0) + visibleLines + ((mode == 2 || mode == 3) ? 1 : 0)) * 26, width - 4, 26);
        // Only the visible window is drawn when the list overflows; otherwise every item is drawn.
        for (i = topItem; i < (overflow ? topItem + visibleItems : itemCount); i++) {
            if(items[i].enabled)g.setColor(0x000000);
            else g.setColor(0x888888);
            g.drawString(items[i].message, x + (width >> 1), y + 12 + ((i - topItem) + (titleLines > 0 ? 1 : 0) + visibleLines + ((mode == 2 || mode == 3) ? 1 : 0)) * 26 + textBaseline, Graphics.HCENTER | Graphics.TOP);
        }
        if (overflow && itemCount > 0 && selected < itemCount - 1) {
        	// The mark's gray level grows with the cursor: selected 3 of 9 gives 85, repeated into
        	// all three channels as 0x555555.
        	int color = (selected * 255 / itemCount);
			color = (color << 16) | (color << 8) | color;
            Painter.drawDirectionMark(g, x + (width >> 1), y + 12 + ((overflow ? visibleItems : itemCount) + (titleLines > 0 ? 1 : 0) + visibleLines + ((mode == 2 || mode == 3) ? 1 : 0)) * 26, 0, color);
        }
        // Softkeys are drawn after the box so they stay on top of it.
        drawSoftkeys(g);
        // 倒计时和进度条的管理
        switch (mode) {
            // Because tickStart starts at 0, the first paint counts down at once; with 3 seconds
            // the counter reaches -1 after about three seconds, and exitCode is posted again every
            // later second.
            case 1:
                long now = System.currentTimeMillis();
                if (now - tickStart >= 1000) {
                    tickStart = System.currentTimeMillis();
                    countdown--;
                    if (countdown < 0) {
                        // 倒计时结束事件
                        postEvent(InputEvent.BUTTON_PRESSED, exitCode);
                    }
                }
                break;
            case 2:
                if (tickStart == 0) tickStart = System.currentTimeMillis();
                else {
                    // Elapsed milliseconds over the whole span, scaled to a percentage: total 5,
                    // countdown 3 and 400 ms since the last tick give (2000 + 400) / 5 / 10 = 48.
                    progress = (totalTime - countdown) * 1000 + (int)(System.currentTimeMillis() - tickStart);
                    progress = progress / totalTime;
                    progress = progress / 10;
				
                    if (System.currentTimeMillis() - tickStart >= 1000) {
                        tickStart = System.currentTimeMillis();
                        countdown--;
                        // The event is posted once the counter reaches 0 and again on every later
                        // second; mode 3 has no case here, so its progress stays at 0.
                        if (countdown <= 0) {
                            // 进度条事件
                            postEvent(InputEvent.BUTTON_PRESSED, exitCode);
                        }
                    }
                }
                break;
        }
        
        //告示消息滚动动画
        if(scrollTick>40 && paged){
        	// Once every line has scrolled above the top, the text jumps back below the box: for 8
        	// lines this happens at -207, and with 3 rows scrollY becomes 77.
        	scrollY--;if(lines!=null)if(lines[pageIndex]!=null){if(2-scrollY>26*lines[pageIndex].length)scrollY=26*maxLines-1;}
        }
        scrollTick++;
    }

    // 释放占用的内存
    public final void release() {
        // Drops the text, item and background references.
        lines = null;
        items = null;
        background = null;
        System.gc();
    }

    // 根据标题、进度条、文本与选项数量重新分配行数
    private void relayout() {
        // Eight rows in total; the title and progress bar rows are reserved first.
        int reserved = (titleLines > 0 ? 1 : 0) + ((mode == 2 || mode == 3) ? 1 : 0);
        // If the items alone exceed the rest, the text is cut to half of the remaining rows, at
        // least 1, and the items take what is left. For example, a title, 9 items and 5 text lines
        // give 3 text rows and 4 item rows.
        if ((overflow ? visibleItems : itemCount) > (8- reserved)) {
            if (visibleLines > (8 - reserved) >> 1) {
                maxLines = (8 - reserved) >> 1;
                if (maxLines <= 0) maxLines = 1;
                if (lines[0].length <= maxLines) { visibleLines = lines[0].length; paged = false; }
                else { visibleLines = maxLines; paged = true; scrollTick=0; }
            }
            visibleItems = (8) - reserved - visibleLines;
            if (itemCount > visibleItems) overflow = true;
        }
        else {
            // Otherwise, when the items leave no room for text, they get half the remaining rows,
            // at least 2, and the text gets the rest, at least 1. For example, a title, 7 items
            // and 3 lines give 3 item rows and up to 4 text rows, all 3 shown. This branch reads
            // lines[0], which only setText creates.
            if ((overflow ? visibleItems : itemCount) > (8) - reserved - 1) {
                visibleItems = (8) - reserved >> 1;
                if (visibleItems <= 2) visibleItems = 2;
                if (itemCount > visibleItems) overflow = true;
            }
            maxLines = (8) - reserved - (overflow ? visibleItems : itemCount);
            if (maxLines <= 0) maxLines = 1;
            if (lines[0].length <= maxLines) { visibleLines = lines[0].length; paged = false; }
            else { visibleLines = maxLines; paged = true; scrollTick=0; }
        }
    }
}
