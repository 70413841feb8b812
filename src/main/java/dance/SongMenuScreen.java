/*
 * Runs a song menu as a stack of child screens over a carousel, together with the event handling
 * for buying, downloading, re-downloading, deleting and setting songs. handleEvent offers each
 * event to the top screen first and falls back to processEvent. processEvent treats type 5 events
 * as commands posted by menus, dialogs and postEvent, and type 6 events as server or network
 * replies. In the download path, a 698 reply stores currentSong and offers 44204 or 44205, 44204
 * checks free space and posts 44200, which sends an AuthRequest. A 1296 reply or 44205 starts an
 * HttpRequest for currentSong's attachment, and 4997 saves the received bytes. currentSong,
 * downloading, priceInfo, m4aSupported, the static progressDialog and ProgressDialog.enabled carry
 * state between these steps.
 */
package dance;

import app.net.msg.ActionRequest;
import app.net.msg.AuthRequest;
import app.net.msg.MailResponse;
import app.net.msg.VersionReply3;
import app.net.msg.MoveRequest;

import app.ui.BaseScreen;
import app.ui.CarouselView;
import app.ui.InputEvent;
import app.ui.MenuItem;
import app.ui.OptionList;
import app.ui.ProgressBar;
import app.ui.ProgressDialog;

import app.clothing.MusicListScreen;
import app.clothing.PagedListScreen;

import app.session.StatusResponse;
import protocol.basic.ItemRequest;
import protocol.basic.LevelReply;

import net2.HttpRequest;
import app.res.ErrorMessages;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

/**
 * Acts as a screen itself, but draws and handles input only through the screens held on its own
 * stack, so it has no visible content of its own.
 */
public final class SongMenuScreen extends BaseScreen
{
    /**
     * Holds BaseScreen elements, and the last element is the top. Input reaches the top first,
     * painting runs from the first element to the last so later screens cover earlier ones, and
     * popScreen never removes the bottom element.
     */
    private Vector screenStack;

    /**
     * Set by onEnter or showMenu and pushed as the bottom screen. onExit and release call it
     * without a null check, so one of those two must run first.
     */
    CarouselView menu;

    /**
     * Set by the 4002 command and cleared by the close, timeout and reply handlers. In a 698 reply
     * with readFlag 0 or 1, it is read with currentSong to choose between offering a download and
     * showing a wait notice.
     */
    private boolean downloading;

    /**
     * Created only by onEnter, and showMenu leaves it as it is, so it can be null. For that reason
     * most uses check it first. The 698 reply with readFlag 0 reads it without a check.
     */
    MusicListScreen songList;

    /**
     * Static, so one list is shared by every instance. onEnter creates it only when it is null,
     * and showMenu always replaces it. The 4503 and 4504 commands read its selected item, and a
     * 698 reply with readFlag 2 asks it for page 1.
     */
    public static PagedListScreen sharedMenu;

    /**
     * Static and paired with the static flag ProgressDialog.enabled. It is created by
     * initProgressDialog when a download starts while the flag is false. The 4995 command, the
     * timeout replies and a rejected 1296 reply set it back to null.
     */
    public static ProgressDialog progressDialog;

    /**
     * The MailResponse taken from a 698 reply with readFlag 0 or 1. Later steps read its mailId,
     * senderId, sendTime, title, content and attachment. The 44200, 44204, 44205, 4997 and 1296
     * handlers dereference it without a check, so it must be set before they run.
     */
    private MailResponse currentSong;

    private Dance midlet;

    public boolean useMidi;

    /**
     * Cleared together with downloading by the 4012 command and the 698 reply.
     */
    private ProgressBar pendingDialog;

    /**
     * Static and starting true. The free-space checks in 44204 and 44205 rewrite it. It then picks
     * the m4a or mid extension for the download, and picks musicType 1 or 2 when 4997 saves the
     * file.
     */
    public static boolean m4aSupported = true;

    /**
     * Slot 0 is the price, and 0 marks a free re-download. Slot 1 is set to 0 when a 1296 reply
     * has major 1 and to 1 when it has major 0. Slot 2 is the point balance from that reply's
     * minor field. The 4997 command reads all three slots to choose its success message.
     */
    private static int[] priceInfo = new int[3];

    /**
     * Only the empty stack is created here. Nothing is pushed and nothing can be painted until
     * onEnter or showMenu runs.
     */
    public SongMenuScreen(Dance a_midlet)
    {
        screenStack = new Vector();
        useMidi = false;

        midlet = a_midlet;
    }

    /**
     * Each call builds a new carousel and song list, places songList in slot 2 and sharedMenu in
     * slot 8, and pushes the carousel onto the existing stack without clearing it.
     */
    public final void onEnter()
    {
        menu = new CarouselView(midlet);
        songList = new MusicListScreen(midlet);

        if (sharedMenu == null)
        {
            sharedMenu = new PagedListScreen();
        }

        // Set again on every entry because sharedMenu may be a list reused from an earlier
        // instance.
        sharedMenu.setRightSoftkey(125,"Trở lại");

        menu.addItem(songList, 2);
        menu.addItem(sharedMenu, 8);
        // Runs after both addItem calls so that fillSlots sees both items.
        menu.fillSlots();

        pushScreen(menu);
    }

    /**
     * Needs menu to be set by onEnter or showMenu, or it throws NullPointerException.
     */
    public final void onExit()
    {
        menu.switchTo(0);
    }

    /**
     * Builds a carousel in which slots 2 and 9 hold null and only slot 8 holds a list, a newly
     * created sharedMenu. It then switches to index 1 and calls markOthersDisabled before pushing.
     * Unlike onEnter, it always replaces the shared list.
     */
    public final void showMenu(int light)
    {
        menu = new CarouselView(midlet);
        sharedMenu = new PagedListScreen();

        sharedMenu.setRightSoftkey(125, "Trở lại");
        menu.addItem(null, 2);
        menu.addItem(sharedMenu, 8);
        menu.addItem(null, 9);

        menu.fillSlots();
        menu.switchTo(1);
        menu.markOthersDisabled();
        pushScreen(menu);
    }

    /**
     * Builds a new dialog on each call, placed at (50, 184). The callers run it only while
     * ProgressDialog.enabled is false, right after setting that flag and just before pushing the
     * dialog.
     */
    private static void initProgressDialog()
    {
        progressDialog = new ProgressDialog(64);

        progressDialog.setPosition(50, 184);
    }

    /**
     * Uses the short-circuit ||, so processEvent runs only when the stack is empty or the top
     * screen returns false. For example, if an OptionList on top consumes a key, this screen never
     * sees that key.
     */
    public final boolean handleEvent(InputEvent a_event)
    {
        return screenStack.size() > 0 && ((BaseScreen)screenStack.elementAt(screenStack.size() - 1)).handleEvent(a_event) || this.processEvent(a_event);
    }

    /**
     * Paints from the first element to the last, so dialogs pushed over the carousel are drawn
     * over it.
     */
    public final void paint(Graphics graphics)
    {
        for (int i = 0; i < screenStack.size(); i++)
        {
            ((BaseScreen)screenStack.elementAt(i)).paint(graphics);
        }
    }

    /**
     * No null check is made here. popScreen checks for null before it calls release.
     */
    private void pushScreen(BaseScreen a_view)
    {
        screenStack.addElement(a_view);
    }

    /**
     * Keeps at least one screen on the stack. With a carousel and a dialog on the stack, the
     * dialog is released and removed and the method returns true. With only the carousel, nothing
     * changes and it returns false. The callers in this class ignore the result.
     */
    private boolean popScreen()
    {
        if (screenStack.size() > 1)
        {
            BaseScreen view = (BaseScreen)screenStack.elementAt(screenStack.size() - 1);
            if (view != null)
            {
                // The popped screen is released here, so it must not be pushed again afterwards.
                view.release();
            }

            screenStack.removeElementAt(screenStack.size() - 1);
            return true;
        }

        return false;
    }

    /**
     * The stack is emptied without a release call on each element, and only the carousel is
     * released explicitly. It then drops the references and asks for a garbage collection. menu
     * must be non-null here.
     */
    public final void release()
    {
        if (screenStack != null)
        {
            screenStack.removeAllElements();
        }

        menu.release();
        menu = null;
        songList = null;
        System.gc();
    }

    /**
     * Returns true when the event's code is handled. A type or code not listed falls through to
     * the final false, which lets handleEvent report the event as not consumed.
     */
    private boolean processEvent(InputEvent a_event)
    {
        // A single variable is reused by every case for the OptionList that case builds.
        OptionList view;
        switch (a_event.type)
        {
            case 5 : 
                switch (a_event.code)
                {
                    // These two codes only close the top screen. The 44202 case gives the
                    // SceneManager 4005 as its back softkey, and the timeout replies pass it to
                    // startMode.
                    case 168 : 
                    case 4005 :
                        popScreen();
                        return true;

                    // Starts a purchase from a menu item. The item's payload must be a String[]
                    // with at least three numeric entries: entry 0 is the song id and entry 2 the
                    // price. The wait notice passes 4012 to startMode, and the 4012 case below
                    // clears this wait state.
                    case 4002 :
                    {
                        popScreen();
                        view = new OptionList(141);
                        view.setText("Gửi, xin vui lòng chờ ....");
                        view.startMode(2, 120, 4012);
                        pushScreen(view);
                        downloading = true;

                        // The cast fails with ClassCastException if the event data is not a
                        // MenuItem with a String[] payload. parseInt throws NumberFormatException
                        // on non-numeric text.
                        String[] values = (String[])((MenuItem)a_event.data).payload;

                        // Resets all three price slots to -1 so that balance data from an earlier
                        // purchase cannot reach the 4997 message.
                        for (int k = 0; k < priceInfo.length; k++)
                        {
                            priceInfo[k] = -1;
                        }

                        MoveRequest cmd2 = new MoveRequest();
                        // The second argument 0 is the same one used by the 4503 command's
                        // re-request. The 4504 delete passes 1 instead.
                        cmd2.setSong(Integer.parseInt(values[0]), 0);

                        Dance.getGameCanvas().send(cmd2);
                        // Only the price is stored here. Slots 1 and 2 wait for a 1296 reply.
                        priceInfo[0] = Integer.parseInt(values[2]);
                        return true;
                    }

                    // Replaces the 4002 wait notice with a notice whose startMode code is 4007, so
                    // closing it also clears currentSong.
                    case 4012 :
                        popScreen();
                        downloading = false;
                        pendingDialog = null;
                        view = new OptionList(132);
                        view.setText("Nhận ra địa chỉ liên kết các bài hát");
                        view.startMode(1, 3, 4007);
                        pushScreen(view);
                        return true;

                    // Checks whether the selected song is stored locally by comparing its
                    // lineStart with musicSlotIds[0] up to musicSlotIds[localMusicNum - 1].
                    // musicPops 1 is accepted only when useM4a is on, and 2 only when it is off.
                    // For example, slot value 1 with useM4a off shows the format notice and sends
                    // nothing. A match sends an ItemRequest and starts the progress bar with 30000
                    // and 130.
                    case 4503 :
                        MenuItem selectedItem = sharedMenu.list.getSelected();

                        // Built before the search but pushed only for a format mismatch or a song
                        // that is not stored locally.
                        view = new OptionList(132);

                        if (selectedItem != null)
                        {
                            boolean found = false;

                            // The loop does not break, so a song id that appears in two slots is
                            // handled once for each slot.
                            for (int k = 0; k < DanceCanvas.localMusicNum; k++)
                            {
                                if (selectedItem.lineStart == DanceCanvas.musicSlotIds[k])
                                {
                                    found = true;

                                    switch (DanceCanvas.musicPops[k])
                                    {
                                        case 1 : 
                                            if (DanceCanvas.useM4a)
                                            {
                                                ItemRequest cmd = new ItemRequest();
                                                cmd.setItemId(selectedItem.lineStart);

                                                Dance.getGameCanvas().send(cmd);
                                                ProgressBar.getInstance().start(30000, 130);
                                            }
                                            else
                                            {
                                                view.setText("định dạng nhạc không phù hợp, hãy vào cài đặt âm nhạc để thay đổi");
                                                view.startMode(1, 3, 4007);
                                                pushScreen(view);
                                            }
                                            break;

                                        case 2 : 
                                            if (DanceCanvas.useM4a)
                                            {
                                                view.setText("định dạng nhạc không phù hợp, hãy vào cài đặt âm nhạc,thay đổi các định dạng MID");
                                                view.startMode(1, 3, 4007);
                                                pushScreen(view);
                                            }
                                            else
                                            {
                                                ItemRequest cmd1 = new ItemRequest();
                                                cmd1.setItemId(selectedItem.lineStart);

                                                Dance.getGameCanvas().send(cmd1);
                                                ProgressBar.getInstance().start(30000, 130);
                                            }
                                            break;
                                    }
                                }
                            }

                            // The song is in no slot, so it is requested again with the second
                            // argument 0.
                            if (!found)
                            {
                                MoveRequest cmd3 = new MoveRequest();
                                cmd3.setSong(selectedItem.lineStart, 0);

                                Dance.getGameCanvas().send(cmd3);
                                view.setText("Bởi vì không gian lưu trữ có hạn, các file bài hát được xóa.Phải tải xuống lại");
                                pushScreen(view);
                                ProgressBar.getInstance().start(30000, 130);
                            }
                        }
                        return true;

                    // When useMidi is true, offers 4505, which re-runs the 4503 lookup. Otherwise
                    // it offers 44203, the delete confirmation. Both lists also get a 4007 entry,
                    // and the list is pushed over the current top.
                    case 4502 :
                        view = new OptionList(166);
                        if (useMidi)
                        {
                            view.setText("Nếu bạn đang sử dụng âm thanh trong vũ im lặng, sau đó đổi sang định dạng MID");
                            view.addItem(4505, "Đặt vào âm nhạc hiện hành");
                        }
                        else
                        {
                            view.addItem(44203, "Hủy bỏ");
                        }

                        view.addItem(4007, "Hủy bỏ");
                        pushScreen(view);
                        return true;

                    // Deletes the selected song. The song with lineStart 1028 is refused with a
                    // notice. With the stack left by 4502 and 44203 (carousel, option list,
                    // confirmation), the first pop removes the confirmation and the second removes
                    // the option list, so the wait notice sits on the carousel.
                    case 4504 : 
                        popScreen();
                        MenuItem selectedItem1 = sharedMenu.list.getSelected();
                        if (selectedItem1 != null)
                        {
                            if (selectedItem1.lineStart == 1028)
                            {
                                view = new OptionList(141);
                                view.setText("Bài hát này là bài hát đầu tiên, không thể bị xóa.");
                                view.startMode(1, 5, 4007);
                                pushScreen(view);
                                return true;
                            }

                            popScreen();

                            view = new OptionList(146);
                            view.setText("Bị xóa, xin vui lòng chờ đợi!");
                            pushScreen(view);
                            ProgressBar.getInstance().start(60000, 130);

                            // Clears the local record first, using the same argument pattern as
                            // the slot clearing in 44204 and 44205, before telling the server with
                            // argument 1.
                            DanceCanvas.saveMusic(selectedItem1.lineStart, -1, -1, 0, null, null, true);
                            if (songList != null)
                            {
                                songList.setItemAction(selectedItem1.lineStart);
                            }

                            MoveRequest cmd4 = new MoveRequest();
                            cmd4.setSong(selectedItem1.lineStart, 1);

                            Dance.getGameCanvas().send(cmd4);
                        }
                        return true;

                    // The common close code for most notices and Back entries. It clears
                    // downloading and currentSong but leaves ProgressDialog.enabled unchanged.
                    case 4007 : 
                        popScreen();
                        downloading = false;
                        currentSong = null;
                        return true;

                    // Unlike 4007, it also drops the shared progress dialog and clears
                    // ProgressDialog.enabled, so the next download creates a new one.
                    case 4995 : 
                        popScreen();
                        progressDialog = null;
                        currentSong = null;
                        downloading = false;
                        ProgressDialog.enabled = false;
                        return true;

                    // Handles a finished download whose event data must be the received byte[]. It
                    // sends an ActionRequest for the mail, saves the bytes, highlights the song in
                    // the list and reports the price. currentSong must still be set here.
                    case 4997 :
                        popScreen();
                        ActionRequest cmd = new ActionRequest();
                        cmd.reset(0, currentSong.mailId, 0);
                        Dance.getGameCanvas().send(cmd);

                        // musicType is 1 only when useM4a and m4aSupported are both true, and 2
                        // otherwise. This matches the extension chosen before the download
                        // started.
                        int musicType;
                        if (DanceCanvas.useM4a)
                        {
                            musicType = m4aSupported ? 1 : 2;
                        }
                        else
                        {
                            musicType = 2;
                        }

                        // The last argument is false here, while the slot-clearing calls pass true
                        // with null data.
                        DanceCanvas.saveMusic(
                            currentSong.mailId,
                            currentSong.senderId,
                            currentSong.sendTime,
                            musicType,
                            currentSong.title,
                            (byte[])a_event.data,
                            false
                        );

                        if (songList != null)
                        {
                            songList.highlightItem(currentSong.mailId);
                        }

                        view = new OptionList(132);
                        // Example: after a 44205 re-download, slot 0 is 0 and the plain success
                        // text is shown. A 4002 purchase of price 150 followed by a 1296 reply
                        // with major 1 gives slot 1 = 0 and the Ice-money text with 150. With
                        // major 0 and minor 350, it shows the points text with balance 350.
                        if (priceInfo[0] == 0)
                        {
                            view.setText(
                                "Xin chúc mừng! Bạn đã download thành công."
                                + currentSong.title
                                + "Bài hát"
                            );
                        }
                        else if (priceInfo[1] == 0)
                        {
                            view.setText(
                                "Xin chúc mừng! Bạn đã mua"
                                + currentSong.title
                                + "Props một bài hát, bạn sẽ được chi tiêu."
                                + priceInfo[0]
                                + "tiền Ice"
                            );
                        }
                        else
                        {
                            view.setText(
                                "Xin chúc mừng! Bạn đã mua"
                                + currentSong.title
                                + "Props một bài hát, bạn sẽ được chi tiêu."
                                + priceInfo[0]
                                + "Các điểm, điểm hiện tại cân bằng số điểm của bạn"
                                + priceInfo[2]
                                + "Điểm!"
                            );

                            // Only this branch copies the new balance to Dance.pointBalance.
                            Dance.pointBalance = priceInfo[2];
                        }

                        // 44202 opens the SceneManager screen, and 4007 closes this notice.
                        view.addItem(44202, "Quay lại khu vực điểm");
                        view.addItem(4007, "Trở lại");
                        pushScreen(view);

                        // Clears the download state so that a later 698 reply offers a new
                        // download instead of the wait notice.
                        currentSong = null;
                        downloading = false;
                        ProgressDialog.enabled = false;
                        return true;

                    // Closes the option list first and then queues 4503, so the lookup runs on the
                    // carousel's current selection.
                    case 4505 :
                        popScreen();
                        this.postEvent(5, 4503);
                        return true;

                    // Refuses to start while a download dialog is active and shows the notice
                    // inside that dialog through setDialog. Otherwise it sends an AuthRequest for
                    // currentSong.mailId and waits with follow-up code 44201. The type 6 code 1296
                    // handles the reply.
                    case 44200 :
                        if (ProgressDialog.enabled)
                        {
                            view = new OptionList(132);
                            view.setText("Là bốc hàng, thử lại sau ...");
                            view.startMode(1, 10, 4996);
                            progressDialog.setDialog(view);
                        }
                        else
                        {
                            popScreen();

                            AuthRequest cmdSong = new AuthRequest();
                            cmdSong.setSongId(currentSong.mailId);
                            Dance.getGameCanvas().send(cmdSong);

                            view = new OptionList(141);
                            view.setText("Cảm ơn bạn đã hỗ trợ ! Hệ thống ngay lập tức xử lý thông tin của bạn. ");
                            view.startMode(2, 120, 44201);
                            pushScreen(view);
                        }
                        return true;

                    // Replaces the 44200 wait notice with a notice that offers a retry through
                    // 44200 or a close through 4007.
                    case 44201 :
                        popScreen();
                        view = new OptionList(141);
                        view.setText("Thật không may, do vấn đề truyền dẫn mạng, hoạt động của bạn đã không thành công");
                        view.addItem(44200, "Hãy thử lại");
                        view.addItem(4007, "Trở lại");
                        pushScreen(view);
                        return true;

                    // The new SceneManager is entered before it is pushed, so its resources exist
                    // when its back softkey is set. That softkey is set to 4005, which the first
                    // case pops.
                    case 44202 :
                        popScreen();
                        SceneManager spm = new SceneManager(midlet);
                        spm.onEnter();
                        spm.resources.menu.setRightSoftkey(4005, "Trở lại");
                        pushScreen(spm);
                        return true;

                    // Pushed over the 4502 option list without popping it. The 4504 case depends
                    // on that layering for its second pop.
                    case 44203 :
                        view = new OptionList(141);
                        view.setText("Chú ý! Xóa bài hát này, sau đó tải về các bài hát sẽ được tái thanh toán");
                        view.addItem(4504, "OK");
                        view.addItem(4007, "Trở lại");
                        pushScreen(view);
                        return true;

                    // First removes any local copy of currentSong from slots 1 and up, skipping
                    // slot 0. It then chooses the format by free space and posts 44200 exactly
                    // once on every branch. Free space above 204800 bytes (200 * 1024) keeps m4a.
                    // Exactly 204800 also keeps m4a, because the loop condition is false from the
                    // start, flg stays false and m4aSupported is set to true.
                    case 44204 : // Download
                        if (DanceCanvas.localMusicNum > 1)
                        {
                            for (int k = 1; k < DanceCanvas.localMusicNum; k++)
                            {
                                if (currentSong.mailId == DanceCanvas.musicSlotIds[k])
                                {
                                    DanceCanvas.saveMusic(DanceCanvas.musicSlotIds[k], -1, -1, 0, null, null, true);
                                }
                            }
                        }

                        if (DanceCanvas.useM4a)
                        {
                            if (DanceCanvas.freeSpace > 200 * 1024)
                            {
                                m4aSupported = true;
                                this.postEvent(5, 44200);
                            }
                            else
                            {
                                if (DanceCanvas.localMusicNum > 1)
                                {
                                    int cnt = 1;
                                    boolean flg = false;

                                    // Calls playMusicSlot for counters from 1 up to localMusicNum
                                    // - 2 while free space stays below 204800. Example: with
                                    // localMusicNum 4, it calls slots 1 and 2, then at counter 3
                                    // it gives up and sets m4aSupported to false.
                                    while (DanceCanvas.freeSpace < 200 * 1024 && !flg)
                                    {
                                        if (cnt < DanceCanvas.localMusicNum - 1)
                                        {
                                            DanceCanvas.playMusicSlot(cnt);
                                        }
                                        else
                                        {
                                            flg = true;
                                            m4aSupported = false;
                                            this.postEvent(5, 44200);
                                        }

                                        cnt = cnt + 1;
                                    }

                                    if (!flg)
                                    {
                                        m4aSupported = true;
                                        this.postEvent(5, 44200);
                                    }
                                }
                                else
                                {
                                    m4aSupported = false;
                                    this.postEvent(5, 44200);
                                }
                            }
                        }
                        else
                        {
                            m4aSupported = false;
                            this.postEvent(5, 44200);
                        }                    

                        return true;

                    // Runs the same free-space check as 44204 without posting anything, but its
                    // counter starts at 0, so slot 0 is also passed to playMusicSlot. With
                    // localMusicNum 4, it calls slots 0, 1 and 2 before giving up. It then starts
                    // the HTTP download directly, unless a download dialog is already active.
                    case 44205 : // Download again
                        popScreen();

                        if (DanceCanvas.localMusicNum > 1)
                        {
                            for (int k = 1; k < DanceCanvas.localMusicNum; k++)
                            {
                                if (currentSong.mailId == DanceCanvas.musicSlotIds[k])
                                {
                                    DanceCanvas.saveMusic(DanceCanvas.musicSlotIds[k], -1, -1, 0, null, null, true);
                                }
                            }
                        }

                        if (DanceCanvas.useM4a)
                        {
                            if (DanceCanvas.freeSpace > 200 * 1024)
                            {
                                m4aSupported = true;
                            }
                            else
                            {
                                if (DanceCanvas.localMusicNum > 1) 
                                {
                                    int cnt = 0;
                                    boolean flg = false;

                                    while (DanceCanvas.freeSpace < 200 * 1024 && !flg)
                                    {
                                        if (cnt < DanceCanvas.localMusicNum - 1) 
                                        {
                                            DanceCanvas.playMusicSlot(cnt);
                                        }
                                        else
                                        {
                                            flg = true;
                                            m4aSupported = false;
                                        }

                                        cnt = cnt + 1;
                                    }

                                    if (!flg)
                                    {
                                        m4aSupported = true;
                                    }
                                }
                                else
                                {
                                    m4aSupported = false;
                                }
                            }
                        }
                        else
                        {
                            m4aSupported = false;
                        }
                        
                        // The static flag prevents a second concurrent download. While it is set,
                        // the existing dialog only gets a new notice with code 4996.
                        if(!ProgressDialog.enabled)
                        {
                            ProgressDialog.enabled = true;
                            initProgressDialog();
                            pushScreen(progressDialog);

                            if (currentSong.attachment.endsWith(".mp3")) 
                            {
                                if (DanceCanvas.useM4a)
                                {
                                    if (m4aSupported)
                                    {
                                        // Example: "a/song.mp3" has length 10, so the result is
                                        // "a/song." + "m4a" = "a/song.m4a". Only the extension is
                                        // cut, wherever else "mp3" occurs in the path.
                                        currentSong.attachment = currentSong.attachment.substring(0, currentSong.attachment.length() - 3)+"m4a";
                                    }
                                    else
                                    {
                                        // When m4a is not kept, the mp3 extension is replaced with
                                        // mid.
                                        currentSong.attachment = currentSong.attachment.substring(0, currentSong.attachment.length() - 3)+"mid";
                                    }
                                }
                                else 
                                {
                                    // With useM4a off, any mp3 attachment is fetched as mid
                                    // regardless of m4aSupported.
                                    currentSong.attachment = currentSong.attachment.substring(0, currentSong.attachment.length() - 3)+"mid";
                                }
                            }
                            
                            // A re-download is free, so price slot 0 is set to 0 and the 4997 case
                            // picks the plain success text.
                            priceInfo[0] = 0;

                            // The request is built from currentSong's content and its attachment
                            // with the rewritten extension. The 4997 case is where received bytes
                            // are saved.
                            HttpRequest httpReq = new HttpRequest(100, currentSong.content, currentSong.attachment);

                            httpReq.start();
                        }
                        else
                        {
                            if (progressDialog != null)
                            {
                                view = new OptionList(132);
                                view.setText("Tải về ...");
                                view.startMode(1, 10, 4996);
                                popScreen();
                                progressDialog.setDialog(view);
                            }
                        }
                    
                        // Resets the shared progress bar on both branches, after the download has
                        // been started or refused.
                        ProgressBar.getInstance().reset();
                        return true;
                }

                break;

            case 6 : 
                switch (a_event.code)
                {
                    // Pops the top screen and then reacts to mail.readFlag. Value 5 means not
                    // found, 3 a failed cancel and 4 a default song that cannot be removed. Value
                    // 2 refreshes page 1 of sharedMenu. Value 0 offers a download through 44204,
                    // and 1 offers a re-download through 44205. Any other value pushes nothing.
                    case 698 :
                        MailResponse mail = (MailResponse)a_event.data;

                        downloading = false;
                        pendingDialog = null;

                        popScreen();

                        view = new OptionList(141);
                        switch (mail.readFlag)
                        {
                            case 5 : 
                                view.setText("Không tìm thấy bài hát này, hãy truy cập vào bộ sưu tập âm nhạc để xem");
                                view.startMode(1, 5, 4007);
                                pushScreen(view);
                                break;

                            case 3 : 
                                view.setText("Hủy bỏ bài hát không thành công! ");
                                view.startMode(1, 5, 4007);
                                pushScreen(view);
                                break;

                            case 4 : 
                                view.setText("Bài hát này không thể loại bỏ, bài hát mặc định");
                                view.startMode(1, 5, 4007);
                                pushScreen(view);
                                break;

                            case 2 : 
                                sharedMenu.requestPage(1);
                                break;

                            case 0 : 
                                // Offers the download only when no download is pending. In both
                                // branches currentSong is then replaced by this mail. The label is
                                // read from songList's selection, so songList must be set and must
                                // have a selected item.
                                if (!downloading && currentSong == null)
                                {
                                    view.setText(songList.menuList.getSelected().label);
                                    view.addItem(44204, "Tải về");
                                    view.addItem(4007, "Hủy bỏ");
                                    pushScreen(view);
                                    if (!DanceCanvas.notified)
                                    {
                                        // Posted at most once, because DanceCanvas.notified is set
                                        // right after and nothing in this class clears it.
                                        this.postEvent(5, 184);
                                        DanceCanvas.notified = true;
                                    }
                                }
                                else
                                {
                                    view.setText("Truy cập vào thông tin bài hát ....");
                                    view.startMode(1, 3, 4007);
                                    pushScreen(view);
                                }
                                currentSong = mail;
                                break;

                            case 1 : 
                                if (!downloading && currentSong == null)
                                {
                                    view.setText("Những bài hát bạn đã mua, tải xuống lại?");
                                    view.addItem(44205, "Tải về");
                                    view.addItem(4007, "Hủy bỏ");
                                    pushScreen(view);
                                }
                                else
                                {
                                    view.setText("Truy cập vào thông tin bài hát ....");
                                    view.startMode(1, 3, 4007);
                                    pushScreen(view);
                                }
                                currentSong = mail;
                                break;
                        }

                        ProgressBar.getInstance().reset();
                        return true;

                    // Major 0 or 1 lets the download go ahead. Major 1 sets price slot 1 to 0, and
                    // major 0 sets it to 1 and stores minor as the balance in slot 2. The download
                    // then starts as in 44205, but slot 0 keeps the price from 4002. Any other
                    // major shows an error, and all download state is cleared.
                    case 1296 :
                        popScreen();

                        VersionReply3 rsp = (VersionReply3)a_event.data;
                        if(rsp.major == 0 || 1 == rsp.major)
                        {
                            if(1 == rsp.major)
                            {
                                priceInfo[1] = 0;
                            }
                            else
                            {
                                priceInfo[1] = 1;
                                priceInfo[2] = rsp.minor;
                            }
                            
                            if(!ProgressDialog.enabled)
                            {
                                ProgressDialog.enabled = true;
                                initProgressDialog();
                                pushScreen(progressDialog);
                                
                                // Uses the same extension rewrite as 44205, driven by the
                                // m4aSupported value left by the earlier 44204 check.
                                if (currentSong.attachment.endsWith(".mp3")) 
                                {
                                    if (DanceCanvas.useM4a)
                                    {
                                        if (m4aSupported)
                                        {
                                            currentSong.attachment = currentSong.attachment.substring(0, currentSong.attachment.length() - 3)+"m4a";
                                        }
                                        else
                                        {
                                            currentSong.attachment = currentSong.attachment.substring(0, currentSong.attachment.length() - 3)+"mid";
                                        }
                                    }
                                    else 
                                    {
                                        currentSong.attachment = currentSong.attachment.substring(0, currentSong.attachment.length() - 3)+"mid";
                                    }
                                }

                                HttpRequest httpReq = new HttpRequest(100, currentSong.content, currentSong.attachment);
                                
                                httpReq.start();
                            }
                            else
                            {
                                if (progressDialog != null)
                                {
                                    view = new OptionList(132);
                                    view.setText("Tải về ...");
                                    view.startMode(1, 10, 4996);
                                    popScreen();
                                    progressDialog.setDialog(view);
                                }
                            }
                            // Cleared on both branches, so a later 698 reply is not treated as
                            // busy because of this flag.
                            downloading = false;
                        }
                        else
                        {
                            String message = "";

                            view = new OptionList(141);
                            // Majors 3 and 4 have fixed texts. Any other value is looked up
                            // through ErrorMessages.getErrorMessage, and a null result becomes an
                            // empty text.
                            switch (rsp.major)
                            {
                                case 3:
                                    view.setText("G là không đủ cho tiền của bạn! Về nhận được các trò chơi.");
                                    view.addItem(4007, "OK");
                                    break;

                                case 4:
                                    view.setText("Điểm cân bằng của bạn thiếu (tình trạng code: 1182)");
                                    view.addItem(44202, "Các điểm khu vực");
                                    break;

                                default:
                                    ErrorMessages errmsg = new ErrorMessages();
                                    message = ErrorMessages.getErrorMessage(rsp.major);
                                    view.addItem(44202, "Các điểm khu vực");
                                    view.setText(message != null ? message : "");
                                    break;
                            }

                            view.addItem(4007, "Trở lại");
                            pushScreen(view);

                            // Clears all download state, so the next attempt starts a new progress
                            // dialog.
                            currentSong = null;
                            progressDialog = null;
                            ProgressDialog.enabled = false;
                            downloading = false;
                        }

                        return true;

                    // Levels 0 and 1 show the same success text, and level 2 shows the failure
                    // text. Any other level pushes nothing, but the progress bar is still reset.
                    case 1284 :
                        LevelReply rsp3 = (LevelReply)a_event.data;

                        view = new OptionList(141);
                        switch (rsp3.level)
                        {
                            case 0 : 
                                view.clear();
                                view.setText("Đặt âm nhạc thành công!");
                                view.startMode(1, 3, 4007);
                                pushScreen(view);
                                break;

                            case 1 : 
                                view.clear();
                                view.setText("Đặt âm nhạc thành công!");
                                view.startMode(1, 3, 4007);
                                pushScreen(view);
                                break;

                            case 2 : 
                                view.clear();
                                view.setText("Chọn nhạc không thành công!");
                                view.startMode(1, 3, 4007);
                                pushScreen(view);
                                break;
                        }

                        ProgressBar.getInstance().reset();
                        return true;

                    // Status 0 shows a purchase text with a fixed 199 points and takes the balance
                    // from rsp1.code. Any other status shows the ErrorMessages text, or a fixed
                    // failure text when that is null. The try covers a failed cast and a null
                    // currentSong.
                    case 2054 : // Downloaded
                        try
                        {
                            StatusResponse rsp1 = (StatusResponse)a_event.data;

                            popScreen();

                            if (rsp1.status == 0)
                            {
                                if (songList != null)
                                {
                                    songList.highlightItem(currentSong.mailId);
                                }

                                String s = "Xin chúc mừng! Bạn đã mua" + currentSong.title
                                         + "Props một bài hát, bạn sẽ chi tiêu 199 điểm, hiện tại cân bằng số điểm của bạn" + rsp1.code + "Điểm!";

                                view = new OptionList(132);
                                view.setText(s);
                                view.addItem(44202, "Quay lại khu vực điểm");
                                view.addItem(4007, "Trở lại");
                                pushScreen(view);
                            }
                            else
                            {
                                view = new OptionList(132);

                                ErrorMessages errmsg1 = new ErrorMessages();
                                String errstr = ErrorMessages.getErrorMessage(rsp1.status);

                                view.setText(errstr != null ? errstr : "Tải về thất bại");
                                view.startMode(1, 3, 4007);
                                pushScreen(view);
                            }

                            currentSong = null;
                            downloading = false;
                            ProgressDialog.enabled = false;
                            return true;
                        }
                        catch (Exception ex)
                        {
                            String s = "CMD_Progress_DownLoaded=>" + ex.toString();
                            // The download is over either way, so a later one is not refused as busy.
                            currentSong = null;
                            downloading = false;
                            ProgressDialog.enabled = false;
                            return true;
                        }

                    // All four reply codes get the same handling. The old top is popped before the
                    // timeout notice is pushed, and the notice passes 4005 to startMode, the code
                    // the first command case pops. All download state is then cleared.
                    case 200000 : 
                    case 200001 : 
                    case 200002 : 
                    case 200004 : 
                        view = new OptionList(132);
                        view.setText("Network timeout Hãy thử lại.");
                        view.startMode(1, 3, 4005);
                        popScreen();
                        pushScreen(view);

                        currentSong = null;
                        progressDialog = null;
                        ProgressDialog.enabled = false;
                        downloading = false;
                        return true;
                }

                break;
        }

        // Reached for unknown event types and for codes missing from either switch. handleEvent
        // then reports the event as not handled.
        return false;
    }

}
