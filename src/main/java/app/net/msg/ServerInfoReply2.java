/*
 * Decodes the 336-byte command-594 server info reply into header fields plus two fixed slots held
 * in parallel arrays. The constructor sizes every slot array to 2 once. Each successful parse
 * overwrites the entries in place, advancing a single read position through the buffer.
 */
package app.net.msg;

import protocol.RequestPacket;
import app.res.GameUtil;

public final class ServerInfoReply2 extends RequestPacket {
	public int version;
	public int port;
	public int maxPlayers;
	public int onlinePlayers;
	public int uptime;
	public int region;
	public int flags;
	public String motd;
	public int mapCount;
	public int worldId;
	public int tick;
	public int[] slotIds;
	public String[] slotNames;
	public String[] slotIcons;
	private String[] slotTitles;
	public int[] slotLevels;
	private String[] slotStatuses;
	public int[] slotPlayers;
	public int[] slotPings;
	public int[] slotTypes;
	private String[] slotRegions;
	public int[] slotCounts;
	private String[] slotAddresses;
	public int[] slotPorts;

	public ServerInfoReply2() {
		this.slotIds = new int[2];
		this.slotNames = new String[2];
		this.slotIcons = new String[2];
		this.slotTitles = new String[2];
		this.slotLevels = new int[2];
		this.slotStatuses = new String[2];
		this.slotPlayers = new int[2];
		this.slotPings = new int[2];
		this.slotTypes = new int[2];
		this.slotRegions = new String[2];
		this.slotCounts = new int[2];
		this.slotAddresses = new String[2];
		this.slotPorts = new int[2];
		this.command = 594;
	}

	public final int serialize(byte[] data) {
		return 0;
	}

	public final boolean parse(byte[] data) {
		// On any other length nothing is changed and false is returned.
		if (data != null && data.length == 336) {
			// The header runs from 16: seven ints, a 32-byte motd and three more ints, so the slot
			// records begin at 88.
			int pos = 16;
			this.version = GameUtil.readInt(data, pos);
			pos += 4;
			this.port = GameUtil.readInt(data, pos);
			pos += 4;
			this.maxPlayers = GameUtil.readInt(data, pos);
			pos += 4;
			this.onlinePlayers = GameUtil.readInt(data, pos);
			pos += 4;
			this.uptime = GameUtil.readInt(data, pos);
			pos += 4;
			this.region = GameUtil.readInt(data, pos);
			pos += 4;
			this.flags = GameUtil.readInt(data, pos);
			pos += 4;
			this.motd = GameUtil.bytesToString(data, pos, 32);
			pos += 32;
			this.mapCount = GameUtil.readInt(data, pos);
			pos += 4;
			this.worldId = GameUtil.readInt(data, pos);
			pos += 4;
			this.tick = GameUtil.readInt(data, pos);
			pos += 4;

			// Each slot record is 124 bytes, seven ints and six 16-byte strings. Two records fill
			// 88 to 336, the whole packet, and slot 1 starts at 212.
			for(int i = 0; i < 2; ++i) {
				// The wire order is id, name, icon, type, region, level, title, players, status,
				// count, address, ping, port. This differs from the field declarations, so edits
				// must follow these reads, not the field list.
				this.slotIds[i] = GameUtil.readInt(data, pos);
				pos += 4;
				this.slotNames[i] = GameUtil.bytesToString(data, pos, 16);
				pos += 16;
				this.slotIcons[i] = GameUtil.bytesToString(data, pos, 16);
				pos += 16;
				this.slotTypes[i] = GameUtil.readInt(data, pos);
				pos += 4;
				this.slotRegions[i] = GameUtil.bytesToString(data, pos, 16);
				pos += 16;
				this.slotLevels[i] = GameUtil.readInt(data, pos);
				pos += 4;
				this.slotTitles[i] = GameUtil.bytesToString(data, pos, 16);
				pos += 16;
				this.slotPlayers[i] = GameUtil.readInt(data, pos);
				pos += 4;
				this.slotStatuses[i] = GameUtil.bytesToString(data, pos, 16);
				pos += 16;
				this.slotCounts[i] = GameUtil.readInt(data, pos);
				pos += 4;
				this.slotAddresses[i] = GameUtil.bytesToString(data, pos, 16);
				pos += 16;
				this.slotPings[i] = GameUtil.readInt(data, pos);
				pos += 4;
				this.slotPorts[i] = GameUtil.readInt(data, pos);
				pos += 4;
			}

			return true;
		} else {
			return false;
		}
	}
}
