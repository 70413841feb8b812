/*
 * Decodes the 428-byte ranking for command 668: up to ten 40-byte rows from 16 to 415, then the
 * own rank at 416, own score at 420 and row count at 424.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class RankingResponse extends RequestPacket {
	public RankingResponse() {
		command = 668;
	}

	public final int serialize(byte[] messageData) {
		return 0;
	}
	
	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 428) {
			return false;
		}
		int index = 16;
		// The count is read first so it can be checked and size the arrays; it stays set even when
		// rejected, and 0 yields empty arrays.
		count = GameUtil.readInt(messageData, 424); // count
		if (count < 0 || count > 10) {

			return false;
		}
		myScore = GameUtil.readInt(messageData, 420); // score
		myRank = GameUtil.readInt(messageData, 416); // rank
		names = new String[count];
		ranks = new int[count];
		titles = new String[count];
		levels = new int[count];
		scores = new int[count];
		// Each row takes 16+4+4+12+4 = 40 bytes.
		for (int i = 0; i < count; i++) {
			names[i] = GameUtil.bytesToString(messageData, index, 16);
			index += 16;
			scores[i] = GameUtil.readInt(messageData, index);
			index += 4;
			ranks[i] = GameUtil.readInt(messageData, index);
			index += 4;
			titles[i] = GameUtil.bytesToString(messageData, index, 12);
			index += 12;
			levels[i] = GameUtil.readInt(messageData, index);
			index += 4;
		}
		return true;
	}

	public int myScore, myRank, count;

	public int[] ranks, scores, levels;
	public String[] names, titles;
}
