/*
 * Runs a stack of screens held in a Vector: the top screen gets each event first, and every screen
 * is painted from bottom to top. The root menu, pushed by the constructor, stays at the bottom
 * because popScreen never removes the last element. Button events start a recharge, a balance
 * query or a paged record search, usually pushing a waiting OptionList. Network replies pop that
 * waiting screen and push a result or error screen. Amount, balance flag, page index and search
 * filters are kept in fields between the request and its reply, and between a search and its later
 * pages.
 */
package app.clothing;

import app.res.ErrorMessages;
import app.res.GameUtil;
import app.session.ChallengeRequest;
import app.session.GroupList;
import app.session.KeyRequest;
import app.session.LoginRequest;
import app.session.ScoreResponse;
import app.session.ServerList;
import app.session.StatusResponse;
import app.session.TokenRequest;
import app.ui.BaseScreen;
import app.ui.DigitEntryScreen;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.MenuList;
import app.ui.OptionList;
import ui.RecordSearchForm;
import app.ui.ScrollList;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import dance.DanceCanvas;
import midlet.Dance;

// * 充值界面  *
public final class RechargeScreen extends BaseScreen {

	/**
	 * Root screen; its three 2903 items are told apart by the selected item's lineStart in
	 * handleSubmitEvent.
	 */
	public MenuList menu;
	private Dance midlet;
	/**
	 * Screen stack; the last element is the top, which receives events first.
	 */
	private Vector screens;
	/**
	 * Set when a balance query is sent from 2903 branch 0 or 4; a successful 2054 reply shows the
	 * balance screen only while it is true, then clears it.
	 */
	private boolean balanceChecked;
	/**
	 * Page sent with record requests: 0 after 2913 or 2914, 1 after 2909 or 2910, plus one for
	 * each 2911 or 2912.
	 */
	private int pageIndex;
	/**
	 * fromDate, toDate, timeIndex and typeIndex hold the last search filters, saved by 100104 or
	 * 100105 and reused by the first-page and next-page requests.
	 */
	private String fromDate;
	private String toDate;
	/**
	 * Last amount parsed by 2902; the 2050 success text shows it times 100, so 5 gives 500.
	 */
	private int rechargeAmount;
	private int timeIndex;
	private int typeIndex;
	
	// * 初始化界面  *
	public RechargeScreen(Dance midlet) {
		screens = new Vector();
		balanceChecked = false;
		pageIndex = 0;
		fromDate = "";
		toDate = "";
		rechargeAmount = 0;
		
		this.midlet = midlet;
		menu = new MenuList();
		menu.setCapacity(10);
		menu.setPageInfo(0, 0);
		menu.addItem("", 0, "Tài khoản nạp tiền", 2907, textColor);
		menu.addItem("", 0, "Kiểm tra số dư", 2903, textColor);
		menu.addItem("", 1, "Thông tin chi tiết yêu cầu", 2903, textColor);
		menu.addItem("", 3, "Điểm để giúp đỡ", 2903, textColor);
		menu.setLeftSoftkey(0, "");
		menu.setRightSoftkey(125, "Trở lại");
		menu.visible = false;
		pushScreen(menu);
	}

	// * 处理 用户操作事件  *
	public final boolean handleEvent(InputEvent event) {
		// Only events the top screen declines go on to the button or reply handlers.
		if (screens.size() > 0) {
			BaseScreen screen = (BaseScreen) screens
					.elementAt(screens.size() - 1);
			if (screen.handleEvent(event))
				return true;
		}
		switch (event.type) {
		case 5:  // 按钮事件
			return handleSubmitEvent(event);

		case 6:  // 网络回复
			return handleQueryEvent(event);
		}
		return false;
	}

	/*********************************************************************
	 * 处理  按钮类  事件
	 *********************************************************************/
	private boolean handleSubmitEvent(InputEvent event) {

		switch (event.code) {
		// Closes the top screen; on the root menu alone nothing is removed.
		case 2901:
			popScreen();
			break;

		case 2903:  // * 查询余额  *
			MenuItem item2 = (MenuItem) event.data;

			// A lineStart outside 0, 1, 3, 4 and 5 matches no case, and then no screen is pushed.
			switch (item2.lineStart) {
			case 1:  //      *积分明细     *
				OptionList v = new OptionList(154);
				v.setText("cân bằng điểm hiện tại của bạn"+ Dance.pointBalance+"Điểm!");
				v.addItem(2909, "Bản ghi nạp tiền");
				v.addItem(2910, "Hồ sơ các điểm tiêu thụ");
				v.addItem(2901, "Trở lại");
				pushScreen(v);
				break;

			case 3:  //      *积分说明     * 
				ScrollList pointHelpList = new ScrollList();
				pointHelpList.setHeight(176, 183);
				pointHelpList.setCaption("Điểm để giúp đỡ");
				try {
					pointHelpList.setText(new String(GameUtil.readResourceBytes("/point", 0), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				pointHelpList.setRightSoftkey(2901, "Trở lại");
				pointHelpList.setLeftSoftkey(2901, "Trở lại");
				pushScreen(pointHelpList);
				break;

			case 0:  //      *查询剩余点数 *
				// Branch 0 posts event 5/184 before querying, while branch 4 pops the top screen
				// after querying instead.
				postEvent(5, 184);
				KeyRequest msg = new KeyRequest();
				Dance.getGameCanvas().send(msg);
				balanceChecked = true;
				break;

			case 4:  //      *查询剩余点数 并关闭当前窗口     *
				KeyRequest msg2 = new KeyRequest();
				Dance.getGameCanvas().send(msg2);
				balanceChecked = true;
				popScreen();
				break;

			case 5:
				popScreen();
				
				OptionList v2 = new OptionList(154);
				v2.setText("cân bằng điểm hiện tại của bạn"+ Dance.pointBalance+"Điểm!");
				v2.addItem(2909, "Bản ghi nạp tiền");
				v2.addItem(2910, "Hồ sơ các điểm tiêu thụ");
				v2.addItem(2901, "Trở lại");
				pushScreen(v2);
				break;	
			}
			// 发送了查询请求, 显示等待窗口
			if (item2.lineStart == 0 || item2.lineStart == 4) {
				OptionList op2 = new OptionList(154);
				op2.setText("Nếu có thắc mắc xin vui lòng chờ ......");
				op2.startMode(2, 30, 2908);
				pushScreen(op2);
			}
			break;

		case 2908:
			popScreen();
			OptionList op5 = new OptionList(66);
			op5.setText("Lỗi mạng (trạng thái code: 1120)");
			op5.addItem(2901, "OK");
			pushScreen(op5);
			break;
			

		// Handler for the code given to the recharge waiting screen: swaps it for an error with
		// retry (2905) and cancel (2901).
		case 2904:
			popScreen();
			OptionList op6 = new OptionList(66);
			op6.setText("Lỗi mạng (trạng thái code: 1120)");
			op6.addItem(2905, "Hãy thử lại", 0);
			op6.addItem(2901, "Hủy bỏ");
			pushScreen(op6);
			break;
			
		case 2905:
			// Falls through into 2907, so the branch below then depends on the lineStart of this
			// event's data.
			popScreen();
			// 重试: 继续执行充值
		case 2907:  // 充值
			MenuItem item3 = (MenuItem) event.data;

			// lineStart 4 pops the current top screen first; any other value posts event 5/184
			// instead.
			if (item3.lineStart == 4) {
				popScreen();
			} else {
				postEvent(5, 184);
			}
			DigitEntryScreen de1 = new DigitEntryScreen(154);
			de1.setBody("Lưu ý: 1 nhân dân tệ có thể sạc lại 100 điểm, tối đa là 10.000 điểm mỗi tháng"+ Dance.pointBalance+" Xin vui lòng nhập một số'1-100 số nguyên bất kỳ số tiền:");
			de1.setHint("000", 3);
			de1.addItem(2902, "OK");
			de1.addItem(2901, "Hủy bỏ");
			pushScreen(de1);

			break;
			
		case 2902:
			String amount = (String) event.data;

			// Null data does nothing. Input that fails to parse leaves 0 and is treated like a
			// typed 0: the entry screen is popped and the zero-amount message is shown. Any other
			// value, such as "50", sends TokenRequest with 50 and pushes a wait screen tied to
			// 2904.
			if (amount != null) {
				rechargeAmount = 0;
				try {
					rechargeAmount = Integer.parseInt(amount);
				} catch (NumberFormatException e1) {
					System.out.print(e1);
				}
				popScreen();
				if (rechargeAmount == 0) {
					OptionList v3 = new OptionList(132);
					v3.setText("mức giá nạp tiền không thể bằng 0.");
					v3.startMode(1, 3, 2901);
					pushScreen(v3);
				} else {
					TokenRequest req1 = new TokenRequest();
					req1.init(rechargeAmount);
					Dance.getGameCanvas().send(req1);
					OptionList op21 = new OptionList(154);
					op21.setText("Vui lòng đợi ...... có thể sạc lại");
					op21.startMode(2, 30, 2904);
					pushScreen(op21);
				}
			}
			break;

		// * 消费记录 首页  *
		case 2913:
			// Popping before pushing makes the wait screen replace the current record list instead
			// of stacking on it.
			pageIndex = 0;
			OptionList optionQueryPoint = new OptionList(154); 
			optionQueryPoint.setText("Nếu có thắc mắc xin vui lòng chờ ......");
			optionQueryPoint.startMode(2, 30, 2908);
			popScreen();
			pushScreen(optionQueryPoint);
			ChallengeRequest reqLog = new ChallengeRequest();
			reqLog.init(pageIndex, fromDate, toDate, timeIndex, typeIndex);
			Dance.getGameCanvas().send(reqLog);
			break;
		
			
		// * 充值记录 首页  *
		case 2914:
			pageIndex = 0;
			OptionList optionQueryConPoint= new OptionList(154); 
			optionQueryConPoint.setText("Nếu có thắc mắc xin vui lòng chờ ......");
			optionQueryConPoint.startMode(2, 30, 2908);
			popScreen();
			pushScreen(optionQueryConPoint);
			LoginRequest reqRechargeLog = new LoginRequest();
			reqRechargeLog.init(pageIndex, fromDate, toDate, timeIndex);
			Dance.getGameCanvas().send(reqRechargeLog);
			break;
			
		
			// * 充值记录查询  *
		case 100104:
			// 100104 is the code given to showLevelScreen in 2909, and here its data is a
			// RecordSearchForm; no wait screen is pushed because 2909 already pushed one.
			RecordSearchForm returnForm = (RecordSearchForm) event.data;
			LoginRequest reqRecharge = new LoginRequest();
			reqRecharge.init(pageIndex, returnForm.startDate, returnForm.endDate,
					returnForm.timeIndex);
			Dance.getGameCanvas().send(reqRecharge);
			fromDate = returnForm.startDate;
			toDate = returnForm.endDate;
			timeIndex = returnForm.timeIndex;
			typeIndex = returnForm.typeIndex;
			break;

		// * 消费记录查询  *	
		case 100105:
			// Same as 100104, but for ChallengeRequest, which also takes typeIndex.
			RecordSearchForm returnForm2 = (RecordSearchForm) event.data;
			ChallengeRequest reqConsumption = new ChallengeRequest();
			reqConsumption.init(pageIndex, returnForm2.startDate,
					returnForm2.endDate, returnForm2.timeIndex,
					returnForm2.typeIndex);
			fromDate = returnForm2.startDate;
			toDate = returnForm2.endDate;
			timeIndex = returnForm2.timeIndex;
			typeIndex = returnForm2.typeIndex;
			Dance.getGameCanvas().send(reqConsumption);
			break;
		
		// * 消费记录 翻页  *	
		case 2911:
			// Next page reuses the saved filters; the wait screen replaces the list it was opened
			// from.
			pageIndex += 1;
			OptionList optionNext1 = new OptionList(154);
			optionNext1.setText("Nếu có thắc mắc xin vui lòng chờ ......");
			optionNext1.startMode(2, 30, 2908);
			popScreen();
			pushScreen(optionNext1);

			ChallengeRequest reqNext = new ChallengeRequest();
			reqNext.init(pageIndex, fromDate, toDate, timeIndex, typeIndex);
			Dance.getGameCanvas().send(reqNext);
			break;
		
		// * 充值记录 翻页 *
		case 2912:
			pageIndex += 1;
			
			OptionList optionNext2 = new OptionList(154);
			optionNext2.setText("Nếu có thắc mắc xin vui lòng chờ ......");
			optionNext2.startMode(2, 30, 2908);
			popScreen();
			pushScreen(optionNext2);

			LoginRequest reqRechargeNext = new LoginRequest();
			reqRechargeNext.init(pageIndex, fromDate, toDate, timeIndex);
			Dance.getGameCanvas().send(reqRechargeNext);
			break;
			
		// * 充值记录  *	
		case 2909:
			OptionList optionRechargeLog = new OptionList(154);
			optionRechargeLog.setText("Nếu có thắc mắc xin vui lòng chờ ......");
			optionRechargeLog.startMode(2, 30, 2908);
			// The wait screen is pushed before the search screen opens, so the 2056 reply pops it
			// once results arrive.
			pushScreen(optionRechargeLog);
			DanceCanvas.pauseFrames();
			midlet.showLevelScreen(100104);
			pageIndex = 1;
			break;
			
		// * 消费记录  *	
		case 2910:
			OptionList optionConsumptionLog = new OptionList(154);
			optionConsumptionLog.setText("Nếu có thắc mắc xin vui lòng chờ ......");
			optionConsumptionLog.startMode(2, 30, 2908);
			pushScreen(optionConsumptionLog);
			DanceCanvas.pauseFrames();
			midlet.showLevelScreen(100105);
			pageIndex = 1;
			break;
			
		default:
			return false;
		}
		return true;
	}

	/*********************************************************************
	 * 处理 网络回复 事件 
	 *********************************************************************/
	private boolean handleQueryEvent(InputEvent event) {
		switch (event.code) {
		case 2050:
			// Recharge reply: the waiting screen is popped either way; status 0 shows the amount,
			// amount times 100 in points and com2.rank as the balance.
			ScoreResponse com2 = (ScoreResponse) event.data;
			if (com2.status == 0) {
				popScreen();
				OptionList v4 = new OptionList(141);
				v4.setText("Xin chúc mừng cho bạn, nạp tiền"+rechargeAmount+"Yếu tố thành công, bạn có được"
						+ (rechargeAmount * 100)+ "Điểm của các điểm! hiện tại của bạn cân bằng điểm"+com2.rank+"Điểm!");
				v4.addItem(2907, "Để nạp tiền", 4);
				v4.addItem(2903, "Kiểm tra số dư", 4);
				v4.addItem(2903, "Thông tin chi tiết yêu cầu" , 5);
				v4.addItem(2901, "Các điểm khu vực");
				v4.setRightSoftkey(2901, "Trở lại");
				pushScreen(v4);
				
			} else {
				popScreen();
				OptionList v5 = new OptionList(141);
				ErrorMessages errorMessages = new ErrorMessages();
				// When ErrorMessages has no text for the status, the fixed fallback below is used;
				// the same pattern recurs for each reply.
				String errMsg = errorMessages.getErrorMessage(com2.status);
				if (errMsg == null) {
					errMsg = "Xin lỗi, nạp tiền, hãy thử lại hoặc liên hệ với dịch vụ khách hàng nạp tiền!";
				}
				v5.setText(errMsg);
				v5.addItem(2907, "Để nạp tiền",4);
				v5.addItem(2903, "Kiểm tra số dư",4);
				v5.addItem(2903, "Thông tin chi tiết yêu cầu",5);
				v5.addItem(2901, "Các điểm khu vực");
				v5.setRightSoftkey(2901, "Trở lại");
				pushScreen(v5);
			}
			break;

		case 2054:  
			// * 查询剩余点数的回复 *
			StatusResponse com5 = (StatusResponse) event.data;
			// Dance.pointBalance is updated on every successful reply, even when no balance screen
			// is shown.
			if (com5.status == 0) {
				if (balanceChecked) {
					popScreen();
					OptionList v6 = new OptionList(141);
					v6.setTitle("Kiểm tra điểm cân bằng");
					v6.setText("hiện cân bằng điểm của bạn là:" + com5.code);
					v6.addItem(2907, "Tài khoản nạp tiền", 4);
					v6.addItem(2903, "Thông tin chi tiết yêu cầu", 5);
					v6.addItem(2901, "Các điểm khu vực");
					v6.setRightSoftkey(2901, "Trở lại");
					pushScreen(v6);
					balanceChecked = false;
				}
				Dance.pointBalance = com5.code;
			} else {
				// A failure pops and shows the error regardless of balanceChecked, which then
				// stays set.
				popScreen();
				OptionList v7 = new OptionList(141);
				ErrorMessages errorMessages = new ErrorMessages();
				String errMsg = errorMessages.getErrorMessage(com5.status);
				if (errMsg == null) {
					errMsg = "kiểm tra Điểm cân bằng  không thành công!";
				}
				v7.setText(errMsg);
				System.out.println("userQueryPoint.iRet=>" + com5.status);
				// 2901, wired here, is the code whose handler pops the top screen.
				v7.startMode(1, 3, 2901);
				pushScreen(v7);
			}
			break;

		case 2056:
			// Popped before checking status, so the waiting screen is removed on success and
			// failure alike.
			popScreen();
			// * 充值记录的回复 *
			ServerList mq = (ServerList) event.data;
			if (mq.status == 0) {
				ScrollList v3 = new ScrollList();
				v3.setHeight(176, 183);
				v3.setCaption("Lịch sử nạp tiền");
				String str = "";
				try {
					// Entries are appended from last to first and numbered from 1, as in the 2058 list.
					// A failing entry stops the loop, but the text built so far is still shown.
					for (int i = mq.serverCount - 1; i >= 0; i--) {
						// Number is serverCount minus index: with serverCount 3, index 0 is
						// labelled 3.
						String a = "Phần" + (mq.serverCount - 1 - mq.servers[i].index + 1)+ "Records"
								+ "\nNgày:" + mq.servers[i].date
								+ "\nNạp tiền điểm:" + mq.servers[i].points

								+ "\n" + "\n";
						str = str + a;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				v3.setText(str);
				v3.setRightSoftkey(2901, "Trở lại");
				// Example: total 2 and flags 5 give a next-page key (2912); otherwise the key
				// requests the first page again (2914).
				if (mq.total < mq.flags) {
					v3.setLeftSoftkey(2912, "Trang sau");
				} else {
					v3.setLeftSoftkey(2914, "Trang chủ");
				}
				pushScreen(v3);
			} else {
				OptionList v2 = new OptionList(141);
				ErrorMessages errorMessages = new ErrorMessages();
				String errMsg = errorMessages.getErrorMessage(mq.status);
				if (errMsg == null) {
					errMsg = "Xem điểm nạp tiền kỷ lục không thành công!";
				}
				v2.setText(errMsg);
				v2.startMode(1, 3, 2901);
				pushScreen(v2);
			}
			break;

		case 2058:
			popScreen();
			// * 消费记录的回复 *
			GroupList com6 = (GroupList) event.data;
			if (com6.status == 0) {
				ScrollList v5 = new ScrollList();
				v5.setHeight(176, 183);
				v5.setCaption("Lịch sử các điểm tiêu thụ");
				String strResult = "";
				try {
					for (int i = com6.groupCount - 1; i >= 0; i--) {
						// Number is groupCount minus i: with groupCount 3, i = 2 gives 1 and i = 0
						// gives 3.
						String a4 = "Phần"
								+ (com6.groupCount - 1 - i + 1)
								+ "Ghi \n Ngày:"
								+ com6.groups[i].date
								+ "\nMô tả:" + com6.groups[i].text
								+ "\nSố 1 \n điểm:" + com6.groups[i].points

								+ "\n" + "\n";
						strResult = strResult + a4;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				v5.setText(strResult);
				v5.setRightSoftkey(2901, "Trở lại");
				// This list gets only a back key, with no paging keys as in the 2056 list.
				pushScreen(v5);
			} else {
				OptionList v1 = new OptionList(141);
				ErrorMessages errorMessages = new ErrorMessages();
				String errMsg = errorMessages.getErrorMessage(com6.status);
				if (errMsg == null) {
					errMsg = "Xem lịch sử các điểm tiêu thụ thất bại!";
				}
				v1.setText(errMsg);
				v1.startMode(1, 3, 2901);
				pushScreen(v1);
			}
			break;
			
		default:
			return false;

		}				

		return true;
	}

	public final void paint(Graphics g) {
		// Lower screens are painted first, so the top screen draws over them.
		for (int i = 0; i < screens.size(); i++) {
			BaseScreen screen = (BaseScreen) screens.elementAt(i);
			screen.paint(g);
		}
	}

	private void pushScreen(BaseScreen screen) {
		screens.addElement(screen);
	}

	private boolean popScreen() {
		// Needs more than one element, so the root menu is never removed; the removed screen is
		// released before it leaves the stack.
		if (screens.size() > 1) {
			BaseScreen screen = (BaseScreen) screens
					.elementAt(screens.size() - 1);
			if (screen != null)
				screen.release();

			screens.removeElementAt(screens.size() - 1);
			return true;
		}
		return false;
	}

	public final void release() {
		menu = null;
		// Empties and drops the stack; the screens in it are not released one by one here.
		if (screens != null) {
			screens.removeAllElements();
			screens = null;
		}
		System.gc();
	}
}
