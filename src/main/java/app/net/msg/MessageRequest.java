/*
 * Builds a 36-byte command-676 request: the body text fills bytes 16 to 31 and the channel int
 * sits at 32.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class MessageRequest extends RequestPacket {
	private byte[] text;
	private int channel;

	public MessageRequest() {
		this.command = 676;
	}

	public final void configure(String body, int channelHint) {
		this.text = GameUtil.toBytes(body);
		this.channel = channelHint;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		// configure must run first. A body longer than 16 bytes has its tail overwritten by the
		// channel int written next.
		System.arraycopy(this.text, 0, data, 16, this.text.length);
		GameUtil.writeInt(this.channel, data, 32);
		return 36;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
