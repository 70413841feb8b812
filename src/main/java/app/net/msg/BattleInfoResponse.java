/*
 * Decodes the 196-byte battle report for command 589. parse checks the exact length, then walks a
 * running offset through the fixed battle fields and two hero blocks, filling public totals and
 * per-hero arrays. The arrays are allocated once in the constructor, so each parse overwrites the
 * same two slots.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class BattleInfoResponse extends RequestPacket {

	public BattleInfoResponse() {
		command = 589;
		this.heroIds = new int[2];
		this.heroNames = new String[2];
		this.heroTitles = new String[2];
		this.cooldowns = new int[2];
		this.durations = new int[2];
		this.heroLevels = new int[2];
		this.hp = new int[2];
		this.mp = new int[2];
	}

	public final int serialize(byte[] messageData) {
		// Client Node Only
		return 0;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 196) {
			return false;
		}
		int index = 16;
		this.battleId = GameUtil.readInt(messageData, index);
		index += 4;
		this.startTime = GameUtil.readInt(messageData, index);
		index += 4;
		this.endTime = GameUtil.readInt(messageData, index);
		index += 4;
		// Bytes 28 to 31 are skipped.
		index += 4;
		this.mode = GameUtil.readInt(messageData, index);
		index += 4;
		this.mapName = GameUtil.bytesToString(messageData, index, 32);
		index = index + 32;
		this.score = GameUtil.readInt(messageData, index);
		index = index + 4;
		this.rank = GameUtil.readInt(messageData, index);
		index = index + 4;
		// Bytes 76 to 79 are skipped; reward follows, and the hero blocks start at 84.
		index += 4;
		this.reward = GameUtil.readInt(messageData, index);
		index += 4;
		// Each hero block is 4+16+16+4+4+4+4+4 = 56 bytes, so two blocks run from 84 to 196, the
		// exact message length.
		for (int i = 0; i < 2; i++) {
			this.heroIds[i] = GameUtil.readInt(messageData, index);
			index += 4;
			this.heroNames[i] = GameUtil.bytesToString(messageData, index, 16);
			index += 16;
			this.heroTitles[i] = GameUtil
					.bytesToString(messageData, index, 16);
			index += 16;
			this.cooldowns[i] = GameUtil.readInt(messageData, index);
			// Positive values are lowered by one, so 5 becomes 4, while 0 and negatives are kept
			// as read.
			if (this.cooldowns[i] > 0)
				this.cooldowns[i] -= 1;
			index += 4;
			this.durations[i] = GameUtil.readInt(messageData, index);
			if (this.durations[i] > 0)
				this.durations[i] -= 1;
			index += 4;
			this.heroLevels[i] = GameUtil.readInt(messageData, index);
			index += 4;
			this.hp[i] = GameUtil.readInt(messageData, index);
			index += 4;
			this.mp[i] = GameUtil.readInt(messageData, index);
			index += 4;
		}
		return true;
	}

	public int battleId, startTime, endTime, mode, score, rank, reward;
	private int[] heroIds, cooldowns, durations;
	public int[] heroLevels;
	private int[] hp, mp;
	private String[] heroNames, heroTitles;
	public String mapName;
}
