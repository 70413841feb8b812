package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class CreateAccountRequest extends RequestPacket {
	private byte[] serverHost;
	private byte[] serverPath;
	private byte[] userName;
	private byte[] userPass;
	private byte[] deviceId;
	private int port;

	public CreateAccountRequest() {
		this.command = 657;
	}

	public final void setConnection(String host, String path, String login, String pass, String device, int port) {
		this.serverHost = GameUtil.toBytes(host);
		this.serverPath = GameUtil.toBytes(path);
		this.userName = GameUtil.toBytes(login);
		this.userPass = GameUtil.toBytes(pass);
		this.deviceId = GameUtil.toBytes(device);
		this.port = port;
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		System.arraycopy(this.serverHost, 0, data, 32, this.serverHost.length);
		System.arraycopy(this.serverPath, 0, data, 48, this.serverPath.length);
		System.arraycopy(this.userName, 0, data, 64, this.userName.length);
		System.arraycopy(this.userPass, 0, data, 80, this.userPass.length);
		System.arraycopy(this.deviceId, 0, data, 112, this.deviceId.length);
		GameUtil.writeInt(this.port, data, 4);
		return 148;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
