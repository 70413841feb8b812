/*
 * Decodes the 212-byte command-514 reply into profile numbers. serverCode at 16 picks the path:
 * codes 1 and 3 succeed without reading further, and any other code fills the remaining fields
 * from fixed offsets.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class ProfileReply2 extends RequestPacket {
	private long rawTimestamp;
	public long totalGold;
	public long totalExp;
	public int level;
	public int vip;
	public int hp;
	public int mp;
	public int atk;
	public int defense;
	public int rank;
	public int serverCode;

	public ProfileReply2() {
		this.command = 514;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		if (data != null && data.length == 212) {
			this.serverCode = GameUtil.readInt(data, 16);
			if (this.serverCode != 1 && this.serverCode != 3) {
				GameUtil.bytesToString(data, 20, 16);
				GameUtil.bytesToString(data, 36, 16);
				// The words at 52, 56 and 60 are read as unsigned 32-bit values: a negative int
				// gets 2^32 added, so -1 becomes 4294967295.
				this.rawTimestamp = (long)GameUtil.readInt(data, 52);
				if (this.rawTimestamp < 0L) {
					this.rawTimestamp += 4294967296L;
				}

				this.totalGold = (long)GameUtil.readInt(data, 56);
				if (this.totalGold < 0L) {
					this.totalGold += 4294967296L;
				}

				this.totalExp = (long)GameUtil.readInt(data, 60);
				if (this.totalExp < 0L) {
					this.totalExp += 4294967296L;
				}

				this.level = GameUtil.readInt(data, 68);
				this.vip = GameUtil.readInt(data, 72);
				// The fields are spaced unevenly: atk at 76, hp at 108, mp at 140, defense at 172
				// and rank at 208.
				this.atk = GameUtil.readInt(data, 76);
				this.hp = GameUtil.readInt(data, 108);
				this.mp = GameUtil.readInt(data, 140);
				this.defense = GameUtil.readInt(data, 172);
				this.rank = GameUtil.readInt(data, 208);
				return true;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
}
