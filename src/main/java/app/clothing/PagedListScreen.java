/*
 * Shows a paged two-column list with a stack of overlay screens on top of it. requestPage sends
 * the wanted page in a ValueRequest, pushes a wait dialog and starts the progress bar. The reply
 * event 696 refills the table when its version is 0, then pops and releases the top overlay and
 * resets the progress bar. Each event goes first to the top overlay, then to the list, then to
 * this screen's own handling.
 */
package app.clothing;

import app.net.msg.ItemTableReply;
import app.net.msg.ValueRequest;
import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.OptionList;
import app.ui.ProgressBar;
import app.ui.ScrollableTable;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class PagedListScreen extends BaseScreen {
	public ScrollableTable list;
	/**
	 * Stack of overlay screens; the last element is the top, which gets input first and is painted
	 * last.
	 */
	private Vector subScreens;
	private int page;
	private int totalPages;

	public PagedListScreen() {
		this.subScreens = new Vector();
		this.page = 1;
		this.list = new ScrollableTable();
		this.list.setBorderColor(backColor);
		this.list.setCapacity(13);
		int[] cols = { 6, 135 };
		this.list.setColumns(2, cols);
		this.list.marker = 2;
		String[] headers = { "Hoạt động làm việc", "Khó khăn" };
		this.list.setHeaders(headers, 16759616);
		this.list.setPageIds(4500, 4501);
		this.list.setLeftSoftkey(0, "");
		this.list.setRightSoftkey(125, "Trở lại");
		this.list.showBorder = false;
	}

	public final void setLeftSoftkey(int key, String label) {
		this.list.setLeftSoftkey(key, label);
	}

	public final void setRightSoftkey(int key, String label) {
		this.list.setRightSoftkey(key, label);
	}

	public final void onExit() {
		this.requestPage(1);
	}

	public final boolean handleEvent(InputEvent event) {
		if ((this.subScreens.size() > 0)
				&& (((BaseScreen) this.subScreens.elementAt(this.subScreens
						.size() - 1)).handleEvent(event))) {
			return true;
		}
		if ((this.list != null) && (this.list.handleEvent(event))) {
			return true;
		}
		switch (event.type) {
		case 4:
			// Key codes 18 and 19 become type-5 events carrying the inherited leftKey or rightKey
			// unless that is -1; the key event is consumed either way.
			if (event.code == 18) {
				if (this.leftKey != -1) {
					this.postEvent(5, this.leftKey);
				}
			} else if (event.code == 19) {
				if (this.rightKey != -1) {
					this.postEvent(5, this.rightKey);
				}
			}
			return true;
		case 5:
			switch (event.code) {
			case 4500:
				// For example, pageIndex 3 requests page 2, while on page 1 nothing is sent but
				// the event is still consumed.
				if (this.list.pageIndex > 1) {
					this.requestPage(this.list.pageIndex - 1);
				}
				return true;
			case 4501:
				if (this.list.pageIndex >= 0) {
					this.requestPage(this.list.pageIndex + 1);
				}
				return true;
			}
			break;
		case 6:
			if (event.code == 696) {
				ItemTableReply reply = (ItemTableReply) event.data;
				// A non-zero version leaves the table untouched, but the wait dialog is still
				// popped below.
				if (reply.version == 0) {
					this.list.clear();
					this.totalPages = reply.limit;
					for (int i = 0; i < reply.count; ++i) {
						String[] row;
						(row = new String[2])[0] = reply.names[i];
						row[1] = "" + reply.levels[i];
						this.list.setRow(reply.ids[i], "", row, 4502, 7274659);
					}
					// The page and total come from the reply's flags and limit, and setPageInfo
					// shows them in the table.
					this.page = reply.flags;
					this.list.setPageInfo(this.page, this.totalPages);
				}
				BaseScreen top;
				// Pops one overlay per reply, matching the one dialog that each requestPage call
				// pushes.
				if (this.subScreens.size() > 0) {
					if ((top = (BaseScreen) this.subScreens
							.elementAt(this.subScreens.size() - 1)) != null) {
						top.release();
					}
					this.subScreens.removeElementAt(this.subScreens.size() - 1);
				}
				ProgressBar.getInstance().reset();
				return true;
			}
			break;
		}
		return false;
	}

	public final void paint(Graphics g) {
		this.list.paint(g);
		// Overlays are drawn after the list in stack order, so the newest ends up on top.
		for (int i = 0; i < this.subScreens.size(); ++i) {
			((BaseScreen) this.subScreens.elementAt(i)).paint(g);
		}
	}

	public final void requestPage(int page) {
		ValueRequest request;
		(request = new ValueRequest()).setValue(page);
		Dance.getGameCanvas().send(request);
		OptionList waitDialog;
		(waitDialog = new OptionList(146)).setText("Làm mới danh sách, xin vui lòng chờ ....");
		this.subScreens.addElement(waitDialog);
		ProgressBar.getInstance().start(30000, 130);
	}

	public final void release() {
		// Only asks for garbage collection; the list and the stack are kept.
		System.gc();
	}
}
