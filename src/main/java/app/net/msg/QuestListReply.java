/*
 * Decodes a 384-byte command-607 quest list. A status int at 376 decides the outcome, and a count
 * at 380 gives how many 72-byte records follow from offset 16.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class QuestListReply extends RequestPacket {
	public int status;
	public int count;
	public int[] ids;
	public String[] names;
	public String[] descriptions;
	public int[] rewards;

	public QuestListReply() {
		this.command = 607;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 384) {
			int pos = 0;
			this.status = GameUtil.readInt(data, 376);
			// A negative status rejects the packet. Status 1 succeeds without touching count or
			// the arrays, which keep any earlier values.
			if (this.status < 0) {
				return false;
			} else if (this.status == 1) {
				return true;
			} else {
				this.count = GameUtil.readInt(data, 380);
				// count is held to 0..5 because five records of 72 bytes (4+48+16+4) run from 16
				// to exactly 376, where status begins. count 0 succeeds and allocates no arrays.
				if (this.count >= 0 && this.count <= 5) {
					if (this.count == 0) {
						return true;
					} else {
						pos = 16;
						this.ids = new int[this.count];
						this.names = new String[this.count];
						this.rewards = new int[this.count];
						this.descriptions = new String[this.count];

						for(int i = 0; i < this.count; ++i) {
							this.ids[i] = GameUtil.readInt(data, pos);
							pos += 4;
							this.names[i] = GameUtil.bytesToString(data, pos, 48);
							pos += 48;
							this.descriptions[i] = GameUtil.bytesToString(data, pos, 16);
							pos += 16;
							this.rewards[i] = GameUtil.readInt(data, pos);
							pos += 4;
						}

						return true;
					}
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}
}
