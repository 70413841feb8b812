package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class TokenLoginRequest extends RequestPacket {
    public TokenLoginRequest() 
    {
    	command = 561;
	}
    
    public final void setCredentials(int userID, int token) {
    	this.userId = userID;
    	this.token = token;
    }

    public final boolean parse(byte[] messageData) {
    	// Server only
    	return false;
    }

    /**
     * The token goes at offset 16 and the user id at 20, in that order. The length reported to the
     * caller is 40.
     */
    public final int serialize(byte[] messageData) {
        GameUtil.writeInt(type, messageData, 0);
        GameUtil.writeInt(command, messageData, 12);
        GameUtil.writeInt(token, messageData, 16);
        GameUtil.writeInt(userId, messageData, 20);
        return 40;
    }

    private int userId,token;
}
