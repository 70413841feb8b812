/*
 * A stack of image buttons, with six slots, that slides in, lets the cursor cycle through the
 * buttons, and collapses out before reporting the choice. Button i is drawn i image heights above
 * and i quarter image widths right of the inherited position, and its current offsets live in
 * positions. The entering and leaving flags take paint through three phases: sliding in with input
 * ignored, settled with the selection highlighted, and collapsing. A confirm or soft key first
 * starts the collapse; when that ends, paint reposts the key, and handleEvent then turns it into a
 * BUTTON_PRESSED event on the shared queue.
 */
package app.ui;

import app.res.GameUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 按钮菜单类, 用于界面选项的显示
public final class ButtonBar extends MenuList {
    // ===== BUTTON IMAGE =====
    private static Image buttonImage;

    // ===== FIELDS =====
    private MenuItem[] buttons;
    /**
     * Number of filled slots, which is also the index the next addButton writes to.
     */
    private byte buttonCount;
    private int textOffset;
    /**
     * Zero when no collapse is pending; otherwise KEY_DOWN or SOFT_KEY, which paint reposts when
     * the collapse finishes.
     */
    private byte exitReason; // 触发退出动画的事件类型
    /**
     * positions[i][0] is the rightward offset and positions[i][1] the upward offset of button i
     * from the inherited x and y; all start at 0.
     */
    private int[][] positions; // 按钮的当前位置矩阵
    /**
     * Stays true during the collapse as well; leaving tells the two animations apart, and after
     * the collapse both remain true.
     */
    private boolean entering = true;// 按钮初始化之后并且第一次渲染
    private boolean leaving = false;// 按钮退出escape
    private int selectedButton = 0;// 当前选择的菜单项下标, 从上到下,默认为选中第一个菜单

    public ButtonBar() {
        try { // 读取按钮组件图片
            // The image is static and loaded only while null, so every ButtonBar shares one copy
            // until release clears it.
            if (buttonImage == null) buttonImage = GameUtil.loadImage("button");
            buttons = new MenuItem[6];// 按钮菜单项最多六个
            positions = new int[6][2];
            // Centers a small-font line inside the button image: a 24-pixel image and a 14-pixel
            // font give 5.
            textOffset = (buttonImage.getHeight() - smallFont.getHeight()) >> 1;
            // The base y is the top of the lowest button, placed so that button ends at y 184
            // where the softkey strip starts.
            setPosition(0, 208 - 24 - buttonImage.getHeight());
        } catch (Exception e) { System.out.println("button"+e.toString()); }
    }

    // ===== PUBLIC API =====
    // 添加一个按钮菜单项
    public final void addButton(int id, String label) {
        buttons[buttonCount] = new MenuItem(id, label, true);
        buttonCount++;
    }
    /**
     * 添加一个menuitem
     * @param id 选项id
     * @param label 选项文本内容
     * @param lineStart 未使用, 附加值总是置为0
     * @param helpIndicator 选项的帮助信息
     */
    public final void addButton(int id, String label, int lineStart, String helpIndicator) {
        if (buttonCount < 14) {
            buttons[buttonCount] = new MenuItem(id, label, true);
            // lineStart is forced to 0 whatever is passed, and a non-null helpIndicator replaces
            // the item's label.
            buttons[buttonCount].lineStart = 0;
            if (helpIndicator != null) buttons[buttonCount].label = helpIndicator;
            buttonCount++;
        }
    }

    // 向上滚动
    public final void scrollUp() {
    	// Higher indices are drawn higher on screen, so moving up means a larger index; with three
    	// buttons the cursor goes 0, 1, 2 and wraps back to 0.
    	if (selectedButton >= buttonCount-1) { selectedButton = 0; return; }
    	selectedButton++;
    }

    // 向下滚动
    public final void scrollDown() {
    	// The reverse of scrollUp: index 0 wraps to the top button, buttonCount - 1.
    	if (selectedButton == 0) { selectedButton = buttonCount-1; return; }
    	selectedButton--;
    }

    // 处理输入事件
    public final boolean handleEvent(InputEvent event) {
    	// Input is dropped only during the slide-in; once leaving is set, events are handled
    	// again.
    	if (entering && !leaving) return true;// 按钮进场动画期间忽略输入
    	
        if (event.type == InputEvent.KEY_DOWN) {// 按键处理
            switch (event.code) {
                case 3:// 上按钮
                case 7:
                case 13:
                case 16:
                    if (buttonCount > 0) scrollUp();
                    break;
                case 5:// 下按钮
                case 9:
                case 14:
                case 15:
                    if (buttonCount > 0) scrollDown();
                    break;
                case 6:// 中按钮
                case 17:
                    // The first confirm only starts the collapse and records why. The reposted
                    // KEY_DOWN 6 arrives with entering still true, so it skips this branch and
                    // posts the selected button's id with the item as data.
                    if (!entering) { exitReason = InputEvent.KEY_DOWN;entering = true;leaving = true;break;}
                    postEvent(InputEvent.BUTTON_PRESSED, buttons[selectedButton].id, buttons[selectedButton]);
                    break;
                default:
                    break;
            }
            return true;
        }
        if (event.type == InputEvent.SOFT_KEY) {// 软键处理: 返回,默认按钮
            // The soft key follows the same two-step path; the reposted key then posts rightKey,
            // which stays -1 unless setRightSoftkey set it.
            if(!entering) { entering = true;leaving = true;exitReason = InputEvent.SOFT_KEY; }
            else postEvent(InputEvent.BUTTON_PRESSED, rightKey);
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        int i;
	try{
        if (entering) {
            if (!leaving) {
            	for (i = 0; i < buttonCount; i++) {
                        // Calculate new position
						if (positions[i][1] >= buttonImage.getHeight() * i) {
							positions[i][1] = buttonImage.getHeight() * i;
							if (positions[buttonCount-1][1] >= buttonImage.getHeight() * (buttonCount-1)) entering = false;
						}
						else positions[i][1] += 24;
						// The horizontal offset works the same way, growing by 24 per frame toward
						// i quarter image widths.
						if (positions[i][0] >= (buttonImage.getWidth()>>2) * i ) positions[i][0] = (buttonImage.getWidth()>>2) * i ;
		                else positions[i][0] += 24;
                        // Render button
                        g.drawImage(buttonImage, x+positions[i][0],
                                        y-positions[i][1], Graphics.LEFT
                                                        | Graphics.TOP);
                }
            } else {
                    // The last button drops and moves left 12 pixels per frame. The others move
                    // only while above or right of it, so they collapse onto it. When it reaches
                    // 0, the recorded event is posted again, once: the record is then cleared.
                    positions[buttonCount-1][1] -= 12;
                    positions[buttonCount-1][0] -= 12;
                    for (i = 0; i < buttonCount; i++) {
                        if (positions[i][1] <= 0) {
                                positions[i][1] = 0;
                                if (positions[buttonCount-1][1] <= 0 && i == buttonCount - 1) {
                                    // 退出动画结束后重新发送触发退出的事件 (once, not once per button)
                                    if (exitReason == InputEvent.KEY_DOWN) postEvent(InputEvent.KEY_DOWN, 6);
                                    else if (exitReason == InputEvent.SOFT_KEY) postEvent(InputEvent.SOFT_KEY, InputEvent.KEY_RIGHT_SOFT);
                                    // Clearing the reason keeps later frames from reposting; the
                                    // collapsed buttons keep being drawn at offset 0.
                                    exitReason = 0;
                                }
						} else if (positions[i][1] > positions[buttonCount-1][1]) {
							if (i != buttonCount-1)positions[i][1] -= 12;
						}
						// Horizontal offsets stop at 0, and the other buttons move left only while
						// they are right of the last button.
						if ((positions[i][0]) <= 0) positions[i][0] = 0;
						else if ((positions[i][0]) > positions[buttonCount-1][0]){
							if(i != buttonCount-1)positions[i][0] -= 12;
						}
                        g.drawImage(buttonImage, x+positions[i][0], y-positions[i][1],
                                        Graphics.LEFT | Graphics.TOP);
                    }
            }
        } else {
                for (i = 0; i < buttonCount; i++) {
                		// Only the selected button gets the shadowed white-on-blue text; the rest
                		// use plain centered text. Both are placed one pixel left of the image
                		// center and textOffset - 1 below its top.
                		if (i == selectedButton) {
                                // Render button
                                g.drawImage(buttonImage, x+positions[i][0], y-positions[i][1],
                                                Graphics.LEFT | Graphics.TOP);
                                Painter.drawShadowedText(g, buttons[i].message,
                                                x+positions[i][0]
                                                                + (buttonImage.getWidth() >> 1) - 1,
                                                y- positions[i][1] + textOffset - 1,
                                                Graphics.HCENTER | Graphics.TOP, 0x00FFFFFF,
                                                0x00213BFD);
                        } else {
                                // Render button
                                g.drawImage(buttonImage, x+positions[i][0], y-positions[i][1],
                                                Graphics.LEFT | Graphics.TOP);
                                Painter.drawCenteredText(g, buttons[i].message,
                                                x+positions[i][0]
                                                                + (buttonImage.getWidth() >> 1) - 1,
                                                y-positions[i][1] + textOffset - 1,
                                                Graphics.HCENTER | Graphics.TOP);
                        }
                }
        }
    }catch(Exception e){System.out.println("reder"+e.toString());}
    }

    /**
     * The image is static, so clearing it affects every ButtonBar; a later constructor loads it
     * again.
     */
    public final void release() {
        // 释放资源
        if (buttonImage != null) buttonImage = null;
        // Each slot is emptied before the array reference itself is dropped.
        if (buttons.length > 0) {
            for (int i = 0; i < buttons.length; i++)
                buttons[i] = null;
        }
        buttons = null;
    }
}
