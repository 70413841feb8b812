/*
 * Browses a server-side, paged list of entries and message lists by switching which of two
 * MenuLists is shown. Key events that the active list does not consume arrive here as type 5 and
 * start HTTP requests. Replies arrive as type 6, carrying tag-delimited text that is parsed into
 * list items. rootMenu is the top list, paged by listPage; itemMenu shows an opened entry or a
 * message list, paged by currentPage, with categoryId holding the opened id. paint draws the
 * active list and, while a message list is open, periodically asks for it again.
 */
package app.clothing;

import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.MenuList;

import app.net.msg.DeviceInfoRequest;

import javax.microedition.lcdui.Graphics;

import dance.DanceCanvas;
import midlet.Dance;

public final class DanceScreen extends BaseScreen {

	/**
	 * Second-level list; its right softkey sends 2231, which returns to rootMenu.
	 */
	public MenuList itemMenu;
	
	private Dance midlet;
	/**
	 * Page of rootMenu; it is overwritten with the page number each parsed root reply reports.
	 */
	private int listPage;
	/**
	 * Page of itemMenu; selecting an entry resets it to 1.
	 */
	private int currentPage;
	/**
	 * Zero while the root list is in use; paint refreshes only when it is above zero.
	 */
	private int categoryId;
	private int itemColor =0x6f00a3;
	/**
	 * Counts paint calls while categoryId is above zero; it is reset only when a refresh request
	 * is sent.
	 */
	private int refreshTicks;
	private MenuList rootMenu;
	/**
	 * Gets the first chance at every event and does all drawing.
	 */
	private BaseScreen currentScreen;
	/**
	 * Set only after a message list (200010) loads; cleared by going back or by a 200009 reply.
	 */
	private boolean autoRefresh = false;
	/**
	 * Becomes true once a root reply parses fully, so that onExit stops re-requesting.
	 */
	private boolean loaded = false;
	
	public DanceScreen(Dance midlet) {
		this.midlet = midlet;
		
		rootMenu = new MenuList();
		rootMenu.setCapacity(30);
		rootMenu.setPageInfo(0, 0);
		rootMenu.setLeftSoftkey(0, "");
		rootMenu.setRightSoftkey(2202, "Trở lại");
		rootMenu.marker = 2;
		// The root list is shown first, even while it is still empty.
		currentScreen = rootMenu;
		
		itemMenu = new MenuList();
		itemMenu.setCapacity(32);
		itemMenu.setPageInfo(0, 0);
		itemMenu.setRightSoftkey(2231, "Trở lại");
		itemMenu.marker = 2;
		
		listPage = 0;
		currentPage = 0;
		categoryId = 0;
		refreshTicks = 0;
	}

	/**
	 * Requests page 0 of the root list until some root reply has parsed successfully.
	 */
	public final void onExit() {
		if(!loaded) {
			listPage = 0;
			requestPage();
		}		
	}
	
	private void requestPage() {		
		// Every request starts the shared progress bar; each reply handler resets it.
		new net2.HttpRequest(0, "dance.example", "/javadance/", "pageno="+listPage+"&&zeroid=5").start();
		app.ui.ProgressBar.getInstance().start(30000, 0);
	}

	/**
	 * Type 5 and type 6 events are dispatched only when the active list returns false; otherwise
	 * the result stays true.
	 */
	public final boolean handleEvent(InputEvent event) {
		boolean result = true;

		if (currentScreen == null || !currentScreen.handleEvent(event)) {
			switch (event.type) {
			case 5:
				result = handleNavigation(event);
				break;
			case 6:
				result = handleResponse(event);
				break;
			default:
				result = false;
				break;
			}
		}

		return result;
	}
	
	private boolean handleNavigation(InputEvent event) {
		boolean isConsumed = true;
		switch(event.code) {
			// Next and previous for a list requested by categoryid (request tag 2); previous stops
			// decrementing at 1 but still re-requests, so at page 1 it reloads page 1.
			case 2233:
				currentPage++;
				new net2.HttpRequest(2, "dance.example", "/javadance/", "categoryid="+categoryId+"&&pageno="+currentPage).start();
				app.ui.ProgressBar.getInstance().start(30000, 0);		
				break;
			case 2232:
				if (currentPage > 1) {
					currentPage--;
				}
				new net2.HttpRequest(2, "dance.example", "/javadance/", "categoryid="+categoryId+"&&pageno="+currentPage).start();
				app.ui.ProgressBar.getInstance().start(30000, 0);		
				break;
			// The same paging for a list requested by id (request tag 1); next has no upper bound
			// here, and an empty reply restores currentPage from itemMenu.pageIndex.
			case 2236:
				currentPage++;
				new net2.HttpRequest(1, "dance.example", "/javadance/", "id="+categoryId+"&&pageno="+currentPage).start();
				app.ui.ProgressBar.getInstance().start(30000, 0);		
				break;
			case 2235:
				if (currentPage > 1) {
					currentPage--;
				}
				new net2.HttpRequest(1, "dance.example", "/javadance/", "id="+categoryId+"&&pageno="+currentPage).start();
				app.ui.ProgressBar.getInstance().start(30000, 0);		
				break;
			case 2224:
				MenuItem menuItem = (MenuItem) event.data;

				// categoryId is updated to the item's lineStart so that later paging and refreshes
				// ask for the same entry.
				if (menuItem != null) {
					currentPage = 1;
					new net2.HttpRequest(2, "dance.example", "/javadance/", "categoryid="+menuItem.lineStart+"&&pageno="+currentPage).start();
					app.ui.ProgressBar.getInstance().start(30000, 0);
					categoryId = menuItem.lineStart;
				}
				break;
			case 2225:
				MenuItem menuItem2 = (MenuItem) event.data;

				if (menuItem2 != null) {
					currentPage = 1;
					new net2.HttpRequest(1, "dance.example", "/javadance/", "id="+menuItem2.lineStart+"&&pageno="+currentPage).start();
					app.ui.ProgressBar.getInstance().start(30000, 0);
					categoryId = menuItem2.lineStart;
				}
				break;
			case 2231:
				// Clearing categoryId stops the paint-driven refresh.
				currentScreen = rootMenu;
				categoryId = 0;
				autoRefresh = false;
				break;
			case 2230:
				// Opens the midlet's named screen with code 100000, the same code that is handled
				// below with a String array.
				DanceCanvas.pauseFrames();
				this.midlet.showNamedScreen("Tất cả mọi người", 100000);
				break;
			case 2226:
				// Root paging uses the same floor of 1 as the item paging.
				if (listPage > 1) {
					listPage--;
				}
				requestPage();
				break;
			case 2227:
				listPage++;
				requestPage();
				break;
			case 2237:
				MenuItem urlItem = (MenuItem) event.data;
				// An empty or missing label is ignored; any exception from platformRequest is
				// swallowed.
				if (urlItem != null && urlItem.label != null && urlItem.label.length() > 0) {
					try {
						this.midlet.platformRequest("http://"+urlItem.label);
					} catch (Exception ex) {}
				}
				break;
			case 100000:
				String []objs = (String []) event.data;
				// Expects at least two elements: objs[0] is the text and objs[1] the title. The
				// title passed at 2230 posts the text to the server with the URL-encoded nickname
				// and password; any other title sends it through the game canvas instead.
				if (objs != null) {
					if (objs[1].equals("Tất cả mọi người")) {		
						new net2.HttpRequest(3, "dance.example", "/javadance/","username="+urlEncode(String.valueOf(Dance.nickname))+"&&password="+urlEncode(String.valueOf(Dance.password))+"&&categoryid="+categoryId+"&&content="+urlEncode(objs[0])).start();
						app.ui.ProgressBar.getInstance().start(30000, 0);
					} else {
						DeviceInfoRequest deviceRequest = new DeviceInfoRequest();
						deviceRequest.setMessage(objs[0], objs[1], Dance.nickname);
						Dance.getGameCanvas().send(deviceRequest);												
					}
				}
				break;
			default:
				isConsumed = false;
				break;			
		}
		return isConsumed;
	}

	/**
	 * Each reply code parses its text into a list; a missing tag makes indexOf return -1, so
	 * substring or parseInt throws and the catch block absorbs it.
	 */
	private boolean handleResponse(InputEvent event) {
		
		boolean isConsumed = true;
		switch(event.code) {		
			case 200008:				
				String returnResult = (String) event.data;
				if (returnResult != null) {
					try {					
						int page = Integer.parseInt(returnResult.substring(returnResult.indexOf("<page>")+"<page>".length(), returnResult.indexOf("</page>")));
						int allPage = Integer.parseInt(returnResult.substring(returnResult.indexOf("<allpage>")+"<allpage>".length(), returnResult.indexOf("</allpage>")));
					
						// Adding 5 skips "<num>". For example, with "<num>3</num>" starting at 10,
						// index is 15 and strTmp is "3", so baseIndex is 15+1+6=22, just past
						// "</num>".
						int index = returnResult.indexOf("<num>") + 5;
						String strTmp = returnResult.substring(index, returnResult.indexOf("</num>"));
						int entryCount = Integer.parseInt(strTmp);			
						// A count of zero leaves the current root list as it was.
						if (entryCount <= 0) {
							app.ui.ProgressBar.getInstance().reset();
							break;
						}				
						rootMenu.clear();			
						int baseIndex = index + strTmp.length()+6;
						// Every search starts at baseIndex, so each entry must give id, name and
						// type in that order. baseIndex then moves past "</type>", and also past
						// "</url>" for type 3.
						for (int i = 0; i < entryCount; i++) {
							int selectedCode = Integer.parseInt(returnResult.substring(returnResult.indexOf("<id>", baseIndex)+"<id>".length(), returnResult.indexOf("</id>", baseIndex)));			
					
							String selectedContent = returnResult.substring(returnResult.indexOf("<name>", baseIndex)+"<name>".length(), returnResult.indexOf("</name>", baseIndex));
							int start = returnResult.indexOf("<type>", baseIndex);
							int end = returnResult.indexOf("</type>", baseIndex);
							int entryType = Integer.parseInt(returnResult.substring(start+"<type>".length(), end));			
							baseIndex = end+"</type>".length();				
					
							// Type 0 adds an item with action 0, type 1 adds one with 2224, type 2
							// with 2225, and type 3 with 2237 plus its url. Other types add
							// nothing but still advance baseIndex.
							switch (entryType) {
								case 0:
									rootMenu.addItem("", 0, selectedContent, 0, itemColor);
									break;
								case 1:
									rootMenu.addItem("", selectedCode, selectedContent, 2224, itemColor);							
									break;
								case 2:
									rootMenu.addItem("", selectedCode, selectedContent, 2225, itemColor);							
									break;
								case 3:
									int startUrl = returnResult.indexOf("<url>", baseIndex);
									int endUrl = returnResult.indexOf("</url>", baseIndex);
									String url = returnResult.substring(startUrl+"<url>".length(), endUrl);
									baseIndex = endUrl+"</url>".length();
									rootMenu.addItem(url, selectedCode, selectedContent, 2237, itemColor);							
									break;
								default: 								
									break;
							}
						}			
						// The root paging codes 2226 and 2227 match the listPage handlers above.
						rootMenu.setPageIds(2226, 2227);
						rootMenu.setPageInfo(page, allPage);
						listPage = page;
						loaded = true;
					} catch (Exception ex) {				
					}

					// This runs whether or not parsing succeeded.
					app.ui.ProgressBar.getInstance().reset();
				}
				break;			
			case 200009:
				String returnResult2 = (String) event.data;
				if (returnResult2 != null) {
					try {					
						int page = Integer.parseInt(returnResult2.substring(returnResult2.indexOf("<page>")+"<page>".length(), returnResult2.indexOf("</page>")));
						int allPage = Integer.parseInt(returnResult2.substring(returnResult2.indexOf("<allpage>")+"<allpage>".length(), returnResult2.indexOf("</allpage>")));
					
						int index = returnResult2.indexOf("<num>") + 5;
						String strTmp = returnResult2.substring(index, returnResult2.indexOf("</num>"));
						int entryCount = Integer.parseInt(strTmp);			
						if (entryCount <= 0) {
							// the page shown stays the one paged from
							currentPage = itemMenu.pageIndex;
							app.ui.ProgressBar.getInstance().reset();
							break;
						}				
						// The same parser fills itemMenu; the left softkey is set to -1 for each
						// item, which removes the key the message list installs.
						itemMenu.clear();			
						int baseIndex = index + strTmp.length()+6;
						for (int i = 0; i < entryCount; i++) {
							int selectedCode = Integer.parseInt(returnResult2.substring(returnResult2.indexOf("<id>", baseIndex)+"<id>".length(), returnResult2.indexOf("</id>", baseIndex)));			
					
							String selectedContent = returnResult2.substring(returnResult2.indexOf("<name>", baseIndex)+"<name>".length(), returnResult2.indexOf("</name>", baseIndex));
							int start = returnResult2.indexOf("<type>", baseIndex);
							int end = returnResult2.indexOf("</type>", baseIndex);
							int entryType = Integer.parseInt(returnResult2.substring(start+"<type>".length(), end));			
							baseIndex = end+"</type>".length();				
					
							switch (entryType) {
								case 0:
									itemMenu.setLeftSoftkey(-1, "");
									itemMenu.addItem("", 0, selectedContent, 0, itemColor);
									break;
								case 1:
									itemMenu.setLeftSoftkey(-1, "");
									itemMenu.addItem("", selectedCode, selectedContent, 2224, itemColor);							
									break;
								case 2:
									itemMenu.setLeftSoftkey(-1, "");
									itemMenu.addItem("", selectedCode, selectedContent, 2225, itemColor);							
									break;
								case 3:
									int startUrl = returnResult2.indexOf("<url>", baseIndex);
									int endUrl = returnResult2.indexOf("</url>", baseIndex);
									String url = returnResult2.substring(startUrl+"<url>".length(), endUrl);
									baseIndex = endUrl+"</url>".length();
									itemMenu.setLeftSoftkey(-1, "");
									itemMenu.addItem(url, selectedCode, selectedContent, 2237, itemColor);							
									break;
								default: 								
									break;
							}
						}			
						// Paging here goes through 2235 and 2236, which request by id.
						itemMenu.setPageIds(2235, 2236);
						itemMenu.setPageInfo(page, allPage);
						currentPage = page;
					} catch (Exception ex) {
						// On a parse failure the list is emptied but is still shown below.
						itemMenu.clear();
					}
					currentScreen = itemMenu;
					autoRefresh = false;
					app.ui.ProgressBar.getInstance().reset();
				}
				break;
			case 200010:
				String returnResult3 = (String) event.data;
				if (returnResult3 != null) {					
					try {
						int page = Integer.parseInt(returnResult3.substring(returnResult3.indexOf("<page>")+"<page>".length(), returnResult3.indexOf("</page>")));
						int allPage = Integer.parseInt(returnResult3.substring(returnResult3.indexOf("<allpage>")+"<allpage>".length(), returnResult3.indexOf("</allpage>")));
					
						int index = returnResult3.indexOf("<num>") + 5;
						String strTmp = returnResult3.substring(index, returnResult3.indexOf("</num>"));
						int entryCount = Integer.parseInt(strTmp);
						if (entryCount <= 0) {
							app.ui.ProgressBar.getInstance().reset();
							break;
						}
						itemMenu.clear();
						// Only message lists get this left softkey, which opens the input screen
						// through 2230.
						itemMenu.setLeftSoftkey(2230, "Báo cáo");
						int baseIndex = index + strTmp.length()+6;
						for (int i = 0; i < entryCount; i++) {
							// Each entry needs a sender followed by a msg; baseIndex moves past
							// "</msg>". For example, sender "an" and msg "hi" display as
							// "anSaid:hi".
							String idValue = returnResult3.substring(returnResult3.indexOf("<sender>", baseIndex)+"<sender>".length(), returnResult3.indexOf("</sender>", baseIndex));
					
							String selectedContent = returnResult3.substring(returnResult3.indexOf("<msg>", baseIndex)+"<msg>".length(), returnResult3.indexOf("</msg>", baseIndex));
							baseIndex = returnResult3.indexOf("</msg>", baseIndex)+"</msg>".length();			
							selectedContent = idValue+"Said:"+selectedContent;			
							itemMenu.addItem(idValue, 0, selectedContent, 2234, itemColor);
						}			
						// Message lists page through 2232 and 2233, which request by categoryid,
						// the same form the paint refresh uses.
						itemMenu.setPageIds(2232, 2233);
						itemMenu.setPageInfo(page, allPage);
						currentScreen = itemMenu;
						currentPage = page;
						autoRefresh = true;
						
					} catch(Exception ex) {
						itemMenu.clear();
					}
					app.ui.ProgressBar.getInstance().reset();
				}
				break;
			// Consumed with no action.
			case 200011:				
				break;
			default:
				isConsumed = false;
				break;
		}
		return isConsumed;
	}

	public final void paint(Graphics g) {
		if (currentScreen != null) {
			currentScreen.paint(g);
			// refreshTicks grows even while autoRefresh is false. If a message list arrives after
			// more than 240 such paints, the next paint refreshes it at once.
			if (categoryId > 0) {
				refreshTicks++;
				// periodically reload the open category while its message list is shown
				if (refreshTicks > 240 && autoRefresh) {
					new net2.HttpRequest(2, "dance.example", "/javadance/", "categoryid="+categoryId+"&&pageno="+currentPage).start();
					app.ui.ProgressBar.getInstance().start(30000, 0);
					refreshTicks = 0;
				}
			}
		}
	}

	/**
	 * Drops the root list reference and asks for a garbage collection.
	 */
	public final void release() {
		rootMenu = null;
		System.gc();
	}

	/**
	 * Percent-encodes the UTF-8 bytes of value, keeping only letters, digits, '-', '_', '.' and
	 * '~'. For example, "a b" becomes "a%20b" and "é" (bytes C3 A9) becomes "%C3%A9". If UTF-8 is
	 * unsupported, the platform default encoding is used.
	 */
	private static String urlEncode(String value) {
		String text = String.valueOf(value);
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			bytes = text.getBytes();
		}
		String hex = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			// Masking makes the byte unsigned, so c>>4 and c&0xf both index 0 to 15. For example,
			// byte -61 becomes 195, which is written as "C3".
			int c = bytes[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '~') {
				sb.append((char) c);
			} else {
				sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0xf));
			}
		}
		return sb.toString();
	}
}
