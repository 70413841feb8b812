package app.session;

import app.res.GameUtil;
import protocol.ReplyPacket;

/**
 * Consumption records, one page (answer to ChallengeRequest 2057). Laid out like MailList:
 * status at 16, 10 rows of 100 bytes from 20, then groupCount at 1020.
 */
public final class GroupList extends ReplyPacket {

	/** One consumption record. */
	public static final class Entry {
		public String date;
		public String text;
		public int points;
	}

	public int status;
	public int groupCount;
	public Entry[] groups;

	public GroupList() {
		this.command = 2058;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data == null || data.length != 1024) {
			return false;
		}
		this.status = GameUtil.readInt(data, 16);
		this.groupCount = GameUtil.readInt(data, 1020);
		// Rows are 32+64+4 = 100 bytes, so at most 1000/100 = 10 fit between 20 and 1020.
		if (this.groupCount < 0 || this.groupCount > 10) {
			return false;
		}
		this.groups = new Entry[this.groupCount];
		int offset = 20;
		for (int i = 0; i < this.groupCount; i++) {
			Entry e = new Entry();
			e.date = GameUtil.bytesToString(data, offset, 32);
			offset += 32;
			e.text = GameUtil.bytesToString(data, offset, 64);
			offset += 64;
			e.points = GameUtil.readInt(data, offset);
			offset += 4;
			this.groups[i] = e;
		}
		return true;
	}
}
