/*
 * Shows a prompt with a message and two soft keys, and turns soft-key presses into BUTTON_PRESSED
 * events that carry the ids given to setLeftSoftkey and setRightSoftkey. Button 0 replaces the
 * message with a wrapped text and rebinds the left key to button 1. Button 1 issues a platform
 * request and sets Dance.bQuit whether or not the request throws. Any other id, including the
 * right-key ids 113 and 114, just returns false here.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.res.GameUtil;
import midlet.Dance;

public final class PromoScreen extends BaseScreen {
	private String message;
	private Image background;
	private String[] lines;
	private boolean linesReady;
	private Dance game;
	private static boolean shown = false;

	public PromoScreen(Dance game) {
		this.game = game;
		background = GameUtil.loadImage("moreGameBack");
		setLeftSoftkey(0, "OK");
		setRightSoftkey(113, "Hủy bỏ");
	}

	public final boolean handleEvent(InputEvent e) {
		try {
			if (e.type == InputEvent.SOFT_KEY) {
				if (e.code == InputEvent.KEY_LEFT_SOFT) {
					// A negative id means no button is bound, so nothing is posted, but the
					// soft-key event is still consumed.
					if (leftKey >= 0) {
						postEvent(InputEvent.BUTTON_PRESSED, leftKey);
					}
				} else if (e.code == InputEvent.KEY_RIGHT_SOFT && rightKey >= 0) {
					postEvent(InputEvent.BUTTON_PRESSED, rightKey);
				}
				return true;
			}

			if (e.type == InputEvent.BUTTON_PRESSED) {
				switch (e.code) {
				case 0:
					lines = TextWrap.wrapText("Thêm trò chơi tất cả trong ......", 176);
					linesReady = true;
					setLeftSoftkey(1, "OK");
					setRightSoftkey(114, "Hủy bỏ");
					return false;

				case 1:
					try {
						game.platformRequest("http://wap.publisher.example/sort/CompanyInfo.aspx?id=12");
						Dance.bQuit = true;
						return false;
					} catch (Exception ex) {
						Dance.bQuit = true;
						return false;
					}

				default:
					return false;
				}
			}

			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		// Wrapped lines start 20 px above the centre and step 20 px down. Before button 0, the
		// single message is drawn at the centre instead, so setMessage must be called before the
		// first paint.
		if (linesReady) {
			g.drawImage(background, 0, 2, 20);
			g.setColor(16777215);
			for (int i = 0; i < lines.length; ++i) {
				g.drawString(lines[i], 88, 104 + i * 20 - 20, 17);
			}
		} else {
			g.setColor(16777215);
			g.drawString(message, 88, 104, 17);
		}

		g.drawString("Không", 166, 198, 40);
		g.drawString("Có", 10, 198, 36);
	}

	public final void setMessage(String m) {
		message = m;
	}

	public final void release() {
		background = null;
	}
}
