/*
 * Asks for a singer or song name of up to 10 characters. On OK it posts the text trimmed as a
 * button-pressed event with code 100102, then resumes the game; cancel only resumes.
 */
package ui;

import app.ui.BaseScreen;
import app.ui.InputEvent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import midlet.Dance;

public final class SongSearchForm extends Form implements CommandListener {

	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command cancelCommand = new Command("Hủy bỏ", Command.BACK, 1);
	private TextField songField;
	private Dance dance;

	public SongSearchForm(Dance dance) {
		super("Song tìm kiếm");
		this.dance = dance;
		songField = new TextField(
				"Xin vui lòng nhập tên ca sĩ hoặc bài hát, không quá 10 ký tự:",
				"", 10, TextField.ANY);
		append(songField);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == okCommand) {
			// There is no emptiness check, so a blank entry is posted as an empty string.
			BaseScreen.postEvent(InputEvent.BUTTON_PRESSED, 100102, songField.getString().trim());
			dance.resumeGame();
			return;
		}
		if (c == cancelCommand) {
			dance.resumeGame();
		}
	}
}
