/*
 * Builds and drives a room menu from either a PlayerProfile or a ServerInfoReply2. Both
 * showRoomInfo overloads copy the same room settings into fields and into DanceCanvas statics,
 * then rebuild the menu rows. playMode decides which rows carry an action code and the highlight
 * color, and canStart records whether the slot states allow a start. A song or bonus change since
 * the previous update is posted as event 2107 or 2110. handleEvent turns actions 2159, 2165 and
 * 2102 into requests or softkey changes, and paint draws the menu with a ticker panel and a
 * decorative frame.
 */
package app.clothing;

import app.net.msg.HeartbeatRequest2;
import app.net.msg.PlayerProfile;
import app.net.msg.ServerInfoReply2;
import app.net.msg.UserIdRequest;
import app.res.GameUtil;
import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.MenuList;
import app.ui.Painter;
import app.ui.ProgressBar;
import app.ui.TextWrap;
import app.ui.TickerBar;

import dance.DanceCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import midlet.Dance;

public final class RoomScreen extends BaseScreen{
	public MenuList menu;
	private BaseScreen activeScreen;
	/**
	 * Rows with an action code use selectedColor and rows with code 0 use normalColor; both are
	 * static and shared by all instances.
	 */
	private static int selectedColor = 0x44b3ff;
	private static int normalColor = 0x6f00a3;
	public TickerBar hintPanel;
	public int gameMode;
	public int keyCount;
	private int roomOpen;
	public int playMode;
	public int syncType;
	/**
	 * lastBonus and lastSongName keep the previous update's values so the next showRoomInfo can
	 * tell what changed; a null lastSongName marks the first update.
	 */
	private int lastBonus;
	private String lastSongName;
	/**
	 * Filled from the profile's flags or the reply's tick; action 2102 reads it to pick the token.
	 */
	private int difficulty;
	public int playerCount;
	private int animFrame;
	private Image backgroundImage;
	/**
	 * Reset on each showRoomInfo and set only when more than one player is present and the
	 * relevant slot has status 2.
	 */
	public boolean canStart;
	public RoomScreen()
	{
		menu=new MenuList();
		menu.setCapacity(22);
		menu.setRowCount(4);
		menu.setPageInfo(0, 0);
		menu.setLeftSoftkey(2159,"Bắt đầu");
		menu.setRightSoftkey(191,"Trở lại");
		menu.marker=2;
		menu.setSize(176, 114);
		menu.visible=false;
		hintPanel=new TickerBar();
		// The hint panel is 35 tall from y 149, so it spans y 149 to 184.
		hintPanel.setPosition(0, 149);
		hintPanel.setSize(176, 35);
		activeScreen=menu;
		if(backgroundImage==null)
		{
			backgroundImage=GameUtil.loadImage("huabian");
		}
		animFrame=0;
	}
	public final void showRoomInfo(PlayerProfile profile)
	{
		canStart=false;
		// The menu is rebuilt from scratch on each update, so rows never build up across calls.
		menu.clear();		
		roomOpen=profile.userId2;
		keyCount=profile.level;
		playMode=profile.gems;
		syncType=profile.gold;
		gameMode=profile.serverId;
		playerCount=profile.energy;
		DanceCanvas.penaltyMode=playerCount;
		// the next game's keys, mode and song, which GameScene reads from the canvas
		DanceCanvas.keyCount=keyCount;
		DanceCanvas.model=syncType;
		DanceCanvas.gameSceneId=gameMode;
		DanceCanvas.musicId=profile.exp;
		DanceCanvas.musicName=profile.nickname;
		String text;
		// A level of 4 gives the four-key label; any other value gives the eight-key label.
		if(profile.level==4)
		{
			text="Model:"+"Bốn phím";
		}
		else
		{
			text="Model:"+"Tám phím";
		}
		if(syncType==0)
		{
			text=text+"+ Miễn phí";
		}
		else
		{
			text=text+"+ Sync";
		}
		String songText;
		String[] lines;
		// Rows come in a fixed order: mode, bonus (only when rank is 0 or more), song, two slot
		// rows, invite, then open or lock. With playMode 1 most rows get an action code and
		// selectedColor; with playMode 0 they get code 0 and normalColor.
		if(playMode==1)
		{
			menu.addItem("", 0, text, 2151, selectedColor);
			if(profile.rank>=0)
			{
				menu.addItem("", 0, "Bonus:"+profile.rank+"G", 2152, selectedColor);
			}
		}
		else
		{
			menu.addItem("", 0, text, 0, normalColor);
			if(profile.rank>=0)
			{
				menu.addItem("", 0, "Bonus:"+profile.rank+"G", 0, normalColor);
			}
		}
		songText="Âm nhạc:"+profile.nickname+" "+"Khó khăn"+"："+profile.vipLevel;
		int mpos;
		// rework the separator before the difficulty label until the text fits on one line
		for(lines = TextWrap.wrapText(songText, 164); lines.length>1; lines = TextWrap.wrapText(songText, 164))
		{
			// Once the "~" is in place, each pass deletes the one character before it, which
			// shortens the song name; e.g. "Âm nhạc:ABC~Khó khăn：3" becomes "Âm nhạc:AB~Khó
			// khăn：3".
			if((mpos=songText.indexOf("~Khó khăn"))!=-1)
			{
				songText=songText.substring(0,mpos-1)+songText.substring(mpos);
			}
			else
			{
				if((mpos=songText.indexOf("Khó khăn"))!=-1)
				{
					// The first pass finds no "~" and overwrites the space before the label with
					// it, e.g. "Âm nhạc:ABC Khó khăn：3" becomes "Âm nhạc:ABC~Khó khăn：3".
					songText=songText.substring(0,mpos-1)+"~"+songText.substring(mpos);
				}
			}
		}
		if(playMode==1)
		{
			// With a second player whose slot 1 status is 2, the song row loses its action code
			// even under playMode 1.
			if((profile.energy>1)&&(profile.slotIds[1]==2))
			{
				menu.addItem("", profile.exp, songText, 0, normalColor);
			}
			else
			{
				menu.addItem("", profile.exp, songText, 2153, selectedColor);
			}
		}
		else
		{
			menu.addItem("", profile.exp, songText, 0, normalColor);
		}
		if(profile.energy>1)
		{
			// A start needs slot 0 at status 2 under playMode 0, or slot 1 at status 2 under
			// playMode 1.
			if((profile.slotIds[0]==2&&playMode==0)||(profile.slotIds[1]==2&&playMode==1))
			{
				canStart=true;
			}
			text="Chủ phòng:"+profile.slotNames[0]+" ";
			text+=profile.slotDescs[0]+" ";
			// Status 1 adds the waiting label and status 2 the ready label; any other status adds
			// nothing after the description.
			if(profile.slotIds[0]==1)
			{
				text+="Chờ đợi";
			}
			else
			{
				if(profile.slotIds[0]==2)
				{
					text+="Sẵn sàng";
				}
			}
			if(playMode==1)
			{
				menu.addItem("", 0, text, 0, normalColor);
			}
			else
			{
				// Under playMode 0 this slot-0 row is the selectable one, carrying the slot name
				// and code 2162; under playMode 1 the slot-1 row takes that role.
				menu.addItem(profile.slotNames[0], 0, text, 2162, selectedColor);
			}
			text="Người chơi:"+profile.slotNames[1]+" ";
			text+=profile.slotDescs[1]+" ";
			if(profile.slotIds[1]==1)
			{
				text+="Chờ đợi";
			}
			else
			{
				if(profile.slotIds[1]==2)
				{
					text+="Sẵn sàng";
				}
			}
			if(playMode==1)
			{
				menu.addItem(profile.slotNames[1], 0, text, 2162, selectedColor);
			}
			else
			{
				menu.addItem(profile.slotNames[1], 0, text, 0, normalColor);
			}
		}
		else
		{
			// With at most one player, only slot 0 is described, the second row is a bare label,
			// and canStart stays false.
			text="Chủ phòng:"+profile.slotNames[0]+" ";
			text+=profile.slotDescs[0]+" ";
			if(profile.slotIds[0]==1)
			{
				text+="Chờ đợi";
			}
			else
			{
				if(profile.slotIds[0]==2)
				{
					text+="Sẵn sàng";
				}
			}
			menu.addItem("", 0, text, 0, normalColor);
			menu.addItem("", 0, "Người chơi:", 0, normalColor);
		}
		if(playMode==1)
		{
			menu.addItem("", 0, "Mời thi đấu", 2163, selectedColor);
		}
		else
		{
			menu.addItem("", 0, "Mời thi đấu", 0, normalColor);
		}
		// roomOpen 1 gives code 2157; any other value gives code 2158.
		if(roomOpen==1)
		{
			if(playMode==1)
			{
				menu.addItem("", 0, "Mở phòng", 2157, selectedColor);
			}
			else
			{
				menu.addItem("", 0, "Mở phòng", 0, normalColor);
			}
		}
		else
		{
			if(playMode==1)
			{
				menu.addItem("", 0, "Khoá phòng", 2158, selectedColor);
			}
			else
			{
				menu.addItem("", 0, "Khoá phòng", 0, normalColor);
			}
		}
		difficulty=profile.flags;
		// Event 2107 carries the profile and is posted only when this is not the first update,
		// indexOfMusic returns -1 for the song id, and the song name differs from the last one.
		if(DanceCanvas.indexOfMusic(profile.exp)!=-1||(lastSongName==null)||profile.nickname.equals(lastSongName))
		{
		}
		else
		{
			postEvent(5, 2107, profile);
		}
		if(lastSongName!=null)
		{
			// A bonus change is posted as event 2110 with the new value, only under playMode 0 and
			// never on the first update.
			if(!(lastBonus==profile.rank))
			{
				if(playMode==0)
				{
					postEvent(5, 2110, new Integer(profile.rank));
				}
			}
		}
		// Stored only after the comparisons above have used the previous values.
		lastSongName=profile.nickname;
		lastBonus=profile.rank;
		menu.setLeftSoftkey(2159, "Bắt đầu");
	}
	/**
	 * Same layout and events as the PlayerProfile overload, reading port, maxPlayers, uptime,
	 * onlinePlayers, version, region, flags, motd, worldId, mapCount and tick in place of the
	 * profile's fields.
	 */
	public final void showRoomInfo(ServerInfoReply2 profile)
	{
		canStart=false;
		menu.clear();		
		roomOpen=profile.port;
		keyCount=profile.maxPlayers;
		playMode=profile.uptime;
		syncType=profile.onlinePlayers;
		gameMode=profile.version;
		playerCount=profile.region;
		DanceCanvas.penaltyMode=playerCount;
		DanceCanvas.keyCount=keyCount;
		DanceCanvas.model=syncType;
		DanceCanvas.gameSceneId=gameMode;
		DanceCanvas.musicId=profile.flags;
		DanceCanvas.musicName=profile.motd;
		String text;
		if(profile.maxPlayers==4)
		{
			text="Model:"+"Bốn phím";
		}
		else
		{
			text="Model:"+"Tám phím";
		}
		if(syncType==0)
		{
			text=text+"+ Miễn phí";
		}
		else
		{
			text=text+"+ Sync";
		}
		String songText;
		String[] lines;
		if(playMode==1)
		{
			menu.addItem("", 0, text, 2151, selectedColor);
			if(profile.worldId>=0)
			{
				menu.addItem("", 0, "Bonus:"+profile.worldId+"G", 2152, selectedColor);
			}
		}
		else
		{
			menu.addItem("", 0, text, 0, normalColor);
			if(profile.worldId>=0)
			{
				menu.addItem("", 0, "Bonus:"+profile.worldId+"G", 0, normalColor);
			}
		}
		songText="Âm nhạc:"+profile.motd+" "+"Khó khăn"+"："+profile.mapCount;
		int mpos;
		// rework the separator before the difficulty label until the text fits on one line
		for(lines = TextWrap.wrapText(songText, 164); lines.length>1; lines = TextWrap.wrapText(songText, 164))
		{
			if((mpos=songText.indexOf("~Khó khăn"))!=-1)
			{
				songText=songText.substring(0,mpos-1)+songText.substring(mpos);
			}
			else
			{
				if((mpos=songText.indexOf("Khó khăn"))!=-1)
				{
					songText=songText.substring(0,mpos-1)+"~"+songText.substring(mpos);
				}
			}
		}
		if(playMode==1)
		{
			if((profile.region>1)&&(profile.slotIds[1]==2))
			{
				menu.addItem("", profile.flags, songText, 0, normalColor);
			}
			else
			{
				menu.addItem("", profile.flags, songText, 2153, selectedColor);
			}
		}
		else
		{
			menu.addItem("", profile.flags, songText, 0, normalColor);
		}
		if(profile.region>1)
		{
			if((profile.slotIds[0]==2&&playMode==0)||(profile.slotIds[1]==2&&playMode==1))
			{
				canStart=true;
			}
			text="Chủ phòng:"+profile.slotNames[0]+" ";
			text+=profile.slotIcons[0]+" ";
			if(profile.slotIds[0]==1)
			{
				text+="Chờ đợi";
			}
			else
			{
				if(profile.slotIds[0]==2)
				{
					text+="Sẵn sàng";
				}
			}
			if(playMode==1)
			{
				menu.addItem("", 0, text, 0, normalColor);
			}
			else
			{
				menu.addItem(profile.slotNames[0], 0, text, 2162, selectedColor);
			}
			text="Người chơi:"+profile.slotNames[1]+" ";
			text+=profile.slotIcons[1]+" ";
			if(profile.slotIds[1]==1)
			{
				text+="Chờ đợi";
			}
			else
			{
				if(profile.slotIds[1]==2)
				{
					text+="Sẵn sàng";
				}
			}
			if(playMode==1)
			{
				menu.addItem(profile.slotNames[1], 0, text, 2162, selectedColor);
			}
			else
			{
				menu.addItem(profile.slotNames[1], 0, text, 0, normalColor);
			}
		}
		else
		{
			text="Chủ phòng:"+profile.slotNames[0]+" ";
			text+=profile.slotIcons[0]+" ";
			if(profile.slotIds[0]==1)
			{
				text+="Chờ đợi";
			}
			else
			{
				if(profile.slotIds[0]==2)
				{
					text+="Sẵn sàng";
				}
			}
			menu.addItem("", 0, text, 0, normalColor);
			menu.addItem("", 0, "Người chơi:", 0, normalColor);
		}
		if(playMode==1)
		{
			menu.addItem("", 0, "Mời thi đấu", 2163, selectedColor);
		}
		else
		{
			menu.addItem("", 0, "Mời thi đấu", 0, normalColor);
		}
		if(roomOpen==1)
		{
			if(playMode==1)
			{
				menu.addItem("", 0, "Mở phòng", 2157, selectedColor);
			}
			else
			{
				menu.addItem("", 0, "Mở phòng", 0, normalColor);
			}
		}
		else
		{
			if(playMode==1)
			{
				menu.addItem("", 0, "Khoá phòng", 2158, selectedColor);
			}
			else
			{
				menu.addItem("", 0, "Khoá phòng", 0, normalColor);
			}
		}
		difficulty=profile.tick;
		if(DanceCanvas.indexOfMusic(profile.flags)!=-1||(lastSongName==null)||profile.motd.equals(lastSongName))
		{
		}
		else
		{
			postEvent(5, 2107, profile);
		}
		if(lastSongName!=null)
		{
			if(!(lastBonus==profile.worldId))
			{
				if(playMode==0)
				{
					postEvent(5, 2110, new Integer(profile.worldId));
				}
			}
		}
		lastSongName=profile.motd;
		lastBonus=profile.worldId;
		menu.setLeftSoftkey(2159, "Bắt đầu");
	}
	public final boolean handleEvent(InputEvent ievent)
	{
		// The menu gets events first; only unhandled type-5 codes 2159, 2165 and 2102 are acted on
		// here, and everything else returns false.
		if((activeScreen!=null)&&(activeScreen.handleEvent(ievent)))
		{
			return true;
		}
		switch(ievent.type)
		{
			case 5:
			switch(ievent.code)
			{
				case 2159:
				UserIdRequest userIdRequest=new UserIdRequest();
				// loadUserId fills the request before it is sent; a message is shown instead of
				// the progress bar.
				userIdRequest.loadUserId();
				Dance.getGameCanvas().send(userIdRequest);
				DanceCanvas.showMessage("Đang chuẩn bị, xin vui lòng chờ !");
				return true;
				case 2165:
				menu.setLeftSoftkey(2159, "Bắt đầu");
				return true;
				case 2102:
				HeartbeatRequest2 p=new HeartbeatRequest2();
				// A difficulty of 1 sends token 2; any other value sends token 1.
				if(difficulty==1)
				{
					p.setToken(2);
				}
				else
				{
					p.setToken(1);
				}
				Dance.getGameCanvas().send(p);
				ProgressBar.getInstance().start(30000, 130);
				return true;
			}
		}
		return false;
	}
	public final void paint(Graphics g)
	{
		if(activeScreen!=null)
		{
			activeScreen.paint(g);
			if(activeScreen==menu)
			{
				// visible is a static field, so this clears a flag shared by every TickerBar
				// before the hint panel paints.
				TickerBar.visible=false;
				hintPanel.paint(g);
			}
			// animFrame cycles through 0 to 40, one step per paint.
			animFrame++;
			if(animFrame>40)
			{
				animFrame=0;
			}
			// Drawn only while a screen is active: two lines at y 159, then the image at x 49 and
			// a mirrored copy at x 87, both from y 149 over the top of the hint panel.
			g.setColor(0x6514dd);
			g.drawLine(8,159,61,159);
			g.drawLine(112, 159, 165, 159);
			g.drawImage(backgroundImage, 49, 149, Graphics.LEFT| Graphics.TOP);
			Painter.drawTransformedImage(g, backgroundImage, 87, 149, (Graphics.LEFT| Graphics.TOP),Sprite.TRANS_MIRROR);
		}
	}
	public final void release()
	{
		// Only the menu and hint panel references are dropped; activeScreen and backgroundImage
		// keep theirs.
		menu = null;
		hintPanel = null;
		System.gc();
	}
}
