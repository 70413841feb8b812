/*
 * Reads the 28-byte reward reply for command 637: reward id at 16 and count at 20, with bytes
 * 24-27 unread.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class RewardResponse extends RequestPacket {
	public RewardResponse() {
		command = 637;
	}

	public final int serialize(byte[] messageData) {
		// client only
		return 0;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 28) {
			return false;
		}
		this.rewardId = GameUtil.readInt(messageData, 16);
		this.rewardCount = GameUtil.readInt(messageData, 20);
		return true;
	}

	public int rewardId, rewardCount;
}
