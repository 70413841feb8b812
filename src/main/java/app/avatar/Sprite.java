package app.avatar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite extends SpriteData {

	// 贴图
	Image image;

	public byte[] pixelData;

	short[][] frameTable;

	short[] offsets;

	/**
	 * 创建精灵
	 * 
	 * @param i
	 *            使用的图片
	 */
	public Sprite(Image i) {
		image = i;
	}

	/**
	 * There is no bounds check; frame must be 0 to 2 for the three rows of partIds.
	 */
	public final int getTile(int frame, int i) {
		return partIds[frame][i];
	}

	/**
	 * Both flags together give TRANS_ROT180, since a horizontal plus a vertical flip equals a half
	 * turn.
	 */
	static final int combineFlags(boolean flip, boolean mirror) {
		int trans = 0;

		if (!flip && !mirror) {
			trans = 0;
		} else if (flip && !mirror) {
			trans = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
		} else if (!flip && mirror) {
			trans = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
		} else {
			trans = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
		}

		return trans;
	}
}
