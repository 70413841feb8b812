/*
 * Presents the credential dialogs and, on OK, validates the entries and starts the matching
 * network exchange. The int mode chosen at construction decides the title, the prompt text, the
 * two or three text fields and the branch of commandAction that runs. Mode 1–2 logs in by
 * nickname, 3–4 changes the password, 5 logs in by user name over HTTP, and 6 (set only by the
 * three-argument constructor) re-enters a nickname and registers it. Successful branches store
 * credentials in static fields of Dance, show a tip dialog and resume the game. Failures show an
 * alert with this form as the screen to return to.
 */
package ui;

import app.net.msg.KeepAliveRequest;
import app.net.msg.ProfileRequest;
import app.net.account.ExtendedRegisterRequest;

import dance.DanceCanvas;

import net2.HttpRequest;
import net2.SocketClient;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import midlet.Dance;

public final class LoginForm extends Form implements CommandListener {

	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command cancelCommand = new Command("Hủy bỏ", Command.BACK, 1);
	private Dance dance;
	private TextField nameField;
	private TextField passwordField;
	private TextField coinField;
	/**
	 * Selects the branch in commandAction. The first constructor creates fields only for modes 1–5
	 * and 7; any other mode leaves them null, and Form.append throws NullPointerException on a
	 * null item.
	 */
	private int mode;

	public LoginForm(Dance dance, int mode) {
		super((mode == 1 || mode == 2) ? "Đăng nhập" : (mode == 3||mode==4?
				"Thay đổi mật khẩu của bạn" : (mode==5?"Bạn đăng nhập vào một thời gian dài":
					(mode==7?"M tiền xu vào":""))));
		this.dance = dance;
		this.mode = mode;
		switch (mode) {
		case 1:
			append("Xin vui lòng nhập một biệt hiệu (giới hạn 4 hoặc 8  ký tự)và mật khẩu");
			break;
		case 2:
			append("Biệt danh hoặc mật khẩu không đúng! Hãy thử lại.");
			break;
		case 3:
			append("Vui lòng nhập mật khẩu của bạn.");
			break;
		case 4:
			append("Mật khẩu không đúng! Hãy thử lại");
			break;
		case 5:
			append("Xin vui lòng nhập tên đăng nhập và mật khẩu của bạn");
			break;
		case 7:
			append("Xin vui lòng nhập Examplenet của thông tin tài khoản");
			break;
		}
		// Modes 3 and 4 use nameField for the old password, so commandAction reads the old
		// password from nameField.
		switch (mode) {
		case 1:
		case 2:
			nameField = new TextField("Biệt danh", "", 8, TextField.ANY);
			passwordField = new TextField("Mật khẩu", "", 8,
					TextField.PASSWORD);
			passwordField.setInitialInputMode("IS_LATIN_DIGITS");
			break;
		case 3:
		case 4:
			nameField = new TextField("Mật khẩu cũ", "", 8, TextField.PASSWORD);
			passwordField = new TextField("Mật khẩu mới", "", 8,
					TextField.PASSWORD);
			nameField.setInitialInputMode("IS_LATIN_DIGITS");
			passwordField.setInitialInputMode("IS_LATIN_DIGITS");
			break;
		case 5:
			nameField = new TextField("Tên người dùng", "", 12, TextField.ANY);
			passwordField = new TextField("Mật khẩu", "", 20,
					TextField.PASSWORD);
			nameField.setInitialInputMode("IS_LATIN_DIGITS");
			passwordField.setInitialInputMode("IS_LATIN_DIGITS");
			break;
		case 7:
			nameField = new TextField("Tên người dùng", "", 12, TextField.ANY);
			passwordField = new TextField("Mật khẩu", "", 20,
					TextField.PASSWORD);
			coinField = new TextField("M tiền xu", "", 10, TextField.NUMERIC);
			nameField.setInitialInputMode("IS_LATIN_DIGITS");
			passwordField.setInitialInputMode("IS_LATIN_DIGITS");
			break;
		}
		append(nameField);
		append(passwordField);
		// Only mode 7 adds the third field; in every other mode coinField stays null.
		if(mode==7){
			append(coinField);
		}
		addCommand(okCommand);
		addCommand(cancelCommand);		
		setCommandListener(this);
	}

	/**
	 * Builds the mode-6 form with the nickname pre-filled from name, so the user can shorten it
	 * rather than retype it.
	 */
	public LoginForm(Dance dance, int flag, String name) {
		super("");
		this.dance = dance;
		mode = 6;
		append("Giới hạn đối với 4 hoặc 8 trong các ký tự, xin sửa đổi các biệt hiệu");
		nameField = new TextField("Biệt danh", name, 8, TextField.ANY);
		passwordField = new TextField("Mật khẩu", "", 8, TextField.PASSWORD);
		passwordField.setInitialInputMode("IS_LATIN_DIGITS");
		append(nameField);
		append(passwordField);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == okCommand) {
			switch (mode) {
			case 1:
			case 2:
				if (!(nameField.size() > 0 && passwordField.size() > 0)) {
					dance.showAlert("Biệt danh hoặc mật khẩu không có gì!",
							this);
					return;
				}
				// The tip dialog is shown and loginStep reset before the keep-alive session
				// starts, and the credentials are stored afterwards. The nickname is trimmed,
				// while the password is kept exactly as typed.
				Dance.getGameCanvas().showTipDialog(123);
				DanceCanvas.loginStep = 0;
				KeepAliveRequest msg = new KeepAliveRequest();
				Dance.getGameCanvas().startSession(msg);
				dance.resumeGame();
				Dance.nickname = nameField.getString().trim();
				Dance.password = passwordField.getString();
				DanceCanvas.offline = true;
				break;
			case 3:
			case 4:
				if (!(nameField.size() > 0 && passwordField.size() > 0)) {
					dance.showAlert("Mật khẩu có sản phẩm nào!", this);
					return;
				}
				// flag turns true at the first character, scanning from the end, that is not an
				// ASCII letter or digit.
				boolean flag = false;
				String newPassword = passwordField.getString();
				for (int i = newPassword.length() - 1; i >= 0; i--) {
					if ((newPassword.charAt(i) < '0' || newPassword.charAt(i) > '9')
							&& (newPassword.charAt(i) < 'a' || newPassword.charAt(i) > 'z')
							&& (newPassword.charAt(i) < 'A' || newPassword.charAt(i) > 'Z')) {
						flag = true;
						break;
					}
				}
				if (flag) {
					dance.showAlert(
							"Xin vui lòng sử dụng chữ và số cho mật khẩu!",
							this);
					// On rejection both fields are cleared and break exits the switch, leaving
					// this form up for another try.
					nameField.setString("");
					passwordField.setString("");
					break;
				} else {
					Dance.getGameCanvas().showTipDialog(123);
					dance.resumeGame();
					Dance.newPassword = passwordField.getString();
					ProfileRequest chgPwdMsg = new ProfileRequest();
					// setAccount receives the current nickname, the old password from nameField
					// and the new password, which is also kept in Dance.newPassword.
					chgPwdMsg.setAccount(Dance.nickname, nameField
							.getString(), Dance.newPassword);
					Dance.getGameCanvas().startSession(chgPwdMsg);
				}
				return;
			case 5:

				if (nameField.size() > 0 && passwordField.size() > 0) {
					// An open socket session is torn down first: the flags are cleared and the
					// session host is set to the stored server address before disconnecting.
					if (SocketClient.online) {
						DanceCanvas.authMode = 0;
						DanceCanvas.connected = false;
						SocketClient.online = false;
						DanceCanvas.session.setHost(SocketClient.serverAddress);
						DanceCanvas.session.disconnect();
					}
					Dance.getGameCanvas().showTipDialog(134);
					DanceCanvas.loginStep = 0;
					dance.resumeGame();
					// The name and password go in the POST body, not in the URL.
					HttpRequest vHttpRequest = new HttpRequest(4,
							"portal.example:8080", "/login.do", "username="
									+ encodeParam(nameField.getString().trim()) + "&password="
									+ encodeParam(passwordField.getString().trim()));
					// The request starts after resumeGame, and both values are trimmed before
					// encoding. Encoding keeps an & or = typed in a field from splitting the body
					// into extra parameters.
					vHttpRequest.start();
				} else {
					dance.showAlert(
							"Tên người dùng hoặc mật khẩu không có gì!", this);
					return;
				}
				break;
			case 6:
				if (nameField.size() > 0 && passwordField.size() > 0) {
					String temp = nameField.getString();
					// letters and digits count once, any other character twice
					int num = 0;
					for (int i = 0; i < temp.length(); i++) {
						num++;
						if (!((temp.charAt(i) >= '0' && temp.charAt(i) <= '9')
								|| (temp.charAt(i) >= 'a' && temp.charAt(i) <= 'z')
								|| (temp.charAt(i) >= 'A' && temp.charAt(i) <= 'Z'))) {
							num++;
						}
						// Once the weighted count passes the field's capacity, the name is cut to
						// the characters before the offending one and the user is asked again.
						// With capacity 8, "abcdefg" followed by an ideograph reaches 9 at index 7
						// and is cut back to "abcdefg".
						if (num > nameField.getMaxSize()) {
							dance.showAlert("Nhân vật bạn nhập quá nhiều hạn chế"
									+ (nameField.getMaxSize() >> 1)
									+ "Một Trung Quốc hoặc"
									+ nameField.getMaxSize()
									+ "Đối với các ký tự tiếng Anh", this);
							nameField.setString(temp.substring(0, i));
							return;
						}
					}
					Dance.getGameCanvas().showTipDialog(135);
					DanceCanvas.loginStep = 0;
					dance.resumeGame();
					// The register request takes the previous Dance.nickname and the new name
					// together, so Dance.nickname is overwritten only after initialize has read
					// it.
					ExtendedRegisterRequest registerMsg = new ExtendedRegisterRequest();
					registerMsg.initialize(Dance.nickname, nameField.getString().trim(),
							passwordField.getString().trim(), Dance.gender,
							1000, 20801, 162);
					Dance.nickname = nameField.getString().trim();
					Dance.password = passwordField.getString().trim();
					Dance.getGameCanvas().startSession(registerMsg);
					break;
				}
				// Reached only when a field is empty, because the non-empty path breaks before it.
				dance.showAlert("Biệt danh hoặc mật khẩu không có gì!", this);
			}
		} else if (c == cancelCommand) {
			dance.resumeGame();
		}
	}

	/**
	 * Percent-encodes text for a form body. It works on UTF-8 bytes, or on the platform default
	 * charset if UTF-8 is unsupported. ASCII letters, digits and - _ . ~ are kept, and every other
	 * byte becomes %XY in upper-case hex; for example "a b&é" becomes "a%20b%26%C3%A9".
	 */
	private static String encodeParam(String value) {
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		String hex = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// The mask turns the signed byte into a value from 0 to 255, so b >> 4 and b & 0x0f
			// each index the 16-character hex table.
			int b = bytes[i] & 0xff;
			if ((b >= '0' && b <= '9') || (b >= 'a' && b <= 'z')
					|| (b >= 'A' && b <= 'Z') || b == '-' || b == '_'
					|| b == '.' || b == '~') {
				sb.append((char) b);
			} else {
				sb.append('%');
				sb.append(hex.charAt(b >> 4));
				sb.append(hex.charAt(b & 0x0f));
			}
		}
		return sb.toString();
	}
}
