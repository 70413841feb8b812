package app.avatar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite extends SpriteData {

	// 贴图
	Image image;

	public byte[] frameBounds;

	short[][] frameTable;

	short[] offsets;

	/**
	 * 创建精灵
	 * 
	 * @param image
	 *            使用的图片
	 */
	public Sprite(Image image) {
		this.image = image;
	}

	/**
	 * There is no bounds check; sequence must be 0 to 2 for the three rows of partIds.
	 */
	public final int getTile(int sequence, int step) {
		return partIds[sequence][step];
	}

	/**
	 * Both flags together give TRANS_ROT180, since a horizontal plus a vertical flip equals a half
	 * turn.
	 */
	static final int combineFlags(boolean flipX, boolean flipY) {
		int trans = 0;

		if (!flipX && !flipY) {
			trans = 0;
		} else if (flipX && !flipY) {
			trans = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
		} else if (!flipX && flipY) {
			trans = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
		} else {
			trans = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
		}

		return trans;
	}
}
