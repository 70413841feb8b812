package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class LoginRequest2 extends RequestPacket {

	public LoginRequest2() {
		command = 565;
	}

	public final boolean parse(byte[] messageData) {
		// Server Only
		return false;
	}

	public final void setLine(String line, String sender) {
		this.line = GameUtil.toBytes(line);
		this.sender = GameUtil.toBytes(sender);
	}

	/**
	 * The line bytes start at 16 and the sender at 80, for 100 bytes. setLine must run first, or
	 * arraycopy throws on the null arrays.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		System.arraycopy(this.line, 0, messageData, 16, this.line.length);
		System.arraycopy(this.sender, 0, messageData, 80, this.sender.length);
		return 100;
	}

	private byte[] line, sender;
}
