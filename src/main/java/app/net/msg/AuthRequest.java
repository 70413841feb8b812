/*
 * Builds the 44-byte request for command 1295. It carries a song id and a key taken from the
 * device code; setSongId fills both before serialize writes them into the caller's buffer.
 */
package app.net.msg;

import app.res.GameUtil;
import midlet.Dance;
import protocol.ClientPacket;

public final class AuthRequest extends ClientPacket {  
	
	public AuthRequest() {
		command = 1295;
		// Starts as 24 zero bytes, which with the 20 bytes before it gives the 44 that serialize
		// returns.
		this.sessionKey = new byte[24];
	}
	
	public final boolean parse(byte[] messageData) {
		// Client Only
        return false;
	}

	/**
	 * setSongId must run first; the id goes at 16.
	 */
	public final int serialize(byte[] messageData) {
		GameUtil.writeInt(type, messageData, 0);
		GameUtil.writeInt(command, messageData, 12);
        GameUtil.writeInt(this.songId, messageData, 16);
        System.arraycopy(this.sessionKey, 0, messageData, 20, this.sessionKey.length);
        return 44;
	}

	public final void setSongId(int songId) {
        this.songId = songId;
        this.sessionKey = GameUtil.toBytes(Dance.deviceCodeA);
	}

	private int songId;
	private byte[] sessionKey;
}
