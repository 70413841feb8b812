/*
 * Shows a form of labelled rows that the user moves through, edits and submits, with its behaviour
 * chosen by a mode given at construction. Selecting a row either flips the gender value or opens
 * an input box with request code 10005. The text that comes back with that code is stored in the
 * row remembered in lastFocus. The left soft key checks that nickname and password are filled,
 * then sends a request or starts a login according to the mode. An error dialog, when present,
 * gets every event first and is painted last, and each paint advances two counters that scroll
 * long text.
 */
package dance;

import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.OptionList;
import app.ui.Painter;
import net2.LoginTask;
import net2.SocketClient;
import app.net.msg.CreateAccountRequest;
import app.net.msg.KeepAliveRequest;
import app.net.msg.LoginRequest;
import protocol.packet.FullLoginRequest;
import ui.InputBox;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.Dance;

/**
 * Registration/profile-edit form.
 */
public final class RegistrationForm extends BaseScreen {

	/** Number of form fields. */
	private byte fieldCount = 6;

	/**
	 * Gender texts, indexed by the gender value 0 or 1.
	 */
	private static String[] options = {"Làm đẹp", "Handsome"};
	/**
	 * Row labels; row i matches values[i], and paint marks the first three rows with an asterisk.
	 */
	private static String[] labels  = {"Biệt danh", "Mật khẩu", "Ghép đôi", "Điện thoại", "Diện tích", "Tâm trạng"};
	/**
	 * Every row's colon and value column is placed from the width of the widest label, so all
	 * rows share one alignment and no label runs under its colon.
	 */
	private static int labelWidth  = smallFont.stringWidth(labels[0]);
	static {
		for (int i = 1; i < labels.length; i++) labelWidth = Math.max(labelWidth, smallFont.stringWidth(labels[i]));
	}

	private OptionList dialog;
	private static boolean waiting = false;

	private int mode; // 1=register, 2/3=edit profile, 176=nickname and password only
	private String title;
	private int labelX, startY;
	private int lastFocus;
	private int cursor;
	private byte rowCount;
	private Image background;
	private Dance game;
	private String[] values;
	private byte gender;
	/**
	 * Frame counter for scrolling the focused value; it is reset on each cursor move, so the
	 * scroll restarts at the first character.
	 */
	private int scrollTick;
	private int scrollOffset;
	/**
	 * Frame counter for the hint line below the form; it advances every paint and is not reset by
	 * input.
	 */
	private int hintTick;

	public RegistrationForm(Dance dance, int mode) {
		scrollOffset = 0;
		rowCount = fieldCount;
		this.game = dance;
		this.mode = mode;

		if (mode == 1) {
			title = "Miễn phí đăng ký";
		} else if (mode == 2) {
			title = "Sửa đổi thông tin cá nhân";
		} else if (mode == 3) {
			title = "Sửa đổi thông tin cá nhân";
		} else if (mode == 176) {
			// Cuts the form to nickname and password before values is allocated below, so values
			// has two slots in this mode.
			fieldCount = 2;
			rowCount = 2;
			title = "Hạ cánh";
		}

		labelX = 13;
		startY = 30;
		values = new String[fieldCount];

		int leftKey = -1;
		int rightKey = 113;

		if (mode == 1) {
			setValues("", "", (byte) 0, "", "", "");
			// Always 10001 here, since this branch is entered only for mode 1.
			leftKey = mode == 1 ? 10001 : (mode == 2 ? 10002 : (mode == 3 ? 10003 : -1));
			setLeftSoftkey(leftKey, "Gửi lên");
			setRightSoftkey(rightKey, "Hủy bỏ");
		} else {
			if (mode == 176) {
				// Both rows start empty rather than null, so paint draws nothing in them until
				// text is entered.
				String temp1 = "", temp2 = "";
				try {
					this.values[0] = temp2;
					this.values[1] = temp1;
				} catch (Exception e) {
					System.out.println("setContent2+=>" + e.toString());
				}
				leftKey = 176;
			} else {
				// Gives 10002 for mode 2, 10003 for mode 3 and -1 for any other mode; in these
				// modes values stays null until setValues is called.
				leftKey = mode == 1 ? 10001 : (mode == 2 ? 10002 : (mode == 3 ? 10003 : -1));
			}
			setLeftSoftkey(leftKey, "Gửi lên");
			setRightSoftkey(rightKey, "Hủy bỏ");
		}
	}

	public final void setValues(String nickname, String password, byte sex, String phone, String area, String mood) {
		values[0] = nickname;
		values[1] = password;
		gender = sex;
		// sex indexes options, so only 0 or 1 is accepted; row 2 shows the option text followed by
		// the tap-to-change hint.
		values[2] = options[sex] + "(Nhấn vào đây để thay đổi)";
		values[3] = phone;
		values[4] = area;
		values[5] = mood;
	}

	public final void setBackground(Image image) {
		background = image;
	}

	public final boolean handleEvent(InputEvent event) {
		if (dialog != null && dialog.handleEvent(event)) {
			return true;
		}

		if (event.type == 2) {
			// Navigation / selection
			switch (event.code) {
				case 3: case 13:
					cursor--;
					// Wraps from the first row to the last: with six rows, moving up from 0 lands
					// on 5.
					if (cursor < 0) cursor = rowCount - 1;
					scrollTick = 0;
					break;

				case 6: case 17:
					if (cursor < 0 || cursor >= rowCount) break;
					// Remembered so that the 10005 reply from the input box is written to this row
					// even if the cursor moves meanwhile.
					lastFocus = cursor;

					// Mode 2 only lets row 2 change, by flipping gender, and mode 3 only lets row
					// 0 open an input box; the general branch below serves modes 1 and 176.
					if (mode == 2) {
						if (cursor == 2) {
							// Flips gender between 0 and 1: 1 becomes 2, and 2 % 2 gives 0.
							gender = (byte) (++gender % 2);
							values[2] = options[gender] + "(Nhấn vào đây để thay đổi)";
						}
					} else if (mode == 3) {
						if (cursor == 0) {
							InputBox inputBox = new InputBox(game, labels[cursor], 8, 2, 0, null);
							inputBox.requestCode = 10005;
							game.showPage(inputBox);
						}
					} else if (mode == 1 || (mode == 2 && cursor >= 2) || mode == 3 || mode == 176) {
						if (cursor == 2) {
							gender = (byte) (++gender % 2);
							values[2] = options[gender] + "(Nhấn vào đây để thay đổi)";
						} else {
							// Maximum lengths by row: 8 for rows 0, 1 and 4, and 16 for rows 3 and
							// 5; row 2 never reaches here. Input mode, constraints and filter are
							// chosen by row the same way, and only the password row gets a filter.
							int maxLen = cursor == 0 ? 8 : (cursor == 1 ? 8 : (cursor == 3 ? 16 : (cursor == 4 ? 8 : (cursor == 5 ? 16 : 0))));
							int inputMode = cursor == 0 ? 2 : (cursor == 1 ? 1 : (cursor == 3 ? 0 : 3));
							int constraints = cursor == 1 ? 65536 : (cursor == 3 ? 3 : 0);
							String filter = cursor == 1 ? "IS_LATIN_DIGITS" : null;
							InputBox inputBox = new InputBox(game, labels[cursor], maxLen, inputMode, constraints, filter);
							inputBox.requestCode = 10005;
							game.showPage(inputBox);
						}
					}
					break;

				case 9: case 14:
					cursor++;
					// Wraps from the last row back to 0.
					if (cursor >= rowCount) cursor = 0;
					scrollTick = 0;
					break;
			}
			return true;
		}

		if (event.type == 4) {
			// Soft keys
			if (event.code == 18) {
				// Every mode needs a non-empty nickname and password; otherwise an error dialog
				// opens, and its close code 10004 clears it below.
				if (values[0] != null && values[0].length() != 0 && values[1] != null && values[1].length() != 0) {
					if (mode == 1) {
						LoginTask loginTask = new LoginTask();
						// Starts a login task with 10001, the same code whose custom event below
						// builds the full registration request.
						loginTask.start(10001);
						Dance.getGameCanvas().showTipDialog(123);
						DanceCanvas.loginStep = 0;
					} else if (mode == 2) {
						LoginRequest request = new LoginRequest();
						request.setProfile(values[0], values[4], values[5], gender);
						// Stores the gender globally as soon as the request is sent, before any
						// reply.
						Dance.gender = gender;
						Dance.getGameCanvas().send(request);
						Dance.getGameCanvas().showTipDialog(123);
					} else if (mode == 3) {
						CreateAccountRequest request = new CreateAccountRequest();
						request.setProfile(values[0], values[1], values[4], values[5], values[3], gender);
						// Keeps the new credentials in separate globals, apart from the current
						// nickname and password.
						Dance.newNickname = values[0];
						Dance.newPassword = values[1];
						Dance.gender = gender;
						Dance.getGameCanvas().send(request);
						Dance.getGameCanvas().showTipDialog(123);
					} else if (mode == 176) {
						// Every mode-176 path makes the entered values the global nickname and
						// password; a keep-alive is sent only when online with loginStep 1, and
						// otherwise event 176 is posted.
						DanceCanvas.loginPending = true;
						if (SocketClient.online) {
							Dance.nickname = values[0];
							Dance.password = values[1];
							if (DanceCanvas.loginStep == 1) {
								KeepAliveRequest keepAliveReq = new KeepAliveRequest();
								Dance.getGameCanvas().send(keepAliveReq);
							} else {
								Dance.nickname = values[0];
								Dance.password = values[1];
								postEvent(5, 176);
							}
						} else {
							Dance.nickname = values[0];
							Dance.password = values[1];
							postEvent(5, 176);
						}
					}
				} else {
					dialog = new OptionList(141);
					dialog.setText("Biệt danh hoặc mật khẩu không có gì!");
					dialog.startMode(1, 3, 10004);
				}
			} else if (event.code == 19) {
				waiting = false;
				if (rightKey >= 0) {
					postEvent(5, rightKey);
				}
			}
			return true;
		}

		if (event.type == 5) {
			// Custom events
			switch (event.code) {
				case 10001: {
					FullLoginRequest fullLoginRequest = new FullLoginRequest();
					// Sends the nickname, password, gender, rows 4 and 5, and the phone from row
					// 3.
					fullLoginRequest.initialize(values[0], values[1], gender, values[4], values[5], 20801, 1000, values[3], 162);
					Dance.gender = gender;
					Dance.nickname = values[0].toString();
					Dance.password = values[1].toString();
					Dance.getGameCanvas().send(fullLoginRequest);
					break;
				}
				case 10004:
					dialog = null;
					break;
				case 10005:
					// Stores the entered text in the row that was focused when the input box
					// opened.
					values[lastFocus] = (String) event.data;
					break;
				default:
					return false;
			}
			return true;
		}

		return false;
	}

	public final void paint(Graphics g) {
		if (background != null) {
			// Tiles the background over a 176 by 208 area: a 40-pixel-wide image gives 176/40 + 1
			// = 5 columns, covering 200 pixels.
			for (int tx = 0; tx < 176 / background.getWidth() + 1; tx++) {
				for (int ty = 0; ty < 208 / background.getHeight() + 1; ty++) {
					g.drawImage(background, tx * background.getWidth(), ty * background.getHeight(), 20);
				}
			}
		}

		if (title != null) {
			g.setColor(0x00FFFFFF);
			// Anchor 33 is HCENTER|BOTTOM, so the title is centred with its bottom at y 22, just
			// above the first row.
			g.drawString(title, 88, startY - 8, 33);
		}

		for (int i = 0; i < rowCount; i++) {
			if (i == cursor) {
				// Rows are 26 pixels tall from startY, so row 2 starts at 30 + 52 = 82.
				Painter.drawBackdrop(g, 2, 26 * cursor + startY, 172, 26);
				Painter.drawFramedPanel(g, 0, startY + i * 26, 176, 26, -1);
			} else {
				Painter.drawFramedPanel(g, 0, startY + i * 26, 176, 26, 8947967);
			}

			g.setColor(0x00FFFFFF);
			if (i < 3) {
				g.drawString("*", labelX - 2, startY + i * 26 + textBaseline, 24);
			}
			g.drawString(labels[i], labelX, startY + i * 26 + textBaseline, 20);
			// The colon sits 2 pixels after the widest label and values start 10 pixels after it,
			// keeping every row aligned.
			g.drawString(":", labelX + labelWidth + 2, startY + i * 26 + textBaseline, 20);

			if (values[i] != null) {
				if (values[i].length() <= 0) {
					// Empty optional rows (3 to 5) show a dash, while empty required rows show
					// nothing.
					if (i > 2) {
						g.drawString("--", labelX + labelWidth + 10, startY + i * 26 + textBaseline, 20);
					}
				} else if (i == 1) {
					// The password row shows eight asterisks whatever the real length.
					g.drawString("********", labelX + labelWidth + 10, startY + i * 26 + textBaseline, 20);
				} else {
					String value = values[i];
					// Only values wider than the space left before x 172 are clipped, and the
					// saved clip is restored afterwards so the soft keys and dialog draw
					// unclipped.
					if (smallFont.stringWidth(value) > 172 - (labelX + labelWidth + 10)) {
						int savedClipX = g.getClipX();
						int savedClipY = g.getClipY();
						int savedClipW = g.getClipWidth();
						int savedClipH = g.getClipHeight();
						g.setClip(labelX + labelWidth + 10, startY + i * 26, 172 - (labelX + labelWidth + 10), 26);
						if (cursor == i) {
							// Drops one more leading character every 10 frames; the index runs
							// from 0 up to the length, where the text is empty, then starts over.
							value = values[i].substring(scrollTick / 10 % (values[i].length() + 1));
							g.drawString(value, labelX + labelWidth + 10, startY + i * 26 + textBaseline, 20);
						} else {
							g.drawString(values[i], labelX + labelWidth + 10, startY + i * 26 + textBaseline, 20);
						}
						g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
					} else {
						g.drawString(values[i], labelX + labelWidth + 10, startY + i * 26 + textBaseline, 20);
					}
				}
			}
		}

		// Scrolling hint text
		String hintText = "Hạn chế trong 8 ký tự.hãy điền vào số điện thoại để ngăn các mật khẩu bị mất.";
		// Shows up to 10 characters starting one past the offset hintTick/10 mod length: at
		// hintTick 0 it draws characters 1 to 10, and near the end the window shrinks to empty.
		g.drawString(hintText.substring(hintTick / 10 % hintText.length() + 1,
				hintTick / 10 % hintText.length() + 11 > hintText.length() ? hintText.length() : hintTick / 10 % hintText.length() + 11),
				88, 158, 33);

		drawSoftkeys(g);
		// Painted after the soft keys, so the error dialog covers the form.
		if (dialog != null) dialog.paint(g);

		scrollTick++;
		// If the increment wraps past Integer.MAX_VALUE into negatives, the counter restarts at 0
		// and the substring indexes stay non-negative.
		if (scrollTick < 0) scrollTick = 0;
		hintTick++;
		if (hintTick < 0) hintTick = 0;
	}

	public final void release() {
		title = null;
		background = null;
		values = null;
		System.gc();
	}
}
