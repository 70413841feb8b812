/*
 * Builds a query screen with a time-range choice, a type choice and, for the second time option
 * only, a six-digit start-month field. On query it posts the selection as a button-pressed event
 * carrying the form itself, filling the public startDate, endDate, timeIndex and typeIndex fields
 * first. The mode given at construction is the posted event code. When that mode is 100104, the
 * type list shrinks to one entry and the dates gain a day suffix. Cancel posts code 2901 instead.
 */
package ui;

import app.ui.BaseScreen;
import app.ui.InputEvent;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import midlet.Dance;

public final class RecordSearchForm extends Form implements CommandListener,
		ItemStateListener {

	private Command queryCommand = new Command("Truy vấn", Command.OK, 1);
	private Command cancelCommand = new Command("Hủy bỏ", Command.BACK, 1);
	private Dance dance;

	private String[] timeOptions = new String[] {
			"1 - Ngày",
			"2 - Tháng chỉ định",
			"3 - trong 10 ngày", };
	private String[] typeOptions = new String[] {
			"Kiểm tra tất cả các khách hàng chơi game",
			"Kiểm tra tất cả các game WAP props tiêu dùng",
			"Truy vấn Dance trại đạo cụ tiêu thụ", };

	private String[] recordTypeOptions = new String[] {
			"Truy vấn tất cả các bản ghi của nạp tiền", };
	private TextField startDateField;

	private ChoiceGroup timeGroup;

	private ChoiceGroup typeGroup;

	public String startDate;

	public String endDate;

	/**
	 * Static, so every instance posts the mode of the most recently built form.
	 */
	private static int queryType;

	public int timeIndex;

	public int typeIndex;

	public RecordSearchForm(Dance dance, int mode) {
		super("Tìm kiếm kỷ lục");

		try {
			this.dance = dance;
			queryType = mode;
			// Entered as year then month (yyyyMM, at most 6 digits). The field is on the form only
			// while time option index 1 is selected.
			startDateField = new TextField(
					"Xin vui lòng nhập một ngày bắt đầu kiểm tra, định dạng ngày: năm",
					"200901", 6, TextField.NUMERIC);
			timeGroup = new ChoiceGroup("Thời gian kiểm tra:",
					ChoiceGroup.POPUP, timeOptions, null);
			if (100104 == queryType) {
				typeGroup = new ChoiceGroup("Kiểm tra các loại:",
						ChoiceGroup.POPUP, recordTypeOptions, null);

			} else {
				typeGroup = new ChoiceGroup("Kiểm tra các loại:",
						ChoiceGroup.POPUP, typeOptions, null);
			}
			append(timeGroup);
			append(typeGroup);
			addCommand(queryCommand);
			addCommand(cancelCommand);
			setItemStateListener(this);
			setCommandListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("QueryRecord");
		}
	}

	/**
	 * Keeps the start-month field present exactly while time option index 1 is chosen. The two
	 * choice groups occupy items 0 and 1, so the field is item 2 and is appended at most once or
	 * deleted.
	 */
	public final void itemStateChanged(Item item) {
		timeIndex = timeGroup.getSelectedIndex();
		if (timeIndex == 1) {
			if (size() == 2) {
				append(startDateField);
			}
		} else if (size() > 2) {
			delete(2);
		}
	}

	public final void commandAction(Command c, Displayable s) {
		try {
			if (c == queryCommand) {
				timeIndex = timeGroup.getSelectedIndex();
				typeIndex = typeGroup.getSelectedIndex();
				if (timeIndex == 1) {
					startDate = startDateField.getString().trim();
					int e;
					// December rolls over to January of the next year
					if (startDate.charAt(4) == '1'
							&& startDate.charAt(5) == '2') {
						// Computes the next month as yyyyMM: 200912 + 100 - 11 gives 201001, while
						// 200905 + 1 gives 200906.
						e = Integer.parseInt(startDate) + 100 - 11;
					} else {
						e = Integer.parseInt(startDate) + 1;
					}
					if (100104 == queryType) {
						// With day 01 appended, 200905 becomes the range 20090501 to 20090601.
						startDate += "01";
						endDate = e + "01";
					} else {
						endDate = String.valueOf(e);
					}
				} else {
					// "0" marks that no explicit dates apply to the other time options.
					startDate = "0";
					endDate = "0";
				}
				BaseScreen.postEvent(InputEvent.BUTTON_PRESSED, queryType, this);
				dance.resumeGame();
			} else if (c == cancelCommand) {
				BaseScreen.postEvent(InputEvent.BUTTON_PRESSED, 2901, this);
				dance.resumeGame();
			}
		} catch (Exception e) {
			// A start month shorter than 6 characters, or text that does not parse, throws before
			// posting, so no event is sent and the form stays open.
			e.printStackTrace();
			System.out.println("commandAction");
		}
	}
}
