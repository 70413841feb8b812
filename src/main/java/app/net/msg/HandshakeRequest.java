package app.net.msg;

import protocol.RequestPacket;
import app.res.ResourceLoader.GameUtil;

public final class HandshakeRequest extends RequestPacket {
	private long token;

	public HandshakeRequest() {
		this.command = 513;
	}

	public final void setToken(long token) {
		this.token = token;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt((int)this.token, data, 72);
		GameUtil.writeInt(162, data, 76);
		GameUtil.writeInt(20801, data, 80);
		GameUtil.writeInt(1000, data, 84);
		GameUtil.writeInt(2, data, 88);
		return 92;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
