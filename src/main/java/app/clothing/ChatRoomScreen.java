/*
 * Presents a chat-room area as a stack of child screens (room table, chat log, option bars,
 * profile and shop screens) kept in a Vector. Input goes first to the topmost child and falls
 * through to this screen's own handling only when that child declines it. Command codes push or
 * pop children, open named chat-input screens, or send room, heartbeat, invite and logout requests
 * to the game canvas. Server events of type 6 fill the room table, append chat lines and, on a
 * successful room-entry reply, put the chat log back on top. Painting draws every child from
 * bottom to top, scrolls the log after idle frames, and overlays an emote picker while the static
 * grid flag is set.
 */
package app.clothing;

import app.ui.BaseScreen;
import app.ui.ButtonBar;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.MenuList;
import app.ui.OptionList;
import app.ui.Painter;
import app.ui.ProgressBar;
import app.ui.ScrollableTable;

import app.net.msg.NoticeResult;
import app.net.msg.TextRequest;

import protocol.basic.GoldReply;
import protocol.basic.HeartbeatRequest;
import protocol.basic.LogoutRequest;
import protocol.basic.PlayerListReply;
import protocol.basic.PositionRequest;
import protocol.basic.RankListReply;

import dance.ClothingShopScreen;
import dance.DanceCanvas;
import dance.LobbyScreen;

import app.res.GameUtil;

import ui.MessageForm;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.Dance;

public final class ChatRoomScreen extends BaseScreen {
   /**
    * Holds the chat lines. It is pushed onto the stack by the constructor and again on a
    * successful room entry, and command 4010 pops it.
    */
   public MenuList chatLog;
   /**
    * Two-column room table. Command 4003 reads the selected row's lineStart as the room position
    * to request.
    */
   private ScrollableTable roomList;
   private Dance app;
   /**
    * Static, so it is shared by all instances. While true, key events move the picker cursor and
    * paint draws the grid. Each path that opens the chat-input screen clears it.
    */
   public static boolean gridVisible = false;
   /**
    * The last element is the top. It gets input first and is painted last, so it appears over the
    * others.
    */
   private Vector screenStack = new Vector();
   /**
    * Counts painted frames since a child last accepted input. Paint uses it to delay
    * auto-scrolling the log.
    */
   private int idleTicks;
   /**
    * Room sent by onExit. Any value of zero or below is replaced by 1 before sending.
    */
   public int roomId;
   /**
    * Command 2408 opens the chat input only while this is true. Command 4010 clears it, and a
    * successful room entry sets it again.
    */
   public boolean showingMenu;
   private static Image faceImage;
   /**
    * Message text taken before the picker was shown. Confirming a cell appends the chosen code to
    * it.
    */
   public static String inputText;
   /**
    * Index i here matches row i of emoteRects. A picker cell maps to index cursorRow * gridCols +
    * cursorCol.
    */
   private static String[] emoteCodes = new String[]{
      "/wx", "/dx", "/gg", "/sq", "/jx", "/dk", "/bs", "/cd", "/fw", "/yb", "/hx", "/tq", "/xx", "/yc", "/sx", "/ll", "/gd", "/lh", "/qq", "/sl"
   };
   // x, y, width, height of each emote inside the face image
   private static int[][] emoteRects = new int[][]{
      new int[]{0, 0, 24, 22},
      new int[]{25, 0, 23, 21},
      new int[]{49, 0, 22, 22},
      new int[]{72, 0, 24, 23},
      new int[]{97, 0, 23, 22},
      new int[]{0, 23, 27, 23},
      new int[]{27, 21, 24, 21},
      new int[]{52, 23, 23, 20},
      new int[]{76, 23, 25, 23},
      new int[]{101, 23, 20, 23},
      new int[]{0, 47, 24, 24},
      new int[]{25, 46, 23, 23},
      new int[]{49, 44, 24, 26},
      new int[]{74, 47, 22, 24},
      new int[]{97, 47, 24, 25},
      new int[]{0, 72, 24, 22},
      new int[]{25, 70, 23, 24},
      new int[]{50, 72, 24, 22},
      new int[]{75, 71, 22, 23},
      new int[]{98, 73, 22, 21}
   };
   /**
    * Picker cursor position. The arrow codes keep it inside the grid bounds.
    */
   private int cursorCol = 0;
   private int cursorRow = 0;
   /**
    * Five columns by four rows gives 20 cells, one for each emote code.
    */
   private int gridCols = 5;
   private int gridRows = 4;

   /**
    * Pushes the room table first and the chat log second, so the log starts as the top child that
    * receives input. The face image is static and loaded only when absent, so later instances
    * reuse it until release clears it.
    */
   public ChatRoomScreen(Dance dance) {
      this.roomList = new ScrollableTable();
      this.showingMenu = true;
      this.app = dance;
      this.roomList.setColumns(2, new int[]{5, 100});
      this.roomList.setLeftSoftkey(0, "");
      this.roomList.setRightSoftkey(2409, "Trở lại");
      this.roomList.marker = 2;
      this.roomList.setHeaders(new String[]{"Tên phòng", "Nhiệt"}, 16759616);
      this.roomList.showBorder = false;
      // Push order decides stacking: the table stays underneath the log pushed next.
      this.pushScreen(this.roomList);
      this.chatLog = new MenuList();
      this.chatLog.setCapacity(22);
      this.chatLog.setPageInfo(0, 0);
      this.chatLog.setBorderColor(4286945);
      this.chatLog.marker = 2;
      this.chatLog.setLeftSoftkey(4008, "Tùy chọn");
      this.chatLog.setRightSoftkey(4010, "Trở lại");
      this.chatLog.visible = true;
      this.pushScreen(this.chatLog);
      if (faceImage == null) {
         faceImage = GameUtil.loadImage("face");
      }
   }

   /**
    * When the top child is not the chat log, asks the server to enter roomId and shows a wait
    * message. When the room table is empty, sends a logout instead. The progress bar is reset in
    * every case.
    */
   @Override
   public final void onExit() {
      if (this.screenStack.size() > 0 && this.screenStack.elementAt(this.screenStack.size() - 1) != this.chatLog) {
         PositionRequest positionRequest = new PositionRequest();
         if (this.roomId <= 0) {
            this.roomId = 1;
         }

         positionRequest.setPosition(this.roomId);
         Dance.getGameCanvas().send(positionRequest);
         DanceCanvas.showMessage("Đang vào phòng chat,  vui lòng chờ!");
      }

      if (this.roomList.size < 1) {
         LogoutRequest logoutRequest = new LogoutRequest();
         Dance.getGameCanvas().send(logoutRequest);
      }

      ProgressBar.getInstance().reset();
   }

   @Override
   public final boolean handleEvent(InputEvent event) {
      boolean handled = false;
      if (this.screenStack.size() > 0 && ((BaseScreen)this.screenStack.elementAt(this.screenStack.size() - 1)).handleEvent(event)) {
         this.idleTicks = 0;
         return true;
      } else {
         switch (event.type) {
            // Key events act only while the emote picker is visible. Codes 13–16 move the cursor
            // one cell without leaving the grid, and 17 confirms the cell.
            case 2:
               if (gridVisible) {
                  switch (event.code) {
                     case 13:
                        if (this.cursorRow > 0) {
                           this.cursorRow--;
                        }
                        handled = true;
                        break;
                     case 14:
                        if (this.cursorRow < this.gridRows - 1) {
                           this.cursorRow++;
                        }

                        if (this.cursorCol == 6 && this.cursorRow == 2) {
                           this.cursorRow = 1;
                        }
                        handled = true;
                        break;
                     case 15:
                        if (this.cursorCol > 0) {
                           this.cursorCol--;
                        }
                        handled = true;
                        break;
                     case 16:
                        if (this.cursorCol < this.gridCols - 1) {
                           this.cursorCol++;
                        }

                        if (this.cursorRow == 2 && this.cursorCol == 6) {
                           this.cursorCol = 5;
                        }
                        handled = true;
                        break;
                     case 17:
                        DanceCanvas.pauseFrames();
                        // Confirming closes the picker and reopens the all-players chat input
                        // before its message field is filled.
                        this.app.showNamedScreen("Tất cả mọi người", 100003);
                        gridVisible = false;
                        // The code is appended only while the text is shorter than 27 characters;
                        // otherwise the field gets the text unchanged. Example: row 1, column 2
                        // gives index 1 * 5 + 2 = 7, which appends "/cd".
                        if (inputText.length() < 27) {
                           MessageForm.messageField
                              .setString(
                                 inputText
                                       + (
                                          this.cursorRow * this.gridCols + this.cursorCol < emoteCodes.length
                                             ? emoteCodes[this.cursorRow * this.gridCols + this.cursorCol]
                                             : null
                                       )
                              );
                        } else {
                           MessageForm.messageField.setString(inputText);
                        }
                        handled = true;
                        break;
                     default:
                        handled = false;
                  }

                  System.out.println("asdfassssssssssdf");
               }
               break;
            // Command events from soft keys and option entries. The 2404–2410 handlers read the
            // chosen player's name from the MenuItem carried in event.data.
            case 5:
               switch (event.code) {
                  case 2404:
                     // Closes the option bar and opens a named screen in mode 100001 for the
                     // selected player.
                     MenuItem friendItem = (MenuItem)event.data;
                     this.popScreen();
                     if (friendItem != null) {
                        DanceCanvas.pauseFrames();
                        this.app.showNamedScreen(friendItem.label, 100001);
                     }
                     handled = true;
                     break;
                  case 2405:
                     // Opens a mode 100000 screen addressed to the selected player, sets chat mode
                     // 1, then closes the bar.
                     MenuItem messageItem = (MenuItem)event.data;
                     if (messageItem != null) {
                        DanceCanvas.pauseFrames();
                        this.app.showNamedScreen(messageItem.label, 100000);
                        LobbyScreen.chatMode = 1;
                     }
                     this.popScreen();
                     handled = true;
                     break;
                  case 2406:
                     // Replaces the option bar with a profile screen for the selected name. The
                     // profile's right key 4009 pops it again.
                     MenuItem profileItem = (MenuItem)event.data;
                     if (profileItem != null) {
                        this.popScreen();
                        CharacterInfoScreen profile = new CharacterInfoScreen(this.app);
                        this.pushScreen(profile);
                        profile.menu.visible = true;
                        profile.navigateTo(profileItem.label);
                        profile.menu.setRightSoftkey(4009, "Trở lại");
                     }
                     handled = true;
                     break;
                  case 2408:
                     // Opens the all-players chat input in chat mode 0, but only while showingMenu
                     // is true.
                     if (this.showingMenu) {
                        DanceCanvas.pauseFrames();
                        LobbyScreen.chatMode = 0;
                        this.app.showNamedScreen("Tất cả mọi người", 100003);
                        gridVisible = false;
                     }
                     handled = true;
                     break;
                  case 2410:
                     // Closes the bar, then sends a text request naming the selected player and
                     // starts the progress bar with 30000 and 130.
                     MenuItem inviteItem = (MenuItem)event.data;
                     this.popScreen();
                     if (inviteItem != null) {
                        TextRequest inviteRequest;
                        (inviteRequest = new TextRequest()).setText(inviteItem.label);
                        Dance.getGameCanvas().send(inviteRequest);
                        ProgressBar.getInstance().start(30000, 130);
                     }
                     handled = true;
                     break;
                  case 2425:
                     // Closes the bar and opens the all-players chat input in chat mode 0, with
                     // the picker hidden.
                     this.popScreen();
                     DanceCanvas.pauseFrames();
                     this.app.showNamedScreen("Tất cả mọi người", 100003);
                     gridVisible = false;
                     LobbyScreen.chatMode = 0;
                     handled = true;
                     break;
                  // These codes are consumed without action, so they never reach the caller.
                  case 4001:
                  case 4002:
                  case 4004:
                  case 4005:
                  case 4006:
                     handled = true;
                     break;
                  case 4003:
                     // Requests entry to the highlighted room. The reply arrives later as server
                     // event 1300.
                     DanceCanvas.showMessage("Đang vào phòng chat,  vui lòng chờ!");
                     PositionRequest roomRequest;
                     (roomRequest = new PositionRequest()).setPosition(this.roomList.getSelected().lineStart);
                     Dance.getGameCanvas().send(roomRequest);
                     handled = true;
                     break;
                  case 4008:
                     // Builds the option bar. The player entries are added only when the log has
                     // lines, and each carries the label of the selected line.
                     ButtonBar buttonBar;
                     (buttonBar = new ButtonBar())
                        .addButton(2425, "Báo cáo");
                     buttonBar.addButton(4011, "Props");
                     if (this.chatLog.size > 0) {
                        MenuItem selectedItem = this.chatLog.getSelected();
                        buttonBar.addButton(2410, "Mời khiêu vũ", 0, selectedItem.label);
                        buttonBar.addButton(2404, "Thêm  bạn bè", 0, selectedItem.label);
                        buttonBar.addButton(2406, "Xem người chơi", 0, selectedItem.label);
                        buttonBar.addButton(2405, "Gửi tin nhắn", 0, selectedItem.label);
                     }

                     // Both soft keys send 4009, so either one closes the bar.
                     buttonBar.setLeftSoftkey(4009, "");
                     buttonBar.setRightSoftkey(4009, "");
                     this.pushScreen(buttonBar);
                     handled = true;
                     break;
                  case 4009:
                     // Generic back action: pops the top child. If a profile renderer exists, its
                     // sprites are cleared and the static reference is dropped.
                     this.popScreen();
                     if (CharacterInfoScreen.characterRenderer != null) {
                        CharacterInfoScreen.characterRenderer.clearSprites();
                        CharacterInfoScreen.characterRenderer = null;
                     }
                     handled = true;
                     break;
                  case 4010:
                     // Leaving the chat log sends a heartbeat, pops the log and stops command 2408
                     // from opening the input.
                     HeartbeatRequest heartbeat = new HeartbeatRequest();
                     Dance.getGameCanvas().send(heartbeat);
                     this.popScreen();
                     this.showingMenu = false;
                     handled = true;
                     break;
                  case 4011:
                     // Replaces the option bar with the props list. That list's third entry sends
                     // 4009 to return to the chat.
                     this.popScreen();
                     OptionList propsMenu;
                     (propsMenu = new OptionList(96)).setTitle("Props");
                     propsMenu.addItem(4012, "đạo cụ của tôi");
                     propsMenu.addItem(4013, "Mua đạo cụ");
                     propsMenu.addItem(4009, "Quay lại trò chuyện");
                     this.pushScreen(propsMenu);
                     handled = true;
                     break;
                  case 4012:
                     // Opens the shop in screen 8 with a back key of 4009. Event 3202 is posted
                     // before the shop is pushed on top.
                     this.popScreen();
                     ClothingShopScreen itemShop;
                     (itemShop = new ClothingShopScreen(this.app)).switchScreen(8);
                     itemShop.itemView.menu.setRightSoftkey(4009, "Trở lại");
                     itemShop.itemView.hasBack = true;
                     this.postEvent(5, 3202);
                     this.pushScreen(itemShop);
                     handled = true;
                     break;
                  case 4013:
                     // Opens the shop in screen 16 with a back key of 4009, marked as root. Event
                     // 3007 is posted before the shop is pushed.
                     this.popScreen();
                     ClothingShopScreen cartShop;
                     (cartShop = new ClothingShopScreen(this.app)).switchScreen(16);
                     cartShop.cartView.screen.setRightSoftkey(4009, "Trở lại");
                     cartShop.cartView.isRoot = true;
                     this.postEvent(5, 3007);
                     this.pushScreen(cartShop);
                     handled = true;
                     break;
                  default:
                     handled = false;
               }
               break;
            case 6:
               // Server messages are handled separately, and their result becomes the return
               // value.
               handled = this.handleServerMessage(event);
         }

         return handled;
      }
   }

   /**
    * Returns true for the four message codes it knows and false for all others. A failure inside
    * the 572 and 1302 branches is swallowed, and those branches still return true.
    */
   private boolean handleServerMessage(InputEvent event) {
      switch (event.code) {
         case 572:
            NoticeResult notice = (NoticeResult)event.data;

            try {
               // When endTime is 1, an alert of content, a full-width colon and the title is
               // raised, and a plain line is logged.
               if (notice.endTime == 1) {
                  StringBuffer alertText = new StringBuffer().append(notice.content).append("：");
                  String noticeTitle = notice.title;
                  DanceCanvas.addAlert((byte)4, alertText.append(noticeTitle).toString(), notice.startTime);
                  if (this.chatLog != null && this.chatLog.items != null) {
                     this.chatLog.addItem(notice.content, 0, notice.title, 0, notice.startTime);
                  }
               } else {
                  // An empty content becomes a plain line with action 0. Any other content becomes
                  // a "Said:" line with action 2412.
                  if (notice.content.length() == 0) {
                     if (this.chatLog != null && this.chatLog.items != null) {
                        this.chatLog.addItem(notice.content, 0, notice.title, 0, notice.startTime);
                     }
                  } else if (this.chatLog != null && this.chatLog.items != null) {
                     StringBuffer chatText = new StringBuffer().append(notice.content).append("Said:");
                     String chatTitle = notice.title;
                     this.chatLog.addItem(notice.content, 0, chatText.append(chatTitle).toString(), 2412, notice.startTime);
                  }

                  ProgressBar.getInstance().reset();
               }

               // Keeps the newest five lines in view. Example: size 12 and firstIndex 3 give 7 >
               // 3, so firstIndex becomes 7 and the fifth visible row is selected.
               if (this.chatLog != null && this.chatLog.items != null && this.chatLog.size - 5 > this.chatLog.firstIndex) {
                  this.chatLog.firstIndex = this.chatLog.size - 5;
                  this.chatLog.selected = 4;
               }
            } catch (Exception e) {
            }

            return true;
         case 1298:
            // The table is rebuilt only when total is 0. Each row shows a name and its level
            // followed by "Cấp".
            RankListReply rankList = (RankListReply)event.data;
            if (rankList.total == 0) {
               this.roomList.clear();
               this.roomList.setCapacity(rankList.count);

               for (int i = 0; i < rankList.count; i++) {
                  int[] rankRow = new int[]{rankList.timestamps[i], rankList.scores[i]};
                  String[] columns = new String[]{rankList.names[i], rankList.levels[i] + "Cấp"};
                  this.roomList.setRow(rankList.playerIds[i], "", columns, 4003, 16777215);
               }
            }
            return true;
         case 1300:
            // Acts only when the canvas's current screen is a changed OptionList, and pops that
            // screen first. A gold value of 0 counts as success; any other value shows a failure
            // dialog whose key 4009 closes it.
            if (DanceCanvas.currentScreen instanceof OptionList && ((OptionList)DanceCanvas.currentScreen).changed) {
               DanceCanvas.popScreen();
               GoldReply goldReply = (GoldReply)event.data;
               if (goldReply.gold == 0) {
                  if (this.chatLog == null) {
                     this.chatLog = new MenuList();
                  }

                  // A log whose items were never allocated gets the same setup as in the
                  // constructor.
                  if (this.chatLog.items == null) {
                     this.chatLog.setCapacity(22);
                     this.chatLog.setPageInfo(0, 0);
                     this.chatLog.setBorderColor(4286945);
                     this.chatLog.marker = 2;
                     this.chatLog.setLeftSoftkey(4008, "Tùy chọn");
                     this.chatLog.setRightSoftkey(4010, "Trở lại");
                  }

                  // A room just entered shows its log from the top.
                  this.chatLog.firstIndex = 0;
                  this.chatLog.selected = 0;
                  this.chatLog.visible = true;
                  this.showingMenu = true;
                  // pushScreen removes any earlier copy of the log, so it ends up once, on top.
                  this.pushScreen(this.chatLog);
               } else {
                  OptionList failDialog;
                  (failDialog = new OptionList(146)).setText("Vào phòng không thành công, hãy thử lại sau.");
                  failDialog.startMode(1, 5, 4009);
                  this.pushScreen(failDialog);
               }
            }
            return true;
         case 1302:
            try {
               PlayerListReply playerList = (PlayerListReply)event.data;
               // Lines are added only while the chat log is the top child. The loop walks the
               // reply backwards, resetting firstIndex to 0 before each add.
               if (playerList.count > 0
                  && this.screenStack.size() > 0
                  && this.chatLog != null
                  && this.screenStack.elementAt(this.screenStack.size() - 1) == this.chatLog
                  && this.chatLog.items != null) {
                  for (int j = playerList.count - 1; j >= 0; j--) {
                     if (playerList.codes[j].length() == 0) {
                        this.chatLog.firstIndex = 0;
                        this.chatLog.addItem(playerList.codes[j], 0, playerList.names[j], 0, playerList.levels[j]);
                     } else {
                        this.chatLog.firstIndex = 0;
                        StringBuffer lineText = new StringBuffer().append(playerList.codes[j]).append("Said:");
                        String lineName = playerList.names[j];
                        this.chatLog
                           .addItem(playerList.codes[j], 0, lineText.append(lineName).toString(), 2412, playerList.levels[j]);
                     }
                  }
               }
            } catch (Exception e) {
               // The error text is built and then discarded.
               new StringBuffer().append("GAMEROOM_CHATCONTENT_NOTIFY").append(e.toString()).toString();
            }
            return true;
         default:
            return false;
      }
   }

   @Override
   public final void paint(Graphics graphics) {
      for (int i = 0; i < this.screenStack.size(); i++) {
         ((BaseScreen)this.screenStack.elementAt(i)).paint(graphics);
      }

      if (this.chatLog != null && this.chatLog != null) {
         // Resets the counter to 0 if incrementing overflows it into a negative value.
         this.idleTicks++;
         if (this.idleTicks < 0) {
            this.idleTicks = 0;
         }

         // after a while without input, scroll the chat log to its newest lines
         if (this.idleTicks > 200) {
            this.idleTicks = 0;
            MenuList log;
            if ((log = this.chatLog).size - 5 > log.firstIndex) {
               if (log.size - 5 > log.firstIndex + log.selected) {
                  log.selected = 4;
               } else {
                  log.selected = log.selected - (log.size - 5 - log.firstIndex);
               }

               log.firstIndex = log.size - 5;
            }
         }
      }

      if (gridVisible) {
         Graphics gridGraphics = graphics;
         int cols = this.gridCols;
         int rows = this.gridRows;
         // Cells step 31 pixels apart. For 5 columns the width is 153 and left is (176 − 153) / 2
         // = 11; for 4 rows top is 174 − 116 − 2 = 56.
         int left = (176 - (cols * 31 - 2)) / 2;
         int top = 174 - rows * 29 - 2;
         int emote = 0;
         gridGraphics.setColor(16761060);
         gridGraphics.fillRoundRect(left - 4, top - 4, cols * 31 - 2 + 8, rows * 31 - 2 + 8, 4, 4);
         gridGraphics.setColor(11351019);

         for (int row = 0; row < rows; row++) {
            // Shrinks the column count when fewer emotes remain than a full row. With 20 emotes
            // and 5 columns, every row is full.
            if (emoteRects.length - row * cols < cols) {
               cols = emoteRects.length - row * cols;
            }

            for (int col = 0; col < cols; col++) {
               gridGraphics.drawRoundRect(left + col * 31, top + row * 31, 28, 28, 2, 2);
               if (faceImage != null) {
                  // Centres each emote in its 29-pixel cell. For example, width 24 gives an offset
                  // of (29 − 24) / 2 = 2.
                  Painter.drawClippedImage(
                     gridGraphics,
                     faceImage,
                     emoteRects[emote][0],
                     emoteRects[emote][1],
                     emoteRects[emote][2],
                     emoteRects[emote][3],
                     left + col * 31 + (29 - emoteRects[emote][2]) / 2,
                     top + row * 31 + (29 - emoteRects[emote][3]) / 2,
                     20,
                     0
                  );
               }

               if (++emote > emoteRects.length) {
                  return;
               }
            }
         }

         // The cursor frame is drawn after the cells, so it sits on top of them.
         gridGraphics.setColor(10811654);
         gridGraphics.drawRoundRect(left + this.cursorCol * 31, top + this.cursorRow * 31, 28, 28, 2, 2);
      }
   }

   /**
    * Draws the emote for a code with its left edge at x + 2 and its bottom at y, since offset is
    * 0. Anchor 20 is TOP|LEFT. Nothing is drawn for an unknown code.
    */
   public static void drawEmote(Graphics graphics, int x, int y, String code) {
      byte offset = 0;
      int index;
      if ((index = emoteIndex(code)) != -1) {
         Painter.drawClippedImage(
            graphics,
            faceImage,
            emoteRects[index][0],
            emoteRects[index][1],
            emoteRects[index][2],
            emoteRects[index][3],
            x + 2,
            y - (emoteRects[index][3] - offset),
            20,
            0
         );
      }
   }

   /**
    * Linear search over the codes that returns the first matching index, or -1 when there is no
    * match. A null code gives -1 because equals(null) is false.
    */
   public static int emoteIndex(String code) {
      for (int i = 0; i < emoteCodes.length; i++) {
         if (emoteCodes[i].equals(code)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Releases the top child before removing it. Returns false, and changes nothing, when the stack
    * is empty.
    */
   private boolean popScreen() {
      if (this.screenStack.size() > 0) {
         BaseScreen top;
         if ((top = (BaseScreen)this.screenStack.elementAt(this.screenStack.size() - 1)) != null) {
            top.release();
         }

         this.screenStack.removeElementAt(this.screenStack.size() - 1);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Removes any earlier copy of the screen before appending it, so a re-pushed screen moves to
    * the top.
    */
   public final void pushScreen(BaseScreen screen) {
      for (int i = 0; i < this.screenStack.size(); i++) {
         if (this.screenStack.elementAt(i) == screen) {
            this.screenStack.removeElementAt(i);
         }
      }

      this.screenStack.addElement(screen);
   }

   @Override
   public final void release() {
      if (faceImage != null) {
         faceImage = null;
      }

      this.roomList = null;
      this.screenStack.removeAllElements();
      this.screenStack = null;
   }
}
