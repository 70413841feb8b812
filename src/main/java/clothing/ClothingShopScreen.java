/*
 * Runs a shop screen that opens with two entries, clothing and props, and rebuilds one IconMenu
 * from server replies sent over SocketClient. handleEvent first offers each event to the stacked
 * dialogs from the top down, then sends type 5 to handleMenuCommand and type 6 to
 * handleServerReply. Wearing an owned item is a chain: a FormationRequest, status reply 1282, then
 * a ChannelListRequest whose reply 2306 fills the SpriteData tables and updates the worn ids in
 * Dance. chosenItemId and selectedSlot are set when an owned item is picked, and later replies
 * read them. viewState tells paint which text belongs in the info box, and screenStack holds the
 * dialogs painted over the menu.
 */
package clothing;

import app.avatar.SpriteData;
import dance.DanceCanvas;
import ui.InputBox;
import ui.InputForm;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import midlet.Dance;
import net2.SocketClient;
import protocol.basic.FormationRequest;
import protocol.basic.ScoreReply;
import protocol.basic.StatusReply;
import app.net.msg.CatalogReply;
import app.net.msg.ItemUseRequest;
import app.net.msg.ExchangeRequest;
import app.net.msg.CounterReply;
import app.net.msg.ShopReply;
import app.net.msg.MailList;
import app.net.msg.MapData;
import app.net.msg.TokenRequest;
import app.net.msg.PositionRequest;
import app.net.msg.RegisterRequest2;
import app.net.msg.RewardResponse;
import app.net.msg.SlotSelectRequest;
import app.net.msg.TileMapReply;
import app.net.msg.VipResult;
import app.net.msg.ChannelListRequest;
import app.res.ErrorMessages;
import app.res.GameUtil;
import app.clothing.DownloadScreen;
import app.clothing.ShopScreen;
import app.ui.BaseScreen;
import app.ui.IconMenu;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.MenuList;
import app.ui.OptionList;
import app.ui.ProgressBar;

// 服装商店主页
public final class ClothingShopScreen extends BaseScreen
{
	private byte viewState = 0; // 视图状态：0=分类入口, 1=道具列表, 2=已购服装管理
	private int selectedId = 0; // 当前选中项目的ID
	private int itemCount; // 道具数量
	/**
	 * Filled together with itemCategories from reply 656, index by index; findCategory and paint
	 * scan both, so each must hold itemCount entries.
	 */
	private int[] itemIds; // 道具ID列表
	private int[] itemCategories; // 道具分类列表

	private short findPrice(int itemId) { // 通过道具ID查找价格，未找到返回-1
		if (itemPrices == null)
			return -1;
		// Linear scan over the {itemId, price} rows built by reply 2307; with rows
		// {{7,50},{9,80}}, id 9 gives 80 and id 8 gives -1.
		for (int i = 0; i < itemPrices.length; i++) {
			if (itemId == itemPrices[i][0]) {
				return itemPrices[i][1];
			}
		}
		return -1;
	}

	private void rebuildMenu() { // 重建已购服装管理菜单
		// State 2 makes paint follow the selection through showItemInfo, which reads itemInfo by
		// column.
		viewState = 2;
		menu.clear();
		// Twelve rows per page in four visible rows; the page ids 3211 and 3212 are handled by
		// handleMenuCommand, which moves page within 1..totalPage.
		menu.setCapacity(12);
		menu.setRowCount(4);
		menu.setLeftSoftkey(0, "");
		menu.setRightSoftkey(3203, "Trở lại");
		menu.setPageIds(3211, 3212);
		// 每个部位只有第一件正在穿着的服装高亮显示
		boolean markHair = true;
		boolean markTrousers = true;
		boolean markTop = true;
		boolean markShoes = true;
		if (itemInfo != null && descriptions != null) {
			for (int i = 0; i < itemTotal; i++) {
				// itemInfo[0] holds item ids, compared against the four worn ids in slot order 1
				// to 4: hairId, topId, trousersId, shoesId.
				if (markHair && itemInfo[0][i] == Dance.hairId) {
					// Worn items get a different color value; every other row is added below with
					// the plain value used by the entry menu.
					menu.addImageItem(i, "", descriptions[i], 2261, 15661613, null);
					markHair = false;
				} else if (markTop && itemInfo[0][i] == Dance.topId) {
					menu.addImageItem(i, "", descriptions[i], 2261, 15661613, null);
					markTop = false;
				} else if (markTrousers && itemInfo[0][i] == Dance.trousersId) {
					menu.addImageItem(i, "", descriptions[i], 2261, 15661613, null);
					markTrousers = false;
				} else if (markShoes && itemInfo[0][i] == Dance.shoesId) {
					menu.addImageItem(i, "", descriptions[i], 2261, 15661613, null);
					markShoes = false;
				} else {
					menu.addImageItem(i, "", descriptions[i], 2261, 16777215, null);
				}
			}
		}
		// Each row's id is its loop index i, so lineStart is directly the itemInfo column that
		// showItemInfo reads.
		selectedId = menu.getSelected().lineStart;
		showItemInfo(selectedId);
		// totalPage must already be set, which is why reply 613 assigns it before calling here.
		menu.setPageInfo(page, totalPage);
	}

	/**
	 * Previous-tab command for the props list; 3210 is the matching next-tab command.
	 */
	private static final int MENU_PREV_PAGE = 3209;
	/**
	 * Taken from reply.pageSize in reply 656 and used as the upper bound for tabIndex.
	 */
	private int tabCount;
	/**
	 * 1-based tab number, moved by the paging commands within 1..tabCount before the new list
	 * arrives.
	 */
	private int tabIndex;

	private void requestList(int listPage) { // 请求服装列表
		// While offline nothing is sent and no dialog appears, although the paging commands have
		// already changed page.
		if (SocketClient.online) {
			SlotSelectRequest request = new SlotSelectRequest();
			// The request slot carries the page number.
			request.slot = listPage;
			Dance.getGameCanvas().send(request);
			OptionList waiting = new OptionList(146);
			waiting.setText("Làm mới danh sách, xin vui lòng chờ ....");
			// The wait dialog is started with code 2282, whose handler pops it and posts code 130.
			waiting.startMode(2, 60, 2282);
			pushScreen(waiting);
			ProgressBar.getInstance().start(30000, 130);
		}
	}

	private void requestCatalog(int tab, int mode) { // 请求道具列表
		if (SocketClient.online) {
			PositionRequest request = new PositionRequest();
			// The mode is 1 from the entry command 3202 and 0 from tab paging.
			request.setPosition(tab, mode);
			Dance.getGameCanvas().send(request);
			OptionList waiting = new OptionList(146);
			waiting.setText("Làm mới danh sách, xin vui lòng chờ ....");
			waiting.startMode(2, 60, 2282);
			pushScreen(waiting);
		}
	}

	/**
	 * The last element is the top dialog: handleEvent walks from last to first, and paint draws
	 * from first to last so the top is painted over the rest.
	 */
	private Vector screenStack;
	/**
	 * Tracks the top of screenStack; pushScreen and popScreen keep it in step.
	 */
	private BaseScreen currentScreen;
	public IconMenu menu;
	private Dance game;
	public boolean hasBack; // 为true时不显示返回键

	private int page;
	/**
	 * Rows of {itemId, price} from reply 2307; findPrice returns -1 until that reply has arrived.
	 */
	private short[][] itemPrices;
	private OptionList infoForm;
	/**
	 * Three rows per prop, indexed like itemIds: two price amounts and a day count, all from reply
	 * 656.
	 */
	private int[][] propPrices;
	private String[] itemNames;
	private String[] propDescriptions;
	private int totalPage;
	/**
	 * Id of the owned item picked last; the wear, default, show and sell commands and reply 2306
	 * all read it.
	 */
	private int chosenItemId = 0;
	private int selectedSlot = 0; // 当前操作的服装部位
	/**
	 * 0 after selling clothing through 3220 and 1 after selling a prop through 3219; reply 637
	 * uses it to choose the follow-up code.
	 */
	private int buyFlag;
	/**
	 * Seven rows indexed by list column: 0 the id, 1 and 2 the two price amounts, 3 a level value,
	 * 4 the slot from 1 to 4, 5 a day count, and 6 a gender flag where 0 is shown as the female
	 * label.
	 */
	private int[][] itemInfo;
	private int listPageCount = 0;
	private int itemTotal = 0;
	private String[] descriptions;
	/**
	 * Index passed to showItemInfo to get the welcome text instead of item details.
	 */
	private int emptyIndex = 100;

	public ClothingShopScreen(Dance game) {
		screenStack = new Vector();
		this.game = game;
		infoForm = new OptionList(141);
		viewState = 0;
		menu = new IconMenu();
		menu.setCapacity(2);
		menu.setRowCount(2);
		menu.setLeftSoftkey(0, "");
		// hasBack still has its default false value here, so the constructor always adds the back
		// softkey.
		if (!hasBack) {
			menu.setRightSoftkey(125, "Trở lại");
		}
		menu.setImagePosition(100, 60);
		((MenuList) menu).marker = (byte) 1;
		// The two entry items carry codes 3201 and 3202, which load the clothing list and the
		// props tab.
		menu.addItem(null, -1, "Quần áo", 3201, 16777215);
		menu.addItem(null, -1, "Props", 3202, 16777215);
		// The menu is pushed first and stays at the bottom of screenStack, so open dialogs see
		// each event before it.
		pushScreen(menu);
	}

	public final void onExit() { // 退出商店
		// Collects the worn ids in slot order hair, top, trousers, shoes before handing them to
		// the dance screen.
		int[] stats = new int[4];
		stats[0] = Dance.hairId;
		stats[1] = Dance.topId;
		stats[2] = Dance.trousersId;
		stats[3] = Dance.shoesId;
		dance.ClothingShopScreen.loadResources(stats);
		page = 1;
		dance.ClothingShopScreen.setOverlayVisible(false);
		// Code 3203 resets this screen to the two-item entry menu.
		postEvent(5, 3203);
	}

	public final boolean handleEvent(InputEvent event) {
		for (int i = 0; i < screenStack.size(); i++) {
			// Index size - i - 1 visits the stack from the top down; the first dialog that handles
			// the event ends the search.
			if (((BaseScreen) screenStack.elementAt(screenStack.size() - i - 1)).handleEvent(event)) {
				return true;
			}
		}
		boolean handled;
		switch (event.type) {
		case 5:
			handled = handleMenuCommand(event);
			break;
		case 6:
			handled = handleServerReply(event);
			break;
		default:
			return false;
		}
		return handled;
	}

	private boolean handleMenuCommand(InputEvent event) { // 处理菜单命令
		switch (event.code) {
		case 2260: {
			// 3206 opens an InputBox built with 2260, and the text entered there arrives here as
			// event.data.
			String name = (String) event.data;
			Dance.getGameCanvas().showTipDialog(123);
			MenuItem selected;
			if (name != null && (selected = menu.getSelected()) != null) {
				ItemUseRequest request = new ItemUseRequest();
				// Sends the selected prop id together with the entered name.
				request.setItem(selected.lineStart, name);
				Dance.getGameCanvas().send(request);
			}
			break;
		}
		case 2261: {
			MenuItem item;
			if ((item = (MenuItem) event.data) != null) {
				// lineStart is the itemInfo column set by rebuildMenu.
				chosenItemId = itemInfo[0][item.lineStart];
				selectedSlot = itemInfo[4][item.lineStart];
				OptionList options = new OptionList(146);
				// An item that is not currently worn can be used or sold; a worn item instead
				// offers 2277, which restores the default for its slot.
				if (chosenItemId != Dance.hairId && chosenItemId != Dance.topId
						&& chosenItemId != Dance.trousersId && chosenItemId != Dance.shoesId) {
					options.addItem(2262, "Sử dụng");
					options.addItem(2280, "Trình bày");
					options.addItem(3220, "Bán hàng");
				} else {
					options.addItem(2277, "Sử dụng mặc định");
					options.addItem(2280, "Trình bày");
				}
				options.addItem(2265, "Hủy bỏ");
				pushScreen(options);
			}
			break;
		}
		case 2262: {
			popScreen();
			if (SocketClient.online) {
				FormationRequest request = new FormationRequest();
				int[] parts = new int[4];
				parts[0] = Dance.hairId;
				parts[1] = Dance.topId;
				parts[2] = Dance.trousersId;
				parts[3] = Dance.shoesId;
				// Only the chosen slot is replaced, with slot 1..4 mapping to index 0..3; slot 3
				// with item 1500 sends {hair, top, 1500, shoes}. The Dance ids are not changed
				// until reply 2306 arrives.
				parts[selectedSlot - 1] = chosenItemId;
				request.setFormation(parts);
				Dance.getGameCanvas().send(request);
				OptionList waiting = new OptionList(146);
				waiting.clear();
				waiting.setText("Gửi yêu cầu, xin vui lòng chờ. . . .");
				pushScreen(waiting);
				ProgressBar.getInstance().start(30000, 130);
				break;
			}
			// Reached only when offline, because the online branch breaks out before this point.
			OptionList offline = new OptionList(146);
			offline.clear();
			offline.setText("Mất kết nối mạng!");
			pushScreen(offline);
			offline.startMode(1, 3, 125);
			break;
		}
		case 2263:
		case 2266:
			// Both codes are consumed with no action, so handleEvent still returns true for them.
			break;
		case 2265: {
			popScreen();
			break;
		}
		case 2277: {
			popScreen();
			if (SocketClient.online) {
				FormationRequest request = new FormationRequest();
				int[] parts = new int[4];
				// 恢复该部位的默认服装，按性别区分
				switch (selectedSlot) {
				case 1:
					if (Dance.gender == 0) {
						Dance.hairId = 1005;
					} else {
						Dance.hairId = 1001;
					}
					chosenItemId = Dance.hairId;
					break;
				case 2:
					if (Dance.gender == 0) {
						Dance.topId = 1006;
					} else {
						Dance.topId = 1002;
					}
					chosenItemId = Dance.topId;
					break;
				case 3:
					if (Dance.gender == 0) {
						Dance.trousersId = 1007;
					} else {
						Dance.trousersId = 1003;
					}
					chosenItemId = Dance.trousersId;
					break;
				case 4:
					if (Dance.gender == 0) {
						Dance.shoesId = 1008;
					} else {
						Dance.shoesId = 1004;
					}
					chosenItemId = Dance.shoesId;
					break;
				default:
					break;
				}
				parts[0] = Dance.hairId;
				parts[1] = Dance.topId;
				parts[2] = Dance.trousersId;
				parts[3] = Dance.shoesId;
				request.setFormation(parts);
				Dance.getGameCanvas().send(request);
				OptionList waiting = new OptionList(146);
				waiting.clear();
				waiting.setText("Gửi yêu cầu, xin vui lòng chờ. . . .");
				pushScreen(waiting);
				ProgressBar.getInstance().start(30000, 130);
				break;
			}
			OptionList offline = new OptionList(146);
			offline.clear();
			offline.setText("Mất kết nối mạng!");
			pushScreen(offline);
			offline.startMode(1, 3, 125);
			break;
		}
		case 2278: {
			// Only changes the menu capacity; no rows are rebuilt.
			menu.setCapacity(1);
			break;
		}
		case 2280: {
			popScreen();
			DanceCanvas.pauseFrames();
			InputBox wInputBox = new InputBox(game, "Nickname bạn bè:", 8, 2, 0, null);
			// The nickname comes back as event code 2281.
			wInputBox.requestCode = 2281;
			game.showPage(wInputBox);
			break;
		}
		case 2281: {
			String name = (String) event.data;
			TokenRequest request = new TokenRequest();
			// Carries the chosen clothing id together with the nickname as bytes.
			request.flag = chosenItemId;
			request.payload = GameUtil.toBytes(name);
			Dance.getGameCanvas().send(request);
			DanceCanvas.showMessage("Gửi yêu cầu, xin vui lòng chờ. . . .");
			ProgressBar.getInstance().start(30000, 123);
			break;
		}
		case 2282: {
			popScreen();
			// Pops the wait dialog and passes code 130 onward.
			postEvent(5, 130);
			break;
		}
		case 3217: {
			// Falls through to 3201 after the pop, so dismissing the dialog reloads clothing page
			// 1.
			popScreen();
		}
		case 3201:
			page = 1;
			requestList(page);
			break;
		case 3202:
			tabIndex = 1;
			requestCatalog(tabIndex, 1);
			break;
		case 3218: {
			// Falls through to 3203 after the pop, which rebuilds the entry menu.
			popScreen();
		}
		case 3203: {
			// Same setup as the constructor; viewState 0 makes paint show the welcome text again.
			viewState = 0;
			menu.clear();
			menu.setCapacity(2);
			menu.setRowCount(2);
			menu.setLeftSoftkey(0, "");
			if (!hasBack) {
				menu.setRightSoftkey(125, "Trở lại");
			}
			menu.setImagePosition(100, 60);
			((MenuList) menu).marker = (byte) 1;
			menu.addItem(null, -1, "Quần áo", 3201, 16777215);
			menu.addItem(null, -1, "Props", 3202, 16777215);
			break;
		}
		case 3204: {
			MenuItem item;
			// Prop rows from reply 656 carry code 3204, and their message becomes the dialog text.
			if ((item = (MenuItem) event.data) != null) {
				OptionList options = new OptionList(146);
				options.clear();
				options.setText(item.message);
				options.addItem(3207, "Sử dụng", item.message);
				options.addItem(3206, "Trình bày");
				options.addItem(3219, "Bán hàng");
				options.addItem(2265, "Hủy bỏ");
				pushScreen(options);
			}
			break;
		}
		case 3205: {
			popScreen();
			Dance.getGameCanvas().showTipDialog(123);
			MenuItem selected = menu.getSelected();
			RegisterRequest2 request = new RegisterRequest2();
			if (selected != null) {
				// How the text is placed depends on the category. Categories 1 and 3 put the
				// single text second, 5 puts it first, 6 reads two strings from the InputForm, and
				// any other category sends two empty strings.
				switch (findCategory(selected.lineStart)) {
				case 1:
				case 3: {
					String text = (String) event.data;
					request.setProp(selected.lineStart, "", text, 0);
					break;
				}
				case 5: {
					String text = (String) event.data;
					request.setProp(selected.lineStart, text, "", 0);
					break;
				}
				case 6: {
					String texts[] = (String[]) event.data;
					request.setProp(selected.lineStart, texts[0], texts[1], 0);
					break;
				}
				default:
					request.setProp(selected.lineStart, "", "", 0);
					break;
				}
				// Any exception from send is caught and ignored, and the command still returns
				// true.
				try {
					Dance.getGameCanvas().send(request);
				} catch (Exception e1) {
				}
			}
			break;
		}
		case 3206: {
			popScreen();
			DanceCanvas.pauseFrames();
			InputBox wInputBox = new InputBox(game, "Vui lòng nhập tên:", 16, 3, 0, 2260);
			game.showPage(wInputBox);
			break;
		}
		case 3207:
			// Picks an input view by category, and each view reports back with code 3205. The
			// limits are 20 characters for category 1, 8 for categories 3 and 5, and two
			// 8-character fields for category 6.
			switch (findCategory(menu.getSelected().lineStart)) {
			case 1: {
				DanceCanvas.pauseFrames();
				InputBox wInputBox = new InputBox(game,
						"Vui lòng nhập nội dung giới hạn số lượng từ 20 ký tự:", 20, 3, 0, 3205);
				game.showPage(wInputBox);
				break;
			}
			case 3: {
				DanceCanvas.pauseFrames();
				InputBox wInputBox = new InputBox(game,
						"Vui lòng nhập tên phòng, số lượng giới hạn từ 4 ký tự  hoặc 8 chữ hoặc ít hơn",
						8, 2, 0, 3205);
				game.showPage(wInputBox);
				break;
			}
			case 5: {
				DanceCanvas.pauseFrames();
				InputBox wInputBox = new InputBox(game,
						"Vui lòng nhập các biệt hiệu mục tiêu", 8, 2, 0, 3205);
				game.showPage(wInputBox);
				break;
			}
			case 6: {
				DanceCanvas.pauseFrames();
				InputForm wInputForm = new InputForm(game, "", 2);
				wInputForm.addField("Vui lòng nhập các biệt hiệu mục tiêu", 8, 2, 0);
				wInputForm.addField("Vui lòng nhập nội dung gửi", 8, 3, 0);
				wInputForm.setActionCode(3205);
				game.showSettingsScreen(wInputForm);
				break;
			}
			default:
				// Categories that need no text go straight to the request, where they get two
				// empty strings.
				postEvent(5, 3205);
				break;
			}
			break;
		case 3208: {
			popScreen();
			PositionRequest request;
			(request = new PositionRequest()).setPosition(1, 0);
			Dance.getGameCanvas().send(request);
			OptionList waiting;
			(waiting = new OptionList(146)).setText("Làm mới danh sách, xin vui lòng chờ");
			waiting.startMode(2, 120, 2265);
			pushScreen(waiting);
			dance.ClothingShopScreen.setOverlayVisible(true);
			break;
		}
		case MENU_PREV_PAGE:
			// tabIndex stays within 1..tabCount, so the first and last tabs ignore further paging.
			if (tabIndex > 1) {
				tabIndex--;
				requestCatalog(tabIndex, 0);
			}
			break;
		case 3210:
			if (tabIndex < tabCount) {
				tabIndex++;
				requestCatalog(tabIndex, 0);
			}
			break;
		case 3211:
			// page stays within 1..totalPage.
			if (page > 1) {
				page--;
				requestList(page);
			}
			break;
		case 3212:
			if (page < totalPage) {
				page++;
				requestList(page);
			}
			break;
		case 3219: {
			popScreen();
			MenuItem selected;
			if ((selected = menu.getSelected()) != null) {
				buyFlag = 1;
				ExchangeRequest request;
				(request = new ExchangeRequest()).setItem(1, selected.lineStart);
				Dance.getGameCanvas().send(request);
				Dance.getGameCanvas().showTipDialog(123);
			}
			break;
		}
		case 3220: {
			MenuItem selected;
			// The selection is only checked for null; the sold id is chosenItemId, set by 2261,
			// and the dialog is popped only when a selection exists.
			if ((selected = menu.getSelected()) != null) {
				popScreen();
				buyFlag = 0;
				ExchangeRequest request;
				(request = new ExchangeRequest()).setItem(0, chosenItemId);
				Dance.getGameCanvas().send(request);
				Dance.getGameCanvas().showTipDialog(123);
			}
			break;
		}
		default:
			// Unknown codes return false, so handleEvent reports the event as unhandled.
			return false;
		}
		return true;
	}

	// 根据道具ID返回所属分类
	private int findCategory(int itemId) {
		// Linear search over itemIds; returns 0 when the id is missing or no prop list has been
		// loaded, because itemCount is then 0.
		for (int i = 0; i < itemCount; i++)
			if (itemIds[i] == itemId)
				return itemCategories[i];
		return 0;
	}

	private boolean handleServerReply(InputEvent event) { // 处理服务器响应
		// Created for every reply, and several cases below fill it and push it.
		OptionList wSetName1 = new OptionList(141);
		switch (event.code) {
		/* 赠送服装返回 */
		case 582: {
			DanceCanvas.closeTip();
			CounterReply reply = (CounterReply) event.data;
			OptionList spareDialog;
			(spareDialog = new OptionList(156)).clear();
			// A score outside 0..6 leaves the dialog text unset.
			switch (reply.score) {
			case 5:
				wSetName1.setText("Bạn bè đã có trang phục này!");
				break;
			case 0:
				wSetName1.setText("Tặng quà thành công!");
				break;
			case 1:
				wSetName1.setText("Miễn phí không thành công!");
				break;
			case 2:
				wSetName1.setText("Bạn bè không online!");
				break;
			case 3:
				wSetName1.setText("Quần áo bạn bè  đầy!");
				break;
			case 4:
				wSetName1.setText("Bạn có đủ tiền!");
				break;
			case 6:
				wSetName1.setText("giới tính của bạn bè sai!");
				break;
			default:
				break;
			}
			// Dismissing with 3217 pops this dialog and reloads clothing page 1.
			wSetName1.startMode(1, 3, 3217);
			pushScreen(wSetName1);
			break;
		}
		/* 已购服装列表返回 */
		case 613: {
			CatalogReply reply;
			// result 0 is a full list, 2 an empty wardrobe, anything else a failure; each path
			// first pops the wait dialog pushed by requestList.
			if ((reply = (CatalogReply) event.data).result == 0) {
				listPageCount = reply.flags;
				itemTotal = reply.entryCount;
				itemInfo = new int[7][itemTotal];
				descriptions = new String[itemTotal];
				descriptions = reply.names;
				itemNames = new String[itemTotal];
				itemNames = reply.tags;
				for (int j = 0; j < itemTotal; j++) {
					itemInfo[0][j] = reply.ids[j];
					itemInfo[1][j] = reply.times[j];
					itemInfo[2][j] = reply.hitCounts[j];
					itemInfo[3][j] = reply.ranks[j];
					itemInfo[4][j] = reply.costs[j];
					itemInfo[5][j] = reply.sizes[j];
					itemInfo[6][j] = reply.scores[j];
				}
				// Pops the wait dialog from requestList before the menu is rebuilt.
				popScreen();
				// Set before rebuildMenu, which passes totalPage to setPageInfo.
				totalPage = listPageCount;
				rebuildMenu();
				ProgressBar.getInstance().reset();
				break;
			}
			if (reply.result == 2) {
				popScreen();
				ProgressBar.getInstance().reset();
				wSetName1.clear();
				wSetName1.setText("Kho chứa của bạn không có, nhanh chóng đi đến trung tâm để mua cái mà họ thích");
				// Dismissing with 3218 returns to the entry menu.
				wSetName1.startMode(1, 3, 3218);
				pushScreen(wSetName1);
				break;
			}
			popScreen();
			ProgressBar.getInstance().reset();
			wSetName1.clear();
			wSetName1.setText("Danh sách truy cập không thành công! ! !");
			wSetName1.startMode(1, 3, 2265);
			pushScreen(wSetName1);
			break;
		}
		/* 出售返回 */
		case 637: {
			DanceCanvas.closeTip();
			RewardResponse reply;
			switch ((reply = (RewardResponse) event.data).rewardId) {
			case 0:
				wSetName1.setText(new StringBuffer()
						.append("Chúc mừng thành công của bạn bán hàng, bán đồng tiền nước đá")
						.append(reply.rewardCount).append("Điểm.").toString());
				break;
			case 1:
				wSetName1.setText("Bán hàng hóa không thành công!");
				break;
			case 2:
				wSetName1.setText("Xin lỗi, bạn không có mặt hàng này!");
				break;
			default:
				break;
			}
			// After clothing is sold, 3217 reloads the clothing list; after a prop is sold, 3208
			// refreshes props tab 1.
			wSetName1.startMode(1, 5, buyFlag == 0 ? 3217 : 3208);
			pushScreen(wSetName1);
			break;
		}
		/* 赠送道具返回 */
		case 648: {
			DanceCanvas.closeTip();
			VipResult result = (VipResult) event.data;
			OptionList wSetName2 = new OptionList(141);
			switch (result.vip) {
			case 0:
				wSetName2.setText("Cho đạo cụ thành công!");
				wSetName2.startMode(1, 3, 3208);
				pushScreen(wSetName2);
				break;
			case 1:
			case 5:
				try {
					// Codes 1 and 5 use the ErrorMessages text when there is one and a fixed text
					// otherwise. If anything throws, the error is printed and the dialog is still
					// pushed.
					new ErrorMessages();
					String error = ErrorMessages.getErrorMessage(result.vip);
					wSetName2.setText(error == null ? "Tặng đạo cụ không thành công!" : error);
					wSetName2.addItem(188, "Các điểm khu vực");
					wSetName2.addItem(2265, "Hủy bỏ");
				} catch (Exception e22) {
					System.out.println(e22.toString());
				}
				pushScreen(wSetName2);
				break;
			case 2:
				wSetName2.setText("Bạn chưa đăng nhập!");
				wSetName2.startMode(1, 3, 2265);
				pushScreen(wSetName2);
				break;
			case 3:
				wSetName2.setText("Số lượng các Item khác đã đạt đến giới hạn và không thể nhận được Item mới!");
				wSetName2.startMode(1, 3, 2265);
				pushScreen(wSetName2);
				break;
			case 4:
				wSetName2.setText("G là không đủ cho tiền của bạn!");
				wSetName2.addItem(166, "Bây giờ G nạp tiền xu");
				wSetName2.addItem(2265, "Hủy bỏ");
				pushScreen(wSetName2);
				break;
			case 6:
				wSetName2.setText("Mặt khác đã có các đạo cụ, không phải đưa ra các đạo cụ!");
				wSetName2.startMode(1, 3, 2265);
				pushScreen(wSetName2);
				break;
			default:
				break;
			}
			break;
		}
		/* 使用道具返回 */
		case 654: {
			ShopReply reply = (ShopReply) event.data;
			DanceCanvas.closeTip();
			// playerId holds the result code of the use request.
			switch (reply.playerId) {
			case 0: {
				OptionList resultDialog = new OptionList(146);
				// When gold is 1, the text reports guildId as the amount spent and crystals as the
				// balance, and the dialog gets two buttons instead of a timed close.
				if (reply.gold == 1) {
					String balanceText = new StringBuffer().append("Bạn chi tiêu nó").append(reply.guildId)
							.append("Các điểm, điểm hiện tại cân bằng số điểm của bạn")
							.append(reply.crystals).append("Điểm!").toString();
					resultDialog.setText(new StringBuffer().append("Xin chúc mừng! Sử dụng")
							.append(reply.playerName).append("Props thành công!").append(balanceText).toString());
					resultDialog.addItem(188, "Các điểm khu vực");
					resultDialog.addItem(2265, "OK");
				} else if (reply.playerName.length() != 0) {
					resultDialog.setText(reply.playerName);
					// When hasBack is set the dialog closes with 4009; otherwise it closes with
					// 3208, which refreshes props tab 1.
					resultDialog.startMode(1, 3, hasBack ? 4009 : 3208);
				} else {
					resultDialog.setText("Xin chúc mừng! Props cài đặt thành công");
					resultDialog.startMode(1, 3, hasBack ? 4009 : 3208);
				}
				pushScreen(resultDialog);
				break;
			}
			case 1: {
				OptionList resultDialog = new OptionList(146);
				if (reply.playerName.length() != 0) {
					resultDialog.setText(reply.playerName);
					resultDialog.startMode(1, 3, 3208);
				} else {
					resultDialog.setText("Sử dụng đạo cụ không thành công!");
					resultDialog.startMode(1, 3, 3208);
				}
				pushScreen(resultDialog);
				break;
			}
			default: {
				OptionList resultDialog = new OptionList(146);
				if (reply.gold == 1) {
					new ErrorMessages();
					String error = ErrorMessages.getErrorMessage(reply.playerId);
					resultDialog.setText(error == null ? "Sử dụng đạo cụ không thành công!" : error);
					resultDialog.addItem(188, "Các điểm khu vực");
					resultDialog.addItem(2265, "OK");
				} else if (reply.playerName.length() != 0) {
					resultDialog.setText(reply.playerName);
					resultDialog.startMode(1, 3, 3208);
				} else {
					resultDialog.setText("Sử dụng đạo cụ không thành công!");
					resultDialog.startMode(1, 3, 3208);
				}
				pushScreen(resultDialog);
				break;
			}
			}
			break;
		}
		/* 道具列表返回 */
		case 656: {
			MailList reply = (MailList) event.data;
			// Pops the wait dialog pushed by requestCatalog or 3208.
			popScreen();
			menu.clear();
			menu.setCapacity(12);
			menu.setRowCount(4);
			menu.setPageIds(MENU_PREV_PAGE, 3210);
			menu.setLeftSoftkey(0, "");
			if (!hasBack) {
				menu.setRightSoftkey(3203, "Trở lại");
			}
			if (reply.result == 0) {
				itemIds = null;
				itemCategories = null;
				itemCount = reply.mailTotal;
				propDescriptions = new String[itemCount];
				propPrices = new int[3][itemCount];
				// The arrays are replaced on every successful reply, so they always match the
				// current tab.
				itemIds = new int[reply.mailTotal];
				itemCategories = new int[reply.mailTotal];
				for (int i = 0; i < reply.mailTotal; i++) {
					itemIds[i] = reply.mailIds[i];
					itemCategories[i] = reply.readFlags[i];
					propPrices[0][i] = reply.mailTypes[i];
					propPrices[1][i] = reply.sendTimes[i];
					propPrices[2][i] = reply.attachments[i];
					String priceLabel = "Giá:";
					String priceText;
					// 价格可能只用G币、只用积分，或两者皆可
					if (propPrices[0][i] != 0 && propPrices[1][i] == 0) {
						priceText = new StringBuffer().append(priceLabel).append(propPrices[0][i]).append("Tiền xu G")
								.toString();
					} else if (propPrices[0][i] == 0 && propPrices[1][i] != 0) {
						priceText = new StringBuffer().append(priceLabel).append(propPrices[1][i]).append("Điểm.")
								.toString();
					} else {
						// Reached when both amounts are nonzero or both are zero; 0 and 0 prints
						// both amounts as 0.
						priceText = new StringBuffer().append(priceLabel).append(propPrices[0][i]).append("G tiền xu hay")
								.append(propPrices[1][i]).append("Điểm.").toString();
					}
					String featureText = new StringBuffer().append(priceText).append(" các tính năng:")
							.append(reply.subjects[i]).toString();
					String description = new StringBuffer().append(featureText).append("Thời kỳ")
							.append(propPrices[2][i]).append("Ngày").toString();
					propDescriptions[i] = description;
					// -1 when the price table from reply 2307 has not arrived or lacks this id.
					short price = findPrice(reply.mailIds[i]);
					menu.addIconItem(reply.mailIds[i], reply.subjects[i], reply.senders[i], 3204, 16777215, price,
							null);
				}
				// Preselect the first prop so paint's change check starts from it; an empty page
				// keeps the welcome text.
				viewState = (byte) (itemCount > 0 ? 1 : 0);
				if (itemCount > 0) {
					selectedId = itemIds[0];
					showInfo(propDescriptions[0]);
				}
				tabCount = reply.pageSize;
				menu.setPageInfo(reply.pageNo, reply.pageSize);
				break;
			}
			// On failure the menu stays cleared and paint shows the welcome text.
			viewState = 0;
			break;
		}
		/* 穿戴服装返回 */
		case 1282: {
			StatusReply reply = (StatusReply) event.data;
			// Pops the wait dialog pushed by 2262 or 2277 before reading the status.
			popScreen();
			ProgressBar.getInstance().reset();
			switch (reply.status) {
			case 0: {
				// Formation accepted: now wear chosenItemId, recording {slot, id, 0} in
				// DownloadScreen.downloadTasks.
				int itemId = chosenItemId;
				ChannelListRequest wearRequest = new ChannelListRequest();
				wearRequest.setChannel(itemId);
				DownloadScreen.downloadTasks = new int[1][3];
				DownloadScreen.downloadTasks[0][0] = selectedSlot;
				DownloadScreen.downloadTasks[0][1] = itemId;
				DownloadScreen.downloadTasks[0][2] = 0;
				Dance.getGameCanvas().send(wearRequest);
				OptionList waiting = new OptionList(146);
				waiting.setText("Đang thay thế, xin vui lòng chờ ....");
				pushScreen(waiting);
				ProgressBar.getInstance().start(30000, 130);
				break;
			}
			case 1:
				wSetName1.clear();
				wSetName1.setText("Bạn phải đặt ra các hình ảnh!");
				wSetName1.startMode(1, 3, 2265);
				pushScreen(wSetName1);
				break;
			case 2:
				wSetName1.clear();
				wSetName1.setText("Đặt hình ảnh không thành công!");
				wSetName1.startMode(1, 3, 2265);
				pushScreen(wSetName1);
				break;
			case 3:
				wSetName1.clear();
				wSetName1.setText("lớp của bạn là không đủ, bạn không thể sử dụng hình ảnh này!");
				wSetName1.startMode(1, 3, 2265);
				pushScreen(wSetName1);
				break;
			case 4:
				wSetName1.clear();
				wSetName1.setText("giới tính của bạn không đáp ứng các hình ảnh, thiết lập các hình ảnh không thành");
				wSetName1.startMode(1, 3, 2265);
				pushScreen(wSetName1);
				break;
			default:
				break;
			}
			break;
		}
		case 1292: {
			ScoreReply reply = (ScoreReply) event.data;
			// Resets the progress bar but pops no dialog before showing the result.
			ProgressBar.getInstance().reset();
			OptionList resultDialog = new OptionList(146);
			if (reply.score == 0) {
				resultDialog.setText("Xin chúc mừng! Thiết lập thành công!");
			} else {
				resultDialog.setText("Thiết bị lỗi, hãy thử lại!");
			}
			resultDialog.startMode(1, 3, 2265);
			pushScreen(resultDialog);
			break;
		}
		/* 形象数据下发 */
		case 2306: {
			MapData data = (MapData) event.data;
			// The payload goes to the table for the chosen slot; a slot outside 1..4 stores
			// nothing.
			switch (selectedSlot) {
			case 1:
				SpriteData.dataA = new byte[data.payload.length];
				SpriteData.dataA = data.payload;
				break;
			case 2:
				SpriteData.dataB = new byte[data.payload.length];
				SpriteData.dataB = data.payload;
				break;
			case 3:
				SpriteData.dataC = new byte[data.payload.length];
				SpriteData.dataC = data.payload;
				break;
			case 4:
				SpriteData.dataD = new byte[data.payload.length];
				SpriteData.dataD = data.payload;
				break;
			default:
				break;
			}
			// Both tables are created on first use and then reused.
			if (SpriteData.dataE == null) {
				SpriteData.dataE = new short[1][52];
			}
			short[] primary = data.primaryShorts;
			// Row 0 has 52 entries, so primaryShorts must hold at most 52 values.
			for (int i = 0; i < primary.length; i++) {
				SpriteData.dataE[0][i] = primary[i];
			}
			if (SpriteData.dataF == null) {
				SpriteData.dataF = new short[1][27][4];
			}
			// 按 27 x 4 展开二级数据
			short[] secondary = data.secondaryShorts;
			// secondaryShorts is read flat as k = i*4 + j, so 108 values are needed; row 2, column
			// 1 is secondary[9].
			int k = 0;
			for (int i = 0; i < 27; i++) {
				for (int j = 0; j < 4; j++) {
					SpriteData.dataF[0][i][j] = secondary[k];
					k++;
				}
			}
			// The worn id changes only now that the image data has arrived.
			switch (selectedSlot) {
			case 1:
				Dance.hairId = chosenItemId;
				break;
			case 2:
				Dance.topId = chosenItemId;
				break;
			case 3:
				Dance.trousersId = chosenItemId;
				break;
			case 4:
				Dance.shoesId = chosenItemId;
				break;
			default:
				break;
			}
			dance.ClothingShopScreen.selectOverlayItem(chosenItemId, selectedSlot);
			// Rebuilds the menu so the highlight moves to the newly worn item.
			rebuildMenu();
			// Pops the replacing-wait dialog pushed by the 1282 status-0 branch.
			popScreen();
			ProgressBar.getInstance().reset();
			wSetName1.clear();
			wSetName1.setText("Đặt hình ảnh thành công!");
			// The first success saves an unlock flag and pushes a tutorial dialog; the success
			// dialog is pushed after it, so it sits on top and gets input first.
			if (!DanceCanvas.unlockFlags[0]) {
				DanceCanvas.unlockFlags[0] = true;
				DanceCanvas.writeSaveData();
				OptionList tutorial;
				(tutorial = new OptionList(156)).setText(GameUtil.readResourceString("/teach", (byte) 2));
				tutorial.addItem(125, "Quay lại menu chính");
				tutorial.addItem(2265, "Giờ phút đi");
				pushScreen(tutorial);
			}
			wSetName1.startMode(1, 3, 2265);
			pushScreen(wSetName1);
			SpriteData.releaseTables();
			break;
		}
		/* 道具价格表与图标返回 */
		case 2307: {
			TileMapReply reply = (TileMapReply) event.data;
			// tiles is read in pairs, so row i is tiles[2i] and tiles[2i+1]; {7,50,9,80} gives
			// {{7,50},{9,80}}.
			itemPrices = new short[reply.count][2];
			int k = 0;
			for (int i1 = 0; i1 < reply.count; i1++) {
				for (int j1 = 0; j1 < 2; j1++) {
					itemPrices[i1][j1] = reply.tiles[k];
					k++;
				}
			}
			if (ShopScreen.icon != null) {
				ShopScreen.icon = null;
			}
			// The new icon image is decoded from the reply bytes.
			ShopScreen.icon = GameUtil.loadImageFromBytes(reply.data);
			break;
		}
		default:
			// The progress bar is reset even for events this screen does not handle.
			ProgressBar.getInstance().reset();
			return false;
		}
		return true;
	}

	public final void paint(Graphics graphics) {
		// Drawing order is overlay, then info box, then the dialog stack from bottom to top.
		dance.ClothingShopScreen.drawOverlay(graphics);
		if (viewState == 0) {
			showItemInfo(emptyIndex);
		} else if (viewState == 1) {
			// In state 1 the row id is a prop id, looked up in itemIds to find its description;
			// the text is redrawn only when the selection changes.
			if (selectedId != menu.getSelected().lineStart) {
				for (int i = 0; i < itemIds.length; i++) {
					if (itemIds[i] == menu.getSelected().lineStart) {
						selectedId = menu.getSelected().lineStart;
						showInfo(propDescriptions[i]);
					}
				}
			}
		} else if (viewState == 2 && selectedId != menu.getSelected().lineStart) {
			selectedId = menu.getSelected().lineStart;
			showItemInfo(selectedId);
		}
		if (infoForm != null) {
			infoForm.paint(graphics);
		}
		for (int i = 0; i < screenStack.size(); i++) {
			((BaseScreen) screenStack.elementAt(i)).paint(graphics);
		}
	}

	private void showInfo(String text) { // 在信息框中显示说明文字
		// The info box always gets the same position and size.
		infoForm.clear();
		infoForm.setSingleLine(1);
		infoForm.setText(text);
		infoForm.setPosition(2, 139);
		infoForm.setSize(172, 45);
	}

	private void showItemInfo(int index) { // 显示已购服装的说明
		String text = new String();
		String info;
		// index is an itemInfo column.
		if (index != emptyIndex && itemInfo != null) {
			String slotName = new String();
			String gender;
			if (itemInfo[6][index] == 0) {
				gender = "Phụ nữ";
			} else {
				gender = "Nam";
			}
			switch (itemInfo[4][index]) {
			case 1:
				slotName = "Tóc";
				break;
			case 2:
				slotName = "T-shirt";
				break;
			case 3:
				slotName = "Quần";
				break;
			case 4:
				slotName = "Giày dép";
				break;
			default:
				break;
			}
			String nameText = new StringBuffer().append(text).append(gender).append(slotName).toString();
			String priceText;
			// One nonzero amount shows one price; otherwise both amounts are shown, so 0 and 0
			// prints both.
			if (itemInfo[1][index] > 0 && itemInfo[2][index] == 0) {
				priceText = new StringBuffer().append(nameText).append("Giá:").append(itemInfo[1][index])
						.append("Tiền xu G").toString();
			} else if (itemInfo[2][index] > 0 && itemInfo[1][index] == 0) {
				priceText = new StringBuffer().append(nameText).append("Giá:").append(itemInfo[2][index])
						.append("Điểm.").toString();
			} else {
				priceText = new StringBuffer().append(nameText).append("Giá:").append(itemInfo[1][index])
						.append("Tiền xu G hay").append(itemInfo[2][index]).append("Điểm.").toString();
			}
			String periodText = new StringBuffer().append(priceText).append("Thời kỳ").append(itemInfo[5][index])
					.append("Ngày cấp hạn chế:").toString();
			// A nonzero level value is shown after the matching itemNames entry.
			if (itemInfo[3][index] != 0) {
				info = new StringBuffer().append(periodText).append(itemNames[index]).append(itemInfo[3][index])
						.append("Level").toString();
			} else {
				info = new StringBuffer().append(periodText).append(" 无").toString();
			}
		} else {
			info = "Chào mừng đến với shop bán thành phố! ! ! !";
		}
		showInfo(info);
		// Asks for garbage collection after each text rebuild.
		System.gc();
	}

	private void pushScreen(BaseScreen screen) {
		// The new screen becomes the top, so it receives events first and is painted last.
		this.currentScreen = screen;
		screenStack.addElement(screen);
	}

	/**
	 * Returns false on an empty stack; otherwise the newly exposed dialog gets onExit.
	 */
	private boolean popScreen() {
		if (screenStack.size() > 0) {
			screenStack.removeElementAt(screenStack.size() - 1);
			if (screenStack.size() > 0) {
				currentScreen = (BaseScreen) screenStack.elementAt(screenStack.size() - 1);
				currentScreen.onExit();
			} else {
				currentScreen = null;
			}
			return true;
		}
		return false;
	}

	public final void release() {
		// After release, screenStack and menu are null, so paint and handleEvent must not be
		// called again.
		if (ShopScreen.icon != null) {
			ShopScreen.icon = null;
		}
		menu = null;
		if (propPrices != null) {
			propPrices = null;
		}
		if (itemIds != null) {
			itemIds = null;
		}
		if (itemCategories != null) {
			itemCategories = null;
		}
		if (itemInfo != null) {
			itemInfo = null;
		}
		if (itemNames != null) {
			itemNames = null;
		}
		if (descriptions != null) {
			descriptions = null;
		}
		if (infoForm != null) {
			// infoForm is released before its reference is cleared; the stacked dialogs are only
			// removed, not released.
			infoForm.release();
			infoForm = null;
		}
		if (screenStack != null) {
			screenStack.removeAllElements();
			screenStack = null;
		}
		System.gc();
	}

}
