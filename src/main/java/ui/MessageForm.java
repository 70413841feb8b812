/*
 * Shows a one- or two-field text form whose purpose is chosen by a numeric mode. Modes 100000 and
 * 100003 send a message to a recipient, 100001 adds a friend with an optional second entry, and
 * 100002 invites by name. On send it checks the required fields, resumes the game and posts a
 * button-pressed event whose code and string array carry the entries; mode 100003 reports as
 * 100000. The Expression command (mode 100003 only) and the back command set
 * ChatRoomScreen.gridVisible, which a send in mode 100003 clears.
 */
package ui;

import app.clothing.ChatRoomScreen;

import app.ui.BaseScreen;
import app.ui.InputEvent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import midlet.Dance;

public final class MessageForm extends Form implements CommandListener {

	private Command sendCommand = new Command("Gửi", Command.OK, 1);
	private Command expressionCommand = new Command("Expression", Command.OK, 2); //表情
	private Command backCommand = new Command("Trở lại", Command.BACK, 1);
	private Dance dance;
	private int mode;
	/**
	 * Both text fields are static, so each new form replaces them for all instances. In mode
	 * 100002, recipientField keeps whatever an earlier form left in it and is not appended.
	 */
	public static TextField messageField;
	private static TextField recipientField;

	public MessageForm(Dance dance, String text, int mode) {
		// Mode 100001 and any unlisted mode fall through to the last title.
		super ((mode == 100000) ? "Báo cáo" : (mode == 100002) ? "Mời" : (mode == 100003) ? "Báo cáo" : "Thêm bạn bè");
		this.dance = dance;
		this.mode = mode;
		if (mode == 100000) {
			messageField = new TextField("Thông báo giới hạn 30 ký tự:", "", 30,
					TextField.ANY);
			recipientField = new TextField("Người nhận", text, 16,
					TextField.ANY);
		} else if (mode == 100001) {
			messageField = new TextField("Biệt danh bạn bè :", text, 8,
					TextField.ANY);
			recipientField = new TextField("Ứng dụng tin nhắn:", "", 30,
					TextField.ANY);
		} else if (mode == 100002) {
			messageField = new TextField("Invitee Tên:", "", 8, TextField.ANY);
		} else if (mode == 100003) {
			messageField = new TextField("Thông báo giới hạn 30 ký tự:", "", 30,
					TextField.ANY);
			recipientField = new TextField("Người nhận", text, 16,
					TextField.ANY);
		}
		append(messageField);
		if (mode == 100000 || mode == 100001 || mode == 100003) {
			append(recipientField);
		}
		addCommand(sendCommand);
		if(mode==100003){
			addCommand(expressionCommand);
		}
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == sendCommand) {
			if (mode == 100000) {
				if (messageField.size() <= 0) {
					dance.showAlert("Không thể gửi một tin nhắn trống!", this);
					return;
				}
				if (recipientField.size() <= 0) {
					dance.showAlert("Người nhận có sản phẩm nào!", this);
					return;
				}
				dance.resumeGame();
				// Array order is message text first, recipient second.
				BaseScreen.postEvent(InputEvent.BUTTON_PRESSED, 100000, new String[] {
						messageField.getString().trim(),
						recipientField.getString().trim() });
				return;
			}
			// Only the nickname is required here. The second field is posted even when empty, as
			// an empty string after trim.
			if (mode == 100001) {
				if (messageField.size() <= 0) {
					dance.showAlert("Không điền tên hiệu!", this);
					return;
				}
				dance.resumeGame();
				BaseScreen.postEvent(InputEvent.BUTTON_PRESSED, 100001, new String[] {
						messageField.getString().trim(),
						recipientField.getString().trim() });
				return;
			}
			if (mode == 100002) {
				if (messageField.size() <= 0) {
					dance.showAlert("Không điền tên hiệu!", this);
					return;
				}
				dance.resumeGame();
				BaseScreen.postEvent(InputEvent.BUTTON_PRESSED, 100002, new String[] { messageField
						.getString().trim() });
				return;
			}
			if (mode == 100003) {
				// The grid flag is cleared before validation, so even a rejected send hides the
				// grid.
				ChatRoomScreen.gridVisible=false;
				if (messageField.size() <= 0) {
					dance.showAlert("Không thể gửi một tin nhắn trống!", this);
					return;
				}
				if (recipientField.size() <= 0) {
					dance.showAlert("Người nhận có sản phẩm nào!", this);
					return;
				}
				dance.resumeGame();
				// Posted with code 100000, so the receiver gets the same event as a mode-100000
				// send.
				BaseScreen.postEvent(InputEvent.BUTTON_PRESSED, 100000, new String[] {
						messageField.getString().trim(),
						recipientField.getString().trim() });
				return;
			}

		} else if(c==backCommand) {
			ChatRoomScreen.gridVisible=false;
			dance.resumeGame();
		}else if(c==expressionCommand){
			ChatRoomScreen.gridVisible=true;
			// The typed text goes to ChatRoomScreen.inputText and no event is posted; the form's
			// fields keep their contents.
			ChatRoomScreen.inputText=messageField.getString();
			dance.resumeGame();
		}
	}
}
