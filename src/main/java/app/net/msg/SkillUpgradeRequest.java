package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class SkillUpgradeRequest extends RequestPacket {
	public SkillUpgradeRequest() {
		command = 632;
	}

	/**
	 * The mode (0 free, 1 sync) goes at 16 after the header, so 20 bytes are sent.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		GameUtil.writeInt(mode, messageData, 16);
		return 20;
	}

	public final boolean parse(byte[] messageData) {
		return false;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	private int mode;
}
