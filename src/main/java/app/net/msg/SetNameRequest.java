package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class SetNameRequest extends RequestPacket {

	private byte[] name;
	private int type3;

	public SetNameRequest() {
		command = 549;
	}

	/**
	 * setNameAndType must run first. The name is copied from offset 16, cut to 16 bytes, then the
	 * type is written at 32, for 36 bytes.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
		System.arraycopy(this.name, 0, messageData, 16, this.name.length > 16 ? 16 : this.name.length);
		GameUtil.writeInt(type3, messageData, 32);
		return 36;
	}

	public final boolean parse(byte[] messageData) {
		// Server only
		return false;
	}

	public final void setNameAndType(String str, int type) {
		this.name = GameUtil.toBytes(str);
		this.type3 = type;

	}
}
