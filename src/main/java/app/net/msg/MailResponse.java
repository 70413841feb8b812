/*
 * Decodes one 216-byte mail for command 698 into ids, send time, text fields and a read flag.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class MailResponse extends RequestPacket {
	
	public MailResponse() {
		command = 698;
	}

	public final int serialize(byte[] messageData) {
		// Server only
		return 0;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 216) {
			return false;
		}
		mailId = GameUtil.readInt(messageData, 16);
		int index = 20;
		senderId = GameUtil.readInt(messageData, index);
		index = index + 4;
		sendTime = GameUtil.readInt(messageData, index);
		// Moves past sendTime and 8 more bytes, to 36.
		index = index + 12;
		// This 16-byte string at 36-51 is decoded but not stored.
		GameUtil.bytesToString(messageData, index, 16);
		index = index + 16;
		title = GameUtil.bytesToString(messageData, index, 32);
		index = index + 32;
		content = GameUtil.bytesToString(messageData, index, 64);
		index = index + 64;
		attachment = GameUtil.bytesToString(messageData, index, 64);
		index = index + 64;
		// Title at 52-83, content at 84-147 and attachment at 148-211 leave the flag in 212-215,
		// the last four bytes.
		readFlag = GameUtil.readInt(messageData, index);
		return true;
	}
	public int mailId, senderId, sendTime, readFlag;
	public String title, content, attachment; 
	
}
