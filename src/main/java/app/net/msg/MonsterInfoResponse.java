package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class MonsterInfoResponse extends RequestPacket {
	public MonsterInfoResponse() {
		command = 631;
	}

	/**
	 * 60 bytes: id at 16, hp at 20, a 32-byte name at 24-55, and dropRate at 56, which ends the
	 * message.
	 */
	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 60)
			return false;

		monsterId = GameUtil.readInt(messageData, 16);
		hp = GameUtil.readInt(messageData, 20);
		monsterName = GameUtil.bytesToString(messageData, 24, 32);
		dropRate = GameUtil.readInt(messageData, 56); // dropRate
		return true;
	}

	public final int serialize(byte[] messageData) {
		return 0;
	}

	public int monsterId, hp, dropRate;
	public String monsterName;
}
