/*
 * Builds a 32-byte command-614 request whose text bytes fill the slot from 16 to 31 after the type
 * and command header.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class ChatRequest3 extends RequestPacket {
	private byte[] message;

	public ChatRequest3() {
		this.command = 614;
	}

	public final void setMessage(String text) {
		this.message = GameUtil.toBytes(text);
	}

	/**
	 * setMessage must run first; the text is copied unclipped, so more than 16 bytes spill past
	 * the returned length.
	 */
	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		System.arraycopy(this.message, 0, data, 16, this.message.length);
		return 32;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
