/*
 * Shows a server-supplied paged list and a reply menu, with `current` choosing which of the two
 * receives events and paints. Page keys change `page` and call requestPage, which sends an
 * AccountRequest for that page and starts the progress bar. A 564 reply rebuilds the list, copies
 * its minLevel into `page` and resets the bar. Events reach `current` first, and only the ones it
 * declines fall into the switches below.
 */
package app.clothing;

import app.net.msg.AccountRequest;
import app.net.msg.DeviceInfoRequest;
import app.net.msg.RangeTableReply;
import app.net.msg.ZoneRequest;
import app.ui.BaseScreen;
import app.ui.MenuItem;
import app.ui.MenuList;
import app.ui.InputEvent;
import app.ui.ProgressBar;

import javax.microedition.lcdui.Graphics;

import dance.DanceCanvas;
import midlet.Dance;

public final class MessageScreen extends BaseScreen {

	/**
	 * Starts as menu; showReply switches it to replyMenu and code 2213 switches it back.
	 */
	private BaseScreen current;
	private Dance midlet;
	public MenuList menu;
	public MenuList replyMenu;
	/**
	 * Page number sent by requestPage: it only drops while above 1, rises without limit and is
	 * overwritten by each non-empty 564 reply.
	 */
	private int page;

	public MessageScreen(Dance midlet) {
		this.midlet = midlet;

		menu = new MenuList();
		menu.setCapacity(12);
		menu.setPageInfo(0, 0);
		menu.setLeftSoftkey(2210, "Tùy chọn");
		menu.setRightSoftkey(2202, "Trở lại");
		// 2212 and 2211 come back as event codes that step page down and up in handleEvent.
		menu.setPageIds(2212, 2211);
		menu.marker = 2;
		menu.visible = false;
		current = menu;
		page = 1;

		replyMenu = new MenuList();
		replyMenu.setCapacity(10);
		replyMenu.setPageInfo(0, 0);
		replyMenu.setLeftSoftkey(2214, "Đáp ứng");
		replyMenu.setRightSoftkey(2213, "Trở lại");
		replyMenu.marker = 2;
		replyMenu.visible = false;
	}

	public final void onExit() {
		AccountRequest msg = new AccountRequest();
		// Always asks for page 1 and leaves the field page as it is.
		msg.setPage(1, Dance.nickname);
		Dance.getGameCanvas().send(msg);
		ProgressBar.getInstance().start(30000, 130);
	}

	/**
	 * The progress bar started here is cleared by ProgressBar.reset in the 564 handler.
	 */
	public final void requestPage() {
		AccountRequest msg = new AccountRequest();
		msg.setPage(page, Dance.nickname);
		Dance.getGameCanvas().send(msg);
		ProgressBar.getInstance().start(30000, 130);
	}

	public final void showReply() {
		current = replyMenu;
	}

	public final boolean handleEvent(InputEvent event) {
		boolean handled = false;

		if (current != null && current.handleEvent(event))
			return true;

		switch (event.type) {
		case 5:  // 按钮事件
			// Every branch of this inner switch returns, so a type 5 event never falls through
			// into the type 6 cases.
			switch (event.code) {
			case 2209:
				// Each list item built by the 564 handler carries 2209, so this fires for a chosen
				// list line; its lineStart is sent as mailId.
				MenuItem item = (MenuItem) event.data;
				if (item != null) {
					ZoneRequest msg = new ZoneRequest();
					msg.mailId = item.lineStart;
					Dance.getGameCanvas().send(msg);
					ProgressBar.getInstance().start(30000, 130);
				}
				return true;

			case 2212:
				// Example: on page 1, code 2212 keeps page at 1 and sends page 1 again.
				if (page > 1) {
					--page;
				}
				requestPage();
				return true;

			case 2211:
				// No upper bound here. The next 564 reply sets page from the server.
				++page;
				requestPage();
				return true;

			case 100000:
				// Expects a String array of at least two entries, with code 100000 as also passed
				// to showNamedScreen below.
				String[] info = (String[]) event.data;
				DeviceInfoRequest req = new DeviceInfoRequest();
				req.setMessage(info[0], info[1], Dance.nickname);
				Dance.getGameCanvas().send(req);
				ProgressBar.getInstance().start(30000, 130);
				return true;

			case 2216:
				DanceCanvas.pauseFrames();
				midlet.showNamedScreen("", 100000);
				return true;

			case 2213:
				// Going back from the reply menu re-requests the current page before the list is
				// shown again.
				requestPage();
				current = menu;
				return true;

			case 2214:
				MenuItem sel = replyMenu.getSelected();
				if (sel != null) {
					DanceCanvas.pauseFrames();
					midlet.showNamedScreen(sel.label, 100000);
					requestPage();
				}
				return true;

			default:
				return handled;
			}

		case 6:  // 网络回复
			switch (event.code) {
			case 564:
				RangeTableReply rtr = (RangeTableReply) event.data;
				menu.clear();
				// With count 0 the list stays cleared and page and page info are kept, but the bar
				// is still reset.
				if (rtr.count > 0) {
					for (int i = 0; i < rtr.count; ++i) {
						// A cost of 0 picks one suffix with colour 0xfd1a25, any other cost the
						// other suffix with 0x6060ff; numbering starts at 1, so i = 0 gives "1. ".
						if (rtr.costs[i] == 0) {
							menu.addItem("", rtr.weights[i],
									(i + 1) + ". " + rtr.labels[i]
											+ "(Không đọc)", 2209, 0xfd1a25);
						} else {
							menu.addItem("", rtr.weights[i],
									(i + 1) + ". " + rtr.labels[i]
											+ "(Đã đọc)", 2209, 0x6060ff);
						}
					}
					menu.setPageInfo(rtr.minLevel, rtr.maxLevel);
					page = rtr.minLevel;
				}
				ProgressBar.getInstance().reset();
				return true;

			case 562:
				// A 562 reply only refreshes the current page.
				requestPage();
				return true;

			default:
				return handled;
			}

		default:
			return false;
		}
	}

	public final void paint(Graphics g) {
		if (current != null) {
			current.paint(g);
		}
	}

	public final void release() {
		menu = null;
		replyMenu = null;
		System.gc();
	}
}
