/*
 * Reads a 60-byte shop item reply for command 684; the item id at 16 decides whether the detail
 * fields are filled.
 */
package app.net.msg;

import app.res.GameUtil;
import protocol.RequestPacket;

public final class ShopItemResponse extends RequestPacket {
	public ShopItemResponse() {
		command = 684;
	}

	public final int serialize(byte[] messageData) {
		// Client Only
		return 0;
	}

	public final boolean parse(byte[] messageData) {
		if (messageData == null || messageData.length != 60) {
			return false;
		}
		itemId = GameUtil.readInt(messageData, 16);
		// details follow only when the first value is not positive
		if (itemId <= 0) {
			// Name at 20-35, price at 36, stock at 40, 12-byte icon at 44-55 and discount at
			// 56-59; with a positive id these fields keep their earlier values.
			int index = 20;
			itemName = GameUtil.bytesToString(messageData, index, 16);
			index = index + 16;
			price = GameUtil.readInt(messageData, index);
			index = index + 4;
			stock = GameUtil.readInt(messageData, index);
			index = index + 4;
			icon = GameUtil.bytesToString(messageData, index, 12);
			index = index + 12;
			discount = GameUtil.readInt(messageData, index);
		}
		return true;
	}

	public int itemId, stock, discount;
	public int price;
	public String itemName, icon;
}
