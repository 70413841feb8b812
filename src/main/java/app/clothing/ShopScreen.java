/*
 * Runs a shop screen on one IconMenu that shows one of three views: a root list of tabs, a paged
 * inventory view read from ClothingShopScreen's static page arrays, and a card list built from a
 * network reply. Input goes first to the top of a stack of overlay dialogs, then to the menu, and
 * only then to the command switch, which sends request packets. Replies come back as type-6
 * events; handleResponse rebuilds the menu, fills cardRows and pushes result dialogs. paint draws
 * the menu, the shared overlay, the info dialog and the stacked overlays, and rewrites the info
 * text whenever the highlighted item changes. Card image ids come from itemPairs, so cards listed
 * before the 2307 reply arrives get image id -1.
 */
package app.clothing;

import app.ui.BaseScreen;
import app.ui.IconMenu;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.OptionList;
import app.ui.ProgressBar;
import app.ui.TextWrap;

import app.net.msg.MailSendRequest;
import app.net.msg.FriendListResponse;
import app.net.msg.PlayerStatsReply;
import app.net.msg.AuthRequest2;
import app.net.msg.TileMapReply;

import app.res.ErrorMessages;
import app.res.GameUtil;

import dance.ClothingShopScreen;
import dance.DanceCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.Dance;

public final class ShopScreen extends BaseScreen {
  public IconMenu screen;
  /**
   * Overlay screens; the last element is the top, which gets input first and is painted last.
   */
  private Vector stack = new Vector();
  /**
   * Set to screen in the constructor; gets input only when no overlay consumes it.
   */
  private BaseScreen baseScreen;
  /**
   * Info panel reused by showMessage and painted below the overlays.
   */
  private OptionList dialog;
  /**
   * 1-based page number for the inventory view, kept within 1..maxSelection by commands 44100 and
   * 44101.
   */
  public int selection;
  /**
   * Holds the lineStart of the item whose text the dialog shows; paint compares it with the
   * current selection to decide when to refresh, and -1 marks that nothing has been shown yet.
   */
  private int lastItemId;
  private int maxSelection;
  /**
   * True while the root tab list is shown, so paint shows the welcome text (index 54) instead of
   * item data.
   */
  private boolean listMode = true;
  public static Image icon;
  /**
   * Rows of {item id, image id} filled by the 2307 reply.
   */
  private short[][] itemPairs;
  private String[] tabNames = new String[]{
      "Props", "Các loại đầu tiên", "T-shirt", "Quần", "Giày dép",
  };
  /**
   * 16777215 is 0xFFFFFF, white in 24-bit RGB.
   */
  private int itemColor = 16777215;

  /**
   * When true, the 644 handler leaves the right softkey as it is.
   */
  public boolean isRoot;
  /**
   * One row per listed card in menu order: [0] is the id as a string and [1] is the full
   * description text.
   */
  private String[][] cardRows;
  /**
   * Value sent as the second setMail argument; the card list binds 3005 and 3006 as its page keys,
   * which step it down (not below 1) and up.
   */
  private int amount = 1;

  public ShopScreen(Dance dance) {
    this.screen = new IconMenu();
    // Runs before baseScreen is assigned; resetScreen only touches screen.
    this.resetScreen();
    this.baseScreen = this.screen;
    this.dialog = new OptionList(141);
    this.selection = 1;
    this.lastItemId = -1;
  }

  /**
   * Rebuilds the root tab list and clears cardRows, so paint takes the showItemInfo path again.
   * Tab 0 carries command 3007, which requests the card list; the other tabs carry 2275, which
   * handleEvent does not match and so returns false for.
   */
  public final void resetScreen() {
    this.screen.hasIcons = false;
    if (icon != null) {
      // icon is static, so clearing it affects every ShopScreen instance.
      icon = null;
    }

    this.cardRows = null;
    this.listMode = true;
    this.screen.clear();
    this.screen.setCapacity(6);
    this.screen.setRowCount(4);
    this.screen.setLeftSoftkey(0, "");
    this.screen.setRightSoftkey(125, "Trở lại");
    this.screen.setImagePosition(100, 60);
    this.screen.addImageItemWithData(0, "",
                                     this.tabNames[0], 3007, this.itemColor, (Image)null, this.tabNames);

    for (int i = 1; i < this.tabNames.length; ++i) {
      this.screen.addImageItemWithData(i, "", this.tabNames[i], 2275, this.itemColor, (Image)null, this.tabNames);
    }

    this.selection = 1;
    this.screen.marker = 1;
  }

  /**
   * Reuses the one dialog as a single-line box 172 by 45 at (2, 139) instead of pushing an
   * overlay.
   */
  private void showMessage(String message) {
    this.dialog.clear();
    this.dialog.setSingleLine(1);
    this.dialog.setText(message);
    this.dialog.setPosition(2, 139);
    this.dialog.setSize(172, 45);
  }

  /**
   * Builds item text from column index of ClothingShopScreen.pageData: row 6 picks the gender
   * word, row 5 the category (1 to 4), rows 2 and 3 the two prices, row 7 the period and row 4 the
   * level limit. Indexes above 50 are special messages, and only 54 has text, so any other one
   * shows an empty string.
   */
  private void showItemInfo(int index) {
    String description = new String();
    if (index > 50) {
      switch (index) {
        case 54:
          description = "Chào mừng đến với shop bán thành phố! ! ! !";
          break;
        default:
          break;
      }
    } else {
      String sculpt = new String();

      String content;
      if (ClothingShopScreen.pageData[6][index] == 0) {
        content = "Phụ nữ";
      } else {
        content = "Nam";
      }

      switch (ClothingShopScreen.pageData[5][index]) {
        case 1:
          sculpt = "Tóc";
          break;
        case 2:
          sculpt = "T-shirt";
          break;
        case 3:
          sculpt = "Quần";
          break;
        case 4:
          sculpt = "Giày dép";
          break;
        default:
          break;
      }

      description = description + content + sculpt;
      // Only one price is positive and the other zero picks a single-currency text; anything else
      // shows both, e.g. 100 and 20 show both numbers, and 0 and 0 show both zeros.
      if (ClothingShopScreen.pageData[2][index] > 0
          && ClothingShopScreen.pageData[3][index] == 0) {
        description = description
            + "Giá:" + ClothingShopScreen.pageData[2][index] + "Tiền xu G";
      } else if (ClothingShopScreen.pageData[3][index] > 0
          && ClothingShopScreen.pageData[2][index] == 0) {
        description = description
            + "Giá:" + ClothingShopScreen.pageData[3][index] + "Điểm.";
      } else {
        description = description
            + "Giá:" + ClothingShopScreen.pageData[2][index]
            + "Tiền xu G hay" + ClothingShopScreen.pageData[3][index] + "Điểm.";
      }

      description = description + "Thời kỳ" +
          ClothingShopScreen.pageData[7][index]
          + "Ngày cấp hạn chế:";

      // A zero level limit shows the "none" word; otherwise pageDescriptions[index] is placed
      // before the level.
      if (ClothingShopScreen.pageData[4][index] != 0) {
        description = description + ClothingShopScreen.pageDescriptions[index] +
            ClothingShopScreen.pageData[4][index] + "Level";
      } else {
        description = description + "Không";
      }
    }

    this.showMessage(description);
    System.gc();
  }

  /**
   * Switches to the paged inventory view, adding one entry per page title and binding 44100 and
   * 44101 as the page keys. The highlighted item's lineStart is then used as the pageData column
   * for showItemInfo, and selection is shown against totalPages.
   */
  public final void showInventory() {
    this.listMode = false;
    this.screen.clear();
    this.screen.setCapacity(12);
    this.screen.setRowCount(4);
    this.screen.setLeftSoftkey(0, "");
    this.screen.setRightSoftkey(2276, "Trở lại");
    this.screen.setImagePosition(100, 60);
    this.screen.marker = 1;
    this.screen.setPageIds(44100, 44101);
    if (ClothingShopScreen.pageCount > 0) {

      for (int i = 0; i < ClothingShopScreen.pageCount; ++i) {
        this.screen.addImageItemWithData(i, "",
                                         ClothingShopScreen.pageTitles[i],
                                         2257, this.itemColor, (Image)null, (String[])null);
      }

      System.out.println("ScreenMyshow.SculptNum " +
                         ClothingShopScreen.pageCount);
    }

    this.lastItemId = this.screen.getSelected().lineStart;
    this.maxSelection = ClothingShopScreen.totalPages;
    this.showItemInfo(this.lastItemId);
    this.screen.setPageInfo(this.selection, ClothingShopScreen.totalPages);
  }

  /**
   * Linear search that returns the image id of the first row whose item id matches, or -1 when
   * nothing matches or no 2307 reply has arrived.
   */
  private short findPairValue(int itemId) {
    if (this.itemPairs == null) {
      return -1;
    } else {
      for (int i = 0; i < this.itemPairs.length; ++i) {
        if (itemId == this.itemPairs[i][0]) {
          return this.itemPairs[i][1];
        }
      }

      return -1;
    }
  }

  public final void onExit() {
    this.resetScreen();
    // Resets to the tab list and shows the shared ClothingShopScreen overlay again.
    ClothingShopScreen.setOverlayVisible(true);
  }

  /**
   * Type-5 events are menu commands, and handled is set to false only in the default case. Type-6
   * events are server replies passed to handleResponse; all other types return false.
   */
  public final boolean handleEvent(InputEvent event) {
    boolean handled = false;
    if (this.stack.size() > 0
        && ( (BaseScreen) this.stack.elementAt(this.stack.size() - 1)).
        handleEvent(event)) {
      return true;
    } else if (this.baseScreen != null && this.baseScreen.handleEvent(event)) {
      return true;
    } else {
      switch (event.type) {
        case 5:
          handled = true;
          int code = event.code;
          ShopScreen shop = this;
          switch (code) {
            // Finds the cardRows row whose id string equals the item's lineStart; if several
            // match, the last one wins. The confirm dialog's OK carries the card id and picks 3002
            // when payload[3] is nonzero, otherwise 3003.
            case 3001: {
              MenuItem item;
              String[] payload = (String[]) (item = (MenuItem) event.data).payload;

              int cardRowIndex = -1;
              for (int i = 0; i < this.cardRows.length; ++i) {
                if (this.cardRows[i][0].equals(String.valueOf(item.lineStart))) {
                  cardRowIndex = i;
                }
              }

              if (this.cardRows[cardRowIndex][1] != null && payload != null) {
                OptionList confirm;
                (confirm = new OptionList(141)).setText(this.cardRows[
                    cardRowIndex][1]);
                if (Integer.parseInt(payload[3]) != 0) {
                  confirm.addItem(3002, "OK",
                               Integer.parseInt(this.cardRows[cardRowIndex][0]));
                } else {
                  confirm.addItem(3003, "OK",
                               Integer.parseInt(this.cardRows[cardRowIndex][0]));
                }

                confirm.addItem(3004, "Hủy bỏ");
                this.pushScreen(confirm);
                // Posts event 184 only while DanceCanvas.notified is false, then sets it, so this
                // happens once until something else clears the flag.
                if (!DanceCanvas.notified) {
                  this.postEvent(5, 184);
                  DanceCanvas.notified = true;
                }
              }
              break;
            }
            // item is the confirm dialog's OK entry, whose lineStart is the card id. The code pops
            // the confirm dialog and pushes a thank-you dialog started with 3004, the pop command,
            // as its command.
            case 3002:
              MenuItem item = (MenuItem) event.data;
              AuthRequest2 packet;
              (packet = new AuthRequest2()).setPropId(item.lineStart);
              Dance.getGameCanvas().send(packet);

              OptionList option = new OptionList(141);
              option.setText("Cảm ơn bạn đã hỗ trợ ! Hệ thống ngay lập tức xử lý thông tin của bạn. ");
              option.startMode(2, 120, 3004);

              shop.popScreen();
              shop.pushScreen(option);
              break;
            // Same steps as 3002: send the purchase request, then swap the confirm dialog for the
            // thank-you dialog.
            case 3003:
              MenuItem item2 = (MenuItem) event.data;
              AuthRequest2 packet2;
              (packet2 = new AuthRequest2()).setPropId(item2.lineStart);
              Dance.getGameCanvas().send(packet2);

              OptionList option2 = new OptionList(141);
              option2.setText("Cảm ơn bạn đã hỗ trợ ! Hệ thống ngay lập tức xử lý thông tin của bạn. ");
              option2.startMode(2, 120, 3004);

              shop.popScreen();
              shop.pushScreen(option2);
              break;
            // Closes the top overlay, releasing it through popScreen.
            case 3004:
              shop.popScreen();
              break;
            // Previous page: amount 3 becomes 2 and page 2 is requested; at 1 nothing is sent.
            case 3005:
              if (shop.amount > 1) {
                --shop.amount;
                MailSendRequest packet3;
                (packet3 = new MailSendRequest()).setMail(0, shop.amount, Dance.nickname);
                Dance.getGameCanvas().send(packet3);
              }
              break;
            // Next page: no upper limit is checked here, so the reply decides what comes back.
            case 3006:
              if (shop.amount > 0) {
                ++shop.amount;

                MailSendRequest packet4;
                (packet4 = new MailSendRequest()).setMail(0, shop.amount, Dance.nickname);
                Dance.getGameCanvas().send(packet4);
              }
              break;
            // The waiting dialog stays on the stack until the 644 reply pops it; the request asks
            // for page 1.
            case 3007:
              OptionList waiting;
              (waiting = new OptionList(146)).setText(
                  "Cập nhật danh sách, xin vui lòng chờ ....");
              shop.pushScreen(waiting);
              MailSendRequest listRequest;
              (listRequest = new MailSendRequest()).setMail(0, 1, Dance.nickname);
              Dance.getGameCanvas().send(listRequest);
              break;
            // selection 1 becomes 0 and is clamped back to 1 without a request; selection 3
            // becomes 2 and page 2 is requested.
            case 44100:
              --shop.selection;
              if (shop.selection < 1) {
                shop.selection = 1;
              } else {
                ClothingShopScreen.requestUpdate(ClothingShopScreen.selectedPage, shop.selection);
              }
              break;
            // At the last page, selection goes to max+1 and is clamped back to max without a
            // request.
            case 44101:
              ++shop.selection;
              if (shop.selection <= shop.maxSelection) {
                ClothingShopScreen.requestUpdate(ClothingShopScreen.selectedPage, shop.selection);
              } else {
                shop.selection = shop.maxSelection;
              }
              break;
            default:
              handled = false;
          }

          return handled;
        case 6:
          return this.handleResponse(event);
      }

      return false;
    }
  }

  /**
   * Returns true for the three reply codes it knows and false for any other.
   */
  private boolean handleResponse(InputEvent event) {
    switch (event.code) {
      // Card list reply: pops the waiting overlay and rebuilds the menu. Version 0 with a positive
      // count fills cards, version 1 posts event 130, and any other case leaves the menu empty.
      // Any exception is printed, and the progress bar is reset either way.
      case 644:
        this.popScreen();
        FriendListResponse response = (FriendListResponse) event.data;
        try {
          this.listMode = false;
          this.screen.setCapacity(12);
          this.screen.setRowCount(4);
          if (!this.isRoot) {
            this.screen.setRightSoftkey(2276, "Trở lại");
          }

          this.screen.setPageIds(3005, 3006);
          this.screen.clear();
          if (response.version == 0) {
            if (response.count > 0) {
              // Replaces the previous page's rows; the row index matches the response index.
              this.cardRows = new String[response.count][2];

              for (int i = 0; i < response.count; ++i) {
                // payload[3] and payload[4] are the two prices, payload[7] the days and payload[8]
                // the currency flag. 3001 and the 646 handler read this array back from the
                // selected item.
                String[] payload = new String[9];
                payload[0] = String.valueOf(response.ids[i]);
                payload[1] = String.valueOf(response.names[i]);
                payload[2] = String.valueOf(response.descriptions[i]);
                payload[3] = String.valueOf(response.levels[i]);
                payload[4] = String.valueOf(response.scores[i]);
                payload[5] = String.valueOf(response.tags[i]);
                payload[6] = String.valueOf(response.ranks[i]);
                payload[7] = String.valueOf(response.flags[i]);
                this.cardRows[i][0] = String.valueOf(response.ids[i]);
                new String();
                String priceInfo = null;

                // payload[8] marks the currency: "0" for Ice, "1" for game points
                if (Integer.parseInt(payload[3]) != 0) {
                  priceInfo = payload[3] + "Tiền tệ Ice";
                  payload[8] = String.valueOf(0);
                } else {
                  priceInfo = payload[4] + "Game điểm. (Tương đương" +
                      TextWrap.formatPrice(Integer.parseInt(payload[4]))
                      + "RMB điểm ít hơn số dư mua đạo cụ sẽ được điền tự động với Huafei điểm top-up)";
                  payload[8] = String.valueOf(1);
                }

                // This text fills both the info dialog and the confirm dialog in 3001.
                this.cardRows[i][1] = String.valueOf(response.descriptions[i])
                    + "Mua hàng" + payload[1] + "Mất" + priceInfo + "Ngày hiệu lực" +
                    payload[7] + "Ngày";

                int index = 0;
                short imageId = this.findPairValue(response.ids[i]);

                System.out.println("fc.cardNum ==" + response.count);
                System.out.println("id = " + response.ids[i]
                    + ",ImgID[i][1] = " + imageId);

                // The card id becomes lineStart, which paint and 3001 match against
                // cardRows[i][0].
                this.screen.
                    addIconItem(response.ids[i], "", response.names[i], 3001,
                                16777215, imageId, payload);
              }

              this.screen.setPageInfo(response.nextOffset, response.totalPages);
              // Setting lastItemId to the first id while showing that card's text stops paint from
              // doing the same lookup again.
              this.lastItemId = response.ids[0];
              this.showMessage(this.cardRows[0][1]);
            }
          } else if (response.version == 1) {
            this.postEvent(5, 130);
          }
        } catch (Exception e) {
          System.out.println(e.toString());
        }

        ProgressBar.getInstance().reset();
        return true;
      // Purchase result: pops the thank-you overlay, and stats.gold holds the result code. Code 0
      // builds a success text that names the item highlighted now, not the one sent; payload[8]
      // "1" also shows the gems balance and stores it in Dance.pointBalance. Codes 1, 3 and other
      // values look up ErrorMessages and fall back to a fixed text, while 2, 4, 5 and 6 use fixed
      // texts.
      case 646:
        this.popScreen();
        PlayerStatsReply stats = (PlayerStatsReply) event.data;
        OptionList option = new OptionList(141);
        switch (stats.gold) {
          case 0:
            MenuItem selected;
            String[] payload = (String[]) (selected = this.screen.getSelected()).payload;
            String message;
            if (payload[8].equals("0")) {
              message = new StringBuffer().append(
                  "Xin chúc mừng! Bạn đã mua")
                  .append(selected.message)
                  .append(
                      "Props 1. Tôi muốn cho bạn một trò chơi thú vị! Bạn chi tiêu nó")
                  .append(stats.rank)
                  .append("Tiền tệ Ice")
                  .toString();
            } else {
              message = new StringBuffer().append(
                  "Xin chúc mừng! Bạn đã mua")
                  .append(selected.message)
                  .append(
                      "Props 1. Tôi muốn cho bạn một trò chơi thú vị! Bạn chi tiêu nó")
                  .append(stats.rank)
                  .append("Điểm, hiện tại các điểm cân bằng của bạn")
                  .append(stats.gems)
                  .append("Điểm!").
                  toString();
              Dance.pointBalance = stats.gems;
            }

            option.setText(message);
            option.addItem(188, "Các điểm khu vực");
            option.addItem(3004, "Trở lại");
            this.pushScreen(option);
            break;
          case 1:
            String errorMessage = null;
            new ErrorMessages();

            errorMessage = ErrorMessages.getErrorMessage(stats.gold);
            option.setText(errorMessage == null ? "props mua không thành công!" : errorMessage);
            option.addItem(188, "Các điểm khu vực");
            option.addItem(3004, "Trở lại");
            this.pushScreen(option);
            break;
          case 2:
            option.setText("G là không đủ cho tiền của bạn! Về nhận được các trò chơi.");
            option.addItem(3004, "OK");
            this.pushScreen(option);
            break;
          case 3:
            String failureMessage = null;
            new ErrorMessages();
            failureMessage = ErrorMessages.getErrorMessage(stats.gold);
            option.setText(failureMessage == null ? "props mua không thành công!" : failureMessage);
            option.addItem(188, "Các điểm khu vực");
            option.addItem(3004, "Trở lại");
            this.pushScreen(option);
            break;
          // Codes 4 to 6 start their dialog with 3004, the pop command, instead of offering
          // buttons.
          case 4:
            option.setText("Bạn đã đạt đến hệ thống giới hạn số đạo cụ!");
            option.startMode(1, 3, 3004);
            this.pushScreen(option);
            break;
          case 5:
            option.setText("cấp của bạn quá thấp!");
            option.startMode(1, 3, 3004);
            this.pushScreen(option);
            break;
          case 6:
            option.setText("Bạn đã có những đạo cụ!");
            option.startMode(1, 3, 3004);
            this.pushScreen(option);
            break;
          default:
            System.out.println("bcr.ret=>" + stats.gold);

            String fallbackMessage = null;
            new ErrorMessages();
            fallbackMessage = ErrorMessages.getErrorMessage(stats.gold);
            OptionList fallback;
            (fallback = new OptionList(141)).setText(fallbackMessage == null ? "props mua không thành công!" : fallbackMessage);
            fallback.addItem(188, "Các điểm khu vực");
            fallback.addItem(3004, "Trở lại");
            this.pushScreen(fallback);
        }

        return true;
      // Image pair reply: tiles is a flat list read two at a time, e.g. count 2 with tiles
      // {7,1,9,2} gives {{7,1},{9,2}}. reply.data becomes the static icon.
      case 2307:
        TileMapReply reply = (TileMapReply) event.data;
        // Flat list of (item id, image id) pairs
        this.itemPairs = new short[reply.count][2];

        int index = 0;
        for (int i = 0; i < reply.count; ++i) {
          for (int j = 0; j < 2; ++j) {
            this.itemPairs[i][j] = reply.tiles[index];
            ++index;
          }
        }

        icon = GameUtil.loadImageFromBytes(reply.data);
        return true;
      default:
        return false;
    }
  }

  /**
   * Draw order is menu, shared overlay, info dialog, then overlays, so the stacked dialogs end up
   * on top.
   */
  public final void paint(Graphics g) {
    if (this.baseScreen != null) {
      this.baseScreen.paint(g);
    }

    ClothingShopScreen.drawOverlay(g);
    if (this.dialog != null) {
      this.dialog.paint(g);
      // In the card list, the text is taken from the row whose id equals the highlighted
      // lineStart; if no row matches, lastItemId stays unchanged and the lookup runs again on the
      // next paint.
      if (this.cardRows != null) {
        if (this.screen.getSelected().lineStart != this.
            lastItemId) {
          for (int i = 0; i < this.cardRows.length; ++i) {
            if (Integer.parseInt(this.cardRows[i][0]) == this.screen.getSelected().lineStart) {
              this.lastItemId = this.screen.getSelected().lineStart;

              this.showMessage(this.cardRows[i][1]);
              break;
            }
          }
        }
      } else if (this.lastItemId != this.screen.getSelected().lineStart) {

        this.lastItemId = this.screen.getSelected().lineStart;
        if (this.listMode) {
          this.showItemInfo(54);
        } else {
          this.showItemInfo(this.lastItemId);
        }

        ClothingShopScreen.setOverlayVisible(true);
      }
    }

    // Painted from bottom to top, so the newest overlay is drawn last.
    for (int j = 0; j < this.stack.size(); ++j) {
      ( (BaseScreen) this.stack.elementAt(j)).paint(g);
    }

  }

  private void pushScreen(BaseScreen screen) {
    this.stack.addElement(screen);
  }

  /**
   * Releases the top overlay before removing it; returns false when the stack is empty.
   */
  private boolean popScreen() {
    if (this.stack.size() > 0) {
      BaseScreen top;
      if ( (top = (BaseScreen) this.stack.elementAt(this.stack.size() - 1)) != null) {
        top.release();
      }

      this.stack.removeElementAt(this.stack.size() - 1);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Drops the static icon and the dialog, and clears cardRows and screen; baseScreen still holds
   * its own reference to the menu.
   */
  public final void release() {
    if (icon != null) {
      icon = null;
    }

    if (this.dialog != null) {
      this.dialog.release();
      this.dialog = null;
    }

    this.cardRows = null;
    this.screen = null;
    System.gc();
  }
}
