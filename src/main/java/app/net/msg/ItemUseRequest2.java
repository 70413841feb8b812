package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ItemUseRequest2 extends RequestPacket {

	public ItemUseRequest2() {
		command = 634;
	}

	/**
	 * The bonus is written at offset 16 after the 16-byte header, giving the 20 bytes returned.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		GameUtil.writeInt(bonus, messageData, 16);
		return 20;
	}

	public final boolean parse(byte[] messageData) {
		// Server only
		return false;
	}

	public final void setBonus(int bonus) {
		this.bonus = bonus;
	}

	private int bonus;
}
