package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;
import midlet.Dance;

public final class RegisterRequest2 extends RequestPacket {
	private int clientId;
	private byte[] username;
	private byte[] password;
	private int serverId;
	private byte[] deviceCode;

	public RegisterRequest2() {
		this.command = 653;
	}

	public final void setCredentials(int clientCode, String user, String pass, int serverCode) {
		this.clientId = clientCode;
		this.username = GameUtil.toBytes(user);
		this.password = GameUtil.toBytes(pass);
		this.serverId = serverCode;
		this.deviceCode = GameUtil.toBytes(Dance.deviceCodeA);
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		GameUtil.writeInt(this.serverId, data, 16);
		GameUtil.writeInt(this.clientId, data, 20);
		System.arraycopy(this.username, 0, data, 24, this.username.length > 16 ? 16 : this.username.length);
		System.arraycopy(this.password, 0, data, 40, this.password.length > 48 ? 48 : this.password.length);
		System.arraycopy(this.deviceCode, 0, data, 88, this.deviceCode.length > 24 ? 24 : this.deviceCode.length);
		return 112;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
