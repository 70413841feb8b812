package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class RegisterRequest extends RequestPacket {

	public RegisterRequest() {
		command = 543;
	}

	/**
	 * setLine must run first. The line goes at 16 and the sender at 80, and the returned 96 counts
	 * 16 sender bytes; each is cut to its field.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		System.arraycopy(this.line, 0, messageData, 16,
				this.line.length > 64 ? 64 : this.line.length);
		System.arraycopy(this.sender, 0, messageData, 80,
				this.sender.length > 16 ? 16 : this.sender.length);
		return 96;
	}

	public final boolean parse(byte[] messageData) {
		// Server Only
		return false;
	}

	public final void setLine(String line, String sender) {
		this.line = GameUtil.toBytes(line);
		this.sender = GameUtil
				.toBytes(sender);
	}

	private byte[] line;
	private byte[] sender;

}
