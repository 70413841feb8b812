package app.request;

import app.res.GameUtil;
import protocol.NotifyPacket;

public final class NameRequest extends NotifyPacket {
	private byte[] text;

	public NameRequest() {
		this.command = 793;
	}

	public final void init(String text) {
		this.text = GameUtil.toBytes(text);
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		// The input box allows 24 chars, so the text field is 48 bytes (16..63), copy capped.
		System.arraycopy(this.text, 0, data, 16, this.text.length > 48 ? 48 : this.text.length);
		return 64;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
