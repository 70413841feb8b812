/*
 * Runs the room view: a carousel of three panels at the bottom of a shared overlay stack, with
 * dialogs, menus and sub-screens pushed on top. Painting draws the stack from bottom to top, and
 * input is offered from the top down before this class reacts itself. Type 5 events are UI
 * commands that open overlays or send requests to the server, and many of those requests also
 * start the progress bar. Type 6 events are server replies that update the panels or push a result
 * dialog, and most of them reset the progress bar. Overlays are closed through popScreen, which
 * releases the top entry before dropping it.
 */
package dance;

import app.clothing.CharacterInfoScreen;
import app.clothing.DownloadScreen;
import app.clothing.ReportScreen;
import app.net.message.LeaderboardMessage;
import app.net.msg.ChatRequest;
import app.net.msg.DeviceInfoRequest;
import app.net.msg.EmptyRequest;
import app.net.msg.ExpResponse;
import app.net.msg.ItemSellRequest;
import app.net.msg.ItemUseRequest2;
import app.net.msg.LevelResponse;
import app.net.msg.LevelResult;
import app.net.msg.MapData;
import app.net.msg.MonsterInfoResponse;
import app.net.msg.NameReply;
import app.net.msg.PingRequest;
import app.net.msg.PlayerProfile;
import app.net.msg.QuitRequest;
import app.net.msg.RankReply2;
import app.net.msg.RankResult;
import app.net.msg.RegisterRequest;
import app.net.msg.ScoreResult;
import app.net.msg.SelectRoleRequest;
import app.net.msg.ServerInfoReply2;
import app.net.msg.SkillUpgradeRequest;
import app.net.msg.StatsReply;
import app.net.msg.StatusResponse;
import app.net.msg.TargetRequest;
import app.net.msg.TicketResponse;
import app.net.msg.ToggleRequest;
import app.net.msg.TradeRequest;
import app.res.GameUtil;
import app.ui.BaseScreen;
import app.ui.CarouselView;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.OptionList;
import app.ui.OptionMenu;
import app.ui.ProgressBar;
import app.ui.TextWrap;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class RoomScreen extends BaseScreen {

	/**
	 * Builds the three panels and places them in the carousel, which becomes the bottom entry of a
	 * freshly created stack. The stack is static, so constructing a new RoomScreen replaces
	 * whatever stack an earlier instance left.
	 */
	public RoomScreen(Dance midlet) {
		this.midlet = midlet;
		screenStack = new Vector();
		roomPanel = new CarouselView(midlet);
		roomInfo = new app.clothing.RoomScreen();
		canvas = new ReportScreen(midlet);
		board = new DownloadScreen();
		roomPanel.addItem(board, 14);
		roomPanel.addItem(roomInfo, 18);
		roomPanel.addItem(canvas, 6);
		// fillSlots runs after all three addItem calls and before the carousel is pushed, so the
		// carousel is complete by the time it is first painted.
		roomPanel.fillSlots();
		screenStack.addElement(roomPanel);
		// The flag is set and saved before the tip is pushed, so the tip appears only while the
		// saved flag is still false, that is on the first room visit. Its text comes from the
		// /teach resource, and its single item posts 168.
		if (!DanceCanvas.unlockFlags[3]) {
			DanceCanvas.unlockFlags[3] = true;
			DanceCanvas.writeSaveData();
			OptionList list = new OptionList(156);
			list.setText(GameUtil.readResourceString("/teach", (byte) 5));
			list.addItem(168, "Tr\u1edf l\u1ea1i");
			screenStack.addElement(list);
		}
	}

	/**
	 * Releases and removes whatever is on top, including the carousel when it is the only entry.
	 * The back-key case checks size() > 1 before calling this. On an empty stack it only requests
	 * garbage collection.
	 */
	private static void popScreen() {
		if (screenStack.size() > 0) {
			((BaseScreen) screenStack
					.elementAt(screenStack.size() - 1)).release();
			screenStack.removeElementAt(screenStack.size() - 1);
		}
		System.gc();
	}

	/**
	 * The stack is emptied and nulled without calling release on its entries. The three panels are
	 * then released directly through their own fields. After this, paint and handleEvent must not
	 * run on the static stack until a new RoomScreen is built.
	 */
	public final void release() {
		if (screenStack != null) {
			screenStack.removeAllElements();
			screenStack = null;
		}
		if (board != null) {
			board.release();
		}
		board = null;
		if (roomInfo != null) {
			roomInfo.release();
		}
		roomPanel.release();
		roomPanel = null;
		roomInfo = null;
		if (canvas != null) {
			canvas.release();
		}
		canvas = null;
		System.gc();
	}

	/**
	 * Index 0, the carousel, is painted first, so later overlays are drawn over it in push order.
	 */
	public final void paint(Graphics graphics) {
		if (screenStack.size() > 0) {
			for (int i = 0; i < screenStack.size(); i++) {
				((BaseScreen) screenStack.elementAt(i))
						.paint(graphics);
			}

		}
	}

	/**
	 * Pops the screen held by DanceCanvas rather than this class's overlay stack, then clears the
	 * progress bar.
	 */
	public static void refreshRoom() {
		DanceCanvas.popScreen();
		ProgressBar.getInstance().reset();
	}

	/**
	 * Shows a blocking "syncing, please wait" message through DanceCanvas.
	 */
	public static void showSyncMessage() {
		DanceCanvas.showMessage("\u0110\u1ed3ng b\u1ed9 th\u00f4ng tin, vui l\u00f2ng ch\u1edd ....");
	}

	/**
	 * Returns true when an overlay or one of the handled codes below consumes the event. Type 5
	 * and type 6 codes with no case return false, so the caller can handle them.
	 */
	public final boolean handleEvent(InputEvent event) {
		// the topmost screen gets the event first
		int i = screenStack.size() - 1;
		do {
			// With an empty stack i starts at -1 and the loop exits at once, so the event goes
			// straight to the switch below.
			if (i < 0) {
				break;
			}
			if (((BaseScreen) screenStack.elementAt(i))
					.handleEvent(event)) {
				return true;
			}
			i--;
		} while (true);
		// Only types 5, 2 and 6 are handled; any other type returns false.
		switch (event.type) {
		default:
			return false;
		case 5:
			InputEvent event2 = event;
			RoomScreen r = this;
			switch (event2.code) {
			default:
				return false;
			case 119: {
				// The single-player result from GameScene (good, cool, max combo, score, rank): the
				// game is closed and the result is shown over the room.
				int[] result = (int[]) event2.data;
				if (DanceCanvas.currentScreen instanceof GameScene) {
					DanceCanvas.popScreen();
				}
				// The dialog lists Cool from result[1] before Good from result[0], followed by the
				// combo in result[2] and the score in result[3].
				OptionList list = new OptionList(141);
				list.setText("Cool: " + result[1] + "\nGood: " + result[0] + "\nLi\u00ean ho\u00e0n: "
						+ result[2] + "\n\u0110i\u1ec3m: " + result[3]);
				list.addItem(2103, "Tr\u1edf l\u1ea1i");
				screenStack.addElement(list);
				break;
			}
			case 120: {
				// The battle outcome from GameScene (1031: 0 won, 1 draw, 2 lost), posted until the
				// game is closed.
				LeaderboardMessage outcome = (LeaderboardMessage) event2.data;
				if (DanceCanvas.currentScreen instanceof GameScene) {
					DanceCanvas.popScreen();
				}
				OptionList list = new OptionList(141);
				list.setText(outcome.result == 0 ? "B\u1ea1n th\u1eafng!" : (outcome.result == 1 ? "H\u00f2a!" : "B\u1ea1n thua!"));
				list.addItem(2103, "Tr\u1edf l\u1ea1i");
				screenStack.addElement(list);
				break;
			}
			case 191:
				// The panels' back key: it closes the top overlay (the kick also posts it), and with
				// none open it leaves the room.
				if (screenStack.size() > 1) {
					RoomScreen.popScreen();
				} else {
					r.postEvent(5, 2104);
				}
				break;
			case 2151:
				// Room options are offered only when roomInfo.playMode is 1; otherwise the command
				// does nothing.
				if (r.roomInfo.playMode == 1) {
					OptionMenu menu = new OptionMenu();
					// Each entry offers the setting the room does not have now. For example,
					// keyCount 4 adds option 2155, which sends a key count of 8; any other key
					// count adds 2154, which sends 4.
					if (r.roomInfo.keyCount == 4) {
						menu.addItem(2155, "Ph\u00edm s\u1ed1: 8 ph\u00edm");
					} else {
						menu.addItem(2154, "Ph\u00edm s\u1ed1: 4 ph\u00edm");
					}
					// syncType 0 offers 2161, which sends SkillUpgradeRequest mode 1; any other
					// value offers 2160, which sends mode 0.
					if (r.roomInfo.syncType == 0) {
						menu.addItem(2161, "Ch\u1ebf \u0111\u1ed9: \u0111\u1ed3ng b\u1ed9");
					} else {
						menu.addItem(2160, "Ch\u1ebf \u0111\u1ed9:: T\u1ef1 do");
					}
					menu.addItem(2103, "H\u1ee7y b\u1ecf");
					screenStack.addElement(menu);
				}
				break;
			case 2152:
				// Each bonus entry carries its amount (10, 50, 100 or 200) and posts 2105; the
				// amount is what 2105 sends.
				if (r.roomInfo.playMode == 1) {
					OptionList list = new OptionList(141);
					list
							.setText("\u0110\u1ec3 chi\u1ebfn th\u1eafng k\u1ebb thua cu\u1ed9c s\u1ebd \u0111\u01b0\u1ee3c khen th\u01b0\u1edfng v\u1edbi s\u1ed1 ti\u1ec1n t\u00f9y ch\u1ecdn nh\u01b0 sau:");
					list.addItem(2105, "10G", 10);
					list.addItem(2105, "50G", 50);
					list.addItem(2105, "100G", 100);
					list.addItem(2105, "200G", 200);
					list.addItem(2103, "H\u1ee7y b\u1ecf");
					screenStack.addElement(list);
				}
				break;
			case 2166:
				ClothingShopScreen exchangeScreen = new ClothingShopScreen(
						r.midlet);
				// The shop opens on view 8, and its right softkey is set to post 2103, so going
				// back pops it off this stack.
				exchangeScreen.switchScreen(8);
				exchangeScreen.itemView.menu.setRightSoftkey(2103,
						"Tr\u1edf l\u1ea1i");
				screenStack.addElement(exchangeScreen);
				break;
			case 2153:
				SongMenuScreen songMenu3 = new SongMenuScreen(r.midlet);
				songMenu3.showMenu(8);
				screenStack.addElement(songMenu3);
				// useMidi is set after the song menu is pushed, and the static sharedMenu gets the
				// back softkey rather than this instance.
				songMenu3.useMidi = true;
				SongMenuScreen.sharedMenu.setRightSoftkey(2103, "Tr\u1edf l\u1ea1i");
				break;
			case 2154:
				// Sends the new key count, then pops the options menu from 2151.
				ItemSellRequest pkg1 = new ItemSellRequest();
				pkg1.setKeyCount(4);
				Dance.getGameCanvas().send(pkg1);
				RoomScreen.popScreen();
				break;
			case 2155:
				ItemSellRequest sellRequest8 = new ItemSellRequest();
				sellRequest8.setKeyCount(8);
				Dance.getGameCanvas().send(sellRequest8);
				RoomScreen.popScreen();
				break;
			case 2108:
				DanceCanvas.pauseFrames();
				// 0x186a2 equals 100002, the code of the case that sends a ChatRequest with the
				// name entered here. The name prompt starts empty.
				r.midlet.showNamedScreen("", 0x186a2);
				RoomScreen.popScreen();
				break;
			case 2164: {
				OptionList list = new OptionList(141);
				list
						.setText("H\u1ebft gi\u1edd k\u1ebft n\u1ed1i, b\u1ea1n s\u1ebd b\u1ecb tho\u00e1t ra kh\u1ecfi ph\u00f2ng.");
				// The timed notice uses 2104, the same code the back key posts when no overlay is
				// open.
				list.startMode(1, 3, 2104);
				screenStack.addElement(list);
				break;
			}
			case 2201:
				DanceCanvas.pauseFrames();
				// 0x186a0 equals 100000. The prompt is opened with the same "everyone" string that
				// case 100000 compares against.
				r.midlet.showNamedScreen("T\u1ea5t c\u1ea3 m\u1ecdi ng\u01b0\u1eddi",
						0x186a0);
				break;
			case 168: // the first-visit tip's back
			case 2103:
				RoomScreen.popScreen();
				// Besides closing the top overlay, this clears and drops the static renderer that
				// CharacterInfoScreen may still hold, so it is not kept once that screen is gone.
				if (CharacterInfoScreen.characterRenderer != null) {
					CharacterInfoScreen.characterRenderer.clearSprites();
					CharacterInfoScreen.characterRenderer = null;
				}
				break;
			case 2110: {
				Integer bonus = (Integer) event2.data;
				// With null data nothing is pushed, but the event is still consumed.
				if (bonus != null) {
					OptionList list = new OptionList(141);
					list
							.setText("Ti\u1ec1n th\u01b0\u1edfng cho ch\u1ee7 ph\u00f2ng n\u00e0y thi\u1ebft l\u1eadp\u201c"
									+ bonus + "G\u3002");
					list.addItem(2103, "Ch\u1ea5p nh\u1eadn");
					list.addItem(2104, "T\u1eeb ch\u1ed1i, tr\u00e1i c\u0103n ph\u00f2ng");
					screenStack.addElement(list);
				}
				break;
			}
			case 2113:
				MenuItem item = (MenuItem) event2.data;
				if (item != null) {
					CharacterInfoScreen playerInfo = new CharacterInfoScreen(
							r.midlet);
					// The menu that posted 2113 is popped before the profile screen is pushed, so
					// the profile replaces the menu instead of stacking on it.
					RoomScreen.popScreen();
					screenStack.addElement(playerInfo);
					playerInfo.menu.visible = true;
					playerInfo.navigateTo(item.label);
					// remoteMode is cleared after navigateTo, and its right softkey is set to post
					// 2103, so back pops the profile.
					CharacterInfoScreen.remoteMode = false;
					playerInfo.menu.setRightSoftkey(
							2103, "Tr\u1edf l\u1ea1i");
				}
				break;
			case 2162:
				// Acts on the player selected in the room-info list; with no selection nothing
				// opens. Each entry carries the selected label as its data.
				MenuItem selected = r.roomInfo.menu.getSelected();
				if (selected != null) {
					OptionMenu menu = new OptionMenu();
					menu.addItemWithHelp(2111, "G\u1eedi tin nh\u1eafn", 0,
							selected.label);
					menu.addItemWithHelp(2113, "Xem ng\u01b0\u1eddi ch\u01a1i", 0,
							selected.label);
					menu.addItemWithHelp(
							2112, "Th\u00eam  b\u1ea1n b\u00e8", 0,
							selected.label);
					// The kick entry (2106) is added only when playMode is 1.
					if (r.roomInfo.playMode == 1) {
						menu.addItemWithHelp(
								2106, "\u0110u\u1ed5i ra kh\u1ecfi ph\u00f2ng", 0,
								selected.label);
					}
					menu.addItem(2103, "H\u1ee7y b\u1ecf");
					screenStack.addElement(menu);
				}
				break;
			case 2163:
				OptionMenu menu2 = new OptionMenu();
				menu2.addItem(2109, "M\u1eddi b\u1ea1n b\u00e8");
				menu2.addItem(2108,
						"Nh\u1eadp t\u00ean c\u1ee7a ng\u01b0\u1eddi \u0111\u01b0\u1ee3c m\u1eddi");
				menu2.addItem(2103, "H\u1ee7y b\u1ecf");
				screenStack.addElement(menu2);
				break;
			case 2114:
				// Acts on the selected line of the chat list in the ReportScreen panel, which case
				// 545 fills; that menu has no kick entry.
				MenuItem selected2 = r.canvas.reportMenu.getSelected();
				if (selected2 != null) {
					OptionMenu menu3 = new OptionMenu();
					menu3.addItemWithHelp(2112, "Th\u00eam  b\u1ea1n b\u00e8", 0,
							selected2.label);
					menu3.addItemWithHelp(2111, "G\u1eedi tin nh\u1eafn", 0,
							selected2.label);
					menu3.addItemWithHelp(2113, "Xem ng\u01b0\u1eddi ch\u01a1i", 0,
							selected2.label);
					menu3.addItem(2103, "H\u1ee7y b\u1ecf");
					screenStack.addElement(menu3);
				}
				break;
			case 2105:
				MenuItem item2 = (MenuItem) event2.data;
				if (item2 != null) {
					ItemUseRequest2 pkg2 = new ItemUseRequest2();
					// Sends the chosen bonus amount, starts the progress bar and pops the bonus
					// list. With null data, nothing is sent and the list stays open.
					pkg2.setBonus(item2.lineStart);
					Dance.getGameCanvas().send(pkg2);
					ProgressBar.getInstance().start(30000, 130);
					RoomScreen.popScreen();
				}
				break;
			case 2116:
				// Sends a QuitRequest and then a PingRequest before posting 113; case 2115 below
				// sends only the QuitRequest.
				QuitRequest pkg3 = new QuitRequest();
				Dance.getGameCanvas().send(pkg3);
				PingRequest pkg4 = new PingRequest();
				Dance.getGameCanvas().send(pkg4);
				r.postEvent(5, 113);
				break;
			case 2115:
				QuitRequest pkg5 = new QuitRequest();
				Dance.getGameCanvas().send(pkg5);
				r.postEvent(5, 113);
				break;
			case 2117:
				MenuItem item3 = (MenuItem) event2.data;
				// The download prompt is popped even when the item is null. The song menu is
				// opened paused, with its other tabs disabled, and the item's label is sent as the
				// download target.
				RoomScreen.popScreen();
				if (item3 != null) {
					SongMenuScreen songMenu5 = new SongMenuScreen(r.midlet);
					songMenu5.onEnter();
					songMenu5.songList.isPaused = true;
					songMenu5.menu.markOthersDisabled();
					songMenu5.songList.menuList.setRightSoftkey(
							2103, "Tr\u1edf l\u1ea1i");
					TargetRequest pkg6 = new TargetRequest();
					pkg6.setTarget(3, 1, item3.label);
					Dance.getGameCanvas().send(pkg6);
					screenStack.addElement(songMenu5);
					ProgressBar.getInstance().start(30000, 130);
				}
				break;
			case 2118:
				RoomScreen.popScreen();
				// Confirms the prompt built by case 702. The same EmptyRequest is sent directly by
				// 702 when no confirmation is needed.
				EmptyRequest emptyRequest = new EmptyRequest();
				Dance.getGameCanvas().send(emptyRequest);
				DanceCanvas
						.showMessage("\u0110ang chu\u1ea9n b\u1ecb, xin vui l\u00f2ng ch\u1edd !");
				break;
			case 2109:
				RoomScreen.popScreen();
				// The friend list opens on tab 1 with the other tabs disabled. Its mode is set to
				// 2219, the code of the case below that sends an invite for the chosen friend.
				FriendScreen2 friendScreen = new FriendScreen2(r.midlet);
				friendScreen.onEnter();
				friendScreen.menu.switchTo(1);
				friendScreen.menu.markOthersDisabled();
				friendScreen.friendView.mode = 2219;
				friendScreen.friendView.menu.setLeftSoftkey(0, "");
				friendScreen.friendView.menu.setRightSoftkey(2103,
						"Tr\u1edf l\u1ea1i");
				screenStack.addElement(friendScreen);
				break;
			case 2111:
				MenuItem item4 = (MenuItem) event2.data;
				if (item4 != null) {
					DanceCanvas.pauseFrames();
					// 0x186a0 equals 100000. Here the prompt is named after the chosen player
					// rather than the "everyone" string used by 2201.
					r.midlet.showNamedScreen(item4.label, 0x186a0);
				}
				RoomScreen.popScreen();
				break;
			case 2112:
				MenuItem item5 = (MenuItem) event2.data;
				if (item5 != null) {
					DanceCanvas.pauseFrames();
					// 0x186a1 equals 100001, the code of the case that sends a TradeRequest.
					r.midlet.showNamedScreen(item5.label, 0x186a1);
				}
				RoomScreen.popScreen();
				break;
			case 2157:
				// 2157 sends setLocked(0) and 2158 sends setLocked(1). Neither starts the progress
				// bar or pops an overlay.
				SelectRoleRequest pkg7 = new SelectRoleRequest();
				pkg7.setLocked(0);
				Dance.getGameCanvas().send(pkg7);
				break;
			case 2158:
				SelectRoleRequest pkg8 = new SelectRoleRequest();
				pkg8.setLocked(1);
				Dance.getGameCanvas().send(pkg8);
				break;
			case 2160:
				// Mode 0 and mode 1 answer the two sync entries built in 2151; the options menu is
				// popped after sending.
				SkillUpgradeRequest pkg9 = new SkillUpgradeRequest();
				pkg9.setMode(0);
				Dance.getGameCanvas().send(pkg9);
				ProgressBar.getInstance().start(30000, 130);
				RoomScreen.popScreen();
				break;
			case 2161:
				SkillUpgradeRequest pkg10 = new SkillUpgradeRequest();
				pkg10.setMode(1);
				Dance.getGameCanvas().send(pkg10);
				ProgressBar.getInstance().start(30000, 130);
				RoomScreen.popScreen();
				break;
			case 2107:
				// Case 631 posts a MonsterInfoResponse, and any other data is treated as a
				// PlayerProfile. Both branches build the same prompt; the song name or the
				// nickname is the name shown and the data carried by the 2117 entry.
				if (!(event2.data instanceof MonsterInfoResponse)) {
					PlayerProfile playerInfoPkg = (PlayerProfile) event2.data;
					if (playerInfoPkg != null) {
						OptionList list = new OptionList(141);
						list
								.setText("B\u1ea1n kh\u00f4ng mua ho\u1eb7c mua nh\u01b0ng kh\u00f4ng t\u1ea3i v\u1ec1 c\u00e1c thi\u1ebft l\u1eadp ph\u00f2ng \u00e2m nh\u1ea1c\u201c"
										+ playerInfoPkg.nickname
										+ "\u201d\uff0cXin vui l\u00f2ng \u0111\u1ebfn Concert Hall \u0111\u1ec3 t\u1ea3i v\u1ec1");
						list.addItem(2117, "T\u1ea3i nh\u1ea1c v\u1ec1",
								playerInfoPkg.nickname);
						list.addItem(2103, "Silent v\u00e0o im l\u1eb7ng");
						screenStack.addElement(list);
					}
				} else {
					MonsterInfoResponse monsterInfoPkg = (MonsterInfoResponse) event2.data;
					if (monsterInfoPkg != null) {
						OptionList list = new OptionList(141);
						list
								.setText("B\u1ea1n kh\u00f4ng mua ho\u1eb7c mua nh\u01b0ng kh\u00f4ng t\u1ea3i v\u1ec1 c\u00e1c thi\u1ebft l\u1eadp ph\u00f2ng \u00e2m nh\u1ea1c\u201c"
										+ monsterInfoPkg.songName
										+ "\u201d\uff0cXin vui l\u00f2ng \u0111\u1ebfn Concert Hall \u0111\u1ec3 t\u1ea3i v\u1ec1");
						list.addItem(2117, "T\u1ea3i nh\u1ea1c v\u1ec1",
								monsterInfoPkg.songName);
						list.addItem(2103, "Silent v\u00e0o im l\u1eb7ng");
						screenStack.addElement(list);
					}
				}
				break;
			case 2106:
				// Sends the kick for the player chosen in 2162, then posts 191 to close that menu,
				// and starts the progress bar until the 538 reply arrives.
				ToggleRequest kickPlayer = new ToggleRequest();
				kickPlayer.setEnabled(1);
				Dance.getGameCanvas().send(kickPlayer);
				r.postEvent(5, 191);
				ProgressBar.getInstance().start(30000, 130);
				break;
			case 2219:
				MenuItem item6 = (MenuItem) event2.data;
				if (item6 != null) {
					ChatRequest pkg11 = new ChatRequest();
					// Sends the room's gameMode with the chosen friend's label.
					pkg11.setMessage(r.roomInfo.gameMode, item6.label);
					Dance.getGameCanvas().send(pkg11);
					ProgressBar.getInstance().start(30000, 130);
					RoomScreen.popScreen();
				}
				break;
			case 100000:
				String[] friendRoam = (String[]) event2.data;
				if (friendRoam != null) {
					// data[0] is the entered text and data[1] the target name. When the target is
					// the "everyone" string, a RegisterRequest is sent without starting the
					// progress bar. Any other target gets a DeviceInfoRequest with the player's
					// own nickname and starts the progress bar.
					if (!friendRoam[1].equals("T\u1ea5t c\u1ea3 m\u1ecdi ng\u01b0\u1eddi")) {
						DeviceInfoRequest pkg15 = new DeviceInfoRequest();
						pkg15.setMessage(friendRoam[0], friendRoam[1],
								Dance.nickname);
						Dance.getGameCanvas().send(pkg15);
						ProgressBar.getInstance().start(30000, 130);
					} else {
						RegisterRequest pkg14 = new RegisterRequest();
						pkg14.setLine(friendRoam[0],
								Dance.nickname);
						Dance.getGameCanvas().send(pkg14);
					}
				}
				break;
			case 100001:
				String[] friendServer = (String[]) event2.data;
				if (friendServer != null) {
					// The two strings are passed to setTradeInfo in swapped order: element 1
					// first, then element 0.
					TradeRequest pkg13 = new TradeRequest();
					pkg13.setTradeInfo(friendServer[1], friendServer[0]);
					Dance.getGameCanvas().send(pkg13);
					ProgressBar.getInstance().start(30000, 130);
				}
				break;
			case 100002:
				String[] invite = (String[]) event2.data;
				// Also checks that roomInfo is set, since it is nulled by release.
				if (invite != null && r.roomInfo != null) {
					ChatRequest pkg12 = new ChatRequest();
					pkg12.setMessage(r.roomInfo.gameMode, invite[0]);
					Dance.getGameCanvas().send(pkg12);
					ProgressBar.getInstance().start(30000, 130);
				}
				break;
			}
			// Every type 5 code that reaches a case is consumed, including cases whose null checks
			// did nothing.
			return true;
		case 2:
			// Only key code 12 is handled: it posts 2201, which opens the room-wide message
			// prompt.
			switch (event.code) {
			default:
				return false;
			case 12:
				postEvent(5, 2201);
				return true;
			}
		case 6:
			InputEvent event3 = event;
			RoomScreen roomX = this;
			switch (event3.code) {
			default:
				return false;
			case 521: {
				PlayerProfile profile = (PlayerProfile) event3.data;
				// Room data is applied only when energy (player count) is positive, but the progress bar is reset
				// either way.
				if (profile.energy > 0) {
					roomX.roomInfo.showRoomInfo(profile);
					roomX.board.applySession(profile);
				}
				ProgressBar.getInstance().reset();
				break;
			}
			case 523:
				RankReply2 rankReply = (RankReply2) event3.data;
				OptionList typing11 = new OptionList(141);
				// The dialog is allocated before the switch; an unknown result leaves it unused,
				// but the progress bar is still reset.
				switch (rankReply.result) {
				case 0:
					typing11.setText("\u0110\u1eb7t c\u1ea3nh th\u00e0nh c\u00f4ng!");
					typing11.startMode(1, 3, 2103);
					screenStack.addElement(typing11);
					break;

				case 1:
					typing11
							.setText("N\u1ebfu kh\u00f4ng c\u00f3 c\u1ea3nh quay n\u00e0y, thi\u1ebft l\u1eadp c\u00e1c c\u1ea3nh quay kh\u00f4ng th\u00e0nh c\u00f4ng!");
					typing11.startMode(1, 3, 2103);
					screenStack.addElement(typing11);
					break;
				case 2:
					typing11.setText("\u0110\u1eb7t c\u1ea3nh kh\u00f4ng th\u00e0nh c\u00f4ng!");
					typing11.startMode(1, 3, 2103);
					screenStack.addElement(typing11);
					break;
				default:
					break;
				}
				ProgressBar.getInstance().reset();
				break;
			case 702:
				StatsReply uploadResult = (StatsReply) event3.data;
				// Only level 0 is acted on. When exp is at least gold, DanceCanvas's screen is
				// popped, power and rank are stored as the penalty values, and a confirmation
				// posting 2118 is shown.
				if (uploadResult.level == 0) {
					if (uploadResult.exp >= uploadResult.gold) {
						DanceCanvas.popScreen();
						DanceCanvas.hasPenalty = true;
						OptionList danceRequestInfo = new OptionList(141);
						DanceCanvas.penaltyCoins = uploadResult.power;
						DanceCanvas.penaltyPoints = uploadResult.rank;
						// With more than one player in the room, the longer battle wording is
						// used; otherwise a shorter text shows the same power and rank values.
						if (roomX.roomInfo.playerCount > 1) {
							danceRequestInfo
									.setText("Dance l\u00e0 v\u1ec1 \u0111\u1ec3 b\u1eaft \u0111\u1ea7u chi\u1ebfn \u0111\u1ea5u, l\u00e0 ng\u01b0\u1eddi chi\u1ebfn th\u1eafng s\u1ebd \u0111\u01b0\u1ee3c"
											+ uploadResult.power
											+ "Ice ti\u1ec1n t\u1ec7 (G \u0111\u1ed3ng xu) trong gi\u1ea3i th\u01b0\u1edfng ti\u1ec1n, kh\u00f4ng gian ti\u00eau c\u1ef1c l\u00e0 c\u1ea7n thi\u1ebft"
											+ uploadResult.rank
											+ "\u0110i\u1ec3m A, tr\u00f2 ch\u01a1i. (T\u01b0\u01a1ng \u0111\u01b0\u01a1ng"
											+ TextWrap
													.formatPrice(uploadResult.rank)
											+ "RMB \u0111i\u1ec3m \u00edt h\u01a1n s\u1ed1 d\u01b0 mua \u0111\u1ea1o c\u1ee5 s\u1ebd \u0111\u01b0\u1ee3c \u0111i\u1ec1n t\u1ef1 \u0111\u1ed9ng v\u1edbi Huafei \u0111i\u1ec3m top-up)");
						} else {
							danceRequestInfo
									.setText("\u0110\u01b0\u1ee3c"
											+ uploadResult.power
											+ "Ice ti\u1ec1n t\u1ec7 (G \u0111\u1ed3ng xu) ti\u1ec1n th\u01b0\u1edfng, ti\u1ec1n s\u1eed d\u1ee5ng trang web y\u00eau c\u1ea7u"
											+ uploadResult.rank
											+ "\u0110i\u1ec3m A, tr\u00f2 ch\u01a1i. (T\u01b0\u01a1ng \u0111\u01b0\u01a1ng"
											+ TextWrap
													.formatPrice(uploadResult.rank)
											+ "RMB \u0111i\u1ec3m \u00edt h\u01a1n s\u1ed1 d\u01b0 mua \u0111\u1ea1o c\u1ee5 s\u1ebd \u0111\u01b0\u1ee3c \u0111i\u1ec1n t\u1ef1 \u0111\u1ed9ng v\u1edbi Huafei \u0111i\u1ec3m top-up)");
						}
						danceRequestInfo.addItem(2118, "B\u1eaft \u0111\u1ea7u");
						danceRequestInfo.addItem(2104, "Tr\u1edf l\u1ea1i");
						screenStack.addElement(danceRequestInfo);
					} else {
						// When exp is below gold, the flag is cleared and the request is sent
						// straight away, with no prompt.
						DanceCanvas.hasPenalty = false;
						EmptyRequest checkItemResult = new EmptyRequest();
						Dance.getGameCanvas().send(checkItemResult);
					}
				}
				break;
			case 631:
				MonsterInfoResponse uploadProgress = (MonsterInfoResponse) event3.data;
				// Clears the highlight that case 545 sets when a chat line arrives.
				roomX.roomPanel.highlighted = false;
				// The download prompt is posted only when indexOfMusic returns -1 for this song
				// id.
				if (DanceCanvas.indexOfMusic(uploadProgress.songId) == -1) {
					roomX.postEvent(5, 2107, uploadProgress);
				}
				ProgressBar.getInstance().reset();
				break;
			case 635:
				StatusResponse requestInfo = (StatusResponse) event3.data;
				OptionList bidWinInfo = new OptionList(141);
				// Statuses 1, 2 and 4 show a timed notice. Status 3 adds a choice: 166 leads to
				// topping up and 2103 cancels.
				switch (requestInfo.status) {
				case 1:
					bidWinInfo
							.setText("B\u1ea1n kh\u00f4ng ph\u1ea3i ch\u1ee7 ph\u00f2ng v\u00e0 kh\u00f4ng th\u1ec3 thay \u0111\u1ed5i s\u1ed1 ti\u1ec1n th\u01b0\u1edfng!");
					bidWinInfo.startMode(1, 3, 2103);
					screenStack.addElement(bidWinInfo);
					break;

				case 2:
					bidWinInfo.setText("\u0110\u1eb7t ti\u1ec1n th\u01b0\u1edfng kh\u00f4ng th\u00e0nh c\u00f4ng!");
					bidWinInfo.startMode(1, 3, 2103);
					screenStack.addElement(bidWinInfo);
					break;

				case 3:
					bidWinInfo
							.setText("ti\u1ec1n c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7 G, ti\u1ec1n th\u01b0\u1edfng \u0111\u1eb7t kh\u00f4ng th\u00e0nh c\u00f4ng!");
					bidWinInfo.addItem(166, "B\u00e2y gi\u1edd G n\u1ea1p ti\u1ec1n xu");
					bidWinInfo.addItem(2103, "H\u1ee7y b\u1ecf");
					screenStack.addElement(bidWinInfo);
					break;
				case 4:
					bidWinInfo
							.setText("Kh\u00f4ng ph\u1ea3i l\u00e0 G-xu ti\u1ec1n th\u01b0\u1edfng thi\u1ebft l\u1eadp kh\u00e1c kh\u00f4ng th\u00e0nh c\u00f4ng!");
					bidWinInfo.startMode(1, 3, 2103);
					screenStack.addElement(bidWinInfo);
					break;
				default:
					break;
				}
				ProgressBar.getInstance().reset();
				break;
			case 559:
				ScoreResult uploadCancel = (ScoreResult) event3.data;
				OptionList uploadInfo = new OptionList(141);
				// Only scores 1 and 2 show a failure notice; any other score just resets the
				// progress bar.
				if (uploadCancel.score == 1) {
					uploadInfo
							.setText("Ng\u01b0\u1eddi s\u1eed d\u1ee5ng n\u00e0y kh\u00f4ng t\u1ed3n t\u1ea1i, g\u1eedi tin nh\u1eafn kh\u00f4ng th\u00e0nh c\u00f4ng!");
					uploadInfo.startMode(1, 3, 2103);
					screenStack.addElement(uploadInfo);
				} else if (uploadCancel.score == 2) {
					uploadInfo.setText("G\u1eedi tin nh\u1eafn kh\u00f4ng th\u00e0nh c\u00f4ng!");
					uploadInfo.startMode(1, 3, 2103);
					screenStack.addElement(uploadInfo);
				}
				ProgressBar.getInstance().reset();
				break;
			case 547:
				LevelResult uploadScore = (LevelResult) event3.data;
				OptionList uploadDisabled = new OptionList(141);
				// Each level from 0 to 4 shows its own message and closes with 2103; other levels
				// show nothing.
				switch (uploadScore.level) {
				case 0:
					uploadDisabled.setText("Th\u00eam b\u1ea1n b\u00e8 th\u00e0nh c\u00f4ng!");
					uploadDisabled.startMode(1, 3, 2103);
					screenStack.addElement(uploadDisabled);
					break;
				case 1:
					uploadDisabled.setText("T\u1eeb ch\u1ed1i, th\u00eam b\u1ea1n b\u00e8 kh\u00f4ng th\u00e0nh c\u00f4ng!");
					uploadDisabled.startMode(1, 3, 2103);
					screenStack.addElement(uploadDisabled);
					break;

				case 2:
					uploadDisabled
							.setText("Ng\u01b0\u1eddi s\u1eed d\u1ee5ng kh\u00f4ng t\u1ed3n t\u1ea1i ho\u1eb7c ng\u01b0\u1eddi d\u00f9ng kh\u00f4ng tr\u1ef1c tuy\u1ebfn, th\u00eam b\u1ea1n b\u00e8 kh\u00f4ng ");
					uploadDisabled.startMode(1, 3, 2103);
					screenStack.addElement(uploadDisabled);
					break;
				case 3:
					uploadDisabled.setText("Th\u00eam b\u1ea1n b\u00e8 kh\u00f4ng th\u00e0nh c\u00f4ng!");
					uploadDisabled.startMode(1, 3, 2103);
					screenStack.addElement(uploadDisabled);
					break;
				case 4:
					uploadDisabled
							.setText("Ng\u01b0\u1eddi s\u1eed d\u1ee5ng kh\u00f4ng tr\u1ef1c tuy\u1ebfn, th\u00eam b\u1ea1n b\u00e8 kh\u00f4ng th\u00e0nh c\u00f4ng!");
					uploadDisabled.startMode(1, 3, 2103);
					screenStack.addElement(uploadDisabled);
					break;

				default:
					break;
				}
				ProgressBar.getInstance().reset();
				break;
			case 545:
				NameReply help2 = (NameReply) event3.data;
				// The line is added to the chat list with action 2114 and white text, echoed in
				// the room panel's hint area, and the carousel is highlighted.
				roomX.canvas.reportMenu.addItem(help2.code, 0, help2.code
						+ "Said:" + help2.name, 2114, 0xffffff);
				roomX.roomPanel.highlighted = true;
				roomX.roomInfo.hintPanel.addMessage(help2.code + "Said:"
						+ help2.name);
				// keep the newest chat lines in view
				if (roomX.canvas.reportMenu.size
						- 5 > roomX.canvas.reportMenu.firstIndex) {
					// Example: with size 12 and firstIndex 3, 12 - 5 = 7 > 3, so firstIndex becomes 7.
					// It never scrolls back up.
					roomX.canvas.reportMenu.firstIndex = roomX.canvas.reportMenu.size
							- 5;
				}
				break;
			case 2306:
				// The map data is passed to the board panel without touching the progress bar.
				MapData colorData = (MapData) event3.data;
				roomX.board.onDataReceived(colorData);
				break;
			case 594:
				ServerInfoReply2 bidInfo = (ServerInfoReply2) event3.data;
				// Applied only when region is positive. Unlike 521, this reply never resets the
				// progress bar.
				if (bidInfo.region > 0) {
					roomX.roomInfo.showRoomInfo(bidInfo);
					roomX.board.applyState(bidInfo);
				}
				break;
			case 529:
				// When more than one player is present and the room cannot start yet,
				// DanceCanvas's screen is popped and a waiting message using code 113 is shown. On
				// both panels the left softkey is blanked and the right softkey posts 191, so back
				// is the only command left.
				if (roomX.roomInfo.playerCount > 1 && !roomX.roomInfo.canStart) {
					DanceCanvas.popScreen();
					DanceCanvas
							.showMessageWithCode(
									"S\u1eb5n s\u00e0ng, ch\u1edd \u0111\u1ee3i cho c\u00e1c v\u0169 c\u00f4ng kh\u00e1c b\u1eaft \u0111\u1ea7u!",
									113, 3);
					roomX.roomInfo.menu.setLeftSoftkey(-1, " ");
					roomX.roomInfo.menu
							.setRightSoftkey(191, "Tr\u1edf l\u1ea1i");
					roomX.board.menu.setLeftSoftkey(-1, " ");
					roomX.board.menu.setRightSoftkey(191,
							"Tr\u1edf l\u1ea1i");
				}
				break;
			case 538:
				ExpResponse board2 = (ExpResponse) event3.data;
				OptionList board3 = new OptionList(141);
				switch (board2.exp) {
				case 0:
					board3.setText("\u0110\u00e1 kh\u00f4ng th\u00e0nh c\u00f4ng! ");
					board3.startMode(1, 3, 2103);
					screenStack.addElement(board3);
					break;

				case 1:
					board3.setText("B\u1ea1n kh\u00f4ng ph\u1ea3i l\u00e0 ng\u01b0\u1eddi ch\u1ee7 nh\u00e0, kh\u00f4ng \u0111\u00e1!");
					board3.startMode(1, 3, 2103);
					screenStack.addElement(board3);
					break;
				case 2:
					board3.setText("B\u1ea1n \u0111u\u1ed5i ra kh\u1ecfi ph\u00f2ng!");
					board3.startMode(1, 3, 2103);
					screenStack.addElement(board3);
					break;
				case 3:
					board3.setText("B\u1ea1n l\u00e0 ch\u1ee7 \u0111u\u1ed5i ra kh\u1ecfi ph\u00f2ng!");
					// Only result 3 ends with 2104, the code the back key uses to leave the room;
					// results 0 to 2 close with 2103.
					board3.startMode(1, 3, 2104);
					screenStack.addElement(board3);
					break;
				default:
					break;
				}
				ProgressBar.getInstance().reset();
				break;
			case 633:
				LevelResponse gameInfo = (LevelResponse) event3.data;
				OptionList gameData = new OptionList(141);
				// Only levels 1 and 2 show a failure; other levels show nothing.
				switch (gameInfo.level) {
				case 1:
					gameData
							.setText("B\u1ea1n kh\u00f4ng ph\u1ea3i l\u00e0 ch\u1ee7 ph\u00f2ng, thi\u1ebft l\u1eadp ch\u1ebf \u0111\u1ed9 ch\u01a1i kh\u00f4ng th\u00e0nh c\u00f4ng!");
					gameData.startMode(1, 3, 2103);
					screenStack.addElement(gameData);
					break;
				case 2:
					gameData.setText("Thi\u1ebft l\u1eadp ch\u1ebf \u0111\u1ed9 tr\u00f2 ch\u01a1i kh\u00f4ng th\u00e0nh c\u00f4ng!");
					gameData.startMode(1, 3, 2103);
					screenStack.addElement(gameData);
					break;
				default:
					break;
				}
				ProgressBar.getInstance().reset();
				break;

			case 544:
				TicketResponse input = (TicketResponse) event3.data;
				// Only ticket 1 shows a failure notice.
				if (input.ticket == 1) {
					OptionList typingExit = new OptionList(141);
					typingExit.setText("Tuy\u00ean b\u1ed1 kh\u00f4ng th\u00e0nh c\u00f4ng!");
					typingExit.startMode(1, 3, 2103);
					screenStack.addElement(typingExit);
				}
				ProgressBar.getInstance().reset();
				break;
			case 584:
				RankResult roomChat = (RankResult) event3.data;
				// Any rank other than 0 is reported as a failed invite.
				if (roomChat.rank != 0) {
					OptionList canvasRequestInfo = new OptionList(141);
					canvasRequestInfo
							.setText("M\u1eddi b\u1ea1n b\u00e8 kh\u00f4ng th\u00e0nh c\u00f4ng!");
					canvasRequestInfo.startMode(1, 3, 2103);
					screenStack.addElement(canvasRequestInfo);
				}
				ProgressBar.getInstance().reset();
				break;
			}
			// Type 6 codes that reach a case are consumed, whether or not a dialog was pushed.
			return true;
		}
	}

	/**
	 * The carousel that holds the three panels; it is always the first entry pushed onto the
	 * stack.
	 */
	private CarouselView roomPanel;
	private Dance midlet;
	/**
	 * The room-details panel. Its playMode, keyCount, syncType, playerCount, canStart and gameMode
	 * values decide which options and requests the cases above offer.
	 */
	public app.clothing.RoomScreen roomInfo;
	/**
	 * Receives session, state and map updates from the server replies.
	 */
	public DownloadScreen board;
	/**
	 * Holds the chat lines added by case 545 in reportMenu, which case 2114 reads the selection
	 * from.
	 */
	private ReportScreen canvas;
	/**
	 * Static and shared by every instance, so the static popScreen can reach it. Index 0 is the
	 * bottom entry, and the last index is the top that gets input first.
	 */
	private static Vector screenStack;
};
