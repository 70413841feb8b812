/*
 * Reads the ticket for command 544 from offset 16 of a message that must be exactly 20 bytes.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class TicketResponse extends RequestPacket{
	public TicketResponse(){
		command = 544;
	}
	
	public final boolean parse(byte[] messageData){
		if (messageData == null || messageData.length != 20)
			return false;
		ticket = GameUtil.readInt(messageData, 16);
		return true;
	}
	
	public final int serialize(byte[] messageData){
		//Server only
		return 0;
	}
	
	public int ticket;
}
