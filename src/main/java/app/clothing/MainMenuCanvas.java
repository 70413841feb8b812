package app.clothing;

import app.net.msg.FriendList;
import app.net.msg.LogoutRequest;
import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.MenuList;
import app.ui.ProgressBar;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

/**
 * The friends list, one page at a time (LogoutRequest 554 with the page, reply 555 FriendList).
 * Each row carries the friend's name as its label and posts mode, which the owner sets to the
 * command it handles (2206 by default).
 */
public final class MainMenuCanvas extends BaseScreen {

	public MenuList menu;
	public int mode;
	/**
	 * Page number sent in LogoutRequest. It starts at 1, and each 555 reply resets it from the
	 * server.
	 */
	private int page;

	public MainMenuCanvas(Dance midlet) {
		menu = new MenuList();
		menu.setCapacity(12);
		menu.setPageInfo(0, 0);
		menu.setLeftSoftkey(2206, "Tùy chọn");
		menu.setRightSoftkey(2202, "Trở lại");
		menu.setPageIds(2203, 2204);
		menu.marker = 2;
		menu.visible = false;
		mode = 2206;
		page = 1;
	}

	public final void onExit() {
		requestPage();
	}

	/**
	 * Re-requests the current page. The progress bar started here is reset when reply 555 arrives.
	 */
	public final void requestPage() {
		LogoutRequest msg = new LogoutRequest();
		msg.page = page;
		Dance.getGameCanvas().send(msg);
		ProgressBar.getInstance().start(30000, 130);
	}

	public final boolean handleEvent(InputEvent event) {
		if (menu != null && menu.handleEvent(event))
			return true;

		switch (event.type) {
		case 5:
			switch (event.code) {
			case 2203:
				// Previous page, never below 1.
				if (page > 1) {
					--page;
				}
				requestPage();
				return true;

			case 2204:
				++page;
				requestPage();
				return true;

			default:
				return false;
			}

		case 6:
			switch (event.code) {
			case 555:
				FriendList list = (FriendList) event.data;
				menu.clear();
				for (int i = 0; i < list.total; ++i) {
					menu.addItem(list.names[i], list.ids[i],
							(i + 1) + ". " + list.names[i] + " " + list.tags[i], mode, 0x6060ff);
				}
				// An empty reply leaves the menu cleared and its page info unchanged.
				if (list.total > 0) {
					menu.setPageInfo(list.pageNo, list.pageSize);
					page = list.pageNo;
				}
				ProgressBar.getInstance().reset();
				return true;

			default:
				return false;
			}

		default:
			return false;
		}
	}

	public final void paint(Graphics g) {
		if (menu != null) {
			menu.paint(g);
		}
	}

	public final void release() {
		menu = null;
	}
}
