/*
 * Builds a 148-byte command-657 request: setProfile turns five strings into bytes, and serialize
 * places them at fixed offsets, with gender written into the header at 4.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class CreateAccountRequest extends RequestPacket {
	private byte[] nick;
	private byte[] password;
	private byte[] area;
	private byte[] mood;
	private byte[] phone;
	private int gender;

	public CreateAccountRequest() {
		this.command = 657;
	}

	public final void setProfile(String nick, String password, String area, String mood, String phone, int gender) {
		this.nick = GameUtil.toBytes(nick);
		this.password = GameUtil.toBytes(password);
		this.area = GameUtil.toBytes(area);
		this.mood = GameUtil.toBytes(mood);
		this.phone = GameUtil.toBytes(phone);
		this.gender = gender;
	}

	/**
	 * Slot widths follow from the offsets: nick, password and area get 16 bytes, mood 32 and phone
	 * 36. Copies are unclipped, so each string must fit its slot, and setProfile must run before
	 * this.
	 */
	public final int serialize(byte[] data) {
		GameUtil.writeInt(this.type, data, 0);
		GameUtil.writeInt(this.command, data, 12);
		System.arraycopy(this.nick, 0, data, 32, this.nick.length);
		System.arraycopy(this.password, 0, data, 48, this.password.length);
		System.arraycopy(this.area, 0, data, 64, this.area.length);
		System.arraycopy(this.mood, 0, data, 80, this.mood.length);
		System.arraycopy(this.phone, 0, data, 112, this.phone.length);
		GameUtil.writeInt(this.gender, data, 4);
		return 148;
	}

	public final boolean parse(byte[] data) {
		return false;
	}
}
