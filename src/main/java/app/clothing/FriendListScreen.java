/*
 * Shows a paged player list and a one-row detail view, switching between two ScrollableTable
 * instances through activeScreen, which gets input first and is the only one painted. requestList
 * sends the current page in a TitleSelectRequest and starts the progress bar. A later event 668
 * carries a RankingResponse that refills the list, and addPlayerEntry fills the detail table from
 * a ShopItemResponse. Both fill paths turn a 0–2 status and a zero/non-zero flag into the same
 * text columns, and both mark the local player's row red.
 */
package app.clothing;

import app.net.msg.ShopItemResponse;
import app.net.msg.RankingResponse;
import app.net.msg.TitleSelectRequest;
import app.ui.BaseScreen;
import app.ui.InputEvent;
import app.ui.ProgressBar;
import app.ui.ScrollableTable;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

public final class FriendListScreen extends BaseScreen{
	private BaseScreen activeScreen;
	public ScrollableTable listTable;
	public ScrollableTable detailTable;
	/**
	 * One-based page number sent with each list request; the previous-page action never lowers it
	 * below 1.
	 */
	private int page;
	public FriendListScreen()
	{
		listTable=new ScrollableTable();
		listTable.setCapacity(14);
		detailTable=new ScrollableTable();
		detailTable.setCapacity(5);
		int[] colx={5,61,94,130};
		listTable.setColumns(4, colx);
		detailTable.setColumns(4, colx);
		listTable.setLeftSoftkey(2411, "Bạn bè");
		listTable.setRightSoftkey(2409, "Trở lại");
		listTable.marker=2;
		detailTable.setLeftSoftkey(2415, "Yao Wu");
		detailTable.setRightSoftkey(2416, "Trở lại");
		String headers[]={"Tên","Tiêu đề","Nhà nước","Ghép đôi"};
		listTable.setHeaders(headers, 0xffbb40);
		detailTable.setHeaders(headers, 0xffbb40);
		listTable.setPageIds(2401, 2402);
		listTable.showBorder=false;
		detailTable.showBorder=false;
		// The list is shown first; addPlayerEntry switches to the detail table and event 2416
		// switches back.
		activeScreen=listTable;
		page=1;
	}
	public final void onExit()
	{
		requestList();
	}
	private void requestList()
	{
		TitleSelectRequest pack=new TitleSelectRequest();
		pack.setPage(page);
		Dance.getGameCanvas().send(pack);
		ProgressBar.getInstance().start(30000, 130);
	}
	public final void addPlayerEntry(ShopItemResponse shopItem)
	{
		// The detail table is cleared on each call, so it holds only the latest entry.
		detailTable.clear();
		String[] columns;
		columns = new String[4];
		columns[0]=shopItem.itemName;
		int color=0xffffff;
		if(columns[0].equals(Dance.nickname))
		{
			color=0xff0000;
		}
		columns[1]=shopItem.icon;
		// A stock outside 0–2 leaves columns[2] null, and that null is passed as the last setRow
		// argument.
		switch(shopItem.stock)
		{
			case 0:
			columns[2]="Miễn phí";
			break;
			case 1:
			columns[2]="Chờ đợi";
			break;
			case 2:
			columns[2]="Bận";
			break;
		}
		if(shopItem.discount==0)
		{
			columns[3]="Nữ.";
		}
		else
		{
			columns[3]="Nam";
		}
		detailTable.setRow(shopItem.price,shopItem.itemName,columns, 2403, color, columns[2]);
		activeScreen=detailTable;
		ProgressBar.getInstance().reset();
	}
	public final boolean handleEvent(InputEvent ievent)
	{
		// Only events the active table leaves unhandled reach the codes below.
		if((activeScreen!=null)&&(activeScreen.handleEvent(ievent)))
		{
			return true;
		}
		switch(ievent.type)
		{
			case 5:
			switch(ievent.code)
			{
				case 2416:
				activeScreen=listTable;
				return true;
				case 2401:
				// On page 1 the request is still sent, which reloads page 1.
				if(page>1)
				{
					page--;
				}
				requestList();
				return true;
				case 2402:
				page++;
				requestList();
				return true;
			}
			return false;
			case 6:
			switch(ievent.code)
			{
				case 668://Ranking Response
				RankingResponse pack = (RankingResponse)ievent.data;
				listTable.clear();
				String columns[];
				for(int i=0;i<pack.count;i++)
				{
					columns = new String[4];
					columns[0]=pack.names[i];
					int color=0xffffff;
					if(columns[0].equals(Dance.nickname))
					{
						color=0xff0000;
					}
					columns[1]=pack.titles[i];
					switch(pack.ranks[i])
					{
						case 0:
						columns[2]="Miễn phí";
						break;
						case 1:
						columns[2]="Chờ đợi";
						break;
						case 2:
						columns[2]="Bận";
						break;
					}
					if(pack.levels[i]==0)
					{
						columns[3]="Nữ.";
					}
					else
					{
						columns[3]="Nam";
					}
					listTable.setRow(pack.scores[i],pack.names[i],columns, 2403, color, columns[2]);
				}
				listTable.setPageInfo(pack.myRank, pack.myScore);
				// The counter is replaced by the reply's myRank, so the next previous/next step
				// counts from that value rather than from the page that was requested.
				page=pack.myRank;
				ProgressBar.getInstance().reset();
				return true;
			}
			return false;
		}
		return false;
	}
	public final void paint(Graphics g)
	{
		if(activeScreen!=null)
		{
			activeScreen.paint(g);
		}
	}
	public final void release()
	{
		// Each table is released once and nulled, so a second call does nothing.
		if(listTable!=null)
		{
			listTable.release();
			listTable=null;
		}
		if(detailTable!=null)
		{
			detailTable.release();
			detailTable=null;
		}
	}
}
