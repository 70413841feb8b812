/*
 * Hosts a stack of sub-screens over a friend-ranking list and turns choices in that list into
 * add-friend, message and view-player actions. onEnter must run first, because it creates the
 * stack with a carousel holding the rank screen at the bottom, and both events and painting walk
 * that stack. Picking a player opens an option menu. Its choices either open a named entry screen
 * or a character view, and the entered details come back as events that send a network request and
 * start the progress bar. Server replies arrive as type 6 events, which reset the progress bar and
 * push a result dialog.
 */
package dance;

import app.clothing.CharacterInfoScreen;
import app.clothing.RankListScreen;
import app.ui.BaseScreen;
import app.ui.CarouselView;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.OptionList;
import app.ui.OptionMenu;
import app.ui.ProgressBar;
import app.net.msg.DeviceInfoRequest;
import app.net.msg.LevelResult;
import app.net.msg.ScoreResult;
import app.net.msg.TradeRequest;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

/**
 * Friends management screen.
 */
public final class FriendScreen extends BaseScreen {

	/**
	 * Overlay stack: the first element is the carousel, and later elements are the menus, dialogs
	 * and character view drawn on top of it.
	 */
	private Vector screens;
	/** Tab navigator. */
	private CarouselView navigator;
	/** Friend list rank screen. */
	public RankListScreen rankScreen;
	private Dance game;

	public FriendScreen(Dance game) {
		this.game = game;
	}

	public final void onEnter() {
		screens = new Vector();
		rankScreen = new RankListScreen(game);
		navigator = new CarouselView(game);
		navigator.addItem(rankScreen, 5);
		navigator.fillSlots();
		push(navigator);
	}

	public final void onExit() {
		// Returns the carousel to its first tab, so the next visit starts there.
		navigator.switchTo(0);
	}

	public final boolean handleEvent(InputEvent event) {
		// Offers the event from the top of the stack downward, and the first screen that consumes
		// it stops the search, so an open menu or dialog shadows the list beneath.
		for (int i = 0; i < screens.size(); i++) {
			if (((BaseScreen) screens.elementAt(screens.size() - i - 1)).handleEvent(event)) {
				return true;
			}
		}

		boolean handled = false;

		switch (event.type) {
			case 5: {
				switch (event.code) {
					case 2303: { // options for the selected player
						// With no selection the event is only marked handled; otherwise each of
						// the three actions carries the selected player's label.
						MenuItem selected = rankScreen.rankList.getSelected();
						if (selected != null) {
							OptionMenu menu = new OptionMenu();
							menu.clear();
							menu.addItemWithHelp(2304, "Thêm  bạn bè", 0, selected.label);
							menu.addItemWithHelp(2305, "Gửi tin nhắn", 0, selected.label);
							menu.addItemWithHelp(2306, "Xem người chơi", 0, selected.label);
							menu.addItem(2307, "Hủy bỏ");
							push(menu);
						}
						handled = true;
						break;
					}
					case 2304: { // add friend
						// The chosen item arrives in event.data, and its label names the player;
						// 100001 is the code handled further down for the add-friend request.
						MenuItem menuItem = (MenuItem) event.data;
						if (menuItem != null) {
							DanceCanvas.pauseFrames();
							game.showNamedScreen(menuItem.label, 100001);
						}
						// Removes the option menu whether or not an item came with the event.
						pop();
						handled = true;
						break;
					}
					case 2305: { // send message
						MenuItem menuItem2 = (MenuItem) event.data;
						if (menuItem2 != null) {
							DanceCanvas.pauseFrames();
							game.showNamedScreen(menuItem2.label, 100000);
						}
						pop();
						handled = true;
						break;
					}
					case 2306: { // view player
						MenuItem menuItem3 = (MenuItem) event.data;
						if (menuItem3 != null) {
							CharacterInfoScreen charScreen = new CharacterInfoScreen(game);
							// Pops the option menu before pushing, so the character view replaces
							// it instead of stacking above it.
							pop();
							push(charScreen);
							charScreen.menu.visible = true;
							charScreen.navigateTo((menuItem3).label);
							charScreen.menu.setRightSoftkey(2307, "Trở lại");
						}
						handled = true;
						break;
					}
					case 2307: { // cancel / back
						pop();
						// Frees the static renderer's sprites left by a character view when going
						// back.
						if (CharacterInfoScreen.characterRenderer != null) {
							CharacterInfoScreen.characterRenderer.clearSprites();
							CharacterInfoScreen.characterRenderer = null;
						}
						handled = true;
						break;
					}
					case 100000: { // send the entered message
						String[] details = (String[]) event.data;
						if (details != null) {
							DeviceInfoRequest request = new DeviceInfoRequest();
							request.setMessage(details[0], details[1], Dance.nickname);
							Dance.getGameCanvas().send(request);
							// The progress bar started here is reset when the matching reply, 547
							// or 559, arrives.
							ProgressBar.getInstance().start(30000, 130);
						}
						handled = true;
						break;
					}
					case 100001: { // send the add-friend request
						String[] addDetails = (String[]) event.data;
						if (addDetails != null) {
							TradeRequest request2 = new TradeRequest();
							// The two entries are passed in the reverse order of the message case
							// above.
							request2.setTradeInfo(addDetails[1], addDetails[0]);
							Dance.getGameCanvas().send(request2);
							ProgressBar.getInstance().start(30000, 130);
						}
						handled = true;
						break;
					}
				}
				break;
			}
			case 6: {
				switch (event.code) {
					case 547: { // add-friend result
						LevelResult levelResult = (LevelResult) event.data;

						// Only levels 0 to 4 show a dialog, each given 2307, the code this screen
						// treats as back; any other level shows nothing but still resets the
						// progress bar.
						switch (levelResult.level) {
							case 0: {
								OptionList dialog = new OptionList(146);
								dialog.setText("Thêm bạn bè thành công!");
								dialog.startMode(1, 3, 2307);
								push(dialog);
								break;
							}
							case 1: {
								OptionList dialog2 = new OptionList(146);
								dialog2.setText("Từ chối, thêm bạn bè không thành công!");
								dialog2.startMode(1, 3, 2307);
								push(dialog2);
								break;
							}
							case 2: {
								OptionList dialog3 = new OptionList(146);
								dialog3.setText("Người sử dụng không tồn tại hoặc người dùng không trực tuyến, thêm bạn bè không ");
								dialog3.startMode(1, 3, 2307);
								push(dialog3);
								break;
							}
							case 3: {
								OptionList dialog4 = new OptionList(146);
								dialog4.setText("Thêm bạn bè không thành công!");
								dialog4.startMode(1, 3, 2307);
								push(dialog4);
								break;
							}
							case 4: {
								OptionList dialog5 = new OptionList(146);
								dialog5.setText("Người sử dụng không trực tuyến, thêm bạn bè không thành công!");
								dialog5.startMode(1, 3, 2307);
								push(dialog5);
								break;
							}
						}

						ProgressBar.getInstance().reset();
						handled = true;
						break;
					}
					case 559: { // message result
						ScoreResult scoreResult = (ScoreResult) event.data;

						// Only scores 1 and 2 produce a dialog; any other score, such as 0, just
						// resets the progress bar.
						if (scoreResult.score == 1) {
							OptionList dialog6 = new OptionList(146);
							dialog6.setText("Người sử dụng này không tồn tại, gửi tin nhắn không thành công!");
							dialog6.startMode(1, 3, 2307);
							push(dialog6);
						} else if (scoreResult.score == 2) {
							OptionList dialog7 = new OptionList(146);
							dialog7.setText("Gửi tin nhắn không thành công!");
							dialog7.startMode(1, 3, 2307);
							push(dialog7);
						}

						ProgressBar.getInstance().reset();
						handled = true;
						break;
					}
				}
				break;
			}
			// Event types other than 5 and 6 are never consumed here; within those types, an
			// unknown code leaves handled false.
			default:
				return false;
		}

		return handled;
	}

	public final void paint(Graphics g) {
		// Paints bottom to top, so later-pushed overlays appear over the carousel.
		for (int i = 0; i < screens.size(); i++) {
			((BaseScreen) screens.elementAt(i)).paint(g);
		}
	}

	private void push(BaseScreen screen) {
		screens.addElement(screen);
	}

	private boolean pop() {
		// Never removes the last element, so the carousel survives any number of back actions; the
		// result tells whether anything was removed.
		if (screens.size() > 1) {
			screens.removeElementAt(screens.size() - 1);
			return true;
		}
		return false;
	}

	public final void release() {
		if (screens != null) {
			screens.removeAllElements();
			screens = null;
		}
		// Has no null check, so release expects onEnter to have run.
		navigator.release();
		navigator = null;
		rankScreen = null;
		System.gc();
	}
}
