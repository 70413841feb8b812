/*
 * Collects up to two text entries on a form and checks each one against a per-field character rule
 * when OK is pressed. If the checks pass, it hands the strings to the screen layer as a
 * button-pressed event carrying the configured action code. Callers build the form with addField
 * or addFieldWithValue, set the action code, then show it. commandAction reads every field and
 * validates it, then either shows an alert and keeps the form or posts the values and resumes the
 * game. Back resumes the game without posting anything.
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

public final class InputForm extends Form implements CommandListener {

	private Command backCommand = new Command("Trở lại trò chơi", Command.BACK,
			0);

	private Command okCommand = new Command("OK", Command.OK, 0);

	private Dance dance;

	/**
	 * fields, fieldTypes and values are parallel arrays indexed by field position. All three are
	 * sized 2, so fieldCount stays within 0..2, and a third add call throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private TextField[] fields;

	private int fieldCount;

	/**
	 * Sets the validation rule for each field: 0 allows digits only, 1 allows ASCII letters and
	 * digits, and 2 also allows CJK ideographs and adds a weighted length limit. Any other value
	 * skips all checks.
	 */
	private int[] fieldTypes;

	private String[] values;

	/**
	 * Event code posted with the values on OK; it stays 0 unless setActionCode is called before
	 * the user confirms.
	 */
	private int actionCode;

	public InputForm(Dance dance, String title, int mode) {
		super(title);
		this.dance = dance;
		this.fields = new TextField[2];
		this.fieldTypes = new int[2];
		this.values = new String[2];
		addCommand(backCommand);
		addCommand(okCommand);
		setCommandListener(this);
	}

	public final void addField(String label, int inputMode, int fieldType,
			int maxLength) {
		// Each field gets capacity 8 and no input constraint, so character rules are enforced only
		// in commandAction.
		fields[fieldCount] = new TextField(label, "", 8, TextField.ANY);
		append(fields[fieldCount]);
		fieldTypes[fieldCount] = fieldType;
		fieldCount++;
	}

	public final void addFieldWithValue(String label, int inputMode,
			int fieldType, int maxLength, String defaultValue) {
		fields[fieldCount] = new TextField(label, defaultValue, 8,
				TextField.ANY);
		append(fields[fieldCount]);
		fieldTypes[fieldCount] = fieldType;
		fieldCount++;
	}

	public final void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	public final void commandAction(Command command, Displayable screen) {
		if (command == backCommand) {
			dance.resumeGame();
			return;
		}
		int i;
		if (command == okCommand) {
			// flag records that any field failed. s keeps the message of the most recent failing
			// rule, so a later field's error replaces an earlier one.
			boolean flag = false;
			String s = "";
			for (int i1 = 0; i1 < fieldCount; i1++) {
				values[i1] = fields[i1].getString();
				switch (fieldTypes[i1]) {
				case 0:
					// Scans from the end. The break leaves only this inner loop, so the remaining
					// fields are still read and checked.
					for (i = values[i1].length() - 1; i >= 0; i--) {
						if (values[i1].charAt(i) < '0'
								|| values[i1].charAt(i) > '9') {
							flag = true;
							s = "Không thể nhập các ký tự không phải số!";
							break;
						}
					}
					break;
				case 1:
					for (i = values[i1].length() - 1; i >= 0; i--) {
						if ((values[i1].charAt(i) < '0'
								|| values[i1].charAt(i) > '9')
								&& (values[i1].charAt(i) < 'a' || values[i1]
										.charAt(i) > 'z')
								&& (values[i1].charAt(i) < 'A' || values[i1]
										.charAt(i) > 'Z')) {
							flag = true;
							s = "Không thể nhập số và ký tự khác ngoài tiếng Anh!";
							break;
						}
					}
					break;
				case 2:
					// digits, latin letters and CJK ideographs are allowed
					for (i = values[i1].length() - 1; i >= 0; i--) {
						if ((values[i1].charAt(i) < '0'
								|| values[i1].charAt(i) > '9')
								&& (values[i1].charAt(i) < 'a'
										|| values[i1].charAt(i) > 'z')
								&& (values[i1].charAt(i) < 'A'
										|| values[i1].charAt(i) > 'Z')
								&& (values[i1].charAt(i) < 19968 || values[i1]
										.charAt(i) > 40869)) {
							flag = true;
							s = "Có thể nhập số điện thoại, tiếng Anh và ký tự Trung Quốc!";
							break;
						}
					}
					// Weighted length: ASCII letters and digits cost 1 and any other character
					// costs 2, checked against the field's capacity. With capacity 8, "ab" plus
					// three ideographs costs 2+6=8 and passes; a fourth ideograph reaches 10 and
					// fails.
					i = 0;
					for (int j = 0; j < values[i1].length(); j++) {
						i++;
						if (!((values[i1].charAt(j) >= '0'
								&& values[i1].charAt(j) <= '9')
								|| (values[i1].charAt(j) >= 'a' && values[i1]
										.charAt(j) <= 'z') || (values[i1]
								.charAt(j) >= 'A' && values[i1].charAt(j) <= 'Z'))) {
							i++;
						}
						if (i > fields[i1].getMaxSize()) {
							s = "Nhân vật bạn nhập quá nhiều hạn chế"
									+ (fields[i1].getMaxSize() >> 1)
									+ "Một Trung Quốc hoặc"
									+ fields[i1].getMaxSize()
									+ "Đối với các ký tự tiếng Anh";
							// The length limit alerts and returns at once, before later fields are
							// read and before the empty-first-field check.
							dance.showAlert(s, this);
							return;
						}
					}
					break;
				}

			}
			// The first field must be non-empty whatever its type, and this message overwrites any
			// character-rule message.
			if (values[0].length() == 0) {
				s = "Xin vui lòng nhập một biệt hiệu!";
				flag = true;
			}
			if (flag) {
				dance.showAlert(s, this);
				return;
			}
			// Posting happens before resumeGame. Only the first fieldCount slots of values are
			// filled; with one field, the second slot stays null.
			BaseScreen.postEvent(InputEvent.BUTTON_PRESSED, actionCode, values);
			dance.resumeGame();
		}
	}
}
