/*
 * Builds a command-551 request with the label bytes at 16 and a zero int at 32. serialize reports
 * 44 bytes without writing 36 to 43.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class NickRequest extends RequestPacket {
	private byte[] label;
	private byte flags = 0;

	public NickRequest() {
		this.command = 551;
	}

	public final void setLabel(String text) {
		this.label = GameUtil.toBytes(text);
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		// setLabel must run first; the label is copied unclipped into the 16-byte slot.
		System.arraycopy(this.label, 0, data, 16, this.label.length);
		GameUtil.writeInt(0, data, 32);
		return 44;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
