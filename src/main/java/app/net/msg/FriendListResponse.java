/*
 * Decodes a 1192-byte friend page for command 644: a version at 16, up to ten 116-byte entries
 * from 20, and a trailer at 1180 with count, total pages and next offset. parse reads the trailer
 * before the entries so the count can be checked and size the arrays.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class FriendListResponse extends RequestPacket {
	
	public FriendListResponse() {
		command = 644;
	}

	@Override
	public final int serialize(byte[] messageData) {
		// Client Only
		return 0;
	}

	@Override
	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 1192) {
			return false;
		}
		version = GameUtil.readInt(messageData, 16);
		count = GameUtil.readInt(messageData, 1180);
		totalPages = GameUtil.readInt(messageData, 1184);
		nextOffset = GameUtil.readInt(messageData, 1188);
		// (1180 - 20) / 116 is 10, the most entries that fit before the trailer; a count of zero
		// is rejected too, as is a negative next offset.
		if (count <= 0 || count > (1180 - 20) / 116 || nextOffset < 0) {
			return false;
		}
		ids = new int[count];
		names = new String[count];
		descriptions = new String[count];
		levels = new int[count];
		scores = new int[count];
		tags = new String[count];
		ranks = new int[count];
		flags = new int[count];

		int index = 20;
		// Each entry takes 4+16+64+4+4+16+4+4 = 116 bytes.
		for (int i = 0; i < count; i++) {
			ids[i] = GameUtil.readInt(messageData, index);
			index += 4;
			names[i] = GameUtil.bytesToString(messageData, index, 16);
			index += 16;
			descriptions[i] = GameUtil.bytesToString(messageData, index, 64);
			index += 64;
			levels[i] = GameUtil.readInt(messageData, index);
			index += 4;
			scores[i] = GameUtil.readInt(messageData, index);
			index += 4;
			tags[i] = GameUtil.bytesToString(messageData, index, 16);
			index += 16;
			ranks[i] = GameUtil.readInt(messageData, index);
			index += 4;
			flags[i] = GameUtil.readInt(messageData, index);
			index += 4;
		}
		return true;
	}
	public int version, count, totalPages, nextOffset;
	public int[] ids;
	public String[] names;
	public String[] descriptions;
	public int[] levels, scores;
	public String[] tags;
	public int[] ranks, flags;
}
