/*
 * Send-only message: init turns the name and text into bytes and keeps an int, serialize packs
 * them into fixed fields after the header, and parse always returns false.
 */
package app.request;

import app.res.GameUtil;
import protocol.NotifyPacket;

public final class SendMessageRequest extends NotifyPacket {
	private byte[] name;
	private byte[] message;
	private int value;

	public SendMessageRequest() {
		this.command = 789;
	}

	/**
	 * init must run before serialize, which reads the length of both byte arrays.
	 */
	public final void init(String name, String message, int value) {
		this.name = GameUtil.toBytes(name);
		this.message = GameUtil.toBytes(message);
		this.value = value;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		// name 16..31, message 32..159, value at 160; both copies are capped to their fields.
		System.arraycopy(this.name, 0, data, 16, this.name.length > 16 ? 16 : this.name.length);
		System.arraycopy(this.message, 0, data, 32, this.message.length > 128 ? 128 : this.message.length);
		GameUtil.writeInt(this.value, data, 160);
		// The total is 16 + 16 + 128 + 4 = 164 bytes.
		return 164;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
