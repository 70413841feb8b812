/*
 * Sends a chat message for command 683: setMessage stores the bytes, and serialize copies them
 * after the 16-byte header and reports 32 bytes.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ChatRequest2 extends RequestPacket {

	public ChatRequest2() {
		command = 683;
	}

	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		// message is null until setMessage runs, so that call must come first.
		System.arraycopy(this.message, 0, messageData, 16,
				this.message.length);
		return 32;
	}

	public final boolean parse(byte[] messageData) {
		// Server only
		return false;
	}

	public final void setMessage(String msg) {
		this.message = GameUtil.toBytes(msg);
	}

	private byte[] message;
}
