/*
 * Base for the screens. It computes metrics of the small system font once and keeps one static
 * event queue that both postEvent overloads append InputEvent objects to. It also holds softkey
 * codes and labels, which subclasses set and drawSoftkeys paints along the bottom of a 176 by 208
 * area. Subclasses supply handleEvent, paint and release, while onEnter and onExit do nothing
 * unless overridden.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 封装一个用于界面显示的基类
public abstract class BaseScreen {
    // ===== FIELDS =====
    // 默认(字体, 行间距, 列间距)
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    static {
        boldFont.getHeight();
        smallFont.getHeight();
    }
    /**
     * Each metric is narrowed to a byte, so it can only hold pixel sizes from -128 to 127.
     */
    public static final byte cjkWidth = (byte)smallFont.stringWidth("\u4e00");// 默认字体一个汉字所占的宽度
    public static final byte lineHeight = (byte)smallFont.getHeight(); //默认字体一个格高度
    public static final byte digitWidth = (byte)smallFont.stringWidth("0"); // 默认字体数字所占宽度
    public static final byte capitalWidth = (byte)smallFont.stringWidth("H");// 默认字体大写字母所占宽度
    public static final byte lowerWidth = (byte)smallFont.stringWidth("h");// 默认字体小写字母所占宽度
    public static final byte spaceWidth = (byte)smallFont.stringWidth(" ");//  默认字体一个空格的宽度
    /**
     * Subtraction binds before the shift, so this is (27 - height) / 2, the top offset that
     * centers a font line in a 27-pixel row; a 15-pixel font gives 6.
     */
    public static final byte textBaseline = (byte)(27 - smallFont.getHeight() >> 1); // 文本在一行内垂直居中的偏移
    // 事件队列
    public static final Vector events = new Vector();
    // ===== SOFTKEY AREA =====
    protected int leftKey = -1, rightKey = -1;
    /**
     * A null label makes drawSoftkeys leave that corner empty; the code posted for the key is kept
     * separately in leftKey or rightKey.
     */
    private String leftLabel, rightLabel;
    // ==============================
    // 色调初始化
    protected int backColor = 0x6514DD;
    protected int textColor = 0x6514DD;
    // 生成事件语句
    public static void postEvent(int type, int code) {
        // Appends to the one shared Vector, so events from every screen queue up together in
        // posting order.
        events.addElement(new InputEvent(type, code));
    }

    public static void postEvent(int type, int code, Object data) {
        events.addElement(new InputEvent(type, code, data));
    }
    
    // ===== PUBLIC API =====
    public void setLeftSoftkey(int code, String label) { leftKey = code; leftLabel = label; }
    public void setRightSoftkey(int code, String label) { rightKey = code; rightLabel = label; }
    // 绘制底框软键
    public final void drawSoftkeys(Graphics g) {
        // Each label gets a 50-pixel bar in the 24-pixel strip starting at y 184: the left bar
        // spans x 0 to 50 with text centered at 25, the right bar spans x 126 to 176 with text
        // centered at 151.
        if (leftLabel != null) {
        	Painter.drawTopBar(g, 0, 208-24, 50);
            g.setColor(0xFFFFFF);
            g.drawString(leftLabel, 25, 208-24+textBaseline, Graphics.HCENTER | Graphics.TOP);
        }
        if (rightLabel != null) {
        	Painter.drawTopBar(g, 176-50, 208-24, 50);
            g.setColor(0xFFFFFF);
            g.drawString(rightLabel, 176-50+25, 208-24+textBaseline, Graphics.HCENTER | Graphics.TOP);
        }
    }
    // ===== MEMBER FUNCTIONS =====
    public BaseScreen() {}
    public void onEnter() {}
    public void onExit() {}
    public abstract boolean handleEvent(InputEvent event);
    public abstract void paint(Graphics g);
    public abstract void release();
}
