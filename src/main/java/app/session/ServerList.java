package app.session;

import app.res.GameUtil;
import protocol.ReplyPacket;

/**
 * Recharge records, one page (answer to LoginRequest 2055). Laid out like MailList: status at
 * 16, 10 rows of 40 bytes from 20, then serverCount, total, flags.
 */
public final class ServerList extends ReplyPacket {

	/** One recharge record. */
	public static final class Entry {
		public int index;
		public String date;
		public int points;
	}

	public int status;
	public int serverCount;
	public int total;
	public int flags;
	public Entry[] servers;

	public ServerList() {
		this.command = 2056;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data == null || data.length != 432) {
			return false;
		}
		this.status = GameUtil.readInt(data, 16);
		this.serverCount = GameUtil.readInt(data, 420);
		this.total = GameUtil.readInt(data, 424);
		this.flags = GameUtil.readInt(data, 428);
		// Rows are 4+32+4 = 40 bytes, so at most 400/40 = 10 fit between 20 and 420.
		if (this.serverCount < 0 || this.serverCount > 10) {
			return false;
		}
		this.servers = new Entry[this.serverCount];
		int offset = 20;
		for (int i = 0; i < this.serverCount; i++) {
			Entry e = new Entry();
			e.index = GameUtil.readInt(data, offset);
			offset += 4;
			e.date = GameUtil.bytesToString(data, offset, 32);
			offset += 32;
			e.points = GameUtil.readInt(data, offset);
			offset += 4;
			this.servers[i] = e;
		}
		return true;
	}
}
