/*
 * Receive-only packet: serialize writes nothing, and parse fills result from a single 20-byte
 * reply.
 */
package app.net.message;

import app.res.GameUtil;
import protocol.EventPacket;

/**
 * Battle outcome at game end, asked for by NotifyMessage (1030).
 */
public final class LeaderboardMessage extends EventPacket {
	public int result;

	public LeaderboardMessage() {
		this.command = 1031;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		// Null or any other length returns false and leaves result at its previous value.
		if (data != null && data.length == 20) {
			this.result = GameUtil.readInt(data, 16);
			return true;
		} else {
			return false;
		}
	}
}
