/*
 * Decodes the 220-byte character record for command 615. The status at 16 decides whether the
 * profile fields are read, and unsigned amounts are widened into longs.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class CharacterDetailResponse extends RequestPacket {
	
	public CharacterDetailResponse() {
		this.command = 615;
	}
	
	public final boolean parse(byte[] messageData) {
		if(null == messageData || messageData.length != 220){
			if (messageData != null) {
				System.out.println("messageData.length" + messageData.length);
			}
			return false;
		}else{
			System.out.println("GameMessageBase.ID_LENGTH16");
			int index = 16;
			status = GameUtil.readInt(messageData, index);
			// equipIds is replaced on every accepted parse, even when status is nonzero and
			// nothing else is read.
			equipIds = new int[4];
			
			if(status == 0){
				// The name sits at 20-35; index then jumps to 36 for level, with the 8-byte code
				// at 40-47.
				this.name = GameUtil.bytesToString(messageData,20, 16);
				index += 20;
				this.level =GameUtil.readInt(messageData,index);
				this.code = GameUtil.bytesToString(messageData, index + 4, 8);
				
				index += 12;
				
				this.exp = GameUtil.readInt(messageData, index);
				index += 4;
				// unsigned 32-bit values
				this.gold = GameUtil.readInt(messageData,index);
				if(this.gold < 0){
					// Adding 2^32 maps a negative read back to its unsigned value, e.g. -1 becomes
					// 4294967295.
					this.gold = this.gold + 4294967296L;
				}
				index += 4;
				this.diamond = GameUtil.readInt(messageData,index);
				if(this.diamond < 0){
					this.diamond = this.diamond + 4294967296L;
				} 
				index += 4;
				this.vipTime =GameUtil.readInt(messageData,index);
				if(this.vipTime < 0){
					this.vipTime = this.vipTime + 4294967296L;
				}
				index += 4;
				
				// Each id takes the first 4 bytes of a 20-byte slot, read at 64, 84, 104 and 124,
				// so index ends at 144.
				for(int i = 0; i < equipIds.length;i++){
					this.equipIds[i] = GameUtil.readInt(messageData,index);
					index = index + 20;
				}
				this.avatar = GameUtil.bytesToString(messageData,index,16);
				index += 16;
				this.language = GameUtil.bytesToString(messageData,index,4);

				index += 4;
				this.signature = GameUtil.bytesToString(messageData,index,32);

				// Skips the 32-byte signature plus 8 more bytes, so the motto is read at 204-219,
				// ending at 220.
				index += 40;

				this.motto = GameUtil.bytesToString(messageData,index,16);
				System.out.println(motto);
			}
			return true;
		}
	}

	public final int serialize(byte[] messageData) {
		//server only
		return 0;
	}
	public int status;
	public String name,signature,motto,code,language,avatar;	
	public int level,exp;
	public int[] equipIds;
	public long gold,diamond,vipTime;
}
