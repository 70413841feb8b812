/*
 * Builds a 72-byte command-597 request with login at 16, email at 32 and password at 48, all taken
 * from setAccount.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class ProfileRequest extends RequestPacket {
	private byte[] login;
	private byte[] email;
	private byte[] password;

	public ProfileRequest() {
		this.command = 597;
	}

	public final void setAccount(String user, String mail, String pass) {
		this.login = GameUtil.toBytes(user);
		this.email = GameUtil.toBytes(mail);
		this.password = GameUtil.toBytes(pass);
	}

	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		// The copies are unclipped: login and email must fit 16 bytes each and password 24, and
		// setAccount must run before serialize.
		System.arraycopy(this.login, 0, data, 16, this.login.length);
		System.arraycopy(this.email, 0, data, 32, this.email.length);
		System.arraycopy(this.password, 0, data, 48, this.password.length);
		return 72;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
