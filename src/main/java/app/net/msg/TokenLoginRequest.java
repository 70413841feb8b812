package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class TokenLoginRequest extends RequestPacket {
    public TokenLoginRequest() 
    {
    	command = 561;
	}
    
    public final void setMail(int mailId, int deleteAll) {
    	this.mailId = mailId;
    	this.deleteAll = deleteAll;
    }

    public final boolean parse(byte[] messageData) {
    	// Server only
    	return false;
    }

    /**
     * The delete-all flag goes at offset 16 and the mail id at 20, in that order. The length
     * reported to the caller is 40.
     */
    public final int serialize(byte[] messageData) {
        GameUtil.writeInt(type, messageData, 0);
        GameUtil.writeInt(command, messageData, 12);
        GameUtil.writeInt(deleteAll, messageData, 16);
        GameUtil.writeInt(mailId, messageData, 20);
        return 40;
    }

    private int mailId,deleteAll;
}
