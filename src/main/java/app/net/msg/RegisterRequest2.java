/*
 * Builds a 112-byte command-653 request: setProp gathers an id, two strings, a server code and the
 * device code, and serialize packs them after the header.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;
import midlet.Dance;

public final class RegisterRequest2 extends RequestPacket {
	private int propId;
	private byte[] nick;
	private byte[] text;
	private int serverId;
	private byte[] deviceCode;

	public RegisterRequest2() {
		this.command = 653;
	}

	public final void setProp(int propId, String nick, String text, int serverCode) {
		this.propId = propId;
		this.nick = GameUtil.toBytes(nick);
		this.text = GameUtil.toBytes(text);
		this.serverId = serverCode;
		// The device code is read from Dance.deviceCodeA at call time.
		this.deviceCode = GameUtil.toBytes(Dance.deviceCodeA);
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.serverId, data, 16);
		GameUtil.writeInt(this.propId, data, 20);
		// Each string is clipped to its slot: 16 bytes from 24, 48 from 40 and 24 from 88. The
		// last slot ends exactly at the returned 112.
		System.arraycopy(this.nick, 0, data, 24, this.nick.length > 16 ? 16 : this.nick.length);
		System.arraycopy(this.text, 0, data, 40, this.text.length > 48 ? 48 : this.text.length);
		System.arraycopy(this.deviceCode, 0, data, 88, this.deviceCode.length > 24 ? 24 : this.deviceCode.length);
		return 112;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
