/*
 * Decodes a command-542 item list of exactly 672 bytes into parallel arrays, one index per item.
 * parse reads a sequence int at 16 and two counts at 660 and 668, then walks itemCount fixed-size
 * records from offset 20 and fills every array at the same index.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class ItemListReply extends RequestPacket {
	public int sequence;
	public int	 itemCount;
	public int	 extraCount;
	public int [] itemIds;
	public int [] quantities;
	public String [] itemNames;
	public int [] levels;
	public int [] prices;
	public int[] rarities;
	public String [] codes;
	private int [] flags;
	public int[] slots;
	private int[]   durations;
	public int []costs;
	public int[] ranks;

	public ItemListReply() {
		this.command = 542;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data == null || data.length != 672) {
			return false;
		} else {
			this.sequence = GameUtil.readInt(data, 16);
			this.itemCount = GameUtil.readInt(data, 660);
			this.extraCount = GameUtil.readInt(data, 668);
			// A zero or negative itemCount, or a negative extraCount, rejects the packet. The
			// three header ints are already overwritten by then, while the arrays keep their
			// earlier contents.
			if (this.itemCount > 0 && this.extraCount >= 0) {
				this.itemIds = new int[this.itemCount];
				this.quantities = new int[this.itemCount];
				this.itemNames = new String[this.itemCount];
				this.levels = new int[this.itemCount];
				this.prices = new int[this.itemCount];
				this.rarities = new int[this.itemCount];
				this.codes = new String[this.itemCount];
				this.flags = new int[this.itemCount];
				this.slots = new int[this.itemCount];
				this.durations = new int[this.itemCount];
				this.costs = new int[this.itemCount];
				this.ranks = new int[this.itemCount];
				int pos = 20;

				// Each record is 64 bytes, ten ints plus a 16-byte name and an 8-byte code, so
				// item i starts at 20 + 64*i, e.g. item 2 at 148. Ten items end exactly at 660,
				// where itemCount sits.
				for(int i = 0; i < this.itemCount; ++i) {
					this.itemIds[i] = GameUtil.readInt(data, pos);
					pos += 4;
					this.quantities[i] = GameUtil.readInt(data, pos);
					pos += 4;
					this.itemNames[i] = GameUtil.bytesToString(data, pos, 16);
					pos += 16;
					this.levels[i] = GameUtil.readInt(data, pos);
					pos += 4;
					this.prices[i] = GameUtil.readInt(data, pos);
					pos += 4;
					this.rarities[i] = GameUtil.readInt(data, pos);
					pos += 4;
					this.codes[i] = GameUtil.bytesToString(data, pos, 8);
					pos += 8;
					this.flags[i] = GameUtil.readInt(data, pos);
					pos += 4;
					this.slots[i] = GameUtil.readInt(data, pos);
					pos += 4;
					this.durations[i] = GameUtil.readInt(data, pos);
					pos += 4;
					this.costs[i] = GameUtil.readInt(data, pos);
					pos += 4;
					this.ranks[i] = GameUtil.readInt(data, pos);
					pos += 4;
				}

				return true;
			} else {
				return false;
			}
		}
	}
}
