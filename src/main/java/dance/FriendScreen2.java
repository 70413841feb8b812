/*
 * Runs a friends, messages and user-search screen for the game on top of a stack of layers whose
 * bottom is a carousel of three sub-views. onEnter builds the sub-views and the stack, and must
 * run before handleEvent or paint, which both read the stack. Input goes to the layers from the
 * top down; only if none consumes it does the action switch open option menus, send requests
 * through the game canvas and pop layers. Server replies arrive as packet events and push result
 * dialogs, refresh lists and reset the shared progress bar. release empties the stack and drops
 * the views.
 */
package dance;

import app.ui.BaseScreen;
import app.ui.CarouselView;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.OptionList;
import app.ui.OptionMenu;
import app.ui.ProgressBar;

import app.net.msg.ServerInfoReply;
import app.net.msg.ScoreResult;
import app.net.msg.DeviceInfoRequest;
import app.net.msg.LevelResult;
import app.net.msg.TradeRequest;
import app.net.msg.TokenLoginRequest;
import app.net.msg.LoginRequest2;
import app.net.msg.ResultResponse;
import app.net.msg.GiftReply;
import app.net.msg.NickRequest;

import app.clothing.MainMenuCanvas;
import app.clothing.MessageScreen;
import app.clothing.DanceScreen;
import app.clothing.CharacterInfoScreen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

/**
 * Dialogs and option menus opened here are pushed above the carousel and closed through popScreen,
 * so painting and input always walk the same stack.
 */
public final class FriendScreen2 extends BaseScreen
{
    /**
     * Passed to each sub-view built in onEnter and used to open named screens with the codes
     * 100000 and 100001, the same codes the action switch handles with a String array in ev.data.
     */
    private Dance midlet;

    /**
     * List of screen layers (dialogs, sub-menus, etc.)
     * Rendered in order from bottom to top.
     * First is the main menu.
     */
    private Vector screenStack;

    /**
     * Bottom layer of the stack once onEnter has run; popScreen never removes the bottom element,
     * so the carousel stays until release.
     */
    CarouselView menu;
    /**
     * Its menu selection is read by actions 2206 and 2208, and its requestPage is called after
     * every add-friend or remove-friend result.
     */
    MainMenuCanvas friendView; // friends list
    /**
     * Its menu selection is read by action 2215, and its replyMenu is filled by packet 557.
     */
    MessageScreen messageView;   // messages
    /**
     * Its itemMenu selection is read by action 2234 to build the per-user option menu.
     */
    private DanceScreen searchView; // "Tìm kiếm ,Thêm bạn"

    /**
     * Only stores the MIDlet; the stack and views stay null until onEnter builds them.
     */
    public FriendScreen2(Dance m)
    {
        midlet = m;
    }

    // ---- BaseScreen lifecycle ----

    public final void onEnter()
    {
        // A new stack on each entry drops any layers left from an earlier visit.
        screenStack = new Vector();
        this.friendView = new MainMenuCanvas(this.midlet);
        this.messageView = new MessageScreen(this.midlet);
        this.searchView = new DanceScreen(this.midlet);
        this.menu = new CarouselView(this.midlet);
        // The addItem order sets the carousel order: search, friends, messages; the second
        // arguments are passed through and not used anywhere else here.
        this.menu.addItem(this.searchView, 10);
        this.menu.addItem(this.friendView, 13);
        this.menu.addItem(this.messageView, 11);
        this.menu.fillSlots();
        // The carousel becomes element 0, the one layer popScreen treats as permanent.
        this.addScreen(this.menu);
    }

    public final void onExit()
    {
        // Puts the carousel back on index 0 when the screen is left.
        this.menu.switchTo(0);
    }

    public final void handleKey(int keyCode)
    {
        // Every key code passed here switches the carousel to index 2; keyCode itself is not read.
        this.menu.switchTo(2);
    }

    public final boolean handleEvent(InputEvent ev)
    {
    	
        // Forward to the layers first, topmost first
        boolean handled = false;
        for (int i = 0; i < this.screenStack.size(); ++i)
        {
            // The index runs from the top down: with three layers, i = 0, 1, 2 reads elements 2,
            // 1, 0, so an open dialog sees the event before the carousel under it, and the first
            // layer that returns true stops the search.
            BaseScreen view = (BaseScreen) this.screenStack.elementAt(-i + this.screenStack.size() - 1);
            if (view.handleEvent(ev))
            {
                return true; // A layer consumed the event
            }
        }

        // Then handle actions and server replies here
        switch (ev.type)
        {
            // Several of these handlers pop the top layer because the action was picked from an
            // option menu pushed by an earlier action.
            case 5: // EVENT_ACTION
            {
                switch (ev.code)
                {
                    case 2206:
                    {
                        // With no selection, as with an empty list, nothing is pushed but the
                        // event is still reported as handled.
                        MenuItem entry = this.friendView.menu.getSelected();
                        if (entry != null)
                        {
                        	
                            OptionMenu friendOverflow = new OptionMenu();
                            friendOverflow.addItem(2208, "H\u1ee7y b\u1ecf b\u1ea1n b\u00e8");
                            // The friend's label is the fourth argument; the handlers for 2220 and
                            // 2221 read a MenuItem from ev.data and use its label.
                            friendOverflow.addItemWithHelp(2220, "G\u1eedi tin nh\u1eafn", 0, entry.label);
                            friendOverflow.addItemWithHelp(2221, "Xem th\u00f4ng tin", 0, entry.label);
                            friendOverflow.addItem(2201, "H\u1ee7y b\u1ecf");
                            this.addScreen(friendOverflow);
                        }
                        handled = true;
                        break;
                    }
                    case 2208:
                    {
                        MenuItem entry = this.friendView.menu.getSelected();
                        if (entry != null)
                        {
                            // The request carries the selected friend's label; the packet 552
                            // handler later refreshes the friend list.
                            NickRequest nickReq = new NickRequest();
                            nickReq.setLabel(entry.label);
                            Dance.getGameCanvas().send(nickReq);
                        }
                        // Pops even with no selection so the friend option menu still closes.
                        this.popScreen();
                        handled = true;
                        break;
                    }
                    case 2210:
                    {
                        // Built without checking any selection; action 2215 checks the message
                        // selection itself.
                        OptionMenu msgOverflow = new OptionMenu();
                        msgOverflow.addItem(2215, "H\u1ee7y b\u1ecf");
                        msgOverflow.addItem(2216, "Vi\u1ebft tin nh\u1eafn");
                        msgOverflow.addItem(2217, "L\u00e0m m\u1edbi");
                        msgOverflow.addItem(2218, "S\u1ea3n ph\u1ea9m n\u00e0o");
                        msgOverflow.addItem(2201, "H\u1ee7y b\u1ecf");
                        this.addScreen(msgOverflow);
                        handled = true;
                        break;
                    }
                    case 2215:
                    {
                        MenuItem entry = this.messageView.menu.getSelected();
                        if (entry != null)
                        {
                            // Sends the selected message's lineStart with 0, then pops the menu
                            // and asks the message view for a fresh page.
                            TokenLoginRequest tokenReq = new TokenLoginRequest();
                            tokenReq.setMail(entry.lineStart, 0);
                            Dance.getGameCanvas().send(tokenReq);
                        }
                        this.popScreen();
                        this.messageView.requestPage();
                        handled = true;
                        break;
                    }
                    case 2217:
                    {
                        // Reloads the message list and closes the option menu without sending
                        // anything.
                        this.messageView.requestPage();
                        this.popScreen();
                        handled = true;
                        break;
                    }
                    case 2218:
                    {
                        // Sends 0 and 1, which does not depend on any selected message.
                        TokenLoginRequest tokenReq = new TokenLoginRequest();
                        tokenReq.setMail(0, 1);
                        Dance.getGameCanvas().send(tokenReq);
                        this.popScreen();
                        handled = true;
                        break;
                    }
                    case 2201:
                    {
                        // 2201 is the shared close code: it re-enables the carousel items that
                        // action 2221 disabled, pops the top layer, and clears and drops the
                        // static profile renderer so a later profile starts without it. Every
                        // result dialog below is started with 2201 as the third argument of
                        // startMode.
                        this.menu.enableAll();
                        this.popScreen();
						if (CharacterInfoScreen.characterRenderer != null)
						{
						CharacterInfoScreen.characterRenderer.clearSprites();
						CharacterInfoScreen.characterRenderer = null;
						}
						
                        handled = true;
                        break;
                    }
                    case 2202:
                    {
                        // Re-posts the action as event type 5 with code 125 for another handler to
                        // act on.
                        this.postEvent(5, 125);
                        handled = true;
                        break;
                    }
                    case 2220:
                    {
                        // "Gửi tin nhắn"
                        MenuItem entry = (MenuItem)ev.data;
                        if (entry != null)
                        {
                            // Frames are paused before the named screen opens with code 100000;
                            // the option menu is popped only when an item came with the event.
                            DanceCanvas.pauseFrames();
                            this.midlet.showNamedScreen(entry.label, 100000);
                            this.popScreen();
                        }
                        handled = true;
                        break;
                    }
                    case 2221:
                    {
                        // "Xem thông tin"
                        MenuItem entry = (MenuItem)ev.data;
                        if (entry != null)
                        {
                            // The option menu is popped before the profile panel is pushed, so the
                            // panel sits directly on the carousel. Its right softkey sends 2201,
                            // whose handler re-enables the carousel and drops the profile
                            // renderer.
                            CharacterInfoScreen profilePanel = new CharacterInfoScreen(this.midlet);
                            this.popScreen();
                            this.addScreen(profilePanel);
                            this.menu.markOthersDisabled();
                            profilePanel.menu.visible = true;
                            profilePanel.navigateTo(entry.label);
                            profilePanel.menu.setRightSoftkey(2201, "Tr\u1edf l\u1ea1i");
                        }
                        handled = true;
                        break;
                    }
                    case 2234:
                    {
                        // Same shape as the friend menu, but offers add-friend (2223) where the
                        // friend menu offers removal (2208).
                        MenuItem entry = this.searchView.itemMenu.getSelected();
                        if (entry != null)
                        {
                            OptionMenu userMenu = new OptionMenu();
                            userMenu.addItemWithHelp(2220, "G\u1eedi tin nh\u1eafn", 0, entry.label);
                            userMenu.addItemWithHelp(2223, "Th\u00eam  b\u1ea1n b\u00e8", 0, entry.label);
                            userMenu.addItemWithHelp(2221, "Xem th\u00f4ng tin", 0, entry.label);
                            userMenu.addItem(2201, "H\u1ee7y b\u1ecf");
                            this.addScreen(userMenu);
                        }
                        handled = true;
                        break;
                    }
                    case 2223:
                    {
                        MenuItem entry = (MenuItem)ev.data;
                        if (entry != null)
                        {
                            // Same steps as 2220 but opens the named screen with code 100001.
                            DanceCanvas.pauseFrames();
                            this.midlet.showNamedScreen(entry.label, 100001);
                            this.popScreen();
                        }
                        handled = true;
                        break;
                    }
                    case 100000:
                    {
                        // args[0] and args[1] are both read. When args[1] equals the fixed label,
                        // a LoginRequest2 is sent and the break leaves the switch early, so the
                        // progress bar is not started; any other value sends a DeviceInfoRequest
                        // and starts the bar.
                        String[] args = (String[])ev.data;
                        if (args != null)
                        {
                            if (args[1].equals("T\u1ea5t c\u1ea3 m\u1ecdi ng\u01b0\u1eddi"))
                            {
                                // "Tất cả mọi người"
                                LoginRequest2 loginReq = new LoginRequest2();
                                loginReq.setLine(args[0], Dance.nickname);
                                Dance.getGameCanvas().send(loginReq);
                                handled = true;
                                break;
                            }
                            DeviceInfoRequest devReq = new DeviceInfoRequest();
                            devReq.setMessage(args[0], args[1], Dance.nickname);
                            Dance.getGameCanvas().send(devReq);
                        	// The packet handlers for 547, 557, 559 and 566 call reset on this
                        	// same ProgressBar instance.
                        	ProgressBar.getInstance().start(30000, 130);
                        }
                        handled = true;
                        break;
                    }
                    case 100001:
                    {
                        String[] args = (String[])ev.data;
                        // setTradeInfo takes the two strings in reversed order, args[1] first and
                        // args[0] second.
                        TradeRequest tradeReq = new TradeRequest();
                        tradeReq.setTradeInfo(args[1], args[0]);
						Dance.getGameCanvas().send(tradeReq);
                        ProgressBar.getInstance().start(30000, 130);
                        handled = true;
                        break;
                    }
                    default:
                    {
                        // An unknown action returns false so the caller of handleEvent can still
                        // process it.
                        handled = false;
                        break;
                    }
                }
                break;
            }
            case 6: // EVENT_PACKET
            {
                switch (ev.code)
                {
                    case 547: // Add friend result
                    {
                        // The reply type depends on the code, so each case casts ev.data to the
                        // class that code carries.
                        LevelResult levelResult = (LevelResult)ev.data;
                        // Levels 0 to 4 each push a dialog with their own text; any other level
                        // pushes nothing, but the list refresh and progress reset below still run.
                        switch (levelResult.level)
                        {
                            case 0:
                            {
                                OptionList addFriendResult = new OptionList(146);
                                addFriendResult.setText("Th\u00eam b\u1ea1n b\u00e8 th\u00e0nh c\u00f4ng!");
                                addFriendResult.startMode(1, 3, 2201);
                                this.addScreen(addFriendResult);
                                break;
                            }
                            case 1:
                            {
                                OptionList addFriendFail = new OptionList(146);
                                addFriendFail.setText("T\u1eeb ch\u1ed1i, th\u00eam b\u1ea1n b\u00e8 kh\u00f4ng th\u00e0nh c\u00f4ng!");
                                addFriendFail.startMode(1, 3, 2201);
                                this.addScreen(addFriendFail);
                                break;
                            }
                            case 2:
                            {
                                OptionList addFriendFailNoUser = new OptionList(146);
                                addFriendFailNoUser.setText("Ng\u01b0\u1eddi s\u1eed d\u1ee5ng kh\u00f4ng t\u1ed3n t\u1ea1i ho\u1eb7c ng\u01b0\u1eddi d\u00f9ng kh\u00f4ng tr\u1ef1c tuy\u1ebfn, th\u00eam b\u1ea1n b\u00e8 kh\u00f4ng ");
                                addFriendFailNoUser.startMode(1, 3, 2201);
                                this.addScreen(addFriendFailNoUser);
                                break;
                            }
                            case 3:
                            {
                                OptionList addFriendFailGeneric = new OptionList(146);
                                addFriendFailGeneric.setText("Th\u00eam b\u1ea1n b\u00e8 kh\u00f4ng th\u00e0nh c\u00f4ng!");
                                addFriendFailGeneric.startMode(1, 3, 2201);
                                this.addScreen(addFriendFailGeneric);
                                break;
                            }
                            case 4:
                            {
                                OptionList addFriendFailOffline = new OptionList(146);
                                addFriendFailOffline.setText("Ng\u01b0\u1eddi s\u1eed d\u1ee5ng kh\u00f4ng tr\u1ef1c tuy\u1ebfn, th\u00eam b\u1ea1n b\u00e8 kh\u00f4ng th\u00e0nh c\u00f4ng!");
                                addFriendFailOffline.startMode(1, 3, 2201);
                                this.addScreen(addFriendFailOffline);
                                break;
                            }
                        }
						// Runs for every level, so the friend list is reloaded whether the add
						// succeeded or failed.
						this.friendView.requestPage();
                        ProgressBar.getInstance().reset();
                        handled = true;
                        break;
                    }
                    case 552: // Remove friend result
                    {
                        GiftReply removeFriendResult = (GiftReply)ev.data;
                        // A slot of 0 shows nothing; any other value shows the failure dialog.
                        if (removeFriendResult.slot != 0)
                        {
                            OptionList removeFriendFail = new OptionList(146);
                            removeFriendFail.setText("H\u1ee7y b\u1ecf B\u1ea1n b\u00e8 kh\u00f4ng th\u00e0nh c\u00f4ng!");
                            removeFriendFail.startMode(1, 3, 2201);
                            this.addScreen(removeFriendFail);
                        }
                        // Reloads on both outcomes; unlike the other packet cases, this one does
                        // not reset the progress bar.
                        this.friendView.requestPage();
                        handled = true;
                        break;
                    }
                    case 557: // Read message result
                    {
                        ServerInfoReply chatResult = (ServerInfoReply)ev.data;
                        // Id 0 replaces the reply rows with three items keyed by token2: the time
                        // from motd, the sender from token2, and host as the body, then shows the
                        // reply. Id 1 and every other id push failure dialogs with different
                        // texts.
                        if (chatResult.id == 0)
                        {
                            this.messageView.replyMenu.clear();
                            this.messageView.replyMenu.addItem(chatResult.token2, 0, new StringBuffer().append("Th\u1eddi gian:").append(chatResult.motd).toString(), 0, 7274659);
                            this.messageView.replyMenu.addItem(chatResult.token2, 0, new StringBuffer().append("T\u00ean ng\u01b0\u1eddi g\u1eedi:").append(chatResult.token2).toString(), 0, 7274659);
                            this.messageView.replyMenu.addItem(chatResult.token2, 0, chatResult.host, 0, 7274659);
                            this.messageView.showReply();
                        }
                        else if (chatResult.id == 1)
                        {
                            OptionList msgFail = new OptionList(146);
                            msgFail.setText("Th\u00f4ng \u0111i\u1ec7p n\u00e0y kh\u00f4ng t\u1ed3n t\u1ea1i, b\u1ea1n kh\u00f4ng th\u1ec3 xem tin nh\u1eafn n\u00e0y!");
                            msgFail.startMode(1, 3, 2201);
                            this.addScreen(msgFail);
                        }
                        else
                        {
                            OptionList msgReadFail = new OptionList(146);
                            msgReadFail.setText("\u0110\u1ecdc tin nh\u1eafn kh\u00f4ng th\u00e0nh c\u00f4ng, b\u1ea1n kh\u00f4ng th\u1ec3 xem tin nh\u1eafn n\u00e0y!");
                            msgReadFail.startMode(1, 3, 2201);
                            this.addScreen(msgReadFail);
                        }
                        ProgressBar.getInstance().reset();
                        handled = true;
                        break;
                    }
                    case 559: // Send message result
                    {
                        ScoreResult sendResult = (ScoreResult)ev.data;
                        // Only scores 1 and 2 push a dialog; any other score, including 0, shows
                        // nothing, but the progress bar is reset in every case.
                        if (sendResult.score == 1)
                        {
                            OptionList sendFailNoUser = new OptionList(146);
                            sendFailNoUser.setText("Ng\u01b0\u1eddi s\u1eed d\u1ee5ng n\u00e0y kh\u00f4ng t\u1ed3n t\u1ea1i, g\u1eedi tin nh\u1eafn kh\u00f4ng th\u00e0nh c\u00f4ng!");
                            sendFailNoUser.startMode(1, 3, 2201);
                            this.addScreen(sendFailNoUser);
                        }
                        else if (sendResult.score == 2)
                        {
                            OptionList sendFail = new OptionList(146);
                            sendFail.setText("G\u1eedi tin nh\u1eafn kh\u00f4ng th\u00e0nh c\u00f4ng!");
                            sendFail.startMode(1, 3, 2201);
                            this.addScreen(sendFail);
                        }
                        ProgressBar.getInstance().reset();
                        handled = true;
                        break;
                    }
                    case 566:
                    {
                        ResultResponse tradeResult = (ResultResponse)ev.data;
                        // Only a result of 1 shows a dialog; the progress bar is reset for every
                        // result.
                        if (tradeResult.result == 1)
                        {
                            OptionList tradeFail = new OptionList(146);
                            tradeFail.setText("Tuy\u00ean b\u1ed1 kh\u00f4ng th\u00e0nh c\u00f4ng!");
                            tradeFail.startMode(1, 3, 2201);
                            this.addScreen(tradeFail);
                        }
                        ProgressBar.getInstance().reset();
                        handled = true;
                        break;
                    }
                    default:
                    {
                        handled = false;
                        break;
                    }
                }
                break;
            }
            default:
            {
                handled = false;
                break;
            }
        }
        // Reached only when no layer consumed the event; it reports whether the switch recognised
        // the type and code.
        return handled;
    }

    public final void paint(Graphics g)
    {
        // Paint all screens bottom to top
        for (int i = 0; i < this.screenStack.size(); ++i)
        {
            // Drawing from index 0 upward puts the carousel first and each later dialog over it.
            BaseScreen view = (BaseScreen)this.screenStack.elementAt(i);
            view.paint(g);
        }
    }

    // ---- Screen stack ----

    private void addScreen(BaseScreen scr)
    {
        // Pushes with no limit; the new layer is the first to receive events.
        this.screenStack.addElement(scr);
    }

    private boolean popScreen()
    {
        // With a single element the stack is left unchanged and false is returned; the callers
        // here ignore the result.
        if (this.screenStack.size() > 1)
        {
            this.screenStack.removeElementAt(this.screenStack.size() - 1);
            return true;
        }
        return false; // never pop main menu
    }

    // ---- Cleanup ----

    public final void release()
    {
        // The stack and the carousel are null before onEnter and after a first release, so both
        // are checked.
        if (this.screenStack != null)
        {
            // The elements are removed before the stack is dropped, so nothing more is painted or
            // receives input.
            this.screenStack.removeAllElements();
            this.screenStack = null;
        }
        if (this.menu != null)
        {
            // The carousel releases its own resources; the three sub-views are then only dropped
            // from these fields, and a garbage collection is requested.
            this.menu.release();
        }
        this.menu = null;
        this.friendView = null;
        this.messageView = null;
        this.searchView = null;
        System.gc();
    }
}
